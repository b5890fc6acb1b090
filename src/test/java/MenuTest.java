/*
 * Starts the MIDlet once for the whole class and checks the main menu items against the text
 * table, the help and about forms, the high-score table and New game. Each test ends back at the
 * main menu because all of them share one game and JUnit fixes no order among them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 and 4: the main menu, and the help and about forms. Each test starts and ends at the main menu. */
public class MenuTest {
    private static GameScreen game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.startToMenu();
    }

    @Test
    public void mainMenuListsEveryItem() throws Exception {
        List menu = (List) Phone.current();
        // Seven text ids are compared in this order, which checks the menu's order as well as its
        // contents.
        int[] ids = {30, 31, 4, 5, 32, 44, 33};
        assertEquals(ids.length, menu.size());
        for (int i = 0; i < ids.length; i++) assertEquals(TextTable.getText(ids[i]), menu.getString(i));
    }

    @Test
    public void helpAndAboutShowTheirTextsWithBack() throws Exception {
        // Each pair holds the menu item's text id and the id of the text its form shows.
        int[][] forms = {{32, 29}, {44, 45}};
        for (int[] form : forms) {
            Phone.choose(TextTable.getText(form[0]));
            Phone.until("the form", () -> Phone.title().equals(TextTable.getText(form[0])));
            assertEquals(TextTable.getText(form[1]), ((StringItem) ((Form) Phone.current()).get(0)).getText());
            Phone.press(Phone.SOFT1);
            Phone.until("the main menu", () -> Phone.title().equals("Courage"));
        }
    }

    @Test
    public void highScoresShowsTheTableAndBackReturns() throws Exception {
        Phone.choose(TextTable.getText(4));
        Phone.until("the table", () -> Phone.title().equals(TextTable.getText(4)));
        // The form has ten items, one for each table entry.
        assertEquals(10, ((Form) Phone.current()).size());
        // While the table is shown, the HighScores object is the game's screen; Back sets screen
        // back to null.
        assertTrue(game.screen == game.gameData);
        Phone.press(Phone.SOFT1);
        Phone.until("the main menu", () -> Phone.title().equals("Courage") && game.screen == null);
    }

    @Test
    public void newGameStartsTheFirstLevel() throws Exception {
        Phone.choose(TextTable.getText(30));
        Phone.until("the level title", () -> game.screen instanceof GameLevel && ((GameLevel) game.screen).state == 13);
        assertTrue(Phone.current() == game);
        // showMainMenu leaves the level, so the next test again starts from the main menu.
        game.showMainMenu();
    }
}
