/*
 * Lists recharge records in a RecyclerView. Each row is inflated from one layout and bound from
 * the BillInfo.ListBean at the same index, showing its formatted deal time, its amount and a fixed
 * success string. The list is held by reference, so its current size is the row count.
 */
package com.alvavex.readerlib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.StringUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BillInfo;
import com.alvavex.readerlib.util.TimeUtils;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter {

    private List<BillInfo.ListBean> listBeen;
    private Context mContext;

    public RechargeAdapter(Context mContext, List<BillInfo.ListBean> listBeen) {
        this.mContext = mContext;
        this.listBeen = listBeen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attach set to false gives the row the RecyclerView's
        // layout params and leaves attaching it to the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.expense_calendar, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        BillInfo.ListBean bean = listBeen.get(position);
        myViewHolder.tvTime.setText(TimeUtils.getTime(bean.dealTime));
        // The (int) cast drops any fractional part of dealAmount before StringUtils.getBalance
        // formats it.
        myViewHolder.tvPrice.setText(StringUtils.getBalance((int) bean.dealAmount,false));
        // Every row shows the same success text, whatever the bean holds.
        myViewHolder.tvResult.setText(mContext.getString(R.string.recharge_success));
    }

    @Override
    public int getItemCount() {
        return listBeen.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvResult, tvPrice, tvTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvResult = (TextView) itemView.findViewById(R.id.book_name);
            tvPrice = (TextView) itemView.findViewById(R.id.price);
            tvTime = (TextView) itemView.findViewById(R.id.time);
        }
    }
}
