/*
 * Shows the preference items in a three-column grid. Items whose id is in the user's preferenceId
 * list are marked as selected. On OK, the adapter's id list is written back to the user, and the
 * user is passed to mOnEditResult. configViews must run before init and loadData, because they use
 * the RecyclerView it finds.
 */
package com.alvavex.readerlib.modules.reader.loader;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.bean.Preferenc;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.modules.reader.adapter.HobbyEditAdapter;
import com.alvavex.readerlib.view.CustomDialog;

import java.util.List;

public class HobbyEditLoader extends CustomDialog.DataLoader implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Number of grid columns.
     */
    private final int LINE_COUNT = 3;
    private List<Long> preferenceId;
    private User mUser;
    private HobbyEditAdapter mHobbyEditAdapter;
    private List<Preferenc> mList;

    public HobbyEditLoader(User user, List<Preferenc> list) {
        mUser = user;
        mList = list;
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
        // The user's own list object is taken, not a copy, and it is also handed to the adapter.
        preferenceId = mUser.preferenceId;
        // Every item's isSelect is reset here, so flags left from an earlier showing are
        // overwritten; a null list skips this step, and the adapter still gets null.
        if (mList != null) {
            for (Preferenc p : mList) {
                if (preferenceId.contains(p.id)) {
                    p.isSelect = true;
                } else {
                    p.isSelect = false;
                }
            }
        }

        mHobbyEditAdapter = new HobbyEditAdapter(mList, preferenceId);
        mRecyclerView.setAdapter(mHobbyEditAdapter);

        mHobbyEditAdapter.setOnItemClickLitener(new HobbyEditAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(HobbyEditAdapter.ViewHolder holder, int position) {
                // Selection toggling is done by the view holder for the clicked position.
                holder.setSelectState(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the OK button acts; the cancel button is registered in configViews but does nothing
        // in this handler.
        if (id == R.id.dialog_common_bottom_ok_btn) {
            if (mUser != null && mHobbyEditAdapter != null) {
                mUser.preferenceId = mHobbyEditAdapter.getPreferencId();
                mOnEditResult.onResult(mUser);
            }
        }
    }

    /**
     * String resource ids for hobby labels, in a fixed order.
     */
    private int[] hobbyStrings = {
            R.string.reading_hobby_reading,
            R.string.reading_hobby_art,
            R.string.reading_hobby_positive_energy,
            R.string.reading_hobby_talk_culture,
            R.string.the_internet,
            R.string.reading_hobby_social_sciences,
            R.string.reading_hobby_army,
            R.string.reading_hobby_game,
            R.string.reading_hobby_reading_heart,
            R.string.reading_hobby_science,
            R.string.reading_hobby_learn,
            R.string.reading_hobby_profession,
            R.string.reading_hobby_reading_history,
            R.string.reading_hobby_learn_finance,
            R.string.reading_hobby_love_live,
            R.string.reading_hobby_character_records,
            R.string.reading_hobby_chose_magazine,
            R.string.reading_hobby_foreign
    };
}
