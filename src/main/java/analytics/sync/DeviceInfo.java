/*
 * Reads device values for event properties: the app's package name, the default locale's language
 * code, and a generation label for the active mobile connection. The label comes from the active
 * network's subtype, falling back to the telephony manager's network type when the subtype is
 * unknown, and maps known radio types onto 2G, 3G, 4G or 5G.
 */
package analytics.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device values for the event properties: bundle id, system language and mobile network type.
 */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getBundleId(Context context) {
        // The package name serves as the bundle id.
        return context.getPackageName();
    }

    public static String getSystemLanguage() {
        // The language code of the default locale, for example "en" for English (United States); a
        // changed default is seen on the next call.
        return Locale.getDefault().getLanguage();
    }

    /**
     * The generation of the active mobile connection ("2G" to "5G"), or "NULL" when no mobile
     * connection is active or its type is unknown.
     */
    public static String getMobileNetworkType(Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager) {
        // A null connectivity manager is treated like having no active network.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A non-mobile connection, such as Wi-Fi, or one that is not connected gives "NULL", so
        // the label describes only mobile data in use.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "NULL";
        }
        int networkType = info.getSubtype();
        // The telephony manager is asked only when the subtype is unknown, and only when one was
        // passed.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN && telephonyManager != null) {
            networkType = telephonyManager.getNetworkType();
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Any type not listed, including one still unknown after the fallback, gives "NULL".
            default:
                return "NULL";
        }
    }
}
