package maxwin.com.busapp.specificUtil.stopWatch;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.util.StopPreferences;
import maxwin.com.busapp.util.ViewUtil;

/**
 * Base of the screens that show live estimates above a list. A subclass finds
 * stopwatchEstimateTimeLabel, sets its delegates, calls start() and puts the polled route ids
 * (comma-separated) in routeIds, all in onCreate. Polling then runs between onResume and onPause.
 */
public class StopwatchEstimateTimeActivity extends AppCompatActivity {
    protected EstimateTimeLabel stopwatchEstimateTimeLabel;
    protected String routeIds;

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh frequency is read on every resume, so a changed setting applies the next
        // time the screen is shown.
        int delay = StopPreferences.getRefreshFrequency(getApplicationContext());
        stopwatchEstimateTimeLabel.startEstimate(routeIds, delay);
        stopwatchEstimateTimeLabel.resume();
    }

    @Override
    protected void onPause() {
        stopwatchEstimateTimeLabel.stop();
        stopwatchEstimateTimeLabel.stopEstimate();
        super.onPause();
    }

    protected void setupToolbarAndActionbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(upArrow);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.valueOf(title));
        }
    }

    /**
     * Screens with a menu of their own inflate it before calling this; only a screen that
     * inflated nothing gets the route estimate menu (home, schedule, price, car types).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu.size() == 0)
            getMenuInflater().inflate(R.menu.route_estimate_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
