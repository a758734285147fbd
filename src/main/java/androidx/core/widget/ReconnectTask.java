package androidx.core.widget;

import com.elbelix.themechange.changer.pay.billing.channel.google.BillingHelper;

/**
 * BillingHelper's reconnect task: while retries remain, it spends one and connects again; the
 * helper's reconnecting flag is held while it does, and a set flag (a released helper) stops it.
 */
public final class ReconnectTask implements Runnable {
    private final BillingHelper helper;

    public ReconnectTask(BillingHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        // compareAndSet lets only one run connect at a time; a run that finds the flag set returns
        // without spending a retry.
        if (helper.getRetryLimit() <= 0 || !helper.getReconnecting().compareAndSet(false, true)) {
            return;
        }
        helper.setRetryLimit(helper.getRetryLimit() - 1);
        try {
            helper.connect();
        } finally {
            helper.getReconnecting().set(false);
        }
    }
}
