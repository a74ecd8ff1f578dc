/*
 * Robolectric tests that drive MainActivity's buttons against the test server. The book-list tests
 * write NationalCeremonyBooks.json and NationalCeremonyBookChapterList.json under the book path,
 * click btn_book_list, and read back the downloadInfos.json that the job writes; runBookList, epub
 * and assertFetchedAlone carry that path. The other tests cover the AES-encoded copies made by the
 * demo button, the demo download saved as demo_app.apk, and the screens and dialogs opened by the
 * remaining buttons.
 */
package com.alvavex.readerlib;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.alvavex.lib.util.BaseSystem;
import com.alvavex.lib.util.FileUtils;
import com.alvavex.readerlib.application.RApplication;
import com.alvavex.readerlib.bean.BookRackInfo;
import com.alvavex.readerlib.bean.LoginResult;
import com.alvavex.readerlib.download.DownloadInfo;
import com.alvavex.readerlib.ui.OpenVIPDiscountActivity;
import com.alvavex.lib.util.AESUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity a;

    @Before
    public void open() {
        // Must run before the activity is built: it starts the one server for the JVM on the port
        // of RApplication.BASE_URL, so requests the screen makes in setup already reach it.
        TestServer.get();
        a = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    /**
     * A null token posts as a guest; the whole reply comes back, so callers pick out "data"
     * themselves.
     */
    private static JsonObject post(String path, String json) throws Exception {
        return TestServer.post(null, path, json);
    }

    private static File book(String name) {
        return new File(BaseSystem.getBookPath(), name);
    }

    private static String read(File f) throws Exception {
        return FileUtils.readText(new FileInputStream(f));
    }

    @Test
    public void theBookListIsDownloadedAndItsFilesGoThroughAes() throws Exception {
        // Book 1004's info supplies the epub downloadUrl, which serves both as the shelf entry's
        // downUrl and as the download the test expects.
        JsonObject epub = post("app/content/book/getSearchBookInfo", "{\"bookId\":\"1004\"}").getAsJsonObject("data");
        JsonObject rack = new JsonObject();
        rack.addProperty("bookId", 1004);
        rack.addProperty("bookName", epub.get("bookName").getAsString());
        rack.addProperty("fileFormat", 2);
        rack.addProperty("downUrl", epub.get("downloadUrl").getAsString());
        JsonArray books = new JsonArray();
        books.add(rack);
        JsonArray chapters = runBookList(books);
        String infos = read(book("downloadInfos.json"));
        java.util.List<String> urls = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : new Gson().fromJson(infos, JsonArray.class)) {
            urls.add(e.getAsJsonObject().get("url").getAsString());
        }
        // Each book and each chapter gets one download entry; with one epub and, say, 10 chapters,
        // that makes 11 urls.
        assertEquals(1 + chapters.size(), urls.size());
        assertTrue(urls.contains(epub.get("downloadUrl").getAsString()));
        // Spot-checks a single chapter, so book 1001's chapter list must hold at least four
        // entries.
        assertTrue(urls.contains(chapters.get(3).getAsJsonObject().get("downUrl").getAsString()));
        assertFalse(infos.contains("\"id\":"));

        // The demo button writes a _encode.json copy of each of the three files; each copy must
        // differ from its plain file and decrypt back to it exactly.
        a.findViewById(R.id.demo).performClick();
        for (String name : new String[]{"NationalCeremonyBooks", "NationalCeremonyBookChapterList", "downloadInfos"}) {
            String encoded = read(book(name + "_encode.json"));
            assertFalse(encoded.equals(read(book(name + ".json"))));
            assertEquals(read(book(name + ".json")), AESUtil.decrypt(encoded));
        }
    }

    @Test
    public void aBookAlreadyOnDiskDoesNotStopTheBookList() throws Exception {
        // The guest's copy of the epub is on the shelf and on disk; the list queues it before a reader's own copy.
        String placedUrl = post("app/content/book/getSearchBookInfo", "{\"bookId\":\"1004\"}").getAsJsonObject("data").get("downloadUrl").getAsString();
        BookRackInfo shelved = new BookRackInfo();
        shelved.bookId = 1004;
        shelved.downUrl = placedUrl;
        // The shelf row, the file and a DownloadInfo whose countLength equals the file's 4 bytes
        // together make this copy look already downloaded.
        RApplication.getLiteOrm().insert(shelved);
        File placed = book("1004.epub");
        FileUtils.writeFileFromString(placed.getPath(), "epub", false);
        DownloadInfo done = new DownloadInfo();
        done.setUrl(placedUrl);
        done.setSavePath(placed.getPath());
        done.setCountLength(placed.length());
        RApplication.getLiteOrm().save(done);
        // A signed-in reader asks for the same book with their token and gets the url that must be
        // the one fetched.
        LoginResult user = TestServer.signIn("13800001601");
        String url = TestServer.post(user.token, "app/content/book/getSearchBookInfo", "{\"bookId\":\"1004\"}")
                .getAsJsonObject("data").get("downloadUrl").getAsString();
        JsonArray books = new JsonArray();
        // The guest's copy (userId 0) comes first, so the job meets the on-disk book before the
        // reader's copy.
        books.add(epub(1004, 0, placedUrl));
        books.add(epub(1004, user.userId, url));
        // The copy on disk is counted but not fetched again; the reader's copy and every chapter are.
        assertFetchedAlone(url, runBookList(books));
    }

    @Test
    public void aBookWithoutAnAddressDoesNotStopTheBookList() throws Exception {
        String url = post("app/content/book/getSearchBookInfo", "{\"bookId\":\"1004\"}").getAsJsonObject("data").get("downloadUrl").getAsString();
        JsonArray books = new JsonArray();
        // An entry with an empty downUrl is placed ahead of a valid one; the job must skip it and
        // still queue book 1004.
        books.add(epub(1005, 0, ""));
        books.add(epub(1004, 0, url));
        assertFetchedAlone(url, runBookList(books));
    }

    private static JsonObject epub(long bookId, long userId, String url) {
        JsonObject rack = new JsonObject();
        rack.addProperty("bookId", bookId);
        rack.addProperty("userId", userId);
        rack.addProperty("fileFormat", 2);
        rack.addProperty("downUrl", url);
        return rack;
    }

    /** The book list's downloads are the book at url and the chapters, nothing else. */
    private static void assertFetchedAlone(String url, JsonArray chapters) throws Exception {
        // Comparing the size with 1 plus the chapter count shows that the skipped entries were not
        // queued, and the first entry must be the expected book's url.
        JsonArray infos = new Gson().fromJson(read(book("downloadInfos.json")), JsonArray.class);
        assertEquals(1 + chapters.size(), infos.size());
        assertEquals(url, infos.get(0).getAsJsonObject().get("url").getAsString());
    }

    /** Writes the book list and book 1001's chapters, runs the book-list job and waits for its downloadInfos.json. */
    private JsonArray runBookList(JsonArray books) throws Exception {
        // Writing with append set to false replaces whatever an earlier test left in the input
        // files.
        FileUtils.writeFileFromString(book("NationalCeremonyBooks.json").getPath(), books.toString(), false);
        // Book 1001's chapters are fetched as a guest; the same array is written for the job and
        // returned, so callers can count against it.
        JsonArray chapters = post("app/content/book/getChapterList", "{\"bookId\":\"1001\",\"pNo\":\"1\",\"pSize\":\"0\"}")
                .getAsJsonObject("data").getAsJsonArray("list");
        FileUtils.writeFileFromString(book("NationalCeremonyBookChapterList.json").getPath(), chapters.toString(), false);

        a.findViewById(R.id.btn_book_list).performClick();
        // The job finishes off the main thread, so idleUntil keeps running the main looper until
        // downloadInfos.json exists, or fails after 10 seconds.
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return book("downloadInfos.json").exists();
            }
        });
        return chapters;
    }

    @Test
    public void theDemoDownloadShowsItsProgressAndSavesTheServersPackage() throws Exception {
        // The download must show a ProgressDialog and finish with a toast once the dialog has
        // closed.
        a.findViewById(R.id.btn_download).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null && !progress.isShowing();
            }
        });
        File apk = book("demo_app.apk");
        ZipFile zip = new ZipFile(apk);
        // Opening the saved file as a zip and finding assets/package.txt with "demo_app" and a
        // newline shows that the server's bytes were written whole.
        assertEquals("demo_app\n", FileUtils.readText(zip.getInputStream(zip.getEntry("assets/package.txt"))));
        zip.close();
    }

    @Test
    public void theOtherButtonsOpenTheirScreensAndDialogs() {
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        a.findViewById(R.id.reader).performClick();
        assertEquals(FBReader.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.fl_bookrack).performClick();
        // The default of 0 would fail here, so the shelf intent must really carry INTENT_FLAG_TYPE
        // 3.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("INTENT_FLAG_TYPE", 0));
        a.findViewById(R.id.fresco).performClick();
        assertEquals(OpenVIPDiscountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.btn_create_QRcode).performClick();
        assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        // The pay button shows a dialog; the bookrack click dismisses it, but only after the
        // posted work runs on the idled main looper.
        a.findViewById(R.id.btn_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.bookrack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
