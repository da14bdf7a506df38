/*
 * Walks one booted MIDlet through each main menu screen in name order, reading GameCanvas fields
 * by reflection through Phone. Most tests start on the faded-in main menu and return to it with
 * the right soft key, so the next openMenuEntry finds the menu. The background and rotation tests
 * restore the state directly instead. Sound stays off after toMainMenu, and the settings test
 * switches it on and off again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The main menu's screens, one started MIDlet for all; each test ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        Phone.boot();
        Phone.toMainMenu();
    }

    @Test
    public void a_startUpDecliningSoundReachesTheMainMenu() {
        // toMainMenu declined sound with the right soft key, so both the wish flag and the player
        // stay off, and the cursor starts on entry 0.
        assertEquals(Phone.MAIN_MENU, Phone.num("state"));
        assertFalse(Phone.is("wantsSound"));
        assertFalse(((SoundPlayer) Phone.get("soundPlayer")).enabled);
        assertEquals(0, Phone.num("menuIndex"));
    }

    @Test
    public void b_calculatorMultipliesQuantityByFactor() {
        Phone.openMenuEntry(3);
        Phone.waitForState(Phone.CALCULATOR);
        assertTrue(Phone.is("showingIntro"));
        Phone.press(Phone.LEFT_SOFT);
        // type 衣, action 购买衣服 (factor 5700), quantity 325 then * deletes the 5
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press('3');
        Phone.press('2');
        Phone.press('5');
        Phone.press(Phone.STAR);
        assertEquals("32", Phone.get("inputText"));
        // Left soft computes the result: 32 * 5700 = 182400, shown as 182.400, three decimals of
        // the product.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("182.400", Phone.get("resultText"));

        // Right soft reopens the type menu; choosing a type and an action again and computing with
        // nothing typed gives 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.is("typeMenuOpen"));
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("0", Phone.get("resultText"));
        // It takes two right soft presses to get from here back to the main menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
    }

    @Test
    public void c_settingsSwitchSoundAndDeleteRecords() {
        // Both stores are seeded so the delete entry has records to remove; the save record has
        // the sixteen fields that the game writes.
        Phone.addRecord("rms8ke0", "2000.1.1|1,2,3");
        Phone.addRecord("rms8ke1", "1|2|3|4|5|6|7|8|0|0|0|0|0|1|1|0");
        Phone.openMenuEntry(4);
        Phone.waitForState(Phone.SETTINGS);
        SoundPlayer sound = (SoundPlayer) Phone.get("soundPlayer");
        // Select toggles sound on and then off again, so the later tests stay silent.
        Phone.press(Phone.SELECT);
        assertTrue(sound.enabled);
        Phone.press(Phone.SELECT);
        assertFalse(sound.enabled);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("操作成功", Phone.get("message"));
        assertNull(Phone.records("rms8ke0"));
        assertNull(Phone.records("rms8ke1"));
        // The test waits until the message is empty again before it leaves the screen.
        Phone.waitFor("the message to clear", () -> "".equals(Phone.get("message")));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
    }

    @Test
    public void d_helpIsWrappedAndScrolls() throws Exception {
        Phone.openMenuEntry(5);
        Phone.waitForState(Phone.HELP);
        String[] lines = (String[]) Phone.get("helpLines");
        assertTrue(lines.length > 10);
        for (int i = 0; i < lines.length; i++) {
            // Each wrapped help line must be narrower than the screen width less 100 pixels.
            assertTrue(lines[i], ScreenConfig.font.stringWidth(lines[i]) < ScreenConfig.screenWidth - 100);
        }
        // scrollBase is a private static field of TextUi, read with a null target; once it grows
        // past 2, the help text is scrolling without any key.
        java.lang.reflect.Field base = TextUi.class.getDeclaredField("scrollBase");
        base.setAccessible(true);
        Phone.waitFor("the help text to scroll", () -> {
            try {
                return base.getInt(null) > 2;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
    }

    @Test
    public void e_channelVisitGoesBackWithRightSoftKey() {
        // The right soft key on the farewell screen goes back without a URL request and without
        // ending the MIDlet.
        Phone.openMenuEntry(1);
        Phone.waitForState(Phone.FAREWELL);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
        assertTrue(Phone.urls.isEmpty());
        assertFalse(Phone.game.exiting);
    }

    @Test
    public void f_backgroundIgnoresKeysButRightSoftKey() {
        int entry = Phone.num("menuIndex");
        // pauseApp is called through MicroEmulator's MIDlet access on the event thread; the
        // painted top-left pixel must then be 0x98EA8B.
        Phone.onPhone(() -> MIDletBridge.getMIDletAccess(KEM.instance).pauseApp());
        assertTrue(Phone.is("inBackground"));
        assertEquals(0x98EA8B, Phone.pixel(0, 0));
        // Down and select are ignored in the background; only right soft brings the menu back,
        // with the cursor where it was.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.is("inBackground"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.is("inBackground"));
        assertEquals(Phone.MAIN_MENU, Phone.num("state"));
        assertEquals(entry, Phone.num("menuIndex"));
    }

    @Test
    public void g_landscapeShowsRotatePromptAndIgnoresKeys() {
        int entry = Phone.num("menuIndex");
        // A 320 by 240 size sets needRotate, paints the corner black and drops keys until the
        // portrait size returns.
        Phone.onPhone(() -> Phone.game.sizeChanged(320, 240));
        assertTrue(Phone.is("needRotate"));
        assertEquals(0, Phone.pixel(0, 0));
        Phone.press(Phone.DOWN);
        assertEquals(entry, Phone.num("menuIndex"));
        Phone.onPhone(() -> Phone.game.sizeChanged(240, 320));
        Phone.press(Phone.DOWN);
        // There are seven entries, so down from the last entry wraps to 0.
        assertEquals((entry + 1) % 7, Phone.num("menuIndex"));
    }

    @Test
    public void h_touchOnMenuEntryOpensIt() {
        // entry 2, the monthly chart, is centred at x 180 and starts at y 125 + 2 * 28
        Phone.touch(180, 125 + 2 * 28 + 10);
        Phone.waitForState(Phone.STATS_CHART);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
    }
}
