package com.elbelix.themechange.changer.result

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import coil.load
import com.themechange.magic.widget.R
import params.ResultParams

/**
 * The result screen: what was just applied (its image) and that it was applied.
 */
class ResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)
        // A start without params gives null here, and the image then gets a null URL.
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as ResultParams?
        findViewById<ImageView>(R.id.iv_result).load(params?.imageUrl)
        findViewById<View>(R.id.tv_done).setOnClickListener { finish() }
    }

    companion object {
        private const val EXTRA_PARAMS = "extra_params"

        /** Opens the screen; from outside an activity (a widget update) in a new task. */
        @JvmStatic
        fun start(context: Context, params: ResultParams) {
            val intent = Intent(context, ResultActivity::class.java).putExtra(EXTRA_PARAMS, params)
            // A non-activity context has no task to start into; Android refuses the start without
            // this flag.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
