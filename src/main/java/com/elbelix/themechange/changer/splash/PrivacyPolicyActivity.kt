package com.elbelix.themechange.changer.splash

import android.os.Bundle
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher
import com.elbelix.themechange.changer.dialog.ViewClickHandler
import com.themechange.magic.widget.R

/**
 * The privacy policy shown before the first use: a check box the user ticks, and the confirm button
 * that records the acceptance and goes on to the app.
 */
class PrivacyPolicyActivity : AppCompatActivity() {
    /**
     * The box is drawn from this field, not from its own toggle.
     */
    @JvmField
    var checked = false
    private lateinit var checkBox: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        checkBox = findViewById(R.id.cb_policy)
        checkBox.setOnClickListener(DialogActionClickDispatcher(this, 10))
        findViewById<android.view.View>(R.id.tv_confirm).setOnClickListener(ViewClickHandler(this, 7))
        // The box starts as the field says, unchecked on a new screen.
        updateCheckState()
    }

    /** Draws the check box as [checked] says. */
    fun updateCheckState() {
        checkBox.isChecked = checked
    }
}
