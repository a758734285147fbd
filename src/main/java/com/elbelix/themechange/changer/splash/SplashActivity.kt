package com.elbelix.themechange.changer.splash

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elbelix.themechange.changer.MainActivity
import storage.ComponentRegistry

/**
 * The launcher screen: shows the privacy policy until it was accepted (the policy screen records the
 * acceptance in the store "splash" and starts this screen again), then opens the main screen.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a record (first run) the default false shows the policy.
        val accepted = ComponentRegistry.get(this).getStore("splash").getBoolean("has_shown_policy", false)
        val next = if (accepted) MainActivity::class.java else PrivacyPolicyActivity::class.java
        startActivity(Intent(this, next))
        // Finished so that back from the next screen does not return here.
        finish()
    }
}
