/*
 * Runs one level of a side-scrolling runner on a MIDP canvas. update(dt) advances timers, applies
 * the queued key action, scrolls the map and checks tile collisions. paint(g) draws the current
 * phase and also performs the staged resource loading, one step per call. keyPressed and
 * keyReleased only set flags and the pendingAction code that update reads. A level moves from
 * loading (loadProgress 0 to 100) through an optional story scroll, a countdown (playerState 0 and
 * 1) and play (states 2 to 8), and ends in a death animation (9 or 10), the level summary, game
 * over or the ending; all of these draw from the shared images table by fixed slot number, and
 * getSaveData/loadSaveData carry level, count, time, lives and score across sessions.
 */
package torderio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppController;
import unnamed.GameScreen;
import unnamed.ImageLoader;
import unnamed.MusicManager;
import unnamed.RecordStoreHelper;
import unnamed.ScreenConfig;
import unnamed.TextBundle;

// 游戏主场景：加载、绘制、按键和关卡逻辑
public final class GameScene implements GameConstants, GameScreen {
    // 内置关卡数，超过的关卡从记录中读取
    private int levelCount = 20;
    /**
     * Not assigned anywhere in this class, so it keeps its default of false unless set from
     * outside; each guarded play or stopAll call is skipped while it is false, though the
     * constructor stops the music without checking it.
     */
    public boolean soundEnabled = false;
    private MusicManager soundPlayer;
    /**
     * Action code from the last key: update acts on 0 (jump, state 4), 1 (state 3) and 5 (high
     * jump, state 5); 4, set by keyReleased, and 6 reach the default case. Because update does not
     * clear it, a held key repeats its action each time the player is back on the ground.
     */
    private byte pendingAction = 4;
    /**
     * Sprite table of 240 slots addressed by fixed numbers. Map tile values index it directly,
     * several slots can share one Image through chained assignments, and the exit paths set the
     * whole array to null before changing screen state.
     */
    private Image[] images;
    /**
     * Slots 0 to 9 hold the digit images used by drawHud and drawTime; slot 10 is the separator
     * drawn between the time fields.
     */
    private Image[] digitImages;
    /**
     * Width of digit 1, set in loadDigitImages and used as the spacing between drawn digits.
     */
    private int digitWidth;
    private int screenHeight;
    private int screenWidth;
    private int level;
    private RecordStoreHelper resourceReader = null;
    private TextBundle textBundle = null;
    private boolean paused;
    private int score = 654321;
    /**
     * Lives left; loadMap mode 0 reads it from the map file, pickup tile 8 adds one, and both
     * death animations take one away.
     */
    int lives;
    /**
     * True for the first load and after loadSaveData; paint then passes mode 0 to loadMap and
     * loadResources so lives come from the map and the shared sprite sets are loaded. Loading
     * clears it at 100, so later levels reuse those sprites.
     */
    private boolean freshLoad;
    /**
     * Loading milestone driven by paint: 0 resets the level, 2 loads digits, 7 reads the map, 17
     * to 57 load the shared sprites, 62 to 82 the theme sprites and 87 to 99 the player sprites,
     * ending at 100.
     */
    private int loadProgress;
    /**
     * Milliseconds added by update while the story shows after loading; drawStory divides it by
     * 100 to get a pixel offset, and keyPressed may skip the story once it passes 2000.
     */
    private int storyScroll;
    private boolean showingStory = true;
    /**
     * Set by loadSaveData after its own resetLevel call, so paint does not reset the level again
     * at progress 0 and loadMap mode 0 keeps the saved lives.
     */
    private boolean restored = false;
    /**
     * Background set selector read from the byte right after the 342-byte text header; drawScene
     * and loadResources handle values 1, 2 and 3.
     */
    private int theme;
    /**
     * Appended to the text key "MyGame.dao" to pick the word shown after the goal count.
     */
    private int difficulty;
    // 关卡菜单信息
    private String levelTitle;
    private String levelSubtitle;
    private String storyText;
    private int mapWidth;
    /**
     * Row count: loadMap multiplies the stored byte by 8, so a stored 1 gives the eight rows that
     * rowHeights describes.
     */
    private int mapHeight;
    // 地图数据
    private int[][] mapTiles;
    private boolean saveDialogOpen = false;
    /**
     * True while loading and the story run; paint clears it once loading is at 100 and the story
     * is done, which switches both update and paint to play.
     */
    private boolean inGame;
    /**
     * While true, paint performs one loading step per call; it is raised after the first intro
     * paint and lowered at 100.
     */
    private boolean loadingIntro;
    /**
     * One-shot flag: the first paint at progress 0 draws the intro and only then turns
     * loadingIntro on, so the intro is shown before any loading work.
     */
    private boolean sceneReady;
    /**
     * World x of the left screen edge, starting at 8 after resetLevel and growing 6 per play
     * update until it reaches (mapWidth - 8) * tileSize.
     */
    private int scrollX;
    /**
     * Player height offset in pixels, zero on the ground and negative in the air; updateRise
     * lowers it and updateFall brings it back to zero.
     */
    private int verticalOffset;
    /**
     * Vertical offset of the companion during the penalty bounce, moved by drawScene from the
     * BOUNCE_STEPS table.
     */
    private int penaltyOffset;
    /**
     * Scroll positions at which the three parallax layers last restarted; drawScene moves each one
     * up to scrollX once its layer has shifted a full strip, which keeps the layer x within one
     * strip width.
     */
    private int bgMarkX;
    private int bgMarkFar;
    private int bgMarkNear;
    /**
     * Copies of each parallax strip drawn per layer, screenWidth / tileStripWidth + 2; for a
     * 240-pixel screen and a 120-pixel strip that is 4.
     */
    private int tileRepeats;
    /**
     * Raised by drawLevelSummary on every summary paint; while it is set, update counts endTimer
     * and keyPressed only shortens the summary.
     */
    private boolean levelEnding;
    /**
     * Set when the player runs off the right edge after the scroll has stopped; the next paint
     * shows the summary instead of the scene.
     */
    private boolean goalReached;
    /**
     * Milliseconds spent on the summary; update moves on once it passes 50000, and keyPressed can
     * set 60000 to make that happen on the next update.
     */
    private int endTimer;
    public boolean gameWon;
    private boolean endingShown;
    public boolean gameOver;
    private boolean mapLoaded;
    /**
     * Width of images[89], the strip width shared by the three parallax layers.
     */
    private int tileStripWidth;
    /**
     * Map cells are 24 by 24 pixels; visibleTileSpan is screenWidth / 24, so a 240-pixel screen
     * spans 10 cells plus the partial cell drawn at the edge.
     */
    private int tileSize = 24;
    private int tileHalfSize = 24;
    private int visibleTileSpan;
    /**
     * Distance from the screen bottom to the bottom edge of each map row; tiles are drawn
     * bottom-anchored at screenHeight - rowHeights[row]. Rows 1 to 7 are read by drawScene.
     */
    private int[] rowHeights;
    /**
     * Frame indexes into the animation tables of GameConstants; drawScene advances them one per
     * paint and wraps or ends each at its table length.
     */
    private int walkFrame;
    private int runFrame;
    private int penaltyFrame;
    private int iconFrame;
    private boolean flashPhase;
    private int flashTimer;
    private int introStage;
    private int stageIndex;
    private int animIndex;
    private int pickupId;
    /**
     * Paints the current pickup icon has been shown; it is cleared together with pickupId after
     * pickupDuration paints.
     */
    private int pickupTimer;
    private int pickupDuration;
    // 拾取 buff 相关数据
    private int[] pickupDurations = {15, 15, 15, 13, 13, 13, 12, 12, 12, 12, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
    /**
     * 0 countdown, 1 entry walk, 2 running, 3 state for action 1, 4 jump, 5 high jump, 6 trip, 7
     * entry frames replayed after a flag tile, 8 hit, 9 falling death, 10 crash death. Update
     * takes actions and scrolls only in states 2 to 8.
     */
    private int playerState;
    /**
     * Steps left in the rise table: set to the table length when a jump starts and counted down by
     * updateRise, which reads heights from the end of the table.
     */
    private int animCountdown;
    private int penaltyCountdown;
    private int jumpStep;
    private int highJumpStep;
    /**
     * True on the ground; a jump clears it and updateFall sets it again on landing, so a new jump
     * cannot start in mid-air.
     */
    private boolean actionReady;
    /**
     * Fall speed in pixels per update; updateFall raises it by one up to 8 after the rise ends and
     * clears it on landing.
     */
    private int bounceCount;
    private int[] jumpFrame = new int[2];
    private int endingFrame;
    private int cheerFrame;
    private int climbFrame;
    private int slideFrame;
    private int trip1Frame;
    private int fallFrame;
    private int dieFrame;
    private int dieFxFrame;
    private int godFrame;
    private int hitFrame;
    /**
     * 0 or 1: picks which of the two jump and high-jump tables plays; drawLevelSummary toggles it
     * after each cheering cycle.
     */
    private int variant;
    /**
     * Tile values found by checkTileHit; processCollisions reads and clears slots 0 and 1.
     */
    private int[] pendingHits;
    /**
     * How far the companion has closed in on the player. Each obstacle hit adds 11 over the next
     * 11 paints and a flag takes 11 back; once it is above 25, processCollisions switches to state
     * 9, so three hits (33) without a flag end the attempt.
     */
    private int fallOffset;
    private int jumpBoost;
    private int extraOffset;
    /**
     * Added to the companion's x; it grows by 8 per paint during a crash and, in theme 1, during a
     * fall, so the companion walks on.
     */
    private int extraSpeed;
    private boolean hitEffectActive;
    /**
     * Frame index shared by the game-over drop table and the save-dialog text offsets; key presses
     * that open or close dialogs set it back to 0.
     */
    private int dropFrame;
    private int effectX;
    private int effectY;
    private int effectFrame;
    /**
     * Extra x of the player sprite: after the scroll stops, update moves the player 6 pixels per
     * update until it passes the screen width.
     */
    private int playerOffsetX;
    private int winOffsetIdx;
    /**
     * Rows 0 to 3, column 0, count the four collectible tile types and row 4 column 0 holds their
     * total, which the HUD, the goal checks and the score use; keyPressed also reads columns 2 and
     * 3 of row 4.
     */
    private int[][] stats;
    private boolean invincible;
    private int godModeTimer;
    /**
     * Shared by the pause image and the game-over title; key presses clear it so whichever overlay
     * shows next loads its own image.
     */
    private Image overlayImage = null;
    /**
     * Slots 1 and 2 go into getSaveData; slot 2 takes elapsedSeconds each time a level is cleared.
     */
    private int[] saveData;
    private int endingTimer;
    /**
     * Milliseconds after the game-over drop has finished; update leaves the screen once it passes
     * 2000.
     */
    private int gameOverTimer;
    /**
     * True while the player's probe column has a row-5 tile; drawScene then draws an extra row-5
     * layer over the player.
     */
    private boolean inScroll = false;
    /**
     * Companion bounce started by checkTileHit when a row-3 tile or a row-5 value from 21 to 39
     * lies under the companion; a struck obstacle or a collected tile ends it.
     */
    private boolean penaltyActive = false;
    private int endingCharIndex;
    private String endingMessage = null;
    private boolean retryDialogOpen;
    /**
     * Number of collectibles the level asks for, read from header byte 1946. Zero means the header
     * still has to be read, so paint reads it at progress 0.
     */
    private int goalCount;
    /**
     * Diagonal offset of the checker background shared by the intro and game-over screens; it
     * wraps at twice the tile image width, the period of the checker pattern.
     */
    private int bgOffset;
    private int elapsedSeconds;
    private int elapsedMillis;
    /**
     * Set by a tile-3 hit; drawScene applies it on the first paint when the player is on the
     * ground.
     */
    private boolean flagPending;
    /**
     * Story text wrapped once by drawStory and kept until the story ends or is skipped.
     */
    private Vector storyLines;

    /**
     * Sets up a new run at the given level with 3 lives and score 0. Nothing is loaded here:
     * inGame and freshLoad start true and loadProgress is 0, so the first paints run the full
     * loading sequence.
     */
    public GameScene(int level, RecordStoreHelper reader, TextBundle texts) {
        this.level = level;
        this.resourceReader = reader;
        this.textBundle = texts;
        paused = false;
        score = 0;
        lives = 3;
        screenWidth = ScreenConfig.screenWidth;
        screenHeight = ScreenConfig.screenHeight;
        visibleTileSpan = screenWidth / tileSize;
        images = new Image[240];
        digitImages = new Image[11];
        inGame = true;
        pendingHits = new int[3];
        freshLoad = true;
        rowHeights = new int[] { 9, 33, 35, 40, 58, 55, 84, 120 };
        stats = new int[5][4];
        saveData = new int[4];
        soundPlayer = MusicManager.getInstance();
        soundPlayer.stopAll();
    }

    /**
     * Returns per-attempt state to its start: scroll at 8, countdown at introStage 3, companion
     * gap and bounce cleared, fresh stats, and pickupDuration for the current level, which must be
     * at least 1. Lives, level, score and mapTiles are not touched, so callers retrying a level
     * call loadMap first.
     */
    private void resetLevel() {
        paused = false;
        restored = false;
        pendingAction = 4;
        gameOver = false;
        gameWon = false;
        levelEnding = false;
        goalReached = false;
        saveDialogOpen = false;
        scrollX = 8;
        verticalOffset = 0;
        bgMarkX = 0;
        bgMarkFar = 0;
        bgMarkNear = 0;
        flashPhase = false;
        playerState = 0;
        introStage = 3;
        pickupId = 0;
        pickupTimer = 0;
        animCountdown = 0;
        actionReady = true;
        bounceCount = 0;
        fallOffset = 0;
        extraSpeed = 0;
        playerOffsetX = 0;
        inScroll = false;
        retryDialogOpen = false;
        stats = null;
        stats = new int[5][4];
        stageIndex = 0;
        endingShown = false;
        pickupTimer = 0;
        pickupId = 0;
        invincible = false;
        pickupDuration = pickupDurations[level - 1];
        flagPending = false;
        penaltyOffset = 0;
        inScroll = false;
        penaltyActive = false;
        try {
            // Countdown sprites: paint's countdown draws from bases 50, 54 and 58 plus a frame
            // offset and shows slot 62 after the count; the entry walk frees these four slots
            // again. If a load throws, the method returns with the state reset but later slots
            // unset.
            images[61] = ImageLoader.loadImage("/shu.bin", false);
            images[57] = ImageLoader.loadImage("/shu.bin", false);
            images[53] = ImageLoader.loadImage("/shu.bin", false);
            images[62] = ImageLoader.loadImage("/shu.bin", true);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Advances the game by dt milliseconds. In play it applies the queued action, scrolls, moves
     * the player vertically and checks collisions; outside play it runs the summary, game-over and
     * ending timers. While loading or the story is showing it only adds dt to storyScroll once
     * loading is at 100. It is synchronized with paint and the key handlers, so each sees a
     * consistent state.
     */
    public final synchronized void update(long dt) {
        if (!inGame && !saveDialogOpen) {
            if (!gameOver && !paused && !gameWon && !levelEnding && mapLoaded && !retryDialogOpen) {
                // Toggles flashPhase once the timer exceeds 200 ms; with dt of 50 the timer reads
                // 250 on the fifth update, so the flashing tiles switch every five updates.
                flashTimer = (int) (flashTimer + dt);
                if (flashTimer > 200) {
                    flashTimer = 0;
                    flashPhase = !flashPhase;
                }
                // Input and scrolling apply only in states 2 to 8, so the countdown, entry walk
                // and death animations ignore keys.
                if (playerState > 1 && playerState < 9) {
                    switch (pendingAction) {
                    case 0:
                        // A jump needs the player on the ground and in states 2 to 5 or 8; trip
                        // (6) and flag (7) block it. animCountdown gets the table length so
                        // updateRise walks JUMP_HEIGHTS from its end.
                        if (actionReady && (playerState < 6 || playerState == 8)) {
                            animCountdown = JUMP_HEIGHTS.length;
                            actionReady = false;
                            // A Random seeded with the current time gives nextInt() % 2 in -1..1,
                            // and Math.abs turns that into 0 or 1.
                            variant = Math.abs(new Random(System.currentTimeMillis())
                                    .nextInt() % 2);
                            playerState = 4;
                            jumpFrame[variant] = 0;
                        }
                        break;

                    case 1:
                        // Only changes the state; actionReady is not cleared, so the player can
                        // still jump out of it.
                        if (actionReady && (playerState < 6 || playerState == 8)) {
                            playerState = 3;
                        }
                        break;

                    case 5:
                        // Unlike the jump, the high jump may start from any play state, trip and
                        // flag included, as long as the player is on the ground.
                        if (actionReady && playerState < 9) {
                            animCountdown = HIGH_JUMP_HEIGHTS.length;
                            actionReady = false;
                            variant = Math.abs(new Random(System.currentTimeMillis())
                                    .nextInt() % 2);
                            playerState = 5;
                            climbFrame = 0;
                        }
                        break;

                    default:
                        break;
                    }
                    if (playerState != 0 && playerState < 9) {
                        // The map scrolls 6 pixels per update until its left edge reaches
                        // (mapWidth - 8) * tileSize, 2208 for a 100-column map; after that the
                        // scroll stops and the player sprite moves instead.
                        if (scrollX < (mapWidth - 8) * tileSize)
                            scrollX = scrollX + 6;
                        else {
                            playerOffsetX = playerOffsetX + 6;
                            // The goal counts once the player is fully off screen; the collected
                            // total goes into the score and goalReached makes the next paint draw
                            // the summary.
                            if (playerOffsetX > screenWidth && !goalReached) {
                                goalReached = true;
                                score += stats[4][0];
                                if (soundEnabled)
                                    soundPlayer.play(3);
                            }
                        }
                    }
                    // The fall runs before the rise, so on an update where the rise table is still
                    // playing the fall moves nothing; collisions run last so they use this
                    // update's height and scroll.
                    updateFall();
                    updateRise();
                    processCollisions();
                    // The check comes before adding dt, so time past 1000 is dropped: 950 + 100
                    // makes 1050, and the next update counts one second and restarts at 0 before
                    // adding dt.
                    if (elapsedMillis >= 1000) {
                        elapsedSeconds++;
                        elapsedMillis = 0;
                    }
                    elapsedMillis = (int) (elapsedMillis + dt);
                }
                if (invincible) {
                    godModeTimer = (int) (godModeTimer + dt);
                    // Invincibility lasts just over 8000 ms; its sprite slots are freed so
                    // drawScene reloads them on the next pickup.
                    if (godModeTimer > 8000) {
                        godModeTimer = 0;
                        invincible = false;
                        images[73] = null;
                        images[74] = null;
                        images[75] = null;
                        return;
                    }
                }
            } else {
                if (levelEnding) {
                    // Summary phase: after 50000 ms, or at once after keyPressed sets 60000, the
                    // level number advances before the goal is checked; keyPressed's retry branch
                    // steps it back.
                    endTimer = (int) (endTimer + dt);
                    if (endTimer > 50000) {
                        endTimer = 0;
                        levelEnding = false;
                        level++;
                        if (level <= levelCount) {
                            // Too few collected opens the retry dialog. Otherwise the elapsed time
                            // is stored and loading restarts with freshLoad false and goalCount 0,
                            // so the next paint reads the new header and reloads only the map and
                            // theme sprites.
                            if (stats[4][0] < goalCount) {
                                retryDialogOpen = true;
                                goalReached = false;
                            } else {
                                saveData[2] = elapsedSeconds;
                                showingStory = true;
                                inGame = true;
                                sceneReady = false;
                                freshLoad = false;
                                goalCount = 0;
                                loadProgress = 0;
                                elapsedSeconds = 0;
                                elapsedMillis = 0;
                                restored = false;
                            }
                        } else if (stats[4][0] < goalCount) {
                            retryDialogOpen = true;
                            goalReached = false;
                        } else {
                            gameWon = true;
                        }
                    }
                }
                // Game over waits until paint has run the drop animation to its last frame, then
                // another 2000 ms, before freeing the images and switching the controller to
                // screen state 2.
                if (lives <= 0) {
                    if (dropFrame == GAME_OVER_OFFSETS.length - 1) {
                        gameOverTimer = (int) (gameOverTimer + dt);
                        if (gameOverTimer > 2000) {
                            gameOverTimer = 0;
                            dropFrame = 0;
                            level = 1;
                            fallFrame = 0;
                            overlayImage = null;
                            images = null;
                            AppController.instance.setScreenState(2);
                            return;
                        }
                    }
                } else if (gameWon) {
                    // drawEnding sets endingTimer to 60000 once its message has run and 10000 ms
                    // have passed, so this check then exits on the next update.
                    endingTimer = (int) (endingTimer + dt);
                    if (endingTimer > 60000) {
                        endingTimer = 0;
                        level = 1;
                        gameWon = false;
                        images = null;
                        AppController.instance.setScreenState(2);
                        return;
                    }
                }
            }
        } else if (showingStory && loadProgress == 100) {
            storyScroll = (int) (storyScroll + dt);
        }
    }

    /**
     * Has three branches. While inGame it runs one loading step per call, draws the intro or
     * progress bar, then the story. In play it draws the scene, HUD, pickup icon, hit sparkle and
     * countdown. Otherwise it draws whichever of the summary, ending, pause, game over and dialog
     * screens are active. Animation frames advance here, so their speed follows the paint rate.
     */
    public final synchronized void paint(Graphics g) {
        if (inGame) {
            if (loadingIntro) {
                // The stages are checked from the highest range down, so a stage that raises
                // loadProgress into the next range is not run again in the same paint: the map
                // step takes 7 to 17 and the first sprite step waits for the next call.
                if (loadProgress < 100 && loadProgress > 16) {
                    if (freshLoad) {
                        loadResources(0);
                    } else {
                        loadResources(1);
                    }
                }
                if (loadProgress < 13 && loadProgress > 6) {
                    if (freshLoad) {
                        loadMap(0);
                    } else {
                        loadMap(1);
                    }
                    loadProgress += 10;
                }
                // Digits are loaded once and kept across levels; a later load skips straight from
                // 2 to 7.
                if (loadProgress < 7 && loadProgress > 1 && freshLoad) {
                    if (digitImages[0] == null) {
                        digitImages = loadDigitImages();
                    }
                    loadProgress = 7;
                } else if (!freshLoad && loadProgress == 2) {
                    loadProgress = 7;
                }
                // loadSaveData has already reset the level, so the reset is skipped when
                // restoring.
                if (loadProgress == 0) {
                    if (!restored) {
                        resetLevel();
                    }
                    loadProgress = 2;
                }
                // On reaching 100 the loading flags end and the progress bar image is freed. The
                // next paint shows the story-text scroll or starts play.
                if (loadProgress == 100) {
                    loadingIntro = false;
                    freshLoad = false;
                    images[193] = null;
                }
            }
            if (loadProgress < 100) {
                if (loadProgress == 0) {
                    // The header is read only when goalCount is 0, which holds on the first load,
                    // after a level advance and after loadSaveData.
                    if (goalCount == 0) {
                        try {
                            DataInputStream stream;
                            if (level <= levelCount) {
                                InputStream in = getClass().getResourceAsStream("/level" + level + ".map");
                                stream = new DataInputStream(in);
                            } else {
                                // Subtraction binds tighter than the shift, so the record number
                                // is ((slot - 1) << 1) + 37.
                                ByteArrayInputStream bytes = new ByteArrayInputStream(
                                        resourceReader.readRecord((findCustomLevelSlot() - 1 << 1) + 17 + 20));
                                stream = new DataInputStream(bytes);
                            }
                            // Header layout: 40 bytes skipped, 50-byte title, 50-byte subtitle, 2
                            // bytes skipped, 200-byte story text, then the theme byte. After 1603
                            // more bytes come goalCount and difficulty, at byte offset 1946 and
                            // 1947. A short or unreadable stream is silently ignored and leaves
                            // the previous values.
                            stream.skip(40L);
                            levelTitle = readUnicodeString(stream, 0, 50);
                            levelSubtitle = readUnicodeString(stream, 0, 50);
                            stream.skip(2L);
                            storyText = readUnicodeString(stream, 0, 200);
                            theme = stream.read();
                            stream.skip(1603L);
                            goalCount = stream.read();
                            difficulty = stream.read();
                            stream.close();
                        } catch (Exception e) {
                        }
                    }
                    // Intro art is loaded once per load, keyed on slot 196; an IOException is
                    // ignored and leaves the slot null.
                    if (images[196] == null) {
                        try {
                            images[192] = Image.createImage("/jindu1.png");
                            images[193] = Image.createImage("/jindu2.png");
                            images[195] = Image.createImage("/gameover2.png");
                            images[196] = Image.createImage("/G" + theme + ".png");
                        } catch (IOException e) {
                        }
                    }
                    g.setColor(0, 139, 147);
                    g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                    // The checker grid covers the screen plus five cells in each direction and
                    // starts two cells up and left, so shifting it diagonally by bgOffset leaves
                    // no gap; only cells whose row and column have the same parity are drawn.
                    int cols = ScreenConfig.screenWidth / images[195].getWidth() + 5;
                    int rows = ScreenConfig.screenHeight / images[195].getHeight() + 5;
                    for (int i = 0; i < cols; i++) {
                        for (int j = 0; j < rows; j++) {
                            if (i % 2 == 0 && j % 2 == 0 || i % 2 == 1 && j % 2 == 1) {
                                g.drawImage(images[195],
                                        i * images[195].getWidth() - (images[195].getWidth() << 1) + bgOffset,
                                        j * images[195].getHeight() - (images[195].getHeight() << 1) - bgOffset, 20);
                            }
                        }
                    }
                    bgOffset++;
                    if (bgOffset == images[195].getWidth() << 1) {
                        bgOffset = 0;
                    }
                    g.setColor(16773120);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    // Text uses anchor 17, TOP with HCENTER, so each line is centred at half the
                    // screen width.
                    g.drawString(textBundle.getText("MyGame.level") + " " + level, screenWidth / 2, 10, 17);
                    g.drawString(levelTitle, screenWidth / 2, 30, 17);
                    g.drawString(levelSubtitle, screenWidth / 2, 50, 17);
                    // Goal line built from three text keys around goalCount and the difficulty
                    // word.
                    String goalText = textBundle.getText("MyGame.start1") + " " + goalCount + " "
                            + textBundle.getText("MyGame.dao" + difficulty) + " "
                            + textBundle.getText("MyGame.start2");
                    g.setColor(16773120);
                    g.drawString(goalText, screenWidth / 2, screenHeight - 60, 17);
                    String hint = textBundle.getText("MyGame.start3");
                    g.setColor(16773120);
                    g.drawString(hint, screenWidth / 2, screenHeight - 40, 17);
                    g.drawImage(images[196], screenWidth / 2, screenHeight / 2 + 10, 3);
                    g.drawImage(images[192], 20, screenHeight - 20, 20);
                } else {
                    // Once loading has left 0 the intro art is freed; the bar image in slot 193
                    // stays until 100.
                    images[192] = null;
                    images[194] = null;
                    images[195] = null;
                    images[196] = null;
                }
                if (images[193] != null) {
                    // The bar is drawn as one-pixel steps of images[193] from x = 23, loadProgress
                    // * (screenWidth - 40) / 100 copies; at progress 50 on a 240-pixel screen that
                    // is 100 copies.
                    for (int i = 0; i < loadProgress * (screenWidth - 40) / 100; i++) {
                        g.drawImage(images[193], i + 23, screenHeight - 20, 20);
                    }
                }
                // On the first paint loadProgress is still 0, so the intro is drawn before loading
                // starts on the next paint.
                if (!sceneReady) {
                    sceneReady = true;
                    loadingIntro = true;
                }
            }
            // At 100 the story is drawn until drawStory or a key ends it; clearing inGame then
            // makes update and the next paint enter play.
            if (loadProgress == 100) {
                if (showingStory) {
                    drawStory(g);
                    return;
                }
                inGame = false;
                return;
            }
        } else if (!gameOver && !paused && !gameWon && !levelEnding && !goalReached && mapLoaded && !saveDialogOpen
                && !retryDialogOpen) {
            // The scene is drawn first so the HUD's black bars at the top and bottom cover the
            // tile rows.
            drawScene(g);
            drawHud(g);
            // 拾取物提示
            if (pickupId != 0 && playerState < 9 && playerState > 1) {
                // drawScene has just set pickupId from row 0, so the icon appears on the same
                // paint and stays for pickupDuration paints while the player is in states 2 to 8.
                pickupTimer++;
                if (pickupTimer >= pickupDuration) {
                    pickupTimer = 0;
                    pickupId = 0;
                }
                if (pickupId != 0) {
                    g.drawImage(images[pickupId], 43 + playerOffsetX, screenHeight - 40 + verticalOffset - 40, 36);
                }
            } else {
                pickupId = 0;
                pickupTimer = 0;
            }
            if (hitEffectActive) {
                // The sparkle is drawn three times in a triangle; effectX is a world coordinate,
                // so scrollX is subtracted here.
                g.drawImage(images[67 + SPARKLE_FRAMES[effectFrame]], effectX - scrollX, effectY, 20);
                g.drawImage(images[67 + SPARKLE_FRAMES[effectFrame]], effectX - scrollX + images[67].getWidth() / 2,
                        effectY, 20);
                g.drawImage(images[67 + SPARKLE_FRAMES[effectFrame]], effectX - scrollX + images[67].getWidth() / 4,
                        effectY - images[67].getHeight() / 2, 20);
                effectFrame++;
                if (effectFrame == SPARKLE_FRAMES.length) {
                    effectFrame = 0;
                    hitEffectActive = false;
                }
            }
            if (playerState == 0) {
                // 开场倒计时
                if (stageIndex == 0 && introStage == 3 && soundEnabled) {
                    soundPlayer.play(2);
                }
                // Each of introStages 3, 2 and 1 plays the COUNTDOWN_FRAMES table, its image
                // entering from the left, the right and the bottom in turn; entries equal to 5
                // draw nothing.
                if (COUNTDOWN_FRAMES[stageIndex] != 5 && introStage != 0) {
                    switch (introStage) {
                    case 1:
                        g.drawImage(images[58 + COUNTDOWN_FRAMES[stageIndex]], screenWidth / 2,
                                screenHeight - COUNTDOWN_OFFSETS[stageIndex] * screenWidth / 8, 33);
                        break;
                    case 2:
                        g.drawImage(images[54 + COUNTDOWN_FRAMES[stageIndex]],
                                screenWidth - COUNTDOWN_OFFSETS[stageIndex] * screenWidth / 8, screenHeight / 2, 3);
                        break;
                    case 3:
                        g.drawImage(images[50 + COUNTDOWN_FRAMES[stageIndex]],
                                COUNTDOWN_OFFSETS[stageIndex] * screenWidth / 8, screenHeight / 2, 3);
                        break;
                    default:
                        break;
                    }
                }
                // One table entry per paint; finishing the table moves the count down a stage.
                stageIndex++;
                if (stageIndex == COUNTDOWN_FRAMES.length) {
                    stageIndex = 0;
                    introStage--;
                }
                if (introStage == 0) {
                    g.drawImage(images[62], screenWidth / 2, GO_Y_POSITIONS[stageIndex], 17);
                }
                // After the final image has run through GO_Y_POSITIONS the player starts the entry
                // walk.
                if (introStage == 0 && stageIndex == GO_Y_POSITIONS.length - 1) {
                    playerState = 1;
                    animIndex = 0;
                    stageIndex = 0;
                }
                return;
            }
        } else {
            if (gameWon) {
                // Clearing goalReached keeps the summary from drawing over the ending.
                goalReached = false;
                drawEnding(g);
            }
            if (goalReached) {
                drawLevelSummary(g);
            }
            if (paused) {
                drawOverlay(g, 0);
            }
            if (gameOver) {
                drawOverlay(g, 2);
                // The drop animation advances one frame per paint and stops at the last one, which
                // is what update waits for.
                if (dropFrame < GAME_OVER_OFFSETS.length - 1) {
                    dropFrame++;
                } else {
                    dropFrame = GAME_OVER_OFFSETS.length - 1;
                }
            }
            if (saveDialogOpen) {
                drawDialog(g, 0);
            }
            if (retryDialogOpen) {
                drawDialog(g, 1);
            }
        }
    }

    /**
     * Any key ends the story once 2000 ms have scrolled. While paused, any key resumes and nothing
     * else happens; during the summary, a key ends the wait when row 4 of stats allows it. Only
     * the remaining case maps keys to actions and dialog choices.
     */
    public final synchronized void keyPressed(int keyCode) {
        if (showingStory && storyScroll > 2000) {
            showingStory = false;
            storyLines = null;
            storyScroll = 0;
        }
        if (paused) {
            paused = false;
            overlayImage = null;
            if (soundEnabled) {
                soundPlayer.play(1);
                return;
            }
        } else if (levelEnding) {
            if (stats[4][3] == 1 || stats[4][2] == 0) {
                endTimer = 60000;
                return;
            }
        } else {
            switch (keyCode) {
            // These keys set action 6, which update's switch sends to its default case.
            case -42:
            case -35:
            case Canvas.KEY_POUND:
            case Canvas.KEY_STAR:
            case Canvas.KEY_NUM0:
                pendingAction = 6;
                return;
            case -22:
            case 22:
                // Outside a dialog this pauses in states 2 and up; with the save dialog open it
                // leaves for screen state 2 after freeing the images.
                if (!gameOver && !paused && !gameWon && !levelEnding && !goalReached) {
                    overlayImage = null;
                    dropFrame = 0;
                    if (!saveDialogOpen) {
                        if (playerState > 1) {
                            paused = true;
                            if (soundEnabled) {
                                soundPlayer.stopAll();
                            }
                        }
                    } else {
                        if (soundEnabled) {
                            soundPlayer.play(1);
                        }
                        saveDialogOpen = false;
                        images = null;
                        System.gc();
                        AppController.instance.setScreenState(2);
                    }
                }
                // Checked apart from the block above, so with the retry dialog open this key also
                // leaves for screen state 2.
                if (retryDialogOpen) {
                    images = null;
                    System.gc();
                    AppController.instance.setScreenState(2);
                    return;
                }
                break;
            case -21:
            case 21:
                // Outside a dialog this opens the save dialog in states 2 to 8; with it open, it
                // calls exitApp and then sets screen state 2.
                if (!gameOver && !paused && !gameWon && !levelEnding && !goalReached) {
                    overlayImage = null;
                    dropFrame = 0;
                    if (!saveDialogOpen) {
                        if (playerState > 1 && playerState < 9) {
                            if (soundEnabled) {
                                soundPlayer.stopAll();
                            }
                            saveDialogOpen = true;
                        }
                    } else {
                        // Confirming the save dialog saves the game before leaving.
                        saveDialogOpen = false;
                        images = null;
                        System.gc();
                        AppController.instance.exitApp();
                        AppController.instance.setScreenState(2);
                    }
                }
                if (retryDialogOpen) {
                    // A retry costs a life: level is stepped back to undo update's advance, and
                    // the map is reloaded because collected and struck tiles were changed in
                    // place. resetLevel also closes the retry dialog, and inGame is still false,
                    // so play resumes. With one life left the screen exits instead.
                    if (lives > 1) {
                        level--;
                        lives--;
                        loadMap(1);
                        resetLevel();
                        return;
                    }
                    images = null;
                    System.gc();
                    AppController.instance.setScreenState(2);
                    return;
                }
                break;
            case -20:
            case 20:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
                pendingAction = 5;
                return;
            case -6:
            case 6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                pendingAction = 1;
                return;
            case -1:
            case 1:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                pendingAction = 0;
                return;
            default:
                // Other keys go through the canvas game-action mapping; LEFT does nothing, and
                // FIRE sets the high jump through break instead of return, which has the same
                // effect here.
                switch (AppController.canvas.getGameAction(keyCode)) {
                case Canvas.UP:
                    pendingAction = 0;
                    return;
                case Canvas.LEFT:
                    return;
                case Canvas.RIGHT:
                    pendingAction = 6;
                    return;
                case Canvas.DOWN:
                    pendingAction = 1;
                    return;
                case Canvas.FIRE:
                    pendingAction = 5;
                    break;
                default:
                    break;
                }
                break;
            }
        }
    }

    /**
     * Back to the idle code, so update stops repeating the held action.
     */
    public final synchronized void keyReleased() {
        pendingAction = 4;
    }

    public final synchronized void suspend() {
    }

    public final void keyRepeated() {
    }

    /**
     * On resume, music is stopped and the story-text scroll is skipped.
     */
    public final void showNotify() {
        if (soundEnabled) {
            soundPlayer = MusicManager.getInstance();
            soundPlayer.stopAll();
        }
        AppController.instance.resume();
        showingStory = false;
        storyLines = null;
    }

    /**
     * Reads the tile grid of the current level. Built-in levels come from "/level<n>.map"; levels
     * above levelCount come from record (slot - 1) * 2 + 37, so slot 1 is record 37 and slot 2 is
     * record 39. The first 342 bytes are the text header that paint() reads separately: 40
     * skipped, 50 title, 50 subtitle, 2 skipped, 200 story text. Any exception leaves mapLoaded
     * unchanged and the old grid in place.
     */
    private void loadMap(int mode) {
        try {
            DataInputStream stream;
            if (level <= levelCount) {
                InputStream in = getClass().getResourceAsStream("/level" + level + ".map");
                stream = new DataInputStream(in);
            } else {
                ByteArrayInputStream bytes = new ByteArrayInputStream(
                        resourceReader.readRecord((findCustomLevelSlot() - 1 << 1) + 17 + 20));
                stream = new DataInputStream(bytes);
            }
            // After the text header the file gives theme, width and height bytes, then width times
            // height tile bytes row by row, then a lives byte.
            stream.skip(342L);
            theme = stream.read();
            mapWidth = stream.read();
            mapHeight = stream.read();
            mapHeight <<= 3;
            // A fresh grid replaces the old one, which restores every collected pickup and struck
            // obstacle.
            mapTiles = null;
            mapTiles = new int[mapWidth][mapHeight];
            for (int row = 0; row < mapHeight; row++) {
                for (int col = 0; col < mapWidth; col++) {
                    // The file is row-major but the grid is stored [column][row]. InputStream.read
                    // returns -1 at end of stream instead of throwing.
                    int value = stream.read();
                    mapTiles[col][row] = value;
                }
            }
            // Only a fresh load that is not a restore takes lives from the map, raised to at least
            // 1; otherwise the byte is read and dropped.
            if (mode == 0 && !restored) {
                lives = stream.read();
                if (lives < 1) {
                    lives = 1;
                }
            } else {
                stream.read();
            }
            mapLoaded = true;
            stream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 自定义关卡所在的记录槽位
    private int findCustomLevelSlot() {
        // Record 36 holds one character per slot for five slots, and a slot counts when its
        // character is "1". Each level above levelCount takes the next flagged slot after the
        // previous one: with flags "01011" and level levelCount + 2, the first pass stops at index
        // 1 (slot 2) and the second at index 3 (slot 4). With no flagged slot it returns 0.
        byte[] flags = resourceReader.readRecord(36);
        String text = new String(flags, 0, flags.length);
        String[] slots = new String[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = text.substring(i, i + 1);
        }
        int slot = 0;
        for (int n = 1 + levelCount; n < level + 1; n++) {
            for (int j = slot; j < 5; j++) {
                if (slots[j].equals("1")) {
                    slot = j + 1;
                    j = 5;
                }
            }
        }
        return slot;
    }

    /**
     * Draws the world for one paint and advances the player and companion animations: parallax
     * layers, map rows 4 to 3 and 7 to 5, the player by playerState, the companion, overlays and
     * the foreground rows 2 and 1. It also moves row-0 pickups into pickupId and can end an
     * attempt, so animation and state changes here are tied to the paint rate.
     */
    private void drawScene(Graphics g) {
        int firstTile = scrollX / tileSize;
        int tile = 0;
        // The far layer, images[0], moves at a quarter of the scroll speed, so its mark restarts
        // after four strip widths of scrolling; with a 120-pixel strip that is every 480 pixels.
        if (scrollX > bgMarkX && (scrollX - bgMarkX) / 4 >= tileStripWidth) {
            bgMarkX = scrollX;
        }
        // Screens taller than 208 pixels fill the band below the top HUD bar with a theme colour
        // and lower the far layer by the extra height.
        if (screenHeight > 208) {
            switch (theme) {
            case 1:
                g.setColor(32, 95, 221);
                break;
            case 2:
                g.setColor(60, 151, 216);
                break;
            case 3:
                g.setColor(44, 43, 37);
                break;
            default:
                break;
            }
            g.fillRect(0, 18, screenWidth, screenHeight - 208);
            if (scrollX >= bgMarkX) {
                for (int i = 0; i < tileRepeats; i++) {
                    g.drawImage(images[0], (0 - (scrollX - bgMarkX)) / 4 + i * tileStripWidth,
                            18 + screenHeight - 208, 20);
                }
            }
        } else if (scrollX >= bgMarkX) {
            for (int i = 0; i < tileRepeats; i++) {
                g.drawImage(images[0], (0 - (scrollX - bgMarkX)) / 4 + i * tileStripWidth, 18, 20);
            }
        }
        // images[89] moves at full speed and restarts after one strip; images[200] moves at twice
        // the speed, so its mark restarts after half a strip of scrolling.
        if (scrollX > bgMarkFar && scrollX - bgMarkFar > tileStripWidth) {
            bgMarkFar = scrollX;
        }
        if (scrollX > bgMarkNear && scrollX - bgMarkNear << 1 > tileStripWidth) {
            bgMarkNear = scrollX;
        }
        if (scrollX >= bgMarkFar) {
            for (int i = 0; i < tileRepeats; i++) {
                g.drawImage(images[89], 0 - (scrollX - bgMarkFar) + i * tileStripWidth, screenHeight - 30, 36);
            }
        }
        if (scrollX >= bgMarkNear) {
            for (int i = 0; i < tileRepeats; i++) {
                g.drawImage(images[200], 0 - (scrollX - bgMarkNear << 1) + i * tileStripWidth, screenHeight - 18, 36);
            }
        }
        // Rows 4 and 3 start six columns left of the screen so wide tiles that begin off screen
        // still show. While flashPhase is set, tiles 1 to 8 use slots 31 to 38 instead.
        for (int row = 4; row >= 3; row--) {
            for (int col = -6; col <= this.visibleTileSpan; col++) {
                if (firstTile + col >= 0 && firstTile + col < mapWidth && mapTiles[firstTile + col][row] != 0) {
                    tile = mapTiles[firstTile + col][row];
                    if (flashPhase && tile <= 8) {
                        tile += 30;
                    }
                    // Cell x is col * 24 - scrollX % 24; at scrollX 50, firstTile is 2 and column
                    // 0 is drawn at x = -2.
                    g.drawImage(images[tile], col * tileSize - scrollX % tileSize, screenHeight - rowHeights[row], 36);
                }
            }
            if (row == 4) {
                for (int col = -6; col <= this.visibleTileSpan; col++) {
                    if (firstTile + col >= 0 && firstTile + col < mapWidth && mapTiles[firstTile + col][4] != 0
                            && ((tile = mapTiles[firstTile + col][4]) == 16 || tile == 17)) {
                        g.drawImage(images[tile], col * tileSize - scrollX % tileSize, screenHeight - rowHeights[4],
                                36);
                    }
                }
            }
        }
        for (int row = 7; row >= 5; row--) {
            for (int col = 0; col <= this.visibleTileSpan; col++) {
                if (firstTile + col >= 0 && firstTile + col < mapWidth && mapTiles[firstTile + col][row] != 0) {
                    tile = mapTiles[firstTile + col][row];
                    if (flashPhase && tile <= 8) {
                        tile += 30;
                    }
                    // Values above 149 are obstacles already struck (checkTileHit adds 132 to
                    // 18..23); they are drawn 10 pixels right, and in theme 3 some are also
                    // lowered by 20.
                    if (tile > 149) {
                        if ((tile < 156 && tile > 152 || tile == 150) && theme == 3) {
                            g.drawImage(images[tile], col * tileSize - scrollX % tileSize + 10,
                                    screenHeight - rowHeights[row] + 20, 36);
                        } else {
                            g.drawImage(images[tile], col * tileSize - scrollX % tileSize + 10,
                                    screenHeight - rowHeights[row], 36);
                        }
                    } else if (tile >= 21 && tile <= 23 || theme > 1 && tile == 18) {
                        if (tile != 18 && theme == 2) {
                            g.drawImage(images[tile], col * tileSize - scrollX % tileSize,
                                    screenHeight - rowHeights[row] + 10, 36);
                        } else {
                            g.drawImage(images[tile], col * tileSize - scrollX % tileSize,
                                    screenHeight - rowHeights[row] + 20, 36);
                        }
                    } else {
                        g.drawImage(images[tile], col * tileSize - scrollX % tileSize, screenHeight - rowHeights[row],
                                36);
                    }
                }
            }
        }
        // A flag is applied only on the ground: the flag animation plays, and extraOffset pulls
        // the companion back 11 pixels over the next 11 paints.
        if (actionReady && flagPending) {
            playerState = 7;
            animIndex = 0;
            extraOffset -= 11;
            flagPending = false;
        }
        switch (playerState) {
        case 0:
            g.drawImage(images[120], 0, screenHeight - 40, 36);
            break;
        case 1:
            // The entry walk moves x from 38 / length up to 38 as animIndex grows; when it ends,
            // running starts and the countdown slots are freed.
            g.drawImage(images[89 + ENTER_FRAMES[animIndex]], (animIndex + 1) * 38 / ENTER_FRAMES.length,
                    screenHeight - 40, 36);
            animIndex++;
            if (animIndex == ENTER_FRAMES.length) {
                animIndex = 0;
                playerState = 2;
                stageIndex = 0;
                if (soundEnabled) {
                    soundPlayer.play(1);
                }
                images[53] = null;
                images[57] = null;
                images[61] = null;
                images[62] = null;
            }
            break;
        case 2:
            g.drawImage(images[90 + RUN_FRAMES[walkFrame]], 38 + playerOffsetX, screenHeight - 40, 36);
            walkFrame++;
            if (walkFrame == RUN_FRAMES.length) {
                walkFrame = 0;
            }
            break;
        case 3:
            g.drawImage(images[92 + SLIDE_FRAMES[slideFrame]], 38 + playerOffsetX, screenHeight - 40, 36);
            slideFrame++;
            if (slideFrame == SLIDE_FRAMES.length) {
                slideFrame = 0;
                playerState = 2;
            }
            break;
        case 4:
            if (variant > 1) {
                variant = 1;
            }
            // A frame value of 3 is drawn at ground level without the second sprite; other frames
            // follow verticalOffset.
            if (JUMP_FRAMES[variant][jumpFrame[variant]] != 3) {
                g.drawImage(images[89 + JUMP_FRAMES[variant][jumpFrame[variant]]], 38 + playerOffsetX,
                        screenHeight - 40 + verticalOffset, 36);
                g.drawImage(images[89 + JUMP_FX_FRAMES[variant][cheerFrame]], 38 + playerOffsetX + 7,
                        screenHeight - 40 + verticalOffset + 12, 36);
                cheerFrame++;
                if (cheerFrame == JUMP_FX_FRAMES[variant].length) {
                    cheerFrame = 0;
                }
            } else {
                g.drawImage(images[89 + JUMP_FRAMES[variant][jumpFrame[variant]]], 38 + playerOffsetX,
                        screenHeight - 40, 36);
            }
            // The animation length is independent of the rise and fall, which update drives; at
            // the table end the player returns to running.
            jumpFrame[variant]++;
            if (jumpFrame[variant] == JUMP_FRAMES[variant].length) {
                jumpFrame[variant] = 0;
                playerState = 2;
            }
            break;
        case 5:
            if (variant > 1) {
                variant = 1;
            }
            if (HIGH_JUMP_FRAMES[variant][climbFrame] != 3) {
                g.drawImage(images[89 + HIGH_JUMP_FRAMES[variant][climbFrame]], 38 + playerOffsetX,
                        screenHeight - 40 + verticalOffset, 36);
                g.drawImage(images[113], 38 + playerOffsetX + 7, screenHeight - 40, 36);
            } else {
                g.drawImage(images[89 + HIGH_JUMP_FRAMES[variant][climbFrame]], 38 + playerOffsetX,
                        screenHeight - 40, 36);
            }
            climbFrame++;
            if (climbFrame == HIGH_JUMP_FRAMES[variant].length) {
                climbFrame = 0;
                playerState = 2;
            }
            break;
        case 6:
            g.drawImage(images[89 + TRIP_FRAMES[trip1Frame]], 38 + playerOffsetX, screenHeight - 40 + verticalOffset,
                    36);
            trip1Frame++;
            if (trip1Frame == TRIP_FRAMES.length) {
                trip1Frame = 0;
                playerState = 2;
            }
            break;
        case 7:
            g.drawImage(images[89 + ENTER_FRAMES[animIndex]], 38 + playerOffsetX - 4, screenHeight - 40, 36);
            animIndex++;
            if (animIndex == ENTER_FRAMES.length) {
                animIndex = 0;
                playerState = 2;
                stageIndex = 0;
            }
            break;
        case 8:
            g.drawImage(images[108 + HIT_FRAMES[hitFrame]], 38 + playerOffsetX, screenHeight - 40, 36);
            hitFrame++;
            if (hitFrame == HIT_FRAMES.length) {
                hitFrame = 0;
                playerState = 2;
            }
            break;
        case 9:
            if (lives > 0) {
                pickupTimer = 0;
                pickupId = 0;
                if (images[112] == null) {
                    try {
                        images[111] = ImageLoader.loadImage("/ren1.bin", false);
                        images[110] = ImageLoader.loadImage("/ren1.bin", false);
                        images[112] = ImageLoader.loadImage("/ren1.bin", true);
                    } catch (Exception e) {
                        System.out.println("load TripDie err!");
                    }
                }
                // Falling death: the player drifts right by ((14 - fallFrame) << 3) / 14 pixels on
                // each of the first 14 frames, 8 at frame 0 and 4 at frame 7, while frame values
                // stay below 23.
                g.drawImage(images[89 + DIE_FRAMES[fallFrame]], 22 + playerOffsetX, screenHeight - 40, 36);
                if (DIE_FRAMES[fallFrame] < 23 && fallFrame < 14) {
                    playerOffsetX += (14 - fallFrame << 3) / 14;
                    cheerFrame++;
                    if (cheerFrame == JUMP_FX_FRAMES[1].length) {
                        cheerFrame = 0;
                    }
                }
                fallFrame++;
                if (theme == 1) {
                    extraSpeed += 8;
                }
                g.drawImage(images[89 + JUMP_FX_FRAMES[1][cheerFrame]], 38 + playerOffsetX * 3 / 2 + 7,
                        screenHeight - 40, 36);
                if (cheerFrame == JUMP_FX_FRAMES[1].length) {
                    cheerFrame = 0;
                }
                // On the last life the animation stops 10 frames early and ends the game;
                // otherwise at its end a life is taken and, if any remain, the map is reloaded and
                // the level restarts.
                if (lives == 1 && fallFrame == DIE_FRAMES.length - 10) {
                    if (soundEnabled) {
                        soundPlayer.play(5);
                    }
                    images[110] = null;
                    images[111] = null;
                    images[112] = null;
                    lives--;
                    gameOver = true;
                    break;
                }
                if (fallFrame == DIE_FRAMES.length) {
                    fallFrame = 0;
                    images[110] = null;
                    images[111] = null;
                    images[112] = null;
                    lives--;
                    if (lives > 0) {
                        loadMap(1);
                        resetLevel();
                        break;
                    }
                    gameOver = true;
                }
            }
            break;
        case 10:
            if (lives > 0) {
                pickupTimer = 0;
                pickupId = 0;
                if (images[124] == null) {
                    try {
                        images[123] = ImageLoader.loadImage("/ren2.bin", false);
                        images[122] = ImageLoader.loadImage("/ren2.bin", false);
                        images[124] = ImageLoader.loadImage("/ren2.bin", true);
                    } catch (Exception e) {
                        System.out.println("load TripDie err!");
                    }
                }
                g.drawImage(images[89 + CRASH_FRAMES[dieFrame]], 38 + playerOffsetX, screenHeight - 40, 36);
                // From frame 4 on, the crash draws a rising item sprite, 3 pixels higher per unit
                // of its frame value, until its table runs out.
                if (dieFrame > 3 && dieFxFrame < CRASH_ITEM_FRAMES.length) {
                    g.drawImage(images[78 + CRASH_ITEM_FRAMES[dieFxFrame]], 38 + playerOffsetX + 12,
                            screenHeight - 67 - CRASH_ITEM_FRAMES[dieFxFrame] * 3, 36);
                    dieFxFrame++;
                }
                dieFrame++;
                extraSpeed += 8;
                // Crash on the last life. Lives drop 10 frames before the end and control falls
                // through to set gameOver. Later frames skip this branch because lives is 0.
                if (lives == 1 && dieFrame == CRASH_FRAMES.length - 10) {
                    if (soundEnabled) {
                        soundPlayer.play(5);
                    }
                    images[122] = null;
                    images[123] = null;
                    images[124] = null;
                    lives--;
                } else {
                    // Earlier frames stop here; the final frame frees the crash sprites, takes a
                    // life and either restarts the level or falls through to game over.
                    if (dieFrame != CRASH_FRAMES.length) {
                        break;
                    }
                    dieFrame = 0;
                    dieFxFrame = 0;
                    images[122] = null;
                    images[123] = null;
                    images[124] = null;
                    lives--;
                    if (lives > 0) {
                        loadMap(1);
                        resetLevel();
                        break;
                    }
                }
                gameOver = true;
            }
            break;
        default:
            break;
        }
        // The gap counters move fallOffset by one per paint: forward after a hit, back after a
        // flag.
        if (jumpBoost != 0) {
            jumpBoost--;
            fallOffset++;
        }
        if (extraOffset != 0) {
            extraOffset++;
            fallOffset--;
        }
        if (playerState == 1) {
            // During the entry walk the companion slides in from off screen on the left.
            g.drawImage(images[43 + COMPANION_FRAMES[runFrame]],
                    -15 - (ENTER_FRAMES.length - animIndex) * 15 / ENTER_FRAMES.length, screenHeight - 40, 36);
            runFrame++;
            if (runFrame == COMPANION_FRAMES.length) {
                runFrame = 0;
            }
        } else if (playerState > 1) {
            // The bounce runs for BOUNCE_STEPS.length paints; each paint moves penaltyOffset by
            // that step's count, up while penaltyFrame is in the first half of the table and down
            // after it.
            if (penaltyActive) {
                int steps = 0;
                if (penaltyCountdown > 0) {
                    penaltyCountdown--;
                }
                if (penaltyCountdown > 0) {
                    steps = BOUNCE_STEPS[penaltyFrame];
                    penaltyFrame++;
                    if (penaltyFrame == BOUNCE_STEPS.length) {
                        penaltyFrame = 0;
                        steps = 0;
                    }
                } else {
                    penaltyActive = false;
                }
                for (int i = 0; i < steps; i++) {
                    if (penaltyFrame > BOUNCE_STEPS.length / 2) {
                        penaltyOffset++;
                    } else {
                        penaltyOffset--;
                    }
                }
            }
            if (penaltyActive && playerState < 9 && penaltyFrame > 3 && penaltyFrame < BOUNCE_STEPS.length - 3) {
                g.drawImage(images[170], -15 + extraSpeed + fallOffset + playerOffsetX,
                        screenHeight - 40 + penaltyOffset, 36);
            } else {
                g.drawImage(images[43 + COMPANION_FRAMES[runFrame]], -15 + extraSpeed + fallOffset + playerOffsetX,
                        screenHeight - 40, 36);
                // During a fall outside theme 1, the companion holds its last frame once the fall
                // is past frame 14.
                if (playerState == 9 && fallFrame > 14 && theme != 1) {
                    runFrame = COMPANION_FRAMES.length - 1;
                } else {
                    runFrame++;
                }
            }
            if (runFrame == COMPANION_FRAMES.length) {
                runFrame = 0;
            }
        }
        // The invincibility sprite loads lazily into slots 73 to 75 and is drawn only while the
        // player is on the ground.
        if (invincible && actionReady) {
            if (images[75] == null) {
                try {
                    images[73] = ImageLoader.loadImage("/wudi.bin", false);
                    images[74] = ImageLoader.loadImage("/wudi.bin", false);
                    images[75] = ImageLoader.loadImage("/wudi.bin", true);
                } catch (Exception e) {
                    System.out.println("load TripDie err!");
                }
            }
            g.drawImage(images[73 + GOD_FRAMES[godFrame]], 38 + playerOffsetX + 20,
                    screenHeight - 20, 36);
            godFrame++;
            if (godFrame == GOD_FRAMES.length) {
                godFrame = 0;
            }
        }
        // The trail icon follows the player except in the countdown, the jump and the death
        // states; during the entry walk it moves with animIndex.
        if (playerState != 0 && playerState != 1 && playerState != 4 && playerState < 9) {
            g.drawImage(images[47 + TRAIL_FRAMES[iconFrame]], 28 + playerOffsetX, screenHeight - 40, 36);
        } else if (playerState == 1) {
            g.drawImage(images[47 + TRAIL_FRAMES[iconFrame]], animIndex * 38 / (ENTER_FRAMES.length - 1) - 10,
                    screenHeight - 40, 36);
        }
        iconFrame++;
        if (iconFrame == TRAIL_FRAMES.length) {
            iconFrame = 0;
        }
        if (inScroll) {
            for (int col = 0; col <= this.visibleTileSpan; col++) {
                if (firstTile + col >= 0 && firstTile + col < mapWidth && mapTiles[firstTile + col][5] != 0) {
                    if (tile < 30 && images[tile + 140] != null) {
                        if (tile >= 21 && tile <= 23 || theme > 1 && tile == 18) {
                            if (tile != 18 && theme == 2) {
                                g.drawImage(images[tile + 140], col * tileSize - scrollX % tileSize,
                                        screenHeight - rowHeights[5] + 10, 36);
                            } else {
                                g.drawImage(images[tile + 140], col * tileSize - scrollX % tileSize,
                                        screenHeight - rowHeights[5] + 20, 36);
                            }
                        } else {
                            g.drawImage(images[tile + 140], col * tileSize - scrollX % tileSize,
                                    screenHeight - rowHeights[5], 36);
                        }
                    }
                    if (tile > 149 && (tile < 156 && tile > 152 || tile == 150) && theme == 3) {
                        g.drawImage(images[tile + 14], col * tileSize - scrollX % tileSize + 10,
                                screenHeight - rowHeights[5] + 20, 36);
                    }
                }
            }
        }
        // 第 0 行是拾取物，进入视野后取出
        for (int col = 0; col <= this.visibleTileSpan; col++) {
            int id;
            if (firstTile + col >= 0 && firstTile + col < mapWidth && mapTiles[firstTile + col][0] != 0
                    && (id = mapTiles[firstTile + col][0]) != 0) {
                // The cell is cleared so each pickup is shown once; if several enter view on one
                // paint, the rightmost column's value wins.
                mapTiles[firstTile + col][0] = 0;
                pickupId = id;
            }
        }
        // 前景以两倍速度滚动
        int frontX;
        // The foreground x is twice the scroll, wrapped once by the map width: with 100 columns
        // (2400 pixels) and scrollX 1500 it is 3000 - 2400 = 600.
        if ((frontX = 2 * scrollX) >= mapWidth * tileSize) {
            frontX = 2 * scrollX - mapWidth * tileSize;
        }
        int frontTile = frontX / tileSize;
        for (int row = 2; row >= 1; row--) {
            for (int col = this.visibleTileSpan; col >= 0; col--) {
                if (frontTile + col >= 0 && frontTile + col < mapWidth && mapTiles[frontTile + col][row] != 0) {
                    int frontId = mapTiles[frontTile + col][row];
                    g.drawImage(images[frontId], col * tileSize - frontX % tileSize, screenHeight - rowHeights[row],
                            36);
                }
            }
        }
    }

    /**
     * Writes five ints, 20 bytes in all: the running level, saveData[1] and [2], the running
     * lives, then score. loadSaveData reads the same order. Returns null if writing fails.
     */
    public final byte[] getSaveData() {
        byte[] data = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(bytes)).writeInt(level);
            out.writeInt(saveData[1]);
            out.writeInt(saveData[2]);
            out.writeInt(lives);
            out.writeInt(score);
            data = bytes.toByteArray();
            out.close();
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * resetLevel runs first because it clears restored; the flags set after it mark the level as
     * resumed, so loadMap keeps the saved lives. A stored level of 0 becomes 1, and lives below 1
     * become 1. The pickup duration is the saved level's, which resetLevel will not set again.
     * loadProgress 0 restarts loading from the intro screen, and goalCount 0 has the saved level's
     * header read there, as when a level is advanced.
     */
    public final void loadSaveData(byte[] data) {
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            // The exit paths set images to null, so a new table is made before anything draws.
            images = new Image[240];
            resetLevel();
            restored = true;
            gameOver = false;
            freshLoad = true;
            level = in.readInt();
            if (level == 0) {
                level = 1;
            }
            pickupDuration = pickupDurations[level - 1];
            // The second int, which getSaveData takes from saveData[1], becomes the collected
            // total here.
            stats[4][0] = in.readInt();
            elapsedSeconds = in.readInt();
            saveData[2] = elapsedSeconds;
            elapsedMillis = 0;
            lives = in.readInt();
            score = in.readInt();
            if (lives < 1) {
                lives = 1;
            }
            inGame = true;
            sceneReady = false;
            goalCount = 0;
            loadProgress = 0;
            in.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    // 按加载进度分批读取图片
    private void loadResources(int mode) {
        // The player set loads on odd steps from 87 to 99, two apart, only on a fresh load; slot
        // 90 is loaded last, so a filled slot 90 means the set is present and progress jumps to
        // 100.
        if (loadProgress < 100 && loadProgress > 86) {
            if (freshLoad || mode == 0) {
                try {
                    if (images[90] == null) {
                        if (loadProgress == 87) {
                            images[98] = ImageLoader.loadImage("/mm.bin", false);
                            images[97] = ImageLoader.loadImage("/mm.bin", false);
                            images[96] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 89) {
                            images[95] = ImageLoader.loadImage("/mm.bin", false);
                            images[94] = ImageLoader.loadImage("/mm.bin", false);
                            images[93] = ImageLoader.loadImage("/mm.bin", false);
                            images[120] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 91) {
                            images[119] = ImageLoader.loadImage("/mm.bin", false);
                            images[92] = ImageLoader.loadImage("/mm.bin", false);
                            images[118] = ImageLoader.loadImage("/mm.bin", false);
                            images[117] = ImageLoader.loadImage("/mm.bin", false);
                            images[116] = ImageLoader.loadImage("/mm.bin", false);
                            images[115] = ImageLoader.loadImage("/mm.bin", false);
                            images[114] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 93) {
                            images[113] = ImageLoader.loadImage("/mm.bin", false);
                            images[109] = ImageLoader.loadImage("/mm.bin", false);
                            images[91] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 95) {
                            images[108] = ImageLoader.loadImage("/mm.bin", false);
                            images[107] = ImageLoader.loadImage("/mm.bin", false);
                            images[106] = ImageLoader.loadImage("/mm.bin", false);
                            images[105] = ImageLoader.loadImage("/mm.bin", false);
                            images[104] = ImageLoader.loadImage("/mm.bin", false);
                            images[103] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 97) {
                            images[102] = ImageLoader.loadImage("/mm.bin", false);
                            images[101] = ImageLoader.loadImage("/mm.bin", false);
                            images[100] = ImageLoader.loadImage("/mm.bin", false);
                            images[99] = ImageLoader.loadImage("/mm.bin", false);
                        }
                        if (loadProgress == 99) {
                            images[90] = ImageLoader.loadImage("/mm.bin", true);
                            // 99 becomes 100 here and then 102 after the add below, which the
                            // clamp returns to 100.
                            loadProgress = 100;
                        }
                    } else {
                        loadProgress = 100;
                    }
                } catch (Exception e) {
                    System.out.println("load MM image err!");
                }
            }
            loadProgress += 2;
            if (loadProgress > 100) {
                loadProgress = 100;
            }
        }
        // Theme sprites load on every load, since the summary frees slots 12 to 29 and 151 to 169;
        // an unknown theme just advances progress by 5.
        if (loadProgress < 85 && loadProgress > 61) {
            switch (theme) {
            case 1:
                try {
                    if (loadProgress == 62) {
                        images[170] = ImageLoader.loadImage("/back1.bin", false);
                        images[159] = ImageLoader.loadImage("/back1.bin", false);
                        // Chained assignment puts one Image in several slots, so those tile values
                        // share a sprite.
                        images[161] = images[162] = images[163] = ImageLoader.loadImage("/back1.bin", false);
                        images[158] = ImageLoader.loadImage("/back1.bin", false);
                        images[25] = ImageLoader.loadImage("/back1.bin", false);
                        images[46] = images[44] = ImageLoader.loadImage("/back1.bin", false);
                    }
                    if (loadProgress == 67) {
                        images[45] = images[43] = ImageLoader.loadImage("/back1.bin", false);
                        images[152] = ImageLoader.loadImage("/back1.bin", false);
                        images[151] = ImageLoader.loadImage("/back1.bin", false);
                        images[150] = ImageLoader.loadImage("/back1.bin", false);
                        images[26] = images[24] = ImageLoader.loadImage("/back1.bin", false);
                        images[23] = images[22] = images[21] = ImageLoader.loadImage("/back1.bin", false);
                    }
                    if (loadProgress == 72) {
                        images[20] = ImageLoader.loadImage("/back1.bin", false);
                        images[19] = ImageLoader.loadImage("/back1.bin", false);
                        images[27] = images[17] = images[16] = ImageLoader.loadImage("/back1.bin", false);
                        images[155] = images[154] = images[153] = ImageLoader.loadImage("/back1.bin", false);
                        images[18] = ImageLoader.loadImage("/back1.bin", false);
                    }
                    if (loadProgress == 77) {
                        images[15] = ImageLoader.loadImage("/back1.bin", false);
                        images[13] = ImageLoader.loadImage("/back1.bin", false);
                        images[89] = ImageLoader.loadImage("/back1.bin", false);
                        images[0] = ImageLoader.loadImage("/back1.bin", false);
                        images[29] = ImageLoader.loadImage("/back1.bin", false);
                        tileStripWidth = images[89].getWidth();
                        images[0].getHeight();
                    }
                    if (loadProgress == 82) {
                        images[28] = ImageLoader.loadImage("/back1.bin", false);
                        images[14] = ImageLoader.loadImage("/back1.bin", false);
                        images[200] = ImageLoader.loadImage("/back1.bin", false);
                        images[12] = ImageLoader.loadImage("/back1.bin", true);
                        // tileStripWidth was set at an earlier step; a 240-pixel screen with a
                        // 120-pixel strip gives 4 repeats.
                        tileRepeats = screenWidth / tileStripWidth + 2;
                    }
                } catch (Exception e) {
                    System.out.println("load scene image err!");
                }
                break;
            case 2:
                try {
                    if (loadProgress == 62) {
                        images[170] = ImageLoader.loadImage("/back2.bin", false);
                        images[159] = images[160] = ImageLoader.loadImage("/back2.bin", false);
                        images[161] = images[162] = images[163] = ImageLoader.loadImage("/back2.bin", false);
                        images[158] = ImageLoader.loadImage("/back2.bin", false);
                        images[17] = ImageLoader.loadImage("/back2.bin", false);
                    }
                    if (loadProgress == 67) {
                        images[89] = ImageLoader.loadImage("/back2.bin", false);
                        images[16] = ImageLoader.loadImage("/back2.bin", false);
                        tileStripWidth = images[89].getWidth();
                        images[46] = ImageLoader.loadImage("/back2.bin", false);
                        images[45] = ImageLoader.loadImage("/back2.bin", false);
                        images[43] = ImageLoader.loadImage("/back2.bin", false);
                        images[44] = ImageLoader.loadImage("/back2.bin", false);
                    }
                    if (loadProgress == 72) {
                        images[155] = images[154] = images[153] = ImageLoader.loadImage("/back2.bin", false);
                        images[23] = images[22] = images[21] = ImageLoader.loadImage("/back2.bin", false);
                        images[152] = images[151] = ImageLoader.loadImage("/back2.bin", false);
                        images[150] = ImageLoader.loadImage("/back2.bin", false);
                        images[29] = images[28] = images[27] = ImageLoader.loadImage("/back2.bin", false);
                    }
                    if (loadProgress == 77) {
                        images[25] = images[26] = images[24] = ImageLoader.loadImage("/back2.bin", false);
                        images[20] = images[19] = ImageLoader.loadImage("/back2.bin", false);
                        images[18] = ImageLoader.loadImage("/back2.bin", false);
                        images[15] = ImageLoader.loadImage("/back2.bin", false);
                        images[13] = ImageLoader.loadImage("/back2.bin", false);
                    }
                    if (loadProgress == 82) {
                        images[0] = ImageLoader.loadImage("/back2.bin", false);
                        images[14] = ImageLoader.loadImage("/back2.bin", false);
                        images[200] = ImageLoader.loadImage("/back2.bin", false);
                        images[12] = ImageLoader.loadImage("/back2.bin", true);
                        images[0].getHeight();
                        tileRepeats = screenWidth / tileStripWidth + 2;
                    }
                } catch (Exception e) {
                    System.out.println("load scene image err!");
                }
                break;
            case 3:
                try {
                    if (loadProgress == 62) {
                        images[164] = ImageLoader.loadImage("/back3.bin", false);
                        images[169] = images[168] = images[167] = ImageLoader.loadImage("/back3.bin", false);
                        images[170] = ImageLoader.loadImage("/back3.bin", false);
                        images[161] = images[162] = images[163] = ImageLoader.loadImage("/back3.bin", false);
                        images[159] = images[160] = ImageLoader.loadImage("/back3.bin", false);
                    }
                    if (loadProgress == 67) {
                        images[158] = ImageLoader.loadImage("/back3.bin", false);
                        images[46] = ImageLoader.loadImage("/back3.bin", false);
                        images[45] = ImageLoader.loadImage("/back3.bin", false);
                        images[44] = ImageLoader.loadImage("/back3.bin", false);
                        images[43] = ImageLoader.loadImage("/back3.bin", false);
                    }
                    if (loadProgress == 72) {
                        images[155] = images[154] = images[153] = ImageLoader.loadImage("/back3.bin", false);
                        images[152] = images[151] = ImageLoader.loadImage("/back3.bin", false);
                        images[150] = ImageLoader.loadImage("/back3.bin", false);
                        images[25] = images[26] = images[24] = ImageLoader.loadImage("/back3.bin", false);
                        images[23] = images[22] = images[21] = ImageLoader.loadImage("/back3.bin", false);
                    }
                    if (loadProgress == 77) {
                        images[17] = ImageLoader.loadImage("/back3.bin", false);
                        images[20] = images[19] = ImageLoader.loadImage("/back3.bin", false);
                        images[18] = ImageLoader.loadImage("/back3.bin", false);
                        images[15] = ImageLoader.loadImage("/back3.bin", false);
                        images[13] = ImageLoader.loadImage("/back3.bin", false);
                        images[89] = ImageLoader.loadImage("/back3.bin", false);
                        images[0] = ImageLoader.loadImage("/back3.bin", false);
                    }
                    if (loadProgress == 82) {
                        tileStripWidth = images[89].getWidth();
                        images[0].getHeight();
                        images[29] = images[28] = ImageLoader.loadImage("/back3.bin", false);
                        images[27] = ImageLoader.loadImage("/back3.bin", false);
                        images[16] = ImageLoader.loadImage("/back3.bin", false);
                        images[14] = ImageLoader.loadImage("/back3.bin", false);
                        images[200] = ImageLoader.loadImage("/back3.bin", false);
                        images[12] = ImageLoader.loadImage("/back3.bin", true);
                        tileRepeats = screenWidth / tileStripWidth + 2;
                    }
                } catch (Exception e) {
                    System.out.println("load scene image err!");
                }
                break;
            default:
                break;
            }
            loadProgress += 5;
        }
        // The shared set loads on steps 17 to 57, five apart, only on a fresh load; slot 11 is
        // loaded last and marks the set as complete.
        if (loadProgress < 58 && loadProgress > 16) {
            if (freshLoad || mode == 0) {
                try {
                    if (images[11] == null) {
                        if (loadProgress == 17) {
                            images[80] = ImageLoader.loadImage("/all.bin", false);
                            images[79] = ImageLoader.loadImage("/all.bin", false);
                            images[78] = ImageLoader.loadImage("/all.bin", false);
                            images[81] = ImageLoader.loadImage("/all.bin", false);
                            images[42] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 22) {
                            images[69] = ImageLoader.loadImage("/all.bin", false);
                            images[68] = ImageLoader.loadImage("/all.bin", false);
                            images[67] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 27) {
                            images[33] = ImageLoader.loadImage("/all.bin", false);
                            images[3] = ImageLoader.loadImage("/all.bin", false);
                            images[35] = ImageLoader.loadImage("/all.bin", false);
                            images[5] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 32) {
                            images[38] = ImageLoader.loadImage("/all.bin", false);
                            images[8] = ImageLoader.loadImage("/all.bin", false);
                            images[37] = ImageLoader.loadImage("/all.bin", false);
                            images[7] = ImageLoader.loadImage("/all.bin", false);
                            images[34] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 37) {
                            images[4] = ImageLoader.loadImage("/all.bin", false);
                            images[32] = ImageLoader.loadImage("/all.bin", false);
                            images[2] = ImageLoader.loadImage("/all.bin", false);
                            images[31] = ImageLoader.loadImage("/all.bin", false);
                            images[1] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 42) {
                            images[36] = ImageLoader.loadImage("/all.bin", false);
                            images[6] = ImageLoader.loadImage("/all.bin", false);
                            images[41] = ImageLoader.loadImage("/all.bin", false);
                            images[65] = ImageLoader.loadImage("/all.bin", false);
                            images[64] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 47) {
                            images[39] = ImageLoader.loadImage("/all.bin", false);
                            images[40] = ImageLoader.loadImage("/all.bin", false);
                            images[199] = ImageLoader.loadImage("/all.bin", false);
                            images[49] = ImageLoader.loadImage("/all.bin", false);
                            images[48] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 52) {
                            images[47] = ImageLoader.loadImage("/all.bin", false);
                        }
                        if (loadProgress == 57) {
                            images[9] = ImageLoader.loadImage("/all.bin", false);
                            images[30] = ImageLoader.loadImage("/all.bin", false);
                            images[10] = ImageLoader.loadImage("/all.bin", false);
                            images[11] = ImageLoader.loadImage("/all.bin", true);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("load all image err!");
                }
            }
            loadProgress += 5;
        }
    }

    /**
     * Digits 9 down to 2 load first, then the separator, then 1, then 0 with the final flag; the
     * digit width comes from digit 1.
     */
    private Image[] loadDigitImages() {
        Image[] result = new Image[11];
        try {
            for (int i = 9; i > 1; i--) {
                result[i] = ImageLoader.loadImage("/num.bin", false);
            }
            result[10] = ImageLoader.loadImage("/num.bin", false);
            result[1] = ImageLoader.loadImage("/num.bin", false);
            result[0] = ImageLoader.loadImage("/num.bin", true);
        } catch (Exception e) {
        }
        digitWidth = result[1].getWidth();
        return result;
    }

    /**
     * Black panel with a 4-pixel frame and yes and no labels at the bottom left and right. Mode 0
     * is the save prompt, its text dropping in through SAVE_TEXT_OFFSETS; mode 1 is the retry
     * prompt with the collected sum and the goal.
     */
    private void drawDialog(Graphics g, int mode) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(255);
        for (int i = 0; i < 4; i++) {
            g.drawRect(i, i, screenWidth - (i << 1), screenHeight - (i << 1));
        }
        ImageLoader.drawShadowText(g, textBundle.getText("MyOption.no"), ScreenConfig.screenWidth - 5,
                ScreenConfig.screenHeight - 5, 40, 16631041, 5620993);
        ImageLoader.drawShadowText(g, textBundle.getText("MyOption.yes"), 8, ScreenConfig.screenHeight - 5, 36,
                16631041, 5620993);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        if (mode == 0) {
            String text = textBundle.getText("MyGame.save");
            dropFrame++;
            if (dropFrame >= SAVE_TEXT_OFFSETS.length) {
                dropFrame = SAVE_TEXT_OFFSETS.length - 1;
            }
            ImageLoader.drawShadowText(g, text, ScreenConfig.halfWidth,
                    ScreenConfig.screenHeight / 4 + SAVE_TEXT_OFFSETS[dropFrame], 17, 16631041, 16711680);
            return;
        }
        ImageLoader.drawShadowText(g,
                textBundle.getText("MyGame.win3") + " " + (stats[0][0] + stats[1][0] + stats[2][0] + stats[3][0])
                        + " " + textBundle.getText("MyGame.dao" + difficulty) + ",",
                20, ScreenConfig.screenHeight / 4, 20, 16631041, 16711680);
        ImageLoader.drawShadowText(g, textBundle.getText("MyGame.win8") + " " + goalCount + ",", 20,
                ScreenConfig.screenHeight / 4 + 20, 20, 16631041, 16711680);
        ImageLoader.drawShadowText(g, textBundle.getText("MyGame.win7"), 20, ScreenConfig.screenHeight / 4 + 40, 20,
                16631041, 16711680);
    }

    /**
     * Scrolls the level's story text upward by 1 pixel per 100 ms, one 20-pixel line at a time,
     * from the screen bottom. It stops once the last line is above y = 10 and more than 9000 ms
     * have passed. Lines are wrapped to two thirds of the screen width at spaces.
     */
    private void drawStory(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        g.setColor(16773120);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (storyLines == null) {
            // The wrap width is two thirds of the screen; the result stays cached until the story
            // ends.
            storyLines = ImageLoader.wrapText(storyText, Font.getDefaultFont(), (screenWidth << 1) / 3, " ");
        }
        int size = storyLines.size();
        for (int i = 0; i < size; i++) {
            g.drawString((String) storyLines.elementAt(i), screenWidth / 2,
                    i * 20 - storyScroll / 100 + screenHeight, 17);
            if (size * 20 - storyScroll / 100 + screenHeight < 10 && storyScroll > 9000) {
                showingStory = false;
                storyScroll = 0;
                storyLines = null;
                return;
            }
        }
    }

    /**
     * Black bars 18 pixels high at the top and bottom, with lives, time, collected count and a
     * route bar. The bar has scrollX * screenWidth / ((mapWidth - 8) * tileSize) pixels of fill:
     * 120 on a 240-pixel screen at scrollX 1104 with 100 columns, which is 12 copies of a 10-pixel
     * image.
     */
    private void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, 18);
        g.fillRect(0, screenHeight - 18, screenWidth, 18);
        g.drawImage(images[40], 0, screenHeight - 12, 20);
        g.drawImage(images[40], images[40].getWidth(), screenHeight - 12, 20);
        g.drawImage(images[40], images[40].getWidth() << 1, screenHeight - 12, 20);
        g.drawImage(images[64], (screenWidth << 1) / 5 - images[64].getWidth() - 2, 9, 6);
        g.drawImage(images[65], (screenWidth << 1) / 5, 9, 3);
        int width = images[39].getWidth();
        for (int i = 0; i < scrollX * screenWidth / ((mapWidth - 8) * tileSize) / width; i++) {
            g.drawImage(images[39], i * width, screenHeight - 12, 20);
        }
        g.drawImage(images[41], 0, 1, 20);
        g.drawImage(images[42], 20, 5, 20);
        if (lives >= 0) {
            // Lives of 10 or more use two digits; negative lives show a single 0.
            if (lives >= 10) {
                g.drawImage(digitImages[lives / 10], 28, 5, 20);
                g.drawImage(digitImages[lives % 10], 38, 5, 20);
            } else {
                g.drawImage(digitImages[lives % 10], 28, 5, 20);
            }
        } else {
            g.drawImage(digitImages[0], 32, 4, 20);
        }
        drawTime(g, screenWidth - 71, 5);
        int divisor = 10;
        int offset = 0;
        // Two digits of the collected total, tens then ones, so a total above 99 shows only its
        // last two digits.
        for (int i = 2; i > 0; i--) {
            g.drawImage(digitImages[stats[4][0] / divisor % 10], (screenWidth << 1) / 5 + 5 + offset, 5, 20);
            divisor /= 10;
            offset += digitWidth + 1;
        }
        g.drawImage(images[199], scrollX * screenWidth / ((mapWidth - 8) * tileSize), screenHeight - 13, 20);
    }

    // 起跳阶段：按高度表上移
    private void updateRise() {
        int rise = 0;
        // The table is read from its end down to index 1; for a table of length L, the first
        // update after a jump rises JUMP_HEIGHTS[L - 1] pixels, and once animCountdown reaches 0
        // the rise stops.
        if (animCountdown > 0) {
            animCountdown--;
        }
        if (playerState == 5) {
            if (animCountdown > 0 && animCountdown < HIGH_JUMP_HEIGHTS.length) {
                rise = HIGH_JUMP_HEIGHTS[animCountdown];
                highJumpStep++;
                if (highJumpStep == HIGH_JUMP_HEIGHTS.length - 1) {
                    highJumpStep = 0;
                }
            }
        } else if (animCountdown > 0 && animCountdown < JUMP_HEIGHTS.length) {
            rise = JUMP_HEIGHTS[animCountdown];
            jumpStep++;
            if (jumpStep == JUMP_HEIGHTS.length - 1) {
                jumpStep = 0;
            }
        }
        for (int i = 0; i < rise; i++) {
            verticalOffset--;
        }
    }

    // 下落阶段：逐步回到地面
    private void updateFall() {
        // Once the rise has ended in the air, the fall speed grows by one per update up to 8: 1 +
        // 2 + ... + 8 = 36 pixels in eight updates, then 8 per update.
        if (animCountdown == 0 && this.bounceCount < 8 && !actionReady) {
            actionReady = false;
            this.bounceCount++;
        }
        int steps = this.bounceCount;
        // With no height and no rise left the player is grounded and may act again.
        if (verticalOffset == 0 && animCountdown == 0) {
            steps = 0;
            actionReady = true;
            this.bounceCount = 0;
        }
        // The descent stops exactly at 0, so a fast fall never overshoots the ground.
        while (steps > 0) {
            if (steps > 0 && verticalOffset < 0) {
                verticalOffset++;
            }
            steps--;
            if (verticalOffset == 0) {
                steps = 0;
                actionReady = true;
                this.bounceCount = 0;
                animCountdown = 0;
            }
        }
    }

    /**
     * Checks the map cell under a probe point offsetX pixels into the player. Reachable pickups
     * are cleared, obstacles are marked as struck, the companion bounce starts or stops, and the
     * tile found goes into pendingHits[slot] for processCollisions.
     */
    private void checkTileHit(int slot, int offsetX, int offsetY) {
        int[] hits = this.pendingHits;
        int hitX = 38 + playerOffsetX + scrollX + offsetX;
        int row = screenHeight - 40 + verticalOffset - 16;
        int hitY = row;
        int tile = 0;
        int col;
        // Only columns before the last eight are checked; elsewhere row keeps its pixel value,
        // fails the row < 8 test below and the slot gets 0.
        if ((col = hitX / tileSize) >= 0 && col < mapWidth - 8) {
            if (mapTiles[col][5] != 0) {
                inScroll = true;
            } else {
                inScroll = false;
            }
            // The companion's column is taken three cells ahead of its drawn x.
            int companionCol = (-15 + extraSpeed + fallOffset + playerOffsetX + scrollX + tileSize * 3) / tileSize;
            if (mapTiles[companionCol][5] != 0 && mapTiles[companionCol][5] > 20 && mapTiles[companionCol][5] < 40
                    || mapTiles[companionCol][3] != 0) {
                penaltyActive = true;
                penaltyOffset = 0;
                penaltyCountdown = BOUNCE_STEPS.length;
                penaltyFrame = 0;
            }
            // 按人物高度换算成地图行
            if (row < screenHeight - 55 && row > screenHeight - 68) {
                row = 3;
                if (mapTiles[col][5] != 0) {
                    row = 5;
                    if (playerState == 3 && mapTiles[col][5] >= 18 && mapTiles[col][5] <= 20) {
                        row = 3;
                    }
                }
            } else if (row < screenHeight - 68 && row > screenHeight - 98) {
                row = 6;
                if (mapTiles[col][5] != 0) {
                    row = 5;
                }
            } else if (row < screenHeight - 98) {
                row = 7;
                if (mapTiles[col][5] >= 18 && mapTiles[col][5] <= 20) {
                    row = 5;
                }
                if (mapTiles[col][3] > 8) {
                    row = 3;
                }
                if (mapTiles[col][3] == 6) {
                    row = 3;
                }
            }
        }
        if (col >= 0 && col < mapWidth && row >= 0 && row < 8) {
            if (row < 0) {
                tile = -1;
            } else {
                // Obstacles 18 to 23 get 132 added, so they report once and drawScene shows them
                // in their struck form; the original value is still returned below.
                if ((tile = mapTiles[col][row]) > 17 && tile < 24) {
                    mapTiles[col][row] += 132;
                    if (penaltyActive) {
                        penaltyActive = false;
                        penaltyOffset = 0;
                        penaltyCountdown = 0;
                        penaltyFrame = 0;
                    }
                }
                // Tiles 0 to 8 are cleared when reached, so the second probe on the same update
                // does not count them again; every one but 6 shows the sparkle.
                if (tile < 9) {
                    mapTiles[col][row] = 0;
                    if (tile > 0 && tile != 6) {
                        hitEffectActive = true;
                        effectX = hitX - tileSize;
                        effectY = hitY - tileHalfSize;
                        if (penaltyActive) {
                            penaltyActive = false;
                            penaltyOffset = 0;
                            penaltyCountdown = 0;
                            penaltyFrame = 0;
                        }
                    }
                }
            }
        }
        hits[slot] = tile;
    }

    /**
     * Probes 8 and 16 pixels into the player and acts on each result: 1, 2, 4 and 5 count toward
     * their stat and the total, 3 queues a flag, 6 crashes unless invincible, 7 grants
     * invincibility, 8 adds a life, 18 to 26 hit or trip the player and add 11 to the companion
     * gap.
     */
    private void processCollisions() {
        checkTileHit(0, 8, 16);
        checkTileHit(1, 16, 16);
        for (int i = 0; i < 2; i++) {
            switch (pendingHits[i]) {
            case 1:
                stats[1][0]++;
                stats[4][0]++;
                break;
            case 2:
                stats[0][0]++;
                stats[4][0]++;
                break;
            case 3:
                flagPending = true;
                break;
            case 4:
                stats[2][0]++;
                stats[4][0]++;
                break;
            case 5:
                stats[3][0]++;
                stats[4][0]++;
                break;
            case 6:
                if (playerState != 10 && !invincible) {
                    playerState = 10;
                    dieFrame = 0;
                    if (soundEnabled) {
                        soundPlayer.play(0);
                    }
                }
                break;
            case 7:
                if (!invincible) {
                    invincible = true;
                }
                break;
            case 8:
                lives++;
                break;
            case 18:
            case 19:
            case 20:
                if (playerState != 8 && !invincible) {
                    jumpBoost += 11;
                    playerState = 8;
                    hitFrame = 0;
                }
                break;
            case 21:
            case 22:
            case 23:
                if (playerState != 8 && !invincible) {
                    jumpBoost += 11;
                    playerState = 6;
                    trip1Frame = 0;
                }
                break;
            case 24:
            case 25:
            case 26:
                if (playerState != 6 && !invincible) {
                    jumpBoost += 11;
                    // animCountdown is set and then set to 0 further down, so this case ends any
                    // jump and drops the player to the ground.
                    animCountdown = JUMP_HEIGHTS.length / 2;
                    playerState = 6;
                    trip1Frame = 0;
                    variant = 0;
                    verticalOffset = 0;
                    animCountdown = 0;
                    highJumpStep = 0;
                }
                break;
            default:
                break;
            }
            // Checked after each probe; more than 25 pixels of gap turns the attempt into the
            // falling death.
            if (fallOffset > 25 && playerState != 9) {
                playerState = 9;
            }
            pendingHits[i] = 0;
        }
    }

    /**
     * Sets levelEnding on every paint. The full panel is drawn only while endTimer is 0, before
     * update first counts it; after that only the lower box and the cheering player are redrawn,
     * and a met goal frees the theme slots once.
     */
    private void drawLevelSummary(Graphics g) {
        levelEnding = true;
        if (endTimer == 0) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(0, 139, 147);
            for (int i = 0; i < 4; i++) {
                g.drawRect(i, i, ScreenConfig.screenWidth - (i << 1) - 1, ScreenConfig.screenHeight - (i << 1) - 1);
            }
            g.setColor(0, 189, 200);
            for (int i = 0; i < ScreenConfig.screenWidth; i += 48) {
                g.fillRect(i, 0, 24, 4);
            }
            for (int i = 16; i < ScreenConfig.screenWidth; i += 48) {
                g.fillRect(i, ScreenConfig.screenHeight - 4, 24, 4);
            }
            for (int i = 0; i < ScreenConfig.screenHeight; i += 48) {
                g.fillRect(0, i, 4, 24);
            }
            for (int i = 16; i < ScreenConfig.screenHeight; i += 48) {
                g.fillRect(ScreenConfig.screenWidth - 4, i, 4, 24);
            }
            g.drawString(textBundle.getText("MyGame.total"), screenWidth / 2, 30, 17);
            drawTime(g, screenWidth / 4 + 8, 50);
            g.setColor(65535);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            String line1;
            String line2;
            String line3;
            // The text chosen compares the sum of the four counts with the goal, the same value as
            // the total in row 4 since each collect adds to both.
            if (stats[0][0] + stats[1][0] + stats[2][0] + stats[3][0] < goalCount) {
                g.drawString(textBundle.getText("MyGame.win0"), ScreenConfig.halfWidth, 7, 17);
                line1 = textBundle.getText("MyGame.win5");
                line2 = stats[4][0] + " " + textBundle.getText("MyGame.dao" + difficulty) + ",";
                line3 = textBundle.getText("MyGame.win6");
            } else {
                g.drawString(textBundle.getText("MyGame.win2"), ScreenConfig.halfWidth, 7, 17);
                line1 = textBundle.getText("MyGame.win3");
                line2 = stats[4][0] + " " + textBundle.getText("MyGame.dao" + difficulty) + ",";
                line3 = textBundle.getText("MyGame.win4");
            }
            ImageLoader.drawShadowText(g, line1, ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 3, 17, 16631041,
                    16711680);
            ImageLoader.drawShadowText(g, line2, ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 3 + 20, 17,
                    16631041, 16711680);
            ImageLoader.drawShadowText(g, line3, ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 3 + 40, 17,
                    16631041, 16711680);
        } else if (stats[4][0] >= goalCount) {
            if (images[12] != null) {
                for (int i = 12; i < 30; i++) {
                    images[i] = null;
                }
                for (int i = 151; i < 170; i++) {
                    images[i] = null;
                }
            }
            System.gc();
        }
        g.setColor(0);
        g.fillRect(20, screenHeight / 2 + 30, screenWidth - 40, screenHeight / 2 - 30 - 4);
        g.setColor(16776960);
        // The prompt blinks four paints on, four off.
        if (endingFrame % 8 < 4) {
            g.drawString(textBundle.getText("MyGame.win1"), screenWidth / 2, screenHeight - 5, 33);
        }
        g.drawImage(images[89 + WIN_FRAMES[endingFrame]], screenWidth / 2,
                screenHeight - 20 - WIN_JUMP_HEIGHTS[winOffsetIdx], 33);
        // The cheer rises along WIN_JUMP_HEIGHTS only on frames with a value above 3, and after
        // each full cycle switches to the other cheer variant.
        if (WIN_FRAMES[endingFrame] > 3) {
            g.drawImage(images[89 + JUMP_FX_FRAMES[variant][cheerFrame]], screenWidth / 2,
                    screenHeight - 20 - WIN_JUMP_HEIGHTS[winOffsetIdx] + 7, 33);
            cheerFrame++;
            if (cheerFrame == JUMP_FX_FRAMES[variant].length) {
                cheerFrame = 0;
            }
            winOffsetIdx++;
            if (winOffsetIdx >= WIN_JUMP_HEIGHTS.length) {
                winOffsetIdx = 0;
                if (variant == 0) {
                    variant = 1;
                } else {
                    variant = 0;
                }
            }
        }
        endingFrame++;
        if (endingFrame == WIN_FRAMES.length) {
            endingFrame = 0;
        }
    }

    private void drawOverlay(Graphics g, int mode) {
        try {
            switch (mode) {
            case 0:
                // The pause image is loaded on first use and kept in overlayImage until a key
                // clears it.
                if (overlayImage == null) {
                    overlayImage = Image.createImage("/paused.png");
                }
                g.drawImage(overlayImage, screenWidth / 2, screenHeight / 2, 3);
                return;
            case 1:
                return;
            case 2: {
                // Game over redraws the checker background each paint, then the centred image and
                // the title, dropping in by GAME_OVER_OFFSETS[dropFrame].
                if (images[239] == null) {
                    images[239] = Image.createImage("/gameover2.png");
                }
                g.setColor(0, 139, 147);
                g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
                int cols = ScreenConfig.screenWidth / images[239].getWidth() + 5;
                int rows = ScreenConfig.screenHeight / images[239].getHeight() + 5;
                for (int i = 0; i < cols; i++) {
                    for (int j = 0; j < rows; j++) {
                        if (i % 2 == 0 && j % 2 == 0 || i % 2 == 1 && j % 2 == 1) {
                            g.drawImage(images[239],
                                    i * images[239].getWidth() - (images[239].getWidth() << 1) + bgOffset,
                                    j * images[239].getHeight() - (images[239].getHeight() << 1) - bgOffset, 20);
                        }
                    }
                }
                bgOffset++;
                if (bgOffset == images[239].getWidth() << 1) {
                    bgOffset = 0;
                }
                g.drawImage(images[239], screenWidth / 2, screenHeight / 2, 3);
                if (overlayImage == null) {
                    overlayImage = Image.createImage("/gameover1.png");
                }
                g.drawImage(overlayImage, screenWidth / 2, screenHeight / 4 + GAME_OVER_OFFSETS[dropFrame], 3);
                break;
            }
            default:
                break;
            }
            return;
        } catch (Exception e) {
            System.out.println("Load Image err!");
            return;
        }
    }

    private void drawEnding(Graphics g) {
        try {
            // The music starts on the paint after the ending image has loaded, since it needs slot
            // 238 to be filled.
            if (images[238] != null && !endingShown && soundEnabled) {
                endingShown = true;
                soundPlayer.play(6);
            }
            // The first ending paint frees slots 0 to 229 and clears the screen; the image is then
            // drawn once, and later paints only redraw the bottom band.
            if (images[0] != null) {
                for (int i = 0; i < 230; i++) {
                    images[i] = null;
                }
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
            if (images[238] == null) {
                images[238] = Image.createImage("/baoji.png");
                g.drawImage(images[238], screenWidth / 2, screenHeight / 2, 3);
            }
            endingCharIndex++;
            g.setColor(0);
            g.fillRect(0, screenHeight - 25, screenWidth, 25);
            if (endingMessage == null) {
                endingMessage = textBundle.getText("MyGame.win9");
            }
            // The message scrolls left by dropping one more leading character each paint; once it
            // has run out and 10000 ms have passed, endingTimer jumps to 60000 so update leaves on
            // the next call.
            if (endingCharIndex < endingMessage.length() - 1) {
                g.setColor(16777215);
                g.drawString(endingMessage.substring(endingCharIndex), 0, screenHeight - 20, 20);
                return;
            }
            if (endingTimer > 10000) {
                endingTimer = 60000;
                endingCharIndex = 0;
                endingMessage = null;
            }
            return;
        } catch (Exception e) {
            System.out.println("Load Image err!");
            return;
        }
    }

    // 分:秒:帧
    private void drawTime(Graphics g, int x, int y) {
        // Minutes, then seconds, then elapsedMillis scaled to 0..59; 500 ms shows as 30. The
        // separators sit at x + 22 and x + 47.
        int divisor = 10;
        int offset = 0;
        for (int i = 2; i > 0; i--) {
            g.drawImage(digitImages[elapsedSeconds / 60 / divisor % 10], x + offset, y, 20);
            divisor /= 10;
            offset += digitWidth + 2;
        }
        g.drawImage(digitImages[10], x + 22, y, 20);
        int secDivisor = 10;
        int secOffset = 0;
        for (int i = 2; i > 0; i--) {
            g.drawImage(digitImages[elapsedSeconds % 60 / secDivisor % 10], x + 25 + secOffset, y, 20);
            secDivisor /= 10;
            secOffset += digitWidth + 1;
        }
        g.drawImage(digitImages[10], x + 47, y, 20);
        int msDivisor = 10;
        int msOffset = 0;
        for (int i = 2; i > 0; i--) {
            g.drawImage(digitImages[elapsedMillis * 60 / 1000 / msDivisor % 10], x + 50 + msOffset, y, 20);
            msDivisor /= 10;
            msOffset += digitWidth + 1;
        }
    }

    // 读取小端双字节字符，拼成转义序列后解码
    private static String readUnicodeString(DataInputStream stream, int skip, int length) {
        String escaped = "";
        try {
            stream.skip(0L);
            for (int i = 0; i < length / 2; i++) {
                int low = stream.read();
                int high = stream.read();
                escaped = new StringBuffer().append(escaped).append("\\u").append(Integer.toHexString(high / 16))
                        .append(Integer.toHexString(high % 16)).append(Integer.toHexString(low / 16))
                        .append(Integer.toHexString(low % 16)).toString();
            }
        } catch (IOException e) {
        }
        return ("" + TextBundle.unescape(escaped)).trim();
    }
}
