/*
 * Shows avatar choices in a four-column vertical grid and returns the tapped position to the
 * caller. The adapter gets the previously stored position, read from shared preferences keyed by
 * the user ID as text, or -1 on first entry. Tapping an item updates its holder's selection state,
 * puts the position in the `INTENT_FLAG_OBJ` extra, sets result code -1 (the value of
 * `Activity.RESULT_OK`) and finishes.
 */
package com.alvavex.readerlib.modules.me;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvavex.lib.util.SharedPreferencesHelper;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.modules.reader.adapter.ChooseHeadAdapter;
import com.alvavex.readerlib.ui.RBaseActivity;

/**
 * 描述:选择头像界面
 */

public class ChooseHeadActivity extends RBaseActivity {

    private RecyclerView rcv_chooose_head;
    private ImageButton mBackIv;
    private TextView mTitleName;
    private ChooseHeadAdapter mChooseHeadAdapter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        //background设置为null
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected int setView() {
        return R.layout.activity_choose_head;
    }

    @Override
    protected void configViews() {
        rcv_chooose_head = (RecyclerView) findViewById(R.id.rcv_choose_head);
        mBackIv = (ImageButton) findViewById(R.id.base_title_back);
        mTitleName = (TextView) findViewById(R.id.base_title_name);
        GridLayoutManager layoutManager = new GridLayoutManager(ChooseHeadActivity.this, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rcv_chooose_head.setLayoutManager(layoutManager);
        //第一次进入是没有值的
        int selectPoisition = SharedPreferencesHelper.getSharedInt(String.valueOf(RApplication.userID), -1);
        mChooseHeadAdapter = new ChooseHeadAdapter(ChooseHeadActivity.this, selectPoisition);
        rcv_chooose_head.setAdapter(mChooseHeadAdapter);
    }

    @Override
    protected void init() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChooseHeadAdapter.setOnItemClickLitener(new ChooseHeadAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(ChooseHeadAdapter.ViewHolder viewHolder, int position) {
                // The position is returned through the result intent; the preference value read in
                // `configViews` is not changed here.
                viewHolder.setSelectState(position);
                Intent intent = new Intent();
                intent.putExtra("INTENT_FLAG_OBJ", position);
                setResult(-1, intent);
                finish();
            }
        });


    }

    @Override
    protected void loadData() {
        mTitleName.setText(R.string.user_personal_head);
    }
}
