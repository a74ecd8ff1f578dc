/*
 * Lets the user pick gender by tapping one of two rows: the male row sets 1 and the female row
 * sets 2. Each tap updates the user at once, restyles both rows, and passes the user to
 * mOnEditResult. The dialog has no separate confirm step. The selected row shows a black dot and
 * black text; the other shows a white dot and gray text.
 */
package com.alvavex.readerlib.modules.reader.loader;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.view.CustomDialog;

public class SexEditLoader extends CustomDialog.DataLoader implements View.OnClickListener {

    private User mUser;
    private ImageView mIvMale, mIvFemale;
    private TextView mTvFemale, mTvMale;
    private RelativeLayout mRlFemale, mRlMale;
    /**
     * Text colors for the selected (black) and unselected (gray) row, read in configViews before
     * loadData uses them.
     */
    private int black;
    private int gray;

    public SexEditLoader(User user) {
        mUser = user;
    }

    @Override
    protected void configViews() {
        super.configViews();
        mIvMale = (ImageView) view.findViewById(R.id.iv_dot_male);
        mIvFemale = (ImageView) view.findViewById(R.id.iv_dot_female);
        mTvMale = (TextView) view.findViewById(R.id.dialog_edit_sex_male);
        mTvFemale = (TextView) view.findViewById(R.id.dialog_edit_sex_female);
        mRlMale = (RelativeLayout) view.findViewById(R.id.rl_male);
        mRlFemale = (RelativeLayout) view.findViewById(R.id.rl_female);

        black = RApplication.getInstance().getResources().getColor(R.color.black);
        gray = RApplication.getInstance().getResources().getColor(R.color.sign_content);
    }

    @Override
    protected void init() {
        super.init();
        mRlMale.setOnClickListener(this);
        mRlFemale.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // A gender other than 1 or 2 shows both rows unselected.
        mIvMale.setBackgroundResource(mUser.gender == 1 ? R.mipmap.dot_black : R.mipmap.dot_white);
        mIvFemale.setBackgroundResource(mUser.gender == 2 ? R.mipmap.dot_black : R.mipmap.dot_white);
        mTvMale.setTextColor(mUser.gender == 1 ? black : gray);
        mTvFemale.setTextColor(mUser.gender == 2 ? black : gray);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view leaves gender unchanged but still restyles the rows and
        // reports the user.
        int id = v.getId();
        if (id == R.id.rl_male) {
            mUser.gender = 1;
        } else if (id == R.id.rl_female) {
            mUser.gender = 2;
        }
        mIvMale.setBackgroundResource(mUser.gender == 1 ? R.mipmap.dot_black : R.mipmap.dot_white);
        mTvMale.setTextColor(mUser.gender == 1 ? black : gray);
        mIvFemale.setBackgroundResource(mUser.gender == 2 ? R.mipmap.dot_black : R.mipmap.dot_white);
        mTvFemale.setTextColor(mUser.gender == 2 ? black : gray);
        mOnEditResult.onResult(mUser);
    }
}
