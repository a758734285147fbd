/*
 * Lets the user pick which resource a placed widget shows. The widget's id arrives as an intent
 * extra, its item is looked up off the main thread, and the resources of its type fill the list. A
 * tap saves the choice through WidgetManager and closes the screen. The list reloads on each
 * "widget.res.change" broadcast.
 */
package com.elbelix.themechange.changer.widget

import com.elbelix.themechange.changer.coin.CoinContextClickListener
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.elbelix.themechange.changer.widget.manager.WidgetManager
import com.themechange.magic.widget.R
import entity.WidgetState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.WidgetItem
import repository.WidgetRepository

/**
 * The choice of a placed widget's background: the widget resources of its type that the account
 * has; a tap makes the widget show that one. The list follows "widget.res.change".
 */
class WidgetBgSelectActivity : AppCompatActivity() {
    /**
     * Null until the first load finishes, or when no stored item has this id. In that case a tap
     * only closes the screen.
     */
    private var item: WidgetItem? = null

    private val adapter = WidgetListAdapter<WidgetState>(
        image = { it.backgroundUrl },
        name = { it.name },
        detail = { it.themeName },
        onClick = { resource ->
            item?.let { WidgetManager.updateWidgetResource(this, it, resource) }
            finish()
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_bg_select)
        findViewById<View>(R.id.tv_back).setOnClickListener(CoinContextClickListener(this, 7))
        findViewById<RecyclerView>(R.id.rv_backgrounds).adapter = adapter
        reloadOn("widget.res.change") { loadResources() }
    }

    fun onBackButtonClick() {
        finish()
    }

    private fun loadResources() {
        // Read on each load, so a reload looks up the same widget; a missing extra gives 0.
        val widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, 0)
        lifecycleScope.launch(Dispatchers.IO) {
            val repo = WidgetRepository.get(this@WidgetBgSelectActivity)
            val found = repo.findItem(widgetId)
            // A missing item yields an empty list rather than null, which then shows the
            // empty-state text.
            val resources = found?.let { repo.findResources(it.widgetType) }.orEmpty()
            withContext(Dispatchers.Main) {
                // The item and the list are set together on the main thread, so a tap sees the
                // item its list was loaded for.
                item = found
                adapter.items = resources
                findViewById<TextView>(R.id.tv_empty).visibility = if (resources.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        private const val EXTRA_WIDGET_ID = "extra_widget_id"

        @JvmStatic
        fun start(context: Context, widgetId: Int) {
            context.startActivity(Intent(context, WidgetBgSelectActivity::class.java).putExtra(EXTRA_WIDGET_ID, widgetId))
        }
    }
}
