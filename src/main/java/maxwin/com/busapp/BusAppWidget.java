/*
 * Drives the home-screen widget: each update builds the bus_app_widget layout, points the refresh
 * button, the title bar and the grid items at broadcasts back to this same provider, and binds the
 * grid to GridWidgetService. Clicks come back as ACTION_APPWIDGET_UPDATE broadcasts whose data URI
 * carries the clicked view id. onReceive dispatches on that id and on the GridItemType extra that
 * each grid cell fills in. Refreshing, from onUpdate or from the refresh button, hands every
 * widget id of this provider to UpdateWidgetService. Every broadcast received ends by asking the
 * grid to reload its data.
 */
package maxwin.com.busapp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.maxwin.itravel_pd.R;

import java.util.Random;

/**
 * Implementation of App Widget functionality.
 */
public class BusAppWidget extends AppWidgetProvider {

    private static final String TAG = "BusAppWidget";
    public static final String CLICK_ACTION = "com.example.sample.appwidge_test2.sample.click";
    /**
     * Extra key telling NavActivity which screen to open; the add-tile branch uses this constant,
     * while the route branch writes the same key as a literal string.
     */
    public static final String WidgetIntentFlag = "widget_intent_flag";

    /**
     * Rebuilds the complete widget view for one id and pushes it, replacing whatever RemoteViews
     * that widget had before.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {


        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bus_app_widget);

        // 設置 gridview 上每個 item 的點擊響應
        remoteViews.setOnClickPendingIntent(R.id.refresh, getPendingIntent(context, R.id.refresh));
        // Grid cells cannot each carry their own PendingIntent, so one template is set here. The
        // fill-in intent from GridRemoteViewsFactory.getViewAt is merged into it, so a cell click
        // arrives in onReceive with that cell's GridItemType and route extras.
        remoteViews.setOnClickPendingIntent(R.id.title_bar, getPendingIntent(context, R.id.title_bar));
        remoteViews.setPendingIntentTemplate(R.id.gridview, getPendingIntent(context, R.id.gridview));

        Intent intent = new Intent(context, GridWidgetService.class);
        // Puts a random number from 0 to 99 under the extra "11"; GridRemoteViewsFactory reads it
        // into mSeq.
        intent.putExtra("11", "" + new Random().nextInt(100));
        remoteViews.setRemoteAdapter(R.id.gridview, intent);

        Log.d("updateAppWidget", "remoteViews");
        // 應用佈局更新 widget 的內容
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Same build as updateAppWidget, except the caller's seq is passed as the "11" extra instead
     * of a random number.
     */
    static void updateAppWidget_widget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, String seq) {

        // Construct the RemoteViews object
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bus_app_widget);

        // 設置 gridview 上每個 item 的點擊響應
        remoteViews.setOnClickPendingIntent(R.id.refresh, getPendingIntent(context, R.id.refresh));
        remoteViews.setOnClickPendingIntent(R.id.title_bar, getPendingIntent(context, R.id.title_bar));
        remoteViews.setPendingIntentTemplate(R.id.gridview, getPendingIntent(context, R.id.gridview));

        Intent intent = new Intent(context, GridWidgetService.class);
        intent.putExtra("11", seq);
        remoteViews.setRemoteAdapter(R.id.gridview, intent);

        Log.d("updateAppWidget", "remoteViews");
        // 應用佈局更新 widget 的內容
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds a broadcast to this provider with data "id:" plus the view id, using that id as the
     * request code too. PendingIntent matching compares data but not extras, so each view keeps
     * its own PendingIntent, and FLAG_UPDATE_CURRENT reuses it on later updates.
     */
    private static PendingIntent getPendingIntent(Context context, int buttonID) {
        Intent intent = new Intent();
        intent.setClass(context, BusAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setData(Uri.parse("id:" + buttonID));
        return PendingIntent.getBroadcast(context, buttonID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them

        Log.d("onUpdate", "hello dog!" + "appWidgetIds.size" + appWidgetIds.length);
        // Rebuilds only the ids this broadcast names.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        // The data refresh covers every id bound to this provider, not only the appWidgetIds
        // passed in.
        startService(context, AppWidgetManager.getInstance(context));

    }

    /**
     * Looks up every id currently bound to this provider and gives them to a newly created
     * UpdateWidgetService, which fetches estimates and refreshes those widgets when the results
     * are in.
     */
    private void startService(Context context, AppWidgetManager appWidgetManager) {
        Log.d(TAG, "startService");
        ComponentName thisWidget = new ComponentName(context, BusAppWidget.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);


        UpdateWidgetService mUpdateWidgetService = new UpdateWidgetService();
        mUpdateWidgetService.enqueueWork(context, new Intent(), allWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes standard widget broadcasts to onUpdate, onEnabled and the like.
        // The click broadcasts from getPendingIntent carry no EXTRA_APPWIDGET_IDS, so the base
        // class passes them over and the code below handles them.
        super.onReceive(context, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, BusAppWidget.class);
        Log.d("onReceive", "hello dog!");
        // System updates and all widget clicks share this action, so the branches below tell them
        // apart by their data and extras.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            // 初始化 widget
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.bus_app_widget);
            // 獲取點擊控件的 id
            Uri data = intent.getData();
            // Stays -1 when there is no data URI, as with system update broadcasts, and then no
            // case matches.
            int buttonID = -1;
            if (data != null) {
                // For data "id:12345" the scheme-specific part is "12345". A grid-cell click keeps
                // the template's data, so it arrives with R.id.gridview, matches no case, and is
                // handled by the GridItemType check below.
                buttonID = Integer.parseInt(data.getSchemeSpecificPart());
            }
            // 比較點擊按鈕的id，然後做出對應的響應
            switch (buttonID) {
                case R.id.button:
                    break;
                case R.id.refresh:
                    // Shows a short notice and starts a new estimate fetch for all widgets.
                    Toast.makeText(context, "更新預估時間", Toast.LENGTH_SHORT).show();
                    startService(context, AppWidgetManager.getInstance(context));
                    break;
                case R.id.title_bar:
                    Intent openAppIntent = new Intent();
                    openAppIntent.setComponent(new ComponentName("com.maxwin.itravel_tc", "maxwin.com.busapp.activity.NavActivity"));
                    // Starting an activity from a broadcast receiver's context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    openAppIntent.putExtra("1", 1);
                    context.startActivity(openAppIntent);
                    break;
            }

            // Present only on grid-cell clicks, where getViewAt filled it in; it is null for
            // button clicks and system updates.
            String action = intent.getStringExtra("GridItemType");
            if (action != null) {
                switch (action) {
                    case GridRemoteViewsFactory.GridItemType_route:
                        updateGrid(context);

                        // Forwards the clicked cell's route details to NavActivity with the flag
                        // value "routeEstimate"; an int extra that is absent becomes 0.
                        Intent openAppIntent = new Intent();
                        openAppIntent.setComponent(new ComponentName("com.maxwin.itravel_tc", "maxwin.com.busapp.activity.NavActivity"));
                        openAppIntent.putExtra("widget_intent_flag", "routeEstimate");
                        openAppIntent.putExtra("routeName", intent.getStringExtra("routeName"));
                        openAppIntent.putExtra("routeId", intent.getIntExtra("routeId", 0));
                        Log.d(TAG, "usefulStopsData.ROUTE_ID:" + intent.getIntExtra("routeId", 0));
                        openAppIntent.putExtra("go", intent.getStringExtra("go"));
                        openAppIntent.putExtra("back", intent.getStringExtra("back"));
                        openAppIntent.putExtra("selectedPage", intent.getIntExtra("selectedPage", 0));
                        openAppIntent.putExtra("selectedItem", intent.getIntExtra("selectedItem", 0));
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openAppIntent);


                        break;
                    // The add tile opens NavActivity with the flag value "usefulstop".
                    case GridRemoteViewsFactory.GridItemType_add:
                        updateGrid(context);
                        openAppIntent = new Intent();
                        openAppIntent.setComponent(new ComponentName("com.maxwin.itravel_tc", "maxwin.com.busapp.activity.NavActivity"));
                        openAppIntent.putExtra(WidgetIntentFlag, "usefulstop");
                        openAppIntent.putExtra("1", 1);
                        openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(openAppIntent);
                        break;
                }


            }

        }

        // Runs for every broadcast, whatever its action, and makes each widget's grid call
        // onDataSetChanged and draw again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.gridview);
    }

    private void updateGrid(Context context) {
    }
}
