package unnamed;

import android.view.View;

import com.pelrorel.easycast.ui.RecyclerViewSection;
import com.pelrorel.easycast.ui.TextListSingleChoiceAdapter;

/**
 * Click on a list row. Mode 1 hands the row of a RecyclerViewSection to the section's click
 * listener; any other mode selects the row of a TextListSingleChoiceAdapter, whose view holder is
 * the target, and hands it to the adapter's click listener.
 */
public final class PositionClickListener implements View.OnClickListener {
    public final Object target;
    public final int position;
    public final int mode;

    public PositionClickListener(Object target, int position, int mode) {
        this.target = target;
        this.position = position;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1:
                RecyclerViewSection section = (RecyclerViewSection) target;
                section.clickListener.onItemRootViewClicked(section, position);
                break;
            default:
                TextListSingleChoiceAdapter adapter = (TextListSingleChoiceAdapter)
                        ((TextListSingleChoiceAdapter.ViewHolder) target).getBindingAdapter();
                adapter.selectItemAtPosition(position);
                adapter.clickListener.onItemClick(position);
                break;
        }
    }
}
