/*
 * Covers NavActivity's start-up and database lifecycle: the first page and drawer switching, the
 * text-to-speech language, the location permission request, and the toolbar menu across pages. It
 * also covers feeds on a first start when offline or failing, and upgrading an old database.
 * Activities are built with Robolectric, and the main looper is idled so fragment transactions
 * apply. Feed checks poll with RouteScreens.waitFor and count rows with RouteScreens.count. Tests
 * that change the proxy port, the stub's feed status or the default uncaught-exception handler
 * restore them in finally blocks.
 */
package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static maxwin.com.busapp.activity.RouteScreens.count;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.DataBaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {

    @Test
    public void startsOnTheMainPageAndTheDrawerOpensAPage() {
        // The test application must be WaitBusApplication, whose static db the other checks read.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaitBusApplication);
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("MainPage"));
        TextView title = activity.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.action_bar_title_main_page), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_route_search).getVisibility());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is invoked by hand with success. The activity must then set the speech
        // language to Taiwan Chinese.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.TAIWAN, shadowOf(tts).getCurrentLanguage());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Choosing news in the drawer replaces the main page with the news fragment and retitles
        // the toolbar.
        drawer.getMenu().performIdentifierAction(R.id.nav_news, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("NewsFragment"));
        assertEquals(activity.getString(R.string.action_bar_title_news), title.getText().toString());
    }

    @Test
    public void locationRefusedWithDontAskAgainIsNotAskedForAgain() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        // Start-up requests location permissions. The result below denies both requested entries.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        // "Don't ask again": the system refuses at once and has no rationale to show.
        activity.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // assertSame shows that no new permission request was made after the denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aPageOpenedAfterTheRouteSearchShowsItsOwnTitleAndMenu() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        TextView title = activity.findViewById(R.id.title);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

        // The route search page adds action_list_res to the toolbar menu. A later page removes it,
        // and reopening route search restores both the item and its title.
        drawer.getMenu().performIdentifierAction(R.id.nav_route_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.action_list_res).isVisible());

        drawer.getMenu().performIdentifierAction(R.id.nav_news, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.action_bar_title_news), title.getText().toString());
        assertNull(menu.findItem(R.id.action_list_res));

        drawer.getMenu().performIdentifierAction(R.id.nav_route_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.action_bar_title_route_search), title.getText().toString());
        assertTrue(menu.findItem(R.id.action_list_res).isVisible());
    }

    @Test
    public void offlineTheFirstStartFillsTheFeedsFromTheBundledSeeds() {
        // The current proxy port is saved so the finally block can restore it.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there, so every feed fails
        try {
            Robolectric.buildActivity(NavActivity.class).setup();
            // With every feed failing, a first start must still fill cars, car types, scenic spots
            // and negative-id routes from data bundled with the app.
            RouteScreens.waitFor("the seeded feeds", () -> count("Cars") > 0 && count("CarType") > 0
                    && count("scenic_data") > 0 && count("route where routeId < 0") > 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aFeedAnsweringAnErrorOrAFailureKeepsItsStoredCopyAndCrashesNothing() throws Exception {
        StubServer.start();
        // Uncaught exceptions from any thread are collected instead of ending the run, and the
        // list must stay empty at the end.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // A 500 answer must leave the stored feed rows in place.
            StubServer.get("/stub/feeds?status=500");
            Robolectric.buildActivity(NavActivity.class).setup();
            RouteScreens.waitFor("the stored feeds", () -> count("Cars") > 0 && count("CarType") > 0
                    && count("scenic_data") > 0 && count("route where routeId < 0") > 0);

            StubServer.get("/stub/feeds?status=200"); // {"success":false,...} with no data
            Robolectric.buildActivity(NavActivity.class).setup();
            // Waits until the scenic feed has logged the message carried in the failure body.
            RouteScreens.waitFor("the scenic feed", () -> ShadowLog.getLogsForTag("ScenicDataTransform").stream()
                    .anyMatch(item -> item.msg.contains("stand-in outage")));
            Thread.sleep(500); // lets the feed's thread finish
        } finally {
            StubServer.get("/stub/feeds?status=reset");
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void aVersion2DatabaseIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        // Closes the shared database so its file can be deleted and rebuilt as an old version.
        WaitBusApplication.db.close();
        context.deleteDatabase("busapp.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("busapp.db"), null);
        // Builds the tables with the current onCreate, adds gzNameZh and marks the file as version
        // 2. Opening it through the helper then runs its upgrade from 2 and must end at version 9.
        new DataBaseHelper(context).onCreate(old);
        old.execSQL("ALTER TABLE route ADD gzNameZh VARCHAR(200) NOT NULL DEFAULT ''");
        old.setVersion(2);
        old.close();

        SQLiteDatabase upgraded = new DataBaseHelper(context).getWritableDatabase();
        assertEquals(9, upgraded.getVersion());
        upgraded.close();
    }
}
