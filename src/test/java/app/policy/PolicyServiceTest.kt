package app.policy

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lbe.attribute.AttributionHelper
import com.lbe.attribute.AttributionManager
import com.lbe.policy.PolicyConfig
import i5.AttributionListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import policy.ui.PolicyManager
import standin.StandInServer
import storage.ComponentRegistry
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the component alone, without ThemeApp's start-up
class PolicyServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = StandInServer.start(0)
    /**
     * Because this is a getter, each use looks the preferences up again through the registry
     * instead of holding one instance.
     */
    private val prefs get() = ComponentRegistry.get(context).getPreferences()
    /**
     * Counts the policy listener's calls. JUnit makes a new test instance for each test, so the
     * count starts at 0 every time.
     */
    private var updates = 0

    @Before
    fun noClientYet() {
        // With no instance, the next PolicyManager.init builds a new client. The second test
        // clears it the same way between its inits.
        PolicyManager.instance = null
        // the attribution helper asks once per process: an earlier test's app may have asked already
        AttributionHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stop() = server.close()

    /** Builds the config as ThemeApp.initServices does, starts the client and lets its request finish. */
    private fun initPolicy() {
        val builder = PolicyConfig.PolicyConfigBuilder()
        builder.serverUrl = server.baseUrl() + "tool-api/get-policy"
        builder.reportEnabled = false
        // 20 seconds, which is 20000 ms.
        builder.timeoutMillis = TimeUnit.SECONDS.toMillis(20)
        builder.listener = PolicyConfig.PolicyListener { updates++ }
        builder.addHeader("pkgName", context.packageName)
        val info = AttributionManager.getAttributionInfo(context)
        // The seven attribution headers go out only when attribution info exists.
        // attributionBecomesThePolicyRequestHeaders fetches it first, so its later policy request
        // carries all seven.
        if (info != null) {
            builder.addHeader("media_source", info.mediaSource)
            builder.addHeader("install_time", info.installTime)
            builder.addHeader("click_time", info.clickTime)
            builder.addHeader("ad_site_id", info.adSiteId)
            builder.addHeader("ad_plan_id", info.adPlanId)
            builder.addHeader("ad_campaign_id", info.adCampaignId)
            builder.addHeader("ad_creative_id", info.adCreativeId)
        }
        builder.addHeader("uniads_api_version_code", "0")
        PolicyManager.init(context, PolicyConfig(builder))
        settle()
    }

    private fun settle() {
        // The worker looper runs first, so the request is made and handled. The main looper runs
        // after it, for any work that was posted there.
        shadowOf(PolicyManager.instance.worker.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun initFetchesAndStoresThePolicy() {
        initPolicy()

        val request = server.policy.policyRequests.single()
        assertEquals(context.packageName, request.getFirst("pkgName"))
        assertEquals("0", request.getFirst("uniads_api_version_code"))
        // 1L shl 32 or 7L is 4294967303: 1 in the upper 32 bits and 7 in the lower 32 bits.
        assertEquals(1L shl 32 or 7L, PolicyManager.getInstance().getPolicyVersion())
        assertEquals(setOf("event_active"), prefs.getStringSet("key_event_black_list", null))
        assertTrue(prefs.getBoolean("key_pause_lazarus", false))
        assertEquals(120L, prefs.getLong("key_active_alarm_interval", 0))
        assertFalse(prefs.getBoolean("key_is_verify", true))
        assertEquals(1, updates)
    }

    @Test
    fun samePolicyRefusedOrUnreachableServerKeepThePreviousPolicy() {
        // Four inits in a row. The second asks again. The third is refused because refuse is set.
        // The fourth runs after close, so it cannot reach the server.
        initPolicy()
        PolicyManager.instance = null
        initPolicy()
        server.policy.refuse = true
        PolicyManager.instance = null
        initPolicy()
        server.close()
        PolicyManager.instance = null
        initPolicy()

        // Only three requests arrive, because the last init has no server to reach.
        assertEquals(3, server.policy.policyRequests.size)
        // The version, the black list and the listener count all keep the values from the first
        // policy. No later init changed them or called the listener again.
        assertEquals(1L shl 32 or 7L, PolicyManager.getInstance().getPolicyVersion())
        assertEquals(setOf("event_active"), prefs.getStringSet("key_event_black_list", null))
        assertEquals(1, updates)
    }

    @Test
    fun attributionBecomesThePolicyRequestHeaders() {
        initPolicy()
        val helper = AttributionHelper.getInstance(context, server.baseUrl() + "tool-api/check-alive-state",
            server.baseUrl() + "tool-api/attribute", AttributionListener())
        // The helper's worker runs first, then the main looper, then settle for the policy client.
        // That client must have sent a new request carrying the attribution before the checks
        // below.
        shadowOf(helper.worker.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
        settle()

        assertEquals(listOf("/tool-api/check-alive-state", "/tool-api/attribute"), server.policy.attributionCalls)
        val info = AttributionManager.getAttributionInfo(context)!!
        assertEquals("stand_in_ads", info.mediaSource)
        val request = server.policy.policyRequests.last()
        for ((name, value) in listOf("media_source" to info.mediaSource, "install_time" to info.installTime,
                "click_time" to info.clickTime, "ad_site_id" to info.adSiteId, "ad_plan_id" to info.adPlanId,
                "ad_campaign_id" to info.adCampaignId, "ad_creative_id" to info.adCreativeId)) {
            // The header name is the failure message, so a mismatch says which header differed.
            assertEquals(name, value, request.getFirst(name))
        }
        // The upper part is now 2, against 1 after initPolicy alone. key_pause_lazarus has turned
        // false, and the listener has run twice, so the second policy was applied.
        assertEquals(2L shl 32 or 7L, PolicyManager.getInstance().getPolicyVersion())
        assertFalse(prefs.getBoolean("key_pause_lazarus", true))
        assertEquals(2, updates)
    }
}
