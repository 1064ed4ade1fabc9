/*
 * Turns a JSON array of per-stop bus estimates into maps grouped by direction and stop order,
 * sorts each stop into an EstimateState, and paints that state onto TextViews. build reads one
 * object into the fields. parse and parseByRule group the results under keys 1 and 2 taken from
 * goBack, and parseByRule also blanks a stop's first car when an earlier stop in that direction
 * already showed it. The state methods read value and comeTime, and getDiffMinute and into both
 * branch on getEsimateState. getEsimateState_carId overwrites value with the chosen car's
 * estimate, which changes what the other state methods and into report afterwards.
 */
package maxwin.com.busapp.Network.estimate;

import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.maxwin.itravel_pd.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.CarDataItem;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateTimeData {
    private static final String TAG = "EstimateTimeData";
    /**
     * Stop id string from the StopID key; stays null when the key is absent.
     */
    String stopId;
    int sid; // 動態站牌id
    int seqNo; // 動態站牌排序
    /**
     * Direction from GoBack. parse keeps only 1 (outbound map) and 2 (return map), and the field
     * is 0 when the key is absent.
     */
    int goBack;
    /**
     * Short car type name of the first car in ests, or null when there are no cars or parseByRule
     * cleared it.
     */
    String carType;
    /**
     * Scheduled time text read as HH:mm. With no value, an exactly empty string gives LEAVE, while
     * null or any other text gives COME_TIME.
     */
    String comeTime;
    /**
     * Id of the first car in ests, shown by the four-argument into; parseByRule may set it to
     * null.
     */
    public String carId;


    /**
     * Cars from ests in JSON order; index 0 supplies carId and carType.
     */
    ArrayList<EstimateTimeCar> estsArray = new ArrayList<EstimateTimeCar>();

    /**
     * Minutes to arrival from Value. It is null when the key is absent or its text is null, and -3
     * selects LAST_GONE.
     */
    Integer value;

    /**
     * Instances come only from build, so each object is filled from JSON.
     */
    private EstimateTimeData() {

    }







    /**
     * 判斷目前站牌是什麼狀態
     * @return 站牌狀態
     */
    public EstimateState getEsimateState(){
        // getDiffMinute, into and the accessibility label all go through here, so changing this
        // delegate changes all three.
        return getEsimateState_normal();
    }

    /**
     * 一般版本的判斷依據
     * @return 站牌狀態
     */

    public EstimateState getEsimateState_normal() {
        // When there is no estimate, comeTime decides. Only the exact empty string selects LEAVE,
        // so a null comeTime still yields COME_TIME.
        if (value == null) {
            if(comeTime!=null && comeTime.equals("")){
                return EstimateState.LEAVE;
            }else{
                return EstimateState.COME_TIME;
            }
        }

        else if (value == 0) {
            return EstimateState.ENTERING;
        } else if (value == -3) {
            // The thresholds are checked in order. For example, 2 gives COMING_SOON, 14 gives
            // COMING_IN_15_MIN and 15 gives COMING_AFTER_15_MIN. A negative value other than -3,
            // such as -1, also lands in COMING_SOON.
            return EstimateState.LAST_GONE;
        } else if (value < 3) {
            return EstimateState.COMING_SOON;
        } else if (value < 15) {
            return EstimateState.COMING_IN_15_MIN;
        } else {
            return EstimateState.COMING_AFTER_15_MIN;
        }
    }

    /**
     * Uses the same thresholds as the normal version, but applies them to one car's est instead of
     * the stop's own Value.
     */
    public EstimateState getEsimateState_carId(String carid){

        EstimateTimeCar calCar_tmp = null;

        // The loop has no break, so when several entries share the id the last one wins.
        for(EstimateTimeCar car:estsArray){
            if(car.carid!= null && car.carid.equals(carid)){
                calCar_tmp=car;
            }
        }
        // A car that is not among this stop's estimates is treated like a stop with no estimate.
        if(calCar_tmp == null){
            if(comeTime!=null && comeTime.equals("")){
                return EstimateState.LEAVE;
            }else{
                return EstimateState.COME_TIME;
            }
        }

        // Assigns the field, not a local. After this call value holds this car's est, and
        // getEsimateState, getDiffMinute and into read that figure.
        value = calCar_tmp.est;

        if (value == null) {
            if(comeTime!=null && comeTime.equals("")){
                return EstimateState.LEAVE;
            }else{
                return EstimateState.COME_TIME;
            }
        }

        else if (value == 0) {
            return EstimateState.ENTERING;
        } else if (value == -3) {
            return EstimateState.LAST_GONE;
        } else if (value < 3) {
            return EstimateState.COMING_SOON;
        } else if (value < 15) {
            return EstimateState.COMING_IN_15_MIN;
        } else {
            return EstimateState.COMING_AFTER_15_MIN;
        }
    }


    /**
     * pd2版本的判斷依據
     * @return 站牌狀態
     */
    public EstimateState getEsimateState_pd2() {
        // Differs from the normal version only at the edges: 1 counts as ENTERING and 3 as
        // COMING_SOON, where the normal rules give COMING_SOON and COMING_IN_15_MIN.
        if (value == null) {
            if(comeTime!=null && comeTime.equals("")){
                return EstimateState.LEAVE;
            }else{
                return EstimateState.COME_TIME;
            }
        } else if (value == 0 || value == 1) {
            return EstimateState.ENTERING;
        } else if (value == -3) {
            return EstimateState.LAST_GONE;
        } else if (value <= 3) {
            return EstimateState.COMING_SOON;
        } else if (value < 15) {
            return EstimateState.COMING_IN_15_MIN;
        } else {
            return EstimateState.COMING_AFTER_15_MIN;
        }
    }

    /**
     * @return 如果是三個狀態，return-1, 如果是24點50，現在時間是24點30分，return20
     */
    public int getDiffMinute(){
        // Uses the normal thresholds, so the pd2 rules have no effect on this result.
        switch (getEsimateState()) {
            case LEAVE:
            case LAST_GONE:
            case ENTERING:
            case COMING_SOON:
                return -1;
            case COME_TIME:
                SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm", Locale.TAIWAN);
                // parse with a ParsePosition returns null instead of throwing when the text does
                // not match HH:mm.
                Date came = comeTime == null ? null : sdf.parse(comeTime, new ParsePosition(0));
                // A missing or unreadable time gives -1, as for the states without one.
                if (came == null) return -1;
                // Compares minutes since midnight only, so the date part plays no role.
                int came_minute = came.getHours() * 60 + came.getMinutes();

                Date curr = new Date();
                int curr_minute = curr.getHours() * 60 + curr.getMinutes();

                // Example: came at 08:50 and now 08:30 gives 530 - 510 = 20. A time earlier in the
                // day than now, such as 00:10 at 23:50, gives a negative result, so the method
                // returns -1.
                int result = came_minute - curr_minute;
                if (result < 0) return -1;
                else return result;
            case COMING_IN_15_MIN:
            case COMING_AFTER_15_MIN:
                // For these two states value is itself the minute count, so 7 returns 7.
                return value;
        }
        return -1;
    }

    public String getCarId(){
        // Returns null when there are no cars, while getEstFirstCareId returns an empty string in
        // that case.
        if(estsArray.size()!=0)
        {return estsArray.get(0).carid;}
        else{return null;}
    }

    public String getEstFirstCareId(){

        if(estsArray.size()>0){
            return estsArray.get(0).carid;
        }

        return "";
    }

    /**
     * @param carid
     * @return 如果是三個狀態，return-1, 如果是24點50，現在時間是24點30分，return20
     */
    public int getDiffMinuteByCarId(String carid){
        // Returns -1 for states without a minute count, 999 when the car is not among this stop's
        // estimates, and otherwise the minutes until arrival.
        switch (getEsimateState_carId(carid)) {
            case LEAVE:
            case LAST_GONE:
            case ENTERING:
            case COMING_SOON:
                return -1;
            case COME_TIME:
                SimpleDateFormat sdf = new SimpleDateFormat ("HH:mm", Locale.TAIWAN);
                Date came = comeTime == null ? null : sdf.parse(comeTime, new ParsePosition(0));
                // Even when the time cannot be read, the method still tells the two cases apart:
                // -1 if the car is here and 999 if it is not.
                if (came == null) return checkCarId(carid) ? -1 : 999;
                int came_minute = came.getHours() * 60 + came.getMinutes();

                Date curr = new Date();
                int curr_minute = curr.getHours() * 60 + curr.getMinutes();

                int result = came_minute - curr_minute;
                // A missing car also produces COME_TIME, so checkCarId decides between a real
                // countdown and 999.
                if(checkCarId(carid)){
                    if (result < 0) return -1;
                    else return result;
                }else{
                    return 999;
                }


            case COMING_IN_15_MIN:
            case COMING_AFTER_15_MIN:

                // Returns the est of the first matching car, while the state came from the last
                // match; the two differ only if the id repeats.
                for(EstimateTimeCar car:estsArray){
                    if (car.carid != null && car.carid.equals(carid)) {
                        return car.est;
                    }
                }

                return 999;
        }
        return -1;
    }
    /**
     * A null carid never matches, because entries with null ids are skipped and equals with a null
     * argument is false.
     */
    public boolean checkCarId(String carid){
        for(EstimateTimeCar car:estsArray){
            if(car.carid!= null && car.carid.equals(carid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Null data blanks both the text and the content description; otherwise the instance method
     * fills them from the current state.
     */
    public static void setupAdditionalAccessibilityLabel(EstimateTimeData data, @NonNull TextView stateText){

        // 如果null，清空文字
        if(data == null) {
            stateText.setText("");
            stateText.setContentDescription("");
            return;
        }

        data.setupAdditionalAccessibilityLabel(stateText);

    }

    private void setupAdditionalAccessibilityLabel( @NonNull TextView stateText) {

        // Only COME_TIME gets any text: a phrase with the current hour and minute from a
        // Taiwan-locale Calendar, used as both the text and the content description. Every other
        // state clears both.
        switch (getEsimateState()) {
            case LEAVE:
                stateText.setText("");
                stateText.setContentDescription("");
                break;
            case LAST_GONE:
                stateText.setText("");
                stateText.setContentDescription("");
                break;
            case ENTERING:
                stateText.setText("");
                stateText.setContentDescription("");
                break;
            case COMING_SOON:
                stateText.setText("");
                stateText.setContentDescription("");
                break;
            case COME_TIME:
                Calendar currentTime = Calendar.getInstance(Locale.TAIWAN);
                String accessibilityText = String.format(",現在時間%d點%d分", currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE));
                stateText.setText(accessibilityText);
                stateText.setContentDescription(accessibilityText);
                break;
            case COMING_IN_15_MIN:
            case COMING_AFTER_15_MIN:
                stateText.setText("");
                stateText.setContentDescription("");
                break;
        }
    }

    /**
     * @param data 如果是null, 表示正在讀取
     * @param stateText
     * @param estnumber
     * @param carTypeText
     */
    public static void into(EstimateTimeData data,  @NonNull TextView stateText, @NonNull TextView estnumber, @NonNull TextView carTypeText){
        // 如果null，顯示讀取中
        if(data == null) {
            // Loading look: the loading string, the other-tag text color, the no-bus background
            // and a fixed content description.
            stateText.setText(R.string.estimateTimeData_loading);
            stateText.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.TAG_TEXT_OTHER));
            stateText.setContentDescription("讀取中");
            stateText.setBackgroundResource(R.drawable.tag_no_bus_shape);
            return;
        }
        // After the state tag is set, the car id and car type fill the other two views.
        data.into(stateText);
        estnumber.setText(data.carId);
        carTypeText.setText(data.carType);
        // An empty or null type removes the background by passing resource 0. The colors of both
        // views are set only when a type exists, so otherwise each view keeps whatever color it
        // already had.
        if(data.carType == null || data.carType.equals("")){
            carTypeText.setBackgroundResource(0);
        }else {
            carTypeText.setBackgroundResource(R.drawable.tag_cartype);
            carTypeText.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.CAR_TYPE_TEXT));
            estnumber.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.CAR_ID_TEXT));
        }
    }

    /**
     * @param data 如果是null, 表示正在讀取
     * @param stateText
     */
    public static void into(EstimateTimeData data, @NonNull TextView stateText){
        // 如果null，顯示讀取中
        if(data == null) {
            stateText.setText(R.string.estimateTimeData_loading);
            stateText.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.TAG_TEXT_OTHER));
            stateText.setContentDescription("讀取中");
            stateText.setBackgroundResource(R.drawable.tag_no_bus_shape);
            return;
        }
        data.into(stateText);
    }

    private void into(@NonNull TextView stateText) {
        // Sets the default tag color first so each case only changes what differs; COME_TIME is
        // the only case that overrides the color.
        stateText.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.TAG_TEXT_OTHER));
        switch (getEsimateState()) {
            case LEAVE:
                stateText.setBackgroundResource(R.drawable.tag_not_starting);
                stateText.setText(R.string.estimateTimeData_leave);
                if (WaitBusApplication.language.equals("en")) {
                    stateText.setTextSize(12);
                }
                stateText.setContentDescription(",未發車");
                break;
            case LAST_GONE:
                stateText.setBackgroundResource(R.drawable.tag_no_bus_shape);
                stateText.setText(R.string.estimateTimeData_lastGone);
                stateText.setContentDescription("末班已駛離");
                break;
            case ENTERING:
                stateText.setBackgroundResource(R.drawable.tag_waiting_soon_shape);
                stateText.setText(R.string.estimateTimeData_entering);
                stateText.setContentDescription("進站中");
                break;
            case COMING_SOON:
                stateText.setBackgroundResource(R.drawable.tag_arrival_shape);
                stateText.setText(R.string.estimateTimeData_comingSoon);
                if (WaitBusApplication.language.equals("en")) {
                    stateText.setTextSize(12);
                }
                stateText.setContentDescription("即將到站");
                break;
            case COME_TIME:
                stateText.setBackgroundResource(R.drawable.tag_timetable_shape);
                stateText.setTextColor(ViewUtil.getColor(stateText.getContext(), R.color.TAG_TEXT_TIME));
                // Shows the comeTime text as it is, and the content description wraps that text in
                // a sentence.
                stateText.setText(comeTime);
                stateText.setContentDescription(",將於" + comeTime + "進站");
                break;
            case COMING_IN_15_MIN:
                stateText.setBackgroundResource(R.drawable.tag_waiting_long3_shape);
                // Shows the minute count followed by the localized minute unit string.
                stateText.setText(value +
                        WaitBusApplication.resources.getString(R.string.estimateTimeData_min));
                stateText.setContentDescription(",約" + value + "分後到站");
                break;
            case COMING_AFTER_15_MIN:
                stateText.setBackgroundResource(R.drawable.tag_waiting_long16_shape);
                stateText.setText(value +
                        WaitBusApplication.resources.getString(R.string.estimateTimeData_min));
                stateText.setContentDescription(",約" + value + "分後到站");
                break;
        }
    }

    /**
     * 把 json 轉記錄到 hashmap, 以 seqno 為 key, 有去返程, 返回是 HashMap
     * 第一層respond.get(1) 表示去程，respond.get(2) 表示返程
     * 第二層的 key 就是 seqno, value 就是該站的公車預估時間
     * @param json
     * @return respond
     */
    public static HashMap<Integer,HashMap<Integer,EstimateTimeData>> parse(JSONArray json) {
        EstimateTimeData tmp = null;

        HashMap<Integer,HashMap<Integer,EstimateTimeData>> respond = new HashMap<Integer, HashMap<Integer, EstimateTimeData>>();
        HashMap<Integer,EstimateTimeData> goData = new HashMap<Integer, EstimateTimeData>();
        HashMap<Integer,EstimateTimeData> backData = new HashMap<Integer, EstimateTimeData>();

        // Both direction maps are inserted before any parsing, so callers always find keys 1 and
        // 2, even for null or empty input.
        respond.put(1, goData);
        respond.put(2, backData);

        if(json == null) return respond;

        try {
            for(int ii=0; ii<json.length();ii++){
                // A null from build skips that element. A JSONException from getJSONObject ends
                // the loop but keeps the entries already stored.
                tmp = build(json.getJSONObject(ii));
                if(tmp != null){
                    if (tmp.goBack == 1) {
                        // A later element with the same seqNo replaces the earlier one, and goBack
                        // values other than 1 and 2 are dropped.
                        goData.put(tmp.seqNo, tmp);
                    }
                    if (tmp.goBack == 2) {
                        backData.put(tmp.seqNo, tmp);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parse: ", e);
        }
        return respond;
    }

    /**
     * 把 json 轉記錄到 hashmap, 以 seqno 為 key, 有去返程, 返回是 HashMap
     * 第一層respond.get(1) 表示去程，respond.get(2) 表示返程
     * 第二層的 key 就是 seqno, value 就是該站的公車預估時間
     * <p>
     * 如果同一程的某站抓到的第一台車, 跟前面任何一站一模一樣
     * 就把它的車id和類型抹掉
     *
     * @param json
     * @return
     */

    public static HashMap<Integer, HashMap<Integer, EstimateTimeData>> parseByRule(JSONArray json) {

        EstimateTimeData tmp = null;

        HashMap<Integer, HashMap<Integer, EstimateTimeData>> respond = new HashMap<Integer, HashMap<Integer, EstimateTimeData>>();
        HashMap<Integer, EstimateTimeData> goData = new HashMap<Integer, EstimateTimeData>();
        HashMap<Integer, EstimateTimeData> backData = new HashMap<Integer, EstimateTimeData>();

        respond.put(1, goData);
        respond.put(2, backData);

        // Ids already seen as a first car, with one list per direction, filled in JSON array order
        // rather than seqNo order.
        ArrayList<String> CarID_go = new ArrayList<String>();
        ArrayList<String> CarID_back = new ArrayList<String>();

        if (json == null) return respond;

        try {
            for (int ii = 0; ii < json.length(); ii++) {
                tmp = build(json.getJSONObject(ii));
                if (tmp != null) {
                    if (tmp.goBack == 1) {

                        //如果該站該程有車的話
                        if (tmp.estsArray.size() != 0) {

                            //如果這台去程的車前面已經出現過...就抹掉
                            if (CarID_go.contains(tmp.estsArray.get(0).carid)) {

                                // Example: three outbound stops arrive in order with first cars A,
                                // A, B. The second stop loses its car id and type, so A is shown
                                // only once. Only index 0 is cleared; the other cars in estsArray
                                // keep their ids.
                                tmp.estsArray.get(0).carid = null;
                                tmp.carId = null;
                                tmp.carType = null;

                            } else {
                                CarID_go.add(tmp.estsArray.get(0).carid);
                            }

                        }

                        goData.put(tmp.seqNo, tmp);
                    }
                    if (tmp.goBack == 2) {
                        //如果該站該程有車的話
                        if (tmp.estsArray.size() != 0) {
                            //如果這台返程的車前面已經出現過...就抹掉
                            if (CarID_back.contains(tmp.estsArray.get(0).carid)) {

                                tmp.estsArray.get(0).carid = null;
                                tmp.carId = null;
                                tmp.carType = null;

                            } else {
                                CarID_back.add(tmp.estsArray.get(0).carid);
                            }

                        }
                        backData.put(tmp.seqNo, tmp);
                    }

                }
            }
        } catch (JSONException e) {

            Log.e(TAG, "parseByRule: ", e);
        }
        return respond;
    }


    /**
     * Every key is optional, and a missing one leaves its field at the default (null or 0). Any
     * JSONException returns null, for example a non-numeric SID or an ests entry without est.
     */
    private static EstimateTimeData build(JSONObject json) {
        EstimateTimeData estimateTimeData = new EstimateTimeData();
        try {
            if(json.has("StopID")){
                estimateTimeData.stopId = json.getString("StopID");
            }
            if(json.has("SID")){
                estimateTimeData.sid = json.getInt("SID");
            }
            if(json.has("GoBack")){
                estimateTimeData.goBack = json.getInt("GoBack");
            }
            if(json.has("seqNo")){
                estimateTimeData.seqNo = json.getInt("seqNo");
            }
            if(json.has("comeTime")){
                estimateTimeData.comeTime = json.getString("comeTime");
            }
            // A Value whose text is null leaves value null, which the state methods read as no
            // estimate.
            if(json.has("Value") && !json.getString("Value").equals("null")){
                estimateTimeData.value = json.getInt("Value");
            }

            if(json.has("ests") && json.getJSONArray("ests").length()!=0){

                String car_id = json.getJSONArray("ests").getJSONObject(0).getString("carid");

                // 車種依第一台車決定
                String car_type = CarDataItem.getCarTypeShortNameById(WaitBusApplication.db, car_id);

                for(int k=0;k<json.getJSONArray("ests").length();k++){
                    EstimateTimeCar tmp = new EstimateTimeCar(
                            json.getJSONArray("ests").getJSONObject(k).getString("carid"),
                            json.getJSONArray("ests").getJSONObject(k).getInt("est"),
                            json.getJSONArray("ests").getJSONObject(k).getInt("countdowntime"),
                            json.getJSONArray("ests").getJSONObject(k).getInt("islast"),
                            car_type);
                    estimateTimeData.estsArray.add(tmp);
                }

            }
            if(json.has("ests") && json.getJSONArray("ests").length()!=0){
                // Runs after the loop, so carId and carType mirror index 0 of estsArray.
                estimateTimeData.carId =  estimateTimeData.estsArray.get(0).carid;
                estimateTimeData.carType = estimateTimeData.estsArray.get(0).carType;
            }

        } catch (JSONException e) {
            Log.e(TAG, "build: ", e);
            return null;
        }
        return estimateTimeData;
    }

    public static boolean isMatch(@Nullable EstimateTimeData estimateTimeData, NearestStopDataItem nearestStopDataItem){
        // Compares the numeric sid with the nearest stop's stopId, not the string stopId field;
        // null data never matches.
        return estimateTimeData != null && estimateTimeData.sid == nearestStopDataItem.stopId;
    }

    /**
     * Returns the first match in iteration order, or null when nothing matches; isMatch passes
     * over null elements.
     */
    @Nullable
    public static EstimateTimeData findMatch(Collection<EstimateTimeData> estimateTimeDatas, NearestStopDataItem nearestStopDataItem){
        for(EstimateTimeData estimateTimeData : estimateTimeDatas){
            if(isMatch(estimateTimeData, nearestStopDataItem)){
                return estimateTimeData;
            }
        }
        return null;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * The states the methods above can return; into gives each one its own background and text.
     */
    public enum EstimateState{
        LEAVE,
        COME_TIME,
        ENTERING,
        LAST_GONE,
        COMING_SOON,
        COMING_IN_15_MIN,
        COMING_AFTER_15_MIN,
    }

    public String getComeTime() {
        return comeTime;
    }
}
