/*
 * Abstract game canvas whose constructor starts a thread that runs a frame loop driven by a byte
 * state. While the state is running, the loop calls the subclass update each frame, or only
 * animates the menu when one is active; in other states it just sleeps. Input goes to the menu,
 * which forces running while open and restores the earlier state when it closes. Setting the state
 * to exit ends the loop.
 */
package Master;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoopCanvas extends Canvas implements Runnable {
	protected Thread thread = null;
	public static final byte STATE_IDLE = 0x0, STATE_RUNNING = 0x1,
			STATE_PAUSED = 0x2, STATE_MENU = 0x3, STATE_OVER = 0x4,
			STATE_EXIT = 0x5;

	public static final int SCREEN_WIDTH = 240, SCREEN_HEIGHT = 240;

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			FIRE = -5;
	public static final int SOFT_KEY_RIGHT = 22, SOFT_KEY_LEFT = 21;

	protected byte state = STATE_IDLE;

	/**
	 * State to restore once the menu closes; STATE_EXIT here means nothing is pending.
	 */
	protected byte pendingState = STATE_EXIT;
	// 帧间隔（毫秒）
	protected int frameDelay = 50;
	private long timestamp = 0;
	protected Menu menu;
	protected MIDlet midlet;
	private boolean redraw = false;

	public GameLoopCanvas(MIDlet game) {
		midlet = game;
		// The loop starts at once but only sleeps while the state stays idle, so update is not
		// called until begin sets running.
		thread = new Thread(this);
		thread.start();
	}

	byte getState() {
		return state;
	}

	void setFrameDelay(int v) {
		frameDelay = v;
	}

	protected abstract void update();

	void showScreen(Displayable d) {
		Display.getDisplay(midlet).setCurrent(d);
	}

	public void run() {
		long time = System.currentTimeMillis();
		while (state != STATE_EXIT) {
			try {

				if (state != STATE_RUNNING) {
					redraw = false;
					if (frameDelay > 0) {
						Thread.sleep(frameDelay);
					} else {
						Thread.sleep(50);
					}
					continue;
				}
				if (menu == null || !menu.isActive()) {
					update();
				} else {
					menu.advanceShake();
					repaint(menu.menuX, menu.menuY, menu.menuX
							+ menu.menuWidth, menu.menuY + menu.menuHeight);
				}
				if (frameDelay > 0) {
					long now = System.currentTimeMillis();
					// Sleeps only the rest of the frame: with a 50 ms delay and 20 ms spent, it
					// sleeps 30 ms; an overrun frame does not sleep at all.
					if (now - time < frameDelay) {
						Thread.sleep(frameDelay - (now - time));
					}
					time = System.currentTimeMillis();
				} else {
					// A zero or negative delay ends the loop after one running frame.
					state = STATE_EXIT;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		redraw = false;
		this.thread = null;
	}

	boolean begin() {
		if (state != STATE_IDLE) {
			return false;
		}
		state = STATE_RUNNING;
		return true;
	}

	protected void paint(Graphics g) {
		if (menu != null) {
			menu.paintMenu(g, state);
		}
	}

	protected int handleKey(int keyCode) {
		if (menu == null) {
			return 0;
		}
		int cmd = menu.handleKey(keyCode);
		if (menu.isActive()) {
			if (state != STATE_RUNNING) {
				// Remember the state from before the menu opened, then force running so the loop
				// animates the menu even from idle or paused.
				pendingState = state;
				if (state == STATE_IDLE) {
					begin();
				} else {
					resume();
				}
			}
		} else if (pendingState != STATE_EXIT) {
			// The menu has just closed: reset or pause from the forced running state back to the
			// remembered one.
			switch (pendingState) {
			case STATE_IDLE:
				reset();
				break;
			case STATE_PAUSED:
				pause();
				break;
			}
			pendingState = STATE_EXIT;
		}
		if (cmd != 0) {
			// A result of -1, or a menu that is now closed, repaints the whole screen; otherwise
			// only the menu area.
			if (cmd == -1 || !menu.isActive()) {
				repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			} else {
				repaint(menu.menuX, menu.menuY, menu.menuX
						+ menu.menuWidth, menu.menuY + menu.menuHeight);
			}
		}
		return cmd;
	}

	protected int handlePointer(int x, int y) {
		if (menu == null) {
			return 0;
		}
		int cmd = menu.handlePointer(x, y);
		if (menu.isActive()) {
			if (state != STATE_RUNNING) {
				pendingState = state;
				if (state == STATE_IDLE) {
					begin();
				} else {
					resume();
				}
			}
		} else if (pendingState != STATE_EXIT) {
			switch (pendingState) {
			case STATE_IDLE:
				reset();
				break;
			case STATE_PAUSED:
				pause();
				break;
			}
			pendingState = STATE_EXIT;
		}
		if (cmd != 0) {
			if (cmd == -1 || !menu.isActive()) {
				repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			} else {
				repaint(menu.menuX, menu.menuY, menu.menuX
						+ menu.menuWidth, menu.menuY + menu.menuHeight);
			}
		}
		return cmd;
	}

	/**
	 * Allowed moves: idle only from running or paused, paused only from running, menu only from
	 * idle, over only from paused; running, exit and any unlisted value always pass.
	 */
	boolean canTransition(byte newState) {
		switch (newState) {
		case STATE_IDLE:
			if (state != STATE_RUNNING && state != STATE_PAUSED) {
				return false;
			}
			break;
		case STATE_PAUSED:
			if (state != STATE_RUNNING) {
				return false;
			}
			break;
		case STATE_RUNNING:
			break;
		case STATE_MENU:
			if (state != STATE_IDLE) {
				return false;
			}
			break;
		case STATE_OVER:
			if (state != STATE_PAUSED) {
				return false;
			}
			break;
		}
		return true;
	}

	boolean resume() {
		if (state != STATE_PAUSED) {
			return false;
		}
		state = STATE_RUNNING;
		return true;
	}

	boolean reset() {
		if (state == STATE_IDLE) {
			return false;
		}
		state = STATE_IDLE;
		redraw = true;
		return true;
	}

	boolean pause() {
		if (state != STATE_RUNNING) {
			return false;
		}

		state = STATE_PAUSED;
		redraw = true;
		return true;

	}

	void terminate() {
		state = STATE_EXIT;
	}

	protected void hideNotify() {
		pause();
	}

	protected void showNotify() {
		resume();
	}

	protected static boolean isInside(int ax, int ay, int w, int h, int px,
			int py) {
		// Edges are inclusive, so a box at 10 with width 20 accepts 10 through 30.
		if (px >= ax && py >= ay && px <= ax + w && py <= ay + h) {
			return true;
		}
		return false;
	}
}
