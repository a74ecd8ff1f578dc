/*
 * Screen for searching local book files by name: the typed text drives one LocalBookFragment that
 * lists matches, and a bottom bar offers select-all, delete and add-to-bookrack on the fragment's
 * selection. addFragment creates the fragment on the first call and only refreshes it with the new
 * name afterwards. The fragment reports through the LogicalBookFragmentListener callbacks, which
 * enable or grey out the bar buttons and choose between the result area and the empty hint. Adding
 * goes through BookRackListPresenter; its showBookRackList callback shows a toast and reloads the
 * same search.
 */
package com.alvavex.readerlib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListContract;
import com.alvavex.readerlib.httprequest.bookrackinfo.BookRackListPresenter;
import com.alvavex.readerlib.ui.fragment.LocalBookFragment;
import com.alvavex.readerlib.util.TimeUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

import java.io.File;
import java.util.List;

public class SearchLocalActivity extends RBaseActivity implements LocalBookFragment.LogicalBookFragmentListener, BookRackListContract.IView {

    private EditText mEtSearchLocal;
    private TextView mSearchBack, mSearchDel;
    private LocalBookFragment mLocalBookFragment;
    /**
     * Supplies the tag for the fragment transaction and is incremented after use, so the first
     * fragment is tagged "0".
     */
    private int fragmentIndex = 0;
    /**
     * Last search text: afterTextChanged stores it untrimmed and the search icon stores it
     * trimmed. The keyboard action, the reload after adding and onLoadDataIsNone all read it.
     */
    private String mCurrentName;
    private LinearLayout mLlSearchNone;
    private RelativeLayout mRLSearchContent;
    private TextView mSearchBookDel, mSearchBookAdd, mSearchBookSelect;
    /**
     * Whether everything is selected; it decides if the select button reads cancel or all_select.
     * The select button toggles it, and the fragment callbacks and setCanNotOperate overwrite it.
     */
    private boolean mIsSelect;
    private BookRackListPresenter mBookRackListPresenter;
    private ImageView searchImg, divideImage;
    /**
     * Time of the last search started from the keyboard. It starts at 0, so the first action
     * passes once the current time is past MIN_CLICK_DELAY_TIME.
     */
    private long lastClickTime = 0;
    //最小点击事件间隔1000毫秒
    private static final long MIN_CLICK_DELAY_TIME = 1000;

    @Override
    protected void preCreate() {

        super.preCreate();
        getSupportActionBar().hide();
        // The result is set to RESULT_OK at the start, so the caller receives OK however the
        // screen is closed; nothing here sets another result.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected int setView() {
        return R.layout.activity_search_local;
    }

    @Override
    protected void configViews() {

        mSearchBack = (TextView) findViewById(R.id.search_local_back);
        mSearchDel = (TextView) findViewById(R.id.search_local_del);
        mEtSearchLocal = (EditText) findViewById(R.id.search_local_book);
        mLlSearchNone = (LinearLayout) findViewById(R.id.ll_search_local_none);
        mRLSearchContent = (RelativeLayout) findViewById(R.id.rl_search_local_content);
        mSearchBookDel = (TextView) findViewById(R.id.tv_searchl_book_del);
        mSearchBookAdd = (TextView) findViewById(R.id.tv_searchl_book_addrack);
        mSearchBookSelect = (TextView) findViewById(R.id.tv_search_book_all_select);
        searchImg = (ImageView) findViewById(R.id.searchImg);
        divideImage = (ImageView) findViewById(R.id.divideImage);
        // The activity is passed both as the context and as the IView whose showBookRackList
        // receives the presenter's results.
        mBookRackListPresenter = new BookRackListPresenter(this, this);
    }

    @Override
    protected void init() {

        //返回
        mSearchBack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                finish();
            }
        });

        //删除内容
        mSearchDel.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {
                // setText fires the TextWatcher, so the empty branch of afterTextChanged also runs
                // and hides the clear button, divider and both result areas.
                mEtSearchLocal.setText("");
                mEtSearchLocal.setFocusable(true);
                mEtSearchLocal.setFocusableInTouchMode(true);
                mEtSearchLocal.requestFocus();
                editGetFocus();
                mRLSearchContent.setVisibility(View.GONE);
                resetSelectState();
            }
        });

        mEtSearchLocal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // A search runs on every edit: typing "abc" refreshes the fragment three times,
                // with "a", "ab" and "abc".
                mCurrentName = s.toString();
                if (s.toString().length() > 0) {
                    mSearchDel.setVisibility(View.VISIBLE);
                    divideImage.setVisibility(View.VISIBLE);
                    addFragment(s.toString());
                } else {
                    // Empty text hides the controls and both result areas and clears the
                    // selection, but the fragment itself is kept.
                    mSearchDel.setVisibility(View.GONE);
                    divideImage.setVisibility(View.GONE);
                    mEtSearchLocal.setFocusable(true);
                    mEtSearchLocal.setFocusableInTouchMode(true);
                    mRLSearchContent.setVisibility(View.GONE);
                    mLlSearchNone.setVisibility(View.GONE);
                    resetSelectState();

                }


            }
        });

        //删除
        mSearchBookDel.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {

                // Taps do nothing until addFragment has created the fragment.
                if (mLocalBookFragment != null) {
                    LoadingDialog.showDialog(SearchLocalActivity.this);
                    mLocalBookFragment.getDellFiles();
                }

            }
        });

        //加入书架
        mSearchBookAdd.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {

                if (mLocalBookFragment != null) {
                    LoadingDialog.showDialog(SearchLocalActivity.this);
                    mLocalBookFragment.getAddFileList();
                }

            }
        });

        //全选
        mSearchBookSelect.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View view) {

                if (mLocalBookFragment != null) {
                    // The flag flips first and the fragment then applies it; the label reads
                    // cancel while everything is selected.
                    mIsSelect = !mIsSelect;
                    mLocalBookFragment.setAllSelect(mIsSelect);
                    mSearchBookSelect.setText(mIsSelect ? R.string.cancel : R.string.all_select);
                }


            }
        });

        mEtSearchLocal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Search, Done, or a hardware Enter key-down closes the soft keyboard. Any other
                // action skips that but still reaches the debounced search below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                }


                /***
                 * 连击防止重复
                 */
                long currentTime = TimeUtils.getCurrentTimeInLong();

                // With lastClickTime 5000, an action at 5600 differs by 600, which is not over
                // 1000, so nothing runs. At 6100 the difference is 1100, so the search runs and
                // 6100 becomes the new reference.
                if (Math.abs(currentTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // The stored text is searched as it is, untrimmed and possibly empty.
                    addFragment(mCurrentName);
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the text watcher, the icon trims the text and ignores blank input, so
                // text made only of spaces is never searched from here.
                String mCurrentName = mEtSearchLocal.getText().toString().trim();
                if (!TextUtils.isEmpty(mCurrentName)) {
                    SearchLocalActivity.this.mCurrentName = mCurrentName;
                    if (mCurrentName.toString().length() > 0) {
                        mSearchDel.setVisibility(View.VISIBLE);
                        divideImage.setVisibility(View.VISIBLE);
                        addFragment(mCurrentName.toString());
                    } else {
                        mSearchDel.setVisibility(View.GONE);
                        divideImage.setVisibility(View.GONE);
                        mEtSearchLocal.setFocusable(true);
                        mEtSearchLocal.setFocusableInTouchMode(true);
                        mRLSearchContent.setVisibility(View.GONE);
                        mLlSearchNone.setVisibility(View.GONE);
                        resetSelectState();

                    }

                }

            }
        });
    }

    /**
     * 重置操作选中状态
     */
    private void resetSelectState() {

        // Does nothing before the fragment exists; otherwise the fragment clears every selection.
        if (mLocalBookFragment != null) {

            mLocalBookFragment.setAllSelect(false);

        }

    }

    @Override
    protected void loadData() {

        // The screen starts with add and delete disabled and both result areas hidden. The
        // fragment is then created with an empty name, and onLoadDataIsNone leaves both areas
        // hidden for that load because mCurrentName is still empty.
        setCanNotOperate();
        mRLSearchContent.setVisibility(View.GONE);
        mLlSearchNone.setVisibility(View.GONE);

        addFragment("");

    }

    private void addFragment(String name) {

        // The fragment is created only once. Later calls pass the name to refreshData, so the name
        // argument only sets the first load.
        if (mLocalBookFragment == null) {

            mLocalBookFragment = new LocalBookFragment();
            mLocalBookFragment.setLogicalBookFragmentListener(this);
            Bundle args = new Bundle();
            args.putString("name", name);
            mLocalBookFragment.setArguments(args);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.fl_search_book_content, mLocalBookFragment, String.valueOf(fragmentIndex++));

            fragmentTransaction.commit();

        } else {

            mLocalBookFragment.refreshData(name);

        }


    }

    @Override
    public void onFileCallBack(File file) {

    }

    @Override
    public void onAllSelectCallBack(boolean isSelect) {

        // Button state follows the fragment's count, not isSelect. With count 2, add and delete
        // turn black and add reads search_add_bookrack plus "(2)". With 0, setCanNotOperate greys
        // them, but the label is then overwritten to "(0)" and mIsSelect is replaced by isSelect.
        int currentCount = mLocalBookFragment.getCurrentCount();

        if (currentCount > 0) {

            mSearchBookAdd.setClickable(true);
            mSearchBookDel.setClickable(true);
            mSearchBookAdd.setTextColor(getResources().getColor(R.color.black));
            mSearchBookDel.setTextColor(getResources().getColor(R.color.black));

        } else {

            setCanNotOperate();

        }

        mIsSelect = isSelect;
        mSearchBookSelect.setText(isSelect ? R.string.cancel : R.string.all_select);

        mSearchBookAdd.setText(getResources().getString(R.string.search_add_bookrack) + "(" + currentCount + ")");


    }

    private void setCanNotOperate() {

        // Add and delete are disabled, greyed, the plain add label is restored and select-all is
        // reset; the select button itself stays clickable.
        mSearchBookAdd.setClickable(false);
        mSearchBookDel.setClickable(false);
        mSearchBookAdd.setTextColor(getResources().getColor(R.color.sign_content));
        mSearchBookDel.setTextColor(getResources().getColor(R.color.sign_content));
        mSearchBookAdd.setText(R.string.search_local_add_bookrack);
        mIsSelect = false;
        mSearchBookSelect.setText(mIsSelect ? R.string.cancel : R.string.all_select);

    }

    @Override
    public void onAllSelectFinish(boolean isFinish) {

        // true disables and greys all three buttons, select-all included, and leaves mIsSelect
        // unchanged. false re-enables select-all and, when nothing is selected, keeps add and
        // delete disabled through setCanNotOperate.
        if (isFinish) {
            mSearchBookDel.setClickable(false);
            mSearchBookAdd.setClickable(false);
            mSearchBookSelect.setClickable(false);

            mSearchBookAdd.setText(R.string.search_local_add_bookrack);
            mSearchBookSelect.setText(R.string.all_select);
            mSearchBookAdd.setTextColor(getResources().getColor(R.color.sign_content));
            mSearchBookSelect.setTextColor(getResources().getColor(R.color.sign_content));
            mSearchBookDel.setTextColor(getResources().getColor(R.color.sign_content));


        } else {
            mSearchBookSelect.setClickable(true);
            mSearchBookSelect.setTextColor(getResources().getColor(R.color.black));


            int currentCount = mLocalBookFragment.getCurrentCount();
            if (currentCount == 0) {

                setCanNotOperate();

            }
        }


    }

    @Override
    public void onGetAddFile(List<File> files) {

        // The add label is reset before branching. An empty list means nothing is added, so only
        // the list is reloaded with the current search text.
        mSearchBookAdd.setText(R.string.search_local_add_bookrack);

        if (files.size() > 0) {

            mBookRackListPresenter.adds(files);

        } else {
            mLocalBookFragment.refreshData(mCurrentName);
        }

    }

    @Override
    public void onLoadDataIsNone(boolean isNone) {

        if (!TextUtils.isEmpty(mCurrentName)) {//去掉第一次进来页面显示的影响

            // When text is present, exactly one of the result area and the empty hint is visible.
            if (isNone) {

                mRLSearchContent.setVisibility(View.GONE);
                mLlSearchNone.setVisibility(View.VISIBLE);

            } else {
                mRLSearchContent.setVisibility(View.VISIBLE);
                mLlSearchNone.setVisibility(View.GONE);

            }

        }

    }

    /**
     * 使edittext失去焦点，且隐藏键盘
     */
    private void editLostFocus() {

        // Called from onPause, so leaving the screen drops focus and closes the keyboard.
        mEtSearchLocal.clearFocus();
        InputMethodManager imm = (InputMethodManager) mEtSearchLocal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearchLocal.getWindowToken(), 0);

    }

    /**
     * edittext获取焦点，且显示键盘
     */
    private void editGetFocus() {

        mEtSearchLocal.requestFocus();
        // Posting moves showSoftInput to a later pass of the view's message queue, after
        // requestFocus has taken effect.
        mEtSearchLocal.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEtSearchLocal.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtSearchLocal, 0);
            }
        });
        mEtSearchLocal.setSelection(mEtSearchLocal.getText().length());//将光标移至文字末尾

    }

    @Override
    protected void onPause() {
        super.onPause();
        editLostFocus();
    }

    @Override
    public void showBookRackList(List<BookRackInfo> bookRackInfos) {
        // After a successful add, the same search is reloaded in the fragment.
        ToastUtil.show(R.string.success_add_to_rack, null);
        mLocalBookFragment.refreshData(mCurrentName);
    }

    @Override
    public void showNationalCeremonyBooks(List<BookRackInfo> bookRackInfos) {

    }


}
