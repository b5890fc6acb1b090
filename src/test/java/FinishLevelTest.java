/*
 * Plays the first level with only type 1 enemies, walks onto the pie, shoots every enemy and then
 * follows the closing exit, the walk out and the next level's title, checking the score, the tile
 * and the player's position along the way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: finishing a level. */
public class FinishLevelTest {
    @Test
    public void theLastEnemyClosesTheExitAndTheBonusPaysScoreTimesPies() throws Exception {
        GameScreen game = Phone.startToMenu();
        Phone.choose(TextTable.getText(30));
        Phone.oneEnemyPerLevel();
        GameLevel level = Phone.play(game);
        Phone.walkTo(level, 196, 104);
        assertEquals(1, level.multiplier);
        Phone.press(Phone.LEFT);
        Phone.shootAll(level);
        int points = level.player.score;
        assertEquals(200, points);
        assertEquals("the exit closes", 5, level.state);

        Phone.until("the walk out", () -> level.state == 10);
        // The exit is tile column 5, row 11; once closed it must hold tile 15, and the player must
        // finish in column 5 at row 10 or below, with tiles 24 pixels wide.
        int[] exit = {5, 11};
        assertEquals("the exit tile is closed", 15, level.tileMap.map[exit[0]][exit[1]]);
        Phone.until("the player reaches the exit", () -> level.state != 10);
        Phone.until("the next level's title", () -> level.state == 13);
        // The static score is read with a null owner; it must be twice the 200 points earned,
        // since one pie adds score times pies, which is 200 × 1.
        assertEquals(points * 2, Phone.field(GameLevel.class, null, "score"));
        assertEquals(1, Phone.field(GameLevel.class, level, "levelIndex"));
        assertTrue(level.player.x / 24 == exit[0] && level.player.y / 24 >= 10);
    }
}
