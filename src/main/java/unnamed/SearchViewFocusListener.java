/*
 * Forwards focus changes to the SearchView's mOnQueryTextFocusChangeListener when one is set,
 * reporting the SearchView itself rather than the view whose focus changed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchViewFocusListener implements View.OnFocusChangeListener {
    public final androidx.appcompat.widget.SearchView searchView;

    public SearchViewFocusListener(androidx.appcompat.widget.SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        androidx.appcompat.widget.SearchView searchView = this.searchView;
        View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
        // The listener is read at every focus change, so one set after construction still receives
        // events.
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(searchView, z);
        }
    }
}
