/*
 * Checks startup: the text table holds 46 strings, all six tones exist, and the digit font has ten
 * frames. The splash ignores FIRE until its frame counter passes 20; a later FIRE opens the menu
 * titled "Courage" and leaves game.screen null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;

/** Job 1: start and splash. */
public class StartTest {
    @Test
    public void splashOpensTheMainMenuOnAKeyAfterFrame20() throws Exception {
        GameScreen game = Phone.start();
        assertEquals(46, TextTable.strings.length);
        Sound[] sounds = (Sound[]) Phone.field(GameScreen.class, null, "sounds");
        assertEquals(6, sounds.length);
        for (Sound sound : sounds) assertNotNull(sound);
        assertEquals(10, ((Sprite[]) Phone.field(NumberFont.class, game.digitFont, "frames")).length);

        SplashScene splash = (SplashScene) game.screen;
        Phone.press(Phone.FIRE);
        assertTrue("a key in the first 20 frames is ignored", game.screen == splash);
        Phone.until("frame 21", () -> (Integer) Phone.field(SplashScene.class, splash, "frame") > 20);
        Phone.press(Phone.FIRE);
        Phone.until("the main menu", () -> Phone.title().equals("Courage"));
        assertEquals(null, game.screen);
    }
}
