/*
 * Pauses a running level with the right soft key, visits help and the high-score table from the
 * in-game menu, and checks that Back returns to that menu each time before it resumes the same
 * level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: the in-game menu. */
public class GameMenuTest {
    @Test
    public void aSoftKeyPausesIntoTheGameMenuWhoseItemsReturnToItAndBackResumes() throws Exception {
        GameScreen game = Phone.startToMenu();
        GameLevel level = Phone.newGame(game);
        Phone.press(Phone.SOFT2);
        Phone.until("the game menu", () -> Phone.title().equals("Courage"));
        assertFalse(level.active);
        // frameCount is sampled and then checked again after 300 ms, and an unchanged count shows
        // the paused level is not advancing.
        int frame = level.frameCount;
        Thread.sleep(300);
        assertEquals("paused", frame, level.frameCount);

        Phone.choose(TextTable.getText(32));
        Phone.until("help", () -> Phone.title().equals(TextTable.getText(32)));
        Phone.press(Phone.SOFT1);
        Phone.until("the game menu", () -> Phone.title().equals("Courage"));
        Phone.choose(TextTable.getText(4));
        Phone.until("the table", () -> Phone.title().equals(TextTable.getText(4)));
        Phone.press(Phone.SOFT1);
        Phone.until("the game menu", () -> Phone.title().equals("Courage"));
        // While the in-game menu is up, the paused level stays game.screen, whereas at the main
        // menu the tests expect screen to be null.
        assertTrue("the level stays", game.screen == level);

        Phone.press(Phone.SOFT1);
        // Resuming needs the canvas shown again, the level active again and at least one frame
        // drawn after the pause.
        Phone.until("play", () -> Phone.current() == game && level.active && level.frameCount > frame);
        assertEquals(0, level.state);
    }
}
