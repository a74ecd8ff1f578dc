/*
 * Lists reading notes as rows with a chapter title, the elapsed time, the quoted text and, when
 * present, the reader's own thought, and reports taps and long presses by adapter position. It
 * works directly on the caller's list: remove() deletes from it and notifies RecyclerView.
 * Rebinding the rows after the removed one keeps each row's captured position in line with the
 * list. Both listeners are called without a null check, so they must be set before any row is
 * tapped or long-pressed.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.util.CreateTimeUtils;

import java.util.List;
import java.util.Locale;

public class NoteRecycleAdapter extends RecyclerView.Adapter {

    private List<ReadNoteInfo> mReadNoteInfoList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Created on the first bind and shared by every row after it.
     */
    private CreateTimeUtils mCreateTimeUtils;

    public NoteRecycleAdapter(Context context, List<ReadNoteInfo> noteBeanList) {
        mContext = context;
        mReadNoteInfoList = noteBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout
                .catalogue_book_notes, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        ReadNoteInfo noteBean = mReadNoteInfoList.get(position);

        // The chapter title uses the form '第N章' in every locale.
        viewHolder.bookTitle.setText("第" + noteBean.chapterSerialNumber + "章");
        if (mCreateTimeUtils == null) {
            mCreateTimeUtils = new CreateTimeUtils();
        }
        viewHolder.addTime.setText(mCreateTimeUtils.getTimeElapse(noteBean.modifyTime));
        // Empty or null quoted text clears the field, so a recycled row shows nothing from its
        // earlier note.
        if (!TextUtils.isEmpty(noteBean.originalContent)) {
            Locale.getDefault().getLanguage();
            // Only when the default language is zh are tabs, carriage returns and line feeds
            // removed, joining a multi-line quote into one line; other languages keep the text as
            // is.
            if (Locale.getDefault().getLanguage().equals("zh")) {
                viewHolder.bookContent.setText(noteBean.originalContent.replaceAll("\\t|\\r|\\n",
                        ""));

            } else {
                viewHolder.bookContent.setText(noteBean.originalContent);

            }
        } else {
            viewHolder.bookContent.setText("");
        }
        // The note line shows only when the note has a thought, and GONE removes its space so rows
        // without one are shorter. The same zh-only removal of tabs and line breaks applies to the
        // thought.
        if (!TextUtils.isEmpty(noteBean.noteThought)) {
            viewHolder.noteLine.setVisibility(View.VISIBLE);
            if (Locale.getDefault().getLanguage().equals("zh")) {
                viewHolder.noteContent.setText(noteBean.noteThought.replaceAll("\\t|\\r|\\n", ""));
            } else {
                viewHolder.noteContent.setText(noteBean.noteThought);
            }
        } else {
            viewHolder.noteLine.setVisibility(View.GONE);
        }
        // The note object is kept on the row view, so a handler that has only the view can reach
        // it.
        viewHolder.itemView.setTag(noteBean);
        // position is fixed when the row binds; remove() rebinds the later rows so these captured
        // values shift with the list.
        viewHolder.itemView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                onItemClickListener.onItemClick(v, position);
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClickListener.onItemLongClick(v, position);
                //返回 true 表示消耗了事件
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mReadNoteInfoList.size();
    }

    /**
     * Deletes the note and updates the rows. For example, with 4 notes, remove(0) leaves 3 and
     * marks positions 0 to 2 changed, so their listeners are rebound with new positions. An index
     * outside 0 to size-1 makes List.remove throw before any notification.
     */
    public void remove(int position) {
        mReadNoteInfoList.remove(position);

        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mReadNoteInfoList.size() - position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView bookTitle;
        private TextView addTime;
        private View noteLine;
        private TextView bookContent;
        private TextView noteContent;

        public ViewHolder(View itemView) {
            super(itemView);
            bookTitle = (TextView) itemView.findViewById(R.id.book_title);
            addTime = (TextView) itemView.findViewById(R.id.note_add_time);
            bookContent = (TextView) itemView.findViewById(R.id.note_book_content);
            noteContent = (TextView) itemView.findViewById(R.id.note_content);
            noteLine = itemView.findViewById(R.id.note_line);
        }
    }
}
