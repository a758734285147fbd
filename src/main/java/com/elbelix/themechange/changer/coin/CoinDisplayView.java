package com.elbelix.themechange.changer.coin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elbelix.themechange.changer.pay.usercenter.UserCenter;

import databinding.ViewCodeDisplayLayoutBinding;

import app.model.Account2;

/**
 * Basic view for displaying the user's coin count.
 * Clicking it opens {@link CoinActivity}.
 * <p>Note: the displayed count is refreshed by
 * {@link #onVisibilityChanged} whenever this view or
 * any parent view in the hierarchy changes its
 * visibility.
 */
public final class CoinDisplayView extends FrameLayout implements CoinRefreshListener {

	public static final int DEFAULT_FLAG = 0;

	@NonNull
	public final ViewCodeDisplayLayoutBinding binding;

	public CoinDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the layout root becomes a child of this frame.
		binding = ViewCodeDisplayLayoutBinding.inflate(LayoutInflater.from(context), this, true);
		// The view's own context is passed as the target, so flag 0 starts CoinActivity unless the
		// clicked view already sits in it.
		binding.getRoot().setOnClickListener(new CoinContextClickListener(context, DEFAULT_FLAG));
		// The manager holds a single callback, so the most recently constructed view takes over
		// coin refreshes from any earlier one.
		CoinManager.Companion.getInstance().callback = this;
	}

	@Override
	public void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			// Reclaims the single callback slot when this view becomes visible again, since
			// another view may have taken it meanwhile.
			CoinManager.Companion.getInstance().callback = this;
		}
		Account2 account = UserCenter.Companion.getInstance().getAccount();
		binding.tvCoin.setText(String.valueOf(account != null ? account.coins : 0L));
	}

	@Override
	public void refresh() {
		Account2 account = UserCenter.Companion.getInstance().getAccount();
		binding.tvCoin.setText(String.valueOf(account != null ? account.coins : 0L));
	}
}
