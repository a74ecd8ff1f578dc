/*
 * Shows a book's chapter catalog in one of two modes, picked once when the view is first built.
 * For a TXT book that has a chapter list, a RecyclerView lists the ChapterInfo items. A background
 * pass checks which chapter files are on disk, a button downloads purchased chapters through
 * LoadingPresenter, and a tapped row opens through FBReader.openBookTxt. Any other book gets a
 * ListView over FBReader's TOC tree, with the current element bolded and a tap moving the book
 * text view to that paragraph. The book collection service is bound in onStart and unbound in
 * onDestroy, and the isDownloading flag links the download button to the presenter's callbacks.
 */
package com.alvavex.readerlib.modules.reader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.loading.LoadingContract;
import com.alvavex.readerlib.loading.LoadingPresenter;
import com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener;
import com.alvavex.readerlib.ui.fragment.BaseFragment;
import com.alvavex.readerlib.util.ObjectUitls;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.alvavex.readerlib.util.ToastUtil;
import com.yotadevices.sdk.Epd;

import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ChapterFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ChapterFragment extends BaseFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private TOCTree treeToSelect;
    private TextView btnDownloadPurchasedTxt;

    private BookRackInfo mBookRackInfo;
    private List<ChapterInfo> mChapterInfos;

    private ListView catalogChapterLV;
    private RecyclerView catalogTxtChapterRV;
    private View view;
    /**
     * Shared by the LoadingPresenter built in onCreate and the TXT row click, which looks up the
     * Book to open here.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private LoadingPresenter mLoadingPresenter;

    /**
     * Set when a download starts and cleared only by loadingSuccess or loadingFail; while it is
     * true, the button only shows a "downloading" toast.
     */
    private boolean isDownloading;

    private TxtChapterAdapter txtChapterAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChapterFragment.
     */
    public static ChapterFragment newInstance(String param1, String param2) {
        // Only the two param keys are set here; the book, current chapter and chapter list read in
        // onCreate come from other argument keys this factory doesn't fill.
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChapterFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mBookRackInfo = (BookRackInfo) getArguments().getSerializable("INTENT_FLAG_OBJ");
            mCurrentChapterInfo = (ChapterInfo) getArguments().getSerializable("INTENT_FLAG_CURRENT_CHAPTER");
            mChapterInfos = (List<ChapterInfo>) getArguments().getSerializable("INTENT_FLAG_OBJ_LIST");
        }
        // A BookRackInfo under "INTENT_FLAG_OBJ" supplies the bookId reported here; without one
        // an empty id is reported.
        StatisticsUtils.clickEvent(RApplication.getInstance(), "catalog", RApplication.userID + "", mBookRackInfo != null ? mBookRackInfo.bookId + "" : "", "", "");
        // mLoadingView is a field initializer, so it is already non-null when the presenter
        // receives it here; the presenter reports back through it.
        mLoadingPresenter = new LoadingPresenter(getContext(), mLoadingView, myCollection);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback is empty; binding only makes the collection usable for getBookById and the
        // presenter, and it is undone in onDestroy.
        myCollection.bindToService(getContext(), new Runnable() {
            public void run() {
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myCollection.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (view == null) {
            // The inflated view is kept in a field, so a later onCreateView returns the same tree
            // without adding its listeners or adapters again.
            view = inflater.inflate(R.layout.fragment_chapter, container, false);
            catalogChapterLV = (ListView) view.findViewById(R.id.catalog_chapter_lv);
            catalogTxtChapterRV = (RecyclerView) view.findViewById(R.id.catalog_txt_chapter_lv);
            RecyclerView.ItemAnimator itemAnimator = catalogTxtChapterRV.getItemAnimator();
            // Change animations are turned off so that notifyItemChanged from chapterCompleted
            // redraws one row in place, without a crossfade.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            btnDownloadPurchasedTxt = (TextView) view.findViewById(R.id.tv_download_purchased_chapter);
            btnDownloadPurchasedTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isDownloading) {
                        //进行一下判断是否有章节没有下载，假如没有就提示
                        if (mChapterInfos != null && !mChapterInfos.isEmpty()) {
                            // Counts chapters that have a download URL but no local file; for
                            // example three chapters, two with URLs and one of those already
                            // present, give t = 1 and the download goes ahead. A null or empty
                            // list skips the count and starts the download anyway.
                            int t = 0;
                            for (ChapterInfo chapterInfo : mChapterInfos) {
                                if (!TextUtils.isEmpty(chapterInfo.downUrl) && !chapterInfo.exist) {
                                    t++;
                                }
                            }
                            if(t==0){
                                ToastUtil.show(R.string.no_chapters_to_download,null);
                                return;
                            }
                        }
                        ToastUtil.show(R.string.start_download, null);
                        mLoadingPresenter.downloadPurchasedChapters(ObjectUitls.bookRackInfo2BookInfo(mBookRackInfo));
                        // The flag is raised only after the request has been handed to the
                        // presenter; the loading view callbacks lower it again.
                        isDownloading = true;
                    } else {
                        ToastUtil.show(R.string.downloading, null);
                    }
                }
            });
            catalogChapterLV.setDivider(null);
            // The TXT mode needs a chapter list, a book record and the TXT file format; if any one
            // is missing, the TOC mode below is used.
            if (mChapterInfos != null && mBookRackInfo != null && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                //为txt档
                catalogTxtChapterRV.setVisibility(View.VISIBLE);
                catalogChapterLV.setVisibility(View.GONE);

                txtChapterAdapter = new TxtChapterAdapter(getActivity());
                catalogTxtChapterRV.setLayoutManager(new LinearLayoutManager(getContext()));
                catalogTxtChapterRV.setAdapter(txtChapterAdapter);
                // Fills each chapter's exist flag off the main thread, then hands the list to the
                // adapter and shows the download button.
                checkChapterExist(mChapterInfos);

                txtChapterAdapter.setOnItemClickListener(new RecyclerOnItemClickListener<ChapterInfo>() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder view, ChapterInfo chapterInfo, int position) {
                        StatisticsUtils.clickEvent(RApplication.getInstance(), "chapter", RApplication.userID + "", mBookRackInfo.bookId + "", "", "");
                        Book book;
                        // an unpaid chapter opens the first unpaid chapter of the list
                        if(chapterInfo.isPay==0){
                            for(ChapterInfo chapterInfo1 : mChapterInfos) {
                                if (chapterInfo1.isPay==1) continue;
                                if (chapterInfo1.isPay==0) {
                                    chapterInfo = chapterInfo1;
                                    break;
                                }
                            }
                        }
                        // The Book comes from the collection bound in onStart, keyed by the
                        // chapter's fbReaderBookId, after the chosen chapter may have been swapped
                        // above.
                        book = myCollection.getBookById(chapterInfo.fbReaderBookId);
                        FBReader.openBookTxt(getActivity(), book, null, chapterInfo);
                    }
                });

                catalogTxtChapterRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // The Epd update mode of the fragment's root view is set to 1 on each
                        // scroll state change, only when the app package name equals the one named
                        // here.
                        if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME))
                        Epd.setUpdateMode(view, 1);
                    }
                });

            } else {
                // The TOC mode never shows the download button: checkChapterExist, which reveals
                // it, only runs here through notityDataChanged once a TXT adapter exists, and none
                // does in this mode.
                btnDownloadPurchasedTxt.setVisibility(View.GONE);
                catalogTxtChapterRV.setVisibility(View.GONE);
                catalogChapterLV.setVisibility(View.VISIBLE);

                // The TOC comes from the running FBReaderApp's loaded model, so this mode assumes
                // a book model is already open.
                final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
                final TOCTree root = fbreader.Model.TOCTree;
                final ChapterAdapter adapter = new ChapterAdapter(catalogChapterLV, root);

                // The element FBReader reports as current is passed to the adapter's selection
                // calls; getView bolds any row whose tree is in getSelectItems().
                treeToSelect = fbreader.getCurrentTOCElement();

                adapter.selectItem(treeToSelect);
                adapter.getSelectItemAndParent(treeToSelect);
            }
        }
        return view;
    }

    /**
     * Calls the host's listener if one is attached; openBookText calls it with a null uri just
     * before it jumps to a chapter.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that doesn't implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Receives the presenter's callbacks; here only the download result and per-chapter completion
     * change anything.
     */
    private LoadingContract.IView mLoadingView = new LoadingContract.IView() {

        @Override
        public void returnTxtChaterInfos(List<ChapterInfo> chapterInfos) {

        }

        @Override
        public void borrowResult(BookRackInfo bookRackInfo) {

        }

        @Override
        public void borrowInvalidate(int status, String msg) {

        }

        @Override
        public void loadingUpdate(int percent) {

        }

        @Override
        public void loadingSuccess() {
            // Lowering the flag lets the next button press start a new download.
            isDownloading = false;
            ToastUtil.show(R.string.download_success, null);
        }

        @Override
        public void loadingFail() {
            isDownloading = false;
            ToastUtil.show(R.string.download_fail, null);
        }

        @Override
        public void responeError(int errCode, String msg) {

        }

        @Override
        public void chapterCompleted(ChapterInfo chapterInfo) {
            if (mChapterInfos != null && !mChapterInfos.isEmpty() && chapterInfo != null) {
                // The lookup uses ChapterInfo.equals. The reported object replaces the list entry
                // at the same index with exist set to true, and only that row is rebound. For
                // example, completing the chapter at index 4 turns row 4's text black.
                int i = mChapterInfos.indexOf(chapterInfo);
                if (i > -1) {
                    mChapterInfos.remove(i);
                    chapterInfo.exist = true;
                    mChapterInfos.add(i, chapterInfo);
                    txtChapterAdapter.notifyItemChanged(i);
                }
            }
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void notityDataChanged() {
        // The list is taken from the host, which must be a CatalogActivity. It is re-checked only
        // when the TXT adapter exists and the list is non-empty.
        mChapterInfos = ((CatalogActivity) getActivity()).mChapterInfos;
        if (txtChapterAdapter != null && mChapterInfos != null && !mChapterInfos.isEmpty()) {
            checkChapterExist(mChapterInfos);
        }

    }

    /**
     * The observable's work runs on the io scheduler and its result is delivered on the main
     * thread, so the action may touch views.
     */
    protected <T> void toSubscribe(Observable<T> o, Action1<T> a) {
        o.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(a);
    }

    //检测章节是否存在
    private void checkChapterExist(final List<ChapterInfo> chapterInfos) {
        // Each chapter with a save path gets its exist flag from the presenter, and one without a
        // path is marked absent. The list, even if null or empty, is emitted once and then
        // completed.
        Observable<List<ChapterInfo>> o = Observable.create(new Observable.OnSubscribe<List<ChapterInfo>>() {
            @Override
            public void call(Subscriber<? super List<ChapterInfo>> subscriber) {
                if (chapterInfos != null && !chapterInfos.isEmpty()) {
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        if (!TextUtils.isEmpty(chapterInfo.savePath)) {
                            chapterInfo.exist = mLoadingPresenter.checkChapterExist(chapterInfo);
                        } else {
                            chapterInfo.exist = false;
                        }
                    }
                }
                subscriber.onNext(chapterInfos);
                subscriber.onCompleted();
            }
        });

        Action1<List<ChapterInfo>> action1 = new Action1<List<ChapterInfo>>() {
            @Override
            public void call(List<ChapterInfo> chapterInfos) {

                // The checked list is the one passed in, now carrying updated exist flags. The
                // adapter only receives it if non-empty, so an empty result leaves the previous
                // rows shown.
                mChapterInfos = chapterInfos;
                if (txtChapterAdapter != null && mChapterInfos != null && !mChapterInfos.isEmpty()) {
                    txtChapterAdapter.setData(mChapterInfos);
                }
                // The button is revealed once the check has finished, whatever it found.
                if(btnDownloadPurchasedTxt.getVisibility()==View.GONE){
                    btnDownloadPurchasedTxt.setVisibility(View.VISIBLE);
                }
            }
        };

        toSubscribe(o, action1);
    }


    /**
     * Read from the arguments in onCreate; onBindViewHolder compares each row with it through
     * equals to bold the current chapter.
     */
    private ChapterInfo mCurrentChapterInfo;

    /**
     * Holds its own reference to the chapter list, given through setData; it shows zero rows until
     * then.
     */
    private class TxtChapterAdapter extends RecyclerView.Adapter<TxtChapterAdapter.TxtViewHolder> {

        private List<ChapterInfo> mChapterInfos;
        private int mSelectPosition;

        private com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener mOnItemClickListener;
        private Context mContext;

        public TxtChapterAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public TxtViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(mContext, R.layout.adapter_catalog_chapter, null);
            TxtViewHolder viewHolder = new TxtViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final TxtViewHolder viewHolder, final int position) {
            final ChapterInfo chapterInfo = mChapterInfos.get(position);
            viewHolder.chapter.setText(chapterInfo.chapterName);

            // isPay 0 shows the lock icon; any other value hides it but keeps its space.
            if (chapterInfo.isPay == 0) {
                viewHolder.lock.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lock.setVisibility(View.INVISIBLE);
            }

            if (mCurrentChapterInfo.equals(chapterInfo)) {
                viewHolder.chapter.getPaint().setFakeBoldText(true);
            } else {
                viewHolder.chapter.getPaint().setFakeBoldText(false);
            }

            // Chapters found on disk are drawn in black; the rest use the catalogue colour.
            if (chapterInfo.exist) {
                viewHolder.chapter.setTextColor(getResources().getColor(R.color.black));
            } else {
                viewHolder.chapter.setTextColor(getResources().getColor(R.color.catalogue_bookname));
            }

            if (mOnItemClickListener != null) {
                // The listener is set again on each bind so the click reports the chapter and
                // position of the row's current binding.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(viewHolder, chapterInfo, position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mChapterInfos == null ? 0 : mChapterInfos.size();
        }

        public void setSelection(int position) {
            this.mSelectPosition = position;
            notifyDataSetChanged();
        }

        public void setData(List<ChapterInfo> chapterInfos) {
            this.mChapterInfos = chapterInfos;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(com.alvavex.readerlib.modules.i.RecyclerOnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        class TxtViewHolder extends RecyclerView.ViewHolder {
            private TextView chapter;
            private TextView page;
            private ImageView ind;
            private ImageView lock;

            public TxtViewHolder(View itemView) {
                super(itemView);
                chapter = (TextView) itemView.findViewById(R.id.catalog_chapter_name);
                page = (TextView) itemView.findViewById(R.id.book_title_page);
                ind = (ImageView) itemView.findViewById(R.id.chapter_indicator);
                lock = (ImageView) itemView.findViewById(R.id.chapter_lock);
            }
        }

        private class ViewHolder {
            private TextView chapter;
            private TextView page;
            private ImageView ind;
            private ImageView lock;
        }
    }

    /**
     * Renders FBReader TOC nodes as catalog rows and handles taps on them through ZLTreeAdapter.
     */
    private final class ChapterAdapter extends ZLTreeAdapter {
        public ChapterAdapter(ListView parent, ZLTree<?> root) {
            super(parent, root);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ChapterFragment.this.getContext()).inflate(R.layout.adapter_catalog_chapter, null);
                holder = new ViewHolder();
                holder.chapter = (TextView) convertView.findViewById(R.id.catalog_chapter_name);
                holder.page = (TextView) convertView.findViewById(R.id.book_title_page);
                holder.ind = (ImageView) convertView.findViewById(R.id.chapter_indicator);
                holder.lock = (ImageView) convertView.findViewById(R.id.chapter_lock);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TOCTree tree = (TOCTree) getItem(position);
            holder.chapter.setText(tree.getText());
            // For an unpaid book, rows whose item id is at most tryReadSerialNumber stay unlocked;
            // with tryReadSerialNumber 3, ids 0 to 3 have no lock and id 4 shows it.
            if (mBookRackInfo.isPay == 0) {
                if (getItemId(position) <= mBookRackInfo.tryReadSerialNumber) {
                    holder.lock.setVisibility(View.INVISIBLE);
                } else {
                    holder.lock.setVisibility(View.VISIBLE);
                }
            }
            // A VIP-free book that is borrowed while the VIP card is validated is shown fully
            // unlocked in black, taking precedence over the trial rule above.
            if (mBookRackInfo.isVipFree == 1 && RApplication.vipCardInvalidType == RApplication.VipCardInvalidType.validated && mBookRackInfo.isBorrow == 1) {
                holder.lock.setVisibility(View.INVISIBLE);
                holder.chapter.setTextColor(getResources().getColor(R.color.black));
            }

            if (getSelectItems().contains(tree)) {
                holder.chapter.getPaint().setFakeBoldText(true);
            } else {
                holder.chapter.getPaint().setFakeBoldText(false);
            }
            // Sets the expand icon and the depth indent for this node.
            setIndIcon(holder.ind, tree);

            return convertView;
        }

        private void setIndIcon(ImageView imageView, ZLTree<?> tree) {
            imageView.setVisibility(View.VISIBLE);
            // Parent nodes show the open or close icon according to isOpen; leaf nodes get the
            // empty group icon.
            if (tree.hasChildren()) {
                if (isOpen(tree)) {
                    imageView.setImageResource(R.mipmap.ic_open);
                } else {
                    imageView.setImageResource(R.mipmap.ic_close);
                }
            } else {
                imageView.setImageResource(R.drawable.ic_list_group_empty);
            }
            // Levels below 5 are indented 50 px per level past the first: level 1 gets 0 and level
            // 3 gets 100.
            if (tree.Level < 5) {
                imageView.setPadding((tree.Level - 1) * 50, imageView.getPaddingTop(), 0, imageView.getPaddingBottom());
            }
        }

        @Override
        protected boolean runTreeItem(ZLTree<?> tree) {
            StatisticsUtils.clickEvent(RApplication.getInstance(), "chapter", RApplication.userID + "", mBookRackInfo.bookId + "", "", "");
            // The chapter is opened only when the base adapter does not handle the tap itself;
            // true is returned in both cases.
            if (!super.runTreeItem(tree)) {
                openBookText((TOCTree) tree);
            }

            return true;
        }

        void openBookText(TOCTree tree) {
            // A node with no reference has no text position, so tapping it does nothing further.
            final TOCTree.Reference reference = tree.getReference();
            if (reference != null) {
                onButtonPressed(null);
                final FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
                // Moves to the start of the referenced paragraph; only if that succeeds is the
                // text view shown and the position stored.
                if (fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0)) {
                    fbreader.showBookTextView();
                    fbreader.storePosition();
                }
            }
        }

        /**
         * Caches the row's child views between getView calls through the view tag.
         */
        private class ViewHolder {
            private TextView chapter;
            private TextView page;
            private ImageView ind;
            private ImageView lock;
        }
    }
}
