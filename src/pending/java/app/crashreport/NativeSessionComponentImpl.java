package app.crashreport;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicReference;

import deferred.DeferredValue;
import providers.GridSpanSizeLookup;
import session.SessionFilesSource;

public final class NativeSessionComponentImpl implements NativeSessionComponent {
    public static final NoOpSessionFile noOpSessionFile = new NoOpSessionFile();
    /**
     * Stays null until the deferred component arrives; all reads fall back to no-op results
     * meanwhile.
     */
    public final AtomicReference<NativeSessionComponent> componentRef = new AtomicReference<>(null);
    public final DeferredValue<NativeSessionComponent> deferredComponent;

    @Override
    public final void openSession(@NonNull String sessionId, @NonNull String sessionGenerator, long startedAtMillis, @NonNull SessionFilesSource sessionFiles) {
        Log.isLoggable("FirebaseCrashlytics", 2);
        DeferredValue<NativeSessionComponent> deferredBroker = this.deferredComponent;
        OpenSessionTask task = new OpenSessionTask(sessionId, sessionGenerator, startedAtMillis, sessionFiles);
        ((GridSpanSizeLookup) deferredBroker).whenAvailable(task);
    }

    public NativeSessionComponentImpl(DeferredValue<NativeSessionComponent> deferredBroker) {
        this.deferredComponent = deferredBroker;
        // Stores the native component once it becomes available.
        MultiCallbackAdapter notifier = new MultiCallbackAdapter(this);
        ((GridSpanSizeLookup) deferredBroker).whenAvailable(notifier);
    }

    @Override
    @NonNull
    public final SessionFile getSessionFile(@NonNull String sessionId) {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        // Before the component arrives every session gets the shared no-op file.
        return maybeComponent == null ? noOpSessionFile : maybeComponent.getSessionFile(sessionId);
    }

    @Override
    public final boolean hasCrashDataForCurrentSession() {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        // Reports no crash data while the component is still unavailable.
        return maybeComponent != null && maybeComponent.hasCrashDataForCurrentSession();
    }

    @Override
    public final boolean hasCrashDataForSession(@NonNull String sessionId) {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        return maybeComponent != null && maybeComponent.hasCrashDataForSession(sessionId);
    }

    public static final class NoOpSessionFile implements SessionFile {
    }
}
