/*
 * Tracks consecutive request failures from HTTP status codes and decides when the next attempt may
 * run. onHttpStatus either clears the count or sets nextAttemptTime from the kind of failure, and
 * canAttemptNow compares the clock with that time. Both methods are synchronized on the instance.
 */
package app.retry;

import androidx.annotation.GuardedBy;

import java.util.concurrent.TimeUnit;

import com.google.firebase.installations.time.Clock;
import com.google.firebase.installations.time.SystemClock;

public final class BackoffPolicy {
    public static final long DEFAULT_DELAY_MILLIS = TimeUnit.HOURS.toMillis(24);
    public static final long MAX_DELAY_MILLIS = TimeUnit.MINUTES.toMillis(30);

    @GuardedBy("this")
    public int failureCount;
    @GuardedBy("this")
    public long nextAttemptTime;
    public final Clock clock = SystemClock.getInstance();

    public final synchronized void onHttpStatus(int code) {
        boolean success = false;
        boolean retryable = true;

        // 2xx, 401 and 404 count as success and clear failureCount.
        if ((code < 200 || code >= 300) && code != 401 && code != 404) {
            success = false;
        } else {
            success = true;
        }

        if (success) {
            synchronized (this) {
                this.failureCount = 0;
            }
            return;
        }

        this.failureCount += 1;

        long delay;
        synchronized (this) {
            // Only 429 and 5xx are retryable; any other failure waits DEFAULT_DELAY_MILLIS, which
            // is 24 hours.
            if (code != 429 && (code < 500 || code >= 600)) {
                retryable = false;
            }

            if (!retryable) {
                delay = DEFAULT_DELAY_MILLIS;
            } else {
                // Example: on the third failure with a random part of 400, the delay is 2^3 + 400
                // = 408 ms, and the result is capped at 30 minutes.
                delay = (long)Math.min(Math.pow(2.0, this.failureCount) + ((long)(Math.random() * 1000)), MAX_DELAY_MILLIS);
            }
        }

        this.nextAttemptTime = this.clock.currentTimeMillis() + delay;
    }

    public final synchronized boolean canAttemptNow() {
        boolean result;
        // With no recorded failures, the stored time is ignored and an attempt is allowed.
        if (this.failureCount != 0) {
            long now = this.clock.currentTimeMillis();
            if (now <= this.nextAttemptTime) {
                result = false;
                return result;
            }
        }

        result = true;
        return result;
    }
}
