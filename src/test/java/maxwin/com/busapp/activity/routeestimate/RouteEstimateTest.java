/*
 * Exercises RouteEstimateActivity for route 107, labelled "2", with the stub clock at 10:20. It is
 * opened the way the widget opens it, through NavActivity, its toolbar menu is driven, and a
 * failed download is reported before its pages exist. openRoute107 starts the app, sets the clock,
 * builds NavActivity with the widget extras and shows the RouteEstimateActivity that NavActivity
 * starts. list, row and text then reach one direction's RecyclerView, a bound row and a TextView's
 * text, and StopPopupTest reuses all four.
 */
package maxwin.com.busapp.activity.routeestimate;

import static maxwin.com.busapp.activity.RouteScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.RouteScheduleActivity;
import maxwin.com.busapp.activity.RouteScreens;

@RunWith(RobolectricTestRunner.class)
public class RouteEstimateTest {

    @After
    public void resetClock() throws Exception {
        // The clock belongs to the whole stub server, so it is reset after every test.
        RouteScreens.clock("reset");
    }

    /** Go trip 10:10 (EAL-1071), back trip 09:55 (EAL-1074). */
    @Test
    public void widgetOpensTheRouteOnTheSelectedStopWithLiveEstimates() throws Exception {
        // Page 1 with item 7 asks for the back direction at its eighth stop, seqNo 8, both indexes
        // being zero-based.
        RouteEstimateActivity activity = openRoute107(1, 7);

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Page 1's title comes from the "back" extra.
        assertEquals("往臺東火車站", pager.getAdapter().getPageTitle(1));
        // Pages are found by direction: goBack 1 is go and 2 is back.
        RecyclerView back = list(activity, 2), go = list(activity, 1);
        // Both rows must be bound and must no longer show 讀取中 before any text is compared; a row
        // without a holder gives null and keeps the wait going.
        waitFor("estimates", () -> row(go, 3) != null && !"讀取中".contentEquals(text(row(go, 3), R.id.estimate_time))
                && row(back, 7) != null && !"讀取中".contentEquals(text(row(back, 7), R.id.estimate_time)));

        // back, seqNo 8: the 09:55 trip's car EAL-1074, a type with no short name, so no badge
        assertEquals("即將到站", text(row(back, 7), R.id.estimate_time));
        assertEquals("EAL-1074", text(row(back, 7), R.id.stopBooking));
        // A car with no short type name leaves the badge without a background and hides the car
        // icon.
        assertNull(row(back, 7).findViewById(R.id.carType).getBackground());
        assertEquals(View.GONE, row(back, 7).findViewById(R.id.carIcon).getVisibility());
        // go, seqNo 4: EAL-1071, an electric low-floor bus with a ramp (the IOV list)
        waitFor("the bus types", () -> row(go, 3).findViewById(R.id.carIcon).getVisibility() == View.VISIBLE);
        assertEquals("EAL-1071", text(row(go, 3), R.id.stopBooking));
        assertEquals("電", text(row(go, 3), R.id.carType));
        assertNotNull(row(go, 3).findViewById(R.id.carType).getBackground());
        // The first go stop shows the time of day its bus is due instead of a countdown.
        assertEquals("10:40", text(row(go, 0), R.id.estimate_time));
    }

    @Test
    public void menuOpensTheTimetableFaresCarTypesAndHome() throws Exception {
        // Each action is fired straight on the toolbar menu; RouteScreens.started returns the
        // intent recorded for the given activity class.
        RouteEstimateActivity activity = openRoute107(0, 0);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        menu.performIdentifierAction(R.id.action_list_schedule, 0);
        Intent schedule = RouteScreens.started(activity, RouteScheduleActivity.class);
        // The timetable is built from that intent and fills its grids asynchronously, so the test
        // waits until the go grid is visible.
        RouteScheduleActivity timetable = Robolectric.buildActivity(RouteScheduleActivity.class, schedule).setup().get();
        GridView goGrid = timetable.findViewById(R.id.route_schedule_grid_1), backGrid = timetable.findViewById(R.id.route_schedule_grid_2);
        waitFor("the timetable", () -> goGrid.getVisibility() == View.VISIBLE);
        assertEquals("往臺東森林公園", ((TextView) timetable.findViewById(R.id.route_schedule_title_1)).getText().toString());
        // From 06:10 to 20:10 is 840 minutes, which is 28 steps of 30 minutes; counting the first
        // departure gives 29.
        assertEquals(29, goGrid.getAdapter().getCount()); // 06:10 to 20:10 every 30 min
        // getView with a null convertView inflates a fresh cell for position 0.
        View first = goGrid.getAdapter().getView(0, null, goGrid);
        assertEquals("06:10", text(first, R.id.route_schedule_time));
        assertEquals("電動低地板公車", text(first, R.id.route_schedule_car_type_name));
        assertEquals("06:25", text(backGrid.getAdapter().getView(0, null, backGrid), R.id.route_schedule_time));

        menu.performIdentifierAction(R.id.action_price, 0);
        Intent price = RouteScreens.started(activity, PriceActive.class);
        // The fare screen receives the route id and the pager's current page as go_back, here 0.
        assertEquals(107, price.getIntExtra("route_id", 0));
        assertEquals(0, price.getIntExtra("go_back", -1));

        menu.performIdentifierAction(R.id.car_type_inf, 0);
        // The car type dialog is a fragment added by a transaction, so the looper is idled before
        // it is looked up by its TAG.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(CarTypeInfDialogFragment.TAG).getView();
        // allTexts joins every text with ";", giving the short name and then the full name of each
        // car type.
        assertEquals("低;低地板公車;電;電動低地板公車;中;中型巴士;", RouteScreens.allTexts(dialog.findViewById(R.id.car_type_inf_list)));

        menu.performIdentifierAction(R.id.action_home, 0);
        RouteScreens.started(activity, NavActivity.class);
        assertTrue(activity.isFinishing());
    }

    /** Route "2" (107) at 10:20 on the stand-in, opened as the widget opens it, through NavActivity. */
    /** A failed download reported before the pager has built its pages leaves the screen up. */
    @Test
    public void aFailedDownloadBeforeThePagesAreBuiltIsSkipped() throws Exception {
        RouteScreens.startApp();
        Intent route = new Intent(RuntimeEnvironment.getApplication(), RouteEstimateActivity.class)
                .putExtra("routeId", 107).putExtra("routeName", "2").putExtra("go", "往臺東森林公園").putExtra("back", "往臺東火車站");
        // Only create() runs, so the pager has not built any pages when the failure is reported.
        RouteEstimateActivity activity = Robolectric.buildActivity(RouteEstimateActivity.class, route).create().get();
        // Reports a failed estimate download directly; the screen must stay open instead of
        // finishing.
        activity.invalidateEstimateData();
        assertFalse(activity.isFinishing());
    }

    /**
     * Page and item are zero-based, as the widget passes them.
     */
    static RouteEstimateActivity openRoute107(int selectedPage, int selectedItem) throws Exception {
        RouteScreens.startApp();
        RouteScreens.clock("10:20");
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), NavActivity.class)
                .putExtra("widget_intent_flag", "routeEstimate").putExtra("routeId", 107).putExtra("routeName", "2")
                .putExtra("go", "往臺東森林公園").putExtra("back", "往臺東火車站")
                .putExtra("selectedPage", selectedPage).putExtra("selectedItem", selectedItem);
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, widget).setup().get();
        // NavActivity passes the widget extras on by starting RouteEstimateActivity; show builds
        // that activity from the recorded intent.
        Intent started = RouteScreens.started(nav, RouteEstimateActivity.class);
        return RouteScreens.show(RouteEstimateActivity.class, started);
    }

    static RecyclerView list(RouteEstimateActivity activity, int goBack) {
        // Picks the page whose first stop has the given goBack, and throws if no page for that
        // direction has been created.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof RouteEstimateFragment && ((RouteEstimateFragment) f).list.get(0).goBack == goBack)
                return ((RouteEstimateFragment) f).recyclerView;
        throw new AssertionError("no page for direction " + goBack);
    }

    static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a holder; any other position gives null, which callers
        // treat as not ready yet.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
