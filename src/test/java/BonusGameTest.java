/*
 * Drives whole rounds on the headless phone and checks the bonus game. The first test clears six
 * levels where only type 1 enemies spawn, pushes the bonus score up to the 300 mark and expects
 * the round to restart at the first level. The second jumps to the bonus game directly and moves
 * its clock back so that time has run out. Both read and write private state of BreakoutScene and
 * GameLevel by reflection, through Phone.field or Field.set.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 7 and 9: six levels in turn, the bonus game after the sixth, then a harder round. */
public class BonusGameTest {
    /** Waits for the bonus game, then a key past the instructions and one past the brick reveal. */
    private static BreakoutScene playBonus(GameScreen game) throws Exception {
        Phone.until("the bonus game", () -> game.screen instanceof BreakoutScene);
        BreakoutScene bonus = (BreakoutScene) game.screen;
        Phone.press(Phone.FIRE);
        // The instructions give way to a reveal that counts bricksRevealed up to 40, and the
        // second key is pressed only once it reaches 40.
        Phone.until("the brick reveal", () -> (Integer) Phone.field(BreakoutScene.class, bonus, "bricksRevealed") == 40);
        Phone.press(Phone.FIRE);
        Phone.until("play", () -> (Integer) Phone.field(BreakoutScene.class, bonus, "phase") == 0);
        return bonus;
    }

    @Test
    public void sixLevelsLeadToTheBonusGameWhere300PointsWinALifeThenTheRoundLoops() throws Exception {
        GameScreen game = Phone.startToMenu();
        Phone.choose(TextTable.getText(30));
        Phone.oneEnemyPerLevel();
        for (int index = 0; index < 6; index++) {
            Phone.until("the level title", () -> game.screen instanceof GameLevel && ((GameLevel) game.screen).state == 13);
            GameLevel level = (GameLevel) game.screen;
            assertEquals(index, Phone.field(GameLevel.class, level, "levelIndex"));
            Phone.press(Phone.FIRE);
            Phone.until("the intro pan or the ready title", () -> level.state == 9 || level.state == 1);
            // An intro pan (state 9) is expected only from the fourth level on, indexes 3 to 5;
            // the first three levels go straight to the ready title, state 1.
            assertEquals("an intro pan where a type 3 enemy is", index >= 3, level.state == 9);
            Phone.until("play", () -> level.state == 0);
            Phone.shootAll(level);
        }
        BreakoutScene bonus = playBonus(game);
        int lives = GameLevel.continues;
        Field score = BreakoutScene.class.getDeclaredField("score");
        score.setAccessible(true);
        // With the score set to 290, the ball's next brick hits cross 300, and the wait then
        // expects phase 3 and exactly one continue more.
        score.set(bonus, 290);
        Phone.until("a brick takes the score to 300 and wins", () -> (Integer) Phone.field(BreakoutScene.class, bonus, "phase") == 3);
        assertEquals(lives + 1, GameLevel.continues);

        Thread.sleep(1000);
        Phone.press(Phone.FIRE);
        Phone.until("the next round's title", () -> game.screen instanceof GameLevel && ((GameLevel) game.screen).state == 13);
        assertEquals(0, Phone.field(GameLevel.class, game.screen, "levelIndex"));
        // levelNumber is static, so it is read with a null owner; it counts the six levels played,
        // while levelIndex has wrapped back to 0.
        assertEquals(6, Phone.field(GameLevel.class, null, "levelNumber"));
        assertEquals("one enemy more in every level", 4, GameLevel.levelCounts[0]);
    }

    @Test
    public void aRoundWhoseClockSkipsZeroStillEnds() throws Exception {
        GameScreen game = Phone.startToMenu();
        Phone.newGame(game);
        // Deactivating the current level and raising pendingSwitch makes the game loop move on,
        // and the test expects that move to reach the bonus game without six levels being played.
        game.screen.active = false;
        game.pendingSwitch = true;
        BreakoutScene bonus = playBonus(game);
        Field startTime = BreakoutScene.class.getDeclaredField("startTime");
        startTime.setAccessible(true);
        // Putting the start 36.5 seconds back means the next frame sees more time gone than the
        // round lasts, so the clock jumps past zero without showing it, and phase 2 must still
        // follow.
        startTime.set(bonus, System.currentTimeMillis() - 36500);
        Thread.sleep(500);
        assertEquals("a late frame past the last second ends the round", 2, Phone.field(BreakoutScene.class, bonus, "phase"));
    }
}
