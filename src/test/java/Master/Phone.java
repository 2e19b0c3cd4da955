/*
 * Test helper: starts Master.CatMID once per test JVM in MicroEmulator's headless host (its record
 * store kept in memory), hands out the game screen the program builds, and reads or sets the
 * program's private state by reflection.
 */
package Master;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;

final class Phone {
    interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean started = false;

    /** Starts the MIDlet as the phone does; the splash is left running. */
    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Master.CatMID"});
            waitFor(() -> CatMID.app != null && current() != null);
        }
    }

    static Displayable current() {
        return CatMID.getDisplay().getCurrent();
    }

    /**
     * A new game screen, built and shown by CatMID.startGame as the splash hands over; the splash
     * is cut short by a key on the first call and the previous screen's loop is ended after it.
     */
    static MainMenu table() throws Exception {
        start();
        if (CatMID.currentCanvas == null) {
            ((SplashCanvas) current()).keyPressed(GameLoopCanvas.FIRE);
            waitFor(() -> CatMID.currentCanvas != null);
        } else {
            MainMenu old = CatMID.currentCanvas;
            CatMID.startGame();
            old.terminate();
        }
        MainMenu menu = CatMID.currentCanvas;
        waitFor(() -> current() == menu);
        return menu;
    }

    /** Polls the program's own state for up to five seconds. */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not reached");
            }
            Thread.sleep(5);
        }
    }

    /** Runs the game screen's frame update on this thread until the condition holds. */
    static void step(MainMenu menu, Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            Assert.assertTrue("condition not reached in 500 frames", i < 500);
            menu.update();
        }
    }

    /** Hands each rank to the seat through the deck and Player.drawCard, as dealing does. */
    static void give(LandlordGame game, int seat, int... ranks) throws Exception {
        CardDeck deck = (CardDeck) get(game, "deck");
        Player player = players(game)[seat];
        Card[] cards = (Card[]) get(deck, "cards");
        deck.setPhase(CardDeck.PHASE_DRAW);
        for (int rank : ranks) {
            int next = cards.length - deck.remainingCards();
            for (int i = next; i < cards.length; i++) {
                if (cards[i].getRank() == rank) {
                    Card swap = cards[next];
                    cards[next] = cards[i];
                    cards[i] = swap;
                    break;
                }
            }
            player.drawCard();
            while (!player.tick()) {
            }
        }
    }

    /** Cards of the given ranks, in a suit that keeps two equal ranks apart. */
    static Card[] cards(int... ranks) {
        Card[] cards = new Card[ranks.length];
        for (int i = 0; i < ranks.length; i++) {
            cards[i] = new Card(null, null, ranks[i], ranks[i] >= 45 ? 4 : i % 4);
        }
        return cards;
    }

    static Player[] players(LandlordGame game) throws Exception {
        return (Player[]) get(game, "players");
    }

    static Card[] hand(Player player) throws Exception {
        Card[] hand = new Card[player.getCardCount()];
        System.arraycopy(get(player, "hand"), 0, hand, 0, hand.length);
        return hand;
    }

    static int[] ranks(Card[] cards) {
        int n = 0;
        while (n < cards.length && cards[n] != null) {
            n++;
        }
        int[] ranks = new int[n];
        for (int i = 0; i < n; i++) {
            ranks[i] = cards[i].getRank();
        }
        return ranks;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
