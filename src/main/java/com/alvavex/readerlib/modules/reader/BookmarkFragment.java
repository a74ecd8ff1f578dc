/*
 * Shows the bookmarks of the open book in a list kept in Bookmark.ByTimeComparator order, and lets
 * the user open a bookmark or delete it from a popup. onCreate reads the fragment arguments: for a
 * TXT book with a positive bookId it takes a chapter list, otherwise a single Book from the intent
 * extras. onStart binds myCollection and, the first time only, asks BookmarkPresenter either to
 * resolve the chapter books (answered in setBooks, which then requests bookmarks) or to fetch
 * bookmarks for myBook directly. Results come back through setBookmarks, which fills the adapter
 * or merges into it. An InvisibleBookmarksUpdated event from the collection and notityDataChanged
 * both trigger a reload.
 */
package com.alvavex.readerlib.modules.reader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.lib.util.BaseConstant;
import com.alvavex.readerlib.R;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.ui.fragment.BaseFragment;
import com.alvavex.readerlib.util.CreateTimeUtils;
import com.alvavex.readerlib.util.PopupwindowUtil;
import com.alvavex.readerlib.util.StatisticsUtils;
import com.yotadevices.sdk.Epd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.UIMessageUtil;
import org.geometerplus.android.util.ViewUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;

/**
 *
 * 书签列表fragment
 */
public class BookmarkFragment extends BaseFragment implements IBookCollection.Listener,BookmarkContract.IView{
    /**
     * Argument keys written by newInstance and read back into mParam1 and mParam2 in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mParam1;
    private String mParam2;
    /**
     * Chapter list used only for TXT books; set in onCreate and replaced in notityDataChanged.
     */
    private List<ChapterInfo> mChapterInfos;
    private BookRackInfo mBookRackInfo;

    private OnFragmentInteractionListener mListener;

    /**
     * Book taken from the arguments for non-TXT books; onStart adds it to mBooks.
     */
    private volatile Book myBook;

    /**
     * Every bookmark query, save and delete goes through this collection, which is bound in
     * onStart and setBooks and unbound in onDetach.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();

    /**
     * Defines the adapter order; the binarySearch calls in addAll and replace only insert
     * correctly while the list stays sorted by this comparator.
     */
    private final Comparator<Bookmark> myComparator =
            new Bookmark.ByTimeComparator();

    private ListView catalogBookmarkLV;
    private BookmarksAdapter adapter;
    private CreateTimeUtils mCreateTimeUtils;

    /**
     * Books whose bookmarks are listed; onBookEvent reloads from this list, so setBooks must keep
     * it current.
     */
    private volatile List<Book> mBooks = new ArrayList<>();

    private BookmarkPresenter presenter;

    /**
     * Popup inflated once in onCreate and shared by every long-click; popupDel gets a new click
     * listener on each long-click.
     */
    private View contentView;
    private TextView popupDel;
    private LinearLayout llNoMarks;
    /**
     * Root view is cached so onCreateView returns the same hierarchy and looks its children up
     * only once.
     */
    private View view;

    public BookmarkFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookmarkFragment.
     */
    public static BookmarkFragment newInstance(String param1, String param2) {
        BookmarkFragment fragment = new BookmarkFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any binding so that onBookEvent can reload the list when the
        // collection reports changes.
        myCollection.addListener(this);
        presenter = new BookmarkPresenter(this);
        mCreateTimeUtils = new CreateTimeUtils();
        contentView = View.inflate(getContext(), R.layout.popup_del, null);
        popupDel = (TextView) contentView.findViewById(R.id.popup_del);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mBookRackInfo = (BookRackInfo) getArguments().getSerializable("INTENT_FLAG_OBJ");
            // The same TXT test is repeated in onStart; both must agree or the wrong loading path
            // runs.
            if (mBookRackInfo != null && mBookRackInfo.bookId > 0 && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                mChapterInfos = (List<ChapterInfo>) getArguments().getSerializable("INTENT_FLAG_OBJ_LIST");
            } else {
                myBook = FBReaderIntents.getBookExtra(getArguments(), myCollection);
            }
        }
        // The book id is sent as an empty string when no BookRackInfo was passed.
        StatisticsUtils.clickEvent(RApplication.getInstance(),"bookmark","" + RApplication.userID, "" + (mBookRackInfo != null ? mBookRackInfo.bookId : ""), "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation only happens when there is no cached view, e.g. on the first call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bookmark, container, false);
            catalogBookmarkLV = (ListView) view.findViewById(R.id.catalog_bookmark_lv);
            catalogBookmarkLV.setDivider(null);
            llNoMarks = (LinearLayout) view.findViewById(R.id.no_bookmarks_background);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback runs once the service is bound; the adapter == null check makes the initial
        // load run once even though onStart runs on every return to the fragment.
        myCollection.bindToService(getContext(),new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    // The constructor attaches the adapter to the ListView, so the list is wired
                    // before any data arrives.
                    adapter = new BookmarksAdapter(catalogBookmarkLV);
                    if (mBookRackInfo != null && mBookRackInfo.bookId > 0 && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                        presenter.getBooks(myCollection,mChapterInfos,false);
                    } else {
                        // Because this runs only while adapter is null, myBook is added to mBooks
                        // only once.
                        mBooks.add(myBook);
                        presenter.getBookmarks(myCollection,mBooks,0,0,false);
                    }
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException.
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
        // Pairs with the bindToService calls made in onStart and setBooks.
        myCollection.unbind();
    }


    @Override
    public void onBuildEvent(IBookCollection.Status status) {

    }

    @Override
    public void onBookEvent(BookEvent event, Object book) {
        switch (event) {
            case InvisibleBookmarksUpdated:
                // Reloads bookmarks for the books in mBooks; the result arrives in setBookmarks
                // and is merged into the adapter.
                presenter.getBookmarks(myCollection,mBooks,0,0,false);
                break;
            default:
                break;
        }
    }

    @Override
    public void setBookmarks(List<Bookmark> bookmarks, boolean isNetBookmark) {
        // The empty placeholder is shown whenever a load returns no bookmarks.
        if (bookmarks.isEmpty()) {
            llNoMarks.setVisibility(View.VISIBLE);
        } else {
            llNoMarks.setVisibility(View.GONE);
        }
        // The first non-empty load inserts everything; later loads are merged by updateBookmarks
        // so unchanged rows are kept. The adapter already exists here because onStart creates it
        // before it makes any presenter request.
        if (adapter.bookmarks().isEmpty()) {
            adapter.addAll(bookmarks);
        } else {
            updateBookmarks(bookmarks);
        }
    }

    @Override
    public void setBooks(final List<Book> books, final boolean isNetBookmark) {
        // mBooks is replaced so that later event-driven reloads query the same books.
        mBooks.clear();
        mBooks.addAll(books);
        // The collection is bound again before querying, and isNetBookmark is passed through to
        // setBookmarks.
        myCollection.bindToService(getContext(),new Runnable() {
            @Override
            public void run() {
                presenter.getBookmarks(myCollection,books,0,0,isNetBookmark);
            }
        });
    }

    @Override
    public void syncBookmarkFinish(boolean isNetBookmark) {

    }

    /**
     * Keeps bookmarks in a synchronized linked list sorted by myComparator, and handles both taps
     * and the long-click delete popup.
     */
    private final class BookmarksAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        private final List<Bookmark> myBookmarksList =
                Collections.synchronizedList(new LinkedList<Bookmark>());

        BookmarksAdapter(ListView listView) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    // On that package only, every scroll-state change sets the Epd update mode on
                    // the fragment's root view.
                    if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                        Epd.setUpdateMode(view,1);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        public List<Bookmark> bookmarks() {
            // Read-only view backed by the live list, so it reflects later changes.
            return Collections.unmodifiableList(myBookmarksList);
        }

        public void addAll(List<Bookmark> bookmarks) {
            // Locks on the synchronized list itself so that each search and its insert happen as
            // one step.
            synchronized (myBookmarksList) {
                for (Bookmark b : bookmarks) {
                    // binarySearch returns -(insertion point) - 1 when the item is absent, e.g. -3
                    // means insert at index 2; a bookmark that compares equal to an existing one
                    // is skipped.
                    final int position = Collections.binarySearch(myBookmarksList, b, myComparator);
                    if (position < 0) {
                        myBookmarksList.add(- position - 1, b);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only style, text and latest timestamp count; bookmarks equal in these fields do not
         * cause a redraw.
         */
        private boolean areEqualsForView(Bookmark b0, Bookmark b1) {
            return b0.getStyleId() == b1.getStyleId()
                    && b0.getText().equals(b1.getText())
                    && b0.getTimestamp(Bookmark.DateType.Latest).equals(b1.getTimestamp(Bookmark.DateType.Latest));
        }

        public void replace(Bookmark old, Bookmark b) {
            // A null old means the bookmark is new; an old one equal for the view is left
            // untouched.
            if (old == null || !areEqualsForView(old, b)) {
                synchronized (myBookmarksList) {
                    if (old != null) {
                        // The old entry is removed first and the new one is inserted at its sorted
                        // position, because its timestamp may have changed.
                        myBookmarksList.remove(old);
                    }
                    final int position = Collections.binarySearch(myBookmarksList, b, myComparator);
                    if (position < 0) {
                        myBookmarksList.add(- position - 1, b);
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void removeAll(Collection<Bookmark> bookmarks) {
            if (!bookmarks.isEmpty()) {
                // Empty input skips the removal and the redraw.
                myBookmarksList.removeAll(bookmarks);
                notifyDataSetChanged();
            }
        }

        public void clear() {
            myBookmarksList.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookmarksAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_catalog_bookmark, null);
                viewHolder = new BookmarksAdapter.ViewHolder();
                viewHolder.mark = ViewUtil.findTextView(convertView, R.id.catalog_bookmark_name);
                viewHolder.time = ViewUtil.findTextView(convertView, R.id.bookmark_add_time);
                viewHolder.chapter = ViewUtil.findTextView(convertView, R.id.bookmark_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BookmarksAdapter.ViewHolder)convertView.getTag();
            }
            // Rows with a negative position get blank text; chapter text is always cleared.
            Bookmark bookmark = getItem(position);
            if (bookmark == null) {
                viewHolder.mark.setText("");
                viewHolder.time.setText("");
                viewHolder.chapter.setText("");
            } else {
                // Tabs and line breaks are stripped so the text stays on one line.
                viewHolder.mark.setText(bookmark.getText().replaceAll("\\t|\\r|\\n",""));
                viewHolder.time.setText(mCreateTimeUtils.getTimeElapse(bookmark.CreationTimestamp));
                viewHolder.chapter.setText("");
            }

            return convertView;
        }

        // Implements android.widget.ListAdapter
        @Override
        public final long getItemId(int position) {
            final Bookmark item = getItem(position);
            // Returns -1 when there is no item at the position.
            return item != null ? item.getId() : -1;
        }

        // Implements android.widget.ListAdapter
        @Override
        public final Bookmark getItem(int position) {
            // Negative positions give null; LinkedList.get throws for positions at or beyond the
            // size.
            return position >= 0 ? myBookmarksList.get(position) : null;
        }

        @Override
        public final int getCount() {
            return myBookmarksList.size();
        }

        // Implements android.widget.AdapterView.OnItemClickListener
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Bookmark bookmark = getItem(position);
            if (bookmark != null) {
                gotoBookmark(bookmark);
            }
        }

        // Implements android.widget.AdapterView.OnItemLongClickListener
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Shows the shared popup anchored on the pressed row, then rebinds its delete button
            // to this position.
            PopupwindowUtil.show(contentView, view);
            popupDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bookmark bookmark = getItem(position);
                    // Bookmarks known to the server are marked for deletion instead of being removed
                    if (bookmark.getServerBookmarkId() > 0) {
                        // Marking with modifyType 2 keeps the bookmark until
                        // BookmarkPresenter.syncBookmarks deletes it after upload.
                        bookmark.setModifyType(2);
                        myCollection.saveBookmark(bookmark);
                    } else {
                        // Bookmarks with no server id exist only locally and are deleted at once.
                        myCollection.deleteBookmark(getItem(position));
                    }
                    PopupwindowUtil.dismiss();
                }
            });
            // Returning true consumes the long-press, so onItemClick does not also fire.
            return true;
        }

        private class ViewHolder {
            private TextView mark;
            private TextView time;
            private TextView chapter;
        }
    }

    private void gotoBookmark(Bookmark bookmark) {
        // The bookmark is marked as accessed before the book is looked up by its BookId.
        bookmark.markAsAccessed();
        final Book book = myCollection.getBookById(bookmark.BookId);
        if (book != null) {
            FBReader.openBookActivity(getActivity(), book, bookmark);
        } else {
            // When the collection has no book with that id, an error message is shown with the key
            // "cannotOpenBook".
            UIMessageUtil.showErrorMessage(getActivity(), "cannotOpenBook");
        }
    }

    /**
     * Merges by Uid. For example, with old {A, B} and new {B', C}: B is replaced by B' if they
     * differ for the view, C is inserted, and A, left in the map, is removed.
     */
    private void updateBookmarks(List<Bookmark> bookmarks) {
        Map<String, Bookmark> oldBookmarks = new HashMap<>();

        for (Bookmark b : adapter.bookmarks()) {
            oldBookmarks.put(b.Uid, b);
        }

        for (Bookmark b : bookmarks) {
            Bookmark old = oldBookmarks.remove(b.Uid);
            adapter.replace(old, b);
        }
        adapter.removeAll(oldBookmarks.values());
    }

    @Override
    public void notityDataChanged() {
        // Assumes the host activity is a CatalogActivity and reads its chapter list; a null or
        // empty list triggers no reload.
        mChapterInfos = ((CatalogActivity)getActivity()).mChapterInfos;
        if (mChapterInfos != null && !mChapterInfos.isEmpty()) {
            presenter.getBooks(myCollection,mChapterInfos,false);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
