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
			// The start screen is only shown when no game canvas exists yet, so a resume after
			// pause keeps the current game on screen.
			GameLoopCanvas w = new SplashCanvas(this);
			w.showScreen(w);
		}
	}

	static Display getDisplay() {
		return Display.getDisplay(CatMID.app);
	}

	static void startGame() {
		currentCanvas = new MainMenu(app);
		GameLoopCanvas w = (GameLoopCanvas) currentCanvas;
		w.showScreen(w);
	}

	public void pauseApp() {
		// Before startGame runs there is no game screen to pause yet.
		if (currentCanvas == null) {
			return;
		}
		GameLoopCanvas w = (GameLoopCanvas) currentCanvas;
		w.pause();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		GameLoopCanvas w = (GameLoopCanvas) currentCanvas;
		w.terminate();
		// The midlet reference is cleared last because destroyApp and notifyDestroyed still need
		// it.
		app.destroyApp(true);
		app.notifyDestroyed();
		app = null;
	}
}
