/*
 * Runs one of thirteen click actions, chosen by the integer type given at construction, on the
 * stored target, which each case casts to the class it expects. The actions confirm a coin-consume
 * dialog, close screens and dialogs, handle the payment user-info exit with an analytics event,
 * confirm an email in the payment web view, toggle the privacy-policy check and unlock all
 * widgets. Any type outside 0 to 11 finishes a CommonWebActivity. A mismatched target fails with
 * ClassCastException only when clicked.
 */
package com.elbelix.themechange.changer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.elbelix.themechange.changer.help.HelpCustomizeIconsActivity;
import com.elbelix.themechange.changer.icons.IconsDetailsActivity;
import com.elbelix.themechange.changer.news.NewsActivity;
import com.elbelix.themechange.changer.pay.billing.ui.userInfo.FillUserInfoActivity;
import com.elbelix.themechange.changer.pay.billing.ui.webview.PayWebViewDialog;
import com.elbelix.themechange.changer.splash.PrivacyPolicyActivity;
import com.elbelix.themechange.changer.theme.WidgetSetFragment;
import com.elbelix.themechange.changer.web.CommonWebActivity;

import common.ExitDialog;
import common.WidgetObserver;

import functions.Callback;

import java.util.Objects;

import kotlin.Unit;
import analytics.PaymentEvents;

import analytics.Analytics;

import userinfo.UserInfoViewModel;

/**
 * Click action dispatcher.
 */
public final class DialogActionClickDispatcher implements View.OnClickListener {

	public final int type;

	@NonNull
	public final Object target;

	public DialogActionClickDispatcher(@NonNull Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		switch (type) {
			case 0 : {
				ConsumeCoinDialog dialog = (ConsumeCoinDialog) target;
				// The dialog is closed before the confirm callback runs; if no callback is set, it
				// simply stays closed.
				dialog.dismiss();
				Callback<Unit> onConfirm = dialog.callback;
				if (onConfirm != null) {
					onConfirm.invoke();
				}
				break;
			}
			case 1 : {
				((HelpCustomizeIconsActivity) target).onBackPressed();
				break;
			}
			case 2 : {
				((IconsDetailsActivity) target).onBackPressed();
				break;
			}
			case 3 : {
				((NewsActivity) target).onBackPressed();
				break;
			}
			case 4 : {
				((Dialog) target).dismiss();
				break;
			}
			case 5 : {
				ExitDialog dialog = (ExitDialog) target;
				Activity activity = dialog.getActivity();
				if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
					dialog.onGoClick();
					// After the go action, the host activity is finished as well, so this button
					// leaves the screen.
					dialog.getActivity().finish();
				}
				break;
			}
			case 6 : {
				Fragment fragment = (WidgetObserver) target;
				Activity activity = fragment.getActivity();
				// The host is finished only while it is alive; a detached fragment, whose activity
				// is null, ignores the click.
				if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
					Activity current = fragment.getActivity();
					if (current != null) {
						current.finish();
					}
				}
				break;
			}
			case 7 : {
				FillUserInfoActivity activity = (FillUserInfoActivity) target;
				// requireNonNull throws NullPointerException if the view model has not been set.
				UserInfoViewModel viewModel = Objects.requireNonNull(activity.viewModel);
				Bundle extras = viewModel.bundle;
				// The bundle values are added to the map returned by newParams before the exit
				// event is sent.
				PaymentEvents.newParams().putAll(PaymentEvents.bundleValues(extras));
				Analytics.INSTANCE.getConfig().sendEvent("event_payment_user_info_exit_click");
				// Whether the exit dialog is shown or the screen closes at once is decided by
				// shouldShowExitDialog.
				if (activity.shouldShowExitDialog()) {
					activity.showExitDialog();
				} else {
					activity.finish();
				}
				break;
			}
			case 8 : {
				((PayWebViewDialog) target).confirmEmail();
				break;
			}
			case 9 : {
				Context context = (Context) target;
				// A context that is not an Activity is ignored.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
				break;
			}
			case 10 : {
				PrivacyPolicyActivity activity = (PrivacyPolicyActivity) target;
				// The flag is flipped before updateCheckState runs, so the state shown follows the
				// new value; for example, false becomes true.
				activity.checked = !activity.checked;
				activity.updateCheckState();
				break;
			}
			case 11 : {
				((WidgetSetFragment) target).onUnlockAllClick();
				break;
			}
			default : {
				((CommonWebActivity) target).finish();
				break;
			}
		}
	}
}
