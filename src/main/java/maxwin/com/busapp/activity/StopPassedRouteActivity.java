/*
 * Lists the bus routes that pass a chosen stop, each with a live arrival estimate, and opens a
 * route's estimate screen when a row is tapped. onCreate takes the stop's display name and search
 * key from the launching intent and looks up the matching route items in the application database.
 * It then builds the adapter from those items and fills the inherited routeIds from them. After
 * that it starts the stopwatch label with this activity as both of its delegates. The label's
 * callbacks, updateUI and invalidateEstimateData, are moved onto the UI thread and then refresh or
 * clear the estimates held by the adapter.
 */
package maxwin.com.busapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateRecyclerViewAdapter;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchEstimateTimeActivity;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.Macro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both label protocols so that initialStopWatch can register this activity as the
 * stopwatch label's delegate and its estimate-time delegate.
 */
public class StopPassedRouteActivity
        extends StopwatchEstimateTimeActivity
        implements StopwatchLabelProtocol, RouteEstimateHandlerThreadProtocol {

    private static final String TAG = "StopPassedRouteActivity";

    private RecyclerView recyclerView;
    /**
     * Holds the route items for this stop; the estimate callbacks change its items in place rather
     * than replacing the adapter.
     */
    StopPassedRouteAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_passed_route_activity);
        Log.i(TAG, "onCreate: ");

        // The adapter and routeIds are assigned only when a launching intent is present. The
        // intent's two extras split the toolbar title from the database search key.
        Intent intent = getIntent();
        if (intent != null) {
            String stopsNameForshow = intent.getStringExtra("stopsNameForshow");
            String stopsNameForSearch = intent.getStringExtra("stopsNameForSearch");
            // Only the display name reaches the toolbar; the search key is used only for the
            // database lookup below.
            setupToolbarAndActionbar(stopsNameForshow);

            ArrayList<NearestStopDataItem> dataItems = NearestStopDataItem.searchRouteName(
                    ((WaitBusApplication) getApplicationContext()).getDb(), stopsNameForSearch);
            adapter = new StopPassedRouteAdapter(dataItems);
            // routeIds is filled from the found route items via
            // Macro.getRoutesId.
            routeIds =  Macro.getRoutesId(dataItems);
        }

        // Order matters: findViews assigns stopwatchEstimateTimeLabel, which initialStopWatch
        // uses, and setupRecyclerView needs the adapter built above.
        findViews();
        initialStopWatch();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Tells RecyclerView that changes to the items will not change its own size, so it can
        // skip relayout of the whole list.
        recyclerView.setHasFixedSize(true);
        // 使用线性管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // stopwatchEstimateTimeLabel is not declared in this class, so it is the field inherited
        // from StopwatchEstimateTimeActivity.
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) findViewById(R.id.stop_watch);
    }

    private void initialStopWatch() {
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        // Both delegates are set before start, so the first refresh already reaches this activity.
        stopwatchEstimateTimeLabel.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_home, Menu.NONE, R.string.menu_home);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home goes to NavActivity and finishes this screen, so Back does not return here
            // afterwards.
            case R.id.action_home:
                Intent intent = new Intent(this, NavActivity.class);
                startActivity(intent);
                finish();
                return true;
            // The toolbar's up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateUI(final JSONObject data) {
        // Posts the work to the UI thread, so the adapter and its views are only touched there,
        // whichever thread makes the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateEstimateTime(data);
            }
        });
    }

    @Override
    public void invalidateEstimateData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearEstimateTime();
            }
        });
    }

    /**
     * An inner class rather than a static one, so it and its holders can call the activity's
     * getApplicationContext and getString.
     */
    class StopPassedRouteAdapter
            extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder>{


        public StopPassedRouteAdapter(ArrayList<NearestStopDataItem> list) {
            super(list);
        }



        /**
         * 更新到站资料
         */
        @Override
        public void updateEstimateTimeDetail(JSONObject data) throws
                JSONException {
            // Each route item is matched against the JSON entry keyed by its routeId as text; for
            // example, routeId 12 looks for key "12". Items without an entry keep their previous
            // estimate.
            for (NearestStopDataItem routeInfo : list) {
                String routeNo = String.valueOf(routeInfo.routeId);
                if (!data.has(routeNo)) {
                    continue;
                }

                // Parses the route's array into a map of direction (goBack) to stop sequence
                // (seqNo) to estimate data.
                HashMap<Integer,HashMap<Integer, EstimateTimeData>> timeDatas
                        = EstimateTimeData.parse(data.getJSONArray(routeNo));

                // Fast path: the entry at the item's own direction and sequence number, which is
                // accepted only if isMatch confirms it belongs to this item.
                EstimateTimeData matchData = timeDatas.get(routeInfo.goBack).get(routeInfo.seqNo);

                if (EstimateTimeData.isMatch(matchData, routeInfo)) {
                    routeInfo.estimateTimeData = matchData;
                } else {

                    // Otherwise searches every entry in the same direction for a match. If none is
                    // found, the item's earlier estimateTimeData is left as it was.
                    matchData = EstimateTimeData.findMatch(
                            timeDatas.get(routeInfo.goBack).values(), routeInfo);
                    if (null != matchData) {
                        routeInfo.estimateTimeData = matchData;
                    }
                }
            }
        }

        @Override
        public ViewHolder
                onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, because RecyclerView adds the row
            // itself.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stop_passed_route_item, parent, false);
            return new ViewHolder(v);
        }

        public class ViewHolder
                extends EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder
                implements View.OnClickListener {


            private TextView estimateTime;
            private TextView stopName;
            private TextView accessibilityLabel;
            private ImageView nextView;

            public ViewHolder(View InflatedView) {
                super(InflatedView);
                estimateTime = (TextView) InflatedView.findViewById(R.id.estimate_time);
                stopName = (TextView) InflatedView.findViewById(R.id.stop_name);
                accessibilityLabel = (TextView) InflatedView.findViewById(R.id.accessibilityLabel);
                nextView = (ImageView) InflatedView.findViewById(R.id.nextView);
                // Makes the whole row clickable; onClick reads the item stored by refreshView.
                InflatedView.setOnClickListener(this);
            }

            /**
             * 初始化所有View里面的数值
             */
            public void refreshView(final NearestStopDataItem nearestStopDataItem) {
                // Stores the item in the field inherited from EstimateRecyclerViewHolder, so
                // onClick later opens the route for the row's current item.
                this.nearestStopDataItem = nearestStopDataItem;

                stopName.setText(
                        nearestStopDataItem.getAttributedRouteDirectionName(getApplicationContext()));

                EstimateTimeData.into(nearestStopDataItem.estimateTimeData,
                        estimateTime);

                // Default spoken text is the route direction name, a comma, and the visible
                // estimate text.
                itemView.setContentDescription(
                       stopName.getText()
                               + ","
                               + estimateTime.getText());

                itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean performAccessibilityAction(View host, int action,
                                                              Bundle args) {

                        // Only when the row gains accessibility focus: fills the extra label and
                        // rebuilds the description from the name text, the estimate's content
                        // description and the extra label's content description, joined without
                        // separators.
                        if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                            EstimateTimeData.setupAdditionalAccessibilityLabel(
                                    nearestStopDataItem.estimateTimeData,
                                    accessibilityLabel);

                            String stopNameString = stopName.getText().toString();
                            String estimateTimeString = estimateTime.getContentDescription().toString();
                            String accessbilityLableString = accessibilityLabel.getContentDescription().toString();
                            itemView.setContentDescription(stopNameString
                                            + estimateTimeString
                                            + accessbilityLableString
                                    );
                        }

                        // Still hands every action to the default handling, so focus and other
                        // actions proceed normally after the description is rebuilt.
                        return super.performAccessibilityAction(host, action, args);
                    }
                });

            }

            /**
             * 点击事件
             */
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), RouteEstimateActivity.class);
                // The language "en" selects the English route name, destination and departure; any
                // other language uses the Chinese fields. Both the go and back extras are prefixed
                // with the same routerSearch_go string.
                if (WaitBusApplication.language.equals("en")) {
                    intent.putExtra("routeName", nearestStopDataItem.routeNameEn);
                    intent.putExtra("routeId", nearestStopDataItem.routeId);
                    intent.putExtra("go", getString(R.string.routerSearch_go) + nearestStopDataItem.routeDestinationEn);
                    intent.putExtra("back", getString(R.string.routerSearch_go) + nearestStopDataItem.routeDepartureEn);
                } else {
                    intent.putExtra("routeName", nearestStopDataItem.gzRouteName);
                    intent.putExtra("routeId", nearestStopDataItem.routeId);
                    intent.putExtra("go", getString(R.string.routerSearch_go) + nearestStopDataItem.routeDestination);
                    intent.putExtra("back", getString(R.string.routerSearch_go) + nearestStopDataItem.routeDeparture);
                }
                // goBack and seqNo are 1-based, and the target expects 0-based indices; for
                // example, goBack 2 and seqNo 5 give page 1 and item 4.
                intent.putExtra("selectedPage", nearestStopDataItem.goBack - 1);
                intent.putExtra("selectedItem", nearestStopDataItem.seqNo - 1);
                startActivity(intent);

            }

        }
    }
}
