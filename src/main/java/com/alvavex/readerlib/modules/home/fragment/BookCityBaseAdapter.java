/*
 * Feeds the book city list: each BookCityInfo becomes one row whose layout cycles by position
 * through horizontal, blend and vertical, optionally preceded by one header view.
 * onCreateViewHolder inflates a layout by type, and onBindViewHolder fills the row, nests a child
 * RecyclerView (a grid of up to three books or a hot-sale list) and routes clicks to the listener.
 * getItemViewType, getItemCount and onBindViewHolder must agree on the one-slot header offset.
 * addAll, clear and setHeaderView change the adapter's state and notify the RecyclerView.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.ui.adapter.HotSellListAdapter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link BookCityInfo} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class BookCityBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; adapter position p shows mValues[p], or mValues[p-1] when a header is
     * present.
     */
    private List<BookCityInfo> mValues = new ArrayList<>();
    /**
     * The three row types 0 to 2 are exactly the results of position % 3, so their values must
     * stay 0, 1 and 2; HEADER uses 3 to sit outside that cycle.
     */
    public static final int BOOK_CITY_ITEM_TYPE_HORIZONTAL = 0;
    public static final int BOOK_CITY_ITEM_TYPE_BLEND = 1;
    public static final int BOOK_CITY_ITEM_TYPE_VERTICAL = 2;
    public static final int BOOK_CITY_ITEM_TYPE_HEADER = 3;
    /**
     * Receives "more" and single-book clicks; it may be null, so each click checks it before
     * calling.
     */
    OnListFragmentInteractionListener mListener;
    /**
     * Its activity is the Context for the nested layout managers, and the package's click listener
     * classes reach it through the adapter.
     */
    Fragment fragment;
    /**
     * When non-null it occupies position 0 and shifts every data row down by one.
     */
    private View headerView;
    /**
     * Holds only the most recently created grid manager; each bind of a horizontal or blend row
     * replaces it.
     */
    private LinearLayoutManager manager;

    public BookCityBaseAdapter(Fragment fragment, OnListFragmentInteractionListener listener) {
        this.fragment = fragment;
        mListener = listener;
    }

    /**
     * Strips the header slot, then cycles rows by index modulo 3; e.g. with a header, position 4
     * is data index 3, and 3 % 3 = 0 gives horizontal; without a header, position 4 gives 1,
     * blend.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (position == 0) {
                return BOOK_CITY_ITEM_TYPE_HEADER;
            } else {
                position = position - 1;
            }
        }
        return position % 3;
    }

    /**
     * Header rows wrap the single headerView instead of inflating; unknown types fall through to
     * the horizontal layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case BOOK_CITY_ITEM_TYPE_BLEND:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_book_city_item_blend, parent, false);
                holder = new BlendViewHolder(view);
                break;
            case BOOK_CITY_ITEM_TYPE_VERTICAL:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_book_city_item_vertical, parent, false);
                holder = new VerticalViewHolder(view);
                break;
            case BOOK_CITY_ITEM_TYPE_HEADER:
                holder = new HeaderViewHolder(headerView);
                break;
            case BOOK_CITY_ITEM_TYPE_HORIZONTAL:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_book_city_item_horizontal, parent, false);
                holder = new HorizontalViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type comes from the raw position, before the header offset is removed, because
        // getItemViewType does its own adjustment.
        int itemType = getItemViewType(position);
        // The last adapter row gets 100 px of bottom padding; every other row is reset to 0
        // because holders are recycled between positions.
        if (position + 1 == getItemCount()) {
            holder.itemView.setPadding(0, 0, 0, 100);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }
        // Converts to a data index; position 0 with a header is left as is and handled by the
        // HEADER case, which reads no data.
        if (headerView != null && position != 0) {
            position = position - 1;
        }
        switch (itemType) {
            case BOOK_CITY_ITEM_TYPE_BLEND:
                final BlendViewHolder bvh = (BlendViewHolder) holder;
                bvh.mItem = mValues.get(position);
                bvh.mItemName.setText(bvh.mItem.tagName);
                // Each bind sets a fresh listener for this holder, and it reads bvh.mItem at click
                // time.
                bvh.mItemMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(bvh.mItem);
                        }
                    }
                });
                // For an empty book list the head views are cleared and the grid is hidden.
                if (!bvh.mItem.bookList.isEmpty()) {
                    FrescoUtil.ImageLoader(bvh.mItemBookCoverHead, bvh.mItem.bookList.get(0).coverUrl);
                    bvh.mItemBookNameHead.setText(bvh.mItem.bookList.get(0).bookName);
                    bvh.mItemBookAuthorHead.setText(bvh.mItem.bookList.get(0).author);
                    bvh.mItemBookIntroductionHead.setText(bvh.mItem.bookList.get(0).briefIntroduction);
                    bvh.mItemBookCoverHead.setOnClickListener(new ViewOnClickListener() {
                        @Override
                        public void avertRepeatOnClick(View v) {
                            if (null != mListener) {
                                mListener.onListClickListener(bvh.mItem.bookList.get(0));
                            }
                        }
                    });

                    // A new three-column GridLayoutManager is made on each bind, since a layout
                    // manager can be attached to only one RecyclerView at a time.
                    manager = new GridLayoutManager(fragment.getActivity(), 3);
                    bvh.mItemRV.setLayoutManager(manager);
                    // The grid shows books after the head one only when at least two remain; e.g.
                    // 5 books give subList(1, 5) of 4, trimmed to the first 3 (indices 1 to 3),
                    // while exactly 2 books hide the grid.
                    if (bvh.mItem.bookList.size() > 2) {
                        bvh.mItemRV.setVisibility(View.VISIBLE);
                        List<BookCityInfo.BookCityDetailInfo> bookCityDetailInfos = bvh.mItem.bookList.subList(1, bvh.mItem.bookList.size());
                        bvh.mItemRV.setAdapter(new BookCityHorizontalAdapter(
                                bookCityDetailInfos.size() > 3 ? bookCityDetailInfos.subList(0, 3) : bookCityDetailInfos,
                                mListener));
                    } else {
                        bvh.mItemRV.setVisibility(View.GONE);
                    }
                } else {
                    // Clearing every head field and the click listener keeps a recycled holder
                    // from showing the previous row's book.
                    bvh.mItemBookCoverHead.setImageURI((String) null);
                    bvh.mItemBookNameHead.setText(null);
                    bvh.mItemBookAuthorHead.setText(null);
                    bvh.mItemBookIntroductionHead.setText(null);
                    bvh.mItemBookCoverHead.setOnClickListener(null);
                    bvh.mItemRV.setVisibility(View.GONE);
                }
                break;
            case BOOK_CITY_ITEM_TYPE_VERTICAL:
                final VerticalViewHolder vvh = (VerticalViewHolder) holder;
                vvh.mItem = mValues.get(position);
                vvh.mItemName.setText(vvh.mItem.tagName);
                vvh.mItemMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(vvh.mItem);
                        }
                    }
                });
                // Vertical rows show every book returned by transformationHotSaleBook in a linear
                // hot-sale list.
                vvh.mItemRV.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
                vvh.mItemRV.setAdapter(new HotSellListAdapter(vvh.mItem.transformationHotSaleBook(), fragment.getActivity()));

                break;
            case BOOK_CITY_ITEM_TYPE_HEADER:
                // Header content is supplied whole through setHeaderView, so there is nothing to
                // bind.
                break;
            case BOOK_CITY_ITEM_TYPE_HORIZONTAL:
            default:
                final HorizontalViewHolder hvh = (HorizontalViewHolder) holder;
                hvh.mItem = mValues.get(position);
                hvh.mItemName.setText(hvh.mItem.tagName);
                // Rows with isStatic == 1 hide "more"; visibility is set on every bind so a
                // recycled holder does not keep the old state.
                hvh.mItemMore.setVisibility(hvh.mItem.isStatic == 1 ? View.GONE : View.VISIBLE);
                hvh.mItemMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onListFragmentInteraction(hvh.mItem);
                        }
                    }
                });
                manager = new GridLayoutManager(fragment.getActivity(), 3);
                hvh.mItemRV.setLayoutManager(manager);
                // Only the first three books are passed; shorter lists pass as they are, and an
                // empty list gives an empty grid.
                hvh.mItemRV.setAdapter(new BookCityHorizontalAdapter(
                        hvh.mItem.bookList.size() > 3 ? hvh.mItem.bookList.subList(0, 3) : hvh.mItem.bookList,
                        mListener));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header when it is set.
        return headerView == null ? mValues.size() : mValues.size() + 1;
    }

    /**
     * Stores the header and notifies position 0; getItemCount and getItemViewType read headerView
     * directly, so they change at once.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyItemChanged(0);
    }

    /**
     * Appends to the existing rows and refreshes the whole list; null is ignored. To replace the
     * rows, call clear first, as setBookCityInfo does.
     */
    public void addAll(List<BookCityInfo> bookCityInfos) {
        if (bookCityInfos != null) {
            mValues.addAll(bookCityInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Notifies only when there was something to remove.
     */
    public void clear() {
        if (!mValues.isEmpty()) {
            mValues.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Wraps headerView as given; the header layout is never inflated here.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row with a title, a "more" link and a nested grid, found by the ids below; mItem is the row
     * last bound to the holder.
     */
    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        public final TextView mItemName;
        public final TextView mItemMore;
        public final RecyclerView mItemRV;
        public BookCityInfo mItem;

        public HorizontalViewHolder(View itemView) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.fragment_book_city_item_name);
            mItemMore = (TextView) itemView.findViewById(R.id.fragment_book_city_item_more);
            mItemRV = (RecyclerView) itemView.findViewById(R.id.fragment_book_city_item_horizontal_rv);
        }
    }

    /**
     * Adds the head-book views; it inherits the horizontal lookups, so the blend layout must also
     * contain the name, more and horizontal_rv ids.
     */
    public class BlendViewHolder extends HorizontalViewHolder {
        public final SimpleDraweeView mItemBookCoverHead;
        public final TextView mItemBookNameHead;
        public final TextView mItemBookAuthorHead;
        public final TextView mItemBookIntroductionHead;

        public BlendViewHolder(View itemView) {
            super(itemView);
            mItemBookCoverHead = (SimpleDraweeView) itemView.findViewById(R.id.fragment_book_city_item_head_img);
            mItemBookNameHead = (TextView) itemView.findViewById(R.id.fragment_book_city_item_head_name);
            mItemBookAuthorHead = (TextView) itemView.findViewById(R.id.fragment_book_city_item_head_author);
            mItemBookIntroductionHead = (TextView) itemView.findViewById(R.id.fragment_book_city_item_head_introduction);
        }
    }

    /**
     * Same shape as HorizontalViewHolder, but the nested list is found by the
     * fragment_book_city_item_rv id.
     */
    public class VerticalViewHolder extends RecyclerView.ViewHolder {
        public final TextView mItemName;
        public final TextView mItemMore;
        public final RecyclerView mItemRV;
        public BookCityInfo mItem;

        public VerticalViewHolder(View itemView) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.fragment_book_city_item_name);
            mItemMore = (TextView) itemView.findViewById(R.id.fragment_book_city_item_more);
            mItemRV = (RecyclerView) itemView.findViewById(R.id.fragment_book_city_item_rv);
        }
    }

    /**
     * onListFragmentInteraction fires for a row's "more" link, onListClickListener for a single
     * book tapped inside a row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(BookCityInfo item);

        void onListClickListener(BookCityInfo.BookCityDetailInfo item);
    }
}
