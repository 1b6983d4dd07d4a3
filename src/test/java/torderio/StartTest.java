/*
 * Starts the MIDlet itself on the class's fresh record store and checks the two splash images and
 * the records written on the first run. It then checks that the splash is shown again after a
 * pause and resume.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.ImageScreen;
import unnamed.MenuScreen;

public class StartTest extends Phone {
    /**
     * This empty method shadows the inherited start, so the test itself makes the first start and
     * can see the splash from its first image.
     */
    @BeforeClass
    public static void startToTheMenu() {
    }

    @Test
    public void theFirstRunSeedsTheStoreAndTheSplashLeadsToTheMenu() throws Exception {
        start();
        ImageScreen splash = (ImageScreen) screen();
        splash.paint(frame.getGraphics());
        // Pixel (88, 102) is the centre of the 176 by 204 frame; its colour changes once the
        // splash's index moves to 1.
        assertEquals(0x142878, pixel(88, 102));
        waitFor(() -> getInt(splash, "index") == 1);
        splash.paint(frame.getGraphics());
        assertEquals(0x14783C, pixel(88, 102));
        waitFor(() -> screen() instanceof MenuScreen);

        assertEquals(46, RecordStore.openRecordStore("torderio", false).getNumRecords());
        assertEquals("[1][1][0]", record(1));
        assertEquals("01", record(2));
        for (int id = 4; id <= 34; id++) {
            assertEquals("[000000][2006/01/02]", record(id));
        }
        assertEquals("000000", record(35));
        assertEquals("00000", record(36));
        assertEquals("[0][0][0][0][0]", record(46));

        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(screen() instanceof ImageScreen);
        waitFor(() -> screen() instanceof MenuScreen);
    }
}
