/*
 * Collects static helpers that open each screen of the reader library from an activity or, in one
 * case, a fragment. Each helper takes the intent that getBaseIntent returns for the target class
 * and adds extras under string keys. It then calls startActivity or startActivityForResult and, in
 * most helpers, overridePendingTransition(0, 0) so the switch plays no animation. The keys and
 * value types written here are what each target screen reads back, so changing a key or payload
 * type here needs the same change in that receiver. Several targets share a key with different
 * values; INTENT_FLAG_TYPE, for example, tells ReaderActivity which kind of object sits under
 * INTENT_FLAG_OBJ.
 */
package com.alvavex.readerlib.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alvavex.lib.util.BaseJumpManager;
import com.alvavex.readerlib.MainActivity;
import com.alvavex.readerlib.bean.BookCityInfo;
import com.alvavex.readerlib.bean.BookInfo;
import com.alvavex.readerlib.bean.BookInfoBean;
import com.alvavex.readerlib.bean.BookMarkInfo;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.BookShareBean;
import com.alvavex.readerlib.bean.ChapterInfo;
import com.alvavex.readerlib.bean.FolderInfo;
import com.alvavex.readerlib.bean.ReadNoteInfo;
import com.alvavex.readerlib.bean.UpdateBean;
import com.alvavex.readerlib.bean.User;
import com.alvavex.readerlib.modules.articles.ArticleListActivity;
import com.alvavex.readerlib.modules.books.SearchActivity;
import com.alvavex.readerlib.modules.books.SearchBookTypeActivity;
import com.alvavex.readerlib.modules.books.VIPAreaActivity;
import com.alvavex.readerlib.modules.freebook.FreeBookActivity;
import com.alvavex.readerlib.modules.home.BookstoreMoreActivity;
import com.alvavex.readerlib.modules.home.HomeActivity;
import com.alvavex.readerlib.modules.home.ModifyCategoryActivity;
import com.alvavex.readerlib.modules.hotsale.HotSaleListActivity;
import com.alvavex.readerlib.modules.localbook.LocalBookActivity;
import com.alvavex.readerlib.modules.localbook.LocalBookFolderActivity;
import com.alvavex.readerlib.modules.login.LoginActivity;
import com.alvavex.readerlib.modules.me.AboutAppActivity;
import com.alvavex.readerlib.modules.me.BuyCardActivity;
import com.alvavex.readerlib.modules.me.ChooseHeadActivity;
import com.alvavex.readerlib.modules.me.InviteActivity;
import com.alvavex.readerlib.modules.me.OpenVIPActivity;
import com.alvavex.readerlib.modules.me.OptionFeedBackActivity;
import com.alvavex.readerlib.modules.me.PersonalDataActivity;
import com.alvavex.readerlib.modules.me.UpdateActivity;
import com.alvavex.readerlib.modules.me.UserActivity;
import com.alvavex.readerlib.modules.me.UserExplainActivity;
import com.alvavex.readerlib.modules.me.VerticalExpenseCalendarActivity;
import com.alvavex.readerlib.modules.me.mocardtopup.MoCardTopUpActivity;
import com.alvavex.readerlib.modules.me.myrights.MyRightsInterestsActivity;
import com.alvavex.readerlib.modules.me.myrights.MyRigthsActivity;
import com.alvavex.readerlib.modules.message.MessageActivity;
import com.alvavex.readerlib.modules.message.MessageDetailActivity;
import com.alvavex.readerlib.modules.message.bean.Msg;
import com.alvavex.readerlib.modules.reader.WPSHintActivity;
import com.alvavex.readerlib.modules.topic.TopicListActivity;
import com.alvavex.readerlib.modules.topic.bean.Topic;
import com.alvavex.readerlib.ui.BookOnlineActivity;
import com.alvavex.readerlib.ui.BuyActivity;
import com.alvavex.readerlib.ui.BuyBookActivity;
import com.alvavex.readerlib.ui.CatalogueActivity;
import com.alvavex.readerlib.ui.EndOfReadingRecommendActivity;
import com.alvavex.readerlib.ui.ExpenseCalendarActivity;
import com.alvavex.readerlib.ui.GuideActivity;
import com.alvavex.readerlib.ui.ImportLocalBookActivity;
import com.alvavex.readerlib.ui.NoteActivity;
import com.alvavex.readerlib.ui.OpenVIPDiscountActivity;
import com.alvavex.readerlib.ui.ReaderActivity;
import com.alvavex.readerlib.ui.SLBookRackActivity;
import com.alvavex.readerlib.ui.SearchBookDetailsActivity;
import com.alvavex.readerlib.ui.SearchLocalActivity;
import com.alvavex.readerlib.ui.SearchPaperBookDetailsActivity;
import com.alvavex.readerlib.ui.ShareActivity;
import com.alvavex.readerlib.ui.StartRecommendedActivity;
import com.alvavex.readerlib.view.ReaderView;
import com.alvavex.readerlib.wxapi.WBEntryActivity;

import java.io.Serializable;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Bookmark;

/**
 * Holds no state: every member is a static method. It inherits getBaseIntent from BaseJumpManager
 * and calls it with either an Activity or a Fragment.
 */
public class ReaderJumpManager extends BaseJumpManager {

    public static void jumpToBookOnline(Activity activity) {
        Intent intent = getBaseIntent(activity, BookOnlineActivity.class);
        activity.startActivity(intent);
        // overridePendingTransition must come right after startActivity to take effect; with 0, 0
        // both the enter and exit animation are suppressed for this switch. The same pair ends
        // most helpers below.
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToFLBookShelf(Activity activity) {
        Intent intent = getBaseIntent(activity, HomeActivity.class);
        // HomeActivity receives INTENT_FLAG_TYPE 3 and no other extra; what 3 selects is decided
        // by how HomeActivity reads that key.
        intent.putExtra("INTENT_FLAG_TYPE", 3);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToSLBookRack(Activity activity) {
        Intent intent = getBaseIntent(activity, SLBookRackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Sends the whole BookInfo under INTENT_FLAG_OBJ with no INTENT_FLAG_TYPE. The three
     * jumpToReaderFrom helpers below instead set a type, which tells ReaderActivity how to read
     * the same key.
     */
    public static void jumpToReader(Activity activity, BookInfo bookInfo) {
        Intent intent = getBaseIntent(activity, ReaderActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", bookInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToLocalBookFolder(Activity activity, FolderInfo folderInfo) {
        Intent intent = getBaseIntent(activity, LocalBookFolderActivity.class);
        // The folder goes under INTENT_FLAG_OBJ12, a key separate from INTENT_FLAG_OBJ, so
        // LocalBookFolderActivity must read that exact key.
        intent.putExtra("INTENT_FLAG_OBJ12", folderInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Shortest overload. jumpToLoading(a, book) becomes jumpToLoading(a, book, null), which picks
     * the ChapterInfo overload because a null literal cannot be a boolean. That overload then
     * calls the four-argument form with false.
     */
    public static void jumpToLoading(Activity activity, BookInfo bookInfo) {
        jumpToLoading(activity, bookInfo, null);
    }

    /**
     * Passes a null chapter together with the caller's purchase flag.
     */
    public static void jumpToLoading(Activity activity, BookInfo bookInfo, boolean isBuyChapter) {
        jumpToLoading(activity, bookInfo, null, isBuyChapter);
    }

    /**
     * Passes the caller's chapter with the purchase flag fixed to false.
     */
    public static void jumpToLoading(Activity activity, BookInfo bookInfo, ChapterInfo needDownloadChapter) {
        jumpToLoading(activity, bookInfo, needDownloadChapter, false);
    }

    /**
     * All three shorter overloads end here, so FBReader always gets all three extras.
     * needDownloadChapter may be null, in which case the extra is stored and read back as null.
     */
    public static void jumpToLoading(Activity activity, BookInfo bookInfo, ChapterInfo needDownloadChapter, boolean isBuyChapter) {
        Intent intent = getBaseIntent(activity, FBReader.class);
        // The action is set as well as the explicit target class. The class alone decides which
        // activity starts, and the action is left for FBReader to inspect.
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("INTENT_FLAG_OBJ", bookInfo);
        intent.putExtra("INTENT_FLAG_NEED_DOWNLOAD_CHAPTER", needDownloadChapter);
        // Stored as a primitive boolean, so the receiver must read it with a boolean getter and
        // supply its own default.
        intent.putExtra("INTENT_FLAG_IS_BUY_CHAPTER", isBuyChapter);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Unlike jumpToLoading, sends no BookInfo: the book arrives as a JSON string under
     * INTENT_FLAG_STR. INTENT_FLAG_TYPE 7 is the only extra that separates this path from
     * jumpToLoading, whose intents carry no INTENT_FLAG_TYPE.
     */
    public static void jumpToLoadingForRecommand(Activity activity, String jsonRecommandBookInfo) {
        Intent intent = getBaseIntent(activity, FBReader.class);
        intent.setAction("android.fbreader.action.VIEW");
        intent.putExtra("INTENT_FLAG_TYPE", 7);
        intent.putExtra("INTENT_FLAG_STR", jsonRecommandBookInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToCatalogue(Activity activity, List<BookMarkInfo> bookMarksInfos, List<ReadNoteInfo> readNotesInfos,
                                       List<ChapterInfo> chapterInfos, ChapterInfo chapterInfo, String bookName, int requestCode) {
        Intent intent = getBaseIntent(activity, CatalogueActivity.class);
        // Each list is cast to Serializable so that the Serializable putExtra overload is chosen.
        // A list whose class does not implement Serializable throws ClassCastException here, while
        // a null list passes and arrives as null. The key numbers do not follow parameter order:
        // chapters go under LIST0, bookmarks under LIST1 and notes under LIST2.
        intent.putExtra("INTENT_FLAG_OBJ_LIST1", (Serializable) bookMarksInfos)
                .putExtra("INTENT_FLAG_OBJ_LIST2", (Serializable) readNotesInfos)
                .putExtra("INTENT_FLAG_OBJ_LIST0", (Serializable) chapterInfos)
                .putExtra("INTENT_FLAG_OBJ", chapterInfo)
                .putExtra("INTENT_FLAG_STR", bookName);
        // The caller's requestCode comes back in its onActivityResult, so the caller must use a
        // code it does not reuse for another screen.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToReaderFromCatalogue(Activity activity, ChapterInfo chapterInfo) {
        Intent intent = getBaseIntent(activity, ReaderActivity.class);
        // ReaderActivity entry paths share INTENT_FLAG_OBJ but send different object types, told
        // apart by INTENT_FLAG_TYPE. Here 0 pairs with a ChapterInfo; below, 1 pairs with a
        // BookMarkInfo and 2 with a ReadNoteInfo. Another path would need a number none of these
        // uses.
        intent.putExtra("INTENT_FLAG_TYPE", 0)
                .putExtra("INTENT_FLAG_OBJ", chapterInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToReaderFromNote(Activity activity, ReadNoteInfo readNoteInfo) {
        Intent intent = getBaseIntent(activity, ReaderActivity.class);
        // Type 2 pairs with a ReadNoteInfo. jumpToNoteFromReader also sends 2, but to
        // NoteActivity, so the numbers only need to be distinct within one target.
        intent.putExtra("INTENT_FLAG_TYPE", 2)
                .putExtra("INTENT_FLAG_OBJ", readNoteInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToReaderFromBookMark(Activity activity, BookMarkInfo bookMarkInfo) {
        Intent intent = getBaseIntent(activity, ReaderActivity.class);
        // Type 1 pairs with a BookMarkInfo.
        intent.putExtra("INTENT_FLAG_TYPE", 1)
                .putExtra("INTENT_FLAG_OBJ", bookMarkInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToNoteFromReader(Activity activity, ReaderView.Content sign, int requestCode) {
        Intent intent = getBaseIntent(activity, NoteActivity.class);
        // A ReaderView.Content goes under INTENT_FLAG_OBJ with type 2, and the note screen is
        // opened for a result under the caller's requestCode.
        intent.putExtra("INTENT_FLAG_TYPE", 2)
                .putExtra("INTENT_FLAG_OBJ", sign);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToShareFromReader(Activity activity, BookRackInfo bookRackInfo, Bookmark bookmark) {
        Intent intent = getBaseIntent(activity, ShareActivity.class);
        // Next to type 3 and the BookRackInfo, a single Bookmark travels under
        // INTENT_FLAG_OBJ_LIST.
        intent.putExtra("INTENT_FLAG_TYPE", 3)
                .putExtra("INTENT_FLAG_OBJ", bookRackInfo)
                .putExtra("INTENT_FLAG_OBJ_LIST", bookmark);
        // The request code is fixed at 4 rather than taken from the caller, so the calling
        // activity's onActivityResult must check for 4.
        activity.startActivityForResult(intent, 4);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToOpenVIP(Activity activity) {
        Intent intent = getBaseIntent(activity, OpenVIPActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToOpenVIPDiscount(Activity activity) {
        Intent intent = getBaseIntent(activity, OpenVIPDiscountActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToBookDetails(Activity activity, long bookId, int action) {
        Intent intent = getBaseIntent(activity, SearchBookDetailsActivity.class);
        // The book id goes under INTENT_FLAG_ID and the caller's action int, unchanged, under
        // INTENT_FLAG_ACTION. Both are primitives, so the receiver supplies a default when it
        // reads them.
        intent.putExtra("INTENT_FLAG_ID", bookId);
        intent.putExtra("INTENT_FLAG_ACTION", action);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToPaperBookDetails(Activity activity, long skus) {
        Intent intent = getBaseIntent(activity, SearchPaperBookDetailsActivity.class);
        // skus reuses INTENT_FLAG_ID, the key that carries a book id in other helpers; only the
        // receiving activity gives the number its meaning.
        intent.putExtra("INTENT_FLAG_ID", skus);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToMainActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToUpdateActivity(Activity activity,UpdateBean updateBean) {
        Intent intent = getBaseIntent(activity, UpdateActivity.class);
        // The UpdateBean travels under the shared INTENT_FLAG_OBJ key.
        intent.putExtra("INTENT_FLAG_OBJ",updateBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToOptionFeedBackActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, OptionFeedBackActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToAboutAppActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, AboutAppActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToUserActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, UserActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToWebActivity(Activity activity, String url, String title, boolean isJSCommunication) {
        Intent intent = getBaseIntent(activity, BaseWebViewActivity.class);
        // Writes url under STR9, title under STR8 and the flag under STR10. The STR10 value is a
        // boolean, so it must be read with a boolean getter.
        intent.putExtra("INTENT_FLAG_STR9", url)
                .putExtra("INTENT_FLAG_STR8", title)
                .putExtra("INTENT_FLAG_STR10", isJSCommunication);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToNewsWebActivity(Activity activity, String url, String title, boolean isJSCommunication) {
        // Writes the same three keys as jumpToWebActivity; only the target class differs.
        Intent intent = getBaseIntent(activity, NewsWebViewActivity.class);
        intent.putExtra("INTENT_FLAG_STR9", url)
                .putExtra("INTENT_FLAG_STR8", title)
                .putExtra("INTENT_FLAG_STR10", isJSCommunication);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToExpenseActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, ExpenseCalendarActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToUserExplainActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, UserExplainActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToVerticalExplainActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, VerticalExpenseCalendarActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToWBEntryActivity(Activity activity, int model, BookShareBean shareBean) {
        Intent intent = getBaseIntent(activity, WBEntryActivity.class);
        // The int model goes under INTENT_FLAG_OBJ5 and the share payload under INTENT_FLAG_OBJ6,
        // so the receiver reads a primitive from the first key and an object from the second.
        intent.putExtra("INTENT_FLAG_OBJ5", model)
                .putExtra("INTENT_FLAG_OBJ6", shareBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToGuideActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, GuideActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        // finish() after startActivity removes the caller from the back stack, so pressing back on
        // the guide screen does not return to it. The launch is already queued, so finishing here
        // does not cancel it.
        activity.finish();
    }

    public static void jumpToStartActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, StartRecommendedActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        // Same pattern as jumpToGuideActivity: the caller is finished after the launch, so back
        // does not lead to it.
        activity.finish();
    }

    public static void jumpToCardActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, BuyCardActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToBuyActivity(Activity activity, BookInfo bookInfo) {
        Intent intent = getBaseIntent(activity, BuyActivity.class);
        // BuyActivity gets a BookInfo, while jumpToBuyBook sends a BookInfoBean. Both use
        // INTENT_FLAG_OBJ, so each receiver must read the class its own helper sends.
        intent.putExtra("INTENT_FLAG_OBJ", bookInfo);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToBuyBook(Activity activity, BookInfoBean bookInfoBean) {
        Intent intent = getBaseIntent(activity, BuyBookActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", bookInfoBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToEndOfReadingRecommend(Activity activity, long bookId) {
        Intent intent = getBaseIntent(activity, EndOfReadingRecommendActivity.class);
        // Only the book id is passed, under INTENT_FLAG_ID; the receiving screen gets no BookInfo
        // object.
        intent.putExtra("INTENT_FLAG_ID", bookId);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToImportLogicalBook(Activity activity) {
        Intent intent = getBaseIntent(activity, ImportLocalBookActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToSearchLocalBook(Activity activity, int requestCode) {
        Intent intent = getBaseIntent(activity, SearchLocalActivity.class);
        // Opened for a result under the caller's requestCode with no extras added.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToLocalBook(Activity activity) {
        Intent intent = getBaseIntent(activity, LocalBookActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToPersonalData(Activity activity, User user) {
        Intent intent = getBaseIntent(activity, PersonalDataActivity.class);
        // The User object goes under INTENT_FLAG_OBJ.
        intent.putExtra("INTENT_FLAG_OBJ", user);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToChooseHead(Activity activity, int requestCode) {
        Intent intent = getBaseIntent(activity, ChooseHeadActivity.class);
        // Opened for a result under the caller's requestCode; the reply comes back to the caller's
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToWPSHint(Activity activity) {
        Intent intent = getBaseIntent(activity, WPSHintActivity.class);
        // No overridePendingTransition follows here, so this launch plays the default animation,
        // unlike most helpers.
        activity.startActivity(intent);
    }

    public static void jumpToMyRights(Activity activity, int integral) {
        Intent intent = getBaseIntent(activity, MyRigthsActivity.class);
        // The integral value goes under INTENT_FLAG_APP_INTTEGRAL, and the receiver must read that
        // exact key.
        intent.putExtra("INTENT_FLAG_APP_INTTEGRAL", integral);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToMyRightsInterests(Activity activity) {
        Intent intent = getBaseIntent(activity, MyRightsInterestsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToLoginActivity(Activity activity) {
        Intent intent = getBaseIntent(activity, LoginActivity.class);
        // The request code is fixed at 0x0F1, which is 241 in decimal, so callers must look for
        // that value in onActivityResult to recognise the login screen's reply.
        activity.startActivityForResult(intent, 0x0F1);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToMoCardTopup(Activity activity) {
        Intent intent = getBaseIntent(activity, MoCardTopUpActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToVIPArea(Activity activity) {
        Intent intent = getBaseIntent(activity, VIPAreaActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * The only Fragment-based helper. getBaseIntent is called with the fragment, and
     * fragment.startActivityForResult routes the reply to that fragment's onActivityResult rather
     * than to its activity's. No transition override is applied.
     */
    public static void jumpToMorePage(Fragment fragment, long categoryId, BookCityInfo bookCityInfo, int requestCode) {
        Intent intent = getBaseIntent(fragment, BookstoreMoreActivity.class);
        // The BookCityInfo goes under INTENT_FLAG_OBJ and the category id under INTENT_FLAG_ID.
        intent.putExtra("INTENT_FLAG_OBJ",bookCityInfo);
        intent.putExtra("INTENT_FLAG_ID",categoryId);
        fragment.startActivityForResult(intent,requestCode);
    }

    public static void jumpToSearch(Activity activity){
        Intent intent = getBaseIntent(activity, SearchActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToHotSale(Activity activity){
        Intent intent = getBaseIntent(activity, HotSaleListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToPastTopic(Activity activity){
        Intent intent = getBaseIntent(activity, TopicListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToTopicWeb(Activity activity, String url, String title, Topic topic){
        Intent intent = getBaseIntent(activity, BaseWebViewActivity.class);
        // Reuses jumpToWebActivity's three keys but always sets the STR10 flag to true. It also
        // adds INTENT_FLAG_TYPE 14 with the Topic under INTENT_FLAG_OBJ14, so the web screen gets
        // the topic along with the page.
        intent.putExtra("INTENT_FLAG_STR9", url)
                .putExtra("INTENT_FLAG_STR8", title)
                .putExtra("INTENT_FLAG_STR10", true)
                .putExtra("INTENT_FLAG_TYPE", 14)
                .putExtra("INTENT_FLAG_OBJ14", topic);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToInvateActivity(Activity activity){
        Intent intent = getBaseIntent(activity, InviteActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToMessageActivity(Activity activity){
        Intent intent = getBaseIntent(activity, MessageActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToMessageDetailActivity(Activity activity,Msg msg){
        Intent intent = getBaseIntent(activity, MessageDetailActivity.class);
        // The Msg goes under INTENT_FLAG_OBJ.
        intent.putExtra("INTENT_FLAG_OBJ", msg);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToThisFreeBooksActivity(Activity activity){
        Intent intent = getBaseIntent(activity, FreeBookActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToBookTypeListActivity(Activity activity,String name,int type){
        Intent intent = getBaseIntent(activity, SearchBookTypeActivity.class);
        // Uses the plain keys name and type rather than the INTENT_FLAG_ constants, so
        // SearchBookTypeActivity must read those literal strings; type is stored as a primitive
        // int.
        intent.putExtra("name",name);
        intent.putExtra("type",type);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void jumpToArticleChoiceness(Activity activity){
        Intent intent = getBaseIntent(activity, ArticleListActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opened from an activity, as jumpToMorePage is from a fragment. The id goes under
     * INTENT_FLAG_ID, the reply comes back with the caller's requestCode, and no transition
     * override is applied.
     */
    public static void jumpToModifyCategory(Activity activity, long categoryId, int requestCode) {
        Intent intent = getBaseIntent(activity, ModifyCategoryActivity.class);
        intent.putExtra("INTENT_FLAG_ID", categoryId);
        activity.startActivityForResult(intent, requestCode);
    }
}
