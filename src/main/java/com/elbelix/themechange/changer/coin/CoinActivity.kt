/*
 * Shows a list of coin packs and logs analytics events for opening the page and tapping a pack.
 * onCreate sets up the window bars, then builds a CoinAdapter whose tap handler passes the chosen
 * pack to the presenter's view and stores it as the presenter's selectedSku. Finally it creates
 * CoinPresenter with this activity as both context and view. The presenter sends the packs back
 * through showItems. The presenter is released and set to null in onDestroy, so a tap after that
 * only logs its event.
 */
package com.elbelix.themechange.changer.coin

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.elbelix.themechange.changer.MainActivity
import com.elbelix.themechange.changer.ThemeApp
import com.elbelix.themechange.changer.pay.billing.model.SkuItem
import analytics.EventNameMapper as EventLogger
import databinding.ActivityCodeBinding
import coinstore.CoinAdapter
import coinstore.CoinPresenter
import coinstore.SkuListView

class CoinActivity : AppCompatActivity(), SkuListView<SkuItem> {

    companion object {
        /**
         * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CoinActivity in the
         * task. Without a single-top flag, that instance is relaunched rather than reused.
         */
        fun start(cxt: Context) {
            cxt.startActivity(Intent(cxt, CoinActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
    }

    lateinit var binding: ActivityCodeBinding

    var presenter: CoinPresenter? = null
    var adapter: CoinAdapter? = null

    /**
     * Finishing a task root would leave an empty task, so MainActivity is started in its place
     * with tab 0, page -1 and null data. The zero transition suppresses the switch animation.
     */
    override fun onBackPressed() {
        finish()
        if (isTaskRoot) {
            startActivity(
                Intent(this, MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("extra_tab", 0)
                        .putExtra("extra_page", -1)
                        .putExtra("extra_data", null as Parcelable?)
                })
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.run {
            // The light-bar flags draw dark icons on the light bars. LAYOUT_FULLSCREEN lets the
            // content extend under the transparent status bar.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.WHITE
        }
        binding.closeButton.setOnClickListener(CoinClickDispatcher(this, 0))

        EventLogger.logEvent("event_coin_page_show", null)
        adapter = CoinAdapter(applicationContext).also { it.onItemClick = { _, item ->
            presenter?.let {
                it.view.onSkuSelected(item)
                it.selectedSku = item
            }
            val params = HashMap<String, Any?>()
            params["type"] = "pay"
            params["get_coins"] = item.gems
            EventLogger.logEventParams("event_coin_get_click", params, null)
        } }
        binding.coinList.run {
            layoutManager = LinearLayoutManager(ThemeApp.accessor.get(), LinearLayoutManager.VERTICAL, false)
            adapter = this@CoinActivity.adapter
        }

        // Created after the adapter, so showItems always finds a list to write into.
        presenter = CoinPresenter(this, this)
    }

    /**
     * Replaces the whole list and redraws every row; does nothing if the adapter is null.
     */
    override fun showItems(result: List<SkuItem>) {
        adapter?.run {
            items.clear()
            items.addAll(result)
            notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy and then nulled, so late taps fall through
        // presenter?.let.
        presenter?.release()
        presenter = null
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
