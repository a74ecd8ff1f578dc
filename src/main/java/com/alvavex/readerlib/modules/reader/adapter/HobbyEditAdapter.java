/*
 * Adapter for a multi-select list of preference tags. Each Preferenc carries its own isSelect
 * flag, which sets the text colour, while the preferenceId list tracks the ids of the selected
 * items. setSelectState flips both together, and getPreferencId returns that same list so the
 * caller can read the selection. Clicks are passed to an outside listener, which can call
 * setSelectState on the holder.
 */
package com.alvavex.readerlib.modules.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.Preferenc;

import java.util.ArrayList;
import java.util.List;

public class HobbyEditAdapter extends RecyclerView.Adapter {

    private OnItemClickLitener mOnItemClickLitener;
    private List<Preferenc> list = new ArrayList<>();
    private List<Long> preferenceId;

    /**
     * Both lists are stored by reference, so additions and removals made by setSelectState show up
     * in the caller's preferenceId list. Its starting ids should match the items whose isSelect is
     * true.
     */
    public HobbyEditAdapter (List<Preferenc> list, List<Long> preferenceId) {
        this.list = list;
        this.preferenceId = preferenceId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(
                LayoutInflater.from(RApplication.getInstance()).inflate(R.layout.item_personal_hobby,parent,false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;

        Preferenc preferenc = list.get(position);

        viewHolder.tv_personal.setText(preferenc.name);
        // Selected items use black text, and unselected ones use the write_note colour.
        viewHolder.tv_personal.setTextColor(preferenc.isSelect ? RApplication.getInstance().getResources().getColor(R.color.black)
                : RApplication.getInstance().getResources().getColor(R.color.write_note));

        viewHolder.itemView.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(viewHolder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Returns the live list that setSelectState edits, not a snapshot.
     */
    public List<Long> getPreferencId() {
        return preferenceId;
    }

    public interface OnItemClickLitener {
        public void onItemClick(ViewHolder viewHolder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_personal;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_personal = (TextView) itemView.findViewById(R.id.tv_personal);
        }

        /**
         * 设置选中状态
         */
        public void setSelectState(int position) {
            // Flips the flag first, then makes the id list follow the new state.
            Preferenc preferenc = list.get(position);
            preferenc.isSelect = !preferenc.isSelect;

            if (preferenc.isSelect)  {
                // Long.valueOf makes both calls take an object, so remove(Object) drops one
                // matching id instead of treating the id as an index. For example, toggling id 5
                // twice adds and then removes 5, leaving the list as before.
                preferenceId.add(Long.valueOf(preferenc.id));
            } else {
                preferenceId.remove(Long.valueOf(preferenc.id));
            }

            // Only this row's colour changed, so only this row is rebound.
            notifyItemChanged(position);
        }
    }

}
