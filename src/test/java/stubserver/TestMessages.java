package stubserver;

/** For the tests alone: a message to a user, as the server sends one. */
public final class TestMessages {
    private TestMessages() {
    }

    public static void send(StubServer s, long userId, int type, String title, String content) {
        synchronized (s) {
            s.message(s.accounts.get(userId), type, title, content);
        }
    }
}
