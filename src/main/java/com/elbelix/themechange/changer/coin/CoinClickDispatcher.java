/*
 * Runs one of nine click actions, chosen by the integer type given at construction, on the stored
 * target, which each case casts to the class that action expects. The actions go back from a
 * screen, open the system app-details page, start a purchase, keep the user on the exit dialog,
 * dismiss a dialog, or tell a wallpaper listener to set the lock screen. A target that does not
 * match its type fails with ClassCastException only when clicked. Any type outside 0 to 7,
 * negatives included, reaches the default branch, which finishes a MyWidgetActivity.
 */
package com.elbelix.themechange.changer.coin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import chooser.ChooserDialogFragment;

import com.elbelix.themechange.changer.dialog.ShortcutPermissionDialog;
import com.elbelix.themechange.changer.help.HelpFAQActivity;
import com.elbelix.themechange.changer.pay.billing.channel.PaymentChannel;
import com.elbelix.themechange.changer.pay.billing.model.SkuItem;
import com.elbelix.themechange.changer.theme.ThemeActivity;
import com.elbelix.themechange.changer.theme.WallpaperSetDialog;
import com.elbelix.themechange.changer.widget.MyWidgetActivity;

import common.ExitDialog;

import java.util.Objects;

import payui.CustomDialog;

/**
 * Click listener shared by several screens and dialogs;
 * {@link #type} selects the action run on {@link #target}.
 */
public final class CoinClickDispatcher implements View.OnClickListener {

	/**
	 * Fixed for the listener's lifetime: 0 to 7 pick a case, and every other value falls to the
	 * default branch.
	 */
	public final int type;

	@NonNull
	public final Object target;

	public CoinClickDispatcher(@NonNull Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		switch (type) {
			case 0 : {
				((CoinActivity) target).onBackPressed();
				break;
			}
			case 1 : {
				// opens the app's system settings page
				ShortcutPermissionDialog dialog = (ShortcutPermissionDialog) target;
				Context context = dialog.requireContext();
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				// The details page is chosen by a package URI built from this app's own package
				// name, so settings opens on this app's entry.
				intent.setData(Uri.fromParts("package", context.getPackageName(), null));
				context.startActivity(intent);
				// The dialog is dismissed only after the settings launch has been requested.
				dialog.dismiss();
				break;
			}
			case 2 : {
				((HelpFAQActivity) target).onBackPressed();
				break;
			}
			case 3 : {
				ChooserDialogFragment dialog = (ChooserDialogFragment) target;
				SkuItem skuItem = dialog.skuItem;
				// A purchase starts only when both the sku item and the payment channel are set;
				// if either is missing, the click does nothing.
				if (skuItem != null) {
					PaymentChannel channel = dialog.paymentChannel;
					if (channel != null) {
						channel.purchase(skuItem);
					}
				}
				break;
			}
			case 4 : {
				ExitDialog dialog = (ExitDialog) target;
				Activity activity = dialog.getActivity();
				// The keep action runs only while the host activity exists and is neither
				// finishing nor destroyed; a detached dialog, whose activity is null, ignores the
				// click.
				if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
					dialog.onKeepClick();
				}
				break;
			}
			case 5 : {
				// requireNonNull throws NullPointerException if the wrapped dialog has not been
				// created yet.
				AppCompatDialog dialog = Objects.requireNonNull(((CustomDialog) target).dialog);
				dialog.dismiss();
				break;
			}
			case 6 : {
				((ThemeActivity) target).onBackPressed();
				break;
			}
			case 7 : {
				WallpaperSetDialog.Listener listener = ((WallpaperSetDialog) target).listener;
				// With no listener set, the click is ignored and the dialog stays open.
				if (listener != null) {
					listener.onSetLockscreen();
				}
				break;
			}
			default : {
				((MyWidgetActivity) target).finish();
				break;
			}
		}
	}
}
