package com.elbelix.themechange.changer.theme

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class BitmapTarget(private val callback: (Bitmap) -> Unit) : m.a_2 {
    /**
     * Nothing is delivered for this callback.
     */
    override fun a(drawable: Drawable?) {}

    override fun b(drawable: Drawable?) {
        // The cast throws if the drawable is null or not a BitmapDrawable.
        val bitmap = (drawable as BitmapDrawable).bitmap
        callback.invoke(bitmap)
    }

    override fun c(drawable: Drawable?) {}
}
