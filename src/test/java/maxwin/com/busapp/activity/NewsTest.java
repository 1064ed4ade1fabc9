/*
 * Robolectric tests of the news screens. The first test reads the news feed at BuildConfig.NEWS
 * from the stub server and opens the drawer's news entry in NavActivity. It then checks each list
 * row against its feed item, and checks the NewsDetailActivity that a click on the row starts. The
 * other two tests build NewsDetailActivity directly from hand-made intents. They pin down the date
 * rule (clock time under 24 hours, month/day after that), the hidden image when there is none, and
 * a post date without milliseconds. waitFor drives the main looper between polls, because the list
 * and the image load asynchronously.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.BuildConfig;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Shared by all tests to read and write post dates; the pattern has no zone, so it uses the
     * JVM's default time zone.
     */
    private static final SimpleDateFormat POSTED = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Test
    public void theDrawersNewsListsTheStandInsItemsAndARowOpensItsDetail() throws Exception {
        // The server must be up before the feed is read and before the activity is built, because
        // the news page fetches from it.
        StubServer.start();
        // The expectations come from the served data, so the test follows whatever the feed holds.
        JSONArray items = news();
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Selecting the menu item as a drawer tap would puts the news page into the activity;
        // R.id.list is then looked up on the activity.
        drawer.getMenu().performIdentifierAction(R.id.nav_news, 0);
        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter is set only after the network reply, so waitFor idles until every item has a
        // row; with the 4-item feed that means 4 children.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == items.length());

        // Row i is expected to show item i, so the list must keep the feed's order.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            View row = list.getChildAt(i);
            assertEquals(item.getString("n_title"), text(row, R.id.titel));
            assertEquals(item.getString("n_post_date"), text(row, R.id.date));

            row.performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // intent started by its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
            // The detail is built from the captured intent, which checks the extras that the row
            // actually passes.
            NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
            assertEquals(item.getString("n_title"), text(detail.getWindow().getDecorView(), R.id.titel));
            assertEquals(item.getString("n_text"), text(detail.getWindow().getDecorView(), R.id.content));
            Date posted = POSTED.parse(item.getString("n_post_date"));
            // Example: a post 23 hours old gives true, and "HH:mm" is expected; a post 25 hours
            // old gives false, and "MM/dd" is expected. The boundary is 86,400,000 ms.
            boolean withinADay = System.currentTimeMillis() - posted.getTime() < 24 * 3600_000L;
            assertEquals(new SimpleDateFormat(withinADay ? "HH:mm" : "MM/dd").format(posted),
                    text(detail.getWindow().getDecorView(), R.id.date));
            ImageView image = detail.findViewById(R.id.image);
            // An empty n_img must hide the image view; otherwise the test waits, up to 15 s, until
            // a drawable is set.
            if (item.getString("n_img").isEmpty()) {
                assertEquals(View.GONE, image.getVisibility());
            } else {
                waitFor(() -> image.getDrawable() != null); // Picasso fetched it from the stand-in
            }
        }
    }

    @Test
    public void aPostShowsItsTimeForADayThenItsDate() throws Exception {
        long hour = 3600_000L;
        // 23, 25 and 30 hours sit on both sides of the 24-hour boundary.
        assertEquals("HH:mm", shownFormat(System.currentTimeMillis() - 23 * hour));
        assertEquals("MM/dd", shownFormat(System.currentTimeMillis() - 25 * hour));
        assertEquals("MM/dd", shownFormat(System.currentTimeMillis() - 30 * hour));
    }

    @Test
    public void aPostWithoutAnImageOrMillisecondsOpens() {
        // Two hours old falls within a day, so the later check expects the clock time.
        Date posted = new Date(System.currentTimeMillis() - 2 * 3600_000L);
        // This intent has no "image" extra at all, unlike the others, which pass an empty string;
        // the image must still be GONE.
        Intent noImage = new Intent().putExtra("titel", "t").putExtra("text", "x").putExtra("date", POSTED.format(posted));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, noImage).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.image).getVisibility());

        // The date lacks the ".SSS" part; the detail must still parse it and show the clock time.
        Intent noMillis = new Intent().putExtra("titel", "t").putExtra("image", "").putExtra("text", "x")
                .putExtra("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(posted));
        detail = Robolectric.buildActivity(NewsDetailActivity.class, noMillis).setup().get();
        assertEquals(new SimpleDateFormat("HH:mm").format(posted), text(detail.getWindow().getDecorView(), R.id.date));
    }

    /** Opens the detail as NewsFragment's row does, for a post of that time, and tells which format it shows. */
    private static String shownFormat(long postedAt) {
        Date posted = new Date(postedAt);
        Intent intent = new Intent().putExtra("titel", "t").putExtra("image", "").putExtra("text", "x")
                .putExtra("date", POSTED.format(posted));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.date)).getText().toString();
        // Returns the pattern whose output equals the shown text; if neither matches, it returns
        // the text itself, so the caller's assertEquals prints what appeared.
        if (shown.equals(new SimpleDateFormat("HH:mm").format(posted))) {
            return "HH:mm";
        }
        return shown.equals(new SimpleDateFormat("MM/dd").format(posted)) ? "MM/dd" : shown;
    }

    private static JSONArray news() throws Exception {
        // The feed is fetched with java.net.URL outside the app, so the stub server must already
        // be started.
        try (InputStream in = new URL(BuildConfig.NEWS).openStream()) {
            JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
            // The feed must hold exactly 4 items; a change in the served data fails here rather
            // than inside the loop.
            assertEquals(4, data.length());
            return data;
        }
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A missing view fails here as an assertion instead of a NullPointerException on the next
        // line.
        assertNotNull(view);
        return view.getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 s of real time, measured with nanoTime, because replies arrive on
        // real threads.
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            // Runs 100 ms of the paused main looper, so callbacks that background work posted are
            // handled before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed check, so a condition that becomes true
            // on the last pass still passes.
            assertTrue("timed out", System.nanoTime() < end);
            try {
                // The sleep gives background threads real time to deliver their replies.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
