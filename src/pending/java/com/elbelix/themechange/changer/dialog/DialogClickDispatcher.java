package com.elbelix.themechange.changer.dialog;

import analytics.EventNameMapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.elbelix.themechange.changer.help.HelpActivity;
import com.elbelix.themechange.changer.help.HelpFAQActivity;
import com.elbelix.themechange.changer.home.ThemeFragment;
import com.elbelix.themechange.changer.home.ThemeListViewModel;
import com.elbelix.themechange.changer.icons.IconsDetailsFragment;
import com.elbelix.themechange.changer.theme.WallpaperSetDialog;
import com.elbelix.themechange.changer.widget.fragment.WidgetFragment;
import com.themechange.magic.widget.R;

import common.ViewClickHelper;

import java.util.HashMap;
import java.util.Objects;

import app.proto2.AppDetail;

/**
 * Click dispatcher shared by several screens and dialogs;
 * {@link #type} selects the action run on {@link #target}.
 */
public final class DialogClickDispatcher implements View.OnClickListener {

	public final int type;

	@NonNull
	public final Object target;

	public DialogClickDispatcher(@NonNull Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		// Each type value must match the class of target; a mismatch throws ClassCastException at
		// click time.
		switch (type) {
			case 0 : {
				((ChoiceIconsDialog) target).dismiss();
				break;
			}
			case 1 : {
				HelpActivity activity = (HelpActivity) target;
				Intent intent = new Intent(activity, HelpFAQActivity.class);
				// Clears activities above an existing HelpFAQActivity instead of stacking a new
				// one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			}
			case 2 : {
				// retry loading after a failure
				ThemeFragment fragment = (ThemeFragment) target;
				ThemeListViewModel viewModel = fragment.viewModel;
				// The view model is reset before loading again, then the loading view replaces the
				// failure view.
				viewModel.reload();
				fragment.loadThemes();
				fragment.getLoadingView().setVisibility(View.VISIBLE);
				((View) fragment.llLoadFail$delegate.getValue()).setVisibility(View.GONE);
				break;
			}
			case 3 : {
				IconsDetailsFragment.onSetImageCustomizeIcons((IconsDetailsFragment) target);
				break;
			}
			case 4 : {
				ViewClickHelper.onOpenShortcutButtonClick((ViewClickHelper) target);
				break;
			}
			case 5 : {
				Context context = (Context) target;
				// A non-activity context is ignored rather than cast.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
				break;
			}
			case 6 : {
				((WallpaperSetDialog) target).dismiss();
				break;
			}
			default : {
				WidgetFragment fragment = (WidgetFragment) target;
				View scanView = fragment.scanView;
				if (scanView != null) {
					scanView.setVisibility(View.VISIBLE);
				}
				ImageView scanIcon = fragment.scanIcon;
				if (scanIcon != null) {
					scanIcon.setVisibility(View.VISIBLE);
				}
				Animation animation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.scan_rotate_anim);
				// Reads scanIcon again because it may be null; the animation starts only when the
				// icon exists.
				View rotatingView = fragment.scanIcon;
				if (rotatingView != null) {
					rotatingView.startAnimation(animation);
				}
				View btnSet = fragment.btnSet;
				if (btnSet != null) {
					btnSet.setVisibility(View.INVISIBLE);
				}
				AppDetail widgetInfo = fragment.widgetInfo;
				if (widgetInfo != null) {
					String previewUrl = widgetInfo.iconUrl;
					if (previewUrl != null) {
						Context context = v.getContext();
						// The preview resource is prepared with false and the background with
						// true; both are skipped when their URL is null.
						fragment.prepareResource(context, previewUrl, false);
					}
				}
				AppDetail currentInfo = fragment.widgetInfo;
				if (currentInfo != null) {
					String backgroundUrl = currentInfo.iconPath;
					if (backgroundUrl != null) {
						Context context = v.getContext();
						fragment.prepareResource(context, backgroundUrl, true);
					}
				}
				if (fragment.widgetInfo != null) {
					HashMap map = new HashMap<>();
					AppDetail reportInfo = Objects.requireNonNull(fragment.widgetInfo);
					map.put("title", reportInfo.title);
					map.put("widget_type", fragment.widgetReportType);
					map.put("location", fragment.widgetReportLocation);
					// The pager position indexes this array, so the pager must have at most three
					// pages; a missing pager reports "2X2".
					String[] sizes = {"2X2", "4X2", "4X4"};
					ViewPager2 viewPager = fragment.viewPager;
					map.put("size", sizes[viewPager != null ? viewPager.getCurrentItem() : 0]);
					EventNameMapper.report("event_widget_set_click", map, null);
				}
				break;
			}
		}
	}
}
