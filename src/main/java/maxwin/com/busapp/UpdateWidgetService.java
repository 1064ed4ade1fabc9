/*
 * Fetches fresh arrival estimates for the stops chosen for the widget and pushes them to every
 * BusAppWidget instance. BusAppWidget creates this class with new and calls enqueueWork, which
 * stores the context and the widget ids, reads the stop list from the database and runs updateData
 * on a background thread. updateData requests estimates per chosen route and posts each finished
 * WidgetItem to MsgHandler. When the number of results equals the "WidgetItemSeq" part count minus
 * one, the handler saves them under "WIDGET", stamps the last-update time and makes the grid
 * reload.
 */
package maxwin.com.busapp;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.maxwin.itravel_pd.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.Network.estimate.EstimateTimeGetter;
import maxwin.com.busapp.Network.estimate.EstimateTimeGetterProtocol;
import maxwin.com.busapp.database.DatabaseDAO;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.OtherUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWidgetService extends JobIntentService {
    /**
     * JobIntentService requires the same job id on every enqueue for this service class.
     */
    static final int JOB_ID = 10111;
    private static final String TAG = "UpdateWidgetService";
    /**
     * Set by enqueueWork; MsgHandler updates the last-update label on each of these ids.
     */
    int[] allWidgetIds;
    AppWidgetManager appWidgetManager;
    /**
     * Collects results for the current run; enqueueWork resets it, and MsgHandler adds to it.
     */
    ArrayList<WidgetItem> resultArr = new ArrayList<>();
    /**
     * Caller's context, used by MsgHandler for preferences, layouts and the widget manager.
     */
    Context mContex;
    /**
     * Handler() binds to the looper of the thread that builds this object, the receiver's main
     * thread here, so results are handled there rather than on the fetch thread.
     */
    private Handler mHandler = new MsgHandler(this);


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
    }

    /**
     * For each stop, re-reads "WidgetItemSeq" and skips stops that are not listed, then starts one
     * estimate request per remaining stop's route and posts each parsed result to mHandler.
     */
    public void updateData(final ArrayList<NearestStopDataItem> usefulStopsDataList, final Handler mHandler, final Context context) {

        Log.d(TAG, "start updateData");

        Log.d(TAG, "usefulStopsDataList:" + usefulStopsDataList.size());

        for (final NearestStopDataItem usefulStopsData : usefulStopsDataList) {

            String[] currentWidgetItemSeq_string = OtherUtil.getSP("WidgetItemSeq", context).split(",");

            ArrayList<String> currentWidgetItemSeq_arr = new ArrayList<>();

            for (String itemString : currentWidgetItemSeq_string) {
                currentWidgetItemSeq_arr.add(itemString);
            }

            Log.d(TAG, "currentWidgetItemSeq_arr" + currentWidgetItemSeq_arr.toString());
            Log.d(TAG, "usefulStopsData.usefulSeq" + (usefulStopsData.usefulSeq-1));
            // The key is goBack followed by stopId as strings, so goBack 1 and stopId 2345 give
            // "12345".
            if (!currentWidgetItemSeq_arr.contains(String.valueOf(usefulStopsData.goBack) + String.valueOf(usefulStopsData.stopId)))
                continue;

            EstimateTimeGetter.update(String.valueOf(usefulStopsData.routeId), new EstimateTimeGetterProtocol() {
                @Override
                public void downloadComplete(JSONObject jsonObject) {
                    Log.d(TAG, "downloadComplete");
                    stopProgressBar();
                    HashMap<Integer, HashMap<Integer, EstimateTimeData>> estimateTimeDataHashMap;
                    try {
                        // The route's array is looked up by routeId and parsed into a map of
                        // goBack to seqNo to estimate.
                        estimateTimeDataHashMap = EstimateTimeData.parse(jsonObject.getJSONArray(String.valueOf(usefulStopsData.routeId)));
                        EstimateTimeData estimateTimeData = estimateTimeDataHashMap.get(usefulStopsData.goBack).get(usefulStopsData.seqNo);
                        // The direct seqNo lookup is used only if isMatch accepts it. Otherwise
                        // findMatch searches every estimate of that direction, and if none matches
                        // the stop keeps its earlier estimateTimeData.
                        if (EstimateTimeData.isMatch(estimateTimeData, usefulStopsData)) {
                            //secNo沒有問題
                            usefulStopsData.estimateTimeData = estimateTimeData;
                        } else {
                            estimateTimeData = EstimateTimeData.findMatch(estimateTimeDataHashMap.get(usefulStopsData.goBack).values(), usefulStopsData);
                            if (estimateTimeData != null) {
                                usefulStopsData.estimateTimeData = estimateTimeData;
                            }
                        }
                        // GO is built from the destination and BACK from the departure, both
                        // prefixed with the routerSearch_go string. goBack and seqNo are passed
                        // reduced by one, so a goBack of 1 becomes 0.
                        WidgetItem newUseful = new WidgetItem(getCurrentTime(), usefulStopsData.name, usefulStopsData.routeName, usefulStopsData.estimateTimeData, usefulStopsData.gzRouteName, usefulStopsData.routeId, context.getString(R.string.routerSearch_go) + usefulStopsData.routeDestination, context.getString(R.string.routerSearch_go) + usefulStopsData.routeDeparture, usefulStopsData.goBack - 1, usefulStopsData.seqNo - 1, usefulStopsData.usefulSeq, usefulStopsData.goBack , usefulStopsData.stopId);
                        Log.d(TAG, "new:" + newUseful.WidgetItemID);

                        // The handler ignores what; it casts obj to WidgetItem.
                        Message message = new Message();
                        message.what = 1;
                        message.obj = newUseful;
                        mHandler.sendMessage(message);

                    } catch (JSONException e) {
                        // A parse failure posts no message, so this stop adds nothing to the count
                        // MsgHandler waits for; downloadFail likewise posts nothing.
                        e.printStackTrace();
                    }
                }

                @Override
                public void downloadFail() {

                }

            });
        }
    }

    /**
     * Returns a fixed label followed by HH:mm with zero padding, so 9:05 becomes "09:05".
     */
    private static String getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        return "上次更新: " + (hour < 10 ? "0" + String.valueOf(hour) : hour) + ":" + (min < 10 ? "0" + String.valueOf(min) : min);
    }

    private void startProgressBar() {
        Log.d(TAG, "startProgressBar");
        Context context = getApplicationContext();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.bus_app_widget);
    }

    private void stopProgressBar() {
    }

    /**
     * Resets the results and stores the context before anything else, because the handler reads
     * both once results start arriving. The database read happens on the calling thread, and the
     * estimate requests happen on a new thread.
     */
    void enqueueWork(final Context context, Intent intent, int[] allWidgetIds) {
        resultArr = new ArrayList<>();
        mContex = context;
        Log.d(TAG, "enqueueWork");
        enqueueWork(context, UpdateWidgetService.class, JOB_ID, intent);

        this.allWidgetIds = allWidgetIds;
        appWidgetManager = AppWidgetManager.getInstance(context);

        DatabaseDAO db = new DatabaseDAO(this);
        final ArrayList<NearestStopDataItem> usefulStopsDataList = NearestStopDataItem.usefulStops(db.getDB());

        Log.d(TAG, "list:" + usefulStopsDataList.size());
        // Runs updateData off the calling thread so its preference reads and requests do not block
        // the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateData(usefulStopsDataList, mHandler, context);
            }
        }).start();

    }

    /**
     * Holds the service through a WeakReference; the field initializer passes the service itself
     * as the context.
     */
    class MsgHandler extends Handler {
        private WeakReference mService;

        MsgHandler(Context context) {
            mService = new WeakReference(context);
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateWidgetService uws = (UpdateWidgetService) mService.get();
            // Each message adds one item, then the count is compared with the "WidgetItemSeq" part
            // count minus one. With 3 parts, saving and refreshing happen when the second result
            // arrives.
            uws.resultArr.add((WidgetItem) msg.obj);
            String[] currentWidgetItemSeq_string = OtherUtil.getSP("WidgetItemSeq", uws.mContex).split(",");
            ArrayList<String> currentWidgetItemSeq_arr = new ArrayList<>();

            for (String itemString : currentWidgetItemSeq_string) {
                currentWidgetItemSeq_arr.add(itemString);
            }
            Log.d(TAG, "result:" + uws.resultArr.size());
            Log.d(TAG, "currentWidgetItemStopID_StringArr:" + currentWidgetItemSeq_arr.size());
            if (uws.resultArr.size() == currentWidgetItemSeq_arr.size()-1) {
                Log.d(TAG, "result:" + uws.resultArr.toString());
                // Saved under the key that GridRemoteViewsFactory.onDataSetChanged reads.
                OtherUtil.saveSP_widget("WIDGET", uws.resultArr, uws.mContex);
                uws.appWidgetManager = AppWidgetManager.getInstance(uws.mContex);
                RemoteViews widgetView = new RemoteViews(uws.mContex.getPackageName(), R.layout.bus_app_widget);
                widgetView.setTextViewText(R.id.last_update_time, getCurrentTime());
                for (int widgetId : uws.allWidgetIds) {
                    // A partial update changes only last_update_time and keeps the adapter and
                    // click intents set by BusAppWidget; a full update with this bare layout would
                    // drop them.
                    uws.appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                }
                ComponentName thisWidget = new ComponentName(mContex, BusAppWidget.class);
                // Makes each grid call onDataSetChanged, so the cells show the items just saved.
                uws.appWidgetManager.notifyAppWidgetViewDataChanged(uws.appWidgetManager.getAppWidgetIds(thisWidget), R.id.gridview);

                Log.d(TAG, "yyyyyy");
            }
        }
    }
}
