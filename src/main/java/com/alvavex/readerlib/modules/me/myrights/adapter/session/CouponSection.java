/*
 * Shows a list of rights records as one RecyclerView section, with the header and item layouts
 * passed to StatelessSection. For each item, the CouponView first gets a layout through setType.
 * It is then filled with the record's name, an end date formatted by getEndTime, and, for
 * rightsType 2 only, a money value.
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

public class CouponSection extends StatelessSection {

    /**
     * Backing list for the section. Its size is the item count, and the position given to
     * onBindItemViewHolder indexes it directly, so a null list fails in getContentItemsTotal.
     */
    private ArrayList<MyRightsInfoBean> myRightsInfoBeanArrayList;

    private static final int HUNDRED = 100;
    private Context mContext;

    public CouponSection(ArrayList<MyRightsInfoBean> myRightsInfoBeans, Context context) {
        super(R.layout.coupon_layout_header, R.layout.coupon_layout_item);
        this.myRightsInfoBeanArrayList = myRightsInfoBeans;
        this.mContext = context;
    }

    @Override
    public int getContentItemsTotal() {

        return myRightsInfoBeanArrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CouponItemViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new CouponHeaderViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // CouponView.setType inflates a new layout into the view on every call. Keeping the holder
        // out of the recycle pool stops a second bind from stacking another layout into the same
        // CouponView.
        holder.setIsRecyclable(false);
        if (holder instanceof CouponItemViewHolder) {
            // rightsType 2 selects type 0x01, which falls through to the coupon_normal layout and
            // also shows a money value. Any other rightsType selects 0x04 (diamond_on) and sets no
            // money. setType must run before the text setters, because the CouponView looks up its
            // text views only there.
            if (myRightsInfoBeanArrayList.get(position).rightsType == 2) {
                ((CouponItemViewHolder) holder).cv_coupon.setType(0x01);
                ((CouponItemViewHolder) holder).cv_coupon.setMoney_num("" + myRightsInfoBeanArrayList.get(position).validPrice / HUNDRED);
            } else {
                ((CouponItemViewHolder) holder).cv_coupon.setType(0x04);
            }
            ((CouponItemViewHolder) holder).cv_coupon.setTitle(myRightsInfoBeanArrayList.get(position).rightsName);
            ((CouponItemViewHolder) holder).cv_coupon.setTime(getEndTime(myRightsInfoBeanArrayList.get(position).endTime));
            ((CouponItemViewHolder) holder).cv_coupon.setTag(position);
        }
    }


    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        super.onBindHeaderViewHolder(holder);
    }

    private class CouponItemViewHolder extends RecyclerView.ViewHolder {
        private CouponView cv_coupon;

        public CouponItemViewHolder(View itemView) {
            super(itemView);

            cv_coupon = (CouponView) itemView.findViewById(R.id.cv_coupon);
        }
    }

    private class CouponHeaderViewHolder extends RecyclerView.ViewHolder {

        public CouponHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Treats time as milliseconds since the epoch and formats it as year-month-day in the default
     * time zone, then prefixes the myrights_deadline2 string. For example, 0 yields the prefix
     * plus 1970-01-01 when the zone is UTC. A new formatter is built on each call.
     */
    public String getEndTime(long time) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        Long times = time;

        String date = formatter.format(times);

        String end_time = mContext.getString(R.string.myrights_deadline2) + date;

        return end_time;
    }
}
