package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Catalog.Book;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

/** Per-user reading state: the shelf, reading progress, borrowing, bookmarks and notes. */
final class Library {
    private final StubServer s;
    private final Catalog c;

    Library(StubServer s) {
        this.s = s;
        this.c = s.catalog;
    }

    static long num(JsonObject j, String k) {
        JsonElement e = j.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return 0;
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The first of the keys the request sends, as a number. */
    private static long first(JsonObject j, long d, String... keys) {
        for (String k : keys) {
            if (j.has(k) && !j.get(k).isJsonNull()) return num(j, k);
        }
        return d;
    }

    private int serialOf(long bookId, long chapterId) {
        Book b = c.book(bookId);
        if (b != null) {
            for (Catalog.Chapter ch : b.chapters) {
                if (ch.id == chapterId) return ch.serial;
            }
        }
        return 0;
    }

    // ---- shelf and progress ----

    /** BookList: the shelf, most recently read (or added) first. */
    Object shelfList(Req r) {
        final Account a = s.me(r);
        List<Long> ids = new ArrayList<>(a.shelf.keySet());
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long x, Long y) {
                return Long.compare(lastTouch(a, y), lastTouch(a, x));
            }
        });
        List<JsonElement> all = new ArrayList<>();
        for (Long id : ids) all.add(c.rackInfo(s, a, c.book(id), s.now()));
        return page(r, all);
    }

    private static long lastTouch(Account a, long bookId) {
        JsonObject p = a.progress.get(bookId);
        return Math.max(a.shelf.get(bookId).addTime, p == null ? 0 : num(p, "lastReadTime"));
    }

    Object addBook(Req r) {
        Account a = s.me(r);
        Book b = s.book(r);
        if (!a.shelf.containsKey(b.id)) {
            Account.Shelf e = new Account.Shelf();
            e.addTime = s.now();
            a.shelf.put(b.id, e);
        }
        return c.rackInfo(s, a, b, s.now());
    }

    Object deleteBooks(Req r) {
        Account a = s.me(r);
        int n = 0;
        for (JsonElement e : r.a("bookIds")) n += a.shelf.remove(e.getAsLong()) != null ? 1 : 0;
        return o("data", String.valueOf(n));
    }

    /** Keeps each book's progress with the latest lastReadTime. */
    Object uploadProgress(Req r) {
        Account a = s.me(r);
        for (JsonElement e : r.a("list")) {
            JsonObject p = e.getAsJsonObject();
            long bookId = num(p, "bookId");
            if (c.book(bookId) == null) continue;
            JsonObject old = a.progress.get(bookId);
            if (old == null || num(p, "lastReadTime") >= num(old, "lastReadTime")) {
                a.progress.put(bookId, o("bookId", bookId, "readNum", p.get("readNum"),
                        "lastReadTime", num(p, "lastReadTime"), "readPosition", p.get("readPosition"),
                        "lastChapterId", num(p, "lastChapterId"), "lastPosition", num(p, "lastPosition"),
                        "lastChapterSerialNumber", num(p, "lastChapterSerialNumber")));
            }
        }
        return null;
    }

    Object getProgress(Req r) {
        return s.me(r).progress.get(s.book(r).id);
    }

    /** Borrowing needs a VIP-free book and a valid reading card: 63028 without a card, 63030 expired. */
    Object borrow(Req r) {
        Account a = s.me(r);
        Book b = s.book(r);
        if (b.isVipFree != 1) throw new ApiError(63005, "该书不支持借阅");
        if (a.cardEnd == 0) throw new ApiError(63028, "您还没有开通阅读月卡");
        if (!a.cardValid(s.now())) throw new ApiError(63030, "阅读月卡已失效");
        Account.Shelf e = a.shelf.get(b.id);
        if (e == null) {
            e = new Account.Shelf();
            e.addTime = s.now();
            a.shelf.put(b.id, e);
        }
        e.isBorrow = 1;
        return c.rackInfo(s, a, b, s.now());
    }

    // ---- bookmarks ----

    private JsonObject syncView(JsonObject m) {
        return o("bookId", num(m, "bookId"), "chapterId", num(m, "chapterId"), "clientMarkId", num(m, "clientMarkId"),
                "createTime", num(m, "createTime"), "updateTime", num(m, "updateTime"),
                "startParagraph", num(m, "startParagraph"), "startWord", num(m, "startWord"),
                "startCharacter", num(m, "startCharacter"), "endParagraph", num(m, "endParagraph"),
                "endWord", num(m, "endWord"), "endCharacter", num(m, "endCharacter"),
                "noteContent", str(m, "noteContent"), "originalContent", str(m, "originalContent"),
                "styleId", num(m, "styleId"), "type", num(m, "type"), "isDelete", 0,
                "serverMarkId", num(m, "bookmarkId"));
    }

    private JsonObject markView(JsonObject m) {
        return o("bookmarkId", num(m, "bookmarkId"), "bookId", num(m, "bookId"), "chapterId", num(m, "chapterId"),
                "chapterSerialNumber", serialOf(num(m, "bookId"), num(m, "chapterId")),
                "createTime", num(m, "createTime"), "markLocation", num(m, "markLocation"),
                "markContent", str(m, "markContent"));
    }

    /** With pNo/pSize the paged GetBookMark; without them the plain list of the book's bookmarks. */
    Object markList(Req r) {
        Account a = s.me(r);
        long bookId = r.l("bookId", 0);
        long chapterId = r.l("chapterId", 0);
        boolean paged = r.body.has("pNo") || r.body.has("pSize");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject m : a.marks.values()) {
            if ((bookId <= 0 || num(m, "bookId") == bookId) && (chapterId <= 0 || num(m, "chapterId") == chapterId)) {
                out.add(paged ? markView(m) : syncView(m));
            }
        }
        if (paged) return page(r, out);
        JsonArray list = new JsonArray();
        for (JsonElement e : out) list.add(e);
        return list;
    }

    private JsonObject saveMark(Account a, long id, JsonObject in) {
        JsonObject m = id > 0 ? a.marks.get(id) : null;
        if (m == null) {
            m = new JsonObject();
            id = s.nextId();
            m.addProperty("createTime", first(in, s.now(), "createTime", "modifyTime"));
            a.marks.put(id, m);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().equals("bookmarkId") && !e.getKey().equals("serverMarkId") && !e.getKey().equals("isDelete")) {
                m.add(e.getKey(), e.getValue());
            }
        }
        if (!in.has("markContent") && in.has("marksContent")) m.add("markContent", in.get("marksContent"));
        if (!in.has("markLocation") && in.has("location")) m.add("markLocation", in.get("location"));
        m.addProperty("bookmarkId", id);
        m.addProperty("updateTime", s.now());
        return m;
    }

    Object markAdd(Req r) {
        Account a = s.me(r);
        s.book(r);
        return markView(saveMark(a, 0, r.body));
    }

    Object markDelete(Req r) {
        Account a = s.me(r);
        int n = 0;
        for (JsonElement e : r.anyArray("bookmarkIds", "ids")) n += a.marks.remove(e.getAsLong()) != null ? 1 : 0;
        return o("data", String.valueOf(n));
    }

    /**
     * One reply per entry, in order. Entries with appMarkId (RequestSynMark) get ResponseSynMark;
     * the others (SyncBookmarkInfo) get the stored bookmark back with its serverMarkId.
     */
    Object markSync(Req r) {
        Account a = s.me(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.anyArray("list")) {
            JsonObject in = e.getAsJsonObject();
            boolean request = in.has("appMarkId");
            long id = first(in, 0, "bookmarkId", "serverMarkId");
            if (num(in, "isDelete") == 1) {
                a.marks.remove(id);
                if (request) {
                    out.add(o("appMarkId", num(in, "appMarkId"), "bookmarkId", id, "isDelete", 1));
                } else {
                    JsonObject v = syncView(in);
                    v.addProperty("serverMarkId", id);
                    v.addProperty("isDelete", 1);
                    out.add(v);
                }
                continue;
            }
            JsonObject m = saveMark(a, id, in);
            out.add(request ? o("appMarkId", num(in, "appMarkId"), "bookmarkId", num(m, "bookmarkId"), "isDelete", 0)
                    : syncView(m));
        }
        return out;
    }

    // ---- notes ----

    private JsonObject noteView(JsonObject n) {
        return o("noteId", num(n, "noteId"), "bookId", num(n, "bookId"), "chapterId", num(n, "chapterId"),
                "chapterSerialNumber", serialOf(num(n, "bookId"), num(n, "chapterId")),
                "editTime", num(n, "editTime"), "noteStart", num(n, "noteStart"), "noteEnd", num(n, "noteEnd"),
                "originalContent", str(n, "originalContent"), "noteThought", str(n, "noteThought"));
    }

    private JsonObject saveNote(Account a, long id, JsonObject in) {
        JsonObject n = id > 0 ? a.notes.get(id) : null;
        if (n == null) {
            n = new JsonObject();
            id = s.nextId();
            a.notes.put(id, n);
        }
        for (String k : new String[]{"bookId", "chapterId", "noteStart", "noteEnd", "originalContent", "noteThought"}) {
            if (in.has(k)) n.add(k, in.get(k));
        }
        n.addProperty("noteId", id);
        n.addProperty("editTime", first(in, s.now(), "editTime", "modifyTime"));
        return n;
    }

    Object noteList(Req r) {
        Account a = s.me(r);
        long bookId = r.l("bookId", 0);
        long chapterId = r.l("chapterId", 0);
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject n : a.notes.values()) {
            if ((bookId <= 0 || num(n, "bookId") == bookId) && (chapterId <= 0 || num(n, "chapterId") == chapterId)) {
                out.add(noteView(n));
            }
        }
        return page(r, out);
    }

    Object noteAdd(Req r) {
        Account a = s.me(r);
        s.book(r);
        return noteView(saveNote(a, 0, r.body));
    }

    Object noteEdit(Req r) {
        Account a = s.me(r);
        long id = r.l("noteId", 0);
        if (!a.notes.containsKey(id)) throw new ApiError(61001, "笔记不存在");
        saveNote(a, id, r.body);
        return o("data", String.valueOf(id));
    }

    Object noteDelete(Req r) {
        Account a = s.me(r);
        int n = 0;
        for (JsonElement e : r.anyArray("noteIds", "bookNoteIds", "ids")) {
            n += a.notes.remove(e.getAsLong()) != null ? 1 : 0;
        }
        return o("data", String.valueOf(n));
    }

    /** One ResponseSynNote per entry, in order. */
    Object noteSync(Req r) {
        Account a = s.me(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : r.anyArray("list")) {
            JsonObject in = e.getAsJsonObject();
            long id = num(in, "noteId");
            if (num(in, "isDelete") == 1) {
                a.notes.remove(id);
            } else {
                id = num(saveNote(a, id, in), "noteId");
            }
            out.add(o("appNoteId", num(in, "appNoteId"), "noteId", id));
        }
        return out;
    }
}
