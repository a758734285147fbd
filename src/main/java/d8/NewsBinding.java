/*
 * Wraps the news screen's LinearLayout root and looks up its seven id'd views once, at
 * construction; inflate creates a detached root and bind wraps an existing one, so both end in the
 * same constructor.
 */
package d8;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.elbelix.themechange.changer.news.view.ScrollLayout;
import com.elbelix.themechange.changer.news.view.marqueeview.MarqueeView;
import com.themechange.magic.widget.R;

/**
 * The views of layout news (the news screen).
 */
public final class NewsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button btnBack;
    public final TextView tvTitle;
    public final Button btnClose;
    public final MarqueeView mvNews;
    public final RecyclerView rvNews;
    public final ScrollLayout scrollLayout;
    public final WebView wvNews;

    private NewsBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup returns null rather than failing if the layout lacks that id, so the fields
        // carry no non-null guarantee.
        btnBack = rootView.findViewById(R.id.btn_back);
        tvTitle = rootView.findViewById(R.id.tv_title);
        btnClose = rootView.findViewById(R.id.btn_close);
        mvNews = rootView.findViewById(R.id.mv_news);
        rvNews = rootView.findViewById(R.id.rv_news);
        scrollLayout = rootView.findViewById(R.id.scroll_layout);
        wvNews = rootView.findViewById(R.id.wv_news);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NewsBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root's layout parameters are not applied until the caller adds
        // it to a container.
        return bind(inflater.inflate(R.layout.news, null, false));
    }

    @NonNull
    public static NewsBinding bind(@NonNull View view) {
        // The view must be the layout's LinearLayout root; any other type throws
        // ClassCastException.
        return new NewsBinding((LinearLayout) view);
    }
}
