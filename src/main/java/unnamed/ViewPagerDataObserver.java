/*
 * Observer that, on each data change notification, calls b(true) on the held adapter and does
 * nothing else.
 */
package unnamed;

public final class ViewPagerDataObserver extends DataSetChangeObserver {
    public final androidx.viewpager2.adapter.b adapter;

    public ViewPagerDataObserver(androidx.viewpager2.adapter.b adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        adapter.b(true);
    }
}
