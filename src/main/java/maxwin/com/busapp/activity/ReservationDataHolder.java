/*
 * Keeps the app-wide set of active reservations, one per route, and drives their alerts and
 * cancellation. addData stores a completed ReservationData under its boarding stop's route id and
 * passes it to addNotification. addNotification copies the boarding car id, then shows an
 * immediate toast or schedules an alert through NotificationScheduler, and starts the
 * estimateTimeTracking_res service while updateIntent is null. removeNotification cancels pending
 * alerts, records the countdown stage each stop has reached, and drops the booking once its
 * get-off car has left. removeNotification_force cancels a booking at once, first posting a cancel
 * request to the backend with Volley.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.R;
import maxwin.com.busapp.WaitBusApplication;

import drateza.com.busapp.activity.notification.NotificationScheduler;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationDataHolder {
    private  final String TAG = "adam123,Res_DH";

    Intent updateIntent;

    /**
     * This single instance is built eagerly and returned by getInstance; the constructor is still
     * public, so any other instance would hold a separate bookingList.
     */
    private static final ReservationDataHolder holder=new ReservationDataHolder();

    //KEY VALUE 為 routeid 與 res_data; estimateTimeTracking_res's thread iterates it while the main thread removes
    public Map<Integer,ReservationData> bookingList =new ConcurrentHashMap<Integer,ReservationData>();
    /**
     * Each cancel request replaces this with a new Volley queue instead of reusing it.
     */
    private RequestQueue mQueue;

    public static ReservationDataHolder getInstance(){
        return holder;
    }

    public ReservationDataHolder(){}



    /**
     * add data into booking
     * @param res_data
     * @param context
     */
    public void addData(ReservationData res_data, Context context){

        // The boarding stop must be set, because its routeId is the key; a second booking on the
        // same route replaces the first entry.
        int key = res_data.getBoardingStopDataItem().routeId;
        bookingList.put(key,res_data);

        addNotification(res_data,context);


    }

    public  void addNotification(ReservationData res_data, Context context){
        // carId falls back to an empty string when the boarding estimate has none, so later calls
        // such as getDiffMinuteByCarId receive a non-null value.
        if(res_data.getBoardingStopDataItem().estimateTimeData.getCarId()!=null){
            res_data.carId=  res_data.getBoardingStopDataItem().estimateTimeData.getCarId();
            Log.d(TAG+"上車車的車牌",res_data.carId);
        }else{
            res_data.carId="";
        }

        Log.d("adam123123", "Res_DataHolder_addNotification / carId:" +res_data.carId);


        if( res_data.getBoardingStopDataItem()!=null){
            // A bus that is already coming soon or entering gets an instant toast with the stop
            // name instead of a scheduled alert.
            if(res_data.getBoardingStopDataItem().estimateTimeData.getEsimateState()== EstimateTimeData.EstimateState.COMING_SOON || res_data.getBoardingStopDataItem().estimateTimeData.getEsimateState()== EstimateTimeData.EstimateState.ENTERING){
                Log.d("adam123123", "Res_DataHolder_addNotification_0");
                Toast.makeText(context, context.getString(R.string.arrived_at_the_station)+res_data.getBoardingStopDataItem().name+"！", Toast.LENGTH_SHORT).show();
            }else {
                Log.d("adam123123", "Res_DataHolder_addNotification_1");
                NotificationScheduler.friendlyAddNotification(res_data.getBoardingStopDataItem(),res_data.getBoardingStopDataItem().estimateTimeData, 10, context,res_data.carId);
            }
        }
        //初始化一個更新的service
        if(updateIntent==null) {
            // Only the first booking starts the service; its onDestroy clears updateIntent.
            updateIntent = new Intent(context, estimateTimeTracking_res.class);
            context.startService(updateIntent);
        }
    }

    public void removeNotification_force(int routeId,Context context){
        ReservationData res_data = bookingList.get(routeId);
        if(res_data==null){
            return;
        }
        // This call must come before the remove: sentPost_cancelCurrentOrder looks up the booking
        // again by route id and sends nothing once the entry is gone.
        sentPost_cancelCurrentOrder(context,routeId);

        // Both stops must be non-null here, since their goBack and seqNo identify the scheduled
        // alerts to cancel; the request above is asynchronous, so the entry is removed without
        // waiting for the server.
        NotificationScheduler.cancelNotification(routeId, res_data.getGetOffStopDataItem().goBack, res_data.getGetOffStopDataItem().seqNo, context);
        NotificationScheduler.cancelNotification(routeId, res_data.getBoardingStopDataItem().goBack, res_data.getBoardingStopDataItem().seqNo, context);

        bookingList.remove(routeId);

    }




    private void sentPost_cancelCurrentOrder(Context context,int routeid){
        ReservationData res_data = bookingList.get(routeid);
        if(res_data==null){
            return;
        }

        // The body carries the booking's extractId, a fixed device_type of 2 and the app's device
        // id; it is built with Gson and reparsed into an org.json object, the type
        // JsonObjectRequest takes.
        JsonObject gsonObject=new JsonObject();

        mQueue = Volley.newRequestQueue(context);
        Log.d(TAG, "sentPost");
        //post web

        gsonObject.addProperty("extractid",  res_data.extractId);
        gsonObject.addProperty("device_type",2);

        WaitBusApplication waitBusApplication = ((WaitBusApplication)context.getApplicationContext());
        gsonObject.addProperty("deviceid",WaitBusApplication.ANDROID_UUID);

        Log.d(TAG, "sentPost_cancelCurrentOrder\n" +
                "gsonObject.toString()\n"+gsonObject.toString());

        JSONObject requestBody;
        try {
            requestBody = new JSONObject(gsonObject.toString());
        }catch (JSONException e){
            e.printStackTrace();
            // If parsing fails, the body stays null and the request is still queued.
            requestBody = null;
        }

        //建立POST的Http要求
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "http://citybus.example:8010/smartbus/api/v1.0/cancelcurrentOrder",
                requestBody,
                new Response.Listener<JSONObject>() {//成功時，回呼
                    @Override
                    public void onResponse(JSONObject response) {
                         // The reply is only logged, and nothing in the booking changes on success
                         // or on error.
                         Log.d(TAG,"sentPost_cancelCurrentOrder\nresponse:"+response);

                    }
                },
                new Response.ErrorListener() {//發生錯誤時，回呼
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"sentPost_cancelCurrentOrder\nerror:"+error.getMessage());
                    }
                }
        ) {

            //在這裡設置header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        //把要求加到佇列裡
        mQueue.add(jsonObjectRequest);



    }


    /**
     * Returns null when no booking exists for the route.
     */
    public ReservationData getResDataByRoutId(int routeid){
        return bookingList.get(routeid);
    }

    /**
     * delete data from booking
     * @param routid
     * @param context
     */
    public void removeNotification(int routid, Context context){
        Log.i("adam123,Res_DHxx", "removeNotification");
        // Each call cancels the pending alerts for the booking and maps the current minute
        // estimate to the countdown stage reached so far.
        ReservationData res_data=bookingList.get(routid);
        if(res_data==null){
            Log.i("adam123,Res_DHxx", "res_data ==null");
            return;
        }

        if( res_data.getGetOffStopDataItem()!=null){
            Log.i("adam123,Res_DHxx", "res_data.getGetOffStopDataItem() != null");
            NotificationScheduler.cancelNotification(routid, res_data.getGetOffStopDataItem().goBack, res_data.getGetOffStopDataItem().seqNo, context);
            // Minutes come from the booked car; the buckets are (5,10] for ten, (3,5] for five,
            // (2,3] for three and 2 or less for arrival, so for example 4 gives fiveMinIsSent.
            int value =res_data.getGetOffStopDataItem().estimateTimeData.getDiffMinuteByCarId(res_data.carId);

            if(value >5 && value <=10) {
                Log.i("adam123,Res_DHxx", "value > 5 && value <= 10");
                res_data.getOffNotificationSentStatus = ReservationData.NotificationSentStatus.tenMinIsSent;
            }else if (value >3 && value <=5) {
                Log.i("adam123,Res_DHxx", "value > 3 && value <= 5");
                res_data.getOffNotificationSentStatus = ReservationData.NotificationSentStatus.fiveMinIsSent;
            }else if (value<=3 && value >2) {
                Log.i("adam123,Res_DHxx", "value <= 3 && value > 2");
                res_data.getOffNotificationSentStatus = ReservationData.NotificationSentStatus.threeMinIsSent;
            }else if (value <= 2) {
                Log.i("adam123,Res_DHxx", "value <=2");
                res_data.getOffNotificationSentStatus = ReservationData.NotificationSentStatus.comingSoonIsSent;
            } else if (res_data.getGetOffStopDataItem().estimateTimeData.getEsimateState_carId(res_data.carId)== EstimateTimeData.EstimateState.LEAVE) {
                res_data.notificationStatus= ReservationData.NotificationStatus.AllSent;
                Log.i("adam123,Res_DHxx", "刪除！！");
                bookingList.remove(routid);
            }
        }
        // Returns here if the get-off branch just removed the booking, so the boarding block never
        // runs on a finished entry.
        if(bookingList.get(routid)==null){return;}
        // The boarding block runs only while the status is still NotYet, and it reads the stop's
        // general estimate through getValue rather than the per-car one.
        if(bookingList.get(routid).notificationStatus== ReservationData.NotificationStatus.NotYet && res_data.getBoardingStopDataItem()!=null) {
            NotificationScheduler.cancelNotification(routid, res_data.getBoardingStopDataItem().goBack, res_data.getBoardingStopDataItem().seqNo, context);
            int value = res_data.getBoardingStopDataItem().estimateTimeData.getValue();
            if(value >5 && value <=10) {
                Log.i("adam123123", "estimateTimeTracking_resxx removeNotification 1");
                res_data.boardingNotificationSentStatus = ReservationData.NotificationSentStatus.tenMinIsSent;
            }else if (value >3 && value <=5) {
                Log.i("adam123123", "estimateTimeTracking_resxx removeNotification 2");
                res_data.boardingNotificationSentStatus = ReservationData.NotificationSentStatus.fiveMinIsSent;
            }else if (value >2 && value <=3) {
                Log.i("adam123123", "estimateTimeTracking_resxx emoveNotification 3");
                res_data.boardingNotificationSentStatus = ReservationData.NotificationSentStatus.threeMinIsSent;
            }else   if (value <=2) {
                Log.i("adam123123", "estimateTimeTracking_resxx removeNotification 4");
                res_data.boardingNotificationSentStatus = ReservationData.NotificationSentStatus.comingSoonIsSent;
                //發生了此事件 轉換通知狀態 為要發一個有下車站通知的動作
                res_data.notificationStatus = ReservationData.NotificationStatus.SentBord;
            }
        }
    }



    public void setResDataExtractId(int routid,String extractid){
        // The route must already be booked: the entry is used without a null check, so an unknown
        // routid throws.
        ReservationData res_data=bookingList.get(routid);
        Log.d("setResDataExtractid1",res_data.extractId);
        res_data.setExtractId(extractid);
        Log.d("setResDataExtractid2",res_data.extractId);

    }


}
