package listener

import android.view.LayoutInflater
import android.widget.TextView
import com.elbelix.themechange.changer.theme.ThemeSetActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.themechange.magic.widget.R

/** Gives each tab of the apply screen its view with the title of its page. */
class ConsumeListener(private val activity: ThemeSetActivity) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Inflated without a parent, so the layout's root layout params are not applied.
        val view = LayoutInflater.from(activity).inflate(R.layout.item_tab_theme, null)
        // tabTitles must hold a title for every page position.
        view.findViewById<TextView>(R.id.tv_item_tab_theme).setText(activity.tabTitles[position])
        tab.customView = view
    }
}
