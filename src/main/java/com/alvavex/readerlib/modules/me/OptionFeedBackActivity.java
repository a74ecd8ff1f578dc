/*
 * Collects a trimmed suggestion from the text box and posts it through SearchFeedbackPresenter,
 * with this activity as the view that receives the outcome. configViews looks up the title bar,
 * the text box and the submit button, and init wires the back and submit clicks. The submit
 * handler relies on the presenter that loadData creates. showStart and showFinish open and close
 * the shared LoadingDialog; showFeedback confirms with a toast and closes the screen, while
 * showError keeps it open.
 */
package com.alvavex.readerlib.modules.me;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.lib.i.ViewOnClickListener;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackContract;
import com.alvavex.readerlib.httprequest.searchFeedback.SearchFeedbackPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.NetworkUtils;
import com.alvavex.readerlib.util.SoftInputUtil;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;

/**
 * 意见反馈: takes the user's suggestion and sends it through the app's feedback request
 * (SearchFeedbackPresenter), the text going as its first field and the second left empty.
 */
public class OptionFeedBackActivity extends RBaseActivity implements SearchFeedbackContract.IView {
    private TextView back;
    private TextView name;
    private EditText etFeedback;
    private Button btSubmit;

    private SearchFeedbackPresenter mSearchFeedbackPresenter;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The screen draws its own title bar from the layout, so the action bar is hidden.
        getSupportActionBar().hide();
    }

    @Override
    protected int setView() {
        return R.layout.activity_option_feedback;
    }

    @Override
    protected void configViews() {
        back = (TextView) findViewById(R.id.base_title_back);
        name = (TextView) findViewById(R.id.base_title_name);
        etFeedback = (EditText) findViewById(R.id.et_option_feedback);
        btSubmit = (Button) findViewById(R.id.btn_option_feedback_submit);
    }

    @Override
    protected void init() {
        name.setText(R.string.jumps_option_feedback_title);
        back.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                finish();
                // Passing 0, 0 right after finish removes the closing animation.
                overridePendingTransition(0, 0);
            }
        });
        btSubmit.setOnClickListener(new ViewOnClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // Trimming makes a suggestion of only spaces count as empty, so it is refused with
                // a toast and no request is sent.
                String suggestion = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(suggestion)) {
                    ToastUtil.show(getString(R.string.jumps_option_feedback_empty), null);
                    return;
                }
                // The check runs before the keyboard is hidden, so without a connection the
                // keyboard stays up and the text stays in the box.
                if (!NetworkUtils.isConnected(getApplicationContext())) {
                    ToastUtil.show(getString(R.string.connect_fail), null);
                    return;
                }
                SoftInputUtil.hint(OptionFeedBackActivity.this, etFeedback);
                // The suggestion goes as the first argument and an empty string as the second; the
                // outcome comes back through the IView methods below.
                mSearchFeedbackPresenter.postLog(suggestion, "");
            }
        });
    }

    @Override
    protected void loadData() {
        // Passing this makes the activity the presenter's view; the submit handler reads this
        // field only when tapped.
        mSearchFeedbackPresenter = new SearchFeedbackPresenter(this);
    }

    @Override
    public void showFeedback() {
        ToastUtil.show(getString(R.string.jumps_option_feedback_success), null);
        finish();
    }

    @Override
    public void showError() {
        // onFinish does not follow an exception, so the dialog is closed here. The text is kept
        // for another try.
        LoadingDialog.dismissDialog();
        ToastUtil.show(getString(R.string.jumps_option_feedback_fail), null);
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
