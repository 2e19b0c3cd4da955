/*
 * One test for each job a player reaches from Master.CatMID (see jobs.md), run in order in one
 * headless MicroEmulator; the last one exits the MIDlet.
 */
package Master;

import static Master.GameLoopCanvas.DOWN;
import static Master.GameLoopCanvas.FIRE;
import static Master.GameLoopCanvas.LEFT;
import static Master.GameLoopCanvas.RIGHT;
import static Master.GameLoopCanvas.UP;
import static Master.Phone.current;
import static Master.Phone.get;
import static Master.Phone.give;
import static Master.Phone.hand;
import static Master.Phone.players;
import static Master.Phone.ranks;
import static Master.Phone.step;
import static Master.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests share one emulator, started in job01, so they must run in name order; job14 ends the
 * MIDlet and has to come last, and the two rows job10 counts are the ones job09 entered.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    private static final int SOFT_LEFT = GameLoopCanvas.SOFT_KEY_LEFT;
    private static final int SOFT_RIGHT = GameLoopCanvas.SOFT_KEY_RIGHT;

    /**
     * Reads the screen's private game field; board and deck below are fetched through it on each
     * call, so they follow whatever round that game is in.
     */
    private static LandlordGame game(MainMenu menu) throws Exception {
        return (LandlordGame) get(menu, "game");
    }

    private static Game board(MainMenu menu) throws Exception {
        return (Game) get(game(menu), "board");
    }

    private static CardDeck deck(MainMenu menu) throws Exception {
        return (CardDeck) get(game(menu), "deck");
    }

    /**
     * Reads the player's private cursor as an int; it is used while bidding as well as while
     * choosing cards.
     */
    private static int cursor(Player player) throws Exception {
        return ((Integer) get(player, "cursor")).intValue();
    }

    /**
     * Reads a private Boolean field such as selecting, bidding or confirmPending and unboxes it.
     */
    private static boolean flag(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /**
     * Starts a new round on the game screen's own game with the cards handed out by rank and the
     * player as landlord at bid 1, and runs its frames up to the player's first turn.
     */
    private static void deal(MainMenu menu, int[] me, int[] right, int[] left) throws Exception {
        // A fresh round is started first; give then pulls each requested rank from the undealt
        // part of the deck and draws it to that seat, so hands can be chosen card by card.
        game(menu).startRound(true, false);
        give(game(menu), 0, me);
        give(game(menu), 1, right);
        give(game(menu), 2, left);
        // Bidding is skipped: seat 0 is made landlord at bid 1 and the deck is forced into the
        // play phase.
        board(menu).bid(0, 1);
        deck(menu).setPhase(CardDeck.PHASE_PLAY);
        Player player = players(game(menu))[0];
        // Frames run on the test thread until seat 0 is choosing cards, so the key presses that
        // follow act on its hand.
        step(menu, () -> flag(player, "selecting"));
    }

    /** Taps the middle of the open menu's row. */
    private static void tapRow(MainMenu menu, int row) throws Exception {
        // Rows start at menuY and are itemHeight tall, so the tap lands mid-row; for example,
        // menuY 100 and itemHeight 20 put row 1 at y 130, and x 120 is the middle of the
        // 240-pixel-wide screen.
        int itemHeight = (Integer) get(menu.menu, "itemHeight");
        menu.pointerPressed(120, menu.menu.menuY + row * itemHeight + itemHeight / 2);
    }

    /** Taps the bidding bubble at dx from its centre, laid out as Player.drawBubble does. */
    private static void tapBubble(MainMenu menu, String label, int dx) throws Exception {
        Player me = players(game(menu))[0];
        Font font = (Font) get(game(menu), "font");
        // Half a bubble is the label width plus 12, halved; with an 8-pixel gap, a label 36 wide
        // gives half 24 and a left tap at posX minus 32.
        int half = (font.stringWidth(label) + 12) >> 1;
        int x = me.getPosX() + (dx < 0 ? -half - 8 : dx > 0 ? half + 8 : 0);
        // The bubbles sit above the hand: one card back, one text line and 27 more pixels above
        // the player's y.
        menu.pointerPressed(x, me.getPosY() - deck(menu).getBackHeight() - font.getHeight() - 27);
    }

    /** X of card i in the player's one-row hand, as Player.handleTouch lays it out. */
    private static int cardX(MainMenu menu, int i) throws Exception {
        // Cards overlap, each one three quarters of a back's width past the last after a 10-pixel
        // margin, and the extra 3 moves the tap inside the card; with a width of 40, card 1 is
        // tapped at 10 + 30 + 3 = 43.
        return 10 + i * (deck(menu).getBackWidth() * 3 / 4) + 3;
    }

    private static int cardY(MainMenu menu) throws Exception {
        return players(game(menu))[0].getPosY() - 4;
    }

    @Test
    public void job01StartCountsDownThenShowsTheTable() throws Exception {
        // Only the first call starts the emulator; every later test reuses it.
        Phone.start();
        SplashCanvas splash = (SplashCanvas) current();
        assertTrue((Integer) get(splash, "countdown") > 1);
        // The MIDlet is paused while the splash runs; the checks that follow show the tap and the
        // hand-over to the table still work after it.
        CatMID.app.pauseApp();
        // A tap cuts the countdown to 1 or below instead of waiting it out.
        splash.pointerPressed(100, 100);
        assertTrue((Integer) get(splash, "countdown") <= 1);
        waitFor(() -> current() instanceof MainMenu);
        MainMenu menu = CatMID.currentCanvas;
        assertSame(menu, current());
        // Once the table takes over, the splash's loop ends in STATE_EXIT, while the table stays
        // idle with no game until a player starts one.
        assertEquals(GameLoopCanvas.STATE_EXIT, splash.getState());
        assertEquals(GameLoopCanvas.STATE_IDLE, menu.getState());
        assertFalse(game(menu).isActive());
    }

    @Test
    public void job02MenuOpensMovesAndClosesWithoutChoosing() throws Exception {
        MainMenu menu = Phone.table();
        Menu popup = menu.menu;
        // A command sent to the table opens the popup in the same way the left soft key does.
        menu.commandAction(new Command("菜单", Command.ITEM, 0), menu);
        assertTrue(popup.isActive());
        assertEquals("新游戏", ((String[]) get(popup, "items"))[0]);
        // DOWN moves from row 0 to 1, and two UPs go 1, 0 and then wrap from the top to row 3.
        menu.keyPressed(DOWN);
        assertEquals(1, get(popup, "selectedIndex"));
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        assertEquals(3, get(popup, "selectedIndex"));
        // both arrows beside the selected row show whole: two 8x12 halves of the arrow image
        Image shot = Image.createImage(240, 240);
        menu.paint(shot.getGraphics());
        int[] pixels = new int[240 * 240];
        shot.getRGB(pixels, 0, 240, 0, 0, 240, 240);
        int arrow = 0;
        for (int pixel : pixels) {
            // Only the low 24 bits are compared, so alpha is ignored and every pixel of the
            // arrow's colour is counted.
            arrow += (pixel & 0xffffff) == 0xc81e1e ? 1 : 0;
        }
        // 2 × 8 × 12 = 192 pixels, so an arrow drawn partly off its place would give a smaller
        // count.
        assertEquals(2 * 8 * 12, arrow);
        menu.keyPressed(SOFT_RIGHT);
        assertFalse(popup.isActive());
        assertEquals(GameLoopCanvas.STATE_IDLE, menu.getState());

        // A tap near the bottom-left corner opens the popup, like the left soft key; a tap at
        // (232, 232), like the right soft key, closes it without choosing.
        menu.pointerPressed(8, 232);
        assertTrue(popup.isActive());
        // Tapping a row that is not selected only moves the selection to it; the popup stays open
        // and nothing is chosen.
        tapRow(menu, 1);
        assertEquals(1, get(popup, "selectedIndex"));
        assertTrue(popup.isActive());
        menu.pointerPressed(232, 232);
        assertFalse(popup.isActive());
        assertFalse(game(menu).isActive());
        assertSame(menu, current());
    }

    @Test
    public void job03NewGameShufflesDealsAndStartsBidding() throws Exception {
        MainMenu menu = Phone.table();
        // The left soft key opens the popup with 新游戏 in row 0, and FIRE picks it.
        menu.keyPressed(SOFT_LEFT);
        menu.keyPressed(FIRE);
        assertTrue(game(menu).isActive());
        assertEquals(GameLoopCanvas.STATE_RUNNING, menu.getState());
        // The first round shows its shuffle message numbered 1, and the game is limited to 20
        // rounds.
        assertEquals("洗牌(1)", get(game(menu), "message"));
        assertEquals(20, get(game(menu), "maxRounds"));
        // A frame delay of 1 speeds up the game thread so dealing reaches bidding within waitFor's
        // five seconds.
        menu.setFrameDelay(1);
        Player[] players = players(game(menu));
        waitFor(() -> flag(players[0], "bidding"));
        for (Player player : players) {
            assertEquals(17, player.getCardCount());
        }
        // 3 × 17 dealt + 3 kept back = 54 cards.
        assertEquals(3, deck(menu).remainingCards());
        assertEquals(CardDeck.PHASE_BID, deck(menu).getPhase());
    }

    @Test
    public void job04PlayerBidsAndTheHighestBidMakesTheLandlord() throws Exception {
        MainMenu menu = Phone.table();
        // From the idle table, the right soft key starts a game directly.
        menu.keyPressed(SOFT_RIGHT);
        menu.setFrameDelay(1);
        Player me = players(game(menu))[0];
        waitFor(() -> flag(me, "bidding"));
        // The bidding cursor starts at 1; LEFT wraps it to 3 and RIGHT wraps it back to 1.
        assertEquals(1, cursor(me));
        menu.keyPressed(LEFT);
        assertEquals(3, cursor(me));
        menu.keyPressed(RIGHT);
        assertEquals(1, cursor(me));
        // The first tap, on the left bubble, only moves the cursor; the tap on the centre bubble
        // then places the highlighted bid of 3. The labels only set the bubble widths.
        tapBubble(menu, "叫1分", -1);
        assertEquals(3, cursor(me));
        tapBubble(menu, "叫3分", 0);
        waitFor(() -> flag(me, "selecting"));
        // A bid of 3 ends bidding at once: seat 0 is landlord and takes the three kept-back cards,
        // 17 + 3 = 20.
        assertEquals(0, board(menu).getWinnerSeat());
        assertEquals(3, board(menu).getBidLevel());
        assertEquals(20, me.getCardCount());
        assertEquals(CardDeck.PHASE_PLAY, deck(menu).getPhase());
    }

    @Test
    public void job05PlayerPlaysOnlyWhatTheRulesAcceptAndPassesOnlyWhenFollowing() throws Exception {
        MainMenu menu = Phone.table();
        Player me = players(game(menu))[0];
        Game board = board(menu);
        deal(menu, new int[] {5, 9, 5}, new int[] {3, 4}, new int[] {3, 4});
        Card[] hand = hand(me);
        // Hands are kept high to low, so the dealt 5, 9, 5 reads 9, 5, 5, and the cursor starts on
        // the last card, index 2.
        assertArrayEquals(new int[] {9, 5, 5}, ranks(hand));
        assertEquals(2, cursor(me));
        // RIGHT from the last card wraps to index 0, and LEFT wraps back to 2.
        menu.keyPressed(RIGHT);
        assertEquals(0, cursor(me));
        menu.keyPressed(LEFT);
        assertEquals(2, cursor(me));
        // UP on the cursor's 5 also selects the equal 5 beside it, and DOWN drops only the card
        // under the cursor.
        menu.keyPressed(UP);
        assertTrue(hand[1].isSelected() && hand[2].isSelected());
        menu.keyPressed(DOWN);
        assertFalse(hand[2].isSelected());
        // The first UP selects the card again and the second confirms the pair; frames then run
        // until the table holds it.
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        step(menu, () -> board.getCardCount() > 0);
        assertEquals(Game.PAIR, board.getCardType());
        assertEquals(0, board.getLeadSeat());
        // The 9 is left in hand, and seat 0 holds the lead.
        assertArrayEquals(new int[] {9}, ranks(hand(me)));

        // following a single 8: a 5 can't be confirmed, a tap takes it back, the slot passes
        deal(menu, new int[] {9, 5}, new int[] {3, 4}, new int[] {3, 4});
        // Seat 2 has put a single 8 on the table, so seat 0 now follows it.
        board.tryPlay(Phone.cards(8), 2, Game.SINGLE, 1, true);
        hand = hand(me);
        // Hand 9, 5 with the cursor on the 5: the second UP does not confirm, because the 5 cannot
        // answer the 8.
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        assertTrue(hand[1].isSelected());
        assertFalse(flag(me, "confirmPending"));
        menu.pointerPressed(cardX(menu, 1), cardY(menu));
        assertFalse(hand[1].isSelected());
        // From index 1, two LEFTs go to 0 and then wrap to index 2, the pass slot after the two
        // cards.
        menu.keyPressed(LEFT);
        menu.keyPressed(LEFT);
        assertEquals(2, cursor(me));
        menu.keyPressed(UP);
        // Frames run until the turn leaves seat 0; the selection is the deck's pass card, no card
        // left the hand and seat 2 keeps the lead.
        step(menu, () -> (Integer) get(game(menu), "currentPlayer") != 0);
        assertSame(deck(menu).getPassCard(), ((Card[]) get(me, "selection"))[0]);
        assertEquals(2, me.getCardCount());
        assertEquals(2, board.getLeadSeat());

        // following 666+3, 555+K is compared by its triple and can't be confirmed
        deal(menu, new int[] {13, 5, 5, 5}, new int[] {3, 4}, new int[] {3, 4});
        board.tryPlay(Phone.cards(6, 6, 6, 3), 2, Game.TRIPLE_WITH_ONE, 4, true);
        // Hand 13, 5, 5, 5: UP on index 3 selects, three LEFTs reach the 13 at index 0, and two
        // UPs add it without confirming.
        menu.keyPressed(UP);
        menu.keyPressed(LEFT);
        menu.keyPressed(LEFT);
        menu.keyPressed(LEFT);
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        assertTrue(hand(me)[0].isSelected() && hand(me)[3].isSelected());
        assertFalse(flag(me, "confirmPending"));
    }

    @Test
    public void job06ComputerPlayersAnswerAndTheTableClearsForTheLastToPlay() throws Exception {
        MainMenu menu = Phone.table();
        Player[] players = players(game(menu));
        Game board = board(menu);
        deal(menu, new int[] {9, 4}, new int[] {3, 5, 15}, new int[] {3, 3});
        // The cursor starts on the 4, the last card, so seat 0 leads the 4.
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        step(menu, () -> board.getLeadSeat() == 1);
        // Seat 1 answers with its 5 and keeps the 15 and 3.
        assertArrayEquals(new int[] {5}, ranks((Card[]) get(players[1], "selection")));
        assertArrayEquals(new int[] {15, 3}, ranks(hand(players[1])));
        step(menu, () -> flag(players[0], "selecting"));
        // Seat 2, holding only 3s, passes with the pass card.
        assertSame(deck(menu).getPassCard(), ((Card[]) get(players[2], "selection"))[0]);
        // With only the 9 in hand, LEFT reaches the pass slot and UP passes, so both seats after
        // seat 1 have passed.
        menu.keyPressed(LEFT);
        menu.keyPressed(UP);
        step(menu, () -> board.getCardCount() == 0);
        // The table clears and seat 1, the last to play, leads next.
        assertEquals("皮皮最大", get(game(menu), "message"));
        assertEquals(1, get(game(menu), "currentPlayer"));
    }

    @Test
    public void job07RoundEndScoresBothSidesAndTheGameEndsAfterTwentyRounds() throws Exception {
        MainMenu menu = Phone.table();
        LandlordGame game = game(menu);
        Player[] players = players(game);
        // Seat 0 leads its 3, and seat 1 plays its only card, the 5, emptying its hand, so the
        // landlord loses.
        deal(menu, new int[] {9, 3}, new int[] {5}, new int[] {4});
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        step(menu, () -> deck(menu).getPhase() == CardDeck.PHASE_END);
        assertEquals("地主输", get(game, "message"));
        // Frames run until round 2 begins; starting it settles the scores.
        step(menu, () -> (Integer) get(game, "roundCount") == 2);
        // the landlord played once: the factor doubles, the landlord pays twice
        assertEquals(-4, players[0].getScore());
        // Bid 1 doubled is 2 per farmer: +2 and +2 against −4 sum to zero.
        assertEquals(2, players[1].getScore());
        assertEquals(2, players[2].getScore());
        // The next round starts from seat 1.
        assertEquals(1, board(menu).getStartSeat());
        assertEquals("洗牌(2)", get(game, "message"));

        // Rounds 3 to 20 are started directly; with the phase then forced to end, begin lets the
        // loop find the twentieth round over and open the score form with seat 0's −4.
        for (int round = 3; round <= 20; round++) {
            game.startRound(false, false);
        }
        deck(menu).setPhase(CardDeck.PHASE_END);
        menu.begin();
        waitFor(() -> current() instanceof ScoreForm);
        assertFalse(game.isActive());
        assertEquals(-4, get(current(), "score"));
    }

    @Test
    public void job08EndAGameEarlyFromTheMenu() throws Exception {
        MainMenu menu = Phone.table();
        // Once a game runs, the popup's row 0 reads 不玩了 instead of 新游戏; choosing it stops the game
        // and opens the score form, and the table goes idle.
        menu.keyPressed(SOFT_RIGHT);
        menu.keyPressed(SOFT_LEFT);
        assertEquals("不玩了", ((String[]) get(menu.menu, "items"))[0]);
        menu.keyPressed(FIRE);
        assertFalse(game(menu).isActive());
        waitFor(() -> current() instanceof ScoreForm);
        assertEquals(GameLoopCanvas.STATE_IDLE, menu.getState());
    }

    /**
     * Shows a score form as the end of a game would, checks the name field (8 characters at most,
     * prefilled with the saved nickname), submits a name and waits for the ranking screen.
     */
    private static void enter(MainMenu menu, int score, String name) throws Exception {
        ScoreForm form = new ScoreForm(menu, score);
        menu.showScreen(form);
        waitFor(() -> current() == form);
        TextField field = (TextField) get(form, "nameField");
        assertEquals(8, field.getMaxSize());
        assertEquals(LandlordGame.nickname, field.getString());
        field.setString(name);
        form.commandAction((Command) get(form, "okCommand"), form);
        waitFor(() -> current() instanceof ScoreBoardCanvas);
    }

    @Test
    public void job09ScoreEntryGoesIntoTheTableHighestFirst() throws Exception {
        MainMenu menu = Phone.table();
        enter(menu, 35, "Alice");
        // An empty name is stored as 玩家 and leaves the nickname empty; the higher score goes above
        // Alice's.
        enter(menu, 50, "");
        String[] names = (String[]) get(menu, "names");
        int[] scores = (int[]) get(menu, "scores");
        assertEquals("玩家", names[0]);
        assertEquals(50, scores[0]);
        assertEquals("Alice", names[1]);
        assertEquals(35, scores[1]);
        assertEquals("", LandlordGame.nickname);
    }

    @Test
    public void job10RankingShowsTheTableAndReturns() throws Exception {
        MainMenu menu = Phone.table();
        menu.keyPressed(SOFT_LEFT);
        // Two DOWNs from row 0 reach row 2, the ranking.
        menu.keyPressed(DOWN);
        menu.keyPressed(DOWN);
        menu.keyPressed(FIRE);
        waitFor(() -> current() instanceof ScoreBoardCanvas);
        ScoreBoardCanvas ranking = (ScoreBoardCanvas) current();
        assertEquals(2, get(ranking, "rowCount"));
        // DOWN stays on the ranking; FIRE returns to the table.
        ranking.keyPressed(DOWN);
        assertSame(ranking, current());
        ranking.keyPressed(FIRE);
        waitFor(() -> current() == menu);
        // With no move, FIRE picks row 2 again, so the popup keeps its last selection.
        menu.keyPressed(SOFT_LEFT);
        menu.keyPressed(FIRE);
        waitFor(() -> current() instanceof ScoreBoardCanvas);
        ((ScoreBoardCanvas) current()).commandAction(null, current());
        waitFor(() -> current() == menu);
    }

    @Test
    public void job11HelpShowsTheRulesAndReturns() throws Exception {
        MainMenu menu = Phone.table();
        menu.pointerPressed(8, 232);
        // The first tap selects row 1 and the second chooses it, opening help.
        tapRow(menu, 1);
        tapRow(menu, 1);
        waitFor(() -> current() instanceof HelpForm);
        HelpForm help = (HelpForm) current();
        assertEquals("帮助", help.getTitle());
        help.commandAction(null, help);
        waitFor(() -> current() == menu);
    }

    @Test
    public void job12HidingTheRunningGamePausesItAndShowingResumes() throws Exception {
        MainMenu menu = Phone.table();
        menu.keyPressed(SOFT_RIGHT);
        // A frame delay of 20 slows dealing so it can be caught in the draw phase with fewer than
        // 44 cards left.
        menu.setFrameDelay(20);
        waitFor(() -> deck(menu).getPhase() == CardDeck.PHASE_DRAW
                && deck(menu).remainingCards() < 44);
        // Row 1 opens help, and hiding the running game pauses its loop.
        menu.keyPressed(SOFT_LEFT);
        menu.keyPressed(DOWN);
        menu.keyPressed(FIRE);
        waitFor(() -> menu.getState() == GameLoopCanvas.STATE_PAUSED);
        int left = deck(menu).remainingCards();
        // No card is dealt during 200 ms, which shows the loop is stopped.
        Thread.sleep(200);
        assertEquals(left, deck(menu).remainingCards());
        // 暂停中 is painted in the message box (the tk.png placeholder) over the table
        Image shot = Image.createImage(240, 240);
        menu.paint(shot.getGraphics());
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, 170, 135, 1, 1);
        assertEquals(0xfaf0c8, pixel[0] & 0xffffff);
        // Leaving help shows the table again, which resumes the loop, and dealing goes on from
        // where it stopped.
        HelpForm help = (HelpForm) current();
        help.commandAction(null, help);
        waitFor(() -> menu.getState() == GameLoopCanvas.STATE_RUNNING);
        waitFor(() -> deck(menu).remainingCards() < left);
    }

    @Test
    public void job13RecordsAreReadBackByTheNextGameScreen() throws Exception {
        MainMenu menu = Phone.table();
        enter(menu, 77, "Carol");
        // The nickname is cleared so that only the next screen's loading can bring Carol back.
        LandlordGame.nickname = "";
        MainMenu next = Phone.table();
        assertEquals("Carol", LandlordGame.nickname);
        // The new screen reads the same table, with Carol's 77 on top.
        assertArrayEquals((String[]) get(menu, "names"), (String[]) get(next, "names"));
        assertArrayEquals((int[]) get(menu, "scores"), (int[]) get(next, "scores"));
        assertEquals("Carol", ((String[]) get(next, "names"))[0]);
    }

    @Test
    public void job14ExitSavesTheRecordsAndClosesTheMidlet() throws Exception {
        MainMenu menu = Phone.table();
        LandlordGame.nickname = "Dave";
        menu.keyPressed(SOFT_LEFT);
        // UP from row 0 wraps to the last row, which exits.
        menu.keyPressed(UP);
        menu.keyPressed(FIRE);
        // Exit clears CatMID.app and ends the table's loop.
        assertNull(CatMID.app);
        assertEquals(GameLoopCanvas.STATE_EXIT, menu.getState());
        // The store outlives the exit; the newest record starts with the nickname as a UTF string.
        RecordStore store = RecordStore.openRecordStore("ppup", false);
        byte[] record = store.getRecord(store.getNextRecordID() - 1);
        assertEquals("Dave", new DataInputStream(new ByteArrayInputStream(record)).readUTF());
    }
}
