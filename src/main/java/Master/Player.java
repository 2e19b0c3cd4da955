/*
 * Represents one seat of a card game with bidding: it holds up to twenty cards sorted highest rank
 * first, draws them, and either takes a human player's choices through a cursor and touch input
 * or, for every seat other than 0, picks bids and plays by search. Dealing runs through drawCard
 * and tick, which park each new card for two ticks before sorting it in. A human turn moves
 * between bidding, selecting and confirmPending, driven by handleAction and handleTouch and closed
 * by nextAction or takeTurn. A computer turn goes from takeTurn to choosePlayLead or
 * chooseBestPlay, which score candidates with countGroups and scoreHand, leave the winner in temp
 * and hand it to playCards. The search helpers share temp, selection, scratch and the three count
 * tables, so each call overwrites what the previous one left there.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player {
	private String name;
	private int score = 0;
	private int seat;
	private int cardCount;
	/**
	 * Ticks left before drawnCard joins the hand. drawCard sets it to 2 and tick counts it down,
	 * and paint shows drawnCard only while it is above zero.
	 */
	private int pauseTicks = 0;
	/**
	 * Pattern type of the cards the human has selected. It is set as a side effect of canBeatAny
	 * and also by chooseBestPlay, and drawBubble and handleTouch read it for the play label.
	 */
	private int playType;
	/**
	 * Successful plays since the last reset, counted by playCards only when Game.tryPlay accepts
	 * the cards.
	 */
	private int playCount;
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_PAIR = 2;
	public static final int TYPE_TRIPLE = 3;
	/**
	 * Supplies dealt cards, the card back size used for layout, and the pass and send cards drawn
	 * as controls.
	 */
	private CardDeck deck;
	private boolean isComputer;
	/**
	 * Human input state. selecting means the cursor walks the hand, bidding means the cursor holds
	 * a bid, and confirmPending marks a choice that resolveTurn or nextAction consumes on its next
	 * call.
	 */
	private boolean selecting = false;
	private boolean confirmPending = false;
	private boolean bidding = false;
	/**
	 * posX and posY anchor the seat on screen. spacingX and spacingY are the signed span that
	 * paint spreads the hand over for seats 1 to 3. All four are set by layoutSeat.
	 */
	private int posX;
	private int posY;
	private int spacingX;
	private int spacingY;
	/**
	 * While selecting, an index into hand, where the value cardCount stands for the play/pass
	 * control after the last card. While bidding, the bid on offer, with -1 as no bid.
	 */
	private int cursor = 0;
	private Image markerImage = null;
	/**
	 * Kept sorted highest rank first by insertSorted. Only the first cardCount entries are read,
	 * so reset drops the cards by zeroing the count.
	 */
	private Card[] hand;
	private Card drawnCard;
	/**
	 * Cards of the current play, or the deck's pass card alone in slot 0. The search helpers also
	 * park cards here while they look for attachments.
	 */
	private Card[] selection;
	/**
	 * Holds the best candidate play while choosePlayLead and chooseBestPlay try the next one in
	 * temp.
	 */
	private Card[] scratch;
	/**
	 * Output buffer of the search helpers and the staging area for cards about to be played.
	 */
	private Card[] temp;
	/**
	 * Rows of (rank, count) built by countGroups, with fifteen rows so every distinct rank fits.
	 * rankCountsCopy is the copy scoreHand may consume, and workCounts keeps the counts left after
	 * a main group is taken out.
	 */
	private int[][] rankCounts;
	private int[][] rankCountsCopy;
	private int[][] workCounts;
	private Game game;
	/**
	 * Every seat's Player, indexed by seat number, as partnerCards and chooseBestPlay assume.
	 */
	private Player[] players;

	public Player(CardDeck deck, String name, int seat, Game game, Player[] players) throws Exception {
		this.players = players;
		this.selection = new Card[20];
		this.temp = new Card[20];
		this.scratch = new Card[20];
		this.deck = deck;
		this.name = name;
		this.game = game;
		this.seat = seat;
		this.isComputer = seat != 0;
		this.hand = new Card[20];
		this.cardCount = 0;
		// layoutSeat reads this.deck for the card back size, so it must run after the deck is
		// stored.
		this.layoutSeat();
		this.drawnCard = null;
		// Only the human seat draws the cursor marker, so computer seats skip loading it.
		// Image.createImage can fail, which is why the constructor declares Exception.
		if (!this.isComputer) {
			this.markerImage = Image.createImage("/mk.png");
		}
		this.rankCounts = new int[15][2];
		this.rankCountsCopy = new int[15][2];
		this.workCounts = new int[15][2];
	}
	
	/**
	 * Returns true only on the tick a parked card is inserted. With pauseTicks at 2, the card
	 * stays parked for two calls and joins the hand on the third.
	 */
	boolean tick() {
		if (this.pauseTicks > 0) {
			--this.pauseTicks;
		} else {
			if (this.drawnCard != null) {
			   this.cardCount = insertSorted(this.drawnCard, this.hand, this.cardCount);
			   this.drawnCard = null;
			   return true;   // Card inserted, state changed
			}
		}
		return false;   // nothing inserted
	}
	
	/**
	 * Keeps the hand ordered by Card.compareTo, highest rank first. The new card goes before the
	 * first card it does not rank below. A full hand drops the card silently and leaves the count
	 * unchanged.
	 */
	private static int insertSorted(Card card, final Card[] hand, int count) {
	   if (count >= hand.length) {
			return count;
		}
	   int i = 0;
	   while (i < count) {
			if (card.compareTo(hand[i]) != -1) {
				break;
			}
			++i;
		}
	   // Shifting from the end moves each card into the free slot behind it, so no card is
	   // overwritten before it has been moved.
	   int j = count;
	   while (j > i) {
			hand[j] = hand[j - 1];
			--j;
		}
	   hand[i] = card;
	   return count + 1;
	}
	
	/**
	 * Returns false only when the deck yields no card. An already parked card is kept, and zeroing
	 * pauseTicks first lets the next tick insert it at once.
	 */
	boolean drawCard() {
		this.pauseTicks = 0;
		if (this.drawnCard != null) {
			return true;
		}
		this.drawnCard = this.deck.dealCard();
		if (this.drawnCard == null) {
			return false;
		}
		// Two ticks of display before the card joins the hand, counted down in tick.
		this.pauseTicks = 2;
		return true;
	}
	
	int getPlayCount() {
		return this.playCount;
	}
	
	/**
	 * Clears one round of state, and the score survives unless resetScore is set. Hand slots keep
	 * their old entries, since a cardCount of zero hides them.
	 */
	void reset(final boolean resetScore) {
		if (resetScore) {
			this.score = 0;
		}
		this.playCount = 0;
		this.clearSelection();
		this.drawnCard = null;
		this.cardCount = 0;

		this.pauseTicks = 0;
		this.selecting = false;
		this.bidding = false;
		this.confirmPending = false;
		this.cursor = 0;
	}
	
	/**
	 * Seat 0 sits at the bottom edge, 1 at the right, 2 at the top and 3 at the left, as the
	 * anchors show. The spans are negative for seats 1 and 2, so their cards fan upward and
	 * leftward.
	 */
	void layoutSeat() {
		final int halfWidth = this.deck.getBackWidth() >> 1;
		final int halfHeight = this.deck.getBackHeight() >> 1;
		switch (this.seat) {
		case 0: {
			this.spacingX = GameLoopCanvas.SCREEN_WIDTH - halfWidth;
			this.spacingY = 0;
			this.posX = 120;
			this.posY = GameLoopCanvas.SCREEN_HEIGHT - halfHeight - 4;
			break;
		}
		case 1: {
			this.spacingX = 0;
			this.spacingY = -(GameLoopCanvas.SCREEN_HEIGHT - halfHeight * 7);
			this.posX = GameLoopCanvas.SCREEN_WIDTH - halfWidth - 2;
			this.posY = 120 - halfHeight;
			break;
		}
		case 2: {
			this.spacingX = -(236 - halfWidth);
			this.spacingY = 0;
			this.posX = 120;
			this.posY = halfHeight + 4;
			break;
		}
		case 3: {
			this.spacingY = GameLoopCanvas.SCREEN_HEIGHT - halfHeight * 6;
			this.spacingX = 0;
			this.posX = halfWidth + 2;
			this.posY = 124;
			break;
		}
		}
	}
	
	/**
	 * Draws the score twice, white and then black one pixel up and left, giving a shadowed label.
	 * The bid level prefix appears only at the seat Game reports as the winner.
	 */
	private void drawScore(final Graphics graphics) {
		graphics.setColor(0xffffff);
		final int marginX = this.deck.getBackWidth() / 2 + 4;
		final int marginY = this.deck.getBackHeight() / 2 + 4;
		String s = "";
		if (this.seat == this.game.getWinnerSeat()) {
			s = "<$" + this.game.getBidLevel() + ">";
		}
		switch (this.seat) {
		case 0: {
			graphics.drawString(s + this.score, 16, this.posY - marginY - this.deck.getBackHeight(), Graphics.LEFT | Graphics.BASELINE);
			graphics.setColor(0);
			graphics.drawString(s + this.score, 15, this.posY - marginY - this.deck.getBackHeight() - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
		case 1: {
			graphics.drawString(s + this.score, this.posX - marginX, this.posY + marginY, Graphics.RIGHT | Graphics.TOP);
			graphics.setColor(0);
			graphics.drawString(s + this.score, this.posX - marginX - 1, this.posY + marginY - 1, Graphics.RIGHT | Graphics.TOP);
			break;
		}
		case 2: {
			graphics.drawString(s + this.score, 16, this.posY + marginY, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(0);
			graphics.drawString(s + this.score, 15, this.posY + marginY - 1, Graphics.LEFT | Graphics.TOP);
			break;
		}
		case 3: {
			graphics.drawString(s + this.score, this.posX + marginX, this.posY - marginY, Graphics.LEFT | Graphics.BASELINE);
			graphics.setColor(0);
			graphics.drawString(s + this.score, this.posX + marginX - 1, this.posY - marginY - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
		}
	}
	
	/**
	 * Draws the current play next to the seat, offset toward the table: in a row for seats 0 and
	 * 2, in a column for 1 and 3.
	 */
	private void drawSelection(final Graphics graphics) {
		int count = 0;
		for (int i = 0; i < this.selection.length; ++i) {
			if (this.selection[i] != null) {
				++count;
			}
		}
		if (count <= 0) {
			return;
		}
		int x = this.posX;
		int y = this.posY;
		int stepX = 0;
		int stepY = 0;
		switch (this.seat) {
		case 0: {
			x = this.posX;
			y -= this.deck.getBackHeight() * 2 + 2;
			stepX = this.deck.getBackWidth() >> 1;
			break;
		}
		case 1: {
			x = this.posX - (this.deck.getBackWidth() + 2);
			y = this.posY;
			stepY = this.deck.getBackHeight() >> 1;
			break;
		}
		case 2: {
			x = this.posX;
			y = this.posY + this.deck.getBackHeight() + 2;
			stepX = this.deck.getBackWidth() >> 1;
			break;
		}
		case 3: {
			x = this.posX + this.deck.getBackWidth() + 2;
			y = this.posY;
			stepY = this.deck.getBackHeight() >> 1;
			break;
		}
		}
		// Starting half the total span back centres the play on the anchor. For example, 4 cards
		// with a step of 10 start 20 pixels before x. The loop reads only the first count slots,
		// so selection must be filled from slot 0 without gaps.
		int cardX = x - (stepX * count >> 1);
		int cardY = y - (stepY * count >> 1);
		for (int i = 0; i < count; ++i) {
			if (this.selection[i] != null) {
				this.selection[i].draw(cardX, cardY, graphics, false);
				cardX += stepX;
				cardY += stepY;
			}
		}
	}
	
	int getScore() {
		return this.score;
	}
	
	int getScoreTotal() {
		return this.score;
	}
	
	/**
	 * Draws the score, a parked drawn card, the current play, the hand and, for the human, the
	 * input bubble, in that order so later items overlap earlier ones.
	 */
	void paint(final Graphics graphics) {
		graphics.setColor(0xffffff);
		this.drawScore(graphics);
		// A parked card is drawn a third of the way from the seat anchor toward 120 on each axis.
		// Seat 0 uses 120 plus one card back height for y instead.
		if (this.drawnCard != null && this.pauseTicks > 0) {
			if (this.seat != 0) {
				this.drawnCard.draw(this.posX + (120 - this.posX) / 3, this.posY + (120 - this.posY) / 3, graphics, this.isComputer);
			} else {
				this.drawnCard.draw(this.posX + (120 - this.posX) / 3, 120 + this.deck.getBackHeight(), graphics, this.isComputer);
			}
		}
		this.drawSelection(graphics);
		if (this.cardCount > 0) {
			if (this.seat != 0) {
				// At least 14 slots keep small hands from spreading over the whole span, and the
				// start is pulled back by half the slots so the fan centres on the anchor. For
				// example, spacingY -140 and 5 cards give 14 slots, a step of -10 and a start 60
				// pixels below posY.
				int slots = this.cardCount + 1;
				if (slots < 14) {
					slots = 14;
				}
				final int stepX = this.spacingX / slots;
				final int stepY = this.spacingY / slots;
				int x = this.posX - stepX * (slots - 1 >> 1);
				int y = this.posY - stepY * (slots - 1 >> 1);
				for (int i = 0; i < this.cardCount; ++i) {
					// Selected cards are lifted 12 pixels and the card under the cursor 2, with
					// the marker drawn above whichever card the cursor is on.
					if (this.hand[i].isSelected()) {
						this.hand[i].draw(x, y - 12, graphics, this.isComputer);
						if (i == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, x - 4, y - this.hand[i].getImageHeight() / 2 - 12, Graphics.HCENTER | Graphics.BOTTOM);
						}
					} else if (i == this.cursor && this.selecting) {
						this.hand[i].draw(x, y - 2, graphics, this.isComputer);
						graphics.drawImage(this.markerImage, x - 4, y - this.hand[i].getImageHeight() / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						if (i == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, x - 4, y - this.hand[i].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
						this.hand[i].draw(x, y, graphics, this.isComputer);
					}
					x += stepX;
					y += stepY;
				}
				// canBeatAny is called while painting, so each frame refreshes playType and
				// overwrites temp. The control sits in the slot after the last card: the send card
				// when cards are selected, the pass card otherwise.
				if (!this.isComputer && this.selecting && this.canBeatAny()) {
					if (this.cursor == this.cardCount) {
						y -= 7;
						if (this.markerImage != null) {
							graphics.drawImage(this.markerImage, x, y - this.hand[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					(this.countSelected() > 0 ? this.deck.getSendCard() : this.deck.getPassCard()).draw(x, y, graphics, false);
				}
			} else {
				// Seat 0 lays cards in rows with a step of three quarters of a back width, and
				// rowEnd is how many fit in 220 pixels. For example, a back width of 20 gives a
				// step of 15 and rowEnd 13, and a hand of more than 13 starts two thirds of a card
				// higher to leave room for the next row.
				final int step = this.deck.getBackWidth() * 3 / 4;
				int rowEnd = (220 - step) / step;
				int x = 10 + this.deck.getBackHeight() / 2;
				int y = this.posY;
				if (this.cardCount > rowEnd) {
					y -= this.deck.getBackHeight() * 2 / 3;
				}
				for (int j = 0; j < this.cardCount; ++j) {
					if (this.hand[j].isSelected()) {
						this.hand[j].draw(x, y - 6, graphics, this.isComputer);
						if (j == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, x - 4, y - this.hand[j].getImageHeight() / 2 - 6, Graphics.HCENTER | Graphics.BOTTOM);
						}
					} else if (j == this.cursor && this.selecting) {
						this.hand[j].draw(x, y - 2, graphics, this.isComputer);
						graphics.drawImage(this.markerImage, x - 4, y - this.hand[j].getImageHeight() / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						if (j == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, x - 4, y - this.hand[j].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
						this.hand[j].draw(x, y, graphics, this.isComputer);
					}
					// With rowEnd 13 the wrap comes after index 12 and rowEnd turns to 26, so
					// every row holds the same count. No wrap happens after the last card, which
					// keeps the control on the same row.
					x += step;
					// rowEnd becomes the index where the next row ends.
					if (j >= rowEnd - 1 && j + 1 < this.cardCount) {
						rowEnd += rowEnd;
						y += this.deck.getBackHeight() * 2 / 3;
						x = 10 + this.deck.getBackHeight() / 2;
					}
				}
				// Same control as for the other seats, drawn 6 pixels higher when the cursor is on
				// it.
				if (!this.isComputer && this.selecting && this.canBeatAny()) {
					if (this.cursor == this.cardCount) {
						y -= 6;
						if (this.markerImage != null) {
							graphics.drawImage(this.markerImage, x, y - this.hand[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					(this.countSelected() > 0 ? this.deck.getSendCard() : this.deck.getPassCard()).draw(x, y, graphics, false);
				}
			}
		}
		// The bubble is shown only to the human seat, and only while a bid or a play is being
		// chosen.
		if (!this.isComputer) {
			if (this.selecting || this.bidding) {
				this.drawBubble(graphics);
			}
		}
	}
	
	/**
	 * Draws a raised button: a yellow face, dark bottom and right edges, light top and left edges,
	 * then the text centred twice, white one pixel down-right and black on top. Null or empty text
	 * draws nothing, not even the box.
	 */
	private void drawLabel(final Graphics graphics, final int x, final int y, final int width, final int height, final String text) {
		if (text == null || text.length() <= 0) {
			return;
		}
		graphics.setColor(0xffcc00);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0xb59100);
		final int stringWidth = graphics.getFont().stringWidth(text);
		graphics.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2);
		graphics.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2);
		graphics.setColor(0xffe684);
		graphics.drawLine(x + 2, y + 2, x + width - 2, y + 2);
		graphics.drawLine(x + 2, y + 2, x + 2, y + height - 2);
		graphics.setColor(0xffffff);
		graphics.drawString(text, x + (width - stringWidth >> 1) + 1, y + 4, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0);
		graphics.drawRect(x, y, width - 1, height - 1);
		graphics.drawString(text, x + (width - stringWidth >> 1), y + 3, Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * Sizes a label to its text plus 12 pixels and centres it above the seat's cards, with
	 * 16-pixel arrow boxes on either side while bidding. handleTouch repeats this geometry to
	 * hit-test taps, so the two must change together.
	 */
	private void drawBubble(final Graphics graphics) {
		final Font font = graphics.getFont();
		final int height = font.getHeight();
		String s = "";
		if (this.bidding) {
			// While bidding, a cursor of 0 or below shows the no-bid text and any other value
			// shows that bid.
			if (this.cursor <= 0) {
				s = "\u4e0d\u8981";
			} else {
				s = "\u53eb" + this.cursor + "\u5206";
			}
		} else if (this.selecting) {
			if (this.cursor >= this.cardCount) {
				// playType outside 0..13 has no entry in Game.CARD_TYPE_NAMES, so it is shown as a
				// pass.
				if (this.countSelected() == 0 || this.playType <= Game.NO_TYPE || this.playType > Game.ROCKET) {
					s = "\u4e0d\u8981";
				} else {
					s = "出牌:" + Game.CARD_TYPE_NAMES[this.playType];
				}
			} else {
				// With the cursor on a card, the label names that card.
				s = this.hand[this.cursor].getName();
			}
		}
		int stringWidth = 0;
		if (s.length() > 0) {
			stringWidth = font.stringWidth(s);
		}
		stringWidth += 12;
		final int boxHeight = height + 6;
		final int boxX = this.posX - (stringWidth >> 1);
		final int boxY = this.posY - this.deck.getBackHeight() - height - 30;
		this.drawLabel(graphics, boxX, boxY, stringWidth, boxHeight, s);
		if (this.bidding) {
			this.drawLabel(graphics, boxX - 16, boxY, 16, boxHeight, "<");
			this.drawLabel(graphics, boxX + stringWidth, boxY, 16, boxHeight, ">");
		}
	}
	
	void clearSelection() {
		for (int i = 0; i < this.selection.length; ++i) {
			this.selection[i] = null;
		}
	}
	
	private void clearArray(final Card[] array) {
		for (int i = 0; i < array.length; ++i) {
			array[i] = null;
		}
	}
	
	String getName() {
		return this.name;
	}
	
	void addScore(final int points) {
		this.score += points;
	}
	
	int getCardCount() {
		return this.cardCount;
	}
	
	int getPosX() {
		return this.posX;
	}
	
	int getPosY() {
		return this.posY;
	}
	
	/**
	 * Removes the first hand entry that is the same object as card, shifts the rest left and nulls
	 * the freed slot. A card not in the hand, such as the pass card, changes nothing.
	 */
	private void removeCard(final Card card) {
		if (card == null) {
			return;
		}
		int i = 0;
		while (i < this.cardCount) {
			if (this.hand[i] == card) {
				--this.cardCount;
				for (int j = i; j < this.cardCount; ++j) {
					this.hand[j] = this.hand[j + 1];
				}
				this.hand[this.cardCount] = null;
				break;
			}
			++i;
		}
	}
	
	/**
	 * Drives the human turn. It returns 1 once a confirmed choice has been played or passed, -1 on
	 * the call that starts selection, and 0 while still waiting.
	 */
	private int resolveTurn() {
		if (this.confirmPending) {
			this.confirmPending = false;
			this.selecting = false;
			int count = 0;
			// Walking from the end means removeCard only shifts cards already visited, so none is
			// skipped. The played cards land in temp lowest rank first.
			for (int i = this.cardCount - 1; i >= 0; --i) {
				if (this.hand[i].isSelected()) {
					this.temp[count] = this.hand[i];
					this.hand[i].setSelected(false);
					this.removeCard(this.hand[i]);
					++count;
				}
			}
			// Confirming with nothing selected is a pass.
			if (count == 0) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, count);
			}
			return 1;
		}
		if (!this.selecting) {
			this.selecting = true;
			// The cursor starts on the last card, which is the lowest rank.
			this.cursor = this.cardCount - 1;
			return -1;
		}
		return 0;
	}
	
	/**
	 * With a count of 0, the count is the number of leading non-null entries. Cards are copied into
	 * selection grouped in rankCounts order, and this copy reads temp, not cards.
	 */
	private boolean playCards(final Card[] cards, int count) {
		if (count == 0) {
			while (count < cards.length && cards[count] != null) {
				++count;
			}
		}
		// classifyPattern returns before counting groups for two cards or fewer, so the groups are
		// counted again here. Sorting puts the largest group first, so for example 7,4,7,7 goes to
		// Game as 7,7,7,4.
		final int type = this.classifyPattern(cards, count);
		final int groups = this.countGroups(cards, count, this.rankCounts, true);
		this.clearSelection();
		// An invalid pattern or a refused play leaves only the pass card in selection and returns
		// false.
		if (type == Game.NO_TYPE) {
			this.selection[0] = this.deck.getPassCard();
			return false;
		}
		int played = 0;
		for (int i = 0; i < groups; ++i) {
			for (int j = 0; j < count; ++j) {
				if (this.temp[j] != null && this.temp[j].getRank() == this.rankCounts[i][0]) {
					this.selection[played++] = this.temp[j];
					this.temp[j] = null;
				}
			}
		}
		// The last argument is true here and false in the call from canBeatAny.
		if (!this.game.tryPlay(this.selection, this.seat, type, played, true)) {
			this.clearSelection();
			this.selection[0] = this.deck.getPassCard();
			return false;
		}
		++this.playCount;
		return true;
	}
	
	/**
	 * Each null slot of target takes the next entry of source, so cards parked in target keep
	 * their places and the new cards fill the holes in order. Once source runs out of cards, nulls
	 * are copied in.
	 */
	private void fillGaps(final Card[] source, final Card[] target) {
		int next = 0;
		for (int i = 0; i < target.length; ++i) {
			if (target[i] == null) {
				target[i] = source[next];
				++next;
			}
		}
	}
	
	/**
	 * Copies every slot of source into target, nulls included, and returns how many cards were
	 * copied.
	 */
	private int copyAndCount(final Card[] source, final Card[] target) {
		int count = 0;
		for (int i = 0; i < target.length; ++i) {
			if (source[i] != null) {
				++count;
			}
			target[i] = source[i];
		}
		return count;
	}
	
	/**
	 * Copies only the first groups rows. Rows beyond that keep whatever target held.
	 */
	private void copyCounts(final int[][] source, final int[][] target, final int groups) {
		for (int i = 0; i < groups; ++i) {
			for (int j = 0; j < source[i].length; ++j) {
				target[i][j] = source[i][j];
			}
		}
	}
	
	/**
	 * Appends up to count hand cards of the given rank after the last used slot in temp, passing
	 * over cards already parked in selection. It assumes temp has no gaps before that slot.
	 */
	private void collectRank(final int rank, int count) {
		int i;
		// Finds the first empty slot of temp.
		for (i = 0; i < this.temp.length && this.temp[i] != null; ++i) {}
		for (int j = 0; j < this.cardCount; ++j) {
			int k;
			// k reaches selection.length only when hand[j] is not parked in selection, so a card
			// already used by the main group is never taken again as an attachment.
			for (k = 0; k < this.selection.length && this.selection[k] != this.hand[j]; ++k) {}
			if (this.hand[j].getRank() == rank && k == this.selection.length) {
				this.temp[i] = this.hand[j];
				++i;
				if (--count <= 0) {
					break;
				}
			}
		}
	}
	
	/**
	 * Scores the hand left after playing both jokers and leaves the jokers in temp. Only the first
	 * two rows are checked, which hold the highest ranks when counts came unsorted from the hand.
	 * Without both jokers there it returns 0 and leaves temp as it was.
	 */
	private int tryJokerPair(final int[][] counts, final int groups) {
		int score = 0;
		if (counts[0][0] == CardDeck.BIG_JOKER_VALUE && counts[1][0] == CardDeck.SMALL_JOKER_VALUE) {
			this.clearArray(this.temp);
			this.collectRank(counts[0][0], 1);
			this.collectRank(counts[1][0], 1);
			this.copyCounts(counts, this.rankCountsCopy, groups);
			--this.rankCountsCopy[0][1];
			--this.rankCountsCopy[1][1];
			score = this.scoreHand(this.rankCountsCopy, groups);
		}
		return score;
	}
	
	/**
	 * Finds the group of size cards of one rank whose removal leaves the best-scoring remaining
	 * hand. The search stops at ranks not above minRank because the groups are ordered by rank
	 * descending. The winning cards are left in temp, and the reduced counts go into reduced if one
	 * is given.
	 */
	private int bestOfAKind(final int minRank, final int[][] counts, final int groups, final int size, final int[][] reduced) {
		int i = 0;
		int best = 0;
		while (i < groups) {
			// Groups of more than size cards also qualify, so a single can be split off a pair.
			if (counts[i][1] >= size) {
				if (counts[i][0] <= minRank) {
					break;
				}
				// scoreHand consumes its counts, so the copy is rebuilt for every group tried.
				this.copyCounts(counts, this.rankCountsCopy, groups);
				this.rankCountsCopy[i][1] -= size;
				final int score = this.scoreHand(this.rankCountsCopy, groups);
				// With <=, an equal score later in the list wins, so a tie goes to the lower rank.
				if (best <= score) {
					best = score;
					this.clearArray(this.temp);
					this.collectRank(counts[i][0], size);
					if (reduced != null) {
						this.copyCounts(counts, reduced, groups);
						reduced[i][1] -= size;
					}
				}
			}
			++i;
		}
		return best;
	}
	
	/**
	 * Like bestOfAKind, but removes a run of such groups. If length is positive, the run must be at
	 * least length ranks long and is cut down to exactly length.
	 */
	private int bestRun(final int minRank, final int[][] counts, final int groups, final int size, final int length, final int[][] reduced) {
		int i = 0;
		int best = 0;
		for (i = 0; i < groups; ++i) {
			if (counts[i][1] >= size && counts[i][0] > minRank) {
				// Non-exact matching lets groups with more than size cards join the run. Every
				// start group is tried, so shorter runs from lower ranks are weighed too.
				int runLength = this.runLength(counts, groups, i, size, false);
				if (runLength > 0) {
					if (length > 0) {
						if (runLength < length) {
							continue;
						}
						// A run longer than length is cut from its top, keeping the length ranks
						// that start at group i.
						runLength = length;
					}
					this.copyCounts(counts, this.rankCountsCopy, groups);
					for (int j = 0; j < runLength; ++j) {
						this.rankCountsCopy[i + j][1] -= size;
					}
					final int score = this.scoreHand(this.rankCountsCopy, groups);
					if (best <= score) {
						best = score;
						this.clearArray(this.temp);
						for (int j = 0; j < runLength; ++j) {
							this.collectRank(counts[i + j][0], size);
						}
						if (reduced != null) {
							this.copyCounts(counts, reduced, groups);
							for (int j = 0; j < runLength; ++j) {
								reduced[i + j][1] -= size;
							}
						}
					}
				}
			}
		}
		return best;
	}
	
	/**
	 * A triple plus an attachment of extra cards. The triple is parked in selection while the
	 * attachment is searched, and then fillGaps merges the two back into temp.
	 */
	private int bestTriples(final int minRank, final int[][] counts, final int groups, final int extra) {
		// workCounts receives the counts without the triple, so the attachment search cannot count
		// those three cards again.
		int score = this.bestOfAKind(minRank, counts, groups, 3, this.workCounts);
		if (score != 0) {
			// Parking the triple in selection makes collectRank skip its cards, and fillGaps then
			// writes the attachment into the empty slots after it.
			this.copyAndCount(this.temp, this.selection);
			// The result becomes the score with the attachment also removed, or 0 if none is
			// found, in which case the whole candidate counts as not found.
			score = this.bestOfAKind(0, this.workCounts, groups, extra, null);
			if (score > 0) {
				this.fillGaps(this.temp, this.selection);
				this.copyAndCount(this.selection, this.temp);
			}
			// selection is only a parking place here and is cleared before returning.
			this.clearSelection();
		}
		return score;
	}
	
	/**
	 * A chain of triples plus one attachment of extra cards per triple. If length is 0, the chain
	 * length is taken from the cards found. Otherwise the chain must match length exactly.
	 */
	private int bestTripleChains(final int minRank, final int[][] counts, final int groups, int length, final int extra) {
		int score = this.bestRun(minRank, counts, groups, 3, length, this.workCounts);
		if (score > 0) {
			// Three cards per triple, so for example nine parked cards mean a chain of three.
			final int found = this.copyAndCount(this.temp, this.selection) / 3;
			if (length == 0) {
				length = found;
			} else if (length != found) {
				return 0;
			}
			// Each pass takes one attachment from what is left, and workCounts is then set to the
			// counts without it so the next pass picks another group.
			for (int i = 0; i < length; ++i) {
				score = this.bestOfAKind(0, this.workCounts, groups, extra, this.rankCounts);
				// rankCounts is restored from the hand after each attachment, because bestOfAKind
				// wrote the reduced counts into it.
				this.copyCounts(this.rankCounts, this.workCounts, groups);
				this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
				if (score == 0) {
					break;
				}
				this.fillGaps(this.temp, this.selection);
			}
			if (score > 0) {
				this.copyAndCount(this.selection, this.temp);
			}
			this.clearSelection();
		}
		return score;
	}
	
	/**
	 * Four of a kind plus two attachments of extra cards each.
	 */
	private int bestTwoGroups(final int minRank, final int[][] counts, final int groups, final int extra) {
		// The four cards go to selection and two attachment searches follow, each narrowing
		// workCounts as in bestTripleChains. A failed search makes the result 0.
		int score = this.bestOfAKind(minRank, counts, groups, 4, this.workCounts);
		if (score > 0) {
			this.copyAndCount(this.temp, this.selection);
			for (int i = 0; i < 2; ++i) {
				score = this.bestOfAKind(0, this.workCounts, groups, extra, this.rankCounts);
				this.copyCounts(this.rankCounts, this.workCounts, groups);
				this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
				if (score == 0) {
					break;
				}
				this.fillGaps(this.temp, this.selection);
			}
			if (score > 0) {
				this.copyAndCount(this.selection, this.temp);
			}
			this.clearSelection();
		}
		return score;
	}
	
	private int tripleLength(final int[][] counts, final int groups) {
		// Expects counts sorted by countGroups, largest groups first, and returns the number of
		// triples in a plane, or 0. A rank of 15 or more cannot start the chain.
		if (counts[0][1] != 3) {
			return 0;
		}
		int length = 0;
		int rank = counts[0][0];
		if (rank >= 15) {
			return 0;
		}
		++length;
		--rank;
		// The chain continues while groups hold exactly three cards with ranks falling by one. A
		// gap in rank among the triples rejects the whole set.
		for (int i = 1; i < groups; ++i) {
			if (counts[i][1] == 0 || counts[i][1] != 3) {
				break;
			}
			if (rank != counts[i][0]) {
				return 0;
			}
			++length;
			--rank;
		}
		if (length < CardDeck.MIN_RUN_LENGTHS[3]) {
			return 0;
		}
		// Expects a zero count two chain lengths in, so a chain of length triples carries at most
		// length attachment groups.
		if (counts[length * 2][1] != 0) {
			return 0;
		}
		int attached = 0;
		for (int j = length; j < groups; ++j) {
			attached += counts[j][1];
		}
		// Attachments totalling one card per triple make a plane with solos, whatever their ranks.
		// For example, 8,8,8,7,7,7,5,3 gives rows (8,3),(7,3),(5,1),(3,1), length 2 and attached
		// 2.
		if (attached == length) {
			return length;
		}
		attached = counts[length][1];
		// Nothing attached is a plain triple chain, not a plane.
		if (attached == 0) {
			return 0;
		}
		// Otherwise each of the length groups after the chain must hold the same count, as with
		// one pair per triple. For example, 8,8,8,7,7,7,5,5,3,3 has 2 in both rows after the
		// chain.
		for (int j = 0; j < length; ++j) {
			if (counts[length + j][1] != attached) {
				return 0;
			}
		}
		return length;
	}
	
	/**
	 * Expects sorted counts. True for four of a kind with either a single pair, or exactly two
	 * more groups of equal size one or two. For example, 9,9,9,9,3,5 passes, while four of a kind
	 * plus one card fails because the second and third rows differ.
	 */
	private boolean isQuadPattern(final int[][] counts) {
		if (counts[0][1] != 4) {
			return false;
		}
		if (counts[1][1] == 2 && counts[2][1] == 0) {
			return true;
		}
		if (counts[1][1] != counts[2][1]) {
			return false;
		}
		if (counts[1][1] < 1 || counts[1][1] > 2) {
			return false;
		}
		if (counts[3][1] != 0) {
			return false;
		}
		return true;
	}
	
	// Returns the pattern type of the given cards, or -1 if they form no valid play.
	private int classifyPattern(final Card[] cards, final int count) {
		switch (count) {
		case 0: {
			return Game.NO_TYPE;
		}
		case 1: {
			return Game.SINGLE;
		}
		case 2: {
			// Two cards of suit 4 form the rocket, the strongest type.
			if (cards[0].getSuit() == 4 && cards[1].getSuit() == 4) {
				return Game.ROCKET;
			}
			if (cards[0].getRank() == cards[1].getRank()) {
				return Game.PAIR;
			}
			return Game.NO_TYPE;
		}
		}
		// From three cards on, the pattern is read from rankCounts sorted largest group first.
		final int groups = this.countGroups(cards, count, this.rankCounts, true);
		switch (count) {
		case 3: {
			if (this.rankCounts[0][1] == 3) {
				return Game.TRIPLE;
			}
			return Game.NO_TYPE;
		}
		case 4: {
			if (this.rankCounts[0][1] == 4) {
				return Game.BOMB;
			}
			if (this.rankCounts[0][1] == 3) {
				return Game.TRIPLE_WITH_ONE;
			}
			return Game.NO_TYPE;
		}
		case 5: {
			if (this.rankCounts[0][1] == 3 && this.rankCounts[1][1] == 2) {
				return Game.TRIPLE_WITH_PAIR;
			}
			// Five cards that are not a triple with a pair fall through to the longer patterns,
			// such as a straight.
			break;
		}
		}
		if (this.isQuadPattern(this.rankCounts)) {
			// A quad with one pair has an empty third row, so it is typed as FOUR_WITH_SOLO here.
			if (this.rankCounts[2][1] < 2) {
				return Game.FOUR_WITH_SOLO;
			}
			return Game.FOUR_WITH_PAIR;
		} else {
			if (this.tripleLength(this.rankCounts, groups) > 0) {
				// With sorted counts the last group is an attachment, so its size tells pairs from
				// solos.
				if (this.rankCounts[groups - 1][1] == 2) {
					return Game.PLANE_WITH_PAIR;
				}
				return Game.PLANE_WITH_SOLO;
			} else {
				// The rest must be one exact run from the top group, with every group the size of
				// the first, and that size picks the straight type.
				if (this.runLength(this.rankCounts, groups, 0, 0, true) == 0) {
					return Game.NO_TYPE;
				}
				switch (this.rankCounts[0][1]) {
				case 1: {
					return Game.STRAIGHT;
				}
				case 2: {
					return Game.DOUBLE_STRAIGHT;
				}
				case 3: {
					return Game.TRIPLE_STRAIGHT;
				}
				default: {
					return Game.NO_TYPE;
				}
				}
			}
		}
	}
	
	/**
	 * Whether the confirm/pass control is offered. With nothing selected, passing is allowed
	 * unless this player is leading. With cards selected, playType is updated as a side effect.
	 */
	private boolean canBeatAny() {
		int count = 0;
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].isSelected()) {
				this.temp[count] = this.hand[i];
				++count;
			}
		}
		if (count == 0) {
			if (this.game.getCardCount() == 0) {
				return false;
			}
		} else {
			// temp holds the selected cards in hand order, highest rank first.
			this.playType = this.classifyPattern(this.temp, count);
			if (this.playType == Game.NO_TYPE) {
				return false;
			}
			// playCards hands the play over largest group first, so a card of the group that
			// classifyPattern left at the top of rankCounts goes first here too. Below three cards
			// it groups nothing, and there the order does not change the comparison.
			for (int i = 1; i < count; ++i) {
				if (this.temp[i].getRank() == this.rankCounts[0][0]) {
					final Card card = this.temp[0];
					this.temp[0] = this.temp[i];
					this.temp[i] = card;
					break;
				}
			}
			return this.game.tryPlay(this.temp, this.seat, this.playType, count, false);
		}
		return true;
	}
	
	/**
	 * Wraps from the first card to the control slot when it is offered, otherwise to the last
	 * card.
	 */
	private void moveCursorLeft() {
		if (this.cursor > 0) {
			--this.cursor;
		} else if (this.canBeatAny()) {
			this.cursor = this.cardCount;
		} else {
			this.cursor = this.cardCount - 1;
		}
	}
	
	/**
	 * Steps through the cards and then the control slot before wrapping to 0. When the control is
	 * not offered, landing on it wraps to 0 at once.
	 */
	private void moveCursorRight() {
		if (this.cursor < this.cardCount) {
			++this.cursor;
		} else {
			this.cursor = 0;
		}
		if (!this.canBeatAny() && this.cursor == this.cardCount) {
			this.cursor = 0;
		}
	}
	
	/**
	 * Pressing on the control, or on an already selected card while the selection is a legal play,
	 * confirms the turn. Otherwise it adds the card or, with nothing selected yet, the whole run
	 * of that rank.
	 */
	private void selectCursor() {
		if (this.cursor == this.cardCount) {
			this.confirmPending = true;
			this.selecting = false;
			return;
		}
		if (this.hand[this.cursor].isSelected() && this.canBeatAny()) {
			this.selecting = false;
			this.confirmPending = true;
			return;
		}
		// Once any card is selected, presses add single cards only.
		if (this.countSelected() > 0) {
			this.hand[this.cursor].setSelected(true);
		} else {
			final int rank = this.hand[this.cursor].getRank();
			final int firstIndex = this.findFirstIndex(rank);
			final int lastIndex = this.findLastIndex(rank);
			// All cards of the rank are taken together unless the table shows fewer cards than
			// that. For example, with one card on the table and three 7s in hand only the 7 under
			// the cursor is selected, while when leading all three are. The range relies on equal
			// ranks lying next to each other in the sorted hand.
			if (lastIndex - firstIndex + 1 > this.game.getCardCount() && this.game.getCardCount() > 0) {
				this.hand[this.cursor].setSelected(true);
			} else {
				for (int i = firstIndex; i <= lastIndex; ++i) {
					this.hand[i].setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Does nothing on the control slot or on an unselected card.
	 */
	private void deselectCursor() {
		if (this.cursor == this.cardCount) {
			return;
		}
		if (!this.hand[this.cursor].isSelected()) {
			return;
		}
		this.hand[this.cursor].setSelected(false);
	}
	
	/**
	 * Returns -1 when no card has the rank. selectCursor asks only for the rank of the card under
	 * the cursor.
	 */
	private int findFirstIndex(final int rank) {
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].getRank() == rank) {
				return i;
			}
		}
		return -1;
	}
	
	private int findLastIndex(final int rank) {
		for (int i = this.cardCount - 1; i >= 0; --i) {
			if (this.hand[i].getRank() == rank) {
				return i;
			}
		}
		return -1;
	}
	
	private int countSelected() {
		int count = 0;
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].isSelected()) {
				++count;
			}
		}
		return count;
	}
	
	private void deselectAll() {
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].isSelected()) {
				this.hand[i].setSelected(false);
			}
		}
	}
	
	/**
	 * Turns a tap at (x, y) into the same actions the keys produce. The bubble box is rebuilt
	 * exactly as drawBubble builds it: taps on its arrows step the bid, and a tap on the box
	 * itself acts like the select key.
	 */
	void handleTouch(final int x, final int y, final Font font) {
		final int height = font.getHeight();
		String s = "";
		if (this.bidding) {
			if (this.cursor <= 0) {
				s = "\u4e0d\u8981";
			} else {
				s = "\u53eb" + this.cursor + "\u5206";
			}
		} else if (this.selecting) {
			if (this.cursor >= this.cardCount) {
				if (this.countSelected() == 0 || this.playType <= Game.NO_TYPE || this.playType > Game.ROCKET) {
					s = "\u4e0d\u8981";
				} else {
					s = "出牌:" + Game.CARD_TYPE_NAMES[this.playType];
				}
			} else {
				s = this.hand[this.cursor].getName();
			}
		}
		int stringWidth = 0;
		if (s.length() > 0) {
			stringWidth = font.stringWidth(s);
		}
		stringWidth += 12;
		final int boxHeight = height + 6;
		final int boxX = this.posX - (stringWidth >> 1);
		final int boxY = this.posY - this.deck.getBackHeight() - height - 30;
		if (this.bidding) {
			if (GameLoopCanvas.isInside(boxX - 16, boxY, 16, boxHeight, x, y)) {
				this.handleAction(0);
			} else if (GameLoopCanvas.isInside(boxX + stringWidth, boxY, 16, boxHeight, x, y)) {
				this.handleAction(1);
			}
		}
		if (GameLoopCanvas.isInside(boxX, boxY, stringWidth, boxHeight, x, y)) {
			this.handleAction(2);
		}
		// Card hit-testing assumes the seat 0 row layout from paint and walks backward from the
		// control slot. Where cards overlap, the later-drawn one under the tap wins.
		if (this.selecting) {
			int last = this.cardCount;
			final int backWidth = this.deck.getBackWidth();
			final int backHeight = this.deck.getBackHeight();
			final int step = backWidth * 3 / 4;
			// inRow places the control. For example, with a step of 15, 13 cards per row and 17
			// cards, it sits 4 steps into the second row at x 70.
			int perRow = (220 - step) / step;
			int inRow = last;
			if (inRow > perRow) {
				inRow -= perRow;
			}
			int cardX = 10 + inRow * step;
			int cardY = this.posY - backHeight / 2;
			for (int i = last; i >= 0; --i) {
				if (i == last) {
					if (this.canBeatAny()) {
						// With the cursor already on the control, its hit box is moved up 2
						// pixels.
						if (this.cursor == i && GameLoopCanvas.isInside(cardX, cardY - 2, backWidth, backHeight, x, y)) {
							this.selectCursor();
							break;
						}
						if (GameLoopCanvas.isInside(cardX, cardY, backWidth, backHeight, x, y)) {
							this.cursor = i;
							this.selectCursor();
							break;
						}
					}
				} else if (this.hand[i].isSelected()) {
					// Selected cards are drawn higher, so their hit box moves up 6 pixels, and
					// tapping one deselects it.
					if (GameLoopCanvas.isInside(cardX, cardY - 6, backWidth, backHeight, x, y)) {
						this.cursor = i;
						this.deselectCursor();
						break;
					}
				} else if (GameLoopCanvas.isInside(cardX, cardY, backWidth, backHeight, x, y)) {
					this.cursor = i;
					this.selectCursor();
					break;
				}
				cardX -= step;
				// Passing the left margin moves the hit box to the end of the row above.
				if (cardX < 10) {
					cardX = 10 + (perRow - 1) * step;
					cardY -= backHeight * 2 / 3;
				}
			}
		}
	}
	
	/**
	 * Actions are 0 left, 1 right, 2 select and 3 deselect. While bidding, left and right step the
	 * offered bid within lowest to 3, with -1 as no bid between the ends. While selecting, they
	 * move the cursor over the hand.
	 */
	void handleAction(final int action) {
		if (this.bidding) {
			final int lowest = this.game.getBidLevel() + 1;
			switch (action) {
			case 0: {
				if (this.cursor == -1) {
					this.cursor = 3;
				} else {
					--this.cursor;
				}
				// For example, with bid level 1 the lowest bid is 2: left from 2 gives -1, and
				// left again gives 3.
				if (this.cursor < lowest) {
					this.cursor = -1;
				}
				// When the bid level is 0, lowest is 1 and -1 is skipped, so the choice cycles
				// through 1 to 3 only.
				if (this.cursor == -1 && lowest == 1) {
					this.cursor = 3;
					break;
				}
				break;
			}
			case 1: {
				if (this.cursor == -1) {
					this.cursor = lowest;
				} else {
					++this.cursor;
				}
				if (this.cursor > 3) {
					this.cursor = -1;
				}
				if (this.cursor == -1 && lowest == 1) {
					this.cursor = lowest;
					break;
				}
				break;
			}
			case 2: {
				// Confirming only sets a flag, and nextAction reports the bid on its next call.
				this.confirmPending = true;
				this.bidding = false;
				break;
			}
			}
		} else if (this.selecting) {
			switch (action) {
			case 0: {
				this.moveCursorLeft();
				break;
			}
			case 1: {
				this.moveCursorRight();
				break;
			}
			case 2: {
				this.selectCursor();
				break;
			}
			case 3: {
				this.deselectCursor();
				break;
			}
			}
		}
	}
	
	// Heuristic strength of a hand; consumes the counts passed in.
	private int scoreHand(int[][] counts, int groups) {
		// A null table means scoring this player's own hand, counted afresh into rankCountsCopy.
		// decideCall uses this on every player.
		if (counts == null) {
			counts = this.rankCountsCopy;
			groups = this.countGroups(this.hand, this.cardCount, counts, false);
		}
		int points = 0;
		int times = 0;
		int cards = 0;
		// The joker pair counts as one move worth 400 points when each joker is a single card in
		// the first two rows.
		if (counts[0][0] == CardDeck.BIG_JOKER_VALUE && counts[1][0] == CardDeck.SMALL_JOKER_VALUE && counts[0][1] == 1 && counts[1][1] == 1) {
			++times;
			points = 400;
			cards = 2;
			--counts[0][1];
			--counts[1][1];
		}
		for (int i = 0; i < groups; ++i) {
			cards += counts[i][1];
			// Each four of a kind is one move worth (rank + 15) * 4, and its row is zeroed so the
			// run search below stops at it.
			if (counts[i][1] == 4) {
				++times;
				points += (counts[i][0] + 15) * 4;
				counts[i][0] = 0;
				counts[i][1] = 0;
			}
		}
		// cards now holds the full card count, so 6000 here comes only from an empty table.
		if (cards <= 0) {
			return 6000;
		}
		// Runs are taken triples first, then pairs, then singles. Each run found adds 2, 4 or 6
		// moves for width 1, 2 or 3 and rank times width per group, and its cards are removed so
		// later passes do not count them again. Start positions stop where too few groups remain
		// for the minimum run length.
		for (int i = 3; i > 0; --i) {
			for (int j = 0; j < groups - CardDeck.MIN_RUN_LENGTHS[i] + 1; ++j) {
				final int runLength = this.runLength(counts, groups, j, i, false);
				if (runLength > 0) {
					times += i * 2;
					for (int k = j; k < j + runLength; ++k) {
						points += counts[k][0] * i;
						counts[k][1] -= i;
					}
				}
			}
		}
		// Each leftover group is one move and adds rank times size, with rank 15 counted double. A
		// triple absorbs one single counted before it, saving a move, as a triple with one would.
		int singles = 0;
		for (int j = 0; j < groups; ++j) {
			if (counts[j][1] > 0) {
				++times;
				final int size = counts[j][1];
				int value = counts[j][0];
				if (value == 15) {
					value *= 2;
				}
				switch (size) {
				case 1: {
					++singles;
					break;
				}
				case 3: {
					if (singles > 0) {
						--times;
						--singles;
						break;
					}
					break;
				}
				}
				points += value * size;
			}
		}
		if (times <= 0) {
			return 6000;
		}
		// The result is points per move per card, scaled by 200. For example, points 300, times 3
		// and 6 cards give 300*200/3/6 = 3333.
		points = points * 200 / times / cards;
		return points;
	}
	
	boolean isDealer() {
		return this.game.getWinnerSeat() == this.seat;
	}
	
	/**
	 * Two seats are partners when neither is the winning bidder. The winning bidder's only partner
	 * is itself.
	 */
	boolean isPartner(final int other) {
		if (other == this.seat) {
			return true;
		}
		final int dealer = this.game.getWinnerSeat();
		if (other == dealer) {
			return false;
		}
		if (this.seat == dealer) {
			return false;
		}
		return true;
	}
	
	/**
	 * When Game reports no bid yet, the computer calls 1. Otherwise it raises by one only when its
	 * own hand scores strictly above every other player's hand, and passes with -1 if not. The
	 * call goes to Game before it is returned.
	 */
	private int decideCall() {
		int call = -1;
		if (this.game.hasNoBid()) {
			call = 1;
		} else {
			final int own = this.scoreHand(null, 0);
			int best = 0;
			for (int i = 0; i < this.players.length; ++i) {
				if (i != this.seat) {
					final int other = this.players[i].scoreHand(null, 0);
					if (best < other) {
						best = other;
					}
				}
			}
			if (own > best) {
				call = this.game.getBidLevel() + 1;
			}
		}
		this.game.bid(this.seat, call);
		return call;
	}
	
	// Fills counts with (rank, count) pairs and returns the number of distinct ranks.
	private int countGroups(final Card[] cards, final int count, final int[][] counts, final boolean sort) {
		int groups = 0;
		for (int i = 0; i < counts.length; ++i) {
			for (int j = 0; j < counts[i].length; ++j) {
				counts[i][j] = 0;
			}
		}
		// Each card joins the row holding its rank or else the first empty row, with rank 0
		// marking an empty row. Unsorted rows follow card order, so the sorted hand gives rows in
		// falling rank.
		for (int i = 0; i < count; ++i) {
			final int rank = cards[i].getRank();
			for (int k = 0; k < counts.length; ++k) {
				if (counts[k][0] == 0 || counts[k][0] == rank) {
					counts[k][0] = rank;
					++counts[k][1];
					if (groups < k + 1) {
						groups = k + 1;
					}
					break;
				}
			}
		}
		// Sorting orders rows by count, then by rank, both descending. For example, 5,5,9,9,9,3
		// gives (5,2),(9,3),(3,1) unsorted and (9,3),(5,2),(3,1) sorted.
		if (sort) {
			for (int i = 0; i < counts.length - 1 && counts[i][0] != 0; ++i) {
				for (int j = i + 1; j < counts.length; ++j) {
					if (counts[i][1] < counts[j][1]) {
						for (int k = 0; k < counts[i].length; ++k) {
							final int swap = counts[i][k];
							counts[i][k] = counts[j][k];
							counts[j][k] = swap;
						}
					} else if (counts[i][1] == counts[j][1] && counts[i][0] < counts[j][0]) {
						for (int k = 0; k < counts[i].length; ++k) {
							final int swap = counts[i][k];
							counts[i][k] = counts[j][k];
							counts[j][k] = swap;
						}
					}
				}
			}
		}
		return groups;
	}
	
	/**
	 * Bidding turn: the human seat returns -2 when it starts choosing, 0 while still choosing, and
	 * the bid once confirmed. Computer seats decide in one call.
	 */
	int nextAction() {
		if (!this.isComputer) {
			if (this.confirmPending) {
				this.bidding = false;
				this.confirmPending = false;
				this.game.bid(this.seat, this.cursor);
				return this.cursor;
			}
			if (!this.bidding) {
				this.bidding = true;
				// The cursor opens on the lowest bid that tops the current level, which is 1 when
				// the level is 0.
				if (this.game.getBidLevel() == 0) {
					this.cursor = 1;
				} else {
					this.cursor = this.game.getBidLevel() + 1;
				}
				return -2;
			}
			return 0;
		} else {
			return this.decideCall();
		}
	}
	
	/**
	 * Leads the whole hand if it forms one valid pattern. Otherwise the candidate plays compete by
	 * score. A play of as many cards as the partner holds has its score doubled, and one of as many
	 * as an opponent holds is cut to 1.
	 */
	private void choosePlayLead() {
		if (this.classifyPattern(this.hand, this.cardCount) != Game.NO_TYPE) {
			this.copyAndCount(this.hand, this.temp);
			this.playCards(this.temp, this.cardCount);
			return;
		}
		// Candidates are tried in this order: singles, a triple with one and then with a pair,
		// runs of singles, pairs and triples, triple chains with solos and then pairs, groups of
		// two to four, and the joker pair. scratch keeps the current best cards.
		final int groups = this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
		this.clearArray(this.scratch);
		final int opponentCards = this.partnerCards(false);
		final int partnerCards = this.partnerCards(true);
		int best = this.bestOfAKind(0, this.rankCounts, groups, 1, null);
		int size = this.copyAndCount(this.temp, this.scratch);
		// The partner bonus or opponent cut is applied to best after the comparison, so it shifts
		// which later candidates can beat it.
		if (size == partnerCards) {
			best *= 2;
		} else if (size == opponentCards) {
			best = 1;
		}
		for (int i = 1; i < 3; ++i) {
			final int score = this.bestTriples(0, this.rankCounts, groups, i);
			if (best < score) {
				best = score;
				size = this.copyAndCount(this.temp, this.scratch);
				if (size == partnerCards) {
					best *= 2;
				} else if (size == opponentCards) {
					best = 1;
				}
			}
		}
		for (int i = 1; i < 4; ++i) {
			final int score = this.bestRun(0, this.rankCounts, groups, i, 0, null);
			// Runs and groups use <= and win ties against earlier candidates, while the triple
			// types need a strictly better score.
			if (best <= score) {
				best = score;
				size = this.copyAndCount(this.temp, this.scratch);
				if (size == partnerCards) {
					best *= 2;
				} else if (size == opponentCards) {
					best = 1;
				}
			}
		}
		for (int i = 1; i <= 2; ++i) {
			final int score = this.bestTripleChains(0, this.rankCounts, groups, 0, i);
			if (best < score) {
				best = score;
				size = this.copyAndCount(this.temp, this.scratch);
				if (size == partnerCards) {
					best *= 2;
				} else if (size == opponentCards) {
					best = 1;
				}
			}
		}
		for (int i = 2; i <= 4; ++i) {
			final int score = this.bestOfAKind(0, this.rankCounts, groups, i, null);
			if (best <= score) {
				best = score;
				size = this.copyAndCount(this.temp, this.scratch);
				if (size == partnerCards) {
					best *= 2;
				} else if (size == opponentCards) {
					best = 1;
				}
			}
		}
		// If the joker pair wins, its cards replace scratch. best is not updated because nothing
		// is compared after it.
		final int jokerScore = this.tryJokerPair(this.rankCounts, groups);
		if (best < jokerScore) {
			this.copyAndCount(this.temp, this.scratch);
		}
		// The winner goes back into temp, and a count of 0 makes playCards count the cards itself.
		this.copyAndCount(this.scratch, this.temp);
		if (this.temp[0] == null) {
			this.temp[0] = this.deck.getPassCard();
		} else {
			this.playCards(this.temp, 0);
		}
	}
	
	/**
	 * Answers a play on the table: it searches for the best play of the lead's type above the lead
	 * value, then decides between playing it and passing. The search leaves its cards in temp.
	 */
	private void chooseBestPlay() {
		int bestPlay = 0;
		final int leadType = this.game.getCardType();
		this.playType = this.classifyPattern(this.hand, this.cardCount);
		// The whole hand goes down at once if it forms a bomb or the rocket and the play on the
		// table is neither.
		if (this.playType >= Game.BOMB && leadType < Game.BOMB) {
			this.copyAndCount(this.hand, this.temp);
			this.playCards(this.temp, this.cardCount);
			return;
		}
		// partner is true when the seat that led counts this seat as its partner.
		final boolean partner = this.players[this.game.getLeadSeat()].isPartner(this.seat);
		final int groups = this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
		this.copyCounts(this.rankCounts, this.rankCountsCopy, groups);
		// keepScore rates the hand if this player passes, for comparison with the best play.
		final int keepScore = this.scoreHand(this.rankCountsCopy, groups);
		final int minRank = this.game.getLeadValue();
		final int leadCount = this.game.getCardCount();
		// A Game.ROCKET lead has no case here, so bestPlay stays 0.
		switch (leadType) {
		case Game.BOMB: {
			bestPlay = this.bestOfAKind(minRank, this.rankCounts, groups, leadCount, null);
			break;
		}
		case Game.SINGLE:
		case Game.PAIR:
		case Game.TRIPLE: {
			bestPlay = this.bestOfAKind(minRank, this.rankCounts, groups, leadCount, null);
			break;
		}
		case Game.TRIPLE_WITH_ONE: {
			bestPlay = this.bestTriples(minRank, this.rankCounts, groups, 1);
			break;
		}
		case Game.TRIPLE_WITH_PAIR: {
			bestPlay = this.bestTriples(minRank, this.rankCounts, groups, 2);
			break;
		}
		case Game.STRAIGHT: {
			bestPlay = this.bestRun(minRank, this.rankCounts, groups, 1, leadCount, null);
			break;
		}
		case Game.DOUBLE_STRAIGHT: {
			// Run lengths come from the card count on the table. For example, 6 cards of pairs
			// give 3 pairs, 8 cards of a plane with solos give 2 triples, and 10 cards of a plane
			// with pairs give 2.
			bestPlay = this.bestRun(minRank, this.rankCounts, groups, 2, leadCount / 2, null);
			break;
		}
		case Game.TRIPLE_STRAIGHT: {
			bestPlay = this.bestRun(minRank, this.rankCounts, groups, 3, leadCount / 3, null);
			break;
		}
		case Game.PLANE_WITH_SOLO: {
			bestPlay = this.bestTripleChains(minRank, this.rankCounts, groups, leadCount / 4, 1);
			break;
		}
		case Game.PLANE_WITH_PAIR: {
			bestPlay = this.bestTripleChains(minRank, this.rankCounts, groups, leadCount / 5, 2);
			break;
		}
		case Game.FOUR_WITH_SOLO: {
			bestPlay = this.bestTwoGroups(minRank, this.rankCounts, groups, 1);
			break;
		}
		case Game.FOUR_WITH_PAIR: {
			bestPlay = this.bestTwoGroups(minRank, this.rankCounts, groups, 2);
			break;
		}
		}
		// Against a partner's lead it passes when the first opponent found does not hold exactly
		// the led count, the partner has fewer than 3 cards and its own hand size differs from the
		// led count. Otherwise it plays only if keeping the hand scores no better.
		if (partner) {
			final int partnerCards = this.partnerCards(true);
			if (this.partnerCards(false) != leadCount && partnerCards < 3 && this.cardCount != leadCount) {
				this.selection[0] = this.deck.getPassCard();
			} else if (keepScore > bestPlay) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, 0);
			}
		} else {
			final int opponentCards = this.partnerCards(false);
			// Against an opponent's lead, bombs and the joker pair are also weighed unless the
			// lead is the rocket.
			if (leadType != Game.ROCKET && (leadType > Game.PAIR || leadCount == opponentCards || opponentCards < 3 || this.cardCount == 4 || this.cardCount == 2)) {
				// scratch saves the normal answer so it can be restored if neither a bomb nor the
				// joker pair scores higher.
				this.copyAndCount(this.temp, this.scratch);
				if (leadType != Game.BOMB) {
					// The bomb search has no rank floor.
					final int bombScore = this.bestOfAKind(0, this.rankCounts, groups, 4, null);
					if (bestPlay < bombScore) {
						bestPlay = bombScore;
						this.copyAndCount(this.temp, this.scratch);
					}
				}
				final int jokerScore = this.tryJokerPair(this.rankCounts, groups);
				if (bestPlay < jokerScore) {
					bestPlay = jokerScore;
				} else {
					this.copyAndCount(this.scratch, this.temp);
				}
			}
			// A bestPlay of 0 means nothing usable was found, so it passes.
			if (bestPlay == 0) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, 0);
			}
		}
	}
	
	/**
	 * Returns 0 with an empty hand. For the human it returns what resolveTurn does, and for a
	 * computer it chooses a lead or an answer and returns 1. Played cards are then taken out of
	 * the hand, and since the pass card is not in the hand, removeCard ignores it.
	 */
	int takeTurn() {
		this.clearSelection();
		if (this.cardCount == 0) {
			return 0;
		}
		if (!this.isComputer) {
			return this.resolveTurn();
		}
		if (this.game.getCardCount() == 0) {
			this.choosePlayLead();
		} else {
			this.chooseBestPlay();
		}
		for (int i = 0; i < this.selection.length; ++i) {
			if (this.selection[i] != null) {
				this.removeCard(this.selection[i]);
			}
		}
		return 1;
	}
	
	// Length of the run of consecutive ranks starting at group start, or 0 if too short.
	private int runLength(final int[][] counts, final int groups, final int start, int size, final boolean exact) {
		int length = 0;
		// A size of 0 takes the width from the start group. exact demands that every group equal
		// that width, while non-exact lets wider groups join.
		int rank = counts[start][0];
		if (size == 0) {
			size = counts[start][1];
		} else if (counts[start][1] != size) {
			if (exact) {
				return 0;
			}
			if (counts[start][1] < size) {
				return 0;
			}
		}
		// Only singles, pairs and triples can form runs. The minimum length comes from
		// MIN_RUN_LENGTHS[size].
		if (size < 1 || size > 3) {
			return 0;
		}
		if (rank >= 15) {
			return 0;
		}
		++length;
		--rank;
		// Each next group must have a rank one lower, and an empty row ends the run. For example,
		// rows (10,1),(9,2),(8,1),(7,1),(6,1),(3,1) from start 0 with size 1 and exact false run
		// from 10 down to 6, length 5, and stop at the 3 before the minimum length check.
		for (int i = start + 1; i < groups; ++i) {
			if (counts[i][1] == 0) {
				break;
			}
			if (rank != counts[i][0]) {
				if (exact) {
					return 0;
				}
				break;
			} else {
				if (counts[i][1] != size) {
					if (exact) {
						return 0;
					}
					if (counts[i][1] < size) {
						break;
					}
				}
				++length;
				--rank;
			}
		}
		if (length < CardDeck.MIN_RUN_LENGTHS[size]) {
			return 0;
		}
		return length;
	}
	
	/**
	 * Returns the card count of the first other seat whose partner relation to this seat matches
	 * the flag, or 0 when none does. When several seats match, only the first in seat order is
	 * seen.
	 */
	private int partnerCards(final boolean partner) {
		for (int i = 0; i < this.players.length; ++i) {
			if (i != this.seat) {
				if (this.players[i].isPartner(this.seat) == partner) {
					return this.players[i].getCardCount();
				}
			}
		}
		return 0;
	}
}
