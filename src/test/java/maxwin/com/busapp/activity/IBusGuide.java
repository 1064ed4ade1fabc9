package maxwin.com.busapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.Network.transfrom.ScenicDataTransform;
import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicData;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

/** The tourist guide as a user reaches it: NavActivity, its drawer item and the trip list, for the iBus tests. */
final class IBusGuide {
    final ActivityController<NavActivity> controller;
    final NavActivity activity;

    private IBusGuide(ActivityController<NavActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    static IBusGuide open() throws Exception {
        StubServer.start();
        IBusGuide guide = new IBusGuide(Robolectric.buildActivity(NavActivity.class).setup());
        idle();
        NavigationView drawer = guide.activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_iBusTouristGuide, 0);
        idle();
        return guide;
    }

    View view() {
        return activity.getFragmentManager().findFragmentByTag("iBusTouristGuide").getView();
    }

    RecyclerView list() {
        return view().findViewById(R.id.list);
    }

    /** Back on the trip list, as when a screen it opened finishes. */
    void resume() {
        controller.pause().resume();
        idle();
    }

    /** Each row as "name date". */
    List<String> rows() {
        idle();
        List<String> rows = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.date)).getText());
        }
        return rows;
    }

    /** Swipes row i open, showing its buttons. */
    SwipeLayout swipe(int i) {
        SwipeLayout row = list().getChildAt(i).findViewById(R.id.swip);
        row.open();
        return row;
    }

    <T extends Activity> T started(Class<T> type) {
        Intent intent = nextStarted(activity);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    int addTrip(String name, String date) {
        TravelDataItem.insert(WaitBusApplication.db, new TravelDataItem(name, "img", date));
        resume();
        return TravelDataItem.getTravelbyName(WaitBusApplication.db, name).getID_only();
    }

    static void addSpots(int travelId, int... scenicIds) {
        for (int i = 0; i < scenicIds.length; i++) {
            TravelScenicDataItem.insert(WaitBusApplication.db, new TravelScenicData(travelId, scenicIds[i], i, "", 0, null, null));
        }
    }

    /** Fills scenic_data from the stand-in's feed, as the start-up update does. */
    static void loadScenicSpots() {
        new ScenicDataTransform(WaitBusApplication.db, RuntimeEnvironment.getApplication()).updateData();
        waitFor(() -> ScenicDataItem.getScenicByID(WaitBusApplication.db, 109) != null);
    }

    static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.nanoTime() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
