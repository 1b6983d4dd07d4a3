package torderio;

/**
 * Animation and motion tables of GameScene. Frame values index the image slots GameScene loads:
 * the player's frames are drawn from images[89 + value] unless a table says otherwise.
 */
public interface GameConstants {
    // Entry walk and flag recovery.
    int[] ENTER_FRAMES = { 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4 };
    // images[90 + value]
    int[] RUN_FRAMES = { 0, 1, 2, 3 };
    // images[92 + value]
    int[] SLIDE_FRAMES = { 12, 13, 14, 14, 14, 14, 14, 14, 13, 12 };
    // Value 3 is the ground frame, drawn without the jump's height.
    int[][] JUMP_FRAMES = { { 5, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 5, 3 },
            { 8, 9, 10, 10, 10, 10, 10, 10, 10, 10, 10, 9, 8, 3 } };
    // Both rows are of one length, since they share one frame counter.
    int[][] JUMP_FX_FRAMES = { { 25, 26, 27 }, { 28, 29, 30 } };
    /**
     * Each row ends on value 3, the ground frame, as JUMP_FRAMES does; both rows are 18 entries
     * long.
     */
    int[][] HIGH_JUMP_FRAMES = { { 11, 11, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 11, 11, 3 },
            { 11, 11, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 11, 11, 3 } };
    // Long enough for the player to pass an obstacle of 24 to 26 before tripping on it again.
    int[] TRIP_FRAMES = { 15, 16, 17, 18, 18, 17, 16, 15 };
    // images[108 + value]
    int[] HIT_FRAMES = { 0, 1, 0, 1, 0, 1, 0, 1 };
    // Values above 3 are the cheering jump.
    int[] WIN_FRAMES = { 1, 2, 3, 4, 5, 6, 7, 8 };
    // The fall: 21 to 23 are the images of /ren1.bin.
    int[] DIE_FRAMES = { 21, 21, 22, 22, 22, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23 };
    // The crash: 33 to 35 are the images of /ren2.bin.
    int[] CRASH_FRAMES = { 33, 33, 34, 34, 35, 35, 35, 35, 35, 35, 35, 35 };
    // images[43 + value]
    int[] COMPANION_FRAMES = { 0, 1, 2, 3 };
    // images[47 + value]
    int[] TRAIL_FRAMES = { 0, 1, 2 };
    // images[67 + value]
    int[] SPARKLE_FRAMES = { 0, 1, 2 };
    // images[73 + value]
    int[] GOD_FRAMES = { 0, 1, 2 };
    // images[78 + value]
    int[] CRASH_ITEM_FRAMES = { 0, 1, 2, 3 };
    // Frames of each countdown number: 3 shows it, 5 shows nothing.
    int[] COUNTDOWN_FRAMES = { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 5, 5, 5 };
    // Position of the number in eighths of the screen width, one per countdown frame.
    int[] COUNTDOWN_OFFSETS = { 1, 2, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4 };
    // No longer than COUNTDOWN_FRAMES.
    int[] GO_Y_POSITIONS = { 0, 10, 20, 30, 40, 50, 60, 70, 80, 80, 80, 80 };
    // Rise per tick, read from the last entry down to entry 1: 30 pixels in all for a jump, 63 for
    // a high jump.
    int[] JUMP_HEIGHTS = { 0, 2, 4, 6, 8, 10 };
    /**
     * Read like JUMP_HEIGHTS: 18 + 15 + 12 + 9 + 6 + 3 gives the 63 pixels of a high jump.
     */
    int[] HIGH_JUMP_HEIGHTS = { 0, 3, 6, 9, 12, 15, 18 };
    // The follower's bounce: pixels up per frame in the first half, down in the second.
    int[] BOUNCE_STEPS = { 2, 2, 1, 0, 0, 1, 2, 2, 0 };
    /**
     * Steps of 10 pixels that end at 0, so the last entry leaves the text at its own place.
     */
    int[] SAVE_TEXT_OFFSETS = { -40, -30, -20, -10, 0 };
    /**
     * Six entries, one more than SAVE_TEXT_OFFSETS, still in steps of 10 and ending at 0.
     */
    int[] GAME_OVER_OFFSETS = { -50, -40, -30, -20, -10, 0 };
    /**
     * Rises to 10 and back, so the cheering jump starts and ends on the ground.
     */
    int[] WIN_JUMP_HEIGHTS = { 0, 4, 8, 10, 8, 4, 0 };
}
