package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One user of the stand-in backend, kept in memory: profile, wallet, reading card, shelf,
 * progress, bookmarks, notes, orders, bills, coupons, messages and sign-in. A guest (id 0) is
 * kept per imei and only holds bookstore tag choices and action logs.
 */
final class Account {
    final long id;
    String langId, loginName, wechatId;
    String nickname, headIconUrl;
    int gender, country, province, city, occupation;
    long birthday;
    List<Long> preferenceIds = new ArrayList<>();
    boolean complete;
    /** Balance in fen, points (积分) and growth value (成长值). */
    int balance, points, growth;
    long cardRightsId, cardStart, cardEnd;
    String cardName;

    /** bookId -> shelf entry, in the order added. */
    final Map<Long, Shelf> shelf = new LinkedHashMap<>();
    final Set<Long> ownedBooks = new HashSet<>();
    final Set<Long> ownedChapters = new HashSet<>();
    /** bookId -> BookRackProgress JSON as last uploaded. */
    final Map<Long, JsonObject> progress = new HashMap<>();
    /** server id -> bookmark / note JSON, in creation order. */
    final Map<Long, JsonObject> marks = new LinkedHashMap<>();
    final Map<Long, JsonObject> notes = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    /** tagCategoryId -> chosen tag ids. */
    final Map<Long, List<Long>> tags = new HashMap<>();
    final List<JsonObject> actionLogs = new ArrayList<>();

    long lastSignDay = -1;
    int signStreak, bestStreak, inviteVisits;
    String captcha;
    boolean newRights;

    Account(long id) {
        this.id = id;
    }

    boolean cardValid(long now) {
        return cardEnd > now;
    }

    static final class Shelf {
        long addTime;
        int isBorrow;
    }

    /** status 1 unpaid, 3 paid. */
    static final class Order {
        long orderNo, createTime, payTime, couponId;
        int status = 1, total, reduce, payable;
        String title;
        final List<Item> items = new ArrayList<>();
    }

    /** type 1 a whole book, 2 chapters, 4 a reading card. */
    static final class Item {
        int type, num, originalPrice, price;
        long itemId;
        String name, img;
        final List<Long> chapterIds = new ArrayList<>();
    }

    /** billType 0 spending, 1 recharge; dealTime stays 0 until paid. */
    static final class Bill {
        long billNo, orderNo, createTime, dealTime;
        int billType, channel, amount, give;
        String desc;
    }

    static final class Coupon {
        long id, createTime, endTime;
        String name;
        int validPrice;
        boolean used;

        int status(long now) {
            return used ? 2 : (endTime <= now ? 3 : 1);
        }
    }

    static final class Msg {
        long msgId, createTime;
        int msgType, status;
        String title, content;
    }
}
