/*
 * Checks the top five after a race: a total below every entry takes first place and is read back
 * from the record store on the next start, together with the player name and lastIndex, while a
 * total that does not qualify skips the name form.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class TopScoreTest extends EmulatorTestSupport {

    @Test
    public void aQualifyingTotalEntersTheTableWhichIsReadBackAtTheNextStart() throws Exception {
        start();
        raceToSubmitPrompt();
        int total = midlet.gameCanvas.totalScore;
        // '#' on the submit prompt opens ScoreForm with submittingScore false, so OK enters the
        // name in the top five.
        press(HASH);
        assertEquals(midlet.scoreForm, midlet.display.getCurrent());
        assertFalse(midlet.menuCanvas.submittingScore);
        midlet.scoreForm.nameField.setString("Ann");
        display.commandAction(midlet.scoreForm.okCommand, midlet.scoreForm);
        settle();
        assertEquals(2, IronMaxTriathlon_N40.screen);
        assertEquals(midlet.menuCanvas, midlet.display.getCurrent());
        String[] names = {"Ann", "A", "B", "C", "D"};
        // The race total is below the default 5000, so it lands at index 0 and the defaults move
        // down one place, dropping E.
        int[] scores = {total, 5000, 6000, 7000, 8000};
        assertArrayEquals(names, Arrays.copyOf(midlet.menuCanvas.scoreNames, 5));
        assertArrayEquals(scores, Arrays.copyOf(midlet.menuCanvas.scores, 5));
        int lastIndex = midlet.menuCanvas.lastIndex;

        // Exit runs GameResources.shutdown, which writes the record the next start reads;
        // clearRecordStores runs only before each test, so the record survives the restart.
        press(UP, SELECT); // Exit
        assertEnds();
        start();
        assertArrayEquals(names, Arrays.copyOf(midlet.menuCanvas.scoreNames, 5));
        assertArrayEquals(scores, Arrays.copyOf(midlet.menuCanvas.scores, 5));
        assertEquals(lastIndex, midlet.menuCanvas.lastIndex);
        assertEquals("Ann", midlet.scoreForm.nameField.getString());
    }

    @Test
    public void aTotalThatDoesNotQualifyGoesToTheMainMenu() throws Exception {
        start();
        raceToSubmitPrompt();
        // The table is replaced by totals 1 to 5 with 0 in slot 5; the test expects '#' then to go
        // to the main menu without the name form and leave scores[4] at 5.
        int[] scores = {1, 2, 3, 4, 5, 0};
        System.arraycopy(scores, 0, midlet.menuCanvas.scores, 0, 6);
        press(HASH);
        assertEquals(2, IronMaxTriathlon_N40.screen);
        assertEquals(midlet.menuCanvas, midlet.display.getCurrent());
        assertEquals(5, midlet.menuCanvas.scores[4]);
    }
}
