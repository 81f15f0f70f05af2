/*
 * Plays races through key presses and ticks, and checks edge cases by setting TriathlonCanvas
 * fields directly mid-race: two racers reaching the finish line in one frame, a digit pressed
 * after a complete sequence, sprint energy running out, and the pause key with each pause menu
 * item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest extends EmulatorTestSupport {

    @Test
    public void theWholeRaceEndsInTheResultScreenAndTheSubmitPrompt() throws Exception {
        start();
        raceToSubmitPrompt();
        assertTrue(midlet.gameCanvas.totalScore > 0);
    }

    @Test
    public void twoRacersOnTheFinishLineInOneFrameAddTheStageScoreToTheTotalOnce() throws Exception {
        start();
        startRace();
        framesUntilRacing(1);
        TriathlonCanvas game = midlet.gameCanvas;
        game.distance = 1620; // the swim's last stretch
        game.laneY[0] = 25; // swims on to 23, on the line and ahead of racer 1
        game.laneY[1] = 27;
        // Both racers are on the line after this one tick; the stage is expected to end once, with
        // the player first and the total equal to a single stage score rather than twice it.
        frames(1);
        assertEquals(1, game.phase);
        assertEquals(1, game.stagePosition);
        assertEquals(game.stageScore, game.totalScore);
    }

    @Test
    public void aDigitPressedAfterTheWholeSequenceBeforeTheNextFrameStartsANewSequence() throws Exception {
        start();
        raceTo(2);
        framesUntilRacing(2);
        TriathlonCanvas game = midlet.gameCanvas;
        for (int i = 0; i < 10; i++) {
            // Key 48 plus a digit is that digit's key, '0' to '9'.
            press(48 + game.sequence[i]);
        }
        assertEquals(10, game.sequenceLength);
        // Pressed with no tick after the tenth digit, so the sequence is full; the length starts
        // over at 0, and after the next tick energy is expected to be 100.
        press(48);
        assertEquals(0, game.sequenceLength);
        frames(1);
        assertEquals(100, game.energy);
    }

    @Test
    public void runningOutOfSprintEnergyShowsTheOtherResultAndTheTotal() throws Exception {
        start();
        raceTo(3);
        framesUntilRacing(3);
        for (int i = 0; i < 10; i++) {
            // Ten presses of '6' with no ticks between them; the test expects sprint energy to
            // reach 100 and screen 9 to show within 400 ticks.
            press(54);
        }
        framesUntilScreen(9, 400);
        assertTrue(midlet.gameCanvas.sprintEnergy >= 100);
        press(SELECT);
        // Screen 99 is the other result screen, and a second select reaches the submit prompt, 13.
        assertEquals(99, IronMaxTriathlon_N40.screen);
        press(SELECT);
        assertEquals(13, IronMaxTriathlon_N40.screen);
    }

    @Test
    public void hashPausesAndStarOpensThePauseMenuWhoseItemsResumeRestartAndExit() throws Exception {
        start();
        startRace();
        framesUntilRacing(1);
        TriathlonCanvas game = midlet.gameCanvas;
        frames(10);
        int distance = game.distance;
        // '#' pauses: five ticks while paused leave distance unchanged, and a second '#' lets it
        // grow again.
        press(HASH);
        frames(5);
        assertTrue(game.paused);
        assertEquals(distance, game.distance);
        press(HASH);
        frames(1);
        assertTrue(game.distance > distance);

        press(STAR); // Continue
        assertEquals(100, IronMaxTriathlon_N40.screen);
        distance = game.distance;
        press(SELECT);
        assertEquals(game, midlet.display.getCurrent());
        frames(1);
        assertTrue(game.distance > distance);

        press(STAR, DOWN, DOWN, SELECT); // Main Menu, then its Continue
        assertEquals(2, IronMaxTriathlon_N40.screen);
        // After the pause menu's Main Menu, the first item reads Continue, and selecting it
        // resumes the same race in stage 1.
        assertEquals("Continue", midlet.menuCanvas.menuItems[0]);
        distance = game.distance;
        press(SELECT);
        assertEquals(game, midlet.display.getCurrent());
        frames(1);
        assertEquals(1, game.stage);
        assertTrue(game.distance > distance);

        press(STAR, DOWN, SELECT); // New Game
        assertEquals(20, IronMaxTriathlon_N40.screen);
        press(SELECT);
        // stage is 0 right after the story; distance is 0 again once stage 1 is racing.
        assertEquals(0, game.stage);
        framesUntilRacing(1);
        assertEquals(0, game.distance);

        // UP from the pause menu's first item wraps to Exit.
        press(STAR, UP, SELECT); // Exit
        assertEnds();
    }
}
