/*
 * Queues message 1 on the MarqueeView's handler for immediate delivery while the view is running,
 * after first removing any pending one.
 */
package marquee;

import com.elbelix.themechange.changer.news.view.marqueeview.MarqueeView;

public final class MarqueeRunnable implements Runnable {
    public final MarqueeView view;

    public MarqueeRunnable(MarqueeView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.handler.removeMessages(1);
        if (this.view.running) {
            this.view.handler.sendEmptyMessageDelayed(1, 0);
        }
    }
}
