import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Exit from the pause menu: the game is saved, then the left soft key opens the URL and quits. */
public class ExitFromPauseTest {

    @Test
    public void exitSavesThenLeftSoftKeyOpensUrlAndDestroys() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.openMenuEntry(0);
        Phone.waitForQuestion();
        // Pause entry 3 is the exit.
        Phone.choosePauseEntry(3);
        Phone.waitForState(Phone.CONFIRM);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(Phone.LAST_SCREEN);
        // The save is written before the last screen; its first field is the scene, 121 on a new
        // game's first question.
        assertEquals("121", Phone.records("rms8ke1")[0].split("\\|")[0]);

        // Here the left soft key opens the URL; ExitTest's right soft key quits without one.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to be destroyed", () -> Phone.game.exiting);
        Phone.waitFor("the URL request", () -> !Phone.urls.isEmpty());
        assertEquals("MIDlet requests that the device handle the following URL: http://studio.example", Phone.urls.get(0));
    }
}
