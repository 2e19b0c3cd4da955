/*
 * MIDlet entry point: startApp shows a splash canvas on first start, startGame later swaps in the
 * main menu canvas held in a static field, and pause and quit forward to that canvas before the
 * MIDlet is destroyed.
 */
package Master;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {
	static CatMID app;
	static MainMenu currentCanvas = null;

	public CatMID() {
		app = this;
	}

	public void startApp() {
		if (currentCanvas == null) {
			GameLoopCanvas w = new SplashCanvas(this);
			w.showScreen(w);
		}
	}

	static Display getDisplay() {
		return Display.getDisplay(CatMID.app);
	}

	static void startGame() {
		currentCanvas = new MainMenu(app);
		currentCanvas.showScreen(currentCanvas);
	}

	public void pauseApp() {
		// Before startGame runs there is no game screen to pause yet.
		if (currentCanvas == null) {
			return;
		}
		currentCanvas.pause();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		currentCanvas.terminate();
		app.destroyApp(true);
		app.notifyDestroyed();
		app = null;
	}
}
