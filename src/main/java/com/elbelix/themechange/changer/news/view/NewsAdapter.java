/*
 * Feeds a RecyclerView of news entries from the public items list, which starts empty and is
 * filled from outside. getItemViewType hands each item's viewType to onCreateViewHolder: type 2
 * gets the small layout and every other type gets the regular one. onBindViewHolder fills the
 * texts from the item's MetricRecord, loads its extra string as an image through Coil unless
 * viewType is 1, and toggles the hot badge. A row click reaches onItemClick, which reports it and,
 * inside a NewsActivity, opens the record and closes the activity.
 */
package com.elbelix.themechange.changer.news.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.Coil;
import coil.ImageLoader;
import coil.request.CachePolicy;
import coil.request.ImageRequest;
import coil.transform.RoundedCornersTransformation;

import com.elbelix.themechange.changer.news.NewsActivity;
import com.elbelix.themechange.changer.news.NewsItem;
import com.themechange.magic.widget.R;

import java.util.ArrayList;

import app.proto.MetricRecord;

public final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used to inflate rows and read dimensions, and checked in onItemClick to decide whether a
     * click can open anything.
     */
    public final Context context;
    /**
     * The adapter has no add or notify methods of its own, so whoever changes this list must
     * notify the RecyclerView.
     */
    public final ArrayList<NewsItem> items;

    public static final class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView author;
        public TextView source;
        public TextView time;
        public TextView title;
        public ImageView image;
        public ImageView hot;
        
        /**
         * Both item layouts must contain all six ids, because onBindViewHolder calls methods on
         * every field.
         */
        public NewsViewHolder(View view) {
            super(view);
            author = view.findViewById(R.id.tv_author);
            source = view.findViewById(R.id.tv_source);
            time = view.findViewById(R.id.tv_time);
            title = view.findViewById(R.id.tv_title);
            image = view.findViewById(R.id.iv_img);
            hot = view.findViewById(R.id.iv_hot);
          }

    }

    public NewsAdapter(Context mContext) {
        this.items = new ArrayList<>();
        this.context = mContext;
      }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        NewsViewHolder myViewHolder = (NewsViewHolder) holder;

        // Each text falls back to null when the item has no record, and TextView shows null as
        // empty text, so a recycled holder never keeps the previous row's text.
        MetricRecord record = this.items.get(i).record;
        myViewHolder.author.setText(record != null ? record.channel : null);
        MetricRecord record2 = this.items.get(i).record;
        myViewHolder.source.setText(record2 != null ? record2.source : null);
        MetricRecord record3 = this.items.get(i).record;
        myViewHolder.time.setText(record3 != null ? record3.unit : null);
        MetricRecord record4 = this.items.get(i).record;
        myViewHolder.title.setText(record4 != null ? record4.label : null);

        // viewType 1 means a text-only row, and the image is hidden. Every other type shows it.
        if (this.items.get(i).viewType != 1) {
            myViewHolder.image.setVisibility(View.VISIBLE);
            // The corner radius depends on the type: 16dp by default and 8dp for the small type 2
            // layout. For example, viewType 0 gives dp_16 and viewType 2 gives dp_8.
            int imageSize = R.dimen.dp_16;
            if (this.items.get(i).viewType == 2) {
                imageSize = R.dimen.dp_8;
            }
            ImageView ivImg = myViewHolder.image;
            if (ivImg != null) {
                MetricRecord record5 = this.items.get(i).record;
                String imageUrl = record5 != null ? record5.extra : null;
                ImageLoader imageLoader = Coil.imageLoader(ivImg.getContext());
                ImageRequest.Builder builder = new ImageRequest.Builder(ivImg.getContext());
                builder.data(imageUrl);
                builder.target(ivImg);
                builder.memoryCachePolicy(CachePolicy.ENABLED);
                builder.diskCachePolicy(CachePolicy.ENABLED);
                // getDimension converts the dp resource to pixels for the current screen, and the
                // same value rounds all four corners.
                float radius = context.getResources().getDimension(imageSize);
                builder.transformations(new RoundedCornersTransformation(radius, radius, radius, radius));
                // enqueue loads asynchronously into ivImg. With memory and disk caching enabled,
                // rebinding the same URL can be served without a new download.
                imageLoader.enqueue(builder.build());
              }
        } else {
            myViewHolder.image.setVisibility(View.GONE);
          }

        // Both states are set explicitly so a recycled holder does not keep the badge from an
        // earlier hot item.
        if (!this.items.get(i).hot) {
            myViewHolder.hot.setVisibility(View.GONE);
        } else {
            myViewHolder.hot.setVisibility(View.VISIBLE);
        }
        // The lambda captures the position i from bind time and passes it to onItemClick.
        myViewHolder.itemView.setOnClickListener(view -> onItemClick(this, i));
    }

    @Override
    public final int getItemViewType(int i) {
        return this.items.get(i).viewType;
    }

    /**
     * reportNewsClick runs on every click. Outside a NewsActivity nothing else happens. Inside
     * one, the record is opened with "dialog" when present, and the activity is finished even when
     * the record is null.
     */
    public static void onItemClick(NewsAdapter adapter, int position) {
        NewsClickReportKt.reportNewsClick(adapter, position);

        Bundle bundle = new Bundle();
        bundle.putString("source", "recom");

        Context context = adapter.context;
        if (context instanceof NewsActivity) {
            MetricRecord record = adapter.items.get(position).record;
            if (record != null) {
                ((NewsActivity)adapter.context).openNews(record, "dialog");
            }
            ((NewsActivity)adapter.context).finish();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only type 2 uses the small layout. Types 1 and 0 share item_news_view and differ only in
        // whether the image is shown.
        if (i == 2) {
            View itemView = View.inflate(this.context, R.layout.item_news_small_view, null);
            return new NewsViewHolder(itemView);
        }
        View itemView = View.inflate(this.context, R.layout.item_news_view, null);
        return new NewsViewHolder(itemView);
    }
}
