package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Catalog.Book;
import stubserver.Catalog.Chapter;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

/** The catalogue side: bookstore sections and tags, pushes, lists, search, book details, fonts. */
final class Content {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final StubServer s;
    private final Catalog c;
    private final long startedAt = System.currentTimeMillis();

    Content(StubServer s) {
        this.s = s;
        this.c = s.catalog;
    }

    // ---- bookstore tags (categories 1..5 of BookstoreFragment) ----

    private List<JsonObject> tagsOf(long category, boolean statics) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.tags.values()) {
            if (t.get("tagCategoryId").getAsLong() == category && (t.get("isStatic").getAsInt() == 1) == statics) {
                out.add(t);
            }
        }
        return out;
    }

    private List<Long> chosen(Account a, long category) {
        List<Long> ids = a.tags.get(category);
        if (ids == null) {
            ids = new ArrayList<>();
            for (JsonObject t : tagsOf(category, false)) {
                if (t.get("chosen").getAsBoolean()) ids.add(t.get("id").getAsLong());
            }
        }
        return ids;
    }

    /** Fixed tags first, then the tags the user (or the guest device) chose, in that order. */
    private List<JsonObject> shown(Req r, long category) {
        List<JsonObject> out = tagsOf(category, true);
        for (Long id : chosen(s.userOrGuest(r), category)) out.add(c.tags.get(id));
        return out;
    }

    private static JsonObject tag(JsonObject t) {
        return o("tagId", t.get("id"), "tagName", t.get("name"));
    }

    Object shopTagIndex(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : shown(r, r.l("tagCategoryId", 0))) {
            JsonArray books = new JsonArray();
            for (Book b : c.withTag(t.get("id").getAsLong())) {
                if (books.size() < 6) books.add(c.tagBook(s, b));
            }
            out.add(o("tagId", t.get("id"), "tagName", t.get("name"), "isStatic", t.get("isStatic"), "bookList", books));
        }
        return out;
    }

    Object chooseTagList(Req r) {
        long category = r.l("tagCategoryId", 0);
        List<Long> ids = chosen(s.userOrGuest(r), category);
        JsonArray in = new JsonArray();
        JsonArray out = new JsonArray();
        for (Long id : ids) in.add(tag(c.tags.get(id)));
        for (JsonObject t : tagsOf(category, false)) {
            if (!ids.contains(t.get("id").getAsLong())) out.add(tag(t));
        }
        return o("tagChoose", in, "tagNotChoose", out);
    }

    Object shopTagBookList(Req r) {
        long category = r.l("tagCategoryId", 0);
        List<JsonObject> shown = shown(r, category);
        long tagId = r.l("tagId", 0);
        if (tagId == 0 && !shown.isEmpty()) tagId = shown.get(0).get("id").getAsLong();
        JsonArray tags = new JsonArray();
        for (JsonObject t : shown) tags.add(tag(t));
        List<JsonElement> books = new ArrayList<>();
        for (Book b : c.withTag(tagId)) books.add(c.tagBook(s, b));
        return o("tagList", tags, "bookList", page(r, books).get("list"));
    }

    Object chooseTags(Req r) {
        long category = r.l("tagCategoryId", 0);
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : r.a("tagIds")) {
            long id = e.getAsLong();
            JsonObject t = c.tags.get(id);
            if (t == null || t.get("tagCategoryId").getAsLong() != category || t.get("isStatic").getAsInt() == 1) {
                throw new ApiError(61001, "标签不存在：" + id);
            }
            if (!ids.contains(id)) ids.add(id);
        }
        s.userOrGuest(r).tags.put(category, ids);
        return ids.toString();
    }

    // ---- pushes ----

    private JsonObject soul(JsonObject j) {
        return o("id", j.get("id"), "bookId", j.get("bookId"), "description", j.get("description"),
                "href", Catalog.shareUrl(s.base(), j.get("bookId").getAsLong()),
                "picUrl", s.base() + "img/soul/" + j.get("id").getAsLong() + ".png", "type", 3,
                "validTime", startedAt - DAY, "invalidTime", startedAt + 365 * DAY);
    }

    Object soulSentences() {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.list("soulSentences")) out.add(soul(e.getAsJsonObject()));
        return out;
    }

    Object adNavigation(Req r) {
        int type = r.i("type", 5);
        if (type == 3) return soulSentences();
        JsonArray out = new JsonArray();
        for (JsonElement e : c.list("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("place").getAsInt() != type) continue;
            int bt = b.get("type").getAsInt();
            long id = bt == 5 ? b.get("topicId").getAsLong() : bt == 2 ? b.get("bookId").getAsLong() : 0;
            String href = bt == 1 ? s.base() + b.get("href").getAsString()
                    : bt == 5 ? s.base() + "webApp/topic.html?topicId=" + id : Catalog.shareUrl(s.base(), id);
            out.add(o("type", bt, "isLogin", bt == 1 ? 1 : 0, "description", b.get("description"),
                    "picUrl", s.base() + "img/banner/" + b.get("id").getAsLong() + ".png", "href", href, "bookId", id,
                    "validTime", startedAt - DAY, "invalidTime", startedAt + 365 * DAY));
        }
        return out;
    }

    Object userResources(Req r) {
        JsonArray out = new JsonArray();
        int n = 0;
        long now = s.now();
        for (JsonElement e : c.list("resources")) {
            Book b = c.book(e.getAsLong());
            boolean open = c.bookOpen(r.user, b, now);
            String url = b.fileFormat == 2 && open ? c.bookUrl(s, r.user, b) : "";
            out.add(o("requestType", 2, "resourceType", 2, "validTime", startedAt - DAY,
                    "invalidTime", startedAt + 365 * DAY, "resourceDescription", b.intro, "resourceUrl", "",
                    "reourceId", ++n, "tryReadUrl", url, "bookId", b.id, "tryReadSerialNumber", b.tryRead,
                    "bookName", b.name, "coverUrl", Catalog.cover(s.base(), b.id), "briefIntroduction", b.intro,
                    "downUrl", url, "isPay", open ? 1 : 0, "wordCount", b.words, "author", b.author,
                    "picUrl", Catalog.cover(s.base(), b.id), "isVipFree", b.isVipFree, "fileFormat", b.fileFormat,
                    "shareUrl", Catalog.shareUrl(s.base(), b.id), "hasShareUrl", 1));
        }
        // getUserResourceList: for the start screen (appType 2) the recommended web pages (resourceType 1) follow the books
        for (JsonElement e : r.i("appType", 0) == 2 ? c.list("pageResources") : new JsonArray()) {
            JsonObject p = e.getAsJsonObject();
            out.add(o("requestType", 2, "resourceType", 1, "validTime", startedAt - DAY, "invalidTime", startedAt + 365 * DAY,
                    "resourceDescription", p.get("description"), "resourceUrl", s.base() + p.get("href").getAsString(),
                    "reourceId", ++n, "picUrl", s.base() + "img/banner/" + p.get("id").getAsLong() + ".png"));
        }
        return out;
    }

    /** The hottest book related to the key (a book id or a word) that is not on the user's shelf. */
    Object realTimePush(Req r) {
        String key = r.s("key") == null ? "" : r.s("key");
        Book keyBook = key.matches("\\d+") ? c.book(Long.parseLong(key)) : null;
        List<Book> related = keyBook != null ? sameCategoryFirst(keyBook) : c.search(key);
        related.addAll(c.byHot());
        for (Book b : related) {
            if (b != keyBook && (r.user == null || !r.user.shelf.containsKey(b.id))) {
                boolean open = c.bookOpen(r.user, b, s.now());
                return o("bookId", b.id, "picUrl", Catalog.cover(s.base(), b.id), "isPay", open ? 1 : 0, "code", 0,
                        "bookName", b.name, "author", b.author, "briefIntroduction", b.intro,
                        "coverUrl", Catalog.cover(s.base(), b.id), "fileFormat", b.fileFormat,
                        "downUrl", b.fileFormat == 2 && open ? c.bookUrl(s, r.user, b) : "", "hasShareUrl", 1,
                        "shareUrl", Catalog.shareUrl(s.base(), b.id), "isVipFree", b.isVipFree);
            }
        }
        return null;
    }

    private List<Book> sameCategoryFirst(Book b) {
        List<Book> out = new ArrayList<>();
        List<Book> rest = new ArrayList<>();
        for (Book x : c.byHot()) {
            if (x != b) (x.categoryId == b.categoryId ? out : rest).add(x);
        }
        out.addAll(rest);
        return out;
    }

    Object readFinishPush(Req r) {
        Book b = s.book(r);
        JsonArray out = new JsonArray();
        for (Book x : sameCategoryFirst(b)) {
            if (out.size() < 3) {
                out.add(o("bookId", x.id, "bookName", x.name, "coverUrl", Catalog.cover(s.base(), x.id),
                        "readCount", x.hot + readers(x.id), "author", x.author));
            }
        }
        return out;
    }

    /** Users whose action logs or progress mention the book. */
    private int readers(long bookId) {
        int n = 0;
        for (Account a : s.accounts.values()) {
            boolean read = a.progress.containsKey(bookId);
            for (JsonObject l : a.actionLogs) read |= l.has("bookId") && l.get("bookId").getAsLong() == bookId;
            n += read ? 1 : 0;
        }
        return n;
    }

    // ---- lists ----

    private List<Book> vip() {
        List<Book> out = new ArrayList<>();
        for (Book b : c.books) {
            if (b.isVipFree == 1) out.add(b);
        }
        return out;
    }

    private List<Book> free() {
        List<Book> out = new ArrayList<>();
        for (Book b : c.byHot()) {
            if (b.isFree == 1) out.add(b);
        }
        return out;
    }

    private JsonArray racks(Req r, List<Book> books) {
        JsonArray out = new JsonArray();
        for (Book b : books) out.add(c.rackInfo(s, r.user, b, s.now()));
        return out;
    }

    /** Three VIP books at a time in catalogue order, from orderNo on, wrapping to the start. */
    Object elaborateVip(Req r) {
        List<Book> vip = vip();
        int start = (int) Math.max(1, r.l("orderNo", 0));
        if (start > vip.size()) start = 1;
        List<Book> pick = new ArrayList<>();
        int last = 0;
        for (int i = start; i <= vip.size() && pick.size() < 3; i++) {
            pick.add(vip.get(i - 1));
            last = i;
        }
        return o("maxOrderNo", last, "list", racks(r, pick));
    }

    Object newBook(Req r) {
        List<Book> l = c.byNewest();
        return racks(r, l.subList(0, Math.min(4, l.size())));
    }

    Object newBookList(Req r) {
        return searchResult(r, c.byNewest(), new JsonArray());
    }

    Object freeBook(Req r) {
        return racks(r, free());
    }

    Object freeBookList() {
        JsonArray out = new JsonArray();
        for (Book b : free()) out.add(c.listBean(s, b));
        return out;
    }

    Object vipBooks(Req r) {
        return racks(r, vip());
    }

    Object kindIndex() {
        JsonArray out = new JsonArray();
        for (Long cat : c.categories.keySet()) {
            for (Book b : c.byHot()) {
                if (b.categoryId == cat) {
                    out.add(c.hotSale(s, b));
                    break;
                }
            }
        }
        return out;
    }

    Object hotRankIndex() {
        JsonArray out = new JsonArray();
        for (Book b : c.byHot()) {
            if (out.size() < 5) out.add(c.hotSale(s, b));
        }
        return out;
    }

    /** Books of one category (all without one), by heat for the rank list or newest first. */
    Object kindList(Req r, boolean byHot) {
        long cat = r.l("categoryId", 0);
        JsonArray list = new JsonArray();
        for (Book b : byHot ? c.byHot() : c.byNewest()) {
            if (cat <= 0 || b.categoryId == cat) list.add(c.hotSale(s, b));
        }
        JsonArray cats = new JsonArray();
        for (Map.Entry<Long, String> e : c.categories.entrySet()) {
            cats.add(o("categoryId", e.getKey(), "categoryName", e.getValue()));
        }
        return o("list", list, "categoryList", cats);
    }

    Object topicList(Req r) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : c.list("topics")) {
            JsonObject t = e.getAsJsonObject();
            long id = t.get("topicId").getAsLong();
            all.add(o("topicId", id, "topicName", t.get("topicName"),
                    "topicUrl", s.base() + "webApp/topic.html?topicId=" + id, "topicTitle", t.get("topicTitle"),
                    "topicCoverUrl", s.base() + "img/topic/" + id + ".png",
                    "topicBannerUrl", s.base() + "img/banner/" + (100 + id) + ".png",
                    "briefIntroduction", t.get("briefIntroduction"), "recommend", t.get("recommend")));
        }
        return page(r, all);
    }

    Object topicInfo(Req r) {
        long id = r.l("topicId", 0);
        JsonObject t = c.find("topics", "topicId", id);
        if (t == null) throw new ApiError(61001, "专题不存在");
        JsonArray list = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("books")) {
            Book b = c.book(e.getAsLong());
            list.add(o("bookId", b.id, "bookName", b.name, "bookAuthor", b.author,
                    "bookCoverUrl", Catalog.cover(s.base(), b.id), "bookBriefIntroduction", b.intro));
        }
        return o("topicId", id, "topicName", t.get("topicName"), "topicTitle", t.get("topicTitle"),
                "briefIntroduction", t.get("briefIntroduction"), "recommend", t.get("recommend"),
                "shareUrl", s.base() + "webApp/topic.html?topicId=" + id,
                "topicBannerUrl", s.base() + "img/banner/" + (100 + id) + ".png",
                "topicCoverUrl", s.base() + "img/topic/" + id + ".png", "list", list);
    }

    Object newsList(Req r) {
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement e : c.list("news")) {
            JsonObject n = e.getAsJsonObject();
            String id = n.get("newsId").getAsString();
            all.add(o("newsId", id, "title", n.get("title"), "author", n.get("author"), "dateStr", n.get("date"),
                    "description", n.get("description"), "icon", s.base() + "img/icon/" + (all.size() + 1) + ".png",
                    "coverUrl", s.base() + "img/news/" + (all.size() + 1) + ".png",
                    "url", s.base() + "webApp/news.html?newsId=" + id));
        }
        return page(r, all);
    }

    // ---- search ----

    /** Type 2: the categories that have VIP books; otherwise the hottest category, the author with most books, then the hot words. */
    Object hotWords(Req r) {
        JsonArray out = new JsonArray();
        if (r.i("type", 1) == 2) {
            for (Map.Entry<Long, String> e : c.categories.entrySet()) {
                for (Book b : vip()) {
                    if (b.categoryId == e.getKey()) {
                        out.add(o("id", e.getKey(), "word", e.getValue(), "type", 3));
                        break;
                    }
                }
            }
            return out;
        }
        Book top = c.byHot().get(0);
        out.add(o("id", top.categoryId, "word", c.categoryName(top.categoryId), "type", 3));
        Map<String, Integer> authors = new LinkedHashMap<>();
        String best = top.author;
        for (Book b : c.byHot()) authors.put(b.author, authors.containsKey(b.author) ? authors.get(b.author) + 1 : 1);
        for (Map.Entry<String, Integer> e : authors.entrySet()) {
            best = e.getValue() > authors.get(best) ? e.getKey() : best;
        }
        out.add(o("id", 0, "word", best, "type", 4));
        int i = 0;
        for (JsonElement w : c.list("hotWords")) out.add(o("id", ++i, "word", w, "type", 0));
        return out;
    }

    Object searchTip(Req r) {
        String w = r.s("word") == null ? "" : r.s("word").trim();
        JsonArray out = new JsonArray();
        if (w.isEmpty()) return out;
        List<String> authors = new ArrayList<>();
        for (Book b : c.byHot()) {
            if (b.name.contains(w)) out.add(o("id", b.id, "fullName", b.name, "type", 1));
            if (b.author.contains(w) && !authors.contains(b.author)) {
                authors.add(b.author);
                out.add(o("id", 0, "fullName", b.author, "type", 2));
            }
        }
        for (Map.Entry<Long, String> e : c.categories.entrySet()) {
            if (e.getValue().contains(w)) out.add(o("id", e.getKey(), "fullName", e.getValue(), "type", 3));
        }
        int i = 0;
        for (JsonElement h : c.list("hotWords")) {
            i++;
            if (h.getAsString().contains(w)) out.add(o("id", i, "fullName", h, "type", 4));
        }
        return out;
    }

    /** searchType 2 searches the VIP books only; a searchId is a category picked from the hot words. */
    Object search(Req r) {
        String key = r.s("searchKey") == null ? "" : r.s("searchKey").trim();
        long searchId = r.l("searchId", 0);
        boolean vipOnly = r.i("searchType", 1) == 2;
        List<Book> hits = new ArrayList<>();
        long cat = searchId;
        if (cat == 0) {
            for (Map.Entry<Long, String> e : c.categories.entrySet()) {
                if (e.getValue().equals(key)) cat = e.getKey();
            }
        }
        for (Book b : searchId > 0 ? c.byHot() : c.search(key)) {
            if ((!vipOnly || b.isVipFree == 1) && (searchId == 0 || b.categoryId == searchId)) hits.add(b);
        }
        JsonArray cats = new JsonArray();
        if (cat > 0) {
            int n = 0;
            for (Book b : c.books) n += b.categoryId == cat && (!vipOnly || b.isVipFree == 1) ? 1 : 0;
            cats.add(o("categoryId", cat, "categoryName", c.categoryName(cat), "totalNum", n));
        }
        List<JsonElement> list = new ArrayList<>();
        for (Book b : hits) list.add(c.listBean(s, b));
        if (!vipOnly && searchId == 0 && !key.isEmpty()) {
            for (JsonObject p : c.papersMatching(key)) list.add(c.paperListBean(s, p));
        }
        JsonObject res = page(r, list);
        res.add("categories", cats);
        return res;
    }

    private JsonObject searchResult(Req r, List<Book> books, JsonArray cats) {
        List<JsonElement> list = new ArrayList<>();
        for (Book b : books) list.add(c.listBean(s, b));
        JsonObject res = page(r, list);
        res.add("categories", cats);
        return res;
    }

    /** type 3: the books of the category named name; type 4: the books by the author named name. */
    Object kindSearch(Req r) {
        String name = r.s("name") == null ? "" : r.s("name");
        int type = r.i("type", 3);
        List<Book> hits = new ArrayList<>();
        for (Book b : c.byHot()) {
            if (type == 4 ? b.author.equals(name) : c.categoryName(b.categoryId).equals(name)) hits.add(b);
        }
        return searchResult(r, hits, new JsonArray());
    }

    // ---- book detail ----

    private JsonObject detail(Req r, Book b) {
        Account a = r.user;
        long now = s.now();
        Account.Shelf shelf = a == null ? null : a.shelf.get(b.id);
        // The reading card opens a VIP book once it is borrowed; until then the page offers the borrow.
        boolean open = c.bookOpen(a, b, shelf != null && shelf.isBorrow == 1 ? now : Long.MAX_VALUE);
        JsonArray titles = new JsonArray();
        int total = 0;
        for (Chapter ch : b.chapters) {
            if (titles.size() < 5) titles.add(ch.title);
            total += ch.price;
        }
        JsonObject p = a == null ? null : a.progress.get(b.id);
        return o("bookId", b.id, "bookName", b.name, "author", b.author, "briefIntroduction", b.intro,
                "coverUrl", Catalog.cover(s.base(), b.id), "chapterCount", b.chapters.size(),
                "chargeType", b.chargeType, "isSerialize", b.isSerialise, "isVipFree", b.isVipFree, "isFree", b.isFree,
                "borrowStatus", a != null && a.cardValid(now) ? 1 : 0, "source", 0,
                "totalPrice", b.chargeType == 1 ? total : b.totalPrice, "unitPrice", b.unitPrice,
                "wordCount", b.words, "fileFormat", b.fileFormat, "isPay", open ? 1 : 0,
                "downloadUrl", b.fileFormat == 2 && open ? c.bookUrl(s, a, b) : "",
                "shareUrl", Catalog.shareUrl(s.base(), b.id), "hasShareUrl", 1, "chapterList", titles,
                "tryReadSerialNumber", b.tryRead, "isBorrow", shelf == null ? 0 : shelf.isBorrow,
                "addToBuyChapterNum", b.chargeType == 1 ? c.locked(a, b, now).size() : 0,
                "lastReadChapterId", p == null ? 0 : p.get("lastChapterId"),
                "lastChapterSerialNumber", p == null ? 0 : p.get("lastChapterSerialNumber"),
                "lastPosition", p == null ? 0 : p.get("lastPosition"), "readNum", p == null ? 0 : p.get("readNum"),
                "readPosition", p == null ? null : p.get("readPosition"));
    }

    Object searchBookInfo(Req r) {
        return detail(r, s.book(r));
    }

    /** BookInfoBean: the detail fields plus downUrl; it needs a login. */
    Object bookInfo(Req r) {
        s.me(r);
        Book b = s.book(r);
        JsonObject j = detail(r, b);
        j.add("downUrl", j.get("downloadUrl"));
        j.addProperty("isTryRead", !c.bookOpen(r.user, b, s.now()) && b.tryRead > 0 ? 1 : 0);
        return j;
    }

    /** isSubscribe 1: out of stock, the page offers the arrival reminder. */
    Object paperBookInfo(Req r) {
        long skus = r.l("skus", 0);
        JsonObject p = c.find("paperBooks", "skus", skus);
        if (p == null) throw new ApiError(63006, "该书已下架");
        return o("skus", skus, "price", p.get("price"), "author", p.get("author"), "bookName", p.get("bookName"),
                "briefIntroduction", p.get("intro"), "coverUrl", s.base() + "img/paper/" + skus + ".png",
                "isSubscribe", p.has("stock") && p.get("stock").getAsInt() <= 0 ? 1 : 0);
    }

    /** BasePage of ChapterInfo; a chapter the user may not read has isPay 0 and no downUrl. */
    Object chapterList(Req r) {
        Book b = s.book(r);
        long now = s.now();
        List<JsonElement> all = new ArrayList<>();
        for (Chapter ch : b.chapters) {
            boolean open = c.chapterOpen(r.user, b, ch, now);
            all.add(o("userId", r.user == null ? 0 : r.user.id, "bookId", b.id, "chapterId", ch.id,
                    "chapterSerialNumber", ch.serial, "chapterName", ch.title, "wordCount", ch.words,
                    "isPay", open ? 1 : 0, "chapterPageNum", 0, "modifyTime", b.published,
                    "downUrl", open ? c.chapterUrl(s, r.user, ch) : ""));
        }
        return page(r, all);
    }

    Object shareInfo(Req r) {
        Book b = s.book(r);
        return o("bookName", b.name, "briefIntroduction", b.intro, "coverUrl", Catalog.cover(s.base(), b.id),
                "hasShareUrl", 1, "shareUrl", Catalog.shareUrl(s.base(), b.id));
    }

    /** Fonts changed after lastSyncTime whose file exists on this machine. */
    Object fontSync(Req r) {
        long last = r.l("lastSyncTime", 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : c.list("fonts")) {
            JsonObject f = e.getAsJsonObject();
            File file = Media.fontFile(f);
            if (f.get("updateTime").getAsLong() > last && file != null) {
                long id = f.get("fontId").getAsLong();
                list.add(o("fontId", id, "fontName", f.get("fontName"), "fileFormat", ".ttf",
                        "filePath", s.base() + "file/font/" + id + ".ttf", "fileSize", file.length(),
                        "logoPath", s.base() + "img/font/" + id + ".png", "status", 1, "sortValue", f.get("sortValue")));
            }
        }
        return o("lastSyncTime", s.now(), "list", list);
    }
}
