package touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * The press effect of the app's buttons: the view dims while a finger is on it. The touch is not
 * consumed, so the view's click listener still runs.
 */
public final class ReloadTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.6f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL restores the alpha too, or a touch taken over by a scrolling parent would
            // leave the view dimmed.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
            default:
                break;
        }
        return false;
    }
}
