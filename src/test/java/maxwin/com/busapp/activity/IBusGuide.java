/*
 * Drives the tourist guide screens in Robolectric tests as a user would reach them. open() starts
 * StubServer, sets up NavActivity and fires the guide's drawer item, so later helpers can find the
 * fragment tagged "iBusTouristGuide". Trips and their spots are written straight into
 * WaitBusApplication.db, and resume() pauses and resumes the activity as when a screen it opened
 * finishes. Other helpers read rows from the RecyclerView's laid-out children, build whichever
 * activity a screen asked to start, and call the planner's find-plan endpoint directly so tests
 * can compare its answers with what the screens show. idle() advances the main looper 100 ms at a
 * time, and waitFor repeats it until a condition holds or 15 seconds pass.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.Network.transfrom.ScenicDataTransform;
import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicData;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

/** The tourist guide as a user reaches it: NavActivity, its drawer item and the trip list, for the iBus tests. */
final class IBusGuide {
    /**
     * The controller is kept so resume() can drive the lifecycle later; activity is read once from
     * it at construction.
     */
    final ActivityController<NavActivity> controller;
    final NavActivity activity;

    private IBusGuide(ActivityController<NavActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /**
     * StubServer starts before the activity is built, and setup() creates, starts and resumes it;
     * the idle() after setup and after the drawer action lets posted work run before the next step
     * and before returning.
     */
    static IBusGuide open() throws Exception {
        StubServer.start();
        IBusGuide guide = new IBusGuide(Robolectric.buildActivity(NavActivity.class).setup());
        idle();
        NavigationView drawer = guide.activity.findViewById(R.id.nav_view);
        // Fires the guide's drawer item as if tapped, with no flags; view() then looks the
        // resulting fragment up by its tag.
        drawer.getMenu().performIdentifierAction(R.id.nav_iBusTouristGuide, 0);
        idle();
        return guide;
    }

    View view() {
        // Uses the framework fragment manager rather than the support one, so the guide fragment
        // must be there under this tag; if it is absent, findFragmentByTag returns null and
        // getView() throws a NullPointerException.
        return activity.getFragmentManager().findFragmentByTag("iBusTouristGuide").getView();
    }

    RecyclerView list() {
        return view().findViewById(R.id.list);
    }

    /** Back on the trip list, as when a screen it opened finishes. */
    void resume() {
        controller.pause().resume();
        idle();
    }

    /** Each row as "name date". */
    List<String> rows() {
        // Idling first lets pending adapter updates lay out; only laid-out children are read,
        // which is why the tests run on a tall screen qualifier.
        idle();
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Joins name and date with one space; rows come in child order, which is the on-screen
            // order.
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.date)).getText());
        }
        return rows;
    }

    /** Swipes row i open, showing its buttons. */
    SwipeLayout swipe(int i) {
        SwipeLayout row = list().getChildAt(i).findViewById(R.id.swip);
        // open() reveals the row's hidden buttons; the row is returned so the caller can click one
        // of them.
        row.open();
        return row;
    }

    <T extends Activity> T started(Class<T> type) {
        // Builds the activity that this guide's NavActivity asked to start, failing if the next
        // started intent is for another class.
        return started(activity, type).get();
    }

    /** Starts the screen that from asked for, which must be a type. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        // nextStarted takes the intent off Robolectric's queue, so a second call returns the one
        // after it.
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed to buildActivity, so its extras reach the new screen, and
        // setup() creates, starts and resumes it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    int addTrip(String name, String date) {
        // The image field is always "img". resume() runs before the id is read back by name, so
        // trip names should be unique within a test.
        TravelDataItem.insert(WaitBusApplication.db, new TravelDataItem(name, "img", date));
        resume();
        return TravelDataItem.getTravelbyName(WaitBusApplication.db, name).getID_only();
    }

    static void addSpots(int travelId, int... scenicIds) {
        for (int i = 0; i < scenicIds.length; i++) {
            // seq is the index in scenicIds: addSpots(7, 106, 103, 101) stores seq 0, 1 and 2; the
            // other fields are empty, zero or null.
            TravelScenicDataItem.insert(WaitBusApplication.db, new TravelScenicData(travelId, scenicIds[i], i, "", 0, null, null));
        }
    }

    /** Fills scenic_data from the stand-in's feed, as the start-up update does. */
    static void loadScenicSpots() {
        // The wait polls until spot 109 can be read, which the tests take as the point where the
        // spots they use are loaded.
        new ScenicDataTransform(WaitBusApplication.db, RuntimeEnvironment.getApplication()).updateData();
        waitFor(() -> ScenicDataItem.getScenicByID(WaitBusApplication.db, 109) != null);
    }

    /** Taps trip row i: a trip without spots opens the spot picker, one with spots its itinerary. */
    void tap(int i) {
        ((SwipeLayout) list().getChildAt(i).findViewById(R.id.swip)).getSurfaceView().performClick();
    }

    ActivityController<iBusTravelConfirm> openItinerary(int i) {
        // started() fails its class check if the tap opened the spot picker instead, which is what
        // happens for a trip with no spots.
        tap(i);
        ActivityController<iBusTravelConfirm> confirm = started(activity, iBusTravelConfirm.class);
        idle();
        return confirm;
    }

    /** A trip of tomorrow through the given spots, the first leaving at departure ("" for none). */
    int addTrip(String name, String departure, int... scenicIds) {
        // scenicIds must hold at least one id, or scenicIds[0] throws; only the first spot gets
        // departure, saved through updateStartTime.
        int id = addTrip(name, tomorrow());
        addSpots(id, scenicIds);
        TravelScenicDataItem first = TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, id, scenicIds[0]);
        first.go_time = departure;
        first.updateStartTime(WaitBusApplication.db);
        return id;
    }

    /** The day after today as trips store it, "y-M-d". */
    static String tomorrow() {
        LocalDate day = LocalDate.now().plusDays(1);
        // Month and day are not zero-padded: month 3, day 5 ends the string in "-3-5", not
        // "-03-05".
        return day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth();
    }

    /** The stand-in planner's plans, asked directly, from one spot (or the transfer station) to another. */
    static JSONArray plans(String from, double fy, double fx, String to, double ty, double tx, String datetime) throws Exception {
        // The y parameters take latitude and the x ones longitude; names and datetime are
        // URL-encoded, e.g. "<day> 9:30:00".
        String query = "from=" + enc(from) + "&fx=" + fx + "&fy=" + fy + "&to=" + enc(to) + "&tx=" + tx
                + "&ty=" + ty + "&datetime=" + enc(datetime);
        // The whole body is read as UTF-8 and parsed as an array of plan objects;
        // try-with-resources closes the stream even when parsing fails.
        try (InputStream in = new URL("http://bus.taitung.gov.tw/travel-planner/find-plan?" + query).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static JSONArray plans(ScenicDataItem from, ScenicDataItem to, String datetime) throws Exception {
        // Passes nlat as y and elong as x, in the order the six-coordinate overload expects.
        return plans(from.name, from.nlat, from.elong, to.name, to.nlat, to.elong, datetime);
    }

    /** A plan as the itinerary and the plan list show it. */
    static String shown(JSONObject plan) throws Exception {
        // A plan with departure 9:40, arrival 10:05 and duration d reads "9:40 ~ 10:05 (d)".
        return plan.getString("departure_time") + " ~ " + plan.getString("arrival_time") + " (" + plan.getString("duration") + ")";
    }

    static ScenicDataItem spot(int id) {
        // Returns null for an id missing from scenic_data, which is the condition loadScenicSpots
        // waits on.
        return ScenicDataItem.getScenicByID(WaitBusApplication.db, id);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static Intent nextStarted(Activity from) {
        // getNextStartedActivity removes the intent from the queue; assertNotNull fails the test
        // when the screen started nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, in layout order, and each row must contain a
            // TextView with the given id.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) row(list, row, id)).getText().toString();
    }

    static GoogleMap mapOf(FragmentActivity activity) {
        // A one-element array lets the lambda store the map; the callback is posted to the main
        // looper, so idle() must run before the value is read.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        assertNotNull(map[0]);
        return map[0];
    }

    static void idle() {
        // idleFor moves the looper clock on by 100 ms and runs the tasks that fall due; anything
        // delayed further stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier condition) {
        // 15_000_000_000 ns is 15 seconds; nanoTime is used because it cannot jump backwards.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last pass
            // still passes.
            assertTrue("timed out", System.nanoTime() < end);
            try {
                // A real sleep between looper passes gives work on other threads time to finish.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
