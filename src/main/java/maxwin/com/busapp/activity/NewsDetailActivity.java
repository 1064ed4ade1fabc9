/*
 * Shows one news item handed over in the intent extras "titel", "image", "text" and "date".
 * onCreate reads the extras, sets up the toolbar, looks up the views and then fills them, in that
 * order. The date text is parsed and shown in one of two ways: as hour:minute when the post is
 * less than a day old, or as month/day otherwise. When parsing fails, the date is shown as it
 * came. The picture is loaded with Picasso from the image string, or its view is collapsed when
 * there is none, and the toolbar's back arrow closes the screen.
 */
package maxwin.com.busapp.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import maxwin.com.busapp.util.ViewUtil;

public class NewsDetailActivity extends AppCompatActivity {

    private TextView titelTV;
    private TextView textTV;
    private TextView dateTV;
    private ImageView imageView;

    private String titel;
    private String image;
    private String text;
    private String date;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_detail_fragment);

        // The keys match the ones NewsFragment puts into the intent when a news row is tapped.
        this.titel = getIntent().getStringExtra("titel");
        this.image = getIntent().getStringExtra("image");
        this.text = getIntent().getStringExtra("text");
        this.date = getIntent().getStringExtra("date");

        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_news));

        // Must run before setData, which writes into the view fields filled here; the layout is
        // set above, so the ids resolve.
        findview();

        setData();

    }

    private void findview(){
        titelTV = (TextView) findViewById(R.id.titel);
        textTV = (TextView) findViewById(R.id.content);
        dateTV = (TextView) findViewById(R.id.date);
        imageView = (ImageView) findViewById(R.id.image);
    }

    private void setData(){
        titelTV.setText(titel);
        textTV.setText(text);

        // The pattern has no zone, so the text is read in the device's default time zone. Any
        // fraction of a second after the seconds is ignored. Text in another layout is shown as
        // it came.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Stays null when parsing fails, which later selects the raw date text.
        Date postDate = null;
        try {
            postDate = formatter.parse(date);
            Log.d("sss", "" + postDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentTime = new Date();

        DateFormat dateFormat;

        // Whole minutes between now and the post time; a failed parse gives 0. Example: posted 90
        // minutes ago gives 5,400,000 ms / 60000 = 90. A post time in the future gives a negative
        // count, which also lands in the hour:minute branch.
        long diffMinutes = postDate == null ? 0 : (currentTime.getTime() - postDate.getTime()) / (60000);

        // Integer division: 1439 minutes gives 23 and shows the time of day, while 1440 gives 24
        // and shows month/day.
        if(diffMinutes / 60 < 24)
            dateFormat = new SimpleDateFormat("HH:mm");
        else
            dateFormat = new SimpleDateFormat("MM/dd");

        // When parsing failed the original string is shown, so the format chosen above is only
        // applied to a parsed date.
        String s_date = postDate == null ? date : dateFormat.format(postDate);

        dateTV.setText(s_date);
        // A missing or empty image extra means no picture, and the view is collapsed instead of
        // loaded.
        if(image != null && !image.isEmpty()){
            Picasso.with(this).load(image).into(imageView);
            Log.d("newsData_image",image);

        }else{
            imageView.setVisibility(View.GONE);
            Log.d("newsData_image","NULL");
        }
        Log.d("newsData_titel",titel);
        Log.d("newsData_image",String.valueOf(image));
    }

    /**
     * Uses the layout's toolbar as the action bar when the layout has one. Whatever action bar is
     * present then gets a back arrow tinted with NAVIGATIONBAR_TINT and the given title. It must
     * run after setContentView, since it looks the toolbar up by id.
     */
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

            Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            drawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.valueOf(title));

        }
    }

    /**
     * The back arrow enabled in setupToolbarAndActionbar reports android.R.id.home, and finishing
     * returns to the screen that started this one; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }
}
