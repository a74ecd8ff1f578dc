/*
 * Flattens an ordered list of sections into one RecyclerView list, counting positions section by
 * section. getItemCount, getItemViewType and onBindViewHolder each walk the sections in order and
 * add up each section's header-plus-content total to find which section owns a position.
 * onCreateViewHolder turns the view type back into that section and one of its two layouts.
 * Sections can only be added, never removed.
 */
package com.alvavex.readerlib.modules.me.myrights.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections, in the order they were added. Each section takes a header row and then
 * its content rows. View types are two per section: 2 * index for the header, 2 * index + 1 for
 * its items.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private final List<StatelessSection> mSections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        mSections.add(section);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType / 2 gives the section index and viewType % 2 says header or item, which undoes
        // getItemViewType; type 5, for example, means the item rows of section 2.
        StatelessSection section = mSections.get(viewType / 2);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType % 2 == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(section.getHeaderResourceId(), parent, false);
            return section.getHeaderViewHolder(view);
        }
        View view = inflater.inflate(section.getItemResourceId(), parent, false);
        return section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (StatelessSection section : mSections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                if (position == start) {
                    section.onBindHeaderViewHolder(holder);
                } else {
                    // Subtracting 1 skips the header: with section totals 3 and 4, position 5
                    // falls in the second section (start 3) and binds its content row 1.
                    section.onBindItemViewHolder(holder, position - start - 1);
                }
                return;
            }
            start += total;
        }
        // Reached only for a position at or past getItemCount.
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < mSections.size(); i++) {
            int total = mSections.get(i).getSectionItemsTotal();
            if (position < start + total) {
                return i * 2 + (position == start ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : mSections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }
}
