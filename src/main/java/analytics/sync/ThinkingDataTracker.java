/*
 * Turns analytics events into JSON backlog records and supplies the properties attached to them.
 * The constructor gathers fixed device properties once, creates two lock files and builds the
 * BacklogStore on the backlog lock. Each event reaching analyticsCallback is serialised by
 * toJsonString, whose helpers recurse through maps, collections and arrays and format dates. The
 * entry is then either held in pendingEvents or enqueued to the backlog, depending on whether
 * flushHandler is set. buildProperties merges the fixed map with the device id, per-call network
 * and time zone values, the cached carrier and caller extras.
 */
package analytics.sync;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import cn.thinkingdata.tga.javasdk.ThinkingDataAnalytics;
import cn.thinkingdata.tga.javasdk.Consumer;

import com.lbe.matrix.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tracking.AbstractTracker;

import locks.FileLock;

public final class ThinkingDataTracker extends AbstractTracker {
    public final Consumer analyticsCallback = new Consumer() {
        // Each event becomes a backlog entry tagged with its name (for the event filter); until
        // the sync manager exists it waits in pendingEvents.
        @Override
        public void add(Map<String, Object> event) {
            // The event name becomes the tag, and the whole map, name included, becomes the
            // payload as JSON bytes in the platform default charset.
            BacklogEntry entry = new BacklogEntry(event.get("#event_name"), toJsonString(event).getBytes());
            // Holding the tracker's monitor makes the flushHandler check and the add or enqueue
            // one step with respect to other code synchronized on this tracker.
            synchronized (ThinkingDataTracker.this) {
                if (flushHandler == null) {
                    pendingEvents.add(entry);
                } else {
                    backlog.enqueue(entry);
                }
            }
        }
    };
    public final Context context;
    public final ThinkingDataAnalytics analytics;
    /**
     * Properties fixed at construction; buildProperties works on a copy, so this map is not
     * changed there.
     */
    public final HashMap commonProperties;
    /**
     * Holds raw BacklogEntry objects produced while flushHandler is still null.
     */
    public final ArrayList pendingEvents;
    /**
     * Shared with BacklogStore, whose writer task holds it while it names and writes a file.
     */
    public final FileLock backlogLock;
    public final FileLock uploadLock;
    public final BacklogStore backlog;
    public SyncManager flushHandler;
    /**
     * Once a non-empty value is stored it is kept; see refreshDeviceId.
     */
    public String deviceId;

    public ThinkingDataTracker(Context context) {
        super();
        this.context = context;
        this.analytics = new ThinkingDataAnalytics(this.analyticsCallback);
        // These values do not change while the process runs, so they are computed once here.
        HashMap map = new HashMap();
        map.put("#os", "Android");
        map.put("#bundle_id", DeviceInfo.getBundleId(context));
        map.put("#os_version", Build.VERSION.RELEASE);
        map.put("#manufacturer", Build.MANUFACTURER);
        map.put("#device_model", Build.MODEL);
        int[] screenSize = new int[2];

        try {
            // The real display size is used; if this lookup throws, the resources' display metrics
            // are used instead.
            Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
            int rotation = display.getRotation();
            Point point = new Point();
            display.getRealSize(point);
            int screenWidth = point.x;
            int screenHeight = point.y;
            // Quarter-turn rotations are landscape, so width and height are swapped to report the
            // natural-orientation size.
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                // Example: a 2400x1080 reading at ROTATION_90 reports width 1080 and height 2400.
                screenSize[0] = screenHeight;
            } else {
                screenSize[0] = screenWidth;
            }

            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                screenSize[1] = screenHeight;
            } else {
                screenSize[1] = screenWidth;
            }
        } catch (Exception e) {
            // If resources are null, both sizes stay 0.
            if (context.getResources() != null) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                screenSize[0] = displayMetrics.widthPixels;
                screenSize[1] = displayMetrics.heightPixels;
            }
        }

        map.put("#screen_width", screenSize[0]);
        map.put("#screen_height", screenSize[1]);
        String versionName = null;
        try {
            // Any failure leaves versionName null, and the map still gets the key with a null
            // value.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable e) {
        }
        map.put("#app_version", versionName);
        this.commonProperties = map;
        // Tries to fill deviceId early; buildProperties tries again while it is still empty.
        this.refreshDeviceId();

        File lockFile = context.getFileStreamPath("td_backlog.lock");
        // A creation failure is only printed; the FileLock is still built on this path.
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.backlogLock = new FileLock(lockFile);
        File uploadLockFile = context.getFileStreamPath("td_event_uploader.lock");
        if (!uploadLockFile.exists()) {
            try {
                uploadLockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.uploadLock = new FileLock(uploadLockFile);

        // Built after backlogLock exists, because the store keeps that lock for its writer task.
        this.backlog = new BacklogStore(context, this.backlogLock);
        this.pendingEvents = new ArrayList();
    }

    public final Map<String, Object> buildProperties(Map<String, Object> extra) {
        // Starts from a copy of the fixed map; the later putAll calls override it, and extra is
        // applied last, so caller keys win over every built-in one.
        HashMap props = new HashMap(this.commonProperties);
        this.refreshDeviceId();
        if (!TextUtils.isEmpty(this.deviceId)) {
            props.put("#device_id", this.deviceId);
        }

        Context context = this.context;
        HashMap dynamicProps = new HashMap();
        dynamicProps.put("#system_language", DeviceInfo.getSystemLanguage());
        String networkType;
        try {
            // Without the permission the network type is reported as "NULL".
            if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", android.os.Process.myPid(),
                    android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkInfo wifiInfo;
                // Any connection but Wi-Fi is classified by the mobile network helper.
                if (connectivityManager != null && (wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null
                        && wifiInfo.isConnectedOrConnecting()) {
                    networkType = "WIFI";
                } else {
                    networkType = DeviceInfo.getMobileNetworkType(context,
                            (TelephonyManager) context.getSystemService("phone"), connectivityManager);
                }
            } else {
                networkType = "NULL";
            }
        } catch (Exception e) {
            networkType = "NULL";
        }
        // The value is "WIFI", the mobile helper's result, or "NULL" when the permission is
        // missing or the lookup throws.
        dynamicProps.put("#network_type", networkType);
        long now = new Date().getTime();
        TimeZone zone = TimeZone.getDefault();
        // getOffset returns milliseconds for the current instant, daylight saving included, so
        // dividing by 3.6E06 gives hours. Example: 19800000 ms gives 5.5.
        dynamicProps.put("#zone_offset", (zone == null ? TimeZone.getDefault() : zone).getOffset(now) / 3.6E06);
        // the SIM carrier is looked up once and cached
        if (CarrierHolder.carrierName == null) {
            boolean hasTelephony = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
            // Stays empty when the device lacks telephony, the permission is missing or the lookup
            // throws. An empty string is cached as well, so the lookup is not repeated in this
            // process.
            String carrier = "";
            if (hasTelephony) {
                try {
                    String simOperator;
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        // The operator code is preferred; the operator name is read only when the
                        // code is empty.
                        simOperator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
                    } else {
                        simOperator = "";
                    }
                    if (!TextUtils.isEmpty(simOperator)) {
                        carrier = simOperator;
                    } else {
                        String simOperatorName;
                        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                            simOperatorName = ((TelephonyManager) context.getSystemService("phone")).getSimOperatorName();
                        } else {
                            simOperatorName = "";
                        }
                        if (!TextUtils.isEmpty(simOperatorName)) {
                            carrier = simOperatorName;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            CarrierHolder.carrierName = carrier;
        }
        dynamicProps.put("#carrier", CarrierHolder.carrierName);
        props.putAll(dynamicProps);
        props.putAll(extra);
        return props;
    }

    /**
     * Calls SystemInfo.d only while deviceId is null or empty, so the first non-empty result is
     * reused afterwards.
     */
    public final void refreshDeviceId() {
        if (TextUtils.isEmpty(this.deviceId)) {
            this.deviceId = SystemInfo.d(this.context);
        }
    }

    /**
     * Converts one value the same way mapToJson converts a map entry, then appends it. Dates
     * become strings in the given format, maps, collections and arrays recurse, and anything else
     * goes through JSONObject.wrap.
     */
    public static void putJsonValue(JSONArray array, Object value, DateFormat dateFormat) {
        Object jsonValue;
        if (value instanceof Date) {
            jsonValue = dateFormat.format(value);
        } else if (value instanceof Map) {
            jsonValue = mapToJson((Map<String, Object>) value, dateFormat);
        } else if (value instanceof Collection) {
            jsonValue = collectionToJson((Collection<Object>) value, dateFormat);
        } else if (value != null && value.getClass().isArray()) {
            jsonValue = arrayToJson(value, dateFormat);
        } else {
            jsonValue = JSONObject.wrap(value);
        }
        array.put(jsonValue);
    }

    public static String toJsonString(Map<String, Object> data) {
        TimeZone zone = TimeZone.getDefault();
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        // Dates come out with millisecond precision in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(zone);
        return mapToJson(data, dateFormat).toString();
    }

    /**
     * Reflection reads arrays of any component type, primitive ones included; for example int[]{1,
     * 2} becomes [1,2].
     */
    public static JSONArray arrayToJson(Object array, DateFormat dateFormat) {
        JSONArray jsonArray = new JSONArray();
        int length = Array.getLength(array);
        for (int i = 0; i < length; i++) {
            putJsonValue(jsonArray, Array.get(array, i), dateFormat);
        }
        return jsonArray;
    }

    public static JSONArray collectionToJson(Collection<Object> collection, DateFormat dateFormat) {
        JSONArray jsonArray = new JSONArray();
        for (Object item : collection) {
            putJsonValue(jsonArray, item, dateFormat);
        }
        return jsonArray;
    }

    /**
     * Nested maps, collections and arrays recurse through the helpers above, while JSONObject.wrap
     * turns a null value into JSON null.
     */
    public static JSONObject mapToJson(Map<String, Object> map, DateFormat dateFormat) {
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            try {
                if (value instanceof Date) {
                    jsonObject.put(key, dateFormat.format(value));
                } else if (value instanceof Map) {
                    jsonObject.put(key, mapToJson((Map<String, Object>) value, dateFormat));
                } else if (value instanceof Collection) {
                    jsonObject.put(key, collectionToJson((Collection<Object>) value, dateFormat));
                } else if (value != null && value.getClass().isArray()) {
                    jsonObject.put(key, arrayToJson(value, dateFormat));
                } else {
                    jsonObject.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException exception) {
                // entries that cannot be stored are skipped
            }
        }
        return jsonObject;
    }

    /**
     * Either a tagged event entry with type 0, or a record read back from disk whose tag is null.
     */
    public static final class BacklogEntry {
        public final String tag;
        public final int type;
        public final byte[] payload;

        /**
         * The tag is the object's toString; a null tag stays null.
         */
        public BacklogEntry(Object tag, byte[] payload) {
            String tagString = null;
            if (tag != null) {
                tagString = tag.toString();
            }
            this.tag = tagString;
            this.type = 0;
            this.payload = payload;
        }

        public BacklogEntry(int type, byte[] payload) {
            this.tag = null;
            this.type = type;
            this.payload = payload;
        }
    }
}
