/*
 * Shows a titled list screen whose rows come from a JSON array passed in the launching Intent.
 * onCreate reads the "data" and "title" extras and lets Gson turn the JSON into
 * MainPageSecondPageData objects. It hands them to MainPageSecondPageAdapter inside a vertical
 * RecyclerView. It then sets up a toolbar whose up arrow closes the activity.
 */
package maxwin.com.busapp.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.util.ViewUtil;

public class MainPageSecondPageActivity extends AppCompatActivity {
    ArrayList<MainPageSecondPageData> dataArrayList;

    TextView title;
    RecyclerView list;
    MainPageSecondPageAdapter adapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_fragment_second_page_list);
        list = findViewById(R.id.list);
        title = findViewById(androidx.media.R.id.title);
        Gson gson = new Gson();
        String data = getIntent().getStringExtra("data");
        // This local String hides the title TextView field, which is why setupToolbarAndActionbar
        // writes through this.title.
        String title = getIntent().getStringExtra("title");
        // The TypeToken keeps the generic element type, so Gson builds MainPageSecondPageData
        // items instead of untyped maps. JSON keys must match the field names linkUrl, title and
        // img.
        dataArrayList = gson.fromJson(data, new TypeToken<List<MainPageSecondPageData>>(){}.getType());
        list.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        adapter = new MainPageSecondPageAdapter(dataArrayList,getApplicationContext());
        list.setAdapter(adapter);
        setupToolbarAndActionbar(title);
    }
    /**
     * Row model filled by Gson from the "data" extra or by the constructor. img holds an int and
     * linkUrl a string.
     */
    static class MainPageSecondPageData {
        String linkUrl;
        String title;
        int img;

        public MainPageSecondPageData(int img,String title, String linkUrl) {
            this.img = img;
            this.title = title;
            this.linkUrl = linkUrl;
        }
    }
    /**
     * Installs the toolbar as the support action bar when the layout has one. It then gives the
     * action bar a tinted back arrow, clears the bar's built-in title and shows the given text in
     * the separate title TextView instead.
     */
    protected void setupToolbarAndActionbar(String title) {
        // handle toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }
        // handle actionbar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionbar.setHomeAsUpIndicator(upArrow);
            actionbar.setDisplayHomeAsUpEnabled(true);
            this.title.setText(title);
            actionbar.setTitle("");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow reports android.R.id.home, and finishing returns to the previous screen;
        // other items fall through to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
