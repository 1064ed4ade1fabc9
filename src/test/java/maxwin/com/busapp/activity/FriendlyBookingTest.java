/*
 * Tests the friendly version on route 92 against a stub server whose clock is set. Covered are
 * starred-route search, choosing boarding and get-off stops in a dialog, and the two reminder
 * alarms and tracking service that a full booking starts. Also covered are cancelling and the
 * buttons the dialog offers. The shared FriendlyDataHolder and the stub clock outlive one test, so
 * @Before clears the holder and sets 08:00, and @After clears it again, destroys any service built
 * here and resets the clock. The tall-screen qualifier gives room for many rows, since row() only
 * searches laid-out children.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.RouteDataItem;

/** The friendly version: starred-route search, boarding/get-off booking with reminders, tracking. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1200dp")
public class FriendlyBookingTest {
    private NavActivity nav;
    /**
     * Kept so a test can pause and resume the estimate screen built in openFirstRoute.
     */
    private ActivityController<FriendlyRouteEstimateActivity> controller;
    private FriendlyRouteEstimateActivity est;
    /**
     * Built by deliverServiceIntents when the app asks for the service; null while none is
     * running.
     */
    private ServiceController<estimateTimeTracking> tracking;
    /**
     * Grows with every delivered start, so each startCommand gets a new start id.
     */
    private int startId;

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        // route 1's 08:00 bus is 6 min before 康樂 and 21 before 鐵花村, where the 07:40 bus is due
        StubServer.get("/stub/clock?set=08:00");
        FriendlyDataHolder.getInstance().cleanStatus();
        nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        // The app is ready once its database holds stops.
        waitFor(() -> DatabaseUtils.queryNumEntries(WaitBusApplication.db, "stop") > 0);
    }

    @After
    public void cleanUp() throws Exception {
        FriendlyDataHolder.getInstance().cleanStatus();
        // Destroying the service before the next test keeps its threads from leaking into later
        // thread counts.
        if (tracking != null) tracking.destroy();
        StubServer.get("/stub/clock?set=reset");
    }

    @Test
    public void theSearchOpensOnTheStarredRoutesAndARouteOpensItsTwoDirections() {
        star(92);
        star(212);
        RecyclerView list = openFriendlySearch();
        // Both starred routes must be listed, as "1" (route 92) then "8101" (route 212). Tapping
        // 8101's star must clear its flag in the database.
        assertEquals(2, list.getChildCount());
        assertEquals("1", text(list.getChildAt(0), R.id.text1));
        assertEquals("8101", text(list.getChildAt(1), R.id.text1));
        View star = list.getChildAt(1).findViewById(R.id.star);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        assertFalse(RouteDataItem.searchNormalRoute_equal(WaitBusApplication.db, 212).star);

        // After 212 is unstarred, the first listed route is 92; at 08:00 康樂's estimate must read 3
        // to 6 minutes.
        RecyclerView stops = openFirstRoute(false);
        assertEquals(92, est.getIntent().getIntExtra("routeId", 0));
        ViewPager pager = est.findViewById(R.id.pager);
        assertEquals("往臺東轉運站", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("往臺東火車站", pager.getAdapter().getPageTitle(1).toString());
        assertTrue(text(row(stops, "康樂"), R.id.estimate_time).matches("[3-6]分"));
    }

    @Test
    public void aBookingSetsBothRemindersAndStartsTheTrackingAndTheMenuCancelsIt() {
        RecyclerView stops = openRoute92(false);
        choose(stops, "康樂", R.id.boarding);
        // A boarding stop alone sets no booking and no alarm; both stops are required.
        assertFalse(FriendlyDataHolder.getInstance().getBookingStatus());
        assertTrue(alarms().isEmpty());

        choose(stops, "鐵花村", R.id.get_off);
        assertTrue(FriendlyDataHolder.getInstance().getBookingStatus());
        assertEquals(est.getString(R.string.friendly_routeestimate_boardingStop), text(row(stops, "康樂"), R.id.stopBooking));
        assertEquals(est.getString(R.string.friendly_routeestimate_getOffStop), text(row(stops, "鐵花村"), R.id.stopBooking));
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The reminders are told apart by their SEQ extra on route 92: 3 for the boarding stop and
        // 8 for the get-off stop.
        ScheduledAlarm boarding = alarmAt(alarms, 3), getOff = alarmAt(alarms, 8);
        // the get-off reminder follows the boarded 08:00 bus (21 min away), not the 07:40 one (1 min)
        long later = getOff.getTriggerAtMs() - boarding.getTriggerAtMs();
        assertTrue("get-off " + later + " ms after boarding", later >= 14 * 60000L);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(estimateTimeTracking.class.getName(), service.getComponent().getClassName());

        // Cancelling from the menu must clear the booking and both alarms, stop the same service,
        // hide the booking label and re-enable every row.
        shadowOf(est).clickMenuItem(R.id.cancel_appointment);
        idle();
        assertFalse(FriendlyDataHolder.getInstance().getBookingStatus());
        assertTrue(alarms().isEmpty());
        assertEquals(service.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
        assertEquals(View.GONE, row(stops, "康樂").findViewById(R.id.stopBooking).getVisibility());
        for (int i = 0; i < stops.getChildCount(); i++) {
            assertTrue("row " + i + " can be tapped again", stops.getChildAt(i).isEnabled());
        }
    }

    @Test
    public void theDialogOffersWhatFitsTheBookingAndRebookingKeepsOneTrackingThread() {
        RecyclerView stops = openRoute92(false);
        choose(stops, "康樂", R.id.boarding);
        choose(stops, "鐵花村", R.id.get_off);
        // Runs the tracking service for this booking, so that rebooking can later be checked
        // against its threads.
        deliverServiceIntents();

        // before the boarding stop only boarding is offered, after the get-off stop only get-off
        assertOffers(stops, "臺東火車站", true, false);
        assertOffers(stops, "臺東轉運站", false, true);
        assertOffers(stops, "馬蘭", true, true);

        // Moving the get-off stop to 臺東轉運站 replaces the earlier one; alarmAt throws unless the
        // reminders for SEQ 3 and 9 exist.
        choose(stops, "臺東轉運站", R.id.get_off);
        assertEquals("臺東轉運站", FriendlyDataHolder.getInstance().getGetOffStopDataItem().name);
        alarmAt(alarms(), 3);
        alarmAt(alarms(), 9);
        deliverServiceIntents();
        // After the new intents are delivered, exactly one thread may be running
        // estimateTimeTracking's nested classes.
        waitFor(() -> trackingThreads() == 1);
    }

    @Test
    public void theStopDialogRecreatedByTheFrameworkKeepsItsStop() {
        RecyclerView stops = openRoute92(false);
        row(stops, "康樂").performClick();
        idle();
        FragmentManager fm = est.getSupportFragmentManager();
        // Copies the open stop dialog as the framework would after recreation: its saved state and
        // target fragment go to a fresh instance. The original is dismissed and the copy shown;
        // the copy must keep the title and still book 康樂.
        Fragment shown = fm.findFragmentByTag("");
        String title = text(shown.getView(), R.id.sdl_title);
        FriendlyAppointmentDialogFragment again = new FriendlyAppointmentDialogFragment();
        again.setInitialSavedState(fm.saveFragmentInstanceState(shown));
        again.setTargetFragment(shown.getTargetFragment(), 0);
        ((FriendlyAppointmentDialogFragment) shown).dismiss();
        again.show(fm, "again");
        idle();
        assertEquals(title, text(again.getView(), R.id.sdl_title));
        again.getView().findViewById(R.id.boarding).performClick();
        idle();
        assertEquals("康樂", FriendlyDataHolder.getInstance().getBoardingStopDataItem().name);
    }

    @Test
    public void aBookingOnTheOtherDirectionIsFirstOfferedForCancelling() {
        RecyclerView stops = openRoute92(false);
        choose(stops, "康樂", R.id.boarding);
        choose(stops, "鐵花村", R.id.get_off);

        ((ViewPager) est.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        assertTrue(FriendlyDataHolder.getInstance().getBookingStatus());
        RecyclerView back = stopList(2);
        row(back, "馬蘭").performClick();
        idle();
        View alert = dialogView(FriendlyAlertDialogFregment.class);
        assertEquals("康樂", text(alert, R.id.boarding));
        assertEquals("鐵花村", text(alert, R.id.get_off));
        // Cancelling from the alert clears the booking and its alarms, so the next tap on 馬蘭 opens
        // the normal stop dialog.
        alert.findViewById(R.id.cancel_button).performClick();
        idle();
        assertFalse(FriendlyDataHolder.getInstance().getBookingStatus());
        assertTrue(alarms().isEmpty());

        row(back, "馬蘭").performClick();
        idle();
        assertNotNull(dialogView(FriendlyAppointmentDialogFragment.class));
    }

    @Test
    public void bookingWithoutALiveMinuteCountNeitherCrashesNorLosesTheBooking() throws Exception {
        // before the first bus: both stops show a timetable time (Value null)
        StubServer.get("/stub/clock?set=05:50");
        // At 05:50 no bus is running yet, so rows show timetable times such as 06:06 instead of
        // minute counts.
        RecyclerView stops = openRoute92(true);
        assertEquals("06:06", text(row(stops, "康樂"), R.id.estimate_time));
        // a failed download leaves the rows tappable, without an estimate
        est.invalidateEstimateData();
        idle();
        choose(stops, "康樂", R.id.boarding);
        choose(stops, "鐵花村", R.id.get_off);
        assertTrue(FriendlyDataHolder.getInstance().getBookingStatus());
        assertEquals(estimateTimeTracking.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        shadowOf(est).clickMenuItem(R.id.cancel_appointment);
        // After cancelling, pause and resume make the screen reload its data; 鐵花村 showing 06:21
        // marks the reload. Rebooking must then set both alarms.
        controller.pause().resume();
        waitFor(() -> text(row(stops, "鐵花村"), R.id.estimate_time).equals("06:21"));
        choose(stops, "康樂", R.id.boarding);
        choose(stops, "鐵花村", R.id.get_off);
        assertEquals(2, alarms().size());
    }

    // ------------------------------------------------------------------------------- helpers

    private void star(int routeId) {
        // Sets star and saves it for every route returned by search whose id matches, just as the
        // classic search's star button does.
        for (RouteDataItem route : RouteDataItem.search(WaitBusApplication.db, null)) {
            if (route.routeId == routeId) {
                route.star = true; // as the classic search's star button does
                route.update(WaitBusApplication.db);
            }
        }
    }

    private RecyclerView openFriendlySearch() {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_friendly_version, 0);
        idle();
        return nav.findViewById(R.id.list);
    }

    private RecyclerView openRoute92(boolean downloadFailsFirst) {
        star(92);
        openFriendlySearch();
        return openFirstRoute(downloadFailsFirst);
    }

    /** The first starred route's screen, its go direction with the estimates in. */
    private RecyclerView openFirstRoute(boolean downloadFailsFirst) {
        ((RecyclerView) nav.findViewById(R.id.list)).getChildAt(0).performClick();
        // The lifecycle is stepped by hand so invalidateEstimateData can run after create but
        // before the pager builds its pages. The wait ends when 鐵花村 no longer shows the loading
        // text.
        controller = Robolectric.buildActivity(FriendlyRouteEstimateActivity.class, shadowOf(nav).getNextStartedActivity())
                .create().start().postCreate(null);
        est = controller.get();
        if (downloadFailsFirst) {
            est.invalidateEstimateData(); // before the pager has built its pages
        }
        controller.visible().resume(); // as on a phone, the pages are laid out before the first answer
        RecyclerView stops = stopList(1);
        waitFor(() -> !text(row(stops, "鐵花村"), R.id.estimate_time).equals(est.getString(R.string.estimateTimeData_loading)));
        return stops;
    }

    private RecyclerView stopList(int goBack) {
        // Finds the page fragment for a direction, 1 for go and 2 for back, and fails if that page
        // has not been built.
        for (Fragment f : est.getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendlyRouteEstimateFragment && ((FriendlyRouteEstimateFragment) f).goBack == goBack) {
                return ((FriendlyRouteEstimateFragment) f).recyclerView;
            }
        }
        throw new AssertionError("no list for " + goBack);
    }

    private static View row(RecyclerView list, String stop) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by stop name among laid-out children only, so an off-screen stop is reported
            // as missing.
            if (text(list.getChildAt(i), R.id.stop_name).equals(stop)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + stop);
    }

    private void choose(RecyclerView stops, String stop, int button) {
        row(stops, stop).performClick();
        idle();
        // Taps the stop row, then taps the given button in the stop dialog that opens; an idle
        // after each tap lets the dialog show and the booking apply.
        dialogView(FriendlyAppointmentDialogFragment.class).findViewById(button).performClick();
        idle();
    }

    private void assertOffers(RecyclerView stops, String stop, boolean boarding, boolean getOff) {
        row(stops, stop).performClick();
        idle();
        View dialog = dialogView(FriendlyAppointmentDialogFragment.class);
        // Checks which buttons the open dialog offers, then closes it with its cancel button so
        // the next tap opens a fresh dialog.
        assertEquals(stop + " boarding", boarding, dialog.findViewById(R.id.boarding).hasOnClickListeners());
        assertEquals(stop + " get off", getOff, dialog.findViewById(R.id.get_off).hasOnClickListeners());
        dialog.findViewById(R.id.cancel_button).performClick();
        idle();
    }

    private View dialogView(Class<? extends Fragment> type) {
        for (Fragment f : est.getSupportFragmentManager().getFragments()) {
            // Only an instance that is added and not being removed counts, so a dialog just
            // dismissed is skipped. Null is returned when none is open.
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return f.getView();
        }
        return null;
    }

    private static List<ScheduledAlarm> alarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms();
    }

    private static ScheduledAlarm alarmAt(List<ScheduledAlarm> alarms, int seq) {
        for (ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Matches on the ROUTE_ID and SEQ extras of the intent saved in the alarm's
            // PendingIntent.
            if (intent.getIntExtra("ROUTE_ID", 0) == 92 && intent.getIntExtra("SEQ", 0) == seq) return alarm;
        }
        throw new AssertionError("no reminder for stop " + seq);
    }

    /** Starts and stops the tracking service as Android would for the intents the app sent. */
    private void deliverServiceIntents() {
        // Robolectric only records service intents, so they are applied here in the order Android
        // would. Each recorded stop destroys the current instance; then each start builds an
        // instance only if none exists and calls startCommand with a rising id, reusing one
        // running service.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStoppedService() != null) {
            if (tracking != null) tracking.destroy();
            tracking = null;
        }
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (tracking == null) tracking = Robolectric.buildService(estimateTimeTracking.class, intent).create();
            tracking.startCommand(0, ++startId);
        }
    }

    /**
     * Counts live threads with a frame in any nested or anonymous class of estimateTimeTracking.
     */
    private static long trackingThreads() {
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(estimateTimeTracking.class.getName() + "$"))).count();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls against a 20 s wall-clock deadline. The condition is checked before the first idle, so
     * one that already holds returns at once; an interrupted sleep becomes an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
