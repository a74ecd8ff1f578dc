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
    String langId;
    String loginName;
    String wechatId;

    String nickname;
    String headIconUrl;
    int gender;
    long birthday;
    int country;
    int province;
    int city;
    int occupation;
    List<Long> preferenceIds = new ArrayList<>();
    boolean complete;

    /** Balance in fen, points (积分) and growth value (成长值). */
    int balance;
    int points;
    int growth;

    long cardRightsId;
    String cardName;
    long cardStart;
    long cardEnd;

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
    int signStreak;
    int bestStreak;
    String captcha;
    boolean newRights;
    int inviteVisits;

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

    static final class Order {
        long orderNo;
        long createTime;
        long payTime;
        int status = 1;
        int total;
        int reduce;
        int payable;
        long couponId;
        String title;
        final List<Item> items = new ArrayList<>();
    }

    static final class Item {
        int type;
        long itemId;
        int num;
        String name;
        String img;
        int originalPrice;
        int price;
        final List<Long> chapterIds = new ArrayList<>();
    }

    static final class Bill {
        long billNo;
        int billType;
        int channel;
        int amount;
        int give;
        long orderNo;
        long createTime;
        long dealTime;
        String desc;
    }

    static final class Coupon {
        long id;
        String name;
        int validPrice;
        long createTime;
        long endTime;
        boolean used;

        int status(long now) {
            return used ? 2 : (endTime <= now ? 3 : 1);
        }
    }

    static final class Msg {
        long msgId;
        int msgType;
        String title;
        String content;
        long createTime;
        int status;
    }
}
