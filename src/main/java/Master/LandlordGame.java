/*
 * Runs a three-player card game one step per frame. startRound scores the finished round if needed
 * and deals again. update moves the deck's phase from shuffle through dealing, bidding, taking the
 * bottom cards and play to the end. Between steps it counts down delay frames so messages stay
 * visible, and it tells the menu whether to repaint. draw paints the table, the hands and the
 * current message, and input reaches only seat 0.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LandlordGame {
	private Image centerImage, backgroundImage;
	private boolean idle = true;
	static String nickname = "";
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_MEDIUM);
	private CardDeck deck;
	private String message = "";
	private Player[] players = { null, null, null };
	/**
	 * After roundCount passes maxRounds, the game goes idle.
	 */
	private int currentPlayer = 0, roundCount = 0, maxRounds = 20, delayFrames = 0;
	private int pauseFrames = 12;
	private boolean showHands = false;
	private Game board;

	public LandlordGame() throws Exception {
		this.centerImage = Image.createImage("/tk.png");
		this.backgroundImage = Image.createImage("/cc.png");
		this.deck = new CardDeck();
		this.board = new Game();
		this.players[0] = new Player(this.deck, "<你>", 0, this.board,
				this.players);
		this.players[1] = new Player(this.deck, "皮皮", 1, this.board,
				this.players);
		this.players[2] = new Player(this.deck, "歪歪", 2, this.board,
				this.players);
	}

	boolean isActive() {
		return !idle;
	}

	void drawCenterMessage(String message, Graphics g) {
		int x = 120;
		int y = 120;
		g.drawImage(this.centerImage, x, y, Graphics.VCENTER | Graphics.HCENTER);
		// The text sits 3 pixels in from the image's top-left corner, since the image is drawn
		// centred on (120,120).
		int tx = x - ((this.centerImage.getWidth() >> 1) - 3);
		int ty = y - ((this.centerImage.getHeight() >> 1) - 3);
		g.setColor(0x00000000);
		Font oldFont = g.getFont();
		g.setFont(this.font);
		g.drawString(message, tx, ty,
				Graphics.TOP | Graphics.LEFT);
		g.setFont(oldFont);
	}

	int getScore() {
		return this.players[0].getScore();
	}

	/**
	 * reset starts a fresh session from seat 0; otherwise the finished round is scored, unless
	 * redeal is set after a round with no bid, and the next deal starts from currentPlayer.
	 */
	void startRound(boolean reset, boolean redeal) {
		this.idle = false;
		if (reset) {
			this.currentPlayer = 0;
			this.showHands = true;
			this.roundCount = 0;
			this.board.startRound(0);
		} else {
			if (!redeal) {
				int factor = 1;
				int delta = this.board.getBidLevel();
				int winner = this.board.getWinnerSeat();
				int mult;
				// The factor doubles when the winner seat played at most once, or when it played
				// more than once but no non-dealer played at all.
				if (this.players[winner].getPlayCount() > 1) {
					mult = 2;
					for (int i = 0; i < this.players.length; i++) {
						if (!this.players[i].isDealer()) {
							if (this.players[i].getPlayCount() != 0) {
								mult = 1;
								break;
							}
						}
					}
					factor *= mult;
				} else {
					factor *= 2;
				}
				mult = factor;
				// The dealer's stake is twice the factor; each player on currentPlayer's side
				// gains mult times the bid level and the rest lose it. Example: level 3, factor 2
				// gives the dealer ±12 and each other player ±6.
				for (int i = 0; i < this.players.length; i++) {
					if (this.players[i].isDealer()) {
						mult = factor * 2;
					} else {
						mult = factor;
					}
					if (this.players[i].isPartner(this.currentPlayer)) {
						this.players[i].addScore(mult * delta);
					} else {
						this.players[i].addScore(-mult * delta);
					}
				}
			}
			this.board.startRound(this.currentPlayer);
		}
		this.deck.reset();
		// Keeps the opening message on screen for pauseFrames frames.
		this.delayFrames = this.pauseFrames;
		if (!redeal) {
			this.roundCount++;
			// A redeal keeps the same round number, and labels stop once maxRounds is passed.
			if (this.roundCount <= this.maxRounds) {
				this.message = CardDeck.phaseNames[this.deck.getPhase()] + "("
						+ this.roundCount + ")";
			}
		}
		for (int i = 0; i < this.players.length; i++) {
			this.players[i].reset(reset);
		}
	}

	boolean update(MainMenu menu) {
		boolean isChanged = false;
		for (int i = 0; i < this.players.length; i++) {
			isChanged |= this.players[i].tick();
		}
		// While delaying, only the player ticks run; the menu repaints on a change, or on the
		// frame the delay ends so the message disappears.
		if (this.delayFrames > 0) {
			this.delayFrames--;
			menu.refresh(isChanged || this.delayFrames == 0);
			return false;
		}
		// Only this idle branch returns true.
		if (this.idle) {
			menu.refresh(true);
			return true;
		}
		switch (this.deck.getPhase()) {
		case CardDeck.PHASE_SHUFFLE:
			if (this.deck.advanceDeal()) {
				this.delayFrames = this.pauseFrames;
				this.message = CardDeck.phaseNames[this.deck.getPhase()];
				isChanged = true;
			}
			break;
		case CardDeck.PHASE_DRAW:
			isChanged = true;
			// Dealing stops with three cards left, which the bid winner takes later; bidding
			// starts from the board's start seat.
			if (this.deck.remainingCards() <= 3) {
				this.delayFrames = this.pauseFrames;
				this.deck.setPhase(CardDeck.PHASE_BID);
				this.message = CardDeck.phaseNames[this.deck.getPhase()];
				this.currentPlayer = this.board.getStartSeat();
			} else {
				this.players[this.currentPlayer].drawCard();
				if (this.currentPlayer + 1 < this.players.length) {
					this.currentPlayer += 1;
				} else {
					this.currentPlayer = 0;
				}
			}
			break;
		case CardDeck.PHASE_BID:
			if (this.board.isBiddingOver(this.currentPlayer)) {
				isChanged = true;
				if (this.board.hasNoBid()) {
					this.message = "无人叫牌\n重新开始";
					this.delayFrames = this.pauseFrames;
					startRound(false, true);
				} else {
					this.currentPlayer = this.board.getWinnerSeat();
					this.delayFrames = this.pauseFrames;
					this.message = this.players[this.currentPlayer].getName() + "地主";
					this.deck.setPhase(CardDeck.PHASE_TAKE_BOTTOM);
				}
			} else {
				// -2 only repaints and 0 waits. A positive value shows that bid and any other
				// value shows the pass message, and both pass the turn to the next seat.
				int callResult = this.players[this.currentPlayer].nextAction();
				if (callResult == -2) {
					isChanged = true;
				} else if (callResult != 0) {
					isChanged = true;
					this.delayFrames = this.pauseFrames;
					if (callResult > 0) {
						this.message = this.players[this.currentPlayer].getName() + callResult;
					} else {
						this.message = this.players[this.currentPlayer].getName() + "不要";
					}
					if (this.currentPlayer + 1 < this.players.length) {
						this.currentPlayer++;
					} else {
						this.currentPlayer = 0;
					}
				}
			}
			break;
		case CardDeck.PHASE_TAKE_BOTTOM:
			// The bid winner keeps drawing until the deck is empty, and then play begins.
			if (this.deck.remainingCards() == 0) {
				this.deck.setPhase(CardDeck.PHASE_PLAY);
				this.delayFrames = this.pauseFrames;
			} else {
				this.players[this.currentPlayer].drawCard();
			}
			isChanged = true;
			break;
		case CardDeck.PHASE_PLAY:
			int playResult = this.players[this.currentPlayer].takeTurn();
			// A positive result ends the turn, a negative one only repaints, and zero waits.
			if (playResult <= 0) {
				if (playResult < 0) {
					isChanged = true;
				}
			} else {
				isChanged = true;
				if (this.players[this.currentPlayer].getCardCount() <= 0) {
					this.delayFrames = this.pauseFrames;
					this.message = this.currentPlayer == this.board.getWinnerSeat() ? "地主赢"
							: "地主输";
					this.deck.setPhase(CardDeck.PHASE_END);
				} else {
					this.message = "";
					// Ordinary turns get half the delay, e.g. 6 frames with the default 12.
					this.delayFrames = (this.pauseFrames >> 1);
					if (this.currentPlayer + 1 < this.players.length) {
						this.currentPlayer += 1;
					} else {
						this.currentPlayer = 0;
					}
					// When the turn comes round to the board's lead seat, the board and all
					// selections are cleared before that seat plays again.
					if (this.currentPlayer == this.board.getLeadSeat()) {
						this.delayFrames = this.pauseFrames;
						this.message = this.players[this.currentPlayer].getName() + "最大";
						this.board.reset();
						for (int i2 = 0; i2 < this.players.length; i2++) {
							this.players[i2].clearSelection();
						}
					}
				}
			}
			break;
		case CardDeck.PHASE_END:
			isChanged = true;
			startRound(false, false);
			// startRound has already incremented roundCount, so idle is set once it passes
			// maxRounds (after round 20 by default).
			if (this.roundCount > this.maxRounds) {
				this.idle = true;
			}
			break;
		}
		menu.refresh(isChanged);
		return false;
	}

	void draw(Graphics g) {
		g.setColor(0x004f00);
		g.fillRect(0, 0, GameLoopCanvas.SCREEN_WIDTH, GameLoopCanvas.SCREEN_HEIGHT);
		// Tiles the background image with a 1-pixel gap, starting 2 pixels in.
		for (int x = 2; x < GameLoopCanvas.SCREEN_WIDTH; x += this.backgroundImage.getWidth() + 1) {
			for (int y = 2; y < GameLoopCanvas.SCREEN_HEIGHT; y += this.backgroundImage.getHeight() + 1) {
				g.drawImage(this.backgroundImage, x, y, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		g.setFont(this.font);
		this.deck.drawDeck(g);
		if (this.showHands) {
			// Seat 0 is painted last so its hand sits above the others.
			for (int i = 1; i < this.players.length; i++) {
				this.players[i].paint(g);
			}
			this.players[0].paint(g);
		}
		if (this.delayFrames > 0 && this.message.length() > 0) {
			drawCenterMessage(this.message, g);
		}
	}

	void finish() {
		this.idle = true;
	}

	void handleKey(int keyCode) {
		// Input is taken when no message delay is running, or at any time while it is seat 0's
		// turn.
		if (this.delayFrames <= 0 || this.currentPlayer == 0) {
			this.players[0].handleAction(keyCode);
		}
	}

	void handlePointer(int x, int y) {
		if (this.delayFrames <= 0 || this.currentPlayer == 0) {
			this.players[0].handleTouch(x, y, this.font);
		}
	}
}
