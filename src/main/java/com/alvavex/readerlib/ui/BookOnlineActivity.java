/*
 * Collects a book name and an optional author from two text fields and sends them through
 * SearchFeedbackPresenter.postLog. The two text watchers drive the finish button's background,
 * clickability and the fields' text size. A tap on finish submits only when the trimmed book name
 * is non-empty. The presenter reports back through the IView methods: showStart and showFinish
 * open and close the loading dialog, and showFeedback or showError show a toast and close the
 * screen.
 */
package com.alvavex.readerlib.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.lib.util.UIUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackContract;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackPresenter;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.SoftInputUtil;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

public class BookOnlineActivity extends RBaseActivity implements SearchFeedbackContract.IView {
    private EditText etAuthor;
    private EditText etBookname;
    private ImageButton finish;
    private TextView back;

    /**
     * Created in loadData with this activity as its view, so the presenter's results arrive
     * through the IView methods below.
     */
    private SearchFeedbackPresenter mSearchFeedbackPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_book_online;
    }

    @Override
    protected void configViews() {
        etAuthor = (EditText) findViewById(R.id.author);
        etBookname = (EditText) findViewById(R.id.book_name);
        finish = (ImageButton) findViewById(R.id.finish);
        back = (TextView) findViewById(R.id.back);
    }

    @Override
    protected void init() {
        // The first keystroke in the book-name field gives the finish button its active background
        // and makes it clickable; the text is 16sp while the field is empty and 18sp once it has
        // text.
        etBookname.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                finish.setBackgroundResource(R.mipmap.done_btn_nor_copy);
                finish.setClickable(true);
                if (TextUtils.isEmpty(s)) {
                    etBookname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else
                    etBookname.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field only puts back the inactive background, and the button stays
                // clickable; the empty check in the click handler is what stops a blank submit.
                if (TextUtils.isEmpty(s.toString())) {
                    finish.setBackgroundResource(R.mipmap.done_btn_nor);
                }
            }
        });
        // The author watcher uses a different active drawable and never resets it, so typing only
        // an author enables the button, but a click still sends nothing until a book name is
        // entered.
        etAuthor.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                finish.setBackgroundResource(R.drawable.btn_note_finish);
                finish.setClickable(true);
                if (TextUtils.isEmpty(s)) {
                    etAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                } else
                    etAuthor.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // overridePendingTransition(0, 0) right after finish() closes the screen with no exit
        // animation.
        back.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so a book name of only spaces counts as empty, while an
                // empty author is still sent as an empty string.
                String bookname = etBookname.getText().toString().trim();
                String author = etAuthor.getText().toString().trim();
                if (!TextUtils.isEmpty(bookname)) {
                    SoftInputUtil.hint(BookOnlineActivity.this, etBookname);
                    mSearchFeedbackPresenter.postLog(bookname, author);
                }
            }
        });

        // This must come after setOnClickListener, because Android makes a view clickable when a
        // click listener is set; the button stays inert until either field first changes.
        finish.setClickable(false);
    }


    @Override
    protected void loadData() {
        mSearchFeedbackPresenter = new SearchFeedbackPresenter(this);
    }

    @Override
    public void showFeedback() {
        // When the configured package name matches this fixed value, the success toast stays up
        // for 2000 ms before the screen closes; otherwise the screen closes right after the toast.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            ToastUtil.show(getString(R.string.book_subscibe_success), null);
            UIUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000L);
        } else {
            ToastUtil.show(getString(R.string.book_subscibe_success), null);
            finish();
        }
    }


    @Override
    public void showError() {
        // A failed submit also closes the screen, so the user has to reopen it to try again.
        ToastUtil.show(getString(R.string.book_subscibe_fail), null);
        finish();
    }

    @Override
    public void showStart() {
        LoadingDialog.showDialog(this);
    }

    @Override
    public void showFinish() {
        LoadingDialog.dismissDialog();
    }
}
