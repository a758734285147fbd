/*
 * Lists which of a fixed set of permissions and special accesses the app holds, as a
 * comma-separated string, and decides whether the app may draw overlay windows.
 * getGrantedPermissions checks runtime permissions through isPermissionGranted, overlay access
 * through canDrawOverlays, usage-stats access through the permission or its app-op, and
 * install-package access. canDrawOverlays first queries manufacturer-specific content providers,
 * falling back from one to another through getVivoFloatWindowMode, and otherwise calls
 * Settings.canDrawOverlays by reflection.
 */
package app.tracking;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;

public final class PermissionUtils {
    public static String getGrantedPermissions(Context context) {
        // Entries keep the order of the checks, e.g. a result of
        // "android.permission.READ_PHONE_STATE,floatWindowPermission".
        ArrayList arrayList = new ArrayList();
        // Any throwable stops the remaining checks, but entries already added are still joined and
        // returned.
        try {
            if (isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (isPermissionGranted(context, "android.permission.READ_PHONE_STATE")) {
                arrayList.add("android.permission.READ_PHONE_STATE");
            }
            if (isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION")) {
                arrayList.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (canDrawOverlays(context)) {
                // Overlay access is recorded under the label floatWindowPermission rather than a
                // permission name.
                arrayList.add("floatWindowPermission");
            }
            // Usage-stats access is an app-op granted in system settings, not a runtime permission.
            if (isPermissionGranted(context, "android.permission.PACKAGE_USAGE_STATS")
                    || ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                            .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                arrayList.add("android.permission.PACKAGE_USAGE_STATS");
            }
            boolean canInstallPackages;
            try {
                // Below API 26 install access is taken as granted; from 26 it is asked of
                // PackageManager, and a null manager or an exception gives false.
                if (Build.VERSION.SDK_INT < 26) {
                    canInstallPackages = true;
                } else {
                    PackageManager packageManager = context.getPackageManager();
                    canInstallPackages = packageManager != null && packageManager.canRequestPackageInstalls();
                }
            } catch (Exception e) {
                canInstallPackages = false;
            }
            if (canInstallPackages) {
                arrayList.add("android.permission.REQUEST_INSTALL_PACKAGES");
            }
        } catch (Throwable ignored) {
        }
        // Joins with commas and no trailing separator; an empty list yields an empty string.
        StringBuilder sb = new StringBuilder();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            sb.append((String) arrayList.get(i));
            if (i + 1 < size) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Returns the currentmode column of this app's row in a manufacturer permission provider, or
     * -1 when the context is null, the provider is absent, no row matches or the query fails.
     */
    public static int getVivoFloatWindowMode(Context context) {
        if (context == null) {
            return -1;
        }
        String packageName = context.getPackageName();
        Uri parse = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        String[] selectionArgs = {packageName};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(parse, null, "pkgname = ?", selectionArgs, null);
            if (cursor != null) {
                // Only the first matching row is read; the cursor is closed before returning the
                // mode.
                if (cursor.moveToFirst()) {
                    int mode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                    return mode;
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                return -1;
            }
            return -1;
        } catch (Exception e) {
            // An exception with the cursor still open falls through to the close and -1 return
            // after the try.
            if (cursor == null || cursor.isClosed()) {
                return -1;
            }
        } catch (Throwable th) {
            // Errors that are not exceptions close the cursor and are rethrown.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
        cursor.close();
        return -1;
    }

    /**
     * Below API 23 this returns true without asking; from 23 it checks the permission at runtime.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            // Vivo devices report the overlay setting through their own providers; 0 means allowed.
            if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                int mode;
                // Mode -1 means unknown and sends the decision to the system check below.
                if (context == null) {
                    mode = -1;
                } else {
                    String packageName = context.getPackageName();
                    Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
                    String[] selectionArgs = {packageName};
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(uri, null, "pkgname = ?", selectionArgs, null);
                        if (cursor != null) {
                            cursor.getColumnNames();
                            if (cursor.moveToFirst()) {
                                // This provider's column is named currentlmode, read from the
                                // first matching row.
                                mode = cursor.getInt(cursor.getColumnIndex("currentlmode"));
                            } else {
                                // An empty result, a missing provider or a failed query each fall
                                // back to getVivoFloatWindowMode.
                                mode = getVivoFloatWindowMode(context);
                            }
                        } else {
                            mode = getVivoFloatWindowMode(context);
                        }
                    } catch (Exception e) {
                        mode = getVivoFloatWindowMode(context);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
                // A known mode decides alone, e.g. 0 gives true and 1 gives false; -1 skips to the
                // reflective call.
                if (mode >= 0) {
                    return mode == 0;
                }
            }
            try {
                // Calls the static Settings.canDrawOverlays(Context) by reflection, hence the null
                // receiver.
                return (Boolean) Settings.class.getDeclaredMethod("canDrawOverlays", Context.class)
                        .invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
                // If the reflective call fails, overlay drawing is reported as allowed.
                return true;
            }
        }
        // Below API 23 the method reports true without checking.
        return true;
    }
}
