/*
 * Shows the books of a single folder in a RecyclerView, one book per row with no folder rows.
 * Adapter position therefore equals the index in mBookRackInfos and the key in isSelected. In
 * delete state each row's checkbox toggles the book in isSelected and selectBookRackInfos, then
 * calls back into LocalBookFolderActivity, which mContext must be. The click and long-click
 * listeners are called during bind so the host can attach handlers to each row, and the format
 * label comes from bookType, chosen by the book's fileFormat.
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
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalBookFolderAdapter extends RecyclerView.Adapter {
    private static final int IMG_WIDTH = 100;
    private static final int IMG_HEIGHT = 132;

    private Context mContext;
    private List<BookRackInfo> mBookRackInfos;
    private boolean isState = false;
    private  HashMap<Integer, Boolean> isSelected;
    private OnItemClickListener onItemClickListener;
    private  OnLongClickListener onLongClickListener;
    //选中的bookrackinfo
    private List<BookRackInfo> selectBookRackInfos;
    /**
     * 电子书扩展类型   1.txt ，2.epub，3.word，4.excel，5.pdf，6.PPT
     */
    private String[] bookType = {"txt", "epub", "word", "excel", "pdf", "ppt"};



    public List<BookRackInfo> getSelectInfos(){
        return selectBookRackInfos;
    }
    public void clearSelect() {
        selectBookRackInfos.clear();
        isSelected.clear();
    }


    public List<BookRackInfo> getmBookRackInfos() {
        return mBookRackInfos;
    }


    /**
     * The book list must not be null, since getItemCount reads its size without a check.
     */
    public LocalBookFolderAdapter(Context context, final List<BookRackInfo> bookRackInfos,boolean state) {
        mContext = context;
        mBookRackInfos = bookRackInfos;
        isSelected = new HashMap<>();
        selectBookRackInfos = new ArrayList<>();
        isState = state;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LocalBookFolderAdapter.ViewHolder viewHolder = new LocalBookFolderAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recy_local_book, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int postion) {
        //设置条目的点击事件
        final ViewHolder viewHolder = (ViewHolder) holder;
        //选择监听器
        viewHolder.deleteCb.setVisibility(isState ? View.VISIBLE : View.GONE);
        // Stores the position as text on the row view so handlers can read it back.
        viewHolder.itemView.setTag(postion+"");
        // Invoked on every bind rather than on a click; it hands the row view to the host, which
        // can set its click handler there.
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(viewHolder.itemView, postion);
        if (onLongClickListener != null)
            onLongClickListener.onLongClick(viewHolder, postion);
        // The listener is replaced before setChecked, so a recycled row does not report to its
        // earlier position. setChecked then fires this listener when the state differs, which
        // updates the selection and refreshes the activity.
        viewHolder.deleteCb.setOnCheckedChangeListener(new onCbCheck(postion));
        if (isState){
            // Keys here are plain positions, and an absent entry means unchecked.
            viewHolder.deleteCb.setChecked(isSelected.get(postion) == null ? false : isSelected.get(postion));
        }

        if (mBookRackInfos != null && !mBookRackInfos.isEmpty()) {
            BookRackInfo bookRackInfo = mBookRackInfos.get(postion);
            if (!TextUtils.isEmpty(bookRackInfo.bookName)) {
                viewHolder.bookName.setText(bookRackInfo.bookName);
                viewHolder.onBookCoverBookName.setText(bookRackInfo.bookName);
            } else {
                viewHolder.bookName.setText("");
                viewHolder.onBookCoverBookName.setText("");
            }
            // fileFormat 2 displays "epub"; a value outside 1 to 6 throws
            // ArrayIndexOutOfBoundsException.
            viewHolder.bookType.setText("" + bookType[bookRackInfo.fileFormat-1]);
        }


    }

    @Override
    public int getItemCount() {

        // Reads the list without a null check, so a null list fails here.
        return mBookRackInfos.size();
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
     * Persists the flag under "isDelState" and rebinds all rows so the checkboxes appear or
     * vanish.
     */
    public void setIsState(boolean isState) {
        this.isState = isState;
        SharedPreferencesHelper.setSharedBoolean("isDelState",isState);
        notifyDataSetChanged();
    }


    /**
     * Marks the position unchecked and drops that book from the selected list.
     */
    private void remove(int pos) {
        isSelected.put(pos, false);
        if (pos >= 0)
            selectBookRackInfos.remove(mBookRackInfos.get(pos));
    }

    /**
     * Marks the position checked, adds the book only if it is not already present, then tells the
     * activity a book is selected.
     */
    private void add(int pos) {
        isSelected.put(pos, true);
        if (pos >= 0 && !selectBookRackInfos.contains(mBookRackInfos.get(pos)))
            selectBookRackInfos.add(mBookRackInfos.get(pos));
        //有图书被选中
        ((LocalBookFolderActivity)mContext).folderAndDelEn();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView bookName;
        private TextView onBookCoverBookName;

        private TextView bookType;
        private CheckBox deleteCb;


        public ViewHolder(View itemView) {
            super(itemView);

            bookType = (TextView) itemView.findViewById(R.id.book_type);
            bookName = (TextView) itemView.findViewById(R.id.local_bookname);
            onBookCoverBookName = (TextView) itemView.findViewById(R.id.on_bookcover_bookname);
            deleteCb = (CheckBox) itemView.findViewById(R.id.delete_checkbox);
        }

        /**
         * Selects the book at this position without going through the checkbox, which lets a
         * long-press handler start a selection.
         */
        public void setCheckBox(int position) {
            add(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnLongClickListener {
        /**
         * Unlike the main list's listener, this one receives no adapter, only the holder and the
         * position.
         */
        void onLongClick(ViewHolder holder, int position);
    }

    public class onCbCheck implements CompoundButton.OnCheckedChangeListener {
        int pos = 0;

        public onCbCheck(int position) {
            pos = position;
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
            ((LocalBookFolderActivity) mContext).refresh(true, false);
        }
    }
}
