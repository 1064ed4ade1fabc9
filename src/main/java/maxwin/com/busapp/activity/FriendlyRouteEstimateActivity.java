/*
 * Shows estimated bus arrival times for one route in a two-tab pager, one tab per travel
 * direction, each tab filled with that direction's stops read from the app database. onCreate gets
 * its route data either from the saved bundle, taking the fragments back from the fragment
 * manager, or from the launching intent, building new fragments. It then sets up the toolbar,
 * pager and stopwatch label in a fixed order. The stopwatch label calls back into this activity,
 * which posts estimate updates or clears to both fragments on the UI thread. Booking marks live in
 * the shared FriendlyDataHolder singleton and are cleared from the cancel menu, from a fragment's
 * completion callback, or on a page change when no booking is active.
 */
package maxwin.com.busapp.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchEstimateTimeActivity;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.ViewUtil;
import maxwin.com.busapp.util.YumeFragmentPagerAdapter;

import org.json.JSONObject;

/**
 * Implementing the stopwatch and estimate protocols lets the stopwatch label use this activity as
 * both of its delegates.
 */
public class FriendlyRouteEstimateActivity extends StopwatchEstimateTimeActivity
        implements
        StopwatchLabelProtocol,
        RouteEstimateHandlerThreadProtocol,
        FriendlyRouteEstimateFragment.OnCompleteListener {
    private static final String TAG = "FriendlyRouteEstimateAc";
    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private YumeFragmentPagerAdapter mAdapter;
    /**
     * Null when direction 1 has no stops, in which case no tab is added for it.
     */
    @Nullable
    private FriendlyRouteEstimateFragment goFragment;
    @Nullable
    private FriendlyRouteEstimateFragment backFragment;

    private int routeId;
    private String routeName;
    /**
     * The go and back strings are used only as the two tab titles.
     */
    private String go;
    private String back;
    private Toast toast;
    private String boadingStopName = "", getOffStopName = "";
    /**
     * Index of the tab to open, 0 for go and 1 for back; it is read only from the intent and not
     * from the bundle, so after recreation it keeps 0.
     */
    private int selectedPage = 0;
    /**
     * Row index passed only to the fragment of the selected direction.
     */
    private int selectedItem = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendly_route_estimate_activity);

        Log.i(TAG, "onCreate: ");


        // A non-null bundle means the activity is being recreated, so the fragment references are
        // pointed at the instances the fragment manager restored rather than at new copies.
        if (savedInstanceState != null) {
            Log.i(TAG, "onCreate: Restore Data from bundle");
            routeId = savedInstanceState.getInt("routeId");
            routeName = savedInstanceState.getString("routeName");
            go = savedInstanceState.getString("go");
            back = savedInstanceState.getString("back");
            boadingStopName = savedInstanceState.getString("boadingStopName");
            getOffStopName = savedInstanceState.getString("getOffStopName");
            Log.d("boadingStopName", boadingStopName + "");
            Log.d("getOffStopName", getOffStopName + "");
            goFragment = (FriendlyRouteEstimateFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "goFragment");
            backFragment = (FriendlyRouteEstimateFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "backFragment");
        } else {
            Log.i(TAG, "onCreate: First OnCreate");
            /*
            * Retrieve data from calling activity
            * */
            Intent intent = getIntent();
            // A missing extra gives route id 0.
            routeId = intent.getIntExtra("routeId", 0);
            routeName = intent.getStringExtra("routeName");
            go = intent.getStringExtra("go");
            back = intent.getStringExtra("back");
            selectedPage = intent.getIntExtra("selectedPage", 0);
            selectedItem = intent.getIntExtra("selectedItem", 0);

            /*
            * Prepare data for two fragments,
            * Go Fragment and
            * Back Fragment
            * */
            SQLiteDatabase db = ((WaitBusApplication) getApplicationContext()).getDb();
            // runFlag 1 is the go direction and 2 the back direction; either call returns null
            // when that direction has no stops.
            goFragment = prepareGoBackFragment(db, routeId, 1, selectedPage, selectedItem);
            backFragment = prepareGoBackFragment(db, routeId, 2, selectedPage, selectedItem);
        }
        // The route id, as text, is stored in routeIds before the stopwatch starts.
        routeIds = String.valueOf(routeId);
        // findViews must run before initial and initialStopWatch, which use the pager, tab strip
        // and label it finds, and setViewPagerPage needs the adapter set by initial.
        iniToolbarAndActionbar(routeName);
        findViews();
        initial(go, back);
        initialStopWatch();
        setViewPagerPage(selectedPage);
    }


    /*
    * customize toolbar
    * */
    protected void iniToolbarAndActionbar(String title) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            Drawable myIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // Tints the back arrow with the navigation bar color.
            myIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(myIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable colorDrawable = new ColorDrawable(ViewUtil.getColor(getApplication(), R.color.FRIENDLY_SEARCH_VIEW_LIST_BG));
            actionBar.setBackgroundDrawable(colorDrawable);
            // String.valueOf turns a null route name into the text "null" rather than failing.
            actionBar.setTitle(String.valueOf(title));

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState: Store Data to Bundle");
        // These keys match the ones read back in onCreate.
        outState.putInt("routeId", routeId);
        outState.putString("routeName", routeName);
        outState.putString("go", go);
        outState.putString("back", back);
        outState.putString("boadingStopName", boadingStopName);
        outState.putString("getOffStopName", getOffStopName);
        // A fragment is stored only when non-null; on restore getFragment then finds no key and
        // returns null, so a missing direction stays missing.
        if (null != goFragment)
            getSupportFragmentManager().putFragment(outState, "goFragment", goFragment);
        if (null != backFragment)
            getSupportFragmentManager().putFragment(outState, "backFragment", backFragment);

        super.onSaveInstanceState(outState);
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        // The stopwatch label field is inherited from StopwatchEstimateTimeActivity.
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) findViewById(R.id.stop_watch);
    }

    private void initial(String goLabel, String backLabel) {
        // Pages are added go first, then back, so if the go fragment is null the back fragment
        // becomes page 0.
        mAdapter = new YumeFragmentPagerAdapter(getSupportFragmentManager());

        // Add Go and Back Fragments to ViewPager
        if (goFragment != null)
            mAdapter.addFragment(goFragment, goLabel);
        if (backFragment != null)
            mAdapter.addFragment(backFragment, backLabel);

        viewPager.setAdapter(mAdapter);

        pagerTabStrip.setTextColor(ViewUtil.getColor(getApplicationContext(), R.color.PAGER_TEXT));
        pagerTabStrip.setTabIndicatorColor(Color.TRANSPARENT);
        pagerTabStrip.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.PAGER_BACKGROND));
        // With a transparent indicator, the unselected tab titles shown at half opacity mark which
        // tab is current.
        pagerTabStrip.setNonPrimaryAlpha(0.5f);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Clear the booking marks when no booking is active
                if (!FriendlyDataHolder.getInstance().getBookingStatus()) {
                    removeAllBookingStatus();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    /*
    * initial and then start stopwatch
    * */
    private void initialStopWatch() {
        // Both delegates are set before start so the first callbacks already reach this activity.
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        stopwatchEstimateTimeLabel.start();
    }//end of initialStopWatch

    private void setViewPagerPage(int selectedPage) {

        // The page index depends on how many directions have stops: with two pages selectedPage is
        // used as is; with one page the only page is 0, for example a route with only back stops
        // and selectedPage 1 still opens page 0; with none the pager is left alone.
        switch (viewPager.getAdapter().getCount()) {
            case 2:
                viewPager.setCurrentItem(selectedPage);
                break;
            case 1:
                if (goFragment != null || backFragment != null)
                    viewPager.setCurrentItem(0);
                break;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from an earlier inflate from remaining in the menu.
        menu.clear();
        getMenuInflater().inflate(R.menu.friendly_estimate, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // The cancel item drops the booking and its notification.
            case R.id.cancel_appointment:
                removeAllBookingStatus();
                return true;
            // The up arrow closes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /* Using the go and back parameters, the method will return destination fragment, or null if the direction has no stops */
    @Nullable
    private FriendlyRouteEstimateFragment prepareGoBackFragment(SQLiteDatabase db, final int routeId,
                                                                final int runFlag,
                                                                int selectedPage,
                                                                int selectedItem) {
        // An empty result gives null so that direction gets no tab.
        ArrayList<NearestStopDataItem> list = NearestStopDataItem.searchRoute(db, routeId, runFlag);
        if (list.size() == 0)
            return null;
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        // Only the fragment for the selected page gets the item; for example, selectedPage 1
        // matches runFlag 2, so only the back fragment receives selectedItem.
        if (runFlag - 1 == selectedPage) {
            args.putInt("selectedItem", selectedItem);
        }
        FriendlyRouteEstimateFragment fragment = new FriendlyRouteEstimateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
    * Update estimation time to UI
    * */
    @Override
    public void updateUI(final JSONObject data) {

        // Estimate data arrives through the handler-thread protocol, and adapter updates touch
        // views, so the work is posted to the UI thread. Either fragment may be null when its
        // direction has no stops, and its adapter is null until the pager has built its page.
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
        // Clears shown times in both fragments, with the same null checks and UI-thread posting as
        // updateUI.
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

    @Override
    public void onComplete() {
        // Called by a fragment through its completion listener; it ends the booking in the same
        // way as the cancel menu item.
        removeAllBookingStatus();
    }

    /**
     * Resets the shared booking flag, removes the booking notification, then empties each present
     * fragment's disabled lists and redraws its list so the marks disappear.
     */
    private void removeAllBookingStatus() {
        FriendlyDataHolder.getInstance().setBookingStatus(false);
        FriendlyDataHolder.getInstance().removeNotification(getApplication());
        if (backFragment != null) {
            backFragment.getOffDisableList.clear();
            backFragment.boardingDisableList.clear();
            backFragment.adapter.notifyDataSetChanged();
        }
        if (goFragment != null) {
            goFragment.getOffDisableList.clear();
            goFragment.boardingDisableList.clear();
            goFragment.adapter.notifyDataSetChanged();
        }
    }
}
