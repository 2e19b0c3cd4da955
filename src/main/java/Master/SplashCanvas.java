/*
 * Shows one image on a 240 by 240 screen with a countdown, then swaps to a second image with a
 * loading message and hands over to the game through CatMID.startGame. The whole countdown runs
 * inside one update call, which repaints after each tick; key or touch input only shortens it.
 */
package Master;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image splash screen with a countdown until the actual game starts.
 */
public class SplashCanvas extends GameLoopCanvas {

    /** The splash image. */
    private Image splash = null;

    /** Ticks down until we start the game. */
    private int countdown = 10;

    public void update() {
        try {
            // Ten ticks of 500 ms take about five seconds; each tick repaints at once so the
            // number shown follows countdown.
            while (countdown > 0) {
                countdown--;
                Thread.sleep(500);
                repaint();
                serviceRepaints();
            }

            splash = Image.createImage("/st.png");
            repaint();
            serviceRepaints();
        } catch (Exception e) {
        }

        terminate();
        CatMID.startGame();
    }

    public SplashCanvas(CatMID midlet) {
        super(midlet);        
        
        try {
            splash = Image.createImage("/mt.png");

            begin();
        } catch (Exception e) {
        }
    }

    protected void paint(Graphics graphics) {
        // fill the background, use dark blue when ready to start the game.
        int splashBgColor = 0xffffff;
        // Once countdown reaches 0, the background changes colour and the loading text replaces
        // the countdown.
        if (countdown <= 0) {
            splashBgColor = 0x1c5e6c;
        }
        graphics.setColor(splashBgColor);
        graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        if (splash != null) {
            graphics.drawImage(splash, (SCREEN_WIDTH >> 1), (SCREEN_HEIGHT >> 1),
                    Graphics.VCENTER | Graphics.HCENTER);

            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            graphics.setFont(f);
            if (countdown <= 0) {
                drawShadowedText("载入中，请等待....", 11, SCREEN_HEIGHT - f.getHeight() - 2,
                        graphics);
            } else {
                drawShadowedText("按键继续(" + countdown + ")", 4, SCREEN_HEIGHT - f.getHeight()
                        - 2, graphics);
            }
        }
    }

    /**
     * Skips the countdown when a key was pressed.
     */
    protected void keyPressed(int keyCode) {
        // Dropping countdown to 1 leaves one last 500 ms tick in update, after which it loads the
        // second image and moves on; values at or below 1 are left alone.
        if (countdown > 1) {
            countdown = 1;
        }
    }

    protected void pointerPressed(int x, int y) {
    	if (countdown > 1) {
            countdown = 1;
        }
    }

    private void drawShadowedText(String s, int x, int y, Graphics graphics) {
        // The white copy, drawn first and offset one pixel down and right, shows as a shadow under
        // the black text.
        graphics.setColor(0xffffff);
        graphics.drawString(s, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x000000);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
