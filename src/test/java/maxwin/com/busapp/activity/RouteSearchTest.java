/*
 * Tests of route search. The first starts the app through RouteScreens.startApp and opens the
 * search page from the drawer. It drives the keypad, star toggle, star filter, "all" listing and
 * group expansion, reading visible route names with RouteScreens.texts. It then opens a route and
 * waits until its estimate screen shows a real estimate. The second checks that
 * RouteDataItem.InnerRouteDataItem.sort gives the same order for a list and for its reverse.
 */
package maxwin.com.busapp.activity;

import static maxwin.com.busapp.activity.RouteScreens.row;
import static maxwin.com.busapp.activity.RouteScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.database.data.RouteSortSource;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

    @Test
    public void keypadNarrowsStarsExpandsGroupsAndOpensTheRoute() throws Exception {
        NavActivity nav = RouteScreens.startApp();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_route_search, 0);
        // Runs the fragment transaction that the menu action posted, so the page's view exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View page = nav.getFragmentManager().findFragmentByTag(NavActivity.RouteSearchRes).getView();
        RecyclerView list = page.findViewById(R.id.list);

        // Digits filter route names by prefix: "8" keeps 8, 8101 and 8129, and adding "1" narrows
        // to the "81" prefix. btn_back removes the last digit.
        page.findViewById(R.id.btn8).performClick();
        assertEquals("8;8101;8129;", texts(list, R.id.text1));
        page.findViewById(R.id.btn1).performClick();
        assertEquals("8101;8129;", texts(list, R.id.text1));
        page.findViewById(R.id.btn_back).performClick();
        assertEquals("8;8101;8129;", texts(list, R.id.text1));

        // star "8129", then the star menu item shows the starred list
        row(list, R.id.text1, "8129").findViewById(R.id.star).performClick();
        // Starring the "8129" row sets star on route id 27 in the database, the same id the intent
        // carries later.
        assertTrue(RouteDataItem.searchNormalRoute_equal(RouteScreens.db(), 27).star);
        Toolbar toolbar = nav.findViewById(R.id.toolbar);
        // The star item filters the list to starred routes only.
        toolbar.getMenu().performIdentifierAction(R.id.action_list_star, 0);
        assertEquals("8129;", texts(list, R.id.text1));
        row(list, R.id.text1, "8129").findViewById(R.id.star).performClick();
        // A second click on the same star clears the flag.
        assertTrue(!RouteDataItem.searchNormalRoute_equal(RouteScreens.db(), 27).star);

        // "all" lists the groups first; a group expands to its member routes
        page.findViewById(R.id.btn_all).performClick();
        View group = row(list, R.id.gid, "觀光公車");
        // The texts of gid rows are the failure message, so a missing group reports which groups
        // were shown.
        assertNotNull(texts(list, R.id.gid), group);
        group.findViewById(R.id.gexpand).performClick();
        // Member routes of the expanded group show in text11 rows, not text1.
        assertEquals("8101;8129;", texts(list, R.id.text11));

        // a route opens its live estimates
        row(list, R.id.text11, "8129").performClick();
        // started skips other intents, such as a permission request, until it finds the estimate
        // screen.
        Intent started = RouteScreens.started(nav, RouteEstimateActivity_busReservation.class);
        assertEquals(27, started.getIntExtra("routeId", 0));
        assertEquals("往知本森林遊樂區", started.getStringExtra("go"));
        RouteEstimateActivity_busReservation estimate = RouteScreens.show(RouteEstimateActivity_busReservation.class, started);
        RecyclerView stops = estimate.findViewById(R.id.list);
        // Waits until the first stop's estimate no longer shows the loading placeholder, meaning a
        // reply was applied.
        RouteScreens.waitFor("estimates", () -> stops.getChildCount() > 0
                && !"讀取中".contentEquals(((TextView) stops.getChildAt(0).findViewById(R.id.estimate_time)).getText()));
    }

    @Test
    public void routeNamesSortTheSameWhateverOrderTheyComeIn() {
        ArrayList<RouteSortSource> names = new ArrayList<>();
        // Each lambda is a RouteSortSource whose sort target is its name.
        for (String name : new String[]{"1A3", "1B2", "1C1"})
            names.add(() -> name);
        ArrayList<RouteSortSource> reversed = new ArrayList<>(names);
        java.util.Collections.reverse(reversed);
        // The result must not depend on the input order; equal sort keys would leave a stable sort
        // in input order and fail here.
        assertEquals(Arrays.toString(targets(RouteDataItem.InnerRouteDataItem.sort(names))),
                Arrays.toString(targets(RouteDataItem.InnerRouteDataItem.sort(reversed))));
    }

    private static String[] targets(ArrayList<RouteSortSource> sorted) {
        // Maps each sorted entry to its sort target so the two results compare as strings.
        return sorted.stream().map(RouteSortSource::getSortTarget).toArray(String[]::new);
    }
}
