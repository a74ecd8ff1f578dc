/*
 * Shows expense records as rows with the first item's name, the summed price of all items in the
 * record and the formatted creation time. It also records whether the most recently bound row was
 * the last one in the list, which isLast() exposes to the caller.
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
import com.alvavex.readerlib.bean.ExpenseCalendar;
import com.alvavex.readerlib.util.TimeUtils;

import java.util.List;

public class ExpenseCalendarAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ExpenseCalendar.ListBean> expenseListBean;
    /**
     * Scratch sum reused across binds; it is reset to 0 after each row's price is written.
     */
    private int totlePrice;
    private boolean isLast;

    public ExpenseCalendarAdapter(Context mContext, List<ExpenseCalendar.ListBean> expenseListBean) {
        this.mContext = mContext;
        this.expenseListBean = expenseListBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.expense_calendar, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        ExpenseCalendar.ListBean itemsBean = expenseListBean.get(position);
        // Each record must hold at least one item, or get(0) throws.
        myViewHolder.tvBookName.setText(itemsBean.items.get(0).itemName);
        // Example: items priced 100 and 250 sum to 350, which is passed to StringUtils.getBalance
        // for display.
        for (ExpenseCalendar.ListBean.ItemsBean itemBean : itemsBean.items) {
            totlePrice = itemBean.itemPrice + totlePrice;
        }
        myViewHolder.tvPrice.setText(StringUtils.getBalance(totlePrice, false));
        // Resetting here stops the next bind from adding onto this row's total.
        totlePrice = 0;
        myViewHolder.tvTime.setText(TimeUtils.getTime(itemsBean.createTime));
        // With 3 records, binding position 2 sets isLast to true and binding any other row sets it
        // back to false. The flag therefore reflects only the latest bind, not what is on screen.
        if (expenseListBean.size() == position + 1) {
            isLast = true;
        } else {
            isLast = false;
        }
    }

    @Override
    public int getItemCount() {
        return expenseListBean.size();
    }

    public boolean isLast() {
        return isLast;
    }


    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvBookName;
        private TextView tvTime;
        private TextView tvPrice;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvBookName = (TextView) itemView.findViewById(R.id.book_name);
            tvTime = (TextView) itemView.findViewById(R.id.time);
            tvPrice = (TextView) itemView.findViewById(R.id.price);
        }
    }
}
