package androidx.activity.result;

import com.elbelix.themechange.changer.ThemeApp;
import com.lbe.policy.PolicyConfig;

/**
 * The app's policy listener: each applied policy update runs {@link ThemeApp.BaseMPSPUpdateAction},
 * at once when the app's services are up, otherwise once they are (the app keeps it as pending).
 */
public final class PolicyUpdateListener implements PolicyConfig.PolicyListener {
    private final ThemeApp app;

    public PolicyUpdateListener(ThemeApp app) {
        this.app = app;
    }

    @Override
    public void onPolicyUpdated() {
        ThemeApp.BaseMPSPUpdateAction action = app.new BaseMPSPUpdateAction();
        // Only one path runs: the action is either run now or handed to the app, never both.
        if (app.getServicesInitialized()) {
            action.run();
        } else {
            app.setPendingUpdateAction(action);
        }
    }
}
