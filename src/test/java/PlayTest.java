/*
 * Plays the first level with a single enemy and no type 4 spawns, checking the start position,
 * walking and wall blocking, the points for a shot kill and the pie pickup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: play a level. */
public class PlayTest {
    @Test
    public void arrowsMoveWallsBlockAShotKillsForPointsAndAPieRaisesTheMultiplier() throws Exception {
        GameScreen game = Phone.startToMenu();
        Phone.choose(TextTable.getText(30));
        // These statics are changed after New game is chosen but before the key at the level
        // title, with one enemy for the first level and the type 4 weight set to 0.
        GameLevel.levelCounts[0] = 1;
        GameLevel.spawnWeights[0][4] = 0;
        GameLevel level = Phone.play(game);
        Player player = level.player;
        assertEquals(120, player.x);
        assertEquals(72, player.y);

        Phone.hold(Phone.RIGHT, 500);
        assertTrue(player.x > 120);
        Phone.hold(Phone.UP, 2500);
        // Holding UP for 2.5 seconds reaches the top; y stops at 4, where the feet meet row 1 of
        // 24-pixel tiles.
        assertEquals("the top wall stops the player's feet at row 1", 4, player.y);
        Phone.press(Phone.DOWN);

        Phone.until("an enemy is shot", () -> {
            if (Phone.shootOne(level)) Phone.display().keyReleased(Phone.FIRE);
            return player.score > 0;
        });
        assertEquals("a type 1 kill at combo 1 is worth its speed", 200, player.score);

        // walkTo moves vertically first, then horizontally, stopping within 2 pixels of the
        // target; passing through 140,104 and then going right to 196,104 reaches the pie at
        // 200,120.
        Phone.walkTo(level, 140, 104);
        Phone.walkTo(level, 196, 104);
        assertEquals("the pie at 200,120 is picked up", 1, level.multiplier);
        assertFalse(level.tileMap.specialObjects[1].active);
    }
}
