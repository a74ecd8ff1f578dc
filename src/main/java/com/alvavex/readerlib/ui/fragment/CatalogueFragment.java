/*
 * Shows a book's chapter list in a full-screen RecyclerView built in code, with a centred notice
 * when the list is empty. The chapter list and current chapter travel in the argument Bundle from
 * newInstance and are read back in onCreate. onCreateView hands both to CatalogueRecycleAdapter
 * and scrolls to the current chapter. Click listeners reach the row views through the adapter's
 * item callback, and a click runs openChapter, which sets the activity's result, finishes it and
 * calls ReaderJumpManager with the chosen chapter.
 */
package com.alvavex.readerlib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.adapter.CatalogueRecycleAdapter;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录: the book's chapters, with the current one marked and brought into view. Tapping a paid
 * chapter returns the catalogue's result to the reader and opens that chapter.
 */
public class CatalogueFragment extends Fragment {
    /**
     * Private Bundle keys shared by newInstance and onCreate; both sides must use the same key for
     * the values to come back.
     */
    private static final String INTENT_FLAG_OBJ_LIST0 = "INTENT_FLAG_OBJ_LIST0";
    private static final String INTENT_FLAG_OBJ = "INTENT_FLAG_OBJ";

    private List<ChapterInfo> mChapterInfos;
    private ChapterInfo mChapterInfo;

    /**
     * The framework recreates fragments through this empty public constructor, so state must come
     * from the arguments, not from constructor parameters.
     */
    public CatalogueFragment() {
    }

    /**
     * The list must be a serializable List such as ArrayList; a null list shows an empty catalogue.
     */
    public static CatalogueFragment newInstance(List<ChapterInfo> chapterInfos, ChapterInfo chapterInfo) {
        CatalogueFragment fragment = new CatalogueFragment();
        Bundle args = new Bundle();
        // The cast throws ClassCastException here when the list's class is not Serializable; a
        // null list passes through as null.
        args.putSerializable(INTENT_FLAG_OBJ_LIST0, (Serializable) chapterInfos);
        args.putSerializable(INTENT_FLAG_OBJ, chapterInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept when the fragment is recreated, so reading them here restores both
        // fields after a configuration change as well.
        if (getArguments() != null) {
            mChapterInfos = (List<ChapterInfo>) getArguments().getSerializable(INTENT_FLAG_OBJ_LIST0);
            mChapterInfo = (ChapterInfo) getArguments().getSerializable(INTENT_FLAG_OBJ);
        }
        // A missing list becomes an empty one, so onCreateView can call isEmpty and indexOf
        // without null checks.
        if (mChapterInfos == null) {
            mChapterInfos = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        RecyclerView recyclerView = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView empty = new TextView(getContext());
        empty.setText("暂无目录");
        empty.setTextColor(0xFF888888);
        empty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The notice is added after the list, so it sits above it in the FrameLayout; it is shown
        // only when the chapter list is empty at view creation.
        empty.setVisibility(mChapterInfos.isEmpty() ? View.VISIBLE : View.GONE);

        CatalogueRecycleAdapter adapter = new CatalogueRecycleAdapter(getContext(), mChapterInfos, mChapterInfo);
        adapter.setOnItemClickListener(new CatalogueRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ChapterInfo chapterInfo) {
                // The adapter hands over each paid row when it binds it; unpaid rows come as null.
                if (view == null || chapterInfo == null) {
                    return;
                }
                // The listener is set directly on the row view, replacing whatever click listener
                // that view had, and captures this row's chapter.
                view.setOnClickListener(new ViewOnClickListener() {
                    @Override
                    public void avertRepeatOnClick(View v) {
                        openChapter(chapterInfo);
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        // indexOf compares with ChapterInfo.equals and gives -1 when there is no current chapter
        // or it is not in the list. Row 0 is already at the top, so only a later index scrolls;
        // for example, index 12 brings row 12 into view.
        int current = mChapterInfo == null ? -1 : mChapterInfos.indexOf(mChapterInfo);
        if (current > 0) {
            layoutManager.scrollToPosition(current);
        }
        return root;
    }

    private void openChapter(ChapterInfo chapterInfo) {
        Activity activity = getActivity();
        // getActivity is null once the fragment is detached; the click then does nothing.
        if (activity == null) {
            return;
        }
        // Same result as leaving the catalogue by back: the bookmarks and notes marked for
        // deletion.
        if (activity instanceof CatalogueActivity) {
            CatalogueActivity catalogueActivity = (CatalogueActivity) activity;
            Intent intent = new Intent();
            intent.putExtra("INTENT_FLAG_OBJ_LIST1", (Serializable) catalogueActivity.getNeedDelBookMarkInfo());
            intent.putExtra("INTENT_FLAG_OBJ_LIST2", (Serializable) catalogueActivity.getNeedDelReadNoteInfo());
            // setResult has to come before finish for the result to reach the activity that
            // started the catalogue.
            activity.setResult(Activity.RESULT_OK, intent);
        }
        // finish does not end this method, so the jump that follows still runs with the same
        // activity as its context.
        activity.finish();
        ReaderJumpManager.jumpToReaderFromCatalogue(activity, chapterInfo);
    }
}
