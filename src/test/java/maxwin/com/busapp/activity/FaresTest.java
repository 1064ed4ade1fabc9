/*
 * Tests the fare page opened from the main page's price button or from the drawer, using
 * FarePage's helpers. Shown fares are checked row by row against the stub server's fares for route
 * 92: from the first stop, from a tapped stop, and in the back direction. Other tests cover a
 * route with only back-direction stops, a download that answers 404 without crashing the page, and
 * one cache file per route.
 */
package maxwin.com.busapp.activity;

import static maxwin.com.busapp.activity.FarePage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.DataPickerView;

/** The fare page from the drawer or tile, priced by the stand-in's TICKET_FARE feed. */
@RunWith(RobolectricTestRunner.class)
public class FaresTest {

    @Test
    public void faresFromTheFirstAndFromATappedStopMatchTheStandIn() throws Exception {
        NavActivity activity = startApp();
        // Opens the fare page, moves the route picker to route 92 and waits until at least one row
        // shows a price.
        activity.findViewById(R.id.btn_price_inquiry).performClick();
        RecyclerView list = activity.findViewById(R.id.list);
        scroll(activity.findViewById(R.id.loopView1), routeIndex(activity, 92));
        waitFor("route 92's fares", () -> pricedRows(list) > 0);

        JSONArray fares = standInFares(92);
        // GoBack 1 is the go direction; the page first prices it from that direction's first stop.
        int first = firstStop(fares, 1);
        assertRowsPricedFrom(list, fares, 1, first);

        // Tapping a row re-prices the list from that row's stop. The wait ends when the second row
        // has no tag, which is when the untagged start row sits at position 1.
        View tapped = list.getChildAt(1);
        int from = (Integer) tapped.getTag();
        tapped.performClick();
        waitFor("the list priced from the tapped stop", () -> list.getChildAt(1).getTag() == null);
        assertRowsPricedFrom(list, fares, 1, from);

        int back = firstStop(fares, 2);
        // Index 1 of the second picker is the back direction, GoBack 2. The wait ends when the
        // second row's stop has a back fare from that direction's first stop.
        scroll(activity.findViewById(R.id.loopView2), 1);
        waitFor("the back direction", () -> list.getChildCount() > 1 && fare(fares, 2, back, list.getChildAt(1).getTag()) != null);
        assertRowsPricedFrom(list, fares, 2, back);
    }

    @Test
    public void aRouteWithStopsOnlyInTheBackDirectionShowsThem() throws Exception {
        NavActivity activity = startApp();
        // Deleting route 92's go-direction stops from the local database leaves only back stops,
        // so the page must fall back to pricing the back direction.
        db(activity).execSQL("DELETE FROM stop WHERE routeId = 92 AND goBack = 1");
        activity.findViewById(R.id.btn_price_inquiry).performClick();
        RecyclerView list = activity.findViewById(R.id.list);
        scroll(activity.findViewById(R.id.loopView1), routeIndex(activity, 92));
        waitFor("route 92's back fares", () -> pricedRows(list) > 0);

        JSONArray fares = standInFares(92);
        assertRowsPricedFrom(list, fares, 2, firstStop(fares, 2));
    }

    @Test
    public void aFailedDownloadLeavesThePageUp() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run; the finally
        // block restores the previous handler so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            NavActivity activity = startApp();
            // the first route of the picker is a route group, which the fare feed does not know
            int first = RouteDataItem.searchAll(db(activity)).get(0).routeId;
            assertEquals(404, connect(first).getResponseCode());

            NavigationView drawer = activity.findViewById(R.id.nav_view);
            drawer.getMenu().performIdentifierAction(R.id.nav_price_inquiry, 0);
            String failure = activity.getString(R.string.price_inquiry_download_failure);
            // The wait ends on the failure toast or on the first collected crash, whichever comes
            // first.
            waitFor("the failure toast", () -> failure.equals(ShadowToast.getTextOfLatestToast()) || !crashes.isEmpty());

            // After the failure there must be no crash and no progress dialog still showing, and
            // the activity must stay open with its PriceInquiry fragment still present.
            assertTrue(crashes.toString(), crashes.isEmpty());
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
            }
            assertFalse(activity.isFinishing());
            assertNotNull(activity.getFragmentManager().findFragmentByTag("PriceInquiry"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void eachRouteIsCachedUnderItsOwnId() throws Exception {
        NavActivity activity = startApp();
        activity.findViewById(R.id.btn_price_inquiry).performClick();
        RecyclerView list = activity.findViewById(R.id.list);
        DataPickerView routes = activity.findViewById(R.id.loopView1);
        int index = routeIndex(activity, 92);
        scroll(routes, index);
        waitFor("route 92's fares", () -> pricedRows(list) > 0);

        // After the held download finishes, route 92 must be priced again from its cache.
        int next = awayAndBackWhileDownloading(routes, index, RouteDataItem.searchAll(db(activity)));
        waitFor("route 92's cached fares", () -> pricedRows(list) > 0);

        assertRowsPricedFrom(list, standInFares(92), 1, firstStop(standInFares(92), 1));
        // Each cache file must hold only its own route's fares.
        assertEquals("[92]", routeIds(cached(activity, 92)));
        assertEquals("[" + next + "]", routeIds(cached(activity, next)));
    }
}
