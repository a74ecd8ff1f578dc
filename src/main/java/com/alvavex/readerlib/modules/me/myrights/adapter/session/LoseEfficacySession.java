/*
 * Shows rights records that can no longer be used as one RecyclerView section, with an explain
 * header and a used-style item layout. Each record's rightsType and status pair selects the
 * CouponView layout. The name and the end date from getEndTime are then filled in, and coupons
 * (rightsType 2) also get a money value. Records whose pair matches no case are left blank.
 */
package com.alvavex.readerlib.modules.me.myrights.adapter.session;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.MyRightsInfoBean;
import com.alvavex.readerlib.modules.me.myrights.adapter.StatelessSection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LoseEfficacySession extends StatelessSection {

    //权益失效、已使用
    private ArrayList<MyRightsInfoBean> mCanNotUsedRightListInfo;
    /**
     * Divisor applied to validPrice before it is shown as the money text.
     */
    private static final int HUNDRED = 100;
    private Context mContext;

    /**
     * The header and item layout resources handed to StatelessSection differ from the ones used by
     * CouponSection.
     */
    public LoseEfficacySession(ArrayList<MyRightsInfoBean> canNotUsedRightListInfo, Context context) {
        super(R.layout.explain_layout_header, R.layout.coupon_layout_item_used);
        this.mCanNotUsedRightListInfo = canNotUsedRightListInfo;
        this.mContext = context;
    }

    @Override
    public int getContentItemsTotal() {
        return mCanNotUsedRightListInfo.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {

        return new LoseEfficacyItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {

        return new LoseEfficacyHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Not recycled, because setType inflates a fresh layout into the CouponView on each bind.
        holder.setIsRecyclable(false);
        if (holder instanceof LoseEfficacyItemViewHolder) {
            LoseEfficacyItemViewHolder itemViewHolder = (LoseEfficacyItemViewHolder) holder;
            int rightsType = mCanNotUsedRightListInfo.get(position).rightsType;
            int status = mCanNotUsedRightListInfo.get(position).status;
            // Pair mapping: (2,2) gives 0x02 coupon_used, (2,3) gives 0x03 coupon_unused, (6,2)
            // gives 0x06 diamond_used and (6,3) gives 0x05 diamond_unused. Only the two rightsType
            // 2 cases set a money value.
            if (rightsType == 2 && (status == 2)) {
                itemViewHolder.cv_coupon.setType(0x02);
                itemViewHolder.cv_coupon.setMoney_num(mCanNotUsedRightListInfo.get(position).validPrice / HUNDRED + "");
            } else if (rightsType == 2 && (status == 3)) {
                itemViewHolder.cv_coupon.setType(0x03);
                itemViewHolder.cv_coupon.setMoney_num(mCanNotUsedRightListInfo.get(position).validPrice / HUNDRED + "");
            } else if (rightsType == 6 && status == 2) {
                itemViewHolder.cv_coupon.setType(0x06);
            } else if (rightsType == 6 && status == 3) {
                itemViewHolder.cv_coupon.setType(0x05);
            } else {
                // Any other rightsType and status pair returns before setType, so no layout is
                // inflated, and title, time and tag stay unset. The row shows an empty CouponView.
                return;
            }

            itemViewHolder.cv_coupon.setTitle(mCanNotUsedRightListInfo.get(position).rightsName);
            itemViewHolder.cv_coupon.setTime(getEndTime(mCanNotUsedRightListInfo.get(position).endTime));
            // The tag stores the adapter position on the card view itself.
            itemViewHolder.cv_coupon.setTag(position);
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
    }

    private class LoseEfficacyItemViewHolder extends RecyclerView.ViewHolder {

        private CouponView cv_coupon;

        public LoseEfficacyItemViewHolder(View itemView) {
            super(itemView);
            cv_coupon = (CouponView) itemView.findViewById(R.id.cv_coupon);
        }
    }

    private class LoseEfficacyHeaderViewHolder extends RecyclerView.ViewHolder {

        public LoseEfficacyHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Formats time as milliseconds since the epoch into year-month-day in the default time zone,
     * after the myrights_deadline2 prefix. It gives the same result as CouponSection.getEndTime
     * but reads the string through getResources().
     */
    public String getEndTime(long time) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Long times = time;

        String date = formatter.format(times);

        String end_time = mContext.getResources().getString(R.string.myrights_deadline2) + date;

        return end_time;
    }
}
