/*
 * Shows a brand image on white for the first twenty frames, then a centred splash with a blinking
 * prompt, and opens the main menu on a key once past twenty frames.
 */
import javax.microedition.lcdui.Graphics;

public class SplashScene extends Scene {
    private Sprite brand;
    private Sprite splash;
    private Sprite anyKeyPrompt;
    private int frame;

    public SplashScene() {
        GameScreen.openResourceIndex("/res2.bin");
        brand = new Sprite("brand.png");
        splash = new Sprite("splash.png");
        anyKeyPrompt = new Sprite("anykey.png");
        GameScreen.playSound((short)0);
    }

    public void update() {
        // A key only counts after frame passes 20, so the brand image cannot be skipped.
        if (frame > 20 && Scene.game.keys != 0) {
            Scene.game.showMainMenu();
        } else {
            frame++;
        }
    }

    public void paint(Graphics graphics) {
        if (frame < 20) {
            Scene.game.fillScreen(graphics, 0xffffff);
            brand.draw(graphics,  GameScreen.screenWidth - brand.width >> 1,  GameScreen.screenHeight - brand.height >> 1);
        } else {
            splash.draw(graphics, GameScreen.screenWidth - splash.width >> 1,  GameScreen.screenHeight - splash.height >> 1);
            // Bit 8 blinks the prompt eight frames on and eight off: frames 24 to 31 show it, and
            // 32 to 39 do not.
            if ((frame & 8) != 0) {
                anyKeyPrompt.draw(graphics, GameScreen.screenWidth - anyKeyPrompt.width >> 1,  (GameScreen.screenHeight >> 1) + ( GameScreen.screenHeight >> 2));
            }
        }
    }
}
