package coinstore

/**
 * A screen that shows the items its presenter loads and is told which one the user chose.
 */
interface SkuListView<T> {
    fun showItems(result: List<T>)

    /**
     * Does nothing by default, so a view that never handles a selection need not override it.
     */
    fun onSkuSelected(item: T) {}
}
