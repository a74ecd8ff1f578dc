package com.alvavex.readerlib.modules.me;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.me.bean.BadgeDetailInfo;
import com.alvavex.readerlib.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MeBadgeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeBadgeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private List<BadgeDetailInfo> badgeDetailInfos;

    private OnFragmentInteractionListener mListener;

    public MeBadgeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param badgeDetailInfos Badges to show.
     * @return A new instance of fragment MeBadgeFragment.
     */
    public static MeBadgeFragment newInstance(List<BadgeDetailInfo> badgeDetailInfos) {
        // The cast means the list must be a Serializable implementation such as ArrayList; any
        // other List throws ClassCastException here.
        MeBadgeFragment fragment = new MeBadgeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, (Serializable) badgeDetailInfos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the list stays null and onCreateView shows the empty text instead
            // of the grid.
            badgeDetailInfos = (List<BadgeDetailInfo>) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_me_badge, container, false);

        final TableLayout meBadgeTableLayout = (TableLayout) view.findViewById(R.id.me_badge_tablelayout);
        final TextView meBadgeNoActivity = (TextView) view.findViewById(R.id.me_badge_no_activity);
        // A null list and an empty list both show only the "no activity" text.
        if(badgeDetailInfos == null || badgeDetailInfos.isEmpty()){
            //空的时候显示没有活动
            meBadgeNoActivity.setVisibility(View.VISIBLE);
        }else{
            //隐藏没有活动
            meBadgeNoActivity.setVisibility(View.GONE);
            // The grid is fixed at 3 x 3, so at most 9 badges are shown and any beyond index 8 are
            // ignored.
            int columnCount = 3;
            int tableRowCount = 3;
            for(int k = 0 ;k<tableRowCount;k++){
                TableRow tableRow = new TableRow(getContext());
                tableRow.setGravity(Gravity.CENTER_VERTICAL);
                for(int i = 0;i < columnCount;i++){
                    View inflateView = View.inflate(getContext(), R.layout.me_badge_item, null);
                    SimpleDraweeView badgeIcon = (SimpleDraweeView) inflateView.findViewById(R.id.me_badge_item_icon);
                    // The cell is added before the bounds check, so the first missing index still
                    // leaves one blank cell in its row. For example, with 4 badges, row 1 holds
                    // badge 3 plus a blank cell, and row 2 holds only a blank cell.
                    tableRow.addView(inflateView);
                    // Row-major order: row k, column i maps to k*3 + i, so row 1 column 2 is badge
                    // 5.
                    int index = k*columnCount + i;
                    if(index >= badgeDetailInfos.size()){
                        break;
                    }
                    FrescoUtil.imageLoaderBadge(badgeIcon, badgeDetailInfos.get(index).badgeUrl);
                    // A value of 0 means the badge is not lit and is drawn at half opacity; any
                    // other value is drawn fully opaque.
                    if(badgeDetailInfos.get(index).isLighten == 0){
                        badgeIcon.setAlpha(0.5f);
                    }
                    ((TextView)inflateView.findViewById(R.id.me_badge_item_name)).setText(badgeDetailInfos.get(index).badgeTitle);

                }
                // Every row gets weight 1, so the rows split any spare table height equally.
                TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,1);
                meBadgeTableLayout.addView(tableRow, layoutParams);
            }
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while the fragment is detached, because onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment does not keep a reference to the activity.
        mListener = null;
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
