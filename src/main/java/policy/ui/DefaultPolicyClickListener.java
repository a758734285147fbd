/*
 * On click, passes the fixed name "test_default_policy.pb" to the activity's b method, whichever
 * view was clicked.
 */
package policy.ui;

import android.view.View;

import com.lbe.policy.AdConfigurationActivity;

public final class DefaultPolicyClickListener implements View.OnClickListener {

    public final AdConfigurationActivity activity;

    public DefaultPolicyClickListener(AdConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.b("test_default_policy.pb");
    }
}
