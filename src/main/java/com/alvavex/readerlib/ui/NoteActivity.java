/*
 * Edits the note attached to a ReaderView.Content passed in INTENT_FLAG_OBJ. The selected text is
 * shown without line breaks, the existing note is prefilled, and a live character counter runs
 * against 140. The finish button writes the note into the content, returns it as the RESULT_OK
 * data under the same extra key, and closes. Back closes without setting a result.
 */
package com.alvavex.readerlib.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alvavex.readerlib.R;
import com.alvavex.readerlib.util.AndroidBug5497Workaround;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.ReaderView;

public class NoteActivity extends RBaseActivity implements View.OnClickListener, TextWatcher {
    private EditText mEtIdea;
    private ImageButton mIBtnBack , mIBtnFinish;
    private TextView mTvContent , mTvCount;
    /**
     * Read in preCreate so it exists before loadData, which dereferences it; the extra must be
     * present.
     */
    private ReaderView.Content mContent;

    @Override
    protected void preCreate() {
        super.preCreate();
        // Resizes the window when the keyboard opens; configViews adds a workaround helper for the
        // same layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getSupportActionBar().hide();
        getWindow().setBackgroundDrawable(null);
        Intent intent = getIntent();
        if (intent != null) {
            mContent = (ReaderView.Content) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_note;
    }

    @Override
    protected void configViews() {
        AndroidBug5497Workaround.assistActivity(this);
        mIBtnBack = (ImageButton) findViewById((R.id.ibtn_note_back));
        mIBtnFinish = (ImageButton) findViewById((R.id.ibtn_note_finish));
        mEtIdea = (EditText) findViewById((R.id.tv_note_idea));
        mTvContent = (TextView) findViewById((R.id.tv_note_content));
        mTvCount = (TextView) findViewById((R.id.tv_note_count));
    }

    @Override
    protected void init() {
        mIBtnBack.setOnClickListener(this);
        mIBtnFinish.setOnClickListener(this);
        // Attached before loadData calls setText, so prefilling the note already fires
        // afterTextChanged and sets the counter.
        mEtIdea.addTextChangedListener(this);
        mTvContent.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Strips carriage returns and line feeds for display only, so "ab\r\ncd" shows as "abcd".
        // The content's own text is not changed here.
        mTvContent.setText(mContent.getText().replaceAll("\\r","").replaceAll("\\n",""));
        mEtIdea.setText(mContent.getNoteText());
        mIBtnFinish.setBackgroundResource(R.drawable.btn_note_finish);
        // With no existing note, the caret stays at the start and the finish button keeps
        // btn_note_finish. With a note, the caret moves to its end and the button uses the other
        // image.
        if (mContent.getNoteText() == null || TextUtils.isEmpty(mContent.getNoteText()))
            return;
        mEtIdea.setSelection(mContent.getNoteText().length());
        mIBtnFinish.setBackgroundResource(R.mipmap.done_btn_nor_copy);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_note_back) {
            finish();
        } else if (id == R.id.ibtn_note_finish) {
            // Saves before finishing so the result is set before the activity closes.
            saveNote();
            finish();
        }
    }

    /**
     * 保存note
     */

    private void saveNote() {
        mContent.setNoteText(mEtIdea.getText().toString());
        mContent.setText(mContent.getText());
        Intent intent = new Intent();
        intent.putExtra("INTENT_FLAG_OBJ", mContent);
        // The caller receives the updated content under the same INTENT_FLAG_OBJ key it sent.
        setResult(RESULT_OK, intent);
        changeMeno();
        ToastUtil.show(getResources().getString(R.string.add_note_suc), null);
    }

    private void changeMeno(){

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length over 140, for example 25 characters gives "25/140"; this method
        // does not enforce the limit.
        mTvCount.setText(s.toString().length() + "/140");
    }
}
