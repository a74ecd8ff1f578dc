/*
 * Shows a three-tab screen for the current book: bookmarks, reading notes and the chapter
 * catalogue, with the catalogue tab selected first. preCreate reads the chapter list, current
 * chapter, bookmarks, notes and book name from intent extras, and loadData builds one fragment per
 * tab from them. The bookmark and note fragments report items through the two listener callbacks,
 * which collect them in deletion lists. Leaving through the back button or system back returns
 * those lists as an OK result under the same extra keys used for input.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.ui.adapter.IndicatorPagerAdapter;
import com.alvavex.readerlib.ui.fragment.BookmarksFragment;
import com.alvavex.readerlib.ui.fragment.CatalogueFragment;
import com.alvavex.readerlib.ui.fragment.NoteFragment;
import com.alvavex.readerlib.view.SmoothViewPager;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.TextWidthColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CatalogueActivity
 * <p>
 * 目录阅读笔记界面
 */
public class CatalogueActivity extends RBaseActivity implements BookmarksFragment.OnBookmarksFragmentInteractionListener, NoteFragment.OnNoteFragmentInteractionListener {

    private ImageView ivCatalogueBack;
    private TextView tvCatalogueBookName;
    private SmoothViewPager vpCatalogueViewPage;
    private FixedIndicatorView fixedIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private FragmentPagerAdapter fragmentPagerAdapter;
    private View titleBar;
    /**
     * Both sizes are 16, so tab text keeps the same size whether selected or not; only the color
     * changes.
     */
    private float unselectSize = 16;
    private float selectSize = 16;
    private List<Fragment> mFragmentList;
    private List<BookMarkInfo> mBookMarksInfos;//此界面要显示的书签列表


    /**
     * Collected from fragment callbacks and returned to the caller on exit; created in loadData,
     * so the callbacks expect loadData to have run.
     */
    private List<BookMarkInfo> needDelBookMarkInfo;
    private List<ReadNoteInfo> needDelReadNoteInfo;

    private List<ChapterInfo> mChapterInfos;//所有的章节信息
    private ChapterInfo mChapterInfo;//当前的章节信息
    private List<ReadNoteInfo> mReadNotesInfos;
    private String bookName;

    @Override
    protected void preCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked casts: the caller must put serializable lists of the matching types under
            // these keys (LIST0 chapters, LIST1 bookmarks, LIST2 notes, OBJ current chapter).
            mBookMarksInfos = (List<BookMarkInfo>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST1");
            mReadNotesInfos = (List<ReadNoteInfo>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST2");
            mChapterInfos = (List<ChapterInfo>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST0");
            mChapterInfo = (ChapterInfo) intent.getSerializableExtra("INTENT_FLAG_OBJ");
            bookName = intent.getStringExtra("INTENT_FLAG_STR");
        }


    }

    @Override
    protected int setView() {
        return R.layout.activity_catalogue;
    }

    @Override
    protected void configViews() {
        ivCatalogueBack = (ImageView) findViewById(R.id.catalogue_back);
        tvCatalogueBookName = (TextView) findViewById(R.id.catalogue_book_name);
        vpCatalogueViewPage = (SmoothViewPager) findViewById(R.id.catalogue_viewpage);
        fixedIndicatorView = (FixedIndicatorView) findViewById(R.id.catalogue_indicator);
        titleBar = findViewById(R.id.title_bar);
    }

    @Override
    protected void init() {
        // Turns off swipe paging through setSlippageEnabled(false).
        vpCatalogueViewPage.setSlippageEnabled(false);

        ivCatalogueBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Returns the same result as onBackPressed, so closing through the icon or system
                // back reports the same deletions.
                Intent intent = new Intent();
                intent.putExtra("INTENT_FLAG_OBJ_LIST1", (Serializable) needDelBookMarkInfo);
                intent.putExtra("INTENT_FLAG_OBJ_LIST2", (Serializable) needDelReadNoteInfo);
                CatalogueActivity.this.setResult(Activity.RESULT_OK, intent);

                CatalogueActivity.this.finish();
                // A 0 animation for both enter and exit, so the screen closes with no transition.
                CatalogueActivity.this.overridePendingTransition(0, 0);
            }
        });

    }

    @Override
    protected void loadData() {

        //书名加载
        tvCatalogueBookName.setText(bookName);
        needDelBookMarkInfo = new ArrayList<>();
        needDelReadNoteInfo = new ArrayList<>();
        mFragmentList = new ArrayList<>();
        // List order sets tab order: bookmarks at index 0, notes at 1, catalogue at 2.
        mFragmentList.add(BookmarksFragment.newInstance(mBookMarksInfos));
        mFragmentList.add(NoteFragment.newInstance(mReadNotesInfos));
        mFragmentList.add(CatalogueFragment.newInstance(mChapterInfos, mChapterInfo));
        // Selected tabs use opaque black text and unselected tabs use gray, with a black bar under
        // the selected tab's text.
        fixedIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setSize(selectSize, unselectSize).setColor(0xFF000000, 0xFF888888));
        fixedIndicatorView.setScrollBar(new TextWidthColorBar(this, fixedIndicatorView, 0xFF000000, 3));
        indicatorViewPager = new IndicatorViewPager(fixedIndicatorView, vpCatalogueViewPage);
        indicatorViewPager.setAdapter(new IndicatorPagerAdapter(this, getSupportFragmentManager(), mFragmentList));

        // Serves the same fragment list by position, so index 2 is still the catalogue fragment.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };
        vpCatalogueViewPage.setAdapter(fragmentPagerAdapter);

        // Opens on index 2, the catalogue tab.
        vpCatalogueViewPage.setCurrentItem(2);
    }

    @Override
    public void onFragmentInteraction(BookMarkInfo bookMarkInfo) {
        needDelBookMarkInfo.add(bookMarkInfo);
    }

    @Override
    public void onFragmentInteraction(ReadNoteInfo readNoteInfo) {
        needDelReadNoteInfo.add(readNoteInfo);
    }


    @Override
    public void onBackPressed() {
        //将数据设置回去
        Intent intent = new Intent();
        intent.putExtra("INTENT_FLAG_OBJ_LIST1", (Serializable) needDelBookMarkInfo);
        intent.putExtra("INTENT_FLAG_OBJ_LIST2", (Serializable) needDelReadNoteInfo);

        // Sets the result before super.onBackPressed finishes the activity, so the caller receives
        // the lists.
        CatalogueActivity.this.setResult(Activity.RESULT_OK, intent);

        super.onBackPressed();
        //置空无过渡转场效果生效
        overridePendingTransition(0, 0);
    }

    /**
     * Returns the live list, not a copy, so the fragments see items added here.
     */
    public List<BookMarkInfo> getNeedDelBookMarkInfo() {
        return needDelBookMarkInfo;
    }

    public List<ReadNoteInfo> getNeedDelReadNoteInfo() {
        return needDelReadNoteInfo;
    }

}
