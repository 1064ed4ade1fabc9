package maxwin.com.busapp.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import maxwin.com.busapp.StubServer;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.CarDataItem;
import maxwin.com.busapp.database.data.RouteDataItem;

/** Shared steps of the route screen tests: the app started against the stand-in, and waiting. */
public final class RouteScreens {

    private RouteScreens() {
    }

    /** Starts the app on its main page and waits until its update has filled routes, groups and cars. */
    public static NavActivity startApp() throws Exception {
        StubServer.start();
        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        SQLiteDatabase db = db();
        waitFor("the main page's update", () -> RouteDataItem.searchNormalRoute_equal(db, 301) != null
                && !RouteDataItem.searchGroupRoute(db, null).isEmpty()
                && CarDataItem.getCarTypeShortNameById(db, "KKA-0921") != null);
        return nav;
    }

    public static SQLiteDatabase db() {
        return ((WaitBusApplication) RuntimeEnvironment.getApplication()).getDb();
    }

    /** The number of rows in from, a table with an optional where clause, such as "route where routeId < 0". */
    public static int count(String from) {
        try (Cursor c = db().rawQuery("select count(*) from " + from, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Stops the stand-in's clock at "HH:mm", or lets it run again ("reset"). */
    public static void clock(String time) throws Exception {
        StubServer.get("/stub/clock?" + (time.equals("reset") ? "set=" : "at=") + time);
    }

    /** Idles the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            if (SystemClock.uptimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that from started, of class target (skipping others, such as the permission request). */
    public static Intent started(Activity from, Class<? extends Activity> target) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && target.getName().equals(i.getComponent().getClassName()))
                return i;
        throw new AssertionError(target.getSimpleName() + " was not started");
    }

    /**
     * Starts an estimate screen from intent. Its window is laid out before it resumes (and starts
     * polling), as on a device, where the first layout runs before any network reply is handled;
     * Robolectric would otherwise handle a quick reply before the pager has built its pages.
     */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller.resume().get();
    }

    /** Lays the list out so that its rows exist as views. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    /** The row of the list whose view with id textId shows text, or null. */
    public static View row(RecyclerView list, int textId, String text) {
        layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView t = child.findViewById(textId);
            if (t != null && t.getVisibility() == View.VISIBLE && text.contentEquals(t.getText()))
                return child;
        }
        return null;
    }

    /** The texts of every TextView under view, in order, each followed by ';'. */
    public static String allTexts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + ";";
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                b.append(allTexts(((ViewGroup) view).getChildAt(i)));
        return b.toString();
    }

    public static String texts(ViewGroup list, int textId) {
        layout(list.getRootView());
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && t.getVisibility() == View.VISIBLE)
                b.append(t.getText()).append(';');
        }
        return b.toString();
    }
}
