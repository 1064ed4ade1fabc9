/*
 * Drives the home-screen widget the way a launcher would. With the stub clock at 23:50 it saves
 * two stops, adds both to the widget from the saved stops page, and creates a widget through
 * ShadowAppWidgetManager. It waits until the widget's SharedPreferences hold two estimates.
 * cells() binds GridWidgetService and lays the factory's RemoteViews into the widget's GridView.
 * The test checks the shown stops, refreshes after moving the clock to 05:00, and follows the
 * cell, title and add-cell clicks to the activities they start. resetClock returns the shared
 * server's clock to its default afterwards.
 */
package maxwin.com.busapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.OtherUtil;

/** The home-screen widget, driven as Android drives it: its provider's broadcasts and its grid factory. */
@RunWith(RobolectricTestRunner.class)
public class BusAppWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Checks the condition, then idles the main looper and sleeps 50 ms, repeating until it holds.
     * It fails after 30 seconds of real time.
     */
    static void waitFor(BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no rows.
     */
    static int count(String sql) {
        try (Cursor c = WaitBusApplication.db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /**
     * What the launcher does on notifyAppWidgetViewDataChanged: it binds GridWidgetService, reloads
     * the factory and lays its cells (marked as collection cells) out in the grid.
     */
    private View[] cells(GridView grid) throws Exception {
        // Creates the service, binds it and wraps the returned binder as the remote factory
        // interface, as the launcher's side would see it.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(Robolectric.buildService(GridWidgetService.class)
                .create().get().onBind(new Intent(app, GridWidgetService.class)));
        // Reloads the factory's data before getCount, so the count and the cells reflect the
        // latest estimates.
        factory.onDataSetChanged();
        View[] cells = new View[factory.getCount()];
        // Inflates each cell's RemoteViews with the grid as parent.
        for (int i = 0; i < cells.length; i++) cells[i] = factory.getViewAt(i).apply(app, grid);
        // The adapter hands out the prebuilt cells, so performItemClick reaches the views the
        // factory built.
        grid.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return cells.length; }
            @Override public Object getItem(int i) { return null; }
            @Override public long getItemId(int i) { return i; }
            @Override public View getView(int i, View old, ViewGroup parent) { return cells[i]; }
        });
        // Lays the grid out at a fixed 900 × 400 so its cells get positions before they are
        // clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 400);
        return cells;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /** Clicks a cell in the widget's grid and returns the activity the provider starts. */
    private Intent click(GridView grid, View cell, int position) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Earlier started activities are drained first, so the intent returned below comes from
        // this click; it is null if the click started nothing.
        grid.performItemClick(cell, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @After
    public void resetClock() throws Exception {
        StubServer.get("/stub/clock?set=reset");
    }

    @Test
    public void widgetShowsTheChosenStopsRefreshesAndOpensTheirEstimates() throws Exception {
        StubServer.start();
        // 23:50 is late enough that the second stop's cell shows the state checked below for
        // cells[1].
        StubServer.get("/stub/clock?set=23:50");
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        // Waits for the base data loaded on a worker thread before the stop lookups below.
        waitFor(() -> count("select count(*) from stop") > 0, "the base data");
        // Saved as the stop popup saves them: route 1 outward stop 2, route 8101 return stop 3.
        for (NearestStopDataItem stop : new NearestStopDataItem[]{
                NearestStopDataItem.searchRoute(WaitBusApplication.db, 92, 1).get(1),
                NearestStopDataItem.searchRoute(WaitBusApplication.db, 212, 2).get(2)}) {
            // update writes the changed row back to the database, where the saved stops page reads
            // it.
            stop.usefulSeq = 0;
            stop.update(WaitBusApplication.db);
        }
        // Both go on the widget from the saved stops page.
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_useful_stop, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = nav.findViewById(R.id.list);
        // The first two saved rows each show an add button; each click puts that stop on the
        // widget.
        for (int i = 0; i < 2; i++) {
            View add = saved.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.wg_add);
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update. Its estimates arrive asynchronously,
        // hence the wait for two entries.
        int id = widgets.createWidget(BusAppWidget.class, R.layout.bus_app_widget);
        waitFor(() -> OtherUtil.getSP_widget("WIDGET", app).size() == 2, "the widget's estimates");
        // The launcher rebuilds the widget from what it was last given (here: a rotation).
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        // The view built from the RemoteViews the provider last gave.
        View widget = widgets.getViewFor(id);
        GridView grid = widget.findViewById(R.id.gridview);
        View[] cells = cells(grid);
        assertEquals("1", text(cells[0], R.id.route_number));
        assertEquals("史前文化博物館\n(往臺東轉運站)", text(cells[0], R.id.stop_name));
        assertEquals("8101", text(cells[1], R.id.route_number));
        assertEquals("富岡漁港\n(往臺東轉運站)", text(cells[1], R.id.stop_name));
        assertEquals("末班已駛離", text(cells[1], R.id.estimate_time));
        // A third cell follows the two stops; it has no route number and is the add cell clicked
        // at the end.
        assertNull(cells[2].findViewById(R.id.route_number));

        // Refresh at 05:00: the return trip of 8101 leaves at 06:45, 4 min a stop.
        StubServer.get("/stub/clock?set=05:00");
        // The refresh button shows a toast and starts a new fetch of estimates.
        widget.findViewById(R.id.refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("更新預估時間", ShadowToast.getTextOfLatestToast());
        // The return trip leaves at 06:45 and takes 4 minutes a stop, so the third stop is due at
        // 06:45 + 2 × 4 = 06:53.
        waitFor(() -> OtherUtil.getSP("WIDGET", app).contains("06:53"), "the refreshed estimates");
        // Rebuilt because the cells built earlier still hold the old text.
        cells = cells(grid);
        assertEquals("06:53", text(cells[1], R.id.estimate_time));

        // A route cell opens that route's estimates at that stop, through the app's main screen.
        Intent opened = click(grid, cells[1], 1);
        // The widget opens NavActivity with this flag, and NavActivity then starts the estimate
        // screen.
        assertEquals("routeEstimate", opened.getStringExtra("widget_intent_flag"));
        NavActivity fromWidget = Robolectric.buildActivity(NavActivity.class, opened).setup().get();
        Intent estimate = shadowOf(fromWidget).getNextStartedActivity();
        while (estimate.getComponent() == null) estimate = shadowOf(fromWidget).getNextStartedActivity(); // the location permission request
        assertEquals(RouteEstimateActivity.class.getName(), estimate.getComponent().getClassName());
        // Route 212 on page 1, row 2: the saved return-direction stop taken with get(2) above.
        assertEquals(212, estimate.getIntExtra("routeId", 0));
        assertEquals(1, estimate.getIntExtra("selectedPage", 0));
        assertEquals(2, estimate.getIntExtra("selectedItem", 0));

        // The title opens the app; the add cell opens the saved stops.
        widget.findViewById(R.id.title_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The title click starts NavActivity itself.
        assertEquals(NavActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Position 2 is the add cell, which leads to the saved stops page.
        opened = click(grid, cells[2], 2);
        NavActivity toSaved = Robolectric.buildActivity(NavActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // NavActivity shows the saved stops as the "Useful" fragment, found through the platform
        // fragment manager.
        assertNotNull(toSaved.getFragmentManager().findFragmentByTag("Useful"));
    }
}
