/*
 * Asks for a nickname after a round and shows the score passed in. When confirmed, it hands the
 * name and score back to the MainMenu through submitScore.
 */
package Master;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Displays a form with name and score entry.
 */
public class ScoreForm extends Form implements CommandListener {
    private MainMenu menu = null;
    private StringItem scoreItem;
    private TextField nameField;
    private Command okCommand;
    private int score;

    /**
     * Initializes a new score form.
     *
     * @param menu The main menu that receives the entry.
     * @param score The reached score.
     */
    public ScoreForm(MainMenu menu, int score) {
        super("积分");

        this.menu = menu;
        this.score = score;

        try {
            scoreItem = new StringItem("", "您的得分:" + this.score + "分"); 
            
            // The field holds at most 8 characters and starts with the nickname saved last time.
            nameField = new TextField("您的昵称:", LandlordGame.nickname,
                    8, TextField.ANY);

            setCommandListener(this);

            okCommand = new Command("确定", Command.ITEM, 0);
            addCommand(okCommand);
            
            append(this.scoreItem);
            append(this.nameField);
        } catch (Exception e) {
        }

    }

    /** Handles the OK command. */
    public void commandAction(Command c, Displayable d) {
        // okCommand is the only command this form adds; any other command just returns to the menu
        // without recording the score.
        if (c == okCommand) {
        	// The entered name becomes the stored nickname before submitScore runs, so the save
        	// there writes it and the next form starts with it.
        	LandlordGame.nickname = nameField.getString();
        	menu.submitScore(LandlordGame.nickname, score);
        } else {
            menu.showScreen(menu);
        }
    }
}
