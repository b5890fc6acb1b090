import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet that the phone creates and starts. The text table is loaded before GameScreen is first
 * touched, since GameScreen builds its menus from it when the class loads.
 */
public class Main extends MIDlet {
    private GameScreen game;

    protected void startApp() throws MIDletStateChangeException {
        // startApp runs again after a pause; the game is built only once.
        if (game != null) return;
        try {
            // This must run before the first use of GameScreen, whose menus are built from the
            // texts when the class loads.
            TextTable.loadTexts("/texts.bin");
        } catch (Exception e) {
            // A missing or unreadable table fails the start instead of building menus without
            // texts.
            throw new MIDletStateChangeException(e.toString());
        }
        game = new GameScreen(this);
    }

    protected void pauseApp() {
    }

    /**
     * Ends the game loop.
     */
    protected void destroyApp(boolean unconditional) {
        // game is still null when startApp failed before building it.
        if (game != null) game.running = false;
    }
}
