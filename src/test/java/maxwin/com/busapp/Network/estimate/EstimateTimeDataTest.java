/*
 * Builds JSON arrays of go-direction stops with the stop helpers and parses them with
 * EstimateTimeData. The tests check the text into() writes for each Value, and which states give
 * minutes left and which give -1. A scheduled time is turned into minutes left under a time zone
 * forced to read noon. With parseByRule, a car id seen at an earlier stop is dropped at a later
 * stop.
 */
package maxwin.com.busapp.Network.estimate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.TimeZone;

/** The rules the estimate rows rest on: one stop of the go direction per state. */
@RunWith(RobolectricTestRunner.class)
public class EstimateTimeDataTest {

    /**
     * Eight stops, seq 1 to 8. Each Value is inserted raw, so "null" becomes JSON null and
     * "\"null\"" a JSON string. Only stop 8 has a comeTime, 12:30.
     */
    private static final String STOPS = "["
            + stop(1, "0", "") + "," + stop(2, "1", "") + "," + stop(3, "-1", "") + "," + stop(4, "7", "") + ","
            + stop(5, "15", "") + "," + stop(6, "null", "") + "," + stop(7, "-3", "") + "," + stop(8, "\"null\"", "12:30") + "]";

    @Test
    public void statesTextsAndMinutesLeft() throws Exception {
        HashMap<Integer, EstimateTimeData> go = EstimateTimeData.parse(new JSONArray(STOPS)).get(1);
        // Expected label texts, in seqNo order from 1 to 8.
        String[] texts = {"進站中", "即將到站", "即將到站", "7分", "15分", "未發車", "末班已駛離", "12:30"};
        for (int seq = 1; seq <= texts.length; seq++) {
            TextView label = new TextView(RuntimeEnvironment.getApplication());
            // into writes the estimate's display text into the given TextView.
            EstimateTimeData.into(go.get(seq), label);
            assertEquals("seqNo " + seq, texts[seq - 1], label.getText().toString());
        }
        // no reminder for a bus entering, coming soon, not departed or gone; minutes otherwise
        for (int seq : new int[]{1, 2, 3, 6, 7})
            assertEquals("seqNo " + seq, -1, go.get(seq).getDiffMinute());
        assertEquals(7, go.get(4).getDiffMinute());
        assertEquals(15, go.get(5).getDiffMinute());
        // A 15-minute estimate falls in COMING_AFTER_15_MIN.
        assertEquals(EstimateTimeData.EstimateState.COMING_AFTER_15_MIN, go.get(5).getEsimateState());
        // a stop with neither an estimate nor a scheduled time
        EstimateTimeData noTime = EstimateTimeData.parse(new JSONArray("[" + stop(1, "null", "null") + "]")).get(1).get(1);
        // With no estimate and no scheduled time, the result is also -1.
        assertEquals(-1, noTime.getDiffMinute());
    }

    @Test
    public void aBusDueAtHalfPastTwelveIsHalfAnHourAwayAtNoon() throws Exception {
        // Saved so the zone can be restored in the finally block whatever the outcome.
        TimeZone saved = TimeZone.getDefault();
        // a zone whose clock shows 12:00 now
        long utcMinute = System.currentTimeMillis() / 60_000 % 1440;
        int offset = (int) ((720 - utcMinute + 1440) % 1440);
        if (offset > 720)
            offset -= 1440;
        // Builds a custom GMT±hh:mm zone id from the offset's sign, hours and minutes.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        try {
            EstimateTimeData due = EstimateTimeData.parse(new JSONArray(STOPS)).get(1).get(8);
            int minutes = due.getDiffMinute();
            // Accepts 29 as well as 30, since the clock keeps running between setting the zone and
            // computing the minutes.
            assertTrue("minutes left: " + minutes, minutes == 30 || minutes == 29);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aCarSeenAtAnEarlierStopOfTheDirectionLosesItsIdThere() throws Exception {
        // Car KKA-1 appears at stops 1 and 2, car KKA-2 at stop 3.
        String json = "[" + stop(1, "3", "", "KKA-1") + "," + stop(2, "6", "", "KKA-1") + "," + stop(3, "9", "", "KKA-2") + "]";
        HashMap<Integer, EstimateTimeData> go = EstimateTimeData.parseByRule(new JSONArray(json)).get(1);
        assertEquals("KKA-1", go.get(1).carId);
        assertNull(go.get(2).carId);
        assertEquals("KKA-2", go.get(3).carId);
        // The stop keeps its 6-minute estimate even without a car id.
        assertEquals(6, go.get(2).getDiffMinute());
    }

    /**
     * SID, StopID and seqNo all equal seq, GoBack is 1 and ests is empty; value goes into the JSON
     * unquoted.
     */
    private static String stop(int seq, String value, String comeTime) {
        return "{\"StopID\":\"" + seq + "\",\"SID\":" + seq + ",\"GoBack\":1,\"seqNo\":" + seq
                + ",\"comeTime\":\"" + comeTime + "\",\"Value\":" + value + ",\"ests\":[]}";
    }

    private static String stop(int seq, String value, String comeTime, String car) {
        // Same stop with one ests entry naming the car, with est equal to the stop's Value.
        return stop(seq, value, comeTime).replace("\"ests\":[]",
                "\"ests\":[{\"carid\":\"" + car + "\",\"est\":" + value + ",\"countdowntime\":60,\"islast\":0}]");
    }
}
