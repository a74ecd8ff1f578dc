/*
 * Shows a user detail screen without an action bar, holding a recycler view and a back button that
 * closes it; no data is put into the list here.
 */
package com.alvavex.readerlib.modules.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;

public class UserDetailActivity extends RBaseActivity implements View.OnClickListener {
    private ImageButton mIbBack;
    private RecyclerView mRvSlip;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        // Passes the launching intent through onNewIntent, which here only calls the superclass,
        // so the first launch and later intents get the same handling.
        onNewIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected int setView() {
        return R.layout.activity_slip_detail;
    }

    @Override
    protected void configViews() {
        mIbBack = (ImageButton) findViewById(R.id.ib_user_back);
        mRvSlip = (RecyclerView) findViewById(R.id.rv_user_detail);
    }

    @Override
    protected void init() {
        mIbBack.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ib_user_back) {
            finish();
        }

    }
}
