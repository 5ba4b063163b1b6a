/*
 * Wraps a RecyclerView footer row and caches its single text view for binding.
 */
package com.pelrorel.easycast.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;

final class FooterViewHolder extends RecyclerView.ViewHolder {

    final TextView textView;

    FooterViewHolder(@NonNull View itemView) {
        super(itemView);

        // Looked up once here, so it is null if the inflated layout lacks text_view_footer.
        this.textView = itemView.findViewById(R.id.text_view_footer);
    }
}
