/*
 * Uses ReminderSteps to open route 8101 and set a reminder 5 minutes ahead on the fourth go stop
 * (index 3). It then opens the drawer's reminder list, switches the toolbar into edit mode and
 * swipes the only row away. The test checks that the list and AlarmManager are both empty, then
 * lets the stop's shown minutes pass and checks that no notification was posted.
 */
package drateza.com.busapp.activity.notification;

import static drateza.com.busapp.activity.notification.ReminderSteps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The drawer's reminder list: in edit mode a swipe deletes a reminder, and it no longer fires. */
@RunWith(RobolectricTestRunner.class)
public class ReminderListTest {
    /**
     * A fresh helper per test: start runs before each test, and finish cancels every reminder
     * afterwards.
     */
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
    public void aReminderSwipedAwayPostsNothing() {
        steps.openRoute8101();
        int due = steps.remind(3, 5);
        RecyclerView list = steps.openReminderList();
        Toolbar toolbar = steps.nav.findViewById(R.id.toolbar);
        assertEquals("編輯", toolbar.getMenu().findItem(0).getTitle().toString());
        // Menu item id 0 is the edit item whose title is checked just above.
        toolbar.getMenu().performIdentifierAction(0, 0); // edit: rows can be swiped
        idle(500);
        swipe(list, list.getChildAt(0));
        assertEquals(0, list.getChildCount());
        assertTrue(steps.alarms().isEmpty());

        // Covers the whole wait the stop showed, so any reminder left scheduled would have fired
        // by now.
        idle(due * 60_000L);
        assertTrue(shadowOf(steps.notifications).getAllNotifications().isEmpty());
    }

    private static void swipe(RecyclerView list, View row) {
        // Touches at the row's vertical middle so every event of the gesture stays on this row.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Ten moves, 16 ms of looper time apart, each a tenth of the list's width further right;
        // the drag ends at the full width, where ACTION_UP releases it.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // Gives the swipe's animation and the row's removal time to finish before the counts are
        // checked.
        idle(2_000);
    }
}
