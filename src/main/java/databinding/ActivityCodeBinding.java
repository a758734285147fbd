/*
 * Wraps the coin store's LinearLayout root and finds its close button and coin list by id when
 * constructed; inflate is the only way to build one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.themechange.magic.widget.R;

/**
 * View binding of layout activity_code (the coin store: close button, coin display, list of coin packs).
 */
public final class ActivityCodeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final View closeButton;
    public final RecyclerView coinList;

    private ActivityCodeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        closeButton = rootView.findViewById(R.id.close_button);
        coinList = rootView.findViewById(R.id.coin_list);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityCodeBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout parameters wait until the caller attaches
        // it; a root that is not a LinearLayout throws ClassCastException.
        return new ActivityCodeBinding((LinearLayout) inflater.inflate(R.layout.activity_code, null, false));
    }
}
