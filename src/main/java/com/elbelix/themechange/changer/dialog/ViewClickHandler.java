/*
 * One click listener class serves many screens. The int passed to the constructor selects a branch
 * in onClick, and the Object is cast to the class that branch expects. The cases cover dismissing
 * the coin dialog, going back, the news scroll layout, running a dialog action, starting a
 * purchase, exiting, handling the rating, confirming the privacy policy and a wallpaper action. A
 * type whose target is of the wrong class throws ClassCastException on click.
 */
package com.elbelix.themechange.changer.dialog;

import a7.PayChannelConfig;
import a7.PurchaseCallback;
import a7.PurchaseFragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import common.ExitDialog;
import analytics.EventNameMapper;
import com.elbelix.themechange.changer.ThemeApp;
import com.elbelix.themechange.changer.help.HelpCustomizeWidgetsActivity;
import com.elbelix.themechange.changer.news.NewsActivity;
import com.elbelix.themechange.changer.news.view.ScrollLayout;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.splash.PrivacyPolicyActivity;
import com.elbelix.themechange.changer.splash.SplashActivity;
import com.elbelix.themechange.changer.theme.WallpaperFragment;
import com.elbelix.themechange.changer.util.ToastUtils;
import com.themechange.magic.widget.R;

import d8.NewsBinding;

import analytics.Analytics;

import analytics.PaymentEvents;

import storage.ComponentRegistry;

import prefs.PolicyStore;

import rating.RatingConfig;
import rating.RatingDialog;

import z6.ActionDialog;

import java.util.ArrayList;
import java.util.Map;

public final class ViewClickHandler
    implements View.OnClickListener
{

    /**
     * Values 0 to 7 each have their own case; any other value falls to the WallpaperFragment
     * default.
     */
    public final int type;
    public final Object target;

    @Override
    public final void onClick(View view)
    {
        switch (type)
        {
            case 0:
            {
                ConsumeCoinDialog dialog = (ConsumeCoinDialog) target;
                dialog.dismiss();
                return;
            }
            case 1:
            {
                HelpCustomizeWidgetsActivity activity = (HelpCustomizeWidgetsActivity) target;
                activity.onBackPressed();
                return;
            }
            case 2:
            {
                NewsActivity activity = (NewsActivity) target;
                NewsBinding binding = activity.binding;
                // If the scroll layout is OPENED or CLOSED, the title is reset and the layout
                // moves to EXIT. If it is already at EXIT, the title is reset and the web page is
                // exited with reason "user_click". Any other status ignores the click.
                if (binding.scrollLayout.getCurrentStatus() != ScrollLayout.Status.OPENED
                        && binding.scrollLayout.getCurrentStatus() != ScrollLayout.Status.CLOSED)
                {
                    if (binding.scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT)
                    {
                        binding.tvTitle.setText(R.string.news_web_list_title);
                        activity.exitWebPage("user_click");
                    }
                    return;
                }
                binding.tvTitle.setText(R.string.news_web_list_title);
                binding.scrollLayout.moveToExit();
                return;
            }
            case 3:
            {
                ActionDialog dialog = (ActionDialog) target;
                dialog.performAction();
                return;
            }
            case 4:
            {
                PurchaseFragment fragment = (PurchaseFragment) target;
                Activity activity = fragment.getActivity();
                // A purchase starts only while the activity is alive and both a channel config and
                // a SKU have been selected.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()
                        && fragment.payChannelConfig != null && fragment.skuItem != null)
                {
                    ArrayList<PaymentChannel> channels = fragment.channels;
                    if (channels != null && !channels.isEmpty())
                    {
                        // Pick the channel that matches the selected channel config
                        PaymentChannel channel = null;
                        // Channels are matched by comparing each channel's hashCode with the
                        // config's channelHash; the first match wins, and with no match nothing
                        // happens.
                        for (PaymentChannel item : fragment.channels)
                        {
                            PayChannelConfig config = fragment.payChannelConfig;
                            if (item.hashCode() == config.channelHash)
                            {
                                channel = item;
                                break;
                            }
                        }
                        if (channel != null)
                        {
                            Bundle extras = channel.extras;
                            SkuItem skuItem = fragment.skuItem;
                            String productId = skuItem.getProductId();
                            Map map = PaymentEvents.newParams();
                            map.putAll(PaymentEvents.bundleValues(extras));
                            map.put("sku", productId);
                            Analytics.INSTANCE.getTracker().logEvent("event_payment_start_method_click");
                            // The channel is given the fragment's child fragment manager before
                            // purchase() is called. The result comes back through a
                            // PurchaseCallback bound to the fragment.
                            channel.fragmentManager = fragment.getChildFragmentManager();
                            FragmentActivity fragmentActivity = fragment.requireActivity();
                            channel.purchase(fragmentActivity, fragment.skuItem, new PurchaseCallback(fragment));
                        }
                    }
                }
                return;
            }
            case 5:
            {
                ExitDialog dialog = (ExitDialog) target;
                Activity activity = dialog.getActivity();
                // onExit() runs before the activity is finished, and both are skipped once the
                // activity is gone.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                {
                    dialog.onExit();
                    dialog.getActivity().finish();
                }
                return;
            }
            case 6:
            {
                RatingDialog dialog = (RatingDialog) target;
                // A zero rating means no star was picked, so the click is ignored and the dialog
                // stays open.
                if (dialog.ratingBar.getRating() != 0.0F)
                {
                    // Only exactly 5.0 counts as a top rating and sends the user to the store
                    // page. A rating such as 4.5 or 3.0 shows the report toast instead.
                    if (dialog.ratingBar.getRating() == 5.0F)
                    {
                        RatingConfig.Tracker.INSTANCE.markRated();
                        if (dialog.getContext() != null)
                        {
                            Uri uri = Uri.parse(new StringBuilder().append("market://details?id=")
                                    .append(dialog.getContext().getPackageName()).toString());
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            // The intent is limited to the Play Store app. If that app cannot take
                            // it, startActivity throws, and the exception is caught and printed.
                            intent.setPackage("com.android.vending");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try
                            {
                                dialog.startActivity(intent);
                            }
                            catch (Exception exception)
                            {
                                exception.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        ToastUtils.show(ThemeApp.Companion.getApp(), R.string.praise_dialog_report);
                    }
                    // The dialog closes for any non-zero rating. The star value is then logged,
                    // read from the rating bar after the dismiss.
                    dialog.dismissAllowingStateLoss();
                    EventNameMapper.logEventWithParam("event_praise_guide_click", "star", dialog.ratingBar.getRating(), null);
                }
                return;
            }
            case 7:
            {
                PrivacyPolicyActivity activity = (PrivacyPolicyActivity) target;
                EventNameMapper.logEvent("policy_dialog_confirm", null);
                // The "has_shown_policy" flag is saved in the "splash" store before the splash
                // screen starts again, so the policy is recorded as shown.
                PolicyStore store = (PolicyStore) ComponentRegistry.get(activity).getStore("splash");
                PolicyStore.Editor editor = store.new Editor();
                editor.putBoolean("has_shown_policy", true);
                editor.apply();
                Intent intent = new Intent(activity, SplashActivity.class);
                // CLEAR_TOP removes any activities above an existing SplashActivity before it
                // comes to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
                return;
            }
            default:
                // Every type outside 0 to 7 lands here, so the target must then be a
                // WallpaperFragment.
                WallpaperFragment.onActionClicked((WallpaperFragment) target);
                return;
        }
    }

    /**
     * The target comes first and the case number second, which is the reverse of the field order.
     */
    public ViewClickHandler(Object obj, int i)
    {
        type = i;
        target = obj;
    }
}
