/*
 * Robolectric tests of the directions page, driven through DirectionPage. A search's rows are
 * compared with the answer that directions() fetches for the same query. The tests also check that
 * a failed search shows the tip, that overlapping searches leave only the latest answer on screen,
 * and that place suggestions filter and fill the field. Further tests check that the search thread
 * survives leaving the page and that swap exchanges the two fields. All waiting goes through
 * waitUntil, which pumps the main looper.
 */
package drateza.com.busapp.activity;

import static drateza.com.busapp.activity.DirectionPage.directions;
import static drateza.com.busapp.activity.DirectionPage.matches;
import static drateza.com.busapp.activity.DirectionPage.text;
import static drateza.com.busapp.activity.DirectionPage.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import maxwin.com.busapp.Network.direction_maxwin.StopLocation;

/** Searching, suggestions and swap on the directions page, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DirectionFragmentTest {
    /**
     * A fresh page is built for each test, so no text, list or search thread state carries over
     * from one test to the next.
     */
    private DirectionPage p;

    @Before
    public void openDirectionsPage() throws Exception {
        p = new DirectionPage();
    }

    @Test
    public void searchListsTheRoutesOfTheStandInNetwork() {
        // The answer is fetched once on each side of the page's own search, so the assertion below
        // has both possible answers to compare with.
        JSONArray before = directions("臺東火車站", "鐵花村音樂聚落");
        List<List<String>> shown = p.search("臺東火車站", "鐵花村音樂聚落");
        JSONArray after = directions("臺東火車站", "鐵花村音樂聚落");
        // the answer may change when the minute turns; the page shows one of the two
        assertTrue(shown + "\n" + before + "\n" + after, matches(shown, before) || matches(shown, after));
        assertTrue(String.join("", shown.get(0)).contains("搭乘公車"));
        // A successful search keeps the tip hidden.
        assertEquals(View.GONE, p.page.findViewById(R.id.tip).getVisibility());
        // each step shows its vehicle icon, fetched from the stand-in
        LinearLayout first = p.list().getChildAt(0).findViewById(R.id.layout);
        // Child 0 of the row is its time header, child 1 the start and the last child the end, so
        // j runs over the step views only. Each icon is waited for because it is set later than
        // the row.
        for (int j = 2; j < first.getChildCount() - 1; j++) {
            ImageView icon = first.getChildAt(j).findViewById(R.id.directionVehicle);
            waitUntil(() -> icon.getDrawable() != null);
        }
    }

    @Test
    public void aFailedSearchShowsTheTipAndOnlyTheLatestSearchIsShown() {
        // A place the search cannot resolve leaves the tip shown and the route list hidden.
        p.search("沒有這個地方", "鐵花村音樂聚落");
        assertEquals(View.VISIBLE, p.page.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, p.list().getVisibility());

        // two searches sent while the search thread is still busy, as with a slow answer
        CountDownLatch busy = p.holdSearchThread();
        p.send("臺東火車站", "鐵花村音樂聚落");
        p.send("臺東轉運站", "小野柳風景區");
        busy.countDown();
        waitUntil(() -> matches(p.rows(), directions("臺東轉運站", "小野柳風景區")));
    }

    @Test
    public void typingSuggestsPlacesAndChoosingOneFillsTheField() throws Exception {
        AutoCompleteTextView to = p.page.findViewById(R.id.directionTo);
        // Suggestions arrive through the field's filter, so the test waits until the adapter has
        // entries before reading them.
        p.type(R.id.directionTo, "小野");
        waitUntil(() -> to.getAdapter().getCount() > 0);
        ListAdapter suggestions = to.getAdapter();
        List<String> names = new ArrayList<>();
        // Every suggestion must contain the typed text, and the named place must be among them.
        for (int i = 0; i < suggestions.getCount(); i++) {
            names.add(text(suggestions.getView(i, null, null), android.R.id.text1));
            assertTrue(names.toString(), names.get(i).contains("小野"));
        }
        assertTrue(names.toString(), names.contains("小野柳風景區"));

        // Robolectric's window is not on screen, so the field does not open its list by itself
        to.showDropDown();
        ListView shownList = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int chosen = names.indexOf("小野柳風景區");
        // performItemClick gets the adapter's view for the chosen entry and the chosen index as
        // both position and id, as a tap on that entry would.
        shownList.performItemClick(suggestions.getView(chosen, null, shownList), chosen, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing fills the field with the name followed by a comma and further text, so only
        // that prefix is checked.
        assertTrue(to.getText().toString(), to.getText().toString().startsWith("小野柳風景區, "));

        // The same filtering-then-publishing check is run on the place adapter here and, below, on
        // a stop adapter built over two StopLocation entries.
        answerWaitsForTheMainThread((ArrayAdapter<?>) suggestions, "臺東");
        MaxwinPlaceAutocompleteAdapter stops = new MaxwinPlaceAutocompleteAdapter(p.nav, null, p.fragment, List.of(
                new StopLocation(1, 121.14, 22.76, "臺東轉運站", ""), new StopLocation(2, 121.12, 22.79, "臺東火車站", "")));
        boolean[] listed = {false};
        // The listener flags the end of the first filtering, so the stop adapter has an item 0 for
        // answerWaitsForTheMainThread to compare.
        stops.getFilter().filter("臺東", count -> listed[0] = true);
        waitUntil(() -> listed[0]);
        answerWaitsForTheMainThread(stops, "火車");
    }

    /**
     * Android runs a query's performFiltering on a worker thread and its publishResults on the main
     * thread (Robolectric runs both at once), so the shown list may change only in the second.
     */
    @SuppressWarnings("unchecked")
    private static void answerWaitsForTheMainThread(ArrayAdapter<?> adapter, String query) throws Exception {
        // FilterResults is a nested class of Filter, so it is looked up by name to type the
        // publishResults argument of the reflective call.
        Class<Object> resultsType = (Class<Object>) Class.forName("android.widget.Filter$FilterResults");
        Filter filter = adapter.getFilter();
        Object shown = adapter.getItem(0);
        Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, query));
        // After performFiltering alone, item 0 must still be the very same object, because the
        // adapter's data may not change off the main thread.
        assertSame(shown, adapter.getItem(0));
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, query),
                ClassParameter.from(resultsType, results));
        // Only publishResults swaps the data, so item 0 is then a different object.
        assertNotSame(shown, adapter.getItem(0));
    }

    @Test
    public void aSearchAnsweredAfterLeavingThePageKeepsTheSearchThreadRunning() throws Exception {
        // The search is held on the search thread while the drawer switches to the notification
        // page, so its answer comes after the directions page has gone.
        CountDownLatch busy = p.holdSearchThread(), done = new CountDownLatch(1);
        p.send("臺東轉運站", "小野柳風景區");
        ((NavigationView) p.nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notification, 0);
        busy.countDown();
        // This task, posted after the release, runs only if the thread survived handling that late
        // answer. The await gives up after 30 s.
        p.fragment.directionHandlerThread.lazyHandler().post(done::countDown);
        assertTrue("the search thread died", done.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void swapExchangesStartAndDestination() {
        p.type(R.id.directionFrom, "臺東轉運站");
        p.type(R.id.directionTo, "小野柳風景區");
        p.page.findViewById(R.id.swap).performClick();
        AutoCompleteTextView from = p.page.findViewById(R.id.directionFrom);
        // The swap is checked through waitUntil, so any work it posts to the main looper runs
        // first.
        waitUntil(() -> from.getText().toString().equals("小野柳風景區"));
        assertEquals("臺東轉運站", ((AutoCompleteTextView) p.page.findViewById(R.id.directionTo)).getText().toString());
    }
}
