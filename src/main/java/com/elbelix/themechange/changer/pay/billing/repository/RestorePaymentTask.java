/*
 * A single shared action that reports a restore to the analytics observer and then refreshes the
 * shared PaymentChannelRepository's channels for the "gp_currency" config value.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import analytics.Analytics;

import config.AppConfig;

import functions.Action;

public final class RestorePaymentTask implements Action {
    public static final RestorePaymentTask INSTANCE = new RestorePaymentTask();

    @Override // functions.Action
    public final void run() {
        Analytics.INSTANCE.getObserver().onRestore();
        PaymentChannelRepository repository = PaymentChannelRepository.Companion.getInstance();
        PaymentChannelRepository.refreshChannels(repository, AppConfig.getInstance().getString("gp_currency"));
    }
}
