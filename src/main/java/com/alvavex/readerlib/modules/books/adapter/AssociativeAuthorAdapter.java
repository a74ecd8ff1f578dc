/*
 * Shows author suggestions in a RecyclerView, one row per AssociativeInfo. The part of each name
 * that matches the typed text at its start is rendered in black, and an icon is chosen by the
 * entry's type. Callers append rows with addAuthorDataAll, which also records the typed text used
 * for highlighting, and empty the list with clear(); both trigger a full rebind. Row clicks go to
 * an optional RecyclerOnItemClickListener with the item and its position.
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

public class AssociativeAuthorAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private RecyclerOnItemClickListener mOnItemClickListener;
    private List<AssociativeInfo> associativeInfos = new ArrayList<>();
    /**
     * Query text shared by every row. It is replaced on each addAuthorDataAll call, so rows added
     * earlier are highlighted against the newest input.
     */
    private String inputStr;

    public AssociativeAuthorAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, and the RecyclerView attaches the row itself.
        View v = View.inflate(mContext, R.layout.adapter_search_associative_item, null);
        return new SearchAssociativeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AssociativeInfo associativeInfo = associativeInfos.get(position);
        final SearchAssociativeViewHolder viewHolder = (SearchAssociativeViewHolder) holder;
        // Highlights only when the name starts with the input. For fullName "abcdef" and input
        // "abc", indexOf returns 0 and the text becomes a black "abc" followed by plain "def". A
        // match at index 2, or no match, shows the plain name. inputStr and fullName must be
        // non-null, since indexOf throws on a null argument.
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

        // Types 2, 3 and 4 pick the author, type and hotword icons, and any other value falls back
        // to the book icon.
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

        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // handler until rebound; the position passed is the one captured at binding.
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
     * Appends rather than replaces, so call clear() first to show only the new results.
     */
    public void addAuthorDataAll(List<AssociativeInfo> associativeInfos,String inputString) {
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

        public SearchAssociativeViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            tipImg = itemView.findViewById(R.id.tipImg);
        }
    }
}
