package com.elbelix.themechange.changer.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel over the news list that holds the open news page. OPENED: the page covers the list;
 * EXIT: the panel has moved down out of sight. CLOSED names a panel pulled down to its edge.
 */
public final class ScrollLayout extends FrameLayout {
    private static final long MOVE_MILLIS = 300;

    public enum Status {
        OPENED, CLOSED, EXIT
    }

    /**
     * The panel starts as EXIT and hidden, so the state and the visibility agree before the first
     * open.
     */
    private Status currentStatus = Status.EXIT;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /** Brings the panel over the list. */
    public void moveToOpen() {
        currentStatus = Status.OPENED;
        // Cancelling a running exit move keeps its end action from hiding the panel that was just
        // opened.
        animate().cancel();
        setTranslationY(0f);
        setVisibility(View.VISIBLE);
    }

    /** Moves the panel down out of sight. */
    public void moveToExit() {
        currentStatus = Status.EXIT;
        // The state is EXIT at once, while the panel is still moving. It turns GONE only when the
        // move ends normally.
        animate().translationY(getHeight()).setDuration(MOVE_MILLIS).withEndAction(() -> setVisibility(View.GONE));
    }
}
