/*
 * Tests the saved-stops page. Stops are saved through RouteEstimateDialogFragment's useful-stop
 * label or by setting usefulSeq directly. The page is then opened from NavActivity's drawer, and
 * its RecyclerView rows, edit mode, reordering, deletion and widget buttons are checked against
 * the stop table and a shared preference. Rows are read through their view holders after the main
 * looper is idled. waitFor polls its condition every 50 ms and fails after 20 seconds. A stop
 * counts as saved when its usefulSeq is 0 or more, which is what the counts query.
 */
package maxwin.com.busapp.activity.usefulstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateDialogFragment;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.OtherUtil;

/** Saved stops: added from a route's stop popup, shown with estimates, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UsefulStopFragmentTest {

    /**
     * Each pass idles the main looper so UI work posted by background threads runs, then sleeps 50
     * ms of real time; the 20-second limit is wall-clock time.
     */
    static void waitFor(BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static int count(String sql) {
        // A single-value query without arguments, giving 0 when it returns no row.
        try (Cursor c = WaitBusApplication.db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Saves one stop of a route's direction through the estimate screen's stop popup. */
    static void saveStopThroughPopup(NavActivity nav, int routeId, int goBack, int position) {
        // position is a zero-based index into that route direction's stops.
        NearestStopDataItem stop = NearestStopDataItem.searchRoute(WaitBusApplication.db, routeId, goBack).get(position);
        RouteEstimateDialogFragment popup = RouteEstimateDialogFragment.show(nav, stop, null);
        // Idling lets the popup attach its dialog before the label is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        popup.getDialog().findViewById(R.id.usefulStopLabel).performClick();
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UsefulStopFragment openSavedStops(NavActivity nav) {
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        // Selecting the main page first means the saved-stops entry always switches pages, even
        // when that page is already open, so a reopen shows the stored state.
        drawer.getMenu().performIdentifierAction(R.id.nav_main_page, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_useful_stop, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (UsefulStopFragment) nav.getFragmentManager().findFragmentByTag("Useful");
    }

    /** The page's own menu: 0 edit, 1 save. */
    static void menu(NavActivity nav, int item) {
        // Idling applies the view changes the menu click causes.
        shadowOf(nav).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(UsefulStopFragment page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page.getView().findViewById(R.id.list);
        // Every adapter position must have a holder, so all rows must fit on screen; a missing
        // holder throws NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each entry is the route label and the stop name joined by "|".
            names.add(((TextView) row.findViewById(R.id.stops)).getText() + "|" + ((TextView) row.findViewById(R.id.stop_name)).getText());
        }
        return names;
    }

    @After
    public void resetClock() throws Exception {
        StubServer.get("/stub/clock?set=reset");
    }

    @Test
    public void savedStopsShowEstimatesAndKeepTheUsersOrder() throws Exception {
        StubServer.start();
        // The clock is set before the activity starts, so the first downloads already see 23:50.
        StubServer.get("/stub/clock?set=23:50");
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        waitFor(() -> count("select count(*) from stop") > 0, "the base data");

        saveStopThroughPopup(nav, 92, 1, 1);   // 史前文化博物館 on route 1
        saveStopThroughPopup(nav, 212, 1, 2);  // 海濱公園 on route 8101
        // Each popup saved one stop, so two rows now have usefulSeq 0 or more.
        assertEquals(2, count("select count(*) from stop where usefulSeq >= 0"));

        UsefulStopFragment page = openSavedStops(nav);
        // While stops exist the hint is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.hint_text).getVisibility());
        RecyclerView list = page.getView().findViewById(R.id.list);
        // At 23:50 every route's last bus has gone.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.estimate_time)).getText().toString().equals("末班已駛離"), "route 1's estimate");
        assertEquals(List.of("1 往 臺東轉運站|史前文化博物館", "8101 往 加路蘭|海濱公園"), rows(page));

        // A tap opens the route's estimates at that stop.
        while (shadowOf(nav).getNextStartedActivity() != null) ;
        // Intents recorded earlier are drained first, so the one read after the tap is the tap's
        // own.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(nav).getNextStartedActivity();
        assertEquals(RouteEstimateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(92, opened.getIntExtra("routeId", 0));
        // selectedItem is the zero-based position used when the stop was saved, 1.
        assertEquals(1, opened.getIntExtra("selectedItem", 0));

        // Edit: drag 8101 above 1 (what the drag callback calls), then reopen the page.
        menu(nav, 0);
        // onItemMove(1, 0) moves the second row to the top, and menu item 1 then stores that
        // order.
        page.adapter.onItemMove(1, 0);
        menu(nav, 1);
        page = openSavedStops(nav);
        assertEquals(List.of("8101 往 加路蘭|海濱公園", "1 往 臺東轉運站|史前文化博物館"), rows(page));

        // Edit: delete 8101 with its button, tapped twice quickly; the other stop stays saved.
        menu(nav, 0);
        RecyclerView edited = page.getView().findViewById(R.id.list);
        View delete = edited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // The second quick tap must not delete the row that has moved up into position 0.
        delete.performClick();
        delete.performClick();
        menu(nav, 1);
        page = openSavedStops(nav);
        assertEquals(List.of("1 往 臺東轉運站|史前文化博物館"), rows(page));
        // Route 92's stop is still saved in the table, not only absent from the list.
        assertEquals(1, count("select count(*) from stop where usefulSeq >= 0 and routeId = 92"));
    }

    static String widgetKeys(NavActivity nav) {
        // The widget's chosen stops are kept as one shared preference string.
        return OtherUtil.getSP(UsefulStopFragment.WidgetItemSeq, nav);
    }

    static View rowView(UsefulStopFragment page, int position, int id) {
        // Idles first so any pending rebind is applied before the row's view is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = page.getView().findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    static int icon(View wgAdd) {
        // Robolectric records the resource a drawable was created from, which tells the three
        // button icons apart.
        return shadowOf(((ImageView) wgAdd).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void atMostThreeStopsGoOnTheWidgetAndDeletingTakesThemOff() throws Exception {
        StubServer.start();
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        waitFor(() -> count("select count(*) from stop") > 0, "the base data");
        for (NearestStopDataItem stop : NearestStopDataItem.searchRoute(WaitBusApplication.db, 92, 1).subList(0, 4)) {
            // The first four stops of route 92's direction 1 are saved directly.
            stop.usefulSeq = 0; // as the stop popup saves a stop
            stop.update(WaitBusApplication.db);
        }
        UsefulStopFragment page = openSavedStops(nav);
        // Four taps against a limit of three stops, so the fourth tap is refused.
        for (int i = 0; i < 4; i++) rowView(page, i, R.id.wg_add).performClick();
        // Counts as split length minus one; a string such as ",a,b,c" splits into four parts and
        // gives 3.
        assertEquals(3, widgetKeys(nav).split(",").length - 1);
        // btn_add_ok marks a stop on the widget, and btn_add_not is shown while the widget is
        // full.
        assertEquals(R.drawable.btn_add_ok, icon(rowView(page, 0, R.id.wg_add)));
        assertEquals(R.drawable.btn_add_not, icon(rowView(page, 3, R.id.wg_add)));

        // A second tap takes a stop off the widget, which makes room again.
        rowView(page, 0, R.id.wg_add).performClick();
        assertEquals(2, widgetKeys(nav).split(",").length - 1);
        // With room again, the fourth row's button returns to btn_add.
        assertEquals(R.drawable.btn_add, icon(rowView(page, 3, R.id.wg_add)));

        // Deleting a saved stop takes it off the widget; with none left the hint shows.
        menu(nav, 0);
        // Row 0 is deleted four times because the remaining rows move up after each deletion.
        for (int left = 4; left > 0; left--) rowView(page, 0, R.id.delete_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty preference means no stop is left on the widget.
        assertEquals("", widgetKeys(nav));
        assertEquals(0, count("select count(*) from stop where usefulSeq >= 0"));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.hint_text).getVisibility());
    }
}
