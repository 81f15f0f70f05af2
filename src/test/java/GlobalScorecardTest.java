/*
 * Runs the game against a score server process on a free local port and checks what the InfoForm
 * shows for the global scorecard, for a submitted race total and for a server that cannot be
 * reached. Each test that needs a server starts its own with startWithServer, and stopServer
 * destroys it after the test. answer ticks the frames that make InfoForm.animate start its request
 * thread, then reads the text that run() puts in place of the gauge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

public class GlobalScorecardTest extends EmulatorTestSupport {

    Process server;

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed before returning so
     * the server process can bind that port, or, in the unreachable test, nothing listens on it.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    // Starts the stand-in score server as the README does, and the game pointed at it.
    String startWithServer() throws Exception {
        int port = freePort();
        // Runs the server source file with the test's own Java runtime and the port as its only
        // argument; inheritIO puts the server's output in the test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
                .inheritIO().start();
        // Tries a connection every 100 ms until the server accepts, failing after 300 tries, about
        // 30 seconds, so the game never sends its request before the server listens.
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", port).close();
                break;
            } catch (java.io.IOException notYet) {
                assertTrue("the score server starts", i < 300);
                Thread.sleep(100);
            }
        }
        // The trailing slash matters because InfoForm.run appends "scores" or "submit?..."
        // directly to this value.
        start("Score-Server: http://localhost:" + port + "/");
        return "http://localhost:" + port + "/";
    }

    @After
    public void stopServer() {
        // server stays null in the unreachable-server test, which starts none.
        if (server != null) {
            server.destroy();
        }
    }

    static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        // The "\\A" delimiter matches only at the start of the input, so next() returns the whole
        // body.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }

    // Ticks while the form connects and returns what it shows then.
    String answer() throws Exception {
        // The form first holds the gauge and run() replaces it with the StringItem from
        // append(String), so the loop waits for that; the ticks let animate start the thread, and
        // the sleep gives the connection time, for up to 500 rounds.
        for (int i = 0; i < 500 && !(midlet.infoForm.size() > 0 && midlet.infoForm.get(0) instanceof StringItem); i++) {
            frames(1);
            Thread.sleep(10);
        }
        return ((StringItem) midlet.infoForm.get(0)).getText();
    }

    void openGlobalScorecard() throws Exception {
        toMainMenu();
        // Four DOWNs from item 0 reach item 4, whose select the test expects to show screen 24;
        // STAR there opens the InfoForm as screen 12.
        press(DOWN, DOWN, DOWN, DOWN, SELECT);
        assertEquals(24, IronMaxTriathlon_N40.screen);
        press(STAR);
        assertEquals(12, IronMaxTriathlon_N40.screen);
        assertEquals(midlet.infoForm, midlet.display.getCurrent());
    }

    @Test
    public void theGlobalScorecardListsWhatTheServerHolds() throws Exception {
        String url = startWithServer();
        get(url + "submit?name=Bo&score=900");
        openGlobalScorecard();
        assertEquals("Bo 900\n", answer());
        // Back runs InfoForm.commandAction, which clears connection so the next visit starts a new
        // request.
        display.commandAction(midlet.infoForm.backCommand, midlet.infoForm);
        settle();
        assertEquals(2, IronMaxTriathlon_N40.screen);
    }

    @Test
    public void theRaceTotalIsSubmittedWithThePlayerName() throws Exception {
        String url = startWithServer();
        raceToSubmitPrompt();
        // STAR on the submit prompt sets submittingScore, so OK in ScoreForm hands over to
        // InfoForm in mode 0 instead of changing the top five.
        press(STAR);
        assertTrue(midlet.menuCanvas.submittingScore);
        assertEquals(midlet.scoreForm, midlet.display.getCurrent());
        // InfoForm.encode sends the space as %20 and the server decodes it, so both the answer and
        // the list show the name as typed.
        midlet.scoreForm.nameField.setString("Cy Dee");
        display.commandAction(midlet.scoreForm.okCommand, midlet.scoreForm);
        settle();
        assertEquals(12, IronMaxTriathlon_N40.screen);
        int total = midlet.gameCanvas.totalScore;
        assertEquals("Cy Dee " + total + " submitted\n", answer());
        assertEquals("Cy Dee " + total + "\n", get(url + "scores"));
    }

    @Test
    public void anUnreachableServerShowsThatTheConnectionFailedAndBackReturns() throws Exception {
        // Nothing listens on the fresh port, so the request fails and run() shows "Connection
        // failed".
        start("Score-Server: http://localhost:" + freePort() + "/");
        openGlobalScorecard();
        assertEquals("Connection failed", answer());
        display.commandAction(midlet.infoForm.backCommand, midlet.infoForm);
        settle();
        assertEquals(2, IronMaxTriathlon_N40.screen);
        assertEquals(midlet.menuCanvas, midlet.display.getCurrent());
    }
}
