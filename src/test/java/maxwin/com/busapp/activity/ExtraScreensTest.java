/*
 * Drives several secondary screens under Robolectric. It covers the weather page for a simulated
 * GPS fix, the dial button, a link list built from intent extras, the station timetable tree and a
 * timetable web view; tests that need server data start the stub server first. Screens that fill
 * in asynchronously are polled with await, which alternates real sleeps, so worker threads can
 * progress, with advancing the main looper, so their posted results are applied. The first weather
 * test compares the displayed forecast and air quality with JSON the test fetches itself, so its
 * expected values follow what those feeds return.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

@RunWith(RobolectricTestRunner.class)
public class ExtraScreensTest {

    /**
     * Runs the main-looper tasks due within the next 100 ms of Robolectric's clock; this is one
     * step of await's polling.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * SystemClock here is Robolectric's clock, which idle() moves on by 100 ms per pass while
     * Thread.sleep does not, so the 20000 ms deadline allows about 200 passes. Each pass also
     * sleeps 100 ms of real time.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + 20000;
        while (!done.getAsBoolean() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        // Re-evaluating after the loop turns a timeout into an assertion failure instead of a
        // silent return.
        assertTrue(done.getAsBoolean());
    }

    /** The device is at lat,lng; NavActivity sets up the location as the app does at its start. */
    private static MainPageWeatherActivity weatherAt(double lat, double lng) throws Exception {
        // Permissions are granted and GPS is enabled with the fix already simulated before any
        // activity starts, so the app's location setup sees this position from its first query.
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        // NavActivity is built and the looper idled only so the app's start-up location handling
        // runs; the instance is dropped and a fresh weather page is returned.
        Robolectric.buildActivity(NavActivity.class).setup();
        idle();
        return Robolectric.buildActivity(MainPageWeatherActivity.class).setup().get();
    }

    private static String get(String url) throws Exception {
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token; an empty body makes next() throw NoSuchElementException.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void weatherShowsTheNearestAreasForecastAirAndUv() throws Exception {
        // This fix must resolve to the area whose label is asserted below as 屏東-臺東市區.
        MainPageWeatherActivity weather = weatherAt(22.7570, 121.1440);
        TextView temperature = weather.findViewById(R.id.tv_temperature);
        TextView uv = weather.findViewById(R.id.tv_uv);
        TextView air = weather.findViewById(R.id.tv_AQI);
        // All three fields must be filled before any value is compared, because they are filled
        // asynchronously.
        await(() -> temperature.getText().length() > 0 && uv.getText().length() > 0 && air.getText().length() > 0);

        // Takes records.locations[0].location as the list of areas and keeps the one named 臺東市區.
        // If several match, the last one wins; if none matches, area stays null and the
        // getJSONArray call below throws NullPointerException.
        JSONArray areas = new JSONObject(get("https://opendata.cwb.gov.tw/api/v1/rest/datastore/F-D0047-033?Authorization=YOUR_CWB_API_KEY&format=JSON"))
                .getJSONObject("records").getJSONArray("locations").getJSONObject(0).getJSONArray("location");
        JSONObject area = null;
        for (int i = 0; i < areas.length(); i++) {
            if (areas.getJSONObject(i).getString("locationName").equals("臺東市區")) {
                area = areas.getJSONObject(i);
            }
        }
        assertEquals("屏東-臺東市區", ((TextView) weather.findViewById(R.id.tv_location)).getText().toString());
        JSONArray elements = area.getJSONArray("weatherElement");
        // Only the element named T is checked: the first value of its first time slot, plus "℃",
        // must equal the temperature text, so a value of "28" must show as "28℃". The other
        // elements are read but not compared.
        for (int i = 0; i < elements.length(); i++) {
            JSONObject element = elements.getJSONObject(i);
            String value = element.getJSONArray("time").getJSONObject(0).getJSONArray("elementValue").getJSONObject(0).getString("value");
            if (element.getString("elementName").equals("T")) {
                assertEquals(value + "℃", temperature.getText().toString());
            }
        }
        // The air-quality feed is a top-level array of stations. Only the station named 臺東 is
        // compared, so if it is absent the AQI text goes unchecked.
        JSONArray stations = new JSONArray(get("http://opendata.epa.gov.tw/api/v1/AQI?skip=0&top=1000&format=json"));
        for (int i = 0; i < stations.length(); i++) {
            if (stations.getJSONObject(i).getString("SiteName").equals("臺東")) {
                assertEquals(stations.getJSONObject(i).getString("AQI"), air.getText().toString());
            }
        }
        assertEquals(View.VISIBLE, weather.findViewById(R.id.iv_weather).getVisibility());
    }

    @Test
    public void weatherFarFromEveryAreaSaysOutOfRange() throws Exception {
        // This fix lies outside every forecast area, so the page must show the out-of-range label
        // and panel and hide the weather panel.
        MainPageWeatherActivity weather = weatherAt(25.0330, 121.5654);
        TextView place = weather.findViewById(R.id.tv_location);
        await(() -> place.getText().length() > 0);
        assertEquals("您不在服務範圍內", place.getText().toString());
        assertEquals(View.VISIBLE, weather.findViewById(R.id.ll_not_on_service_range).getVisibility());
        assertEquals(View.GONE, weather.findViewById(R.id.ll_weather).getVisibility());
    }

    @Test
    public void telephoneButtonOpensTheDialer() {
        MainPageTelephoneVoiceSystem phone = Robolectric.buildActivity(MainPageTelephoneVoiceSystem.class).setup().get();
        phone.findViewById(R.id.dial).performClick();
        Intent dial = shadowOf(phone).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing a call; the
        // number must arrive as a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:08-0000000"), dial.getData());
    }

    @Test
    public void linkListShowsItsLinksAndOpensOne() {
        // The page takes its title and a JSON array of links from extras. Each item carries a URL,
        // a title and a drawable id; real R ids are spliced in so the adapter can load the images.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainPageSecondPageActivity.class)
                .putExtra("title", "相關連結")
                .putExtra("data", "[{\"linkUrl\":\"http://example.org/a\",\"title\":\"甲\",\"img\":" + R.drawable.ic_launcher + "},"
                        + "{\"linkUrl\":\"http://example.org/b\",\"title\":\"乙\",\"img\":" + R.drawable.icon_map + "}]");
        MainPageSecondPageActivity page = Robolectric.buildActivity(MainPageSecondPageActivity.class, start).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // A RecyclerView creates no child views until it is measured and laid out; without these
        // calls getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("相關連結", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.getChildCount());
        assertEquals("乙", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Tapping the second row must start a view whose data is that row's URL; the started
        // intent is read from the application's shadow.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("http://example.org/b"), open.getData());
    }

    @Test
    public void stationTimetableOpensARoutesEstimates() throws Exception {
        StubServer.start();
        StopScheduleActivity stations = Robolectric.buildActivity(StopScheduleActivity.class).setup().get();
        RecyclerView tree = stations.findViewById(R.id.list);
        // The station tree fills asynchronously from the stub server; the test waits until it is
        // visible and its adapter has at least one item.
        await(() -> tree.getVisibility() == View.VISIBLE && tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
        tree.measure(0, 0);
        tree.layout(0, 0, 480, 2000);

        // Two taps open the tree until its third row holds a grid of times. The layout after each
        // tap is needed because newly added adapter rows become child views only in a layout pass.
        tree.getChildAt(0).performClick();
        idle();
        tree.layout(0, 0, 480, 2000);
        tree.getChildAt(1).performClick();
        idle();
        tree.layout(0, 0, 480, 2000);
        GridView times = tree.getChildAt(2).findViewById(R.id.gridVIew);
        assertTrue(times.getAdapter().getCount() > 0);
        // Tapping the first time must open RouteEstimateActivity. getIntExtra falls back to 0 when
        // routeId is missing, so the > 0 check also catches a missing extra.
        times.performItemClick(times, 0, 0);

        Intent estimates = shadowOf(stations).getNextStartedActivity();
        assertEquals(RouteEstimateActivity.class.getName(), estimates.getComponent().getClassName());
        assertTrue(estimates.getIntExtra("routeId", 0) > 0);
    }

    @Test
    public void stationTimetableRecreatedAfterARotationQueriesItsStation() throws Exception {
        StubServer.start();
        // recreate() destroys and rebuilds the activity as a rotation would; the rebuilt instance
        // must still query its station and fill the list.
        StopScheduleActivity stations = Robolectric.buildActivity(StopScheduleActivity.class).setup().recreate().get();
        RecyclerView tree = stations.findViewById(R.id.list);
        await(() -> tree.getVisibility() == View.VISIBLE && tree.getAdapter() != null && tree.getAdapter().getItemCount() > 0);
    }

    @Test
    public void timetableWebPageLoadsItsUrl() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RouteScheduleWebView.class)
                .putExtra("url", "http://bus-api.example/timetable.html");
        RouteScheduleWebView page = Robolectric.buildActivity(RouteScheduleWebView.class, start).setup().get();
        WebView web = page.findViewById(R.id.local_webview);
        // The web view must load exactly the URL passed in the "url" extra.
        assertEquals("http://bus-api.example/timetable.html", shadowOf(web).getLastLoadedUrl());
    }
}
