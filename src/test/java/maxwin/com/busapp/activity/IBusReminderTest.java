/*
 * Drives the trip itinerary screen under Robolectric to check departure reminders. Each test opens
 * a guide, loads the scenic spots and adds a trip whose first stop is spot 101. It then opens that
 * trip's itinerary and works the bell on row 0. The bell opens a reminder dialog, and the dialog's
 * ten-minute button stores the reminder and schedules an alarm. The helpers read results from the
 * row's bell icon and from the stored travel-spot row for spot 101, so every assertion depends on
 * that spot being first. The main looper is idled after each tap because the dialog and the
 * database writes run from posted messages.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

/**
 * The tall-screen qualifier keeps the itinerary rows laid out, so the helpers can find the first
 * row's bell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class IBusReminderTest {

    @Test
    public void theBellSetsADepartureReminderTheAlarmPostsItAndTheBellAgainCancelsIt() throws Exception {
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        int id = guide.addTrip("午後", "12:30", 101, 102); // a 24-hour time past noon
        iBusTravelConfirm confirm = guide.openItinerary(0).get();
        RecyclerView list = confirm.findViewById(R.id.list);
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        remindTenMinutesBefore(confirm);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        // The expected departure is 12:30 on the next day, taken as local time and converted to
        // epoch milliseconds.
        long departure = LocalDateTime.of(LocalDate.now().plusDays(1), java.time.LocalTime.of(12, 30))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Moves the trigger from wall-clock time to the elapsed-realtime base the alarm uses. For
        // example, if departure is 5,000,000 ms from now, the alarm should fire at elapsedRealtime
        // + 5,000,000 − 600,000.
        long expected = SystemClock.elapsedRealtime() + departure - 10 * 60_000 - System.currentTimeMillis();
        // A one-minute tolerance covers the clock drift between scheduling and this computation.
        assertEquals(expected, set.get(0).getTriggerAtMs(), 60_000);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 分後提醒!"));
        // notification_time holds the chosen minutes; the cancel step below shows that 0 means no
        // reminder.
        assertEquals(10, reminder(id));
        // A set reminder swaps the bell to its highlighted drawable. The cancel step below swaps
        // it back.
        assertEquals(R.drawable.ic_tones_2_h, shadowOf(bell(list).getDrawable()).getCreatedFromResId());

        // Tapping a bell that already has a reminder cancels it instead of reopening the dialog.
        // The stored minutes drop to 0, the alarm is removed and the icon reverts.
        bell(list).performClick(); // the bell again cancels it
        IBusGuide.idle();
        assertEquals(0, reminder(id));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.ic_tones_2, shadowOf(bell(list).getDrawable()).getCreatedFromResId());

        // Sets the reminder again so the alarm can be fired directly rather than waited for.
        remindTenMinutesBefore(confirm);
        // Firing the scheduled alarm must post exactly one notification that names the first spot,
        // and must clear the stored reminder.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        IBusGuide.idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("預計10分鐘後抵達" + IBusGuide.spot(101).name + "，請預先至站牌等候上車",
                shadowOf(posted.get(0)).getContentText().toString());
        assertEquals(0, reminder(id));
    }

    @Test
    public void theReminderDialogOutlivesARotation() throws Exception {
        // Opens the reminder dialog, recreates the activity as a rotation would, then looks the
        // dialog up by tag in the new activity's fragment manager. Its button must still write the
        // reminder to the same trip.
        IBusGuide guide = IBusGuide.open();
        IBusGuide.loadScenicSpots();
        int id = guide.addTrip("轉向", "12:30", 101, 102);
        ActivityController<iBusTravelConfirm> confirm = guide.openItinerary(0);
        bell(confirm.get().findViewById(R.id.list)).performClick();
        IBusGuide.idle();
        confirm.recreate();
        IBusGuide.idle();

        ((iBusNotificationDialogFregment) confirm.get().getSupportFragmentManager().findFragmentByTag(iBusNotificationDialogFregment.TAG))
                .getView().findViewById(R.id.btn10).performClick();
        IBusGuide.idle();
        assertEquals(10, reminder(id));
    }

    /**
     * Taps the bell, then the dialog's ten-minute button. Idling after each tap lets the dialog
     * attach before it is looked up, and lets the write land before the caller asserts.
     */
    private static void remindTenMinutesBefore(iBusTravelConfirm confirm) {
        bell(confirm.findViewById(R.id.list)).performClick();
        IBusGuide.idle();
        iBusNotificationDialogFregment dialog = (iBusNotificationDialogFregment) confirm.getSupportFragmentManager()
                .findFragmentByTag(iBusNotificationDialogFregment.TAG);
        dialog.getView().findViewById(R.id.btn10).performClick();
        IBusGuide.idle();
    }

    /**
     * Returns the bell button of the first itinerary row.
     */
    private static ImageButton bell(RecyclerView list) {
        return (ImageButton) IBusGuide.row(list, 0, R.id.notificatinBtn);
    }

    /**
     * Reads the reminder minutes stored for spot 101 in the given trip; every test here puts that
     * spot first.
     */
    private static int reminder(int travelId) {
        return TravelScenicDataItem.getScenicsByID(WaitBusApplication.db, travelId, 101).notification_time;
    }
}
