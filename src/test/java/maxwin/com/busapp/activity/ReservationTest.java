/*
 * Robolectric tests of bus reservation. openReservableList starts the stub server, fixes its clock
 * and builds NavActivity. It then waits until the stops of routes 92 and 74 are stored and opens
 * the reservable route list. openRoute opens a route's estimate screen, and tapRes taps a stop's
 * reservation button. book taps the boarding and alighting stops, builds the tracking service from
 * the intent the app started, feeds it GPS fixes, and waits until the server lists the booking.
 * The controller fields carry state between the helpers and tearDown, which also clears the
 * singleton booking list and resets the server clock so tests do not leak state.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static maxwin.com.busapp.activity.RouteScreens.count;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import drateza.com.busapp.activity.notification.NotificationItem;
import drateza.com.busapp.activity.notification.NotificationScheduler;
import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;

/** Bus reservation: reservable list, booking on the estimates, tracking service, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
    /**
     * Set by book and destroyed in tearDown; null when a test never booked.
     */
    private ServiceController<estimateTimeTracking_res> service;
    /**
     * Kept so that tests can pause and resume the main page, which makes it rebuild its route
     * list.
     */
    private ActivityController<NavActivity> navigation;

    @After
    public void tearDown() throws Exception {
        // ReservationDataHolder is a singleton, so without this, bookings would carry into the
        // next test.
        ReservationDataHolder.getInstance().bookingList.clear();
        if (service != null) service.destroy();
        // An empty set= lets the server clock run again after openReservableList fixed it at
        // 10:01.
        StubServer.get("/stub/clock?set=reset");
    }

    @Test
    public void hintIsShownAndSpokenAndLeavingWithOnlyABoardingStopAsks() throws Exception {
        NavActivity nav = openReservableList();
        // Opening the list shows the hint dialog, and the same text is spoken through
        // TextToSpeech.
        assertEquals(nav.getString(R.string.hint_msg), alert());
        assertEquals(nav.getString(R.string.hint_msg), spoken());
        assertEquals(nav.getString(R.string.action_bar_title_route_search_res), ((TextView) nav.findViewById(R.id.title)).getText().toString());
        assertEquals("1 2 3 8 8101 8129", routeNames(nav));  // 92 107 74 123 212 27 held by the stand-in; 301 is not reservable
        // the page's view built again lists each route once
        android.app.FragmentManager fm = nav.getFragmentManager();
        // Detaching and then attaching destroys the fragment's view and builds it again while
        // keeping the fragment; the list must not gain duplicate rows.
        android.app.Fragment page = fm.findFragmentByTag(NavActivity.RouteSearchRes);
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        idle();
        assertEquals("1 2 3 8 8101 8129", routeNames(nav));
        shadowOf(nav).clickMenuItem(R.id.action_list_star);  // no favourites: the list hides
        // Switching back to the reservable list must make the list visible again with the same
        // routes.
        shadowOf(nav).clickMenuItem(R.id.action_list_res);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.list).getVisibility());
        assertEquals("1 2 3 8 8101 8129", routeNames(nav));

        RouteEstimateActivity_busReservation screen = openRoute(nav, "1");
        // Tapping only the boarding stop saves it, speaks a phrase that starts with the stop name,
        // and prompts for an alighting stop.
        tapRes(screen, "馬偕醫院");
        assertTrue(spoken().startsWith("馬偕醫院已設定成預約站"));
        assertEquals("上車站設定完成，請選擇下車站完成預約。", resText(screen, "馬偕醫院"));
        // With only a boarding stop set, back does not finish the screen but shows an exit dialog;
        // its cancel_button finishes the screen and leaves no booking.
        screen.onBackPressed();
        idle();
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ReservationDataHolder.getInstance().bookingList.isEmpty());

        // The exit dialog is still there when its screen is recreated (as on a rotation).
        ActivityController<RouteEstimateActivity_busReservation> again = Robolectric.buildActivity(
                RouteEstimateActivity_busReservation.class, screen.getIntent()).create().start().postCreate(null).visible();
        idle();
        // The exit dialog is shown on a resumed screen and then the screen is recreated, so the
        // check passes only if the fragment manager restores the dialog fragment.
        again.resume().get().ShowExitAlertDialogFregment();
        idle();
        again.recreate();
        idle();
        assertTrue(again.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ExitAlertDialogFregment));
    }

    @Test
    public void bookingAtTheBoardingStopReachesAskingBusAndTheMenuCancelsIt() throws Exception {
        RouteEstimateActivity_busReservation screen = openRoute(openReservableList(), "1");
        // farFirst is true, so the service first gets a fix far from the boarding stop and must
        // refuse before the near fix books.
        String extractid = book(screen, "馬偕醫院", "鐵花村", 9206, 9208, true);
        assertEquals(screen.getString(R.string.order_boarding), resText(screen, "馬偕醫院"));
        assertEquals(screen.getString(R.string.order_get_off), resText(screen, "鐵花村"));

        // The delete item is visible only while the route has a booking.
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.delete).isVisible());
        shadowOf(screen).clickMenuItem(R.id.delete);
        idle();
        // Confirming the dialog cancels on the server; waitFor polls /stub/bookings until the
        // extractid is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> booking(extractid) == null);
        assertTrue(ReservationDataHolder.getInstance().bookingList.isEmpty());
        // Stop 9206 gives the key (92, 1, 6), the key book asserted; cancelling must remove that
        // notification.
        assertFalse(NotificationScheduler.hasKey(NotificationItem.getKey(92, 1, 6)));
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.delete).isVisible());
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());  // no bookings left
    }

    @Test
    public void aBookedRouteComesFirstAndItsButtonCancelsIt() throws Exception {
        NavActivity nav = openReservableList();
        RouteEstimateActivity_busReservation screen = openRoute(nav, "3");
        // Route 3's booking uses stops 7404 and 7407: 7404 / 100 = 74 and 7404 % 100 = 4. farFirst
        // is false, so the service starts with a near fix.
        String extractid = book(screen, "岩灣", "鐵花村", 7404, 7407, false);
        screen.finish();
        // Pausing and resuming makes the main page reload, which now puts booked route 3 ahead of
        // route 1.
        navigation.pause().resume();
        idle();
        assertEquals("3 1 2 8 8101 8129", routeNames(nav));

        // a second booking while the first is tracked: the running service takes it, none is started
        RouteEstimateActivity_busReservation second = openRoute(nav, "1");
        tapRes(second, "馬偕醫院");
        tapRes(second, "鐵花村");
        // The service built in book is still running, so the second booking must not start
        // another.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        second.finish();
        navigation.pause().resume();
        idle();
        // Both booked routes now come before the rest, with route 1 ahead of route 3.
        assertEquals("1 3 2 8 8101 8129", routeNames(nav));

        // Index 1 is route 3's row; its content description marks it as booked, and clicking it
        // asks to cancel.
        View booked = rows(nav.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.btn_res);
        assertTrue(booked.getContentDescription().toString().endsWith("點擊取消預約"));
        booked.performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        waitFor(() -> booking(extractid) == null);
        assertEquals("取消預約！", ShadowToast.getTextOfLatestToast());
        // Right after cancelling, the order stays the same while the row's button switches back to
        // its add description.
        assertEquals("1 3 2 8 8101 8129", routeNames(nav));
        assertTrue(rows(nav.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.btn_res).getContentDescription().toString().endsWith("點擊加入可以預約"));
        // The holder drops route 74 asynchronously, hence the wait before checking the
        // notification key (74, 1, 4).
        waitFor(() -> ReservationDataHolder.getInstance().getResDataByRoutId(74) == null);
        assertFalse(NotificationScheduler.hasKey(NotificationItem.getKey(74, 1, 4)));
    }

    /** Taps the two stops, starts the tracking service as Android would and returns the stand-in's extractid. */
    private String book(RouteEstimateActivity_busReservation screen, String up, String down, int upSid, int downSid, boolean farFirst) throws Exception {
        tapRes(screen, up);
        tapRes(screen, down);
        assertTrue(spoken().startsWith("已完成預約"));
        // Stop ids carry the route above the last two digits: 9206 gives route 92 and stop 6,
        // which make up the notification key.
        int routeId = upSid / 100;
        assertNotNull(ReservationDataHolder.getInstance().getResDataByRoutId(routeId));
        assertTrue(NotificationScheduler.hasKey(NotificationItem.getKey(routeId, 1, upSid % 100)));
        // Robolectric records the startService call without running it, so the test builds the
        // service itself from that intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(estimateTimeTracking_res.class.getName(), start.getComponent().getClassName());

        // Without this grant, the service would get no location fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(estimateTimeTracking_res.class, start).create();
        // A fix 2.5 km from the stop must make the service show order_unsuccessful_msg and send
        // nothing to the server.
        if (farFirst) {
            locate(22.79368, 121.12349);  // 臺東火車站, 2.5 km away: the booking is not sent
            service.startCommand(0, 1);
            waitFor(() -> screen.getString(R.string.order_unsuccessful_msg).equals(alert()));
            assertNull(bookingOf(upSid));
        }
        // Reads the boarding stop's coordinates from the app's database so the near fix is placed
        // relative to it.
        Cursor c = WaitBusApplication.db.rawQuery("select latitude, longitude from stop where sid = ?", new String[]{String.valueOf(upSid)});
        c.moveToFirst();
        locate(c.getDouble(0) + 0.001, c.getDouble(1));  // about 110 m from the boarding stop
        c.close();
        // When farFirst is true, the service has already started and takes this fix as a new
        // update.
        if (!farFirst) service.startCommand(0, 1);
        // The service runs in the foreground with this notification text while it tracks.
        assertEquals("背景接收即時路線資訊中", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        // The booking reaches /stub/bookings asynchronously; its fields must match the taps:
        // alighting stop, route and direction 1.
        waitFor(() -> bookingOf(upSid) != null);
        JSONObject sent = bookingOf(upSid);
        assertEquals(downSid, sent.getInt("down_stopid"));
        assertEquals(routeId, sent.getInt("routeno"));
        assertEquals(1, sent.getInt("goback"));
        String extractid = sent.getString("extractid");
        // Done only when the holder has the server's extractid and the boarding row shows
        // order_boarding.
        waitFor(() -> extractid.equals(ReservationDataHolder.getInstance().getResDataByRoutId(routeId).extractId)
                && screen.getString(R.string.order_boarding).equals(resText(screen, up)));
        // Booking must not start the service a second time.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        return extractid;
    }

    private NavActivity openReservableList() throws Exception {
        StubServer.start();
        StubServer.get("/stub/clock?set=10:01");  // a route 92 and route 74 bus left at 10:00
        navigation = Robolectric.buildActivity(NavActivity.class).setup();
        NavActivity nav = navigation.get();
        // Stops are stored in the background; routes 92 and 74 must have theirs before their
        // screens can book.
        waitFor(() -> count("stop where routeId in (92, 74)") > 0);
        // Forgets dialogs from startup, so alert() sees only the hint dialog that the list opens.
        ShadowDialog.reset();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_route_search_res, 0);
        idle();
        return nav;
    }

    private static RouteEstimateActivity_busReservation openRoute(NavActivity nav, String name) throws Exception {
        // Dismisses the hint dialog first if it is still showing.
        if (alert() != null) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = rows(nav.findViewById(R.id.list));
        // Clicks btn_res on the row whose text1 equals name; the started intent is read
        // afterwards.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString().equals(name))
                list.getChildAt(i).findViewById(R.id.btn_res).performClick();
        }
        Intent intent = shadowOf(nav).getNextStartedActivity();
        RouteEstimateActivity_busReservation screen = RouteScreens.show(RouteEstimateActivity_busReservation.class, intent);  // laid out before the first estimate
        // Ready once the resBtn of the stop named 鐵花村, which both tested routes use, is visible,
        // meaning the estimates have filled the rows.
        waitFor(() -> row(screen, "鐵花村").findViewById(R.id.resBtn).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static void tapRes(RouteEstimateActivity_busReservation screen, String stop) {
        View button = row(screen, stop).findViewById(R.id.resBtn);
        // The stop name is the assertion message, so a hidden button reports which stop it was.
        assertEquals(stop, View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    private static String resText(RouteEstimateActivity_busReservation screen, String stop) {
        return ((TextView) row(screen, stop).findViewById(R.id.res_text)).getText().toString();
    }

    /** The row of a stop on the go page. */
    private static View row(RouteEstimateActivity_busReservation screen, String stop) {
        // Takes the first fragment as the go page and lays its list out so every row exists.
        RecyclerView list = rows(screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.stop_name)).getText().toString().equals(stop))
                return list.getChildAt(i);
        }
        // Throws rather than returning null, so a missing stop fails with its name.
        throw new AssertionError("no row " + stop);
    }

    private static String routeNames(NavActivity nav) {
        RecyclerView list = rows(nav.findViewById(R.id.list));
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            names.append(i == 0 ? "" : " ").append(((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText());
        return names.toString();
    }

    /** Lays the list out tall enough to hold every row. */
    private static RecyclerView rows(RecyclerView list) {
        // An exact 8000 px height makes the RecyclerView create a view for every row; a shorter
        // height leaves rows without views, and lookups by index would miss them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static void locate(double lat, double lng) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // the service asks for fixes at most once a second
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Current wall time and elapsed realtime make the fix look fresh, not stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Delivers the fix to registered listeners, and idle() runs what they post.
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** The message of the dialog on top, null when none shows. */
    private static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the AlertDialog's message view; a latest dialog that is no
        // longer showing counts as none.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String spoken() {
        // Reads the last instance created, so it reflects the most recent speaker.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    private static JSONObject bookingOf(int upSid) {
        return find("up_stopid", upSid);
    }

    private static JSONObject booking(String extractid) {
        return find("extractid", extractid);
    }

    private static JSONObject find(String key, Object value) {
        try {
            JSONArray all = new JSONArray(StubServer.get("/stub/bookings"));
            for (int i = 0; i < all.length(); i++)
                if (String.valueOf(value).equals(all.getJSONObject(i).optString(key))) return all.getJSONObject(i);
            return null;
        } catch (Exception e) {
            // Wrapping as AssertionError lets the helper run inside waitFor's lambdas, which
            // cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Each call runs 100 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 100 ms of real time for up to 90 s, idling the looper before each check.
        for (long end = System.nanoTime() + 90_000_000_000L; System.nanoTime() < end; Thread.sleep(100)) {
            idle();
            if (done.getAsBoolean()) return;
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // passes.
        assertTrue("timed out", done.getAsBoolean());
    }
}
