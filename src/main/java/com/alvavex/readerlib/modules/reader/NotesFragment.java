/*
 * Lists the notes of one book, sorted by a bookmark time comparator, and lets the user open a note
 * or delete it with a long press. onCreate reads the arguments: a TXT book with a positive bookId
 * brings a chapter list, any other book is read from the arguments. onStart binds the collection
 * service, and on the first bind it creates the adapter. It then asks the presenter either for
 * books built from the chapters (answered in setBooks, which then queries bookmarks) or directly
 * for the bookmarks of mBooks. Bookmarks come back through setBookmarks. Later reloads come from
 * BookmarksUpdated events and from notityDataChanged, and they all reuse mBooks.
 */
package com.alvavex.readerlib.modules.reader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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

public class NotesFragment extends BaseFragment implements IBookCollection.Listener, BookmarkContract.IView {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private List<ChapterInfo> mChapterInfos;

    private OnFragmentInteractionListener mListener;

    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private NotesAdapter adapter;
    /**
     * Books whose bookmarks are queried; setBooks replaces its contents, the first bind in onStart
     * adds myBook.
     */
    private volatile List<Book> mBooks = new ArrayList<>();
    private volatile Book myBook;
    private View view, contentView;
    private TextView popupDel;
    private LinearLayout noteLine;
    private BookmarkPresenter presenter;
    private BookRackInfo mBookRackInfo;
    private LinearLayout llNoNote;
    /**
     * Sort order of the adapter list; the binary searches in the adapter depend on the list
     * staying sorted by it.
     */
    private final Comparator<Bookmark> myComparator = new Bookmark.ByTimeComparator();

    private CreateTimeUtils mCreateTimeUtils;
    private ListView catalogNoteLV;

    public NotesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotesFragment.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 绑定列表回调
        myCollection.addListener(this);
        presenter = new BookmarkPresenter(this);
        mCreateTimeUtils = new CreateTimeUtils();
        // The popup content is inflated once and shared by every long press; each press replaces
        // the delete listener.
        contentView = View.inflate(getContext(), R.layout.popup_del, null);
        popupDel =  (TextView) contentView.findViewById(R.id.popup_del);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mBookRackInfo = (BookRackInfo) getArguments().getSerializable("INTENT_FLAG_OBJ");
            // TXT books with a positive bookId take the chapter path; other books are read from
            // the arguments through FBReaderIntents.
            if (mBookRackInfo != null && mBookRackInfo.bookId > 0 && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                mChapterInfos = (List<ChapterInfo>) getArguments().getSerializable("INTENT_FLAG_OBJ_LIST");
            } else {
                myBook = FBReaderIntents.getBookExtra(getArguments(), myCollection);
            }
        }
        StatisticsUtils.clickEvent(RApplication.getInstance(), "note", RApplication.userID + "",
                mBookRackInfo != null ? mBookRackInfo.bookId + "" : "", "", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notes, container, false);
            catalogNoteLV = (ListView) view.findViewById(R.id.catalog_note_lv);
            catalogNoteLV.setDivider(null);
            llNoNote = (LinearLayout) view.findViewById(R.id.no_note_background);

        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        myCollection.bindToService(getContext(), new Runnable() {
            @Override
            public void run() {
                // The null check makes this run once per fragment instance even when onStart
                // repeats, so myBook is not added to mBooks twice.
                if (adapter == null) {
                    adapter = new NotesAdapter(catalogNoteLV);
                    if (mBookRackInfo != null && mBookRackInfo.bookId > 0 && mBookRackInfo.fileFormat == BookRackInfo.FileFormat.FILE_FORMAT_TXT) {
                        presenter.getBooks(myCollection, mChapterInfos, false);
                    } else {
                        mBooks.add(myBook);
                        //查找全部笔记 传一个笔记的tab
                        presenter.getBookmarks(myCollection, mBooks, 1, 0, false);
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
        // The host must implement the listener, or attaching throws a RuntimeException.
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
        // Releases the bindings made in onStart and setBooks.
        myCollection.unbind();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    // implements Book Colletion Binder

    @Override
    public void onBookEvent(BookEvent event, Object book) {
        // Only BookmarksUpdated triggers a reload, using the current mBooks; other events are
        // ignored.
        switch (event) {
            case BookmarksUpdated:
                presenter.getBookmarks(myCollection, mBooks, 1, 0, false);
                break;
        }
    }

    @Override
    public void onBuildEvent(IBookCollection.Status status) {

    }

    @Override
    public void setBookmarks(List<Bookmark> bookmarks, boolean isNetBookmark) {
        if (bookmarks.isEmpty()) {
            llNoNote.setVisibility(View.VISIBLE);
        } else {
            llNoNote.setVisibility(View.GONE);
        }
        // The first result fills the empty adapter by sorted insertion; later results are merged
        // by updateBookmarks, so unchanged rows stay in place.
        if (adapter.bookmarks().isEmpty()) {
            adapter.addAll(bookmarks);
        } else {
            updateBookmarks(bookmarks);
        }
    }

    @Override
    public void setBooks(final List<Book> books, final boolean isNetBookmark) {
        // mBooks is replaced so later BookmarksUpdated reloads query these books; the query itself
        // waits for the service binding.
        mBooks.clear();
        mBooks.addAll(books);
        myCollection.bindToService(getContext(), new Runnable() {
            @Override
            public void run() {
                presenter.getBookmarks(myCollection, books, 1, 0, isNetBookmark);
            }
        });
    }

    @Override
    public void syncBookmarkFinish(boolean isNetBookmark) {

    }

    private void gotoBookmark(Bookmark bookmark) {
        // Marks the bookmark as accessed before opening it; the book is looked up by id, and a
        // missing book shows the "cannotOpenBook" error.
        bookmark.markAsAccessed();
        final Book book = myCollection.getBookById(bookmark.BookId);
        if (book != null) {
            FBReader.openBookActivity(getActivity(), book, bookmark);
        } else {
            UIMessageUtil.showErrorMessage(getActivity(), "cannotOpenBook");
        }
    }

    /**
     * Merges by Uid. Example: old {A, B, C}, new {A', B, D}. A is replaced if its view fields
     * changed, B stays if equal, and D is inserted because no old entry exists. C remains in the
     * map and is removed at the end.
     */
    private void updateBookmarks(List<Bookmark> bookmarks) {
        final Map<String, Bookmark> oldBookmarks = new HashMap<String, Bookmark>();
        for (Bookmark b : adapter.bookmarks()) {
            oldBookmarks.put(b.Uid, b);
        }
        for (Bookmark b : bookmarks) {
            final Bookmark old = oldBookmarks.remove(b.Uid);
            adapter.replace(old, b);
        }
        adapter.removeAll(oldBookmarks.values());
    }

    private final class NotesAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        /**
         * The synchronized list locks on itself; the search-then-insert sequences below lock it
         * explicitly so they are not interleaved.
         */
        private final List<Bookmark> myBookmarksList =
                Collections.synchronizedList(new LinkedList<Bookmark>());

        NotesAdapter(ListView listView) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            // For one app package, every scroll state change sets the Epd update mode of the
            // fragment view to 1.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if ("com.alvavex.breader".equalsIgnoreCase(BaseConstant.APP_PACKAGE_NAME)) {
                        Epd.setUpdateMode(view, 1);
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        /**
         * Read-only view for callers; changes go through addAll, replace, removeAll and clear.
         */
        public List<Bookmark> bookmarks() {
            return Collections.unmodifiableList(myBookmarksList);
        }

        public void addAll(List<Bookmark> bookmarks) {
            synchronized (myBookmarksList) {
                for (Bookmark b : bookmarks) {
                    // binarySearch returns -(insertion point) - 1 when absent, e.g. -3 means index
                    // 2. A result of 0 or more means an entry comparing equal exists, and the new
                    // one is skipped.
                    final int position = Collections.binarySearch(myBookmarksList, b, myComparator);
                    if (position < 0) {
                        myBookmarksList.add(- position - 1, b);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Only style, text and latest timestamp affect the row, so other differences do not
         * trigger a redraw.
         */
        private boolean areEqualsForView(Bookmark oldBookmark, Bookmark newBookmark) {
            return
                    oldBookmark.getStyleId() == newBookmark.getStyleId() &&
                            oldBookmark.getText().equals(newBookmark.getText()) &&
                            oldBookmark.getTimestamp(Bookmark.DateType.Latest).equals(newBookmark.getTimestamp(Bookmark.DateType.Latest));
        }

        public void replace(Bookmark old, Bookmark b) {
            // Changed or new bookmarks are reinserted at their sorted position; unchanged ones
            // leave the list and view untouched.
            if (old == null || !areEqualsForView(old, b)) {
                synchronized (myBookmarksList) {
                    if (old != null) {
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
            // Skips the redraw when nothing is removed.
            if (!bookmarks.isEmpty()) {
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
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_catalog_note, null);
                viewHolder = new ViewHolder();
                viewHolder.original = ViewUtil.findTextView(convertView, R.id.note_book_content);
                viewHolder.note = ViewUtil.findTextView(convertView, R.id.note_content);
                viewHolder.time = ViewUtil.findTextView(convertView, R.id.note_add_time);
                viewHolder.chapter = ViewUtil.findTextView(convertView, R.id.book_title);
                viewHolder.noteLine = (LinearLayout)convertView.findViewById(R.id.note_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final Bookmark bookmark = getItem(position);
            if (bookmark == null) {
                viewHolder.original.setText("");
                viewHolder.note.setText("");
                viewHolder.time.setText("");
                viewHolder.chapter.setText("");
            } else {
                // The note line shows only for non-empty text. When the original text is empty,
                // the bookmark text is shown as the quote and the note is hidden, matching how the
                // edit screen reads such bookmarks.
                if (!TextUtils.isEmpty(bookmark.getText())) {
                    viewHolder.noteLine.setVisibility(View.VISIBLE);
                    viewHolder.note.setText(bookmark.getText());
                } else {
                    viewHolder.noteLine.setVisibility(View.GONE);
                    viewHolder.note.setText("");
                }
                if (!TextUtils.isEmpty(bookmark.getOriginalText())) {
                    // Removes tabs, carriage returns and newlines so the quote shows as one run of
                    // text.
                    viewHolder.original.setText(bookmark.getOriginalText().replaceAll("\\t|\\r|\\n", ""));
                } else {
                    viewHolder.original.setText(bookmark.getText().replaceAll("\\t|\\r|\\n", ""));
                    viewHolder.note.setText("");
                    viewHolder.noteLine.setVisibility(View.GONE);
                }

                // Uses the modification time when present and nonzero, otherwise the creation
                // time, shown as elapsed time.
                if (bookmark.getTimestamp(Bookmark.DateType.Modification) != null && bookmark.getTimestamp(Bookmark.DateType.Modification).longValue() != 0) {
                    viewHolder.time.setText(mCreateTimeUtils.getTimeElapse(bookmark.getTimestamp(Bookmark.DateType.Modification)));
                } else {
                    viewHolder.time.setText(mCreateTimeUtils.getTimeElapse(bookmark.getTimestamp(Bookmark.DateType.Creation)));
                }

                // The chapter field is always cleared.
                viewHolder.chapter.setText("");
            }
            return convertView;
        }

        @Override
        public final long getItemId(int position) {
            final Bookmark item = getItem(position);
            // Returns -1 when there is no item at the position.
            return item != null ? item.getId() : -1;
        }

        @Override
        public final Bookmark getItem(int position) {
            // Negative positions give null instead of indexing the list.
            return position >= 0 ? myBookmarksList.get(position) : null;
        }

        @Override
        public final int getCount() {
            return myBookmarksList.size();
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Bookmark bookmark = getItem(position);
            if (bookmark != null) {
                gotoBookmark(bookmark);
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
            // Shows the delete popup at the pressed row; returning true consumes the press so no
            // click follows.
            PopupwindowUtil.show(contentView, view);
            popupDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bookmark bookmark = getItem(position);
                    // Bookmarks known to the server (id above 0) are saved with modify type 2
                    // rather than deleted; local-only ones are deleted. The adapter list is not
                    // changed here.
                    if (bookmark.getServerBookmarkId() > 0) {
                        bookmark.setModifyType(2);
                        myCollection.saveBookmark(bookmark);
                    } else {
                        myCollection.deleteBookmark(getItem(position));
                    }
                    PopupwindowUtil.dismiss();
                }
            });
            return true;
        }

        private class ViewHolder {
            private TextView original, note, time, chapter;
            private LinearLayout noteLine;
        }
    }

    @Override
    public void notityDataChanged() {
        // The host must be a CatalogActivity; bookmarks are reloaded only when it has chapters.
        mChapterInfos = ((CatalogActivity) getActivity()).mChapterInfos;
        if (mChapterInfos != null && !mChapterInfos.isEmpty()) {
            presenter.getBooks(myCollection, mChapterInfos, false);
        }
    }
}
