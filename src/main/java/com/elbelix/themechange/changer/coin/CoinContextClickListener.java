/*
 * Runs one of eight click actions, chosen by the integer type, on the stored target, which each
 * case casts to the class it needs. The actions open the coin screen, dismiss dialogs, go back,
 * start a theme download, forward to a wallpaper listener, or log and close the upgrade dialog.
 * Any type outside 0 to 6 reaches the default branch, which calls onBackButtonClick on a
 * WidgetBgSelectActivity.
 */
package com.elbelix.themechange.changer.coin;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import chooser.ChooserDialogFragment;

import com.elbelix.themechange.changer.setting.AboutActivity;
import com.elbelix.themechange.changer.theme.ThemeActivity;
import com.elbelix.themechange.changer.theme.WallpaperSetDialog;
import com.elbelix.themechange.changer.upgrade.UpgradeDialog;
import com.elbelix.themechange.changer.widget.WidgetBgSelectActivity;

import java.util.Objects;

import payui.CustomDialog;

/**
 * Click listener shared by several screens and dialogs;
 * {@link #type} selects the action run on {@link #target}.
 */
public final class CoinContextClickListener implements View.OnClickListener {

	/**
	 * Values 0 to 6 pick a case, and any other value runs the default branch.
	 */
	public final int type;

	@NonNull
	public final Object target;

	public CoinContextClickListener(@NonNull Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		switch (type) {
			case 0 : {
				Context context = (Context) target;
				// The coin screen is started only when the clicked view's context is not already a
				// CoinActivity, so a click there does not open a second copy.
				if (!(v.getContext() instanceof CoinActivity)) {
					CoinActivity.Companion.start(context);
				}
				break;
			}
			case 1 : {
				((ChooserDialogFragment) target).dismiss();
				break;
			}
			case 2 : {
				CustomDialog customDialog = (CustomDialog) target;
				// The dialog is dismissed first, and the same view is then passed to the caller's
				// click listener, if one is set.
				AppCompatDialog dialog = Objects.requireNonNull(customDialog.dialog);
				dialog.dismiss();
				View.OnClickListener listener = customDialog.clickListener;
				if (listener != null) {
					listener.onClick(v);
				}
				break;
			}
			case 3 : {
				((AboutActivity) target).onBackPressed();
				break;
			}
			case 4 : {
				ThemeActivity.handleDownloadClick((ThemeActivity) target);
				break;
			}
			case 5 : {
				WallpaperSetDialog.Listener listener = ((WallpaperSetDialog) target).listener;
				// With no listener set, the click does nothing.
				if (listener != null) {
					listener.onSetWallpaper();
				}
				break;
			}
			case 6 : {
				UpgradeDialog dialog = (UpgradeDialog) target;
				// The click is recorded as the "later" choice of the update dialog before the
				// dialog closes.
				dialog.logEvent("event_update_dialog_click", "later");
				dialog.dismiss();
				break;
			}
			default : {
				((WidgetBgSelectActivity) target).onBackButtonClick();
				break;
			}
		}
	}
}
