/*
 * Drives KeyState directly, without the game loop: each test queues raw key codes, calls update to
 * turn them into game-key bits, and checks the pressed and held queries. The reset before each
 * test keeps one test's bits out of the next.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** KeyState's key mapping, press edge and ring buffer. */
public class KeyStateTest {

    @Before
    public void clear() {
        KeyState.reset();
    }

    @Test
    public void phoneKeysAndDigitsMapToGameKeys() {
        // Each pair is a key code and the game-key bit it should set; each bit has a negative
        // phone key code and a digit, star or hash alias.
        int[][] keyAndBit = {
            {-6, 0x10000}, {'*', 0x10000}, {-7, 0x20000}, {'#', 0x20000}, {-5, 0x100000}, {'5', 0x100000},
            {-1, 1}, {'2', 1}, {-2, 2}, {'8', 2}, {-3, 4}, {'4', 4}, {-4, 8}, {'6', 8}};
        for (int[] pair : keyAndBit) {
            // Reset for every pair so a bit left over from the previous key cannot satisfy the
            // assertion.
            KeyState.reset();
            KeyState.queueKey(pair[0]);
            KeyState.update();
            assertTrue("key " + pair[0], KeyState.isPressed(pair[1]));
        }
        KeyState.reset();
        KeyState.queueKey('c'); // no game key
        KeyState.update();
        assertFalse(KeyState.hasPressed());
    }

    @Test
    public void aKeyIsPressedForOneUpdateAndHeldUntilReset() {
        KeyState.queueKey(-6);
        KeyState.update();
        assertTrue(KeyState.isPressed(0x10000));
        // A second update with nothing queued ends the one-update press edge, but the bit stays
        // held until reset.
        KeyState.update();
        assertFalse(KeyState.isPressed(0x10000));
        assertTrue(KeyState.isHeld(0x10000));
        KeyState.reset();
        KeyState.update();
        assertFalse(KeyState.isHeld(0x10000));
    }

    @Test
    public void ringBufferQueuesFiveStatesAndKeepsTheRest() {
        int[] keys = {-1, -2, -3, -4, -5, -6};
        // The bits follow the keys in order, with the same mapping as the first test: -1 gives 1,
        // -5 gives 0x100000 and -6 gives 0x10000.
        int[] bits = {1, 2, 4, 8, 0x100000, 0x10000};
        for (int key : keys) {
            KeyState.queueKey(key);
        }
        // five states come from the buffer in order; the sixth key comes from the held bits
        for (int bit : bits) {
            KeyState.update();
            assertTrue("bit " + bit, KeyState.isPressed(bit));
        }
    }

    @Test
    public void keysAreIgnoredWhileEnabledIsSet() {
        // With enabled set to true, update reports no press for the queued key.
        KeyState.enabled = true;
        KeyState.queueKey(-6);
        KeyState.update();
        assertFalse(KeyState.hasPressed());
    }
}
