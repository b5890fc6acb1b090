import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

/**
 * Test helper: starts Main on MicroEmulator's headless host in this JVM, as the phone does, and
 * presses keys the way the phone delivers them.
 */
class Phone {
    /**
     * Key codes as the device delivers arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    /** Starts the MIDlet with game.jad, changed by the given JAD lines, and host options; waits for the splash. */
    static GameScreen start(String[] jadLines, String... hostOptions) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        List<String> lines = new ArrayList<String>(Files.readAllLines(new File("game.jad").toPath()));
        for (String line : jadLines) {
            // Each given line replaces any game.jad line with the same attribute name, compared up
            // to and including the colon.
            lines.removeIf(old -> old.startsWith(line.substring(0, line.indexOf(':') + 1)));
            lines.add(line);
        }
        Files.write(jad.toPath(), lines);
        List<String> args = new ArrayList<String>();
        for (String option : hostOptions) {
            args.add(option);
        }
        // Loading the game through this JVM's class loader makes the statics the tests read and
        // set the game's own.
        args.add("--usesystemclassloader");
        args.add("--propertiesjad");
        args.add(jad.getPath());
        args.add("Main");
        // Cleared so the wait below sees the new game, not one from an earlier start.
        Scene.game = null;
        Headless.main(args.toArray(new String[0]));
        until("the splash", () -> Scene.game != null && Scene.game.screen instanceof SplashScene && current() == Scene.game);
        return Scene.game;
    }

    static GameScreen start() throws Exception {
        return start(new String[0]);
    }

    /** Starts the MIDlet and presses a key after the splash's first 20 frames. */
    static GameScreen startToMenu() throws Exception {
        return startToMenu(new String[0]);
    }

    static GameScreen startToMenu(String[] jadLines, String... hostOptions) throws Exception {
        GameScreen game = start(jadLines, hostOptions);
        // Lets the splash run past its first 20 frames, when a key takes it to the menu.
        Thread.sleep(2000);
        press(FIRE);
        until("the main menu", () -> title().equals("Courage") && game.screen == null);
        return game;
    }

    /** From the main menu: New game, a key at the level title, then waits for play. */
    static GameLevel newGame(GameScreen game) throws Exception {
        choose(TextTable.getText(30));
        return play(game);
    }

    /** Waits for the level title, presses a key and waits for play. */
    static GameLevel play(GameScreen game) throws Exception {
        until("the level title", () -> game.screen instanceof GameLevel && ((GameLevel) game.screen).state == 13);
        GameLevel level = (GameLevel) game.screen;
        press(FIRE);
        until("play", () -> level.state == 0);
        return level;
    }

    /** Leaves one type 1 enemy to spawn in every level. */
    static void oneEnemyPerLevel() {
        for (short[] weights : GameLevel.spawnWeights) {
            java.util.Arrays.fill(weights, (short) 0);
            // Only type 1 keeps a weight, so every spawn is type 1.
            weights[1] = 1;
        }
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long millis) throws Exception {
        display().keyPressed(key);
        Thread.sleep(millis);
        display().keyReleased(key);
        // The pause after release gives the game loop time to see the key go up.
        Thread.sleep(100);
    }

    /** Walks the player with the arrows, first up or down to y, then left or right to x. */
    static void walkTo(GameLevel level, int x, int y) throws Exception {
        // At most 100 presses per axis, stopping within 2 pixels.
        for (int i = 0; i < 100 && Math.abs(level.player.y - y) > 2; i++) press(level.player.y < y ? DOWN : UP);
        for (int i = 0; i < 100 && Math.abs(level.player.x - x) > 2; i++) press(level.player.x < x ? RIGHT : LEFT);
    }

    /** Holds each landed enemy in front of the player and presses FIRE until the level leaves play. */
    static void shootAll(GameLevel level) throws Exception {
        until("every enemy is shot", () -> {
            // FIRE is released after each shot so the next one is a fresh press.
            if (level.state == 0 && shootOne(level)) display().keyReleased(FIRE);
            return level.state != 0;
        });
    }

    /** Holds a landed enemy in front of the player and presses FIRE; false when none has landed. */
    static boolean shootOne(GameLevel level) throws Exception {
        Player player = level.player;
        int facing = (Integer) field(Player.class, player, "facing");
        for (Enemy enemy : level.enemies) {
            // Enemies still dropping (dropDelay above 5) and type 3 enemies are never used.
            if (enemy.alive && enemy.dropDelay <= 5 && enemy.type != 3) {
                // Places the enemy beside the side the player faces: 8 right, 4 left, 2 below, 1
                // above. Otherwise it is centred on x + 10, e.g. a 16-wide enemy at player.x + 2.
                enemy.x = facing == 8 ? player.x + 24 : facing == 4 ? player.x - enemy.width - 4 : player.x + 10 - (enemy.width >> 1);
                enemy.y = facing == 2 ? player.y + 28 : facing == 1 ? player.y - enemy.height - 4 : player.y + 12 - (enemy.height >> 1);
                display().keyPressed(FIRE);
                return true;
            }
        }
        return false;
    }

    /** Keeps a landed enemy's hit box on the player's until the player dies. */
    static void enemyCatchesPlayer(GameLevel level) throws Exception {
        until("the player is caught", () -> {
            for (Enemy enemy : level.enemies) {
                if (enemy.alive && enemy.dropDelay <= 5 && enemy.type != 3) {
                    enemy.x = level.player.x + 10 - (enemy.width >> 1);
                    // The middle of the hit box, rows hitTop to height - hitBottom, goes to the
                    // player's y + 22.
                    enemy.y = level.player.y + 22 - (enemy.hitTop + enemy.height - enemy.hitBottom >> 1);
                }
            }
            return level.state == 2;
        });
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static String title() {
        Displayable d = current();
        // A screen with no title gives "null", and a canvas gives "".
        return d instanceof Screen ? String.valueOf(((Screen) d).getTitle()) : "";
    }

    /**
     * Presses and releases a key. On a screen the soft keys fire the command that the device puts
     * on that soft button; on the full-screen canvas they reach keyPressed.
     */
    static void press(int key) throws Exception {
        Displayable d = current();
        // Covers both soft keys, since SOFT2 is below SOFT1.
        if (key <= SOFT1 && !(d instanceof Canvas)) {
            for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
                SoftButton soft = (SoftButton) button;
                if (soft.getName().equals(key == SOFT1 ? "SOFT1" : "SOFT2") && soft.getCommand() != null) {
                    display().commandAction(soft.getCommand(), d);
                }
            }
        } else {
            display().keyPressed(key);
            Thread.sleep(150);
            display().keyReleased(key);
        }
        // Gives the game time to react before the next step.
        Thread.sleep(150);
    }

    /** Moves the focus of the current implicit list to the item and presses FIRE on it. */
    static void choose(String item) throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        int target = -1;
        for (int i = 0; i < list.size(); i++) {
            // With duplicate labels, the last match is chosen.
            if (list.getString(i).equals(item)) target = i;
        }
        if (target < 0) throw new AssertionError("no item " + item + " in " + list.getTitle());
        // At most 20 moves, then FIRE is pressed on whatever item has focus.
        for (int i = 0; i < 20 && list.getSelectedIndex() != target; i++) {
            press(list.getSelectedIndex() < target ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Moves the focus of the current multiple-choice list to the item and presses FIRE on it. */
    static void toggle(int item) throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // Each try presses FIRE and finds which item flipped. If it is the wrong one, it is
        // flipped back and the focus moves one step toward the target.
        for (int i = 0; i < list.size() + 1; i++) {
            boolean[] before = new boolean[list.size()];
            list.getSelectedFlags(before);
            press(FIRE);
            int changed = 0;
            while (list.isSelected(changed) == before[changed]) changed++;
            if (changed == item) return;
            press(FIRE);
            press(changed < item ? DOWN : UP);
        }
        throw new AssertionError("cannot reach item " + item);
    }

    /** Waits up to 30 seconds for the condition. */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        // A 30 s limit, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Reads a field that the game or a stand-in keeps private. */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
