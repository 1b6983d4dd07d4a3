/*
 * Goes from a running game to the menu with the soft keys and picks the menu's sixth row. The test
 * then checks that the menu music is closed and its manager cleared, that the title image is
 * painted, that the game is saved into record 35 and that the MIDlet ends back at the launcher.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.AppController;
import unnamed.ImageScreen;
import unnamed.MenuScreen;
import unnamed.MusicManager;

public class ExitTest extends Phone {
    @Test
    public void exitClosesTheMusicShowsTheTitleSavesTheGameAndEndsTheMidlet() throws Exception {
        setRecord(1, "[0][1][null]".getBytes());
        setRecord(2, "01".getBytes());
        newGame();
        key(SOFT_LEFT);
        keyTo(SOFT_RIGHT, MenuScreen.class);
        Player music = MusicManager.getInstance().menuPlayer;
        assertEquals(Player.STARTED, music.getState());
        ImageScreen title = (ImageScreen) choose(6);
        title.paint(frame.getGraphics());
        // The painted frame has the title image's colour at the centre point.
        assertEquals(0x142878, pixel(88, 102));
        assertEquals(Player.CLOSED, music.getState());
        assertNull(MusicManager.instance);
        // Record 35 still holds its earlier "000000" while the title shows. The save is written
        // later, as the check after the MIDlet ends shows.
        assertEquals("000000", record(35));
        Object midlet = AppController.instance.midlet;
        // The emulator's current MIDlet changes once the program has ended.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        // The saved record now starts with the int 1.
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(recordBytes(35))).readInt());
        assertTrue(MIDletBridge.getMIDletContext().isLauncher());
    }
}
