package com.elbelix.themechange.changer.news.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.ItemHolder;
import adapter.ItemViewBinder;

import coil.request.CachePolicy;
import coil.request.g_2;

import com.elbelix.themechange.changer.ThemeApp;
import com.elbelix.themechange.changer.news.NewsItem;
import com.themechange.magic.widget.R;

import kotlin.reflect.p_2;

import app.proto.MetricRecord;

/**
 * Binds one NewsItem into a holder whose views may be missing. Each view is null-checked so
 * layouts that lack one of them still bind.
 */
public final class NewsItemBinder implements ItemViewBinder<NewsItem> {
    @Override
    public final void bind(ItemHolder holder, NewsItem item) {
        TextView tvTitle = (TextView)holder.findView(R.id.tv_title);
        ImageView ivImg = (ImageView)holder.findView(R.id.iv_img);
        ImageView ivHot = (ImageView)holder.findView(R.id.iv_hot);
        if (tvTitle != null) {
            MetricRecord record = item != null ? item.record : null;
            tvTitle.setText(record != null ? record.title : null);
        }
        // viewType 1 marks an item without an image. A null item counts as having one, so the
        // image view stays visible for it.
        boolean noImage = item != null && item.viewType == 1;
        if (!noImage) {
            if (ivImg != null) {
                ivImg.setVisibility(View.VISIBLE);
            }
            if (ivImg != null) {
                MetricRecord record = item != null ? item.record : null;
                String imageUrl = record != null ? record.imageUrl : null;
                coil.c_2 imageLoader = p_2.x(ivImg.getContext());
                g_2.a_2 builder = new g_2.a_2(ivImg.getContext());
                builder.c = imageUrl;
                builder.f(ivImg);
                builder.u = CachePolicy.ENABLED;
                builder.v = CachePolicy.ENABLED;
                builder.d();
                builder.b();
                builder.c();
                // The corner radius comes from the app-wide context, not the view's context, and
                // is always the dp_8 dimension.
                float radius = ThemeApp.accessor.getContext().getResources().getDimension(R.dimen.dp_8);
                builder.h(new n.a_2(radius, radius, radius, radius));
                imageLoader.a(((g_2.a_2)builder).a());
            }
        } else {
            // GONE rather than INVISIBLE, so the hidden image leaves no empty space in the row.
            if (ivImg != null) {
                ivImg.setVisibility(View.GONE);
            }
        }
        Boolean isHot = item != null ? item.hot : null;
        if (!isHot) {
            if (ivHot != null) {
                ivHot.setVisibility(View.GONE);
            }
        } else {
            if (ivHot != null) {
                ivHot.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void unbind(NewsItem item) {
    }

    @Override
    public final void recycle() {
    }
}
