/*
 * Contract for a native crash session component: open a session from its id, generator, start time
 * and static data, get the file provider for a session id, and ask whether crash data exists for
 * the current or a given session.
 */
package app.crashreport;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface NativeSessionComponent {
    void openSession(@NonNull String sessionId, @NonNull String sessionGenerator, long startedAtMillis, @NonNull StaticSessionData sessionFilesSource);

    @NonNull
    NativeSessionFileProvider getSessionFile(@NonNull String sessionId);

    boolean hasCrashDataForCurrentSession();

    boolean hasCrashDataForSession(@NonNull String sessionId);
}
