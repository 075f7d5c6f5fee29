/*
 * High-score name form: any command stores the typed name with the game's current score, clears
 * the field, saves the table, sets game state 2 and shows the canvas again.
 */
package galrotix;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener
{
    private GameCanvas game;
    private TextField nameField;
    private Command saveCommand;
    
    public NameEntryForm(final GameCanvas game) {
        super("\u606d\u559c\u8fdb\u5165\u524d\u4e94\u540d");
        this.game = game;
        // The name is capped at 3 characters.
        this.nameField = new TextField("\u8f93\u5165\u59d3\u540d", "", 3, TextField.ANY);
        this.saveCommand = new Command("\u4fdd\u5b58", Command.SCREEN, 1);
        this.addCommand(this.saveCommand);
        this.append(this.nameField);
        this.setCommandListener(this);
    }
    
    public void commandAction(final Command c, final Displayable d) {
        // Every command lands here because c is not checked, and an empty name is stored as it is.
        this.game.getHighScores().addEntry(this.nameField.getString(), this.game.getScore());
        this.nameField.setString("");
        this.game.saveHighScores();
        this.game.setState(2);
        this.game.showCanvas();
    }
}
