/*
 * Wraps an AlertDialog that shows the progress layout over an activity, holding the activity only
 * through a WeakReference. The constructor builds the dialog and inflates its view. show() makes
 * it non-cancelable, shows it and then stretches its window to full screen. dismiss() closes it
 * only while the activity is still alive. Both show() and dismiss() do nothing if the dialog is
 * already in the wanted state.
 */
package com.elbelix.themechange.changer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.themechange.magic.widget.R;

import d8.ProgressBinding;

import java.lang.ref.WeakReference;

public final class ProgressDialogHelper
{

    public WeakReference<Activity> activityRef;
    public AlertDialog dialog;
    public ProgressBinding binding;

    public ProgressDialogHelper(Activity activity)
    {
        activityRef = new WeakReference<>(activity);
        // The reference was just created, so this is the activity passed in, and it must not be
        // null for the builder.
        Context context = activityRef.get();
        dialog = new AlertDialog.Builder(context).create();
        binding = DataBindingUtil.inflate(LayoutInflater.from(activityRef.get()), R.layout.dialog_progress, null, false);
        dialog.setView(binding.getRoot());
    }

    public final void dismiss()
    {
        Activity activity = activityRef.get();
        // Dismissing is skipped when the activity is finishing or destroyed, and so is the showing
        // check.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
        {
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
    }

    public final void setupWindow()
    {
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutparams.copyFrom(window.getAttributes());
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        layoutparams.width = -1;
        layoutparams.height = -1;
        window.setAttributes(layoutparams);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // A ColorDrawable built with no colour has colour 0, which is fully transparent, so only
        // the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable());
    }

    public final void show()
    {
        try
        {
            if (dialog != null && !dialog.isShowing())
            {
                dialog.setCancelable(false);
                dialog.show();
                // The window is resized only after show(), once the dialog's window exists and
                // holds its attributes.
                setupWindow();
            }
        }
        catch (Exception exception)
        {
            // Showing may fail once the activity is gone; ignore it
        }
    }
}
