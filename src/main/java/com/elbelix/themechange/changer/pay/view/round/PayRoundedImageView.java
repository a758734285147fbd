/*
 * Rounds the view's corners by clipping its drawing to a rounded outline, so the image itself is
 * left as it is.
 */
package com.elbelix.themechange.changer.pay.view.round;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose corners are rounded: the view clips its content to a rounded rectangle.
 */
public class PayRoundedImageView extends AppCompatImageView {
    public PayRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp turned into pixels, for example 24px at density 3.
        final float radius = 8 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's width and height at the moment the outline is asked for.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
