/*
 * Shows a scrollable table of names, scores and ranks, then returns to the previous canvas on its
 * command or on any key but up and down. Rows are counted up to the first empty name, and rank is
 * the row index plus one, so the arrays are read in ranked order.
 */
package Master;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreBoardCanvas extends Canvas implements CommandListener {
	private int scrollOffset = 0;
	private int rowCount = 0;
	private String[] names = null;
	private int[] scores = null;
	private GameLoopCanvas previous = null;
	private Font font = null;

	public ScoreBoardCanvas(String[] names, int[] scores, GameLoopCanvas prev) {
		this.names = names;
		this.scores = scores;
		this.rowCount = 0;
		// Counting stops at the first empty name, so blank entries after it are not shown.
		for (int i = 0; i < names.length && names[i].length() > 0; i++) {
			this.rowCount++;
		}
		this.previous = prev;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_MEDIUM);
		addCommand(new Command("确定", Command.STOP, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		CatMID.getDisplay().setCurrent(this.previous);
	}

	protected void paint(Graphics g) {
		int x = 0, y = 0, width = GameLoopCanvas.SCREEN_WIDTH, height = GameLoopCanvas.SCREEN_HEIGHT;
		// Column starts: with width 240, scores are at 96 and ranks at 96 + 72 + 10 = 178.
		int x2 = (width * 2) / 5, x3 = x2 + ((width - x2) / 2) + 10;
		int rowHeight = this.font.getHeight() + 1;
		int colors[] = { 0xEFEFFF, 0xFFFFEF };
		g.setFont(this.font);

		g.setColor(0xA6E6FF);
		g.fillRect(x, y, width, rowHeight);
		g.setColor(0x000000);
		g.drawString("姓名", x + 4, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("积分", x2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString("排名", x3, y + 1, Graphics.TOP | Graphics.LEFT);

		y += rowHeight;
		int row = 0;
		// Drawing starts at scrollOffset and stops once the next row would start at or below the
		// bottom edge.
		for (row = this.scrollOffset; row < this.rowCount; row++) {
			g.setColor(colors[row % 2]); // 交替色
			g.fillRect(x, y, width, rowHeight);
			g.setColor(0x000000);
			g.drawString(this.names[row], x + 4, y + 1, Graphics.TOP
					| Graphics.LEFT);

			g.setColor(colors[row % 2]); // 交替色
			g.fillRect(x2 - 2, y, (width - x2 + 2), rowHeight);
			g.setColor(0x000000);
			g.drawString("" + this.scores[row], x2, y + 1, Graphics.TOP
					| Graphics.LEFT);
			g.drawString("" + (row + 1), x3, y + 1, Graphics.TOP
					| Graphics.LEFT);

			y += rowHeight;
			if (y >= height) {
				break;
			}
		}
		// 空白区（白）
		if (y < height) {
			g.setColor(0xFFFFFF);
			g.fillRect(x, y, width, height);
		}
	}

	void scrollUp() {
		if (this.scrollOffset > 0) {
			this.scrollOffset--;
			repaint();
		}
	}

	void scrollDown() {
		int height = getHeight();
		int rowHeight = this.font.getHeight() + 1;
		// limit is the row count minus the rows that fit below the header; e.g. 20 rows, a 200 px
		// height and 20 px rows give 20 - 9 = 11.
		int limit = this.rowCount - ((height - rowHeight) / rowHeight);
		if (this.scrollOffset < limit) {
			this.scrollOffset++;
			repaint();
		}
	}

	protected void keyPressed(int keyCode) {
		if (keyCode == GameLoopCanvas.UP) {
			scrollUp();
		} else if (keyCode == GameLoopCanvas.DOWN) {
			scrollDown();
		} else {
			// Any other key returns to the previous canvas.
			this.previous.showScreen(this.previous);
		}
	}
}
