/*
 * Checks the online top ten on the high score screen. The sources are a score server started as a
 * separate java process, a local ServerSocket that writes the reply by hand, a port with nothing
 * listening, and a download cancelled with the right soft key. Each request reaches the local port
 * through the JVM's HTTP proxy properties.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import unnamed.AppController;
import unnamed.MenuScreen;

/** The online top ten, from the score server's stand-in in stubs/, reached through the proxy setting. */
public class HighScoreTest extends Phone {
    /** The menu's High scores row, with the game's requests sent to a server on this machine. */
    private static HighScoreScreen highScores(int port) throws Exception {
        // Points the JVM's HTTP proxy at this port, so the screen's request reaches the local
        // server whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        AppController.instance.setScreenState(2);
        // Row 2 of the menu list without Continue is High scores.
        return (HighScoreScreen) choose(2);
    }

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed again so the server can
        // bind to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void theLeftSoftKeyDownloadsTheTopTenThatUpAndDownScroll() throws Exception {
        int port = freePort();
        // Runs the server source with the java launcher. Error output is merged, so the first line
        // read is also its failure text if it fails to start.
        Process server = new ProcessBuilder("java", "stubs/ScoreServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        try {
            // Waits for the server's first line, so it is listening before the download starts.
            String started = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            assertEquals("Score server on 127.0.0.1:" + port, started);
            HighScoreScreen screen = highScores(port);
            key(SOFT_LEFT);
            waitFor(() -> getInt(screen, "scoreCount") == 10);
            String[] scores = (String[]) get(screen, "scores");
            // Each line is rank, name padded with dots, and score.
            assertEquals("1) Fabio.....6040", scores[0]);
            assertEquals("10) Iris......2230", scores[9]);
            // Ten presses are more than the list needs. The offset stops where the last visible
            // row is the tenth, and one UP moves back one row.
            for (int i = 0; i < 10; i++) {
                key(DOWN);
            }
            assertEquals(10, getInt(screen, "scrollOffset") + getInt(screen, "visibleRows"));
            key(UP);
            assertEquals(9, getInt(screen, "scrollOffset") + getInt(screen, "visibleRows"));
            keyTo(SOFT_RIGHT, MenuScreen.class);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aFailedDownloadShowsItsMessageAndTheRightSoftKeyReturns() throws Exception {
        HighScoreScreen screen = highScores(freePort());
        key(SOFT_LEFT);
        // A failed download ends in status 0, with the error in the first line. A second left soft
        // key tries again and fails the same way.
        waitFor(() -> getInt(screen, "status") == 0);
        assertTrue(((String[]) get(screen, "scores"))[0].startsWith("Downloading high scores failed: "));
        key(SOFT_LEFT);
        waitFor(() -> getInt(screen, "status") == 0);
        keyTo(SOFT_RIGHT, MenuScreen.class);
    }

    @Test
    public void aShortReplyInPartsIsReadToItsEndShownAndLeftByTheRightSoftKey() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            HighScoreScreen screen = highScores(server.getLocalPort());
            key(SOFT_LEFT);
            try (Socket request = server.accept()) {
                OutputStream reply = request.getOutputStream();
                // The reply comes in two writes 500 ms apart, and shutdownOutput ends the stream.
                // A reader that stopped at the first write would miss the second score.
                reply.write("HTTP/1.0 200 OK\r\n\r\nAna\n300\n".getBytes());
                reply.flush();
                Thread.sleep(500);
                reply.write("Bo\n200\n".getBytes());
                request.shutdownOutput();
                // The screen's worker is cleared once the download has finished.
                waitFor(() -> get(screen, "worker") == null);
            }
            assertEquals("2) Bo........200", ((String[]) get(screen, "scores"))[1]);
            tick(screen);
            assertNotEquals(0x7EB7DD, pixel(10, 102));
            keyTo(SOFT_RIGHT, MenuScreen.class);
        }
    }

    @Test
    public void theRightSoftKeyWhileLoadingStopsTheDownload() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            HighScoreScreen screen = highScores(silent.getLocalPort());
            key(SOFT_LEFT);
            try (Socket request = silent.accept()) {
                // The right soft key is pressed before any reply. The reply that still arrives is
                // dropped, and the download ends as canceled.
                key(SOFT_RIGHT);
                OutputStream reply = request.getOutputStream();
                reply.write("HTTP/1.0 200 OK\r\n\r\nA\n1\n".getBytes());
                reply.flush();
                waitFor(() -> getInt(screen, "status") == 0);
            }
            assertEquals("Downloading high scores failed: Canceled by user.", ((String[]) get(screen, "scores"))[0]);
            keyTo(SOFT_RIGHT, MenuScreen.class);
        }
    }
}
