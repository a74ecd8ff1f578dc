/*
 * Adapter for a single-choice list of occupation names. The chosen row shows a mark image and
 * black text, and the others use the write_note colour. mIndex holds the chosen position, and
 * clicks go to an outside listener. That listener can call setSelectState to move the choice, save
 * it in shared preferences under LAST_OCCUPATION_POSITION and redraw all rows.
 */
package com.alvavex.readerlib.modules.reader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;

import java.util.ArrayList;
import java.util.List;

public class OccupationEditAdapter extends RecyclerView.Adapter {

    /**
     * Public so other code can read the saved position back under the same key.
     */
    public static final String LAST_OCCUPATION_POSITION = "last_occupation_position";
    private OnItemClickLitener mOnItemClickLitener;
    private List<String> list = new ArrayList<>();
    private int mIndex = 0;

    /**
     * index is the position marked at first; a value outside the list's range marks no row.
     */
    public OccupationEditAdapter (List<String> list, int index) {
        this.list = list;
        this.mIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(
                LayoutInflater.from(RApplication.getInstance()).inflate(R.layout.item_personal_occupation,parent,false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;

        // The mark and the text colour test the same condition, so for mIndex 2 only the third row
        // is marked and black.
        viewHolder.iv_personal.setVisibility(mIndex == position? View.VISIBLE : View.INVISIBLE);
        viewHolder.tv_personal.setText(list.get(position));
        viewHolder.tv_personal.setTextColor(mIndex == position ? RApplication.getInstance().getResources().getColor(R.color.black)
                : RApplication.getInstance().getResources().getColor(R.color.write_note));

        // The position captured at bind time is the one reported on click; notifyDataSetChanged in
        // setSelectState rebinds every row, so each captured position is refreshed then.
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

    public interface OnItemClickLitener {
        public void onItemClick(ViewHolder viewHolder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_personal;
        private TextView tv_personal;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_personal = (ImageView) itemView.findViewById(R.id.iv_personal);
            tv_personal = (TextView) itemView.findViewById(R.id.tv_personal);
        }

        /**
         * 设置选中状态
         */
        public void setSelectState(int position) {
            mIndex = position;
            // The position is stored, not the occupation text, so it names the same entry only
            // while the list keeps its order.
            SharedPreferencesHelper.setSharedInt(LAST_OCCUPATION_POSITION, mIndex);
            // A full refresh updates both the previously chosen row and the newly chosen one.
            notifyDataSetChanged();
        }


    }

}
