/*
 * Runs the host with a file record store under a fresh home, turns sound off in the options list
 * and checks that it is applied only on Back. It then exits through the menu and starts again to
 * see both options read back from storage.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 3 and 12: options are taken on Back, Exit stores them and ends the MIDlet, the next start reads them. */
public class OptionsTest {
    @Test
    public void optionsAreTakenOnBackStoredOnExitAndReadBackAtTheNextStart() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        GameScreen game = Phone.startToMenu(new String[0], "--rms", "file");
        Phone.choose(TextTable.getText(31));
        Phone.until("the options", () -> Phone.current() == game.optionsMenu);
        Phone.toggle(0);
        // Toggling changes only the list; GameScreen.soundEnabled keeps its old value until Back
        // is pressed.
        assertFalse(game.optionsMenu.isSelected(0));
        assertTrue("taken only on Back", GameScreen.soundEnabled);
        Phone.press(Phone.SOFT1);
        Phone.until("the main menu", () -> Phone.title().equals("Courage"));
        assertFalse(GameScreen.soundEnabled);
        assertTrue(GameScreen.vibrationEnabled);

        Phone.choose(TextTable.getText(33));
        // The game loop's thread is found as a stack whose bottom frame is in GameScreen, so the
        // wait ends once no thread started on a GameScreen run method is left.
        Phone.until("the game loop ends", () -> !Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                stack.length > 0 && stack[stack.length - 1].getClassName().equals("GameScreen")));
        assertFalse(game.running);
        // Exit also ends the MIDlet, so the emulator no longer reports Main as its current MIDlet.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof Main);

        GameScreen next = Phone.start(new String[0], "--rms", "file");
        assertTrue(next != game);
        assertFalse(GameScreen.soundEnabled);
        assertTrue(GameScreen.vibrationEnabled);
        // The options list shows the stored values: item 0, sound, is off and item 1, vibration,
        // is on.
        assertFalse(next.optionsMenu.isSelected(0));
        assertTrue(next.optionsMenu.isSelected(1));
    }
}
