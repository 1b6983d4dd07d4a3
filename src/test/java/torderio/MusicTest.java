/*
 * Plays games on the running MIDlet and checks, through reflection, that MusicManager's player for
 * each track is in the STARTED state at its moment. The first test covers the menu, the go and
 * start cues of a level, a win and the game-complete screen. The second covers a lost last life,
 * game over and the return to the menu. Both tests set record 1 first and build their own level
 * with customLevel.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.AppController;
import unnamed.MenuScreen;
import unnamed.MusicManager;

/** With sound on, each track's player is created and started at its moment. */
public class MusicTest extends Phone {
    /**
     * Reads MusicManager's private field named after the track plus "Player", so "go" reads
     * goPlayer; a null field fails the test with a NullPointerException rather than a failed
     * assertion.
     */
    private static int state(String track) throws Exception {
        return ((Player) get(MusicManager.getInstance(), track + "Player")).getState();
    }

    @Test
    public void theMenuGoStartWinAndGameCompleteTracksPlayInAWonGame() throws Exception {
        setRecord(1, "[0][1][null]".getBytes());
        AppController.instance.setScreenState(3);
        AppController.instance.setScreenState(2);
        assertEquals(Player.STARTED, state("menu"));
        // Lives 3, goal 1, and a tile of value 1 at row 3, column 5, which map stores at byte 345
        // + 3 * 40 + 5 = 470.
        customLevel(3, 1, 3, 5, 1);
        AppController.instance.setScreenState(3);
        GameScene scene = (GameScene) screen();
        tickUntil(scene, 200, () -> getInt(scene, "storyScroll") > 2000);
        key(35);
        tickUntil(scene, 200, () -> getInt(scene, "introStage") < 3);
        assertEquals(Player.STARTED, state("go"));
        tickUntil(scene, 200, () -> getInt(scene, "playerState") == 2);
        assertEquals(Player.STARTED, state("start"));
        tickUntil(scene, 300, () -> is(scene, "goalReached"));
        assertEquals(Player.STARTED, state("win"));
        key(35);
        // Waits at most 10 frames for the scene's images array to exist with entry 238 filled; the
        // track is checked only after one more frame.
        tickUntil(scene, 10, () -> get(scene, "images") != null && ((Object[]) get(scene, "images"))[238] != null);
        tick(scene);
        assertEquals(Player.STARTED, state("gameComplete"));
    }

    @Test
    public void theBlastAndGameOverTracksPlayWhenTheLastLifeIsLostThenTheMenuTrackTakesOver() throws Exception {
        setRecord(1, "[0][1][null]".getBytes());
        customLevel(2, 0, 3, 5, 6);
        GameScene scene = newGame();
        tickUntil(scene, 30, () -> getInt(scene, "playerState") == 10);
        assertEquals(Player.STARTED, state("blast"));
        tickUntil(scene, 300, () -> is(scene, "gameOver"));
        assertEquals(Player.STARTED, state("gameOver"));
        tickUntil(scene, 100, () -> screen() instanceof MenuScreen);
        assertEquals(Player.STARTED, state("menu"));
        assertNull(get(MusicManager.getInstance(), "gameOverPlayer"));
    }
}
