package maxwin.com.busapp.activity.usefulstop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

/** Saved stops: added from a route's stop popup, shown with estimates, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class UsefulStopFragmentTest {

    static void waitFor(BooleanSupplier done, String what) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    static int count(String sql) {
        try (Cursor c = WaitBusApplication.db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Opens a route's estimates as a saved stop row would and saves one stop through its popup. */
    static void saveStopThroughPopup(NavActivity nav, int routeId, String routeName, int position) throws Exception {
        Intent intent = new Intent(nav, RouteEstimateActivity.class).putExtra("routeId", routeId)
                .putExtra("routeName", routeName).putExtra("go", "往").putExtra("back", "往");
        ActivityController<RouteEstimateActivity> estimate = Robolectric.buildActivity(RouteEstimateActivity.class, intent).setup();
        RecyclerView stops = estimate.get().findViewById(R.id.list);
        waitFor(() -> stops.findViewHolderForAdapterPosition(position) != null, "the route's stops");
        stops.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment popup = (DialogFragment) estimate.get().getSupportFragmentManager().getFragments().get(estimate.get().getSupportFragmentManager().getFragments().size() - 1);
        popup.getDialog().findViewById(R.id.usefulStopLabel).performClick();
        popup.dismiss();
        estimate.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UsefulStopFragment openSavedStops(NavActivity nav) {
        NavigationView drawer = nav.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_main_page, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_useful_stop, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (UsefulStopFragment) nav.getFragmentManager().findFragmentByTag("Useful");
    }

    /** The page's own menu: 0 edit, 1 save. */
    static void menu(NavActivity nav, int item) {
        shadowOf(nav).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(UsefulStopFragment page) {
        List<String> names = new ArrayList<>();
        RecyclerView list = page.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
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
        StubServer.get("/stub/clock?set=23:50");
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        waitFor(() -> count("select count(*) from stop") > 0, "the base data");

        saveStopThroughPopup(nav, 92, "1", 1);      // 史前文化博物館 on route 1
        saveStopThroughPopup(nav, 212, "8101", 2);  // 海濱公園 on route 8101
        assertEquals(2, count("select count(*) from stop where usefulSeq >= 0"));

        UsefulStopFragment page = openSavedStops(nav);
        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.hint_text).getVisibility());
        RecyclerView list = page.getView().findViewById(R.id.list);
        // At 23:50 every route's last bus has gone.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.estimate_time)).getText().toString().equals("末班已駛離"), "route 1's estimate");
        assertEquals(List.of("1 往 臺東轉運站|史前文化博物館", "8101 往 加路蘭|海濱公園"), rows(page));

        // Edit: drag 8101 above 1 (what the drag callback calls), then reopen the page.
        menu(nav, 0);
        page.adapter.onItemMove(1, 0);
        menu(nav, 1);
        page = openSavedStops(nav);
        assertEquals(List.of("8101 往 加路蘭|海濱公園", "1 往 臺東轉運站|史前文化博物館"), rows(page));

        // Edit: delete 8101 with its button; the other stop stays saved.
        menu(nav, 0);
        RecyclerView edited = page.getView().findViewById(R.id.list);
        View delete = edited.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_btn);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        menu(nav, 1);
        page = openSavedStops(nav);
        assertEquals(List.of("1 往 臺東轉運站|史前文化博物館"), rows(page));
        assertEquals(1, count("select count(*) from stop where usefulSeq >= 0 and routeId = 92"));
    }
}
