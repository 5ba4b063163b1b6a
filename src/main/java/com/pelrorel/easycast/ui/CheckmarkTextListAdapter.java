/*
 * A RecyclerView adapter that shows each string as a row from list_view_item_checkmark_text, with
 * a title and a check image. Every bound row shows its check, so all rows are marked alike. A null
 * list gives zero rows.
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

public class CheckmarkTextListAdapter extends RecyclerView.Adapter<CheckmarkTextListAdapter.ViewHolder> {
    /**
     * This is a raw list, and binding casts each entry to CharSequence, so it must hold only
     * strings.
     */
    public ArrayList strings;
    public final Context context;

    public CheckmarkTextListAdapter(Collection<String> strings, Context context) {
        this.context = context;
        if (strings != null) {
            // Copies the collection into a list of the adapter's own, so later changes to the
            // caller's collection are not shown.
            this.strings = new ArrayList(4);
            this.strings.addAll(strings);
        }
    }

    @Override
    public int getItemCount() {
        return this.strings == null ? 0 : this.strings.size();
    }

    /**
     * Keeps the given list itself rather than a copy, and rebinds every row. Passing null empties
     * the view.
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

        holder.textView.setText((CharSequence)this.strings.get(position));
        // Set on each bind because recycled holders carry over the visibility of their earlier
        // row.
        holder.imageView.setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_view_item_checkmark_text, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(View view) {
            super(view);

            // These IDs must exist in the inflated layout, or the fields are null and binding
            // fails.
            textView = view.findViewById(R.id.text_view_title);
            imageView = view.findViewById(R.id.image_view_check);
        }
    }
}
