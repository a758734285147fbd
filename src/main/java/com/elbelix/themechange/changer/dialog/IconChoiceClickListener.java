/*
 * Handles a tap on one row of the icon choice dialog: it passes the row's app package name to the
 * dialog's selection listener and then closes the dialog.
 */
package com.elbelix.themechange.changer.dialog;

import android.view.View;

import androidx.annotation.NonNull;

import model.AppItem;

/**
 * Listens to item's click in icons choice dialog.
 */
public final class IconChoiceClickListener implements View.OnClickListener {

	@NonNull
	public final ChoiceIconsDialog.ChoiceIconsAdapter.ItemViewHolder holder;

	@NonNull
	public final ChoiceIconsDialog dialog;

	public IconChoiceClickListener(@NonNull ChoiceIconsDialog.ChoiceIconsAdapter.ItemViewHolder holder, @NonNull ChoiceIconsDialog dialog) {
		this.holder = holder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AppItem item = holder.item;
		// A row with no bound item ignores the tap and leaves the dialog open; with an item, the
		// dialog closes even when no listener is set.
		if (item != null) {
			ChoiceIconsDialog.OnIconSelectedListener listener = dialog.listener;
			if (listener != null) {
				listener.onIconSelected(item.packageName);
			}
			dialog.dismiss();
		}
	}
}
