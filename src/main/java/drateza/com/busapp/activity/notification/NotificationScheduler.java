/*
 * Schedules bus-arrival reminders as AlarmManager alarms that later fire a broadcast carrying a
 * prebuilt Notification. Stop reminders are kept in a static map keyed by route, direction and
 * stop sequence. addNotification and friendlyAddNotification build the notification and its
 * broadcast PendingIntent and wrap them in a NotificationItem, then scheduleNotification sets the
 * alarm and stores the item. The cancel methods and rescheduleNotification take items back out of
 * the map. One shared NotificationAdapter lists the map in a RecyclerView, and the _ibus methods
 * schedule travel reminders by string key without touching the map.
 */
package drateza.com.busapp.activity.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.easing.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.iBusTravelConfirm;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.ItemTouchHelperAdapter;

import drateza.com.busapp.activity.DirectionPlaceSearchActivity;

public class NotificationScheduler {
    /**
     * Stop reminders currently scheduled, keyed by NotificationItem.getKey; scheduleNotification
     * puts, the cancel methods and rescheduleNotification remove, so list rows follow HashMap
     * iteration order rather than insertion order.
     */
    private static HashMap<String, NotificationItem> map;
    /**
     * One adapter instance serves every caller of getAdapter, so every list shows the same map
     * contents.
     */
    private static NotificationAdapter adapter;

    /**
     * Activity last given to getAdapter, used by refresh to reach the UI thread and by a swipe as
     * the Context for cancelling; held weakly so a finished activity can be collected, and it
     * starts empty so get() yields null until getAdapter runs.
     */
    @Nullable private static WeakReference<Activity> weakReference;

    static {
        map = new HashMap<>();
        adapter = new NotificationAdapter();
        weakReference = new WeakReference<>(null);
    }
    /**
     * Posts a fixed sample notification at once under id 10, so a second call replaces the first;
     * tapping it opens DirectionPlaceSearchActivity above its declared parent activities.
     */
    public static void showSampleNotification(Context context,Class<?> cls) {
        // Sets an ID for the notification
        int mNotificationId = 10;
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("My notification")
                        .setContentText("Hello World!");
        // Creates an Intent for the Activity
        Intent notifyIntent =
                new Intent(context, DirectionPlaceSearchActivity.class);
// Creates the PendingIntent
        TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(context);

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(DirectionPlaceSearchActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// The ID allows you to update the notification later on.
        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Rows mirror the static map: items and keys are snapshots rebuilt in getItemCount, and
     * positions in binding and dismissal index into the last snapshot taken.
     */
    public static class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> implements ItemTouchHelperAdapter {
        private NotificationItem[] items;
        private String[] keys;

        public NotificationAdapter() {
            super();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(com.maxwin.itravel_pd.R.layout.notification_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Relies on getItemCount having filled items first, which RecyclerView does before it
            // binds any position.
            holder.refreshView(items[position]);
        }

        @Override
        public int getItemCount() {
            // Both arrays are filled from the same unmodified map in one pass, so keys[i] is the
            // key of items[i]; each call rebuilds them, so a map change shows after the next
            // count.
            keys = new String[map.size()];
            map.keySet().toArray(keys);
            items = new NotificationItem[map.size()];
            map.values().toArray(items);
            return map.size();
        }

        @Override
        public void onItemDismiss(int position) {
            // Removes the reminder from the map and cancels its alarm, using the activity from
            // getAdapter as the Context.
            cancelNotification(keys[position], weakReference.get());
            // Announced after the removal, so the next getItemCount snapshot is one row shorter
            // and matches the animation.
            notifyItemRemoved(position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Moves are refused because row order comes from the map and cannot be stored.
            return false;
        }

        // 設計一個找到 item 的方式
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView stopName;
            private TextView stops;
            private TextView estimateTime;

            public ViewHolder(View itemView) {
                super(itemView);
                stopName = (TextView) itemView.findViewById(com.maxwin.itravel_pd.R.id.stop_name);
                stops = (TextView) itemView.findViewById(com.maxwin.itravel_pd.R.id.stops);
                estimateTime = (TextView) itemView.findViewById(com.maxwin.itravel_pd.R.id.estimate_time);
            }

            public void refreshView(NotificationItem notificationItem) {
                stopName.setText(notificationItem.getAttributedTitle());
                // The reminder-minutes format string is filled with advanceNotifyMinute, wrapped
                // in parentheses and followed by the item's content text.
                stops.setText("(" + String.format(WaitBusApplication.resources.getString(com.maxwin.itravel_pd.R.string.notification_scheduler_min_remind),notificationItem.advanceNotifyMinute) + ")" + notificationItem.content);
                estimateTime.setText(notificationItem.getAttributedArrivalTimeDiff());
            }
        }
    }

    /**
     * Records the calling activity for refresh and swipe handling, then returns the shared
     * adapter; a later call replaces the recorded activity.
     */
    public static NotificationAdapter getAdapter(Activity activity) {
        weakReference = new WeakReference<>(activity);
        return adapter;
    }

    public static boolean hasKey(String key) {
        return map.containsKey(key);
    }

    /**
     * Builds the notification and its broadcast, clears any alarm already set for this key, then
     * sets a new one; minuteFromNow is passed unchanged as the delay that
     * scheduleNotification_ibus adds to elapsedRealtime in milliseconds.
     */
    public static void addNotification_ibus(String key, int minuteFromNow, Context context, String title, String content){

        Notification notification = getNotification_ibus(context, title, content, key);
        PendingIntent pendingIntent = getPendingIntent_ibus(notification,key,context);

        cancelNotification_ibus(key,context);

        scheduleNotification_ibus(pendingIntent,minuteFromNow,context);
    }

    /**
     * Builds a sound-only, auto-cancelling iBus reminder whose tap opens iBusTravelConfirm over
     * NavActivity; the content PendingIntent uses request code 0, so each new iBus notification
     * refreshes the extras of one shared PendingIntent.
     */
    public static Notification getNotification_ibus(Context context, String title, String content, String key){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(content).setAutoCancel(true).setDefaults(Notification.DEFAULT_SOUND).setChannelId("idLove");
        Intent notifyIntent_jump = new Intent(context, iBusTravelConfirm.class);
        Intent notifyIntent_additional = new Intent(context, NavActivity.class);
        // The key must begin with an integer before its first slash, for example "42/..." yields
        // travel_id 42; any other start makes parseInt throw NumberFormatException.
        notifyIntent_jump.putExtra("travel_id",Integer.parseInt(key.split("/")[0]));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent stack of NavActivity to the TaskStack.
        stackBuilder.addParentStack(NavActivity.class);
        // Pushes the Intent that starts the Activity to the top of the stack.
        stackBuilder.addNextIntent(notifyIntent_additional);
        // The stack becomes NavActivity's parents, NavActivity, then the confirm screen with its
        // own parents, so Back from the confirm screen leads to NavActivity.
        stackBuilder.addNextIntentWithParentStack(notifyIntent_jump);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }


    /**
     * Wraps the ready notification, a fixed id of 1 and the key for NotificationPublisher_ibus;
     * since intent matching compares categories but not extras, adding the key as category keeps
     * one distinct broadcast per key despite request code 0.
     */
    public static PendingIntent getPendingIntent_ibus(Notification notification, String key, Context context){
        Intent notificationIntent = new Intent(context,NotificationPublisher_ibus.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);
        notificationIntent.putExtra("KEY",key);
        notificationIntent.addCategory(key);
        return PendingIntent.getBroadcast(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device, so a
     * wall-clock change does not move the alarm; for example a delay of 60000 fires one minute
     * later.
     */
    public static void scheduleNotification_ibus(PendingIntent pendingIntent,int delay,Context context){
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,futureInMillis,pendingIntent);
    }

    public static void cancelNotification_ibus(String key,Context context){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // iBus reminders are not kept in map: the alarm is the key's broadcast, as getPendingIntent_ibus made it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationPublisher_ibus.class).addCategory(key), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no broadcast with this key's category exists, meaning
        // nothing is scheduled and there is nothing to cancel.
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);
    }


    /**
     * Schedules a reminder for one stop: names come from the English fields only when the app
     * language is "en", otherwise from the default fields.
     */
    public static void addNotification(NearestStopDataItem stop, EstimateTimeData time, int advanceNotifyMinute, Context context) {
        int routeId = stop.routeId;
        int goBack = stop.goBack;
        int seq = stop.seqNo;
        NotificationItem notificationItem;
        Notification notification = getNotification(stop, context);
        PendingIntent pendingIntent = getPendingIntent(notification, routeId, goBack, seq, context);
        if(WaitBusApplication.language.equals("en")){
             notificationItem = new NotificationItem(context, routeId, goBack, seq, pendingIntent, advanceNotifyMinute, stop.routeNameEn, stop.getGoBackName(), stop.nameEn);

        }else{
             notificationItem = new NotificationItem(context, routeId, goBack, seq, pendingIntent, advanceNotifyMinute, stop.routeName, stop.getGoBackName(), stop.name);

        }
        // The estimate must be set before getDelayMill, because the alarm delay is read from the
        // item after this call.
        notificationItem.setTime(time);
        Log.d("adam123123", "addNotification");
        scheduleNotification(notificationItem, notificationItem.getDelayMill(), context);
    }

    /**
     * Like addNotification, but the notification text reflects the current estimate, and a
     * non-empty newTime goes through friendlySetTime instead of setTime.
     */
    public static void friendlyAddNotification(NearestStopDataItem stop, EstimateTimeData time, int advanceNotifyMinute, Context context, String newTime) {
        int routeId = stop.routeId;
        int goBack = stop.goBack;
        int seq = stop.seqNo;
        NotificationItem notificationItem;
        Notification notification = getNotification(stop, context, time);
        PendingIntent pendingIntent = getPendingIntent(notification, routeId, goBack, seq, context);
        if(WaitBusApplication.language.equals("en")){
            notificationItem = new NotificationItem(context, routeId, goBack, seq, pendingIntent, advanceNotifyMinute, stop.routeNameEn, stop.getGoBackName(), stop.nameEn);
        }else{
            notificationItem = new NotificationItem(context, routeId, goBack, seq, pendingIntent, advanceNotifyMinute, stop.routeName, stop.getGoBackName(), stop.name);
        }

        // An empty newTime means no alternative time was given, so the plain estimate decides the
        // delay.
        if (newTime.equals(""))
            notificationItem.setTime(time);
        else
            notificationItem.friendlySetTime(time, newTime);
        Log.d("adam123123", "friendlyAddNotification");
        scheduleNotification(notificationItem, notificationItem.getDelayMill(), context);
    }

    /**
     * Callers may run off the UI thread, so the data-set change is posted to the recorded
     * activity; with no activity recorded or it already collected, nothing happens.
     */
    public static void refresh() {
        Activity activity = weakReference.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * An unknown key returns without scheduling anything; a known item keeps its PendingIntent,
     * takes the new estimate and is scheduled again, and because AlarmManager.set with an equal
     * PendingIntent replaces the earlier alarm, the stop keeps one alarm.
     */
    public static void rescheduleNotification(String key, EstimateTimeData time, Context context) {
        NotificationItem item = map.remove(key);
        cancelNotification(key, context);
        if (item == null)
            return;
        item.setTime(time);
        scheduleNotification(item, item.getDelayMill(), context);
    }

    /**
     * Builds the same key that scheduleNotification used when it stored the item, so route,
     * direction and sequence must match the stored values.
     */
    public static void cancelNotification(int routeId, int goBack, int seq, Context context) {
        cancelNotification(NotificationItem.getKey(routeId, goBack, seq), context);
    }

    /**
     * A key not in the map leaves everything unchanged, and an item without a PendingIntent is
     * only dropped from the map.
     */
    public static void cancelNotification(String key, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationItem item = map.remove(key);
        if(item != null && item.pendingIntent != null)
            alarmManager.cancel(item.pendingIntent);
    }

    /**
     * Cancels every stored stop alarm, then empties the map; iBus alarms are never stored there
     * and keep running.
     */
    public static void cancelAllNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (NotificationItem item: map.values())
            alarmManager.cancel(item.pendingIntent);
        map.clear();
    }

    /**
     * Builds the stop notification whose tap opens RouteEstimateActivity over NavActivity; page
     * and item extras are zero-based, for example goBack 2 and seqNo 5 select page 1 and item 4.
     */
    public static Notification getNotification(NearestStopDataItem stop, Context context) {
        Intent notifyIntent_jump = new Intent(context, RouteEstimateActivity.class);
        Intent notifyIntent_additional = new Intent(context, NavActivity.class);

        notifyIntent_jump.putExtra("routeName", stop.routeName);
        notifyIntent_jump.putExtra("routeId", stop.routeId);

        notifyIntent_jump.putExtra("back", "2131689670" + stop.routeDeparture);
        notifyIntent_jump.putExtra("go", "往 " + stop.routeDestination);
        notifyIntent_jump.putExtra("back", "往 " + stop.routeDeparture);
        notifyIntent_jump.putExtra("selectedPage", stop.goBack - 1);
        notifyIntent_jump.putExtra("selectedItem", stop.seqNo - 1);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent stack of NavActivity to the TaskStack.
        stackBuilder.addParentStack(NavActivity.class);
        // Pushes the Intent that starts the Activity to the top of the stack.
        stackBuilder.addNextIntent(notifyIntent_additional);
        stackBuilder.addNextIntentWithParentStack(notifyIntent_jump);

        // The request code follows the stop's key, so each stop keeps its own activity
        // PendingIntent; FLAG_UPDATE_CURRENT only refreshes the extras of the same stop.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(NotificationItem.getKey(stop.routeId, stop.goBack, stop.seqNo).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(), com.maxwin.itravel_pd.R.drawable.ic_notification_large);

        // On Android O and above the builder also sets the "idLove" channel; its second
        // setDefaults call overrides the first, leaving sound and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeBitmap)
                    .setContentTitle(stop.getRouteDirectionName())
                    .setContentText(WaitBusApplication.resources.getString(com.maxwin.itravel_pd.R.string.notification_scheduler_will_arrive) + stop.name)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setChannelId("idLove");
        }else{
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(largeBitmap)
                    .setContentTitle(stop.getRouteDirectionName())
                    .setContentText(WaitBusApplication.resources.getString(com.maxwin.itravel_pd.R.string.notification_scheduler_will_arrive) + stop.name)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_SOUND);
        }
        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    /**
     * Variant used by friendlyAddNotification: the same tap target and request code as the
     * two-argument version, but high priority, vibration only, and text built from the estimate.
     */
    public static Notification getNotification(NearestStopDataItem stop, Context context, EstimateTimeData item) {
        Intent notifyIntent_jump = new Intent(context, RouteEstimateActivity.class);
        Intent notifyIntent_additional = new Intent(context, NavActivity.class);
        notifyIntent_jump.putExtra("routeName", stop.routeName);
        notifyIntent_jump.putExtra("routeId", stop.routeId);

        notifyIntent_jump.putExtra("back", "2131689670" + stop.routeDeparture);

        notifyIntent_jump.putExtra("go", "往 " + stop.routeDestination);
        notifyIntent_jump.putExtra("back", "往 " + stop.routeDeparture);
        notifyIntent_jump.putExtra("selectedPage", stop.goBack - 1);
        notifyIntent_jump.putExtra("selectedItem", stop.seqNo - 1);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent stack of NavActivity to the TaskStack.
        stackBuilder.addParentStack(NavActivity.class);
        // Pushes the Intent that starts the Activity to the top of the stack.
        stackBuilder.addNextIntent(notifyIntent_additional);
        stackBuilder.addNextIntentWithParentStack(notifyIntent_jump);

        // As above, the stop's key is the request code, so each stop opens its own screen.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(NotificationItem.getKey(stop.routeId, stop.goBack, stop.seqNo).hashCode(), PendingIntent.FLAG_UPDATE_CURRENT);


        // A missing estimate or one under 3 gives the imminent-arrival text; for example a value
        // of 7 gives "約7分抵達" followed by the stop name.
        String msg = item.getValue() == null || item.getValue() < 3 ? "即將抵達 " + stop.name : "約" + item.getValue() + "分抵達" + stop.name;

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(stop.getRouteDirectionName())
                .setContentText(msg)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setChannelId("idLove");


        builder.setContentIntent(resultPendingIntent);
        return builder.build();
    }

    /**
     * Builds the broadcast the alarm will fire at NotificationPublisher, carrying the notification
     * and the stop's route, direction and sequence.
     */
    public static PendingIntent getPendingIntent(Notification notification, int routeId, int goBack, int seq, Context context) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra("notification-id", 1);
        notificationIntent.putExtra("notification", notification);
        notificationIntent.putExtra("ROUTE_ID",routeId);
        notificationIntent.putExtra("GO_BACK",goBack);
        notificationIntent.putExtra("SEQ",seq);
        // The key as category keeps one broadcast per stop although the request code is always 0;
        // FLAG_UPDATE_CURRENT then swaps in the newest notification for that stop.
        notificationIntent.addCategory(NotificationItem.getKey(routeId,goBack,seq));
        return PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the alarm delay milliseconds from now and records the item, replacing any earlier item
     * for the same stop key, so the list shows it after the next refresh.
     */
    public static void scheduleNotification(NotificationItem item, int delay, Context context) {
        Log.d("adam123123", "scheduleNotification");
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, item.pendingIntent);
        map.put(item.getKey(), item);
    }

}
