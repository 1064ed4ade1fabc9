/*
 * Checks PriceActive, the fare screen, when it is opened with a route id and a pager page as the
 * direction. Each test starts the app through FarePage.startApp, builds PriceActive from an intent
 * and waits until its RecyclerView shows priced rows. It then checks the route and direction
 * wheels, the rows against the fares standInFares returns, or the fares cached for each route. All
 * waiting, row counting and cache reading goes through the FarePage helpers.
 */
package maxwin.com.busapp.activity.routeestimate;

import static maxwin.com.busapp.activity.FarePage.assertRowsPricedFrom;
import static maxwin.com.busapp.activity.FarePage.awayAndBackWhileDownloading;
import static maxwin.com.busapp.activity.FarePage.cached;
import static maxwin.com.busapp.activity.FarePage.db;
import static maxwin.com.busapp.activity.FarePage.firstStop;
import static maxwin.com.busapp.activity.FarePage.pricedRows;
import static maxwin.com.busapp.activity.FarePage.routeIds;
import static maxwin.com.busapp.activity.FarePage.routeIndex;
import static maxwin.com.busapp.activity.FarePage.standInFares;
import static maxwin.com.busapp.activity.FarePage.startApp;
import static maxwin.com.busapp.activity.FarePage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.DataPickerView;

/** The fare page a route's estimate menu opens (RouteEstimateActivity, action_price). */
@RunWith(RobolectricTestRunner.class)
public class PriceActiveTest {

    /** The intent RouteEstimateActivity's action_price builds: the route and the pager's page. */
    private static PriceActive open(NavActivity nav, int routeId, int page) {
        // Page 0 or 1 is passed as go_back exactly as the pager's index, not as a goBack value.
        Intent intent = new Intent(nav, PriceActive.class);
        intent.putExtra("route_id", routeId);
        intent.putExtra("go_back", page);
        return Robolectric.buildActivity(PriceActive.class, intent).setup().get();
    }

    @Test
    public void opensOnTheRouteAndDirectionOfTheEstimatePage() throws Exception {
        PriceActive activity = open(startApp(), 107, 1);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("route 107's fares", () -> pricedRows(list) > 0);

        // loopView1 selects the route and loopView2 the direction; page 1 must leave the direction
        // wheel on item 1.
        assertEquals(routeIndex(activity, 107), ((DataPickerView) activity.findViewById(R.id.loopView1)).getSelectedItem());
        assertEquals(1, ((DataPickerView) activity.findViewById(R.id.loopView2)).getSelectedItem());
        JSONArray fares = standInFares(107);
        // Page 1 corresponds to goBack 2 in the fare data, so rows are priced from direction 2's
        // first stop.
        assertRowsPricedFrom(list, fares, 2, firstStop(fares, 2));

        // The toolbar's home button finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRouteWithStopsOnlyInTheBackDirectionShowsThem() throws Exception {
        NavActivity nav = startApp();
        // With route 107's direction-1 stops removed, opening page 0 must fall back to direction
        // 2, the only direction left.
        db(nav).execSQL("DELETE FROM stop WHERE routeId = 107 AND goBack = 1");
        PriceActive activity = open(nav, 107, 0);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("route 107's back fares", () -> pricedRows(list) > 0);

        JSONArray fares = standInFares(107);
        assertRowsPricedFrom(list, fares, 2, firstStop(fares, 2));
    }

    @Test
    public void eachRouteIsCachedUnderItsOwnId() throws Exception {
        PriceActive activity = open(startApp(), 107, 0);
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor("route 107's fares", () -> pricedRows(list) > 0);

        int index = routeIndex(activity, 107);
        // Switches the route wheel to another route and back while a download is under way; the
        // helper returns the other route's id, used below to read its cache.
        int next = awayAndBackWhileDownloading(activity.findViewById(R.id.loopView1), index, RouteDataItem.searchAll(db(activity)));
        waitFor("route 107's cached fares", () -> pricedRows(list) > 0);

        // Back on page 0, the rows are priced from direction 1's first stop.
        assertRowsPricedFrom(list, standInFares(107), 1, firstStop(standInFares(107), 1));
        // Each cache entry lists only its own route id, so the two downloads did not write into
        // each other's entry.
        assertEquals("[107]", routeIds(cached(activity, 107)));
        assertEquals("[" + next + "]", routeIds(cached(activity, next)));
    }
}
