package l6;

import androidx.lifecycle.ViewModel;

/**
 * The view model of a {@link BaseDialogFragment} whose dialog keeps no state of its own.
 */
public class BaseDialogViewModel extends ViewModel {
}
