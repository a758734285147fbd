/*
 * Hosts a three-page ViewPager2 of wallpaper, icon and widget fragments for one theme Profile,
 * with a TabLayout linked to the pager through TabLayoutMediator. onCreate reads the profile,
 * builds the fragment list, hands it to ThemeSetPagerAdapter, then wires the tab and page
 * listeners and tracks a page-show event. styleTabView gives a tab's custom view the bold,
 * enlarged, selected look.
 */
package com.elbelix.themechange.changer.theme

import analytics.EventNameMapper
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.elbelix.themechange.changer.BackClickListener
import com.elbelix.themechange.changer.icons.IconsDetailsFragment
import com.themechange.magic.widget.R
import listener.ConsumeListener
import app.proto2.Profile

class ThemeSetActivity : AppCompatActivity() {

    companion object {
        const val START_TAB = 0
    }

    private val tabLayout: TabLayout by lazy { findViewById(R.id.tab_layout) }
    private val viewPager: ViewPager2 by lazy { findViewById(R.id.view_pager) }
    private val ivBack: View by lazy { findViewById(R.id.iv_back) }

    private lateinit var fragmentPagerAdapter: ThemeSetPagerAdapter
    /**
     * Title resources in page order; the array's size also sets offscreenPageLimit.
     */
    val tabTitles = intArrayOf(
        R.string.theme_set_title_wallpaper,
        R.string.theme_set_title_icons,
        R.string.theme_set_title_widgets
    )

    /**
     * Filled once in onCreate in the same order as tabTitles: wallpaper, icons, widgets.
     */
    private val fragments = ArrayList<Fragment>()
    private var themeData: Profile? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_theme_set)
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
        // Without an "extra_data" profile, onCreate returns here after the layout and window
        // setup, so no pages, tab listeners, back button listener or show event are set up.
        themeData = intent.getParcelableExtra<Profile>("extra_data") ?: return
        themeData?.let {
            fragments.add(WallpaperFragment.newInstance(it))
            // Copies fields of the profile into the fragment's arguments under these keys, with
            // key_is_theme always true on this screen.
            fragments.add(IconsDetailsFragment().apply {
                arguments = Bundle().apply {
                    themeData?.run {
                        putParcelableArray("key_data", tags)
                        putString("key_title", name)
                        putBoolean("key_is_theme", true)
                        putLong("key_is_coin", updatedAt)
                        putLong("key_theme_id", id)
                        putBoolean("key_has_unlock", archived)
                    }
                }
            })
            fragments.add(WidgetSetFragment.Companion.newInstance(themeData!!))
        }
        fragmentPagerAdapter = ThemeSetPagerAdapter(this, fragments)
        viewPager.adapter = fragmentPagerAdapter
        // A limit of 3 with three pages keeps every page attached, so swiping between them does
        // not recreate the fragments.
        viewPager.offscreenPageLimit = tabTitles.size
        // attach() has to come after the adapter is set, because TabLayoutMediator throws
        // IllegalStateException when the pager has no adapter at attach time.
        TabLayoutMediator(tabLayout, viewPager, ConsumeListener(this)).attach()
        tabLayout.getTabAt(START_TAB)?.select()
        ivBack.setOnClickListener(BackClickListener(this, 3))
        viewPager.registerOnPageChangeCallback(ThemeSetPageCallback())
        tabLayout.addOnTabSelectedListener(TabSelectedListener(this))
        themeData?.let {
            EventNameMapper.track(
                "event_theme_set_page_show",
                mapOf("title" to it.name),
                null
            )
        }

    }

    override fun onBackPressed() {
        // The close event is sent after super has started finishing the activity, still titled
        // with the profile name.
        super.onBackPressed()
        themeData?.let {
            EventNameMapper.track(
                "event_theme_set_page_close",
                mapOf("title" to it.name),
                null
            )
        }

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The given view must contain tv_item_tab_theme and tab_indicator, or findViewById returns
     * null and the setters below throw. It sets the text to 18sp bold, marks it selected and shows
     * the indicator; nothing here restores the unselected look.
     */
    fun styleTabView(tabView: View) {
        val tabText = tabView.findViewById<TextView>(R.id.tv_item_tab_theme)
        val tabIndicator = tabView.findViewById<View>(R.id.tab_indicator)
        tabText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tabText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tabText.isSelected = true
        tabIndicator.visibility = View.VISIBLE
    }

}
