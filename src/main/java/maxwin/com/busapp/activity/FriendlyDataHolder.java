package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.database.data.NearestStopDataItem;

import drateza.com.busapp.activity.notification.NotificationScheduler;

/**
 * Eagerly created, process-wide singleton holding the current friendly booking: the flag, both
 * stops, the car id and the service intent.
 */
public class FriendlyDataHolder {
    private final String TAG = "FriendlyDataHolder";
    private Boolean isBookingStatus = false;
    private NearestStopDataItem boardingStopDataItem ,getOffStopDataItem;
    String carId;
    Intent updateIntent;

    private static final FriendlyDataHolder holder = new FriendlyDataHolder();

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void cleanStatus(){
        isBookingStatus = false;
        carId = null;
        boardingStopDataItem = null;
        getOffStopDataItem = null;
    }

    public void setBookingStatus(Boolean status){

        // true only sets the flag. false clears the car id and both stops through cleanStatus. A
        // null Boolean throws NullPointerException when unboxed here.
        if(status)isBookingStatus = status;
        else cleanStatus();
    }

    public Boolean getBookingStatus(){
        return isBookingStatus;
    }

    public NearestStopDataItem getBoardingStopDataItem() {
        return boardingStopDataItem;
    }

    public void setBoardingStopDataItem(NearestStopDataItem dataItem) {
        this.boardingStopDataItem  = dataItem;
    }

    public void setGetOffStopDataItem(NearestStopDataItem dataItem) {
        this.getOffStopDataItem = dataItem;
    }

    public NearestStopDataItem getGetOffStopDataItem() {
        return getOffStopDataItem;
    }

    public void addNotification(Context context) {
        // From here on carId is never null. It is the boarding bus's car id when known, otherwise
        // an empty string (also when no estimate has arrived yet).
        if(boardingStopDataItem != null && boardingStopDataItem.estimateTimeData != null && boardingStopDataItem.estimateTimeData.getCarId()!=null){
            carId = boardingStopDataItem.estimateTimeData.getCarId();
            Log.d("FriendlyDataHolder上車車的車牌",carId);
        }else{
            carId = "";
        }

        if (getOffStopDataItem != null && getOffStopDataItem.estimateTimeData != null){
            // The get-off notification is added first and carries the car id taken from the
            // boarding stop. A stop with no estimate yet has nothing to time a reminder by.
            NotificationScheduler.friendlyAddNotification(getOffStopDataItem,getOffStopDataItem.estimateTimeData,3,context,carId);

        }

        if(boardingStopDataItem != null && boardingStopDataItem.estimateTimeData != null) {
            // A bus already COMING_SOON or ENTERING gets only a toast, and no boarding
            // notification is scheduled.
            if (boardingStopDataItem.estimateTimeData.getEsimateState() == EstimateTimeData.EstimateState.COMING_SOON || boardingStopDataItem.estimateTimeData.getEsimateState() == EstimateTimeData.EstimateState.ENTERING) {
                Toast toast = Toast.makeText(context, context.getString(R.string.friendly_notification_toast_text1) + boardingStopDataItem.name + "！", Toast.LENGTH_SHORT);
                toast.show();


            } else {
                NotificationScheduler.addNotification(boardingStopDataItem, boardingStopDataItem.estimateTimeData, 3, context);
            }
        }


        // The tracking service starts only while updateIntent is null. removeNotification stops
        // it and resets updateIntent to null.
        if(updateIntent == null) {
            updateIntent = new Intent(context, estimateTimeTracking.class);
            context.startService(updateIntent);
        }
    }

    /**
     * Clears carId, stops the tracking service and clears its intent, and cancels every scheduled
     * notification. The booking flag and both stops remain until cleanStatus runs.
     */
    public void removeNotification(Context context){
        carId=null;
        if (updateIntent != null) context.stopService(updateIntent);
        updateIntent = null;
        NotificationScheduler.cancelAllNotification(context);
    }

    public static FriendlyDataHolder getInstance(){
        return holder;
    }
}
