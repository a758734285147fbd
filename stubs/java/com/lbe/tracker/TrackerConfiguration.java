package com.lbe.tracker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lbe.matrix.SystemInfo;

/**
 * Stand-in for the LBE tracker SDK's configuration, which no registry serves: the fields the app
 * reads and sets. The tracking server's URL is the app's server base URL (the system property
 * themechange.base.url) plus "tracker"; the app id is the package name; version and target SDK
 * come from the package.
 */
public class TrackerConfiguration {
    public enum DistinctIdType {
        ANDROID_ID
    }

    /** The setting that points the app's server base URL at a server (a URL ending in "/"). */
    private static final String BASE_URL_PROPERTY = "themechange.base.url";

    /** The tracking server's URL. */
    public String b;
    /** The tracking app id. */
    public String d;
    public String channel;
    public String buildType;
    /** The app's version name. */
    public String g;
    /** The app's version code. */
    public int h;
    /** The app's target SDK. */
    public int i;
    public long activeAlarmIntervalMillis;
    private final String distinctId;

    public TrackerConfiguration(Context context, DistinctIdType distinctIdType) {
        this.b = System.getProperty(BASE_URL_PROPERTY, "") + "tracker";
        this.d = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.g = info.versionName;
            this.h = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.i = context.getApplicationInfo().targetSdkVersion;
        // ANDROID_ID is the only distinct-id type.
        this.distinctId = SystemInfo.c(context);
    }

    /** The distinct id of this user. */
    public String a() {
        return distinctId;
    }
}
