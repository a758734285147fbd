/*
 * Shows a permission prompt that touches outside the dialog cannot cancel. The confirm button is
 * its only wired control. Its click goes to CoinClickDispatcher with this dialog and case 1.
 */
package com.elbelix.themechange.changer.dialog;

import android.app.Dialog;

import androidx.annotation.NonNull;

import com.elbelix.themechange.changer.coin.CoinClickDispatcher;
import com.themechange.magic.widget.R;

import d8.ShortcutPermissionBinding;

import l6.BaseDialogFragment;
import l6.BaseDialogViewModel;

public class ShortcutPermissionDialog extends BaseDialogFragment<BaseDialogViewModel, ShortcutPermissionBinding>
{

    public static final int NO_FLAG = 0;

    @Override
    public final void configureDialog(@NonNull Dialog dialog)
    {
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.dialog_shortcut_permission_layout;
    }

    @Override
    @NonNull
    public final void onViewReady()
    {
    }

    @Override
    public final void setupContent()
    {
        // Case 1 of CoinClickDispatcher receives this dialog as its target.
        binding.btnConfirm.setOnClickListener(new CoinClickDispatcher(this, 1));
    }
}
