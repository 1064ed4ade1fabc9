/*
 * Drives NavActivity's nearest-stop page under Robolectric against a local stub server whose clock
 * is pinned to 10:00, with fine location granted and only the GPS provider on. Each test opens the
 * page from the navigation drawer, feeds fixes through the shadow location manager, idles the main
 * looper and then reads the visible rows of the expandable list. Work done on worker threads, such
 * as filling the stop table or replacing the loading text with estimates, is awaited with waitFor.
 * waitFor alternates looper idles with real sleeps and gives up after 20 seconds.
 */
package maxwin.com.busapp.activity.neareststop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

/** Nearest stops from the device's location (a GPS-only phone), as a list and on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class NearestStopTest {
    /**
     * Robolectric's shadow of the app's LocationManager, set up before each test and used to
     * switch providers, plant a cached fix and push live fixes to the registered listeners.
     */
    private ShadowLocationManager shadowLocation;
    /**
     * Kept so a test can pause and resume the activity, which makes the page read the cached fix
     * again.
     */
    private ActivityController<NavActivity> controller;
    private NavActivity nav;

    @Before
    public void startApp() throws Exception {
        // The server must be running and its clock fixed before the activity is built, so the
        // first data the app loads already sees that time.
        StubServer.start();
        StubServer.get("/stub/clock?set=10:00");
        // Granting fine location and enabling GPS alone gives the GPS-only phone of the class
        // comment; the permission test reverses all three settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowLocation = shadowOf(locationManager);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        // setup() runs create, start, postCreate, resume and visible, so the drawer and its menu
        // exist before a test uses them.
        controller = Robolectric.buildActivity(NavActivity.class).setup();
        nav = controller.get();
        // the main page loads the stops from the server on a worker thread
        waitFor(() -> count("select count(*) from stop") > 0);
    }

    @After
    public void resetClock() throws Exception {
        // The stub server's clock is shared by every test class, so a pinned time is cleared after
        // each test.
        StubServer.get("/stub/clock?set=reset");
    }

    /**
     * Selects the drawer's nearest-stop entry as a tap would and idles so the fragment transaction
     * runs; the returned list stays empty until a fix is known.
     */
    private ExpandableListView openNearestStops() {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nearest_stop, 0);
        idle();
        return nav.findViewById(R.id.list);
    }

    @Test
    public void listsTheNearestStopsByDistanceAndAnExpandedStopShowsEveryRoutesEstimate() {
        // no cached fix yet: the first GPS fix fills the list
        ExpandableListView list = openNearestStops();
        // With this fix 鐵花村 comes first and the four stops follow in order of distance.
        shadowLocation.simulateLocation(fix(22.7533, 121.1479));
        idle();
        assertEquals(Arrays.asList("鐵花村", "臺東轉運站", "臺東縣政府", "鯉魚山"), texts(list, R.id.text_stopname));
        // Distances are whole metres with an "m" suffix; each must be no smaller than the one
        // above, so the order is checked by value and not only by name.
        List<String> dis = texts(list, R.id.text_dis);
        for (int i = 1; i < dis.size(); i++) {
            assertTrue(dis.toString(), metres(dis.get(i - 1)) <= metres(dis.get(i)));
        }

        // Clicking group 0 expands 鐵花村, and its route rows are inserted as children below it, so
        // texts() now finds route names.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        // 鐵花村 is served by routes 1, 3 and 8101, each way
        List<String> routes = texts(list, R.id.text_routname);
        // Sorted because only which routes appear is checked, each once per direction, not the
        // order of the child rows.
        routes.sort(null);
        assertEquals(Arrays.asList("1", "1", "3", "3", "8101", "8101"), routes);
        // Estimates arrive asynchronously, so the test waits until no route row still shows the
        // loading string.
        waitFor(() -> !texts(list, R.id.text_eta1).contains(nav.getString(R.string.estimateTimeData_loading)));

        // tapping a route opens its estimates at this stop
        View row = list.getChildAt(1);
        row.performClick();
        // getNextStartedActivity pops the intent the click recorded; Robolectric does not launch
        // that activity.
        Intent estimates = shadowOf(nav).getNextStartedActivity();
        assertEquals(RouteEstimateActivity.class.getName(), estimates.getComponent().getClassName());
        assertEquals(((TextView) row.findViewById(R.id.text_routname)).getText().toString(), estimates.getStringExtra("routeName"));
        // The extras must name a real stop row: selectedPage and selectedItem are zero-based while
        // goBack and seqNo in the table start at 1, hence the + 1 on each. For example, page 0 and
        // item 4 match goBack 1 and seqNo 5.
        assertEquals(1, count("select count(*) from stop where nameZh = '鐵花村' and routeId = ? and goBack = ? and seqNo = ?",
                String.valueOf(estimates.getIntExtra("routeId", 0)), String.valueOf(estimates.getIntExtra("selectedPage", -1) + 1),
                String.valueOf(estimates.getIntExtra("selectedItem", -1) + 1)));
    }

    @Test
    public void theListFollowsTheCachedFixAndTheMapMarksEachStopAndOffersDirections() {
        // A last known GPS fix planted before the page opens lets the list fill at once, without
        // waiting for a live fix.
        shadowLocation.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.75211, 121.14727));
        ExpandableListView list = openNearestStops();
        assertEquals(Arrays.asList("臺東轉運站", "鐵花村", "鯉魚山", "臺東縣政府"), texts(list, R.id.text_stopname));
        // This fix lies on 臺東轉運站, so that stop shows 0m.
        assertEquals("0m", texts(list, R.id.text_dis).get(0));
        // back on the page after the device moved: the list follows the new cached fix
        controller.pause();
        shadowLocation.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(22.7533, 121.1479));
        controller.resume();
        idle();
        assertEquals(Arrays.asList("鐵花村", "臺東轉運站", "臺東縣政府", "鯉魚山"), texts(list, R.id.text_stopname));

        // The map menu item only records an intent, so the map activity is built by hand from it
        // below.
        shadowOf(nav).clickMenuItem(R.id.map);
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertNotNull(intent);
        // A snapshot of the listeners registered so far, used to show that whatever the map screen
        // registers is gone after it is destroyed.
        HashSet<LocationListener> before = new HashSet<>(shadowLocation.getLocationUpdateListeners());
        ActivityController<NearestStop_Map> mapScreen = Robolectric.buildActivity(NearestStop_Map.class, intent).setup();
        NearestStop_Map map = mapScreen.get();
        idle();
        // The live fix is pushed only after the map screen is set up, so the map's own listener
        // receives it; this fix becomes the start point of the directions link.
        shadowLocation.simulateLocation(fix(22.7533, 121.1479));
        idle();
        // A one-element array lets the lambda hand the GoogleMap back; getMapAsync delivers it
        // through the main looper, hence the idle that follows.
        GoogleMap[] google = new GoogleMap[1];
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> google[0] = m);
        idle();
        List<Marker> markers = google[0].getMarkers();
        // One marker for each of the four stops shown in the list.
        assertEquals(4, markers.size());

        // Tapping a marker opens a dialog, and its positive button starts directions.
        google[0].clickMarker(markers.get(0));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent directions = shadowOf(map).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", directions.getComponent().getPackageName());
        // The link runs from the last fix to the tapped marker, with each coordinate in Java's
        // default double text form, for example saddr=22.7533,121.1479.
        assertEquals("http://maps.google.com/maps?saddr=22.7533,121.1479&daddr="
                + markers.get(0).getPosition().latitude + "," + markers.get(0).getPosition().longitude,
                directions.getDataString());

        // closing the map screen also ends the map's own location updates
        mapScreen.pause().stop().destroy();
        // Every listener still registered must have been there before the map opened, so none that
        // the map added survives destroy.
        assertTrue(before.containsAll(shadowLocation.getLocationUpdateListeners()));
    }

    @Test
    public void withoutALocationPermissionNoProviderIsAsked() {
        // GPS off, network on, permission refused: on a device a request would throw
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowLocation.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowLocation.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        openNearestStops();
        // The page is looked up by its tag "Nearest" in the framework fragment manager, and its
        // locationListener field is read directly.
        NearestStopFragment page = (NearestStopFragment) nav.getFragmentManager().findFragmentByTag("Nearest");
        // With the permission refused, the page's listener must not be registered with any
        // provider, even though the network provider is enabled.
        assertFalse(shadowLocation.getLocationUpdateListeners().contains(page.locationListener));
    }

    /**
     * Builds a GPS Location whose wall time and elapsed time are both taken from the current
     * clocks, so it reads as just taken, with an accuracy of 5 metres.
     */
    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setAccuracy(5);
        return location;
    }

    /** The texts of the list's visible rows' views with this id, top to bottom. */
    private static List<String> texts(ExpandableListView list, int id) {
        // Only attached rows are read. Rows without the view, such as group headers when route
        // names are asked for, are skipped, so the result can be shorter than the child count.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    private static int metres(String text) {
        // Strips every "m", so "120m" gives 120; any other non-digit left in the text makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(text.replace("m", ""));
    }

    private static int count(String sql, String... args) {
        // Reads the first column of a single-value query on the app's database; an empty result
        // gives 0, and the cursor is closed by try-with-resources.
        try (Cursor c = WaitBusApplication.db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next 100 ms of Robolectric's paused clock,
        // moving that clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) {
        // The 20-second limit is wall-clock time. Each pass idles the looper so UI work posted by
        // background threads runs, then sleeps 100 ms of real time; an interrupt is turned into an
        // AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
