/*
 * Each test builds a small level with customLevel, starts a game, runs or moves the player past
 * given columns and checks the pickup counts, tile values, lives and player state that follow. In
 * customLevel the values after the first two come in threes (row, column, tile), as the
 * tile(scene, column, row) checks read them back.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** What the tiles of a level do to the running player (checkTileHit and processCollisions). */
public class CollisionTest extends Phone {
    /** Presses a move so that the player is at its top while passing the given column. */
    private static void moveOver(GameScene scene, int keyCode, int column) throws Exception {
        // Waits by ticks until the scroll reaches column * 24 - 78. For column 8 that is a scrollX
        // of 114, so the key goes down before the column comes under the player.
        tickUntil(scene, 400, () -> getInt(scene, "scrollX") >= column * 24 - 78);
        // Press, one tick, release: the move starts on a single tick, and the key is not held for
        // the ticks after.
        press(keyCode);
        tick(scene);
        release(keyCode);
    }

    @Test
    public void pickupsAreCountedEachByKindAndRemoved() throws Exception {
        customLevel(3, 4, 3, 5, 1, 3, 6, 2, 3, 7, 4, 3, 8, 5);
        GameScene scene = newGame();
        runPast(scene, 5);
        // The first pickup, at column 5, turns the hit effect on at once.
        assertTrue(is(scene, "hitEffectActive"));
        runPast(scene, 8);
        int[][] stats = stats(scene);
        assertEquals(4, stats[4][0]);
        // Counts are never negative, so a product of 1 means each of the four kinds was counted
        // exactly once.
        assertEquals(1, stats[0][0] * stats[1][0] * stats[2][0] * stats[3][0]);
        // The four pickups are cleared from the grid as they are taken.
        assertEquals(0, tile(scene, 5, 3) + tile(scene, 6, 3) + tile(scene, 7, 3) + tile(scene, 8, 3));
    }

    @Test
    public void aJumpReachesRowSixAndAHighJumpRowSevenThatRunningPasses() throws Exception {
        // Pickups at row 6 column 8 and row 7 column 14 are reached by the jump and the high jump.
        // Those at columns 20 and 26 lie on the rows a running player passes under, so they stay
        // and only 2 are counted.
        customLevel(3, 3, 6, 8, 1, 7, 14, 2, 6, 20, 4, 7, 26, 5);
        GameScene scene = newGame();
        moveOver(scene, UP, 8);
        moveOver(scene, SELECT, 14);
        runPast(scene, 26);
        assertEquals(2, stats(scene)[4][0]);
        assertEquals(4, tile(scene, 20, 6));
        assertEquals(5, tile(scene, 26, 7));
    }

    @Test
    public void aSlidePassesUnderEighteenToTwentyAndRunningStumbles() throws Exception {
        customLevel(3, 0, 5, 6, 18, 5, 12, 19);
        GameScene scene = newGame();
        // DOWN is held through column 6, so the player is still sliding when it reaches the
        // obstacle of value 18.
        press(DOWN);
        runPast(scene, 6);
        release(DOWN);
        assertEquals(18, tile(scene, 6, 5));
        // Both values are zero, so the slide took no stumble from the 18.
        assertEquals(0, getInt(scene, "jumpBoost") + getInt(scene, "fallOffset"));
        runPast(scene, 12);
        // A tile the player ran into keeps its value raised by 132, and state 8 follows the hit.
        assertEquals(19 + 132, tile(scene, 12, 5));
        assertEquals(8, getInt(scene, "playerState"));
    }

    @Test
    public void aHighJumpClearsTwentyOneToTwentySixAndRunningTrips() throws Exception {
        customLevel(3, 0, 5, 10, 24, 5, 20, 21);
        GameScene scene = newGame();
        moveOver(scene, SELECT, 10);
        runPast(scene, 10);
        assertEquals(0, getInt(scene, "jumpBoost") + getInt(scene, "fallOffset"));
        runPast(scene, 20);
        // Running into 21 at column 20 marks it the same way (+132) and puts the player in state
        // 6.
        assertEquals(21 + 132, tile(scene, 20, 5));
        assertEquals(6, getInt(scene, "playerState"));
    }

    @Test
    public void threeStumblesNotRecoveredByAFlagMakeAFallThatCostsALife() throws Exception {
        customLevel(3, 0, 5, 6, 18, 5, 9, 19, 3, 11, 3, 5, 13, 20, 5, 17, 21);
        GameScene scene = newGame();
        // After column 15 the player has not lost a life yet but has fallen by 22. The life is
        // taken only once state 9 ends and play restarts in state 0.
        runPast(scene, 15);
        assertEquals(3, scene.lives);
        assertEquals(22, getInt(scene, "fallOffset"));
        tickUntil(scene, 30, () -> getInt(scene, "playerState") == 9);
        tickUntil(scene, 30, () -> getInt(scene, "playerState") == 0);
        assertEquals(2, scene.lives);
        // The 18 at column 6 is back without its +132 mark, so the restart restores the level's
        // tiles.
        assertEquals(18, tile(scene, 6, 5));
    }

    @Test
    public void aBombCrashCostsALifeAndRestartsTheLevel() throws Exception {
        customLevel(3, 1, 3, 5, 1, 3, 6, 6);
        GameScene scene = newGame();
        // State 10 follows the bomb, the tile of value 6 at column 6. When play returns to state
        // 0, the level's pickup count and the bomb tile are back as they were at the start.
        tickUntil(scene, 30, () -> getInt(scene, "playerState") == 10);
        tickUntil(scene, 30, () -> getInt(scene, "playerState") == 0);
        assertEquals(2, scene.lives);
        assertEquals(0, stats(scene)[4][0]);
        assertEquals(6, tile(scene, 6, 3));
    }

    @Test
    public void invincibilityIgnoresBombsAndObstaclesAndAnExtraLifeIsCounted() throws Exception {
        customLevel(3, 0, 3, 5, 7, 3, 7, 8, 3, 9, 6, 5, 12, 18);
        GameScene scene = newGame();
        // The tile of value 7 at column 5 makes the player invincible, and the 8 at column 7 adds
        // a life, from 3 to 4. The bomb at column 9 and the obstacle at column 12 then leave the
        // player running (state 2) with no fall.
        runPast(scene, 12);
        assertTrue(is(scene, "invincible"));
        assertEquals(4, scene.lives);
        assertEquals(2, getInt(scene, "playerState"));
        assertEquals(0, getInt(scene, "jumpBoost") + getInt(scene, "fallOffset"));
        // The invincibility wears off by itself within 200 ticks.
        tickUntil(scene, 200, () -> !is(scene, "invincible"));
    }
}
