/*
 * Drives the game through Phone helpers and checks that game events raise tones and a death
 * vibration only while the options allow them. It first switches sound and vibration off and has
 * an enemy catch the player, expecting silence and a zero vibration duration. It then switches
 * both back on from the game menu and repeats the catch, expecting the third tone and a 300
 * duration. Static fields of GameScreen and DeviceControl are read by reflection, so their state
 * carries from the first round into the second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import org.junit.Test;

/** Job 13: tones on game events and vibration on death, only while enabled. */
public class SoundTest {
    /**
     * Gives the static currentSound only while its state is SOUND_PLAYING, so a stopped sound and
     * no sound both give null, which the assertNull checks rely on.
     */
    private static Sound playing() throws Exception {
        Sound sound = (Sound) Phone.field(GameScreen.class, null, "currentSound");
        return sound != null && sound.getState() == Sound.SOUND_PLAYING ? sound : null;
    }

    private static Sound tone(int index) throws Exception {
        return ((Sound[]) Phone.field(GameScreen.class, null, "sounds"))[index];
    }

    private static long vibration() throws Exception {
        // Last duration passed to DeviceControl.startVibra, which stays 0 until a call passes
        // another value.
        return (Long) Phone.field(DeviceControl.class, null, "vibraDuration");
    }

    @Test
    public void tonesAndVibrationFollowTheOptions() throws Exception {
        GameScreen game = Phone.start();
        assertEquals("the splash tone", tone(0), playing());
        // Lets the splash pass its first 20 frames, during which a key is ignored.
        Thread.sleep(2000);
        Phone.press(Phone.FIRE);
        Phone.until("the main menu", () -> Phone.title().equals("Courage"));
        assertNull("the menu stops the tone", playing());

        Phone.choose(TextTable.getText(31));
        Phone.toggle(0);
        Phone.toggle(1);
        Phone.press(Phone.SOFT1);
        // One toggle of each option turned both off, so they started enabled.
        assertFalse(GameScreen.soundEnabled || GameScreen.vibrationEnabled);
        GameLevel level = Phone.newGame(game);
        Phone.enemyCatchesPlayer(level);
        assertNull(playing());
        assertEquals(0, vibration());

        Phone.until("play again", () -> level.state == 0);
        Phone.press(Phone.SOFT1);
        Phone.until("the game menu", () -> Phone.title().equals("Courage"));
        Phone.choose(TextTable.getText(31));
        Phone.toggle(0);
        Phone.toggle(1);
        Phone.press(Phone.SOFT1);
        assertTrue(GameScreen.soundEnabled && GameScreen.vibrationEnabled);
        Phone.press(Phone.SOFT1);
        Phone.until("play", () -> Phone.current() == game && level.active);
        Phone.enemyCatchesPlayer(level);
        assertEquals("the death tone", tone(2), playing());
        assertEquals(300, vibration());
    }
}
