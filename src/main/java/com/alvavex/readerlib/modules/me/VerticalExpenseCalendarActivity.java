/*
 * Hosts the consumption and recharge bill lists as two tabs under a title bar with a back button.
 * The ind and fragment arrays are paired by index: tab i shows label ind[i] and hosts an instance
 * of fragment[i]. Tabs are built in loadData, after configViews has found the tab host.
 */
package com.alvavex.readerlib.modules.me;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;

public class VerticalExpenseCalendarActivity extends RBaseActivity {
    private FrameLayout calendarcontent;
    private FragmentTabHost calendartabhost;
    private TextView back;
    private TextView name;

    /**
     * Label resources for the tabs. Their resolved strings also serve as the tab tags, so they
     * must differ from each other.
     */
    private int[] ind = {R.string.consume, R.string.recharge};
    private Class[] fragment = {ExpenseFragment.class, RechargeFragment.class};

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_vertical_expense_calendar;
    }

    @Override
    protected void configViews() {
        calendarcontent = (FrameLayout) findViewById(R.id.calendar_content);
        calendartabhost = (FragmentTabHost) findViewById(R.id.calendar_tab_host);
        back = (TextView) findViewById(R.id.base_title_back);
        name = (TextView) findViewById(R.id.base_title_name);
    }

    @Override
    protected void init() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerticalExpenseCalendarActivity.this.finish();
            }
        });
    }

    @Override
    protected void loadData() {
        name.setText(R.string.expense);
        // setup must run before any addTab; it ties the host to this activity's fragment manager
        // and to calendar_content as the fragment container.
        calendartabhost.setup(this, getSupportFragmentManager(), R.id.calendar_content);

        calendartabhost.getTabWidget().setDividerDrawable(R.color.my_transparent);
        View expenseView = LinearLayout.inflate(this, R.layout.ind_text, null);
        TextView expense = (TextView) expenseView.findViewById(R.id.text);
        expense.setText(ind[0]);

        calendartabhost.addTab(calendartabhost.newTabSpec(getString(ind[0]))
                .setIndicator(expenseView), fragment[0], null);


        View consumeView = LinearLayout.inflate(this, R.layout.ind_text, null);
        TextView consume = (TextView) consumeView.findViewById(R.id.text);
        consume.setText(ind[1]);

        // Passes null arguments, so RechargeFragment receives no arguments bundle and its param
        // fields stay null.
        calendartabhost.addTab(calendartabhost.newTabSpec(getString(ind[1]))
                .setIndicator(consumeView), fragment[1], null);
    }
}
