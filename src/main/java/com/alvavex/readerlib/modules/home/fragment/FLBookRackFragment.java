/*
 * Displays the activity_flbook_shelf layout and nothing more: its view setup, init and data
 * loading hooks are all empty.
 */
package com.alvavex.readerlib.modules.home.fragment;

import com.alvavex.lib.ui.BaseFragment;
import com.alvavex.readerlib.R;

public class FLBookRackFragment extends BaseFragment {
    @Override
    protected int setView() {
        return R.layout.activity_flbook_shelf;
    }

    @Override
    protected void configViews() {

    }

    @Override
    protected void init() {

    }

    @Override
    protected void loadData() {

    }
}
