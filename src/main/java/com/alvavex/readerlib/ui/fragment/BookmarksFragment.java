/*
 * Lists bookmarks newest first and lets the user open one or delete it from a popup. newInstance
 * stores the list in the arguments, and onCreate reads and sorts it. configViews finds the views
 * and builds the popup, which init and loadData then depend on, so configViews must run before
 * either of them. Deletions are reported to a host implementing
 * OnBookmarksFragmentInteractionListener. Opening a bookmark returns the host's pending deletions
 * as the activity result before moving to the reader.
 */
package com.alvavex.readerlib.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.adapter.BookmarkAdapter;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 书签
 */
public class BookmarksFragment extends com.alvavex.lib.ui.BaseFragment {
    /**
     * Key used both for the bookmark list in the arguments and for the pending-deletion list in
     * the result Intent.
     */
    private static final String INTENT_FLAG_OBJ_LIST1 = "INTENT_FLAG_OBJ_LIST1";
    private RecyclerView bookmarksRecycleview;
    private View noBookMarksBackground;
    private List<BookMarkInfo> mBookMarkInfoList;
    private BookmarkAdapter bookmarkAdapter;
    private View popView;
    private PopupWindow popupWindow;
    private TextView tvDelete;

    private int popupWindowHeight, popupWindowWidth;

    private OnBookmarksFragmentInteractionListener mFragmentListener;
    private Context context;


    public BookmarksFragment() {
    }

    /**
     * The list must be Serializable at runtime because the cast happens here; onCreate sorts it
     * without a null check.
     */
    public static BookmarksFragment newInstance(List<BookMarkInfo> boookMarksList) {
        BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        args.putSerializable(INTENT_FLAG_OBJ_LIST1, (Serializable) boookMarksList);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBookMarkInfoList = (List<BookMarkInfo>) getArguments().getSerializable(INTENT_FLAG_OBJ_LIST1);
            // Sorts in place, descending by modifyTime: times 200 and 100 give -1, so the bookmark
            // modified at 200 comes first. Comparing instead of subtracting avoids overflow.
            Collections.sort(mBookMarkInfoList, new Comparator<BookMarkInfo>() {
                @Override
                public int compare(BookMarkInfo o1, BookMarkInfo o2) {
                    if (o1.modifyTime > o2.modifyTime) {
                        return -1;
                    } else if (o1.modifyTime < o2.modifyTime) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }

    @Override
    protected int setView() {
        return R.layout.fragment_bookmarks;
    }

    @Override
    protected void configViews() {
        bookmarksRecycleview = getParentView().findViewById(R.id.boookmarks_recycleview);
        noBookMarksBackground = getParentView().findViewById(R.id.no_bookmarks_background);
        popView = LayoutInflater.from(mContext).inflate(R.layout.bookmarks_delete, null);
        tvDelete = popView.findViewById(R.id.bookmark_popup_delete);
        // Measuring with 0, the unspecified spec, records the popup's natural size, which loadData
        // reads to position it.
        popView.measure(0, 0);
        popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable is set so that, together with outside touchable, a touch
        // outside dismisses the popup on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
    }

    @Override
    protected void init() {
        if (mBookMarkInfoList.size() == 0) {
            noBookMarksBackground.setVisibility(View.VISIBLE);
        } else {
            noBookMarksBackground.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {

        popupWindowHeight = popView.getMeasuredHeight();
        popupWindowWidth = popView.getMeasuredWidth();
        bookmarkAdapter = new BookmarkAdapter(mContext, mBookMarkInfoList);
        bookmarkAdapter.setOnItemClickListener(new BookmarkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Casts the attached context, so the host must be CatalogueActivity; its pending
                // deletions are set as the result before finish so they are delivered.
                List<BookMarkInfo> needDelReadMarkInfoBean = ((CatalogueActivity) context).getNeedDelBookMarkInfo();
                Intent intent = new Intent();
                intent.putExtra(INTENT_FLAG_OBJ_LIST1, (Serializable) needDelReadMarkInfoBean);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                ReaderJumpManager.jumpToReaderFromBookMark(activity, (BookMarkInfo) view.getTag());
            }
        });
        bookmarkAdapter.setOnItemLongClickListener(new BookmarkAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // The x offset is relative to the row's left edge: with a 1080 px screen and a 200
                // px popup it is 440, centring the popup over a full-width row. The y offset puts
                // the popup above the row, overlapping it by 10 px: a 150 px row and an 80 px
                // popup give -220.
                popupWindow.showAsDropDown(view, ScreenUtils.getScreenWidth(mContext) / 2 - popupWindowWidth / 2,
                        -view.getHeight() - popupWindowHeight + 10);

                // Set on each long press so the delete tap uses this press's position; the host is
                // handed the bookmark before the adapter removes the row.
                tvDelete.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        if (mFragmentListener != null) {
                            mFragmentListener.onFragmentInteraction(mBookMarkInfoList.get(position));
                        }
                        bookmarkAdapter.remove(position);
                        popupWindow.dismiss();
                    }
                });
            }
        });
        bookmarksRecycleview.setAdapter(bookmarkAdapter);
        bookmarksRecycleview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fails at attach time when the host cannot receive deletions.
        if (context instanceof OnBookmarksFragmentInteractionListener) {
            mFragmentListener = (OnBookmarksFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a delete after detach skips notifying a host that is gone.
        mFragmentListener = null;
    }

    public interface OnBookmarksFragmentInteractionListener {
        void onFragmentInteraction(BookMarkInfo bookMarkInfo);
    }


}
