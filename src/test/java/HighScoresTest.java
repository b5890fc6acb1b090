/*
 * Runs the host with a file record store under a fresh home, ends a game with a forced score of
 * 6000, and enters two names. It then exits and starts the MIDlet again, checking that the stored
 * table comes back sorted and that a tie with the last entry is refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Job 10: high scores. */
public class HighScoresTest {
    @Test
    public void aQualifyingScoreIsNamedKeptSortedStoredAndReadBackAtTheNextStart() throws Exception {
        // A new temporary user.home is set before the start, so the file record store begins with
        // no records from earlier runs and the table starts from its defaults.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        GameScreen game = Phone.startToMenu(new String[0], "--rms", "file");
        GameLevel level = Phone.newGame(game);
        Field score = GameLevel.class.getDeclaredField("score");
        score.setAccessible(true);
        // score is static in GameLevel, so it is set with a null owner; 6000 is above every
        // default entry.
        score.set(null, 6000);
        // Three catches during play use up the attempts and end the game, which leads to the name
        // form.
        for (int life = 0; life < 3; life++) {
            Phone.until("play", () -> level.state == 0);
            Phone.enemyCatchesPlayer(level);
        }
        Phone.until("the name form", () -> Phone.title().equals(TextTable.getText(9)));
        TextField name = (TextField) ((Form) Phone.current()).get(0);
        // The label shows the rank and then the score: first place with 6000.
        assertEquals("1 6000", name.getLabel());
        name.setString("ANN");
        Phone.press(Phone.SOFT1);
        Phone.until("the upload question", () -> Phone.title().equals(TextTable.getText(5)));
        Phone.press(Phone.SOFT1);
        Phone.until("the table", () -> Phone.title().equals(TextTable.getText(4)));
        Phone.press(Phone.SOFT1);
        Phone.until("the main menu", () -> Phone.title().equals("Courage"));

        // startNameEntry returns true and opens the form because 5500 qualifies; it lands at rank
        // 2, below 6000.
        assertTrue(game.gameData.startNameEntry(5500));
        Phone.until("the name form", () -> Phone.title().equals(TextTable.getText(9)));
        ((TextField) ((Form) Phone.current()).get(0)).setString("BOB");
        Phone.press(Phone.SOFT1);
        Phone.until("the upload question", () -> Phone.title().equals(TextTable.getText(5)));
        // Exiting at the upload question still leaves BOB stored, which the reread below confirms.
        game.exitGame();

        GameScreen next = Phone.start(new String[0], "--rms", "file");
        HighScores table = next.gameData;
        assertEquals("ANN", table.names[0]);
        assertEquals(6000, table.scores[0]);
        assertEquals("BOB", table.names[1]);
        assertEquals(5500, table.scores[1]);
        // The tenth entry is 5000, so a score must be above 5000 to qualify.
        assertEquals(5000, table.scores[9]);
        Displayable shown = Phone.current();
        assertFalse("a tie with the tenth entry does not qualify", table.startNameEntry(5000));
        // A score that does not qualify leaves the shown display unchanged.
        assertTrue(Phone.current() == shown);
        // With 5000 at both index 2 and index 9 of a sorted table, every entry from the third down
        // is 5000.
        assertEquals(5000, table.scores[2]);
    }
}
