import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Exit from the main menu: the last screen, then the right soft key ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitConfirmShowsLastScreenAndRightSoftKeyDestroys() {
        Phone.boot();
        Phone.toMainMenu();
        // Entry 6 is the exit, the last of the seven main menu entries.
        Phone.openMenuEntry(6);
        Phone.waitForState(Phone.CONFIRM);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForState(Phone.LAST_SCREEN);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the MIDlet to be destroyed", () -> Phone.game.exiting);
        // Leaving by the right soft key requests no URL.
        assertTrue(Phone.urls.isEmpty());
    }
}
