/*
 * Shows the user's bookshelf in a grid, where a tap opens a book and a long-press starts selecting
 * books to delete. configViews finds the views, then init binds the BookCollectionShadow service,
 * wires the adapter and creates the presenter that loadData asks for local books; lists come back
 * through setBooks. Delete mode and the selection are held by the adapter, and the title bar's
 * back icon, delete button and count label are switched in step with it. Confirmed deletions go to
 * the presenter together with the bound collection, which is released in onDestroy.
 */
package com.alvavex.readerlib.modules.books;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.modules.books.adapter.MyBooksAdapter;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.modules.i.RecyclerOnItemLongClickListener;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.ReaderJumpManager;

import java.util.List;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

/**
 * 我的书库
 */
public class MyBooksActivity extends RBaseActivity implements View.OnClickListener, MyBooksContract.IView, RecyclerOnItemClickListener, RecyclerOnItemLongClickListener {

    /**
     * Collection service client: bound in init, unbound in onDestroy, and passed to the presenter
     * on delete so the reader's copies can be removed as well.
     */
    private BookCollectionShadow myCollection = new BookCollectionShadow();

    private MyBooksPresenter presenter;
    private TextView myBooksTitleBack;
    private TextView myBooksTitleDelete;
    private TextView myBooksTitleCount;
    private RecyclerView myBooksRV;
    private MyBooksAdapter adapter;

    @Override
    protected void preCreate() {
        super.preCreate();
        // The layout carries its own title views, so the support action bar is hidden.
        getSupportActionBar().hide();
    }


    @Override
    protected int setView() {
        return R.layout.activity_my_books;
    }

    @Override
    protected void configViews() {
        myBooksTitleBack = (TextView) findViewById(R.id.my_books_title_back);
        myBooksTitleDelete = (TextView) findViewById(R.id.my_books_title_delete);
        myBooksTitleCount = (TextView) findViewById(R.id.my_books_title_count);
        myBooksRV = (RecyclerView) findViewById(R.id.my_books_rv);

    }

    @Override
    protected void init() {
        myCollection.bindToService(this, null);

        myBooksTitleBack.setOnClickListener(this);
        myBooksTitleDelete.setOnClickListener(this);

        // Three books per row.
        myBooksRV.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MyBooksAdapter(this);
        myBooksRV.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // The presenter is created at the end of init, and loadData uses it, so init must run
        // before loadData.
        presenter = new MyBooksPresenter(this);
    }

    @Override
    protected void loadData() {
        presenter.getLocalBooks();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service binding made in init.
        myCollection.unbind();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_books_title_back) {
            // In delete mode, back only leaves delete mode: it restores the back arrow and hides
            // the delete button and count. Outside delete mode it closes the screen.
            if (adapter.isDel()) {
                Drawable left = getResources().getDrawable(R.drawable.btn_bookrack_back);
                // setCompoundDrawables needs explicit bounds, so the drawable is sized to its
                // minimum width and height first.
                left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
                myBooksTitleBack.setCompoundDrawables(left, null, null, null);
                myBooksTitleDelete.setVisibility(View.GONE);
                myBooksTitleCount.setVisibility(View.GONE);
                adapter.setDel(false);
            } else {
                finish();
            }
        } else if (id == R.id.my_books_title_delete) {
            // The selection is read before delete mode is turned off. The dialog then decides
            // whether anything is deleted, while the title bar returns to normal at once whatever
            // the user picks.
            showDeleteDialog(adapter.getSelects());
            Drawable left = getResources().getDrawable(R.drawable.btn_bookrack_back);
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            myBooksTitleBack.setCompoundDrawables(left, null, null, null);
            myBooksTitleDelete.setVisibility(View.GONE);
            myBooksTitleCount.setVisibility(View.GONE);
            adapter.setDel(false);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder view, Object obj, int position) {
        // In delete mode a tap goes to the adapter's selection, except at position 0, which is
        // never selectable here.
        if (adapter.isDel()) {
            if (position >= 1) {
                adapter.select(position);
                int selectCount = adapter.getSelectSize();
                myBooksTitleCount.setText(selectCount+"");
                // When the selection size drops to 0, the count is hidden and delete is disabled;
                // any count of 1 or more shows the label and enables the button.
                if (selectCount == 0) {
                    myBooksTitleCount.setVisibility(View.GONE);
                    myBooksTitleDelete.setEnabled(false);
                } else {
                    myBooksTitleCount.setVisibility(View.VISIBLE);
                    myBooksTitleDelete.setEnabled(true);
                }
            }
        } else if (position == 0) {
            ReaderJumpManager.jumpToLocalBook(this);
        } else {
            // Sets the global RApplication.SOURCE, then converts the shelf entry to a BookInfo for
            // the loading screen.
            RApplication.SOURCE = 23;
            BookRackInfo bi = (BookRackInfo) obj;
            BookInfo bookInfo  =  ObjectUitls.bookRackInfo2BookInfo(bi);
            ReaderJumpManager.jumpToLoading(this,bookInfo);

        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder view, Object obj, int position) {
        // A long-press enters delete mode: the close icon replaces the back arrow, delete and
        // count appear, and the pressed item is selected at once, so the count starts from the
        // adapter's selection size.
        Drawable left = getResources().getDrawable(R.mipmap.cancel_white);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        myBooksTitleBack.setCompoundDrawables(left, null, null, null);
        myBooksTitleDelete.setVisibility(View.VISIBLE);
        myBooksTitleCount.setVisibility(View.VISIBLE);
        adapter.setDel(true);
        adapter.select(position);
        myBooksTitleCount.setText(adapter.getSelectSize()+"");
        return true;
    }

    @Override
    public void setBooks(List<BookRackInfo> list) {
        // Replaces rather than appends: existing items are cleared first.
        adapter.clear();
        adapter.addAll(list);
    }

    /**
     * Bottom confirmation dialog for delList; only its cancel or confirm button closes it.
     */
    private void showDeleteDialog(final List<BookRackInfo> delList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View layout = getLayoutInflater().inflate(R.layout.bookrack_delete_dialog, null);
        builder.setView(layout);
        TextView tv_comfirm, tv_cancle;
        tv_comfirm = (TextView) layout.findViewById(R.id.dialog_comfirm);
        tv_cancle = (TextView) layout.findViewById(R.id.dialog_cancle);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        int sHeight = ScreenUtils.getScreenHeight(RApplication.getApplication());
        // The dialog sits a tenth of the screen height above the bottom; for example, 192 px on a
        // 1920 px screen.
        lp.y = (sHeight / 10);
        dialogWindow.setAttributes(lp);
        dialog.show();

        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm hands the captured list and the bound collection to the presenter, then
                // closes the dialog.
                presenter.delBooks(delList, myCollection);
                dialog.dismiss();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
