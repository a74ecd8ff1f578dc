/*
 * Shows a list of ThemeInfo entries in a RecyclerView, each as an image whose background marks
 * whether its backageName matches the selected theme name, ignoring case. Tapping a row makes it
 * the selection, reports it to the registered listener, then redraws all rows so the old highlight
 * clears. The click handler is attached only while a row is bound, so setOnItemClickListener must
 * be called before binding for rows to respond.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter{
    private List<ThemeInfo> mThemeInfos = new ArrayList<>();
    private Context mContext;
    private String mSelectorTheme;
    private RecyclerOnItemClickListener mOnItemClickListener;
    public ThemeAdapter(Context context, List<ThemeInfo> themeInfos, String selectorTheme) {
        mContext = context;
        mThemeInfos = themeInfos;
        mSelectorTheme = selectorTheme;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(mContext, R.layout.adapter_theme_item, null);
        return new ThemeViewHolder(v);
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ThemeInfo themeInfo = mThemeInfos.get(position);
        final ThemeViewHolder h = (ThemeViewHolder) holder;
        h.themeImg.setImageResource(themeInfo.resId);
        // mSelectorTheme must not be null, because equalsIgnoreCase is called on it; a null
        // backageName just counts as not selected.
        h.themeImg.setBackgroundResource(mSelectorTheme.equalsIgnoreCase(themeInfo.backageName)?
                R.mipmap.theme_item_bg_selected:R.mipmap.theme_item_bg_default);
        if (mOnItemClickListener != null) {
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs, so the listener and the
                    // refresh below both see the new theme.
                    mSelectorTheme = themeInfo.backageName;
                    mOnItemClickListener.onItemClick(h, themeInfo, position);
                    // A full refresh repaints both the previously selected row and the tapped one.
                    ThemeAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        return mThemeInfos.size();
    }
    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    private static class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView themeImg;
        public ThemeViewHolder(View itemView) {
            super(itemView);
            themeImg = (ImageView) itemView.findViewById(R.id.theme_item_img);
        }
    }
}
