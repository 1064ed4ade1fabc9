/*
 * Helpers shared by the fare-page tests. startApp brings the app up against the stub server and
 * waits for its route data; later helpers use the returned activity's database and views. scroll
 * drags the route picker as a finger would, and waitFor polls the main looper. The remaining
 * helpers read the stub's fare JSON and work out what each row must show. A fare object carries
 * GoBack, FromStopId, ToStopId, full and reduced. A list row's tag is its destination stop id, and
 * the start stop's row has no tag.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.DataPickerView;

/** Shared by FaresTest and PriceActiveTest: the fare page as a user drives it, and the stand-in's fares. */
public final class FarePage {
    private FarePage() {
    }

    /**
     * Scrolls on to the next route, whose fares are not cached, and back to the cached one while
     * they download (a slow download: the fare tasks wait behind this one on AsyncTask's serial
     * executor). Returns the next route's id.
     */
    public static int awayAndBackWhileDownloading(DataPickerView routes, int index, List<RouteDataItem> all) throws Exception {
        // The blocking task goes onto AsyncTask's serial executor first, so every AsyncTask
        // started after it, including the next route's fare download, waits until the latch opens.
        // This keeps that download pending while the picker moves back.
        CountDownLatch slow = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Moving one route on starts the uncached download; moving back returns to the cached
        // route while that download is still held.
        scroll(routes, index + 1);
        scroll(routes, index);
        // Releasing the latch lets the queued tasks run; the wait then ends when the most recently
        // shown dialog is closed. If no dialog was ever shown, getLatestDialog returns null and
        // the check throws.
        slow.countDown();
        waitFor("the download", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The id comes from the caller's list at index + 1, so that list must be in the picker's
        // order.
        return all.get(index + 1).routeId;
    }

    public static NavActivity startApp() throws Exception {
        StubServer.start();
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        // the main page loads the routes and their groups from the stand-in
        waitFor("the route data", () -> {
            List<RouteDataItem> all = RouteDataItem.searchAll(db(activity));
            return all.stream().anyMatch(r -> r.routeId < 0) && all.stream().anyMatch(r -> r.routeId == 92);
        });
        return activity;
    }

    public static SQLiteDatabase db(Activity activity) {
        return ((WaitBusApplication) activity.getApplication()).getDb();
    }

    public static int routeIndex(Activity activity, int routeId) {
        // Returns the position in searchAll order. Callers pass it to scroll as a picker index, so
        // the picker must list routes in that same order. A missing id fails with AssertionError.
        List<RouteDataItem> all = RouteDataItem.searchAll(db(activity));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).routeId == routeId) return i;
        }
        throw new AssertionError("no route " + routeId);
    }

    /** Drags the wheel a few pixels at a time, as a finger would, until the index is selected. */
    public static void scroll(DataPickerView picker, int index) {
        // Presses at the centre, then moves 4 px per event, upward while the selection is below
        // the target and downward while above, re-reading the selection after every move. Event
        // times are 100 ms apart. The loop is capped at 2000 moves (8000 px), so going from index
        // 3 to 5 keeps dragging up until the picker reports 5.
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 2000 && picker.getSelectedItem() != index; i++) {
            y += picker.getSelectedItem() < index ? -4 : 4;
            t += 100;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The release is stamped 100 ms after the last move. The final assert fails the call if
        // the picker settles anywhere but index, including any change after release.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(index, picker.getSelectedItem());
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses a 30 s wall-clock deadline. Each pass idles the looper 50 ms, checks the condition,
        // then sleeps 50 ms of real time so worker threads can progress; the failure message names
        // what was awaited.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    public static HttpURLConnection connect(int routeId) throws Exception {
        return (HttpURLConnection) new URL("http://bus-api.example/api/fare?route_id=" + routeId).openConnection();
    }

    public static JSONArray standInFares(int routeId) throws Exception {
        HttpURLConnection connection = connect(routeId);
        // Requires HTTP 200, then parses the UTF-8 body as a JSON array of fare objects.
        assertEquals(200, connection.getResponseCode());
        return new JSONArray(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The stop every fare of the direction starts from and none ends at. */
    public static int firstStop(JSONArray fares, int goBack) throws Exception {
        // The value is true while a stop has been seen as a FromStopId but never as a ToStopId.
        // putIfAbsent keeps an earlier false, and put always writes false for a destination. For
        // fares 1→2, 1→3 and 2→3 the map is {1:true, 2:false, 3:false}, so 1 is returned. If
        // several stops qualify, HashMap iteration order decides.
        Map<Integer, Boolean> from = new HashMap<>();
        for (int i = 0; i < fares.length(); i++) {
            JSONObject f = fares.getJSONObject(i);
            if (f.getInt("GoBack") != goBack) continue;
            from.putIfAbsent(f.getInt("FromStopId"), true);
            from.put(f.getInt("ToStopId"), false);
        }
        for (Map.Entry<Integer, Boolean> e : from.entrySet()) if (e.getValue()) return e.getKey();
        throw new AssertionError("no first stop");
    }

    /** Rows showing a fare; the start stop's row has no tag. */
    public static int pricedRows(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row counts when it has a stop tag and its full fare is not "--".
            if (row.getTag() != null && !"--".equals(((TextView) row.findViewById(R.id.full)).getText().toString())) n++;
        }
        return n;
    }

    /** {full, reduced} of the stand-in's fare, or null when it has none. */
    public static String[] fare(JSONArray fares, int goBack, int from, Object to) {
        // Returns the first matching fare. A null to, as for the untagged start row, never matches
        // and yields null. The opt getters read a missing field as 0, and a tag that is not an
        // Integer throws ClassCastException on the cast.
        for (int i = 0; i < fares.length(); i++) {
            JSONObject f = fares.optJSONObject(i);
            if (f.optInt("GoBack") == goBack && f.optInt("FromStopId") == from && to != null && f.optInt("ToStopId") == (Integer) to) {
                return new String[]{String.valueOf(f.optInt("full")), String.valueOf(f.optInt("reduced"))};
            }
        }
        return null;
    }

    /**
     * Each tagged row's full and reduced texts must equal the fare from `from` to the row's stop,
     * or "--" for both when no such fare exists. At least two rows must be checked, so a list with
     * a single row cannot pass.
     */
    public static void assertRowsPricedFrom(RecyclerView list, JSONArray fares, int goBack, int from) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() == null) continue;
            String[] want = fare(fares, goBack, from, row.getTag());
            if (want == null) want = new String[]{"--", "--"};
            assertEquals("full fare " + from + " -> " + row.getTag(), want[0], ((TextView) row.findViewById(R.id.full)).getText().toString());
            assertEquals("reduced fare " + from + " -> " + row.getTag(), want[1], ((TextView) row.findViewById(R.id.reduced)).getText().toString());
            rows++;
        }
        assertTrue("fare rows shown: " + rows, rows >= 2);
    }

    public static File cached(Activity activity, int routeId) {
        // The file under the app's external Downloads directory, named by route id, that the fare
        // cache is expected to use.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), String.valueOf(routeId));
    }

    public static String routeIds(File file) throws Exception {
        // Returns the sorted, distinct RouteId values as a string, such as "[92]"; a file mixing
        // two routes would read like "[92, 93]".
        JSONArray fares = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        TreeSet<Integer> ids = new TreeSet<>();
        for (int i = 0; i < fares.length(); i++) ids.add(fares.getJSONObject(i).getInt("RouteId"));
        return ids.toString();
    }
}
