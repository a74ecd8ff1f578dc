/*
 * Loads expense records for the successful-trade status in batches of PSIZE and shows them in a
 * RecyclerView that pages horizontally. On the first window focus it measures how many item rows
 * fit on one page, sets up the layout manager and PagingScrollHelper, creates the presenter and
 * requests page pNo. Each response appends its records to expenseListBean, advances pNo and
 * refreshes the "current/total" indicator. Page changes request the next batch when the adapter
 * reports its last item. The reload button repeats the request with the current pNo, and a back
 * press stops further fetches.
 */
package com.alvavex.readerlib.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.ExpenseCalendar;
import com.alvavex.readerlib.httprequest.expenseCalendar.ExpenseContract;
import com.alvavex.readerlib.httprequest.expenseCalendar.ExpensePresenter;
import com.alvavex.readerlib.ui.adapter.ExpenseCalendarAdapter;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.HorizontalPageLayoutManager;
import com.alvavex.readerlib.view.PagingScrollHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录
 */
public class ExpenseCalendarActivity extends RBaseActivity implements ExpenseContract.IView, PagingScrollHelper.onPageChangeListener  {
    /**
     * 成功的交易
     */
    public static final int SUCCESSFUL_TRADE = 3;
    private RecyclerView rvExpense;
    private HorizontalPageLayoutManager horizontalPageLayoutManager = null;
    private PagingScrollHelper scrollHelper = new PagingScrollHelper();
    private List<ExpenseCalendar.ListBean> expenseListBean = new ArrayList<>();
    private TextView tvIndicate;
    private ExpensePresenter mExpensePresenter;
    private ExpenseCalendar mExpenseCalendar;
    private ImageButton ibBack;
    private LinearLayout llHttpError;
    private LinearLayout llHttpRequesting;
    private Button btTry;
    private RelativeLayout rlTitle;
    private LinearLayout llIndicator;
    /**
     * Number of the next batch to request; starts at 1 and is incremented on every successful
     * response.
     */
    private int pNo = 1;
    public static final int PSIZE = 100;
    private ExpenseCalendarAdapter mExpenseCalendarAdapter;
    /**
     * Ensures the indicator's initial "1/total" text is set from the first response only.
     */
    private boolean first = true;
    /**
     * Set on back press so onPageChange stops requesting more batches.
     */
    private boolean isBack = false;
    private int mTotalCount;
    private LinearLayout llNoExpense;
    /**
     * Rows per page, computed once in onWindowFocusChanged and used as the divisor for page
     * totals.
     */
    private int itemCount;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check makes the setup run only once, on the first focus gain, when the title
        // and indicator already have real heights.
        if (hasFocus && horizontalPageLayoutManager == null) {
            Rect outRect = new Rect();
            // Gives the part of the window not covered by system decorations, so the page height
            // excludes them.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
            int windowHeight = outRect.height();
            int titleHeight = rlTitle.getHeight();
            int indHeight = llIndicator.getHeight();
            // Example: a visible height of 1200 minus a title of 100 and an indicator of 60 leaves
            // 1040 for the list.
            int recyclerHeight = windowHeight - titleHeight - indHeight;
            View view = LayoutInflater.from(this).inflate(R.layout.expense_calendar, null);
            // UNSPECIFIED specs let the sample item report its natural height, without limits from
            // a parent.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            int itemHeight = view.getMeasuredHeight();
            // Integer division drops the remainder: 1040 / 100 gives 10 rows, and the leftover 40
            // pixels stay empty.
            itemCount = recyclerHeight / itemHeight;
            horizontalPageLayoutManager = new HorizontalPageLayoutManager(itemCount, 1);
            rvExpense.setLayoutManager(horizontalPageLayoutManager);
            scrollHelper.setUpRecycleView(rvExpense);
            scrollHelper.setOnPageChangeListener(this);
            // Runs after the layout manager and the listener are set, so the helper uses the new
            // paging layout.
            scrollHelper.updateLayoutManger();
            mExpensePresenter = new ExpensePresenter(this);
            // Each request asks for up to PSIZE records.
            mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);
        }

    }

    @Override
    protected int setView() {
        return R.layout.activity_expense_calendar;
    }

    @Override
    protected void configViews() {
        rvExpense = (RecyclerView) findViewById(R.id.expense_list);
        tvIndicate = (TextView) findViewById(R.id.ind);
        ibBack = (ImageButton) findViewById(R.id.back);
        llHttpError = (LinearLayout) findViewById(R.id.http_error);
        llHttpRequesting = (LinearLayout) findViewById(R.id.http_requesting);

        btTry = (Button) findViewById(R.id.reload);
        rlTitle = (RelativeLayout) findViewById(R.id.title);
        llIndicator = (LinearLayout) findViewById(R.id.indicator);
        llNoExpense = (LinearLayout) findViewById(R.id.no_expense);
    }


    @Override
    protected void init() {
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This does nothing until onWindowFocusChanged has created the presenter; it reuses the
        // current pNo, so it repeats the batch that was not yet received.
        btTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpensePresenter != null) {
                    mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);
                }
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void showExpenseCalendar(ExpenseCalendar expenseCalendar) {
        // Requires itemCount from onWindowFocusChanged, which issues the request. Example: 25
        // records at 10 per page gives (25 - 1) / 10 + 1 = 3 pages.
        pNo++;
        // Undoes the INVISIBLE set in onPageChange while a further batch was being fetched.
        rvExpense.setVisibility(View.VISIBLE);
        mTotalCount = expenseCalendar.totalCount;
        if (first) {
            int i = (mTotalCount - 1) / itemCount + 1;
            tvIndicate.setText("1/" + i);
            first = false;
        }
        // A total of 0 shows the empty-state view and hides the page indicator.
        if (mTotalCount == 0) {
            llNoExpense.setVisibility(View.VISIBLE);
            llIndicator.setVisibility(View.INVISIBLE);
        } else {
            llNoExpense.setVisibility(View.GONE);
            llIndicator.setVisibility(View.VISIBLE);
        }
        // A nonzero total with an empty batch means every record is already loaded, so a toast is
        // shown.
        if (mTotalCount != 0 && expenseCalendar.list.size() == 0) {
            ToastUtil.show(getString(R.string.no_more_expense), null);
        }
        // Records are appended, never replaced, so the list grows with every batch.
        expenseListBean.addAll(expenseCalendar.list);
        // The adapter is created once over the same list object; later batches only notify it of
        // the change.
        if (mExpenseCalendarAdapter == null) {
            mExpenseCalendarAdapter = new ExpenseCalendarAdapter(this, expenseListBean);
            rvExpense.setAdapter(mExpenseCalendarAdapter);
        } else {
            mExpenseCalendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError() {
        // The list is made visible again here, because a fetch started in onPageChange leaves it
        // invisible.
        llHttpRequesting.setVisibility(View.GONE);
        rvExpense.setVisibility(View.VISIBLE);
        llHttpError.setVisibility(View.VISIBLE);
        ToastUtil.show(getString(R.string.connect_fail), null);
    }

    @Override
    public void showStart() {
        llHttpError.setVisibility(View.GONE);
        llHttpRequesting.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCompleted() {
        llHttpRequesting.setVisibility(View.GONE);
    }

    @Override
    public void onPageChange(int index) {
        // Recomputed on each change; for example 25 records at 10 rows gives 3 pages, and index 0
        // shows "1/3".
        int i = (mTotalCount - 1) / itemCount + 1;
        tvIndicate.setText((index + 1) + "/" + i);
        if (mExpenseCalendarAdapter != null) {
            // The next page is fetched only at the last item, when back was not pressed and more
            // than one page exists. The list stays invisible until the response or an error makes
            // it visible again.
            if ( mExpenseCalendarAdapter.isLast() && !isBack && i !=1) {
                rvExpense.setVisibility(View.INVISIBLE);
                mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);
                mExpenseCalendarAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after the default back handling has already run.
        isBack = true;
    }
}
