package torderio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import unnamed.AppController;
import unnamed.GameCanvas;
import unnamed.GameScreen;
import unnamed.MenuScreen;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, in this JVM, with the project's device, and
 * acts as its player: keys by their codes, frames painted off screen, the record store read back.
 * Each test class runs in a JVM of its own, so each starts on a fresh record store.
 */
public abstract class Phone {
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = -1, DOWN = -6, SELECT = -20;
    static Image frame;

    /** Starts the MIDlet; a test class that shadows this method starts it itself. */
    @BeforeClass
    public static void startToTheMenu() throws Exception {
        start();
        waitFor(() -> screen() instanceof MenuScreen);
    }

    static void start() throws Exception {
        // The system class loader lets the MIDlet share the test's classes, so statics such as
        // AppController.instance are the game's own.
        Headless.main(new String[] { "--usesystemclassloader", "--device", "phone/device.xml", "--propertiesjad",
                "target/classes/META-INF/MANIFEST.MF", "torderio.TordeRio" });
        // Every painted frame goes into this one image, so pixel() reads whatever was painted
        // last.
        frame = Image.createImage(176, 204);
    }

    static GameScreen screen() throws Exception {
        return (GameScreen) get(AppController.canvas, "screen");
    }

    /** Waits up to 20 s for the condition, failing after that. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns at once.
        // Otherwise it is polled every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** A key of the phone, handed to the canvas as the phone's display does. */
    static void press(int keyCode) throws Exception {
        canvasKey("keyPressed", keyCode);
    }

    static void release(int keyCode) throws Exception {
        canvasKey("keyReleased", keyCode);
    }

    private static void canvasKey(String name, int keyCode) throws Exception {
        // getDeclaredMethod finds only methods declared on GameCanvas itself, so GameCanvas must
        // declare both key handlers. setAccessible is needed because Canvas makes them protected.
        Method method = GameCanvas.class.getDeclaredMethod(name, int.class);
        method.setAccessible(true);
        method.invoke(AppController.canvas, keyCode);
    }

    static void key(int keyCode) throws Exception {
        press(keyCode);
        release(keyCode);
    }

    /** A key that leads to another screen: waits for it to be the current one. */
    static <T> T keyTo(int keyCode, Class<T> screenClass) throws Exception {
        key(keyCode);
        waitFor(() -> screenClass.isInstance(screen()));
        return screenClass.cast(screen());
    }

    /** A key on a screen that the frame loop acts on, given two frames. */
    static void frameKey(int keyCode) throws Exception {
        key(keyCode);
        // This is a fixed sleep, not a condition. If the loop takes longer than this for two
        // frames, the next key can arrive before this one is acted on.
        Thread.sleep(200);
    }

    /** Moves the menu's cursor to a row and selects it. */
    static MenuScreen select(int row) throws Exception {
        MenuScreen menu = (MenuScreen) screen();
        // The row must be one the cursor can reach, because this loop has no limit.
        while (getInt(menu, "selected") != row) {
            frameKey(getInt(menu, "selected") < row ? DOWN : UP);
        }
        key(SELECT);
        return menu;
    }

    /** Selects a row of the menu and waits for the screen it opens. */
    static GameScreen choose(int row) throws Exception {
        MenuScreen menu = select(row);
        // Compares identity, so a new MenuScreen instance also counts as a new screen.
        waitFor(() -> screen() != menu);
        return screen();
    }

    /** One frame, as the frame loop runs it: update, then paint while the screen is still shown. */
    static void tick(GameScreen screen) throws Exception {
        screen.update(62);
        if (screen() == screen) {
            screen.paint(frame.getGraphics());
        }
    }

    /** Frames until the condition holds, at most max of them. */
    static void tickUntil(GameScreen screen, int max, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each frame, so at most max frames run, and none run if
        // it already holds.
        for (int i = 0; !condition.call(); i++) {
            if (i == max) {
                throw new AssertionError("not reached in " + max + " frames");
            }
            tick(screen);
        }
    }

    /** The colour of a pixel of the frame last painted. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so that colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Starts a new game, as the menu's New game does, and plays frames until the run begins. */
    static GameScene newGame() throws Exception {
        AppController.instance.setScreenState(3);
        GameScene scene = (GameScene) screen();
        playToTheRun(scene);
        return scene;
    }

    /** Plays a level's loading and story, skipped by a key, and its countdown. */
    static void playToTheRun(GameScene scene) throws Exception {
        // Key 35 is pressed whether the story ended or was scrolled past 2000.
        tickUntil(scene, 200, () -> !is(scene, "showingStory") || getInt(scene, "storyScroll") > 2000);
        key(35);
        tickUntil(scene, 200, () -> getInt(scene, "playerState") == 2);
    }

    /** A level 40 columns wide; each tile is given as row, column, value. */
    static byte[] map(int lives, int goal, int... tiles) {
        // A tile at row 3, column 5 goes to 345 + 3 * 40 + 5 = 470. Values are cast to byte, so
        // values above 127 wrap negative. The count of tile arguments must be a multiple of 3.
        byte[] map = new byte[1948];
        map[342] = 1;
        map[343] = 40;
        map[344] = 1;
        for (int i = 0; i < tiles.length; i += 3) {
            map[345 + tiles[i] * 40 + tiles[i + 1]] = (byte) tiles[i + 2];
        }
        // Offset 665 lies inside the tile area, so lives overwrite any tile given at row 8, column
        // 0.
        map[345 + 8 * 40] = (byte) lives;
        map[1946] = (byte) goal;
        map[1947] = 1;
        return map;
    }

    /**
     * Makes the next new game start on a level of the test's own, the way the game reads levels
     * past 20: record 2 names level 21, record 36 marks slot 1, record 37 holds the map.
     */
    static void customLevel(int lives, int goal, int... tiles) throws Exception {
        setRecord(2, "21".getBytes());
        setRecord(36, "10000".getBytes());
        setRecord(37, map(lives, goal, tiles));
    }

    /** Plays frames until the player's probes have passed the given map column. */
    static void runPast(GameScene scene, int column) throws Exception {
        // For example, column 5 is passed once scrollX reaches 6 * 24 - 46 = 98.
        tickUntil(scene, 400, () -> getInt(scene, "scrollX") + 46 >= (column + 1) * 24);
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees one class only, so this walks up the superclasses. The first class
        // with the name wins, and if no class has it, Object's NoSuchFieldException is rethrown.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    static int getInt(Object target, String name) throws Exception {
        // Going through Number lets byte, short and long fields be read as well. A long is
        // truncated.
        return ((Number) get(target, name)).intValue();
    }

    static boolean is(Object target, String name) throws Exception {
        return (Boolean) get(target, name);
    }

    static int[][] stats(GameScene scene) throws Exception {
        return (int[][]) get(scene, "stats");
    }

    static int tile(GameScene scene, int column, int row) throws Exception {
        // Indexed by column first, unlike map(), whose tiles are given row first.
        return ((int[][]) get(scene, "mapTiles"))[column][row];
    }

    static String record(int id) throws Exception {
        return new String(recordBytes(id));
    }

    // The store is left open: the emulator closes it for the game too when it is closed here.
    static byte[] recordBytes(int id) throws Exception {
        return RecordStore.openRecordStore("torderio", false).getRecord(id);
    }

    static void setRecord(int id, byte[] data) throws Exception {
        // setRecord replaces a record and never adds one, so the id must already exist in the
        // seeded store.
        RecordStore.openRecordStore("torderio", false).setRecord(id, data, 0, data.length);
    }
}
