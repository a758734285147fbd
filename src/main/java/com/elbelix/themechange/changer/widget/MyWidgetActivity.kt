/*
 * Lists the widgets on the home screen. Loading runs off the main thread: it gathers every
 * provider's placed ids, looks up their infos, and then hands the list to the adapter on the main
 * thread. reloadOn runs the load once on creation and again on each local "widget.change"
 * broadcast.
 */
package com.elbelix.themechange.changer.widget

import com.elbelix.themechange.changer.coin.CoinClickDispatcher
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.model.WidgetInfo
import com.elbelix.themechange.changer.widget.manager.WidgetStates
import com.themechange.magic.widget.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.WidgetRepository

/**
 * My widgets: the widgets placed on the home screen with what each shows; a tap opens the choice of
 * its background (WidgetBgSelectActivity). The list follows "widget.change".
 */
class MyWidgetActivity : AppCompatActivity() {
    /**
     * Each row shows the resource's preview, its name and the size's string. A tap passes on the
     * widget id, so the next screen edits that placed widget.
     */
    private val adapter = WidgetListAdapter<WidgetInfo>(
        image = { it.widgetResource.previewUrl },
        name = { it.widgetResource.name },
        detail = { getString(sizeNames.getValue(it.widgetItem.widgetSize)) },
        onClick = { WidgetBgSelectActivity.start(this, it.widgetItem.widgetId) }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_widget)
        findViewById<View>(R.id.tv_back).setOnClickListener(CoinClickDispatcher(this, 8))
        findViewById<RecyclerView>(R.id.rv_widgets).adapter = adapter
        // reloadOn calls loadWidgets right away, so the list fills without waiting for a
        // broadcast.
        reloadOn("widget.change") { loadWidgets() }
    }

    private fun loadWidgets() {
        lifecycleScope.launch(Dispatchers.IO) {
            val ids = WidgetStates.widgetIds(AppWidgetManager.getInstance(this@MyWidgetActivity), this@MyWidgetActivity)
            val infos = WidgetRepository.get(this@MyWidgetActivity).findInfos(ids.toIntArray())
            withContext(Dispatchers.Main) {
                adapter.items = infos
                // An empty result, as when no widget is placed, shows the empty-state text instead
                // of a blank list.
                findViewById<TextView>(R.id.tv_empty).visibility = if (infos.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        /**
         * Covers all three sizes, so the adapter's getValue finds every widget's size.
         */
        val sizeNames = mapOf(
            WidgetSize.SMALL to R.string.widget_size_small,
            WidgetSize.MEDIUM to R.string.widget_size_medium,
            WidgetSize.LARGE to R.string.widget_size_large
        )

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyWidgetActivity::class.java))
        }
    }
}
