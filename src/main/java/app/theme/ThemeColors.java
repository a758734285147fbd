/*
 * Static helpers for theme colors: a luminance test, lookup of color attributes from a view's or a
 * context's theme, and blending one color over another with scaled alpha.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeColors {
    public static boolean isLightColor(@ColorInt int color) {
        // Integer 0 (fully transparent black) is never light; otherwise luminance above 0.5
        // counts, so white at 1.0 is light and black at 0.0 is not.
        return color != 0 && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    @ColorInt
    public static int resolveViewThemeColor(@NonNull View view, @AttrRes int attr) {
        // Uses the view's class name in the failure raised when the attribute cannot be resolved.
        return MaterialAttributes.resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
    }

    @ColorInt
    public static int resolveThemeColor(@NonNull Context context, @AttrRes int attr, @ColorInt int defaultColor) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        // Falls back to defaultColor when the theme does not define the attribute.
        return value != null ? value.data : defaultColor;
    }

    @ColorInt
    public static int blendColor(@ColorInt int background, @ColorInt int overlay, @FloatRange(from = 0.0d, to = 1.0d) float alphaFraction) {
        // The overlay's own alpha is scaled first, e.g. alpha 255 with fraction 0.5 gives
        // round(127.5) = 128, and that color is then composited over background.
        return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alphaFraction)), background);
    }
}
