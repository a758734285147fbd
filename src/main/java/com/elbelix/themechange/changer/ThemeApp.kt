/*
 * Sets up the application's services and gives other code one shared app object. The constructor
 * stores itself as the companion's instance, and every accessor in the companion and in Accessor
 * returns that object. initServices configures the event tracker, the policy client, attribution,
 * Firebase and the widget and coin managers, in that order. BaseMPSPUpdateAction reports the
 * current policy to the tracker, reloads the event blacklist and reapplies the pause mode. An
 * action left in pendingUpdateAction runs once, at the point in setup where the tracker and policy
 * client are ready. All server URLs are built from one base address that is computed lazily.
 */
package com.elbelix.themechange.changer

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.lbe.attribute.AttributionHelper
import com.lbe.attribute.AttributionManager
import com.lbe.matrix.SystemInfo
import com.lbe.policy.PolicyConfig
import com.lbe.tracker.TrackerConfiguration
import com.tencent.bugly.crashreport.CrashReport
import com.elbelix.themechange.changer.coin.CoinManager
import com.elbelix.themechange.changer.process.ProcessObservable
import appinfo.ChannelConfig
import com.elbelix.themechange.changer.widget.manager.LocalWidgetManager
import g5.BaseApplication
import i5.AttributionListener
import policy.ui.PolicyManager
import storage.ComponentRegistry
import y5.ChromePackageCache
import java.util.Locale
import java.util.concurrent.TimeUnit

class ThemeApp : BaseApplication() {
    /**
     * Reads the packed policy value and reports it as event_policy_changed. It then replaces the
     * tracker's event filter with the stored blacklist and reapplies the pause mode, so preference
     * changes take effect whenever this runs.
     */
    inner class BaseMPSPUpdateAction : Runnable {
        override fun run() {
            val policyInfo = PolicyManager.getInstance().getPolicyVersion()
            // Lower 32 bits hold the policy version, upper 32 bits the policy group.
            ChromePackageCache.getTracker(instance).reportEvent("event_policy_changed", object :
                HashMap<String, Any>() {
                init {
                    // For example, a packed value of 0x0000000500000007 reports version 7 and
                    // group 5. toInt keeps only the low 32 bits, and the shift brings the high
                    // half down.
                    put("policy_version", policyInfo.toInt())
                    put("policy_group", (policyInfo shr 32).toInt())
                }
            })
            val mutableSet = ComponentRegistry.get(instance).getPreferences()
                .getStringSet("key_event_black_list", HashSet())
            if(mutableSet != null){
                ChromePackageCache.getTracker(instance).setEventFilter(mutableSet)
            }

            instance.updatePauseState()
        }
    }

    init {
        // The instance is set during construction, so accessors work as soon as the Application
        // object exists. Reading it before that throws, because it is lateinit.
        instance = this
    }

    override fun initServices(str: String?) {
        applicationContext.applicationContext
        ChannelConfig.params["key_channel"] = "B1"

        val distinctIdType = TrackerConfiguration.DistinctIdType.ANDROID_ID
        val trackerConfiguration = TrackerConfiguration(this, distinctIdType)
        trackerConfiguration.buildType = "release"
        trackerConfiguration.channel = "B1"
        // The interval is stored in minutes. With no stored value, 120 minutes becomes 7,200,000
        // ms.
        trackerConfiguration.activeAlarmIntervalMillis = TimeUnit.MINUTES.toMillis(ComponentRegistry.get(this).getPreferences().getLong("key_active_alarm_interval", 120))
        val preferences = ComponentRegistry.get(this).getPreferences()
        val empty = hashSetOf<String>()
        val stringSet = preferences.getStringSet("key_event_black_list", empty)
        // The filter is set before addTracker, so it is already in place when the tracker is
        // registered.
        ChromePackageCache.getTracker(this).setEventFilter(stringSet!!)
        ChromePackageCache.getTracker(this).addTracker(trackerConfiguration)
        val builder = PolicyConfig.PolicyConfigBuilder()
        builder.serverUrl = POLICY_URL
        builder.reportEnabled = "B1".uppercase(Locale.getDefault()) == "B0"
        // The policy request timeout is 20 seconds, which is 20,000 ms.
        builder.timeoutMillis = TimeUnit.SECONDS.toMillis(20)
        builder.listener = androidx.activity.result.PolicyUpdateListener(this)
        builder.addHeader("pkgName", getPackageName())
        // Attribution headers are sent only when attribution info exists. Otherwise the request
        // carries only pkgName and uniads_api_version_code.
        val obtainAttributionInfo: AttributionManager.AttributionInfo? = AttributionManager.getAttributionInfo(this)
        if (obtainAttributionInfo != null) {
            builder.addHeader("media_source", obtainAttributionInfo.mediaSource)
            builder.addHeader("install_time", obtainAttributionInfo.installTime)
            builder.addHeader("click_time", obtainAttributionInfo.clickTime)
            builder.addHeader("ad_site_id", obtainAttributionInfo.adSiteId)
            builder.addHeader("ad_plan_id", obtainAttributionInfo.adPlanId)
            builder.addHeader("ad_campaign_id", obtainAttributionInfo.adCampaignId)
            builder.addHeader("ad_creative_id", obtainAttributionInfo.adCreativeId)
        }
        builder.addHeader("uniads_api_version_code", "0")
        PolicyManager.init(this, PolicyConfig(builder))
        AttributionHelper.getInstance(
            applicationContext,
            CHECK_ALIVE_STATE_URL,
            SELF_ATTRIBUTION_URL,
            AttributionListener()
        )

        updatePauseState()
        ProcessLifecycleOwner.get().lifecycle
            .addObserver(ProcessObservable.instance)
        // The flag is set before the pending action runs. That action uses the tracker and
        // PolicyManager, which were configured above.
        this.servicesInitialized = true
        val baseMPSPUpdateAction = this.pendingUpdateAction
        if (baseMPSPUpdateAction != null) {
            baseMPSPUpdateAction.run()
            this.pendingUpdateAction = null
        }
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        FirebaseAnalytics.getInstance(this).setUserId(SystemInfo.getDeviceIdOrEmpty(this))
        FirebaseMessaging.getInstance().token.addOnCompleteListener { }
        // With the channel fixed at B1, this test passes, so Crashlytics gets the device ID.
        if ("B1".uppercase(Locale.getDefault()) != "B0") {
            FirebaseCrashlytics.getInstance().setUserId(SystemInfo.getDeviceIdOrEmpty(this))
        }

        if ("B1".uppercase(Locale.getDefault()) == "B0") {
            try {
                CrashReport.initCrashReport(this.applicationContext, "YOUR_BUGLY_APP_ID", false)
                CrashReport.setUserId(SystemInfo.getDeviceIdOrEmpty(this))
            } catch (ignored: Exception) {
            }
        }
        LocalWidgetManager.initialize(this)
        CoinManager.initialize(this)

    }


    /**
     * A missing key counts as true, which selects mode 3. Only an explicit false selects mode 4.
     */
    fun updatePauseState() {
        if (ComponentRegistry.get(this).getPreferences().getBoolean("key_pause_lazarus", true)) {
            this.setLazarusMode(3)
        } else {
            this.setLazarusMode(4)
        }
    }
    /**
     * A missing key reads as verified.
     */
    fun isVerified(): Boolean {
        return ComponentRegistry.get(this).getPreferences().getBoolean("key_is_verify", true)
    }
    var servicesInitialized: Boolean = false
    var pendingUpdateAction: BaseMPSPUpdateAction? = null

    companion object {
        lateinit var instance: ThemeApp
            private set
        val BASEURL: String by lazy {
            // The setting themechange.base.url, when given, points every server URL at that host.
            System.getProperty("themechange.base.url") ?:
            if ("B1".uppercase(Locale.getDefault()) == "B0") {
                "https://service-one.example/"
            } else {
                "https://service-two.example/"
            }
        }
        val CHECK_ALIVE_STATE_URL: String by lazy { BASEURL + "tool-api/check-alive-state"}
        val SELF_ATTRIBUTION_URL: String by lazy { BASEURL + "tool-api/attribute"}
        val POLICY_URL: String by lazy { BASEURL + "tool-api/get-policy"}

        /** The forms in which other files reach the app. */
        @JvmField
        val accessor = Accessor
        fun baseUrl() = BASEURL
        fun context(): Context = instance
        fun instance() = instance
        fun getApp() = instance
    }

    /**
     * Each getter returns the same instance as the companion does. settings returns this object
     * itself.
     */
    object Accessor {
        fun baseUrl() = BASEURL
        fun context(): Context = instance
        fun getContext(): Context = instance
        fun appContext(): Context = instance
        fun get() = instance
        fun getInstance() = instance
        fun instance() = instance
        fun settings() = this
        /**
         * The package info is fetched on every call. PackageInfoCompat combines the major and
         * minor version codes into one long.
         */
        fun versionCode() = PackageInfoCompat.getLongVersionCode(instance.packageManager.getPackageInfo(instance.packageName, 0))
    }
}
