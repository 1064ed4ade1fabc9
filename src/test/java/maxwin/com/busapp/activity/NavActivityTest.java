package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static maxwin.com.busapp.activity.RouteScreens.count;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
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

import maxwin.com.busapp.WaitBusApplication;

@RunWith(RobolectricTestRunner.class)
public class NavActivityTest {

    @Test
    public void startsOnTheMainPageAndTheDrawerOpensAPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaitBusApplication);
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("MainPage"));
        TextView title = activity.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.action_bar_title_main_page), title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_route_search).getVisibility());

        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_news, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getFragmentManager().findFragmentByTag("NewsFragment"));
        assertEquals(activity.getString(R.string.action_bar_title_news), title.getText().toString());
    }

    @Test
    public void locationRefusedWithDontAskAgainIsNotAskedForAgain() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        // "Don't ask again": the system refuses at once and has no rationale to show.
        activity.onRequestPermissionsResult(0, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aPageOpenedAfterTheRouteSearchShowsItsOwnTitleAndMenu() {
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        TextView title = activity.findViewById(R.id.title);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();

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
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there, so every feed fails
        try {
            Robolectric.buildActivity(NavActivity.class).setup();
            RouteScreens.waitFor("the seeded feeds", () -> count("Cars") > 0 && count("CarType") > 0
                    && count("scenic_data") > 0 && count("route where routeId < 0") > 0);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
