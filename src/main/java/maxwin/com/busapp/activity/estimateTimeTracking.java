/*
 * Keeps a booked bus trip's reminders up to date while the booking stays active. onStartCommand
 * copies the car id and the get-off stop's route id from the shared FriendlyDataHolder singleton.
 * It then starts a background thread that polls the route's estimated arrival times. Each good
 * reply updates the estimates stored on the boarding and get-off stop items. showTime then runs on
 * the handler's thread to register the reminders again or to stop the service. onDestroy removes
 * any pending showTime and interrupts the polling thread.
 */
package maxwin.com.busapp.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.database.data.NearestStopDataItem;

import drateza.com.busapp.activity.notification.NotificationScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public class estimateTimeTracking extends Service {
    private static final String TAG = "EstimateTimeTracking";
    /**
     * An empty string means the booking has no bus chosen yet; showTime can fill it in from the
     * boarding stop's estimate.
     */
    private String carId;
    private int routeId;
    /**
     * Created when the service object is built, which happens on the main thread, so showTime runs
     * there and not on the polling thread.
     */
    private Handler handler = new Handler();
    private Thread updateThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");

        carId = FriendlyDataHolder.getInstance().carId;
        routeId = FriendlyDataHolder.getInstance().getGetOffStopDataItem().routeId;
        FriendlyDataHolder.getInstance().getBoardingStopDataItem();

        upDate();
        return super.onStartCommand(intent, flags, startId);
    }

    private void upDate() {
        final OkHttpClient client = new OkHttpClient();
        updateThread = new Thread((new Runnable() {

            @Override
            public void run() {
                // The loop ends when the thread is interrupted or the booking is cancelled. The
                // booking flag is checked again after each download because the request can take a
                // while.
                while ((!Thread.currentThread().isInterrupted()) && (FriendlyDataHolder.getInstance().getBookingStatus())) {
                    try {
                        String Url = "http://citybus.taichung.gov.tw:8012/xml4app/GetEstimateTime.json?routeids=" + routeId;
                        Request request = new Request.Builder()
                                .url(Url)
                                .build();
                        Response response = client.newCall(request).execute();
                        // Only a 200 reply is parsed and followed by the 30-second wait; other
                        // codes and caught exceptions go straight on to the next request.
                        if (response.code() == 200) {
                            JSONObject result = new JSONObject(response.body().string());
                            Log.i(TAG, "200,下載成功");
                            if (FriendlyDataHolder.getInstance().getBookingStatus()) {
                                updateEstimateTimeDetail(result);
                                handler.post(showTime);
                            } else {
                                // stopSelf leads to onDestroy, which interrupts this thread and
                                // ends the loop.
                                stopSelf();
                            }
                            Thread.sleep(30000);
                        } else {
                            Log.i(TAG, "200,下載失敗");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        // Sleep cleared the interrupt from onDestroy; set it again so the loop ends.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }));
        updateThread.start();
    }

    /**
     * A cancelled booking, or a get-off estimate under 5 minutes for this car, stops the service;
     * otherwise the get-off reminder is registered again. The boarding check below runs either
     * way: an estimate of 12 minutes registers the boarding reminder again, while 5 or less does
     * not.
     */
    private Runnable showTime = new Runnable() {
        public void run() {
            Log.i(TAG, "更新");
            if (!FriendlyDataHolder.getInstance().getBookingStatus()) {
                stopSelf();
            } else if (FriendlyDataHolder.getInstance().getGetOffStopDataItem().estimateTimeData.getDiffMinuteByCarId(carId) < 5) {
                stopSelf();
            } else {
                Log.i(TAG, "重新註冊下車提醒！");
                NotificationScheduler.friendlyAddNotification(FriendlyDataHolder.getInstance().getGetOffStopDataItem(),
                        FriendlyDataHolder.getInstance().getGetOffStopDataItem().estimateTimeData, 3, getApplication(),carId);
            }
            if (FriendlyDataHolder.getInstance().getBoardingStopDataItem().estimateTimeData.getDiffMinuteByCarId(carId) > 5) {
                Log.i(TAG, "重新註冊上車提醒！");
                // A booking made with no car id ("") takes the boarding bus's car id once one is
                // known; after that the boarding reminder is re-registered by that car.
                if("".equals(carId)&&FriendlyDataHolder.getInstance().getBoardingStopDataItem().estimateTimeData.getCarId()!=null){
                    carId = FriendlyDataHolder.getInstance().getBoardingStopDataItem().estimateTimeData.getCarId();
                    FriendlyDataHolder.getInstance().setCarId(carId);
                    Log.d("上車車的車牌",carId);
                }else {
                    NotificationScheduler.friendlyAddNotification(FriendlyDataHolder.getInstance().getBoardingStopDataItem(),
                            FriendlyDataHolder.getInstance().getBoardingStopDataItem().estimateTimeData, 3, getApplication(),carId);
                }

            }
        }
    };

    public void updateEstimateTimeDetail(JSONObject result) throws JSONException {
        // The reply keys its arrays by the route id as a string; for example, routeId 31 reads key
        // "31". If that key is missing, both stops keep their previous estimates.
        if (!result.has(String.valueOf(routeId))) {
            return;
        }
        HashMap<Integer, HashMap<Integer, EstimateTimeData>> estimateTimeDatas = EstimateTimeData.parse(result.getJSONArray(String.valueOf(routeId)));

        // The boarding stop is updated before the get-off stop, and showTime reads both.
        stopUpDate(FriendlyDataHolder.getInstance().getBoardingStopDataItem(), estimateTimeDatas);
        stopUpDate(FriendlyDataHolder.getInstance().getGetOffStopDataItem(), estimateTimeDatas);
    }

    public void stopUpDate(NearestStopDataItem stopData, HashMap<Integer, HashMap<Integer, EstimateTimeData>> estimateTimeDatas) {
        // Looks up the estimate by direction (goBack) and then by stop sequence number. If that
        // entry doesn't match the stop, findMatch searches every estimate in the same direction. A
        // null result leaves the previous estimate in place.
        EstimateTimeData estimateTimeData = estimateTimeDatas.get(stopData.goBack).get(stopData.seqNo);

        if (EstimateTimeData.isMatch(estimateTimeData, stopData)) {
            stopData.estimateTimeData = estimateTimeData;
        } else {
            estimateTimeData = EstimateTimeData.findMatch(estimateTimeDatas.get(stopData.goBack).values(), stopData);
            if (estimateTimeData != null)
                stopData.estimateTimeData = estimateTimeData;
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "a onDestroy");
        handler.removeCallbacks(showTime);//关闭
        Thread thread = updateThread;
        if (thread != null) {
            // The interrupt wakes the polling thread from its 30-second sleep, or stops it before
            // its next request.
            thread.interrupt();
        }
        updateThread = null;
        super.onDestroy();
        Log.d(TAG, "b onDestroy");
    }
}
