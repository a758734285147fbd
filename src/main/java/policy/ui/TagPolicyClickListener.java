/*
 * On click, passes the clicked view's tag to the activity's b method as a file name. The tag must
 * be a String or null, or the cast throws ClassCastException.
 */
package policy.ui;

import android.view.View;

import com.lbe.policy.AdConfigurationActivity;

public final class TagPolicyClickListener implements View.OnClickListener {

    public final AdConfigurationActivity activity;

    public TagPolicyClickListener(AdConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String filename = (String) v.getTag();
        this.activity.b(filename);
    }
}
