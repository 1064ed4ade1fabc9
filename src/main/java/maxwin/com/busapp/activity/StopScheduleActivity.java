/*
 * Hosts the schedule screen: a ViewPager with four tabs, each a StopScheduleFragment for one
 * station. prepareFragment creates every fragment, sets its imsi code and adds it with a station
 * title to the pager adapter before the adapter is attached. The toolbar gets a tinted back arrow,
 * and that arrow finishes the activity.
 */
package maxwin.com.busapp.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.util.ViewUtil;
import maxwin.com.busapp.util.YumeFragmentPagerAdapter;

public class StopScheduleActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PagerTabStrip pagerTabStrip;
    private YumeFragmentPagerAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_schedule_activity);

        // The title comes from a string resource, unlike StopPassedRouteActivity, which takes its
        // title from an intent extra.
        setupToolbarAndActionbar(getString(R.string.action_bar_schedule));

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);

        mAdapter = new YumeFragmentPagerAdapter(getSupportFragmentManager());

        // Fragments are added before setAdapter, so the pager shows all four pages from the start.
        prepareFragment(mAdapter);
        // 加载viewpager
        viewPager.setAdapter(mAdapter);

        pagerTabStrip.setTextColor(ViewUtil.getColor(getApplicationContext(),R.color.PAGER_TEXT));
        pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        pagerTabStrip.setBackgroundColor(Color.parseColor("#444252"));
        // The tab indicator has the same color as the strip's background.
        pagerTabStrip.setTabIndicatorColor(Color.parseColor("#444252"));
    }


    /**
     * The toolbar is optional in the layout. When it is present it becomes the support action bar,
     * so the getSupportActionBar call below returns it. String.valueOf turns a null title into the
     * text "null".
     */
    protected void setupToolbarAndActionbar(String actionBarTitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ContextCompat.
                    getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // Tints the back-arrow drawable with NAVIGATIONBAR_TINT using SRC_ATOP, which keeps
            // the arrow's shape and replaces its color.
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT),
                    PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(actionBarTitle));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes the schedule screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each fragment gets its imsi field set directly before it is added; the fragment reads the
     * field in onCreateView to request that station's schedule.
     */
    private void prepareFragment(YumeFragmentPagerAdapter mAdapter) {
        StopScheduleFragment stopScheduleFragment = new StopScheduleFragment();
        stopScheduleFragment.imsi="80000";
        mAdapter.addFragment(stopScheduleFragment, "金城站");

        StopScheduleFragment stopScheduleFragment1 = new StopScheduleFragment();
        stopScheduleFragment1.imsi="80001";
        mAdapter.addFragment(stopScheduleFragment1, "山外站");

        StopScheduleFragment stopScheduleFragment2 = new StopScheduleFragment();
        stopScheduleFragment2.imsi="80002";
        mAdapter.addFragment(stopScheduleFragment2, "沙美站");

        StopScheduleFragment stopScheduleFragment3 = new StopScheduleFragment();
        stopScheduleFragment3.imsi="80003";
        mAdapter.addFragment(stopScheduleFragment3, "烈嶼站");
    }
}
