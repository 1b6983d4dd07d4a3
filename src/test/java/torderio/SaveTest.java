/*
 * Drives the game through saving, continuing and the phone's pause, and reads record 35 back as a
 * run of big-endian ints to check level, time, lives and score. The saved and values helpers build
 * and parse that layout, so a test can seed a save or compare getSaveData. The tests that finish a
 * level reset records 2 and 35 first, because all tests in the class share one record store.
 */
package torderio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.ImageScreen;
import unnamed.MenuScreen;

/** The saved game in record 35: saving, continuing, and the phone pausing the game. */
public class SaveTest extends Phone {
    /** Level, count, time, lives and score, as getSaveData writes them. */
    private static byte[] saved(int... values) throws Exception {
        // Each value becomes four big-endian bytes, so saved(3, 0, 30, 2, 100) gives 20 bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int value : values) {
            out.writeInt(value);
        }
        return bytes.toByteArray();
    }

    private static int[] values(byte[] saved) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(saved));
        // Trailing bytes short of four are ignored, so the six-byte text "000000" reads as a
        // single int.
        int[] values = new int[saved.length / 4];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    @Test
    public void theSaveDialogWritesTheGameToRecord35OnYesAndNothingOnNo() throws Exception {
        setRecord(35, "000000".getBytes());
        setRecord(2, "01".getBytes());
        GameScene scene = newGame();
        // Soft-left then soft-right ends on the menu with record 35 unchanged; the second game
        // below answers soft-left twice, and the record is written.
        key(SOFT_LEFT);
        tick(scene);
        keyTo(SOFT_RIGHT, MenuScreen.class);
        assertEquals("000000", record(35));

        GameScene next = newGame();
        // Allows up to 1000 frames for the first level to end; key 35 and one frame then lead into
        // level 2, whose run starts before saving.
        tickUntil(next, 1000, () -> is(next, "levelEnding"));
        key(35);
        tick(next);
        playToTheRun(next);
        key(SOFT_LEFT);
        tick(next);
        keyTo(SOFT_LEFT, MenuScreen.class);
        // Fields by index: 0 is the level, 2 the time in seconds, 3 the lives and 4 the score; the
        // count at index 1 is not checked.
        int[] saved = values(recordBytes(35));
        assertEquals(2, saved[0]);
        assertTrue(saved[2] > 40);
        assertEquals(3, saved[3]);
        assertEquals(42, saved[4]);
    }

    @Test
    public void continueLoadsRecord35AndPlaysOnFromThatLevel() throws Exception {
        newGame();
        // The save is seeded while a game runs. Leaving by soft-left then soft-right reaches a
        // menu of 16 items with row 1 selected, and selecting that row continues from these
        // values.
        setRecord(35, saved(3, 0, 30, 2, 100));
        key(SOFT_LEFT);
        MenuScreen menu = keyTo(SOFT_RIGHT, MenuScreen.class);
        assertEquals(16, getInt(menu, "itemCount"));
        assertEquals(1, getInt(menu, "selected"));
        GameScene scene = keyTo(SELECT, GameScene.class);
        playToTheRun(scene);
        assertEquals(3, getInt(scene, "level"));
        assertEquals("Old town", get(scene, "levelTitle"));
        assertEquals(2, scene.lives);
        assertEquals(100, getInt(scene, "score"));
        assertEquals(30, getInt(scene, "elapsedSeconds"));
    }

    @Test
    public void aStoredLevel0Becomes1AndLivesBelow1Become1() throws Exception {
        GameScene scene = newGame();
        // Level 0 is raised to 1 and lives 0 to 1, while count, time and score pass through
        // unchanged.
        scene.loadSaveData(saved(0, 0, 25, 0, 70));
        assertArrayEquals(new int[] { 1, 0, 25, 1, 70 }, values(scene.getSaveData()));
        assertEquals(1, scene.lives);
    }

    @Test
    public void levelsPast20AreReadFromTheMarkedCustomSlots() throws Exception {
        // Slot flags "01100" mark slots 2 and 3, whose maps sit in records 39 and 41. Level 21
        // reads the first marked slot's map (goal 7), and level 22 reads the second (goal 9, with
        // a tile of 4 at row 3, column 5, read back as tile(scene, 5, 3)).
        setRecord(36, "01100".getBytes());
        setRecord(39, map(3, 7));
        setRecord(41, map(3, 9, 3, 5, 4));
        setRecord(2, "22".getBytes());
        GameScene scene = newGame();
        assertEquals(9, getInt(scene, "goalCount"));
        assertEquals(4, tile(scene, 5, 3));
        setRecord(2, "21".getBytes());
        assertEquals(7, getInt(newGame(), "goalCount"));
    }

    @Test
    public void whenThePhonePausesTheGameItIsSavedAndTheNextStartOffersToContinue() throws Exception {
        setRecord(35, "000000".getBytes());
        setRecord(2, "01".getBytes());
        GameScene scene = newGame();
        tickUntil(scene, 1000, () -> is(scene, "levelEnding"));
        key(35);
        tick(scene);
        playToTheRun(scene);
        // Pausing through the emulator's MIDlet access writes the level-2 game to record 35.
        // Starting again shows the splash ImageScreen with the scene marked restored, then a menu
        // of 16 items.
        MIDletBridge.getMIDletAccess().pauseApp();
        int[] saved = values(recordBytes(35));
        assertEquals(2, saved[0]);
        assertEquals(3, saved[3]);
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(screen() instanceof ImageScreen);
        assertTrue(is(scene, "restored"));
        waitFor(() -> screen() instanceof MenuScreen);
        assertEquals(16, getInt(screen(), "itemCount"));
    }
}
