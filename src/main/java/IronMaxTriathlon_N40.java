import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

// IronMaxTriathlon_N40: the MIDlet. Builds the canvases, the forms and the resources once,
// reads the stored scores and starts the timer that drives the screens.
public final class IronMaxTriathlon_N40 extends MIDlet {

    static int screen; //The screen MenuCanvas draws, 0: loading screen

    Display display;

    Font font;

    int width; //Full screen canvas width

    int height; //Full screen canvas height

    MenuCanvas menuCanvas;

    TriathlonCanvas gameCanvas;

    GameTickTask tick;

    Timer timer;

    GameResources resources;

    InfoForm infoForm;

    HelpForm helpForm;

    ScoreForm scoreForm;

    String playerName = "";

    public void startApp() {
        if (menuCanvas == null) {
            display = Display.getDisplay(this);
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            menuCanvas = new MenuCanvas(this);
            width = menuCanvas.getWidth();
            height = menuCanvas.getHeight();
            gameCanvas = new TriathlonCanvas(this);
            resources = new GameResources(this);
            menuCanvas.loadScores(resources.loadScoreData());
            scoreForm = new ScoreForm(this);
            infoForm = new InfoForm(this);
            helpForm = new HelpForm();
            tick = new GameTickTask(this);
            timer = new Timer();
            timer.schedule(tick, 100, 100);
            display.setCurrent(menuCanvas);
        }
    }

    public void pauseApp() {
    }

    // Stops the timer; called on Exit before notifyDestroyed.
    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }
}
