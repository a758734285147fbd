/*
 * Shows a MarqueeView's content while an animation plays. When the animation ends, it hides the
 * content, moves the view's offset to the next item and queues the next step.
 */
package marquee;

import android.view.View;
import android.view.animation.Animation;

import com.elbelix.themechange.changer.news.view.marqueeview.MarqueeView;

import java.util.List;

public final class MarqueeAnimationListener implements Animation.AnimationListener {
    public final MarqueeView view;

    public MarqueeAnimationListener(MarqueeView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.view.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.view.contentView.setVisibility(View.GONE);
        this.view.offset++;
        List items = this.view.adapter.items;
        int size = items != null ? items.size() : 0;
        // With 3 items, offset 2 becomes 3 and wraps to 0. With no adapter items the size is 0, so
        // the offset resets to 0.
        if (this.view.offset >= size) {
            this.view.offset = 0;
        }
        // Removing first keeps at most one message 1 pending.
        this.view.handler.removeMessages(1);
        if (this.view.running) {
            this.view.handler.sendEmptyMessageDelayed(1, 0);
        }
    }
}
