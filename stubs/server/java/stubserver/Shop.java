/*
 * Imitates a shop backend in memory, keeping orders, bills, coupons and membership on the Account
 * objects. Balance payments complete at once. The Alipay and WeChat launch data is signed with
 * this server's own HMAC rather than the merchant keys those services check, so neither real SDK
 * would take it as a payment.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.Catalog.Book;
import stubserver.Catalog.Chapter;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;

import static stubserver.StubServer.o;
import static stubserver.StubServer.page;

/**
 * Money and membership: prices, orders, balance payment, the Alipay and WeChat launch (whose
 * orders stay unpaid, as nothing here can confirm them), bills, reading cards, coupons, points,
 * levels, badges and sign-in. Amounts are in fen.
 */
final class Shop {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final StubServer s;
    private final Catalog c;
    private final Set<String> usedGiftCards = new HashSet<>();

    Shop(StubServer s) {
        this.s = s;
        this.c = s.catalog;
    }

    void earn(Account a, int points) {
        a.points += points;
        a.growth += points;
    }

    static String money(int fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    Account.Bill bill(Account a, int type, int channel, int amount, long orderNo, String desc) {
        Account.Bill b = new Account.Bill();
        b.billNo = s.nextOrderNo();
        b.billType = type;
        b.channel = channel;
        b.amount = amount;
        b.orderNo = orderNo;
        b.desc = desc;
        b.createTime = s.now();
        a.bills.add(0, b);
        return b;
    }

    // ---- levels and prices ----

    private JsonObject levelOf(Account a) {
        JsonObject cur = null;
        for (JsonElement e : c.list("levels")) {
            if (e.getAsJsonObject().get("minScore").getAsInt() <= a.growth) cur = e.getAsJsonObject();
        }
        return cur;
    }

    /** What the user's level takes off a total: the best discount, then a fixed reduction. */
    private int levelReduce(Account a, int total) {
        int discount = 100;
        int minus = 0;
        for (JsonElement e : levelOf(a).getAsJsonArray("rights")) {
            JsonObject right = e.getAsJsonObject();
            if (right.get("rightsType").getAsInt() == 1) {
                discount = Math.min(discount, right.get("discount").getAsInt());
            } else if (right.get("rightsType").getAsInt() == 4) {
                minus += right.get("reduceAmount").getAsInt();
            }
        }
        return Math.min(total, total - total * discount / 100 + minus);
    }

    private static final class Quote {
        int total;
        int reduce;
        final List<Chapter> chapters = new ArrayList<>();
    }

    /** chapterNum 0 (or a book sold whole): what is still locked; otherwise the next chapterNum locked chapters. */
    private Quote quote(Account a, Book b, int chapterNum, boolean reduce) {
        long now = s.now();
        List<Chapter> locked = c.locked(a, b, now);
        if (locked.isEmpty()) throw new ApiError(630035, "已经可以阅读全部章节");
        Quote q = new Quote();
        if (chapterNum <= 0 || b.chargeType != 1) {
            q.chapters.addAll(locked);
            q.total = c.wholePrice(a, b, now);
        } else {
            for (Chapter ch : locked.subList(0, Math.min(chapterNum, locked.size()))) {
                q.chapters.add(ch);
                q.total += ch.price;
            }
        }
        q.reduce = reduce ? levelReduce(a, q.total) : 0;
        return q;
    }

    /** The unused coupons that cover the price: an order with one is paid in full, as the app takes it. */
    private List<Account.Coupon> usableCoupons(Account a, int price) {
        List<Account.Coupon> out = new ArrayList<>();
        for (Account.Coupon cp : a.coupons) {
            if (cp.status(s.now()) == 1 && cp.validPrice >= price) out.add(cp);
        }
        return out;
    }

    Object calculatePrice(Req r) {
        Account a = s.me(r);
        Book b = s.book(r);
        int num = r.i("chapterNum", 0);
        Quote q = quote(a, b, num, r.i("calculateReduce", 0) == 1);
        JsonArray rights = new JsonArray();
        for (Account.Coupon cp : usableCoupons(a, q.total - q.reduce)) {
            rights.add(o("rightsName", cp.name, "rightsType", 2, "userRightsId", cp.id));
        }
        return o("userId", a.id, "bookId", b.id, "chapterNum", q.chapters.size(), "totalAmount", q.total,
                "reduceAmount", q.reduce, "price", q.total - q.reduce, "lastChapterName", q.chapters.get(0).title,
                "couponId", 0, "couponName", "", "couponSource", 0, "couponSourceName", "", "usableRights", rights);
    }

    // ---- orders ----

    /** items: itemType 1 a whole book, 2 chapters of a book (itemNum of them), 4 a reading card. */
    Object createOrder(Req r) {
        Account a = s.me(r);
        JsonArray items = r.a("items");
        if (items.size() == 0) throw new ApiError(61001, "订单没有商品");
        Account.Order order = new Account.Order();
        boolean hasBook = false;
        for (JsonElement e : items) {
            JsonObject in = e.getAsJsonObject();
            int type = (int) Library.num(in, "itemType");
            long itemId = Library.num(in, "itemId");
            int num = (int) Math.max(1, Library.num(in, "itemNum"));
            Account.Item it = new Account.Item();
            it.type = type;
            it.itemId = itemId;
            if (type == 1 || type == 2) {
                Book b = c.book(itemId);
                if (b == null) throw new ApiError(63006, "该书已下架");
                Quote q = quote(a, b, type == 1 ? 0 : num, true);
                it.num = type == 1 ? 1 : q.chapters.size();
                it.name = type == 1 ? b.name : b.name + "（" + it.num + "章）";
                it.img = Catalog.cover(s.base(), b.id);
                it.originalPrice = q.total;
                it.price = q.total - q.reduce;
                for (Chapter ch : q.chapters) it.chapterIds.add(ch.id);
                hasBook = true;
            } else if (type == 4) {
                JsonObject card = c.find("readCards", "rightsId", itemId);
                if (card == null) throw new ApiError(61001, "阅读卡不存在");
                it.num = num;
                it.name = card.get("rightsName").getAsString();
                it.img = s.base() + "img/card/" + itemId + ".png";
                it.originalPrice = it.price = card.get("price").getAsInt() * num;
            } else {
                throw new ApiError(61001, "商品类型错误：" + type);
            }
            order.items.add(it);
            order.total += it.originalPrice;
            order.reduce += it.originalPrice - it.price;
        }
        for (JsonElement e : r.a("coupons")) {
            long id = Library.num(e.getAsJsonObject(), "couponId");
            Account.Coupon cp = null;
            for (Account.Coupon x : usableCoupons(a, order.total - order.reduce)) cp = x.id == id ? x : cp;
            if (cp == null || !hasBook || order.couponId != 0) throw new ApiError(64006, "阅读券不可用");
            order.couponId = id;
            order.reduce += cp.validPrice;
        }
        order.reduce = Math.min(order.reduce, order.total);
        order.payable = order.total - order.reduce;
        order.orderNo = s.nextOrderNo();
        order.createTime = s.now();
        order.title = order.items.get(0).name + (order.items.size() > 1 ? "等" : "");
        a.orders.add(0, order);
        if (order.payable == 0) complete(a, order);
        String timestamp = String.valueOf(s.now());
        String trans = StubServer.GSON.toJson(o("orderNo", String.valueOf(order.orderNo), "amount", order.payable,
                "title", order.title));
        return o("orderNo", order.orderNo, "orderNoStr", String.valueOf(order.orderNo),
                "payableAmount", order.payable, "reduceAmount", order.reduce, "totalAmount", order.total,
                "orderTitle", order.title, "sign", s.hmac(trans + "&" + timestamp), "signType", "HMAC-SHA256",
                "timestamp", timestamp, "transData", trans);
    }

    /** A paid order hands over what it bought. */
    private void complete(Account a, Account.Order order) {
        long now = s.now();
        order.status = 3;
        order.payTime = now;
        for (Account.Coupon cp : a.coupons) cp.used |= cp.id == order.couponId;
        for (Account.Item it : order.items) {
            Book b = c.book(it.itemId);
            if (it.type == 1 && b.chargeType != 1) {
                a.ownedBooks.add(b.id);
            } else if (it.type == 1 || it.type == 2) {
                a.ownedChapters.addAll(it.chapterIds);
            } else if (it.type == 4) {
                JsonObject card = c.find("readCards", "rightsId", it.itemId);
                if (!a.cardValid(now)) a.cardStart = now;
                a.cardEnd = Math.max(now, a.cardEnd) + card.get("validDays").getAsLong() * DAY * it.num;
                a.cardRightsId = it.itemId;
                a.cardName = it.name;
                a.newRights = true;
                earn(a, card.get("presentPoints").getAsInt() * it.num);
            }
        }
        a.growth += order.payable / 100;
        s.message(a, 5, "购买成功", "您已成功购买《" + order.title + "》，实付 " + money(order.payable) + " 元。");
    }

    private Account.Order order(Account a, long orderNo) {
        for (Account.Order x : a.orders) {
            if (x.orderNo == orderNo) return x;
        }
        throw new ApiError(64001, "订单不存在");
    }

    /** Channel 0 pays from the balance at once; 1 (Alipay) and 2 (WeChat) only get launch data. */
    private JsonObject pay(Account a, Account.Order order, int channel) {
        if (order.status == 3) throw new ApiError(64002, "订单已支付");
        if (channel == 0) {
            if (a.balance < order.payable) throw new ApiError(64003, "余额不足");
            a.balance -= order.payable;
            Account.Bill b = bill(a, 0, 0, order.payable, order.orderNo, order.title);
            b.dealTime = s.now();
            complete(a, order);
            return o("billNo", b.billNo, "orderInfo", "", "sign", "", "channel", 0);
        }
        checkOuterChannel(channel);
        return outer(bill(a, 0, channel, order.payable, order.orderNo, order.title));
    }

    private static void checkOuterChannel(int channel) {
        if (channel != 1 && channel != 2) throw new ApiError(64005, "不支持的支付方式");
    }

    /** The order string Alipay's SDK takes, or the WeChat PayReq JSON; the bill stays unpaid. */
    private JsonObject outer(Account.Bill b) {
        String ts = String.valueOf(s.now() / 1000);
        String info;
        if (b.channel == 1) {
            String biz = StubServer.GSON.toJson(o("out_trade_no", String.valueOf(b.billNo),
                    "total_amount", money(b.amount), "subject", b.desc));
            String unsigned;
            try {
                // Real Alipay app-pay strings carry a registered app_id and an RSA or RSA2
                // signature made with the merchant's private key. Here app_id is fixed and sign is
                // this server's HMAC over the unsigned string, so only this server can check it.
                unsigned = "app_id=stubserver&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                        + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=HMAC-SHA256&timestamp=" + ts
                        + "&version=1.0";
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            info = unsigned + "&sign=" + s.hmac(unsigned);
        } else {
            String nonce = s.hmac("nonce" + b.billNo).substring(0, 16);
            // WeChat's APP PayReq sign is computed over all six request fields sorted by name and
            // keyed with the merchant API key, and prepayid comes from WeChat's unified order
            // call. Here prepayid is built from the bill number, and sign is an HMAC over bill
            // number, nonce and timestamp only.
            info = StubServer.GSON.toJson(o("appid", "stubserver", "partnerid", "stubserver",
                    "prepayid", "wx" + b.billNo, "package", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                    "sign", s.hmac(b.billNo + nonce + ts)));
        }
        return o("billNo", b.billNo, "orderInfo", info, "sign", s.hmac(info), "channel", b.channel);
    }

    /** Pays an order from createOrder: transData and timestamp must carry this server's sign. */
    Object launchByOuter(Req r) {
        Account a = s.me(r);
        String trans = r.s("transData");
        String ts = r.s("timestamp");
        if (trans == null || ts == null || !s.hmac(trans + "&" + ts).equals(r.s("sign"))) {
            throw new ApiError(64004, "订单签名错误");
        }
        long orderNo;
        try {
            orderNo = JsonParser.parseString(trans).getAsJsonObject().get("orderNo").getAsLong();
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new ApiError(64004, "订单签名错误");
        }
        return pay(a, order(a, orderNo), r.i("channel", -1));
    }

    /** billType 1 recharges (orderNo is the recharge activity); billType 0 pays an order. */
    Object launch(Req r) {
        Account a = s.me(r);
        int billType = r.i("billType", -1);
        int channel = r.i("channel", -1);
        long orderNo = r.l("orderNo", 0);
        if (billType == 0) return pay(a, order(a, orderNo), channel);
        if (billType != 1) throw new ApiError(61001, "账单类型错误");
        JsonObject act = c.find("recharges", "activityId", orderNo);
        int amount = r.i("amount", 0);
        if (act == null || act.get("amount").getAsInt() != amount) throw new ApiError(61001, "充值金额错误");
        checkOuterChannel(channel);
        Account.Bill b = bill(a, 1, channel, amount, 0, "充值");
        b.give = act.get("giveAmount").getAsInt();
        return outer(b);
    }

    Object checkInfo(Req r) {
        Account a = s.me(r);
        Account.Order x = order(a, r.l("orderNo", 0));
        return o("amount", x.payable, "createTime", x.createTime, "orderNo", x.orderNo, "orderStatus", x.status,
                "payStatus", x.status == 3 ? 1 : 0, "reduceAmount", x.reduce, "totalAmount", x.total);
    }

    /** ExpenseCalendar: orders of one status (0 for all), newest first, within startTime..endTime when given. */
    Object orderList(Req r) {
        Account a = s.me(r);
        int status = r.i("orderStatus", 0);
        long from = r.l("startTime", 0);
        long to = r.l("endTime", Long.MAX_VALUE);
        List<JsonElement> all = new ArrayList<>();
        for (Account.Order x : a.orders) {
            if ((status == 0 || x.status == status) && x.createTime >= from && x.createTime <= to) {
                JsonArray items = new JsonArray();
                for (Account.Item it : x.items) {
                    items.add(o("itemImg", it.img, "itemName", it.name, "itemNum", it.num,
                            "itemOriginalPrice", it.originalPrice, "itemPrice", it.price));
                }
                all.add(o("amount", x.payable, "createTime", x.createTime, "freight", 0,
                        "orderNo", String.valueOf(x.orderNo), "orderStatus", x.status, "remark", x.title,
                        "items", items));
            }
        }
        return page(r, all);
    }

    /** BillInfo: paid bills, newest first; dealType is the bill type (0 spending, 1 recharge), 100 meaning recharges. */
    Object billList(Req r) {
        Account a = s.me(r);
        int type = r.i("dealType", 100);
        int wanted = type == 100 ? 1 : type;
        List<JsonElement> all = new ArrayList<>();
        for (Account.Bill b : a.bills) {
            if (b.dealTime > 0 && b.billType == wanted) {
                all.add(o("billNo", b.billNo, "dealAmount", b.amount + b.give, "dealTime", b.dealTime,
                        "dealType", b.billType, "dealSource", r.i("dealSource", 1), "dealDesc", b.desc,
                        "channel", b.channel));
            }
        }
        return page(r, all);
    }

    Object balanceInfo(Req r) {
        Account a = s.me(r);
        return o("avaBalance", a.balance, "frozenBalance", 0, "subAccType", r.i("subAccType", 1), "userId", a.id);
    }

    Object accInfo(Req r) {
        Account a = s.me(r);
        return o("avaBalance", a.points, "accType", r.i("accType", 1), "userId", a.id);
    }

    // ---- points, gifts, gift cards ----

    /** Points for a coupon worth giftLimit yuan. */
    Object exchange(Req r) {
        Account a = s.me(r);
        JsonObject g = c.find("gifts", "giftId", r.l("giftId", 0));
        if (g == null) throw new ApiError(61001, "礼品不存在");
        int cost = g.get("exchangeScore").getAsInt();
        if (a.points < cost) throw new ApiError(64007, "积分不足");
        a.points -= cost;
        Account.Coupon cp = new Account.Coupon();
        cp.id = s.nextId();
        cp.name = g.get("name").getAsString();
        cp.validPrice = g.get("giftLimit").getAsInt() * 100;
        cp.createTime = s.now();
        cp.endTime = cp.createTime + g.get("validDays").getAsLong() * DAY;
        a.coupons.add(0, cp);
        a.newRights = true;
        s.message(a, 5, "兑换成功", "已使用 " + cost + " 积分兑换" + cp.name + "。");
        return "兑换成功：" + cp.name;
    }

    /** A gift card: the code from the verify-code image first (61009 none, 61010 wrong), then the card key. */
    Object activateDetail(Req r) {
        Account a = s.me(r);
        String code = r.s("verifyCode");
        if (code == null || code.trim().isEmpty()) throw new ApiError(61009, "请输入验证码");
        String expected = a.captcha;
        a.captcha = null;
        if (expected == null || !expected.equalsIgnoreCase(code.trim())) throw new ApiError(61010, "验证码错误");
        String key = r.s("secretKey") == null ? "" : r.s("secretKey").trim();
        JsonObject card = null;
        for (JsonElement e : c.list("giftCards")) {
            card = e.getAsJsonObject().get("secretKey").getAsString().equalsIgnoreCase(key) ? e.getAsJsonObject() : card;
        }
        if (card == null || !usedGiftCards.add(key.toUpperCase())) throw new ApiError(64008, "卡密无效或已被使用");
        int points = card.get("points").getAsInt();
        earn(a, points);
        s.message(a, 5, "礼品卡激活成功", "获得 " + points + " 积分。");
        return "激活成功，获得" + points + "积分";
    }

    // ---- membership ----

    /** LevelBean: upgradeScore is the growth the next level needs (the top level's own at the top). */
    Object level(Account a) {
        JsonObject cur = levelOf(a);
        JsonArray levels = c.list("levels");
        int upgrade = -1;
        JsonArray list = new JsonArray();
        for (int i = 0; i < levels.size(); i++) {
            JsonObject l = levels.get(i).getAsJsonObject();
            long next = i + 1 < levels.size() ? levels.get(i + 1).getAsJsonObject().get("levelId").getAsLong() : 0;
            if (upgrade < 0 && l.get("minScore").getAsInt() > a.growth) upgrade = l.get("minScore").getAsInt();
            list.add(o("icon", s.base() + "img/level/" + l.get("levelId").getAsLong() + ".png", "levelId", l.get("levelId"),
                    "levelName", l.get("levelName"), "nextLevelId", next));
        }
        return o("curScore", a.growth, "levelId", cur.get("levelId"), "levelName", cur.get("levelName"),
                "upgradeScore", upgrade < 0 ? cur.get("minScore").getAsInt() : upgrade, "levelList", list);
    }

    /** LevelRightsInfoBean: the user's coupons and reading card (usable first) and the level's rights. */
    Object rightsList(Req r) {
        Account a = s.me(r);
        final long now = s.now();
        List<JsonObject> mine = new ArrayList<>();
        for (Account.Coupon cp : a.coupons) {
            mine.add(o("rightsId", cp.id, "rightsName", cp.name, "rightsType", 2, "status", cp.status(now),
                    "discount", 100, "endTime", cp.endTime, "useTimes", cp.used ? 1 : 0, "validPrice", cp.validPrice,
                    "validTimes", 1));
        }
        if (a.cardEnd > 0) {
            mine.add(o("rightsId", a.cardRightsId, "rightsName", a.cardName, "rightsType", 6,
                    "status", a.cardValid(now) ? 1 : 3, "discount", 100, "endTime", a.cardEnd, "useTimes", 0,
                    "validPrice", 0, "validTimes", 0));
        }
        List<JsonObject> sorted = new ArrayList<>();
        int usable = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject j : mine) {
                if ((j.get("status").getAsInt() == 1) == (pass == 0)) sorted.add(j);
            }
            usable = pass == 0 ? sorted.size() : usable;
        }
        a.newRights = false;
        JsonObject res = page(r, sorted);
        res.addProperty("breakPoint", usable);
        res.add("levelRightsList", levelOf(a).get("rights"));
        return res;
    }

    private JsonObject card(Account a, long now) {
        return o("rightsId", a.cardRightsId, "rightsName", a.cardName, "startTime", a.cardStart, "endTime", a.cardEnd,
                "status", a.cardValid(now) ? 1 : 3, "lastValidTime_0", a.cardEnd,
                "validRightsCount", usableCoupons(a, 0).size() + (a.cardValid(now) ? 1 : 0));
    }

    /** RightsSummary, which the app also reads as UserAboutInfo. */
    Object rightsSummary(Account a) {
        JsonObject j = card(a, s.now());
        int lit = 0;
        for (JsonElement g : badges(a)) {
            for (JsonElement b : g.getAsJsonObject().getAsJsonArray("list")) {
                lit += b.getAsJsonObject().get("isLighten").getAsInt();
            }
        }
        j.addProperty("badgeCount", lit);
        j.addProperty("hasNewRights", a.newRights ? 1 : 0);
        return j;
    }

    /** The reading card as UserAboutInfo, or null when the user never had one. */
    Object judgeReadCard(Account a) {
        return a.cardEnd == 0 ? null : card(a, s.now());
    }

    /** Badges by type: 1 reading minutes, 2 books read, 3 longest sign-in streak, 4 paid orders. */
    JsonArray badges(Account a) {
        long minutes = 0;
        Set<Long> read = new HashSet<>(a.progress.keySet());
        for (JsonObject l : a.actionLogs) {
            long start = Library.num(l, "startTime");
            long end = Library.num(l, "endTime");
            minutes += start > 0 && end > start ? (end - start) / 60000 : 0;
            if (Library.num(l, "bookId") > 0) read.add(Library.num(l, "bookId"));
        }
        int paid = 0;
        for (Account.Order x : a.orders) paid += x.status == 3 ? 1 : 0;
        long[] value = {0, minutes, read.size(), a.bestStreak, paid};
        JsonArray out = new JsonArray();
        for (int type = 1; type <= 4; type++) {
            JsonArray list = new JsonArray();
            for (JsonElement e : c.list("badges")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("badgeType").getAsInt() == type) {
                    int lit = value[type] >= b.get("threshold").getAsLong() ? 1 : 0;
                    list.add(o("badgeId", b.get("badgeId"), "badgeTitle", b.get("badgeTitle"),
                            "badgeDesc", b.get("badgeDesc"),
                            "badgeUrl", s.base() + "img/badge/" + b.get("badgeId").getAsLong() + lit + ".png",
                            "isEvent", type == 4 ? 1 : 0, "isLighten", lit, "createTime", 0));
                }
            }
            out.add(o("badgeType", type, "userId", a.id, "list", list));
        }
        return out;
    }

    /** Once a day; points grow with the streak as signInPoints lists them. */
    Object signIn(Account a) {
        long day = s.now() / DAY;
        if (a.lastSignDay == day) throw new ApiError(62201, "今天已经签到过了");
        a.signStreak = a.lastSignDay == day - 1 ? a.signStreak + 1 : 1;
        a.bestStreak = Math.max(a.bestStreak, a.signStreak);
        a.lastSignDay = day;
        JsonArray pts = c.list("signInPoints");
        int integral = pts.get(Math.min(a.signStreak, pts.size()) - 1).getAsInt();
        earn(a, integral);
        return o("integral", integral, "num", a.signStreak);
    }
}
