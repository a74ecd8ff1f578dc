/*
 * Runs a book search screen that switches between three panels over one results list. The panels
 * are a start panel (hot words and local history in mode 1, a grid of type words in mode 2), a
 * suggestion panel filled while the user types, and a paged list of found books. Each edit asks
 * the presenter for suggestions, which come back through setSearchTip. search() sends searchBook
 * with the page number, id, mode and query, and the answer returns through setSearchBook or
 * searchError. The fields pNo, searchContent, mSearchId, listDataList and position hold the query
 * and paging state. Text edits reset them, and scrolling to the last row asks for the next page.
 */
package com.alvavex.readerlib.modules.books;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ViewStubCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.SearchResult;
import com.alvavex.readerlib.bean.UserActionInfo;
import com.alvavex.readerlib.modules.books.adapter.AssociativeAuthorAdapter;
import com.alvavex.readerlib.modules.books.adapter.AssociativeBookAdapter;
import com.alvavex.readerlib.modules.books.adapter.AssociativeHotwordAdapter;
import com.alvavex.readerlib.modules.books.adapter.AssociativeTypeAdapter;
import com.alvavex.readerlib.modules.books.adapter.HistoryAdapter;
import com.alvavex.readerlib.modules.books.adapter.HotAdapter;
import com.alvavex.readerlib.modules.books.adapter.SearchBooksAdapter;
import com.alvavex.readerlib.modules.books.adapter.SearchTypeAdapter;
import com.alvavex.readerlib.modules.books.bean.AssociativeInfo;
import com.alvavex.readerlib.modules.books.bean.HotWordInfo;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends RBaseActivity implements View.OnClickListener, SearchContract.IView {

    /**
     * Title bar views: back button, query field and the delete button, which clears the query.
     */
    private TextView mSearchTitleBack;
    private EditText mSearchTitleSearch;
    private TextView mSearchTitleDel;

    private ViewGroup mSearchTypeContainer;//search type
    /**
     * Three-column grid of type words, built only when mSearchType is 2.
     */
    private RecyclerView mSearchTypeRV;

    private ViewGroup mSearchHotHistoryContainer;//hot and history
    private ViewGroup mSearchHotContainer;
    private ViewGroup mSearchHistoryContainer;
    /**
     * Holds the results list; hidden on every text edit and shown once a page with rows arrives.
     */
    private ViewGroup mSearchBooksContainer;
    private RecyclerView mSearchHotRV;
    private ImageView mSearchHistoryDel;
    private RecyclerView mSearchHistoryRV;
    private RecyclerView mSearchBooksRV;
    /**
     * Stays null until searchError first inflates mViewStubHttp, so every use checks for null
     * first.
     */
    private View mSearchViewStubHttpContainer;
    /**
     * Stays null until a first-page search returns no rows and mViewStubNoData is inflated.
     */
    private View mSearchViewStubNoDataContainer;

    /**
     * Created in init; receives every request, and its answers come back through the
     * SearchContract.IView methods below.
     */
    private SearchPresenter mSearchPresenter;
    private SearchTypeAdapter mTypeAdapter;
    private HotAdapter mHotAdapter;
    private HistoryAdapter mHistoryAdapter;
    private SearchBooksAdapter mSearchBooksAdapter;

    private ViewStubCompat mViewStubHttp;
    private ViewStubCompat mViewStubNoData;

    private ImageView divideImage;
    private ImageView searchImg;
    private ImageView refreshImg;

    //auto complete
    private ViewGroup mSearchAssocicativeContainer;
    private RecyclerView mSearchAssociativeTypeRV;
    private RecyclerView mSearchAssociativeHotwordRV;
    private RecyclerView mSearchAssociativeAuthorRV;
    private RecyclerView mSearchAssociativeBookRV;
    private AssociativeTypeAdapter mAssociativeTypeAdapter;
    private AssociativeHotwordAdapter mAssociativeHotwordAdapter;
    private AssociativeAuthorAdapter mAssociativeAuthorAdapter;
    private AssociativeBookAdapter mAssociativeBookAdapter;

    private LinearLayout typeLayout;
    private LinearLayout hotwordLayout;
    private LinearLayout authorLayout;
    private LinearLayout booklayout;
    private LinearLayout typeBookLayout;
    private TextView typeNameTv;
    private TextView typeBookCountTv;

    /**
     * Set once the scroll listener asks for another page and cleared at the end of setSearchBook,
     * so only one next-page request is pending at a time.
     */
    private volatile boolean isLoadingMore;
    /**
     * Index of the last visible result row, refreshed on every scroll and compared with the
     * adapter's item count to detect the bottom.
     */
    private int lastVisibleItem = 0;
    /**
     * Query of the last search() call; next-page requests reuse it rather than rereading the
     * field.
     */
    private String searchContent = null;
    /**
     * One-based page number sent with each search; reset to 1 by every text edit and raised by one
     * when the list is scrolled to its end.
     */
    private int pNo = 1;
    /**
     * Number of rows asked for per page.
     */
    private int pSize = 50;
    /**
     * These four lists are replaced on each setSearchTip call; the suggestion click handlers index
     * them by adapter position, so they must hold the same order as the adapters.
     */
    private List<AssociativeInfo> typeInfos = new ArrayList<>();
    private List<AssociativeInfo> hotwordInfos = new ArrayList<>();
    private List<AssociativeInfo> authorInfos = new ArrayList<>();
    private List<AssociativeInfo> bookInfos = new ArrayList<>();
    /**
     * Every result row loaded for the current query; its size before a page is appended gives the
     * row to scroll to.
     */
    private List<SearchResult.ListBean> listDataList = new ArrayList<>();
    /**
     * Index of the first row of the newest page, e.g. after a first page of 50 rows the second
     * page starts at 50.
     */
    int position = 0;
    /**
     * Category name taken from the first category of the last result; typeBookLayout opens it only
     * while it is non-null.
     */
    private String name = null;

    /**
     * Screen mode from the intent extra "INTENT_FLAG_TYPE", default 1; the code checks for 1 (hot
     * words and history) and 2 (type grid).
     */
    private int mSearchType = 1;
    /**
     * Id sent with the search; set from a tapped type word and set to 0 for typed text, hot words,
     * history and suggestions.
     */
    private int mSearchId;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        Intent intent = getIntent();
        if (intent != null) {
            mSearchType = intent.getIntExtra("INTENT_FLAG_TYPE", 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app package name equals the checked value, sets the Epd update mode on the root
        // view each time the screen resumes.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//yota
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_search;
    }

    @Override
    protected void configViews() {
        mSearchTitleBack = (TextView) findViewById(R.id.search_title_back);
        mSearchTitleSearch = (EditText) findViewById(R.id.search_title_search);
        mSearchTitleDel = (TextView) findViewById(R.id.search_title_del);

        mSearchTypeContainer = (ViewGroup) findViewById(R.id.search_type_container);
        mSearchTypeRV = (RecyclerView) findViewById(R.id.search_type_rv);

        mSearchHotHistoryContainer = (ViewGroup) findViewById(R.id.search_hot_history_container);
        mSearchHotContainer = (ViewGroup) findViewById(R.id.search_hot_container);
        mSearchHistoryContainer = (ViewGroup) findViewById(R.id.search_history_container);
        mSearchBooksContainer = (ViewGroup) findViewById(R.id.search_books_container);
        mSearchHotRV = (RecyclerView) findViewById(R.id.search_hot_rv);
        mSearchHistoryDel = (ImageView) findViewById(R.id.search_history_del);
        divideImage = (ImageView) findViewById(R.id.divideImage);
        searchImg = (ImageView) findViewById(R.id.searchImg);
        mSearchHistoryRV = (RecyclerView) findViewById(R.id.search_history_rv);
        mSearchBooksRV = (RecyclerView) findViewById(R.id.search_books_rv);

        mViewStubHttp = (ViewStubCompat) findViewById(R.id.search_view_stub_http);
        mViewStubNoData = (ViewStubCompat) findViewById(R.id.search_view_stub_no_data);
        refreshImg = (ImageView) findViewById(R.id.refreshImg);
        //search auto associative
        mSearchAssocicativeContainer = (ViewGroup) findViewById(R.id.showAssociative);
        mSearchAssociativeTypeRV = (RecyclerView) findViewById(R.id.search_associative_type_rv);
        mSearchAssociativeHotwordRV = (RecyclerView) findViewById(R.id.search_associative_hotword_rv);
        mSearchAssociativeAuthorRV = (RecyclerView) findViewById(R.id.search_associative_author_rv);
        mSearchAssociativeBookRV = (RecyclerView) findViewById(R.id.search_associative_book_rv);
        typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
        hotwordLayout = (LinearLayout) findViewById(R.id.hotWordLayout);
        authorLayout = (LinearLayout) findViewById(R.id.authorLayout);
        booklayout = (LinearLayout) findViewById(R.id.bookLayout);
        typeBookLayout = (LinearLayout) findViewById(R.id.typeBookLayout);
        typeNameTv = (TextView) findViewById(R.id.typeNameTv);
        typeBookCountTv = (TextView) findViewById(R.id.typeBookCountTv);
    }

    @Override
    protected void init() {
        mSearchTitleBack.setOnClickListener(this);

        mSearchTitleSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit that inserts characters shows the suggestion panel. An edit that only
                // removes characters, including clearing the field, takes the else branch: it
                // returns to the start panel of the current mode.
                if (count > 0) {// if input content search information display the relevant information
                    mAssociativeTypeAdapter.clear();
                    mAssociativeAuthorAdapter.clear();
                    mAssociativeBookAdapter.clear();
                    mAssociativeHotwordAdapter.clear();

                    mSearchTypeContainer.setVisibility(View.GONE);
                    mSearchHotHistoryContainer.setVisibility(View.GONE);
                    if (mSearchViewStubHttpContainer != null) {
                        mSearchViewStubHttpContainer.setVisibility(View.GONE);
                    }
                    mSearchAssocicativeContainer.setVisibility(View.VISIBLE);

                } else {
                    mSearchTypeContainer.setVisibility(mSearchType == 2 ? View.VISIBLE : View.GONE);
                    mSearchHotHistoryContainer.setVisibility(mSearchType == 2 ? View.GONE : View.VISIBLE);
                    if (mSearchViewStubHttpContainer != null) {
                        mSearchViewStubHttpContainer.setVisibility(View.GONE);
                    }
                    mSearchAssocicativeContainer.setVisibility(View.GONE);

                    mAssociativeTypeAdapter.clear();
                    mAssociativeAuthorAdapter.clear();
                    mAssociativeBookAdapter.clear();
                    mAssociativeHotwordAdapter.clear();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    mSearchTitleDel.setVisibility(View.GONE);
                    divideImage.setVisibility(View.GONE);

                } else {
                    mSearchTitleDel.setVisibility(View.VISIBLE);
                    divideImage.setVisibility(View.VISIBLE);
                }
                mSearchBooksContainer.setVisibility(View.GONE);
                // Any edit makes the next search start from the first page, from row 0 with an
                // empty list.
                pNo = 1;
                if (mSearchBooksAdapter != null) {
                    mSearchBooksAdapter.clear();
                }
                position = 0;
                listDataList.clear();
                if (mSearchViewStubNoDataContainer != null) {
                    mSearchViewStubNoDataContainer.setVisibility(View.GONE);
                }
                // Suggestions are requested only for non-empty text and only while the network is
                // connected; otherwise the suggestion panel stays with the adapters cleared by
                // onTextChanged.
                if (!TextUtils.isEmpty(s.toString())) {
                    if(NetworkUtils.isConnected(SearchActivity.this)){
                        mSearchPresenter.searchTip(s.toString());
                    }

                }
            }
        });

        // The search icon searches with whatever mSearchId currently holds, unlike the keyboard
        // action, which resets it to 0.
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        mSearchTitleSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search. Returning false leaves the
                // event unconsumed, so the editor's own handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchId = 0;
                    search();
                }
                return false;
            }
        });


        mSearchTitleDel.setOnClickListener(this);

        // In mode 2 the type grid replaces hot words and history; loadData fills it through
        // setHotWord with type 2.
        if (mSearchType == 2) {
            mSearchTypeContainer.setVisibility(View.VISIBLE);
            mSearchHotHistoryContainer.setVisibility(View.GONE);

            //search type
            mSearchTypeRV.setLayoutManager(new GridLayoutManager(this, 3));
            mTypeAdapter = new SearchTypeAdapter(this);
            mSearchTypeRV.setAdapter(mTypeAdapter);
            mTypeAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                    HotWordInfo wordInfo = (HotWordInfo) data;
                    String word = String.valueOf(wordInfo.word);
                    mSearchTitleSearch.setText(word);
                    mSearchTitleSearch.setSelection(word.length());
                    // Making the field non-focusable keeps the keyboard from reopening on the
                    // field; the delete button restores focusability.
                    mSearchTitleSearch.setFocusable(false);
                    mSearchTitleSearch.setFocusableInTouchMode(false);
                    // The word's id goes with the query, so the server can search by type id as
                    // well as text.
                    mSearchId = wordInfo.id;
                    search();
                }
            });
        } else {
            // Any mode other than 2 builds the hot word grid and the history list.
            mSearchTypeContainer.setVisibility(View.GONE);
            mSearchHotHistoryContainer.setVisibility(View.VISIBLE);
            //hot
            mSearchHotRV.setLayoutManager(new GridLayoutManager(this, 2));
            mHotAdapter = new HotAdapter(this);
            mSearchHotRV.setAdapter(mHotAdapter);
            mHotAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                    HotWordInfo wordInfo = (HotWordInfo) data;
                    // The first two hot words open a type list with the word's type instead of
                    // searching; from the third onward a tap searches. setHotWord uses that third
                    // entry as the field's hint.
                    if (position == 0 || position == 1) {
                        ReaderJumpManager.jumpToBookTypeListActivity(SearchActivity.this, wordInfo.word, wordInfo.type);
                    } else {
                        String word = String.valueOf(wordInfo.word);
                        // setText fires the text watcher, which resets pNo and clears old rows
                        // before search() sends the request.
                        mSearchTitleSearch.setText(word);
                        mSearchTitleSearch.setSelection(word.length());
                        mSearchId = 0;
                        search();
                    }
                }
            });
            //history
            mSearchHistoryDel.setOnClickListener(this);
            mSearchHistoryRV.setLayoutManager(new LinearLayoutManager(this));
            mHistoryAdapter = new HistoryAdapter(this);
            mSearchHistoryRV.setAdapter(mHistoryAdapter);
            mHistoryAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                    // History entries are plain strings, so the tapped data is the query itself.
                    String word = String.valueOf(data);
                    mSearchTitleSearch.setText(word);
                    mSearchTitleSearch.setSelection(word.length());
                    mSearchId = 0;
                    search();
                }
            });
        }
        //search book data
        mSearchBooksRV.setLayoutManager(new LinearLayoutManager(this));
        // Created before any listener can reach it, since every listener above runs only after the
        // user acts.
        mSearchPresenter = new SearchPresenter(this);
        refreshImg.setOnClickListener(this);
        typeBookLayout.setOnClickListener(this);
        addSearchAssociativeData();

        // Must follow the layout manager setup, because the scroll listener casts the list's
        // layout manager to LinearLayoutManager.
        initLoadMoreListener();
    }

    /**
     * Builds the four suggestion lists. A type tap opens a type list with 3, an author tap opens
     * one with 4, a book tap opens details with 2, and a hot word tap searches. Each handler reads
     * the list filled by setSearchTip at the tapped position.
     */
    private void addSearchAssociativeData() {
        mSearchAssociativeTypeRV.setLayoutManager(new LinearLayoutManager(this));
        mAssociativeTypeAdapter = new AssociativeTypeAdapter(this);
        mSearchAssociativeTypeRV.setAdapter(mAssociativeTypeAdapter);
        mAssociativeTypeAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                ReaderJumpManager.jumpToBookTypeListActivity(SearchActivity.this, typeInfos.get(position).fullName, 3);
            }
        });

        mSearchAssociativeHotwordRV.setLayoutManager(new LinearLayoutManager(this));
        mAssociativeHotwordAdapter = new AssociativeHotwordAdapter(this);
        mSearchAssociativeHotwordRV.setAdapter(mAssociativeHotwordAdapter);
        mAssociativeHotwordAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                String word = hotwordInfos.get(position).fullName;
                mSearchTitleSearch.setText(word);
                mSearchTitleSearch.setSelection(word.length());
                mSearchId = 0;
                search();
            }
        });

        mSearchAssociativeAuthorRV.setLayoutManager(new LinearLayoutManager(this));
        mAssociativeAuthorAdapter = new AssociativeAuthorAdapter(this);
        mSearchAssociativeAuthorRV.setAdapter(mAssociativeAuthorAdapter);
        mAssociativeAuthorAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                ReaderJumpManager.jumpToBookTypeListActivity(SearchActivity.this, authorInfos.get(position).fullName, 4);
            }
        });

        mSearchAssociativeBookRV.setLayoutManager(new LinearLayoutManager(this));
        mAssociativeBookAdapter = new AssociativeBookAdapter(this);
        mSearchAssociativeBookRV.setAdapter(mAssociativeBookAdapter);
        mAssociativeBookAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                ReaderJumpManager.jumpToBookDetails(SearchActivity.this, bookInfos.get(position).id,2);
            }
        });

    }

    @Override
    protected void loadData() {
        mSearchPresenter.getHotWord(mSearchType == 2 ? 2 : 1);
        if (mSearchType == 1) {
            mSearchPresenter.getLocalHistory();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftKeyboard();
            }
        }, 50);
    }

    @Override
    public void onBackPressed() {
        if (mSearchHotHistoryContainer.getVisibility() == View.GONE&&mSearchTypeContainer.getVisibility()==View.GONE) {
            mSearchTitleDel.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.search_title_back) {
            onBackPressed();

        } else if (i == R.id.search_title_del) {
            //yota refresh
            if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//yota
                Epd.fullUpdate(getRootView(this),true);
            }
            // Clearing the text fires the watcher with no inserted characters, which restores the
            // start panel, hides results and resets paging. The next lines undo the non-focusable
            // state a type-grid tap sets.
            mSearchTitleSearch.setText("");
            mSearchTitleSearch.setFocusable(true);
            mSearchTitleSearch.setFocusableInTouchMode(true);
            mSearchTitleSearch.requestFocus();
            showSoftKeyboard();

            if (mSearchType == 1) {
                mSearchHotHistoryContainer.setVisibility(View.VISIBLE);
            } else {
                mSearchTypeContainer.setVisibility(View.VISIBLE);
            }
            if (mSearchViewStubHttpContainer != null) {
                mSearchViewStubHttpContainer.setVisibility(View.GONE);
            }
            if (mSearchViewStubNoDataContainer != null) {
                mSearchViewStubNoDataContainer.setVisibility(View.GONE);
            }

        } else if (i == R.id.search_history_del) {
            // Clears history by handing the presenter an empty list.
            mSearchPresenter.setLocalHistory(new ArrayList<String>(0));

        } else if (i == R.id.tell_us) {
            ReaderJumpManager.jumpToBookOnline(this);

        } else if (i == R.id.reload) {
            // Retries with the text now in the field and the current pNo.
            search();

        } else if (i == R.id.search_go_all_book_btn) {
            //jump to all book
            BooksJumpManager.jumpToSearch(this, 1);

        } else if (i == R.id.refreshImg) {
            // The refresh icon repeats loadData's hot word request for the current mode.
            mSearchPresenter.getHotWord(mSearchType == 2 ? 2 : 1);

        } else if (i == R.id.typeBookLayout) {
            if (name != null) {
                ReaderJumpManager.jumpToBookTypeListActivity(this, name, 3);
            }

        }
    }

    @Override
    public void setHotWord(int type, List<HotWordInfo> data) {
        if (type == 2) {
            mTypeAdapter.clear();
            if (data != null && !data.isEmpty()) {
                if (data.size() > 2) {
                    SpannableString ss = new SpannableString(data.get(2).word);
                    mSearchTitleSearch.setHint(ss);
                }
                mTypeAdapter.addAll(data);
            }
        } else {
            mHotAdapter.clear();
            if (data != null && !data.isEmpty()) {
                if (data.size() > 2) {
                    SpannableString ss = new SpannableString(data.get(2).word);
                    mSearchTitleSearch.setHint(ss);
                }
                mSearchHotContainer.setVisibility(View.VISIBLE);
                mHotAdapter.addAll(data);
            }
        }
    }

    @Override
    public void setHistory(List<String> data) {
        mHistoryAdapter.clear();
        mSearchHistoryContainer.setVisibility(View.GONE);
        if (data != null && !data.isEmpty()) {
            mSearchHistoryContainer.setVisibility(View.VISIBLE);
            mHistoryAdapter.addAll(data);
        }
    }

    @Override
    public void setSearchBook(SearchResult data) {
        //yota refresh
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//yota
            Epd.fullUpdate(getRootView(this),true);
        }
        LoadingDialog.dismissDialog();
        //book type show
        if (data != null && data.categories != null && data.categories.size() > 0) {
            name = data.categories.get(0).categoryName;
            typeBookLayout.setVisibility(View.VISIBLE);
            typeNameTv.setText(name);
            typeBookCountTv.setText(getString(R.string.search_type_book_content, data.categories.get(0).totalNum + ""));
        } else if (pNo == 1) {
            name = null;
            typeBookLayout.setVisibility(View.GONE);
        }
        //search book result
        if (data != null && data.list != null && !data.list.isEmpty()) {
            // Example: page 1 brings 50 rows, so position is 0 and the list holds 50. Page 2
            // brings 30, so position becomes 50, the list holds 80, and the view scrolls to row
            // 50.
            if (listDataList != null && listDataList.size() > 0) {
                position = listDataList.size();
            } else {
                position = 0;
            }
            listDataList.addAll(data.list);
            mSearchBooksContainer.setVisibility(View.VISIBLE);
            mSearchBooksContainer.findViewById(R.id.tell_us).setOnClickListener(this);
            // The adapter and its click handler are created once and reused for every later query;
            // afterTextChanged clears its rows between queries.
            if (mSearchBooksAdapter == null) {
                mSearchBooksAdapter = new SearchBooksAdapter(this);
                mSearchBooksAdapter.setOnItemClickListener(new RecyclerOnItemClickListener() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder view, Object data, int position) {
                        SearchResult.ListBean info = (SearchResult.ListBean) data;
                        // Book type 1 opens the paper details page with its skus. Any other type
                        // opens book details by id and records a local user action.
                        switch (info.bookType) {
                            case 1://paper
                                ReaderJumpManager.jumpToPaperBookDetails(SearchActivity.this, info.skus);
                                break;
                            default:
                                long bookId = info.bookId;
                                ReaderJumpManager.jumpToBookDetails(SearchActivity.this, bookId,2);
                                userActionCollection(bookId);
                                break;
                        }
                    }
                });
                mSearchBooksRV.setAdapter(mSearchBooksAdapter);
            }
            mSearchBooksAdapter.addAll(data.list);
            mSearchBooksRV.scrollToPosition(position);
        } else {
            // An empty page 1 inflates the no-data view the first time and shows it again later.
            // An empty later page only shows a no-more-data toast and keeps the rows already
            // loaded.
            if (mSearchViewStubNoDataContainer == null && pNo == 1) {
                mSearchViewStubNoDataContainer = mViewStubNoData.inflate();
                mSearchViewStubNoDataContainer.findViewById(R.id.tell_us).setOnClickListener(this);
                mSearchViewStubNoDataContainer.findViewById(R.id.search_go_all_book_btn).setOnClickListener(this);
            } else if (pNo == 1) {
                if (mSearchBooksAdapter != null) {
                    mSearchBooksAdapter.clear();
                }
                mSearchViewStubNoDataContainer.setVisibility(View.VISIBLE);
            } else {
                if (mSearchViewStubNoDataContainer != null) {
                    mSearchViewStubNoDataContainer.setVisibility(View.GONE);
                }
                if (mSearchViewStubHttpContainer != null) {
                    mSearchViewStubHttpContainer.setVisibility(View.GONE);
                }
                ToastUtil.show(R.string.no_more_data, null);
            }

            // Mode 1 shows the search_no_book text and hides the all-books button; other modes
            // show the search_vip_no_book text and hide the tell-us container.
            if (pNo == 1) {
                int stringId = R.string.search_vip_no_book;
                if (mSearchType == 1) {
                    stringId = R.string.search_no_book;
                    mSearchViewStubNoDataContainer.findViewById(R.id.search_go_all_book_btn).setVisibility(View.GONE);
                } else {
                    mSearchViewStubNoDataContainer.findViewById(R.id.search_no_tell_container).setVisibility(View.GONE);
                }
                ((TextView) mSearchViewStubNoDataContainer.findViewById(R.id.search_books_no_tv)).setText(stringId);
            }
        }
        // Clearing the flag here lets the scroll listener ask for the next page once more.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
    }

    @Override
    public void setSearchTip(List<AssociativeInfo> associativeInfosList) {
        typeInfos = new ArrayList<>();
        hotwordInfos = new ArrayList<>();
        authorInfos = new ArrayList<>();
        bookInfos = new ArrayList<>();
        for (AssociativeInfo info : associativeInfosList) {
            switch (info.type) {
                case 2:
                    authorInfos.add(info);
                    break;
                case 3:
                    typeInfos.add(info);
                    break;
                case 4:
                    hotwordInfos.add(info);
                    break;
                default:
                    bookInfos.add(info);
                    break;
            }
        }
        if (typeInfos.size() > 0) {
            mAssociativeTypeAdapter.addTypeDataAll(typeInfos, mSearchTitleSearch.getText().toString());
            typeLayout.setVisibility(View.VISIBLE);
        } else {
            typeLayout.setVisibility(View.GONE);
        }
        if (hotwordInfos.size() > 0) {
            mAssociativeHotwordAdapter.addHotwordDataAll(hotwordInfos, mSearchTitleSearch.getText().toString());
            hotwordLayout.setVisibility(View.VISIBLE);
        } else {
            hotwordLayout.setVisibility(View.GONE);
        }
        if (authorInfos.size() > 0) {
            mAssociativeAuthorAdapter.addAuthorDataAll(authorInfos, mSearchTitleSearch.getText().toString());
            authorLayout.setVisibility(View.VISIBLE);
        } else {
            authorLayout.setVisibility(View.GONE);
        }
        if (bookInfos.size() > 0) {
            mAssociativeBookAdapter.addBookDataAll(bookInfos, mSearchTitleSearch.getText().toString());
            booklayout.setVisibility(View.VISIBLE);
        } else {
            booklayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void searchError() {
        LoadingDialog.dismissDialog();
        if (mSearchViewStubHttpContainer == null) {
            mSearchViewStubHttpContainer = mViewStubHttp.inflate();
            mSearchViewStubHttpContainer.findViewById(R.id.reload).setOnClickListener(this);

        } else {
            mSearchViewStubHttpContainer.setVisibility(View.VISIBLE);
        }
        mSearchViewStubHttpContainer.findViewById(R.id.http_error).setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchTipError() {
        typeLayout.setVisibility(View.GONE);
        hotwordLayout.setVisibility(View.GONE);
        authorLayout.setVisibility(View.GONE);
        booklayout.setVisibility(View.GONE);
    }

    /**
     * Runs a search with the field's text, or with the hint when the field is empty. Writing the
     * hint back fires the text watcher, which shows the suggestion panel; the hide that follows
     * the request comes after it, so the results view wins. The loading dialog is closed by
     * setSearchBook or searchError.
     */
    private void search() {

        hideSoftKeyboard();
        mSearchTitleSearch.clearFocus();

        searchContent = mSearchTitleSearch.getText().toString();
        if (TextUtils.isEmpty(searchContent)) {
            searchContent = mSearchTitleSearch.getHint().toString();
            mSearchTitleSearch.setText(searchContent);
            mSearchTitleSearch.setSelection(searchContent.length());
            mSearchId = 0;
        }
        // Uses the current pNo, which every edit resets to 1, so a new query starts from the first
        // page.
        mSearchPresenter.searchBook(pNo, pSize, mSearchId, mSearchType, searchContent);
        mSearchAssocicativeContainer.setVisibility(View.GONE);
        mSearchTypeContainer.setVisibility(View.GONE);
        mSearchHotHistoryContainer.setVisibility(View.GONE);
        if (mSearchViewStubHttpContainer != null) {
            mSearchViewStubHttpContainer.setVisibility(View.GONE);
        }
        LoadingDialog.showDialog(this);
        // Logs a "search_word" click event with the user id and the query.
        StatisticsUtils.clickEvent(RApplication.getInstance(), "search_word",
                RApplication.userID + "",
                "",
                "",
                searchContent);
    }

    /**
     * Stores a local record of a book opened from the results, with log type 7, the user id and
     * the current time.
     */
    private void userActionCollection(long bookId) {
        UserActionInfo userActionInfo = new UserActionInfo();
        userActionInfo.userId = RApplication.userID;
        userActionInfo.bookId = bookId;
        userActionInfo.logType = 7;
        userActionInfo.startTime = System.currentTimeMillis();
        RApplication.getLiteOrm().insert(userActionInfo);
    }

    /**
     * hide input method
     */
    private void hideSoftKeyboard() {
        //yota refresh
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//yota
            Epd.fullUpdate(getRootView(this),true);
        }
        // Hides the keyboard attached to the query field's window; on the matching package the Epd
        // display gets a full update first.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchTitleSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * show input method
     */
    private void showSoftKeyboard() {
        //yota refresh
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {//yota
            Epd.fullUpdate(getRootView(this),true);
        }
        // Shows the keyboard for the query field, which the delete button has just focused.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mSearchTitleSearch, 0);
    }

    /**
     * onScrolled keeps lastVisibleItem current. When scrolling stops with the last row visible and
     * no page pending, pNo goes up and the next page is asked for. Example: 50 rows, and the last
     * visible index is 49, so 49 + 1 equals 50 and pNo goes from 1 to 2.
     */
    private void initLoadMoreListener() {
        mSearchBooksRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mSearchBooksAdapter.getItemCount() && !isLoadingMore) {
                    pNo++;
                    loadSearchListData();
                    isLoadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Next-page request with the query saved by the last search() and the same id and mode, so
     * edits to the field after that search do not change later pages.
     */
    private void loadSearchListData() {
        LoadingDialog.showDialog(this);
        mSearchPresenter.searchBook(pNo, pSize, mSearchId, mSearchType, searchContent);
    }
}
