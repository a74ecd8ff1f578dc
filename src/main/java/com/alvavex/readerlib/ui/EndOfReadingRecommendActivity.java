/*
 * Reads a book id from the launching intent and asks EndOfReadingRecommendPresenter for
 * recommendations only if the id is nonzero and the network is connected. Otherwise it hides the
 * recommendation title. The presenter answers through showEndOfReadingRecommendResult, which fills
 * a grid through the inner MyAdapter and opens book details for a tapped item when online. A touch
 * on the left third of the search view, or the back control, closes the activity. The searchStart,
 * searchError and searchComplete callbacks do nothing.
 */
package com.alvavex.readerlib.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.EndofReadingRecommendResult;
import com.alvavex.readerlib.httprequest.endofreadingrecommend.EndOfReadingRecommendContract;
import com.alvavex.readerlib.httprequest.endofreadingrecommend.EndOfReadingRecommendPresenter;
import com.alvavex.readerlib.util.FrescoUtil;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class EndOfReadingRecommendActivity extends RBaseActivity implements View.OnClickListener, View.OnTouchListener, EndOfReadingRecommendContract.IView {
    private EndOfReadingRecommendPresenter mEndOfReadingRecommendPresenter;
    private GridView recommendBookGV;
    /**
     * Book id read from the INTENT_FLAG_ID extra; 0 means the extra was absent and no request is
     * made.
     */
    private long readBookId;
    private MyAdapter myAdapter;
    /**
     * Id of the most recently tapped recommendation, overwritten on each tap.
     */
    private long bookId;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_endofreader_recommend;
    }

    @Override
    protected void configViews() {
        findViewById(R.id.activity_search).setOnTouchListener(this);
        findViewById(R.id.base_title_back).setOnClickListener(this);
        recommendBookGV = (GridView) findViewById(R.id.recommendBookGV);
    }

    @Override
    protected void init() {
        // The presenter receives this activity as its view, so results come back through the IView
        // methods below.
        mEndOfReadingRecommendPresenter = new EndOfReadingRecommendPresenter(this);
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            // getLongExtra returns the default 0 when the extra is missing, which the check below
            // treats as "no book".
            readBookId = intent.getLongExtra("INTENT_FLAG_ID", 0);
        }

        if (readBookId != 0) {
            if (NetworkUtils.isConnected(EndOfReadingRecommendActivity.this)) {
                mEndOfReadingRecommendPresenter.getEndOfReadingRecommendResult(readBookId);
            } else {
                // When offline, only the title is hidden; nothing retries the request later.
                findViewById(R.id.recommendTitleTv).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.recommendTitleTv).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        }
    }

    @Override
    public void showEndOfReadingRecommendResult(final List<EndofReadingRecommendResult> endofReadingRecommendResultList) {
        // A null or empty result leaves the grid with no adapter and no click listener, so it
        // stays empty.
        if (endofReadingRecommendResultList != null && endofReadingRecommendResultList.size() > 0) {
            myAdapter = new MyAdapter(this, endofReadingRecommendResultList);
            recommendBookGV.setAdapter(myAdapter);
            // The listener captures the same list the adapter shows, so a grid position is used
            // directly as the list index.
            recommendBookGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (NetworkUtils.isConnected(EndOfReadingRecommendActivity.this)) {
                        bookId = endofReadingRecommendResultList.get(position).bookId;
                        // The id comes from the list, not from getItem, which returns only the
                        // position.
                        ReaderJumpManager.jumpToBookDetails(EndOfReadingRecommendActivity.this, bookId, 7);
                    } else {
                        // When offline, the tap shows a toast and the screen stays as it is.
                        ToastUtil.show(getString(R.string.connect_fail), null);
                    }
                }
            });
        }

    }

    @Override
    public void searchStart() {

    }

    @Override
    public void searchError() {

    }

    @Override
    public void searchComplete() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Measured width of the touched view; only the press position at ACTION_DOWN is compared
        // against it.
        int width = v.getMeasuredWidth();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // width / 3 is integer division: for width 900 the limit is 300, so a press at x =
                // 299.5 closes the screen and a press at x = 300 does not.
                if (x < width / 3) {
                    finish();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    /**
     * Binds recommendation records to grid cells, loading each cover through FrescoUtil at the
     * fixed 90 by 120 size.
     */
    private class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<EndofReadingRecommendResult> mEndofReadingRecommendResultList;
        private static final int IMG_WIDTH = 90;
        private static final int IMG_HEIGHT = 120;

        public MyAdapter( Context context,List<EndofReadingRecommendResult> endofReadingRecommendResultList) {
            this.mContext = context;
            this.mEndofReadingRecommendResultList = endofReadingRecommendResultList;
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, and the list size otherwise.
            return mEndofReadingRecommendResultList != null && mEndofReadingRecommendResultList.size() > 0 ? mEndofReadingRecommendResultList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record; callers that need the record read the
            // list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A new cell is inflated only when there is no recycled view, and its child views
                // are cached in a ViewHolder tag so that reused cells skip findViewById.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.coverUrlImg = (SimpleDraweeView) convertView.findViewById(R.id.coverUrlImg);
                viewHolder.bookNameTv = (TextView) convertView.findViewById(R.id.bookNameTv);
                viewHolder.readNumTv = (TextView) convertView.findViewById(R.id.readNumTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mEndofReadingRecommendResultList != null && mEndofReadingRecommendResultList.size() > 0) {
                FrescoUtil.ImageLoader(viewHolder.coverUrlImg, mEndofReadingRecommendResultList.get(position).coverUrl, IMG_WIDTH, IMG_HEIGHT);
                viewHolder.bookNameTv.setText(mEndofReadingRecommendResultList.get(position).bookName);
                // The read count is concatenated with the string resource text, for example 120
                // followed by that resource's text.
                viewHolder.readNumTv.setText(mEndofReadingRecommendResultList.get(position).readCount + mContext.getString(R.string.numble_reading));
            }

            return convertView;
        }

        private class ViewHolder {
            private SimpleDraweeView coverUrlImg;
            private TextView bookNameTv;
            private TextView readNumTv;
        }
    }
}
