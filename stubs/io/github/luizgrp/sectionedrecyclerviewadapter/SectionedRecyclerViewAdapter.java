// Stand-in for the sectionedrecyclerviewadapter library, which no registry here serves: one
// RecyclerView adapter over a list of sections, each adapter position mapped to a section's header,
// item or footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives each section three view types and has no section visibility or loading, failed and empty
 * states, while the library uses more view types per section and skips hidden sections.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0, ITEM = 1, FOOTER = 2;

    private final List<Section> sections = new ArrayList<>();

    /**
     * The library's addSection returns a key string for the section; this one returns nothing.
     */
    public void addSection(Section section) {
        sections.add(section);
    }

    public SectionAdapter getAdapterForSection(Section section) {
        return new SectionAdapter(this, section);
    }

    /** The adapter position of the section's first row. */
    int getSectionPosition(Section section) {
        int position = 0;
        for (Section s : sections) {
            if (s == section) {
                return position;
            }
            position += s.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("section not in this adapter");
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** Section index * 3 + row kind. */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int total = section.getSectionItemsTotal();
            if (position < total) {
                int kind = ITEM;
                if (section.hasHeader() && position == 0) {
                    kind = HEADER;
                } else if (section.hasFooter() && position == total - 1) {
                    kind = FOOTER;
                }
                return i * 3 + kind;
            }
            position -= total;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 3);
        int kind = viewType % 3;
        int layout = kind == HEADER ? section.parameters.headerResourceId
                : kind == FOOTER ? section.parameters.footerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return kind == HEADER ? section.getHeaderViewHolder(view)
                : kind == FOOTER ? section.getFooterViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        Section section = sections.get(viewType / 3);
        switch (viewType % 3) {
            case HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            default:
                int start = getSectionPosition(section) + (section.hasHeader() ? 1 : 0);
                section.onBindItemViewHolder(holder, position - start);
        }
    }
}
