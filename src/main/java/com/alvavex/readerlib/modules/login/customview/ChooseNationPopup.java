/*
 * Shows a dropdown list of country dialing codes below an anchor view and reports the tapped entry
 * to a caller-supplied listener. The constructor inflates the layout, attaches the inner adapter
 * and configures the window; callers then supply entries with setData, mark one with setItemSelect
 * and open the popup with show. The adapter shares the caller's NationInfo objects and changes
 * their selection flags in place. A tap passes the bound position and entry to the listener, then
 * dismisses the popup.
 */
package com.alvavex.readerlib.modules.login.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.lib.util.DisplayUtil;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.login.bean.NationInfo;

import java.util.ArrayList;
import java.util.List;

public class ChooseNationPopup extends PopupWindow{
    private Activity mActivity;
    private int mHeight;
    private int mWidth;
    private NationAdapter mNationAdapter;
    private View view;
    private OnItemListener mOnItemListener;
    public ChooseNationPopup(Activity context,OnItemListener onItemListener) {
        super(context);
        this.mActivity = context;
        this.mOnItemListener = onItemListener;
        initViewData();
    }

    private void initViewData() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_choose_nation, null);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.popup_choose_nation_recylerview);
        // Caps the list height: once more than three rows are attached, the height becomes four
        // times the first row's height, so rows of 40px give 160px, and the width takes the full
        // size of the width spec. With three or fewer attached rows the default measuring applies,
        // so short lists wrap their content.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity){
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                if(getChildCount() > 3){
                    View firstChildView = recycler.getViewForPosition(0);
                    measureChild(firstChildView, widthSpec, heightSpec);
                    setMeasuredDimension(
                            View.MeasureSpec.getSize(widthSpec),
                            firstChildView.getMeasuredHeight() * 4);
                }else{
                    super.onMeasure(recycler, state, widthSpec, heightSpec);
                }
            }
        });
        mNationAdapter = new NationAdapter();
        recyclerView.setAdapter(mNationAdapter);
        // Measures the content with unspecified specs so its natural size can be read before it is
        // shown; no data is set yet, so mHeight and mWidth reflect an empty list.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置拿起软键盘逻辑
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // Resize mode lets the window adjust when the soft keyboard opens.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }

    public void show(View v) {
        int location_x, location_y;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        location_x = location[0];
        location_y = location[1];
        // Places the popup under the anchor, shifted 13dp down, with the offset converted to
        // pixels for the current screen density.
        showAsDropDown(v,0,DisplayUtil.dipToPix(mActivity,13));
    }

    public void setData(List<NationInfo> data){
        // A null or empty list is ignored, and the previous entries stay shown.
        if(data != null && !data.isEmpty() && mNationAdapter != null){
            mNationAdapter.setData(data);
        }
    }

    public void setItemSelect( int position){
        if(mNationAdapter != null){
            mNationAdapter.setItemSelect(position);
        }
    }


    public class NationAdapter extends RecyclerView.Adapter<NationAdapter.NationViewHolder>{
        private List<NationInfo> mData;
        public NationAdapter(){
            mData = new ArrayList<>();
        }
        @Override
        public NationAdapter.NationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(mActivity, R.layout.item_nation,null);
            return new NationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(NationAdapter.NationViewHolder holder,final int position) {
            final NationInfo nationInfo = mData.get(position);
             holder.mTvPhoneCode.setText("+" + nationInfo.getPhoneCode());
             holder.mTvStateName.setText(nationInfo.getStateName());
            if(nationInfo.isSelcected()){
                holder.mTvPhoneCode.setTextColor(UIUtils.getColor(R.color.black));
                holder.mTvStateName.setTextColor(UIUtils.getColor(R.color.black));
            }else {
                holder.mTvPhoneCode.setTextColor(UIUtils.getColor(R.color.white_68));
                holder.mTvStateName.setTextColor(UIUtils.getColor(R.color.white_68));
            }
            // Without a listener the rows get no click handler, so taps neither report an entry
            // nor dismiss the popup.
            if(mOnItemListener != null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when the row was bound; each data change
                        // calls notifyDataSetChanged, which rebinds every row and keeps the value
                        // current.
                        mOnItemListener.onItemClick(position,nationInfo);
                        dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mData != null && mData.size() > 0? mData.size():0;
        }

        public void setData(List<NationInfo> data){
            // Copies the incoming references into the adapter's own list, so later changes to the
            // caller's list do not affect it, but the entries themselves stay shared.
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Marks only the entry at position as selected and clears every other flag; a position
         * outside the list clears them all. Selected rows are drawn in black, the rest in
         * white_68.
         */
        public void setItemSelect(int position){
            for(int i = 0; i<mData.size();i++){
                if(i == position){
                    mData.get(i).setSelcected(true);
                }else {
                    mData.get(i).setSelcected(false);
                }
            }
            notifyDataSetChanged();
        }


        public class NationViewHolder extends RecyclerView.ViewHolder{
             private TextView mTvPhoneCode;
             private TextView mTvStateName;
             private View mViewBottomLine;
            public NationViewHolder(View itemView) {
                super(itemView);
                mTvPhoneCode = (TextView)itemView.findViewById(R.id.item_nation_phoneCode);
                mTvStateName = (TextView)itemView.findViewById(R.id.item_nation_stateName);
                mViewBottomLine = itemView.findViewById(R.id.item_nation_bottom_line);
            }
        }
    }

    public interface OnItemListener{
        void onItemClick(int position,NationInfo nationInfo);
    }
}
