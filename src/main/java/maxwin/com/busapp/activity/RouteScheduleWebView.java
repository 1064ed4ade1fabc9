/*
 * Opens the URL passed as the "url" extra in an in-app WebView and keeps any followed links inside
 * it. The progress bar is hidden once loading reports 100. A fixed heading goes into a separate
 * TextView while the action bar's own title is blanked. The menu's action_home goes back to
 * NavActivity, and the up arrow closes the screen.
 */
package maxwin.com.busapp.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.util.ViewUtil;

public class RouteScheduleWebView extends AppCompatActivity {

    private WebView webview_in;
    ProgressBar progressBar;
    TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_schedule_webview);

        // Must be assigned before setupToolbarAndActionbar runs, because that method writes the
        // heading into this view.
        title = (TextView) findViewById(androidx.media.R.id.title);

        webview_in=(WebView)findViewById(R.id.local_webview);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Bundle extras = getIntent().getExtras();
        // The extras bundle must exist. A missing "url" key falls back to an empty string, which
        // is then passed to loadUrl.
        String url = extras.getString("url",""); //get the url string from the intent
        webview_in.loadUrl(url);

        webview_in.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is hidden only when progress reaches exactly 100, and nothing here shows
                // it again for later page loads.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webview_in.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url){
                webView.loadUrl(url);
                return true;
            }
        });
        setupToolbarAndActionbar("時刻表");
    }

    protected void setupToolbarAndActionbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));

            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The heading goes into the custom TextView, and the action bar title is set empty so
            // the text is not shown twice. Both happen only when an action bar exists.
            this.title.setText(title);
            actionBar.setTitle("");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates no menu of its own and just defers to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starts NavActivity and then finishes this screen, so going back does not return to
            // the web page.
            case R.id.action_home:
                startActivity(new Intent(this, NavActivity.class));
                finish();
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
