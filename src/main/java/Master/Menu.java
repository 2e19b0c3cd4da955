/*
 * Pops up a list of text items above the bottom of the screen, opened and closed by the left soft
 * key, FIRE or a tap, and reports which item was chosen. The key and pointer handlers change the
 * selection and the active flag, while each advanceShake call drives two animations that paintMenu
 * and drawItem read: the arrows beside the selected item pulse, and for a short time after each
 * keyed move the selected text waves in place of its static label. Return codes share one scheme:
 * 0 when the closed menu ignores input, -1 when input was consumed, and the 1-based item number
 * when a choice closes the menu.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
   private Image arrowImage;
   private Font font;
   private int itemHeight;
   /**
    * Length of the wave animation in advanceShake calls; moving the selection by key sets
    * shakeTimer to it.
    */
   private int animLength;
   /**
    * Horizontal pulse of the selection arrows, cycled by shakeIndex; the negative values pull both
    * arrows toward the text.
    */
   private int[] shakeOffsets;
   private int shakeIndex;
   private int shakeTimer;
   private int selectedIndex;
   /**
    * Vertical offsets the wave spreads across the characters of the selected label.
    */
   private int[] wobbleOffsets;
   private String[] items;
   private Image tileImage;
   public int menuX;
   public int menuY;
   public int menuWidth;
   public int menuHeight;
   private Image closedIcon;
   private Image openIcon;
   private Image pressIcon;
   private Image openEndIcon;
   private boolean active;
   public static final int MODE_PLAIN = 0;
   public static final int MODE_PRESSED = 1;
   public static final int MODE_HOVER = 2;
   public static final int MODE_DISABLED = 3;
   public static final int MODE_FOCUSED = 4;

   public Menu(String[] items, boolean hasPressIcon, int mode) throws Exception {
      this.arrowImage = null;
      this.closedIcon = null;
      this.openIcon = null;
      this.pressIcon = null;
      this.openEndIcon = null;
      this.animLength = 12;
      this.shakeOffsets = new int[]{0, -1, -2, -3, -4, -3, -2, -1, 0};
      this.shakeIndex = 0;
      this.shakeTimer = 0;
      this.selectedIndex = 0;
      this.wobbleOffsets = new int[]{6, 4, 0, -4, -6, -4, 0, 6};
      this.active = false;
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      this.items = items;
      this.tileImage = Image.createImage("/mbk.png");
      this.arrowImage = Image.createImage("/msl.png");
      this.closedIcon = Image.createImage("/mm.png");
      if (hasPressIcon) {
         this.pressIcon = Image.createImage("/mps.png");
      }

      this.openIcon = Image.createImage("/mpl.png");
      this.openEndIcon = Image.createImage("/mrs.png");
      int maxWidth = 0;

      for(int index = 0; index < this.items.length; ++index) {
         int textWidth = 0;
         if (this.items[index].length() > 0) {
            textWidth = this.font.stringWidth(this.items[index]);
         }

         if (maxWidth < textWidth) {
            maxWidth = textWidth;
         }
      }

      // Width is the widest label plus the arrow image and 16 pixels of margin; an empty label
      // counts as zero width.
      this.menuWidth = maxWidth + (this.arrowImage.getWidth() + 16);
      this.itemHeight = this.font.getHeight() + 6;
      // The two extra pixels leave room for the one-pixel border above and below the rows.
      this.menuHeight = this.itemHeight * this.items.length + 2;
      // centred horizontally on a 240x240 screen, 20 px above the bottom edge
      this.menuX = GameLoopCanvas.SCREEN_WIDTH - this.menuWidth >> 1;
      this.menuY = GameLoopCanvas.SCREEN_HEIGHT - this.menuHeight - 20;
   }

   boolean isActive() {
      return this.active;
   }

   // Closing returns the 1-based selected item; opening returns -1.
   int toggleMenu() {
      if (this.active) {
         this.active = false;
         return this.selectedIndex + 1;
      } else {
         this.active = true;
         // Opening restarts the arrow pulse and drops any leftover wave.
         this.shakeIndex = 0;
         this.shakeTimer = 0;
         return -1;
      }
   }

   void moveUp() {
      --this.selectedIndex;
      if (this.selectedIndex < 0) {
         this.selectedIndex = this.items.length - 1;
      }

      // Restarts the wave so the newly selected label animates for the next animLength
      // advanceShake calls.
      this.shakeTimer = this.animLength;
   }

   void moveDown() {
      ++this.selectedIndex;
      if (this.selectedIndex >= this.items.length) {
         this.selectedIndex = 0;
      }

      this.shakeTimer = this.animLength;
   }

   /**
    * Advances only while open; the arrow pulse loops through all nine offsets while the wave timer
    * counts down to zero and stays there.
    */
   void advanceShake() {
      if (this.active) {
         if (this.shakeIndex + 1 < this.shakeOffsets.length) {
            ++this.shakeIndex;
         } else {
            this.shakeIndex = 0;
         }

         if (this.shakeTimer > 0) {
            --this.shakeTimer;
         }
      }

   }

   void paintMenu(Graphics g, int state) {
      int right = GameLoopCanvas.SCREEN_WIDTH - 1;
      int bottom = GameLoopCanvas.SCREEN_HEIGHT - 1;
      if (!this.active) {
         g.drawImage(this.closedIcon, 1, bottom, Graphics.LEFT | Graphics.BOTTOM);
         // When closed, the right-hand icon depends on the caller's state; the press icon appears
         // only if the constructor loaded it.
         switch(state) {
         case GameLoopCanvas.STATE_IDLE:
            g.drawImage(this.openIcon, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
            break;
         case GameLoopCanvas.STATE_RUNNING:
            if (this.pressIcon != null) {
               g.drawImage(this.pressIcon, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
            }
            break;
         case GameLoopCanvas.STATE_PAUSED:
            g.drawImage(this.openIcon, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
         }
      } else {
         g.drawImage(this.openIcon, 1, bottom, Graphics.LEFT | Graphics.BOTTOM);
         g.drawImage(this.openEndIcon, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
         g.setColor(0x3f3f3f);
         // A dark rectangle offset by 2 pixels acts as a drop shadow under the bordered panel.
         g.fillRect(this.menuX + 2, this.menuY + 2, this.menuWidth, this.menuHeight);
         g.setColor(0);
         g.drawRect(this.menuX, this.menuY, this.menuWidth - 1, this.menuHeight - 1);
         int itemX = this.menuX + 1;
         int itemY = this.menuY + 1;
         g.setFont(this.font);

         for(int index = 0; index < this.items.length; ++index) {
            this.drawItem(itemX, itemY, this.menuWidth - 2, this.itemHeight, g, index == this.selectedIndex, this.items[index]);
            itemY += this.itemHeight;
         }

         // wave animation over the characters of the newly selected item
         if (this.shakeTimer > 0) {
            String text = this.items[this.selectedIndex];
            // An empty label has nothing to animate, so painting ends here.
            if (text.length() <= 0) {
               return;
            }

            int textWidth = this.font.stringWidth(text);
            int charX = itemX + (this.menuWidth - 2 - textWidth >> 1);
            itemY = this.menuY + 1 + this.selectedIndex * this.itemHeight + (this.itemHeight - this.font.getHeight() >> 1);
            // phase grows from 0 to 11 as the timer runs down, moving the wave along the text.
            int phase = this.animLength - this.shakeTimer;
            int lastIndex = text.length() - 1;

            for(int charIndex = 0; charIndex < text.length(); ++charIndex) {
               int wobbleStep = 0;
               if (charIndex > 0) {
                  // Spreads the eight offsets across the label: with four characters lastIndex is
                  // 3 and the steps are 0, 2, 4 and 7. A one-character label never reaches this
                  // division, since its only index is 0.
                  wobbleStep = charIndex * (this.wobbleOffsets.length - 1) / lastIndex;
               }

               int wobbleIndex = (wobbleStep + phase) % this.wobbleOffsets.length;
               // Scaling by shakeTimer/animLength fades the wave: at 12 an offset reaches 6
               // pixels, at 6 it reaches 3, and at 1 every entry truncates to 0, so the wave lines
               // up with the static label that drawItem paints again at that point.
               int offset = this.wobbleOffsets[wobbleIndex] * this.shakeTimer / this.animLength;
               g.setColor(0xffffff);
               // A white copy one pixel down and right gives each character the same shadow as the
               // static labels.
               g.drawChar(text.charAt(charIndex), charX + 1, itemY + offset + 1, Graphics.LEFT | Graphics.TOP);
               g.setColor(0xaf0000);
               g.drawChar(text.charAt(charIndex), charX, itemY + offset, Graphics.LEFT | Graphics.TOP);
               charX += this.font.charWidth(text.charAt(charIndex));
            }
         }
      }

   }

   /**
    * FIRE closes an open menu and returns the 1-based choice, the left soft key toggles in either
    * state, and the right soft key closes without choosing and returns -1. Any other key is
    * swallowed with -1 while the menu is open and passed on with 0 while it is closed.
    */
   int handleKey(int keyCode) {
      switch(keyCode) {
      case GameLoopCanvas.DOWN:
         if (this.isActive()) {
            this.moveDown();
            return -1;
         }
         break;
      case GameLoopCanvas.FIRE:
         if (this.isActive()) {
            return this.toggleMenu();
         }
         break;
      case GameLoopCanvas.UP:
         if (this.isActive()) {
            this.moveUp();
            return -1;
         }
         break;
      case GameLoopCanvas.SOFT_KEY_LEFT:
         return this.toggleMenu();
      case GameLoopCanvas.SOFT_KEY_RIGHT:
         if (this.isActive()) {
            this.toggleMenu();
            return -1;
         }
      }

      return this.isActive() ? -1 : 0;
   }

   /**
    * Each row's full-width rectangle is checked with GameLoopCanvas.isInside, top to bottom.
    * Tapping the selected row closes the menu and returns its number, tapping another row only
    * selects it without starting the wave, and a tap on no row still returns -1 while the menu is
    * open.
    */
   protected int handlePointer(int pointerX, int pointerY) {
      if (this.active) {
         int itemY = this.menuY + 1;
         int itemX = this.menuX;

         for(int index = 0; index < this.items.length; ++index) {
            if (GameLoopCanvas.isInside(itemX, itemY, this.menuWidth, this.itemHeight, pointerX, pointerY)) {
               if (index == this.selectedIndex) {
                  return this.toggleMenu();
               }

               this.selectedIndex = index;
               return -1;
            }

            itemY += this.itemHeight;
         }

         return -1;
      } else {
         return 0;
      }
   }

   private void drawItem(int x, int y, int width, int height, Graphics g, boolean selected, String text) {
      g.setColor(220, 176, 156);
      g.fillRect(x, y, width, height);
      int tileWidth = this.tileImage.getWidth();
      // Tiles fill only whole multiples of the tile width and the leftover is split evenly: width
      // 100 with 30-pixel tiles gives three tiles starting 5 pixels in.
      int tileCount = width / tileWidth;
      int tileX = (width - tileCount * tileWidth >> 1) + x;
      int tileY = y + (height >> 1);

      for(int tile = 0; tile < tileCount; ++tile) {
         g.drawImage(this.tileImage, tileX, tileY, Graphics.LEFT | Graphics.VCENTER);
         tileX += tileWidth;
      }

      int textWidth = 0;
      if (text.length() > 0) {
         textWidth = this.font.stringWidth(text);
      }

      int textX = x + (width - textWidth >> 1);
      int textY = y + (height - this.font.getHeight() >> 1);
      if (!selected) {
         // Unselected rows get a bevel, light on the top and left edges and dark on the bottom and
         // right.
         g.setColor(255, 230, 230);
         g.drawLine(x, y + 1, x, y + height - 2);
         g.drawLine(x + 1, y, x + width - 2, y);
         g.setColor(120, 90, 90);
         g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
         g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
      } else {
         // the arrow image holds both arrows side by side; each half is clipped out
         int halfArrow = this.arrowImage.getWidth() / 2;
         int arrowHeight = this.arrowImage.getHeight();
         int arrowX = textX - 5 - this.shakeOffsets[this.shakeIndex] - halfArrow;
         int arrowY = y + (height >> 1) - arrowHeight / 2;
         // Each clip exposes half the arrow image: the left half for the left arrow, while for the
         // right arrow the image is shifted left by halfArrow so its right half falls inside the
         // clip.
         g.setClip(arrowX, arrowY, halfArrow, arrowHeight);
         g.drawImage(this.arrowImage, arrowX, arrowY, Graphics.LEFT | Graphics.TOP);
         arrowX = textX + textWidth + 5 + this.shakeOffsets[this.shakeIndex];
         g.setClip(arrowX, arrowY, halfArrow, arrowHeight);
         g.drawImage(this.arrowImage, arrowX - halfArrow, arrowY, Graphics.LEFT | Graphics.TOP);
         // Restoring the full-screen clip keeps later drawing from being cut to the last arrow's
         // area.
         g.setClip(0, 0, GameLoopCanvas.SCREEN_WIDTH, GameLoopCanvas.SCREEN_HEIGHT);
      }

      // While shakeTimer is 2 or more, the selected label is left to the wave in paintMenu;
      // unselected labels are always drawn here.
      if (!selected || this.shakeTimer < 2) {
         g.setColor(0xffffff);
         g.drawString(text, textX + 1, textY + 1, Graphics.LEFT | Graphics.TOP);
         g.setColor(selected ? 0xbf0000 : 0);
         g.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
      }

   }

   /**
    * True only when the clip origin equals the menu's top-left corner; the clip size is not
    * checked.
    */
   boolean isClipAtMenu(Graphics g) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      return clipX == this.menuX && clipY == this.menuY;
   }
}
