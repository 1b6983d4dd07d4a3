/*
 * Starts from the menu and runs all 20 levels with no movement keys, closing each story with '#'.
 * Each level should end with its goal count of pickups and no life lost, and after the last one
 * the game is won, the ending is shown and the menu returns.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.MenuScreen;

public class GameWonTest extends Phone {
    @Test
    public void runningEveryLevelWithNoKeyWinsTheGame() throws Exception {
        // Waits for the startup screens to reach the menu.
        waitFor(() -> screen() instanceof MenuScreen);
        GameScene scene = keyTo(SELECT, GameScene.class);
        for (int level = 1; level <= 20; level++) {
            tickUntil(scene, 200, () -> getInt(scene, "storyScroll") > 2000);
            key(35);
            tickUntil(scene, 200, () -> !is(scene, "inGame"));
            // Lives are read once inGame has cleared, and compared at the level's end.
            int lives = scene.lives;
            tickUntil(scene, 1500, () -> is(scene, "levelEnding"));
            int[][] stats = (int[][]) get(scene, "stats");
            assertEquals(get(scene, "goalCount"), stats[4][0]);
            assertEquals(lives, scene.lives);
            // '#' and a tick leave the summary for the next level.
            key(35);
            tick(scene);
        }
        assertTrue(scene.gameWon);
        // Two ticks are needed before the win colour is painted at the centre.
        tick(scene);
        tick(scene);
        assertEquals(0xFADC28, pixel(88, 102));
        assertEquals("Every level is run. Well done!", get(scene, "endingMessage"));
        tickUntil(scene, 2000, () -> screen() instanceof MenuScreen);
    }
}
