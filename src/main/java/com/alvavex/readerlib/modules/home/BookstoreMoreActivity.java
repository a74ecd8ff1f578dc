/*
 * Shows the books of one bookstore category as tabs, one per tag, with each tab page a
 * BookstoreBooklistFragment. init reads the category ID and the starting tag from the intent and
 * builds a BookstorePresenter around the mTagView callback. loadData asks the presenter for the
 * tag book list, and showTagBookList fills mTagList, which the pager adapter reads for its page
 * count, its fragments and its tab views. Once the list changes, each tab gets a custom view, the
 * starting tag is selected, and adaptiveTabWidth resizes the tabs after layout. Returning from the
 * modify-category screen with RESULT_OK reloads the list and passes RESULT_OK back to the caller.
 */
package com.alvavex.readerlib.modules.home;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.modules.home.bean.BookstoreTag;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagBookList;
import com.alvavex.readerlib.modules.home.bean.BookstoreTagList;
import com.alvavex.readerlib.modules.home.fragment.BookstoreBooklistFragment;
import com.alvavex.readerlib.modules.home.fragment.BookstoreFragment;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 描述: 加号展示子成员界面
 **/
public class BookstoreMoreActivity extends RBaseActivity implements View.OnClickListener{

    /**
     * onActivityResult matches this request code to tell the modify-category result apart from
     * other results.
     */
    private static final int REQUEST_CODE_MODIFY_CATEGORY = 0xFF;   //跳转到更改分类的请求码

    /**
     * 页面的分类ID和标签ID
     */
    private long tagCategoryId;
    /**
     * Starting tag to select. It stays 0 when the intent carries no BookCityInfo, so tab.select is
     * then reached only for a tag whose ID is 0.
     */
    private long tagId;


    /**
     * Page number and size are sent unchanged with every request. Nothing in this class changes
     * them, so pNo stays 1 and pSize keeps the int default of 0.
     */
    private int pNo = 1;
    private int pSize;

    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout mHttpRequestLayout;
    private LinearLayout mHttpErrorLayout;
    private RelativeLayout mNoDataLayout;
    private Button mReloadBtn;
    private SimpleDraweeView mLoadingView;
    private TextView mLoadingNumTv;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mAddCategory;

    /**
     * Tags backing the pager. While this is null or empty, the adapter reports zero pages.
     */
    private List<BookstoreTag> mTagList;
    private BooksotreSubCategoryAdapter mBooksotreSubCategoryAdapter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_bookstore_more;
    }

    @Override
    protected void configViews() {
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);
        mHttpRequestLayout = (LinearLayout) findViewById(R.id.http_requesting);
        mLoadingView = (SimpleDraweeView) findViewById(R.id.iv_loading);
        mLoadingNumTv = (TextView) findViewById(R.id.loadingNumTv);
        mHttpErrorLayout = (LinearLayout) findViewById(R.id.http_error);
        mNoDataLayout = (RelativeLayout) findViewById(R.id.no_data_container);
        mNoDataLayout.setVisibility(View.GONE);
        mReloadBtn = (Button) findViewById(R.id.reload);
        mTabLayout = (TabLayout) findViewById(R.id.tl_bookstore_sub_category);
        mViewPager = (ViewPager) findViewById(R.id.vp_bookstore_sub_category_books);
        mAddCategory = (ImageView) findViewById(R.id.iv_bookstore_add_category);

    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mReloadBtn.setOnClickListener(this);
        mAddCategory.setOnClickListener(this);
        BookCityInfo bookCityInfo = (BookCityInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        tagCategoryId = getIntent().getLongExtra("INTENT_FLAG_ID", 0);
        if(bookCityInfo != null) {
            tagId = bookCityInfo.tagId;
        }
        // The category ID defaults to 0 when the extra is absent, and only positive IDs set a
        // title. ID n maps to mTitles[n - 1], so ID 1 takes the first title.
        if(tagCategoryId > 0) {
            mTitleTv.setText(BookstoreFragment.mTitles[(int)(tagCategoryId - 1)]);
        }

        mBooksotreSubCategoryAdapter = new BooksotreSubCategoryAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mBooksotreSubCategoryAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Built with the tag-view constructor, so only mTagView receives results and the banner
        // callbacks are never used here.
        mBookstorePresenter = new BookstorePresenter(mTagView);

        // Sets the error and empty-state backgrounds. They get a plain white color when the
        // package name equals the one checked here, ignoring case, and the reading background
        // image otherwise.
        if(!RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            mHttpErrorLayout.setBackgroundResource(R.mipmap.read_background);
            mNoDataLayout.setBackgroundResource(R.mipmap.read_background);
        } else {
            mHttpErrorLayout.setBackgroundResource(R.color.bg_white);
            mNoDataLayout.setBackgroundResource(R.color.bg_white);
        }
    }

    @Override
    protected void loadData() {
        // Shows the loading dialog and hides both error states before each request. The dialog is
        // dismissed only in showTagBookList or onError.
        LoadingDialog.showDialog(this);
        mNoDataLayout.setVisibility(View.GONE);
        mHttpErrorLayout.setVisibility(View.GONE);
        mBookstorePresenter.getShopTagBookList(pNo, pSize, tagCategoryId, tagId);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.base_title_back) {
            finish();
        } else if (viewId == R.id.reload) {
            loadData();
        } else if (viewId == R.id.iv_bookstore_add_category) {
            ReaderJumpManager.jumpToModifyCategory(this,tagCategoryId, REQUEST_CODE_MODIFY_CATEGORY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the result and the request code are checked, so other results are ignored.
        // RESULT_OK is passed on to whatever started this activity.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_MODIFY_CATEGORY) {
            loadData();     //页面重新加载
            setResult(RESULT_OK);
        }
    }

    private BookstorePresenter mBookstorePresenter;

    private BookstoreContract.ITagView mTagView = new BookstoreContract.ITagView() {
        @Override
        public void showTagBookList(BookstoreTagBookList result) {
            LoadingDialog.dismissDialog();
            // A null result changes nothing on screen except closing the dialog.
            if(result != null) {
                // A missing or empty tag list shows the no-data layout and leaves mTagList, and so
                // the existing tabs, untouched.
                if(result.tagList == null || result.tagList.isEmpty()) {
                    mNoDataLayout.setVisibility(View.VISIBLE);
                    mHttpErrorLayout.setVisibility(View.GONE);
                } else if(mTagList == null || mTagList.isEmpty() || !mTagList.contains(result.tagList)) {
                    mTagList = result.tagList;
                    //刷新UI
                    mBooksotreSubCategoryAdapter.notifyDataSetChanged();
                    // setupWithViewPager makes the TabLayout rebuild its tabs from the adapter
                    // when notifyDataSetChanged runs. The custom views therefore have to be set
                    // after that call, replacing the default tabs it created.
                    for(int i = 0; i < mTabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = mTabLayout.getTabAt(i);
                        tab.setCustomView(mBooksotreSubCategoryAdapter.getTabView(i));
                        // The starting tag is selected only when the tab count matches the list
                        // size. For example, with tag IDs 5, 8, 9 and tagId 8, the second tab is
                        // selected.
                        if(mTagList != null && mTagList.size() == mTabLayout.getTabCount()) {
                            if(mTagList.get(i).tagId == tagId) {
                                tab.select();
                            }
                        }
                    }
                    adaptiveTabWidth(mTabLayout);
                }
            }
            YLLog.d("TagView", String.valueOf(result));
        }

        @Override
        public void onError() {
            // Shows the network error layout, whose reload button calls loadData again with the
            // same arguments.
            LoadingDialog.dismissDialog();
            mNoDataLayout.setVisibility(View.GONE);
            mHttpErrorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void showTagList(BookstoreTagList result) {

        }

        @Override
        public void chooseTagsResult(boolean isSuccess) {

        }
    };

    /**
     * 自定义TabLayout文字间距
     *
     * @param mTabLayout
     */
    private void adaptiveTabWidth(TabLayout mTabLayout) {
        // Posted so it runs after the tabs have been laid out, when the text views usually already
        // have a width.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads TabLayout's private tab strip by reflection. If that field is absent,
                    // the exceptions below are only printed and the tabs keep their default sizes.
                    Field mTabStripField = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStripField.setAccessible(true);
                    LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(mTabLayout);
                    //tablayout间距
                    int margin = ScreenUtils.dp2px(BookstoreMoreActivity.this,10);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        TextView mTextView = (TextView) tabView.findViewById(R.id.textView);
                        //设置上下左右padding为0
                        tabView.setPadding(0, 0, 0, 0);
                        // A width of 0 means the view is not laid out yet. measure(0, 0) passes
                        // UNSPECIFIED specs and yields the text's natural width.
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with 10dp on inner sides
                        // only. With three tabs, the first gets a right margin, the middle one
                        // both, and the last a left margin. That leaves 20dp between neighbours
                        // and nothing at the ends.
                        params.width = width;
                        if (i != 0) {
                            params.leftMargin = margin;
                        }
                        if (i != mTabStrip.getChildCount() -1) {
                            params.rightMargin = margin;
                        }
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Each page is a fragment built for the activity's category and that page's tag from mTagList.
     */
    class BooksotreSubCategoryAdapter extends FragmentStatePagerAdapter {
        private Context mContxt;

        public BooksotreSubCategoryAdapter(FragmentManager fm, Context mContxt) {
            super(fm);
            this.mContxt = mContxt;
        }

        @Override
        public Fragment getItem(int position) {
            return BookstoreBooklistFragment.newInstance(tagCategoryId, mTagList.get(position).tagId);
        }

        @Override
        public int getCount() {
            return (mTagList != null && !mTagList.isEmpty())? mTagList.size() : 0;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so a new tag list
         * never shows fragments built for the old tags.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The text view must keep the ID R.id.textView, because adaptiveTabWidth looks it up by
         * that ID. Its text colors are copied from the TabLayout's tab text colors.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(mContxt).inflate(R.layout.bookstore_sub_tab,null);
            TextView tv = (TextView) v.findViewById(R.id.textView);
            tv.setText(mTagList.get(position).tagName);
            tv.setTextColor(mTabLayout.getTabTextColors());
            return v;
        }
    }

}
