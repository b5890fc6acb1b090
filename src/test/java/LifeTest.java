/*
 * Starts a game with three continues and checks that each lost attempt costs one continue, the
 * idle wait included, and that the last catch leads to game over and back to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: losing a life. */
public class LifeTest {
    @Test
    public void theWaitAndEachDeathCostALifeAndTheLastEndsTheGame() throws Exception {
        GameScreen game = Phone.startToMenu();
        GameLevel level = Phone.newGame(game);
        assertEquals(3, GameLevel.continues);
        level.scrollTo(level.player.x, level.player.y);
        // State 7 with timer 0 is the end of the wait; a key pressed there starts the next attempt
        // and costs a continue, taking 3 down to 2.
        Phone.until("the wait", () -> level.state == 7 && level.timer == 0);
        Phone.press(Phone.FIRE);
        Phone.until("the ready title", () -> level.state == 1);
        assertEquals(2, GameLevel.continues);
        assertEquals("a new attempt has the full weights", 30, level.totalWeight);

        Phone.until("play", () -> level.state == 0);
        Phone.enemyCatchesPlayer(level);
        Phone.until("the ready title", () -> level.state == 1);
        assertEquals(1, GameLevel.continues);
        Phone.until("play", () -> level.state == 0);
        Phone.enemyCatchesPlayer(level);
        Phone.until("the game-over title", () -> level.state == 3);
        // A score of 0 opens no name entry, so the game returns to the main menu with no screen.
        Phone.until("the main menu, as 0 points do not qualify", () -> Phone.title().equals("Courage") && game.screen == null);
    }
}
