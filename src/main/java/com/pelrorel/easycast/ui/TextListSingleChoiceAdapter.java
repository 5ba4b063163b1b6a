/*
 * A single-choice RecyclerView adapter. Each string becomes a row with a title, a check image and
 * a separator, and only the row at selectedPosition shows the check and is marked selected.
 * selectItemAtPosition moves the selection and rebinds only the old and new rows. Each bind
 * attaches a PositionClickListener to its row. A null list gives zero rows, and -1 means nothing
 * is selected.
 */
package com.pelrorel.easycast.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.PositionClickListener;

public class TextListSingleChoiceAdapter extends RecyclerView.Adapter<TextListSingleChoiceAdapter.ViewHolder> {
    public ArrayList strings;
    /**
     * -1 means no row is selected; that is the starting state.
     */
    public int selectedPosition = -1;
    /**
     * Set through setClickListener; the adapter's own methods never call it.
     */
    public ItemClickListener clickListener;
    public final Context context;

    public TextListSingleChoiceAdapter(Collection<String> strings, Context context) {
        this.context = context;
        if (strings != null) {
            // Copies the collection into an adapter-owned list, so later changes to the caller's
            // collection are not shown.
            this.strings = new ArrayList(4);
            this.strings.addAll(strings);
        }
    }

    @Override
    public int getItemCount() {
        return this.strings == null ? 0 : this.strings.size();
    }

    /**
     * Example: moving the selection from 2 to 5 rebinds row 2, which hides its check, and row 5,
     * which shows its check. Selecting 5 again does nothing.
     */
    public void selectItemAtPosition(int position) {
        int oldPos = selectedPosition;

        if (oldPos == position) {
            return;
        }

        selectedPosition = position;

        // With no earlier selection there is no old row to redraw, and -1 is never passed to
        // notifyItemChanged.
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }

        notifyItemChanged(position);
    }

    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy and rebinds all rows, which also moves the
     * hidden separator to the new last row. selectedPosition is left as it was.
     */
    public void setStrings(ArrayList<String> strings) {
        this.strings = strings;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (this.strings == null) {
            return;
        }

        holder.bind(position);
        // Setting the row's selected state lets state-based drawables in the layout follow the
        // choice.
        holder.itemView.setSelected(selectedPosition == position);

        if (selectedPosition == position) {
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the image's space, so unselected rows keep the same layout as the
            // selected one.
            holder.imageView.setVisibility(View.INVISIBLE);
        }

        holder.textView.setText((CharSequence)this.strings.get(position));
        // The last row hides its separator: with 3 strings, only position 2 gets INVISIBLE.
        holder.separator.setVisibility(
                position == strings.size() - 1 ? View.INVISIBLE : View.VISIBLE
        );
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_view_item_text_single_choice, parent, false);
        return new ViewHolder(view);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Being a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public View separator;

        public ViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.text_view_title);
            imageView = view.findViewById(R.id.image_view_check);
            separator = view.findViewById(R.id.view_separator);
        }

        public void bind(int position) {
            // Rebuilt on every bind with the constant 2, so the captured position matches the
            // row's latest binding.
            View.OnClickListener listener = new PositionClickListener(this, position, 2);
            itemView.setOnClickListener(listener);
        }
    }
}
