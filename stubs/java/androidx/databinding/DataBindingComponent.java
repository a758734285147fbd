package androidx.databinding;

/**
 * Stands in for the binding component interface that the data binding compiler generates into each
 * app (this build runs no data binding compiler). The app's layouts use no instance binding
 * adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
