package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
