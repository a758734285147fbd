package com.elbelix.themechange.changer.pay.billing.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.themechange.magic.widget.R;

import java.util.ArrayList;
import java.util.List;

import listener.PayCallback;
import listener.ProxyCallback;
import model.PaymentChannelInfo;
import payui.CustomDialog;
import result.CheckResult;

/**
 * A way to pay for an item (Google Play, a web page, another app), hosted by a page (the proxy
 * callback). The page's parameters (source, source_type, root, target_jid, story_id, step, sid,
 * version) are in extras.
 */
public abstract class PaymentChannel {
    public final Context context;
    public final ProxyCallback proxyCallback;
    /**
     * The getters below read their keys from here and give "" when a key is missing.
     */
    public final Bundle extras = new Bundle();
    public FragmentManager fragmentManager;
    /** Where the payment was started from; extras' "source" when not set. */
    public String source;
    public String resolveStatus;
    /** The channel's settings from the payment server's channel list (null when it has none). */
    public PaymentChannelInfo paymentChannel;
    /** The payment app the user chose in the chooser: the next payment goes to it while it is installed. */
    public String preferredPackage;
    /**
     * Created on the first showLoading and reused by every later one.
     */
    private Dialog loadingDialog;

    public PaymentChannel(Context context, ProxyCallback proxyCallback) {
        this.context = context;
        this.proxyCallback = proxyCallback;
    }

    /** The channel's name, for example "GOOGLEPAY". */
    public abstract String getChannelName();

    /** Pays for the item; the pay callback's screen is dismissed once the payment is handed on. */
    public abstract void purchase(Context context, SkuItem skuItem, PayCallback payCallback);

    /** Pays for the item from the channel's own context. */
    public void purchase(SkuItem skuItem) {
        // Passes a null pay callback, so every purchase implementation has to accept null.
        purchase(context, skuItem, null);
    }

    /** A channel of the same kind for another page use, sharing what this one set up. */
    public abstract PaymentChannel copy();

    public boolean isProxyChannel() {
        return false;
    }

    /** Sets the channel up before its items are loaded. */
    public void initChannel() {
    }

    public void onStart() {
    }

    /** Loads the items this channel sells. */
    public void loadSkuData() {
    }

    /** Asks the store for the details of the items. */
    public void querySkuDetails() {
    }

    public void setPaymentChannel(PaymentChannelInfo paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    /** Whether the user confirms before paying: the channel's settings carry the text to confirm. */
    public boolean needsConfirmation() {
        // With no settings or an empty confirm text, the payment goes on without asking.
        return paymentChannel != null && !TextUtils.isEmpty(paymentChannel.confirmText);
    }

    /** Asked before paying: the user confirms the channel's text (or cancels the dialog). */
    public interface ConfirmCallback {
        void onCancel();

        void onConfirm();
    }

    /** Shows the channel's text to confirm; confirming goes on with the payment. */
    public void confirmThen(SkuItem skuItem, ConfirmCallback callback) {
        // Call this only when needsConfirmation is true, because paymentChannel is read here
        // without a null check.
        CustomDialog dialog = new CustomDialog(context, paymentChannel.title, paymentChannel.confirmText,
                context.getString(R.string.pay_now), view -> callback.onConfirm());
        dialog.dialog.setOnCancelListener(d -> callback.onCancel());
        dialog.dialog.show();
    }

    /** Forgets what the last payment attempt left behind. */
    public void clearPending() {
        resolveStatus = null;
    }

    /** The installed apps that take a payment link ("upi://pay"), by package name. */
    public List<String> getInstalledApps(Context context) {
        // Any installed app that answers this scheme counts.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<String> apps = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // One app can register several activities for the scheme, so each package is listed
            // once. Entries without activity info are skipped.
            if (info.activityInfo != null && !apps.contains(info.activityInfo.packageName)) {
                apps.add(info.activityInfo.packageName);
            }
        }
        return apps;
    }

    /**
     * The app to pay with without asking: the one the user chose before when it is installed, else
     * the only one installed; null when the user has to choose.
     */
    public String pickPreferred(List<String> apps) {
        // A chosen app that is no longer installed is ignored, not cleared. With [a, b] and
        // nothing chosen the user is asked; with [a] alone, a is used.
        if (preferredPackage != null && apps.contains(preferredPackage)) {
            return preferredPackage;
        }
        return apps.size() == 1 ? apps.get(0) : null;
    }

    /** What the user is told when no app can take the payment. */
    public String getErrorMessage() {
        return context.getString(R.string.pay_no_payment_app);
    }

    /** Whether the channel's backup channel can take the product. */
    public CheckResult<String> checkBackupChannel(String sku) {
        // The default has no backup channel, so every product is refused with this reason.
        return new CheckResult<>(false, "no backup channel");
    }

    /** The user chose the channel's backup way of paying for the item. */
    public void onClick(SkuItem skuItem) {
    }

    public void release() {
        dismissLoading();
    }

    /** An item can be paid for when it names a product. */
    public boolean isValid(SkuItem skuItem) {
        // A null item or an empty product id cannot be paid for.
        return skuItem != null && !TextUtils.isEmpty(skuItem.getProductId());
    }

    /** The payment cannot go on: the page is told why. */
    public void fail(SkuItem skuItem, String message) {
        dismissLoading();
        // With no item, the page gets a null product id.
        proxyCallback.onError(message, skuItem == null ? null : skuItem.getProductId());
    }

    /** The payment's parameters: the page's, the item's product id ("sku") and the app paying ("package_name", when given). */
    public Bundle buildBundle(SkuItem skuItem, String packageName) {
        // This copies extras, so the item's keys never leak into the channel's own extras or later
        // payments.
        Bundle bundle = new Bundle(extras);
        bundle.putString("sku", skuItem.getProductId());
        if (packageName != null) {
            // "package_name" is left out, rather than set to null, when no app was given.
            bundle.putString("package_name", packageName);
        }
        return bundle;
    }

    public String getSource() {
        // A set source overrides the page's "source" extra.
        return source != null ? source : extras.getString("source", "");
    }

    public String getSourceType() {
        return extras.getString("source_type", "");
    }

    public String getTargetJid() {
        return extras.getString("target_jid", "");
    }

    public String getRoot() {
        return extras.getString("root", "");
    }

    public String getRootId() {
        return getRoot();
    }

    public String getVersion() {
        return extras.getString("version", "");
    }

    /** Shows a progress dialog over the channel's activity while a payment is under way. */
    public void showLoading() {
        // A dialog needs a live activity window. From an application context or a finishing
        // activity, nothing is shown.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            // Not cancelable, so only dismissLoading can hide it while the payment is under way.
            loadingDialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).create();
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Dismissing before any show, or twice, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
