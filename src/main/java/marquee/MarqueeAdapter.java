package marquee;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;

import adapter.ItemHolder;
import adapter.ItemViewBinder;

import com.themechange.magic.widget.R;

import java.util.List;

/**
 * Makes the item views of a MarqueeView: one per item of the list, bound by the binder registered
 * in delegateManager, a tap on it going to onItemClickListener.
 */
public final class MarqueeAdapter<T> {
    public final Context context;
    public final List<T> items;
    public final DelegateManager<T> delegateManager = new DelegateManager<>();
    public OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The binders by view type. All items of a marquee are of one kind, so they take the binder of
     * the first view type registered.
     */
    public static final class DelegateManager<T> {
        public final SparseArrayCompat<ItemViewBinder<T>> binders = new SparseArrayCompat<>();

        ItemViewBinder<T> binder() {
            // SparseArrayCompat keeps its keys sorted, so this is the binder with the lowest view
            // type. At least one binder must be registered first.
            return binders.valueAt(0);
        }
    }

    public MarqueeAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** A new view showing the item at this position, not yet added to the parent. */
    public View createView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_marquee_view, parent, false);
        delegateManager.binder().bind(new ItemHolder(view), items.get(position));
        // releaseView reads the position back from this tag, so it must stay an Integer.
        view.setTag(R.id.marquee_position, position);
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // position is fixed when the view is made. If the list changes later, the tap
                // names whatever item is at that index now.
                onItemClickListener.onItemClick(position);
            }
        });
        return view;
    }

    /** Tells the binder that the view made for an item is dropped. */
    public void releaseView(View view) {
        // Only views made by createView carry this tag.
        delegateManager.binder().unbind(items.get((Integer) view.getTag(R.id.marquee_position)));
    }

    /** Tells the binders that the marquee is done with this adapter. */
    public void recycle() {
        // Every registered binder is recycled, not only the one used for views.
        for (int i = 0; i < delegateManager.binders.size(); i++) {
            delegateManager.binders.valueAt(i).recycle();
        }
    }
}
