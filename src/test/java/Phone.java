import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test harness: starts the real KEM MIDlet in MicroEmulator's headless mode (record stores in
 * memory) and presses keys and the pointer on its canvas the way the phone does.
 */
final class Phone {
    /**
     * MIDP key codes: the soft keys and select are negative device codes, and STAR is the
     * character '*'.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, DOWN = -2, STAR = 42;
    /**
     * Values of GameCanvas's state field, compared through num("state").
     */
    static final byte TITLE = 3, MAIN_MENU = 4, STATS_CHART = 5, SETTINGS = 7, HELP = 8, GAME_PLAY = 12,
            PAUSE = 13, DAILY_STATS = 14, CALCULATOR = 16, CONFIRM = 17, CONTINUE_MENU = 18,
            LOGO_SOUND_ASK = 101, FAREWELL = 103, LAST_SCREEN = 104;

    /** URLs the MIDlet asked the phone to open. */
    static final Vector urls = new Vector();
    static GameCanvas game;

    /** Boots the MIDlet and waits until its canvas is on the display. */
    static void boot() {
        // URL requests reach the harness only as emulator messages starting "MIDlet requests"; all
        // other messages are dropped.
        Message.addListener((level, title, text, throwable) -> {
            if (text.startsWith("MIDlet requests")) {
                urls.add(text);
            }
        });
        // The system class loader loads KEM, so its static fields here are the ones the running
        // MIDlet sets.
        Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml", "--usesystemclassloader", "KEM"});
        // Returns only once the MIDlet has set KEM.display and made the canvas current.
        waitFor("the game canvas", () -> KEM.display != null && KEM.display.getCurrent() instanceof GameCanvas);
        game = (GameCanvas) KEM.display.getCurrent();
    }

    /** From the booted logo: declines sound and passes the title to the main menu. */
    static void toMainMenu() {
        waitForState(LOGO_SOUND_ASK);
        press(RIGHT_SOFT);
        waitForState(TITLE);
        // Select is pressed only after the title prompt has fully faded in.
        waitFor("the title prompt", () -> num("promptAlpha") == 255);
        press(SELECT);
        waitForMenu();
    }

    /** Waits until the main menu has faded in and takes keys. */
    static void waitForMenu() {
        waitForState(MAIN_MENU);
        // Keys are sent only after the fade ends.
        waitFor("the menu fade", () -> num("menuAlpha") == 255);
    }

    /** Moves the main menu cursor to an entry and opens it. */
    static void openMenuEntry(int entry) {
        waitForMenu();
        // Down wraps past the last entry, so any entry is reachable; an entry the menu lacks keeps
        // this loop going forever.
        while (num("menuIndex") != entry) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Pauses the day, moves the pause menu cursor to an entry and chooses it. */
    static void choosePauseEntry(int entry) {
        press(RIGHT_SOFT);
        waitForState(PAUSE);
        while (num("menuIndex") != entry) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** Saves the day on the way to the main menu, then starts a new game from the continue menu. */
    static void newGameFromPause() {
        // Pause entry 2 saves, and the confirm returns to the main menu.
        choosePauseEntry(2);
        waitForState(CONFIRM);
        press(LEFT_SOFT);
        openMenuEntry(0);
        waitForState(CONTINUE_MENU);
        // Continue menu entry 0 starts a new game.
        press(SELECT);
    }

    /** Waits until the question box is fully shown and takes an answer. */
    static void waitForQuestion() {
        waitForState(GAME_PLAY);
        // boxGrowth past its target means the question box has finished opening.
        waitFor("the question", () -> is("awaitingAnswer") && num("boxState") == 0 && num("boxGrowth") > num("boxHeightTarget"));
    }

    /**
     * Holds a key for two frames, then releases it. It waits first for the phone's event thread,
     * so that a press and its release never queue up together behind slow work such as a sound
     * player that starts.
     */
    static void press(int keyCode) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(KEM.instance).getDisplayAccess();
        onPhone(() -> { });
        access.keyPressed(keyCode);
        // The sleeps keep the press and the release in separate game-loop updates, so KeyState
        // sees each press.
        sleep(200);
        access.keyReleased(keyCode);
        sleep(100);
    }

    /** Touches the screen for two frames, as press does with a key. */
    static void touch(int x, int y) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(KEM.instance).getDisplayAccess();
        onPhone(() -> { });
        access.pointerPressed(x, y);
        sleep(200);
        access.pointerReleased(x, y);
        sleep(100);
    }

    /** Runs code on the phone's event thread, where the game loop runs, and waits for it. */
    static void onPhone(Runnable code) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs the code on the event thread, after the events already queued.
        KEM.display.callSerially(() -> {
            try {
                code.run();
            } finally {
                // Counted down in finally, so an exception in the code still frees the waiting
                // test.
                done.countDown();
            }
        });
        try {
            // The 30 s bound turns a stuck event thread into a failure instead of a hung test.
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("the phone's event thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the canvas as the phone would and returns the RGB colour of one pixel. */
    static int pixel(int x, int y) {
        // Painted into an offscreen image of the screen's size, not read back from the display.
        Image screen = Image.createImage(ScreenConfig.screenWidth, ScreenConfig.screenHeight);
        onPhone(() -> game.paint(screen.getGraphics()));
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so results compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> num("state") == state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // A 30 s limit, polled every 20 ms from the test thread rather than the event thread.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Reads a field of the game canvas. */
    static Object get(String name) {
        try {
            return field(name).get(game);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Only fields declared on GameCanvas itself are found; inherited ones are not.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static int num(String name) {
        // Accepts any numeric field, whether byte, short or int.
        return ((Number) get(name)).intValue();
    }

    static boolean is(String name) {
        return (Boolean) get(name);
    }

    /** The records of a store as text, or null when the store does not exist. */
    static String[] records(String store) {
        try {
            String[] names = RecordStore.listRecordStores();
            // Checked by name first, since opening a missing store without create throws.
            if (names == null || !java.util.Arrays.asList(names).contains(store)) {
                return null;
            }
            RecordStore rs = RecordStore.openRecordStore(store, false);
            String[] result = new String[rs.getNumRecords()];
            for (int i = 0; i < result.length; i++) {
                // Record ids start at 1; this reads ids 1..n, which holds only while no record has
                // been deleted.
                result[i] = new String(rs.getRecord(i + 1), "UTF-8");
            }
            rs.closeRecordStore();
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void addRecord(String store, String text) {
        try {
            // Creates the store if needed; each call appends one record.
            RecordStore rs = RecordStore.openRecordStore(store, true);
            byte[] data = text.getBytes("UTF-8");
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Today as {year, month, day} in UTC, the calendar the game keeps its records in. */
    static int[] today() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months start at 0.
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
