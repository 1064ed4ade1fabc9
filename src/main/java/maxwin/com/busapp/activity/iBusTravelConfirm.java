/*
 * Shows the ordered stops of one saved trip, lets the user set a departure time for each stop, and
 * fetches a bus route from each stop to the next. The trip id comes from the launching intent, and
 * dataSync joins the trip's stored stop rows with their scenic records into ConfirmData, which the
 * inner adapter renders. The adapter caps the list at five stops and, while there are fewer, adds
 * a row that opens the stop-picking map. Choosing a time in the bottom picker stores it and starts
 * getPlanNSet; when no direct route exists, the row asks whether to go through a fixed transfer
 * station, which chains getPlan_ToTransferStop into getPlan_FromTransferStop. A menu-driven modify
 * mode allows dragging and deleting rows; after any change, Done rewrites the rows keeping
 * departure times by position and dropping all routes so onResume fetches them again. The menu
 * reference, isModifyStatus, isShuffle and ConfirmData are shared by the activity, the adapter and
 * the async callbacks.
 */
package maxwin.com.busapp.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicData;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.ItemTouchHelperAdapter;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.SimpleItemTouchHelperCallback;
import maxwin.com.busapp.util.CircleTransform;
import maxwin.com.busapp.util.DataPickerView;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.notification.NotificationScheduler;

/**
 * Also receives the result of iBusNotificationDialogFregment through onComplete, which redraws the
 * rows after a reminder is set.
 */
public class iBusTravelConfirm extends AppCompatActivity implements iBusNotificationDialogFregment.OnCompleteListener {

    private static final String TAG="iBusTravelConfirm";
    /**
     * Options menu kept from onCreateOptionsMenu; setModifyStatus, pickerViewShow and
     * pickerViewHide read items from it, so they depend on the menu having been created first.
     */
    private Menu menu;

    //RecyclerView
    private RecyclerView recyclerView;
    private iBusTravelConfirmAdapter mAdapter;
    /**
     * Started by hand from the number badge's touch listener to drag a row; it is attached with a
     * callback built around mAdapter, which forwards each move to onItemMove.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * stop_status_layout names the current and next stop inside the picker, and mask covers the
     * screen while the picker is open.
     */
    private LinearLayout stop_status_layout,picker_layout,mask;
    /**
     * Stored rows for travel_id as last read from the database; dataSync builds ConfirmData from
     * it, and cancelling modify mode rebuilds from it to drop unsaved drags and deletes.
     */
    private ArrayList<TravelScenicDataItem> travelScenicDataList;
    /**
     * One entry per stop that still has a scenic record, in display order; the index is the stop's
     * adapter position, and every route or time lookup pairs index with index+1 as origin and
     * destination.
     */
    private ArrayList<iBusTravelConfirmData> ConfirmData = new ArrayList<iBusTravelConfirmData>();

    //pickerview
    private DataPickerView morningAfternoonPicker,hourPicker,minPicker;
    private TextView picker_current_stop,picker_next_stop,picker_done,picker_cancel;
    /**
     * Position whose start time the picker is editing; set when a start time is tapped and read by
     * the picker's Done button.
     */
    private int dateSettingIndex;

    private ProgressDialog mDialog;
    /**
     * Trip id read from the intent extra travel_id; every database query here and every screen
     * launched from here is scoped to it.
     */
    private Integer travel_id;
    /**
     * Shared database handle held by the application object.
     */
    private SQLiteDatabase db = WaitBusApplication.db;
    /**
     * True while modify mode is active; onBindViewHolder switches every row between the
     * reorder/delete layout and the time/route layout on it, and Home uses it to choose between
     * leaving modify mode and closing the screen.
     */
    private Boolean isModifyStatus = false;
    /**
     * Set by a drag move or a delete; when Done is pressed it decides whether the stop rows are
     * rewritten to the database.
     */
    private Boolean isShuffle = false;
    private SimpleItemTouchHelperCallback callback;

    //************************  Status  ************************//

    private final int normalType = 0;
    /**
     * View types returned by getItemViewType: normalType (0) for a stop row and moreScenicType (1)
     * for the trailing add-a-stop row.
     */
    private final int moreScenicType = 1;

    /**
     * Reads the trip id and builds ConfirmData before the adapter exists, which is why dataSync
     * gets false: with true it would notify mAdapter while it is still null. The touch helper is
     * attached after the adapter so its callback can wrap it, and the picker is wired last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ibus_travel_confirm);

        findViews();
        travel_id = getIntent().getExtras().getInt("travel_id");
        travelScenicDataList = TravelScenicDataItem.getScenicsByID(db,travel_id);
        dataSync(false);

        // The RecyclerView's own size does not depend on its contents, so it can skip relayout
        // when the data changes.
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new iBusTravelConfirmAdapter();
        recyclerView.setAdapter(mAdapter);

        //toolbar and actionBar setting
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_iBusTouristGuide));


        callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        pickerViewSetting();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The stop rows are reloaded each time the screen becomes visible, so rows changed in the
        // database while this screen was in the background are picked up.
        travelScenicDataList = TravelScenicDataItem.getScenicsByID(db,travel_id);
        dataSync(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads again and then calls cheekTrigger, which requests routes for stops that have a
        // departure time but no stored route; the Done handler also calls this method directly
        // after rewriting the rows.
        travelScenicDataList = TravelScenicDataItem.getScenicsByID(db,travel_id);
        dataSync(true);
        cheekTrigger();
    }

    /**
     * Looks up the list and picker views from ibus_travel_confirm; it runs first in onCreate
     * because every later step touches these views.
     */
    private void findViews(){
        recyclerView = (RecyclerView) findViewById(R.id.list);
        stop_status_layout = (LinearLayout) findViewById(R.id.stop_status_layout);
        picker_layout = (LinearLayout) findViewById(R.id.time_picker_layout);
        picker_current_stop = (TextView) findViewById(R.id.picker_current_stop);
        picker_next_stop = (TextView) findViewById(R.id.picker_next_stop);
        picker_done = (TextView) findViewById(R.id.pickerview_done);
        picker_cancel = (TextView) findViewById(R.id.pickerview_cancel);
        morningAfternoonPicker = (DataPickerView) findViewById(R.id.morningAfternoonPicker);
        hourPicker = (DataPickerView)findViewById(R.id.hourPicker);
        minPicker = (DataPickerView) findViewById(R.id.minPicker);
    }

    /**
     * Fills the three wheels and wires the picker buttons. The hour and minute lists are captured
     * by the Done listener, which rebuilds the time from the selected indexes into these lists.
     */
    private void pickerViewSetting(){
        final ArrayList<String> morningAfternoonArr = new ArrayList<String>();
        final ArrayList<String> houeArr = new ArrayList<String>();
        final ArrayList<String> minArr = new ArrayList<String>();

        picker_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goTime;
                // Index 0 is morning and the hour is used as is. Otherwise 12 is added to the
                // picked hour, 12 counting as 0. Afternoon, hour index 2 ("3") and minute index 4
                // ("05") give "15:05", and afternoon 12:30 gives "12:30". Hours are not
                // zero-padded, so morning 9:30 is "9:30".
                if(morningAfternoonPicker.getSelectedItem()==0)
                    goTime = houeArr.get(hourPicker.getSelectedItem())+":"+minArr.get(minPicker.getSelectedItem());
                else
                    goTime = (Integer.valueOf(houeArr.get(hourPicker.getSelectedItem())) % 12)+12+":"+minArr.get(minPicker.getSelectedItem());

                // The time is stored in ConfirmData and the database before getPlanNSet runs,
                // because getPlanNSet builds its departure string from the entry's go_time.
                updateGoTime(dateSettingIndex,goTime);
                getPlanNSet(dateSettingIndex);
                pickerViewHide();
            }
        });
        // Cancel only hides the picker, so the stop keeps its previous time and route.
        picker_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerViewHide();
            }
        });

        mask = (LinearLayout) findViewById(R.id.mask);
        // The mask consumes every touch, so while the picker is open the rows behind it cannot be
        // tapped or dragged; pickerViewShow and pickerViewHide toggle its visibility.
        mask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });

        //***** morningAfternoonPicker Setting *****//
        morningAfternoonArr.add(getResources().getString(R.string.iBusConfirmTravel_pickerview_morning));
        morningAfternoonArr.add(getResources().getString(R.string.iBusConfirmTravel_pickerview_afternoon));
        // Index 0 is the morning label and index 1 the afternoon label; the Done listener tests
        // for index 0.
        morningAfternoonPicker.setItems(morningAfternoonArr);
        morningAfternoonPicker.setNotLoop();
        morningAfternoonPicker.setScaleX(0.6f);
        morningAfternoonPicker.setTextSize(22);
        morningAfternoonPicker.setItemsVisibleCount(5);
        morningAfternoonPicker.setDividerColor(Color.TRANSPARENT);

        //***** hourPicker Setting *****//
        for (int i = 1; i < 13; i++)
            houeArr.add(String.valueOf(i));
        // Hours run "1" to "12", so index i holds hour i+1.
        hourPicker.setItems(houeArr);
        hourPicker.setNotLoop();
        hourPicker.setScaleX(0.6f);
        hourPicker.setTextSize(22);
        hourPicker.setItemsVisibleCount(5);
        hourPicker.setDividerColor(Color.TRANSPARENT);

        //***** minPicker Setting *****//
        for (int i = 1; i < 10; i++)
            minArr.add("0"+String.valueOf(i));
        // Minutes are "01" to "09" followed by "10" to "59", 59 entries in all, so index i holds
        // minute i+1 padded to two digits.
        for (int i = 10; i < 60; i++)
            minArr.add(String.valueOf(i));
        minPicker.setItems(minArr);
        minPicker.setNotLoop();
        minPicker.setScaleX(0.6f);
        minPicker.setTextSize(22);
        minPicker.setItemsVisibleCount(5);
        minPicker.setDividerColor(Color.TRANSPARENT);
    }

    /**
     * Installs R.id.toolbar as the action bar when the layout has one, then gives the action bar a
     * back arrow tinted with NAVIGATIONBAR_TINT and the given title.
     */
    protected void setupToolbarAndActionbar(String title){
        // Set a toolbar to replace the action bar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (null != toolbar) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            Drawable homeIndicator = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // SRC_ATOP keeps the arrow's shape and replaces its colour with the tint.
            homeIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(homeIndicator);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.valueOf(title));
        }
    }

    /**
     * Starts from a cleared menu with Done hidden, because the screen opens outside modify mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // clear the menu
        menu.clear();
        // add your menu resource
        getMenuInflater().inflate(R.menu.ibus_creatview_confirm, menu);
        menu.findItem(R.id.done).setVisible(false);
        // Kept so later state changes can show, hide and grey items without another
        // onCreateOptionsMenu call.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // In modify mode Home cancels the edit: dataSync(false) rebuilds ConfirmData from
            // travelScenicDataList, which still holds the rows as last loaded, so unsaved drags
            // and deletes vanish. setModifyStatus then rebinds the rows. Outside modify mode Home
            // closes the screen.
            case android.R.id.home:
                if(isModifyStatus){
                    isShuffle = false;
                    dataSync(false);
                    setModifyStatus(false);
                    ActionBar ab = getSupportActionBar();
                    if (null != ab) {
                        // The arrow is re-tinted and set again, the same way
                        // setupToolbarAndActionbar sets it.
                        Drawable homeIndicator = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                        homeIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
                        ab.setHomeAsUpIndicator(homeIndicator);
                        ab.setDisplayHomeAsUpEnabled(true);
                    }
                }else{
                    finish();
                }
                return true;
            case R.id.modify:
                // Snapshots the current departure times by position before editing starts, so Done
                // can give the reordered stops those times slot by slot.
                keepGoTime();
                setModifyStatus(true);
                return true;
            case R.id.done:
                // Only a move or delete writes to the database. saveNoClearTime replaces all rows,
                // and onResume is called directly to reload them, resync ConfirmData and request
                // routes again for each stop that kept a time, since every stored route was
                // dropped. Without changes, Done just leaves modify mode.
                if(isShuffle){
                    saveNoClearTime();
                    isShuffle =false;
                    setModifyStatus(false);
                    onResume();
                }else{
                    setModifyStatus(false);
                }
                return true;
            case R.id.plan:
                // Opens the screen listing all routes of this trip; this item is disabled while
                // editing, while the picker is open and when the trip has no stops.
                Intent intent = new Intent(getApplication(), iBusShowAllPlan.class);
                intent.putExtra("travel_id",travel_id);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //************************  iBusNotificationDialogFregment  ************************//

    @Override
    public void onComplete(int result) {
        // Called by the notification dialog with the reminder offset in milliseconds, where 0
        // means the departure time has already passed. An offset of 900000 shows a 15-minute
        // toast, and integer division drops any partial minute. Rows are then redrawn so the
        // reminder icon follows notification_time.
        if(result==0)
            Toast.makeText(getApplication(),"出發時間已經過了喔！", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplication(), result/60000 +" 分後提醒!", Toast.LENGTH_SHORT).show();

        mAdapter.notifyDataSetChanged();
    }

    //************************  Other Method  ************************//

    private void setModifyStatus(Boolean status){
        // Entering modify mode shows Done, hides Modify, and greys and disables Plan.
        if(status){
            menu.findItem(R.id.done).setVisible(true);
            menu.findItem(R.id.modify).setVisible(false);
            Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplicationContext(), R.color.MENU_CELL_TEXT));
            menu.findItem(R.id.plan).setEnabled(false);
            isModifyStatus = true;
        }else{
            // Leaving restores Modify and enables Plan, then disables it again when no stop
            // remains, so an empty trip cannot open the route list.
            menu.findItem(R.id.done).setVisible(false);
            menu.findItem(R.id.modify).setVisible(true);
            Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            menu.findItem(R.id.plan).setEnabled(true);
            isModifyStatus = false;

            if(ConfirmData.size()==0){
                Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplication(), R.color.MENU_CELL_TEXT));
                menu.findItem(R.id.plan).setEnabled(false);
            }else{
                Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplication(), R.color.NAVIGATIONBAR_TINT));
                menu.findItem(R.id.plan).setEnabled(true);
            }
        }
        // Rebinding every row switches them between the edit layout and the time/route layout.
        mAdapter.notifyDataSetChanged();
    }

    private void updateGoTime(int position,String goTime){
        Log.d(TAG, "updateGoTime: updateGoTime");
        // Writes the chosen time into the stop's entry and persists it through updateStartTime.
        ConfirmData.get(position).go_time = goTime;
        ConfirmData.get(position).updateStartTime(db);
    }

    private void updatePlan(int position,RouteData plan,RouteData transfer_plan){
        // Stores the direct route and the route to the transfer station (null when there is none)
        // on the entry and persists both through updatePlan.
        ConfirmData.get(position).plan = plan;
        ConfirmData.get(position).transfer_plan = transfer_plan;
        ConfirmData.get(position).updatePlan(db);
    }

    private void saveNclear(){
        // Replaces the trip's rows with the current ConfirmData order while erasing each departure
        // time and direct route; called from the dialog built by showAlert.
        TravelScenicDataItem.deleteByTravel_id(db,travel_id);
        for (iBusTravelConfirmData item : ConfirmData){
            item.go_time="";
            item.plan =null;
            TravelScenicDataItem.insert(db,item);
        }
    }

    /**
     * Departure times captured by keepGoTime when modify mode starts, one per position.
     */
    private ArrayList<String> timeList = new ArrayList<String>();
    private void saveNoClearTime(){

        // Deletes the trip's rows and reinserts one per remaining stop. Stop i gets the time that
        // position i had before editing and seq i, so if stops A (9:00) and B (11:00) are swapped,
        // B is saved with 9:00 and A with 11:00. Routes are cleared and the status reset to
        // initial because routes computed for the old neighbours no longer apply.
        TravelScenicDataItem.deleteByTravel_id(db,travel_id);
        for (int i =0;i<ConfirmData.size();i++){
            Log.d("123saveNoClearTime:titel ",ConfirmData.get(i).titel);

            ConfirmData.get(i).go_time = timeList.get(i);
            ConfirmData.get(i).plan =null;
            ConfirmData.get(i).seq = i;
            ConfirmData.get(i).transfer_plan = null;
            ConfirmData.get(i).displayStatus=displayStatus.initial;
            TravelScenicDataItem.insert(db,ConfirmData.get(i));
        }
    }

    /**
     * Rebuilds ConfirmData from travelScenicDataList, joining each row to its scenic record for
     * name, address, coordinates and icon. Rows whose scenic record is missing are skipped in
     * memory, not deleted from the database. isDisplayData must be false until mAdapter exists.
     */
    private void dataSync(Boolean isDisplayData){

        Log.d("dataSync", "travelScenicDataList.size : " + travelScenicDataList.size());

        // Cleared first so repeated calls, including the recursive one, never duplicate entries.
        ConfirmData.clear();
        Boolean isNeedReSync = false;

        for (TravelScenicDataItem travelScenicData : travelScenicDataList){

            Log.d("dataSync", travelScenicData.scenic_id+"");
            ScenicData scenicData = ScenicDataItem.getScenicByID(db,travelScenicData.scenic_id);
            if(scenicData==null){
                Log.d("dataSync1", "NULL!");
                isNeedReSync = true;
                continue;
            }
            Log.d("dataSync1",""+scenicData.county);
            // County, town and street address are joined without separators.
            String address = (scenicData.county) + (scenicData.town) + (scenicData.address);

            // The entry's constructor also derives the stop's display status from its stored
            // routes.
            ConfirmData.add(new iBusTravelConfirmData(travelScenicData, scenicData.name
                    ,address, scenicData.elong, scenicData.nlat, scenicData.icon_img));
        }
        if(isNeedReSync){
            // The rows kept above become the list, so the second pass finds every record and ends.
            travelScenicDataList = new ArrayList<TravelScenicDataItem>(ConfirmData);
            dataSync(isDisplayData);
            return;
        }
        if(isDisplayData)
            mAdapter.notifyDataSetChanged();
    }

    //************************  多站規劃  ************************//

    private void getPlanNSet(final int index){

        // A route is only requested when a next stop exists; for the last stop the rows are just
        // refreshed.
        if(index+1<ConfirmData.size()){
            // Departure is the trip's date string from TravelDataItem plus the stop's time and
            // zero seconds, so a go_time of "15:05" yields the trip date followed by " 15:05:00".
            String goDate = TravelDataItem.getDateTimebyID(db,ConfirmData.get(index).travel_id)+" "+ConfirmData.get(index).go_time+":00";
            Log.d("iBusTravelConfirm22", goDate);

            // The request runs off the main thread and reports back through processFinish; index
            // is final so the callback can update the stop that was asked about.
            new getPlanAsyncTask(
                    new getPlanAsyncTask.AsyncResponse(){
                        @Override
                        public void processFinish(List<RouteData> routeData){

                            // The first returned route becomes the stop's plan and is saved with
                            // no transfer route. An empty result is not saved; it only marks the
                            // row to ask about routing through the transfer station.
                            if(routeData.size()!=0){
                                ConfirmData.get(index).displayStatus=displayStatus.only_plan;
                                updatePlan(index,routeData.get(0),null);
                            }else{
                                ConfirmData.get(index).displayStatus=displayStatus.transfer_check;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    },ConfirmData.get(index),ConfirmData.get(index+1),goDate
            ).execute();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Second leg of the transfer route: from the fixed transfer station to the next stop,
     * departing when the first leg arrives at the station.
     */
    private void getPlan_FromTransferStop(final int index,final RouteData transferPoint_to_B){

        if(index+1<ConfirmData.size()){
            String date = TravelDataItem.getDateTimebyID(db,ConfirmData.get(index).travel_id);
            Log.d("iBusTravelConfirm123", transferPoint_to_B.travelTimeDescription());

            // arrival time at the transfer station, taken from the route's time description
            String arrivalPart = transferPoint_to_B.travelTimeDescription().split("~")[1];
            String arrivalTime = arrivalPart.split("\\(")[0];
            Log.d("iBusTravelConfirm123",arrivalTime);
            Log.d("iBusTravelConfirm123",arrivalTime.replaceAll("[^0-9:]",""));
            Log.d("iBusTravelConfirm123", arrivalTime.replace(" ","") );
            String goDate = date+" "+arrivalTime.replaceAll("[^0-9:]","")+":00";
            Log.d("iBusTravelConfirm, Trans -> B ,抵達轉運站時間", goDate);
            Log.d("iBusTravelConfirm, Trans -> B ", ConfirmData.get(index+1).titel+" / "+ ConfirmData.get(index+1).elong+" / "+ ConfirmData.get(index+1).nlat+" / "+ goDate);
            // Arguments run origin name, latitude, longitude, then destination name, latitude,
            // longitude, then departure; here the origin is the fixed transfer station and the
            // destination is the next stop.
            new getPlanAsyncTask(
                    new getPlanAsyncTask.AsyncResponse(){
                        @Override
                        public void processFinish(List<RouteData> routeData){
                            Log.d("iBusTravelConfirm, Trans -> B ", "processFinish,routeData.size: "+routeData.size());
                            // On success both legs are stored on the stop and persisted through
                            // updatePlan, with transferPoint_to_B as the transfer leg. On failure
                            // the row shows no_plan; its transfer_plan is still held in memory
                            // from getPlan_ToTransferStop, and the no_plan row displays it.
                            if(routeData.size()!=0){
                                ConfirmData.get(index).plan = routeData.get(0);
                                ConfirmData.get(index).displayStatus = displayStatus.transferPlan_plan;
                                updatePlan(index,routeData.get(0),transferPoint_to_B);
                            }else{
                                ConfirmData.get(index).displayStatus = displayStatus.no_plan;
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    },"臺東轉運站","22.75211","121.14727",ConfirmData.get(index+1).titel,String.valueOf(ConfirmData.get(index+1).nlat),String.valueOf(ConfirmData.get(index+1).elong),goDate
            ).execute();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * First leg of the transfer route, started by the row's OK button: from the stop to the fixed
     * transfer station at the stop's own departure time. On success it keeps that leg in memory
     * and chains into getPlan_FromTransferStop; nothing is saved unless the second leg also
     * succeeds.
     */
    private void getPlan_ToTransferStop(final int index){
        if(index+1<ConfirmData.size()){
            String date = TravelDataItem.getDateTimebyID(db,ConfirmData.get(index).travel_id);
            String goDate = date+" "+ConfirmData.get(index).go_time+":00";
            Log.d("iBusTravelConfirm, Trans -> B ", ConfirmData.get(index).titel+" / "+ ConfirmData.get(index).elong+" / "+ ConfirmData.get(index).nlat+" / "+ goDate);
            new getPlanAsyncTask(
                    new getPlanAsyncTask.AsyncResponse(){
                @Override
                public void processFinish(List<RouteData> routeData){
                    Log.d("iBusTravelConfirm, A -> Trans ", "processFinish,routeData.size: "+routeData.size());
                    if(routeData.size()!=0){
                        ConfirmData.get(index).transfer_plan = routeData.get(0);
                        getPlan_FromTransferStop(index,routeData.get(0));
                    }else{
                        // Without a route to the station the row shows no_transferPlan and a toast
                        // explains why.
                        ConfirmData.get(index).displayStatus = displayStatus.no_transferPlan;
                        Toast.makeText(getApplication(), "沒有到轉運站的方案！", Toast.LENGTH_SHORT).show();
                        mAdapter.notifyDataSetChanged();
                    }
                }
                    },ConfirmData.get(index).titel,String.valueOf(ConfirmData.get(index).nlat),String.valueOf(ConfirmData.get(index).elong),"臺東轉運站","22.75211","121.14727",goDate
            ).execute();
        }else{
            mAdapter.notifyDataSetChanged();
        }

    }

    //************************  pickerView  ************************//

    private void pickerViewHide(){
        // Slides the picker 1000 pixels down over 100 ms and hides it, then re-enables Modify and
        // Plan and removes the mask.
        Animation mHiddenAction =  new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 1000);
        mHiddenAction.setDuration(100);
        picker_layout.startAnimation(mHiddenAction);
        picker_layout.setVisibility(View.GONE);

        Macro.changeTintColor(menu.findItem(R.id.modify), ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        menu.findItem(R.id.modify).setEnabled(true);
        Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        menu.findItem(R.id.plan).setEnabled(true);

        mask.setVisibility(View.INVISIBLE);
    }

    private void pickerViewShow(int index){
        // Slides the picker up from 1000 pixels below over 100 ms for the stop at index, and
        // blocks the rest of the screen: the mask is shown and Modify and Plan stay greyed and
        // disabled until pickerViewHide runs.
        Animation mShowAction =  new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 1000,
                Animation.ABSOLUTE, 0);
        mShowAction.setDuration(100);
        picker_layout.startAnimation(mShowAction);
        picker_layout.setVisibility(View.VISIBLE);
        // For any stop but the last, the picker names the stop and the next one the route will
        // lead to. The last stop has no next stop, so that line is hidden but keeps its space.
        if(index!=ConfirmData.size()-1){
            stop_status_layout.setVisibility(View.VISIBLE);
            picker_current_stop.setText(ConfirmData.get(index).titel);
            picker_next_stop.setText(ConfirmData.get(index+1).titel);
        }else{
            stop_status_layout.setVisibility(View.INVISIBLE);
        }

        Macro.changeTintColor(menu.findItem(R.id.modify), ViewUtil.getColor(getApplicationContext(), R.color.MENU_CELL_TEXT));
        menu.findItem(R.id.modify).setEnabled(false);
        Macro.changeTintColor(menu.findItem(R.id.plan), ViewUtil.getColor(getApplicationContext(), R.color.MENU_CELL_TEXT));
        menu.findItem(R.id.plan).setEnabled(false);

        mask.setVisibility(View.VISIBLE);
    }


    private Boolean checkPlanAble(){
        // True when every stop except the last has a direct route; the last stop is skipped
        // because routes always lead to the following stop. With zero or one stops the loop does
        // not run, so the result is true.
        Boolean checkAble = true;
        for (int i = 0;i<ConfirmData.size()-1;i++)
            if(ConfirmData.get(i).plan==null)
                checkAble = false;
        return checkAble;
    }

    private void showAlert(){
        // Asks for the departure times to be entered again. Confirming erases all times and routes
        // with saveNclear and leaves modify mode; cancelling changes nothing.
        new AlertDialog.Builder(this)
                .setTitle("計劃已改變")
                .setMessage("請重新輸入出發時間")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveNclear();
                        isShuffle = false;
                        setModifyStatus(false);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();
    }

    private void startTimeStatus(TextView textView,Boolean status){
        // Switches a start-time label between tappable (enabled, normal colour and border) and
        // disabled (greyed text and disabled border); a disabled label ignores taps, so the picker
        // cannot open for it.
        if(status){
            textView.setEnabled(true);
            textView.setTextColor(ViewUtil.getColor(getApplication(), R.color.IBus_TRAVEL_CINFIRM_TEXT2));
            textView.setBackgroundResource(R.drawable.ibus_travel_confirm_start_time_border);
        }else{
            textView.setEnabled(false);
            textView.setTextColor(ViewUtil.getColor(getApplication(), R.color.IBus_TRAVEL_CINFIRM_TEXT3));
            textView.setBackgroundResource(R.drawable.ibus_travel_confirm_start_time_disable_border);
        }
    }

    private void cheekTrigger(){
        // Requests a route for each stop except the last that has a departure time but no stored
        // route. Because it runs from onResume, routes dropped by saveNoClearTime or never fetched
        // are requested again.
        for(int i =0;i<ConfirmData.size();i++){
            if(i<ConfirmData.size()-1){
                if(!ConfirmData.get(i).go_time.equals("") && ConfirmData.get(i).plan==null ){
                    getPlanNSet(i);
                }
            }
        }
    }

    private void keepGoTime(){
        // Copies each stop's go_time, in list order, into timeList.
        timeList.clear();
        for(iBusTravelConfirmData data : ConfirmData){
            timeList.add(data.go_time);
        }
    }

    /**
     * Row states for the time/route area. initial shows nothing, transfer_check asks whether to
     * route through the transfer station, transferPlan_plan shows both legs, only_plan shows the
     * direct route, and no_transferPlan and no_plan show why no route exists.
     */
    private enum displayStatus{
        initial,
        transfer_check,
        transferPlan_plan,
        only_transferPlan,
        only_plan,
        no_transferPlan,
        no_plan
    }

    //************************  RecycleView  ************************//

    public class iBusTravelConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        /**
         * The last position is the add-a-stop row only while there are fewer than five stops. With
         * three stops, positions 0 to 2 are stops and position 3 returns moreScenicType. With
         * exactly five every position is a stop row, and with more than five getItemCount stays at
         * five, so position never equals the size.
         */
        @Override
        public int getItemViewType(int position) {

            Log.d("asdasdasdasd","ConfirmData.size"+ConfirmData.size()+" / position "+ position);
            if(5 == ConfirmData.size()){
                Log.d("asdasdasdasd","normalType "+position );
                return normalType;
            }if(5 >= ConfirmData.size() && position == ConfirmData.size()){
                Log.d("asdasdasdasd","moreScenicType "+position );
                return moreScenicType;
            }
            return normalType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any other type yields null; getItemViewType only returns the two types handled here.
            if (viewType == normalType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ibus_travel_confirm_item, parent, false);
                return new ViewHolder(view);
            } else if (viewType == moreScenicType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ibus_travel_confirm_item_more, parent, false);
                return new moreScenicViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Stop rows are bound in one of two layouts chosen by isModifyStatus; the trailing row
            // only needs its above_shelter and its visibility set.
            if (holder instanceof ViewHolder) {

                ViewHolder myHolder = (ViewHolder) holder;

                myHolder.titel.setText(ConfirmData.get(position).titel);
                myHolder.address.setText(ConfirmData.get(position).address);
                myHolder.start_time.setText(ConfirmData.get(position).go_time);
                myHolder.number.setText(String.valueOf(position+1));
                // Picasso loads the stop icon asynchronously, shows the default scenic image until
                // it arrives and crops it to a circle.
                Picasso.with(getApplication()).load(ConfirmData.get(position).icon_img).placeholder(R.drawable.ibus_scenic_default).transform(new CircleTransform()).into(myHolder.icon_image);

                // A positive notification_time means a reminder is set, shown with the highlighted
                // icon.
                if(ConfirmData.get(position).notification_time>0)
                    myHolder.notificatinBtn.setImageResource(R.drawable.ic_tones_2_h);
                else
                    myHolder.notificatinBtn.setImageResource(R.drawable.ic_tones_2);


                // In modify mode the number badge becomes the drag handle (enabled, empty, menu
                // icon), the delete button replaces the reminder button, every route area is
                // hidden, and the start time shows "--" and is disabled.
                if(isModifyStatus){ //修改模式
                    myHolder.number.setEnabled(true);
                    myHolder.number.setText("");
                    myHolder.number.setBackgroundResource(R.drawable.icon_menu);
                    myHolder.deletBtn.setVisibility(View.VISIBLE);
                    myHolder.notificatinBtn.setVisibility(View.INVISIBLE);
                    myHolder.above_shelter.setVisibility(View.VISIBLE);
                    myHolder.below_shelter.setVisibility(View.VISIBLE);
                    myHolder.transfer_point_layout.setVisibility(View.INVISIBLE);
                    myHolder.plan_layout.setVisibility(View.GONE);
                    myHolder.check_to_transfer_station.setVisibility(View.GONE);
                    myHolder.transfer_station_layout.setVisibility(View.GONE);
                    myHolder.start_time.setText("--");
                    startTimeStatus(myHolder.start_time,false);

                }else{ //非修改模式
                    // With five stops the fifth is the final row and has no next stop, so its
                    // start time is disabled and shows "--". With fewer stops the final row is the
                    // add-a-stop row, so every stop's time stays tappable.
                    if(ConfirmData.size()==5 && position==getItemCount()-1){
                        myHolder.start_time.setText("--");
                        startTimeStatus(myHolder.start_time,false);
                    }else{
                        startTimeStatus(myHolder.start_time,true);
                    }

                    myHolder.number.setEnabled(false);
                    myHolder.number.setTextColor(ViewUtil.getColor(getApplication(), R.color.IBus_TRAVEL_CINFIRM_TEXT1));
                    myHolder.number.setBackgroundResource(R.drawable.ibus_travel_confirm_number_border);
                    myHolder.transfer_point_layout.setVisibility(View.VISIBLE);
                    myHolder.deletBtn.setVisibility(View.INVISIBLE);
                    myHolder.notificatinBtn.setVisibility(View.VISIBLE);

                    // The route area follows the stop's displayStatus, set by the
                    // iBusTravelConfirmData constructor or by the route callbacks.
                    switch (ConfirmData.get(position).displayStatus) {

                        case initial:
                            myHolder.plan_layout.setVisibility(View.GONE);
                            myHolder.transfer_station_layout.setVisibility(View.GONE);
                            myHolder.check_to_transfer_station.setVisibility(View.GONE);
                            break;

                        //*********** 沒有直達班次，詢問是否導航至轉運站 ***********//

                        case transfer_check:
                            myHolder.plan_layout.setVisibility(View.GONE);
                            myHolder.transfer_station_layout.setVisibility(View.GONE);
                            myHolder.check_to_transfer_station.setVisibility(View.VISIBLE);

                            // position+1 exists here because transfer_check is only set by
                            // getPlanNSet, which runs only for a stop that has a next stop.
                            String checkText = "沒有前往"+ConfirmData.get(position+1).titel+"的公車，是否需要為您導航至轉運站？";
                            myHolder.transfer_station_CheckText.setText(checkText);
                            break;

                        //*********** 有到轉運站的班次，顯示"轉運站" + "到轉運站後的第一個景點" ***********//

                        case transferPlan_plan:
                            myHolder.check_to_transfer_station.setVisibility(View.GONE);
                            myHolder.plan_layout.setVisibility(View.VISIBLE);
                            myHolder.transfer_station_layout.setVisibility(View.VISIBLE);
                            myHolder.plan_layout.setClickable(true);
                            myHolder.right_arrow.setVisibility(View.VISIBLE);

                            // Both routes are set in this state: it is assigned only after both
                            // legs were stored, or by the constructor when both were loaded.
                            myHolder.plan_text.setText(ConfirmData.get(position).plan.travelTimeDescription());
                            myHolder.transfer_station_TimeDescription.setText(ConfirmData.get(position).transfer_plan.travelTimeDescription());
                            break;

                        case only_transferPlan:
                            break;

                        //*********** 有直達下一站的班次，只顯示方案 ***********//

                        case only_plan:
                            myHolder.plan_layout.setClickable(true);
                            myHolder.plan_layout.setVisibility(View.VISIBLE);
                            myHolder.right_arrow.setVisibility(View.VISIBLE);

                            // only_plan always comes with a direct route, while transfer_plan may
                            // be null, so only plan is read.
                            myHolder.plan_text.setText(ConfirmData.get(position).plan.travelTimeDescription());
                            myHolder.check_to_transfer_station.setVisibility(View.GONE);
                            myHolder.transfer_station_layout.setVisibility(View.GONE);
                            break;

                        //*********** 沒有前往轉運站的班次 ***********//

                        case no_transferPlan:
                            // The route area is shown but not clickable and without the arrow,
                            // because there is no route to open.
                            myHolder.plan_layout.setClickable(false);
                            myHolder.right_arrow.setVisibility(View.GONE);
                            myHolder.plan_layout.setVisibility(View.VISIBLE);
                            myHolder.check_to_transfer_station.setVisibility(View.GONE);
                            myHolder.transfer_station_layout.setVisibility(View.GONE);
                            myHolder.plan_text.setText("沒有前往轉運站的班次");
                            break;

                        //*********** 前往轉運站運作，但是無前往下一站方案（不含前往轉運站） ***********//

                        case no_plan:
                            myHolder.plan_layout.setClickable(false);
                            myHolder.right_arrow.setVisibility(View.GONE);
                            myHolder.plan_layout.setVisibility(View.VISIBLE);
                            myHolder.check_to_transfer_station.setVisibility(View.GONE);
                            myHolder.transfer_station_layout.setVisibility(View.VISIBLE);
                            // transfer_plan was set by getPlan_ToTransferStop before the second
                            // leg failed, so it is present here.
                            myHolder.transfer_station_TimeDescription.setText(ConfirmData.get(position).transfer_plan.travelTimeDescription());

                            String noPlanText = "沒有從轉運站前往"+ConfirmData.get(position+1).titel+"的班次";
                            myHolder.plan_text.setText(noPlanText);
                            break;
                    }

                    // above_shelter shows only on the first row and below_shelter only on the
                    // final row. getItemCount()-1 is a stop only when five stops fill the list,
                    // and that row also hides every route area.
                    if(position==0){
                        myHolder.above_shelter.setVisibility(View.VISIBLE);
                    }else{
                        myHolder.above_shelter.setVisibility(View.INVISIBLE);
                    }

                    if( position ==getItemCount()-1){
                        myHolder.below_shelter.setVisibility(View.VISIBLE);
                        myHolder.plan_layout.setVisibility(View.GONE);
                        myHolder.transfer_station_layout.setVisibility(View.GONE);
                        myHolder.check_to_transfer_station.setVisibility(View.GONE);
                    }else
                        myHolder.below_shelter.setVisibility(View.INVISIBLE);
                }
            }
            else if (holder instanceof moreScenicViewHolder) {
                moreScenicViewHolder myHolder = (moreScenicViewHolder) holder;
                // With no stops the add-a-stop row is the first row, so it shows its above_shelter
                // as a first stop would.
                if(ConfirmData.size()==0)
                    myHolder.moreitem_above_shelter.setVisibility(View.VISIBLE);
                else{
                    myHolder.moreitem_above_shelter.setVisibility(View.INVISIBLE);
                }

                // Hidden in modify mode, so no stop can be added while editing.
                if (isModifyStatus)
                    holder.itemView.setVisibility(View.GONE);
                else
                    holder.itemView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // At most five rows are shown. Below five stops one extra row for adding a stop is
            // appended, so 0 stops give 1 row, 4 give 5, and 7 still give 5.
            if(5 <= ConfirmData.size())
               return 5;
            else
                return ConfirmData.size()+1;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Called by the touch helper for each step of a drag. The swap happens only in memory,
            // and isShuffle makes Done persist the new order.
            Collections.swap(ConfirmData, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            isShuffle = true;
            return true;
        }

        @Override
        public void onItemDismiss(int position) {

        }

        /**
         * Holds one stop row's views and wires their listeners once at creation. Each listener
         * looks up its stop through getAdapterPosition() at tap time, so a recycled holder acts on
         * the stop it currently shows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            //Plan View
            public TextView titel, start_time, address, number, plan_text, transfer_station_name;
            public LinearLayout above_shelter,below_shelter,plan_layout,transfer_station_layout;
            public Button transfer_station_ok,transfer_station_no;
            public TextView transfer_station_CheckText;
            public LinearLayout check_to_transfer_station;
            public FrameLayout transfer_point_layout;
            public TextView transfer_station_TimeDescription;
            public FrameLayout plant_point_layout;
            //Modify View
            public ImageButton deletBtn;
            public ImageView right_arrow;
            public ImageView icon_image;
            public ImageButton notificatinBtn;

            public ViewHolder(View itemView) {
                super(itemView);
                titel = (TextView) itemView.findViewById(R.id.titel);
                start_time = (TextView) itemView.findViewById(R.id.start_time);
                address = (TextView) itemView.findViewById(R.id.address);
                number = (TextView) itemView.findViewById(R.id.number);
                plan_text = (TextView) itemView.findViewById(R.id.plan_text);
                transfer_station_name = (TextView) itemView.findViewById(R.id.transfer_station_name);
                above_shelter = (LinearLayout)itemView.findViewById(R.id.above_shelter);
                below_shelter = (LinearLayout)itemView.findViewById(R.id.below_shelter);
                plan_layout = (LinearLayout)itemView.findViewById(R.id.plan_layout);
                transfer_station_layout = (LinearLayout) itemView.findViewById(R.id.transfer_station_layout);
                transfer_station_ok = (Button) itemView.findViewById(R.id.transfer_station_ok);
                transfer_station_no = (Button) itemView.findViewById(R.id.transfer_station_no);
                transfer_station_CheckText = (TextView)itemView.findViewById(R.id.transfer_station_CheckText);
                check_to_transfer_station = (LinearLayout) itemView.findViewById(R.id.check_to_transfer_station);
                transfer_point_layout = (FrameLayout)itemView.findViewById(R.id.transfer_point_layout);
                transfer_station_TimeDescription = (TextView) itemView.findViewById(R.id.transfer_station_TimeDescription);
                plant_point_layout = (FrameLayout)itemView.findViewById(R.id.plant_point_layout);
                deletBtn = (ImageButton) itemView.findViewById(R.id.deletBtn);
                right_arrow = (ImageView) itemView.findViewById(R.id.right_arrow);
                icon_image = (ImageView)itemView.findViewById(R.id.icon_image);
                notificatinBtn = (ImageButton) itemView.findViewById(R.id.notificatinBtn);

                transfer_station_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No hides the question and resets the stop to initial in memory only;
                        // nothing is saved and the row is not rebound.
                        check_to_transfer_station.setVisibility(View.GONE);
                        ConfirmData.get(getAdapterPosition()).displayStatus = displayStatus.initial;
                    }
                });

                transfer_station_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK starts the two-leg request through the transfer station for this
                        // stop.
                        getPlan_ToTransferStop(getAdapterPosition());
                    }
                });

                notificatinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a departure time no reminder can be scheduled, so a toast asks
                        // for one. An existing reminder is cleared in the database and cancelled
                        // under the key "<travel_id>/<scenic_id>/<titel>"; otherwise the reminder
                        // dialog opens and reports back through onComplete.
                        if(ConfirmData.get(getAdapterPosition()).go_time.equals(""))
                            Toast.makeText(getApplication(),R.string.iBusConfirmTravel_plz_keyin_goTime, Toast.LENGTH_SHORT).show();
                        else if(ConfirmData.get(getAdapterPosition()).notification_time > 0){
                            ConfirmData.get(getAdapterPosition()).notification_time = 0;
                            ConfirmData.get(getAdapterPosition()).updateItem(db);
                            NotificationScheduler.cancelNotification_ibus(ConfirmData.get(getAdapterPosition()).travel_id +"/"+ConfirmData.get(getAdapterPosition()).scenic_id+"/"+ConfirmData.get(getAdapterPosition()).titel, getApplicationContext());
                            notifyDataSetChanged();
                        }
                        else{
                            iBusNotificationDialogFregment.show(iBusTravelConfirm.this,ConfirmData.get(getAdapterPosition()));
                        }
                    }
                });

                deletBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps within 1000 ms of the last accepted delete are ignored, so a double
                        // tap cannot remove two stops. The removal is in memory only, later rows
                        // are renumbered through notifyItemRangeChanged, and isShuffle makes Done
                        // save it.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        ConfirmData.remove(getAdapterPosition());
                        notifyItemRemoved(getAdapterPosition());
                        notifyItemRangeChanged(getAdapterPosition(), getItemCount());
                        isShuffle = true;
                    }
                });
                // startDrag needs the holder itself, and inside the anonymous listener "this"
                // refers to the listener.
                final ViewHolder self = this;
                // Pressing the badge starts a drag at once, without a long press, and returning
                // false lets the touch continue to the view. The badge is enabled only in modify
                // mode, and Android calls touch listeners only on enabled views, so drags start
                // only there. Release rebinds all rows so they match the new order.
                number.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mItemTouchHelper.startDrag(self);
                                break;
                            case MotionEvent.ACTION_UP:
                                Log.d("ACTION_UPACTION_UP","ACTION_UP");
                                notifyDataSetChanged();
                                break;
                        }
                        return false;
                    }
                });
                start_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The picker opens for this row, and dateSettingIndex records which stop
                        // its Done button will update.
                        pickerViewShow(getAdapterPosition());
                        dateSettingIndex = getAdapterPosition();
                    }
                });
                // This position check runs once, when the holder is created, not on each bind.
                if(getAdapterPosition()<ConfirmData.size()-1) {
                    plan_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens route selection for the leg from this stop to the next and
                            // passes the current route. With a stored transfer route, the origin
                            // is the fixed transfer station and the departure is that route's
                            // arrival, parsed as in getPlan_FromTransferStop; otherwise the origin
                            // is the stop itself at its go_time. Extras lan_* carry nlat and lon_*
                            // carry elong.
                            Intent intent = new Intent(getApplication(), iBusTravelPlanSelect.class);
                            Log.d("StartIntent",ConfirmData.get(getAdapterPosition()).titel + " / " + ConfirmData.get(getAdapterPosition()).elong + " / " + ConfirmData.get(getAdapterPosition()).nlat);
                            RouteData originalRoute = ConfirmData.get(getAdapterPosition()).plan;
                            String goTime = TravelDataItem.getDateTimebyID(db,ConfirmData.get(getAdapterPosition()).travel_id);
                            intent.putExtra("originalRoute", originalRoute);
                            intent.putExtra("travel_id", travel_id);
                            intent.putExtra("senics_id", ConfirmData.get(getAdapterPosition()).scenic_id);

                            if(ConfirmData.get(getAdapterPosition()).transfer_plan!=null){
                                intent.putExtra("name_f", "臺東轉運站");
                                intent.putExtra("lan_f","22.75211");
                                intent.putExtra("lon_f","121.14727");
                                goTime+=" "+ConfirmData.get(getAdapterPosition()).transfer_plan.travelTimeDescription().split("~")[1].split("\\(")[0].replaceAll("[^0-9:]","")+":00";
                                Log.d("sdf",goTime);
                            }else{
                                intent.putExtra("name_f", ConfirmData.get(getAdapterPosition()).titel);
                                intent.putExtra("lan_f",""+ ConfirmData.get(getAdapterPosition()).nlat);
                                intent.putExtra("lon_f",""+ ConfirmData.get(getAdapterPosition()).elong);
                                goTime+=" "+ConfirmData.get(getAdapterPosition()).go_time+":00";
                            }

                            intent.putExtra("goDate", goTime);
                            intent.putExtra("name_t", ConfirmData.get(getAdapterPosition()+1).titel);
                            intent.putExtra("lan_t",""+ ConfirmData.get(getAdapterPosition()+1).nlat);
                            intent.putExtra("lon_t",""+ ConfirmData.get(getAdapterPosition()+1).elong);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onClick(View view) {

            }
        }

        /**
         * Trailing row shown while fewer than five stops exist; tapping it opens the map screen
         * for adding stops to this trip.
         */
        public class moreScenicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public LinearLayout moreitem_above_shelter;
            public moreScenicViewHolder(View itemView) {
                super(itemView);
                moreitem_above_shelter = (LinearLayout) itemView.findViewById(R.id.moreitem_above_shelter);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplication(), iBusSelectScenic_map.class);
                intent.putExtra("travel_id",travel_id);
                startActivity(intent);
            }
        }
    }

    //************************  myClass  ************************//

    public class iBusTravelConfirmData extends TravelScenicDataItem {
        /**
         * A stop row from the database plus the scenic data shown in the list; titel holds the
         * scenic name.
         */
        public String titel;
        public String address;
        public double elong, nlat;
        public String icon_img;
        /**
         * Kept only in memory and derived again from the stored routes on each reload, so question
         * and failure states do not survive dataSync.
         */
        public displayStatus displayStatus;
        public iBusTravelConfirmData(TravelScenicDataItem travelScenicDataItem, String titel
                , String address, double elong, double nlat, String icon_img) {
            // Copies every stored column into the superclass so the entry can be written back
            // through TravelScenicDataItem's insert and update methods.
            super(travelScenicDataItem.travel_id,travelScenicDataItem.scenic_id,travelScenicDataItem.seq,travelScenicDataItem.go_time,travelScenicDataItem.notification_time,travelScenicDataItem.plan,travelScenicDataItem.transfer_plan,travelScenicDataItem.ID);
            this.titel = titel;
            this.address = address;
            this.elong = elong;
            this.nlat = nlat;
            this.icon_img = icon_img;
            // Without a direct route the status is initial even if a transfer route is stored; a
            // direct route alone gives only_plan, and both routes give transferPlan_plan.
            if(travelScenicDataItem.plan==null)
                this.displayStatus = displayStatus.initial;
            else if(travelScenicDataItem.transfer_plan==null)
                this.displayStatus =displayStatus.only_plan;
            else
                this.displayStatus =displayStatus.transferPlan_plan;
        }
    }

    /**
     * Time of the last accepted delete tap, in SystemClock.elapsedRealtime() milliseconds, checked
     * by the delete button's 1000 ms guard.
     */
    private long mLastClickTime = 0;
}
