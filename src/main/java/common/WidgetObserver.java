/*
 * Inflates the observer page and hands its close button to a DialogActionClickDispatcher built
 * from this fragment and the code 6; the fragment keeps no state of its own.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elbelix.themechange.changer.dialog.DialogActionClickDispatcher;
import com.themechange.magic.widget.R;

/**
 * A page whose close button closes the activity that hosts it.
 */
public class WidgetObserver extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_widget_observer, container, false);
        view.findViewById(R.id.close_button).setOnClickListener(new DialogActionClickDispatcher(this, 6));
        return view;
    }
}
