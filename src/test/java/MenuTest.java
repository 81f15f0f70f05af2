/*
 * Checks the main menu through key presses: the loading screen leading to the intro and the menu,
 * wrapping of the menu index over seven items, paging of the instructions, the sound toggle, Exit,
 * and where the splash screens appear when Splash-Mode is 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest extends EmulatorTestSupport {

    @Test
    public void theLoadingBarLeadsToTheIntroAndSelectToTheMainMenu() throws Exception {
        start();
        assertEquals(0, IronMaxTriathlon_N40.screen);
        toMainMenu();
    }

    @Test
    public void upAndDownMoveThroughAllSevenItemsWrapping() throws Exception {
        start();
        toMainMenu();
        MenuCanvas menu = midlet.menuCanvas;
        // UP from item 0 wraps to the last item, 6, and DOWN from 6 wraps back to 0.
        press(UP);
        assertEquals(6, menu.menuIndex);
        press(DOWN);
        assertEquals(0, menu.menuIndex);
        // Keys 56 and 50, '8' and '2', move like DOWN and UP: five presses of '8' from 0 give 5,
        // one '2' then gives 4.
        press(56, 56, 56, 56, 56);
        assertEquals(5, menu.menuIndex);
        press(50);
        assertEquals(4, menu.menuIndex);
    }

    @Test
    public void instructionsPageWithUpAndDownAndReturnOnSelect() throws Exception {
        start();
        toMainMenu();
        press(DOWN, SELECT);
        assertEquals(21, IronMaxTriathlon_N40.screen);
        // Each page change is checked after one tick.
        frames(1);
        assertEquals(1, midlet.menuCanvas.page);
        press(DOWN);
        frames(1);
        assertEquals(2, midlet.menuCanvas.page);
        press(UP);
        frames(1);
        assertEquals(1, midlet.menuCanvas.page);
        press(SELECT);
        assertEquals(2, IronMaxTriathlon_N40.screen);
    }

    @Test
    public void soundOnTurnsToSoundOffAndBack() throws Exception {
        start();
        toMainMenu();
        press(DOWN, DOWN, SELECT);
        assertEquals("Sound Off", midlet.menuCanvas.menuItems[2]);
        press(SELECT);
        assertEquals("Sound On", midlet.menuCanvas.menuItems[2]);
    }

    @Test
    public void exitInTheMainMenuEndsTheGame() throws Exception {
        start();
        toMainMenu();
        // UP from item 0 wraps to Exit at item 6.
        press(UP, SELECT);
        assertEnds();
    }

    @Test
    public void splashModeOneShowsTheSplashBeforeTheIntroAndTheStory() throws Exception {
        start("Splash-Mode: 1");
        // The test expects screen 8888 before the intro and 88888 before the story after New Game,
        // so splashCount ends at 2.
        framesUntilScreen(8888, 25);
        startRace();
        framesUntilRacing(1);
        press(STAR, DOWN, SELECT); // New Game in the pause menu
        assertEquals(88888, IronMaxTriathlon_N40.screen);
        framesUntilScreen(20, 25);
        assertEquals(2, midlet.resources.splashCount);
    }
}
