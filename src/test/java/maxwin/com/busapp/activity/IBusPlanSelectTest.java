/*
 * Tests iBusTravelPlanSelect, the list of alternative plans for one leg, which opens when a
 * planned leg on the itinerary is tapped. The first test checks that the list shows the saved plan
 * followed by each plan the planner returns, that the tick stores one, that the map button draws
 * its steps, and that the itinerary shows the choice after returning. The second runs on a short
 * screen and checks that the opened saved plan is laid out at its full height.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

import drateza.com.busapp.activity.DirectionMapsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class IBusPlanSelectTest {

    @Test
    public void aLegsPlanOffersThePlannersAlternativesTheTickKeepsOneAndTheMapShowsIt() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        // The 9:30 departure makes leg 0 planned as soon as the itinerary opens.
        int id = guide.addTrip("市區", "9:30", 101, 102);
        // Asked with the same spots and time as the screen, so its order matches the list's.
        JSONArray plans = IBusGuide.plans(IBusGuide.spot(101), IBusGuide.spot(102), IBusGuide.tomorrow() + " 9:30:00");
        ActivityController<iBusTravelConfirm> confirm = guide.openItinerary(0);
        RecyclerView list = confirm.get().findViewById(R.id.list);
        String planned = IBusGuide.shown(plans.getJSONObject(0));
        IBusGuide.waitFor(() -> planned.equals(IBusGuide.text(list, 0, R.id.plan_text))); // planned on opening

        IBusGuide.row(list, 0, R.id.plan_layout).performClick();
        ActivityController<iBusTravelPlanSelect> select = IBusGuide.started(confirm.get(), iBusTravelPlanSelect.class);
        RecyclerView options = select.get().findViewById(R.id.list);
        // One more row than the planner's plans, for the saved plan at the top.
        IBusGuide.waitFor(() -> options.getChildCount() == plans.length() + 1);
        List<String> shown = new ArrayList<>(List.of(planned)); // the saved plan, then the planner's
        for (int i = 0; i < plans.length(); i++) {
            shown.add(IBusGuide.shown(plans.getJSONObject(i)));
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            rows.add(((TextView) timeBar(options, i).getChildAt(0)).getText().toString());
        }
        assertEquals(shown, rows);

        // Row 2 is the planner's plan at index 1, since row 0 is the saved plan and row 1 the
        // planner's first.
        timeBar(options, 2).getChildAt(2).performClick(); // the tick
        IBusGuide.idle();
        // The tick stores the chosen plan on the first spot's leg straight away.
        assertEquals(shown.get(2), TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id, 101).plan.travelTimeDescription());
        timeBar(options, 2).getChildAt(3).performClick(); // the map button
        DirectionMapsActivity route = IBusGuide.started(select.get(), DirectionMapsActivity.class).get();
        // The route map draws one polyline per step of the plan picked at row 2.
        assertEquals(plans.getJSONObject(1).getJSONArray("steps").length(), IBusGuide.mapOf(route).getPolylines().size());

        // Finishing the select screen and resuming the itinerary acts as a return to it, which
        // must show the new choice.
        select.pause().stop().destroy();
        confirm.pause().resume();
        IBusGuide.idle();
        assertEquals(shown.get(2), IBusGuide.text(list, 0, R.id.plan_text));
    }

    @Test
    @Config(qualifiers = "h400dp")
    public void anOpenedPlanTallerThanTheListShowsAllItsSteps() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        guide.addTrip("市區", "9:30", 101, 102);
        ActivityController<iBusTravelConfirm> confirm = guide.openItinerary(0);
        RecyclerView list = confirm.get().findViewById(R.id.list);
        IBusGuide.waitFor(() -> IBusGuide.row(list, 0, R.id.plan_layout).getVisibility() == View.VISIBLE);
        IBusGuide.row(list, 0, R.id.plan_layout).performClick();
        RecyclerView options = IBusGuide.started(confirm.get(), iBusTravelPlanSelect.class).get().findViewById(R.id.list);
        // More than one item means the saved plan plus at least one planner plan have arrived.
        IBusGuide.waitFor(() -> options.getAdapter().getItemCount() > 1);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the saved plan opens in 400 ms
        LinearLayout open = options.getChildAt(0).findViewById(R.id.layout);
        // Exact width with unspecified height measures the height the steps need without clipping.
        open.measure(View.MeasureSpec.makeMeasureSpec(options.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(open.getMeasuredHeight() + " px of steps, list " + options.getHeight(), open.getMeasuredHeight() > options.getHeight());
        // The layout's set height must be at least that measured height, so no steps are cut off.
        assertTrue(open.getLayoutParams().height >= open.getMeasuredHeight());
    }

    /**
     * The time bar is the row layout's first child; tests use its child 0 as the text, child 2 as
     * the tick and child 3 as the map button.
     */
    private static LinearLayout timeBar(RecyclerView options, int row) {
        return (LinearLayout) ((LinearLayout) options.getChildAt(row).findViewById(R.id.layout)).getChildAt(0);
    }
}
