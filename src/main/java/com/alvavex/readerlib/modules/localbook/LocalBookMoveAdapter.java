package com.alvavex.readerlib.modules.localbook;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.bean.FolderInfo;

import java.util.List;

/**
 * The folders that selected local books can be moved into, one row per folder. Each row's view is
 * handed to the OnItemClickListener when it is bound, with its position in the folder list, so
 * that the caller sets the row's own click handler.
 */
public class LocalBookMoveAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<FolderInfo> mFolderInfos;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LocalBookMoveAdapter(Context context, List<FolderInfo> folderInfos) {
        mContext = context;
        mFolderInfos = folderInfos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Rows bound before the listener came get it now.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(mContext);
        int horizontal = ScreenUtils.dp2px(mContext, 20);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dp2px(mContext, 48)));
        name.setPadding(horizontal, 0, horizontal, 0);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        return new FolderViewHolder(name);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder viewHolder = (FolderViewHolder) holder;
        viewHolder.name.setText(mFolderInfos.get(position).folderName);
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(viewHolder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        return mFolderInfos == null ? 0 : mFolderInfos.size();
    }

    private static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView name;

        FolderViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
