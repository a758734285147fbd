/*
 * Receives Coil load results and passes the loaded image to the callback as a Bitmap; start and
 * error events do nothing, so failures never reach the callback.
 */
package com.elbelix.themechange.changer.theme

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class BitmapTarget(private val callback: (Bitmap) -> Unit) : coil.target.Target {
    override fun onStart(drawable: Drawable?) {}

    override fun onSuccess(drawable: Drawable) {
        // The cast throws if the drawable is not a BitmapDrawable.
        val bitmap = (drawable as BitmapDrawable).bitmap
        callback.invoke(bitmap)
    }

    override fun onError(drawable: Drawable?) {}
}
