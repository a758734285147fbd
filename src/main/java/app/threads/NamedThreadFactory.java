/*
 * Creates threads through the default factory, with each task wrapped in a RunnableWrapper, then
 * gives every thread the same fixed name.
 */
package app.threads;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import tasks.RunnableWrapper;

public final class NamedThreadFactory implements ThreadFactory {

    public final String threadName;
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(@NonNull String name) {
        threadName = name;
    }

    @NonNull
    @Override
    public final Thread newThread(@NonNull Runnable r) {
        Thread newThread = defaultFactory.newThread(new RunnableWrapper(r));
        // Names carry no counter, so threads from one factory cannot be told apart by name.
        newThread.setName(threadName);
        return newThread;
    }
}
