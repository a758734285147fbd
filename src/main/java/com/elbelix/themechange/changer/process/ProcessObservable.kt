package com.elbelix.themechange.changer.process

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Observes the process lifecycle: whether the app is in the foreground.
 */
class ProcessObservable private constructor() : DefaultLifecycleObserver {
    /**
     * Stays false until an owner it observes reaches started.
     */
    var isForeground = false
        private set

    override fun onStart(owner: LifecycleOwner) {
        isForeground = true
    }

    override fun onStop(owner: LifecycleOwner) {
        isForeground = false
    }

    companion object {
        /**
         * The one observer for the process.
         */
        val instance = ProcessObservable()
    }
}
