package adapter;

/**
 * Shows items of one kind in the item views of a list: binds an item into a holder, lets go of it
 * when its view is dropped, and releases what it keeps when the list is done with it.
 */
public interface ItemViewBinder<T> {
    void bind(ItemHolder holder, T item);

    void unbind(T item);

    void recycle();
}
