/*
 * Shows a titled form with one text item and a single command that puts the screen given at
 * construction back on the display.
 */
package Master;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Displays a help text with a command that returns to the previous screen.
 */
public class HelpForm extends Form implements CommandListener {
    /**
     * Screen restored by commandAction; the form keeps no other link to its caller.
     */
    private Displayable returnTo;
    private StringItem textItem;

    /**
     * Initializes a new help form.
     *
     * @param returnTo The screen shown when the form is closed.
     * @param caption The label of the text.
     * @param text The help text.
     */
    public HelpForm(Displayable returnTo, String caption, String text) {
        super("帮助");

        this.returnTo = returnTo;

        try {
            addText(caption, text);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers the form as its own listener before adding the command, so the command's events
     * reach commandAction.
     */
    private void addText(String head, String description) throws Exception {
        textItem = new StringItem(head, description);

        setCommandListener(this);
        addCommand(new Command("了解", Command.ITEM, 1));
        
        append(this.textItem);
    }

    /** Returns to the previous screen. */
    public void commandAction(Command c, Displayable d) { 
    	// Any command returns to the saved screen, since the form adds only one.
    	CatMID.getDisplay().setCurrent(returnTo);
    }
}
