package app.crashreport;

import androidx.annotation.NonNull;

import session.SessionFilesSource;

/**
 * Native crash session operations; implementations may delegate to a component that arrives later.
 */
public interface NativeSessionComponent {
    void openSession(@NonNull String sessionId, @NonNull String sessionGenerator, long startedAtMillis, @NonNull SessionFilesSource sessionFilesSource);

    @NonNull
    SessionFile getSessionFile(@NonNull String sessionId);

    boolean hasCrashDataForCurrentSession();

    boolean hasCrashDataForSession(@NonNull String sessionId);
}
