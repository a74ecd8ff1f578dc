/*
 * Pages through the user's successful trades in a list with pull-to-refresh and load-more. Each
 * request goes through ExpensePresenter for page pNo with PSIZE rows. The presenter answers on
 * showExpenseCalendar or showError, which update the shared list, the adapter and the list's
 * header and footer state. pNo is the shared state: onRefresh and onCreateView reset it to 1,
 * onLoadMore advances it, and showError winds it back. Page 1 always replaces the rows and any
 * higher page appends to them.
 */
package com.alvavex.readerlib.modules.me;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.ExpenseCalendar;
import com.alvavex.readerlib.httprequest.expenseCalendar.ExpenseContract;
import com.alvavex.readerlib.httprequest.expenseCalendar.ExpensePresenter;
import com.alvavex.readerlib.ui.adapter.ExpenseCalendarAdapter;
import com.alvavex.readerlib.view.lfrecyclerview.LFRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExpenseFragment extends Fragment implements ExpenseContract.IView,
        LFRecyclerView.LFRecyclerViewListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private ExpensePresenter mExpensePresenter;
    /**
     * Current 1-based page; showExpenseCalendar reads it to choose between replacing and appending
     * the rows it receives.
     */
    private int pNo = 1;
    //交易列表中只返回交易成功的明细，因此type固定位3
    public static final int SUCCESSFUL_TRADE = 3;
    /**
     * Rows asked for on each page request.
     */
    public static final int PSIZE = 10;
    private String mParam1;
    private String mParam2;
    /**
     * Backing list passed to the adapter by reference, so clearing or adding here and then
     * notifying the adapter is what changes the screen.
     */
    private List<ExpenseCalendar.ListBean> list = new ArrayList<>();
    private ExpenseCalendarAdapter mExpenseCalendarAdapter;
    private LinearLayout llNoExpense;
    private LFRecyclerView rvExpense;
    /**
     * Root view kept across onCreateView calls so the layout is inflated and wired only once per
     * fragment instance.
     */
    private View view;

    public static ExpenseFragment newInstance(String param1, String param2) {
        ExpenseFragment fragment = new ExpenseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here rather than in onCreateView so the presenter exists before the first
        // request is sent.
        mExpensePresenter = new ExpensePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every onCreateView, even when the cached view is reused, and reloads from
        // page 1 so the list is replaced rather than appended.
        pNo = 1;
        mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_expense, container, false);
            llNoExpense = (LinearLayout) view.findViewById(R.id.no_expense);
            rvExpense = (LFRecyclerView) view.findViewById(R.id.rv_expense);
            // Turns on both pull-to-refresh and load-more; their callbacks come back to onRefresh
            // and onLoadMore through the listener set below.
            rvExpense.setLoadMore(true);
            rvExpense.setRefresh(true);
            rvExpense.setAutoLoadMore(true);
            rvExpense.setLFRecyclerViewListener(this);
            rvExpense.hideTimeView();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void showExpenseCalendar(ExpenseCalendar expenseCalendar) {
        // A page-1 response ends a refresh: old rows are dropped, and the empty-state layout
        // replaces the list only when this first page has no rows.
        if (pNo == 1) {
            list.clear();
            rvExpense.stopRefresh(true);
            rvExpense.setFootText(getString(R.string.look_more_data));
            if (expenseCalendar.list.isEmpty()) {
                llNoExpense.setVisibility(View.VISIBLE);
                rvExpense.setVisibility(View.GONE);
            } else {
                llNoExpense.setVisibility(View.GONE);
                rvExpense.setVisibility(View.VISIBLE);
            }
        } else {
            rvExpense.stopLoadMore();
        }

        // An empty page marks the end of the data. For example, with 23 trades, pages 1 to 3
        // return 10, 10 and 3 rows, and a further load-more asks for page 4, which comes back
        // empty and sets the "no more" footer.
        if (expenseCalendar.list.isEmpty()) {
            rvExpense.setNoDateShow();
            rvExpense.setFootText(getString(R.string.no_more_data));
        } else {
            list.addAll(expenseCalendar.list);
        }

        // The adapter is built on the first response around the shared list; later responses only
        // notify it of the changed rows.
        if (mExpenseCalendarAdapter == null) {
            mExpenseCalendarAdapter = new ExpenseCalendarAdapter(getContext(), list);
            rvExpense.setAdapter(mExpenseCalendarAdapter);
        } else {
            mExpenseCalendarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError() {
        rvExpense.stopRefresh(false);
        rvExpense.stopLoadMore();
        rvExpense.setFootText(getString(R.string.load_fail));
        // A failed load-more puts the page number back so the same page is requested again.
        if (pNo > 1) {
            // For example, if loading page 3 fails, pNo drops to 2, and the next onLoadMore
            // increments it back to 3.
            pNo--;
        }
    }

    @Override
    public void showStart() {}

    @Override
    public void showCompleted() {}

    @Override
    public void onRefresh() {
        // Back to 1 so the response replaces the list instead of appending to it.
        pNo = 1;
        mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so showExpenseCalendar sees the number of the page being
        // loaded.
        pNo++;
        mExpensePresenter.getExpenseCalendar(null, null, SUCCESSFUL_TRADE, pNo, PSIZE);
    }
}
