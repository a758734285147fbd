/*
 * Analytics tracker that reports install, activity and device data through a shared
 * ThinkingDataTracker event sender. Configurations given to addTracker are queued in
 * pendingConfigs and reported by reportAppInstall on a single ConfigRefreshTask thread, after gaid
 * is filled. reportAppInstall sends an install record, user and initial user properties, the
 * ta_app_install event and any due active event, stores the alarm interval, schedules a repeating
 * broadcast and, on first use, attaches a SyncManager to the sender. Until that SyncManager
 * exists, install records wait in the sender's pendingEvents and are moved into its backlog when
 * it is created.
 */
package app.tracking;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import cn.thinkingdata.tga.javasdk.exception.InvalidArgumentException;

import com.lbe.matrix.SystemInfo;
import com.lbe.tracker.TrackerConfiguration;
import com.lbe.tracker.internal.AlarmActiveEventReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.sync.BacklogStore;
import analytics.sync.DeviceInfo;
import analytics.sync.SyncManager;
import analytics.sync.ThinkingDataTracker;
import api.Tracker;
import appinfo.AppInfoHelper;
import appinfo.ChannelConfig;
import prefs.PolicyStore;
import storage.ComponentRegistry;
import storage.KeyValueStore;
import tracking.AbstractTracker;

public final class TrackerImpl implements Tracker {
    /**
     * Null until ConfigRefreshTask sets it; every report built later includes this value.
     */
    public String gaid;
    public final ThinkingDataTracker eventSender;
    public final Context context;
    /**
     * Holds the last active-event report time and the report interval read by
     * reportKeepAliveIfDue.
     */
    public final KeyValueStore preferences;
    /**
     * 1 when the device declares telephony, otherwise 2; simStatus is 1 when a SIM is reported
     * present and 2 otherwise, including devices without telephony.
     */
    public int telephonyStatus = 2;
    public int simStatus = 2;
    /**
     * Switched once by addTracker so at most one ConfigRefreshTask thread is started per tracker.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Guarded by its own monitor: addTracker appends and ConfigRefreshTask drains and clears it.
     */
    public final ArrayList<TrackerConfiguration> pendingConfigs = new ArrayList<>();

    public final void reportEvent(@NonNull String eventName, @NonNull Map<String, Object> properties) {
        ThinkingDataTracker eventSender = this.eventSender;
        // Copies the caller's map before adding the common fields, which replace any caller values
        // under the same keys.
        HashMap hashMap = new HashMap(properties);
        // is_verify defaults to true when the store has no stored value.
        hashMap.put("is_verify", ComponentRegistry.get(this.context).getDefaultStore().getBoolean("key_is_verify", true));
        hashMap.put("pid", android.os.Process.myPid());
        hashMap.put("uid", android.os.Process.myUid());
        hashMap.put("telphone_status", this.telephonyStatus);
        hashMap.put("sim_status", this.simStatus);
        Objects.requireNonNull(eventSender);
        try {
            eventSender.analytics.track(eventName, eventSender.buildProperties(hashMap));
        } catch (InvalidArgumentException e) {
            // A rejected event is only printed and dropped; the caller is not told.
            e.printStackTrace();
        }
    }

    public final void reportKeepAliveIfDue() {
        long lastReportTime = this.preferences.getLong("tracker_latest_report_build_config_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Due when the clock is behind the last report or the gap exceeds the stored interval
        // (default 3600000 ms, one hour); with no stored time last is 0, so the first call is
        // always due.
        if (currentTimeMillis < lastReportTime || currentTimeMillis - lastReportTime > this.preferences.getLong("tracker_current_report_build_config_interval_ms", 3600000L)) {
            Map hashMap = new HashMap();
            AppInfoHelper.init(this.context);
            // Time since first use, e.g. first use at 1000 and now 4601000 gives 4600000 ms.
            hashMap.put("keep_alive_time", Long.valueOf(currentTimeMillis - AppInfoHelper.firstUseTime));
            reportEvent("event_active", hashMap);
            PolicyStore store = (PolicyStore) this.preferences;
            PolicyStore.Editor edit = store.new Editor();
            edit.putLong("tracker_latest_report_build_config_time", currentTimeMillis);
            edit.apply();
        }
    }

    public final void setEventFilter(@NonNull Set<String> set) {
        BacklogStore backlogStore = this.eventSender.backlog;
        Objects.requireNonNull(backlogStore);
        // Installs a copy, so later changes to the caller's set do not affect the backlog.
        backlogStore.knownFiles = set.isEmpty() ? new HashSet<>() : new HashSet<>(set);
    }

    public final void addTracker(@NonNull TrackerConfiguration trackerConfiguration) {
        synchronized (this.pendingConfigs) {
            // Queued under the lock so the ConfigRefreshTask drain never runs concurrently with
            // this append.
            this.pendingConfigs.add(trackerConfiguration);
        }
        // The advertising id is fetched once, off the caller's thread; the task then reports the
        // queued configurations.
        if (this.started.compareAndSet(false, true)) {
            new Thread(new ConfigRefreshTask(this)).start();
        }
    }

    public TrackerImpl(Context context) {
        this.context = context;
        // Lazily creates the shared event sender.
        if (AbstractTracker.instance == null) {
            synchronized (AbstractTracker.class) {
                if (AbstractTracker.instance == null) {
                    AbstractTracker.instance = new ThinkingDataTracker(context);
                }
            }
        }
        this.eventSender = AbstractTracker.instance;
        this.preferences = ComponentRegistry.get(context).getStore("lbe_bi_trackerimpl_pagename");
        boolean hasTelephony = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
        this.telephonyStatus = hasTelephony ? 1 : 2;
        this.simStatus = 2;
        if (hasTelephony) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            // Any SIM state other than SIM_STATE_ABSENT, including unknown, counts as present; a
            // null TelephonyManager counts as absent.
            this.simStatus = (telephonyManager != null && telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) ? 1 : 2;
        }
    }

    public final void reportAppInstall(@NonNull TrackerConfiguration trackerConfiguration) {
        // Stores the configuration's a() value under key_distinct_id in the shared ChannelConfig
        // params.
        ChannelConfig.params.put("key_distinct_id", trackerConfiguration.a());
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pub_type", trackerConfiguration.buildType);
        hashMap.put("pub_version_name", trackerConfiguration.g);
        hashMap.put("pub_version_code", trackerConfiguration.h);
        hashMap.put("pub_target_sdk", trackerConfiguration.i);
        hashMap.put("pub_channel", trackerConfiguration.channel);
        AppInfoHelper.init(this.context);
        hashMap.put("unique_id", AppInfoHelper.uniqueId);
        AppInfoHelper.init(this.context);
        hashMap.put("first_use_timestamp", new Date(AppInfoHelper.firstUseTime));
        hashMap.put("gaid", this.gaid);
        ThinkingDataTracker eventSender = this.eventSender;
        Objects.requireNonNull(eventSender);
        // The install record is the map serialized to JSON and wrapped as a backlog entry of kind
        // 3.
        ThinkingDataTracker.BacklogEntry backlogEntry = new ThinkingDataTracker.BacklogEntry(3, ThinkingDataTracker.toJsonString(hashMap).getBytes());
        synchronized (eventSender) {
            // Before the SyncManager exists the record waits in pendingEvents; the block at the
            // end of this method moves it into the backlog.
            if (eventSender.flushHandler == null) {
                eventSender.pendingEvents.add(backlogEntry);
            } else {
                eventSender.backlog.enqueue(backlogEntry);
            }
        }
        // A snapshot of device identifiers, build fields and granted accesses is sent as user
        // properties on every call.
        Map userProperties = new HashMap();
        userProperties.put("android_id", SystemInfo.c(this.context));
        userProperties.put("user_group_id", AppInfoHelper.getUserGroupId(this.context));
        userProperties.put("security_patch", BuildInfo.getSecurityPatch());
        userProperties.put("canDrawOverlays", Boolean.valueOf(PermissionUtils.canDrawOverlays(this.context)));
        userProperties.put("gaid", this.gaid);
        // Picture-in-picture support is reported false below API 24, where the feature check is
        // skipped.
        userProperties.put("hasPIPFeature", Build.VERSION.SDK_INT >= 24 ? this.context.getPackageManager().hasSystemFeature("android.software.picture_in_picture") : false);
        AppOpsManager appOpsManager = (AppOpsManager) this.context.getSystemService("appops");
        // Below API 26 this is false without querying the app-op.
        userProperties.put("hasPIPPermission", Build.VERSION.SDK_INT >= 26 && appOpsManager.checkOpNoThrow("android:picture_in_picture", this.context.getApplicationInfo().uid, this.context.getPackageName()) == AppOpsManager.MODE_ALLOWED);
        userProperties.put("apiLevel", Integer.valueOf(Build.VERSION.SDK_INT));
        userProperties.put("buildDisplayId", Build.DISPLAY);
        userProperties.put("buildProduct", Build.PRODUCT);
        userProperties.put("buildDevice", Build.DEVICE);
        userProperties.put("buildFingerprint", Build.FINGERPRINT);
        userProperties.put("grantedPermissions", PermissionUtils.getGrantedPermissions(this.context));
        AppInfoHelper.init(this.context);
        userProperties.put("unique_id", AppInfoHelper.uniqueId);
        try {
            this.eventSender.analytics.setUserProperties(userProperties);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        HashMap initialProperties = new HashMap();
        initialProperties.put("first_channel", trackerConfiguration.channel);
        AppInfoHelper.init(this.context);
        initialProperties.put("first_use_timestamp", new Date(AppInfoHelper.firstUseTime));
        initialProperties.put("installer", this.context.getPackageManager().getInstallerPackageName(this.context.getPackageName()));
        initialProperties.put("system_language", DeviceInfo.getSystemLanguage());
        long currentTimeMillis = System.currentTimeMillis();
        TimeZone timeZone = TimeZone.getDefault();
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        // Converts the current offset from milliseconds to hours, e.g. 19800000 ms gives 5.5.
        initialProperties.put("zone_offset", Double.valueOf((timeZone.getOffset(currentTimeMillis) * 1.0d) / 3600000.0d));
        initialProperties.put("manufacturer", Build.MANUFACTURER);
        if (initialProperties.size() > 0) {
            try {
                this.eventSender.analytics.setInitialUserProperties(initialProperties);
            } catch (InvalidArgumentException e2) {
                e2.printStackTrace();
            }
        }
        Map installProperties = new HashMap();
        AppInfoHelper.init(this.context);
        // The install event's #time is set to the first-use time rather than to now.
        installProperties.put("#time", new Date(AppInfoHelper.firstUseTime));
        reportEvent("ta_app_install", installProperties);
        // Runs before the new interval is stored below, so this check still uses the previously
        // stored interval.
        reportKeepAliveIfDue();
        PolicyStore store = (PolicyStore) this.preferences;
        PolicyStore.Editor edit = store.new Editor();
        // Later calls to reportKeepAliveIfDue compare against this configuration's interval.
        edit.putLong("tracker_current_report_build_config_interval_ms", trackerConfiguration.activeAlarmIntervalMillis);
        edit.apply();
        Context applicationContext = this.context.getApplicationContext();
        // The alarm period is at least fifteen minutes, e.g. a configured 60000 ms becomes 900000
        // ms.
        AlarmActiveEventReceiver.a = Math.max(AlarmManager.INTERVAL_FIFTEEN_MINUTES, trackerConfiguration.activeAlarmIntervalMillis);
        Context alarmContext = applicationContext.getApplicationContext();
        AlarmManager alarmManager = (AlarmManager) alarmContext.getSystemService("alarm");
        Intent intent = new Intent("event_active");
        intent.setComponent(new ComponentName(alarmContext, AlarmActiveEventReceiver.class));
        // Schedules the repeating active-event alarm only if it is not already registered.
        if (alarmManager != null && PendingIntent.getBroadcast(alarmContext, 529123403, intent, 603979776) == null) {
            // The first alarm fires one period after now on the elapsed-realtime clock, then
            // repeats every period.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmActiveEventReceiver.a, AlarmActiveEventReceiver.a, PendingIntent.getBroadcast(alarmContext, 529123403, intent, 201326592));
        }
        ThinkingDataTracker syncSender = this.eventSender;
        String appId = trackerConfiguration.d;
        String serverUrl = trackerConfiguration.b;
        String distinctId = trackerConfiguration.a();
        synchronized (syncSender) {
            // Only the first configuration reaching this point creates the SyncManager, so the
            // serverUrl and appId of later configurations are not used here.
            if (syncSender.flushHandler == null) {
                syncSender.refreshDeviceId();
                SyncManager syncManager = new SyncManager(syncSender.context, serverUrl, appId, syncSender.backlog, syncSender.uploadLock);
                syncSender.flushHandler = syncManager;
                BacklogStore backlogStore = syncSender.backlog;
                if (backlogStore.flushHandler == null) {
                    backlogStore.flushHandler = syncManager;
                }
                // The distinct-id entry is enqueued before the pending install records are moved
                // across.
                backlogStore.enqueue(new ThinkingDataTracker.BacklogEntry(1, distinctId.getBytes()));
                for (ThinkingDataTracker.BacklogEntry entry : (ArrayList<ThinkingDataTracker.BacklogEntry>) syncSender.pendingEvents) {
                    syncSender.backlog.enqueue(entry);
                }
                // Cleared inside the same lock, so no record is moved twice and later records go
                // straight to the backlog.
                syncSender.pendingEvents.clear();
            }
        }
    }
}
