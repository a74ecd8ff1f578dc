/*
 * Shows one message's title, time and content, taking the message from the launching intent. The
 * title bar's back view closes the screen, and the screen also closes at once when no message was
 * passed.
 */
package com.alvavex.readerlib.modules.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.modules.message.bean.Msg;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.TimeUtils;
import com.yotadevices.sdk.Epd;

public class MessageDetailActivity extends RBaseActivity implements View.OnClickListener {
    private final String TAG = MessageDetailActivity.class.getName();
    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mMsgTitleTv;
    private TextView mMsgTimeTv;
    private TextView mMsgContentTv;
    /**
     * Message read from the "INTENT_FLAG_OBJ" serializable extra in loadData. The detail text
     * views set in configViews are filled from it.
     */
    private Msg mMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isChildPageUpdate = true;
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.setUpdateMode(getRootView(this), 1);
        }
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void configViews() {
        mBackTv = (TextView) findViewById(R.id.base_title_back);
        mTitleTv = (TextView) findViewById(R.id.base_title_name);
        mMsgTitleTv = (TextView) findViewById(R.id.tv_msg_detail_title);
        mMsgTimeTv = (TextView) findViewById(R.id.tv_msg_detail_time);
        mMsgContentTv = (TextView) findViewById(R.id.tv_msg_detail_content);
    }

    @Override
    protected void init() {
        mBackTv.setOnClickListener(this);
        mTitleTv.setText(R.string.message_detail);
    }

    @Override
    protected void loadData() {
        // A missing or null extra ends the screen without filling any view.
        mMsg = (Msg) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        if (mMsg == null) {
            finish();
        } else {
            mMsgTitleTv.setText(mMsg.title);
            // createTime is turned into display text by TimeUtils.getTimeStateNew.
            mMsgTimeTv.setText(TimeUtils.getTimeStateNew(mMsg.createTime));
            mMsgContentTv.setText(mMsg.content);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.base_title_back) {
            finish();
        }
    }
}
