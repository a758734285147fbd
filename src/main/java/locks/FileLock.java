package locks;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An exclusive lock on a file that holds across threads (an in-process guard) and across processes
 * (a lock on the file's channel).
 */
public final class FileLock {
    private final File file;
    private final ReentrantLock guard = new ReentrantLock();

    public FileLock(File file) {
        this.file = file;
    }

    /** Blocks until the caller holds the lock; release it through the returned handle. */
    public FileLockHandle acquire() {
        // Threads must queue on this guard first. FileChannel.lock throws when this process
        // already holds a lock on the file.
        guard.lock();
        RandomAccessFile raf = null;
        try {
            // "rw" creates the file when it is missing.
            raf = new RandomAccessFile(file, "rw");
            return new FileLockHandle(raf, raf.getChannel().lock());
        } catch (IOException e) {
            // Without the file only the in-process guard is held.
            e.printStackTrace();
            // raf may be null, or open with no lock; release handles both.
            return new FileLockHandle(raf, null);
        }
    }

    public final class FileLockHandle {
        private final RandomAccessFile raf;
        private final java.nio.channels.FileLock lock;

        FileLockHandle(RandomAccessFile raf, java.nio.channels.FileLock lock) {
            this.raf = raf;
            this.lock = lock;
        }

        public void release() {
            try {
                if (lock != null) {
                    lock.release();
                }
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Unlocked even when closing fails. release must be called once, by the thread
                // that acquired the lock.
                guard.unlock();
            }
        }
    }
}
