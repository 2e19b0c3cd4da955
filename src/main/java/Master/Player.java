package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player {
	private String name;
	private int score = 0;
	private int seat;
	private int cardCount;
	private int pauseTicks = 0;
	private int playType;
	private int playCount;
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SINGLE = 1;
	public static final int TYPE_PAIR = 2;
	public static final int TYPE_TRIPLE = 3;
	private CardDeck deck;
	private boolean isComputer;
	private boolean selecting = false;
	private boolean confirmPending = false;
	private boolean bidding = false;
	private int posX;
	private int posY;
	private int spacingX;
	private int spacingY;
	private int cursor = 0;
	private Image markerImage = null;
	private Card[] hand;
	private Card drawnCard;
	private Card[] selection;
	private Card[] scratch;
	private Card[] temp;
	private int[][] rankCounts;
	private int[][] rankCountsCopy;
	private int[][] workCounts;
	private Game game;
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
		this.layoutSeat();
		this.drawnCard = null;
		if (!this.isComputer) {
			this.markerImage = Image.createImage("/mk.png");
		}
		this.rankCounts = new int[15][2];
		this.rankCountsCopy = new int[15][2];
		this.workCounts = new int[15][2];
	}
	
	/**
	 * Called once per tick. A freshly drawn card waits out pauseTicks so it can be drawn in
	 * flight, then goes into the hand.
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
	 * first card it does not rank below. A full array drops the card silently and leaves the count
	 * unchanged.
	 */
	private static int insertSorted(Card card, final Card[] array, int n) {
	   if (n >= array.length) {
			return n;
		}
	   int i = 0;
	   while (i < n) {
			if (card.compareTo(array[i]) != -1) {
				break;
			}
			++i;
		}
	   int j = n;
	   while (j > i) {
			array[j] = array[j - 1];
			--j;
		}
	   array[i] = card;
	   return n + 1;
	}
	
	/**
	 * Returns false only when the deck is empty. If a card is still pending, it is kept and no
	 * second card is dealt.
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
		// Two ticks of display before the card joins the hand, counted down in isActive.
		this.pauseTicks = 2;
		return true;
	}
	
	int getPlayCount() {
		return this.playCount;
	}
	
	void reset(final boolean b) {
		if (b) {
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
	
	void layoutSeat() {
		// Spacing spans the screen edge minus half a card back. Seats 1 and 3 use negative and
		// positive spacingY so that their hands fan in opposite directions.
		final int n = this.deck.getBackWidth() >> 1;
		final int n2 = this.deck.getBackHeight() >> 1;
		switch (this.seat) {
		case 0: {
			this.spacingX = 240 - n;
			this.spacingY = 0;
			this.posX = 120;
			this.posY = 240 - n2 - 4;
			break;
		}
		case 1: {
			this.spacingX = 0;
			this.spacingY = -(240 - n2 * 7);
			this.posX = 240 - n - 2;
			this.posY = 120 - n2;
			break;
		}
		case 2: {
			this.spacingX = -(236 - n);
			this.spacingY = 0;
			this.posX = 120;
			this.posY = n2 + 4;
			break;
		}
		case 3: {
			this.spacingY = 240 - n2 * 6;
			this.spacingX = 0;
			this.posX = n + 2;
			this.posY = 124;
			break;
		}
		}
	}
	
	private void drawScore(final Graphics graphics) {
		graphics.setColor(0xffffff);
		final int n = this.deck.getBackWidth() / 2 + 4;
		final int n2 = this.deck.getBackHeight() / 2 + 4;
		String s = "";
		if (this.seat == this.game.getWinnerSeat()) {
			s = "<$" + this.game.getBidLevel() + ">";
		}
		switch (this.seat) {
		case 0: {
			graphics.drawString(s + this.score, 16, this.posY - n2 - this.deck.getBackHeight(), Graphics.LEFT | Graphics.BASELINE);
			graphics.setColor(0);
			graphics.drawString(s + this.score, 15, this.posY - n2 - this.deck.getBackHeight() - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
		case 1: {
			graphics.drawString(s + this.score, this.posX - n, this.posY + n2, Graphics.RIGHT | Graphics.TOP);
			graphics.setColor(0);
			graphics.drawString(s + this.score, this.posX - n - 1, this.posY + n2 - 1, Graphics.RIGHT | Graphics.TOP);
			break;
		}
		case 2: {
			graphics.drawString(s + this.score, 16, this.posY + n2, Graphics.LEFT | Graphics.TOP);
			graphics.setColor(0);
			graphics.drawString(s + this.score, 15, this.posY + n2 - 1, Graphics.LEFT | Graphics.TOP);
			break;
		}
		case 3: {
			graphics.drawString(s + this.score, this.posX + n, this.posY - n2, Graphics.LEFT | Graphics.BASELINE);
			graphics.setColor(0);
			graphics.drawString(s + this.score, this.posX + n - 1, this.posY - n2 - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
		}
	}
	
	private void drawSelection(final Graphics graphics) {
		int n = 0;
		for (int i = 0; i < this.selection.length; ++i) {
			if (this.selection[i] != null) {
				++n;
			}
		}
		if (n <= 0) {
			return;
		}
		int x = this.posX;
		int posY = this.posY;
		int backWidth = 0;
		int backHeight = 0;
		switch (this.seat) {
		case 0: {
			x = this.posX;
			posY -= this.deck.getBackHeight() * 2 + 2;
			backWidth = this.deck.getBackWidth() >> 1;
			break;
		}
		case 1: {
			x = this.posX - (this.deck.getBackWidth() + 2);
			posY = this.posY;
			backHeight = this.deck.getBackHeight() >> 1;
			break;
		}
		case 2: {
			x = this.posX;
			posY = this.posY + this.deck.getBackHeight() + 2;
			backWidth = this.deck.getBackWidth() >> 1;
			break;
		}
		case 3: {
			x = this.posX + this.deck.getBackWidth() + 2;
			posY = this.posY;
			backHeight = this.deck.getBackHeight() >> 1;
			break;
		}
		}
		int backWidth2 = x - (backWidth * n >> 1);
		int posY2 = posY - (backHeight * n >> 1);
		for (int i = 0; i < n; ++i) {
			if (this.selection[i] != null) {
				this.selection[i].draw(backWidth2, posY2, graphics, false);
				backWidth2 += backWidth;
				posY2 += backHeight;
			}
		}
	}
	
	int getScore() {
		return this.score;
	}
	
	int getScoreTotal() {
		return this.score;
	}
	
	void paint(final Graphics graphics) {
		graphics.setColor(0xffffff);
		this.drawScore(graphics);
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
				// The divisor never falls below 14, so a small hand does not spread across the
				// whole edge.
				int n3 = this.cardCount + 1;
				if (n3 < 14) {
					n3 = 14;
				}
				final int n4 = this.spacingX / n3;
				final int n5 = this.spacingY / n3;
				int n6 = this.posX - n4 * (n3 - 1 >> 1);
				int n7 = this.posY - n5 * (n3 - 1 >> 1);
				for (int i = 0; i < this.cardCount; ++i) {
					if (this.hand[i].isSelected()) {
						this.hand[i].draw(n6, n7 - 12, graphics, this.isComputer);
						if (i == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, n6 - 4, n7 - this.hand[i].getImageHeight() / 2 - 12, Graphics.HCENTER | Graphics.BOTTOM);
						}
					} else if (i == this.cursor && this.selecting) {
						this.hand[i].draw(n6, n7 - 2, graphics, this.isComputer);
						graphics.drawImage(this.markerImage, n6 - 4, n7 - this.hand[i].getImageHeight() / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						if (i == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, n6 - 4, n7 - this.hand[i].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
						this.hand[i].draw(n6, n7, graphics, this.isComputer);
					}
					n6 += n4;
					n7 += n5;
				}
				if (!this.isComputer && this.selecting && this.canBeatAny()) {
					if (this.cursor == this.cardCount) {
						n7 -= 7;
						if (this.markerImage != null) {
							graphics.drawImage(this.markerImage, n6, n7 - this.hand[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					(this.countSelected() > 0 ? this.deck.getSendCard() : this.deck.getPassCard()).draw(n6, n7, graphics, false);
				}
			} else {
				final int cardCount = this.cardCount;
				final int n8 = this.deck.getBackWidth() * 3 / 4;
				// Cards per row in the bottom hand, 220 px wide with 3/4 overlap. When the hand
				// has more than one row, the first row is drawn higher.
				int n9 = (220 - n8) / n8;
				int n10 = 10 + this.deck.getBackHeight() / 2;
				int n11 = this.posY;
				if (cardCount > n9) {
					n11 -= this.deck.getBackHeight() * 2 / 3;
				}
				for (int j = 0; j < this.cardCount; ++j) {
					if (this.hand[j].isSelected()) {
						this.hand[j].draw(n10, n11 - 6, graphics, this.isComputer);
						if (j == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, n10 - 4, n11 - this.hand[j].getImageHeight() / 2 - 6, Graphics.HCENTER | Graphics.BOTTOM);
						}
					} else if (j == this.cursor && this.selecting) {
						this.hand[j].draw(n10, n11 - 2, graphics, this.isComputer);
						graphics.drawImage(this.markerImage, n10 - 4, n11 - this.hand[j].getImageHeight() / 2 - 4, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						if (j == this.cursor && this.selecting) {
							graphics.drawImage(this.markerImage, n10 - 4, n11 - this.hand[j].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
						this.hand[j].draw(n10, n11, graphics, this.isComputer);
					}
					n10 += n8;
					// n9 becomes the index where the next row ends.
					if (j >= n9 - 1 && j + 1 < this.cardCount) {
						n9 += n9;
						n11 += this.deck.getBackHeight() * 2 / 3;
						n10 = 10 + this.deck.getBackHeight() / 2;
					}
				}
				if (!this.isComputer && this.selecting && this.canBeatAny()) {
					if (this.cursor == this.cardCount) {
						n11 -= 6;
						if (this.markerImage != null) {
							graphics.drawImage(this.markerImage, n10, n11 - this.hand[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
						}
					}
					(this.countSelected() > 0 ? this.deck.getSendCard() : this.deck.getPassCard()).draw(n10, n11, graphics, false);
				}
			}
		}
		if (!this.isComputer) {
			if (this.selecting || this.bidding) {
				this.drawBubble(graphics);
			}
		}
	}
	
	private void drawLabel(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final String s) {
		if (s == null || s.length() <= 0) {
			return;
		}
		graphics.setColor(0xffcc00);
		graphics.fillRect(n, n2, n3, n4);
		graphics.setColor(0xb59100);
		final int stringWidth = graphics.getFont().stringWidth(s);
		graphics.drawLine(n + 2, n2 + n4 - 2, n + n3 - 2, n2 + n4 - 2);
		graphics.drawLine(n + n3 - 2, n2 + 2, n + n3 - 2, n2 + n4 - 2);
		graphics.setColor(0xffe684);
		graphics.drawLine(n + 2, n2 + 2, n + n3 - 2, n2 + 2);
		graphics.drawLine(n + 2, n2 + 2, n + 2, n2 + n4 - 2);
		graphics.setColor(0xffffff);
		graphics.drawString(s, n + (n3 - stringWidth >> 1) + 1, n2 + 4, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0);
		graphics.drawRect(n, n2, n3 - 1, n4 - 1);
		graphics.drawString(s, n + (n3 - stringWidth >> 1), n2 + 3, Graphics.TOP | Graphics.LEFT);
	}
	
	private void drawBubble(final Graphics graphics) {
		final Font font = graphics.getFont();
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
				// playType outside 0..13 has no entry in Game.CARD_TYPE_NAMES, so it is shown as a
				// pass.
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
		final int n = height + 6;
		final int n2 = this.posX - (stringWidth >> 1);
		final int n3 = this.posY - this.deck.getBackHeight() - height - 30;
		this.drawLabel(graphics, n2, n3, stringWidth, n, s);
		if (this.bidding) {
			this.drawLabel(graphics, n2 - 16, n3, 16, n, "<");
			this.drawLabel(graphics, n2 + stringWidth, n3, 16, n, ">");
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
	
	void addScore(final int n) {
		this.score += n;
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
	 * Human turn as a three-state step. It returns -1 when selection has just begun, 0 while the
	 * player is still choosing, and 1 once the play or pass is committed.
	 */
	private int resolveTurn() {
		if (this.confirmPending) {
			this.confirmPending = false;
			this.selecting = false;
			int n = 0;
			// The loop walks backwards because removeCard shifts later cards left, so walking
			// forwards would skip cards.
			for (int i = this.cardCount - 1; i >= 0; --i) {
				if (this.hand[i].isSelected()) {
					this.temp[n] = this.hand[i];
					this.hand[i].setSelected(false);
					this.removeCard(this.hand[i]);
					++n;
				}
			}
			if (n == 0) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, n);
			}
			return 1;
		}
		if (!this.selecting) {
			this.selecting = true;
			this.cursor = this.cardCount - 1;
			return -1;
		}
		return 0;
	}
	
	/**
	 * With n of 0, the count is the number of leading non-null entries. Cards are copied into
	 * selection grouped in rankCounts order, and this copy reads temp, not array.
	 */
	private boolean playCards(final Card[] array, int n) {
		if (n == 0) {
			while (n < array.length && array[n] != null) {
				++n;
			}
		}
		final int classifyPattern = this.classifyPattern(array, n);
		final int countGroups = this.countGroups(array, n, this.rankCounts, true);
		this.clearSelection();
		if (classifyPattern == Game.NO_TYPE) {
			this.selection[0] = this.deck.getPassCard();
			return false;
		}
		int n2 = 0;
		for (int i = 0; i < countGroups; ++i) {
			for (int j = 0; j < n; ++j) {
				// Only temp is read here. Callers must pass temp, or have already copied into it.
				if (this.temp[j] != null && this.temp[j].getRank() == this.rankCounts[i][0]) {
					this.selection[n2++] = this.temp[j];
					this.temp[j] = null;
				}
			}
		}
		if (!this.game.tryPlay(this.selection, this.seat, classifyPattern, n2, true)) {
			this.clearSelection();
			this.selection[0] = this.deck.getPassCard();
			return false;
		}
		++this.playCount;
		return true;
	}
	
	private void fillGaps(final Card[] array, final Card[] array2) {
		int n = 0;
		for (int i = 0; i < array2.length; ++i) {
			if (array2[i] == null) {
				array2[i] = array[n];
				++n;
			}
		}
	}
	
	private int copyAndCount(final Card[] array, final Card[] array2) {
		int n = 0;
		for (int i = 0; i < array2.length; ++i) {
			if (array[i] != null) {
				++n;
			}
			array2[i] = array[i];
		}
		return n;
	}
	
	private void copyCounts(final int[][] array, final int[][] array2, final int n) {
		for (int i = 0; i < n; ++i) {
			for (int j = 0; j < array[i].length; ++j) {
				array2[i][j] = array[i][j];
			}
		}
	}
	
	/**
	 * Appends up to n2 hand cards of rank n after the last used slot in temp, passing over cards
	 * already parked in selection. It assumes temp has no gaps before that slot.
	 */
	private void collectRank(final int n, int n2) {
		int i;
		for (i = 0; i < this.temp.length && this.temp[i] != null; ++i) {}
		for (int j = 0; j < this.cardCount; ++j) {
			int k;
			for (k = 0; k < this.selection.length && this.selection[k] != this.hand[j]; ++k) {}
			if (this.hand[j].getRank() == n && k == this.selection.length) {
				this.temp[i] = this.hand[j];
				++i;
				if (--n2 <= 0) {
					break;
				}
			}
		}
	}
	
	private int tryJokerPair(final int[][] array, final int n) {
		int scoreHand = 0;
		if (array[0][0] == CardDeck.BIG_JOKER_VALUE && array[1][0] == CardDeck.SMALL_JOKER_VALUE) {
			this.clearArray(this.temp);
			this.collectRank(array[0][0], 1);
			this.collectRank(array[1][0], 1);
			this.copyCounts(array, this.rankCountsCopy, n);
			--this.rankCountsCopy[0][1];
			--this.rankCountsCopy[1][1];
			scoreHand = this.scoreHand(this.rankCountsCopy, n);
		}
		return scoreHand;
	}
	
	/**
	 * Finds the n3-of-a-kind whose removal leaves the best-scoring remaining hand. The search
	 * stops at ranks not above n because the groups are ordered by rank descending. The winning
	 * cards are left in temp, and the reduced counts go into array2 if one is given.
	 */
	private int bestOfAKind(final int n, final int[][] array, final int n2, final int n3, final int[][] array2) {
		int i = 0;
		int scoreHand = 0;
		while (i < n2) {
			if (array[i][1] >= n3) {
				if (array[i][0] <= n) {
					break;
				}
				this.copyCounts(array, this.rankCountsCopy, n2);
				this.rankCountsCopy[i][1] -= n3;
				final int scoreHand2 = this.scoreHand(this.rankCountsCopy, n2);
				// The <= means that among equal scores the later, lower rank wins.
				if (scoreHand <= scoreHand2) {
					scoreHand = scoreHand2;
					this.clearArray(this.temp);
					this.collectRank(array[i][0], n3);
					if (array2 != null) {
						this.copyCounts(array, array2, n2);
						array2[i][1] -= n3;
					}
				}
			}
			++i;
		}
		return scoreHand;
	}
	
	/**
	 * Like bestOfAKind, but removes a run of n3-of-a-kind. If n4 is positive, the run must be at
	 * least n4 ranks long and is cut down to exactly n4.
	 */
	private int bestRun(final int n, final int[][] array, final int n2, final int n3, final int n4, final int[][] array2) {
		int i = 0;
		int scoreHand = 0;
		for (i = 0; i < n2; ++i) {
			if (array[i][1] >= n3 && array[i][0] > n) {
				int runLength = this.runLength(array, n2, i, n3, false);
				if (runLength > 0) {
					if (n4 > 0) {
						if (runLength < n4) {
							continue;
						}
						runLength = n4;
					}
					this.copyCounts(array, this.rankCountsCopy, n2);
					for (int j = 0; j < runLength; ++j) {
						this.rankCountsCopy[i + j][1] -= n3;
					}
					final int scoreHand2 = this.scoreHand(this.rankCountsCopy, n2);
					if (scoreHand <= scoreHand2) {
						scoreHand = scoreHand2;
						this.clearArray(this.temp);
						for (int j = 0; j < runLength; ++j) {
							this.collectRank(array[i + j][0], n3);
						}
						if (array2 != null) {
							this.copyCounts(array, array2, n2);
							for (int j = 0; j < runLength; ++j) {
								array2[i + j][1] -= n3;
							}
						}
					}
				}
			}
		}
		return scoreHand;
	}
	
	/**
	 * A triple plus n3 extra cards. The triple is parked in selection while the attachment is
	 * searched, and then fillGaps merges the two back into temp.
	 */
	private int bestTriples(final int n, final int[][] array, final int n2, final int n3) {
		int bestOfAKind = this.bestOfAKind(n, array, n2, 3, this.workCounts);
		if (bestOfAKind != 0) {
			this.copyAndCount(this.temp, this.selection);
			bestOfAKind = this.bestOfAKind(0, this.workCounts, n2, n3, null);
			if (bestOfAKind > 0) {
				this.fillGaps(this.temp, this.selection);
				this.copyAndCount(this.selection, this.temp);
			}
			this.clearSelection();
		}
		return bestOfAKind;
	}
	
	/**
	 * A chain of triples plus one n4-sized attachment per triple. If n3 is 0, the chain length is
	 * taken from the cards found. Otherwise the chain must match n3 exactly.
	 */
	private int bestTripleChains(final int n, final int[][] array, final int n2, int n3, final int n4) {
		int bestRun = this.bestRun(n, array, n2, 3, n3, this.workCounts);
		if (bestRun > 0) {
			final int n5 = this.copyAndCount(this.temp, this.selection) / 3;
			if (n3 == 0) {
				n3 = n5;
			} else if (n3 != n5) {
				return 0;
			}
			for (int i = 0; i < n3; ++i) {
				bestRun = this.bestOfAKind(0, this.workCounts, n2, n4, this.rankCounts);
				// rankCounts is restored from the hand after each attachment, because bestOfAKind
				// wrote the reduced counts into it.
				this.copyCounts(this.rankCounts, this.workCounts, n2);
				this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
				if (bestRun == 0) {
					break;
				}
				this.fillGaps(this.temp, this.selection);
			}
			if (bestRun > 0) {
				this.copyAndCount(this.selection, this.temp);
			}
			this.clearSelection();
		}
		return bestRun;
	}
	
	/**
	 * Four of a kind plus two attachments of n3 cards each.
	 */
	private int bestTwoGroups(final int n, final int[][] array, final int n2, final int n3) {
		int bestOfAKind = this.bestOfAKind(n, array, n2, 4, this.workCounts);
		if (bestOfAKind > 0) {
			this.copyAndCount(this.temp, this.selection);
			for (int i = 0; i < 2; ++i) {
				bestOfAKind = this.bestOfAKind(0, this.workCounts, n2, n3, this.rankCounts);
				this.copyCounts(this.rankCounts, this.workCounts, n2);
				this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
				if (bestOfAKind == 0) {
					break;
				}
				this.fillGaps(this.temp, this.selection);
			}
			if (bestOfAKind > 0) {
				this.copyAndCount(this.selection, this.temp);
			}
			this.clearSelection();
		}
		return bestOfAKind;
	}
	
	/**
	 * Returns the length of a triple chain at the front of the sorted groups, plus either that
	 * many single attachments or that many attachments all of the same size. Otherwise it returns
	 * 0.
	 */
	private int tripleLength(final int[][] array, final int n) {
		if (array[0][1] != 3) {
			return 0;
		}
		int n2 = 0;
		int n3 = array[0][0];
		if (n3 >= 15) {
			return 0;
		}
		++n2;
		--n3;
		for (int i = 1; i < n; ++i) {
			if (array[i][1] == 0 || array[i][1] != 3) {
				break;
			}
			if (n3 != array[i][0]) {
				return 0;
			}
			++n2;
			--n3;
		}
		if (n2 < CardDeck.MIN_RUN_LENGTHS[3]) {
			return 0;
		}
		// Expects a zero count two chain-lengths in, so a chain of n2 triples carries at most n2
		// attachment groups.
		if (array[n2 * 2][1] != 0) {
			return 0;
		}
		int n4 = 0;
		for (int j = n2; j < n; ++j) {
			n4 += array[j][1];
		}
		if (n4 == n2) {
			return n2;
		}
		n4 = array[n2][1];
		// Nothing attached is a plain triple chain, not a plane.
		if (n4 == 0) {
			return 0;
		}
		for (int j = 0; j < n2; ++j) {
			if (array[n2 + j][1] != n4) {
				return 0;
			}
		}
		return n2;
	}
	
	/**
	 * Four of a kind with one pair, two singles or two pairs attached, and nothing else.
	 */
	private boolean isQuadPattern(final int[][] array) {
		if (array[0][1] != 4) {
			return false;
		}
		if (array[1][1] == 2 && array[2][1] == 0) {
			return true;
		}
		if (array[1][1] != array[2][1]) {
			return false;
		}
		if (array[1][1] < 1 || array[1][1] > 2) {
			return false;
		}
		if (array[3][1] != 0) {
			return false;
		}
		return true;
	}
	
	// Returns the pattern type of the given cards, or -1 if they form no valid play.
	private int classifyPattern(final Card[] array, final int n) {
		switch (n) {
		case 0: {
			return Game.NO_TYPE;
		}
		case 1: {
			return Game.SINGLE;
		}
		case 2: {
			// Two cards of suit 4 form the rocket, the strongest type.
			if (array[0].getSuit() == 4 && array[1].getSuit() == 4) {
				return Game.ROCKET;
			}
			if (array[0].getRank() == array[1].getRank()) {
				return Game.PAIR;
			}
			return Game.NO_TYPE;
		}
		}
		final int countGroups = this.countGroups(array, n, this.rankCounts, true);
		switch (n) {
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
			break;
		}
		}
		// The special counts for 3, 4 and 5 cards are handled above. Larger plays fall through to
		// bomb-with-attachments, then triple chains, then plain runs.
		if (this.isQuadPattern(this.rankCounts)) {
			if (this.rankCounts[2][1] < 2) {
				return Game.FOUR_WITH_SOLO;
			}
			return Game.FOUR_WITH_PAIR;
		} else {
			if (this.tripleLength(this.rankCounts, countGroups) > 0) {
				if (this.rankCounts[countGroups - 1][1] == 2) {
					return Game.PLANE_WITH_PAIR;
				}
				return Game.PLANE_WITH_SOLO;
			} else {
				if (this.runLength(this.rankCounts, countGroups, 0, 0, true) == 0) {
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
		int n2 = 0;
		for (int n = 0; n < this.cardCount; ++n) {
			if (this.hand[n].isSelected()) {
				this.temp[n2] = this.hand[n];
				++n2;
			}
		}
		if (n2 == 0) {
			if (this.game.getCardCount() == 0) {
				return false;
			}
		} else {
			this.playType = this.classifyPattern(this.temp, n2);
			if (this.playType == Game.NO_TYPE) {
				return false;
			}
			// playCards hands the play over largest group first, so a card of the group that
			// classifyPattern left at the top of rankCounts goes first here too. Below three cards
			// it groups nothing, and there the order does not change the comparison.
			for (int i = 1; i < n2; ++i) {
				if (this.temp[i].getRank() == this.rankCounts[0][0]) {
					final Card card = this.temp[0];
					this.temp[0] = this.temp[i];
					this.temp[i] = card;
					break;
				}
			}
			return this.game.tryPlay(this.temp, this.seat, this.playType, n2, false);
		}
		return true;
	}
	
	private void moveCursorLeft() {
		if (this.cursor > 0) {
			--this.cursor;
		} else if (this.canBeatAny()) {
			this.cursor = this.cardCount;
		} else {
			this.cursor = this.cardCount - 1;
		}
	}
	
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
		if (this.countSelected() > 0) {
			this.hand[this.cursor].setSelected(true);
		} else {
			final int rank = this.hand[this.cursor].getRank();
			final int firstIndex = this.findFirstIndex(rank);
			final int lastIndex = this.findLastIndex(rank);
			// If the rank has more cards than the current lead needs, only the touched card is
			// selected. Otherwise the whole rank is selected.
			if (lastIndex - firstIndex + 1 > this.game.getCardCount() && this.game.getCardCount() > 0) {
				this.hand[this.cursor].setSelected(true);
			} else {
				for (int i = firstIndex; i <= lastIndex; ++i) {
					this.hand[i].setSelected(true);
				}
			}
		}
	}
	
	private void deselectCursor() {
		if (this.cursor == this.cardCount) {
			return;
		}
		if (!this.hand[this.cursor].isSelected()) {
			return;
		}
		this.hand[this.cursor].setSelected(false);
	}
	
	private int findFirstIndex(final int n) {
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].getRank() == n) {
				return i;
			}
		}
		return -1;
	}
	
	private int findLastIndex(final int n) {
		for (int i = this.cardCount - 1; i >= 0; --i) {
			if (this.hand[i].getRank() == n) {
				return i;
			}
		}
		return -1;
	}
	
	private int countSelected() {
		int n = 0;
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].isSelected()) {
				++n;
			}
		}
		return n;
	}
	
	private void deselectAll() {
		for (int i = 0; i < this.cardCount; ++i) {
			if (this.hand[i].isSelected()) {
				this.hand[i].setSelected(false);
			}
		}
	}
	
	void handleTouch(final int n, final int n2, final Font font) {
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
		final int n3 = height + 6;
		final int n4 = this.posX - (stringWidth >> 1);
		final int n5 = this.posY - this.deck.getBackHeight() - height - 30;
		if (this.bidding) {
			if (GameLoopCanvas.isInside(n4 - 16, n5, 16, n3, n, n2)) {
				this.handleAction(0);
			} else if (GameLoopCanvas.isInside(n4 + stringWidth, n5, 16, n3, n, n2)) {
				this.handleAction(1);
			}
		}
		if (GameLoopCanvas.isInside(n4, n5, stringWidth, n3, n, n2)) {
			this.handleAction(2);
		}
		if (this.selecting) {
			int n6 = this.cardCount;
			final int backWidth = this.deck.getBackWidth();
			final int backHeight = this.deck.getBackHeight();
			final int n7 = backWidth * 3 / 4;
			int n8 = (220 - n7) / n7;
			int n9 = n6;
			if (n9 > n8) {
				n9 -= n8;
			}
			int n10 = 10 + n9 * n7;
			int n11 = this.posY - backHeight / 2;
			// Hit testing runs from the confirm slot back to the first card, so the card drawn on
			// top wins when cards overlap.
			for (int i = n6; i >= 0; --i) {
				if (i == n6) {
					if (this.canBeatAny()) {
						if (this.cursor == i && GameLoopCanvas.isInside(n10, n11 - 2, backWidth, backHeight, n, n2)) {
							this.selectCursor();
							break;
						}
						if (GameLoopCanvas.isInside(n10, n11, backWidth, backHeight, n, n2)) {
							this.cursor = i;
							this.selectCursor();
							break;
						}
					}
				} else if (this.hand[i].isSelected()) {
					if (GameLoopCanvas.isInside(n10, n11 - 6, backWidth, backHeight, n, n2)) {
						this.cursor = i;
						this.deselectCursor();
						break;
					}
				} else if (GameLoopCanvas.isInside(n10, n11, backWidth, backHeight, n, n2)) {
					this.cursor = i;
					this.selectCursor();
					break;
				}
				n10 -= n7;
				// Wraps to the end of the previous row, the reverse of the row break in paint.
				if (n10 < 10) {
					n10 = 10 + (n8 - 1) * n7;
					n11 -= backHeight * 2 / 3;
				}
			}
		}
	}
	
	/**
	 * Action codes: 0 is left, 1 is right, 2 is confirm, 3 is deselect. While bidding, the cursor
	 * holds the bid from the current call + 1 up to 3, and -1 means pass.
	 */
	void handleAction(final int n) {
		if (this.bidding) {
			final int n2 = this.game.getBidLevel() + 1;
			switch (n) {
			case 0: {
				if (this.cursor == -1) {
					this.cursor = 3;
				} else {
					--this.cursor;
				}
				if (this.cursor < n2) {
					this.cursor = -1;
				}
				// When no bid has been made yet, passing is skipped and the cursor wraps back to
				// 3.
				if (this.cursor == -1 && n2 == 1) {
					this.cursor = 3;
					break;
				}
				break;
			}
			case 1: {
				if (this.cursor == -1) {
					this.cursor = n2;
				} else {
					++this.cursor;
				}
				if (this.cursor > 3) {
					this.cursor = -1;
				}
				if (this.cursor == -1 && n2 == 1) {
					this.cursor = n2;
					break;
				}
				break;
			}
			case 2: {
				this.confirmPending = true;
				this.bidding = false;
				break;
			}
			}
		} else if (this.selecting) {
			switch (n) {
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
	private int scoreHand(int[][] array, int countGroups) {
		if (array == null) {
			array = this.rankCountsCopy;
			countGroups = this.countGroups(this.hand, this.cardCount, array, false);
		}
		int points = 0;
		int times = 0;
		int n3 = 0;
		// The 90/45 pair at the front of the groups is scored as a 400-point block and removed
		// first, so later steps never count those two cards.
		if (array[0][0] == CardDeck.BIG_JOKER_VALUE && array[1][0] == CardDeck.SMALL_JOKER_VALUE && array[0][1] == 1 && array[1][1] == 1) {
			++times;
			points = 400;
			n3 = 2;
			--array[0][1];
			--array[1][1];
		}
		for (int i = 0; i < countGroups; ++i) {
			n3 += array[i][1];
			// Four of a kind is scored as one unit and its group is zeroed, which keeps it out of
			// the runs and leftovers below.
			if (array[i][1] == 4) {
				++times;
				points += (array[i][0] + 15) * 4;
				array[i][0] = 0;
				array[i][1] = 0;
			}
		}
		// Nothing left to play after the bombs means the hand is effectively finished, so it gets
		// the fixed maximum 6000.
		if (n3 <= 0) {
			return 6000;
		}
		// Runs are taken widest-first: triples, then pairs, then singles. Each run found uses up i
		// cards per rank, so one card is never counted twice.
		for (int i = 3; i > 0; --i) {
			for (int j = 0; j < countGroups - CardDeck.MIN_RUN_LENGTHS[i] + 1; ++j) {
				final int runLength = this.runLength(array, countGroups, j, i, false);
				if (runLength > 0) {
					times += i * 2;
					for (int k = j; k < j + runLength; ++k) {
						points += array[k][0] * i;
						array[k][1] -= i;
					}
				}
			}
		}
		int n7 = 0;
		for (int j = 0; j < countGroups; ++j) {
			if (array[j][1] > 0) {
				++times;
				final int n8 = array[j][1];
				int n9 = array[j][0];
				if (n9 == 15) {
					n9 *= 2;
				}
				switch (n8) {
				case 1: {
					++n7;
					break;
				}
				case 3: {
					// A triple can carry one leftover single, so one leftover single costs no
					// extra move.
					if (n7 > 0) {
						--times;
						--n7;
						break;
					}
					break;
				}
				}
				points += n9 * n8;
			}
		}
		// This guard also keeps the division below from dividing by zero.
		if (times <= 0) {
			return 6000;
		}
		// The result is points per move per card, scaled by 200. For example, points 300, times 3
		// and n3 6 give 300*200/3/6 = 3333.
		points = points * 200 / times / n3;
		return points;
	}
	
	boolean isDealer() {
		return this.game.getWinnerSeat() == this.seat;
	}
	
	/**
	 * Only the dealer is on its own side. Any two non-dealer seats count as partners.
	 */
	boolean isPartner(final int n) {
		if (n == this.seat) {
			return true;
		}
		final int dealer = this.game.getWinnerSeat();
		if (n == dealer) {
			return false;
		}
		if (this.seat == dealer) {
			return false;
		}
		return true;
	}
	
	/**
	 * AI bidding: it always bids 1 in the first round. Otherwise it raises only if its hand
	 * outscores every other hand.
	 */
	private int decideCall() {
		int call = -1;
		if (this.game.hasNoBid()) {
			call = 1;
		} else {
			final int scoreHand = this.scoreHand(null, 0);
			int n3 = 0;
			for (int i = 0; i < this.players.length; ++i) {
				if (i != this.seat) {
					final int scoreHand2 = this.players[i].scoreHand(null, 0);
					if (n3 < scoreHand2) {
						n3 = scoreHand2;
					}
				}
			}
			if (scoreHand > n3) {
				call = this.game.getBidLevel() + 1;
			}
		}
		this.game.bid(this.seat, call);
		return call;
	}
	
	// Fills array2 with (rank, count) pairs and returns the number of distinct ranks.
	private int countGroups(final Card[] array, final int n, final int[][] array2, final boolean b) {
		int n2 = 0;
		for (int i = 0; i < array2.length; ++i) {
			for (int j = 0; j < array2[i].length; ++j) {
				array2[i][j] = 0;
			}
		}
		for (int i = 0; i < n; ++i) {
			final int rank = array[i].getRank();
			for (int k = 0; k < array2.length; ++k) {
				// An empty slot has rank 0, so a card of rank 0 would share a slot with an empty
				// one. Ranks are assumed to be nonzero.
				if (array2[k][0] == 0 || array2[k][0] == rank) {
					array2[k][0] = rank;
					++array2[k][1];
					if (n2 < k + 1) {
						n2 = k + 1;
					}
					break;
				}
			}
		}
		if (b) {
			for (int i = 0; i < array2.length - 1 && array2[i][0] != 0; ++i) {
				for (int n3 = i + 1; n3 < array2.length; ++n3) {
					if (array2[i][1] < array2[n3][1]) {
						for (int n4 = 0; n4 < array2[i].length; ++n4) {
							final int n5 = array2[i][n4];
							array2[i][n4] = array2[n3][n4];
							array2[n3][n4] = n5;
						}
					} else if (array2[i][1] == array2[n3][1] && array2[i][0] < array2[n3][0]) {
						for (int n6 = 0; n6 < array2[i].length; ++n6) {
							final int n7 = array2[i][n6];
							array2[i][n6] = array2[n3][n6];
							array2[n3][n6] = n7;
						}
					}
				}
			}
		}
		return n2;
	}
	
	/**
	 * A human bid takes three calls: -2 opens the picker, 0 means still choosing, and the chosen
	 * cursor is returned once confirmed.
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
	 * score. A play that would leave as many cards as the opponent holds has its score doubled,
	 * and one matching the partner's count is cut to 1.
	 */
	private void choosePlayLead() {
		if (this.classifyPattern(this.hand, this.cardCount) != Game.NO_TYPE) {
			this.copyAndCount(this.hand, this.temp);
			this.playCards(this.temp, this.cardCount);
			return;
		}
		final int countGroups = this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
		this.clearArray(this.scratch);
		final int partnerCards = this.partnerCards(false);
		final int partnerCards2 = this.partnerCards(true);
		int n = this.bestOfAKind(0, this.rankCounts, countGroups, 1, null);
		int n2 = this.copyAndCount(this.temp, this.scratch);
		if (n2 == partnerCards2) {
			n *= 2;
		} else if (n2 == partnerCards) {
			n = 1;
		}
		for (int i = 1; i < 3; ++i) {
			final int bestTriples = this.bestTriples(0, this.rankCounts, countGroups, i);
			if (n < bestTriples) {
				n = bestTriples;
				n2 = this.copyAndCount(this.temp, this.scratch);
				if (n2 == partnerCards2) {
					n *= 2;
				} else if (n2 == partnerCards) {
					n = 1;
				}
			}
		}
		for (int i = 1; i < 4; ++i) {
			final int bestRun = this.bestRun(0, this.rankCounts, countGroups, i, 0, null);
			if (n <= bestRun) {
				n = bestRun;
				n2 = this.copyAndCount(this.temp, this.scratch);
				if (n2 == partnerCards2) {
					n *= 2;
				} else if (n2 == partnerCards) {
					n = 1;
				}
			}
		}
		for (int i = 1; i <= 2; ++i) {
			final int bestTripleChains = this.bestTripleChains(0, this.rankCounts, countGroups, 0, i);
			if (n < bestTripleChains) {
				n = bestTripleChains;
				n2 = this.copyAndCount(this.temp, this.scratch);
				if (n2 == partnerCards2) {
					n *= 2;
				} else if (n2 == partnerCards) {
					n = 1;
				}
			}
		}
		for (int i = 2; i <= 4; ++i) {
			final int bestOfAKind = this.bestOfAKind(0, this.rankCounts, countGroups, i, null);
			if (n <= bestOfAKind) {
				n = bestOfAKind;
				n2 = this.copyAndCount(this.temp, this.scratch);
				if (n2 == partnerCards2) {
					n *= 2;
				} else if (n2 == partnerCards) {
					n = 1;
				}
			}
		}
		final int tryJokerPair = this.tryJokerPair(this.rankCounts, countGroups);
		if (n < tryJokerPair) {
			this.copyAndCount(this.temp, this.scratch);
		}
		// The winning candidate is kept in scratch. Only a better joker pair overrides it.
		this.copyAndCount(this.scratch, this.temp);
		if (this.temp[0] == null) {
			this.temp[0] = this.deck.getPassCard();
		} else {
			this.playCards(this.temp, 0);
		}
	}
	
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
		final boolean partner = this.players[this.game.getLeadSeat()].isPartner(this.seat);
		final int countGroups = this.countGroups(this.hand, this.cardCount, this.rankCounts, false);
		this.copyCounts(this.rankCounts, this.rankCountsCopy, countGroups);
		final int scoreHand = this.scoreHand(this.rankCountsCopy, countGroups);
		final int minRank = this.game.getLeadValue();
		final int leadCount = this.game.getCardCount();
		switch (leadType) {
		case Game.BOMB: {
			bestPlay = this.bestOfAKind(minRank, this.rankCounts, countGroups, leadCount, null);
			break;
		}
		case Game.SINGLE:
		case Game.PAIR:
		case Game.TRIPLE: {
			bestPlay = this.bestOfAKind(minRank, this.rankCounts, countGroups, leadCount, null);
			break;
		}
		case Game.TRIPLE_WITH_ONE: {
			bestPlay = this.bestTriples(minRank, this.rankCounts, countGroups, 1);
			break;
		}
		case Game.TRIPLE_WITH_PAIR: {
			bestPlay = this.bestTriples(minRank, this.rankCounts, countGroups, 2);
			break;
		}
		case Game.STRAIGHT: {
			bestPlay = this.bestRun(minRank, this.rankCounts, countGroups, 1, leadCount, null);
			break;
		}
		case Game.DOUBLE_STRAIGHT: {
			bestPlay = this.bestRun(minRank, this.rankCounts, countGroups, 2, leadCount / 2, null);
			break;
		}
		case Game.TRIPLE_STRAIGHT: {
			bestPlay = this.bestRun(minRank, this.rankCounts, countGroups, 3, leadCount / 3, null);
			break;
		}
		case Game.PLANE_WITH_SOLO: {
			bestPlay = this.bestTripleChains(minRank, this.rankCounts, countGroups, leadCount / 4, 1);
			break;
		}
		case Game.PLANE_WITH_PAIR: {
			bestPlay = this.bestTripleChains(minRank, this.rankCounts, countGroups, leadCount / 5, 2);
			break;
		}
		case Game.FOUR_WITH_SOLO: {
			bestPlay = this.bestTwoGroups(minRank, this.rankCounts, countGroups, 1);
			break;
		}
		case Game.FOUR_WITH_PAIR: {
			bestPlay = this.bestTwoGroups(minRank, this.rankCounts, countGroups, 2);
			break;
		}
		}
		// Against a partner's lead, this player usually passes unless the play finishes a hand or
		// beats the score of holding back.
		if (partner) {
			final int partnerCards = this.partnerCards(true);
			if (this.partnerCards(false) != leadCount && partnerCards < 3 && this.cardCount != leadCount) {
				this.selection[0] = this.deck.getPassCard();
			} else if (scoreHand > bestPlay) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, 0);
			}
		} else {
			final int partnerCards = this.partnerCards(false);
			// Against an opponent's lead, bombs and the joker pair are also weighed unless the
			// lead is the rocket.
			if (leadType != Game.ROCKET && (leadType > Game.PAIR || leadCount == partnerCards || partnerCards < 3 || this.cardCount == 4 || this.cardCount == 2)) {
				this.copyAndCount(this.temp, this.scratch);
				if (leadType != Game.BOMB) {
					final int bestOfAKind = this.bestOfAKind(0, this.rankCounts, countGroups, 4, null);
					if (bestPlay < bestOfAKind) {
						bestPlay = bestOfAKind;
						this.copyAndCount(this.temp, this.scratch);
					}
				}
				final int tryJokerPair = this.tryJokerPair(this.rankCounts, countGroups);
				if (bestPlay < tryJokerPair) {
					bestPlay = tryJokerPair;
				} else {
					this.copyAndCount(this.scratch, this.temp);
				}
			}
			if (bestPlay == 0) {
				this.selection[0] = this.deck.getPassCard();
			} else {
				this.playCards(this.temp, 0);
			}
		}
	}
	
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
		// The cards played leave the hand here. The pass card is never in the hand, so removeCard
		// simply finds nothing.
		for (int i = 0; i < this.selection.length; ++i) {
			if (this.selection[i] != null) {
				this.removeCard(this.selection[i]);
			}
		}
		return 1;
	}
	
	// Length of the run of consecutive ranks starting at group n2, or 0 if too short.
	private int runLength(final int[][] array, final int n, final int n2, int n3, final boolean b) {
		int n4 = 0;
		int n5 = array[n2][0];
		if (n3 == 0) {
			n3 = array[n2][1];
		} else if (array[n2][1] != n3) {
			if (b) {
				return 0;
			}
			if (array[n2][1] < n3) {
				return 0;
			}
		}
		// Only singles, pairs and triples can form runs. The minimum length comes from
		// MIN_RUN_LENGTHS[n3].
		if (n3 < 1 || n3 > 3) {
			return 0;
		}
		// Ranks of 15 and above, such as 2s and jokers, cannot start a run.
		if (n5 >= 15) {
			return 0;
		}
		++n4;
		--n5;
		for (int i = n2 + 1; i < n; ++i) {
			if (array[i][1] == 0) {
				break;
			}
			if (n5 != array[i][0]) {
				if (b) {
					return 0;
				}
				break;
			} else {
				if (array[i][1] != n3) {
					if (b) {
						return 0;
					}
					if (array[i][1] < n3) {
						break;
					}
				}
				++n4;
				--n5;
			}
		}
		if (n4 < CardDeck.MIN_RUN_LENGTHS[n3]) {
			return 0;
		}
		return n4;
	}
	
	private int partnerCards(final boolean b) {
		for (int i = 0; i < this.players.length; ++i) {
			if (i != this.seat) {
				if (this.players[i].isPartner(this.seat) == b) {
					return this.players[i].getCardCount();
				}
			}
		}
		return 0;
	}
}
