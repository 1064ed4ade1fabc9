/*
 * Holds one scheduled arrival alert for a stop, identified by route id, direction flag and stop
 * sequence, together with its PendingIntent and display texts. setTime or friendlySetTime stores
 * the minutes until arrival and turns them into an absolute arrival time; the arrival-difference
 * getters turn that back into minutes left at the moment they are called. getDelayMill gives how
 * long to wait so that the alert fires advanceNotifyMinute before arrival. Both getKey forms build
 * the same "routeId-goBack-seq" string, e.g. 12, 0, 5 gives "12-0-5", the static one without
 * needing an instance.
 */
package drateza.com.busapp.activity.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.maxwin.itravel_pd.R;

import java.util.Date;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.util.ViewUtil;

// 到站提醒元素
public class NotificationItem {
    /**
     * Used only to resolve colours when building the styled title.
     */
    private Context context;

    public int routeId;
    public int goBack;
    public int seq;
    public PendingIntent pendingIntent;

    // 距離到站分鐘數
    public int intervalMinute;
    private Date arrivalTime;

    // 提前通知分鐘數
    public int advanceNotifyMinute;

    public String title1;
    public String title2;
    public String content;

    public NotificationItem(Context context, int routeId, int goBack, int seq, PendingIntent pendingIntent, int advanceNotifyMinute, String title1, String title2, String content) {
        this.context=context;
        this.routeId=routeId;
        this.goBack=goBack;
        this.seq=seq;

        this.pendingIntent=pendingIntent;
        this.advanceNotifyMinute=advanceNotifyMinute;
        this.title1=title1;
        this.title2=title2;
        this.content=content;
    }

    public String getKey() {
        return String.valueOf(routeId)+"-"+String.valueOf(goBack)+"-"+String.valueOf(seq);
    }

    public static String  getKey(int routeId,int goBack,int seq) {
        return String.valueOf(routeId)+"-"+String.valueOf(goBack)+"-"+String.valueOf(seq);
    }

    /**
     * The 60000L factor makes the product a long, so large minute counts do not overflow int; e.g.
     * 7 minutes gives now + 420000 ms.
     */
    public void setTime(EstimateTimeData estimateTimeData) {
        intervalMinute= estimateTimeData.getDiffMinute();

        long now=new Date().getTime();
        long millisAlarm=now+intervalMinute*(1000*60L);

        this.arrivalTime=new Date(millisAlarm);
    }

    /**
     * Same as setTime, except the minutes come from the estimate for the given car id.
     */
    public void friendlySetTime(EstimateTimeData estimateTimeData, String carId) {
        intervalMinute= estimateTimeData.getDiffMinuteByCarId(carId);

        long now=new Date().getTime();
        long millisAlarm=now+intervalMinute*(1000*60L);

        this.arrivalTime=new Date(millisAlarm);
    }

    /**
     * setTime or friendlySetTime must have run first, or arrivalTime is null. Integer division
     * truncates, so 90 seconds left reads as 1 minute, and the value turns negative once the
     * arrival time has passed.
     */
    public String getArrivalTimeDiff() {
        long now=new Date().getTime();
        long expectInMinute=(arrivalTime.getTime()-now)/(1000*60);
        return WaitBusApplication.resources.getString(R.string.notification_item_about)+String.valueOf(expectInMinute)+WaitBusApplication.resources.getString(R.string.notification_item_min)+"\n"+WaitBusApplication.resources.getString(R.string.notification_item_min);
    }

    public CharSequence getAttributedArrivalTimeDiff() {
        long now=new Date().getTime();
        long expectInMinute=(arrivalTime.getTime()-now)/(1000*60);
        return ViewUtil.AttributedString.Attributelize((WaitBusApplication.resources.getString(R.string.notification_item_about)+String.valueOf(expectInMinute)+WaitBusApplication.resources.getString(R.string.notification_item_min)),1.0f,Color.WHITE);
    }


    /**
     * Example: interval 10 and advance 3 give a delay of 7 minutes, or 420000 ms; interval 2 gives
     * 0, so the alert is due at once.
     */
    public int getDelayMill() {
        int minute=getDelayMinute(intervalMinute);
        return minute*(1000*60);
    }

    /**
     * Clamps at 0 so the delay is never negative when the advance covers the whole interval.
     */
    private int getDelayMinute(int baseMinute) {
        if(advanceNotifyMinute>=baseMinute)
        {
            return 0;
        }
        return baseMinute-advanceNotifyMinute;
    }


    /**
     * Joins three styled pieces: title1 at 1.15 size in the route-number colour, a " - <go> "
     * separator at 0.8 size, and title2 at normal size.
     */
    public CharSequence getAttributedTitle() {
        return TextUtils.concat(TextUtils.concat(TextUtils.concat("",
                ViewUtil.AttributedString.Attributelize(title1,1.15f,
                        ViewUtil.getColor(context,R.color.NOTIFICATION_CELL_ROUTE_NUMBER))),
                ViewUtil.AttributedString.Attributelize(" - "+WaitBusApplication.resources.getString(R.string.notification_item_go)+" ",0.80f,
                        ViewUtil.getColor(context,R.color.NOTIFICATION_CELL_DES)))
                , ViewUtil.AttributedString.Attributelize(title2,1.0f,
                        ViewUtil.getColor(context, R.color.NOTIFICATION_CELL_DES_1)));
    }
}
