/*
 * Shows one book city channel, chosen by the typeID passed to newInstance, as a list fed by
 * BookCityBaseAdapter. onCreateView builds the adapter and a BookCityPresenter and requests the
 * channel's data; the presenter answers through setBookCityInfo and setVIPInfo. For channel 2 a
 * clickable header is added; its title depends on the logged-in user and its hint on VIP expiry,
 * and it is refreshed on resume and when the page becomes visible. The fragment is its own list
 * listener: "more" opens a more page whose OK result reloads the data, and tapping a book opens
 * its details.
 */
package com.alvavex.readerlib.modules.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.bean.UserAboutInfo;
import com.alvavex.readerlib.user.UserModel;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Handles its own list interaction events through
 * {@link BookCityBaseAdapter.OnListFragmentInteractionListener}.
 */
public class BookCityBaseFragment extends Fragment implements BookCityContract.IView, BookCityBaseAdapter.OnListFragmentInteractionListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Passed to the more page; onActivityResult reloads the data only for this code together with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_BOOK_CITY = 1;
    private RecyclerView bookCityBaseRV;
    /**
     * The channel type from the arguments, 2 when the key is missing, and 0 if no arguments were
     * set.
     */
    private int mParam1;
    /**
     * Set to this in onAttach, which runs before onCreateView, so the adapter built there receives
     * it; cleared in onDetach.
     */
    private BookCityBaseAdapter.OnListFragmentInteractionListener mListener;
    private BookCityPresenter presenter;
    private BookCityBaseAdapter adapter;
    /**
     * Assigned only for channel 2, and setHeader relies on both.
     */
    private TextView headerTitle, headerHint;


    /**
     * Use this factory method to create a new instance of
     * Fragment using the provided parameters.
     *
     * @param typeID Parameter 1.
     * @return A new instance of fragment BookCityBaseFragment.
     */
    public static BookCityBaseFragment newInstance(int typeID) {
        BookCityBaseFragment fragment = new BookCityBaseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, typeID);
        fragment.setArguments(args);
        return fragment;
    }

    public BookCityBaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getInt(ARG_PARAM1, 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book_city_base, container, false);
        bookCityBaseRV = (RecyclerView) view.findViewById(R.id.book_city_base_rv);
        bookCityBaseRV.setLayoutManager(new LinearLayoutManager(getActivity()));
        presenter = new BookCityPresenter(this);
        // The adapter keeps the listener value it is given here; clearing mListener in onDetach
        // does not change the adapter's copy.
        adapter = new BookCityBaseAdapter(this, mListener);
        bookCityBaseRV.setAdapter(adapter);
        // Results arrive later through setBookCityInfo, which replaces the adapter's rows.
        presenter.getBookCityInfo(mParam1);
        if (mParam1 == 2) {
            // 增加公告栏
            View v = View.inflate(getActivity(), R.layout.book_city_base_header_container, null);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A userID of 0 counts as logged out, so the tap starts login; otherwise it
                    // opens the card activity.
                    if (RApplication.userID == 0) {
                        UserModel.getInstance().login(getActivity());
                    } else {
                        ReaderJumpManager.jumpToCardActivity(getActivity());
                    }
                }
            });
            headerTitle = (TextView) v.findViewById(R.id.book_city_base_header_title);
            headerHint = (TextView) v.findViewById(R.id.book_city_base_header_hint);
            adapter.setHeaderView(v);
            // Fills the header now; onResume and setUserVisibleHint fill it again so a login or a
            // VIP change shows up.
            setHeader();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mParam1 == 2) {
            setHeader();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_BOOK_CITY:
                    // 更多页返回时刷新页面
                    presenter.getBookCityInfo(mParam1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 增加VIP会员提示
        if (mParam1 == 2 && isVisibleToUser) {
            setHeader();
        }
    }

    /**
     * Picks the header hint from the VIP end time in epoch milliseconds: null or already expired
     * gives the normal hint, expiry more than seven days ahead shows the date, and expiry within
     * seven days shows a renewal countdown.
     */
    @Override
    public void setVIPInfo(UserAboutInfo userAboutInfo) {
        if (userAboutInfo != null) {
            // VIP信息不为空
            Calendar calendar = Calendar.getInstance();
            // 当前离过期还有多少天
            long distance = calendar.getTimeInMillis() - userAboutInfo.endTime;
            // 提前一周续费
            if (distance < 0) {
                // 往前推一周
                calendar.add(Calendar.DATE, 7);
                // Now plus seven days minus the end time is still negative only when expiry is
                // more than a week away.
                distance = calendar.getTimeInMillis() - userAboutInfo.endTime;
                if (distance < 0) {
                    calendar.setTimeInMillis(userAboutInfo.endTime);
                    // Calendar.MONTH is zero-based, hence the +1 for display.
                    headerHint.setText(getString(R.string.vip_area_open_vip_card_hint, "" + calendar.get(Calendar.YEAR),
                            "" + (calendar.get(Calendar.MONTH) + 1), "" + calendar.get(Calendar.DAY_OF_MONTH)) + "，"
                            + getString(R.string.vip_area_open_vip_card_pay) + " >>");
                } else {
                    // The countdown treats the difference as epoch milliseconds and uses 7 minus
                    // its day of month; e.g. in UTC, an end time half a day ahead gives a
                    // difference of 6.5 days, i.e. January 7, and 7 - 7 = 0 picks the "today"
                    // text.
                    calendar.setTimeInMillis(distance);
                    // 提前七天内
                    String hint = 7 - calendar.get(Calendar.DAY_OF_MONTH) == 0 ?
                            getString(R.string.vip_area_open_vip_card_pay_today_hint) :
                            getString(R.string.vip_area_open_vip_card_pay_hint,
                                    "" + (7 - calendar.get(Calendar.DAY_OF_MONTH)));
                    headerHint.setText(hint + "，" + getString(R.string.vip_area_open_vip_card_immediately_renew) + " >>");
                }
            } else {
                // 常规
                headerHint.setText(R.string.book_city_header_hint);
            }
        } else {
            // 常规
            headerHint.setText(R.string.book_city_header_hint);
        }
    }

    @Override
    public void setBookCityInfo(List<BookCityInfo> bookCityInfos) {
        // Replaces rather than appends; a null list leaves the page empty.
        adapter.clear();
        adapter.addAll(bookCityInfos);
    }

    @Override
    public void onListFragmentInteraction(BookCityInfo item) {
        // Passing REQUEST_CODE_BOOK_CITY makes the more page's OK result trigger a reload in
        // onActivityResult.
        ReaderJumpManager.jumpToMorePage(this, mParam1, item, REQUEST_CODE_BOOK_CITY);
    }

    @Override
    public void onListClickListener(BookCityInfo.BookCityDetailInfo item) {
        // Maps the channel type to the readType passed to book details: 2 to 3, 3 to 12, 4 to 13,
        // 5 to 11, anything else to -1.
        int readType;
        switch (mParam1) {
            case 2:
                readType = 3;
                break;
            case 3:
                readType = 12;
                break;
            case 4:
                readType = 13;
                break;
            case 5:
                readType = 11;
                break;
            default:
                readType = -1;
                break;
        }
        ReaderJumpManager.jumpToBookDetails(getActivity(), item.bookId, readType);
    }

    /**
     * 获取用户本地信息
     */
    private User getLocalUserInfo() {
        // Returns the user that Gson parses from the JSON stored under CY_USER_INFO, or null when
        // nothing is stored.
        User user = null;
        String userInfoStr = SharedPreferencesHelper.getSharedString("CY_USER_INFO");
        if (!TextUtils.isEmpty(userInfoStr)) {
            user = new Gson().fromJson(userInfoStr, User.class);
        }
        return user;
    }

    /**
     * A logged-out user gets the default title and hint; otherwise the title shows the local
     * nickname (empty when no local user exists) and the hint is left to setVIPInfo, which the
     * presenter calls after getVIPInfo. The getActivity check skips this while detached, since
     * getString needs a host.
     */
    private void setHeader() {
        if (RApplication.userID == 0) {
            headerTitle.setText(R.string.book_city_header_title);
            headerHint.setText(R.string.book_city_header_hint);
        } else if (getActivity() != null) {
            User user = getLocalUserInfo();
            headerTitle.setText(getString(R.string.book_city_header_title_user, user != null ? user.nickname : ""));
            presenter.getVIPInfo();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
