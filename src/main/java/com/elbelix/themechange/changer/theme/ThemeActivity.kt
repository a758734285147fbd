/*
 * Shows the detail screen for one theme Profile passed in the launching intent, and routes its
 * action button either to downloading the theme or to opening ThemeSetActivity. onCreate reads the
 * profile, starts a Coil load of its url into the background image, and asks ThemeViewModel to
 * load data and report for the profile's id. The view model's isDownloaded and downloadProgress
 * LiveData are observed here, and handleDownloadClick reads isDownloaded to pick its branch. A
 * loading overlay with a rotating icon stays up until the background image request ends.
 */
package com.elbelix.themechange.changer.theme

import analytics.EventNameMapper
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.target.Target
import com.elbelix.themechange.changer.MainActivity
import com.elbelix.themechange.changer.coin.CoinClickDispatcher
import com.elbelix.themechange.changer.coin.CoinContextClickListener
import com.elbelix.themechange.changer.home.DownloadStateObserver
import com.themechange.magic.widget.R
import app.proto2.Profile
import touch.ReloadTouchListener

class ThemeActivity : AppCompatActivity() {

    companion object Launcher {
        /**
         * Stores the profile under "tr_data_entity", the same key onCreate reads back; with
         * FLAG_ACTIVITY_CLEAR_TOP, if a ThemeActivity is already in the task, the activities above
         * it are closed instead of a new copy being stacked on top.
         */
        fun launch(cxt: Context, themes: Profile?) {
            val intent = Intent(cxt, ThemeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("tr_data_entity", themes)
            cxt.startActivity(intent)
        }

        /** The download/apply button's click, for the click dispatchers. */
        @JvmStatic
        fun handleDownloadClick(activity: ThemeActivity) = activity.handleDownloadClick()
    }


    private val bg by lazy { findViewById<ImageView>(R.id.iv_bg) }

    private val close by lazy { findViewById<ImageView>(R.id.iv_close) }
    val btn by lazy { findViewById<TextView>(R.id.tv_btn) }
    val actionBtn by lazy { findViewById<View>(R.id.fl_action_but) }

    val progressBar by lazy { findViewById<ProgressBar>(R.id.progress) }

    val llLoading by lazy { findViewById<View>(R.id.ll_loading) }

    private val ivLoading by lazy { findViewById<ImageView>(R.id.iv_loading) }

    /**
     * Null when the activity was started without a "tr_data_entity" extra; then no image or data
     * load starts and handleDownloadClick returns at once.
     */
    private var themeData: Profile? = null
    private lateinit var viewModel: ThemeViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme)
        // Lays the content out behind a transparent status bar, with dark system bar icons over a
        // white navigation bar.
        window?.apply {
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    )
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.WHITE
        }
        // Scoped to this activity's ViewModelStore, so the same ThemeViewModel and its download
        // state survive configuration changes.
        viewModel = ViewModelProvider(this).get(ThemeViewModel::class.java)

        // Both observers are bound to this activity's lifecycle, so they get updates only while it
        // is at least started and are removed when it is destroyed.
        viewModel.isDownloaded.observe(this, DownloadStateObserver(this, 1))
        viewModel.downloadProgress.observe(this, ThemeObserver(this, 0))

        close.setOnClickListener(CoinClickDispatcher(this, 6))
        actionBtn.setOnTouchListener(ReloadTouchListener())
        actionBtn.setOnClickListener(CoinContextClickListener(this, 4))
        
        themeData = intent.getParcelableExtra<Profile>("tr_data_entity")
        themeData?.run {
            val request = ImageRequest.Builder(this@ThemeActivity).apply {
                // With both caches enabled, reopening the same theme can serve the background from
                // memory or disk instead of the network.
                diskCachePolicy(CachePolicy.ENABLED)
                memoryCachePolicy(CachePolicy.ENABLED)
                data(url)
                target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        bg.setImageDrawable(result)
                        // The loading overlay is shown after the request is enqueued, so a cached
                        // image may succeed only after the show below runs; the hide here relies on
                        // callbacks arriving later on the main thread.
                        llLoading.visibility = View.GONE
                        ivLoading.clearAnimation()
                    }

                    override fun onError(error: Drawable?) {
                        llLoading.visibility = View.GONE
                        ivLoading.clearAnimation()
                    }
                })
            }.build()
            Coil.imageLoader(this@ThemeActivity).enqueue(request)
            // Both calls take the profile's id and run only when a profile was supplied.
            viewModel.loadData(themeData!!.id)
            viewModel.report(themeData!!.id)
        }

        // Shown unconditionally; only a finished background load, loaded or failed, hides it.
        llLoading.visibility = View.VISIBLE
        val animation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate_anim)
        ivLoading.startAnimation(animation)


    }

    /**
     * Called through Launcher.handleDownloadClick. If isDownloaded holds true, the profile is
     * passed to ThemeSetActivity under "extra_data"; any other value, including null before the
     * view model has posted one, starts a download and disables the action button. The click event
     * is tracked in both branches, but never when the early return fires for a missing profile.
     */
    fun handleDownloadClick() {
        val themes = themeData ?: return
        if (viewModel.isDownloaded.value == true) {

            val intent = Intent(this, ThemeSetActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("extra_data", themes)
            startActivity(intent)

        } else {
            // 下载
            viewModel.downloadTheme(themes)
            actionBtn.isEnabled = false
        }

        // 数据上报
        EventNameMapper.track(
            "event_theme_detail_click",
            mapOf(
                "click_type" to "Download",
                "title" to themes.name
            ),
            null
        )
    }


    /**
     * Opens MainActivity with tab 0, page -1 and a null "extra_data" before super finishes this
     * activity; the close event is tracked only when a profile is present.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("extra_tab", 0)
                .putExtra("extra_page", -1)
                .putExtra("extra_data", null as Parcelable?)
        startActivity(intent)
        super.onBackPressed()

        themeData?.let {
            EventNameMapper.track(
                "event_theme_detail_click",
                mapOf(
                    "click_type" to "close",
                    "title" to it.name
                ),
                null
            )
        }
    }

}
