import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// ScoreForm: asks for the player name after a race. OK enters the name and the race total
// in the top five, or hands on to the online submission when the score is being submitted.
final class ScoreForm extends Form implements CommandListener {

    IronMaxTriathlon_N40 midlet;

    TextField nameField;

    Command okCommand = new Command("OK", Command.OK, 1);

    Command backCommand = new Command("Back", Command.BACK, 1);

    public ScoreForm(IronMaxTriathlon_N40 game) {
        super("Top Score");
        this.midlet = game;
        nameField = new TextField("Name", game.playerName, 10, TextField.ANY);
        append(nameField);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        MenuCanvas menu = midlet.menuCanvas;

        if (command == okCommand) {
            midlet.playerName = nameField.getString();

            if (menu.submittingScore) {
                midlet.infoForm.mode = 0;
                IronMaxTriathlon_N40.screen = 12;
                midlet.display.setCurrent(midlet.infoForm);
                return;
            }

            // The first of the top five whose score is not lower gives its place to the race
            for (int i = 0; i < 5; i++) {
                if (menu.scores[5] <= menu.scores[i]) {
                    for (int j = 4; j > i; j--) {
                        menu.scoreNames[j] = menu.scoreNames[j - 1];
                        menu.scores[j] = menu.scores[j - 1];
                    }

                    menu.scoreNames[i] = midlet.playerName;
                    menu.scores[i] = menu.scores[5];
                    break;
                }
            }
        }

        IronMaxTriathlon_N40.screen = 2;
        midlet.display.setCurrent(menu);
    }
}
