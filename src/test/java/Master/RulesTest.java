/*
 * The rules the jobs rest on, through the program's own classes in a headless MicroEmulator.
 */
package Master;

import static Master.Game.BOMB;
import static Master.Game.PAIR;
import static Master.Game.ROCKET;
import static Master.Game.SINGLE;
import static Master.Game.STRAIGHT;
import static Master.Game.TRIPLE;
import static Master.Phone.call;
import static Master.Phone.cards;
import static Master.Phone.get;
import static Master.Phone.give;
import static Master.Phone.hand;
import static Master.Phone.players;
import static Master.Phone.ranks;
import static Master.Phone.set;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * Each test builds a new LandlordGame with no screen, so its board, players and scores start
 * fresh; Phone.start must run first so the platform classes work.
 */
public class RulesTest {
    /**
     * Rank of the deck's pass card as it appears in a selection.
     */
    private static final int PASS = 22;
    private LandlordGame game;
    private Game board;
    private Player[] players;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        game = new LandlordGame();
        board = (Game) get(game, "board");
        players = players(game);
    }

    /**
     * Calls seat 0's private classifyPattern, which gives a Game type constant or −1 for a shape
     * it does not accept.
     */
    private int type(int... ranks) throws Exception {
        return (Integer) call(players[0], "classifyPattern", cards(ranks), ranks.length);
    }

    @Test
    public void playsAreClassifiedByTheirPattern() throws Exception {
        assertEquals(SINGLE, type(5));
        assertEquals(PAIR, type(5, 5));
        // Phone.cards gives ranks 45 and above suit 4; 90 with 45 makes a rocket.
        assertEquals(ROCKET, type(90, 45));
        assertEquals(-1, type(5, 6));
        assertEquals(TRIPLE, type(5, 5, 5));
        assertEquals(-1, type(5, 5, 6));
        assertEquals(BOMB, type(5, 5, 5, 5));
        assertEquals(Game.TRIPLE_WITH_ONE, type(3, 5, 5, 5));
        assertEquals(-1, type(3, 3, 5, 5));
        assertEquals(Game.TRIPLE_WITH_PAIR, type(5, 3, 5, 3, 5));
        assertEquals(STRAIGHT, type(3, 4, 5, 6, 7));
        // Order does not matter: 14 down to 10 is a straight, but 11 to 15 is not, so 15 never
        // sits in one.
        assertEquals(STRAIGHT, type(14, 13, 12, 11, 10));
        assertEquals(-1, type(11, 12, 13, 14, 15));
        assertEquals(-1, type(3, 4, 5, 7, 8));
        assertEquals(Game.DOUBLE_STRAIGHT, type(3, 3, 4, 4, 5, 5));
        assertEquals(-1, type(3, 3, 4, 4, 6, 6));
        assertEquals(Game.TRIPLE_STRAIGHT, type(3, 3, 3, 4, 4, 4));
        assertEquals(Game.PLANE_WITH_SOLO, type(3, 3, 3, 4, 4, 4, 9, 6));
        assertEquals(Game.PLANE_WITH_PAIR, type(3, 3, 3, 4, 4, 4, 9, 9, 6, 6));
        assertEquals(Game.FOUR_WITH_SOLO, type(5, 5, 5, 5, 3, 4));
        assertEquals(Game.FOUR_WITH_PAIR, type(5, 5, 5, 5, 3, 3, 4, 4));
    }

    @Test
    public void tryPlayTakesOnlyAHigherPlayOfTheSameKindABombOrTheRocket() throws Exception {
        board.startRound(0);
        board.bid(0, 1);
        // With true, the play goes on the table. Seat 2's higher pair passes the check with false,
        // but seat 1 keeps the lead at value 5; an equal pair, a lower pair or a triple fail.
        assertTrue(board.tryPlay(cards(5, 5), 1, PAIR, 2, true));
        assertTrue(board.tryPlay(cards(7, 7), 2, PAIR, 2, false));
        assertFalse(board.tryPlay(cards(5, 5), 2, PAIR, 2, false));
        assertFalse(board.tryPlay(cards(4, 4), 2, PAIR, 2, false));
        assertFalse(board.tryPlay(cards(7, 7, 7), 2, TRIPLE, 3, false));
        assertEquals(1, board.getLeadSeat());
        assertEquals(5, board.getLeadValue());

        // reset empties the table so seat 0 can lead a new straight.
        board.reset();
        assertTrue(board.tryPlay(cards(7, 6, 5, 4, 3), 0, STRAIGHT, 5, true));
        // A six-card straight does not answer a five-card one.
        assertFalse(board.tryPlay(cards(9, 8, 7, 6, 5, 4), 1, STRAIGHT, 6, false));
        // Laying a bomb doubles the bid from 1 to 2, and the rocket later doubles it to 4.
        assertTrue(board.tryPlay(cards(6, 6, 6, 6), 1, BOMB, 4, true));
        assertEquals(2, board.getBidLevel());
        // Against the 6s bomb, a pair and a lower bomb fail, while a higher bomb passes the check.
        assertFalse(board.tryPlay(cards(15, 15), 2, PAIR, 2, false));
        assertFalse(board.tryPlay(cards(5, 5, 5, 5), 2, BOMB, 4, false));
        assertTrue(board.tryPlay(cards(9, 9, 9, 9), 2, BOMB, 4, false));
        assertTrue(board.tryPlay(cards(90, 45), 2, ROCKET, 2, true));
        assertEquals(4, board.getBidLevel());
        // Nothing beats the rocket, and the table still shows seat 2's rocket.
        assertFalse(board.tryPlay(cards(15, 15, 15, 15), 0, BOMB, 4, false));
        assertEquals(ROCKET, board.getCardType());
        assertEquals(2, board.getLeadSeat());
    }

    @Test
    public void biddingEndsAtThreeOrBackAtTheStartingSeatAndOnlyAHigherBidWins() throws Exception {
        // Seat 1 starts. A bid must top the current one, so seat 2's 1 fails; bidding ends when
        // the turn comes back to seat 1, with seat 0 on 2.
        board.startRound(1);
        assertTrue(board.hasNoBid());
        assertFalse(board.isBiddingOver(1));
        assertTrue(board.bid(1, 1));
        assertFalse(board.isBiddingOver(2));
        assertFalse(board.bid(2, 1));
        assertTrue(board.bid(0, 2));
        assertTrue(board.isBiddingOver(1));
        assertEquals(0, board.getWinnerSeat());
        assertEquals(2, board.getBidLevel());

        board.startRound(2);
        // A bid of 3 ends bidding at once.
        assertTrue(board.bid(2, 3));
        assertTrue(board.isBiddingOver(0));
        assertEquals(2, board.getWinnerSeat());
    }

    /** The seat's play against a lead of the landlord's (seat 0), or its own lead. */
    private int[] answer(int seat, int[] hand, int... lead) throws Exception {
        // Starts a real round with seat 0 as landlord, gives the seat its hand, and puts the lead
        // down as seat 0's play, typed by classifyPattern; with no lead the seat leads. One
        // computer turn must then return 1.
        game.startRound(true, false);
        board.bid(0, 1);
        give(game, seat, hand);
        if (lead.length > 0) {
            board.tryPlay(cards(lead), 0, type(lead), lead.length, true);
        }
        assertEquals(1, players[seat].takeTurn());
        return ranks((Card[]) get(players[seat], "selection"));
    }

    @Test
    public void computerPlayersBeatWithTheirHandHighestFirstOrPass() throws Exception {
        // Seat 1 answers a single 4 with its 5 and keeps 15 and 3.
        assertArrayEquals(new int[] {5}, answer(1, new int[] {3, 15, 5}, 4));
        assertArrayEquals(new int[] {15, 3}, ranks(hand(players[1])));
        assertArrayEquals(new int[] {PASS}, answer(1, new int[] {3}, 4));
        assertArrayEquals(new int[] {90, 45}, answer(2, new int[] {3, 45, 90}, 5, 5, 5, 5));
        // A bomb answers a single 4, empties the hand and doubles the bid from 1 to 2.
        assertArrayEquals(new int[] {9, 9, 9, 9}, answer(1, new int[] {9, 9, 9, 9}, 4));
        assertEquals(0, players[1].getCardCount());
        assertEquals(2, board.getBidLevel());
        // When leading, seat 1 plays the straight 7 down to 3 and leaves the 13.
        assertArrayEquals(new int[] {7, 6, 5, 4, 3}, answer(1, new int[] {13, 3, 7, 5, 6, 4}));
        assertEquals(STRAIGHT, board.getCardType());
        assertArrayEquals(new int[] {9, 9, 9, 9, 7, 6}, answer(1, new int[] {9, 9, 9, 9, 6, 7, 13}, 4, 4, 4, 4, 3, 5));
        assertEquals(Game.FOUR_WITH_SOLO, board.getCardType());
        // a split pair gives two different cards, and a pass keeps the hand whole
        assertArrayEquals(new int[] {9, 9, 9, 9, 6, 6}, answer(1, new int[] {9, 9, 9, 9, 6, 6}, 4, 4, 4, 4, 3, 5));
        assertEquals(0, players[1].getCardCount());
        // There is no answer to a plane with pairs, so seat 1 passes and keeps all 8 cards.
        assertArrayEquals(new int[] {PASS}, answer(1, new int[] {7, 7, 7, 8, 8, 8, 9, 13}, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6));
        assertEquals(8, players[1].getCardCount());
        // The only answering plane would need both 9s as its two kickers, so seat 1 passes here
        // too.
        assertArrayEquals(new int[] {PASS}, answer(1, new int[] {7, 7, 7, 8, 8, 8, 9, 9}, 3, 3, 3, 4, 4, 4, 5, 6));
        assertEquals(8, players[1].getCardCount());
    }

    /** Score changes when the round ends with this landlord, bid, winner and play counts. */
    private int[] settle(int landlord, int bid, int winner, int... playCounts) throws Exception {
        board.startRound(landlord);
        board.bid(landlord, bid);
        set(game, "currentPlayer", winner);
        int[] change = new int[3];
        for (int i = 0; i < 3; i++) {
            set(players[i], "playCount", playCounts[i]);
            change[i] = -players[i].getScore();
        }
        game.startRound(false, false);
        for (int i = 0; i < 3; i++) {
            change[i] += players[i].getScore();
        }
        return change;
    }

    @Test
    public void roundScoresAreZeroSumAndDoubleForSpring() throws Exception {
        // Landlord 1 at bid 2 wins 2 from each farmer. When both farmers never played, or the
        // losing landlord played only once, the amounts double to 4 and 8.
        assertArrayEquals(new int[] {-2, 4, -2}, settle(1, 2, 1, 1, 3, 1));
        assertArrayEquals(new int[] {2, -4, 2}, settle(1, 2, 0, 2, 2, 1));
        assertArrayEquals(new int[] {-4, 8, -4}, settle(1, 2, 1, 0, 3, 0));
        assertArrayEquals(new int[] {4, -8, 4}, settle(1, 2, 2, 2, 1, 3));
        // The last settle began at seat 1, and game.startRound moved the start on to seat 2.
        assertEquals(2, board.getStartSeat());
    }

    private byte insert(MainMenu menu, int score, String name) throws Exception {
        // insertScore gives the row the score went into, or −1 when it did not fit.
        return (Byte) call(menu, "insertScore", score, name);
    }

    @Test
    public void scoreTableKeepsTenHighestFirstAndTiesGoAbove() throws Exception {
        MainMenu menu = Phone.table();
        String[] names = (String[]) get(menu, "names");
        int[] scores = (int[]) get(menu, "scores");
        assertEquals(0, insert(menu, 50, "a"));
        assertEquals(1, insert(menu, 30, "b"));
        // Ties go above, so the later 40 (d) takes row 1 over c.
        assertEquals(1, insert(menu, 40, "c"));
        assertEquals(1, insert(menu, 40, "d"));
        assertArrayEquals(new String[] {"a", "d", "c", "b"}, java.util.Arrays.copyOf(names, 4));
        // Six 20s fill rows 4 to 9 as e5 down to e0. A 10 then does not fit, and 60 on top pushes
        // e0 out, leaving e1 last.
        for (int i = 0; i < 6; i++) {
            insert(menu, 20, "e" + i);
        }
        assertEquals(-1, insert(menu, 10, "x"));
        assertEquals(0, insert(menu, 60, "y"));
        assertArrayEquals(new int[] {60, 50, 40, 40, 30, 20, 20, 20, 20, 20}, scores);
        assertEquals("e1", names[9]);
    }

    @Test
    public void recordsRoundTripAndAShortRecordKeepsTheRest() throws Exception {
        MainMenu menu = Phone.table();
        insert(menu, 50, "a");
        insert(menu, 30, "b");
        LandlordGame.nickname = "Eve";
        // The nickname and table are saved and then wiped in memory, so loadRecords alone has to
        // bring them back.
        menu.saveRecords();
        LandlordGame.nickname = "";
        set(menu, "names", new String[] {"", "", "", "", "", "", "", "", "", ""});
        set(menu, "scores", new int[10]);
        menu.loadRecords();
        assertEquals("Eve", LandlordGame.nickname);
        assertEquals("b", ((String[]) get(menu, "names"))[1]);
        assertEquals(30, ((int[]) get(menu, "scores"))[1]);

        // The record holds a nickname and only one name and score pair.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("Fay");
        out.writeUTF("g");
        out.writeInt(9);
        // The store is recreated so this short record is its only one.
        RecordStore.deleteRecordStore("ppup");
        RecordStore store = RecordStore.openRecordStore("ppup", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // Loading it replaces the nickname and row 0 and leaves row 1 as it was.
        menu.loadRecords();
        assertEquals("Fay", LandlordGame.nickname);
        assertEquals("g", ((String[]) get(menu, "names"))[0]);
        assertEquals(9, ((int[]) get(menu, "scores"))[0]);
        assertEquals("b", ((String[]) get(menu, "names"))[1]);
    }
}
