/*
 * Stands in for a NativeSessionComponent that is delivered later through a Deferred. The
 * constructor registers a MultiCallbackAdapter that stores the delivered component in
 * componentRef. The query methods read componentRef and, while it is still empty, return no-crash
 * answers and the shared no-op file provider. openSession instead wraps its arguments in an
 * OpenSessionTask handed to the Deferred, so a session opened before delivery is replayed on the
 * component rather than dropped.
 */
package app.crashreport;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.google.firebase.inject.Deferred;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public final class NativeSessionComponentImpl implements NativeSessionComponent {
    /**
     * Shared provider returned by getSessionFile before a component is set; every getter returns
     * null.
     */
    public static final NoOpSessionFile noOpSessionFile = new NoOpSessionFile();
    /**
     * Null until the Deferred delivers the component; written by the MultiCallbackAdapter handler
     * and read by the three query methods.
     */
    public final AtomicReference<NativeSessionComponent> componentRef = new AtomicReference<>(null);
    public final Deferred<NativeSessionComponent> deferredComponent;

    @Override
    public final void openSession(@NonNull String sessionId, @NonNull String sessionGenerator, long startedAtMillis, @NonNull StaticSessionData sessionFiles) {
        Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE);
        OpenSessionTask task = new OpenSessionTask(sessionId, sessionGenerator, startedAtMillis, sessionFiles);
        // The task runs once the component is provided, so openSession calls made before delivery
        // are queued instead of lost.
        this.deferredComponent.whenAvailable(task);
    }

    public NativeSessionComponentImpl(Deferred<NativeSessionComponent> deferredBroker) {
        this.deferredComponent = deferredBroker;
        // Stores the native component once it becomes available.
        MultiCallbackAdapter notifier = new MultiCallbackAdapter(this);
        // Registered in the constructor, so componentRef can be filled as soon as the component
        // exists.
        deferredBroker.whenAvailable(notifier);
    }

    @Override
    @NonNull
    public final NativeSessionFileProvider getSessionFile(@NonNull String sessionId) {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        // Before delivery any session id gets noOpSessionFile; after it the call is forwarded
        // unchanged.
        return maybeComponent == null ? noOpSessionFile : maybeComponent.getSessionFile(sessionId);
    }

    @Override
    public final boolean hasCrashDataForCurrentSession() {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        // Reports false while no component is set, so callers treat the session as having no
        // native crash.
        return maybeComponent != null && maybeComponent.hasCrashDataForCurrentSession();
    }

    @Override
    public final boolean hasCrashDataForSession(@NonNull String sessionId) {
        NativeSessionComponent maybeComponent = this.componentRef.get();
        return maybeComponent != null && maybeComponent.hasCrashDataForSession(sessionId);
    }

    /**
     * Null-object provider used so getSessionFile never returns null while the real component is
     * missing.
     */
    public static final class NoOpSessionFile implements NativeSessionFileProvider {
        // No native component means no native crash files: every file is absent.
        @Override
        public File getMinidumpFile() {
            return null;
        }

        @Override
        public CrashlyticsReport.ApplicationExitInfo getApplicationExitInto() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }

        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getOsFile() {
            return null;
        }
    }
}
