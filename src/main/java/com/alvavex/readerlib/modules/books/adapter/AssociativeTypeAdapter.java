/*
 * Shows category suggestions in a RecyclerView, one row per AssociativeInfo, with the typed prefix
 * of a matching name in black and an icon chosen by type. Rows of type 3 also show an extra type
 * label. addTypeDataAll appends rows and records the typed text for highlighting, and clear()
 * empties the list; each triggers a full rebind. Clicks reach an optional
 * RecyclerOnItemClickListener with the item and position.
 */
package com.alvavex.readerlib.modules.books.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AssociativeTypeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private RecyclerOnItemClickListener mOnItemClickListener;
    private List<AssociativeInfo> associativeInfos = new ArrayList<>();
    /**
     * One query string for all rows. Each addTypeDataAll call replaces it, which also changes the
     * highlighting of rows added earlier.
     */
    private String inputStr;

    public AssociativeTypeAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created with no parent, and the RecyclerView attaches it.
        View v = View.inflate(mContext, R.layout.adapter_search_associative_item, null);
        return new SearchAssociativeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AssociativeInfo associativeInfo = associativeInfos.get(position);
        final SearchAssociativeViewHolder viewHolder = (SearchAssociativeViewHolder) holder;
        // Styled only on a prefix match. fullName "novel" with input "no" gives a black "no" and
        // plain "vel", and "ve" (index 2) gives plain text. Neither inputStr nor fullName may be
        // null here.
        if (associativeInfo.fullName.indexOf(inputStr) != -1) {
            int result = associativeInfo.fullName.indexOf(inputStr);
            if (result == 0) {
                String firstStr = associativeInfo.fullName.substring(0, inputStr.length());
                String textSource = "<font color='#000000'>" + firstStr + "</font>" + associativeInfo.fullName.substring(firstStr.length()).toString();
                viewHolder.nameTv.setText(Html.fromHtml(textSource));
            } else {
                viewHolder.nameTv.setText(associativeInfo.fullName);
            }
        } else {
            viewHolder.nameTv.setText(associativeInfo.fullName);
        }

        // Type 2 shows the author icon, 3 type, 4 hotword, and all other values the book icon.
        switch (associativeInfo.type){
            case 2:
                viewHolder.tipImg.setBackgroundResource(R.mipmap.associative_author);
                break;
            case 3:
                viewHolder.tipImg.setBackgroundResource(R.mipmap.associative_type);
                break;
            case 4:
                viewHolder.tipImg.setBackgroundResource(R.mipmap.associative_hotword);
                break;
            default:
                viewHolder.tipImg.setBackgroundResource(R.mipmap.associative_book);
        }

        // Set on every bind, because recycled holders keep the previous row's visibility. GONE
        // removes the label's space for non-type-3 rows.
        viewHolder.typeTv.setVisibility(associativeInfo.type != 3 ? View.GONE : View.VISIBLE);

        // Attached only when a listener was set before binding, and it reports the position
        // captured at bind time.
        if (mOnItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(viewHolder, associativeInfo, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {

        return associativeInfos.size();
    }

    /**
     * 清除数据源
     */
    public void clear() {
        associativeInfos.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the list, so use clear() first to show just the new results.
     */
    public void addTypeDataAll(List<AssociativeInfo> associativeInfos,String inputString) {
        inputStr = inputString;
        this.associativeInfos.addAll(associativeInfos);
        notifyDataSetChanged();
    }


    public void setOnItemClickListener(RecyclerOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    private static class SearchAssociativeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTv;
        private View tipImg;
        private TextView typeTv;

        public SearchAssociativeViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            tipImg = itemView.findViewById(R.id.tipImg);
            typeTv = (TextView) itemView.findViewById(R.id.typeLab);
        }
    }
}
