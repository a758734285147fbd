package g5;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application base: initialises Firebase, starts the app's services once, in the main process
 * only, and keeps the keep-alive ("Lazarus") mode the app picks.
 */
public abstract class BaseApplication extends Application {
    /** 3 = paused, 4 = active. */
    protected int lazarusMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the process check, so every process of the app gets Firebase, not only the
        // main one.
        FirebaseApp.initializeApp(this);
        String processName = currentProcessName();
        // Only the process named like the package starts services. A null name fails the check.
        if (getPackageName().equals(processName)) {
            initServices(processName);
        }
    }

    /** Starts the app's services; called from onCreate in the main process. */
    public abstract void initServices(String processName);

    public void setLazarusMode(int mode) {
        lazarusMode = mode;
    }

    private String currentProcessName() {
        // Application.getProcessName exists from API 28. Older versions scan running processes for
        // this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        // Null when this pid is not listed, so onCreate then starts no services.
        return null;
    }
}
