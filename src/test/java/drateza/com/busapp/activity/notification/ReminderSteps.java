/*
 * Bundles a user's steps for reminder tests and holds the activity, its NotificationManager and
 * the route screen's controller between calls. start must run first: it starts the stub server,
 * turns on alarm auto-scheduling, waits for route 212's stops to load and pins the clock to 10:01.
 * finish undoes that: it resets the clock, tears down the route screen and cancels every reminder.
 * openRoute8101 must run before tapStop, remind or goStops, since these read the route screen.
 * idle advances the main looper and, for short spans, also sleeps in real time.
 */
package drateza.com.busapp.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.RouteEstimateActivity_busReservation;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateDialogFragment;
import maxwin.com.busapp.database.data.NearestStopDataItem;

/**
 * A user's steps with arrival reminders: route 8101 (id 212) from the drawer's route search, a
 * stop's popup and its lead times, the drawer's reminder list. The stand-in's clock is set to
 * 10:01, so the go direction's third and fourth stops are due in about 6 and 10 minutes.
 */
final class ReminderSteps {
    /**
     * Package-private so the tests can find views and services through it.
     */
    NavActivity nav;
    NotificationManager notifications;
    /**
     * Null until openRoute8101 runs; finish checks for null before tearing it down.
     */
    private ActivityController<RouteEstimateActivity_busReservation> route;

    void start() throws Exception {
        StubServer.start();
        ShadowAlarmManager.setAutoSchedule(true); // alarms fire as the clock passes them
        nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        notifications = (NotificationManager) nav.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 300 rounds of 100 ms while the base data loads on a worker thread.
        for (int i = 0; i < 300 && NearestStopDataItem.searchRoute(WaitBusApplication.db, 212, 1).isEmpty(); i++) {
            idle(100);
        }
        StubServer.get("/stub/clock?set=10:01");
    }

    void finish() throws Exception {
        StubServer.get("/stub/clock?set=reset");
        if (route != null) {
            route.pause().stop().destroy(); // stops its estimate polling thread
        }
        NotificationScheduler.cancelAllNotification(nav); // the registry is static
    }

    RouteEstimateActivity_busReservation openRoute8101() {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_route_search, 0);
        idle(500);
        // Types 8, 1, 0, 1 on the route search keypad.
        for (int key : new int[]{R.id.btn8, R.id.btn1, R.id.btn0, R.id.btn1}) {
            nav.findViewById(key).performClick();
        }
        idle(500);
        ((RecyclerView) nav.findViewById(R.id.list)).getChildAt(0).performClick();
        // Builds the screen from the intent NavActivity tried to start, since Robolectric only
        // records started activities.
        route = Robolectric.buildActivity(RouteEstimateActivity_busReservation.class, shadowOf(nav).getNextStartedActivity()).setup();
        // Polls up to 600 × 100 ms until the fourth go row shows a minute count ending in 分. Other
        // states, such as a scheduled time, never end that way.
        for (int i = 0; i < 600 && !text(goStops().getChildAt(3), R.id.estimate_time).endsWith("分"); i++) {
            idle(100);
        }
        return route.get();
    }

    private RecyclerView goStops() {
        // The pager's second child holds the go direction's stop list.
        return ((ViewGroup) route.get().findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.list);
    }

    DialogFragment tapStop(int index) {
        goStops().getChildAt(index).performClick();
        idle(500);
        // The popup is looked up by its tag; the result is null if the tap showed none.
        return (DialogFragment) route.get().getSupportFragmentManager().findFragmentByTag(RouteEstimateDialogFragment.TAG);
    }

    /** Sets a reminder on the go stop at index, the given minutes ahead; returns the minutes the stop showed. */
    int remind(int index, int minutesAhead) {
        // Read before tapping, so the returned minutes are the ones shown when the reminder was
        // set.
        String shown = text(goStops().getChildAt(index), R.id.estimate_time);
        DialogFragment popup = tapStop(index);
        popup.getDialog().findViewById(R.id.arrivalNotifyLabel).performClick();
        idle(200);
        ViewGroup choices = popup.getDialog().findViewById(R.id.layout);
        for (int i = 0; i < choices.getChildCount(); i++) {
            // Clicks the choice whose label carries minutesAhead. If no label matches, nothing is
            // clicked and no reminder is set.
            if (((TextView) choices.getChildAt(i)).getText().toString().equals("到站前 " + minutesAhead + " 分鐘提醒")) {
                choices.getChildAt(i).performClick();
            }
        }
        idle(500);
        // For example "10分" gives 10; a row showing anything other than a minute count throws
        // NumberFormatException.
        return Integer.parseInt(shown.replace("分", ""));
    }

    RecyclerView openReminderList() {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notification, 0);
        idle(500);
        // The reminder list lives inside the fragment2 container.
        return nav.findViewById(R.id.fragment2).findViewById(R.id.list);
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The alarms AlarmManager still holds, one for each reminder not yet fired or cancelled.
        return shadowOf((AlarmManager) nav.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    Notification onlyNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Sends the notification's content intent and returns the route estimate screen it starts. */
    Intent tap(Notification notification) throws Exception {
        // Drains every activity started after the send and returns the first
        // RouteEstimateActivity; if none is found, the test fails.
        notification.contentIntent.send();
        idle(100);
        Intent started;
        while ((started = shadowOf(nav.getApplication()).getNextStartedActivity()) != null) {
            if (RouteEstimateActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        throw new AssertionError("no route estimate screen started");
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the main looper for the given time; short spans also give worker threads real time. */
    static void idle(long millis) {
        // Long spans run as one idleFor without sleeping, so ten simulated minutes cost no real
        // time. Shorter spans run in 100 ms steps with 20 ms of real sleep each, rounded up:
        // idle(150) runs two steps, 200 ms of looper time.
        if (millis > 5_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            return;
        }
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
