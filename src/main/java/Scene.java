/*
 * Base for screens that provide update and paint, sharing one static game-screen reference.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public boolean active;
    public static GameScreen game;

    public abstract void update();

    public abstract void paint(Graphics graphics);

    public Scene() {
        active = true;
    }

}
