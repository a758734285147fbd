/*
 * Reports the state of one app op for this app by reflectively calling
 * AppOpsManager.checkOpNoThrow with a fixed op code, the app's uid and its package name, and
 * separately reads the app's display label from PackageManager. getAppOpsStatus turns the raw mode
 * into its own codes in two switch passes, and a null mode or any failure in lookup or reflection
 * gives 2.
 */
package device;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;

public final class AppOpsUtil {

    public static int getAppOpsStatus(@NonNull Context context) {
        int result;
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String packageName = context.getApplicationContext().getPackageName();
            int uid = context.getApplicationInfo().uid;
            Class<?> managerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOp = managerClass.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});
            Object rawMode = checkOp.invoke(appOpsManager, new Object[]{10017, uid, packageName});
            if (rawMode == null) {
                return 2;
            } else {
                String modeText = rawMode.toString();
                // The boxed mode is matched by its string form. Traced through both switches, "0"
                // returns 0, "1" returns -1, "5" returns 1, and any other mode returns 2.
                switch (modeText) {
                    case "0":
                        result = 0;
                        break;
                    case "1":
                        result = 1;
                        break;
                    case "5":
                        result = 2;
                        break;

                    default:
                        result = -1;
                        break;
                }
            }

        } catch (Exception e) {
            // Any exception, such as a missing method or a failed invoke, ends with the same 2 as
            // a null mode.
            e.getMessage();
            return 2;
        }

        switch (result) {
            case 0:
                return 0;
            case 1:
                return -1;
            case 2:
                return 1;
            default:
                return 2;

        }
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getApplicationContext().getPackageName();
            PackageInfo pi;
            pi = packageManager.getPackageInfo(pkgName, 0);
            // Gives null when getPackageInfo yields null and an empty string when the package is
            // not found, so callers must handle both.
            return pi == null ? null : pi.applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
