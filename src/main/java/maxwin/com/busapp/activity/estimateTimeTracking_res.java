/*
 * Runs a foreground service that polls the bus estimate-time endpoint for each route in
 * ReservationDataHolder's booking list, refreshes each reservation's boarding and get-off stop
 * estimates, and schedules arrival alerts through NotificationScheduler. A worker thread started
 * from onStartCommand makes the blocking HTTP calls, then sleeps 10 seconds between passes. For
 * each reservation it posts a Runnable to the main-thread handler, and that Runnable also places
 * the booking POST once the GPS fix is within 200 metres of the boarding stop. GPS updates feed
 * the static currentLocation that this distance check reads. The worker calls stopSelf when the
 * booking list is empty, and onDestroy interrupts it and unregisters the location listener.
 */
package maxwin.com.busapp.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wang.avi.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.StopDataItem;
import maxwin.com.busapp.util.OtherUtil;

import drateza.com.busapp.activity.notification.NotificationScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public class estimateTimeTracking_res extends Service {
    private final String TAG = "dev123_estTracking_res";
    /**
     * Holds the most recent polling thread so onDestroy can interrupt it; each onStartCommand
     * overwrites it with a newly started thread.
     */
    private Thread updateThread;
    /**
     * Created when the service is constructed on the main thread, so runnables posted here run on
     * the main looper, where the Toast and broadcast calls in getShowTime and sentAPI take place.
     */
    private Handler handler = new Handler();
    /**
     * Starts with latitude and longitude 0 until the first GPS fix arrives through setGPS. Being
     * static, it keeps the last fix across service instances, and sentAPI measures the
     * boarding-stop distance against it.
     */
    public static Location currentLocation=new Location("");

    // GPS need =============================Start
    private static final int LOCATION_INTERVAL = 1000;
    /**
     * Passed with LOCATION_INTERVAL (milliseconds) to requestLocationUpdates in onCreate as the
     * minimum time and distance in metres between GPS updates.
     */
    private static final float LOCATION_DISTANCE = 10;

    public final String TAG_GPS = "estimateTimeTracking";

    /**
     * Filled by initializeLocationManager in onCreate; onDestroy checks it for null before
     * unregistering listeners.
     */
    private LocationManager mLocationManager = null;

    /**
     * Returning null means clients cannot bind; the service is driven only by start commands and
     * ends through stopSelf or a stop request.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Each call starts another polling thread through upDate before going foreground, and returns
     * the default start mode of Service.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        upDate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap img = BitmapFactory.decodeResource(this.getResources(), com.daimajia.easing.R.drawable.ic_launcher);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(com.daimajia.easing.R.drawable.ic_launcher)
                .setLargeIcon(img).setContentTitle(getString(R.string.app_name))
                .setContentText("背景接收即時路線資訊中").setDefaults(5);

        // From API 26 a notification must name a channel, so the channel with id idLove is looked
        // up and created with high importance only when absent; repeated starts reuse the existing
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();

            NotificationChannel chLove = null;
            for (NotificationChannel channel : channels) {
                if (channel.getId().equals("idLove")) {
                    chLove = channel;
                }
            }
            if (chLove == null) {
                chLove = new NotificationChannel("idLove", "Channel Love", NotificationManager.IMPORTANCE_HIGH);
                chLove.setDescription("最重要的人");
                chLove.enableLights(true);
                chLove.enableVibration(true);

                notificationManager.createNotificationChannel(chLove);
            }

            builder.setChannelId("idLove");
        }

        Notification notification = builder.build();
        // Notification id 1 is the foreground notification that onDestroy removes with
        // stopForeground(true).
        startForeground(1, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        // Runs once before the first onStartCommand, so the GPS listener and mQueue exist by the
        // time getShowTime or sentPost needs them.
        super.onCreate();

        initializeLocationManager();
        try {
            // Registers the single listener for GPS fixes. Without location permission a
            // SecurityException is only logged, and currentLocation then keeps its starting
            // coordinates for the 200 m check in sentAPI.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListeners[0]);
        } catch (java.lang.SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
        // Volley queue on the application context; sentPost adds its booking request here.
        mQueue = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * OkHttp's execute blocks, so polling runs on its own thread. Each pass fetches every booked
     * route in turn and then sleeps 10 seconds.
     */
    private void upDate() {
        final OkHttpClient client = new OkHttpClient();
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The booking list size is rechecked only after a full pass and its sleep; once it
                // reaches zero the loop ends and the service stops itself.
                while (ReservationDataHolder.getInstance().bookingList.size() != 0) {
                    for (Map.Entry<Integer, ReservationData> entry : ReservationDataHolder.getInstance().bookingList.entrySet()) {
                        final ReservationData res_data = entry.getValue();
                        // The map key is the route id; it fills the query parameter and, in
                        // updateEstimateTimeDetail, names the route's array in the response.
                        int routeId = entry.getKey();
                        try {
                            String url = "http://citybus.taichung.gov.tw:8012/xml4app/GetEstimateTime.json?routeids="+routeId;

                            final Request request = new Request.Builder().url(url).build();
                            Call call = client.newCall(request);
                            // Synchronous call on the worker thread. A network or JSON failure is
                            // printed and the loop moves on, leaving that reservation's previous
                            // estimates unchanged.
                            Response response = call.execute();
                            if (response.code() == 200) {

                                JSONObject json = new JSONObject(response.body().string());
                                Log.i(TAG, "200,下載成功");
                                updateEstimateTimeDetail(json, routeId, res_data);
                                // Alerts, toasts and broadcasts run on the main thread through the
                                // handler, one posted runnable per successfully parsed
                                // reservation.
                                handler.post(getShowTime(res_data));
                            } else {
                                Log.i(TAG, "200,下載失敗");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // The pass interval is 10 seconds plus request time;
                        // getOffNotifyPer90sFlag advances in steps of 10 per posted runnable on
                        // the assumption of this cadence.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Interrupted by onDestroy: the service is gone, so polling ends here.
                        return;
                    }
                }
                // Reached only when the booking list is empty, not after an interrupt, which
                // returns earlier.
                stopSelf();//ReservationDataHolder.getInstance().bookingList.size()==0時
            }
        });
        updateThread.start();
    }

    /**
     * Builds the main-thread step for one reservation: drop the booking when the get-off estimate
     * is gone, try the booking POST, then schedule get-off and boarding alerts by minutes
     * remaining and the last alert status. The status fields are only read here.
     */
    private Runnable getShowTime(final ReservationData res_data) {
        return new Runnable() {
            public void run() {
                Log.i(TAG, "更新");
                Log.d("dev123123", "checkCarId:" + res_data.getGetOffStopDataItem().estimateTimeData.checkCarId(res_data.carId));
                // The reservation is removed when the get-off stop has no estimate value, or when
                // a car is assigned and getDiffMinuteByCarId returns 999 for it. Removal goes
                // through the holder by the boarding route id and returns before any booking or
                // alert.
                if (res_data.getGetOffStopDataItem().estimateTimeData.getValue() == null || (res_data.getGetOffStopDataItem().estimateTimeData.getDiffMinuteByCarId(res_data.carId)==999&&!res_data.carId.equals(""))) {
                    Log.d("dev123123", "remove_force");
                    Log.d("dev123123", "getValue() == null?:" + (res_data.getGetOffStopDataItem().estimateTimeData.getValue() == null));
                    ReservationDataHolder.getInstance().removeNotification_force(res_data.getBoardingStopDataItem().routeId, getApplicationContext());
                    return;
                }

                // Called on every pass; it returns at once after the booking has been sent.
                sentAPI(res_data);
                Log.i(TAG, "目前註冊車牌：" + res_data.carId + ", 重新註冊下車提醒！");
                if (res_data.getGetOffStopDataItem() != null) {
                    // Minutes until the assigned car reaches the get-off stop. Every get-off
                    // branch below also requires a non-empty carId, so no get-off alert is sent
                    // before a car has been taken from the boarding estimate.
                    int value=res_data.getGetOffStopDataItem().estimateTimeData.getDiffMinuteByCarId(res_data.carId);
                    Log.i(TAG, "目前註冊車牌：" + res_data.carId + ", 重新註冊下車提醒！  value："+value);
                    // The alerts step down 10, 5, 3, 2 as minutes fall and the status advances.
                    // For example, value 7 with tenMinIsSent sends the 5-minute alert, while value
                    // 7 with status non matches nothing.
                    if (value>= 10 && res_data.getOffNotificationSentStatus == ReservationData.NotificationSentStatus.non&&!res_data.carId.equals("")) {
                        NotificationScheduler.friendlyAddNotification(res_data.getGetOffStopDataItem(),
                                res_data.getGetOffStopDataItem().estimateTimeData, 10, getApplication(),res_data.carId);
                    } else if (value< 10 && value>= 5 && res_data.getOffNotificationSentStatus == ReservationData.NotificationSentStatus.tenMinIsSent&&!res_data.carId.equals("")) {
                        NotificationScheduler.friendlyAddNotification(res_data.getGetOffStopDataItem(),
                                res_data.getGetOffStopDataItem().estimateTimeData, 5, getApplication(),res_data.carId);
                    } else if (value> 2 && res_data.getOffNotificationSentStatus == ReservationData.NotificationSentStatus.fiveMinIsSent&&!res_data.carId.equals("")) {
                        NotificationScheduler.friendlyAddNotification(res_data.getGetOffStopDataItem(),
                                res_data.getGetOffStopDataItem().estimateTimeData, 3, getApplication(),res_data.carId);
                    } else if (value<= 3 && res_data.getOffNotificationSentStatus == ReservationData.NotificationSentStatus.threeMinIsSent&&!res_data.carId.equals("")) {
                        // Repeats the alert only when the shared counter is 0. With steps of 10
                        // modulo 90 the counter runs 0, 10, …, 80, 0, so the alert fires on one
                        // run in nine, roughly every 90 seconds at the 10-second pass rate.
                        if (getOffNotifyPer90sFlag == 0 ) {
                            NotificationScheduler.friendlyAddNotification(res_data.getGetOffStopDataItem(),
                                    res_data.getGetOffStopDataItem().estimateTimeData, 3, getApplication(),res_data.carId);
                        }
                        getOffNotifyPer90sFlag = ((getOffNotifyPer90sFlag +10)%90);
                    } else if (value< 3 && res_data.getOffNotificationSentStatus == ReservationData.NotificationSentStatus.comingSoonIsSent&&!res_data.carId.equals("")) {
                        if (getOffNotifyPer90sFlag == 0) {
                            NotificationScheduler.friendlyAddNotification(res_data.getGetOffStopDataItem(),
                                    res_data.getGetOffStopDataItem().estimateTimeData, 2, getApplication(),res_data.carId);
                        }
                        getOffNotifyPer90sFlag = ((getOffNotifyPer90sFlag +10)%90);
                    }
                }

                // Boarding alerts are handled only while the reservation's notificationStatus is
                // NotYet.
                if (res_data.notificationStatus == ReservationData.NotificationStatus.NotYet) {
                    Log.i(TAG, "重新註冊上車提醒！");

                    // When the boarding estimate names a car, that car id is adopted as the
                    // reservation's carId, so later get-off tracking and the removal check follow
                    // the same car.
                    if(res_data.getBoardingStopDataItem().estimateTimeData.getCarId()!=null&&!res_data.getBoardingStopDataItem().estimateTimeData.getCarId().equals("")) {
                        res_data.setCarId(res_data.getBoardingStopDataItem().estimateTimeData.getCarId());
                        Log.d("上車車的車牌",res_data.getBoardingStopDataItem().estimateTimeData.getCarId()+"");
                        Log.i("dev123_estTracking_resxx", "1-0000");
                        Log.i("dev123_estTracking_resxx", "res_data.boardingNotificationSentStatus:"+res_data.boardingNotificationSentStatus);
                        if (res_data.getBoardingStopDataItem() != null) {
                            int value=res_data.getBoardingStopDataItem().estimateTimeData.getDiffMinuteByCarId(res_data.carId);
                            ReservationData.NotificationSentStatus boardingSentStatus=res_data.boardingNotificationSentStatus;
                            Log.i("dev123_estTracking_resxx", "value:"+value+" ReservationData.NotificationSentStatus:"+ boardingSentStatus.toString());

                            // Boarding thresholds: 10 and above with non, 5 to 9 with
                            // tenMinIsSent, 3 to 4 with fiveMinIsSent, and below 3 with
                            // threeMinIsSent. For example, value 4 with fiveMinIsSent schedules
                            // the 3-minute alert.
                            if (value>= 10 && boardingSentStatus == ReservationData.NotificationSentStatus.non) {
                                Log.i("dev123_estTracking_resxx", "1-10");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 10, getApplication(),res_data.carId);
                            } else if (value< 10 && value>= 5 && boardingSentStatus == ReservationData.NotificationSentStatus.tenMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "1-5");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 5, getApplication(),res_data.carId);
                            } else if (value< 5 && value>= 3 && boardingSentStatus == ReservationData.NotificationSentStatus.fiveMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "1-3");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 3, getApplication(),res_data.carId);
                            } else if (value< 3 && boardingSentStatus == ReservationData.NotificationSentStatus.threeMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "1-1");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 2, getApplication(),res_data.carId);
                            }
                        }
                    }else {
                        // No car id in the boarding estimate, so the minutes are taken for
                        // whatever carId the reservation already holds, possibly empty, with the
                        // same thresholds.
                        if (res_data.getBoardingStopDataItem() != null) {
                            int value=res_data.getBoardingStopDataItem().estimateTimeData.getDiffMinuteByCarId(res_data.carId);

                            Log.i("dev123_estTracking_resxx", "2-0000");
                            if (value >= 10 && res_data.boardingNotificationSentStatus == ReservationData.NotificationSentStatus.non) {
                                Log.i("dev123_estTracking_resxx", "2-10");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 10, getApplication(),res_data.carId);
                            } else if (value< 10 && value>= 5 && res_data.boardingNotificationSentStatus == ReservationData.NotificationSentStatus.tenMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "2-5");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 5, getApplication(),res_data.carId);
                            } else if (value< 5 && value>= 3 && res_data.boardingNotificationSentStatus == ReservationData.NotificationSentStatus.fiveMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "2-3");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 3, getApplication(),res_data.carId);
                            } else if (value< 3 && res_data.boardingNotificationSentStatus == ReservationData.NotificationSentStatus.threeMinIsSent) {
                                Log.i("dev123_estTracking_resxx", "2-1");
                                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),
                                        res_data.getBoardingStopDataItem().estimateTimeData, 2, getApplication(),res_data.carId);
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Created in onCreate; used only by sentPost.
     */
    private RequestQueue mQueue;

    /**
     * Sends the booking once. It goes out when the boarding stop is within 200 m of
     * currentLocation; otherwise a failure alert is broadcast, at most once per reservation.
     */
    private void sentAPI(final ReservationData res_data){
        if(res_data.isBookingIsSent()){
            return;
        }
        NearestStopDataItem up=res_data.getBoardingStopDataItem() ;
        NearestStopDataItem down= res_data.getGetOffStopDataItem();

        // Stop coordinates come from the local database by route and stop id; y is used as
        // latitude and x as longitude.
        StopDataItem boardingStop=StopDataItem.getStopByIds(getDb(),up.routeId,up.stopId);
        StopDataItem getOffStop=StopDataItem.getStopByIds(getDb(),down.routeId,down.stopId);
        Location loc=new Location("");
        loc.setLatitude(boardingStop.y);
        loc.setLongitude(boardingStop.x);
        Log.d(TAG_GPS, "sentAPI");
        // distanceTo returns metres, so the booking is placed only when the last GPS fix is at
        // most 200 m from the boarding stop.
        if(loc.distanceTo(currentLocation) <= 200){
            Log.d(TAG_GPS, "進入進站案圈");
            Toast.makeText(getApplicationContext(),res_data.getBoardingStopDataItem().routeName+"路"+boardingStop.name+"站至"+getOffStop.name+"預約成功",Toast.LENGTH_LONG).show();
            // Marking the booking sent before the POST stops later passes from posting again, even
            // if the request later fails.
            res_data.setBookingIsSent(true);
            sentPost(res_data);
        }else{
            // isBookingFailAndRetried guards the alert, so a reservation that keeps failing the
            // distance check broadcasts the message only on its first failure.
            if( !res_data.isBookingFailAndRetried()){ //每筆訂單只抓預約失敗一次，成功了就不再抓了

                res_data.setBookingFailAndRetried();
                Intent i=new Intent(RouteEstimateActivity_busReservation.INTENT_FILTER_ACTION_ALERT);
                i.putExtra(RouteEstimateActivity_busReservation.INTENT_FILTER_ACTION_ALERT_MSG,getString(com.maxwin.itravel_pd.R.string.order_unsuccessful_msg));
                sendBroadcast(i);
            }
        }
    }
    /**
     * Builds the booking body with Gson, converts it to org.json for Volley, and posts it
     * asynchronously. The returned extractid is stored back on the reservation keyed by the
     * boarding route id.
     */
    private void sentPost(final ReservationData res_data){
        Log.d("dev123_estTracking_res", "sentPost");
        SimpleDateFormat dateFormat = null;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Copied into a final local so the response listener can use it after this method has
        // returned.
        final int routeId=res_data.getBoardingStopDataItem().routeId;
        JsonObject gsonObject = new JsonObject();
        gsonObject.addProperty("routeno",res_data.getBoardingStopDataItem().routeId);
        gsonObject.addProperty("goback",res_data.getBoardingStopDataItem().goBack);
        gsonObject.addProperty("device_type",2);
        WaitBusApplication app=(WaitBusApplication)getApplication();
        gsonObject.addProperty("deviceid",WaitBusApplication.ANDROID_UUID);
        gsonObject.addProperty("passange_count",1);
        gsonObject.addProperty("up_stopid",res_data.getBoardingStopDataItem().stopId);
        gsonObject.addProperty("down_stopid",res_data.getGetOffStopDataItem().stopId);
        // Booking time is the device's local time now, in the yyyy-MM-dd HH:mm:ss pattern.
        String bookingtime=dateFormat.format(Calendar.getInstance().getTime());
        gsonObject.addProperty("bookingtime",bookingtime);
        gsonObject.addProperty("extractid","");


        try {
            // Parses the string back and logs its epoch milliseconds with the last three digits
            // dropped, giving seconds; for example 123456789000 logs as 123456789.
            Date d=dateFormat.parse(bookingtime);
            Log.d("dev123_estTracking_res","getTime\n"+ OtherUtil.removeLastChar(d.getTime()+"",3));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("dev123_estTracking_res", "gsonObject.toString()\n"+gsonObject.toString());
        JSONObject jsonObject = null;
        try {
            // JsonObjectRequest takes an org.json body, so the Gson object is round-tripped
            // through its string form; if that throws, jsonObject stays null.
            jsonObject = new JSONObject(gsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.POST,
                "http://citybus.taichung.gov.tw:8010/smartbus/api/v1.0/askingBus",
                jsonObject,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("dev123_estTracking_res", "response:" + response.getString("extractid"));
                            // Saves the server's extractid on the holder's reservation for this
                            // route, then broadcasts an update so the booking screen can refresh.
                            ReservationDataHolder.getInstance().setResDataExtractId(routeId,response.getString("extractid"));

                            Intent i=new Intent(RouteEstimateFragment_busReservation.INTENT_FILTER_ACTION_UPDATE);
                            sendBroadcast(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("dev123_estTracking_res", "error:" + error.getMessage());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                //手動加入Header內容，直接將內容複製到header即可。
                headers.put("Content-Type", "application/json");

                return headers;
            }
        };

        // Volley runs the request off the main thread and delivers both listeners back on the main
        // thread.
        mQueue.add(request);
    }

    /**
     * Only latitude and longitude are copied into the shared currentLocation. It is called from
     * the listener on the main thread, the same thread where sentAPI reads it.
     */
    private void setGPS(double latitude, double longitude, double direction, float velocity) {
        Log.e("sss",latitude+" / "+longitude);
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);
    }

    /**
     * Shared by every reservation rather than kept per booking, so all throttled get-off repeats
     * advance one counter.
     */
    private int getOffNotifyPer90sFlag = 0;

    /**
     * Database owned by the application object, used by sentAPI for stop lookups.
     */
    public SQLiteDatabase getDb() {
        return ((WaitBusApplication) getApplicationContext()).getDb();
    }

    /**
     * The response is keyed by route id as a string. Without that key, the method returns and both
     * stops keep their older estimates.
     */
    public void updateEstimateTimeDetail(JSONObject json, int routeId, ReservationData res_data) throws JSONException {
        if (!json.has(String.valueOf(routeId))) {
            return;
        }

        // Parsed estimates are grouped by direction (goBack), then by stop sequence number; both
        // of the reservation's stops are refreshed from this route's data.
        HashMap<Integer, HashMap<Integer, EstimateTimeData>> updateHashMap = EstimateTimeData.parse(json.getJSONArray(String.valueOf(routeId)));
        stopUpDate(res_data.getBoardingStopDataItem(), updateHashMap);
        stopUpDate(res_data.getGetOffStopDataItem(), updateHashMap);
    }

    /**
     * Tries the entry at the stop's own direction and sequence first. If isMatch rejects it, the
     * whole direction is searched with findMatch, and when nothing matches the stop keeps its
     * previous estimate.
     */
    public void stopUpDate(NearestStopDataItem nearestStopDataItem, HashMap<Integer, HashMap<Integer, EstimateTimeData>> haspmap) {
        EstimateTimeData estimateTimeData = haspmap.get(nearestStopDataItem.goBack).get(nearestStopDataItem.seqNo);
        if (EstimateTimeData.isMatch(estimateTimeData, nearestStopDataItem)) {
            nearestStopDataItem.estimateTimeData = estimateTimeData;
        } else {
            Collection<EstimateTimeData> routeEstimateTimeData = haspmap.get(nearestStopDataItem.goBack).values();
            EstimateTimeData match = EstimateTimeData.findMatch(routeEstimateTimeData, nearestStopDataItem);
            if (match != null) {
                nearestStopDataItem.estimateTimeData = match;
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "a onDestroy");
        Thread moribund = updateThread;
        updateThread = null;
        if (moribund != null) {
            moribund.interrupt();
        }
        Log.d(TAG, "b onDestroy");
        // Clears the holder's stored start intent.
        ReservationDataHolder.getInstance().updateIntent = null;

        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    Log.i(TAG, "fail to remove location listener, ignore", ex);
                }
            }
        }
        // Removes the foreground notification posted in onStartCommand.
        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Fields mirror the keys sentPost writes into the booking body, plus extractid.
     */
    class AskingBusResponse{
        String extractid;
        String bookingtime;
        int routeno;
        int goback;
        int device_type;
        String deviceid;
        int passange_count;
        int up_stopid;
        int down_stopid;

    }
    /**
     * Fetches the system LocationManager once; later calls keep the existing instance.
     */
    private void initializeLocationManager() {
        Log.e("estimateTimeTracking", "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Receives GPS fixes, keeps its own copy of the latest one and forwards the coordinates to
     * setGPS; provider and status callbacks only log.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public Location getmLastLocation() {
            return mLastLocation;
        }

        public LocationListener(String provider) {
            Log.e(TAG_GPS, "LocationListener " + provider);
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e(TAG_GPS, "onLocationChanged: " + location);
            // set copies the fix into this listener's own Location object instead of keeping a
            // reference to the one passed in.
            mLastLocation.set(location);
            // Speed in metres per second becomes km/h: 10 m/s gives 10 × 3600 / 1000 = 36.
            setGPS(location.getLatitude(), location.getLongitude(), location.getBearing(), (location.getSpeed() * 3600) / 1000);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e(TAG_GPS, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e(TAG_GPS, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e(TAG_GPS, "onStatusChanged: " + provider);
        }
    }

    /**
     * One GPS listener, built with the service instance. Entry 0 is registered in onCreate, and
     * onDestroy unregisters every entry.
     */
    public LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER)
    };
}
