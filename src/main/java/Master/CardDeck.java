/*
 * Owns a 54-card deck and steps it through a round's phases: reset returns to shuffling, repeated
 * advanceDeal calls shuffle until the phase becomes drawing, and dealCard then hands out cards in
 * array order until the deck runs out and play begins. The phase number also picks the label
 * getPhaseName returns. Layout helpers place the remaining pile and the card slots around the
 * point (120, 120).
 */
package Master;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardDeck {
   private Card[] cards;
   private Card passCard;
   private Card sendCard;
   private Image backImage;
   private Image[] cardImages = new Image[]{null, null, null, null, null, null, null, null};
   /**
    * Index of the next card dealCard hands out; remainingCards is the array length minus this.
    */
   private int dealtCount = 0;
   /**
    * Counts shuffle progress; advanceDeal adds 2 per call and stops shuffling once it reaches 20.
    */
   private int dealStep = 0;
   private int phase;
   private Random random;
   public static final int RANK_SMALL_JOKER = 0;
   public static final int RANK_BIG_JOKER = 1;
   public static final int SUIT_ONE = 2;
   public static final int SUIT_TWO = 3;
   public static final int SUIT_THREE = 4;
   public static final int SMALL_JOKER_VALUE = 45;
   public static final int BIG_JOKER_VALUE = 90;
   public static final int FACE_COUNT = 13;
   public static final int BACK_CARD_INDEX = 22;
   public static final int SHUFFLE_WEIGHT = 3;
   public static final int DEAL_LIMIT = 15;
   public static final int SUIT_COUNT = 3;
   public static String[] phaseNames = new String[]{"洗牌", "抓牌", "大家叫牌", "拿底牌", "出牌", "各家得分", "本局结束"};
   public static String[] suitNames = new String[]{"方块", "梅花", "红桃", "黑桃", "无将"};
   public static final int PHASE_SHUFFLE = 0;
   public static final int PHASE_DRAW = 1;
   public static final int PHASE_BID = 2;
   public static final int PHASE_TAKE_BOTTOM = 3;
   public static final int PHASE_PLAY = 4;
   public static final int PHASE_SCORE = 5;
   public static final int PHASE_END = 6;
   public static final int[] MIN_RUN_LENGTHS = new int[]{100, 5, 3, 2};

   void setPhase(int phase) {
      this.phase = phase;
   }

   String getPhaseName() {
      return phaseNames[this.phase];
   }

   int getBackWidth() {
      return this.backImage.getWidth();
   }

   int getBackHeight() {
      return this.backImage.getHeight();
   }

   int getPhase() {
      return this.phase;
   }

   // Only deals while drawing or taking the bottom cards; an empty deck moves on to play.
   Card dealCard() {
      if (this.phase != PHASE_DRAW && this.phase != PHASE_TAKE_BOTTOM) {
         return null;
      } else if (this.dealtCount >= this.cards.length) {
         this.phase = PHASE_PLAY;
         return null;
      } else {
         Card card = this.cards[this.dealtCount];
         // Clearing the flag here keeps a card from reaching a hand still selected from an earlier
         // round.
         card.setSelected(false);
         ++this.dealtCount;
         return card;
      }
   }

   Card getPassCard() {
      return this.passCard;
   }

   Card getSendCard() {
      return this.sendCard;
   }

   int remainingCards() {
      return this.cards.length - this.dealtCount;
   }

   private void shuffle() {
      for(int round = 0; round < 100; ++round) {
         // The remainder of nextInt lies in -53..53, so its absolute value is an index from 0 to
         // 53; each of the 100 rounds swaps two random slots and skips a round that draws the same
         // slot twice.
         int first = Math.abs(this.random.nextInt() % this.cards.length);
         int second = Math.abs(this.random.nextInt() % this.cards.length);
         if (first != second) {
            Card swap = this.cards[first];
            this.cards[first] = this.cards[second];
            this.cards[second] = swap;
         }
      }

   }

   public CardDeck() throws Exception {
      this.backImage = Image.createImage("/pbk.png");
      this.cardImages[0] = Image.createImage("/fangk.png");
      this.cardImages[1] = Image.createImage("/meih.png");
      this.cardImages[2] = Image.createImage("/hongt.png");
      this.cardImages[3] = Image.createImage("/heit.png");
      this.cardImages[4] = Image.createImage("/tw.png");
      this.cardImages[5] = Image.createImage("/tw0.png");
      this.cardImages[6] = Image.createImage("/pass.png");
      this.cardImages[7] = Image.createImage("/send.png");
      this.cards = new Card[54];
      // Suit 22 makes Card.draw paint these markers as the back with the pass or send icon over
      // it.
      this.passCard = new Card(this.backImage, this.cardImages[6], 22, 22);
      this.sendCard = new Card(this.backImage, this.cardImages[7], 22, 22);
      this.cards[0] = new Card(this.backImage, this.cardImages[4], BIG_JOKER_VALUE, 4);
      this.cards[1] = new Card(this.backImage, this.cardImages[5], SMALL_JOKER_VALUE, 4);

      // Suit s, face f goes to index s*13+f+2, after the two jokers, with rank f+3; suit 1, face 0
      // is index 15 with rank 3.
      for(int suit = 0; suit < 4; ++suit) {
         for(int face = 0; face < FACE_COUNT; ++face) {
            this.cards[suit * FACE_COUNT + face + 2] = new Card(this.backImage, this.cardImages[suit], face + 3, suit);
         }
      }

      this.random = new Random();
   }

   void reset() {
      this.dealtCount = 0;
      this.phase = PHASE_SHUFFLE;
      this.dealStep = 0;

      for(int index = 0; index < this.cards.length; ++index) {
         this.cards[index].setSelected(false);
      }

   }

   /**
    * Returns true only on the call that leaves the shuffle phase. From reset, ten calls shuffle
    * and return false (dealStep 0, 2, ..., 18), and the eleventh sees 20 and switches to
    * PHASE_DRAW; other phases return false unchanged.
    */
   boolean advanceDeal() {
      switch(this.phase) {
      case PHASE_SHUFFLE:
         if (this.dealStep < 20) {
            ++this.dealStep;
            this.shuffle();
            ++this.dealStep;
            return false;
         }

         this.phase = PHASE_DRAW;
         return true;
      default:
         return false;
      }
   }

   // draws the remaining pile as a stack, one back per eight cards
   void drawDeck(Graphics g) {
      int x;
      int y;
      // cards[0] is painted face down, so any card would do; with 54 left, i runs 0, 8, ..., 48,
      // giving seven backs stepping one pixel up-left from (123, 123).
      if (this.dealtCount < this.cards.length) {
         x = 120 + 3;
         y = 120 + 3;

         for(int i = this.dealtCount; i < this.cards.length; i += 8) {
            this.cards[0].draw(x, y, g, true);
            --x;
            --y;
         }
      }

   }

   /**
    * Slots are one back width plus 2 apart; with a 30-pixel back the step is 32 and slots 0 to 3
    * centre on 72, 104, 136 and 168, balanced around x = 120.
    */
   int cardOffsetX(int slot) {
      int step = this.getBackWidth() + 2;
      return 120 - (step << 1) + slot * step + (step >> 1);
   }

   int cardOffsetY(int slot) {
      return 120;
   }
}
