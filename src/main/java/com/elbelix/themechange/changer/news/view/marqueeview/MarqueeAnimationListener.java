/*
 * Drives MarqueeView's view swap from animation callbacks by reading and writing its fields
 * directly. On start it hides previousView, shows currentView and calls the scroll-start listener.
 * On end it shifts currentView into previousView, builds a new currentView from currentIndex,
 * calls the scroll-end listener, and re-posts handler message 2 after interval while running.
 */
package com.elbelix.themechange.changer.news.view.marqueeview;

import android.view.View;
import android.view.animation.Animation;

public final class  MarqueeAnimationListener implements Animation.AnimationListener {

    private final MarqueeView marqueeView;

    public MarqueeAnimationListener(MarqueeView marqueeView) {
        this.marqueeView = marqueeView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        MarqueeView view = this.marqueeView;
        // previousView must be saved before currentView is replaced, or the next onAnimationStart
        // would lose the view it has to hide.
        view.previousView = view.currentView;
        view.currentView = view.createItemView(view.currentIndex);
        MarqueeView.Listener listener = this.marqueeView.listener;
        if (listener != null) {
            listener.onScrollEnd();
        }
        MarqueeView target = this.marqueeView;
        // reschedule the next scroll step while running
        target.handler.removeMessages(2);
        if (target.running) {
            target.handler.sendEmptyMessageDelayed(2, target.interval);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {
        // The old view is hidden as the new one appears.
        this.marqueeView.previousView.setVisibility(View.GONE);
        this.marqueeView.currentView.setVisibility(View.VISIBLE);
        MarqueeView.Listener listener = this.marqueeView.listener;
        if (listener != null) {
            listener.onScrollStart();
        }
    }
}
