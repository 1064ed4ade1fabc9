/*
 * Tests the feedback form reached from the drawer. A complete form must reach the stub server,
 * which records submissions, and the app must return to the main page with a success toast. A form
 * with an empty field must show a warning and send nothing. submit fills the four fields and taps
 * the toolbar's submit item; find looks up a recorded submission by name in the JSON array
 * returned by /stub/feedback.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import maxwin.com.busapp.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    @Test
    public void aFilledFormReachesTheStandInAndReturnsToTheMainPage() throws Exception {
        StubServer.start();
        NavActivity activity = openFeedback();
        submit(activity, "王小明", "男", "0912345678", "8101路班次可以再多一些");

        JSONObject sent = null;
        // Polls for up to 15 s of real time: each pass idles the looper 100 ms and re-reads the
        // recorded submissions, and the loop's update step sleeps 50 ms.
        for (long end = System.nanoTime() + 15_000_000_000L; sent == null && System.nanoTime() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sent = find(new JSONArray(StubServer.get("/stub/feedback")), "王小明");
        }
        assertNotNull("the form did not reach the stand-in", sent);
        assertEquals("男", sent.getString("sex"));
        assertEquals("0912345678", sent.getString("phone"));
        assertEquals("8101路班次可以再多一些", sent.getString("text"));
        // modifytime must be today's date in yyyy-MM-dd form in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.getString("modifytime"));

        // A second poll with the same limits waits for the success toast.
        for (long end = System.nanoTime() + 15_000_000_000L; !"提交成功!".equals(ShadowToast.getTextOfLatestToast())
                && System.nanoTime() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        // Returning to the main page means a MainPage fragment exists and the toolbar shows the
        // main page title.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MainPage"));
        assertEquals(activity.getString(R.string.action_bar_title_main_page),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aFormWithAnEmptyFieldIsNotSent() throws Exception {
        StubServer.start();
        NavActivity activity = openFeedback();
        submit(activity, "陳大華", "女", "", "候車亭需要遮雨棚");

        // The empty phone field must be rejected with this toast.
        assertEquals("尚有空的欄位尚未填寫", ShadowToast.getTextOfLatestToast());
        // About one second of looper time and half a second of real time pass, so that any
        // submission would have reached the stub before its absence is checked.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(find(new JSONArray(StubServer.get("/stub/feedback")), "陳大華") != null);
        assertTrue(activity.getFragmentManager().findFragmentByTag("feedback").isVisible());
    }

    private static NavActivity openFeedback() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_feedback, 0);
        // Idling runs the fragment transaction started by the drawer item, so the form views exist
        // when openFeedback returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Fills the form and taps the toolbar's submit item. */
    private static void submit(NavActivity activity, String name, String sex, String phone, String text) {
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.sex)).setText(sex);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((TextView) activity.findViewById(R.id.text)).setText(text);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // performIdentifierAction must report the submit item as found and performed.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.submit, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject find(JSONArray feedbacks, String name) throws Exception {
        for (int i = 0; i < feedbacks.length(); i++) {
            // Returns the first entry with this name, or null. optString yields an empty string
            // for a missing name, so such entries never match a non-empty name.
            if (name.equals(feedbacks.getJSONObject(i).optString("name"))) {
                return feedbacks.getJSONObject(i);
            }
        }
        return null;
    }
}
