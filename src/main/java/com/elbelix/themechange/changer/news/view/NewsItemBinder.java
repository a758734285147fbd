/*
 * Binds one NewsItem into views that it looks up through ItemHolder.findView. It sets the title
 * from the record's label, loads the record's extra string into iv_img with 8dp rounded corners
 * unless viewType is 1, and shows or hides the hot badge. Unlike NewsAdapter, it tolerates a null
 * item and missing views by null-checking each one. Its radius comes from the ThemeApp.accessor
 * context rather than the view's context. unbind and recycle hold no work.
 */
package com.elbelix.themechange.changer.news.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ItemHolder;
import adapter.ItemViewBinder;

import coil.Coil;
import coil.ImageLoader;
import coil.request.CachePolicy;
import coil.request.ImageRequest;
import coil.transform.RoundedCornersTransformation;

import com.elbelix.themechange.changer.ThemeApp;
import com.elbelix.themechange.changer.news.NewsItem;
import com.themechange.magic.widget.R;

import app.proto.MetricRecord;

public final class NewsItemBinder implements ItemViewBinder<NewsItem> {
    @Override
    public final void bind(ItemHolder holder, NewsItem item) {
        TextView tvTitle = (TextView)holder.findView(R.id.tv_title);
        ImageView ivImg = (ImageView)holder.findView(R.id.iv_img);
        ImageView ivHot = (ImageView)holder.findView(R.id.iv_hot);
        if (tvTitle != null) {
            MetricRecord record = item != null ? item.record : null;
            tvTitle.setText(record != null ? record.label : null);
        }
        // Only a non-null item with viewType 1 hides the image. A null item takes the image
        // branch, so iv_img is made visible and the request is built with null data.
        boolean noImage = item != null && item.viewType == 1;
        if (!noImage) {
            if (ivImg != null) {
                ivImg.setVisibility(View.VISIBLE);
            }
            if (ivImg != null) {
                MetricRecord record = item != null ? item.record : null;
                String imageUrl = record != null ? record.extra : null;
                ImageLoader imageLoader = Coil.imageLoader(ivImg.getContext());
                ImageRequest.Builder builder = new ImageRequest.Builder(ivImg.getContext());
                builder.data(imageUrl);
                builder.target(ivImg);
                builder.memoryCachePolicy(CachePolicy.ENABLED);
                builder.diskCachePolicy(CachePolicy.ENABLED);
                // The radius is a fixed 8dp for every view type, the same value NewsAdapter uses
                // for its small type 2 rows.
                float radius = ThemeApp.accessor.getContext().getResources().getDimension(R.dimen.dp_8);
                builder.transformations(new RoundedCornersTransformation(radius, radius, radius, radius));
                imageLoader.enqueue(builder.build());
            }
        } else {
            if (ivImg != null) {
                ivImg.setVisibility(View.GONE);
            }
        }
        // A null item has no hot flag and shows no badge.
        Boolean isHot = item != null ? item.hot : null;
        // Both branches set visibility, so a reused view drops a badge left by a previous hot
        // item.
        if (isHot == null || !isHot) {
            if (ivHot != null) {
                ivHot.setVisibility(View.GONE);
            }
        } else {
            if (ivHot != null) {
                ivHot.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The binder keeps no per-item state, so unbinding and recycling have nothing to clear.
     */
    @Override
    public final void unbind(NewsItem item) {
    }

    @Override
    public final void recycle() {
    }
}
