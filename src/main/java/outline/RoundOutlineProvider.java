package outline;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline over the whole view, with the given corner radius in pixels.
 */
public final class RoundOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Uses the view's size when the outline is asked for; after a resize, invalidateOutline
        // updates it.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
