/*
 * Uploads a local backlog of recorded entries to a remote endpoint in batches, replaying identity
 * and user-property changes as it goes. A main-looper handler submits the sync task to a
 * single-thread executor when connectivity returns and every 30 seconds while connected. The task
 * holds the identity lock for the whole run and the store lock only while listing, reading or
 * deleting backlog files. Each cycle copies the four persisted JSON documents, applies one batch's
 * entries to the copies and uploads the resulting events gzip-compressed and Base64-encoded. Only
 * after a successful upload are the batch files deleted and the changed copies written back, so a
 * failed upload leaves everything in place for the next run.
 */
package analytics.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONCompareMode;
import org.skyscreamer.jsonassert.JSONCompareResult;
import org.skyscreamer.jsonassert.comparator.DefaultComparator;

import http.HttpClient;
import locks.FileLock;
import locks.FileLock.FileLockHandle;

public final class SyncManager {
    public final String endpoint;
    public final Context context;
    public final ConnectivityManager connectivityManager;
    /**
     * At most one worker thread and an unbounded queue, so sync runs queue up behind each other
     * instead of overlapping; with zero core threads the worker ends once it has been idle past
     * the keep-alive.
     */
    public final ThreadPoolExecutor executor;
    public final BacklogStore eventStore;
    public final FileLock identityLock, storeLock;
    public final String appId;
    public final File configFile, eventPropertiesFile, userPropertiesFile, userOncePropertiesFile;
    /**
     * Bound to the main looper; message 1 requests one immediate sync and message 2 is the
     * repeating 30-second tick.
     */
    public final Handler handler = new SyncHandler();
    public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    public final SyncTask syncTask = new SyncTask();

    private final class SyncHandler extends Handler {
        SyncHandler() { super(Looper.getMainLooper()); }
        @Override
        public void handleMessage(final @NonNull Message msg) {
            if (msg.what == 1) {
                // Dropping any further queued 1 messages collapses a burst of requests into a
                // single submitted run.
                handler.removeMessages(1);
                executor.submit(syncTask);

            } else if (msg.what == 2) {
                // Submits a run, then re-posts itself 30 s later; removing pending 2 messages
                // first keeps only one tick scheduled.
                executor.submit(syncTask);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 30000);
            }
        }
    }

    private final class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // On connect, request a sync now and restart the timer from zero; on disconnect, only
            // the periodic tick is cancelled, and any run already queued stops at its own
            // connectivity check.
            final NetworkInfo action = connectivityManager.getActiveNetworkInfo();
            if (action != null && action.isConnected()) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 30000);
            } else
                handler.removeMessages(2);
        }
    }

    private final class SyncTask implements Runnable {
        @Override
        public void run() {
            NetworkInfo action = connectivityManager.getActiveNetworkInfo();
            // Without a connected network the run ends before taking the lock or reading any file.
            if (action == null || !action.isConnected()) return;
            // Held across every cycle, so each read and write of the four JSON documents happens
            // under this lock.
            FileLockHandle handle = identityLock.acquire();
            try {
                JSONObject config = readJsonFile(
                        configFile), eventProps = readJsonFile(eventPropertiesFile), userProps = readJsonFile(userPropertiesFile), userOnceProps = readJsonFile(userOncePropertiesFile);
                // Fills in identity from older stored preferences before any entry is replayed.
                loadIdentity(SyncManager.this, config);
                while (true) {
                    // Read from config each cycle, and config is replaced after each successful
                    // upload, so later cycles see a flag set earlier in the run.
                    final boolean installEventReported = config.optBoolean("install_event_reported", false);
                    // Entries are applied to these copies only, so a failed upload leaves the
                    // originals unchanged and the batch can be replayed later.
                    JSONObject newConfig = copyJson(config), newEventProps = copyJson(eventProps), newUserProps = copyJson(userProps), newUserOnceProps = copyJson(userOnceProps);
                    // The store lock covers only the listing and reading; it is released before
                    // the upload and taken again for deletion.
                    FileLockHandle storeHandle = storeLock.acquire();
                    SyncBatch batch;
                    try {
                        batch = loadBatch(SyncManager.this);
                    } finally { storeHandle.release(); }
                    // Null means no backlog files, or none that could be read, which ends the run.
                    if (batch == null) break;
                    boolean installEventReportedInThisCycle = false;
                    final JSONArray data = new JSONArray();
                    // Entries come in ascending file-number order; type 0 is an event, 1 a
                    // distinct id, 2 an account id and 3 a replacement set of common event
                    // properties, and other types are skipped.
                    for (final ThinkingDataTracker.BacklogEntry entry : (ArrayList<ThinkingDataTracker.BacklogEntry>) batch.records)
                        switch(entry.type) {
                            case 0:
                                JSONObject event;
                                // An unparsable payload becomes an empty object, which has no
                                // #type and is therefore dropped by the final else.
                                try { event = new JSONObject(new String(entry.payload));
                                } catch (final Throwable ignored) { event = new JSONObject(); }
                                // Identity fields in the stored event are always replaced by the
                                // current ones from newConfig, which already reflects identity
                                // entries that came earlier in this batch.
                                event.remove("#distinct_id");
                                event.remove("#account_id");
                                final String distinctId = newConfig.optString("#distinct_id"),
                                        accountId = newConfig.optString("#account_id");
                                if (!TextUtils.isEmpty(distinctId)) {
                                    try { event.put("#distinct_id", distinctId);
                                    } catch (final JSONException ignored) { }
                                }
                                if (!TextUtils.isEmpty(accountId)) {
                                    try { event.put("#account_id", accountId);
                                    } catch (final JSONException ignored) { }
                                }
                                final String type = event.optString("#type");
                                JSONObject props;
                                boolean updatedUserOnceProperties = false;
                                // Keys already fixed by user_setOnce are not overwritten; e.g.
                                // with once-props {a:1}, user_set {a:2,b:3} changes only b.
                                if (TextUtils.equals(type, "user_set") && (props = event.optJSONObject("properties")) != null) {
                                    final JSONObject userPropsBefore = copyJson(newUserProps);
                                    for (Iterator<String> it = props.keys(); it.hasNext();) {
                                        final String s = it.next();
                                        if (!newUserOnceProps.has(s))
                                            try { newUserProps.put(s, props.get(s)); } catch (final JSONException ignored) { }
                                    }
                                    // Drop the event when it leaves the user properties as they were before it
                                    if (isSameJson(userPropsBefore, newUserProps)) continue;
                                } else if (TextUtils.equals(type, "user_setOnce") && (props = event.optJSONObject("properties")) != null) {
                                    // The first value seen for a key wins; later user_setOnce
                                    // values for it are ignored.
                                    for (final Iterator<String> it = props.keys(); it.hasNext();) {
                                        final String s = it.next();
                                        if (!newUserOnceProps.has(s)) {
                                            try {
                                                newUserOnceProps.put(s, props.get(s));
                                                updatedUserOnceProperties = true;
                                            } catch (final JSONException ignored) { }
                                        }
                                    }
                                    // Only forward the event when it set at least one new property
                                    if (!updatedUserOnceProperties) continue;
                                } else if (TextUtils.equals(type, "user_add")) {
                                    if ((props = event.optJSONObject("properties")) != null) {
                                        for (final Iterator<String> it = props.keys(); it.hasNext();) {
                                            final String s = it.next();
                                            if (!newUserOnceProps.has(s)) {
                                                final Object old = newUserProps.opt(s);
                                                try {
                                                    // Adds onto the current value; e.g. stored 3 plus 2
                                                    // gives 5, and a missing stored value yields just
                                                    // the added number.
                                                    newUserProps.put(s, addNumbers(old, props.get(s)));
                                                } catch (final JSONException ignored) { }
                                            }
                                        }
                                    }
                                } else if (TextUtils.equals(type, "user_del")) {
                                } else if (TextUtils.equals(type, "user_unset")) {
                                    if ((props = event.optJSONObject("properties")) != null) {
                                        final Iterator<String> keys = props.keys();
                                        while (keys.hasNext()) {
                                            final String key = keys.next();
                                            // Keys locked by user_setOnce are kept even when unset
                                            // is requested.
                                            if (!newUserOnceProps.has(key)) newUserProps.remove(key);
                                        }
                                    }
                                } else if (TextUtils.equals(type, "user_append")) {
                                    if ((props = event.optJSONObject("properties")) != null) {
                                        for (final Iterator<String> it = props.keys(); it.hasNext();) {
                                            final String s = it.next();
                                            if (!newUserOnceProps.has(s)) {
                                                // A key whose current value is not an array starts
                                                // from a fresh array; if the incoming value is not
                                                // an array, getJSONArray throws and that key is
                                                // skipped.
                                                final JSONArray old = newUserProps.optJSONArray(s);
                                                try {
                                                    final JSONArray appendArray = props.getJSONArray(s);
                                                    JSONArray mergedArray;
                                                    // The existing array is extended in place inside
                                                    // newUserProps, and the put below stores that same
                                                    // array again.
                                                    if (old != null) mergedArray = old;
                                                    else mergedArray = new JSONArray();
                                                    for (int i = 0; i < appendArray.length(); ++i)
                                                        mergedArray.put(appendArray.get(i));
                                                    newUserProps.put(s, mergedArray);
                                                } catch (final JSONException ignored) { }
                                            }
                                        }
                                    }
                                } else if (TextUtils.equals(type, "track") || TextUtils.equals(type, "track_update") || TextUtils.equals(type, "track_overwrite")) {
                                    // The install event is forwarded at most once: it is dropped
                                    // if the persisted flag is set or one was already taken
                                    // earlier in this batch.
                                    if (TextUtils.equals(event.optString("#event_name"), "ta_app_install")) {
                                        if (installEventReported || installEventReportedInThisCycle)
                                            continue;
                                        else installEventReportedInThisCycle = true;
                                    }
                                    props = event.optJSONObject("properties");
                                    // Common properties go in first and the event's own properties
                                    // override them on key clashes.
                                    try { event.put("properties", mergeProperties(SyncManager.this, props, newEventProps)); } catch (final JSONException ignored) { }
                                } else continue;
                                // Every event that reaches this line is forwarded, including
                                // user_del and user_add events, whatever their effect on local
                                // state.
                                data.put(event);
                                break;
                            case 1:
                                // Applied only while no distinct id is stored, so an existing id
                                // is never overwritten by these entries.
                                if (!newConfig.has("#distinct_id")) {
                                    try {
                                        if (entry.payload != null && entry.payload.length > 0) newConfig.put("#distinct_id", new String(entry.payload));
                                        else newConfig.remove("#distinct_id");
                                    } catch (final JSONException ignored) { }
                                }
                                break;
                            case 2:
                                try {
                                    // The account id is always replaced; a null or empty payload
                                    // clears it.
                                    if (entry.payload != null && entry.payload.length > 0) newConfig.put("#account_id", new String(entry.payload));
                                    else newConfig.remove("#account_id");
                                } catch (final JSONException ignored) { }
                                break;
                            case 3:
                                // Replaces the common properties wholesale; an unparsable payload
                                // clears them.
                                try { newEventProps = new JSONObject(new String(entry.payload));
                                } catch (final Throwable ignored) { newEventProps = new JSONObject(); }
                                break;
                        }
                    // Envelope with the event list, app id and send time in milliseconds.
                    final JSONObject topLevel = new JSONObject();
                    try {
                        topLevel.put("data", data);
                        topLevel.put("#app_id", appId);
                        topLevel.put("#flush_time", System.currentTimeMillis());
                    } catch (final JSONException ignored) { break; }
                    // A batch made only of identity or property entries yields empty data, which
                    // uploadBatch treats as success, so its files are still deleted and its state
                    // changes persisted.
                    if (uploadBatch(SyncManager.this, topLevel.toString(), data.length())) {
                        storeHandle = storeLock.acquire();
                        try {
                            // Files are removed only after the upload succeeded; until then they
                            // stay on disk and are picked up again.
                            for (final File file : (ArrayList<File>) batch.files) file.delete();
                        } finally { storeHandle.release(); }
                        // The install flag is persisted only together with a successful upload of
                        // the batch that carried the event.
                        if (installEventReportedInThisCycle)
                            try { newConfig.put("install_event_reported", true); } catch (JSONException ignored) { }
                        // Only documents that differ are rewritten, and the in-memory base is
                        // advanced so the next cycle copies the updated state.
                        if (!isSameJson(config, newConfig)) {
                            writeJsonFile(configFile, newConfig);
                            config = newConfig;
                        }
                        if (!isSameJson(eventProps, newEventProps)) {
                            writeJsonFile(eventPropertiesFile, newEventProps);
                            eventProps = newEventProps;
                        }
                        if (!isSameJson(userProps, newUserProps)) {
                            writeJsonFile(userPropertiesFile, newUserProps);
                            userProps = newUserProps;
                        }
                        if (!isSameJson(userOnceProps, newUserOnceProps)) {
                            writeJsonFile(userOncePropertiesFile, newUserOnceProps);
                            userOnceProps = newUserOnceProps;
                        }
                    } else break;
                }
            } finally { handle.release(); }
        }
    }

    /**
     * Raw lists filled by loadBatch; a file whose entry cannot be read is added to files without a
     * record, so it is deleted with the batch after a successful upload.
     */
    public static final class SyncBatch {
        public ArrayList files, records;
        SyncBatch() {
            files = new ArrayList();
            records = new ArrayList();
        }
    }

    /**
     * Builds the endpoint by appending "/sync" to the given URL, resolves the four JSON files in
     * app-private storage, starts the 30-second tick and registers for connectivity broadcasts.
     */
    public SyncManager(final Context context, final String url, final String appid, final BacklogStore store, final FileLock filelock) {
        this.context = context;
        this.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.endpoint = url + "/sync";
        this.appId = appid;
        this.eventStore = store;
        this.storeLock = store.fileLock;
        this.identityLock = filelock;
        // Keep-alive is 5000 nanoseconds, so the idle worker thread ends almost at once after its
        // queue empties.
        this.executor =
                new ThreadPoolExecutor(
                        0, 1, 5000L, TimeUnit.NANOSECONDS, new LinkedBlockingQueue<Runnable>());
        this.configFile = context.getFileStreamPath("td_config.json");
        this.eventPropertiesFile = context.getFileStreamPath("td_event_properties.json");
        this.userPropertiesFile = context.getFileStreamPath("td_user_properties.json");
        this.userOncePropertiesFile = context.getFileStreamPath("td_user_once_properties.json");
        handler.sendEmptyMessageDelayed(2, 30000);
        context.registerReceiver(
                this.networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Runs only when config has no distinct id; it copies distinct and account ids from shared
     * preferences named by a fixed prefix plus the app id with spaces removed, and marks install
     * as reported when a database of that name exists.
     */
    public static void loadIdentity(final SyncManager manager, final JSONObject identity) {
        if (identity.has("#distinct_id")) return;
        final SharedPreferences sPrefs = manager.context.getSharedPreferences("com.thinkingdata.analyse" + manager.appId.replace(" ", ""), Context.MODE_MULTI_PROCESS);
        final String prefDistinctId = sPrefs.getString("identifyID", null);
        if (!TextUtils.isEmpty(prefDistinctId)) try { identity.put("#distinct_id", prefDistinctId); } catch (final JSONException ignored) { }
        final String prefAccountId = sPrefs.getString("loginID", null);
        if (!TextUtils.isEmpty(prefAccountId)) try { identity.put("#account_id", prefAccountId); } catch (final JSONException ignored) { }
        final File db = manager.context.getDatabasePath("thinkingdata");
        if (db.exists()) try { identity.put("install_event_reported", true); } catch (final JSONException ignored) { }
    }

    /**
     * Only files with integer names are taken; SparseArray keeps keys sorted, so files "10", "3"
     * and "tmp" yield 3 then 10, with "tmp" ignored.
     */
    public static SyncBatch loadBatch(final SyncManager syncer) {
        final SparseArray<File> files = new SparseArray();
        final File[] backlogFiles = syncer.eventStore.directory.listFiles();
        if (backlogFiles != null)
            for (final File candidate : backlogFiles)
                try {
                    files.put(Integer.parseInt(candidate.getName()), candidate);
                } catch (final Throwable ignored) { }
        // No numerically named file means nothing to sync.
        if (files.size() == 0) return null;
        final SyncBatch result = new SyncBatch();
        // Stops once 50 records are read; unreadable files do not count toward that limit.
        for (int i = 0; i < files.size() && result.records.size() < 50; ++i)
            try {
                final File file = files.valueAt(i);
                result.files.add(file);
                result.records.add(syncer.eventStore.readEntry(file));
            } catch (final Throwable th) {
                th.printStackTrace();
            }
        if (!result.files.isEmpty()) return result;
        return null;
    }

    /**
     * NON_EXTENSIBLE rejects extra or missing fields but ignores array order; a comparison error
     * counts as different, which makes the caller rewrite the file.
     */
    public static boolean isSameJson(final JSONObject old, final JSONObject fresh) {
        try {
            final JSONCompareResult result = new JSONCompareResult();
            new DefaultComparator(JSONCompareMode.NON_EXTENSIBLE).compareJSON("", old, fresh, result);
            return result.passed();
        } catch (final JSONException ignored) { return false; }
    }

    /**
     * A true result makes the caller delete the batch files and persist state, so true also covers
     * the empty and uncompressible cases.
     */
    public static boolean uploadBatch(final SyncManager syncer, final String string, final int length) {
        // An empty batch counts as uploaded
        if (length == 0) return true;
        String encoded;
        GZIPOutputStream gzip = null;
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(output);
            gzip.write(string.getBytes());
            gzip.close();
            encoded = new String(Base64Encoder.encode(output.toByteArray()));
        } catch (final Throwable th) {
            // A batch that cannot be compressed is reported as handled
            try {
                if (gzip != null) gzip.close();
                th.printStackTrace();
            } catch (final Throwable closeError) {
                closeError.printStackTrace();
            }
            return true;
        }
        final Map<String, String> headers = new HashMap();
        headers.put("TA-Integration-Type", "Java");
        headers.put("TA-Integration-Version", "1.0.2");
        // Tells the server how many events the body holds.
        headers.put("TA-Integration-Count", Integer.toString(length));
        headers.put("TA-Integration-Extra", "Android");
        Pair<Integer, byte[]> result = null;
        try {
            result = HttpClient.post(syncer.endpoint, headers, "text/plain", encoded.getBytes(), null);
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // Success needs HTTP 200 and a JSON body whose code is 0; a network error, any other
        // status or an unparsable body returns false so the batch is retried.
        if (result != null && result.first == 200 && result.second != null)
            try {
                final JSONObject response = new JSONObject(new String(result.second));
                if (response.getInt("code") == 0) return true;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Deep copy by serializing and reparsing, so edits to the copy never reach the original.
     */
    public static JSONObject copyJson(final JSONObject jo) {
        try { return new JSONObject(jo.toString());
        } catch (final JSONException ignored) { return new JSONObject(); }
    }

    /**
     * A non-numeric base yields the value or 0 and a non-numeric value keeps the base; otherwise
     * the widest type wins, e.g. Integer 2 plus Double 1.5 gives Double 3.5, while Short or Byte
     * sums come back as Integer.
     */
    public static Number addNumbers(final Object base, final Object value) {
        if (!(base instanceof Number)) return value instanceof Number ? (Number) value : Integer.valueOf(0);
        if (!(value instanceof Number)) return (Number) base;
        final Number a = (Number) base, b = (Number) value;
        if (base instanceof Double || value instanceof Double) return (Double) (a.doubleValue() + b.doubleValue());
        if (base instanceof Float || value instanceof Float) return (Float) (a.floatValue() + b.floatValue());
        if (base instanceof Long || value instanceof Long) return (Long) (a.longValue() + b.longValue());
        if (base instanceof Integer || value instanceof Integer) return (Integer) (a.intValue() + b.intValue());
        if (base instanceof Short || value instanceof Short) return (Integer) (a.shortValue() + b.shortValue());
        return (Integer) (a.byteValue() + b.byteValue());
    }

    /**
     * Builds a new object from common properties then the event's own, so the event's values win;
     * a null properties object yields just the common ones.
     */
    public static JSONObject mergeProperties(final SyncManager syncer, final JSONObject properties, final JSONObject common) {
        final JSONObject result = new JSONObject();
        for (final Iterator<String> iter = common.keys(); iter.hasNext();) {
            final String key = iter.next();
            try { result.put(key, common.get(key));
            } catch (final JSONException ignored) { }
        }
        if (properties != null) for (final Iterator<String> iter = properties.keys(); iter.hasNext();) {
            final String key = iter.next();
            try { result.put(key, properties.get(key));
            } catch (final JSONException ignored) { }
        }
        return result;
    }

    /**
     * AtomicFile writes to a separate stream and commits only on finishWrite, so a failed write is
     * discarded and the previous content stays readable; errors are only logged.
     */
    public static void writeJsonFile(final File file, final JSONObject data) {
        final AtomicFile stash = new AtomicFile(file);
        try {
            final FileOutputStream stream = stash.startWrite();
            try {
                stream.write(data.toString().getBytes());
                stash.finishWrite(stream);
            } catch (final Throwable th) {
                stash.failWrite(stream);
            }
        } catch (final Exception e) { e.printStackTrace(); }
    }

    /**
     * A missing, unreadable or malformed file reads as an empty object, so a first run starts from
     * empty state.
     */
    public static JSONObject readJsonFile(final File file) {
        final AtomicFile stash = new AtomicFile(file);
        try { return new JSONObject(new String(stash.readFully()));
        } catch (final Throwable th) { return new JSONObject(); }
    }
}
