package com.lbe.tracker.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tracking.TrackerImpl;
import y5.ChromePackageCache;

/**
 * Stand-in for the LBE tracker SDK's keep-alive receiver, which no registry serves: the repeating
 * "event_active" alarm that TrackerImpl schedules lands here (registered in the manifest) and
 * sends the keep-alive event when it is due.
 */
public class AlarmActiveEventReceiver extends BroadcastReceiver {
    /** The alarm period in ms, set by TrackerImpl when it schedules the alarm. */
    public static long a;
    /** Read by TrackerImpl before it schedules the alarm; nothing sets it. */
    public static int b;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("event_active".equals(intent.getAction())) {
            ((TrackerImpl) ChromePackageCache.getTracker(context)).reportKeepAliveIfDue();
        }
    }
}
