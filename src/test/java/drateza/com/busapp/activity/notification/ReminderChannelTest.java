/*
 * Drives the real NavActivity against the stub server: it waits for route 212's go-direction stops
 * to load, sets the server clock to 10:01, and reads the estimates the server gives. It then
 * schedules two friendly reminders through NotificationScheduler, cancels one, and adds one
 * tourist-guide reminder. With ShadowAlarmManager auto-scheduling, advancing the main looper fires
 * each alarm once its time passes. Each phase checks the one posted notification's text and its
 * "idLove" channel. The opens helper follows a reminder's alarm intent to the list row its
 * notification opens, and only requires exactly one posted notification.
 */
package drateza.com.busapp.activity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.List;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.TravelScenicData;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

/** Friendly-mode and tourist-guide reminders are posted on the channel the app creates ("idLove"). */
@RunWith(RobolectricTestRunner.class)
public class ReminderChannelTest {

    @After
    public void tearDown() throws Exception {
        // The server process outlives a single test, so its clock is put back to keep the 10:01
        // setting out of later tests.
        StubServer.get("/stub/clock?set=reset");
    }

    @Test
    public void friendlyAndTouristGuideRemindersPostOnTheAppsChannel() throws Exception {
        StubServer.start();
        // With auto-scheduling the shadow AlarmManager delivers each alarm when the looper's clock
        // passes its trigger time, so the idleFor calls below are what post the notifications.
        ShadowAlarmManager.setAutoSchedule(true);
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) nav.getSystemService(Context.NOTIFICATION_SERVICE);
        // The base data loads on a worker thread. This polls up to 300 times, each time 100 ms of
        // looper time plus 20 ms of real sleep, until direction 1 of route 212 has stops. If the
        // data never arrives, the get(3) below throws.
        for (int i = 0; i < 300 && NearestStopDataItem.searchRoute(WaitBusApplication.db, 212, 1).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Pins the server time so the estimates fetched below, and so the reminder times, are the
        // same on every run.
        StubServer.get("/stub/clock?set=10:01");
        // route 8101's fourth stop (臺東森林公園), with the estimate the stand-in gives for it now
        NearestStopDataItem stop = NearestStopDataItem.searchRoute(WaitBusApplication.db, 212, 1).get(3);
        // Fetches the same estimates the app would see; the JVM's proxy settings route this host
        // to the stub server.
        String answer = new OkHttpClient().newCall(new Request.Builder()
                .url("http://citybus.taichung.gov.tw/xml4app/GetEstimateTime.json?routeids=212").build()).execute().body().string();
        // The parsed result is keyed by direction; get(1) is the go direction, a map from seqNo to
        // that stop's estimate.
        var go = EstimateTimeData.parseByRule(new JSONObject(answer).getJSONArray("212")).get(1);
        // The stop carries this estimate so the reminder and the later idle span use the same
        // minutes.
        stop.estimateTimeData = go.get(stop.seqNo);

        NotificationScheduler.friendlyAddNotification(stop, stop.estimateTimeData, 3, nav, "");
        // a second friendly reminder, for the stop before: each notification opens its own stop
        NearestStopDataItem before = NearestStopDataItem.searchRoute(WaitBusApplication.db, 212, 1).get(2);
        NotificationScheduler.friendlyAddNotification(before, go.get(before.seqNo), 3, nav, "");
        // opens returns the selectedItem extra, a 0-based list row, while seqNo counts from 1. For
        // example, seqNo 4 opens row 3.
        assertEquals(stop.seqNo - 1, opens(nav, stop));
        assertEquals(before.seqNo - 1, opens(nav, before));
        // Removes the second reminder so that only one friendly notification can post later;
        // only() fails on two.
        NotificationScheduler.cancelNotification(212, 1, before.seqNo, nav);
        // Creates the table the guide's insert writes to.
        WaitBusApplication.db.execSQL(TravelScenicDataItem.SQL); // the tourist guide's table
        TravelScenicDataItem.insert(WaitBusApplication.db, new TravelScenicData(7, 8, 1, "10:30", 600, null, null));
        // The guide reminder posts after 60 000 ms. Its key starts with the same 7 and 8 as the
        // row inserted above.
        NotificationScheduler.addNotification_ibus("7/8/森林公園", 60_000, nav, "智慧公車導遊", "預計5分鐘後抵達森林公園");

        // 61 seconds passes the guide's one-minute delay, so its notification must be the single
        // one posted by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Notification guide = only(notifications);
        assertEquals("智慧公車導遊", guide.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("idLove", guide.getChannelId());
        assertNotNull(notifications.getNotificationChannel("idLove"));

        // Advances by the stop's remaining minutes, so the friendly reminder's alarm fires within
        // this span; only() again requires a single posted notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(stop.estimateTimeData.getDiffMinute()));
        Notification friendly = only(notifications);
        // The expected text is built from the estimate's value and the stop's name.
        assertEquals("約" + stop.estimateTimeData.getValue() + "分抵達臺東森林公園", friendly.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("idLove", friendly.getChannelId());
    }

    /** The stop row that the notification of the stop's reminder opens. */
    private static int opens(NavActivity nav, NearestStopDataItem stop) {
        // Searches every alarm still scheduled for the broadcast whose SEQ extra equals the stop's
        // seqNo; a missing extra reads as 0.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) nav.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getIntExtra("SEQ", 0) == stop.seqNo) {
                // The broadcast carries the Notification itself. Its content intent may hold
                // several intents, and the last one is the screen shown, whose selectedItem extra
                // is the row; -1 means the extra is absent.
                Intent[] opened = shadowOf(((Notification) fired.getParcelableExtra("notification")).contentIntent).getSavedIntents();
                return opened[opened.length - 1].getIntExtra("selectedItem", -1);
            }
        }
        // Reached only when no scheduled alarm names this stop.
        throw new AssertionError("no reminder for stop " + stop.seqNo);
    }

    private static Notification only(NotificationManager notifications) {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }
}
