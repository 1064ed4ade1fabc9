/*
 * Tests the route data update that the main page runs against the stub server. It covers a full
 * download that fills the route, stop, car, car type and scenic tables; the not-modified path on a
 * second start; the reload button shown after a failure; and Updater.processData applied straight
 * to an update list. setUp reads the base data from the stub and counts its stops. tearDown resets
 * the stub's base data status, so a failure status set by one test does not reach the next. The
 * app writes from worker threads, so checks poll with waitFor, which idles the main looper between
 * tries.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static maxwin.com.busapp.activity.RouteScreens.count;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import maxwin.com.busapp.Network.update.Route;
import maxwin.com.busapp.Network.update.UpdateData;
import maxwin.com.busapp.Network.update.Updater;
import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;

/** The main page's route update (MainPageFragment -> NavFragment.updateData -> Updater.update). */
@RunWith(RobolectricTestRunner.class)
public class MainPageUpdateTest {
    /**
     * The base data as served, used to derive the expected route count and the md5.
     */
    private JSONObject base;
    /**
     * The sum of go and back stops over every route in the base data's new list. It is the
     * expected row count of the stop table.
     */
    private int stops;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        base = new JSONObject(read("http://citybus.taichung.gov.tw/appbasedata/appbasedata/index"));
        JSONArray routes = base.getJSONArray("new");
        for (int i = 0; i < routes.length(); i++) {
            stops += routes.getJSONObject(i).getJSONArray("goStops").length()
                    + routes.getJSONObject(i).getJSONArray("backStop").length();
        }
    }

    @After
    public void tearDown() throws Exception {
        StubServer.get("/stub/basedata?status=reset");
    }

    @Test
    public void updateFillsTheTablesAndASecondUpdateTakesThe304Path() throws Exception {
        View reload = start().findViewById(R.id.btn_reload);
        // Row counts of the car, car type and scenic feeds as the stub serves them.
        int cars = new JSONArray(read("http://bus-api.example/api/cars")).length();
        int carTypes = new JSONArray(read("http://bus-api.example/api/car-types")).length();
        int scenic = new JSONObject(read("http://bus-api.example/api/scenic")).getJSONArray("data").length();
        // Expected counts in the same order tables() builds them. For example, 3 routes, 40 stops,
        // 5 cars, 2 car types and 8 spots give 3/40/5/2/8.
        String filled = base.getJSONArray("new").length() + "/" + stops + "/" + cars + "/" + carTypes + "/" + scenic;
        // Also waits for routes with a negative routeId, which tables() leaves out of its route
        // count, and for the reload button to be hidden.
        waitFor(() -> tables().equals(filled) && count("route where routeId < 0") > 0 && reload.getVisibility() == View.INVISIBLE);
        assertTrue(logged("Download Update Data OK!"));
        // The version row must record the md5 of the base data just applied.
        assertEquals(base.getString("md5"), text("select md5 from version where _id = 1"));
        int allRoutes = count("route");

        // Clearing the log lets the second start's checks see only its own messages.
        ShadowLog.clear();
        View reload2 = start().findViewById(R.id.btn_reload);
        // The second start logs the up-to-date message instead of downloading. settle then lets
        // the other feeds finish, so the unchanged counts below are final.
        waitFor(() -> logged("已是最新") && reload2.getVisibility() == View.INVISIBLE);
        settle();
        assertFalse(logged("Download Update Data OK!"));
        assertEquals(filled, tables());
        assertEquals(allRoutes, count("route"));
    }

    @Test
    public void reloadShowsOnlyOnFailureAndItsClickRunsTheUpdateAgain() throws Exception {
        // The stub answers 503: reload shows and no route with a positive id is written.
        StubServer.get("/stub/basedata?status=503");
        View reload = start().findViewById(R.id.btn_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(0, count("route where routeId > 0"));

        StubServer.get("/stub/basedata?status=reset");
        reload.performClick();
        // The reload click shows a progress dialog, which must be dismissed once every route is
        // written and reload is hidden again.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor(() -> count("route where routeId > 0") == base.getJSONArray("new").length()
                && reload.getVisibility() == View.INVISIBLE && !loading.isShowing());
    }

    @Test
    public void aFailureAnsweredWith200ShowsReloadAndTheNextUpdateStillWrites() throws Exception {
        // A 200 answer to a failed request still shows reload, and the retry writes every route of
        // the new list.
        StubServer.get("/stub/basedata?status=200");
        View reload = start().findViewById(R.id.btn_reload);
        waitFor(() -> reload.getVisibility() == View.VISIBLE);

        StubServer.get("/stub/basedata?status=reset");
        reload.performClick();
        waitFor(() -> reload.getVisibility() == View.INVISIBLE);
        assertEquals(base.getJSONArray("new").length(), count("route where routeId > 0"));
    }

    @Test
    public void aRouteSentUnderUpdateIsRewrittenWithItsStops() throws Exception {
        // Applies the full base data, then an update list holding only the first route, renamed
        // and cut to its first two go stops, under a new md5.
        UpdateData first = new ObjectMapper().readValue(read("http://citybus.taichung.gov.tw/appbasedata/appbasedata/index"), UpdateData.class);
        Updater.processData(db(), first);
        Route route = first.neww.get(0);
        route.name = "改名";
        route.goStops = route.goStops.subList(0, 2);
        UpdateData second = new UpdateData();
        second.update = Collections.singletonList(route);
        second.md5 = "changed";
        Updater.processData(db(), second);

        // Both name columns take the new name and isGroup reads 0. The route's stops are replaced,
        // not appended, giving 2 plus its back stops, and the route row is not duplicated.
        assertEquals("改名/改名/0", text("select nameZh || '/' || gzNameZh || '/' || isGroup from route where routeId = " + route.routeId));
        assertEquals(2 + route.backStop.size(), count("stop where routeId = " + route.routeId));
        assertEquals(1, count("route where routeId = " + route.routeId));
        assertEquals("changed", text("select md5 from version where _id = 1"));
    }

    private NavActivity start() {
        return Robolectric.buildActivity(NavActivity.class).setup().get();
    }

    private String tables() {
        return count("route where routeId > 0") + "/" + count("stop") + "/" + count("Cars") + "/"
                + count("CarType") + "/" + count("scenic_data");
    }

    /**
     * True only if an UPDATE_ROUTE log message equals the given text exactly.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UPDATE_ROUTE")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static SQLiteDatabase db() {
        return WaitBusApplication.db;
    }

    /**
     * Returns the first column of the first row. A query that returns no rows makes getString
     * fail.
     */
    private static String text(String sql) {
        try (Cursor c = db().rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /**
     * Lets checks throw, so JSON parsing and database reads can be used inside a lambda.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Idles the main looper while the app's worker threads run, until the check holds (30 s at most). */
    private static void waitFor(Check check) throws Exception {
        // Each pass runs the ready main-thread messages, then tests the check, then sleeps 100 ms
        // so the worker threads progress. After 30 s the assertion fails.
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.ok()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /** Lets the feeds started alongside the handler's message finish their writes. */
    private static void settle() throws Exception {
        // Twenty passes of idling and sleeping, about 2 s in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Reads the whole response body as UTF-8 text.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
