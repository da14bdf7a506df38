/*
 * Plays one new game through its first scenes in a single booted MIDlet; the tests run in name
 * order, and each continues from the scene where the previous test stopped. It answers questions
 * by key and by touch. It checks the scores, the clock and the carbon total, and the pause menu's
 * resume, save and settings entries. It also checks that the save in rms8ke1 restores the same
 * scene and scores, while a new game resets them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A new game played, paused, saved and continued in one started MIDlet, test after test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void start() {
        Phone.boot();
        Phone.toMainMenu();
    }

    @Test
    public void a_newGameAnswersFollowTheActionList() {
        Phone.openMenuEntry(0);
        Phone.waitForQuestion();
        // A new day opens on scene 121 with the hour hand at 30; selecting moves on to scene 0.
        assertEquals(121, Phone.num("sceneId"));
        assertEquals(30, Phone.num("hourHand"));
        Phone.press(Phone.SELECT);
        Phone.waitFor("scene 0", () -> Phone.num("sceneId") == 0);
        Phone.waitForQuestion();

        // option D of "早上几点起床？": 15,5,0,-3,1,20
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Three downs move the cursor to option D, and left soft answers it.
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Phone.is("awaitingAnswer"));
        // Of the option's fields 15,5,0,-3,1,20, the first adds to the hour hand (30 + 15 = 45),
        // the second becomes stepRate, the third (0) goes to health and the fourth (-3) goes to
        // the environment score.
        assertEquals(-3, Phone.num("environmentScore"));
        assertEquals(0, Phone.num("healthScore"));
        assertEquals(45, Phone.num("hourHand"));
        assertEquals(5, Phone.num("stepRate"));
        Phone.waitFor("scene 1", () -> Phone.num("sceneId") == 1);
        // 17 clock steps in the 50 ticks of the answer, 5 carbon each; the minute hand passes 11
        assertEquals(85, Phone.num("carbonTotal"));
        assertEquals(17, Phone.num("minuteHand"));
        assertEquals(46, Phone.num("hourHand"));
    }

    @Test
    public void b_touchOnAnOptionAnswersIt() {
        Phone.waitForQuestion();
        // option B of "起床后是否洗漱一下？": 5,0,-1,-2,2,0
        Phone.touch(Phone.num("boxX") + 40, Phone.num("menuY") + 25 + 12);
        assertFalse(Phone.is("awaitingAnswer"));
        assertEquals(1, Phone.num("optionCursor"));
        // The third and fourth fields add again: health 0 - 1 = -1, environment -3 - 2 = -5.
        assertEquals(-1, Phone.num("healthScore"));
        assertEquals(-5, Phone.num("environmentScore"));
        Phone.waitFor("scene 2", () -> Phone.num("sceneId") == 2);
    }

    @Test
    public void c_pauseResumesThenSavesOnTheWayToTheMainMenu() {
        Phone.waitForQuestion();
        // Pause entry 0 resumes the day on the same scene, 2.
        Phone.choosePauseEntry(0);
        Phone.waitForState(Phone.GAME_PLAY);
        assertEquals(2, Phone.num("sceneId"));

        // Entry 2 asks for a confirmation; left soft saves the day and goes to the main menu.
        Phone.choosePauseEntry(2);
        Phone.waitForState(Phone.CONFIRM);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForMenu();
        // The save is one string of sixteen bar-separated fields: the scene at 0, carbon at 1,
        // health at 4, environment at 6 and the hour hand at 12.
        String[] save = Phone.records("rms8ke1")[0].split("\\|");
        assertEquals(16, save.length);
        assertEquals("2", save[0]);
        assertEquals(String.valueOf(Phone.num("carbonTotal")), save[1]);
        assertEquals("-1", save[4]);
        assertEquals("-5", save[6]);
        assertEquals("46", save[12]);
    }

    @Test
    public void d_continueMenuResumesTheSaveOrStartsAgain() {
        int carbon = Phone.num("carbonTotal");
        Phone.openMenuEntry(0);
        Phone.waitForState(Phone.CONTINUE_MENU);
        // On the continue menu, down then select resumes the save, while select alone starts a new
        // game, as newGameFromPause uses it.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitForQuestion();
        assertArrayEquals(new int[]{2, carbon, -1, -5},
                new int[]{Phone.num("sceneId"), Phone.num("carbonTotal"), Phone.num("healthScore"), Phone.num("environmentScore")});

        Phone.newGameFromPause();
        Phone.waitForQuestion();
        // The new game restarts at scene 121 with carbon and both scores back to 0.
        assertArrayEquals(new int[]{121, 0, 0, 0},
                new int[]{Phone.num("sceneId"), Phone.num("carbonTotal"), Phone.num("healthScore"), Phone.num("environmentScore")});
    }

    @Test
    public void e_pauseMenuOpensTheSettings() {
        // Pause entry 1 opens the settings over the paused day; select toggles sound, the first
        // right soft closes the settings and the second returns to the day.
        Phone.choosePauseEntry(1);
        assertTrue(Phone.is("settingsOpen"));
        SoundPlayer sound = (SoundPlayer) Phone.get("soundPlayer");
        boolean before = sound.enabled;
        Phone.press(Phone.SELECT);
        assertNotEquals(before, sound.enabled);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.is("settingsOpen"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForState(Phone.GAME_PLAY);
        assertEquals(121, Phone.num("sceneId"));
    }
}
