/*
 * Shows a short toast of a string resource, and does nothing when the context is null.
 */
package com.elbelix.themechange.changer.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(context: Context?, resId: Int) {
        context ?: return
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
