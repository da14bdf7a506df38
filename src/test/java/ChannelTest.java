/*
 * Boots the MIDlet, opens main menu entry 1 to reach the farewell screen, and checks that the left
 * soft key ends the MIDlet and makes one URL request to the device.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Visit the game channel: confirm opens the URL and ends the MIDlet. */
public class ChannelTest {

    @Test
    public void confirmOpensChannelUrlAndDestroys() {
        Phone.boot();
        Phone.toMainMenu();
        Phone.openMenuEntry(1);
        Phone.waitForState(Phone.FAREWELL);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the MIDlet to be destroyed", () -> Phone.game.exiting);
        // The request comes through the message listener that Phone.boot installs, so it is polled
        // for on its own.
        Phone.waitFor("the URL request", () -> !Phone.urls.isEmpty());
        assertEquals("MIDlet requests that the device handle the following URL: http://studio.example", Phone.urls.get(0));
    }
}
