/*
 * Shows the bookshelf as a fixed first cell for adding local books, followed by one cell per
 * BookRackInfo. Adapter position p maps to list index p - 1, and the first cell passes a null book
 * to the click and long-click listeners. setDel turns delete mode on or off and starts a fresh
 * SparseBooleanArray of checked adapter positions. select toggles entries in it, getSelects maps
 * them back to books, and getSelectSize counts them. select and getSelects read checkStates
 * directly, so they need delete mode to be on.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.i.RecyclerOnItemLongClickListener;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的书籍列表adapter 以及是否有可删除功能和全选功能
 */
public class MyBooksAdapter extends RecyclerView.Adapter {

    private Context mContext;

    private RecyclerOnItemClickListener mOnItemClickListener;

    private RecyclerOnItemLongClickListener mOnItemLongClickListener;
    /**
     * 数据集
     */
    private List<BookRackInfo> bookRackInfos = new ArrayList<>();

    /**
     * Number of fixed cells placed before the books. getItemCount and getSelects add it, and the
     * bind path offsets the list index by position - 1, which matches this value of 1.
     */
    public static final int DEFAULT_ITEM_COUNT = 1;

    /**
     * 是否可删除
     */
    private boolean isDel;
    /**
     * 选中的Item
     */
    private SparseBooleanArray checkStates;

    public MyBooksAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflating with a null parent means the item layout's root layout parameters are not
        // applied from a parent.
        RecyclerView.ViewHolder viewHolder =
                new ViewHolder(View.inflate(mContext, R.layout.adapter_my_books_item,
                        null));
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final BookRackInfo bookRackInfo;
        // Position 0 is the add-local-books cell. Only the folder image stays visible, and
        // bookRackInfo stays null for the click handlers.
        if (position == 0) {
            bookRackInfo = null;
            //本地添加按钮
            viewHolder.myBooksItemFolder.setVisibility(View.VISIBLE);
            viewHolder.myBooksItemFolder.setBackgroundResource(R.mipmap.img_floder_local);
            viewHolder.myBooksItemCover.setVisibility(View.GONE);
            viewHolder.myBooksItemReadContainer.setVisibility(View.GONE);
            viewHolder.myBooksItemBox.setVisibility(View.GONE);
            viewHolder.myBooksItemBookName.setVisibility(View.GONE);

        } else {
            // For example, position 3 shows bookRackInfos.get(2).
            bookRackInfo = bookRackInfos.get(position - 1);
            viewHolder.myBooksItemFolder.setVisibility(View.GONE);
            viewHolder.myBooksItemCover.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bookRackInfo.coverUrl)) {
                FrescoUtil.ImageLoader(viewHolder.myBooksItemCover, bookRackInfo.coverUrl);
            } else {
                FrescoUtil.ImageLoader(viewHolder.myBooksItemCover, R.mipmap.book_cover);
            }
            // The label shows readNum as it is, followed by a percent sign. Adding 0.5 before the
            // int cast rounds a fractional value to the nearest whole percent for the progress
            // bar.
            if (bookRackInfo.readNum > 0) {//阅读过
                viewHolder.myBooksItemNumber.setText(mContext.getString(R.string.bookshelf_read)
                        + String.valueOf(bookRackInfo.readNum) + "%");
                viewHolder.myBooksItemProgress.setProgress((int) (bookRackInfo.readNum + 0.5));
            } else {//未读
                viewHolder.myBooksItemNumber.setText(mContext.getString(R.string.bookshelf_unread));
                viewHolder.myBooksItemProgress.setProgress(0);
            }
            viewHolder.myBooksItemReadContainer.setVisibility(View.VISIBLE);
            // Checkbox visibility follows delete mode on each bind because holders are reused
            // between cells.
            if (isDel) {
                viewHolder.myBooksItemBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.myBooksItemBox.setVisibility(View.GONE);
            }
            // checkStates is keyed by adapter position, not list index. When delete mode is off,
            // the box keeps its last checked state but stays hidden.
            if (checkStates != null) {
                viewHolder.myBooksItemBox.setChecked(checkStates.get(position));
            }
            viewHolder.myBooksItemBookName.setVisibility(View.VISIBLE);
            viewHolder.myBooksItemBookName.setText(bookRackInfo.bookName);
        }
        // Listeners are attached only if they were set before this bind. The handlers capture this
        // bind's position and book.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder, bookRackInfo, position);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemLongClickListener.onItemLongClick(viewHolder, bookRackInfo, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size because of the add cell, so an empty shelf still shows one
        // item.
        return bookRackInfos.size() + DEFAULT_ITEM_COUNT;
    }


    /**
     * One holder type serves both the add cell and book cells, and binding switches which views
     * are visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView myBooksItemFolder;
        private SimpleDraweeView myBooksItemCover;
        private ViewGroup myBooksItemReadContainer;
        private ProgressBar myBooksItemProgress;
        private TextView myBooksItemNumber;
        private TextView myBooksItemBookName;
        private CheckBox myBooksItemBox;

        public ViewHolder(View itemView) {
            super(itemView);
            myBooksItemFolder = (ImageView) itemView.findViewById(R.id.my_books_item_folder);
            myBooksItemCover = (SimpleDraweeView) itemView.findViewById(R.id.my_books_item_cover);
            myBooksItemReadContainer = (ViewGroup) itemView.findViewById(R.id.my_books_item_read_container);
            myBooksItemProgress = (ProgressBar) itemView.findViewById(R.id.my_books_item_progress);
            myBooksItemNumber = (TextView) itemView.findViewById(R.id.my_books_item_number);
            myBooksItemBookName = (TextView) itemView.findViewById(R.id.my_books_item_book_name);
            myBooksItemBox = (CheckBox) itemView.findViewById(R.id.my_books_item_box);
        }
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(RecyclerOnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    /**
     * 设置状态
     *
     * @param del
     */
    public void setDel(boolean del) {
        // Turning delete mode on always starts with nothing checked, and turning it off discards
        // the checks. The full rebind then shows or hides every checkbox.
        isDel = del;
        if (isDel) {
            checkStates = new SparseBooleanArray();
        } else {
            checkStates = null;
        }
        notifyDataSetChanged();
    }

    public boolean isDel() {
        return isDel;
    }

    public void clear() {
        // Notifies only when rows were actually removed.
        if (!bookRackInfos.isEmpty()) {
            bookRackInfos.clear();
            notifyDataSetChanged();
        }
    }

    public void addAll(List<BookRackInfo> bookRackInfos) {
        // A null or empty list is ignored, with no refresh.
        if (bookRackInfos != null && !bookRackInfos.isEmpty()) {
            this.bookRackInfos.addAll(bookRackInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * 选中状态
     *
     * @param pos
     */
    public void select(int pos) {
        // Unchecking deletes the key instead of storing false, so checkStates.size() equals the
        // number checked, which getSelectSize relies on. The full rebind then refreshes the
        // visible checkboxes.
        if (checkStates.get(pos)) {
            checkStates.delete(pos);
        } else {
            checkStates.put(pos, true);
        }
        notifyDataSetChanged();
    }

    /**
     * This collects the checked books by reading key i + DEFAULT_ITEM_COUNT for data index i.
     */
    public List<BookRackInfo> getSelects() {
        List<BookRackInfo> bis = new ArrayList<>();
        for (int i = 0; i < bookRackInfos.size(); i++) {
            if (checkStates.get(i + DEFAULT_ITEM_COUNT)) {
                bis.add(bookRackInfos.get(i));
            }
        }
        // Logs the selected books through YLLog under the tag "debug".
        YLLog.e("debug", bis.toString());
        return bis;
    }

    public int getSelectSize() {
        // Returns 0 outside delete mode, because checkStates is null then.
        return checkStates == null ? 0 : checkStates.size();
    }

}
