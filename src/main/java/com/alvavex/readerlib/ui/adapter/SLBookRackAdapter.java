/*
 * Binds one page of a bookshelf grid. On page 0 an extra first cell is the local-library folder:
 * it shifts every book down by one, is reported as position -1, and asks a presenter for the
 * imported-book list, whose size the presenter's callback writes into that cell's count. Other
 * cells show a book's name, reading percentage, progress bar and cover, plus a delete checkbox
 * while the delete state is on. Checking a box adds the book to a selection list that callers read
 * or clear. The click and long-click listeners are called during binding with the view or holder
 * and the data position, so callers attach the real handlers themselves.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.wujingchao.android.view.SimpleTagImageView;

public class SLBookRackAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Delete mode shows each book's checkbox and restores its checked state from the selection on
     * each bind.
     */
    private boolean isState = false;
    /**
     * This is the latest holder bound at adapter position 0 on page 0. showBookRackList writes
     * into it, so it has to be bound before that callback arrives.
     */
    private ViewHolder localViewHolder;
    private List<BookRackInfo> mBookRackInfos;
    /**
     * onCbCheck keeps this list free of duplicates, and getSelectInfos returns it as the live
     * list.
     */
    private List<BookRackInfo> selectBookRackInfos;
    /**
     * The presenter is created only on page 0, which is the only page whose bind path calls it.
     */
    private BookRackListPresenter mBookRackListPresenter;
    public static final int DEFAULT_ITEM_COUNT = 1;
   /** 加载图片的比例 */
    private final static int IMG_WIDTH = 100;
    private final static int IMG_HEIGHT = 132;
    /**
     * This page's index in the pager; 0 turns on the folder cell and the position shift.
     */
    private int page;
    private OnItemClickListener onItemClickListener;
    private OnLongClickListener onLongClickListener;

    public SLBookRackAdapter(Context context, List<BookRackInfo> bookRackInfos, boolean isState, int page) {
        this.mContext = context;
        this.mBookRackInfos = bookRackInfos;
        this.selectBookRackInfos = new ArrayList<>();
        this.isState = isState;
        this.page = page;
        if (page == 0) {
            // bookRackInfoView is a field initialiser, which runs before this constructor body, so
            // the presenter receives a non-null view.
            mBookRackListPresenter = new BookRackListPresenter(context, bookRackInfoView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.secondlev_bookrack, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (page == 0 && position == 0) {
            localViewHolder = viewHolder;
            // 第一个特殊处理(本地书库)，位置标记为 -1
            position = -1;
            // 链接与分类隐藏不显示
            viewHolder.second_tag.setVisibility(View.GONE);
            viewHolder.deleteCb.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.bookname.setVisibility(View.GONE);
            viewHolder.no_bookcover_bookname.setVisibility(View.GONE);
            viewHolder.second_book_cover.setVisibility(View.GONE);

            viewHolder.folder.setVisibility(View.VISIBLE);
            viewHolder.folder.setBackgroundResource(R.mipmap.img_floder_local);
            viewHolder.folderContentNum.setVisibility(View.VISIBLE);
            // This runs on every bind of the folder cell, and each result overwrites the count
            // shown in localViewHolder.
            mBookRackListPresenter.getLocalImportBookRackList();
            viewHolder.read_state.setVisibility(View.GONE);
        } else {
            // 其他项
            if (page == 0) {
                // The data index is the adapter position minus one, so adapter position 4 shows
                // book 3.
                position = position - 1;
            }
            final BookRackInfo bookRackInfo = mBookRackInfos.get(position);
            viewHolder.bookname.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bookRackInfo.bookName)) {
                viewHolder.bookname.setText(bookRackInfo.bookName);
            } else {
                // Clearing the name keeps a recycled holder from showing the previous book's name.
                viewHolder.bookname.setText("");
            }
            viewHolder.folderContentNum.setVisibility(View.GONE);
            viewHolder.read_state.setVisibility(View.VISIBLE);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            if (bookRackInfo.readNum > 0) {
                viewHolder.read_state.setText(mContext.getString(R.string.bookshelf_read) + String.valueOf(bookRackInfo.readNum) + "%");
                // Adding 0.5 before the int cast rounds a non-negative percentage to the nearest
                // whole number, so 42.6 + 0.5 = 43.1 gives 43. The text still shows readNum
                // unrounded.
                viewHolder.progressBar.setProgress((int) (bookRackInfo.readNum + 0.5));
            } else {
                // A readNum of zero or less counts as unread and shows an empty bar.
                viewHolder.read_state.setText(mContext.getString(R.string.bookshelf_unread));
                viewHolder.progressBar.setProgress(0);
            }
            viewHolder.second_tag.setTagText(mContext.getString(R.string.bookshelf_recommended));
            // The tag text is set, but the tag stays hidden in both the book and folder branches.
            viewHolder.second_tag.setVisibility(View.GONE);
            viewHolder.second_book_cover.setVisibility(View.VISIBLE);
            viewHolder.folder.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bookRackInfo.coverUrl)) {
                FrescoUtil.ImageLoader(viewHolder.second_book_cover, bookRackInfo.coverUrl, IMG_WIDTH, IMG_HEIGHT);
                viewHolder.no_bookcover_bookname.setVisibility(View.GONE);
            } else {
                // Without a cover URL, a bundled placeholder is loaded and the book name is
                // written over it in no_bookcover_bookname.
                FrescoUtil.ImageLoader(viewHolder.second_book_cover, R.mipmap.book_cover);
                viewHolder.no_bookcover_bookname.setVisibility(View.VISIBLE);
                viewHolder.no_bookcover_bookname.setText(bookRackInfo.bookName);
            }
            viewHolder.deleteCb.setVisibility(isState ? View.VISIBLE : View.GONE);
            // The tag carries the data index as a string.
            viewHolder.itemView.setTag("" + position);

            // The new listener is attached before the setChecked call below. The change event that
            // call fires therefore updates this book's selection, not the book a recycled holder
            // showed before.
            viewHolder.deleteCb.setOnCheckedChangeListener(new onCbCheck(bookRackInfo));
            if (isState) {
                // This brings back the selection on rebind; if the box is already in that state,
                // no change event fires.
                viewHolder.deleteCb.setChecked(selectBookRackInfos.contains(bookRackInfo));
            }
        }
        // Both listeners are called during binding, not on user input, and they receive the
        // shifted position, which is -1 for the folder cell.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(viewHolder.itemView, page, position);
        }
        if (onLongClickListener != null) {
            onLongClickListener.onLongClick(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // Page 0 has one more cell than it has books, for the folder: 5 books give 6 cells.
        return page == 0 ? mBookRackInfos.size() + 1 : mBookRackInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView folder; // 分类文件夹
        private SimpleDraweeView second_book_cover; // 书籍封面
        private TextView folderContentNum, read_state; // 分类文件夹里的书数量，书的阅读量
        private TextView no_bookcover_bookname; // 无封面数据下的书名
        private ProgressBar progressBar; // 阅读比例
        private SimpleTagImageView second_tag; // 链接&分类
        private TextView bookname;
        private CheckBox deleteCb;

        public ViewHolder(View itemView) {
            super(itemView);
            second_book_cover = (SimpleDraweeView) itemView.findViewById(R.id.second_book_cover);
            folder = (ImageView) itemView.findViewById(R.id.folder);
            folderContentNum = (TextView) itemView.findViewById(R.id.count);
            second_tag = (SimpleTagImageView) itemView.findViewById(R.id.second_tag);
            read_state = (TextView) itemView.findViewById(R.id.read_state);
            bookname = (TextView) itemView.findViewById(R.id.second_bookname);
            progressBar = (ProgressBar) itemView.findViewById(R.id.read_progress);
            no_bookcover_bookname = (TextView) itemView.findViewById(R.id.no_bookcover_bookname);
            deleteCb = (CheckBox) itemView.findViewById(R.id.delete_checkbox);
        }

        /**
         * The pager adapter uses this on long press to check the row's box, which triggers
         * onCbCheck.
         */
        public void setChecked(boolean isChecked) {
            deleteCb.setChecked(isChecked);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public interface OnItemClickListener {

        /**
         * Called once per bind with the row view, the page index and the data position (-1 for the
         * folder).
         */
        void onItemClick(View view, int page, int position);
    }

    public interface OnLongClickListener {

        /**
         * Called once per bind with the holder and the data position, so the callback can attach
         * its own long-press handler.
         */
        void onLongClick(ViewHolder viewHolder, int position);
    }

    public void setIsState(boolean isState) {
        this.isState = isState;
        // The state is also saved under "isDelState" in shared preferences, and every row is then
        // rebound to show or hide its checkbox.
        SharedPreferencesHelper.setSharedBoolean("isDelState", isState);
        notifyDataSetChanged();
    }


    /**
     * The field itself is returned, so a caller that clears or changes it changes this adapter's
     * selection.
     */
    public List<BookRackInfo> getSelectInfos() {
        return selectBookRackInfos;
    }

    public void clearSelect() {
        // Only the list is emptied; no rows are rebound here.
        selectBookRackInfos.clear();
    }

    /**
     * Each bind creates one of these for one book. A check that adds the book, or any uncheck,
     * removes or adds it and asks the hosting SLBookRackActivity to refresh. mContext must be that
     * activity, or the cast throws ClassCastException.
     */
    public class onCbCheck implements CompoundButton.OnCheckedChangeListener {

        BookRackInfo bookRackInfo;

        public onCbCheck(BookRackInfo bookRackInfo) {
            this.bookRackInfo = bookRackInfo;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!selectBookRackInfos.contains(bookRackInfo)) {
                    selectBookRackInfos.add(bookRackInfo);
                    ((SLBookRackActivity) mContext).refresh(true);
                }
            } else {
                selectBookRackInfos.remove(bookRackInfo);
                ((SLBookRackActivity) mContext).refresh(true);
            }
        }
    }

    /**
     * Presenter callback for page 0. showBookRackList writes the number of local books into the
     * folder cell held in localViewHolder.
     */
    private final BookRackListContract.IView bookRackInfoView = new BookRackListContract.IView() {

        @Override
        public void showBookRackList(List<BookRackInfo> bookRackInfoList) {
            localViewHolder.folderContentNum.setText(String.valueOf(bookRackInfoList.size()));
        }

        @Override
        public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfoList) {

        }
    };
}
