/*
 * Fills the about_version string with the installed version name and leaves the back button's
 * click to a shared listener.
 */
package com.elbelix.themechange.changer.setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.elbelix.themechange.changer.coin.CoinContextClickListener
import com.themechange.magic.widget.R

/**
 * The app's name and version; the back button closes the page.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // Read from the package manager for this app's own package, so it names the running
        // install.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.about_version).text = getString(R.string.about_version, versionName)
        // What the click does is in CoinContextClickListener, which is given this activity and 3.
        findViewById<View>(R.id.back_button).setOnClickListener(CoinContextClickListener(this, 3))
    }
}
