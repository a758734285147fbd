package com.lbe.matrix;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Stand-in for the LBE "matrix" SDK's device-information helper, which no registry serves: the
 * members the app calls, read from the platform and Google Play services.
 */
public final class SystemInfo {
    private SystemInfo() {
    }

    /** The ANDROID_ID. */
    public static String c(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device id, which is the ANDROID_ID here. */
    public static String d(Context context) {
        return c(context);
    }

    /** The device id, or "" when the device has none. */
    public static String getDeviceIdOrEmpty(Context context) {
        String id = d(context);
        return id != null ? id : "";
    }

    /**
     * The advertising id from Google Play services, or null when they are not available. Blocks:
     * call it off the main thread.
     */
    public static String e(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a dialog may be shown on the activity: it is neither finishing nor destroyed. */
    public static boolean j(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
