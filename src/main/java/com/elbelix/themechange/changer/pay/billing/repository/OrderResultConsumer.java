/*
 * Handles the result of one asynchronous payment call, and the type field picks how the result and
 * target are read. Type 0 compares a received fast-SKU list with the one stored on a
 * PaymentChannelRepository and refetches channels when they differ. Type 1 turns a Session2
 * verification reply into the final outcome of a BrowserPaymentActivity. Any other type reports a
 * failed order creation to a WebViewChannelActivity.
 */
package com.elbelix.themechange.changer.pay.billing.repository;

import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;

import app.model.LabeledValue;
import app.model.Session2;

import kotlin.jvm.internal.Intrinsics;

import com.elbelix.themechange.changer.pay.billing.channel.PaymentRestore;
import com.elbelix.themechange.changer.pay.billing.ui.intent.BrowserPaymentActivity;
import com.elbelix.themechange.changer.pay.billing.ui.webview.WebViewChannelActivity;

import config.AppConfig;

import parcel.ProtoMessage;

import analytics.Analytics;

import functions.BaseConnector;

import java.util.Arrays;
import java.util.Objects;

import analytics.PaymentEvents;

public final class OrderResultConsumer implements BaseConnector {
    /**
     * Selects the branch in accept: 0, 1, or anything else for the default branch.
     */
    public final int type;
    /**
     * Holds the object the branch casts to: a PaymentChannelRepository, a BrowserPaymentActivity
     * or a WebViewChannelActivity. A target that does not match the type fails with
     * ClassCastException in accept.
     */
    public final Object target;

    @Override
    public final void accept(Object result) {
        int type = this.type;
        String status = "failed";
        // stays 1 while the stored SKU list matches the received one
        int same = 1;
        switch (type) {
            case 0: {
                PaymentChannelRepository repository = (PaymentChannelRepository) this.target;
                LabeledValue[] fastSkuList = (LabeledValue[]) result;
                Intrinsics.checkNotNullParameter(repository, "this$0");
                compare:
                {
                    // When both lists are null there is nothing to compare, so same stays 1 and no
                    // refetch happens.
                    if (repository.fastSkus != null || fastSkuList != null) {
                        try {
                            // A null list on only one side, or two lists of different lengths,
                            // skips the loop and reaches same = 0. For example, 2 stored items
                            // against 3 received items counts as a change.
                            if (repository.fastSkus != null && fastSkuList != null) {
                                LabeledValue[] currentSkus = repository.fastSkus;
                                Intrinsics.checkNotNull(currentSkus);
                                if (currentSkus.length == fastSkuList.length) {
                                    int length = fastSkuList.length;
                                    int index = 0;
                                    while (true) {
                                        // Every index matched, so the labelled break jumps past
                                        // same = 0 and the stored list is kept.
                                        if (index >= length) {
                                            break compare;
                                        }
                                        LabeledValue[] storedSkus = repository.fastSkus;
                                        Intrinsics.checkNotNull(storedSkus);
                                        ProtoMessage oldSku = storedSkus[index];
                                        ProtoMessage newSku = fastSkuList[index];
                                        boolean equal;
                                        // Two elements count as equal when they are the same
                                        // reference, or when they serialize to the same number of
                                        // bytes with identical contents. A null on only one side
                                        // counts as different.
                                        if (oldSku == newSku) {
                                            equal = true;
                                        } else if (oldSku != null && newSku != null && LabeledValue.class == LabeledValue.class) {
                                            int size = oldSku.getSerializedSize();
                                            if (newSku.getSerializedSize() == size) {
                                                byte[] oldBytes = new byte[size];
                                                byte[] newBytes = new byte[size];
                                                ProtoMessage.toByteArray(oldSku, oldBytes, 0, size);
                                                ProtoMessage.toByteArray(newSku, newBytes, 0, size);
                                                equal = Arrays.equals(oldBytes, newBytes);
                                            } else {
                                                equal = false;
                                            }
                                        } else {
                                            equal = false;
                                        }
                                        if (!equal) {
                                            // The first mismatch leaves the loop and falls through
                                            // to same = 0.
                                            break;
                                        }
                                        index++;
                                    }
                                }
                            }
                            same = 0;
                        } catch (Exception ignored) {
                        }
                    }
                }
                if (same == 0) {
                    // Stores the new list and zeroes lastUpdateTime before fetching. Channels are
                    // then loaded again for the "gp_currency" config value, with no callback.
                    repository.fastSkus = fastSkuList;
                    repository.lastUpdateTime = 0L;
                    repository.fetchChannels(AppConfig.getInstance().getString("gp_currency"), null);
                    return;
                }
                return;
            }
            case 1: {
                BrowserPaymentActivity activity = (BrowserPaymentActivity) this.target;
                Session2 session2 = (Session2) result;
                BrowserPaymentActivity.Companion companion = BrowserPaymentActivity.companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Objects.toString(session2);
                // Success needs all three of these: a non-null session, count equal to 1, and name
                // equal to "TXN_SUCCESS". Anything else finishes the activity as failed with
                // message "exception".
                if (session2 == null || session2.count != 1 || !TextUtils.equals(session2.name, "TXN_SUCCESS")) {
                    activity.finishWithResult("failed", "exception");
                } else {
                    Analytics.INSTANCE.onPaymentSuccess();
                    activity.finishWithResult("success", "success");
                    status = "success";
                }
                // The "from" tag is added after finishWithResult has already passed the extras to
                // analytics. Only the verify log and the restore below see it.
                BaseBundle baseBundle = activity.extras;
                if (baseBundle != null) {
                    baseBundle.putString("from", "paymentVerify");
                }
                Bundle bundle = activity.extras;
                // A null extras bundle is swapped for an empty Bundle here and again for the
                // restore, so both calls always get a non-null bundle.
                PaymentEvents.logVerifyResult(status, null, null, bundle == null ? new Bundle() : bundle);
                PaymentRestore restore = PaymentRestore.Companion.getInstance();
                Bundle restoreBundle = activity.extras;
                if (restoreBundle == null) {
                    restoreBundle = new Bundle();
                }
                restore.restore(restoreBundle);
                return;
            }
            default: {
                // The throwable's text is both logged and passed to onOrderFailed, paired with the
                // fixed message "create order failed".
                WebViewChannelActivity activity = (WebViewChannelActivity) this.target;
                Throwable throwable = (Throwable) result;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                PaymentEvents.logCreateOrder("failed", activity.extras, "create order failed", throwable.toString());
                activity.onOrderFailed("create order failed", throwable.toString());
                return;
            }
        }
    }

    /**
     * The source is stored as given and only cast in accept, so it must match the type passed with
     * it.
     */
    public OrderResultConsumer(Object source, int type) {
        this.type = type;
        this.target = source;
    }
}
