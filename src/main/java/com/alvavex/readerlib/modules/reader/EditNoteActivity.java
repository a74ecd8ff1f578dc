/*
 * Lets the user write or change the note attached to a bookmark that arrives in the launching
 * intent. preCreate takes the bookmark from the intent, configViews binds the views, and init
 * fills them: the quote panel shows the original text, or the bookmark text when there is no
 * original text. A text watcher keeps the character counter current and clears isFirst on the
 * first edit. Finish binds to the book collection service, then saves the edited text. Close and
 * back ask for confirmation whenever edits may be lost, and onDestroy releases the collection
 * binding.
 */
package com.alvavex.readerlib.modules.reader;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.AndroidBug5497Workaround;
import com.alvavex.readerlib.util.RConstant;
import com.alvavex.readerlib.util.ToastUtil;
import com.yotadevices.sdk.Epd;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Bookmark;

public class EditNoteActivity extends RBaseActivity implements View.OnClickListener {

    public static final int MAX_COUNT = 1000;
    private Button editNoteClose, editNoteFinish;
    private Bookmark myBookmark;
    private EditText editNoteNote;
    private TextView editNoteOriginal, editNoteNumber;
    /**
     * True until the first change in the editor; while true, Close finishes at once instead of
     * asking. The prefill in init runs before the watcher is attached, so it does not clear this.
     */
    private boolean isFirst = true;

    /**
     * Bound only when Finish is pressed; onDestroy unbinds it.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();

    protected void preCreate() {
        super.preCreate();
        getSupportActionBar().hide();
        // Resizes the window when the keyboard opens, so the editor and buttons stay on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        myBookmark = FBReaderIntents.getBookmarkExtra(getIntent());
        // Without a bookmark in the intent there is nothing to edit.
        if (myBookmark == null) {
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Only for one app package: sets the Epd dithering value to 0 and forces a full redraw of
        // the root view on every resume.
        if (RConstant.APP_PACKAGE_NAME.equalsIgnoreCase("com.alvavex.breader")) {
            Epd.setViewDithering(getRootView(this), 0);
            Epd.fullUpdate(getRootView(this), true);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_edit_note;
    }

    @Override
    protected void configViews() {
        // 解决小米,魅族华为等上键盘对界面的影响
        AndroidBug5497Workaround.assistActivity(this);

        editNoteClose = (Button) findViewById(R.id.edit_note_close);
        editNoteFinish = (Button) findViewById(R.id.edit_note_finish);
        editNoteOriginal = (TextView) findViewById(R.id.edit_note_original);
        editNoteNote = (EditText) findViewById(R.id.edit_note_note);
        editNoteNumber = (TextView) findViewById(R.id.edit_note_number);
    }

    @Override
    protected void init() {
        editNoteClose.setOnClickListener(this);
        editNoteFinish.setOnClickListener(this);

        String text = myBookmark.getOriginalText();
        // With an original text "abc" and note "xy", the panel shows "abc", the editor "xy" and
        // the counter 2. With an empty original text, the bookmark text itself is the quote, and
        // the editor starts empty with counter 0.
        editNoteOriginal.setText(TextUtils.isEmpty(text) ? myBookmark.getText() : text);
        editNoteNote.setText(TextUtils.isEmpty(text) ? "" : myBookmark.getText());
        editNoteNumber.setText(String.valueOf(TextUtils.isEmpty(text) ? 0 : myBookmark.getText().length()));
        // 让光标一直在最后
        if (editNoteNote.getText() != null && !TextUtils.isEmpty(editNoteNote.getText())) {
            editNoteNote.setSelection(editNoteNote.getText().length());
        }
        editNoteNote.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = s.toString().length();
                // Counts characters of the whole text; the count is only displayed here, not
                // limited.
                editNoteNumber.setText(String.valueOf(s.toString().length()));
                isFirst = false;
            }
        });
    }

    @Override
    protected void loadData() {
        // Finish is enabled here only for a prefilled note; otherwise it keeps the state the
        // layout gives it.
        if (!TextUtils.isEmpty(editNoteNote.getText().toString())) {
            editNoteFinish.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myCollection.unbind();
    }

    @Override
    public void onBackPressed() {
        // Leaves directly only when the editor is empty and Finish is disabled; otherwise asks
        // through the dialog.
        if (TextUtils.isEmpty(editNoteNote.getText().toString()) && !editNoteFinish.isEnabled()) {
            super.onBackPressed();
        } else {
            showDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_note_close) {
            if (isFirst) {
                finish();
            } else {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard of the focused view first, so the dialog appears with the
                // keyboard closed.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                showDialog();
            }
        } else if (id == R.id.edit_note_finish) {
            // The save runs once the service is bound. It copies the editor text into the bookmark
            // and marks bookmarks with a server id above 0 with modify type 1. It then saves and
            // closes the screen; the toast is shown before the save.
            myCollection.bindToService(this, new Runnable() {
                public void run() {
                    ToastUtil.show(getResources().getString(R.string.add_note_suc), null);
                    myBookmark.setText(editNoteNote.getText().toString());
                    if (myBookmark.getServerBookmarkId() > 0) {
                        myBookmark.setModifyType(1);
                    }
                    myCollection.saveBookmark(myBookmark);
                    finish();
                }
            });
        }
    }

    /**
     * Confirmation dialog anchored to the bottom and lifted by a tenth of the screen height, e.g.
     * 192 px on a 1920 px screen. Confirm finishes and drops the edits; cancel only dismisses it.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.out_login_dialog, null);
        TextView textView = (TextView) layout.findViewById(R.id.title_text);
        textView.setText(R.string.out_edit);
        builder.setView(layout);
        TextView tvComfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        TextView tvCancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final AlertDialog dialog = builder.create();
        // Blocks back and outside taps, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int screenHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        lp.y = screenHeight / 10;
        dialogWindow.setAttributes(lp);
        dialog.show();
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
