/*
 * Presents help topics as rows, each of which opens a web page for one guide. Every row uses this
 * activity as its click listener. onClick maps the clicked view id to an RConstant guide address
 * and passes it to ReaderJumpManager.jumpToWebActivity, with the same question_detail title and a
 * false flag in every case. The title bar's back text closes the screen.
 */
package com.alvavex.readerlib.modules.me;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ReaderJumpManager;

public class UserExplainActivity extends RBaseActivity implements View.OnClickListener {
    private TextView titleBack;
    private TextView titleName;
    private RelativeLayout rlOther;
    private RelativeLayout rlReadCard;
    private RelativeLayout rlLevelServer;
    private RelativeLayout rlBookSource;
    private RelativeLayout rlBookmarkNote;
    private RelativeLayout rlReadSet;
    private RelativeLayout rlAccountQuestion;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_user_explain;
    }

    @Override
    protected void configViews() {
        titleBack = (TextView) findViewById(R.id.base_title_back);
        titleName = (TextView) findViewById(R.id.base_title_name);
        rlOther = (RelativeLayout) findViewById(R.id.other);
        rlReadCard = (RelativeLayout) findViewById(R.id.read_card);
        rlLevelServer = (RelativeLayout) findViewById(R.id.level_server);
        rlBookSource = (RelativeLayout) findViewById(R.id.book_source);
        rlBookmarkNote = (RelativeLayout) findViewById(R.id.bookmark_note);
        rlReadSet = (RelativeLayout) findViewById(R.id.read_set);
        rlAccountQuestion = (RelativeLayout) findViewById(R.id.account_question);

    }

    @Override
    protected void init() {
        // The back control has its own listener, so onClick only has to handle the topic rows.
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserExplainActivity.this.finish();
            }
        });
        titleName.setText(R.string.user_explain);
        // All seven rows found in configViews are registered here; a row left out would never
        // reach onClick.
        rlReadSet.setOnClickListener(this);
        rlBookmarkNote.setOnClickListener(this);
        rlBookSource.setOnClickListener(this);
        rlLevelServer.setOnClickListener(this);
        rlReadCard.setOnClickListener(this);
        rlOther.setOnClickListener(this);
        rlAccountQuestion.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Ids are checked in an if-else chain, and an id that matches no branch does nothing.
        int i = v.getId();
        if (i == R.id.account_question) {//帐户相关问题
            // Branches differ only in the guide constant. Adding a topic needs a layout row, a
            // field, a lookup in configViews, a registration in init and a branch like this one.
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_ACCOUNT_QUESTION, this.getString(R.string.question_detail), false);
        } else if (i == R.id.read_set) {//阅读设置
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_READER_SETTINGS, this.getString(R.string.question_detail), false);
        } else if (i == R.id.bookmark_note) {//书签笔记
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_BOOKMARKS, this.getString(R.string.question_detail), false);
        } else if (i == R.id.book_source) {//书籍来源
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_BOOK_SOURCE, this.getString(R.string.question_detail), false);
        } else if (i == R.id.level_server) {//等级服务
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_LEVEL, this.getString(R.string.question_detail), false);
        } else if (i == R.id.read_card) {//包月卡
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_VIP, this.getString(R.string.question_detail), false);
        } else if (i == R.id.other) {//其他
            ReaderJumpManager.jumpToWebActivity(this, RConstant.USER_GUIDE_OTHER, this.getString(R.string.question_detail), false);
        }
    }
}
