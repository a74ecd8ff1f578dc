/*
 * Demo screen whose buttons each try one reader-library feature: opening the reader, jumping to
 * screens, a single download with a progress dialog, a QR code, a loading dialog, and a two-phase
 * batch download. The batch reads NationalCeremonyBooks.json from the book path and keeps only its
 * epub entries. It downloads them one at a time through DownloadModel, then reads
 * NationalCeremonyBookChapterList.json and downloads those chapters one at a time. Each step takes
 * the head of a LinkedList and records it as current. The next step starts from a listener's
 * onComplete, or directly when no download is needed, and shared counters decide when each phase
 * is done. When both phases are counted complete, the collected DownloadInfo list is written to
 * downloadInfos.json, and encodeJson writes AESUtil-encrypted copies of the three files.
 */
package com.alvavex.readerlib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvavex.lib.util.AESUtil;
import com.alvavex.lib.util.BaseSystem;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.lib.util.ScreenUtils;
import com.alvavex.lib.util.YLLog;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookRack;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.download.DownloadModel;
import com.alvavex.readerlib.download.DownloadState;
import com.alvavex.readerlib.download.listener.DownloadOnNextListener;
import com.alvavex.readerlib.httprequest.bookrack.BookRackContract;
import com.alvavex.readerlib.httprequest.bookrack.BookRackPresenter;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.pay.PayContract;
import com.alvavex.readerlib.pay.PayPresenter;
import com.alvavex.readerlib.ui.RBaseActivity;
import com.alvavex.readerlib.user.UserContract;
import com.alvavex.readerlib.user.UserPresenter;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.QRCodeUtil;
import com.alvavex.readerlib.util.RSystem;
import com.alvavex.readerlib.util.ReaderJumpManager;
import com.alvavex.readerlib.util.ToastUtil;
import com.alvavex.readerlib.view.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.WriterException;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the view for the user, book rack and pay presenters; most of those callbacks are empty
 * here, and only login, user info and book rack results show or log anything.
 */
public class MainActivity extends RBaseActivity implements View.OnClickListener, UserContract.IView, BookRackContract.IView, PayContract.IView {

    private static final String TAG = MainActivity.class.getName();
    private Button               btnBookList;
    private Button               btnDemo;
    private Button               btnReader;
    private Button               btnBookRack;
    private Button               btnGetAuthCode;
    private Button               btnFresco;
    private Button               btnBookRackHttp;
    private Button               btnDownload;
    private Button               btnPay;
    private SimpleDraweeView     mSimpleDraweeView;
    private UserPresenter        mUserPresenter;
    private BookRackPresenter    mBookRackPresenter;
    private LoadingPresenter     mLoadingPresenter;
    private PayPresenter         mPayPresenter;
    /**
     * Handed to LoadingPresenter in init; the service bound there is released in onDestroy.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private ProgressDialog progressDialog;
    private String address = "http://img2.imgtn.bdimg.com/it/u=3203887988,1667795428&fm=21&gp=0.jpg";

    /**
     * Holds every DownloadInfo reported by onNext in both batch phases, in arrival order; it is
     * created and emptied by the book list button before the batch starts.
     */
    private ArrayList<DownloadInfo> mDownloadInfos;

    /**
     * Queue of epub books still to start; downloadEpubQueue removes from the head, so its size
     * falls by one per started book.
     */
    private LinkedList<BookInfo>    mBookInfoList;
    /**
     * Queue of chapters still to start, filled by downloadTxt or by returnTxtChaterInfos and
     * consumed from the head by downloadTxtQueue.
     */
    private LinkedList<ChapterInfo> mChapterInfoList;
    private Button     btnCreateQRcode;
    private ImageView  ivQRcode;


    @Override
    protected int setView() {
        return R.layout.activity_main;
    }

    @Override
    protected void configViews() {
        // The click listeners set in init use these fields, so the views must be bound here first.
        btnBookList = (Button) findViewById(R.id.btn_book_list);
        btnDemo = (Button) findViewById(R.id.demo);
        btnReader = (Button) findViewById(R.id.reader);
        btnBookRack = (Button) findViewById(R.id.fl_bookrack);
        btnGetAuthCode = (Button) findViewById(R.id.getAuthCode);
        btnFresco = (Button) findViewById(R.id.fresco);
        btnBookRackHttp = (Button) findViewById(R.id.bookrack);
        btnDownload = (Button) findViewById(R.id.btn_download);
        mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.simple_drawee_view);
        btnPay = (Button) findViewById(R.id.btn_pay);
        btnCreateQRcode = (Button)findViewById(R.id.btn_create_QRcode);
        ivQRcode = (ImageView)findViewById(R.id.iv_qr_code);


        mBookRackPresenter = new BookRackPresenter(this);
    }

    @Override
    protected void init() {
        btnBookList.setOnClickListener(this);
        btnDemo.setOnClickListener(this);
        btnReader.setOnClickListener(this);
        btnGetAuthCode.setOnClickListener(this);
        btnBookRack.setOnClickListener(this);
        btnFresco.setOnClickListener(this);
        btnBookRackHttp.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnCreateQRcode.setOnClickListener(this);


        // mLoadingView can be passed here because it is a field initializer, which has already run
        // before any method of the activity is called.
        mUserPresenter = new UserPresenter(this);
        mPayPresenter = new PayPresenter(this);
        mLoadingPresenter = new LoadingPresenter(this, mLoadingView, myCollection);
        // Bound here and unbound in onDestroy; the existence checks and file paths used by the
        // batch download come from this presenter.
        mLoadingPresenter.bindService(this, null);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Removes the "id" entries from the serialized download infos.
     */
    private String getDownlaodInfoJson(String downloadInfoJson) {
        // Drops every "id" entry that is followed by a comma, e.g. {"id":12,"url":"a"} becomes
        // {"url":"a"}; an id written as the last field of an object, with no comma after it,
        // stays.
        Pattern p = Pattern.compile("\"id\":\\d+,");
        Matcher m = p.matcher(downloadInfoJson);
        return m.replaceAll("");
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each branch handles one demo button.
        int id = v.getId();
        if (id == R.id.demo) {
            encodeJson();
        } else if (id == R.id.reader) {
            setVerifySource(false);
            startActivity(FBReader.defaultIntent(this));
        } else if (id == R.id.fl_bookrack) {
            ReaderJumpManager.jumpToFLBookShelf(this);
        } else if (id == R.id.fresco) {
            ReaderJumpManager.jumpToOpenVIPDiscount(this);
        } else if (id == R.id.getAuthCode) {
            setVerifySource(false);
        } else if (id == R.id.btn_download) {
            // A new dialog is made on every download click, and the listener below reads this
            // field, so it refers to the latest dialog.
            progressDialog = new ProgressDialog(this);

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            DownloadInfo downloadInfo = new DownloadInfo();
            // The URL is read from the readerlib.demo_download_url system property, with a fixed
            // fallback when the property is unset.
            downloadInfo.setUrl(System.getProperty("readerlib.demo_download_url", "http://10.1.11.223:8080/kuaishou.apk"));
            downloadInfo.setSavePath(BaseSystem.getBookPath() + "/demo_app.apk");
            downloadInfo.setListener(new DownloadOnNextListener<DownloadInfo>() {


                @Override
                public void onNext(DownloadInfo downloadInfo) {
                    // Reports where the file was written once the download delivers its result.
                    ToastUtil.show("文件保存路径：" + downloadInfo.getSavePath(), 0, null);
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage("正在下载");
                    progressDialog.show();
                    YLLog.e(TAG, "开始下载......");
                }

                @Override
                public void onComplete() {
                    // Clearing the dismiss listener first means this dismiss does not call
                    // stopAllDown, so only a dismiss before completion stops the downloads.
                    progressDialog.setOnDismissListener(null);
                    progressDialog.dismiss();
                    progressDialog = null;
                    YLLog.e(TAG, "完成......");
                }

                @Override
                public void updateProgress(long readLength, long countLength) {
                    // Both lengths are cast to int and used directly as max and progress, so 512
                    // of 2048 bytes shows the bar a quarter full.
                    progressDialog.setMax((int) countLength);
                    progressDialog.setProgress((int) readLength);
                    YLLog.e(TAG, "readLength：" + readLength + "/" + countLength);
                }
            });
            // The info is marked START before it is handed to DownloadModel.
            downloadInfo.setState(DownloadState.START);
            DownloadModel.getInstance().startDown(downloadInfo);

            // Closing the dialog stops every download in DownloadModel. onComplete removes this
            // listener before its own dismiss.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DownloadModel.getInstance().stopAllDown();
                }
            });
        } else if (id == R.id.bookrack) {
            // The bookrack button closes the shared loading dialog that the pay button opens.
            LoadingDialog.dismissDialog();
        } else if (id == R.id.btn_pay) {
            LoadingDialog.showDialog(this);
        } else if (id == R.id.btn_book_list) {
            // Created on first use and emptied on every run, so downloadInfos.json reflects only
            // the downloads of this run.
            if(mDownloadInfos == null){
                mDownloadInfos = new ArrayList<>();
            }
            mDownloadInfos.clear();
            downEpub();
        } else if (id == R.id.btn_create_QRcode) {
            // The QR code width is 83 dp converted to pixels for this screen, and the app icon is
            // passed in as the logo.
            int w = ScreenUtils.dp2px(MainActivity.this,83);
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.mozhireader_icon);
            Bitmap QRBitmap = null;
            try {
                String url = "http://rrd.me/cUEMV";
                QRBitmap = QRCodeUtil.createQRCode(url, logoBitmap, w);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // If encoding throws WriterException, QRBitmap stays null and the image view is
            // cleared.
            ivQRcode.setImageBitmap(QRBitmap);
        } else {
            Snackbar.make(null, R.string.app_name, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void loginResult(boolean isSuccess) {
        // The login outcome is shown as a short snackbar anchored to the bookrack button.
        if (isSuccess) {
            Snackbar.make(btnBookRack, "登陆成功！", Snackbar.LENGTH_SHORT).show();
        } else {
            Snackbar.make(btnBookRack, "登陆失败！", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void logOutResult(boolean isSuccess) {

    }

    @Override
    public void showUserInfo(User user) {
        // Shows the user's toString in a dialog whose only button just closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setNegativeButton("确定", null);

        dialog.setTitle("用户信息");

        dialog.setMessage(user.toString());

        dialog.create().show();
    }

    @Override
    public void showUserInfoExecption(Throwable t) {

    }

    @Override
    public void showUserInfoFailed(int code, String msg) {

    }

    @Override
    public void showUserInfoFinish() {

    }

    private void addDataToSQLite() {
        // The count of stored ChapterInfo rows is read, but copy is called whatever the count is.
        long chapterContentCount = RApplication.getInstance().getLiteOrm().queryCount(new QueryBuilder(ChapterInfo.class));
        if (chapterContentCount != 0) {

        }
        copy();
    }

    /**
     * Copies the files under the "128" assets folder into the book directory.
     */
    private void copy() {
        InputStream is = null;
        try {
            // Every asset name under the "128" folder is copied into the directory returned by
            // RSystem.getBookPath(0, 170).
            String[] list = getAssets().list("128");
            for (String pathName : list) {
                FileOutputStream    fileOutputStream = null;
                File file = new File(RSystem.getBookPath(0, 170) + File.separator + pathName);
                // Files that already exist are skipped, so a repeated call only copies names that
                // are not yet on disk.
                if (file.exists()) {
                    continue;
                }
                YLLog.e("debug", file.getPath());
                // Parent directories are created before the output stream opens, since
                // FileOutputStream fails when the directory is missing.
                file.getParentFile().mkdirs();
                try {
                    fileOutputStream = new FileOutputStream(file);
                    is = getAssets().open("128" + File.separator + pathName);
                    // Copies in 1 KB chunks until read returns -1 at the end of the asset; only
                    // the len bytes actually read are written each time.
                    byte[] b = new byte[1024];
                    int len;
                    while ((len = is.read(b)) != -1) {
                        fileOutputStream.write(b, 0, len);
                    }
                    fileOutputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showBookRack(BookRack bookRack) {
        // The book rack result is only logged.
        YLLog.d("BookRack :", bookRack.toString());
    }

    @Override
    public void showPayResult(boolean isSuccess) {

    }

    @Override
    public void showYOTAPayResult(int requestCode, boolean isSuccess) {

    }

    @Override
    public void onPayException(Throwable t) {

    }

    @Override
    public void onPayFailed(int code, String msg) {

    }

    /**
     * Loading presenter callbacks; only returnTxtChaterInfos acts, the rest ignore their results.
     */
    private LoadingContract.IView mLoadingView  = new LoadingContract.IView() {
        @Override
        public void loadingSuccess() {
        }

        @Override
        public void loadingFail() {

        }

        @Override
        public void responeError(int requestCode, String errMsg) {

        }

        @Override
        public void borrowResult(BookRackInfo bookRackInfo) {

        }

        @Override
        public void borrowInvalidate(int requestCode, String errMsg) {

        }

        @Override
        public void loadingUpdate(int n) {

        }

        @Override
        public void returnTxtChaterInfos(List<ChapterInfo> chapterInfos) {
            // A null list leaves the current chapter queue untouched; otherwise it replaces the
            // queue and starts the chapter chain at the first entry. mChapterCount is left as
            // downloadTxt last set it.
            if(chapterInfos != null){
                if(mChapterInfoList == null){
                    mChapterInfoList = new LinkedList<>();
                }
                mChapterInfoList.clear();
                mChapterInfoList.addAll(chapterInfos);
                mDownloadChapterCount = 0;
                downloadTxtQueue();
            }
        }

        @Override
        public void chapterCompleted(ChapterInfo chapterInfo) {
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the service bound in init.
        mLoadingPresenter.unBindService();
    }

    /**
     * Chapters finished in this run, counting both downloaded chapters and chapters already
     * present; reset to zero before each chapter phase.
     */
    private int     mDownloadChapterCount;
    /**
     * Books finished in this run: downloaded, already present, or skipped for having no URL and no
     * stored record.
     */
    private int     mDownloadBookCount;
    /**
     * Size of the chapter list read by downloadTxt, the target for mDownloadChapterCount.
     */
    private int     mChapterCount;
    /**
     * Number of epub entries kept by downEpub, the target for mDownloadBookCount.
     */
    private int     mEpubBookCount;

    /**
     * These are written on the io thread inside the observables and read in listener callbacks, so
     * volatile makes each write visible across threads. The Retried fields remember the last item
     * retried, so a second error for the same item starts no further retry.
     */
    private volatile ChapterInfo mCurrentChapterInfo;
    private volatile BookInfo    mCurrentBookInfo;
    private volatile ChapterInfo mRetriedChapterInfo;
    private volatile BookInfo    mRetriedBookInfo;


    /**
     * 下载文本资源
     * @param chapterInfo
     */
    private void downloadSingleChapter(final ChapterInfo chapterInfo, Action1 action1){
        // The body runs on an io thread through toSubscribe and waits 200 ms before each chapter
        // is checked.
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                boolean isChapterExist = mLoadingPresenter.checkChapterExist(chapterInfo);
                if(isChapterExist){
                    // An existing chapter is counted without a download. No listener callback
                    // fires for it, so the next chapter is started from here.
                    mDownloadChapterCount++;
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    downloadTxtQueue();
                }else{
                    // A stored record with the same url and userId is reused and given the shared
                    // chapter listener; otherwise a new record is built for this chapter.
                    ArrayList<DownloadInfo> downloadInfos = RApplication.getLiteOrm().query(new QueryBuilder(DownloadInfo.class).whereEquals("url", chapterInfo.downUrl).whereAppendAnd().whereEquals("userId", chapterInfo.userId));
                    DownloadInfo downloadInfo;
                    if (downloadInfos != null && downloadInfos.size() > 0) {

                        downloadInfo = downloadInfos.get(0);
                        downloadInfo.setListener(mDownloadChapterOnNextListener);

                    } else {
                        // With no stored record and an empty downUrl, the call returns without
                        // emitting and without calling downloadTxtQueue, so the chain does not
                        // advance from here.
                        if(TextUtils.isEmpty(chapterInfo.downUrl)){
                            return;
                        }else{
                            downloadInfo = new DownloadInfo();
                            downloadInfo.setUrl(chapterInfo.downUrl);
                            downloadInfo.setUserId(chapterInfo.userId);
                            // The save path comes from the loading presenter for this chapter.
                            downloadInfo.setSavePath(mLoadingPresenter.getTxtFilePath(chapterInfo));
                            downloadInfo.setState(DownloadState.START);
                            downloadInfo.setListener(mDownloadChapterOnNextListener);
                            // Saving before the start lets the lookup above find this record the
                            // next time the same url and userId are requested.
                            RApplication.getLiteOrm().save(downloadInfo);
                        }
                    }

                    // Progress, the result and completion arrive in
                    // mDownloadChapterOnNextListener, whose onComplete starts the next chapter.
                    DownloadModel.getInstance().startDown(downloadInfo);

                    // The caller's action receives a single null on the main thread; it only marks
                    // that the chapter was handed off.
                    subscriber.onNext(null);
                    subscriber.onCompleted();

                }
            }
        });

        toSubscribe(observable, action1);
    }

    /**
     * One listener is shared by all chapter downloads, so the state it reads lives in the activity
     * fields, not in the listener.
     */
    private DownloadOnNextListener mDownloadChapterOnNextListener = new DownloadOnNextListener<DownloadInfo>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            // Each finished chapter pulls the next one from the queue; once the queue is empty,
            // downloadTxtQueue returns and the chain ends.
            downloadTxtQueue();
        }

        @Override
        public void updateProgress(long readLength, long countLength) {

        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The chapter currently being handled is retried once after an error reported to this
            // listener. The retry goes through the same existence and record lookup as the first
            // attempt.
            if(mCurrentChapterInfo != null && mCurrentChapterInfo != mRetriedChapterInfo){
                mRetriedChapterInfo = mCurrentChapterInfo;
                YLLog.d("_DOWNLOAD_URL","_Txt下载失败重试："+mCurrentChapterInfo.downUrl);
                downloadSingleChapter(mCurrentChapterInfo, new Action1() {
                    @Override
                    public void call(Object o) {

                    }
                });
            }
        }

        @Override
        public void onNext(DownloadInfo downloadInfo) {
            // Each delivered chapter is kept for the final JSON and counted toward the chapter
            // target.
            mDownloadInfos.add(downloadInfo);
            mDownloadChapterCount++;
            YLLog.d("_DOWNLOAD_URL","_DOWNLOAD_URL："+downloadInfo.getUrl() + "   DownloadChapterCount："+mDownloadChapterCount);
            // The file is written once chapters and books are both complete, e.g. 3 epubs and 5
            // chapters write it after the fifth chapter, when 5 == 5 and 3+5 == 3+5.
            if(mChapterCount == mDownloadChapterCount && (mChapterCount+mEpubBookCount)==(mDownloadBookCount+mDownloadChapterCount)){
                Gson gson = new Gson();
                // The "service" entry serializes as an empty object and is cut out as literal text
                // before the id entries are removed.
                String downloadInfosJson = gson.toJson(mDownloadInfos).replace("\"service\":{},","");
                String downloadInfosJson1 = getDownlaodInfoJson(downloadInfosJson);
                try {
                    // A failed write is printed and not rethrown, so the batch ends without the
                    // file.
                    FileUtils.writeFileFromString(BaseSystem.getBookPath()+File.separator+"downloadInfos.json", downloadInfosJson1, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Shared by all epub downloads; onComplete advances the book queue, and onNext counts the book
     * and, at the last one, starts the chapter phase.
     */
    DownloadOnNextListener mDownloadEpubOnNextListener = new DownloadOnNextListener<DownloadInfo>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            // Each finished book pulls the next one from the queue; with the queue empty the call
            // returns at once.
            downloadEpubQueue();
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The current book is retried once after an error, using the same lookup and record
            // reuse as the first attempt.
            if(mCurrentBookInfo != null && mCurrentBookInfo != mRetriedBookInfo){
                mRetriedBookInfo = mCurrentBookInfo;
                YLLog.d("_DOWNLOAD_URL","_Epub下载失败重试："+mCurrentBookInfo.downloadUrl);
                downlaodEpub(mCurrentBookInfo, new Action1() {
                    @Override
                    public void call(Object o) {

                    }
                });
            }
        }

        @Override
        public void onNext(DownloadInfo downloadInfo) {
            // Each delivered book is kept for the final JSON and counted toward mEpubBookCount.
            mDownloadInfos.add(downloadInfo);
            mDownloadBookCount++;
            YLLog.d("_DOWNLOAD_URL","_DOWNLOAD_URL："+downloadInfo.getUrl() + "   DownloadBookCount："+mDownloadBookCount);
            // With 2 epubs, the second onNext brings the count to 2 and the chapter list is read
            // and queued.
            if(mEpubBookCount == mDownloadBookCount){
                downloadTxt();
            }
        }
    };

    /**
     * 下载EpubBook
     * @param bookInfo
     */
    private void downlaodEpub(final BookInfo bookInfo, Action1 action1){
        // The work runs on an io thread; a null book returns without emitting or advancing the
        // queue.
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

                if(bookInfo == null){
                    return;
                }

                // Moving on to the next book happens in
                // mDownloadEpubOnNextListener.onComplete, which calls downloadEpubQueue. The
                // existing-book branch starts no download, so it calls downloadEpubQueue itself.
                boolean isBookExist = mLoadingPresenter.checkEpubExists(bookInfo);
                if(isBookExist){
                    // A book on disk counts as finished, and reaching the target here starts the
                    // chapter phase just as a downloaded book would.
                    mDownloadBookCount++;
                    if(mEpubBookCount == mDownloadBookCount){
                        downloadTxt();
                    }
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    downloadEpubQueue();
                }else{
                    // A stored record with the same url and userId is reused and given the epub
                    // listener, otherwise a new one is built below.
                    ArrayList<DownloadInfo> downloadInfos = RApplication.getLiteOrm().query(new QueryBuilder(DownloadInfo.class).whereEquals("url", bookInfo.downloadUrl).whereAppendAnd().whereEquals("userId", bookInfo.userId));
                    DownloadInfo downloadInfo;
                    if (downloadInfos != null && downloadInfos.size() > 0) {
                        downloadInfo = downloadInfos.get(0);
                        downloadInfo.setListener(mDownloadEpubOnNextListener);
                    } else {
                        // With no stored record and an empty URL, no download starts. The book
                        // counts as done, as a book on disk does, and the queue goes on.
                        if(TextUtils.isEmpty(bookInfo.downloadUrl)){
                            mDownloadBookCount++;
                            if(mEpubBookCount == mDownloadBookCount){
                                downloadTxt();
                            }
                            downloadEpubQueue();
                            return;
                        }else{
                            downloadInfo = new DownloadInfo();
                            downloadInfo.setUrl(bookInfo.downloadUrl);
                            downloadInfo.setUserId(bookInfo.userId);
                            // The epub save path comes from the loading presenter for this book.
                            downloadInfo.setSavePath(mLoadingPresenter.getEpubFilePath(bookInfo));
                            downloadInfo.setState(DownloadState.START);
                            downloadInfo.setListener(mDownloadEpubOnNextListener);
                            // Saved before the start so the lookup above finds it on a later run
                            // for the same url and userId.
                            RApplication.getLiteOrm().save(downloadInfo);
                        }
                    }

                    // Results arrive in mDownloadEpubOnNextListener, which counts the book and
                    // moves the queue on.
                    DownloadModel.getInstance().startDown(downloadInfo);

                    // The caller's action gets one null on the main thread once the download has
                    // been handed off.
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                }
            }
        });

        toSubscribe(observable, action1);
    }


    @Override
    protected <T> void toSubscribe(Observable<T> o, Action1<T> action1) {
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action1);
    }


    /**
     * Starts the chapter phase: the chapter list JSON is parsed into ChapterInfo objects and
     * queued. A missing or unreadable file is printed, and nothing is queued.
     */
    private void downloadTxt(){
        try {
            String nationalCeremonyBookChapterListJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBookChapterList.json";
            FileInputStream in = new FileInputStream(nationalCeremonyBookChapterListJsonPath);
            String chapterJson = FileUtils.readText(in);
            List<ChapterInfo> chapterInfos = new Gson().fromJson(chapterJson, new TypeToken<List<ChapterInfo>>() {
            }.getType());
            if(mChapterInfoList == null){
                mChapterInfoList = new LinkedList<>();
            }
            // The queue is emptied before refilling; if Gson returns null for an empty file, the
            // queue stays empty and mChapterCount keeps its previous value.
            mChapterInfoList.clear();

            if(chapterInfos != null){
                mChapterInfoList.addAll(chapterInfos);
                mChapterCount = chapterInfos.size();
            }

            // The finished-chapter count starts from zero, so the completion check in onNext
            // compares against this run only.
            mDownloadChapterCount = 0;
            downloadTxtQueue();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the head of the chapter queue, records it as current for the retry in onError, and
     * starts it. It is called from the chapter listener and from the existing-chapter branch on
     * the io thread.
     */
    private void downloadTxtQueue(){
        if(mChapterInfoList == null || mChapterInfoList.isEmpty()){
            return;
        }

        ChapterInfo chapterInfo = mChapterInfoList.removeFirst();
        mCurrentChapterInfo = chapterInfo;
        downloadSingleChapter(mCurrentChapterInfo, new Action1() {
            @Override
            public void call(Object o) {

            }
        });
    }

    /**
     * Starts the batch: the books JSON is parsed as BookRackInfo, each entry is converted to
     * BookInfo, and only epub entries are queued. For example, 4 entries with 3 epubs give
     * mEpubBookCount 3.
     */
    private void downEpub(){

        try {
            String nationalCeremonyBooksJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBooks.json";
            FileInputStream in = new FileInputStream(nationalCeremonyBooksJsonPath);
            String json = FileUtils.readText(in);
            List<BookRackInfo> bookInfos = new Gson().fromJson(json, new TypeToken<List<BookRackInfo>>() {
            }.getType());
            if(mBookInfoList == null){
                mBookInfoList = new LinkedList<>();
            }
            mBookInfoList.clear();
            // Gson returns null for empty input, so an empty list is used instead and the loop
            // runs zero times.
            if(bookInfos == null){
                bookInfos = new ArrayList<>();
            }
            for(BookRackInfo bookRackInfo :bookInfos){
                BookInfo bookInfo = ObjectUitls.bookRackInfo2BookInfo(bookRackInfo);
                if(bookInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_EPUB){
                    mBookInfoList.add(bookInfo);
                }
            }

            // With no epub entries the target is 0, downloadEpubQueue returns at once, and the
            // chapter phase is not started from here.
            mEpubBookCount = mBookInfoList.size();
            mDownloadBookCount = 0;
            downloadEpubQueue();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the head of the book queue, records it as current for the retry in onError, and starts
     * it; an empty or null queue ends the epub chain.
     */
    private void downloadEpubQueue(){
        if(mBookInfoList == null || mBookInfoList.isEmpty()){
            return;
        }

        BookInfo bookInfo =  mBookInfoList.removeFirst();
        mCurrentBookInfo = bookInfo;
        downlaodEpub(mCurrentBookInfo, new Action1() {
            @Override
            public void call(Object o) {

            }
        });
    }

    /**
     * For each of the three JSON files, the text is read, encrypted with AESUtil, written to an
     * _encode copy, then read back and decrypted, and the result is logged to check the round
     * trip.
     */
    private void encodeJson(){
        try {
            String nationalCeremonyBooksJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBooks.json";
            String bookInfoJson = FileUtils.readText(new FileInputStream(nationalCeremonyBooksJsonPath));
            String bookInfoJsonEncode = AESUtil.encrypt(bookInfoJson);
            String bookInfoEncodePath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBooks_encode.json";
            FileUtils.writeFileFromString(bookInfoEncodePath, bookInfoJsonEncode, false);
            String bookInfoJsonEncode1 = FileUtils.readText(new FileInputStream(bookInfoEncodePath));
            String bookInfoJsonDecode = AESUtil.decrypt(bookInfoJsonEncode1);
            YLLog.d(TAG, bookInfoJsonDecode);

            String nationalCeremonyBookChapterListJsonPath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBookChapterList.json";
            String chapterJson = FileUtils.readText(new FileInputStream(nationalCeremonyBookChapterListJsonPath));
            String chapterJsonEncode = AESUtil.encrypt(chapterJson);
            String chapterInfoEncodePath = BaseSystem.getBookPath() + File.separator + "NationalCeremonyBookChapterList_encode.json";
            FileUtils.writeFileFromString(chapterInfoEncodePath, chapterJsonEncode, false);
            String chapterJsonEncode1 = FileUtils.readText(new FileInputStream(chapterInfoEncodePath));
            String chapterJsonDecode = AESUtil.decrypt(chapterJsonEncode1);
            YLLog.d(TAG, chapterJsonDecode);

            // downloadInfos.json exists only after a completed batch; before that, this read
            // throws, and the catch prints the error after the first two files are done.
            String downloadInfosJsonPath = BaseSystem.getBookPath() + File.separator + "downloadInfos.json";
            String downloadInfoJson = FileUtils.readText(new FileInputStream(downloadInfosJsonPath));
            String downloadInfoJsonEncode = AESUtil.encrypt(downloadInfoJson);
            String downloadInfosEncodePath = BaseSystem.getBookPath() + File.separator + "downloadInfos_encode.json";
            FileUtils.writeFileFromString(downloadInfosEncodePath, downloadInfoJsonEncode, false);
            String downloadInfoJsonEncode1 = FileUtils.readText(new FileInputStream(downloadInfosEncodePath));
            String downloadInfoJsonDecode = AESUtil.decrypt(downloadInfoJsonEncode1);
            YLLog.d(TAG, downloadInfoJsonDecode);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
