/*
 * Drives the menu with key presses and AppController states and checks its row count, selection
 * and the screen each row opens. Record 35 of "000000" gives the list without Continue, and 20
 * zero bytes the list with it. Further checks cover the option toggles written to record 1, the
 * top scores from records 4 to 9, and which states keep or replace the menu and the game.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.AppController;
import unnamed.GameScreen;
import unnamed.MenuScreen;
import unnamed.MessageScreen;
import unnamed.MusicManager;

/** The menu, the screens it opens, and the controller's states behind them. */
public class MenuTest extends Phone {
    /**
     * In the menu, RIGHT moves the selection one row on and LEFT one row back, as the first test
     * shows.
     */
    private static final int LEFT = -2, RIGHT = -5;

    /** A fresh menu: New game leaves the menu, so the controller builds it again on return. */
    private static MenuScreen freshMenu() throws Exception {
        // State 3 opens a game, so the state 2 after it builds a new menu.
        AppController.instance.setScreenState(3);
        AppController.instance.setScreenState(2);
        return (MenuScreen) screen();
    }

    @Test
    public void theMenuMovesWithinItsRowsAndOffersContinueOnlyWithASavedGame() throws Exception {
        setRecord(35, "000000".getBytes());
        MenuScreen menu = freshMenu();
        // Without a save the list has 14 items, and the selection stops at index 6 without
        // wrapping. UP at index 0 stays at 0.
        assertEquals(14, getInt(menu, "itemCount"));
        frameKey(UP);
        assertEquals(0, getInt(menu, "selected"));
        for (int i = 0; i < 8; i++) {
            frameKey(RIGHT);
        }
        assertEquals(6, getInt(menu, "selected"));
        frameKey(LEFT);
        assertEquals(5, getInt(menu, "selected"));

        setRecord(35, new byte[20]);
        MenuScreen withSave = freshMenu();
        // With a save there are 16 items, the selection starts at 1 and stops at 7.
        assertEquals(16, getInt(withSave, "itemCount"));
        assertEquals(1, getInt(withSave, "selected"));
        for (int i = 0; i < 8; i++) {
            frameKey(DOWN);
        }
        assertEquals(7, getInt(withSave, "selected"));
    }

    @Test
    public void eachRowOfTheListWithContinueOpensItsScreen() throws Exception {
        setRecord(35, new byte[20]);
        freshMenu();
        // With a save, rows 0 and 1 both start a game.
        assertTrue(choose(0) instanceof GameScene);
        MenuScreen menu = freshMenu();
        assertTrue(choose(1) instanceof GameScene);
        menu.paint(frame.getGraphics());
        // Only rows 4 and 5 have a title to check, Help and About. Rows 2 and 3 are checked by
        // class alone.
        String[] titles = { null, null, null, null, "Help", "About" };
        freshMenu();
        for (int row = 2; row < 6; row++) {
            GameScreen screen = choose(row);
            assertEquals(row == 2 ? OptionScreen.class : row == 3 ? HighScoreScreen.class : MessageScreen.class,
                    screen.getClass());
            if (titles[row] != null) {
                assertEquals(titles[row], get(screen, "title"));
            }
            AppController.instance.setScreenState(2);
        }
        Vector<String> shown = new Vector<>();
        // The emulator's message listener records what the phone is asked to show. Row 6 shows one
        // and leaves the menu current.
        Message.addListener((level, title, text, thrown) -> shown.add(text));
        menu = select(6);
        waitFor(() -> !shown.isEmpty());
        assertSame(menu, screen());
    }

    @Test
    public void theMainListSkipsContinue() throws Exception {
        setRecord(35, "000000".getBytes());
        freshMenu();
        assertTrue(choose(1) instanceof OptionScreen);
        AppController.instance.setScreenState(2);
        assertTrue(choose(2) instanceof HighScoreScreen);
    }

    @Test
    public void helpAndAboutShowTheirTextsAndAnArrowSelectOrDigitReturns() throws Exception {
        setRecord(35, "000000".getBytes());
        freshMenu();
        MessageScreen help = (MessageScreen) choose(3);
        assertEquals("Help", get(help, "title"));
        assertEquals("Up or 1-3: jump", ((String[]) get(help, "lines"))[2]);
        keyTo(53, MenuScreen.class);
        MessageScreen about = (MessageScreen) choose(4);
        assertEquals("About", get(about, "title"));
        key(35);
        assertSame(about, screen());
        keyTo(SELECT, MenuScreen.class);
    }

    @Test
    public void moreGamesHandsThePortalUrlToThePhone() throws Exception {
        Vector<String> shown = new Vector<>();
        Message.addListener((level, title, text, thrown) -> shown.add(text));
        setRecord(35, "000000".getBytes());
        freshMenu();
        // With no auth record the URL carries null ids. After "77,h1" is added to the hovrauth
        // store, the next SELECT sends 77 and h1.
        select(5);
        waitFor(() -> !shown.isEmpty());
        assertTrue(shown.get(0).endsWith("http://portal.example/phone/index.asp?sub_id=null&hash=null"));
        RecordStore auth = RecordStore.openRecordStore("hovrauth", true);
        auth.addRecord("77,h1".getBytes(), 0, 5);
        auth.closeRecordStore();
        frameKey(SELECT);
        waitFor(() -> shown.size() == 2);
        assertTrue(shown.get(1).endsWith("?sub_id=77&hash=h1"));
    }

    @Test
    public void topScoresShowTheSixScoresAndDatesOfRecords4To9() throws Exception {
        setRecord(4, "[004321][2026/12/12]".getBytes());
        AppController.instance.setScreenState(7);
        String[] lines = (String[]) get(screen(), "lines");
        assertEquals("Top scores", get(screen(), "title"));
        assertEquals("004321     2026/12/12", lines[2]);
        assertEquals("000000     2006/01/02", lines[7]);
        AppController.instance.setScreenState(11);
        assertEquals("004321     2026/12/12", ((String[]) get(screen(), "lines"))[2]);
    }

    @Test
    public void optionsToggleSoundAndVibrateAndTheRightSoftKeyWritesRecord1() throws Exception {
        setRecord(1, "[1][1][0]".getBytes());
        setRecord(35, "000000".getBytes());
        freshMenu();
        assertTrue(choose(1) instanceof OptionScreen);
        frameKey(SELECT);
        frameKey(DOWN);
        frameKey(SOFT_LEFT);
        keyTo(SOFT_RIGHT, MenuScreen.class);
        // Both toggles write 0 to their fields, and the right soft key saves record 1 and leaves
        // the menu music started (400 is Player.STARTED).
        assertEquals("[0][0][null]", record(1));
        assertEquals(400, MusicManager.getInstance().menuPlayer.getState());
        AppController.instance.setScreenState(3);
        assertTrue(((GameScene) screen()).soundEnabled);
    }

    @Test
    public void theOptionRowsWrapAroundAndOnlyTheChangedOptionIsWritten() throws Exception {
        setRecord(1, "[0][1][null]".getBytes());
        AppController.instance.setScreenState(6);
        // UP from the first option wraps to the last, and SELECT turns the second field from 1 to
        // 0. Two DOWNs wrap back to the first, and SOFT_LEFT turns it from 0 to 1.
        frameKey(UP);
        frameKey(SELECT);
        keyTo(SOFT_RIGHT, MenuScreen.class);
        assertEquals("[0][0][null]", record(1));
        AppController.instance.setScreenState(6);
        frameKey(DOWN);
        frameKey(DOWN);
        frameKey(SOFT_LEFT);
        keyTo(SOFT_RIGHT, MenuScreen.class);
        assertEquals("[1][0][null]", record(1));
    }

    @Test
    public void theControllerKeepsTheMenuAcrossStatesAndIgnoresUnknownOnes() throws Exception {
        setRecord(35, new byte[20]);
        MenuScreen menu = freshMenu();
        // States 5, 12 and 13 keep the same menu object. After 12 it has 14 items again, not 16.
        AppController.instance.setScreenState(5);
        AppController.instance.setScreenState(2);
        assertSame(menu, screen());
        AppController.instance.setScreenState(12);
        assertSame(menu, screen());
        assertEquals(14, getInt(menu, "itemCount"));
        AppController.instance.setScreenState(13);
        assertSame(menu, screen());
        AppController.instance.setScreenState(3);
        GameScreen scene = screen();
        // Each state 3 builds a new scene. State 4, after a trip to the menu, returns the last
        // scene with restored set.
        AppController.instance.setScreenState(3);
        assertNotSame(scene, screen());
        scene = screen();
        AppController.instance.setScreenState(2);
        AppController.instance.setScreenState(4);
        assertSame(scene, screen());
        assertTrue(is(scene, "restored"));
    }
}
