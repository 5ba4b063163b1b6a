/*
 * Supplies one section to the sectionedrecyclerviewadapter library: a header showing title, one
 * row per RecyclerViewItem in items, and a footer showing footerText, each from its own layout.
 * The library asks for the row count, creates the three holder kinds and binds them. Binding a row
 * copies the item's title, color and icons onto its views and attaches a PositionClickListener
 * that carries this section and the row position. clickListener is kept as a public field and is
 * not called within this class.
 */
package com.pelrorel.easycast.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrorel.easycast.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;

import java.util.List;

import unnamed.PositionClickListener;

public final class RecyclerViewSection extends Section {
    public final String title;
    public final String footerText;
    /**
     * A raw list; row binding casts each entry to RecyclerViewItem, so any other element type
     * fails with a ClassCastException at bind time.
     */
    public final List items;
    public final ClickListener clickListener;

    public interface ClickListener {
        void onItemRootViewClicked(@NonNull RecyclerViewSection sec, int position);
    }

    public RecyclerViewSection(String title, String footerText, @NonNull List<RecyclerViewItem> items,
                               @NonNull ClickListener clickListener) {
        // Giving the three layout IDs makes the section create a header, rows and a footer. Each
        // kind is built by the matching get...ViewHolder method below.
        super(SectionParameters.builder()
            .itemResourceId(R.layout.recycler_view_section_item)
            .headerResourceId(R.layout.recycler_view_section_header)
            .footerResourceId(R.layout.recycler_view_section_footer)
            .build());

        this.title = title;
        this.footerText = footerText;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getContentItemsTotal() {
        // Read from the live list on each call, so edits to items appear once the adapter is
        // notified.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
        // The cast relies on the holder having come from getFooterViewHolder. The header cast
        // below relies on getHeaderViewHolder in the same way.
        FooterViewHolder fHolder = (FooterViewHolder) holder;
        fHolder.textView.setText(this.footerText);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder hHolder = (HeaderViewHolder) holder;
        hHolder.textView.setText(this.title);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Position indexes items directly, so it must lie between 0 and items.size() - 1.
        RecyclerViewItem item = (RecyclerViewItem) this.items.get(position);

        TextView textView = itemHolder.textView;
        ImageView accView = itemHolder.accessoryImageView;
        ImageView iconView = itemHolder.imageView;

        textView.setText(item.title);
        textView.setTextColor(item.textColor);

        // -1 means no icon
        if (item.icon != -1) {
            // An icon is set as the view's background, not as its image source.
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(item.icon);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Both branches set visibility because holders are recycled: a row that once had an
        // accessory icon would otherwise keep it.
        if (item.accessoryIcon != -1) {
            accView.setVisibility(View.VISIBLE);
            accView.setBackgroundResource(item.accessoryIcon);
        } else {
            accView.setVisibility(View.GONE);
        }

        // A new listener is made on every bind, with the position fixed as it was at bind time and
        // the constant 1.
        View.OnClickListener listener = new PositionClickListener(this, position, 1);

        itemHolder.rootView.setOnClickListener(listener);
    }
}
