package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.Catalog.Book;
import stubserver.Catalog.Chapter;

import static stubserver.StubServer.o;

/**
 * What is fetched with GET: generated images, the verify-code and invite images, chapter and
 * epub files (XOR-encoded, resumable with RANGE), fonts, the update apk and the webApp pages;
 * and the multipart log upload.
 */
final class Media {
    /** util/FileDecrypt XORs every byte with the ninth character of its key. */
    static final byte FILE_KEY = (byte) "YOUR_ENCRYPT_KEY".charAt(8);
    private static final int[] SEGMENTS = {63, 6, 91, 79, 102, 109, 125, 7, 127, 111};

    private final StubServer s;
    private final Map<String, byte[]> cache = new HashMap<>();

    Media(StubServer s) {
        this.s = s;
    }

    void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("img/")) {
            String[] p = path.split("/");
            if (p.length == 3 && p[2].matches("[0-9-]+\\.png")) {
                StubServer.send(ex, 200, "image/png", png(p[1], p[2].substring(0, p[2].length() - 4)));
                return;
            }
        } else if (path.startsWith("file/chapter/") || path.startsWith("file/book/")) {
            byte[] data = protectedFile(path, q);
            if (data == null) {
                StubServer.send(ex, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            } else {
                sendRange(ex, xor(data));
            }
            return;
        } else if (path.matches("file/font/\\d+\\.ttf")) {
            JsonObject f = s.catalog.find("fonts", "fontId", Long.parseLong(path.replaceAll("\\D", "")));
            File file = f == null ? null : fontFile(f);
            if (file != null) {
                sendRange(ex, readFile(file));
                return;
            }
        } else if (path.matches("file/app/[\\w.-]+\\.apk")) {
            sendRange(ex, apk(path.substring(9, path.length() - 4)));
            return;
        } else if (path.equals("app/user/userManage/getInviterImage")
                || path.equals("app/operation/refillCard/getActivateVerifyCode")) {
            Account a;
            synchronized (s) {
                a = s.byToken.get(q.get("token"));
            }
            if (a == null) {
                StubServer.send(ex, 401, "text/plain", "login needed".getBytes(StandardCharsets.UTF_8));
            } else {
                StubServer.send(ex, 200, "image/png", path.startsWith("app/user") ? invite(a) : captcha(a));
            }
            return;
        } else if (path.startsWith("webApp")) {
            String html = page(path, q);
            if (html != null) {
                StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- files ----

    /** The plain bytes of a chapter or epub, if the URL's key is this server's and its user may read them. */
    private byte[] protectedFile(String path, Map<String, String> q) {
        String u = q.get("u");
        String k = q.get("k");
        if (u == null || k == null || !u.matches("\\d+") || !s.hmac(u + ":" + path).substring(0, 20).equals(k)) {
            return null;
        }
        synchronized (s) {
            Account a = s.accounts.get(Long.parseLong(u));
            long now = s.now();
            String[] p = path.split("/");
            if (p[1].equals("chapter") && p.length == 4) {
                Book b = s.catalog.book(Long.parseLong(p[2]));
                for (Chapter c : b == null ? new java.util.ArrayList<Chapter>() : b.chapters) {
                    if ((c.id + ".txt").equals(p[3])) return s.catalog.chapterOpen(a, b, c, now) ? c.bytes() : null;
                }
            } else if (p[1].equals("book") && p.length == 3) {
                Book b = s.catalog.book(Long.parseLong(p[2].replace(".epub", "")));
                if (b != null && b.fileFormat == 2 && s.catalog.bookOpen(a, b, now)) return epub(b);
            }
        }
        return null;
    }

    static byte[] xor(byte[] plain) {
        byte[] out = new byte[plain.length];
        for (int i = 0; i < plain.length; i++) out[i] = (byte) (plain[i] ^ FILE_KEY);
        return out;
    }

    /** 200 with the whole file, or 206 from the RANGE header's "bytes=N-" (or "bytes=N-M"). */
    static void sendRange(HttpExchange ex, byte[] data) throws IOException {
        int start = 0;
        int end = data.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.trim().startsWith("bytes=");
        if (partial) {
            String[] p = range.trim().substring(6).split("-", 2);
            try {
                start = Integer.parseInt(p[0].trim());
                if (p.length > 1 && !p[1].trim().isEmpty()) end = Math.min(end, Integer.parseInt(p[1].trim()));
            } catch (NumberFormatException e) {
                partial = false;
                start = 0;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (partial && start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            StubServer.send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(partial ? 206 : 200, end - start + 1);
        OutputStream os = ex.getResponseBody();
        os.write(data, start, end - start + 1);
        os.close();
    }

    static File fontFile(JsonObject f) {
        File file = new File(f.get("file").getAsString());
        return file.isFile() ? file : null;
    }

    private static byte[] readFile(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return StubServer.readAll(in);
        } finally {
            in.close();
        }
    }

    /** An EPUB 2 of the book's chapters, one XHTML file each, in spine order. */
    synchronized byte[] epub(Book b) {
        byte[] done = cache.get("epub" + b.id);
        if (done != null) return done;
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        StringBuilder nav = new StringBuilder();
        Map<String, String> files = new java.util.LinkedHashMap<>();
        files.put("META-INF/container.xml", "<?xml version=\"1.0\"?>\n<container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
        for (Chapter c : b.chapters) {
            String id = "ch" + c.serial;
            manifest.append("<item id=\"").append(id).append("\" href=\"").append(id)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
            spine.append("<itemref idref=\"").append(id).append("\"/>\n");
            nav.append("<navPoint id=\"").append(id).append("\" playOrder=\"").append(c.serial)
                    .append("\"><navLabel><text>").append(esc(c.title)).append("</text></navLabel><content src=\"")
                    .append(id).append(".xhtml\"/></navPoint>\n");
            StringBuilder body = new StringBuilder();
            for (String para : c.text.split("\n")) body.append("<p>").append(esc(para)).append("</p>\n");
            files.put("OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<html "
                    + "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(c.title) + "</title></head><body><h2>"
                    + esc(c.title) + "</h2>\n" + body + "</body></html>\n");
        }
        files.put("OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "version=\"2.0\" unique-identifier=\"bookid\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:title>" + esc(b.name) + "</dc:title><dc:creator>" + esc(b.author) + "</dc:creator>"
                + "<dc:language>zh</dc:language><dc:identifier id=\"bookid\">urn:stubserver:book:" + b.id
                + "</dc:identifier></metadata>\n<manifest><item id=\"ncx\" href=\"toc.ncx\" "
                + "media-type=\"application/x-dtbncx+xml\"/>\n" + manifest + "</manifest>\n<spine toc=\"ncx\">\n" + spine
                + "</spine></package>\n");
        files.put("OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"urn:stubserver:book:" + b.id + "\"/></head>"
                + "<docTitle><text>" + esc(b.name) + "</text></docTitle><navMap>\n" + nav + "</navMap></ncx>\n");
        done = zip("application/epub+zip", files);
        cache.put("epub" + b.id, done);
        return done;
    }

    /** The update (or demo) package: a zip that names itself. */
    synchronized byte[] apk(String name) {
        byte[] done = cache.get("apk" + name);
        if (done == null) {
            Map<String, String> files = new HashMap<>();
            files.put("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: stubserver\n");
            files.put("assets/package.txt", name + "\n");
            done = zip(null, files);
            cache.put("apk" + name, done);
        }
        return done;
    }

    /** A zip whose first entry, when mimetype is given, is the stored "mimetype" an epub needs. */
    private static byte[] zip(String mimetype, Map<String, String> files) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(bytes);
            if (mimetype != null) {
                byte[] m = mimetype.getBytes(StandardCharsets.US_ASCII);
                ZipEntry e = new ZipEntry("mimetype");
                e.setMethod(ZipEntry.STORED);
                e.setSize(m.length);
                CRC32 crc = new CRC32();
                crc.update(m);
                e.setCrc(crc.getValue());
                z.putNextEntry(e);
                z.write(m);
                z.closeEntry();
            }
            for (Map.Entry<String, String> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(f.getValue().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            z.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- images ----

    /** A plain picture for a cover, banner, badge and so on: a colour from its name, with its number drawn. */
    private byte[] png(String kind, String name) {
        int w = 160;
        int h = 160;
        if (kind.equals("cover") || kind.equals("paper")) {
            w = 300;
            h = 400;
        } else if (kind.equals("banner") || kind.equals("topic") || kind.equals("news") || kind.equals("soul")) {
            w = 720;
            h = 320;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = (kind + "/" + name).hashCode();
        boolean grey = kind.equals("badge") && name.endsWith("0");
        g.setColor(grey ? Color.LIGHT_GRAY : Color.getHSBColor((hash & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(0, h - h / 8, w, h / 16);
        String digits = name.replaceAll("\\D", "");
        drawDigits(g, digits, w / 2, h / 2, Math.min(w / (digits.length() + 1), h / 3));
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seven-segment digits centred on (cx, cy), each size wide and twice as high. */
    private static void drawDigits(Graphics2D g, String digits, int cx, int cy, int size) {
        int dw = size * 3 / 4;
        int dh = size * 3 / 2;
        int t = Math.max(2, size / 8);
        int x = cx - digits.length() * size / 2;
        for (char ch : digits.toCharArray()) {
            int m = SEGMENTS[ch - '0'];
            int y = cy - dh / 2;
            int[][] seg = {{x + t, y, dw - 2 * t, t}, {x + dw - t, y + t, t, dh / 2 - t},
                    {x + dw - t, y + dh / 2, t, dh / 2 - t}, {x + t, y + dh - t, dw - 2 * t, t},
                    {x, y + dh / 2, t, dh / 2 - t}, {x, y + t, t, dh / 2 - t}, {x + t, y + dh / 2 - t / 2, dw - 2 * t, t}};
            for (int i = 0; i < 7; i++) {
                if ((m & (1 << i)) != 0) g.fillRect(seg[i][0], seg[i][1], seg[i][2], seg[i][3]);
            }
            x += size;
        }
    }

    /** A new five-digit code (the app's field takes five) for activateDetail, drawn over noise and printed to the log. */
    private byte[] captcha(Account a) {
        String code;
        synchronized (s) {
            code = String.format("%05d", s.random.nextInt(100000));
            a.captcha = code;
        }
        StubServer.log("verify code for gift cards of user " + a.id + ": " + code);
        BufferedImage img = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(240, 236, 226));
        g.fillRect(0, 0, 200, 80);
        g.setColor(Color.GRAY);
        for (int i = 0; i < 8; i++) {
            g.drawLine(s.random.nextInt(200), s.random.nextInt(80), s.random.nextInt(200), s.random.nextInt(80));
        }
        g.setColor(new Color(60, 60, 120));
        drawDigits(g, code, 100, 40, 40);
        g.dispose();
        return encode(img);
    }

    /** The invite poster: a QR code of the user's invite page. */
    private byte[] invite(Account a) {
        String url = s.base() + "webApp/invite.html?code=" + a.id;
        BufferedImage img = new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(0.08f, 0.4f, 0.95f));
        g.fillRect(0, 0, 480, 640);
        g.setColor(Color.WHITE);
        drawDigits(g, String.valueOf(a.id), 240, 120, 56);
        try {
            BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(90 + x, 260 + y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        g.dispose();
        return encode(img);
    }

    // ---- webApp pages ----

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>\n" + body + "</body></html>\n";
    }

    private static String paras(String text) {
        StringBuilder sb = new StringBuilder();
        for (String p : text.split("\n")) sb.append("<p>").append(esc(p)).append("</p>\n");
        return sb.toString();
    }

    private String page(String path, Map<String, String> q) {
        Catalog c = s.catalog;
        if (path.matches("webApp/guide_gk/\\w+\\.html")) {
            JsonElement p = c.root.getAsJsonObject("pages").get(path.substring(16, path.length() - 5));
            if (p == null) return null;
            StringBuilder sb = new StringBuilder();
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("paragraphs")) {
                sb.append("<p>").append(esc(e.getAsString())).append("</p>\n");
            }
            return html(p.getAsJsonObject().get("title").getAsString(), sb.toString());
        }
        if (path.equals("webApp/share.html") && q.containsKey("bookId")) {
            Book b = c.book(parse(q.get("bookId")));
            return b == null ? null : html(b.name, "<p>" + esc(b.author) + " 著 · " + esc(c.categoryName(b.categoryId))
                    + "</p><img src=\"" + Catalog.cover(s.base(), b.id) + "\" width=\"150\">" + paras(b.intro));
        }
        if (path.equals("webApp/topic.html")) {
            JsonObject t = c.find("topics", "topicId", parse(q.get("topicId")));
            if (t == null) return null;
            StringBuilder sb = new StringBuilder(paras(t.get("briefIntroduction").getAsString()));
            for (JsonElement e : t.getAsJsonArray("books")) {
                Book b = c.book(e.getAsLong());
                sb.append("<h3><a href=\"").append(Catalog.shareUrl(s.base(), b.id)).append("\">").append(esc(b.name))
                        .append("</a></h3>").append(paras(b.intro));
            }
            return html(t.get("topicName").getAsString(), sb.toString());
        }
        if (path.equals("webApp/news.html")) {
            for (JsonElement e : c.list("news")) {
                JsonObject n = e.getAsJsonObject();
                if (n.get("newsId").getAsString().equals(q.get("newsId"))) {
                    return html(n.get("title").getAsString(), "<p>" + esc(n.get("author").getAsString()) + " · "
                            + esc(n.get("date").getAsString()) + "</p>" + paras(n.get("content").getAsString()));
                }
            }
            return null;
        }
        if (path.equals("webApp/invite.html")) {
            synchronized (s) {
                Account a = s.accounts.get(parse(q.get("code")));
                if (a == null) return null;
                a.inviteVisits++;
                return html("邀请", "<p>" + esc(a.nickname) + " 邀请你一起来书城读书。</p><p>邀请码：" + a.id + "</p>");
            }
        }
        if ((path.equals("webApp") || path.equals("webApp/")) && q.containsKey("bid")) {
            Book b = c.book(parse(q.get("bid")));
            String title = b == null ? "书摘" : "《" + b.name + "》书摘";
            return html(title, "<blockquote>" + paras(q.get("mark")) + "</blockquote>"
                    + (q.get("note") == null || q.get("note").isEmpty() ? "" : "<p>" + esc(q.get("nick")) + "：</p>" + paras(q.get("note"))));
        }
        return null;
    }

    private static long parse(String v) {
        return v != null && v.matches("\\d{1,18}") ? Long.parseLong(v) : -1;
    }

    // ---- log upload ----

    /** dcss-collector/log/upload: a multipart form with logType, proType, sysVersion, upType and the file. */
    JsonElement upload(HttpExchange ex, Map<String, String> q, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int bi = type == null ? -1 : type.indexOf("boundary=");
        if (bi < 0) throw new StubServer.ApiError(61001, "需要 multipart/form-data");
        byte[] boundary = ("--" + type.substring(bi + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject rec = o("token", q.get("token"), "imei", q.get("imei"), "key", q.get("key"),
                "timestamp", q.get("timestamp"));
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int next = indexOf(body, boundary, headStart);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int len = next - 2 - (headEnd + 4);
            String name = attr(head, "name");
            String file = attr(head, "filename");
            if (file != null) {
                rec.addProperty("fileName", file);
                rec.addProperty("fileSize", len);
            } else if (name != null) {
                rec.addProperty(name, new String(body, headEnd + 4, len, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        if (!rec.has("fileName")) throw new StubServer.ApiError(61001, "缺少日志文件");
        s.uploads.add(rec);
        return new JsonPrimitive(String.valueOf(s.uploads.size()));
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
