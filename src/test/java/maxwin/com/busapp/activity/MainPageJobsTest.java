/*
 * Checks the main navigation activity's side jobs under Robolectric: the first-run notice, the
 * marquee feed, the refresh setting, related links, the declaration page, the intro pager, NFC
 * intents and back navigation. Each test builds NavActivity through start(), which keeps the
 * controller in a field and idles the main looper briefly so posted fragment transactions apply.
 * Drawer pages are opened through open(), and results are read from the toolbar title, the started
 * intents or the fragments found by tag.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.BuildConfig;
import com.maxwin.itravel_pd.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.util.StopPreferences;

@RunWith(RobolectricTestRunner.class)
public class MainPageJobsTest {

    /**
     * Set by start(). The NFC test needs it to deliver a new intent to the running activity.
     */
    private ActivityController<NavActivity> controller;

    private NavActivity start() {
        controller = Robolectric.buildActivity(NavActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        // idleFor advances the looper clock by 100 ms and runs messages that fall due within that
        // window, not just those ready now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void open(NavActivity activity, int drawerItem) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly through its menu, without opening the drawer.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        idle();
    }

    private static String title(NavActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pilotNoticeShowsUntilItsBoxIsTicked() {
        // The first start shows the notice. Ticking its box before dismissing keeps the second
        // start from showing one. ShadowDialog.reset forgets the first dialog, so the null check
        // sees only what the second start shows.
        start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        CheckBox box = notice.findViewById(androidx.appcompat.R.id.checkbox);
        box.performClick();
        notice.dismiss();
        ShadowDialog.reset();

        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void marqueeShowsTheFeedsMessages() throws Exception {
        StubServer.start();
        NavActivity activity = start();
        TextView marquee = activity.findViewById(R.id.tv_marquee);
        // The marquee fills from the stub server on another thread. This loop polls for up to 15 s
        // of uptime, sleeping so the worker can progress and idling so its result reaches the
        // view.
        long end = SystemClock.uptimeMillis() + 15000;
        while (marquee.getText().toString().trim().isEmpty() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(100);
            idle();
        }
        String shown = marquee.getText().toString();
        // Reads the same feed the app used and requires every message in it to appear in the
        // marquee text; an empty feed fails the test.
        JSONArray feed = new JSONArray(new Scanner(new URL(BuildConfig.Marquee).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(feed.length() > 0);
        for (int i = 0; i < feed.length(); i++) {
            String message = feed.getJSONObject(i).getString("message");
            assertTrue(shown + " lacks " + message, shown.contains(message));
        }
    }

    @Test
    public void settingChangesTheEstimateRefreshPeriod() {
        NavActivity activity = start();
        open(activity, R.id.nav_setting);
        assertEquals(activity.getString(R.string.action_bar_title_setting), title(activity));
        PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("Setting");
        ListPreference period = (ListPreference) page.findPreference(activity.getString(R.string.setting_frequency_estimate_key));
        // The refresh period reads 30 until the list preference changes. Setting it to 60 shows up
        // at once through StopPreferences.
        assertEquals(30, StopPreferences.getRefreshFrequency(activity));

        period.setValue("60");
        assertEquals(60, StopPreferences.getRefreshFrequency(activity));
    }

    @Test
    public void relatedLinkOpensInTheBrowser() {
        NavActivity activity = start();
        open(activity, R.id.nav_related_links);
        ListView links = activity.findViewById(R.id.related_links_list);
        // Clicking the first link must start a VIEW intent whose data is the first entry of the
        // link URL array.
        shadowOf(links).performItemClick(0);

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getResources().getStringArray(R.array.related_links_urls)[0], browser.getDataString());
    }

    @Test
    public void declarationShowsTheVersionAndOpensPrivacyAndCopyright() {
        NavActivity activity = start();
        open(activity, R.id.declaration);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.Copyright).performClick();
        assertEquals(CopyrightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void introPagesOnAndFinishes() {
        NavActivity activity = start();
        open(activity, R.id.guides_creen);
        Intent intro = shadowOf(activity).getNextStartedActivity();
        GuideScreenActivity guide = Robolectric.buildActivity(GuideScreenActivity.class, intro).setup().get();
        ViewPager pages = guide.findViewById(R.id.viewpager);

        // Two taps on next move the pager from page 0 to page 2. On that page, the start button is
        // visible and finishes the intro.
        guide.findViewById(R.id.next).performClick();
        guide.findViewById(R.id.next).performClick();
        idle();
        assertEquals(2, pages.getCurrentItem());
        assertTrue(guide.findViewById(R.id.start).isShown());
        guide.findViewById(R.id.start).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void nfcTagOpensTheWebPageInTheRunningApp() {
        NavActivity activity = start();
        // First confirms that a plain-text NDEF intent for this package resolves to NavActivity.
        // Then it delivers the intent to the running instance, which must start a VIEW intent for
        // the web page.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain");
        assertEquals(NavActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(tag.setPackage(activity.getPackageName()), 0).activityInfo.name);

        controller.newIntent(tag);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://citybus.taichung.gov.tw/iTravel/"), web.getData());
    }

    @Test
    public void backReturnsToTheMainPageThenLeaves() {
        NavActivity activity = start();
        // Back from a page reached after another page returns to the main page, not to the page
        // opened before. Only back pressed on the main page finishes the activity.
        open(activity, R.id.nav_news);
        open(activity, R.id.nav_route_search);
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.action_bar_title_main_page), title(activity));
        open(activity, R.id.nav_feedback);
        open(activity, R.id.nav_news);
        activity.onBackPressed();
        idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("MainPage"));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
