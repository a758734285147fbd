/*
 * Pays by handing the purchase to an installed third-party payment app through
 * IntentPaymentActivity, configured by the PaymentChannelInfo set on the channel. purchase
 * validates the item and optionally waits for confirmation. resolvePaymentApp then launches the
 * preferred app's intent page, shows a chooser of installed apps, or, when none are installed,
 * tries the first backup channel through the proxy callback. checkBackupChannel gates every use of
 * the backup, and getBackupChannelId labels it in analytics events. fragmentManager is shared
 * state, filled lazily from an AppCompatActivity context.
 */
package com.elbelix.themechange.changer.pay.billing.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.pay.billing.ui.intent.IntentPaymentActivity;

import analytics.Analytics;
import chooser.ChooserDialogFragment;
import analytics.PaymentEvents;
import listener.PayCallback;
import listener.ProxyCallback;
import model.IntentConfig;
import model.PayInfo;
import model.PaymentChannelInfo;
import result.CheckResult;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class IntentPayChannel extends PaymentChannel {
   /**
    * Only the first backup entry is used. The method assumes paymentChannel is set and
    * backUpChannels is non-empty, which both callers ensure by running checkBackupChannel first.
    * The result is handleBackup's answer, or false for a null entry.
    */
   public final boolean tryBackupChannel(SkuItem item, String source, PayCallback callback) {
      PaymentChannelInfo channelInfo = this.paymentChannel;
      Intrinsics.checkNotNull(channelInfo);
      PaymentChannelInfo backUpChannel = channelInfo.backUpChannels[0];
      if (backUpChannel == null) {
         return false;
      } else {
         return this.proxyCallback.handleBackup(this, item, backUpChannel, callback, source);
      }
   }

   @Override
   public final PaymentChannel copy() {
      PaymentChannel channel = new IntentPayChannel(this.context, this.proxyCallback);
      channel.setPaymentChannel(this.paymentChannel);
      channel.extras.putAll(this.extras);
      channel.fragmentManager = this.fragmentManager;
      return channel;
   }

   @Override
   public final CheckResult<String> checkBackupChannel(String sku) {
      PaymentChannelInfo channelInfo = this.paymentChannel;
      if ((channelInfo != null ? channelInfo.backUpChannels : null) == null) {
         return new CheckResult<>(false, "Payment Channel null");
      }

      PaymentChannelInfo[] backUpChannels = channelInfo.backUpChannels;
      Intrinsics.checkNotNullExpressionValue(backUpChannels, "paymentChannel.backUpChannels");
      if (backUpChannels.length == 0) {
         return new CheckResult<>(false, "Backup Channel null or empty");
      }

      PaymentChannelInfo backUpChannel = channelInfo.backUpChannels[0];
      if (backUpChannel == null) {
         return new CheckResult<>(false, "Backup Channel item null");
      } else if (TextUtils.isEmpty(backUpChannel.icon)) {
         return new CheckResult<>(false, "Backup Channel icon null");
      } else {
         PayInfo[] payInfos = backUpChannel.payInfos;
         if (payInfos == null) {
            return new CheckResult<>(false, "no payInfo config");
         } else {
            int length = payInfos.length;
            boolean matched = false;

            for (int index = 0; index < length; ++index) {
               if (TextUtils.equals(payInfos[index].sku, sku)) {
                  matched = true;
                  break;
               }
            }

            return matched ? new CheckResult<>(true, "No Error") : new CheckResult<>(false, "sku mismatch");
         }
      }
   }

   /**
    * Joins the first backup entry's alias and name with an underscore, so alias "a" and name "b"
    * give "a_b". It returns null when there is no channel info, no backup array, or a null first
    * entry.
    */
   public final String getBackupChannelId() {
      PaymentChannelInfo channelInfo = this.paymentChannel;
      if (channelInfo == null) {
         return null;
      } else {
         PaymentChannelInfo[] backUpChannels = channelInfo.backUpChannels;
         if (backUpChannels != null && backUpChannels.length >= 1) {
            PaymentChannelInfo backUpChannel = backUpChannels[0];
            if (backUpChannel == null) {
               return null;
            }

            StringBuilder builder = new StringBuilder();
            builder.append(backUpChannel.alias);
            builder.append('_');
            builder.append(backUpChannel.name);
            return builder.toString();
         }

         return null;
      }
   }

   @Override
   public final String getChannelName() {
      return "INTENT";
   }

   public final void launchIntentPage(String packageName, SkuItem item, boolean autoLaunch) {
      PaymentChannelInfo channelInfo = this.paymentChannel;
      // The defaults are a pending timeout of 30 and start type 0, used unless the channel info
      // carries an intent config.
      int pendingTimeOut = 30;
      int startType = 0;
      if (channelInfo != null) {
         IntentConfig intentConfig = channelInfo.intentConfig;
         if (intentConfig != null) {
            pendingTimeOut = intentConfig.pendingTimeOut;
            startType = intentConfig.startType;
         }
      }

      Bundle bundle = this.buildBundle(item, packageName);
      String productId = item.getProductId();
      Map params = PaymentEvents.newParams();
      params.putAll(PaymentEvents.bundleValues(bundle));
      params.put("sku", productId);
      params.put("auto_launch", String.valueOf(autoLaunch));
      Analytics.instance.getTracker().logEvent("event_payment_intent_page_show");
      // auto_launch is stored as the string "true" or "false" in the bundle that travels to
      // IntentPaymentActivity as extra_data.
      bundle.putString("auto_launch", String.valueOf(autoLaunch));
      Context context = this.context;
      Intrinsics.checkNotNullParameter(context, "context");
      Intent intent = new Intent(context, IntentPaymentActivity.class);
      intent.putExtra("extra_data", bundle);
      // pendingTimeOut and startType go as separate extras next to the bundle. startType later
      // chooses between startActivity and startActivityForResult in PaymentOrderResultCallback.
      intent.putExtra("pendingTimeOut", pendingTimeOut);
      intent.putExtra("startType", startType);
      context.startActivity(intent);
   }

   @Override
   public final void onClick(SkuItem item) {
      String productId = item.getProductId();
      Intrinsics.checkNotNull(productId);
      if (!this.checkBackupChannel(productId).success) {
         return;
      }

      Bundle bundle = new Bundle(this.extras);
      bundle.putString("sku", item.getProductId());
      PaymentEvents.logBackup(false, "click", bundle, this.getBackupChannelId());
      this.tryBackupChannel(item, "click_backup", null);
   }

   @Override
   public final void onStart() {}

   @Override
   public final void purchase(Context context, final SkuItem skuItem, final PayCallback callback) {
      Intrinsics.checkNotNullParameter(skuItem, "skuItem");
      // Invalid items are reported through fail with "invalid skuItem" before any app lookup
      // happens.
      if (this.isValid(skuItem)) {
         if (this.needsConfirmation()) {
            // With confirmation on, the payment app lookup waits until the user confirms;
            // cancelling does nothing.
            this.confirmThen(skuItem, new PaymentChannel.ConfirmCallback() {
               @Override
               public final void onCancel() {
               }

               @Override
               public final void onConfirm() {
                  IntentPayChannel.this.resolvePaymentApp(context, skuItem, callback);
               }
            });
         } else {
            this.resolvePaymentApp(context, skuItem, callback);
         }
      } else {
         this.fail(skuItem, "invalid skuItem");
      }
   }

   @Override
   public final void release() {
      super.release();
   }

   /**
    * There are three outcomes. A preferred package launches the intent page directly. No
    * preference shows a chooser of all installed apps. No installed app falls back to the backup
    * channel or to an error toast.
    */
   public final void resolvePaymentApp(Context context, SkuItem item, PayCallback callback) {
      List<String> apps = this.getInstalledApps(context);
      if (apps != null && !apps.isEmpty()) {
         // This is set only when at least one app was found; the no-app path leaves resolveStatus
         // unchanged.
         this.resolveStatus = "resolve_success";
         String packageName = this.pickPreferred(apps);
         if (!TextUtils.isEmpty(packageName)) {
            this.launchIntentPage(packageName, item, true);
         } else {
            // The manager is taken from the context only when none is set, so one assigned from
            // outside or carried over by copy takes precedence.
            if (this.fragmentManager == null) {
               Context ownerContext = this.context;
               if (ownerContext instanceof AppCompatActivity) {
                  this.fragmentManager = ((AppCompatActivity) ownerContext).getSupportFragmentManager();
               }
            }

            // Without a fragment manager the chooser cannot be shown, so the purchase fails here
            // and nothing is logged as shown.
            if (this.fragmentManager == null) {
               this.fail(item, "fragment manager null");
               return;
            }

            ChooserDialogFragment.Companion factory = ChooserDialogFragment.Companion;
            ArrayList<String> appList = new ArrayList<>(apps);
            PaymentChannelInfo channelInfo = this.paymentChannel;
            Intrinsics.checkNotNull(channelInfo);
            // The chooser gets the full app list, this channel and the item. paymentChannel must
            // be non-null at this point because its title is passed to the dialog.
            ChooserDialogFragment dialog = factory.newInstance(appList, this, item, channelInfo.title, null);
            FragmentManager fragmentManager = this.fragmentManager;
            Intrinsics.checkNotNull(fragmentManager);
            dialog.show(fragmentManager, ChooserDialogFragment.class.getSimpleName());
            PaymentEvents.logChooserShow(this.extras, item.getProductId());
         }
      } else {
         String productId = item.getProductId();
         Intrinsics.checkNotNull(productId);
         // The backup check is logged whether it passes or fails, together with the backup id,
         // before any backup attempt.
         CheckResult<String> checkResult = this.checkBackupChannel(productId);
         Bundle bundle = new Bundle(this.extras);
         bundle.putString("sku", item.getProductId());
         PaymentEvents.logBackupCheck(checkResult.success, checkResult.message, bundle, this.getBackupChannelId(), true);
         boolean handled;
         if (checkResult.success) {
            PaymentEvents.logBackup(true, "not_installed_app", bundle, this.getBackupChannelId());
            handled = this.tryBackupChannel(item, "resolve_fallback", callback);
         } else {
            handled = false;
         }

         // Reached when the backup check failed or handleBackup returned false. The user sees the
         // channel's error message only if it is non-empty, and a no-app event is always logged.
         if (!handled) {
            String message = this.getErrorMessage();
            Intrinsics.checkNotNull(message);
            if (!TextUtils.isEmpty(message)) {
               Toast.makeText(Analytics.instance.getContext(), message, Toast.LENGTH_SHORT).show();
            }

            PaymentEvents.logNoApp(this.extras, item.getProductId());
         }
      }
   }

   public IntentPayChannel(Context context, ProxyCallback proxyCallback) {
      super(context, proxyCallback);
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(proxyCallback, "proxyCallback");
   }
}
