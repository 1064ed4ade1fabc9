/*
 * Test helper that starts StubServer, opens NavActivity under Robolectric, switches the drawer to
 * the directions page and waits for its API client to connect. Tests then type places, send
 * searches and read the route list through its adapter. They compare that list with directions(),
 * which requests the answer for the same query directly. waitUntil does all waiting by running the
 * main looper, and holdSearchThread lets a test block the fragment's search thread.
 */
package drateza.com.busapp.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.activity.NavActivity;

/** The directions page as a user reaches it: the app started, the page opened from the drawer. */
final class DirectionPage {
    final NavActivity nav;
    final DirectionFragment fragment;
    final View page;

    DirectionPage() throws Exception {
        StubServer.start();
        // setup() takes the activity through create, start and resume, so the drawer menu can be
        // used at once.
        nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_direction, 0);
        fragment = (DirectionFragment) nav.getFragmentManager().findFragmentByTag("Direction");
        page = fragment.getView();
        // Searches need the client connected, so construction waits for it, failing after 30 s.
        waitUntil(() -> fragment.mGoogleApiClient.isConnected());
    }

    /** Types the two places, taps search and returns the texts of each route row once shown. */
    List<List<String>> search(String from, String to) {
        send(from, to);
        // The search is done once the avi indicator is hidden and either the tip or at least one
        // row shows; a search that never ends fails after 30 s.
        waitUntil(() -> page.findViewById(R.id.avi).getVisibility() == View.GONE
                && (page.findViewById(R.id.tip).getVisibility() == View.VISIBLE || list().getChildCount() > 0));
        return rows();
    }

    /** Per route row (bound by the list's adapter as the list binds it): its time header, start, step and end texts. */
    @SuppressWarnings("unchecked")
    List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list().getAdapter();
        // The visibility check sits in the loop condition, so a hidden list yields no rows even
        // while its adapter still holds items, as after a failed search.
        for (int i = 0; list().getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
            // Rows are built and bound through the adapter instead of read from the list's
            // children, so rows not laid out on screen are included too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
            adapter.bindViewHolder(holder, i);
            LinearLayout row = holder.itemView.findViewById(R.id.layout);
            List<String> texts = new ArrayList<>();
            // Child 0 of the row is a group whose first child holds the time header; children from
            // 1 on each hold a directionDescription text.
            texts.add(((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
            for (int j = 1; j < row.getChildCount(); j++) {
                texts.add(text(row.getChildAt(j), R.id.directionDescription));
            }
            rows.add(texts);
        }
        return rows;
    }

    /** Each row: departure ~ arrival (duration), start, one text per step of the answer (its line and stops, or its instructions), end. */
    static boolean matches(List<List<String>> shown, JSONArray routes) {
        try {
            for (int i = 0; i < routes.length(); i++) {
                JSONObject leg = routes.getJSONObject(i).getJSONArray("legs").getJSONObject(0);
                JSONArray steps = leg.getJSONArray("steps");
                // When the row count differs from the route count, an empty row makes the size
                // check fail and false is returned.
                List<String> row = shown.size() == routes.length() ? shown.get(i) : List.of();
                // A row needs steps + 3 texts: header, start, one per step, end. The header must
                // read HH:MM ~ HH:MM followed by the duration text in brackets, e.g. 10:05 ~ 10:40
                // (35 mins).
                if (row.size() != steps.length() + 3 || !row.get(0).matches("\\d\\d:\\d\\d ~ \\d\\d:\\d\\d \\(" + leg.getJSONObject("duration").getString("text") + "\\)")
                        || !row.get(1).equals(leg.getString("start_address")) || !row.get(row.size() - 1).equals(leg.getString("end_address"))) {
                    return false;
                }
                for (int j = 0; j < steps.length(); j++) {
                    JSONObject step = steps.getJSONObject(j);
                    JSONObject transit = step.optJSONObject("transit_details");
                    String text = row.get(j + 2);
                    // A step without transit_details must begin with its html_instructions. A
                    // transit step must contain its line's short name and both stop names. Both
                    // kinds must also contain the step's duration text.
                    boolean ok = transit == null ? text.startsWith(step.getString("html_instructions"))
                            : text.contains(transit.getJSONObject("line").getString("short_name"))
                            && text.contains(transit.getJSONObject("departure_stop").getString("name"))
                            && text.contains(transit.getJSONObject("arrival_stop").getString("name"));
                    if (!ok || !text.contains(step.getJSONObject("duration").getString("text"))) {
                        return false;
                    }
                }
            }
            return shown.size() == routes.length();
        } catch (Exception e) {
            // JSON errors turn into assertion failures, so callers need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
    }

    /** The stand-in's own answer for the same search. */
    static JSONArray directions(String from, String to) {
        // Requests the directions URL in transit mode with departure_time=now and the URL-encoded
        // places as origin and destination, then returns its routes array.
        try (InputStream in = new URL("http://maps.googleapis.com/maps/api/directions/json?mode=transit&departure_time=now&origin="
                + URLEncoder.encode(from, "UTF-8") + "&destination=" + URLEncoder.encode(to, "UTF-8")).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("routes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Types the two places and taps search, without waiting for the answer. */
    void send(String from, String to) {
        type(R.id.directionFrom, from);
        type(R.id.directionTo, to);
        page.findViewById(R.id.directionSearch).performClick();
    }

    /** Keeps the search thread busy, as a slow answer would, until the returned latch counts down. */
    CountDownLatch holdSearchThread() {
        CountDownLatch busy = new CountDownLatch(1);
        // The blocking task goes on the same handler as the search work, so anything posted after
        // it waits until the latch counts down.
        fragment.directionHandlerThread.lazyHandler().post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        return busy;
    }

    RecyclerView list() {
        return page.findViewById(R.id.list);
    }

    void type(int id, String text) {
        ((AutoCompleteTextView) page.findViewById(id)).setText(text);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is 30 s ahead in nanoseconds, and nanoTime does not move with wall-clock
        // changes.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            // Each pass advances the main looper's clock by 50 ms, running posted and delayed
            // work, then sleeps 20 ms of real time so background threads can deliver their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
