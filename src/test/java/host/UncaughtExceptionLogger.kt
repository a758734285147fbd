package host

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * The test host's default handler for exceptions that end a thread: it prints them, as a device logs
 * them. Without one, Crashlytics' handler ends the whole test JVM (System.exit) after any such exception.
 */
class UncaughtExceptionLogger : RunListener() {
    override fun testRunStarted(description: Description?) {
        // Set once at the start of the run and replaces any earlier default handler; the thread
        // still ends.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            System.err.println("Uncaught exception on thread ${thread.name}:")
            e.printStackTrace()
        }
    }
}
