package tasks;

import android.os.Process;

/**
 * Runs a task at the default thread priority, whatever priority the creating thread had.
 */
public final class RunnableWrapper implements Runnable {
    public final Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        // Set on the running thread itself, so a pooled thread keeps this priority for its later
        // tasks.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        runnable.run();
    }
}
