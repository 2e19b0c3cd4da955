/*
 * Holds the referee state of one round of a three-player card game: bidding through bid and
 * isBiddingOver, then plays checked and recorded by tryPlay against the last accepted play.
 * startRound must run first to set the starting seat and clear the bid and the last play. reset
 * clears only the last play and keeps the bid and seats. A play is compared only by the type code,
 * card count and cards the caller supplies, so the caller is responsible for classifying the
 * cards.
 */
package Master;

public class Game {
	 /**************************
     * Card types
     **************************
     * 
     * Cards in Landlord Game can be divided into different types
     * according to their order and number. For example:
     * 
     *  15:            单张          SINGLE
     *  15  15:        一对          PAIR
     *  15  15  15:    三张          TRIPLE
     *  15  15  15  5:  三带一      TRIPLE_WITH_ONE 
     *  15  15  15  5 5:  三带二      TRIPLE_WITH_PAIR
     *  8 9 10 J Q:    顺子          STRAIGHT
     *  8 8 9 9 10 10: 双顺          DOUBLE_STRAIGHT
     *  8 8 8 9 9 9: 三顺             TRIPLE_STRAIGHT
     *  9 9 9 9:       炸弹          BOMB
     *  双王:           火箭          ROCKET
     *  
     * ------------------------------------------------------------
     * Type of cards has defined as:
     */
    public static final int NO_TYPE = -1;
    public static final int SINGLE = 0;
    public static final int PAIR = 1;
    public static final int TRIPLE = 2;
    public static final int TRIPLE_WITH_ONE = 3;
    public static final int TRIPLE_WITH_PAIR = 4;
    public static final int STRAIGHT = 5;
    public static final int DOUBLE_STRAIGHT = 6;
    public static final int TRIPLE_STRAIGHT = 7;
    public static final int PLANE_WITH_SOLO = 8;
    public static final int PLANE_WITH_PAIR = 9;
    public static final int FOUR_WITH_SOLO = 10;
    public static final int FOUR_WITH_PAIR = 11;
    public static final int BOMB = 12;
    public static final int ROCKET = 13;
    
    /**
     * Has the same value as TRIPLE_WITH_ONE, so both names select the same entry in
     * CARD_TYPE_NAMES.
     */
    public static final int TRIPLE_WITH_ONE_ALIAS = 3;
    
    /** Display names of the card types, indexed by type. */
    public static String[] CARD_TYPE_NAMES = new String[]{
            "单张", "一对", "三张", "三带一", "三带二",
            "顺子", "双顺", "三顺", "飞机带翅",
            "飞机带翅", "四带二", "四带二", "炸弹", "火箭"
    };

    /**
     * Seat of the last recorded play.
     */
    private int leadSeat = 0;

    /**
     * Number of cards in the last recorded play.
     */
    private int cardCount = 0;

    /**
     * The last type of cards recorded.
     */
    private int cardType = 0;

    /**
     * Seat of the highest bidder.
     */
    private int winnerSeat = 0;

    /**
     * Current bid; 0 means no bid.
     * Doubled by bombs and rockets.
     */
    private int bidLevel = 0;

    /**
     * Seat that started the round.
     */
    private int startSeat = 0;

    /**
     * Whether a bid has been made in this round.
     */
    private boolean acted = false;

    /**
     * Cards of the last recorded play.
     */
    private Card[] playedCards = new Card[20];

    /**
     * Returns true once the bid reached 3, or when the given seat is the
     * starting seat and a bid has been made.
     */
    boolean isBiddingOver(int seat) {
        // A bid of 3 ends bidding at once. Otherwise bidding ends when the starting seat is asked
        // again after any call to bid, even a rejected one; for example, with seat 0 starting and
        // seats 1 and 2 having bid, isBiddingOver(0) returns true.
        if (bidLevel >= 3) {
            return true;
        }
        if (seat == startSeat) {
            if (acted) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a bid and returns whether it beats the current one.
     */
    boolean bid(int seat, int level) {
        // any bid beats no bid.
        // a bid of 3 is the maximum and automatically ends bidding.
        acted = true;

        // Only a strictly higher level wins: with bidLevel 1, bid(seat, 1) returns false but has
        // already set acted.
        if (level <= bidLevel) {
            return false;
        }

        winnerSeat = seat;
        bidLevel = level;

        return true;
    }

    /** 
     * Clears the last recorded play. 
     */
    void reset() {
        int i;
        // Unlike startRound, this keeps the seats and the bid level, so the next tryPlay is
        // checked against nothing while the bid stays.
        for (i = 0; i < playedCards.length; i++) {
            playedCards[i] = null;
        }
        cardCount = 0;
        cardType = NO_TYPE;
    }

    /**
     * Gets the seat of the highest bidder.
     */
    int getWinnerSeat() {
        return winnerSeat;
    }

    /**
     * Gets the seat that started the round.
     */
    int getStartSeat() {
        return startSeat;
    }

    /**
     * Whether no bid has been made.
     */
    boolean hasNoBid() {
        return bidLevel <= 0;
    }

    /**
     * Get the current bid.
     */
    int getBidLevel() {
        return bidLevel;
    }

    /** Get the type of the last play. */
    int getCardType() {
        return cardType;
    }

    /** Get the number of cards in the last play. */
    int getCardCount() {
        return cardCount;
    }

    /**
     * Initializes the game engine for a new round.
     *
     * @param startingSeat
     *            The seat that starts the round.
     */
    void startRound(int startingSeat) {
        // winnerSeat starts as the starting seat, so that seat is reported when no bid succeeds.
        startSeat = startingSeat;
        winnerSeat = startingSeat;

        cardCount = 0;
        cardType = NO_TYPE;
        bidLevel = 0;
        
        for (int i = 0; i < playedCards.length; i++) {
            playedCards[i] = null;
        }
        acted = false;
    }

    /**
     * Get the value of the first card of the last play.
     */
    int getLeadValue() {
        // Requires a recorded play; after reset or startRound slot 0 is null.
        return playedCards[0].getRank();
    }

    /**
     * Get the value of the last card of the last play.
     */
    int getLastCardValue() {
        // Requires cardCount above 0; with no play recorded the index would be -1.
        return playedCards[cardCount - 1].getRank();
    }

    /**
     * Get the seat of the last recorded play.
     */
    int getLeadSeat() {
        return leadSeat;
    }

    /**
     * Play cards to call.
     * 
     * @param cards
     *            实际出的牌
     * @param seat
     *            出牌的座位
     * @param cardType
     *            出的牌的类型
     * @param cardCount
     *            出的牌的数量
     * @param confirm
     *            是否进行真的出牌。
     * 
     * @return 表明出的牌是否符合规则.返回true表示符合规则，否则不符合规则.
     */
    boolean tryPlay(Card[] cards, int seat, int cardType, int cardCount,
            boolean confirm) {
        // Check the play against the last recorded one.
        if (this.cardCount > 0) {
            // With a play recorded, nothing beats a rocket, and a bomb or rocket beats any other
            // type. Otherwise the type and count must match and the first card must rank strictly
            // higher. For example, after a pair led by rank 5, a pair led by 7 passes, a triple
            // fails and a bomb passes; two bombs are compared by their first rank.
            if (this.cardType != ROCKET) {
                if (this.cardType == cardType) {
                    if (cardCount == this.cardCount) {
                        if (cards[0].getRank() > playedCards[0].getRank()) {
                            // Accept cards
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else if (cardType >= BOMB && cardType >= this.cardType) {
                    // a bomb or rocket beats any other type
                } else {
                    // Don't accept the card
                    return false;
                }
            } else {
                // nothing beats a rocket
                return false;
            }
        }
        
        // With confirm false the check ends here and nothing is recorded, so callers can test a
        // play before making it.
        if (!confirm) {
            // only the rules validation check is required.
            return true;
        }

        leadSeat = seat;
        this.cardType = cardType;
        this.cardCount = cardCount;

        // Bombs and rockets double the bid level: a bid of 2 becomes 4 after one bomb and 8 after
        // two, while a level of 0 stays 0.
        if (cardType == BOMB || cardType == ROCKET) {
            // 加倍
            bidLevel *= 2;
        }

        int i;
        // Each non-null card is copied to the same index, so cards must not be longer than the 20
        // slots of playedCards; getLeadValue then reads slot 0 of the new play.
        for (i = 0; i < cards.length; i++) {
            if (cards[i] != null) {
                playedCards[i] = cards[i];
            }
        }

        // success
        return true;
    }
}
