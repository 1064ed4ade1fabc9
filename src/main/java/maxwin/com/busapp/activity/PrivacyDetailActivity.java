/*
 * Displays the privacy policy layout under a toolbar with a fixed title and a tinted back arrow;
 * tapping the arrow finishes the activity, and other menu items go to the default handling.
 */
package maxwin.com.busapp.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.util.ViewUtil;

public class PrivacyDetailActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_detail_activity);
        setupToolbarAndActionbar("隱私權政策");
    }
    /**
     * Toolbar setup is skipped when the layout has no toolbar, and the action bar steps are
     * skipped when none is available.
     */
    protected void setupToolbarAndActionbar(final String title) {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);

        if (myToolbar != null) {
            myToolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            myToolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(myToolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), myToolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // SRC_ATOP recolours only the arrow's opaque pixels, so the shape keeps its outline in
            // the tint colour.
            icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(icon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home (back arrow) item is handled here; finish returns to the previous screen.
        if(id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}
