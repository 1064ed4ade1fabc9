/*
 * Exercises the popup that a stop row opens in RouteEstimateActivity, for route 107's go stop
 * seqNo 6 at 10:20. The tests cover marking the stop as useful, setting and cancelling an arrival
 * reminder, listing the routes that pass the stop, and rebuilding both popups from saved state.
 * openPopup waits for that row's estimate, taps the row and returns the view of the
 * RouteEstimateDialogFragment found by its TAG. isUseful reads the saved stops back from the
 * database. Screens are opened and read with RouteEstimateTest's openRoute107, list, row and text.
 */
package maxwin.com.busapp.activity.routeestimate;

import static maxwin.com.busapp.activity.RouteScreens.waitFor;
import static maxwin.com.busapp.activity.routeestimate.RouteEstimateTest.list;
import static maxwin.com.busapp.activity.routeestimate.RouteEstimateTest.openRoute107;
import static maxwin.com.busapp.activity.routeestimate.RouteEstimateTest.row;
import static maxwin.com.busapp.activity.routeestimate.RouteEstimateTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drateza.com.busapp.activity.notification.NotificationItem;
import drateza.com.busapp.activity.notification.NotificationScheduler;
import maxwin.com.busapp.activity.RouteScreens;
import maxwin.com.busapp.activity.StopPassedRouteActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;

/** The popup of a stop of route "2" (107) at 10:20: go seqNo 6 is 馬偕醫院, its bus due 10:30. */
@RunWith(RobolectricTestRunner.class)
public class StopPopupTest {

    @After
    public void resetClock() throws Exception {
        RouteScreens.clock("reset");
    }

    @Test
    public void popupMarksTheStopAndSetsAndCancelsAReminder() throws Exception {
        RouteEstimateActivity activity = openRoute107(0, 0);
        View dialog = openPopup(activity);

        // The label toggles: the first tap saves the stop and the second removes it, each checked
        // against the database.
        dialog.findViewById(R.id.usefulStopLabel).performClick();
        assertTrue(isUseful());
        dialog.findViewById(R.id.usefulStopLabel).performClick();
        assertFalse(isUseful());

        // 9 minutes left: reminders 3 and 5 minutes ahead are offered
        dialog.findViewById(R.id.arrivalNotifyLabel).performClick();
        View choices = dialog.findViewById(R.id.layout);
        // allTexts joins the offered choices with ";".
        assertEquals("到站前 3 分鐘提醒;到站前 5 分鐘提醒;", RouteScreens.allTexts(choices));
        ((android.view.ViewGroup) choices).getChildAt(1).performClick();
        // Child 1 is the 5-minute choice, and the reminder is keyed by route 107, direction 1 and
        // seqNo 6.
        String key = NotificationItem.getKey(107, 1, 6);
        assertTrue(NotificationScheduler.hasKey(key));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Setting the reminder must also schedule an alarm with AlarmManager.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Reopened, the popup shows the cancel text on the same label, and tapping it removes the
        // key.
        dialog = openPopup(activity);
        TextView reminder = dialog.findViewById(R.id.arrivalNotifyLabel);
        assertEquals(activity.getString(R.string.routeestimate_itemclicked_dialog_cancel_remind), reminder.getText().toString());
        reminder.performClick();
        assertFalse(NotificationScheduler.hasKey(key));
    }

    @Test
    public void popupListsTheRoutesPassingTheStop() throws Exception {
        RouteEstimateActivity activity = openRoute107(0, 0);
        openPopup(activity).findViewById(R.id.stopPassedRouteLabel).performClick();
        Intent passed = RouteScreens.started(activity, StopPassedRouteActivity.class);
        StopPassedRouteActivity stop = RouteScreens.show(StopPassedRouteActivity.class, passed);

        // only the item it handles: home
        Toolbar toolbar = stop.findViewById(R.id.toolbar);
        // The stop screen's toolbar keeps only the home item.
        assertEquals(1, toolbar.getMenu().size());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_home));

        // routes 1 (92), 2 (107) and 8 (123) pass 馬偕醫院, each both ways
        RecyclerView list = stop.findViewById(R.id.list);
        // Three routes, each in both directions, give six rows.
        assertEquals(6, list.getAdapter().getItemCount());
        waitFor("estimates", () -> row(list, 0) != null && !"讀取中".contentEquals(text(row(list, 0), R.id.estimate_time)));
        // The row is found by its label text; if it is missing, the failure message lists every
        // row's label.
        View route2 = RouteScreens.row(list, R.id.stop_name, "2 往 臺東森林公園");
        assertNotNull(RouteScreens.texts(list, R.id.stop_name), route2);
        // The regex accepts either 8 or 9 minutes for the bus due at 10:30, read shortly after
        // 10:20.
        assertTrue(text(route2, R.id.estimate_time).toString().matches("[89]分"));

        route2.performClick();
        Intent estimate = RouteScreens.started(stop, RouteEstimateActivity.class);
        assertEquals(107, estimate.getIntExtra("routeId", 0));
        assertEquals(0, estimate.getIntExtra("selectedPage", -1));
        // Page 0 is direction 1 and item 5 is seqNo 6, both zero-based.
        assertEquals(5, estimate.getIntExtra("selectedItem", -1));
    }

    /** The stop popup and the lead-time popup, as the framework recreates them, keep their stop. */
    @Test
    public void popupsRecreatedByTheFrameworkKeepTheirStop() throws Exception {
        RouteEstimateActivity activity = openRoute107(0, 0);
        FragmentManager fm = activity.getSupportFragmentManager();
        openPopup(activity);
        // A new fragment given the first popup's saved state mimics one the framework restores, so
        // its title can only come from that state.
        RouteEstimateDialogFragment popup = new RouteEstimateDialogFragment();
        popup.setInitialSavedState(fm.saveFragmentInstanceState(fm.findFragmentByTag(RouteEstimateDialogFragment.TAG)));
        popup.show(fm, "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("馬偕醫院", text(popup.getView(), R.id.sdl_title).toString());

        // The go page's sixth stop, index 5 and seqNo 6, is the one the popup showed.
        NearestStopDataItem stop = null;
        for (Fragment f : fm.getFragments())
            if (f instanceof RouteEstimateFragment && ((RouteEstimateFragment) f).list.get(0).goBack == 1)
                stop = ((RouteEstimateFragment) f).list.get(5);
        RouteEstimateNotificationDialogFragment leads = RouteEstimateNotificationDialogFragment.show(activity, stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3分;5分;", RouteScreens.allTexts(leads.getView().findViewById(R.id.layout)));
        // The lead-time popup is rebuilt the same way from its own saved state.
        RouteEstimateNotificationDialogFragment again = new RouteEstimateNotificationDialogFragment();
        again.setInitialSavedState(fm.saveFragmentInstanceState(leads));
        again.show(fm, "leads");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("馬偕醫院", text(again.getView(), R.id.sdl_title).toString());
    }

    /** Taps go seqNo 6 once its estimate has come and returns the popup's view. */
    private static View openPopup(RouteEstimateActivity activity) {
        RecyclerView go = list(activity, 1);
        // Scrolling first makes row 5 laid out, so it gets a view holder.
        go.scrollToPosition(5);
        waitFor("estimates", () -> row(go, 5) != null && !"讀取中".contentEquals(text(row(go, 5), R.id.estimate_time)));
        row(go, 5).performClick();
        // Idling runs the fragment transaction, so the popup can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(RouteEstimateDialogFragment.TAG).getView();
    }

    private static boolean isUseful() {
        // True only if route 107's go stop seqNo 6 is among the saved stops.
        for (NearestStopDataItem s : NearestStopDataItem.usefulStops(RouteScreens.db()))
            if (s.routeId == 107 && s.goBack == 1 && s.seqNo == 6)
                return true;
        return false;
    }
}
