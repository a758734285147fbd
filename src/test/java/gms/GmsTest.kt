/*
 * Tests the Play-services binding and availability helpers of package gms under a bare
 * Application. One test binds two clients to one ComponentKey through ConnectionManager, with the
 * shadow application answering the bind with a fixed Binder, and checks that both share a single
 * platform binding and that binding the same connection again throws. The other fills
 * ServiceStatusCache by hand and checks that a cached success for a higher version answers a lower
 * minimum. It also checks that an uncached version goes to the real check, whose result is stored
 * under that version.
 */
package gms

import android.app.Application
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.Api
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the bindings alone, without ThemeApp's start-up
class GmsTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private class Client : ServiceConnection {
        var binder: IBinder? = null
        override fun onServiceConnected(name: ComponentName, service: IBinder) { binder = service }
        override fun onServiceDisconnected(name: ComponentName) { binder = null }
    }

    @Test
    fun connectionsToOneKeyShareOneBinding() {
        val binder = Binder()
        // The shadow answers a bind to this component with the given binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName("com.example.svc", "Svc"), binder)
        val manager = ConnectionManager(app, Looper.getMainLooper())
        val key = ComponentKey("com.example.BIND", "com.example.svc")
        val first = Client()
        val late = Client()

        manager.bindServiceConnection(key, first, "test", null)
        // Idling delivers onServiceConnected to the first client; the late client is expected to
        // get the binder at once, with no second idle, from the binding already open.
        shadowOf(Looper.getMainLooper()).idle()
        manager.bindServiceConnection(key, late, "test", null)

        assertSame(binder, first.binder)
        assertSame(binder, late.binder)
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        // A connection already bound under the key is refused a second time.
        assertThrows(IllegalStateException::class.java) { manager.bindServiceConnection(key, late, "test", null) }
    }

    /**
     * A dynamic proxy that answers only two methods: it requires Play services, and its minimum
     * APK version is minVersion; any other method returns null.
     */
    private fun client(minVersion: Int) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Api.Client::class.java)) { _, m, _ ->
        when (m.name) { "requiresGooglePlayServices" -> true; "getMinApkVersion" -> minVersion; else -> null }
    } as Api.Client

    @Test
    fun availabilityIsCachedPerVersionAndAHigherAvailableVersionCovers() {
        val cache = ServiceStatusCache()
        // The success stored for 12 answers client(10), since 12 ≥ 10 covers it without a real
        // check.
        cache.statuses.put(12, ConnectionResult.SUCCESS)

        assertEquals(ConnectionResult.SUCCESS, cache.getServiceStatus(app, client(10)))
        // No Play services here: the real check fails, and the failure is cached too
        val status = cache.getServiceStatus(app, client(30))
        assertNotEquals(ConnectionResult.SUCCESS, status)
        assertEquals(status, cache.statuses.get(30))
    }
}
