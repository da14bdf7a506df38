import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A save near the end of the day, found when the MIDlet starts as after a restart, played to the
 * day's statistics and shown in the monthly chart.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DayTest {
    /**
     * Taken once, in UTC, so every test compares against the date the game writes.
     */
    static final int[] TODAY = Phone.today();
    static final String DATE = TODAY[0] + "." + TODAY[1] + "." + TODAY[2];

    @BeforeClass
    public static void start() {
        Phone.boot();
        // scene 122 is the day's last question; carbon 13656, health 20, environment 30
        Phone.addRecord("rms8ke1", "122|13656|0|0|20|0|30|0|1|1|0|0|40|1|1|0");
        Phone.toMainMenu();
    }

    @Test
    public void a_continuedDayEndsInStatisticsAndTheDaysRecord() {
        Phone.openMenuEntry(0);
        Phone.waitForState(Phone.CONTINUE_MENU);
        // Down then select continues the save; entry 0 of the continue menu would start a new game
        // instead.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitForQuestion();
        assertEquals(122, Phone.num("sceneId"));
        // Answering scene 122, the day's last question, ends the day in the statistics.
        Phone.press(Phone.SELECT);
        Phone.waitForState(Phone.DAILY_STATS);

        // The finished day is stored as date|carbon,health,environment, and the save is deleted.
        assertArrayEquals(new String[]{DATE + "|13656,20,30"}, Phone.records("rms8ke0"));
        assertNull(Phone.records("rms8ke1"));
        // 13 kg today, 4745 a year, (4745 - 2300) / 19, 4745 * 120, 13 * 120 / 38 = 41 thousandths
        assertArrayEquals(new String[]{"13", "4745", "128", "569400", "0.041"}, (String[]) Phone.get("statValues"));
        assertEquals(1, Phone.num("healthBars"));
        assertEquals(1, Phone.num("envBars"));
    }

    @Test
    public void b_statisticsClampScoresAndLowTotals() {
        // The fields and the state switch are set together on the event thread, so the game loop
        // sees all four at once.
        Phone.onPhone(() -> {
            Phone.set("carbonTotal", 5000);
            Phone.set("healthScore", 60);
            Phone.set("environmentScore", -10);
            Phone.game.setState(Phone.DAILY_STATS);
        });
        // the yearly 1825 stays under 2300; scores are clamped to 0..50 before the bars
        assertArrayEquals(new String[]{"5", "1825", "0", "219000", "0.015"}, (String[]) Phone.get("statValues"));
        assertEquals(0, Phone.num("healthBars"));
        assertEquals(2, Phone.num("envBars"));
        // one record a day: the first one stays
        assertArrayEquals(new String[]{DATE + "|13656,20,30"}, Phone.records("rms8ke0"));
    }

    @Test
    public void c_monthlyChartShowsTodayInTodaysRow() {
        // The right soft key is pressed only after the statistics have fully faded in.
        Phone.waitFor("the statistics", () -> Phone.num("fadeAlpha") == 255);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForMenu();
        // A record for day 31 fills the chart's last row; on the 31st, today's own row is checked
        // instead.
        if (TODAY[2] != 31) {
            Phone.addRecord("rms8ke0", TODAY[0] + "." + TODAY[1] + ".31|20000,50,0");
        }
        Phone.openMenuEntry(2);
        Phone.waitForState(Phone.STATS_CHART);

        int[][] chart = (int[][]) Phone.get("chartData");
        assertArrayEquals(TODAY, (int[]) Phone.get("dateParts"));
        // Chart rows are indexed by day minus one.
        assertArrayEquals(new int[]{68, 40, 60}, chart[TODAY[2] - 1]);
        if (TODAY[2] != 31) {
            // 20000 carbon with scores 50 and 0 fill the row to 100, 100 and 0.
            assertArrayEquals(new int[]{100, 100, 0}, chart[30]);
        }
        // today's point: x = 53 + 4 * day, 68 pixels above the base line at 250
        assertEquals(0xFF0000, Phone.pixel(53 + 4 * TODAY[2], 250 - 68));
    }
}
