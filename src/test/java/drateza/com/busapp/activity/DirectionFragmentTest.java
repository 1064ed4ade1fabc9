package drateza.com.busapp.activity;

import static drateza.com.busapp.activity.DirectionPage.directions;
import static drateza.com.busapp.activity.DirectionPage.matches;
import static drateza.com.busapp.activity.DirectionPage.text;
import static drateza.com.busapp.activity.DirectionPage.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Searching, suggestions and swap on the directions page, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DirectionFragmentTest {
    private DirectionPage p;

    @Before
    public void openDirectionsPage() throws Exception {
        p = new DirectionPage();
    }

    @Test
    public void searchListsTheRoutesOfTheStandInNetwork() {
        JSONArray before = directions("臺東火車站", "鐵花村音樂聚落");
        List<List<String>> shown = p.search("臺東火車站", "鐵花村音樂聚落");
        JSONArray after = directions("臺東火車站", "鐵花村音樂聚落");
        // the answer may change when the minute turns; the page shows one of the two
        assertTrue(shown + "\n" + before + "\n" + after, matches(shown, before) || matches(shown, after));
        assertTrue(String.join("", shown.get(0)).contains("搭乘公車"));
        assertEquals(View.GONE, p.page.findViewById(R.id.tip).getVisibility());
        // each step shows its vehicle icon, fetched from the stand-in
        LinearLayout first = p.list().getChildAt(0).findViewById(R.id.layout);
        for (int j = 2; j < first.getChildCount() - 1; j++) {
            ImageView icon = first.getChildAt(j).findViewById(R.id.directionVehicle);
            waitUntil(() -> icon.getDrawable() != null);
        }
    }

    @Test
    public void aFailedSearchShowsTheTipAndOnlyTheLatestSearchIsShown() {
        p.search("沒有這個地方", "鐵花村音樂聚落");
        assertEquals(View.VISIBLE, p.page.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, p.list().getVisibility());

        // two searches sent while the search thread is still busy, as with a slow answer
        CountDownLatch busy = new CountDownLatch(1);
        p.fragment.directionHandlerThread.lazyHandler().post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        p.type(R.id.directionFrom, "臺東火車站");
        p.type(R.id.directionTo, "鐵花村音樂聚落");
        p.page.findViewById(R.id.directionSearch).performClick();
        p.type(R.id.directionFrom, "臺東轉運站");
        p.type(R.id.directionTo, "小野柳風景區");
        p.page.findViewById(R.id.directionSearch).performClick();
        busy.countDown();
        waitUntil(() -> matches(p.rows(), directions("臺東轉運站", "小野柳風景區")));
    }

    @Test
    public void typingSuggestsPlacesAndChoosingOneFillsTheField() {
        AutoCompleteTextView to = p.page.findViewById(R.id.directionTo);
        p.type(R.id.directionTo, "小野");
        waitUntil(() -> to.getAdapter().getCount() > 0);
        ListAdapter suggestions = to.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            names.add(text(suggestions.getView(i, null, null), android.R.id.text1));
            assertTrue(names.toString(), names.get(i).contains("小野"));
        }
        assertTrue(names.toString(), names.contains("小野柳風景區"));

        // Robolectric's window is not on screen, so the field does not open its list by itself
        to.showDropDown();
        ListView shownList = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        int chosen = names.indexOf("小野柳風景區");
        shownList.performItemClick(suggestions.getView(chosen, null, shownList), chosen, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(to.getText().toString(), to.getText().toString().startsWith("小野柳風景區, "));
    }

    @Test
    public void swapExchangesStartAndDestination() {
        p.type(R.id.directionFrom, "臺東轉運站");
        p.type(R.id.directionTo, "小野柳風景區");
        p.page.findViewById(R.id.swap).performClick();
        AutoCompleteTextView from = p.page.findViewById(R.id.directionFrom);
        waitUntil(() -> from.getText().toString().equals("小野柳風景區"));
        assertEquals("臺東轉運站", ((AutoCompleteTextView) p.page.findViewById(R.id.directionTo)).getText().toString());
    }
}
