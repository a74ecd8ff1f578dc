/*
 * Shows a folder's local book files and subfolders, and tracks which files the user picks to add
 * to the shelf. Each row is bound from mFileBeanList. A tap on a folder goes to the item-click
 * listener. A tap on a file not yet added flips its isSelect flag, updates currentCount and
 * mFileBeanMap, and tells the all-select listener whether currentCount equals count. count starts
 * as fileCount minus addCount and is replaced by addAll. clear rebases currentCount on the map
 * size, so picks made in other folders still count. Both listeners are invoked without null
 * checks, so they must be set before a file row is tapped or addAll runs.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.FileBean;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.util.LocalBookFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地书籍列表adapter
 */
public class LocalBookAdapter extends RecyclerView.Adapter {

    private Activity mContext;

    /**
     * Rows in display order. The list is public and also returned by getFileBeanList, so changes
     * made from outside do not go through this adapter's notify calls.
     */
    public List<FileBean> mFileBeanList = new ArrayList<>();

    /**
     * Selected files keyed by File. clear never empties this map, so picks from earlier folders
     * stay in it while another folder is listed.
     */
    public Map<File, FileBean> mFileBeanMap = new HashMap<>();

    private RecyclerOnItemClickListener mOnItemClickListener;

    private OnItemAllSelectListener mOnItemAllSelectListener;

    /**
     * count is how many selections mean "all selected". currentCount is the number selected so
     * far, and the two are compared after every toggle and in addAll.
     */
    private int count;
    private int currentCount;

    /**
     * For example, fileCount 10 with addCount 3 gives count 7, so selecting the 7 files not yet on
     * the shelf reports all-selected.
     */
    public LocalBookAdapter(Activity context, int addCount, int fileCount) {
        mContext = context;
        count = fileCount - addCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, R.layout.adapter_logical_book_item, null);
        return new LogicalBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LogicalBookViewHolder viewHolder = (LogicalBookViewHolder) holder;
        final FileBean fileBean = mFileBeanList.get(position);
        // Files get a type icon, a formatted size and a visible checkbox. Folders get the folder
        // icon, the number of children accepted by LocalBookFileFilter, and no checkbox.
        if (fileBean.isFile) {
            setImage(fileBean.file, viewHolder);
            viewHolder.tvSize.setText(FileUtils.getFileLength(fileBean.file.length()));
            viewHolder.ivFileSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_floder);
            File[] children = fileBean.file.listFiles(new LocalBookFileFilter());
            // listFiles returns null when the path cannot be listed, and that case is shown as 0.
            viewHolder.tvSize.setText((children == null ? 0 : children.length) + "项");
            viewHolder.ivFileSelect.setVisibility(View.GONE);
        }
        viewHolder.tvName.setText(fileBean.file.getName());
        // Files already on the shelf show a disabled checked box and ignore taps. Other rows must
        // reapply their isSelect state because the holder may be recycled from a different row.
        if (fileBean.isAdd) {//已添加到书架
            viewHolder.ivFileSelect.setBackgroundResource(R.mipmap.checkbox_on_disable);
        } else {
            setItemState(viewHolder, fileBean);
        }
        viewHolder.itemView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Checks the file on disk rather than the bean's isFile flag to decide between
                // navigating into a folder and toggling a file.
                if (fileBean.file.isDirectory()) {//文件夹点击
                    mOnItemClickListener.onItemClick(viewHolder, fileBean.file, position);
                } else {//文件点击
                    if (!fileBean.isAdd) {
                        fileBean.isSelect = !fileBean.isSelect;
                        setItemState(viewHolder, fileBean);
                        if (fileBean.isSelect) {//确认选中
                            currentCount++;
                            mFileBeanMap.put(fileBean.file, fileBean);
                        } else {
                            // The guard keeps currentCount from going below zero. Map.remove(key,
                            // value) deletes the entry only while the file is still mapped to this
                            // same bean.
                            if (currentCount > 0) {
                                currentCount--;
                                mFileBeanMap.remove(fileBean.file, fileBean);
                            }
                        }
                        //判断是否全选
                        if (currentCount == count) {
                            // The result is reported on every toggle. With count 7, the seventh
                            // selection sends true, and deselecting any one of them drops
                            // currentCount to 6 and sends false.
                            mOnItemAllSelectListener.onAllSelect(true);
                        } else {
                            mOnItemAllSelectListener.onAllSelect(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Picks the checked or unchecked box image from isSelect. It is used both on bind and right
     * after a tap.
     */
    private void setItemState(LogicalBookViewHolder viewHolder, FileBean fileBean) {
        if (fileBean.isSelect) {
            viewHolder.ivFileSelect.setBackgroundResource(R.mipmap.checkbox_on);
        } else {
            viewHolder.ivFileSelect.setBackgroundResource(R.mipmap.checkbox_off);
        }
    }

    /**
     * 设置文件及标题类型
     *
     * @param file
     */
    private void setImage(File file, LogicalBookViewHolder viewHolder) {
        // Suffix matching is case-sensitive and has no final else, so a name that matches no
        // suffix leaves ivFileType's background as it was.
        if (file.getName().endsWith(".txt")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_txt);
        } else if (file.getName().endsWith(".epub")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_epub);
        } else if (file.getName().endsWith(".pdf")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_pdf);
        } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_ppt);
        } else if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_word);
        } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
            viewHolder.ivFileType.setBackgroundResource(R.mipmap.icon_excel);
        }
    }

    @Override
    public int getItemCount() {
        return mFileBeanList.size();
    }

    public void setOnItemClickListener(RecyclerOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 全选接口
     */
    public interface OnItemAllSelectListener {
        void onAllSelect(boolean allSelect);
    }

    public void setOnItemAllSelectListener(OnItemAllSelectListener onItemAllSelectListener) {
        mOnItemAllSelectListener = onItemAllSelectListener;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public List<FileBean> getFileBeanList() {
        return mFileBeanList;
    }

    /**
     * Empties the rows and sets count to 0. currentCount becomes the number of files still held in
     * mFileBeanMap, so earlier selections keep counting.
     */
    public void clear() {
        count = 0;
        mFileBeanList.clear();
        currentCount = mFileBeanMap.size();
        notifyDataSetChanged();
    }

    /**
     * Takes count from the caller and reports all-select at once. For example, after clear leaves
     * 2 files mapped, a count of 2 sends true.
     */
    public void addAll(List<FileBean> fileBeanList, int count) {
        this.count = count;
        mFileBeanList.addAll(fileBeanList);
        notifyDataSetChanged();
        if (currentCount == count) {
            mOnItemAllSelectListener.onAllSelect(true);
        } else {
            mOnItemAllSelectListener.onAllSelect(false);
        }
    }

    /**
     * Holds the four views of adapter_logical_book_item so that binding does not repeat the
     * lookups.
     */
    private static class LogicalBookViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivFileType;
        private ImageView ivFileSelect;
        private TextView tvName;
        private TextView tvSize;

        public LogicalBookViewHolder(View view) {
            super(view);
            ivFileType = (ImageView) view.findViewById(R.id.iv_logical_book_item);
            ivFileSelect = (ImageView) view.findViewById(R.id.iv_logical_book_select);
            tvName = (TextView) view.findViewById(R.id.tv_logical_book_name);
            tvSize = (TextView) view.findViewById(R.id.tv_logical_book_size);
        }
    }
}
