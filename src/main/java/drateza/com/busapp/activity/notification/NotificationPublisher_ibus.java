/*
 * Handles the alarm for an iBus scenic alert, identified by a string key. It calls
 * NotificationScheduler to cancel that key's alert and refresh, then reads the two integers in the
 * key to look up the TravelScenicDataItem in the application's database, sets its
 * notification_time to 0 and saves it. Last, it passes the carried notification to
 * NotificationPublisher.scheduleNotification with null title and content, so no text of its own is
 * built.
 */
package drateza.com.busapp.activity.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

public class NotificationPublisher_ibus extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String GO_BACK = "GO_BACK";
    public static final String SEQ = "SEQ";
    public static final String KEY = "KEY";



    public void onReceive(Context context, Intent intent) {

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        // The key must be present and hold two integers split by "/", e.g. "15/3" gives 15 and 3;
        // a null key throws NullPointerException at split, and a non-integer part throws
        // NumberFormatException.
        String key=intent.getStringExtra(KEY);

        NotificationScheduler.cancelNotification_ibus(key,context);
        NotificationScheduler.refresh();

        // 從KEY取出scenicsID & routeID
        String[] subString= key.split("/");

        SQLiteDatabase db= WaitBusApplication.db;

        // 移除 item原本通知的time
        TravelScenicDataItem item=TravelScenicDataItem.getScenicsByID(db,Integer.parseInt(subString[0]),Integer.parseInt(subString[1]));
        // Writing 0 and saving means the stored row no longer holds the time of the alert that
        // just fired.
        item.notification_time=0;
        item.updateItem(db);

        // Posts the notification carried in the intent under id 1 (the id every iBus intent
        // carries), creating its channel first where the platform needs one.
        NotificationPublisher.scheduleNotification(context, null, null, notification);
    }
}
