package com.elbelix.themechange.changer.news.view.marqueeview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import marquee.MarqueeAdapter;
import marquee.MarqueeRunnable;

/**
 * Shows the adapter's items one at a time, each scrolling up into view, staying for interval ms,
 * then scrolling up out of view before the next one comes in; after the last item comes the first.
 * <p>
 * Message 1 scrolls the prepared item view (currentView) in; when that ends, the shown view becomes
 * previousView and the view of the item after it (currentIndex) is prepared. Message 2, interval ms
 * later, scrolls the shown view (contentView) out and moves offset, the shown item, to the next one.
 */
public final class MarqueeView extends FrameLayout {
    private static final long SCROLL_MILLIS = 500;

    public interface Listener {
        void onScrollStart();

        void onScrollEnd();
    }

    public MarqueeAdapter<?> adapter;
    public Listener listener;
    /** How long each item stays in view. */
    public long interval = 3000;
    public boolean running;
    /** The position of the item in view. */
    public int offset;
    /** The position of the item whose view is prepared next. */
    public int currentIndex;
    /** The view in view (or, before the first scroll, the first one prepared). */
    public View previousView;
    /** The view prepared to scroll in next. */
    public View currentView;
    /** The view scrolling out. */
    public View contentView;
    /**
     * The handler is on the main looper, so scrolls always run on the UI thread. Messages are
     * handled here and never passed on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (message.what == 1) {
            scrollIn();
        } else if (message.what == 2) {
            scrollOut();
        }
        return true;
    });

    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's items from the first, replacing what was shown. */
    public void setAdapter(MarqueeAdapter<?> adapter) {
        // Pending scrolls are stopped before the old adapter is recycled, so no message touches
        // its views afterwards.
        stop();
        if (this.adapter != null) {
            this.adapter.recycle();
        }
        removeAllViews();
        previousView = null;
        this.adapter = adapter;
        offset = 0;
        // With no adapter or no items, nothing is prepared or started and the view stays empty.
        if (adapter == null || adapter.items.isEmpty()) {
            return;
        }
        currentView = createItemView(0);
        // The first item's view is both the prepared one and the shown one, so createItemView
        // keeps it.
        previousView = currentView;
        start();
    }

    public void start() {
        running = true;
        post(new MarqueeRunnable(this));
    }

    public void stop() {
        running = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /** Adds a hidden view of the item at this position, dropping the views no longer shown. */
    public View createItemView(int position) {
        // This walks backwards so that removing a child does not shift the ones still to visit.
        // Only previousView survives.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != previousView) {
                adapter.releaseView(child);
                removeViewAt(i);
            }
        }
        View view = adapter.createView(this, position);
        view.setVisibility(View.GONE);
        addView(view);
        return view;
    }

    private void scrollIn() {
        // This wraps after the last item. With 3 items and offset 2 the next is 0; with one item
        // it is always 0.
        currentIndex = (offset + 1) % adapter.items.size();
        Animation animation = scroll(1f, 0f);
        animation.setAnimationListener(new MarqueeAnimationListener(this));
        currentView.startAnimation(animation);
    }

    private void scrollOut() {
        contentView = previousView;
        Animation animation = scroll(0f, -1f);
        animation.setAnimationListener(new marquee.MarqueeAnimationListener(this));
        contentView.startAnimation(animation);
    }

    /** A vertical scroll from one height (in heights of the view) to another. */
    private static Animation scroll(float fromY, float toY) {
        // Heights are relative to the view itself: 1f starts one full height below, and -1f ends
        // one full height above.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(SCROLL_MILLIS);
        return animation;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending messages so that no scroll runs on a detached view.
        stop();
        super.onDetachedFromWindow();
    }
}
