/*
 * Supplies the cells of the widget grid. onDataSetChanged reloads the saved widget items stored
 * under "WIDGET", and getViewAt turns each position into either a stop cell or an add tile. A stop
 * cell shows the stop, the chosen direction, the route and an estimate badge. Each cell sets a
 * fill-in intent carrying GridItemType and route details, which merges with the provider's
 * template PendingIntent so that a click reaches BusAppWidget.onReceive. Whether a position shows
 * a stop depends on both the loaded items and the comma-separated "WidgetItemSeq" preference,
 * which UpdateWidgetService also reads to choose which stops to fetch.
 */
package maxwin.com.busapp;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.OtherUtil;
import maxwin.com.busapp.util.ViewUtil;

public class GridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Extra key and its two values; BusAppWidget.onReceive switches on these same constants, so
     * changing them here changes both sides.
     */
    public static final String GridItemType = "GridItemType";
    public static final String GridItemType_route = "GridItemType_goRoute";
    public static final String GridItemType_add = "GridItemType_add";
    public static final String TAG = "GridRemoteViewsFactory";
    /**
     * The grid always reports this many cells; a position with no stop item shows the add tile.
     */
    private static final int mCount = 3;
    /**
     * Replaced on each reload that finds stored items; otherwise it keeps the previous contents.
     */
    private List<WidgetItem> mWidgetItems = new ArrayList<>();
    private Context mContext;
    private int mAppWidgetId;
    private String mSeq = "";

    public GridRemoteViewsFactory(Context context, Intent intent) {
        Log.d(TAG, "GridRemoteViewsFactory");
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the adapter intent has no widget id extra.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Null when the adapter intent lacks the "11" extra.
        mSeq = intent.getStringExtra("11");
    }

    @Override
    public void onCreate() {
        for (int i = 0; i < mCount; i++) {
        }
    }

    /**
     * The system calls this after notifyAppWidgetViewDataChanged, before asking for views, and
     * loading here may block.
     */
    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged");

        ArrayList<WidgetItem> widgetItemArrayList = OtherUtil.getSP_widget("WIDGET", mContext);

        // With nothing stored, the previous mWidgetItems stay, so the cells keep showing older
        // data.
        if (widgetItemArrayList.size() == 0) {
            Log.d(TAG, "widgetItemArrayList.size() == 0");
            return;
        }
        Log.d(TAG, "widgetItemArrayList.size() :" + widgetItemArrayList.size());
        mWidgetItems = new ArrayList<>();
        // Casting mContext to WaitBusApplication relies on GridWidgetService passing the
        // application context and on that application being a WaitBusApplication.
        ArrayList<NearestStopDataItem> usefulStopsDataList = NearestStopDataItem.usefulStops(((WaitBusApplication) mContext).getDb());
        Log.d(TAG, "usefulStopsDataList.size() :" + usefulStopsDataList.size());
        // Items are copied in stored order, so position i shows the i-th saved item.
        for (int i = 0; i < widgetItemArrayList.size(); i++) {
            mWidgetItems.add(widgetItemArrayList.get(i));
        }
        Log.d(TAG, "mWidgetItems.size() :" + mWidgetItems.size());
    }

    @Override
    public void onDestroy() {
        // 釋放佔用的資源
        mWidgetItems.clear();
    }

    @Override
    public int getCount() {
        // Fixed count, independent of how many items were loaded.
        return mCount;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews;

        // Re-read on every cell. If the preference splits into 3 parts, only positions 0 and 1 can
        // show stops, since position must be below 3 - 1 = 2, and position 2 shows the add tile.
        String[] currentWidgetItemSeq_string = OtherUtil.getSP("WidgetItemSeq", mContext).split(",");

        ArrayList<String> currentWidgetItemSeq_arr = new ArrayList<>();

        for (String itemString : currentWidgetItemSeq_string) {
            currentWidgetItemSeq_arr.add(itemString);
        }

        Log.d(TAG, "currentWidgetItemSeq_arr:" + currentWidgetItemSeq_arr);

        Log.d(TAG, "mWidgetItems:" + mWidgetItems.toString());
        // Both bounds must hold: the position must be below the preference count minus one and
        // must exist in mWidgetItems, or the add tile is used.
        if (position < currentWidgetItemSeq_arr.size() - 1 && position < mWidgetItems.size()) {
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            // The second line shows GO in parentheses when SELECTED_PAGE is 0 and BACK for any
            // other value.
            remoteViews.setTextViewText(R.id.stop_name, mWidgetItems.get(position).stopName + "\n" + "(" + (mWidgetItems.get(position).SELECTED_PAGE == 0 ? mWidgetItems.get(position).GO : mWidgetItems.get(position).BACK) + ")");

            remoteViews.setTextViewText(R.id.route_number, mWidgetItems.get(position).routName);

            setEstimateTimeText(mWidgetItems.get(position).estimateTimeData, remoteViews, R.id.estimate_time);

            // These keys must match the getStringExtra and getIntExtra names that
            // BusAppWidget.onReceive reads for the route branch.
            Bundle bundle = new Bundle();
            bundle.putString(GridItemType, GridItemType_route);
            bundle.putString("routeName", mWidgetItems.get(position).ROUTE_NAME);
            bundle.putInt("routeId", mWidgetItems.get(position).ROUTE_ID);
            Log.d(TAG, "GridRemoteViewsFactoryrouteId:" + mWidgetItems.get(position).ROUTE_ID);
            bundle.putString("go", mWidgetItems.get(position).GO);
            bundle.putString("back", mWidgetItems.get(position).BACK);
            bundle.putInt("selectedPage", mWidgetItems.get(position).SELECTED_PAGE);
            bundle.putInt("selectedItem", mWidgetItems.get(position).SELECTED_ITEM);


            Intent fillIntent = new Intent();
            fillIntent.putExtras(bundle);

            // Attached to R.id.widget_item, so a click on that view sends this cell's extras.
            remoteViews.setOnClickFillInIntent(R.id.widget_item, fillIntent);
        } else {
            // Add tile: it carries only GridItemType_add, which BusAppWidget turns into opening
            // the add-stop screen.
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item_add_new);

            Bundle bundle = new Bundle();
            bundle.putString(GridItemType, GridItemType_add);

            Intent fillIntent = new Intent();
            fillIntent.putExtras(bundle);

            remoteViews.setOnClickFillInIntent(R.id.widget_item_add, fillIntent);
        }

        return remoteViews;
    }

    /**
     * Sets the default text color first, then lets each state override the background, the text
     * and sometimes the color. The background and text calls target R.id.estimate_time directly
     * while the color and size calls use widgetId, so all of them hit one view only when
     * R.id.estimate_time is passed, as getViewAt does. estimateTimeData must not be null.
     */
    private void setEstimateTimeText(EstimateTimeData estimateTimeData, RemoteViews remoteViews, int widgetId) {
        remoteViews.setTextColor(widgetId, ViewUtil.getColor(mContext, (R.color.TAG_TEXT_OTHER)));

        switch (estimateTimeData.getEsimateState()) {
            case LEAVE:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_not_starting);
                remoteViews.setTextColor(widgetId, 0xFFA6B595);
                remoteViews.setTextViewText(R.id.estimate_time, mContext.getResources().getString(R.string.estimateTimeData_leave));

                // For English only, the longer label is shrunk to 12sp; COMING_SOON does the same.
                if (WaitBusApplication.language.equals("en")) {
                    remoteViews.setTextViewTextSize(widgetId, TypedValue.COMPLEX_UNIT_SP, 12);
                }
                break;
            case COME_TIME:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_timetable_shape);
                remoteViews.setTextColor(widgetId, ViewUtil.getColor(mContext, R.color.TAG_TEXT_TIME));
                remoteViews.setTextViewText(R.id.estimate_time, estimateTimeData.getComeTime());
                break;
            case ENTERING:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_waiting_soon_shape);
                remoteViews.setTextViewText(R.id.estimate_time, mContext.getResources().getString(R.string.estimateTimeData_entering));
                break;
            case LAST_GONE:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_no_bus_shape);
                remoteViews.setTextColor(widgetId, 0xFFA6B595);
                remoteViews.setTextViewText(R.id.estimate_time, mContext.getResources().getString(R.string.estimateTimeData_lastGone));
                break;
            case COMING_SOON:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_arrival_shape);
                remoteViews.setTextViewText(R.id.estimate_time, mContext.getResources().getString(R.string.estimateTimeData_comingSoon));
                if (WaitBusApplication.language.equals("en")) {
                    remoteViews.setTextViewTextSize(widgetId, TypedValue.COMPLEX_UNIT_SP, 12);
                }
                break;
            case COMING_IN_15_MIN:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_waiting_long3_shape);
                // Minutes value followed by the localized minute suffix, so a value of 7 shows "7"
                // plus that suffix.
                remoteViews.setTextViewText(R.id.estimate_time, estimateTimeData.getValue() + mContext.getResources().getString(R.string.estimateTimeData_min));
                break;
            case COMING_AFTER_15_MIN:
                remoteViews.setInt(R.id.estimate_time, "setBackgroundResource", R.drawable.wg_tag_waiting_long16_shape);
                remoteViews.setTextViewText(R.id.estimate_time, estimateTimeData.getValue() + mContext.getResources().getString(R.string.estimateTimeData_min));
                break;
        }
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // 兩種佈局：站牌項目與新增項目
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
