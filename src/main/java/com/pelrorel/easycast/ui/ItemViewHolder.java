/*
 * Wraps a RecyclerView item row, caching its root view, two image views and a title text view so
 * binding code reaches them directly.
 */
package com.pelrorel.easycast.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;

final class ItemViewHolder extends RecyclerView.ViewHolder {

    final View rootView;

    final ImageView imageView;
    final ImageView accessoryImageView;

    final TextView textView;

    ItemViewHolder(@NonNull View itemView) {
        super(itemView);

        // The inflated row itself, kept alongside its children so the whole row is reachable from
        // the holder.
        this.rootView = itemView;

        this.imageView = itemView.findViewById(R.id.image_view);
        this.accessoryImageView = itemView.findViewById(R.id.image_view_accessory);
        this.textView = itemView.findViewById(R.id.text_view_title);
    }
}
