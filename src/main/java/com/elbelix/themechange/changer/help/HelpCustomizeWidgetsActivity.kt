/*
 * Shows a help screen with two tabs, each revealing one of two method layouts. onCreate draws the
 * screen edge to edge with light system bars, builds both tabs with custom TextView labels and
 * styles them through updateTabStyle. A selection listener then keeps the styles and the
 * visibility of methodOneLayout and methodTwoLayout in step with the selected tab. The activity is
 * opened through the companion start function and logs a show event each time it is created.
 */
package com.elbelix.themechange.changer.help

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible

import com.google.android.material.tabs.TabLayout
import com.themechange.magic.widget.R
import com.themechange.magic.widget.databinding.ActivityHelpCustomizeWidgetsLayoutBinding

import analytics.EventNameMapper.logEventWithParam as trackEvent

class HelpCustomizeWidgetsActivity : AppCompatActivity() {
    /**
     * The binding is inflated on first access, which is setContentView in onCreate; later uses
     * share that same instance.
     */
    private val binding: ActivityHelpCustomizeWidgetsLayoutBinding by lazy {
        ActivityHelpCustomizeWidgetsLayoutBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // The layout extends under the status bar, which gets dark icons.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS plus clearing the translucent flag is what lets the
        // two bar colors below take effect.
        window?.run {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.WHITE
        }

        // clicker is declared further down but is set during construction, which runs before
        // onCreate, so it is non-null here.
        binding.backButton.setOnClickListener(this.clicker)

        // Create two tabs
        val tabTitles = arrayListOf(
            resources.getString(R.string.method_1),
            resources.getString(R.string.method_2)
        )
        binding.tabLayout.apply {
            // Tabs are added in order, so getTabAt(index) returns the tab just added and positions
            // 0 and 1 match the two titles.
            tabTitles.forEachIndexed { index, tabTitle ->
                addTab(newTab())
                getTabAt(index)?.apply {
                    // A custom TextView replaces the default label so updateTabStyle can change
                    // its size, color and typeface; it starts at 16sp normal, the unselected look.
                    customView = TextView(this@HelpCustomizeWidgetsActivity).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        text = tabTitle
                        textSize = 16f
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
            }
        }

        // Initial style: first tab selected, second tab unselected
        updateTabStyle(binding.tabLayout.getTabAt(0), true)
        updateTabStyle(binding.tabLayout.getTabAt(1),
            false
        )

        // The listener is registered after the tabs exist, so the automatic selection of the first
        // tab never reaches it; that is why the initial styles are set by hand above.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTabStyle(it, isSelected = true)
                    // Position 0 shows method one; any other position shows method two.
                    when (it.position) {
                        0 -> {
                            binding.methodOneLayout.isVisible = true
                            binding.methodTwoLayout.isVisible = false
                        }
                        else -> {
                            binding.methodOneLayout.isVisible = false
                            binding.methodTwoLayout.isVisible = true
                        }
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            // Returns the tab losing selection to the smaller, normal style.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, isSelected = false)
            }
        })

        // Track that the help page was shown
        trackEvent("event_help_page_show", "title", "How to customize widgets?", null)
    }

    /**
     * A null tab, or a custom view that is missing or not a TextView, is skipped. Selected tabs
     * get 18sp bold text; unselected ones get 16sp normal text with an eight-digit ARGB color
     * built by string concatenation.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        tab?.customView?.let {
            if (it is TextView) {
                it.apply {
                    if (isSelected) {
                        this.textSize = 18f
                        this.setTextColor(Color.parseColor("#FF2735FF"))
                        this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    } else {
                        this.textSize = 16f
                        this.setTextColor(Color.parseColor("#80" + "000000"))
                        this.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity Context; CLEAR_TOP reuses an
         * existing instance in the task and finishes the activities above it.
         */
        fun start(cxt: Context) {
            cxt.startActivity(
                Intent(cxt, HelpCustomizeWidgetsActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                )
            )
        }
    }

    /**
     * Views are matched by identity; only the back button is handled, and it finishes the
     * activity.
     */
    private val clicker = View.OnClickListener { v ->
        when (v) {
            binding.backButton -> {
                finish()
            }
        }
    }
}
