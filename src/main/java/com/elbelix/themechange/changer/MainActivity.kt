package com.elbelix.themechange.changer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.crashreport.MultiCallbackAdapter
import app.proto2.Profile
import com.elbelix.themechange.changer.home.ThemeFragment
import com.elbelix.themechange.changer.home.WidgetFragment
import com.elbelix.themechange.changer.theme.ThemeActivity
import com.google.android.material.tabs.TabLayout
import com.themechange.magic.widget.R
import rating.RatingConfig

/**
 * The main screen: the theme tab and the widget tab. The extras say what it opens on: extra_tab
 * the tab (0 themes, 1 widgets), extra_page the widget category page (-1 none), extra_data a
 * theme (Profile) whose detail screen opens over it.
 */
class MainActivity : AppCompatActivity() {
    private val tabs by lazy { findViewById<TabLayout>(R.id.main_tabs) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The listener goes on before the tabs are added: adding the first tab selects it, and
        // that selection is what creates the theme fragment.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_themes))
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_widgets))
        // A tab index out of range finds no tab, so the screen stays on the themes tab. Index 0 is
        // already selected, so reselecting it runs nothing.
        tabs.getTabAt(intent.getIntExtra("extra_tab", 0))?.select()
        val theme = intent.getParcelableExtra<Profile>("extra_data")
        // This runs only on the first creation, so a recreated screen does not open the detail
        // screen a second time.
        if (savedInstanceState == null && theme != null) {
            ThemeActivity.launch(this, theme)
        }
    }

    /** Whether the screen has started before: a later start is the user back on it (a stay on home). */
    private var started = false

    /** Back on the main screen, the rating guide shows until the app is rated. */
    override fun onStart() {
        super.onStart()
        // The first start is skipped. The flag is a plain field, so it starts again at false
        // whenever the activity is recreated.
        if (started) RatingConfig.check(MultiCallbackAdapter(this))
        started = true
    }

    /** Shows the tab's fragment (made on its first showing) and hides the other. */
    private fun showTab(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // The tabs are 0 and 1, so each pass both shows or creates the chosen one and hides the
        // other.
        for (index in 0..1) {
            // Looking the fragment up by its tag reuses one the fragment manager restored after
            // recreation, instead of adding a second one.
            val shown: Fragment? = supportFragmentManager.findFragmentByTag(TAB_TAG + index)
            if (index != position) {
                shown?.let { transaction.hide(it) }
            } else if (shown != null) {
                transaction.show(shown)
            } else {
                // The apply belongs to the WidgetFragment only, so the theme fragment gets no
                // arguments.
                val fragment = if (index == 0) ThemeFragment() else WidgetFragment().apply {
                    arguments = bundleOf("extra_page" to intent.getIntExtra("extra_page", -1))
                }
                transaction.add(R.id.main_container, fragment, TAB_TAG + index)
            }
        }
        // This commits at once, so the next selection finds the fragment by its tag. With a
        // deferred commit, a quick switch back would add a second copy.
        transaction.commitNow()
    }

    companion object {
        private const val TAB_TAG = "main_tab_"
    }
}
