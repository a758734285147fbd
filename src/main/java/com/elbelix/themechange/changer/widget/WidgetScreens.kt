package com.elbelix.themechange.changer.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Runs [load] now and again on each local broadcast of [action] (WidgetManager's "widget.change",
 * "widget.res.change") until the screen is destroyed.
 */
fun ComponentActivity.reloadOn(action: String, load: () -> Unit) {
    val receiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so load runs there.
        override fun onReceive(context: Context, intent: Intent) = load()
    }
    val broadcasts = LocalBroadcastManager.getInstance(this)
    // The receiver is registered before the first load, so no change sent after that load starts
    // is missed.
    broadcasts.registerReceiver(receiver, IntentFilter(action))
    // Each call adds a receiver; it is unregistered only when the screen is destroyed.
    lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) broadcasts.unregisterReceiver(receiver)
    })
    load()
}
