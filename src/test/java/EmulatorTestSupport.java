import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the game in MicroEmulator's headless mode, as the emulator starts it from the .jad's
// attributes, with the timer stopped: the test advances the frames and presses the keys.
abstract class EmulatorTestSupport {

    /**
     * Key codes as MIDP's Canvas gives them: 53 is KEY_NUM5, 42 KEY_STAR and 35 KEY_POUND.
     * Elsewhere a digit key is pressed as 48 plus the digit.
     */
    static final int SELECT = 53, STAR = 42, HASH = 35, UP = -1, DOWN = -2;

    IronMaxTriathlon_N40 midlet;

    DisplayAccess display;

    // Starts the MIDlet with the .jad's attributes, each of the given lines replacing the one of its name.
    void start(String... jadLines) throws Exception {
        List<String> jad = new ArrayList<String>(Files.readAllLines(Paths.get("src/main/jad/IronMaxTriathlon.jad")));
        for (String line : jadLines) {
            // The name keeps its colon, so "Score-Server:" matches only that attribute. A line
            // without a colon gives an empty name and replaces every line. A name not in the .jad
            // adds nothing.
            String name = line.substring(0, line.indexOf(':') + 1);
            for (int i = 0; i < jad.size(); i++) {
                if (jad.get(i).startsWith(name)) {
                    jad.set(i, line);
                }
            }
        }
        File file = File.createTempFile("triathlon", ".jad");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        for (String line : jad) {
            writer.write(line + "\n");
        }
        writer.close();

        // screen is static, so it keeps the last MIDlet's value when a test starts the game twice
        // in one JVM.
        IronMaxTriathlon_N40.screen = 0; // a new start of the phone's VM
        // After a restart the old MIDlet can still be current, so only a different instance counts
        // as started.
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "--resizableDevice", "128", "160",
                "IronMaxTriathlon_N40", "--propertiesjad", file.getPath()});
        long end = System.currentTimeMillis() + 10000;
        midlet = null;
        // Ready means the display shows the menu canvas, not only that the MIDlet object exists.
        // Ten seconds at most.
        while (midlet == null || midlet.display == null || midlet.display.getCurrent() != midlet.menuCanvas) {
            assertTrue("the MIDlet starts", System.currentTimeMillis() < end);
            Thread.sleep(10);
            if (MIDletBridge.getCurrentMIDlet() instanceof IronMaxTriathlon_N40 && MIDletBridge.getCurrentMIDlet() != before) {
                midlet = (IronMaxTriathlon_N40) MIDletBridge.getCurrentMIDlet();
            }
        }
        // Stops the scheduled ticks, so the game moves only when frames() or assertEnds() runs a
        // tick.
        midlet.tick.cancel();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        settle();
    }

    @Before
    public void clearRecordStores() {
        // With "--rms file" the record stores are kept here, so every test starts with no saved
        // scores or name.
        deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
    }

    static void deleteAll(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file or a missing folder, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        file.delete();
    }

    @After
    public void stop() {
        // After assertEnds the game has already gone, so it is not destroyed twice.
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.destroyApp(true);
        }
    }

    // Waits until the emulator's event thread has handled what is queued, the repaints too.
    void settle() throws InterruptedException {
        // Two rounds, so that work queued by the first round's callbacks and repaints is handled
        // as well.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // Fails after five seconds rather than hanging the build.
            assertTrue(done.await(5, TimeUnit.SECONDS));
            display.serviceRepaints();
        }
    }

    void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display.keyPressed(key);
            // Each key is released before the next is pressed. The game sees them one at a time.
            display.keyReleased(key);
            settle();
        }
    }

    // One timer tick, as the timer runs it.
    void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            midlet.tick.run();
            settle();
        }
    }

    // Ticks until the game has ended and the emulator's launcher has taken its place.
    void assertEnds() throws InterruptedException {
        midlet.tick.run();
        // Waits at most 500 × 10 ms, about five seconds, for the emulator to drop the game.
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(10);
        }
        assertTrue("the game ends", MIDletBridge.getCurrentMIDlet() != midlet);
    }

    // Ticks until the screen is the given one; fails after the given number of frames.
    void framesUntilScreen(int screen, int most) throws InterruptedException {
        for (int i = 0; i < most && IronMaxTriathlon_N40.screen != screen; i++) {
            frames(1);
        }
        assertEquals(screen, IronMaxTriathlon_N40.screen);
    }

    // From the start: the loading bar fills, the intro shows and select leads to the main menu.
    void toMainMenu() throws InterruptedException {
        framesUntilScreen(1, 50);
        press(SELECT);
        assertEquals(2, IronMaxTriathlon_N40.screen);
    }

    // From the start: the intro, Start Game in the main menu, the story, and on to the race.
    void startRace() throws InterruptedException {
        toMainMenu();
        // The menu's first item is Start Game. Up wraps, so this ends wherever the menu starts.
        while (midlet.menuCanvas.menuIndex != 0) {
            press(UP);
        }
        press(SELECT);
        framesUntilScreen(20, 50);
        press(SELECT);
    }

    // Ticks through the stage's instructions until its race is on.
    void framesUntilRacing(int stage) throws InterruptedException {
        for (int i = 0; i < 400 && (midlet.gameCanvas.stage != stage || midlet.gameCanvas.phase != 0); i++) {
            frames(1);
        }
        assertTrue(midlet.gameCanvas.stage == stage && midlet.gameCanvas.phase == 0);
    }

    // Plays the stage in the way its instructions give, until its scorecard shows.
    void playStage(int stage) throws InterruptedException {
        TriathlonCanvas game = midlet.gameCanvas;
        framesUntilRacing(stage);
        for (int i = 0; i < 3000 && game.phase == 0; i++) {
            if (stage == 1) { // 4 and 6 in turn
                int key = i % 2 == 0 ? 52 : 54;
                // The key is held down over the tick and released after it.
                display.keyPressed(key);
                frames(1);
                display.keyReleased(key);
            } else if (stage == 2) { // the digit that is shown
                // A sequence has ten digits. Once all are entered, the test only ticks until the
                // game shows the next sequence.
                if (game.sequenceLength < 10) {
                    press(48 + game.sequence[game.sequenceLength]);
                }
                frames(1);
            } else { // a steady pace
                if (i == 0) {
                    press(54, 54, 54, 54);
                }
                frames(1);
            }
        }
        assertEquals(1, game.phase);
        assertEquals(stage, game.stage);
        assertTrue(game.stagePosition >= 1 && game.stagePosition <= 4);
    }

    // From the start: the race up to the given stage, the stages before it played to their scorecards.
    void raceTo(int stage) throws InterruptedException {
        startRace();
        for (int i = 1; i < stage; i++) {
            playStage(i);
            frames(1);
            press(SELECT);
        }
    }

    // From the start: a whole race, its result screen and on to the submit prompt.
    void raceToSubmitPrompt() throws InterruptedException {
        // Stages 1 to 3 make the whole race. After the third scorecard the result screen, 10,
        // comes within five frames.
        raceTo(4);
        framesUntilScreen(10, 5);
        press(SELECT);
        assertEquals(13, IronMaxTriathlon_N40.screen);
    }
}
