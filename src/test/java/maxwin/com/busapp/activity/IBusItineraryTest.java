/*
 * Tests the itinerary screen iBusTravelConfirm, each time opening the guide, loading scenic spots,
 * adding a trip for tomorrow and opening its itinerary. The expected plan texts come from asking
 * the planner directly with the same spots and times, and are compared with the rows, with the
 * stored TravelScenicDataItem and with the whole-trip map. depart() sets a departure through the
 * screen's three-wheel time picker. The h1400dp qualifier gives a screen tall enough for every row
 * of the lists to stay laid out as a child.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.maxwin.itravel_pd.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.ItemTouchHelperAdapter;
import maxwin.com.busapp.util.DataPickerView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class IBusItineraryTest {
    /**
     * Name and coordinates the tests use to ask the planner for the two legs through the transfer
     * station; the same name must also appear as a marker and as the toStop text.
     */
    private static final String STATION = "臺東轉運站";
    private static final double STATION_LAT = 22.75211, STATION_LNG = 121.14727;

    @Test
    public void aDepartureTimeGetsThePlannersPlanOrGoesByTheTransferStation() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        String day = IBusGuide.tomorrow();
        // An empty departure means no leg is planned until depart() sets a time.
        int id = guide.addTrip("南迴", "", 106, 103, 101);
        ScenicDataItem zhiben = IBusGuide.spot(106), yeliu = IBusGuide.spot(103), tiehua = IBusGuide.spot(101);
        iBusTravelConfirm confirm = guide.openItinerary(0).get();
        RecyclerView list = confirm.findViewById(R.id.list);
        assertEquals(zhiben.name, IBusGuide.text(list, 0, R.id.titel));
        assertEquals(tiehua.name, IBusGuide.text(list, 2, R.id.titel));

        // Precondition: the planner has no direct plan from 106 to 103 at 9:30, which is what
        // makes the screen offer the transfer station.
        assertEquals(0, IBusGuide.plans(zhiben, yeliu, day + " 9:30:00").length());
        // The first half of the day, hour 9 and minute 30 are stored as "9:30", as asserted below.
        depart(confirm, 0, 0, 9, 30);
        IBusGuide.waitFor(() -> IBusGuide.row(list, 0, R.id.check_to_transfer_station).getVisibility() == View.VISIBLE);
        assertEquals("沒有前往" + yeliu.name + "的公車，是否需要為您導航至轉運站？", IBusGuide.text(list, 0, R.id.transfer_station_CheckText));
        IBusGuide.row(list, 0, R.id.transfer_station_ok).performClick();
        IBusGuide.waitFor(() -> IBusGuide.row(list, 0, R.id.transfer_station_layout).getVisibility() == View.VISIBLE);
        JSONObject toStation = IBusGuide.plans(zhiben.name, zhiben.nlat, zhiben.elong, STATION, STATION_LAT, STATION_LNG, day + " 9:30:00").getJSONObject(0);
        // The second leg is asked from the first leg's arrival time with ":00" added, so an
        // arrival of 10:05 gives "<day> 10:05:00".
        JSONObject fromStation = IBusGuide.plans(STATION, STATION_LAT, STATION_LNG, yeliu.name, yeliu.nlat, yeliu.elong,
                day + " " + toStation.getString("arrival_time") + ":00").getJSONObject(0);
        assertEquals(IBusGuide.shown(toStation), IBusGuide.text(list, 0, R.id.transfer_station_TimeDescription));
        assertEquals(IBusGuide.shown(fromStation), IBusGuide.text(list, 0, R.id.plan_text));
        TravelScenicDataItem first = TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id, 106);
        // transfer_plan holds the leg to the station and plan holds the leg on from it to the next
        // spot.
        assertEquals("9:30", first.go_time);
        assertEquals(IBusGuide.shown(toStation), first.transfer_plan.travelTimeDescription());
        assertEquals(IBusGuide.shown(fromStation), first.plan.travelTimeDescription());

        // Row 1 leaves at 10:30; a direct plan exists there, so its plan layout shows instead of
        // the transfer question.
        depart(confirm, 1, 0, 10, 30);
        String direct = IBusGuide.shown(IBusGuide.plans(yeliu, tiehua, day + " 10:30:00").getJSONObject(0));
        IBusGuide.waitFor(() -> direct.equals(IBusGuide.text(list, 1, R.id.plan_text)));
        assertEquals(View.VISIBLE, IBusGuide.row(list, 1, R.id.plan_layout).getVisibility());

        shadowOf(confirm).clickMenuItem(R.id.plan);
        iBusShowAllPlan whole = IBusGuide.started(confirm, iBusShowAllPlan.class).get();
        GoogleMap map = IBusGuide.mapOf(whole);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Marker order follows the trip, with the transfer station between the first two spots.
        assertEquals(List.of(zhiben.name, STATION, yeliu.name, tiehua.name), titles);
        // One polyline is expected per step, summed over the three legs: two through the station
        // and one direct.
        int steps = toStation.getJSONArray("steps").length() + fromStation.getJSONArray("steps").length()
                + IBusGuide.plans(yeliu, tiehua, day + " 10:30:00").getJSONObject(0).getJSONArray("steps").length();
        assertEquals(steps, map.getPolylines().size());
        // The from and to fields show the first leg, from the first spot to the station.
        assertEquals(zhiben.name, ((TextView) whole.findViewById(R.id.fromStop)).getText().toString());
        assertEquals(STATION, ((TextView) whole.findViewById(R.id.toStop)).getText().toString());
    }

    @Test
    public void editModeDeletesAndReordersSpotsKeepingTheTimesByPlaceAndPlansAgain() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        // Only spot 101 gets a departure of 9:30, so only row 0 is planned when the screen opens.
        int id = guide.addTrip("環市", "9:30", 101, 102, 105);
        iBusTravelConfirm confirm = guide.openItinerary(0).get();
        RecyclerView list = confirm.findViewById(R.id.list);
        String first = IBusGuide.shown(IBusGuide.plans(IBusGuide.spot(101), IBusGuide.spot(102), IBusGuide.tomorrow() + " 9:30:00").getJSONObject(0));
        IBusGuide.waitFor(() -> first.equals(IBusGuide.text(list, 0, R.id.plan_text)));

        shadowOf(confirm).clickMenuItem(R.id.modify);
        IBusGuide.idle();
        assertEquals(View.VISIBLE, IBusGuide.row(list, 1, R.id.deletBtn).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // delete ignores taps in its first second
        // Deletes row 1, spot 102, leaving 101 then 105 before the move below.
        IBusGuide.row(list, 1, R.id.deletBtn).performClick();
        IBusGuide.idle();
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(0, 1); // the number badge dragged down one place
        // done saves the edited order and times to the database.
        shadowOf(confirm).clickMenuItem(R.id.done);
        List<String> saved = new ArrayList<>();
        for (TravelScenicDataItem spot : TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id)) {
            saved.add(spot.seq + " " + spot.scenic_id + " " + spot.go_time);
        }
        // Times stay with places, not spots: 105 moves to seq 0 and takes the 9:30, while 101 at
        // seq 1 has an empty go_time, hence the trailing space.
        assertEquals(List.of("0 105 9:30", "1 101 "), saved);
        // After saving, the first leg is planned again, now from 105 to 101 at 9:30.
        String again = IBusGuide.shown(IBusGuide.plans(IBusGuide.spot(105), IBusGuide.spot(101), IBusGuide.tomorrow() + " 9:30:00").getJSONObject(0));
        IBusGuide.waitFor(() -> again.equals(IBusGuide.text(list, 0, R.id.plan_text)));
        assertEquals(IBusGuide.spot(101).name, IBusGuide.text(list, 1, R.id.titel));
    }

    @Test
    public void aSpotMissingFromTheScenicDataIsLeftOutAndAfternoonTwelveIsNoon() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        int id = guide.addTrip("正午", "", 101, 99999, 102); // 99999 is no scenic spot
        iBusTravelConfirm confirm = guide.openItinerary(0).get();
        RecyclerView list = confirm.findViewById(R.id.list);
        // Spot 102 shows at row 1, so the missing spot is left out and the rows close up.
        assertEquals(IBusGuide.spot(102).name, IBusGuide.text(list, 1, R.id.titel));

        // The second half of the day at hour 12 must be stored as "12:30".
        depart(confirm, 0, 1, 12, 30);
        assertEquals("12:30", TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id, 101).go_time);
    }

    /** Opens the picker on the row's departure time, turns the wheels to the time and taps done. */
    private static void depart(iBusTravelConfirm confirm, int row, int half, int hour, int minute) {
        RecyclerView list = confirm.findViewById(R.id.list);
        IBusGuide.row(list, row, R.id.start_time).performClick();
        // Tapping a row's start time must show the picker before its wheels are set.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.time_picker_layout).getVisibility());
        ((DataPickerView) confirm.findViewById(R.id.morningAfternoonPicker)).setCurrentPosition(half);
        ((DataPickerView) confirm.findViewById(R.id.hourPicker)).setCurrentPosition(hour - 1);
        ((DataPickerView) confirm.findViewById(R.id.minPicker)).setCurrentPosition(minute - 1);
        confirm.findViewById(R.id.pickerview_done).performClick();
        // done applies the time; idle() runs the work it posts, while plan results may still need
        // waitFor.
        IBusGuide.idle();
    }
}
