// Stand-in for the sectionedrecyclerviewadapter library, which no registry here serves: notifies the
// adapter of changes at item positions within one section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionAdapter {
    private final SectionedRecyclerViewAdapter adapter;
    private final Section section;

    SectionAdapter(SectionedRecyclerViewAdapter adapter, Section section) {
        this.adapter = adapter;
        this.section = section;
    }

    private int adapterPosition(int position) {
        return adapter.getSectionPosition(section) + (section.hasHeader() ? 1 : 0) + position;
    }

    public void notifyItemChanged(int position) {
        adapter.notifyItemChanged(adapterPosition(position));
    }

    public void notifyItemInserted(int position) {
        adapter.notifyItemInserted(adapterPosition(position));
    }

    public void notifyItemRemoved(int position) {
        adapter.notifyItemRemoved(adapterPosition(position));
    }
}
