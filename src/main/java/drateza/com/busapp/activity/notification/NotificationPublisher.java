/*
 * Handles the alarm broadcast for an arrival alert, whose stop is given by route id, direction
 * flag and stop sequence extras, each defaulting to -1. It first calls NotificationScheduler to
 * cancel that alert and refresh, and clears FriendlyDataHolder's status when the stop is its
 * stored get-off stop. If ReservationDataHolder has a reservation for the route, it builds a
 * spoken message from the boarding or get-off stop's estimate and drops the notification carried
 * in the intent. The message is then played through the application's TTS, the route's reservation
 * notification is removed, and scheduleNotification posts either the carried notification or a
 * newly built one; NotificationPublisher_ibus reuses that method.
 */
package drateza.com.busapp.activity.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.wang.avi.R;

import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.FriendlyDataHolder;
import maxwin.com.busapp.activity.ReservationData;
import maxwin.com.busapp.activity.ReservationDataHolder;
import maxwin.com.busapp.database.data.NearestStopDataItem;

public class NotificationPublisher extends BroadcastReceiver {
    public static final String NOTIFICATION_ID = "notification-id";
    public static final String NOTIFICATION = "notification";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String GO_BACK = "GO_BACK";
    public static final String SEQ = "SEQ";
    private TextToSpeech tts;

    public void onReceive(Context context, Intent intent) {

        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The carried notification is posted unchanged unless a matching reservation is found
        // below.
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);

        // With missing extras all three ids are -1, and the key printed below becomes "-1--1--1".
        int routeId=intent.getIntExtra(ROUTE_ID,-1);
        int goBack=intent.getIntExtra(GO_BACK,-1);
        int seqNo=intent.getIntExtra(SEQ,-1);

        // Cancelling and refreshing run first, so the fired alert is dropped even when no
        // reservation matches later.
        NotificationScheduler.cancelNotification(routeId,goBack,seqNo,context);
        NotificationScheduler.refresh();

        // check是否為下車站牌
        if(FriendlyDataHolder.getInstance().getGetOffStopDataItem()!=null &&
                FriendlyDataHolder.getInstance().getGetOffStopDataItem().routeId==routeId &&
                FriendlyDataHolder.getInstance().getGetOffStopDataItem().goBack==goBack &&
                FriendlyDataHolder.getInstance().getGetOffStopDataItem().seqNo==seqNo)
        {
            FriendlyDataHolder.getInstance().cleanStatus();
        }


        System.out.println(NotificationItem.getKey(routeId,goBack,seqNo));


        // Stays empty when no reservation matches, so TTS gets an empty string and any built
        // notification has empty text.
        String ttsString="";
        WaitBusApplication application = (WaitBusApplication)context.getApplicationContext();

        ReservationData data=ReservationDataHolder.getInstance().getResDataByRoutId(routeId);

        if(data!=null)
        {
            // A goBack of 1 picks the route's destination; any other value picks its departure.
            String direction=getDestination(data.getBoardingStopDataItem(),goBack);

            // 上車站牌
            if(data.getBoardingStopDataItem().seqNo==seqNo)
            {

                NearestStopDataItem item=data.getBoardingStopDataItem();
                String routeName=item.routeName;
                int value=data.getBoardingStopDataItem().estimateTimeData.getValue();

                // Estimates under 3 minutes use a phrase with no minute count; from 3 up the
                // number is spoken, e.g. a value of 5 puts 5 between the two fixed words.
                if(value<3)
                {
                    ttsString="路線"+routeName+"往"+direction+"即將抵達"+item.name;
                }
                // 普通
                else
                {

                    ttsString="路線"+routeName+"往"+direction+"約"+value+"分鐘抵達"+item.name;

                }

            }
            // 下車站牌
            else if(data.getGetOffStopDataItem().seqNo==seqNo)
            {

                NearestStopDataItem item=data.getGetOffStopDataItem();
                String routeName=item.routeName;
                int value=data.getGetOffStopDataItem().estimateTimeData.getValue();

                // Same split as for boarding, but the short phrase for under 3 minutes adds a
                // closing request to get ready to leave the bus.
                if(value<3)
                {
                    ttsString="路線"+routeName+"往"+direction+"即將抵達"+item.name+"請準備下車";
                }
                // 普通
                else
                {

                    ttsString="路線"+routeName+"往"+direction+"約"+value+"分鐘抵達"+item.name;
                }

            }

            // 不使用傳入的通知，改用下方建立的通知
            notification=null;
        }

        // Called on every broadcast, including when ttsString is empty.
        application.playTTS(ttsString);


        // 移除
        Log.d("debug123123","NotificationPublisher removeNotification!");

        // Removal is by route id only, so it does not depend on which of the two stops fired.
        ReservationDataHolder.getInstance().removeNotification(routeId,context);

        String title= context.getString(R.string.app_name);

        // Passes null when a reservation matched, which makes scheduleNotification build a new
        // notification with the app name as title and the spoken text as content.
        scheduleNotification(context, title, ttsString, notification);
    }

    private String getDestination(NearestStopDataItem item, int goBack) {
        if(goBack==1)
        {
            return item.routeDestination;
        }
        return item.routeDeparture;
    }

    /**
     * Posts under the fixed id 1, so each new alert replaces the one already shown. On Android O
     * and later the channel is looked up by id and created only if absent, and a built
     * notification is tied to it; older versions need no channel and use NotificationCompat. A
     * notification is built here only when none is passed in.
     */
    public static void scheduleNotification(Context context, String title, String content, Notification notification) {

        // Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // notifiy channelID
            String id = "idLove";
            // notifiy channel name
            CharSequence name = "Channel Love";
            // notifiy channel discription
            String description = "最重要的人";
            int importance = NotificationManager.IMPORTANCE_HIGH;//重要性等级
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();

            NotificationChannel noteChannel = null;

            // Checks every registered channel; the loop does not stop early, so the last one with
            // a matching id is kept.
            for (NotificationChannel channel : channels) {
                if (channel.getId().equals(id)) {
                    noteChannel = channel;
                }
            }

            if (noteChannel == null) {
                noteChannel = new NotificationChannel(id, name, importance);
                //configure the notification channel
                noteChannel.setDescription(description);
                noteChannel.enableLights(true);
                noteChannel.enableVibration(true);
                notificationManager.createNotificationChannel(noteChannel);
            }

            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage((context.getApplicationContext().getPackageName()));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for each alert and
            // updates it in place, and tapping it opens the app's launch activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                    com.daimajia.easing.R.drawable.ic_launcher);

            if(notification==null) {
                Notification.Builder mBuilder = new Notification.Builder(context);

                // The second setDefaults call replaces the first, so the built notification uses
                // the default sound and lights only.
                mBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(com.daimajia.easing.R.drawable.ic_launcher)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(pendingIntent).setChannelId(id);
                notification = mBuilder.build();
            }
            // Registering a channel whose id already exists does not add a second one; the
            // platform keeps one channel per id.
            notificationManager.createNotificationChannel(noteChannel);
            notificationManager.notify(1, notification);

        } else // should below android 8
        {

            // Before Android O no channel exists, so the built notification carries only its
            // content and launch intent.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage((context.getApplicationContext().getPackageName()));
            PendingIntent notificatio_Intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if(notification==null) {

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                        com.daimajia.easing.R.drawable.ic_launcher);

                mBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(com.daimajia.easing.R.drawable.ic_launcher)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(notificatio_Intent);

                notification = mBuilder.build();
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Same fixed id 1 as the newer-platform branch, so alerts replace each other here as
            // well.
            manager.notify(1, notification);
        }

    }

}
