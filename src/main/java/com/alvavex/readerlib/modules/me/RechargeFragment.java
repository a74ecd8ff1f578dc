/*
 * Shows the user's recharge bills as a paged, pull-to-refresh list. Pages of PSIZE entries are
 * fetched through BillPresenter, and the results come back through the BillContract.IView
 * callbacks. The page counter pNo is the shared state: onCreateView and onRefresh reset it to 1,
 * onLoadMore advances it, showError rolls a failed advance back, and showBill reads it to decide
 * whether to replace the rows or append to them. All pages build up in one list that the adapter
 * holds by reference.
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
import com.alvavex.readerlib.bean.BillInfo;
import com.alvavex.readerlib.httprequest.bill.BillContract;
import com.alvavex.readerlib.httprequest.bill.BillPresenter;
import com.alvavex.readerlib.ui.adapter.RechargeAdapter;
import com.alvavex.readerlib.view.lfrecyclerview.LFRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of recharge bills.
 */
public class RechargeFragment extends Fragment implements LFRecyclerView.LFRecyclerViewListener, BillContract.IView {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View view;
    private LinearLayout llNoRecharge;
    private LFRecyclerView rvRecharge;
    private RechargeAdapter mRechargeAdapter;
    /**
     * Handed to the adapter on the first result; showBill clears and refills this same instance,
     * so assigning a new list here would leave the adapter showing old rows.
     */
    private List<BillInfo.ListBean> list = new ArrayList<>();
    private BillPresenter mBillPresenter;
    /**
     * Number of bills requested per page on every getBill call.
     */
    public static final int PSIZE = 10;
    /**
     * One-based number of the page last requested; a response counts as the first page only while
     * this is 1.
     */
    private int pNo = 1;

    public RechargeFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RechargeFragment.
     */
    public static RechargeFragment newInstance(String param1, String param2) {
        RechargeFragment fragment = new RechargeFragment();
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
        // Created once per fragment instance, with this fragment as the view that receives
        // showBill and showError.
        mBillPresenter = new BillPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requests the first page again every time the view is requested, including when the cached
        // view below is returned again, so showBill replaces the list instead of appending.
        pNo = 1;
        mBillPresenter.getBill(1,100,pNo,PSIZE);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_consume, container, false);
            llNoRecharge = (LinearLayout) view.findViewById(R.id.no_recharge);

            rvRecharge = (LFRecyclerView) view.findViewById(R.id.rv_recharge);
            rvRecharge.setLoadMore(true);
            rvRecharge.setRefresh(true);
            rvRecharge.setAutoLoadMore(true);
            rvRecharge.setLFRecyclerViewListener(this);
            rvRecharge.hideTimeView();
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

    @Override
    public void onRefresh() {
        pNo = 1;
        mBillPresenter.getBill(1,100,pNo,PSIZE);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request so showBill sees the new page number; showError steps it
        // back if the request fails.
        pNo ++;
        mBillPresenter.getBill(1,100,pNo,PSIZE);
    }

    @Override
    public void showBill(BillInfo billInfo) {

        // First-page response: drop the earlier rows, end the refresh animation, and choose
        // between the empty placeholder and the list.
        if (pNo == 1){
            list.clear();
            rvRecharge.stopRefresh(true);
            rvRecharge.setFootText(getString(R.string.look_more_data));
            if (billInfo.list.isEmpty()){
                llNoRecharge.setVisibility(View.VISIBLE);
                rvRecharge.setVisibility(View.GONE);
            } else {
                llNoRecharge.setVisibility(View.GONE);
                rvRecharge.setVisibility(View.VISIBLE);
            }
        } else {
            rvRecharge.stopLoadMore();
        }

        // An empty page ends paging: if page 3 comes back with no bills, the footer switches to
        // the no-more-data text and nothing is appended.
        if (billInfo.list.isEmpty()){
            rvRecharge.setNoDateShow();
            rvRecharge.setFootText(getString(R.string.no_more_data));
        }else {
            list.addAll(billInfo.list);
        }
        // Built on the first result around the shared list, so later pages only need a change
        // notification.
        if (mRechargeAdapter == null){
            mRechargeAdapter = new RechargeAdapter(getContext(),list);
            rvRecharge.setAdapter(mRechargeAdapter);
        } else {
            mRechargeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError() {
        // Undoes the advance from onLoadMore so the same page is asked for again: a failed request
        // for page 3 leaves pNo at 2, and the next onLoadMore asks for 3. Page 1 is never
        // decremented.
        if (pNo > 1) {
            pNo --;
        }
        rvRecharge.stopRefresh(false);
        rvRecharge.stopLoadMore();
        rvRecharge.setFootText(getString(R.string.load_fail));
    }

    @Override
    public void showStart() {

    }

    @Override
    public void showCompleted() {

    }


    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
