/*
 * Binds a list of FontBean items to RecyclerView rows. Each row has a logo, a selection switch, a
 * download button and a progress label. onBindViewHolder chooses which controls to show from the
 * bean's built-in id, its isExist flag and its downloadState. It skips reloading the logo when the
 * view's tag already records the same source. Callers supply the list through setData, and
 * singleChecked rewrites isChecked on every bean and rebinds all rows; clicks go to the two
 * optional listeners with the holder, bean and position.
 */
package com.alvavex.readerlib.modules.font.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.util.DisplayUtil;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.font.bean.FontBean;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    /**
     * Logo height in dp, converted to pixels with DisplayUtil.dipToPix before each logo load.
     */
    private static final int DP_IMAGE_HEIGHT = 18;

    private Context mContext;
    /**
     * Held by reference, not copied: singleChecked changes these same beans, and getData returns
     * this same list.
     */
    private List<FontBean> data;
    private OnItemClickListener mOnItemClickListener;
    private OnDownloadClickListener mOnDownloadClickListener;

    public FontAdapter(Context context) {
        mContext = context;
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout params from the item XML are not resolved against
        // the RecyclerView.
        View v = View.inflate(mContext, R.layout.item_font, null);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final FontViewHolder holder, final int position) {
        final FontBean fontBean = data.get(position);

        if (fontBean.isChecked) {
            holder.selectFont.setImageResource(R.mipmap.font_switch_on);
        } else {
            holder.selectFont.setImageResource(R.mipmap.font_switch_off);
        }

        // The tag holds the logo source last loaded successfully into this recycled view, either a
        // path String or a resource Integer. Comparing against it avoids reloading the same image
        // when a row is rebound.
        Object tagObj = holder.fontIcon.getTag();

        // A non-empty logoPath takes precedence over logoResId; with neither, no load is started.
        if(!TextUtils.isEmpty(fontBean.logoPath)){
            String tag = null;
            if(tagObj instanceof String){
                tag = (String)tagObj;
            }
            if(!fontBean.logoPath.equals(tag)){
                FrescoUtil.loadImageAutoLayoutWithHeight(holder.fontIcon,fontBean.logoPath, DisplayUtil.dipToPix(mContext,DP_IMAGE_HEIGHT),new FrescoUtil.LoadResultListener() {
                    @Override
                    public void onSuccess() {
                        // The tag is written only on success, so a failed load is tried again the
                        // next time the row binds.
                        holder.fontIcon.setTag(fontBean.logoPath);
                    }
                });
            }
        }else if(fontBean.logoResId > 0){
            // A missing or non-Integer tag counts as 0, which can never match here because this
            // branch requires logoResId > 0.
            int tag = 0;
            if(tagObj instanceof Integer){
                tag = (Integer)tagObj;
            }

            if(fontBean.logoResId != tag){
                FrescoUtil.loadImageAutoLayoutWithHeight(holder.fontIcon,fontBean.logoResId, DisplayUtil.dipToPix(mContext,DP_IMAGE_HEIGHT),new FrescoUtil.LoadResultListener() {
                    @Override
                    public void onSuccess() {
                        holder.fontIcon.setTag(fontBean.logoResId);
                    }
                });
            }
        }


        // Set on every bind, even while the label is hidden below, so it is already current once a
        // download state shows it; downloadProgress 42 shows "42%".
        holder.downloadProgress.setText(fontBean.downloadProgress + "%");

        // Listeners are read at bind time, so one set after rows are bound only reaches those rows
        // when they rebind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound; setData and
                    // singleChecked both rebind every row.
                    mOnItemClickListener.onItemClick(holder, fontBean, position);
                }
            });
        }

        if (mOnDownloadClickListener != null) {
            holder.downloadFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnDownloadClickListener.onDownloadClick(holder, fontBean, position);
                }
            });
        }

        // font ids 0, 1 and 2 are built in and never need a download
        if (fontBean.fontId == 0L ||
                fontBean.fontId == 1L ||
                fontBean.fontId == 2L) {
            holder.downloadFont.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.selectFont.setVisibility(View.VISIBLE);
        } else if (fontBean.isExist) {
            holder.downloadFont.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.selectFont.setVisibility(View.VISIBLE);
        } else if (fontBean.downloadState == 1) {
            // State 1 shows only the progress label, hiding both buttons.
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.downloadFont.setVisibility(View.GONE);
            holder.selectFont.setVisibility(View.GONE);
        } else if (fontBean.downloadState == 2) {
            // State 2 shows the download button with the continue image instead of the plain
            // download image.
            holder.downloadFont.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.selectFont.setVisibility(View.GONE);
            holder.downloadFont.setImageResource(R.mipmap.btn_continue_to_download);
        } else {
            holder.downloadFont.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.selectFont.setVisibility(View.GONE);
            holder.downloadFont.setImageResource(R.mipmap.btn_download);
        }
    }

    @Override
    public int getItemCount() {
        // Before setData is called, data is null and the list counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so an id follows the slot, not the font, when the list
        // changes.
        return position;
    }

    public void setData(List<FontBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<FontBean> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickLIstener) {
        mOnItemClickListener = onItemClickLIstener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        mOnDownloadClickListener = onDownloadClickListener;
    }

    /**
     * Sets isChecked true on each bean whose fontId matches and false on all others, then rebinds
     * every row. An unknown id unchecks all, and null data does nothing; ids [0, 1, 5] with fontId
     * 5 give false, false, true.
     */
    public void singleChecked(long fontId) {
        if (data != null) {
            for (FontBean fontBean : data) {
                if (fontId == fontBean.fontId) {
                    fontBean.isChecked = true;
                } else {
                    fontBean.isChecked = false;
                }
            }
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FontViewHolder holder, FontBean fontBean, int position);
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(FontViewHolder holder, FontBean fontBean, int position);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the
     * hierarchy again.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView fontIcon;
        public ImageView selectFont;
        public ImageButton downloadFont;
        public TextView downloadProgress;

        public FontViewHolder(View itemView) {
            super(itemView);
            fontIcon = (SimpleDraweeView) itemView.findViewById(R.id.item_iv_font_icon);
            selectFont = (ImageView) itemView.findViewById(R.id.item_iv_select_font);
            downloadFont = (ImageButton) itemView.findViewById(R.id.item_ib_download_font);
            downloadProgress = (TextView) itemView.findViewById(R.id.item_tv_download_progress);
        }
    }
}
