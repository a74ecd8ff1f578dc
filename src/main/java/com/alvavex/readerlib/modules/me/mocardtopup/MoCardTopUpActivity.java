package com.alvavex.readerlib.modules.me.mocardtopup;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;

/**
 * 墨卡充值: the recharge-card tab (MoCardTopUpFragment) and the points-exchange tab
 * (IntegralFragment). UserActivity opens it only for a logged-in user.
 */
public class MoCardTopUpActivity extends RBaseActivity {
    private FragmentTabHost mTabHost;
    private TextView back;
    private TextView name;

    /**
     * Parallel to fragment: the label at index i names the tab showing the class at index i.
     */
    private int[] ind = {R.string.jumps_mocard_tab_topup, R.string.jumps_mocard_tab_integral};
    private Class[] fragment = {MoCardTopUpFragment.class, IntegralFragment.class};

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_mocard_topup;
    }

    @Override
    protected void configViews() {
        mTabHost = (FragmentTabHost) findViewById(R.id.mocard_tab_host);
        back = (TextView) findViewById(R.id.base_title_back);
        name = (TextView) findViewById(R.id.base_title_name);
    }

    @Override
    protected void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoCardTopUpActivity.this.finish();
            }
        });
    }

    @Override
    protected void loadData() {
        name.setText(R.string.jumps_mocard_title);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.mocard_content);
        mTabHost.getTabWidget().setDividerDrawable(R.color.my_transparent);
        for (int i = 0; i < fragment.length; i++) {
            // Each tab needs its own indicator view; the tag is the label text.
            View indicator = LinearLayout.inflate(this, R.layout.ind_text, null);
            TextView text = (TextView) indicator.findViewById(R.id.text);
            text.setText(ind[i]);
            mTabHost.addTab(mTabHost.newTabSpec(getString(ind[i])).setIndicator(indicator), fragment[i], null);
        }
    }
}
