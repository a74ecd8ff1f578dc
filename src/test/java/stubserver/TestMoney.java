package stubserver;

/**
 * For the tests alone: money on a balance and a valid gift-card key. The stand-in itself makes
 * neither, as no top-up is paid here (Alipay's stand-in answers cancelled, WeChat is absent) and
 * its catalogue holds no valid key.
 */
public final class TestMoney {
    private TestMoney() {
    }

    /** Puts fen on a user's balance, recorded as a paid recharge bill. */
    public static void creditBalance(StubServer s, long userId, int fen) {
        synchronized (s) {
            Account a = s.accounts.get(userId);
            Account.Bill b = s.shop.bill(a, 1, 0, fen, 0, "充值");
            b.dealTime = s.now();
            a.balance += fen;
            s.message(a, 5, "充值成功", "余额到账 " + Shop.money(fen) + " 元。");
        }
    }

    /** Adds a gift-card key worth the points to the catalogue. */
    public static void addGiftCard(StubServer s, String key, int points) {
        synchronized (s) {
            s.catalog.list("giftCards").add(StubServer.o("secretKey", key, "points", points));
        }
    }
}
