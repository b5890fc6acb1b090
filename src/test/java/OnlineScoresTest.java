/*
 * Runs a local score service on a free port and points the game at it with a JAD line. One test
 * uploads a score and fetches the list again after a restart, one checks the error alert when
 * nothing listens, and one checks that turning uploads off removes the online item from both
 * menus. After each test the game is exited so the next start is fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Method;
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;

/** Job 11: online scores through the score service named by the JAD. */
public class OnlineScoresTest {
    /**
     * Binding port 0 lets the system pick an unused port; closing the socket frees it for the
     * service, or leaves nothing listening there for the error test.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String url(int port) {
        // Phone.start drops any game.jad line that begins with the same text up to the colon, so
        // this line replaces the score URL.
        return "ProvisionX-Highscore-Url: http://localhost:" + port + "/scores";
    }

    private static String line(int index) {
        return ((StringItem) ((Form) Phone.current()).get(index)).getText();
    }

    @After
    public void exit() {
        // A game that was never started, or already ended, is left alone.
        if (Scene.game != null && Scene.game.running) Scene.game.exitGame();
    }

    @Test
    public void anUploadedScoreIsInTheListFetchedAtTheNextStart() throws Exception {
        int port = freePort();
        ScoreServer.main(new String[] {String.valueOf(port)});
        GameScreen game = Phone.startToMenu(new String[] {url(port)});
        game.gameData.startNameEntry(7000);
        Phone.until("the name form", () -> Phone.title().equals(TextTable.getText(9)));
        ((TextField) ((Form) Phone.current()).get(0)).setString("ANN");
        Phone.press(Phone.SOFT1);
        Phone.until("the upload question", () -> Phone.title().equals(TextTable.getText(5)));
        // SOFT2 at the upload question sends the score, and the reply is shown as a ten-line list.
        Phone.press(Phone.SOFT2);
        Phone.until("the online list", () -> Phone.current() instanceof Form && ((Form) Phone.current()).size() == 10);
        // Each line holds the rank, the name and the score, ended by a newline.
        assertEquals("1. ANN - 7000\n", line(0));
        game.exitGame();

        // The second start uses the same port, so the service still holds the score uploaded
        // before.
        game = Phone.startToMenu(new String[] {url(port)});
        Phone.choose(TextTable.getText(5));
        Phone.until("the fetched list", () -> Phone.current() instanceof Form && ((Form) Phone.current()).size() == 10);
        assertEquals(TextTable.getText(5), Phone.title());
        assertEquals("1. ANN - 7000\n", line(0));
    }

    @Test
    public void aServiceThatIsNotThereShowsTheErrorAlert() throws Exception {
        Phone.startToMenu(new String[] {url(freePort())});
        Phone.choose(TextTable.getText(5));
        Phone.until("the error alert", () -> Phone.current() instanceof Alert);
        assertEquals("Error: 1001", ((Alert) Phone.current()).getTitle());
        Phone.press(Phone.SOFT2);
        Phone.until("the main menu after the alert", () -> Phone.title().equals("Courage"));

        // buildErrorPacket is private, so reflection is used to build a reply with code 1001 and a
        // null message, to check the alert title when no message text is present.
        Method errorPacket = HighScores.class.getDeclaredMethod("buildErrorPacket", int.class, String.class);
        errorPacket.setAccessible(true);
        // The table is made the game's screen before the packet is handed straight to its reply
        // handler.
        Scene.game.screen = Scene.game.gameData;
        Scene.game.gameData.handleResponse((byte[]) errorPacket.invoke(Scene.game.gameData, 1001, null));
        Phone.until("the alert for an error with no message", () -> Phone.current() instanceof Alert);
        assertEquals("Error: 1001", ((Alert) Phone.current()).getTitle());
    }

    @Test
    public void withUploadingOffTheMenusHaveNoOnlineScores() throws Exception {
        GameScreen game = Phone.startToMenu(new String[] {"ms-highscoreUpload: 0"});
        javax.microedition.lcdui.List menu = (javax.microedition.lcdui.List) Phone.current();
        // Six items means the seven of the full main menu minus the online scores item.
        assertEquals(6, menu.size());
        for (int i = 0; i < menu.size(); i++) assertFalse(menu.getString(i).equals(TextTable.getText(5)));
        Phone.newGame(game);
        Phone.press(Phone.SOFT1);
        Phone.until("the game menu", () -> Phone.title().equals("Courage"));
        // The in-game menu likewise has six items once the online item is gone.
        assertEquals(6, ((javax.microedition.lcdui.List) Phone.current()).size());
    }
}
