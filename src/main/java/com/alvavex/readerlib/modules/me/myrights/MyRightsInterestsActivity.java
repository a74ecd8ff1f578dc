/*
 * Displays a fixed instructions layout with a back button and loads no data. preCreate hides the
 * action bar, drops the window background and calls setVerifySource(false). configViews must find
 * the button before init attaches the listener that finishes the activity, or init would hit a
 * null field.
 */
package com.alvavex.readerlib.modules.me.myrights;

import android.view.View;
import android.widget.ImageButton;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;

public class MyRightsInterestsActivity extends RBaseActivity {
    private ImageButton btnBackUp;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        setVerifySource(false);
    }

    @Override
    protected int setView() {
        return R.layout.activity_user_myrights_instructions;
    }

    @Override
    protected void configViews() {
        btnBackUp = (ImageButton) findViewById(R.id.ib_back);
    }

    @Override
    protected void init() {
        btnBackUp.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                MyRightsInterestsActivity.this.finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
