package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertController;

/**
 * An adapter used when items are shown as checked. If the item at a certain position
 * is marked as checked in the dialog parameters, the list view keeps it checked.
 */
public final class CheckedItemAdapter extends ArrayAdapter<CharSequence>
{

    public CheckedItemAdapter(
            AlertController.AlertParams AlertParams,
            Context context,
            int resourceId,
            CharSequence[] items,
            AlertController.RecycleListView listView
    )
    {
        super(context, resourceId, android.R.id.text1, items);
        this.params = AlertParams;
        this.listView = listView;
    }

    public final AlertController.AlertParams params;
    public final AlertController.RecycleListView listView;

    /**
     * Marks the row checked in the list view each time it is bound. It only ever sets rows checked
     * and never clears them. A null mCheckedItems means no row is checked. Otherwise the array
     * needs an entry for every position.
     */
    @NonNull
    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        if (params.mCheckedItems != null && params.mCheckedItems[position])
        {
            listView.setItemChecked(position, true);
        }
        return view;
    }
}
