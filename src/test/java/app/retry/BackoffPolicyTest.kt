/*
 * Drives BackoffPolicy with HTTP status codes and checks the next attempt time it sets. After a
 * 400, no attempt is allowed for about the default delay, and a following 404 allows attempts
 * again. Server errors make the wait grow exponentially, plus random jitter.
 */
package app.retry

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BackoffPolicyTest {

    @Test
    fun configurationErrorWaitsADayAndSuccessResets() {
        val policy = BackoffPolicy()
        policy.onHttpStatus(400)
        assertFalse(policy.canAttemptNow())
        // Allows up to a minute below the default delay, for time that passes between the call and
        // this check.
        assertTrue(policy.nextAttemptTime - System.currentTimeMillis() > BackoffPolicy.DEFAULT_DELAY_MILLIS - 60_000)
        policy.onHttpStatus(404)
        assertTrue(policy.canAttemptNow())
    }

    @Test
    fun serverErrorsBackOffExponentiallyWithJitter() {
        val policy = BackoffPolicy()
        repeat(3) { policy.onHttpStatus(503) }
        val before = System.currentTimeMillis()
        policy.onHttpStatus(429)
        // 4 failures: 2^4 ms plus 0..999 ms of jitter
        val delay = policy.nextAttemptTime - before
        // Four failures give 16 ms. The accepted range adds 999 ms of jitter and 100 ms for
        // running time.
        assertTrue("delay $delay", delay in 16L..(16L + 999L + 100L))
    }
}
