package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.StubServer.o;

/**
 * The catalogue read from the class path resource /stubserver/catalog.json: books with their
 * chapters, categories and tags, and everything else the data file lists. It also decides what a
 * user may read and builds the book views that several endpoints share.
 */
final class Catalog {
    final JsonObject root;
    final List<Book> books = new ArrayList<>();
    final Map<Long, Book> byId = new LinkedHashMap<>();
    final Map<Long, String> categories = new LinkedHashMap<>();
    final Map<Long, JsonObject> tags = new LinkedHashMap<>();

    /** A book as the data file lists it; the transient fields are worked out on loading. */
    static final class Book {
        @SerializedName("bookId") long id;
        @SerializedName("bookName") String name;
        String author, intro, publishTime;
        long categoryId;
        List<Long> tags;
        int hot, isSerialise, fileFormat, isFree, isVipFree, chargeType, unitPrice, totalPrice;
        @SerializedName("tryReadSerialNumber") int tryRead;
        List<Chapter> chapters;
        transient long published, words;
    }

    /** A chapter's id is bookId * 100 + its serial number; price in fen for books sold by chapter. */
    static final class Chapter {
        String title, text;
        transient long id, bookId;
        transient int serial, words, price;

        byte[] bytes() {
            return (title + "\n\n" + text + "\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    private Catalog(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("categories")) {
            categories.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : root.getAsJsonArray("tags")) tags.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (Book b : StubServer.GSON.fromJson(root.get("books"), Book[].class)) {
            b.published = date(b.publishTime);
            for (Chapter c : b.chapters) {
                c.bookId = b.id;
                c.serial = b.chapters.indexOf(c) + 1;
                c.id = b.id * 100 + c.serial;
                c.words = c.text.replace("\n", "").length();
                c.price = b.chargeType == 1 ? Math.max(1, Math.round(c.words * b.unitPrice / 1000f)) : 0;
                b.words += c.words;
            }
            books.add(b);
            byId.put(b.id, b);
        }
    }

    static Catalog load() {
        InputStream in = Catalog.class.getResourceAsStream("/stubserver/catalog.json");
        if (in == null) throw new IllegalStateException("stubserver/catalog.json is not on the class path");
        try {
            return new Catalog(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    static long date(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s, e);
        }
    }

    JsonArray list(String key) {
        return root.getAsJsonArray(key);
    }

    Book book(long id) {
        return byId.get(id);
    }

    String categoryName(long id) {
        String n = categories.get(id);
        return n == null ? "" : n;
    }

    // ---- what a user may read ----

    boolean chapterOpen(Account a, Book b, Chapter c, long now) {
        if (b.isFree == 1 || c.serial <= b.tryRead) return true;
        if (a == null) return false;
        return a.ownedBooks.contains(b.id) || a.ownedChapters.contains(c.id)
                || b.isVipFree == 1 && a.cardValid(now);
    }

    boolean bookOpen(Account a, Book b, long now) {
        return locked(a, b, now).isEmpty();
    }

    List<Chapter> locked(Account a, Book b, long now) {
        List<Chapter> out = new ArrayList<>();
        for (Chapter c : b.chapters) {
            if (!chapterOpen(a, b, c, now)) out.add(c);
        }
        return out;
    }

    /** The price of what is still locked of the whole book, in fen. */
    int wholePrice(Account a, Book b, long now) {
        if (b.chargeType != 1) return b.totalPrice;
        int sum = 0;
        for (Chapter c : locked(a, b, now)) sum += c.price;
        return sum;
    }

    // ---- urls ----

    static String cover(String base, long bookId) {
        return base + "img/cover/" + bookId + ".png";
    }

    static String shareUrl(String base, long bookId) {
        return base + "webApp/share.html?bookId=" + bookId;
    }

    String chapterUrl(StubServer s, Account a, Chapter c) {
        return s.signedFile(a, "file/chapter/" + c.bookId + "/" + c.id + ".txt");
    }

    String bookUrl(StubServer s, Account a, Book b) {
        return s.signedFile(a, "file/book/" + b.id + ".epub");
    }

    // ---- shared views ----

    /** BookRackInfo: the shelf row, also used by the VIP, free and new-book lists. */
    JsonObject rackInfo(StubServer s, Account a, Book b, long now) {
        boolean open = bookOpen(a, b, now);
        JsonObject p = a == null ? null : a.progress.get(b.id);
        Account.Shelf shelf = a == null ? null : a.shelf.get(b.id);
        JsonObject j = o("userId", a == null ? 0 : a.id, "bookId", b.id, "bookName", b.name, "author", b.author,
                "coverUrl", cover(s.base(), b.id), "briefIntroduction", b.intro, "wordCount", b.words,
                "chapterCount", b.chapters.size(), "isSerialise", b.isSerialise, "isFree", b.isFree,
                "isTryRead", !open && b.tryRead > 0 ? 1 : 0, "tryReadSerialNumber", b.tryRead,
                "modifyTime", shelf == null ? b.published : shelf.addTime, "isPay", open ? 1 : 0,
                "downUrl", b.fileFormat == 2 && open ? bookUrl(s, a, b) : "", "fileFormat", b.fileFormat,
                "isVipFree", b.isVipFree, "hasShareUrl", 1, "shareUrl", shareUrl(s.base(), b.id),
                "isBorrow", shelf == null ? 0 : shelf.isBorrow, "isGift", 0);
        if (p != null) {
            j.add("readNum", p.get("readNum"));
            j.add("lastReadTime", p.get("lastReadTime"));
            j.add("readPosition", p.get("readPosition"));
            j.add("lastReadChapterId", p.get("lastChapterId"));
            j.add("lastReadChapterSerialNumber", p.get("lastChapterSerialNumber"));
        }
        return j;
    }

    /** SearchResult.ListBean. */
    JsonObject listBean(StubServer s, Book b) {
        return o("author", b.author, "bookId", b.id, "bookName", b.name, "briefIntroduction", b.intro,
                "bookType", 0, "coverUrl", cover(s.base(), b.id), "download", b.hot, "isFree", b.isFree,
                "isVipFree", b.isVipFree, "skus", 0);
    }

    JsonObject paperListBean(StubServer s, JsonObject p) {
        return o("author", p.get("author"), "bookId", 0, "bookName", p.get("bookName"),
                "briefIntroduction", p.get("intro"), "bookType", 1,
                "coverUrl", s.base() + "img/paper/" + p.get("skus").getAsLong() + ".png", "download", 0,
                "isFree", 0, "isVipFree", 0, "skus", p.get("skus"));
    }

    /** HotSaleBook. */
    JsonObject hotSale(StubServer s, Book b) {
        return o("categoryId", b.categoryId, "bookId", b.id, "categoryName", categoryName(b.categoryId),
                "bookName", b.name, "authorName", b.author, "coverUrl", cover(s.base(), b.id),
                "briefIntroduction", b.intro);
    }

    /** BookstoreTagBook, also BookCityInfo.BookCityDetailInfo. */
    JsonObject tagBook(StubServer s, Book b) {
        return o("author", b.author, "bookId", b.id, "bookName", b.name, "categoryId", b.categoryId,
                "categoryName", categoryName(b.categoryId), "briefIntroduction", b.intro,
                "coverUrl", cover(s.base(), b.id));
    }

    // ---- orderings and searches ----

    List<Book> byHot() {
        List<Book> l = new ArrayList<>(books);
        Collections.sort(l, new Comparator<Book>() {
            @Override
            public int compare(Book x, Book y) {
                return Integer.compare(y.hot, x.hot);
            }
        });
        return l;
    }

    List<Book> byNewest() {
        List<Book> l = new ArrayList<>(books);
        Collections.sort(l, new Comparator<Book>() {
            @Override
            public int compare(Book x, Book y) {
                return Long.compare(y.published, x.published);
            }
        });
        return l;
    }

    List<Book> withTag(long tagId) {
        List<Book> l = new ArrayList<>();
        for (Book b : byHot()) {
            if (b.tags.contains(tagId)) l.add(b);
        }
        return l;
    }

    /** Books whose name, author, category or tag contains the key; name hits first, then by heat. */
    List<Book> search(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        List<Book> first = new ArrayList<>();
        List<Book> rest = new ArrayList<>();
        for (Book b : byHot()) {
            if (b.name.toLowerCase(Locale.ROOT).contains(k)) {
                first.add(b);
            } else if (b.author.toLowerCase(Locale.ROOT).contains(k) || categoryName(b.categoryId).contains(k)
                    || tagsText(b).contains(k)) {
                rest.add(b);
            }
        }
        first.addAll(rest);
        return first;
    }

    private String tagsText(Book b) {
        StringBuilder sb = new StringBuilder();
        for (Long t : b.tags) {
            JsonObject tag = tags.get(t);
            if (tag != null) sb.append(tag.get("name").getAsString()).append(' ');
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    List<JsonObject> papersMatching(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("paperBooks")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("bookName").getAsString().contains(key) || p.get("author").getAsString().contains(key)) {
                out.add(p);
            }
        }
        return out;
    }

    JsonObject find(String listKey, String idKey, long id) {
        for (JsonElement e : list(listKey)) {
            if (e.getAsJsonObject().get(idKey).getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }
}
