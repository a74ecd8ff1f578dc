/*
 * Shows the local bookshelf as one RecyclerView list in which folder rows come first and book rows
 * follow. Both row kinds use one layout, and each bind shows either its folder section or its book
 * section. Adapter positions below the folder count map to mFolderInfos, and the remaining
 * positions map to mBookRackInfos after that count is subtracted; getFilePosition applies the same
 * shift for selection. In delete state each row shows a checkbox, and checking it records the book
 * in isSelected and selectBookRackInfos, then calls back into LocalBookActivity, which mContext
 * must be. The click and long-click listeners are invoked during bind, so the host can attach
 * handlers to each row view.
 */
package com.alvavex.readerlib.modules.localbook;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.FolderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalBookAdapter extends RecyclerView.Adapter {
    private static final int IMG_WIDTH = 100;
    private static final int IMG_HEIGHT = 132;
    private Context mContext;
    private List<BookRackInfo> mBookRackInfos;
    private List<FolderInfo> mFolderInfos;
    /**
     * Books that live inside folders; this list is scanned on each folder bind to count that
     * folder's contents.
     */
    private final List<BookRackInfo> mFolderBookRackInfos;
    /**
     * When true, the list is in delete/select state: checkboxes are shown and their state is
     * restored from isSelected.
     */
    private boolean isState = false;
    /**
     * Checked state is keyed by book index (adapter position minus folder count), not by adapter
     * position, so folder rows give negative keys.
     */
    private  HashMap<Integer, Boolean> isSelected;
    private OnItemClickListener onItemClickListener;
    private  OnLongClickListener onLongClickListener;
    //选中的bookrackinfo
    private List<BookRackInfo> selectBookRackInfos;

    public List<BookRackInfo> getSelectInfos(){
        return selectBookRackInfos;
    }

    public void clearSelect() {
        selectBookRackInfos.clear();
        isSelected.clear();
    }

    /**
     * Returns the folder count recorded by the most recent onBindViewHolder call, so it stays 0
     * until a row has been bound.
     */
    public int getFolderNumble() {
        return folderNumble;
    }

    private int folderNumble;

    public List<BookRackInfo> getmBookRackInfos() {
        return mBookRackInfos;
    }

    public List<FolderInfo> getmFolderInfos() {
        return mFolderInfos;
    }

    //文件夹中的图书
    private List<BookRackInfo> mCurrentFolderBook = new ArrayList<>();
    private int checkNum;

    /**
     * The lists are stored by reference, so the caller must notify the adapter after changing
     * them; getItemCount treats a null folder or book list as empty.
     */
    public LocalBookAdapter(Context context, final List<FolderInfo> folderInfos, final List<BookRackInfo> bookRackInfos, final List<BookRackInfo> inFolderBookRackInfos, boolean state) {
        mContext = context;
        mBookRackInfos = bookRackInfos;
        mFolderInfos = folderInfos;
        mFolderBookRackInfos = inFolderBookRackInfos;
        isSelected = new HashMap<Integer, Boolean>();
        selectBookRackInfos = new ArrayList<>();
        isState = state;


    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocalBookAdapter.ViewHolder viewHolder = new LocalBookAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recy_local_book, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int postion) {
        //设置条目的点击事件
        final ViewHolder viewHolder = (ViewHolder) holder;
        //选择监听器
        viewHolder.deleteCb.setVisibility(isState ? View.VISIBLE : View.GONE);
        if (isState && postion == checkNum) {
        }
        // The tag holds the adapter position as a string, so handlers can read back which row a
        // view shows.
        viewHolder.itemView.setTag(postion + "");
        // This callback runs on every bind, not on a click; the listener is handed the row view so
        // it can install its own click handler.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(viewHolder.itemView, postion);
        if (onLongClickListener != null)
            onLongClickListener.onLongClick(this, viewHolder, postion);
        // A fresh listener is set before setChecked, so a recycled holder's old listener, bound to
        // another position, does not fire. When the state changes, setChecked below fires this new
        // one, which calls add or remove and refreshes the activity.
        viewHolder.deleteCb.setOnCheckedChangeListener(new LocalBookAdapter.onCbCheck(postion));
        if (isState) {
            // A missing map entry counts as unchecked. The lookup uses the book index: with 2
            // folders, position 5 reads key 3.
            viewHolder.deleteCb.setChecked(isSelected.get(getFilePosition(postion)) == null ? false : isSelected.get(getFilePosition(postion)));
        }
        // Recomputed on every bind; the next branch repeats the size for the non-empty case.
        folderNumble = mFolderInfos == null ? 0 : mFolderInfos.size();
        if (mFolderInfos != null && !mFolderInfos.isEmpty()) {
            folderNumble = mFolderInfos.size();
            // Positions 0 to size-1 are folders. With 3 folders, position 2 is the last folder and
            // position 3 is the first book.
            if (mFolderInfos.size() > postion) {
                FolderInfo folderInfo = mFolderInfos.get(postion);
                viewHolder.itemFolder.setVisibility(View.VISIBLE);
                viewHolder.itemBook.setVisibility(View.GONE);
                viewHolder.folderName.setText(folderInfo.folderName);

                //取出文件夹中的图书
                for (BookRackInfo bri : mFolderBookRackInfos) {
                    if (bri.belongLocalFolder == folderInfo.bookBelongId) {
                        mCurrentFolderBook.add(bri);
                    }
                }
                // A folder with no matching books is deleted from the LiteOrm database during
                // binding; its row is still drawn this pass, with count 0.
                if (mCurrentFolderBook.isEmpty()) RApplication.getLiteOrm().delete(folderInfo);

                viewHolder.count.setText(mCurrentFolderBook.size() + "");
                mCurrentFolderBook.clear();
                // Returning here skips the book branch, so folder rows never read mBookRackInfos.
                return;
            }
        }

        if (mBookRackInfos != null && !mBookRackInfos.isEmpty()) {
            // Shifts into the book list: with 3 folders, position 4 gives book index 1.
            BookRackInfo bookRackInfo = mBookRackInfos.get(postion - folderNumble);
            viewHolder.itemFolder.setVisibility(View.GONE);
            viewHolder.itemBook.setVisibility(View.VISIBLE);
            // An empty or null name clears both text views, so a recycled row does not keep an
            // older title.
            if (!TextUtils.isEmpty(bookRackInfo.bookName)) {
                viewHolder.bookName.setText(bookRackInfo.bookName);
                viewHolder.onBookCoverBookName.setText(bookRackInfo.bookName);
            } else {
                viewHolder.bookName.setText("");
                viewHolder.onBookCoverBookName.setText("");
            }
            viewHolder.bookType.setText(bookRackInfo.author);
        }

    }

    @Override
    public int getItemCount() {
        // The count is folders plus books; a null list adds nothing.
        int i = 0;
        if (mFolderInfos != null) {
            i = mFolderInfos.size();
        }
        if (mBookRackInfos != null)
            i += mBookRackInfos.size();
        return i;
    }


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        onItemClickListener = itemClickListener;

    }

    public void setOnLongClickListener(OnLongClickListener itemLongClickListener) {
        onLongClickListener = itemLongClickListener;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Also stores the flag under "isDelState" in shared preferences, and rebinds every row so the
     * checkboxes show or hide.
     */
    public void setIsState(boolean isState) {
        this.isState = isState;
        SharedPreferencesHelper.setSharedBoolean("isDelState", isState);
        notifyDataSetChanged();
    }

    /**
     * Turns an adapter position into a book index by subtracting the folder count: 4 with 3
     * folders gives 1. Without a folder list, the position is returned unchanged.
     */
    private int getFilePosition(int p) {
        //减去文件夹的位置
        int pos = 0;
        if (mFolderInfos != null) {
            pos = p - mFolderInfos.size();
        } else {
            pos = p;
        }
        return pos;
    }

    /**
     * Always records false in the map; the selected-book list is touched only for non-negative
     * indices, so folder rows affect only the map.
     */
    private void remove(int pos) {
        isSelected.put(pos, false);
        if (pos >= 0)
            selectBookRackInfos.remove(mBookRackInfos.get(pos));
    }

    /**
     * Records true and adds the book at most once, since contains guards against duplicates. The
     * activity callback runs even for negative (folder) indices.
     */
    private void add(int pos) {
        isSelected.put(pos, true);
        if (pos >= 0 && !selectBookRackInfos.contains(mBookRackInfos.get(pos)))
            selectBookRackInfos.add(mBookRackInfos.get(pos));
        //有图书被选中
        ((LocalBookActivity) mContext).folderAndDelEn();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView bookName;
        private TextView onBookCoverBookName;
        private TextView folderName;
        private TextView count;

        private TextView bookType;
        private CheckBox deleteCb;

        private RelativeLayout itemFolder;
        private RelativeLayout itemBook;

        public ViewHolder(View itemView) {
            super(itemView);
            itemBook = (RelativeLayout) itemView.findViewById(R.id.item_book);
            itemFolder = (RelativeLayout) itemView.findViewById(R.id.item_folder);
            bookType = (TextView) itemView.findViewById(R.id.book_type);
            bookName = (TextView) itemView.findViewById(R.id.local_bookname);
            onBookCoverBookName = (TextView) itemView.findViewById(R.id.on_bookcover_bookname);
            deleteCb = (CheckBox) itemView.findViewById(R.id.delete_checkbox);
            count = (TextView) itemView.findViewById(R.id.count);
            folderName = (TextView) itemView.findViewById(R.id.folder_name);

        }

        /**
         * Selects a row from its adapter position without touching the checkbox, converting the
         * position to a book index first.
         */
        public void setCheckBox(int position) {
            add(getFilePosition(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        /**
         * Also receives the adapter and the holder, so a handler can attach a long-click to
         * holder.itemView and call setCheckBox.
         */
        void onLongClick(LocalBookAdapter adapter, ViewHolder holder, int position);
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public class onCbCheck implements CompoundButton.OnCheckedChangeListener {
        int pos = 0;

        public onCbCheck(int position) {
            // Converted once at construction, so the listener keeps the book index of the position
            // it was bound for.
            pos = getFilePosition(position);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // After every toggle updates the selection, the activity is refreshed with (true,
            // false).
            if (isChecked) {
                add(pos);
            } else {
                remove(pos);
            }
            ((LocalBookActivity) mContext).refresh(true, false);
        }
    }
}
