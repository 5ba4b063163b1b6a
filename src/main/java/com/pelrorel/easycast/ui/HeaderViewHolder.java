/*
 * Wraps a RecyclerView header row and caches its single text view for binding.
 */
package com.pelrorel.easycast.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;

final class HeaderViewHolder extends RecyclerView.ViewHolder {

    final TextView textView;

    HeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        // Resolved once per holder, so rebinding on scroll avoids repeated view-tree searches.
        this.textView = itemView.findViewById(R.id.text_view_header);
    }
}
