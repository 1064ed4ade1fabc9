/*
 * Tracks one bus reservation: the boarding and get-off stops, the car id, whether the booking is
 * complete, sent or retried, the extractId, and how far the alerts for each stop have gone.
 * addData takes stops one by one and orders them by route seqNo, so the lower one boards. When
 * both stops are set, addData completes the booking and announces each step through the
 * application's playTTS. A capped queue of boolean readings answers whether at least three of them
 * were true.
 */
package maxwin.com.busapp.activity;

import android.content.Context;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.NearestStopDataItem;

public class ReservationData {
    private final String TAG="ReservationData";
    String carId;
    //是否要傳輸資訊到後端
    private boolean isBookingIsSent=false;

    /**
     * Countdown stage reached by the alerts for one stop; the boarding and get-off stops each have
     * their own field, and both start at non.
     */
    public enum NotificationSentStatus {
        non,              //初始狀態 , 都沒有發
        tenMinIsSent,
        fiveMinIsSent,
        threeMinIsSent,
        comingSoonIsSent  //快到站的狀態

    }


    public enum NotificationStatus {
        NotYet,
        SentBord,
        AllSent
    }

    /**
     * Overall alert progress for the booking, starting at NotYet.
     */
    public NotificationStatus notificationStatus=NotificationStatus.NotYet;

    /**
     * Starts as an empty string until setExtractId stores a value.
     */
    public String extractId="";
    public NotificationSentStatus boardingNotificationSentStatus=NotificationSentStatus.non;
    public NotificationSentStatus getOffNotificationSentStatus=NotificationSentStatus.non;


    private NearestStopDataItem boardingStopDataItem;
    private NearestStopDataItem getOffStopDataItem;


    //預約狀態
    private Boolean isBookingStatus=false;         //預約狀態
    /**
     * Nothing in this class turns this flag back to false, and cleanStatus does not touch it.
     */
    private Boolean isBookingFailAndRetried =false;//是否已經被retry
    public ArrayList<Boolean> debouncingQueue=new ArrayList<Boolean>();


    public void setCarId(String carId) {
        this.carId = carId;
    }

    /**
     * The size check runs before the add, so the list grows to six entries; after that each call
     * removes index 0 and then appends, which keeps the size at six.
     */
    public void addDebouncingQueue(boolean isEetimateTimeNull){
        if(debouncingQueue.size()<=5){
            debouncingQueue.add(isEetimateTimeNull);
        }else{
            debouncingQueue.remove(0);
            debouncingQueue.add(isEetimateTimeNull);
        }
    }

    /**
     * Counts true entries against a fixed threshold of three; for example, two trues among six
     * entries give false, and an empty list gives false.
     */
    public boolean getDebouncingStatus(){
        boolean status=false;
        int trueCount=0;
        for (Boolean i:debouncingQueue) {
            if(i==true){
                trueCount++;
            }
        }
        if(trueCount>=3){
            status=true;
        }

        return status;
    }


    public boolean isBookingFailAndRetried() {
        return isBookingFailAndRetried;
    }

    public void setBookingFailAndRetried() {
        isBookingFailAndRetried = true;
    }


    public boolean isBookingIsSent() {
        return isBookingIsSent;
    }

    public void setBookingIsSent(boolean bookingIsSent) {
        isBookingIsSent = bookingIsSent;
    }

    public void cleanStatus(){
        isBookingStatus=false;
        carId=null;
        boardingStopDataItem=null;
        getOffStopDataItem=null;
    }
    //預約成功完成後 將data 進去
    public void setBookingStatus(Boolean bookingStatus) {
        // Passing true only sets the flag, while false clears the car id and both stops; the alert
        // statuses, extractId, the retry flag and the queue are left as they were.
        if (bookingStatus){
            this.isBookingStatus = bookingStatus;
        }else{
            this.cleanStatus();
        }



    }

    public Boolean getBookingStatus() {
        return isBookingStatus;
    }



    public void setExtractId(String extractId) {
        this.extractId = extractId;
    }

    public NearestStopDataItem getBoardingStopDataItem() {
        return boardingStopDataItem;
    }

    /**
     *
     * @param item
     * @param context
     * @return true 代表走完流程,
     */
    public boolean addData(NearestStopDataItem item, Context context){
        // Once the booking is complete, both stops are compared by seqNo without null checks; a
        // seqNo equal to either stop falls through every branch and leaves the stops unchanged.
        WaitBusApplication waitBusApplication = ((WaitBusApplication)context.getApplicationContext());
        if(getBookingStatus()){
            if(item.seqNo>boardingStopDataItem.seqNo && item.seqNo<getOffStopDataItem.seqNo){
                // 上下車正常插入
                getOffStopDataItem=item;
            } else if (item.seqNo<boardingStopDataItem.seqNo) {
                //插隊把上車搶先
                boardingStopDataItem = item;
            } else if (item.seqNo>getOffStopDataItem.seqNo ) {
                getOffStopDataItem = item;
            }
        }else{
            if(boardingStopDataItem==null && getOffStopDataItem==null ){
                waitBusApplication.playTTS(item.name +"已設定成預約站，請選擇另一站牌完成預約");
                //在上車站沒東西的狀況下 不論往返插進來都是上車站
                boardingStopDataItem = item;

            }else {
                // 有上車 開始插下車站
                //例如 在下車站插進來 中間站 或是 在上車站插進來(搶先)
                if(item.seqNo>boardingStopDataItem.seqNo){
                    getOffStopDataItem=item;

                }else if(item.seqNo<boardingStopDataItem.seqNo){
                    // When the new stop comes before the current boarding stop, the old boarding
                    // stop moves to get-off; for example, boarding 7 plus an item at 4 gives
                    // boarding 4 and get-off 7.
                    getOffStopDataItem=boardingStopDataItem;
                    boardingStopDataItem = item;

                }
            }

        }
        // This check runs after every branch, so updating a booking that is already complete
        // returns true again and replays the confirmation.
        if(boardingStopDataItem!=null && getOffStopDataItem!=null){

            //finish
            setBookingStatus(true);

            waitBusApplication.playTTS("已完成預約，上車站為"+boardingStopDataItem.name+",下車站為"+ getOffStopDataItem.name);
            return true;
        }else{
            //到這裡表示順利插入
            return false;
        }
    }

    public void setBoardingStopDataItem(NearestStopDataItem boardingStopDataItem) {
        this.boardingStopDataItem = boardingStopDataItem;
    }

    public void setGetOffStopDataItem(NearestStopDataItem getOffStopDataItem) {
        this.getOffStopDataItem = getOffStopDataItem;
    }

    public NearestStopDataItem getGetOffStopDataItem() {
        return getOffStopDataItem;
    }
}
