package com.elbelix.themechange.changer.theme

import androidx.viewpager2.widget.ViewPager2

/**
 * The apply screen's page-change callback. The tabs follow the pages through TabLayoutMediator and
 * are styled by TabSelectedListener, so a page change needs nothing more here.
 */
class ThemeSetPageCallback : ViewPager2.OnPageChangeCallback()
