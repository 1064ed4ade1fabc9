/*
 * Robolectric tests of arrival reminders on route 8101, driven by ReminderSteps, which is started
 * before each test and finished after it. In the first test, a reminder set on a stop schedules
 * one alarm, appears in the reminder list, posts a notification when the clock reaches it and
 * leaves the list a minute later. Tapping that notification opens the route at the same stop. The
 * second test cancels a reminder from the stop's popup, then checks that two reminders fire in
 * time order, each opening its own stop.
 */
package drateza.com.busapp.activity.notification;

import static drateza.com.busapp.activity.notification.ReminderSteps.idle;
import static drateza.com.busapp.activity.notification.ReminderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

/** Set a reminder from a stop's popup, let its alarm fire, see the notification and the list. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalReminderTest {
    private final ReminderSteps steps = new ReminderSteps();

    @Before
    public void setUp() throws Exception {
        steps.start();
    }

    @After
    public void tearDown() throws Exception {
        steps.finish();
    }

    @Test
    public void aReminderFiresItsNotificationWhichOpensTheStop() throws Exception {
        steps.openRoute8101();
        // remind(stop, lead) returns the stop's estimate in minutes, and the alarm must trigger
        // lead minutes earlier, within 2 s: due 12 with lead 5 gives 7 minutes.
        int due = steps.remind(3, 5);
        assertEquals(1, steps.alarms().size());
        assertEquals((due - 5) * 60_000L, steps.alarms().get(0).getTriggerAtMs() - SystemClock.elapsedRealtime(), 2_000);

        RecyclerView list = steps.openReminderList();
        assertEquals(1, list.getChildCount());
        assertEquals("8101 - 往 加路蘭", text(list.getChildAt(0), R.id.stop_name));
        assertEquals("(提前 5 分鐘提醒)臺東森林公園", text(list.getChildAt(0), R.id.stops));
        // The estimate may tick down one minute between setting and listing, so both due and due -
        // 1 are accepted.
        assertTrue(text(list.getChildAt(0), R.id.estimate_time).matches("約(" + due + "|" + (due - 1) + ")分"));

        // The clock is advanced one second past the trigger time, so the alarm has fired.
        idle((due - 5) * 60_000L + 1_000);
        Notification posted = steps.onlyNotification();
        assertEquals("8101 往 加路蘭", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("公車即將抵達臺東森林公園", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("idLove", posted.getChannelId());
        assertNotNull(steps.notifications.getNotificationChannel("idLove"));
        idle(61_000);
        assertEquals(0, list.getChildCount());

        // The intent the notification opens must carry route id 212, page 0 and item 3, the stop
        // the reminder was set on.
        Intent opened = steps.tap(posted);
        assertEquals(212, opened.getIntExtra("routeId", 0));
        assertEquals(0, opened.getIntExtra("selectedPage", -1));
        assertEquals(3, opened.getIntExtra("selectedItem", -1));
        ActivityController<RouteEstimateActivity> screen = Robolectric.buildActivity(RouteEstimateActivity.class, opened).setup();
        assertEquals("8101", screen.get().getSupportActionBar().getTitle().toString());
        assertEquals(0, ((ViewPager) screen.get().findViewById(R.id.pager)).getCurrentItem());
        // The opened screen is taken down through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void theSameStopOffersCancelAndEachNotificationOpensItsOwnStop() throws Exception {
        steps.openRoute8101();
        steps.remind(3, 5);
        // A stop that already has a reminder offers cancel in its popup, and clicking it removes
        // the alarm after a short idle.
        TextView label = steps.tapStop(3).getDialog().findViewById(R.id.arrivalNotifyLabel);
        assertEquals("取消到站提醒", label.getText().toString());
        label.performClick();
        idle(500);
        assertTrue(steps.alarms().isEmpty());

        int due = steps.remind(3, 5);
        int dueEarlier = steps.remind(2, 3); // 海濱公園: set last, fires first
        assertEquals(2, steps.alarms().size());
        // Runs to just past the earlier trigger, so the notification found is the earlier
        // reminder's, which opens stop 2.
        idle((dueEarlier - 3) * 60_000L + 1_000);
        assertEquals(2, steps.tap(steps.onlyNotification()).getIntExtra("selectedItem", -1));
        // The clock is then advanced by the later reminder's own offset, which brings it past the
        // later trigger, and the notification now found opens stop 3.
        idle((due - 5) * 60_000L);
        assertEquals(3, steps.tap(steps.onlyNotification()).getIntExtra("selectedItem", -1));
    }
}
