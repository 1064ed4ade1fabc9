/*
 * Shows the timetable of one bus route as two grids, one per direction. onCreate loads the route
 * from the local database using the "routeId" extra. It titles the screen, builds both grids with
 * empty RouteScheduleAdapter instances, and calls ScheduleFinder.fetch with scheduleFinderHandler.
 * That handler splits the results by direction into the two adapters, then posts a message to the
 * Handler, which hides the progress bar and reveals either the non-empty sections or the no-data
 * text. updateTrevalTime separately fetches per-direction travel times over HTTP on a worker
 * thread and writes them into labels on the UI thread.
 */
package maxwin.com.busapp.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.schedule.Schedule;
import maxwin.com.busapp.Network.schedule.ScheduleFinder;
import maxwin.com.busapp.Network.schedule.ScheduleFinderHandler;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.DatabaseDAO;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.ViewUtil;

public class RouteScheduleActivity extends AppCompatActivity {
    /**
     * Message codes that tell handleMessage which outcome occurred; only their being different
     * matters.
     */
    private static final int MESSAGE_SCHEDULE_FOUND     = 7892;
    private static final int MESSAGE_SCHEDULE_NOT_FOUND = 6721;

    private RouteScheduleAdapter goAdapter,backAdapter;
    private RouteScheduleGridView goGridView,backGridView;
    private LinearLayout go_separate_lines_1,go_separate_lines_2,back_separate_lines_1,back_separate_lines_2,goTitleVIew,backTitleView;
    private TextView goTitle,backTitle,goLittleTitle,backLittleTitle,hasNoData,trevel_time_1,trevel_time_2;
    private ImageView travel_img_1,travel_img_2;
    private ProgressBar loadingProgress;
    private NestedScrollView scheduleView;
    private RouteDataItem route;
    /**
     * Cached connection, reopened lazily by getDb whenever it is null or closed.
     */
    private SQLiteDatabase db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_schedule_activity);

        Bundle bundle = getIntent().getExtras();
        // The extras must carry the integer "routeId", and the lookup must return a route, because
        // its ddes, destination and departure fields are read on the following lines without a
        // check.
        route = RouteDataItem.getRouteByRouteId(getDb(),bundle.getInt("routeId"));
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_schedule)+"-"+route.ddes);

        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        hasNoData = (TextView) findViewById(R.id.has_no_data);
        scheduleView = (NestedScrollView) findViewById(R.id.route_schedule_content);

        goTitle = (TextView) findViewById(R.id.route_schedule_title_1);
        // Both headings use the same route_schedule_go prefix, followed by the destination here
        // and by the departure for the second grid.
        goTitle.setText(WaitBusApplication.resources.getString(R.string.route_schedule_go) +route.destination);
        // Adapters start empty and are filled only in scheduleFinderHandler.onFound.
        goAdapter = new RouteScheduleAdapter(this,null);
        goGridView = (RouteScheduleGridView) findViewById(R.id.route_schedule_grid_1);
        goGridView.setAdapter(goAdapter);

        backTitle = (TextView) findViewById(R.id.route_schedule_title_2);
        backTitle.setText(WaitBusApplication.resources.getString(R.string.route_schedule_go) + route.departure);
        backGridView = (RouteScheduleGridView) findViewById(R.id.route_schedule_grid_2);
        backAdapter = new RouteScheduleAdapter(this,null);
        backGridView.setAdapter(backAdapter);

        // A transparent selector means a pressed cell shows no highlight.
        goGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        backGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The fetch starts last because its callback writes into goAdapter and backAdapter, which
        // must already exist.
        ScheduleFinder.fetch(this,String.valueOf(route.routeId),scheduleFinderHandler);
    }

    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity;
     * handleMessage therefore touches views on that thread. Both message codes hide the progress
     * bar first.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingProgress.setVisibility(View.INVISIBLE);
            if ( msg.what == RouteScheduleActivity.MESSAGE_SCHEDULE_NOT_FOUND ) {
                hasNoData.setVisibility(View.VISIBLE);
            }
            else if ( msg.what == RouteScheduleActivity.MESSAGE_SCHEDULE_FOUND ) {
                // Each direction's title and grid are revealed only if its adapter holds rows. For
                // example, 12 go rows and 0 back rows shows only the first section, and the scroll
                // view still becomes visible.
                if ( goAdapter.getCount() > 0 ) {
                    goTitle.setVisibility(View.VISIBLE);
                    goGridView.setVisibility(View.VISIBLE);
                }

                if ( backAdapter.getCount() > 0 ) {
                    backTitle.setVisibility(View.VISIBLE);
                    backGridView.setVisibility(View.VISIBLE);
                }

                // Falls back to the no-data text when both adapters are empty even though the
                // fetch reported a result.
                if( goAdapter.getCount() > 0 || backAdapter.getCount() > 0 ) {
                    scheduleView.setVisibility(View.VISIBLE);
                }else {
                    hasNoData.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Styles the toolbar, if the layout has one, and installs it as the action bar before applying
     * the gradient. It then tints the up arrow with NAVIGATIONBAR_TINT using SRC_ATOP and sets the
     * given title.
     */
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
            actionBar.setTitle(String.valueOf(title));
        }

    }

    /**
     * Receives the fetch result. On a non-empty list it fills both adapters before posting the
     * FOUND message, so the handler sees the new counts. An empty list is treated the same as
     * onNotFound.
     */
    private ScheduleFinderHandler scheduleFinderHandler = new ScheduleFinderHandler() {
        @Override
        public void onFound(List<Schedule> schedules) {
            if ( schedules.size() > 0 ){
                ArrayList<Schedule> schedules_go = new ArrayList<>();
                ArrayList<Schedule> schedules_back = new ArrayList<>();
                for ( Schedule schedule : schedules) {
                    // Any goback value other than 1 goes to the second grid. For example, goback
                    // values 1, 2, 1 give 2 go rows and 1 back row.
                    if (schedule.goback == 1) {
                        schedules_go.add(schedule);
                    }
                    else {
                        schedules_back.add(schedule);
                    }
                }
                goAdapter.setResource(schedules_go);
                goAdapter.notifyDataSetChanged();
                backAdapter.setResource(schedules_back);
                backAdapter.notifyDataSetChanged();

                // Each outcome posts a fresh Message, so the UI update always runs through
                // handler's queue.
                Message msg = new Message();
                msg.what = RouteScheduleActivity.MESSAGE_SCHEDULE_FOUND;
                handler.sendMessage(msg);
            }
            else {
                Message msg = new Message();
                msg.what = RouteScheduleActivity.MESSAGE_SCHEDULE_NOT_FOUND;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onNotFound() {
            Message msg = new Message();
            msg.what = RouteScheduleActivity.MESSAGE_SCHEDULE_NOT_FOUND;
            handler.sendMessage(msg);
        }
    };

    /**
     * Jackson target for one element of the travel-time JSON array. The public fields bind by
     * their exact names "traveltime" and "GoBack", and any other keys are ignored instead of
     * failing the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TravelTimeApi {
        public int traveltime;
        public int GoBack;
    }

    /**
     * The up arrow maps to android.R.id.home and simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns the cached database, creating a new DatabaseDAO to obtain one when the field is null
     * or the connection has been closed.
     */
    public SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()){
            DatabaseDAO dao = new DatabaseDAO(this);
            db = dao.getDB();
        }
        return db;
    }

    /**
     * Fetches stop travel times for routeId on a new thread so the network call stays off the UI
     * thread. Every view change is posted back with runOnUiThread.
     */
    public void updateTrevalTime(int routeId){
        Log.d("RouteSchedule","updateTrevalTime");
        final OkHttpClient client = new OkHttpClient();
        final ObjectMapper mapper = new ObjectMapper();
        final String url = "http://bus-api.example/cms/api/route/"+ routeId + "/stop";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = client.newCall(request).execute();
                    // Only status 200 is parsed; the whole body is read as a string and mapped to
                    // a List of TravelTimeApi.
                    if (response.code() == 200) {
                        final List<TravelTimeApi> travelTimeApiList =
                                mapper.readValue(response.body().string(), mapper.getTypeFactory().constructCollectionType(List.class, TravelTimeApi.class));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<TravelTimeApi> goTravelApi = new ArrayList<>();
                                List<TravelTimeApi> backTravelApi = new ArrayList<>();
                                // Unlike the schedule split, only GoBack 1 and 2 are kept here;
                                // any other value is dropped.
                                for (TravelTimeApi travelTimeApi : travelTimeApiList) {
                                    if (travelTimeApi.GoBack == 1) {
                                        goTravelApi.add(travelTimeApi);
                                    }
                                    if (travelTimeApi.GoBack == 2) {
                                        backTravelApi.add(travelTimeApi);
                                    }
                                }
                                // The label uses the last element of each direction's list.
                                // Seconds are converted with integer division, so 1750 becomes 29
                                // in "旅行時間29分". An empty direction is made INVISIBLE, which keeps
                                // its space in the layout.
                                if (goTravelApi.size() != 0) {
                                    trevel_time_1.setVisibility(View.VISIBLE);
                                    trevel_time_1.setText("旅行時間" + goTravelApi.get(goTravelApi.size() - 1).traveltime / 60 + "分");
                                } else {
                                    trevel_time_1.setVisibility(View.INVISIBLE);
                                }

                                if (backTravelApi.size() != 0) {
                                    trevel_time_2.setVisibility(View.VISIBLE);
                                    trevel_time_2.setText("旅行時間" + backTravelApi.get(backTravelApi.size() - 1).traveltime / 60 + "分");
                                } else {
                                    trevel_time_2.setVisibility(View.INVISIBLE);
                                }

                                // The icons are shown after any successful parse, even when both
                                // directions were empty.
                                travel_img_1.setVisibility(View.VISIBLE);
                                travel_img_2.setVisibility(View.VISIBLE);
                            }
                        });
                    }else{
                        // A non-200 response hides both labels and icons with GONE, removing their
                        // space entirely.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trevel_time_2.setVisibility(View.GONE);
                                trevel_time_1.setVisibility(View.GONE);
                                travel_img_1.setVisibility(View.GONE);
                                travel_img_2.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including a network error or a JSON mapping error, ends in the
                    // same GONE state as a non-200 response.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            trevel_time_2.setVisibility(View.GONE);
                            trevel_time_1.setVisibility(View.GONE);
                            travel_img_1.setVisibility(View.GONE);
                            travel_img_2.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }
}
