/*
 * Shows the occupation labels in a three-column grid and stores the choice on the user as an
 * occupation code. A code is the constant position (11) plus an index into occupationStrings. For
 * example, code 13 gives index 2, which is the estate label. loadData turns the user's code into
 * the initially selected index. OK reads the index back from shared preferences and turns it into
 * a code again.
 */
package com.alvavex.readerlib.modules.reader.loader;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.modules.reader.adapter.OccupationEditAdapter;
import com.alvavex.readerlib.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class OccupationEditLoader extends CustomDialog.DataLoader implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private final int LINE_COUNT = 3;
    private User mUser;
    private OccupationEditAdapter mOccupationEditAdapter;
    private int mIndex;


    public OccupationEditLoader(User user) {
        mUser = user;
    }

    @Override
    protected void configViews() {
        super.configViews();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.dialog_edit_occupation_container);
        view.findViewById(R.id.dialog_common_bottom_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.dialog_common_bottom_ok_btn).setOnClickListener(this);

    }

    @Override
    protected void init() {
        super.init();
        GridLayoutManager manager = new GridLayoutManager(view.getContext(), LINE_COUNT);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void loadData() {
        super.loadData();
        List<String> secondString = new ArrayList<>();
        // Labels are resolved in array order, so adapter positions equal indexes into
        // occupationStrings.
        for (int i : occupationStrings) {
            secondString.add(RApplication.getApplication().getResources().getString(i));
        }

        // Zero or a negative code means no occupation yet, so the first item is preselected.
        if (mUser.occupation <= 0) {
            mIndex = 0;
        } else {
            mIndex = mUser.occupation - position;
        }

        mOccupationEditAdapter = new OccupationEditAdapter(secondString, mIndex);
        mRecyclerView.setAdapter(mOccupationEditAdapter);

        mOccupationEditAdapter.setOnItemClickLitener(new OccupationEditAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(OccupationEditAdapter.ViewHolder holder, int position) {
                holder.setSelectState(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_common_bottom_ok_btn) {
            // The index comes from the shared preference under this key, default 0, replacing the
            // value set in loadData; a stored 4 saves occupation 15, and a missing entry saves 11.
            mIndex = SharedPreferencesHelper.getSharedInt("last_occupation_position", 0);
            mUser.occupation = position + mIndex;
            mOnEditResult.onResult(mUser);
        }
    }

    /**
     * Offset added to an occupationStrings index to form the stored occupation code.
     */
    public static final int position = 11;
    public static final int[] occupationStrings = {
            R.string.the_internet,
            R.string.occupations_it,
            R.string.occupations_estate,
            R.string.occupations_finance,
            R.string.occupations_education,
            R.string.occupations_medical,
            R.string.occupations_maker,
            R.string.occupations_media,
            R.string.occupations_government
    };
}
