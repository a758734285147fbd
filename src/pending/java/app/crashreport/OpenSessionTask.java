package app.crashreport;

import deferred.DeferredValue;
import deferred.ValueProvider;
import session.SessionFilesSource;

/**
 * Deferred callback that opens a session once the native component becomes available, carrying the
 * arguments captured at request time.
 */
public final class OpenSessionTask implements DeferredValue.Callback {
    public final String sessionId;
    public final SessionFilesSource sessionFiles;
    public final String sessionGenerator;
    public final long startedAtMillis;

    public OpenSessionTask(String sessionId, String sessionGenerator, long startedAtMillis, SessionFilesSource sessionFiles) {
        this.sessionId = sessionId;
        this.sessionGenerator = sessionGenerator;
        this.startedAtMillis = startedAtMillis;
        this.sessionFiles = sessionFiles;
    }

    @Override
    public final void onAvailable(ValueProvider deferredNativeSession) {
        // The provider is expected to hold a NativeSessionComponent; any other type fails this
        // cast.
        NativeSessionComponent nativeSessionComponent = (NativeSessionComponent) deferredNativeSession.get();
        String id = this.sessionId;
        String generator = this.sessionGenerator;
        long startedAt = this.startedAtMillis;
        SessionFilesSource files = this.sessionFiles;
        nativeSessionComponent.openSession(id, generator, startedAt, files);
    }
}
