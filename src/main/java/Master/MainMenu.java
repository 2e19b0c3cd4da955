/*
 * Runs the main screen of a card game on a 240 by 240 canvas. While no round is running it shows
 * the menu, and it sends keys, soft-key commands and touches either to the menu or to the
 * LandlordGame. It draws the game first and puts the pause message and the menu on top. When a
 * round ends, update collects the score and opens a ScoreForm, whose entry comes back through
 * submitScore into a ten-entry high-score table. The constructor reads that table and the stored
 * nickname from a record store, and they are written back whenever the ranking is shown or the app
 * exits.
 */
package Master;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Manages the main menu. Controls the game flow and does basic graphic drawing
 * before and after the game has begun.
 */
public class MainMenu extends GameLoopCanvas implements CommandListener {
    /** Identifier of new menu item. */
    public final static int ITEM_NEW_GAME = 1;

    /** Identifier of help menu item. */
    public final static int ITEM_HELP = 2;

    /** Identifier of ranking menu item. */
    public final static int ITEM_RANKING = 3;

    /** Identifier of exit menu item. */
    public final static int ITEM_EXIT = 4;

    /** Names of the four menu entries. */
    private String menuLabels[] = new String[] {"\u65b0\u6e38\u620f","\u5e2e\u52a9","\u6392\u884c\u699c","\u9000\u51fa"};

    /** Keycodes forwarded to the game, by index. */
    private int keyCodes[] =
        new int[] { LEFT, RIGHT, UP, DOWN };

    /** Latest score. Needed when a new high score is reached. */
    private int score = 0;
    
    /**
     * Name of the record store, which holds one record: the stored nickname followed by ten name
     * and score pairs.
     */
    private final String storeName = "ppup";
    private LandlordGame game;
    
    /**
     * Ten-entry table kept in descending score order next to names; insertScore shifts both arrays
     * together so index i always pairs a name with its score.
     */
    private int scores[] = new int[] {0,0,0,0,0,  0,0,0,0,0};
    /**
     * An empty name marks a free slot; insertScore fills the first free slot it reaches.
     */
    private String names[] = new String[] {"","","","","",  "","","","",""};

    // some strings used multiple times

    private static final String PLAY_GAME_ITEM_TEXT = "新游戏";
    /**
     * Shown as menu entry 0 while the game reports itself active; choosing it still reaches
     * handleMenuAction as ITEM_NEW_GAME, which then ends the running game.
     */
    private static final String NO_PLAY_GAME_ITEM_TEXT = "不玩了";

    /**
     * Initializes the main menu (should only be called once).
     */
    public MainMenu(CatMID midlet) {
        super(midlet);
        try {
            // Records are loaded before the menu and game are built, so the table and stored
            // nickname are ready before any screen uses them.
            loadRecords();
            menu = new Menu(menuLabels, false, 0);
            
            frameDelay = 60;
           
            game = new LandlordGame();
            // This single command is turned into a soft-key press by commandAction.
            addCommand(new Command("菜单", Command.ITEM, 0));
            setCommandListener(this);
            
        } catch (Exception e1) {
        }
    }

    /** Forwards the menu command as a soft key press, depending on whether the menu is active. */
    public void commandAction(Command command, Displayable displayable) {
        // Sends SOFT_KEY_RIGHT while the menu is active and SOFT_KEY_LEFT otherwise, each as a full
        // press and release, so the command takes the same path as the corner icons in
        // pointerPressed.
        if (menu.isActive()) {
            keyPressed(SOFT_KEY_RIGHT);
            this.keyReleased(SOFT_KEY_RIGHT);
        } else {
            keyPressed(SOFT_KEY_LEFT);
            this.keyReleased(SOFT_KEY_LEFT);
        }
    }

    /** Repaints the whole screen immediately if requested. */
    void refresh(boolean redraw) {
        if (!redraw) {
            return;
        }
        // Forces a synchronous paint of the whole 240 by 240 area; with redraw false nothing is
        // painted.
        repaint(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        serviceRepaints();
    }

    protected void update() {    	
        // While the menu is active the game engine is not advanced at all.
        if (menu.isActive()) {
            return;
        }

        // Iterate game engine for one round. Update() returns true if game is over.

        if (game.update(this)) {
            // the game is over.
            // start showing the menu again and collect the score.
        	reset();

            // The score is read after reset and handed to ScoreForm, which calls submitScore once
            // the player confirms a name.
            score = game.getScore();
          
            showScreen(new ScoreForm(this, score));
        }
    }

    /**
     * Paints the menu.
     *
     * @param graphics
     *            Graphics context for drawing.
     */
    protected void paint(Graphics graphics) {
        if (!menu.isClipAtMenu(graphics)) {
            // (menu is only visible if game is not running)
            game.draw(graphics);
        }
        // paused
        if (state == STATE_PAUSED) {
            game.drawCenterMessage("暂停中", graphics);
        }

        // The superclass paint runs last, so whatever it draws lands over the game and the pause
        // text.
        super.paint(graphics);
    }
    
    private void showHelp()
    {
    	showScreen(new HelpForm(this, "", "【描述】" +
        	"\n斗地主扑克游戏的手机版本。" +
        	"\n【规则】" +
        	"\n该游戏由三个人玩，用一副牌，留三张底牌。叫牌时的分数高，赢的多，输的也多。叫最大分的为地主，地主为一方（可拿底牌）。其余两家为另一方。双方对战。先出完牌的一方获胜。火箭（双王）是最大的牌。炸弹指四张同数值牌。除火箭和比自己大的炸弹外。比其它牌型都大。对一般牌型而言，只有当牌型相同和总张数相同的牌。才可比较大小。其中像三带一手（数值相同的三张牌+一张单牌或一对牌），飞机带翅膀（三顺+同数量的一手牌，例如：333444+69或333444555+667799）组合牌型。只要比较其牌数最多牌值就行。只要比当前出的牌的牌大的牌才能出" +
        	 "\n【操作】\n点击左下方图标弹出游戏菜单。单击即可选中要出的牌，点击出即可出牌。" +
        	 "\n【提示】\n获取游戏攻略，查找更多信息请用手机访问：http://wap.game.example"+
        	 "\n【客服】\n电话：000-00000000." +
        	 "\nE-MAIL:service@game.example"));
    }

    protected void pointerPressed(int x, int y) {
    	
		// Entry 0 is relabelled before the menu sees the touch, so it reads as the start label
		// when no game is active and the stop label while one is.
		menuLabels[0] = game.isActive() ? NO_PLAY_GAME_ITEM_TEXT : PLAY_GAME_ITEM_TEXT;
    	
    	// Two 16 by 16 icons sit in the bottom corners: the left one acts as SOFT_KEY_LEFT and the
    	// right one as SOFT_KEY_RIGHT, the same codes commandAction sends.
    	int iconY = 224;
    	if(isInside(0, iconY, 16, 16, x, y))
    	{
    		//虚拟按键:菜单
    		keyPressed(SOFT_KEY_LEFT);
    		this.keyReleased(SOFT_KEY_LEFT);
    	}    	
    	else if(isInside(224, iconY, 16, 16, x, y))
    	{
    		keyPressed(SOFT_KEY_RIGHT);
    		this.keyReleased(SOFT_KEY_RIGHT);
    	}    	
    	else
    	{
	        // handlePointer returns a menu item identifier, or 0 when the menu did not take the
	        // touch; only then does the game receive it.
	        int cmd = handlePointer(x, y);
	        handleMenuAction(cmd);
	        // If command is zero, do game-specific (pointer-based) handling.
	        if (cmd == 0) {
	            game.handlePointer(x, y);
	            refresh(true);
	        }
	    }
    }

    /**
     * Handles the menu actions (selected Menu items or SoftKeys).
     *
     * <p>Must be called by keyPressed before "native" key processing.</p>
     *
     * @param action
     *            The identifier returned from <code>handleKey()</code>
     *            or <code>handlePointer()</code>.
     */
    private void handleMenuAction(int action) {
        switch (action) {
        case MainMenu.ITEM_NEW_GAME :
            // no game running
            if (state == STATE_IDLE) {
            	// With no game running, the round starts after a 300 ms wait spun on the system
            	// clock; in any other state the same item ends the running game through finish.
            	reset();
            	
            	long ticker = System.currentTimeMillis();
    			long waitms = 300;
    			long end = ticker + waitms;
    			
    			while (end > ticker) {
    				ticker = System.currentTimeMillis();
    			}
            	
                game.startRound(true, false);
                begin();
            } else {
                game.finish();
            }
            break;
        case MainMenu.ITEM_HELP :
        	showHelp();
            break;
        case MainMenu.ITEM_RANKING :
        	// A null name makes submitScore skip the insertion, so this only saves the table and
        	// shows the scoreboard.
        	submitScore(null, 0);
            break;
        case MainMenu.ITEM_EXIT :
        	// The table is written before quitting so the latest ranking is kept for the next
        	// launch.
        	saveRecords();
        	CatMID.quit();
            break;
        }
    }

    /**
     * Handles key presses (called by the LCDUI system and forwarded from Canvas).
     *
     * @param keyCode
     *            Key's scancode.
     * @see #paint
     */
    protected void keyPressed(int keyCode) {
		// Same relabelling as in pointerPressed, since both input paths reach the menu.
		menuLabels[0] = game.isActive() ? NO_PLAY_GAME_ITEM_TEXT : PLAY_GAME_ITEM_TEXT;
    	
        int cmd = handleKey(keyCode);
        handleMenuAction(cmd);
        
        // If command is zero, do game-specific (key-based) handling.
        if (cmd != 0) {
            // A nonzero identifier means the menu took the key, so the game must not see it as
            // well.
            return;
        }
        switch (keyCode) {
        // SOFT_KEY_RIGHT starts a round straight from the no-game state, without the wait used by the
        // menu item; in other states it only repaints.
        case SOFT_KEY_RIGHT :
            switch (state) {
            // no game running
            case STATE_IDLE :
                game.startRound(true, false);
                begin();
                break;
            }
            repaint();
            break;
        default :
            // ask all the keycodes if they get pressed
            for (int i = 0; i < keyCodes.length; i++) {
                // The game receives the index of the matching entry in keyCodes, not the raw code;
                // a key with no match never reaches it but still triggers a repaint.
                if (keyCodes[i] == keyCode) {
                    game.handleKey(i);
                    break;
                }
            }
            refresh(true);
            break;
        }
    }
    
    public void submitScore(String name, int score)
    {
    	// A null name skips insertion and only saves and shows the table; an empty name is
    	// replaced with a default name before insertion.
    	if (name != null) {
    		if(name.length() == 0)
    		{
    			name = "玩家";
    		}
    		
            insertScore(score, name);
        }
    	
    	saveRecords();
        
        showScreen(new ScoreBoardCanvas(names, scores, this));
    }
    
    /**
     * Places the score at the first slot whose score it ties or beats, or in the first free slot,
     * and returns that rank from 0 to 9, or -1 when all ten are taken and higher. For example,
     * with 50 and 30 in slots 0 and 1, inserting 40 fails at slot 0, wins slot 1, pushes 30 to
     * slot 2 and returns 1.
     */
    private byte insertScore(int nScore, String szName)
    {
    	byte bRank = 0;
    	
    	for(byte i = 0; i < 10; ++i)
    	{
    		if(names[i].length() == 0)
    		{
    			scores[i] = nScore;
    			names[i] = szName;
    			
    			bRank = i;
    			break;
    		}
    		else if(nScore >= scores[i])
    		{
    			// Shifting from the bottom up moves each entry down one place before it could be
    			// overwritten; the old slot 9 entry falls off the table.
    			for(int j = 9; j > i; --j)
        		{
    				scores[j] = scores[j - 1];
        			names[j] = names[j - 1];	
        		}
    			
    			scores[i] = nScore;
    			names[i] = szName;
    			
    			bRank = i;
    			break;
    		}
    		else if(i == 9)
    		{
    			bRank = -1;
    			break;
    		}
    	}
    	
    	return bRank;
    }
    
    /**
     * Reads the first record with a nonzero size and stops. Its layout must match saveRecords: the
     * nickname string, then ten name and score pairs in table order.
     */
    void loadRecords() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            // Record IDs start at 1, so every ID below the next one to be assigned is tried.
            int recordCount = store.getNextRecordID();

            for (int i = 1; i < recordCount; i++) {
                if (store.getRecordSize(i) > 0) {
                    byte[] prefsData = store.getRecord(i);
                    if (prefsData != null) {
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                prefsData, 0, prefsData.length);
                        DataInputStream dais = new DataInputStream(bais);
                        // A record that ends early keeps the entries already read, and the
                        // remaining slots stay at their previous values.
                        try {
                            LandlordGame.nickname = dais.readUTF();
                            
                            for(int j = 0; j < 10; ++j)
                            {
                            	names[j] = dais.readUTF();
                            	scores[j] = dais.readInt();
                            }
                        } catch (Exception ioe2) {
                            
                        }
                        dais.close();
                        break;
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception rse2) {
        }
    }
    
    /**
     * Serializes the nickname and table into a buffer, deletes the whole store, then recreates it
     * with that buffer as its only record, which is the record loadRecords reads back.
     */
    void saveRecords() {
        RecordStore store = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream daos = new DataOutputStream(baos);
        try {
            try {
                daos.writeUTF(LandlordGame.nickname);
                
                for(byte i = 0; i < 10; ++i)
                {
                	daos.writeUTF(names[i]);
                	daos.writeInt(scores[i]);
                }
                
                // On first run the store does not exist yet and deleting it throws; the inner
                // catch absorbs that so the store is still created and written.
                RecordStore.deleteRecordStore(storeName);
            } catch (Exception ioe2) {
            }
            daos.close();
            byte[] prefsData = baos.toByteArray();

            store = RecordStore.openRecordStore(storeName, true);

            store.addRecord(prefsData, 0, prefsData.length);

            store.closeRecordStore();
        } catch (Exception rse2) {
        }
    }

}
