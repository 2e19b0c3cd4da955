/*
 * Holds one playing card's rank, suit, selection flag and two images, and paints it face down, as
 * an icon-only marker, or as a white face with a suit icon and rank label. Ranks 3 to 15 are
 * ordinary cards, 45 and 90 are jokers under suit 4, and suit 22 marks the pass and send markers
 * that CardDeck builds.
 */
package Master;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card {
   private Image backImage = null;
   private Image suitImage = null;
   private boolean selected = false;
   public static final int SUIT_NONE = -1;
   public static final int RANK_ZERO = 0;
   public static final int RANK_ONE = 1;
   private int rank;
   private int suit;
   /**
    * Labels for ranks 11 to 15, indexed by rank minus 11, so rank 15 prints as "2".
    */
   static String[] rankNames = new String[]{"J", "Q", "K", "A", "2"};

   public Card(Image backImage, Image suitImage, int rank, int suit) {
      this.rank = rank;
      this.backImage = backImage;
      this.suitImage = suitImage;
      this.suit = suit;
   }

   boolean isSelected() {
      return this.selected;
   }

   void setSelected(boolean selected) {
      this.selected = selected;
   }

   int getImageWidth() {
      return this.backImage.getWidth();
   }

   int getImageHeight() {
      return this.backImage.getHeight();
   }

   int getSuit() {
      return this.suit;
   }

   int getRank() {
      return this.rank;
   }

   /**
    * Returns -1 when this rank is above otherRank, 1 when below and 0 when equal; e.g. this rank
    * 14 against 3 gives -1, the opposite sign order to compareSuitRank.
    */
   int compareRank(int otherRank) {
      if (otherRank < this.rank) {
         return -1;
      } else {
         return otherRank > this.rank ? 1 : 0;
      }
   }

   // the suit is ignored; only the ranks are compared
   int compareSuitRank(int otherSuit, int otherRank) {
      if (this.rank < otherRank) {
         return -1;
      } else {
         return this.rank > otherRank ? 1 : 0;
      }
   }

   int compareTo(Card other) {
      return this.compareSuitRank(other.suit, other.rank);
   }

   /**
    * Centre-anchored at (x, y). Marker cards lay their icon over the back image; otherwise
    * showBack paints only the back, and a face is a white box the back's size with the suit icon
    * at its lower right and the rank label at its top left.
    */
   void draw(int x, int y, Graphics g, boolean showBack) {
      if (this.suit == 22) {
         g.drawImage(this.backImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(this.suitImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
      } else if (showBack) {
         g.drawImage(this.backImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
      } else {
         int width = this.backImage.getWidth();
         int height = this.backImage.getHeight();
         int left = x - width / 2;
         int top = y - height / 2;
         g.setColor(0xffffff);
         g.fillRect(left, top, width, height);
         g.setColor(0);
         g.drawRect(left, top, width, height);
         g.drawImage(this.suitImage, left + width - 4, top + height - 1, Graphics.RIGHT | Graphics.BOTTOM);
         // Suits 0 and 2 get red labels, the other suits black.
         if (this.suit != 2 && this.suit != 0) {
            g.setColor(0);
         } else {
            g.setColor(0xff0000);
         }

         // Jokers print "M", red for the big joker (rank 90) and grey for the small one.
         if (this.suit == 4) {
            if (this.rank == CardDeck.BIG_JOKER_VALUE) {
               g.setColor(0xff0000);
            } else {
               g.setColor(0x7f7f7f);
            }

            g.drawString("M", left + 3, top + 1, Graphics.TOP | Graphics.LEFT);
         } else if (this.rank <= 10) {
            g.drawString("" + this.rank, left + 3, top + 1, Graphics.TOP | Graphics.LEFT);
         } else {
            g.drawString(rankNames[this.rank - 11], left + 3, top + 1, Graphics.TOP | Graphics.LEFT);
         }

      }
   }

   /**
    * Jokers get a fixed name chosen by rank; other cards join the suit name with the number or the
    * rankNames label, e.g. suit 1 with rank 12 gives suitNames[1] followed by "Q".
    */
   String getName() {
      return this.suit == 4 ? (this.rank == CardDeck.BIG_JOKER_VALUE ? "大王" : "小王") : (this.rank <= 10 ? CardDeck.suitNames[this.suit] + this.rank : CardDeck.suitNames[this.suit] + rankNames[this.rank - 11]);
   }
}
