/*
 * Shows a dialog telling the user how many coins an action will cost, with that amount enlarged
 * and followed by a coin icon. Callers go through the static factory, which puts the coin value
 * into the fragment arguments, keeps the callback on a field and shows the dialog under the tag
 * "ConsumeCoinDialog". When the view is built, setupContent reads the value back, styles the text
 * and wires the two buttons. The close button goes through ViewClickHandler type 0, which
 * dismisses this dialog. The callback is dropped when the view is destroyed.
 */
package com.elbelix.themechange.changer.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.themechange.magic.widget.R;

import d8.ConsumeCoinBinding;

import kotlin.Unit;

import l6.BaseDialogFragment;
import l6.BaseDialogViewModel;

import ui.ViewUtils;

import functions.Callback;

public final class ConsumeCoinDialog extends BaseDialogFragment<BaseDialogViewModel, ConsumeCoinBinding>
{
    public static final class Factory
    {

        /**
         * The coin value goes into the arguments bundle, but the callback is set only as a plain
         * field on this instance and is not part of the bundle.
         */
        public final void show(FragmentActivity hostActivity, int coinValue, Callback<Unit> callback)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("key_coin_value", coinValue);
            ConsumeCoinDialog dialog = new ConsumeCoinDialog();
            dialog.callback = callback;
            dialog.setArguments(bundle);
            dialog.showDialog(hostActivity, "ConsumeCoinDialog");
        }
    }

    public static final Factory factory = new Factory();
    public Callback<Unit> callback;

    @Override
    public final void setupContent()
    {
        // With no arguments, nothing is set up: no text is set and neither button gets a listener.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            // The coin value is formatted into the string resource first, and then parsed as HTML;
            // flag 0 is the legacy parsing mode.
            Spanned spanned = HtmlCompat.fromHtml(getResources()
                    .getString(R.string.coin_consume_hint, arguments.getInt("key_coin_value")), 0);
            Spannable spannable;
            if (spanned instanceof Spannable)
            {
                spannable = (Spannable) spanned;
            }
            else
            {
                spannable = null;
            }
            if (spannable != null)
            {
                // Only the first coloured span counts as the amount. If the string has no coloured
                // part, the text is shown without the size or icon.
                ForegroundColorSpan[] spans = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
                if (spans.length != 0)
                {
                    // Enlarge the highlighted coin amount and put a coin icon right after it
                    ForegroundColorSpan span = spans[0];
                    int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.sp_18);
                    // dip=false makes the size raw pixels, taken from the sp_18 dimension. The new
                    // span copies the coloured span's range and flags, so it covers exactly the
                    // amount.
                    spannable.setSpan(new AbsoluteSizeSpan(dimensionPixelSize, false), spannable.getSpanStart(span),
                            spannable.getSpanEnd(span), spannable.getSpanFlags(span));
                    Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_coin);
                    if (drawable != null)
                    {
                        // An ImageSpan draws nothing unless the drawable has bounds, so the icon
                        // is sized to its intrinsic width and height. Alignment 0 in the next call
                        // is bottom alignment.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        // The icon replaces the single character right after the amount, so the
                        // string must have one character there.
                        spannable.setSpan(new ImageSpan(drawable, 0), spannable.getSpanEnd(span),
                                spannable.getSpanEnd(span) + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // spanned and spannable are the same object, so the size and icon spans added above
            // are part of the text shown here.
            getBinding().tvContent.setText(spanned);
            getBinding().tvActionBut.setOnClickListener(new DialogActionClickDispatcher(this, 0));
            // ViewClickHandler type 0 casts its target to ConsumeCoinDialog, so this must be
            // passed as the target.
            getBinding().btnClose.setOnClickListener(new ViewClickHandler(this, 0));
            ViewUtils.applyPressEffect(getBinding().tvActionBut);
            ViewUtils.applyPressEffect(getBinding().tvActionBut);
        }
    }

    @Override
    public final void configureDialog(Dialog dialog)
    {
    }

    @Override
    public final int getLayoutId()
    {
        return R.layout.dialog_consume_coin_layout;
    }

    @Override
    public final void onViewReady()
    {
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The callback is cleared so the dialog no longer refers to it once its view is gone.
        callback = null;
    }
}
