package adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one item view and the views found in it, so each id is looked up once.
 */
public final class ItemHolder {
    public final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public ItemHolder(View itemView) {
        this.itemView = itemView;
    }

    /** The view with this id in the item view, or null when it has none. */
    public View findView(int id) {
        // A null from the cache is not a hit: an id the item view lacks is looked up again on
        // every call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
