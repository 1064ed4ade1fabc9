/*
 * Shows estimated bus arrival times for one route in a two-tab pager, one tab per direction, and
 * tracks a reservation lock for that route. onCreate takes route data from the saved bundle or the
 * launching intent and builds one fragment per direction from stops read from the database. It
 * wires the stopwatch label so its estimate thread calls back into updateUI and
 * invalidateEstimateData, and it starts a bus-type fetch whose result arrives in onReturn. While
 * the activity is resumed, a broadcast receiver turns alert broadcasts into dialogs. The lock
 * state sets whether the first menu item is visible, and the reservation flag decides whether
 * leaving asks for confirmation first.
 */
package maxwin.com.busapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Map;

import maxwin.com.busapp.Network.FetchBusTypeTask;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThread;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchEstimateTimeActivity;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.ViewUtil;
import maxwin.com.busapp.util.YumeFragmentPagerAdapter;

import org.json.JSONObject;

public class RouteEstimateActivity_busReservation extends StopwatchEstimateTimeActivity
        implements StopwatchLabelProtocol, RouteEstimateHandlerThreadProtocol, CancelAlertDialogFregment.OnCompleteListener, ExitAlertDialogFregment.OnCompleteListener, FetchBusTypeTask.Callback {

    /**
     * lock makes the first menu item visible and unlock hides it; checkLockStatus applies the
     * current value to the menu.
     */
    enum LockState {
        lock, unlock
    }

    private static final String TAG = "RouteEstimateActivity";

    private int routeId;
    private String routeName;
    private String go;
    private String back;
    @Nullable
    private RouteEstimateFragment_busReservation goFragment;
    @Nullable
    private RouteEstimateFragment_busReservation backFragment;
    /**
     * selectedPage is the tab index (0 for go, 1 for back) and selectedItem is the row to
     * preselect in that tab. Both are read only from the intent on first creation and are not put
     * in the saved bundle, so after a restore they stay 0.
     */
    private int selectedPage = 0,selectedItem = 0;

    private YumeFragmentPagerAdapter mAdapter;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;

    /**
     * Action of the alert broadcasts the receiver listens for; the extra under the key below
     * carries the message text to show.
     */
    public static final String INTENT_FILTER_ACTION_ALERT = "maxwin.com.busapp.activity.RouteEstimateFragment_busReservation.alert";
    public static final String INTENT_FILTER_ACTION_ALERT_MSG = "maxwin.com.busapp.activity.RouteEstimateFragment_busReservation.alert.msg";
    IntentFilter itFilter = new IntentFilter(INTENT_FILTER_ACTION_ALERT);
    /**
     * Registered in onResume and unregistered in onPause, so alert dialogs are only raised while
     * the activity is in the foreground.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra(INTENT_FILTER_ACTION_ALERT_MSG);
            Dialog alertDialog = new AlertDialog.Builder(RouteEstimateActivity_busReservation.this)
                    .setMessage(msg).setPositiveButton(R.string.routeestimate_CarTypeInf_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
    };

    private final FetchBusTypeTask fetchBusType = new FetchBusTypeTask(this);

    private LockState lockState = LockState.unlock;
    private Menu menu;
    /**
     * When true, both the back key and the toolbar home button open the exit confirmation instead
     * of finishing at once; it is set from outside through setResIng.
     */
    private boolean isResIng = false;

    @Override
    public void onAlertDialogComplete() {
        Log.d("onAlertDialogComplete", "onAlertDialogComplete");
        // Unlocking hides the first menu item; the FETCH message posted 10 ms later makes the
        // estimate thread load fresh times. The null check covers the case where the label has no
        // thread yet.
        setLockState(LockState.unlock);
        if (stopwatchEstimateTimeLabel.getRouteEstimateHandlerThread() != null)
            stopwatchEstimateTimeLabel.getRouteEstimateHandlerThread().lazyHandler().sendEmptyMessageDelayed(RouteEstimateHandlerThread.FETCH, 10);
    }

    @Override
    public void onExitDialogComplete() {
        finish();
    }

    /* ---------------------------------------------------------------------------------------------
     *
     *     Life Cycle Methods (onCreate, onSaveInstanceState, etc)
     *
     * ---------------------------------------------------------------------------------------------
     */
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_estimate_activity);

        Log.i(TAG, "onCreate: OnCreate");

        // On restore, each fragment is looked up by the key onSaveInstanceState used; a fragment
        // that was null then was never stored, so it comes back null here.
        if(savedInstanceState != null) {

            Log.i(TAG, "onCreate: Restore Data from bundle");

            // Restore data from bundle
            routeId = savedInstanceState.getInt("routeId");
            routeName = savedInstanceState.getString("routeName");
            go = savedInstanceState.getString("go");
            back = savedInstanceState.getString("back");

            goFragment = (RouteEstimateFragment_busReservation) getSupportFragmentManager().getFragment(savedInstanceState, "goFragment");
            backFragment = (RouteEstimateFragment_busReservation) getSupportFragmentManager().getFragment(savedInstanceState, "backFragment");

        } else {
            Log.i(TAG, "onCreate: First OnCreate");

            // Retrieve data from intent
            Intent intent = getIntent();
            routeId = intent.getIntExtra("routeId",0);
            routeName = intent.getStringExtra("routeName");
            go = intent.getStringExtra("go");
            back = intent.getStringExtra("back");
            // selectedPage and selectedItem keep their default of 0 when the intent lacks them.
            selectedPage = intent.getIntExtra("selectedPage", 0);
            selectedItem = intent.getIntExtra("selectedItem",0);

            // Prepare New Fragment object
            WaitBusApplication app = (WaitBusApplication) getApplicationContext();
            SQLiteDatabase db = app.getDb();
            // Direction 1 is go and 2 is back; each call returns null when the route has no stops
            // in that direction, which leaves that tab out.
            goFragment = prepareGoBackFragment(db,routeId,1,selectedPage, selectedItem);
            backFragment = prepareGoBackFragment(db,routeId,2,selectedPage, selectedItem );

        }

        // routeIds holds the route id in decimal, e.g. route 305 gives "305".
        routeIds = String.valueOf(routeId);

        // The order matters: findViews must run before initial and initialStopWatch, which use the
        // views it finds, and setViewPagerPage needs the adapter that initial sets on the pager.
        setupToolbarAndActionbar(routeName);
        findViews();
        initial(go,back);
        initialStopWatch();
        setViewPagerPage(selectedPage);

        // The fetch result is delivered to onReturn, which passes it on to whichever fragment
        // adapters exist.
        fetchBusType.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (receiver != null) {
            try {
                // Errors from registering are caught and logged so that resuming the activity does
                // not crash.
                registerReceiver(receiver, itFilter);
            } catch (Exception e) {

                Log.e(TAG,"onResume: registerReceiver",e);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is caught and logged here.
                unregisterReceiver(receiver);
            } catch (Exception e) {

                Log.e(TAG,"onPause: unregisterReceiver",e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Log.i(TAG, "onSaveInstanceState: Store Data to Bundle");

        outState.putInt("routeId", routeId);
        outState.putString("routeName", routeName);

        outState.putString("go", go);
        outState.putString("back", back);

        // Only existing fragments are stored; the restore path in onCreate relies on a missing key
        // giving null.
        if(goFragment != null ) getSupportFragmentManager().putFragment(outState, "goFragment", goFragment);
        if(backFragment != null )getSupportFragmentManager().putFragment(outState, "backFragment", backFragment);

        super.onSaveInstanceState(outState);
    }

    /* ---------------------------------------------------------------------------------------------
     *
     *     Internal Methods (Initialization, Getting info)
     *
     * ---------------------------------------------------------------------------------------------
     */
    private void findViews() {

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        // stopwatchEstimateTimeLabel is inherited from StopwatchEstimateTimeActivity;
        // initialStopWatch uses it right after this.
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) findViewById(R.id.stop_watch);
    }
    private void initial(String go , String back){


        mAdapter = new YumeFragmentPagerAdapter(this.getSupportFragmentManager());

        // Tabs are added go first, then back, so when the go fragment is missing the back tab ends
        // up at position 0.
        if(goFragment != null) mAdapter.addFragment(goFragment,go);
        if(backFragment != null) mAdapter.addFragment(backFragment,back);

        viewPager.setAdapter(mAdapter);


        pagerTabStrip.setTextColor( ViewUtil.getColor(getApplicationContext(),R.color.PAGER_TEXT) );
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        pagerTabStrip.setTabIndicatorColor( ViewUtil.getColor(getApplicationContext(),R.color.PAGER_INDICATOR) );
        pagerTabStrip.setBackgroundColor( ViewUtil.getColor(getApplicationContext(), R.color.PAGER_BACKGROND ));
        pagerTabStrip.setNonPrimaryAlpha(0.5f);
    }

    private void initialStopWatch(){
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        stopwatchEstimateTimeLabel.start();
    }

    private void setViewPagerPage(int pageId){

        // The count equals the number of non-null fragments, from 0 to 2.
        int count = viewPager.getAdapter().getCount();

        switch (count){
            case 0:{
                break;
            }
            // With one tab, pageId is ignored. For example, with selectedPage 1 and no go stops,
            // the only tab is back at index 0, which is shown.
            case 1:{

                if(goFragment != null || backFragment != null) viewPager.setCurrentItem(0);
                break;
            }
            // With two tabs, pageId maps directly: 0 for go, 1 for back.
            case 2:{
                viewPager.setCurrentItem(pageId);
                break;
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being added twice when the menu is created again.
        // this.menu must be set before checkIsRes, which reaches it through checkLockStatus.
        menu.clear();
        this.menu = menu;
        getMenuInflater().inflate(R.menu.estimate_res, menu);
        checkIsRes();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                ShowAlertDialogFragment();
                return true;
            case android.R.id.home:
                if(isResIng){
                    ShowExitAlertDialogFregment();
                }else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void ShowAlertDialogFragment()
    {
        // When the user confirms in this dialog, onAlertDialogComplete runs, which unlocks the
        // menu and refreshes the estimates.
        CancelAlertDialogFregment dialog = new CancelAlertDialogFregment(routeId);
        dialog.show(getSupportFragmentManager(), "");
    }
    void ShowExitAlertDialogFregment()
    {
        // When the user confirms in this dialog, onExitDialogComplete runs, which finishes the
        // activity.
        ExitAlertDialogFregment dialog = new ExitAlertDialogFregment(routeId);
        dialog.show(getSupportFragmentManager(), "");
    }

    /* ---------------------------------------------------------------------------------------------
     *
     *     Helper Methods
     *
     * ---------------------------------------------------------------------------------------------
     */

    @Nullable
    private RouteEstimateFragment_busReservation prepareGoBackFragment(SQLiteDatabase db,int routeId, int goBack, int selectedPage, int selectedItem) {
        // goBack selects the direction whose stops are read; an empty result means that direction
        // has no tab.
        ArrayList<NearestStopDataItem> list = NearestStopDataItem.searchRoute(db,routeId,goBack);
        if(list.size() == 0){
            return null;
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList("list",list);

        // goBack - 1 turns direction 1 or 2 into page index 0 or 1. For example, with selectedPage
        // 1 only the back fragment (goBack 2) receives selectedItem, and the go fragment gets no
        // such key.
        if((goBack - 1) == selectedPage) {
            args.putInt("selectedItem", selectedItem);
        }

        RouteEstimateFragment_busReservation fragment = new RouteEstimateFragment_busReservation();
        fragment.setArguments(args);

        return fragment;
    }

    /* ---------------------------------------------------------------------------------------------
     *
     *     Helper Internal and External method
     *
     * ---------------------------------------------------------------------------------------------
     */
    @Override
    public void updateUI(final JSONObject data) {
        // Called off the UI thread by the estimate thread. Adapters are touched only on the UI
        // thread, and either fragment may be absent; an adapter is still null while the pager has
        // not yet built its fragment's view (a first answer can come back before that).
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (goFragment != null && goFragment.adapter != null)
                    goFragment.adapter.updateEstimateTime(data);
                if (backFragment != null && backFragment.adapter != null)
                    backFragment.adapter.updateEstimateTime(data);
            }
        });
    }

    @Override
    public void invalidateEstimateData() {
        // Clearing is posted to the UI thread, the same as updates in updateUI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (goFragment != null)
                    goFragment.adapter.clearEstimateTime();
                if (backFragment != null)
                    backFragment.adapter.clearEstimateTime();
            }
        });
    }

    public void checkIsRes(){
        // A booking entry keyed by this route id locks the route. With no entry, the current state
        // is left as it is and is not reset to unlock.
        if(ReservationDataHolder.getInstance().bookingList.get(routeId) != null){
            lockState = LockState.lock;
            checkLockStatus();
        }
    }
    /**
     * Needs menu, which is only set in onCreateOptionsMenu, so this and setLockState assume the
     * options menu has already been created.
     */
    public void checkLockStatus(){
        if(lockState == LockState.lock){
            menu.getItem(0).setVisible(true);
        }else {
            menu.getItem(0).setVisible(false);
        }
    }
    public LockState getLockState(){
        return lockState;
    }
    public void setLockState(LockState state){
        lockState = state;
        checkLockStatus();
    }
    /**
     * Calls both adapters without checks, so both fragments must exist and both must have built
     * their adapters.
     */
    public void notifyDataSetChangedAll(){
        goFragment.adapter.notifyDataSetChanged();
        backFragment.adapter.notifyDataSetChanged();
    }
    public void setResIng(boolean resIng){
        isResIng = resIng;
    }

    @Override
    public void onBackPressed() {
        // Mirrors the home-button case in onOptionsItemSelected, so both ways of leaving behave
        // the same.
        if(isResIng){
            ShowExitAlertDialogFregment();
        }else {
            // otherwise close the activity
            finish();
        }
    }

    @Override
    public void onReturn(Map<String,JSONObject> result) {

        // The fetched map goes to each fragment whose adapter already exists; a fragment whose
        // view has not been built yet misses this result.
        if(goFragment != null && goFragment.adapter != null) goFragment.adapter.updateIovBuses(result);
        if(backFragment != null && backFragment.adapter != null) backFragment.adapter.updateIovBuses(result);

    }
}
