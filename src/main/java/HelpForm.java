import javax.microedition.lcdui.Form;

// HelpForm: shown by * on screen 11, which no screen of the game sets;
// GameTickTask ticks it while screen 11 is up.
final class HelpForm extends Form {

    public HelpForm() {
        super("Help");
    }

    final void tick() {
    }
}
