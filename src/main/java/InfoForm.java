import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

// InfoForm: talks to the score server (.jad Score-Server) on its own thread. Mode 1 lists the
// global scorecard, mode 0 submits the player name and the race total and shows the answer.
final class InfoForm extends Form implements CommandListener, Runnable {

    IronMaxTriathlon_N40 midlet;

    int mode; //0: submit the score, 1: fetch the global scorecard

    Thread connection; //The request under way or done, null until animate() starts one

    Gauge gauge; //Shown while connecting

    Command backCommand = new Command("Back", Command.BACK, 1);

    public InfoForm(IronMaxTriathlon_N40 game) {
        super("Global Scorecard");
        this.midlet = game;
        addCommand(backCommand);
        setCommandListener(this);
    }

    // Called by GameTickTask while the form is up: starts the request, then moves the gauge
    // until the answer is in.
    final void animate() {
        if (connection == null) {
            deleteAll();
            gauge = new Gauge("Connecting...", false, 10, 0);
            append(gauge);
            connection = new Thread(this);
            connection.start();
        } else if (gauge != null) {
            gauge.setValue((gauge.getValue() + 1) % 11);
        }
    }

    public void run() {
        String answer;

        try {
            String url = midlet.getAppProperty("Score-Server");

            if (mode == 1) {
                url += "scores";
            } else {
                url += "submit?name=" + encode(midlet.playerName) + "&score=" + midlet.gameCanvas.totalScore;
            }

            HttpConnection http = (HttpConnection) Connector.open(url);
            InputStream in = http.openInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();

            for (int c = in.read(); c != -1; c = in.read()) {
                text.write(c);
            }

            in.close();
            http.close();
            answer = new String(text.toByteArray(), "UTF-8");
        } catch (Exception exception) {
            answer = "Connection failed";
        }

        gauge = null;
        deleteAll();
        append(answer);
    }

    // Escapes the name's UTF-8 bytes for the query string.
    private static String encode(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            char c = (char) (bytes[i] & 0xff);

            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                encoded.append(c);
            } else {
                encoded.append('%').append(Integer.toHexString(c + 0x100).substring(1));
            }
        }

        return encoded.toString();
    }

    public void commandAction(Command command, Displayable displayable) {
        connection = null;
        IronMaxTriathlon_N40.screen = 2;
        midlet.display.setCurrent(midlet.menuCanvas);
    }
}
