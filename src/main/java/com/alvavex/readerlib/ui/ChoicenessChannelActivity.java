/*
 * Shows a screen whose content area is filled with a ChoicenessChannelFragment. It has a back
 * control that closes the screen, and a search field whose tap opens search through
 * ReaderJumpManager.
 */
package com.alvavex.readerlib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.home.fragment.ChoicenessChannelFragment;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.yotadevices.sdk.Epd;

/**
 * 精选频道
 */
public class ChoicenessChannelActivity extends RBaseActivity {

    private TextView mBack;
    private EditText mEtSearch;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The action bar is hidden because this layout supplies its own back control and search
        // field.
        getSupportActionBar().hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Epd update mode is set only when the configured package name equals this literal,
        // ignoring case, so other package names skip the call.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")){
            Epd.setUpdateMode(getRootView(ChoicenessChannelActivity.this), 1);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_choiceness_channel;
    }

    @Override
    protected void configViews() {
        mBack = (TextView) findViewById(R.id.choice_channel_back);
        mEtSearch = (EditText) findViewById(R.id.choice_channel_search);
        // Using replace rather than add means a repeated call swaps out whatever fragment is
        // already in the container instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.choice_channel_content, new ChoicenessChannelFragment())
                .commit();
    }

    @Override
    protected void init() {
        // mBack and mEtSearch are assigned in configViews, so this must run after configViews or
        // both listener calls throw NullPointerException.
        mBack.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                finish();
            }
        });

        mEtSearch.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                ReaderJumpManager.jumpToSearch(ChoicenessChannelActivity.this);
            }
        });

    }
    @Override
    protected void loadData() {

    }
}
