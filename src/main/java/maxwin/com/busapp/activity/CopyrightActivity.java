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

/**
 * Activity showing the copyright notice.
 */
public class CopyrightActivity  extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.copyright_detail_activity);
        setupToolbarAndActionbar(  "著作權聲明");

    }

    /**
     * Sets up the Toolbar and the Actionbar with a tinted back arrow and the given title.
     */
    protected void setupToolbarAndActionbar(String  titlestr) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
                toolbar.setTitleTextColor(ViewUtil.getColor(this.getApplicationContext(),R.color.NAVIGATIONBAR_TINT));
                toolbar.setBackgroundColor(ViewUtil.getColor(this.getApplicationContext(),R.color.NAVIGATIONBAR_TINT));




            // Installing the toolbar as the support action bar here is what lets
            // getSupportActionBar below return it.
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(this.getApplicationContext(), toolbar);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Drawable homeDrawable = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            // SRC_ATOP tints only the arrow's drawn pixels and keeps its transparent areas, so the
            // arrow takes the navigation bar tint color.
            homeDrawable.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(homeDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // String.valueOf turns a null title into the text "null" instead of passing null on.
            actionBar.setTitle(String.valueOf(titlestr));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled above. Finishing returns to the previous
            // screen, and returning true marks the item as handled.
            case android.R.id.home: {// finish the current activity
                finish();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }

    }


}
