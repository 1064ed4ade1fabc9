/*
 * Shows live arrival estimates for one bus route as swipeable pages, one for each direction. Each
 * page is a RouteEstimateFragment built from the stops the database holds for that direction.
 * onCreate reads the route from the launching intent, or from the saved bundle after recreation,
 * then builds the pager, starts the inherited stopwatch label and runs a bus-type fetch once.
 * Estimate results come in through updateUI and invalidateEstimateData, and bus-type details
 * through onReturn. Each of these pushes the same data to whichever direction fragments exist and
 * already have an adapter.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.content.Intent;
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
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.activity.RouteScheduleActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchEstimateTimeActivity;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.ViewUtil;
import maxwin.com.busapp.util.YumeFragmentPagerAdapter;

import org.json.JSONObject;

/**
 * Serves as the stopwatch label's delegate for both of its callbacks (set in initialStopWatch) and
 * as the callback of its own bus-type task.
 */
public class RouteEstimateActivity extends StopwatchEstimateTimeActivity implements StopwatchLabelProtocol, RouteEstimateHandlerThreadProtocol, FetchBusTypeTask.Callback {
    private static final String TAG = "RouteEstimateActivity";
    /**
     * Created together with the activity and executed once at the end of onCreate; its answer
     * arrives in onReturn.
     */
    private final FetchBusTypeTask fetchBusType = new FetchBusTypeTask(this);
    private YumeFragmentPagerAdapter mAdapter;
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private String gxcode;
    private int routeId;
    private String routeName;
    private String go;
    private String back;
    @Nullable
    private RouteEstimateFragment goFragment;
    @Nullable
    private RouteEstimateFragment backFragment;
    /**
     * selectedPage is the pager index (0 = go, 1 = back), and selectedItem goes only to that
     * page's fragment; both come from the intent alone, so after recreation they keep their
     * default of 0.
     */
    private int selectedPage = 0;
    private int selectedItem = 0;
    CarTypeInfDialogFragment dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_estimate_activity);
        Log.i(TAG, "onCreate: ");
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate: Restore Data from bundle");
            routeId = savedInstanceState.getInt("routeId");
            routeName = savedInstanceState.getString("routeName");
            gxcode = savedInstanceState.getString("gxcode");
            go = savedInstanceState.getString("go");
            back = savedInstanceState.getString("back");

            // Restored fragments come back from the fragment manager instead of being built again,
            // so they keep their own state.
            goFragment = (RouteEstimateFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "goFragment");
            backFragment = (RouteEstimateFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "backFragment");
        } else {
            Log.i(TAG, "onCreate: First OnCreate");
            Intent intent = getIntent();
            // A missing routeId extra gives 0.
            routeId = intent.getIntExtra("routeId", 0);
            routeName = intent.getStringExtra("routeName");
            gxcode = intent.getStringExtra("gxcode");
            go = intent.getStringExtra("go");
            back = intent.getStringExtra("back");
            selectedPage = intent.getIntExtra("selectedPage", 0);
            selectedItem = intent.getIntExtra("selectedItem", 0);

            SQLiteDatabase db = ((WaitBusApplication) getApplicationContext()).getDb();
            // direction 1 = go, 2 = back
            goFragment = prepareGoBackFragment(db, routeId, 1, selectedPage, selectedItem);
            backFragment = prepareGoBackFragment(db, routeId, 2, selectedPage, selectedItem);
        }
        // The inherited routeIds is the route id as decimal text, so routeId 305 gives "305".
        routeIds = String.valueOf(routeId);
        setupToolbarAndActionbar(routeName);
        // findViews must run before initial and initialStopWatch, which use the pager, tab strip
        // and stopwatch label it looks up.
        findViews();
        initial(go, back);
        initialStopWatch();
        setViewPagerPage(selectedPage);
        // Started after the fragments exist; onReturn skips any fragment whose adapter has not
        // been built yet.
        fetchBusType.execute();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState: Store Data to Bundle");
        outState.putInt("routeId", routeId);
        outState.putString("gxcode", gxcode);
        outState.putString("routeName", routeName);
        outState.putString("go", go);
        outState.putString("back", back);

        // A direction without stops has no fragment and no key, so getFragment gives null for it
        // on restore and the null checks keep working.
        if (goFragment != null) {
            this.getSupportFragmentManager().putFragment(outState, "goFragment", goFragment);
        }
        if (backFragment != null) {
            this.getSupportFragmentManager().putFragment(outState, "backFragment", backFragment);

        }
        super.onSaveInstanceState(outState);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);

        // stopwatchEstimateTimeLabel is inherited and must be assigned here before
        // initialStopWatch calls it.
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) findViewById(R.id.stop_watch);
    }

    /**
     * Pages are added go first, then back, so when the route has no go stops the back page sits at
     * index 0.
     */
    private void initial(String go, String back) {
        mAdapter = new YumeFragmentPagerAdapter(getSupportFragmentManager());
        if (goFragment != null) mAdapter.addFragment(goFragment, go);
        if (backFragment != null) mAdapter.addFragment(backFragment, back);
        viewPager.setAdapter(mAdapter);
        pagerTabStrip.setTextColor(ViewUtil.getColor(getApplicationContext(), R.color.PAGER_TEXT));
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);   // unit should be SP
        pagerTabStrip.setTabIndicatorColor(ViewUtil.getColor(getApplicationContext(), R.color.PAGER_INDICATOR));
        pagerTabStrip.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.PAGER_BACKGROND));
        pagerTabStrip.setNonPrimaryAlpha(0.5f);
    }

    private void initialStopWatch() {
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        stopwatchEstimateTimeLabel.start();
    }

    private void setViewPagerPage(int selectedPage) {
        // With both directions the count is 2 and selectedPage picks the page, for example 1 opens
        // the back page. With one direction page 0 is its only page, and with none nothing is set.
        switch (viewPager.getAdapter().getCount()) {
            case 0:
                break;
            case 1:
                if (goFragment != null || backFragment != null) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case 2:
                viewPager.setCurrentItem(selectedPage);
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.action_home:
                this.startActivity(new Intent(this, NavActivity.class));
                this.finish();
                return true;
            case R.id.action_list_schedule:
                Intent intent = new Intent(this, RouteScheduleActivity.class);
                intent.putExtra("routeId", routeId);
                startActivity(intent);
                return true;
            case R.id.action_price:
                Intent activity = new Intent(this, PriceActive.class);
                activity.putExtra("route_id", routeId);
                // The price screen receives the pager index, 0 for the first page and 1 for the
                // second.
                activity.putExtra("go_back", viewPager.getCurrentItem());
                startActivity(activity);
                return true;
            case R.id.car_type_inf:
                // Any dialog still held is dismissed before a new one opens, so this screen keeps
                // at most one car-type dialog.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                dialog = CarTypeInfDialogFragment.show(this);
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // 若該路線有去回程的話就準備好 RouteEstimateFragment Object
    @Nullable
    private RouteEstimateFragment prepareGoBackFragment(SQLiteDatabase db, int routeId, int direction, int selectedPage, int selectedItem) {
        ArrayList<NearestStopDataItem> dataItemList = NearestStopDataItem.searchRoute(db, routeId, direction);
        // An empty direction yields null, and every caller checks for null before use.
        if (dataItemList.size() == 0) return null;
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", dataItemList);
        // direction - 1 maps direction 1 to page 0 and direction 2 to page 1, so only the
        // preselected page's fragment gets selectedItem. For example, selectedPage 1 gives it to
        // the back fragment only.
        if (direction - 1 == selectedPage) {
            args.putInt("selectedItem", selectedItem);
        }

        RouteEstimateFragment routeEstimateFragment = new RouteEstimateFragment();
        routeEstimateFragment.setArguments(args);
        return routeEstimateFragment;
    }

    @Override
    public void updateUI(final JSONObject data) {
        // Adapters touch views, so the update is moved to the UI thread. The same JSON goes to
        // both directions. An adapter is still null while the pager has not yet built its
        // fragment's view (a first answer can come back before that).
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
        // Posted to the UI thread like updateUI, and it clears the shown estimates in both
        // directions.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (goFragment != null && goFragment.adapter != null)
                    goFragment.adapter.clearEstimateTime();
                if (backFragment != null && backFragment.adapter != null)
                    backFragment.adapter.clearEstimateTime();
            }
        });
    }

    // FetchBusTypeTask.Callback
    @Override
    public void onReturn(Map<String, JSONObject> details) {
        // Unlike the estimate callbacks, this is not posted to the UI thread; it hands the
        // bus-type map to each built adapter.
        if (goFragment != null && goFragment.adapter != null)
            goFragment.adapter.updateIovBuses(details);
        if (backFragment != null && backFragment.adapter != null)
            backFragment.adapter.updateIovBuses(details);
    }

}
