/*
 * Plays the game through GameScene's fields, read by name: the first level from the menu, the
 * level file's layout, the end of a level with its next level or retry dialog, game over and
 * pause. customLevel levels set lives and a goal to make a level end in a miss.
 */
package torderio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

import unnamed.AppController;
import unnamed.MenuScreen;

/** A game from the menu to its end: the run, a level's end, the retry dialog, game over, pause. */
public class GameTest extends Phone {
    @Test
    public void aNewGameShowsTheIntroLoadsTellsTheStoryCountsDownAndRuns() throws Exception {
        setRecord(2, "01".getBytes());
        AppController.instance.setScreenState(2);
        // SELECT on the first menu row opens the game.
        GameScene scene = keyTo(SELECT, GameScene.class);
        tick(scene);
        assertEquals("Beach", get(scene, "levelTitle"));
        assertEquals(42, getInt(scene, "goalCount"));
        tickUntil(scene, 100, () -> getInt(scene, "loadProgress") == 100);
        assertTrue(is(scene, "showingStory"));
        // Key 35 ('#') is ignored while the story is still scrolling. It closes the story only
        // once storyScroll has passed 2000.
        key(35);
        assertTrue(is(scene, "showingStory"));
        tickUntil(scene, 100, () -> getInt(scene, "storyScroll") > 2000);
        key(35);
        assertFalse(is(scene, "showingStory"));
        // State 1 is the entry walk, and running starts in state 2.
        tickUntil(scene, 100, () -> getInt(scene, "playerState") == 1);
        tickUntil(scene, 100, () -> getInt(scene, "playerState") == 2);
        // Pairs of key and the state it should start: UP gives 4, DOWN 3, SELECT 5. Each move
        // waits for running and actionReady before the next key.
        int[] moves = { UP, 4, DOWN, 3, SELECT, 5 };
        for (int i = 0; i < moves.length; i += 2) {
            press(moves[i]);
            tick(scene);
            release(moves[i]);
            assertEquals(moves[i + 1], getInt(scene, "playerState"));
            tickUntil(scene, 30, () -> getInt(scene, "playerState") == 2 && is(scene, "actionReady"));
        }
        tickUntil(scene, 100, () -> stats(scene)[4][0] > 0 && getInt(scene, "elapsedSeconds") > 0);
    }

    @Test
    public void theLevelFileIsReadAsItsHeaderThenItsGridRowByRow() throws Exception {
        // The file is 1948 bytes. The grid of 8 rows × 200 columns starts at byte 345 and takes
        // 1600 bytes, ending at 1945, so the last three bytes give lives, goal count and
        // difficulty. Row 1, column 0 is byte 545.
        byte[] file = new byte[1948];
        new DataInputStream(getClass().getResourceAsStream("/level1.map")).readFully(file);
        setRecord(2, "01".getBytes());
        GameScene scene = newGame();
        assertEquals("Beach", get(scene, "levelTitle"));
        assertEquals("Part 1", get(scene, "levelSubtitle"));
        assertTrue(((String) get(scene, "storyText")).startsWith("Run through the beach, "));
        assertEquals(1, getInt(scene, "theme"));
        assertEquals(file[1945], scene.lives);
        assertEquals(file[1946], getInt(scene, "goalCount"));
        assertEquals(file[1947], getInt(scene, "difficulty"));
        assertEquals(200, getInt(scene, "mapWidth"));
        assertEquals(8, getInt(scene, "mapHeight"));
        // Row 0 is not compared, only rows 1 to 7.
        for (int row = 1; row < 8; row++) {
            for (int column = 0; column < 200; column++) {
                assertEquals(file[345 + row * 200 + column], tile(scene, column, row));
            }
        }
    }

    @Test
    public void theLevelEndShowsTheSummaryThenTheNextLevelOrTheRetryDialog() throws Exception {
        setRecord(2, "01".getBytes());
        GameScene scene = newGame();
        tickUntil(scene, 1000, () -> is(scene, "levelEnding"));
        key(35);
        // After '#' one tick moves to level 2, and the next tick shows its title.
        tick(scene);
        assertEquals(2, getInt(scene, "level"));
        tick(scene);
        assertEquals("Harbour", get(scene, "levelTitle"));

        // A goal of 2 with one pickup in the level cannot be met, so the level ends in the retry
        // dialog.
        customLevel(3, 2, 3, 5, 1);
        GameScene missed = newGame();
        tickUntil(missed, 200, () -> is(missed, "levelEnding"));
        key(35);
        tick(missed);
        assertTrue(is(missed, "retryDialogOpen"));
    }

    @Test
    public void theRetryDialogRetriesForALifeWhileTwoAreLeftElseGoesToTheMenu() throws Exception {
        customLevel(2, 2, 3, 5, 1);
        GameScene scene = newGame();
        missTheGoal(scene);
        // Retry costs a life (2 to 1) and restarts this level, numbered 21, from state 0. A second
        // miss with one life left sends the same key to the menu.
        key(SOFT_LEFT);
        assertEquals(1, scene.lives);
        assertEquals(21, getInt(scene, "level"));
        assertEquals(0, getInt(scene, "playerState"));
        assertFalse(is(scene, "retryDialogOpen"));
        missTheGoal(scene);
        keyTo(SOFT_LEFT, MenuScreen.class);

        GameScene again = newGame();
        missTheGoal(again);
        // The right soft key declines the retry and goes to the menu.
        keyTo(SOFT_RIGHT, MenuScreen.class);
    }

    private static void missTheGoal(GameScene scene) throws Exception {
        tickUntil(scene, 300, () -> is(scene, "levelEnding"));
        key(35);
        // The dialog opens within two ticks of '#'.
        tickUntil(scene, 2, () -> is(scene, "retryDialogOpen"));
    }

    @Test
    public void losingTheLastLifeShowsGameOverThenTheMenu() throws Exception {
        // One life and a bomb at column 5, so the crash ends the game with 0 lives.
        customLevel(1, 0, 3, 5, 6);
        GameScene scene = newGame();
        tickUntil(scene, 100, () -> is(scene, "gameOver"));
        assertEquals(0, scene.lives);
        // dropFrame 5 is the last entry of GAME_OVER_OFFSETS, offset 0, where the text has stopped
        // moving, so the pixel check sees the text in place.
        tickUntil(scene, 20, () -> getInt(scene, "dropFrame") == 5);
        assertEquals(0xC80000, pixel(88, 51));
        tickUntil(scene, 100, () -> screen() instanceof MenuScreen);
    }

    @Test
    public void theRightSoftKeyPausesTheRunAndAnyKeyResumesIt() throws Exception {
        setRecord(2, "01".getBytes());
        GameScene scene = newGame();
        // Paused: scrollX does not move for a tick, and the grey pause colour shows at the centre.
        // '#' resumes and the next tick scrolls on.
        key(SOFT_RIGHT);
        int scrollX = getInt(scene, "scrollX");
        tick(scene);
        assertEquals(scrollX, getInt(scene, "scrollX"));
        assertEquals(0x787878, pixel(88, 102));
        key(35);
        tick(scene);
        assertTrue(getInt(scene, "scrollX") > scrollX);
    }
}
