/*
 * Persists analytics entries as numbered files in a private app directory and reads them back.
 * enqueue hands an entry to a single-threaded executor. The executor's task holds the shared file
 * lock while it picks the next free integer file name and writes a little-endian record of payload
 * length, type and payload. It then asks the flush handler to run. readEntry parses that same
 * record layout, so the two must change together. knownFiles and flushHandler are state set from
 * outside; a null handler only skips the flush request.
 */
package analytics.sync;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import locks.FileLock;

public final class BacklogStore {
    public final FileLock fileLock;
    public final File directory;
    /**
     * Core size 0, at most one thread and an unbounded queue: tasks run one at a time in
     * submission order, and the worker thread ends after 5 seconds idle.
     */
    public final ThreadPoolExecutor executor;
    /**
     * enqueue skips any entry whose tag is listed here; entries with an empty or null tag are
     * written regardless.
     */
    public HashSet knownFiles;
    public SyncManager flushHandler;

    public BacklogStore(Context context, FileLock fileLock) {
        super();
        this.fileLock = fileLock;
        // getDir creates the directory if it is absent; mode 0 keeps it private to the app.
        this.directory = context.getDir("td_backlogs_v2", 0);
        this.executor = new ThreadPoolExecutor(0, 1, 5000L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        this.knownFiles = new HashSet();
    }

    public final ThinkingDataTracker.BacklogEntry readEntry(File file) throws IOException {
        FileInputStream inputStream = new FileInputStream(file);
        FileChannel channel = inputStream.getChannel();
        try {
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0L, file.length());
            buffer.load();
            // Record layout: bytes 0 to 3 hold the payload length and bytes 4 to 7 the type, both
            // little-endian as WriteEntryTask writes them, followed by the payload bytes.
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            int length = buffer.getInt();
            int type = buffer.getInt();
            byte[] data = null;
            // A stored length of 0, which the writer uses for both a null and an empty payload,
            // reads back as a null payload.
            if (length > 0) {
                data = new byte[length];
                buffer.get(data);
            }
            // This constructor leaves the tag null, so entries read from disk carry only type and
            // payload.
            return new ThinkingDataTracker.BacklogEntry(type, data);
        } finally {
            channel.close();
            inputStream.close();
        }
    }

    public final void enqueue(ThinkingDataTracker.BacklogEntry entry) {
        // Equivalent to: the tag is empty or null, or the tag is not in knownFiles.
        if (!(TextUtils.isEmpty(entry.tag) ^ true) || !this.knownFiles.contains(entry.tag)) {
            this.executor.submit(new BacklogStore.WriteEntryTask(entry));
        }
    }

    public final class WriteEntryTask implements Runnable {
        public final ThinkingDataTracker.BacklogEntry entry;

        public WriteEntryTask(ThinkingDataTracker.BacklogEntry entry) {
            this.entry = entry;
        }

        @Override
        public final void run() {
            // The lock spans choosing the name and writing the file, so writers sharing this lock
            // cannot pick the same number.
            FileLock.FileLockHandle lock = BacklogStore.this.fileLock.acquire();
            BacklogStore store = BacklogStore.this;
            File[] files = store.directory.listFiles();
            File outputFile;
            if (files == null) {
                outputFile = new File(store.directory, Integer.toString(0));
            } else {
                // Names that are not integers are skipped; if none parse, maxId stays -1 and the
                // file is named 0. Example: files 3, 7 and tmp give the name 8.
                int maxId = -1;
                for (File file : files) {
                    try {
                        int id = Integer.parseInt(file.getName());
                        maxId = Math.max(id, maxId);
                    } catch (Throwable t) {
                    }
                }
                outputFile = new File(store.directory, Integer.toString(maxId + 1));
            }

            RandomAccessFile raf = null;
            try {
                byte[] payload = entry.payload;
                int payloadLength = payload != null ? payload.length : 0;
                // "rws" writes content and metadata synchronously to the device, and setLength(0)
                // truncates a file that already existed under this name.
                raf = new RandomAccessFile(outputFile, "rws");
                raf.setLength(0L);
                // The buffer holds 8 header bytes plus the payload, so a 20-byte payload makes a
                // 28-byte file.
                ByteBuffer buffer = ByteBuffer.allocate(payloadLength + 8);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.putInt(payloadLength);
                buffer.putInt(entry.type);
                if (payloadLength > 0) {
                    buffer.put(entry.payload);
                }
                byte[] finalBytes = buffer.array();
                raf.write(finalBytes);
                raf.close();
            } catch (Throwable t) {
                t.printStackTrace();
                // A partly written file is closed and removed so a corrupt entry is never read
                // back.
                if (raf != null) try { raf.close(); } catch (IOException ignored) { }
                outputFile.delete();
            }

            // The catch takes every Throwable, so this release is reached after both success and
            // failure.
            lock.release();
            SyncManager handler = store.flushHandler;
            // Message 1 is posted 5 seconds later only when none is pending, so a burst of writes
            // leads to one flush request.
            if (handler != null && !handler.handler.hasMessages(1)) {
                handler.handler.sendEmptyMessageDelayed(1, 5000L);
            }
        }
    }
}
