/*
 * Adapter showing a fixed set of 24 avatar images, with an overlay marking the selected one.
 * mIndex holds the selected position, and onBindViewHolder shows the overlay only on that row.
 * Clicks are passed to an outside listener with the holder and position. That listener can call
 * setSelectState on the holder, which moves mIndex and rebinds all rows.
 */
package com.alvavex.readerlib.modules.reader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;

public class ChooseHeadAdapter extends RecyclerView.Adapter {
    /**
     * A position in this array is both the adapter position and the avatar number, so the item
     * count is its length and a selected index must lie in 0..23.
     */
    public final static int[] icon = new int[]{R.mipmap.head1, R.mipmap.head2, R.mipmap.head3,R.mipmap.head4,
    R.mipmap.head5, R.mipmap.head6, R.mipmap.head7,R.mipmap.head8,R.mipmap.head9, R.mipmap.head10, R.mipmap.head11,
    R.mipmap.head12, R.mipmap.head13, R.mipmap.head14,R.mipmap.head15,R.mipmap.head16, R.mipmap.head17, R.mipmap.head18,
    R.mipmap.head19, R.mipmap.head20, R.mipmap.head21,R.mipmap.head22,R.mipmap.head23, R.mipmap.head24};

    private int mIndex = 0;
    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    /**
     * index is the avatar selected at first; a value outside 0..23 leaves no overlay shown.
     */
    public ChooseHeadAdapter(Context context, int index) {
        mContext = context;
        mIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder viewHolder = new ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.head_item,parent,false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder)holder;

        viewHolder.iv_header.setImageResource(icon[position]);
        // For example, with mIndex 3 only the fourth avatar shows the overlay, and every other row
        // hides it while keeping its space.
        viewHolder.head_oval.setVisibility(mIndex == position? View.VISIBLE : View.INVISIBLE);

        // The position is captured at bind time; the array never changes, so it still names the
        // same avatar when clicked.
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
        return icon.length;
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public interface OnItemClickLitener {
        public void onItemClick(ViewHolder viewHolder, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_header;
        private ImageView head_oval;

        public ViewHolder(View itemView) {
            super(itemView);

            iv_header = (ImageView) itemView.findViewById(R.id.iv_header);
            head_oval = (ImageView) itemView.findViewById(R.id.head_oval);
        }

        /**
         * 设置选中状态
         */
        public void setSelectState(int position) {
            // A full refresh is used because two rows change: the one losing the overlay and the
            // one gaining it.
            mIndex = position;
            notifyDataSetChanged();
        }
    }

}
