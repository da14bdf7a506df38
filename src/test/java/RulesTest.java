/*
 * Calls static helpers of TextUi and StorageUtil directly on a booted phone. parseShortList splits
 * signed integers at a separator. wrapText breaks text at a marker character and before a pixel
 * width. StorageUtil checks, loads and deletes stores named by number.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextUi's parsing and wrapping and StorageUtil's record store helpers, on the started phone. */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Phone.boot();
    }

    @Test
    public void parseShortListReadsSignedFieldsBetweenSeparators() {
        // The separators '.' and '|' split literally, and text without any separator gives a
        // single value.
        assertArrayEquals(new int[]{15, 5, 0, -3, 1, 20}, TextUi.parseShortList("15,5,0,-3,1,20", ","));
        assertArrayEquals(new int[]{2026, 12, 31}, TextUi.parseShortList("2026.12.31", "."));
        assertArrayEquals(new int[]{122}, TextUi.parseShortList("122", "|"));
    }

    @Test
    public void wrapTextBreaksAtBarsAndBeforeTheWidth() {
        // Two marker bars in a row give an empty line between ab and cd.
        assertArrayEquals(new String[]{"ab", "", "cd"}, TextUi.wrapText("ab||cd", 200, ScreenConfig.font, '|'));
        String text = "在我们生活的点滴中，其实时刻都在的制造着二氧化碳。随着环境危急日益严峻";
        String[] lines = TextUi.wrapText(text, 100, ScreenConfig.font, '|');
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], ScreenConfig.font.stringWidth(lines[i]) < 100);
            joined.append(lines[i]);
        }
        // Joining the lines must give back the whole text, so breaks by width drop no characters.
        assertEquals(text, joined.toString());
    }

    @Test
    public void recordStoreHelpersFindLoadAndDelete() {
        // Number 7 names the store rms8ke7, as the addRecord calls show; loadRecords on a missing
        // store returns null yet leaves the store existing.
        assertFalse(StorageUtil.recordStoreExists(7));
        assertNull(StorageUtil.loadRecords(7));
        assertTrue(StorageUtil.recordStoreExists(7));
        Phone.addRecord("rms8ke7", "first");
        Phone.addRecord("rms8ke7", "第二");
        assertArrayEquals(new String[]{"first", "第二"}, StorageUtil.loadRecords(7));
        StorageUtil.deleteRecordStore(7);
        assertFalse(StorageUtil.recordStoreExists(7));
        // Deleting a store that no longer exists must not throw.
        StorageUtil.deleteRecordStore(7);
    }
}
