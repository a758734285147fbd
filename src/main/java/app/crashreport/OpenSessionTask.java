/*
 * Holds the arguments of one openSession call until the deferred native session component is
 * available, then replays them on it. NativeSessionComponentImpl creates one per openSession call
 * and passes it to the Deferred's whenAvailable.
 */
package app.crashreport;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class OpenSessionTask implements Deferred.DeferredHandler {
    public final String sessionId;
    public final StaticSessionData sessionFiles;
    public final String sessionGenerator;
    public final long startedAtMillis;

    public OpenSessionTask(String sessionId, String sessionGenerator, long startedAtMillis, StaticSessionData sessionFiles) {
        this.sessionId = sessionId;
        this.sessionGenerator = sessionGenerator;
        this.startedAtMillis = startedAtMillis;
        this.sessionFiles = sessionFiles;
    }

    @Override
    public final void handle(Provider deferredNativeSession) {
        // The provider now yields the delivered component; the four captured values are passed in
        // the same order openSession received them.
        NativeSessionComponent nativeSessionComponent = (NativeSessionComponent) deferredNativeSession.get();
        nativeSessionComponent.openSession(this.sessionId, this.sessionGenerator, this.startedAtMillis, this.sessionFiles);
    }
}
