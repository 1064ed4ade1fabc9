/*
 * Shows the bus stops near the device as an expandable list, with one group per distinct stop name
 * and its routes as children, and keeps arrival estimates refreshed for the routes the user has
 * opened. On resume it registers for GPS or network location updates. Each fix, including the last
 * known one, goes through showStopsByLocation, which queries the database, builds sorted groups
 * into groupItems_last, hands them to the adapter and restarts the estimate request. The
 * EstimateTimeLabel runs the periodic estimate cycle for the route ID string and calls back
 * updateUI or invalidateEstimateData, which change the adapter on the UI thread. onPause and
 * onDetach stop location updates and the estimate cycle.
 */
package maxwin.com.busapp.activity.neareststop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavFragment;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.AnimatedExpandableListView;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.ChildItem;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.GroupItem;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.NearestStopListViewAdapter;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.StopPreferences;

import org.json.JSONObject;

public class NearestStopFragment_v2 extends NavFragment implements StopwatchLabelProtocol,RouteEstimateHandlerThreadProtocol {
    private static String TAG = NearestStopFragment_v2.class.getSimpleName();
    /**
     * Groups currently handed to the adapter. Index i here is group position i in the list view,
     * and the click listener and getExpandedGroupRouteIds rely on that. The whole list is replaced
     * on each location fix.
     */
    private List<GroupItem> groupItems_last = new ArrayList<>();
    private NearestStopListViewAdapter adapter;
    private AnimatedExpandableListView listView;
    /**
     * Fix last used to build the list; it is set only in showStopsByLocation.
     */
    Location lastLocation = null;
    private LocationManager locationManager;

    /*----------------------------------------------------stopwatch----------------------------*/
    protected EstimateTimeLabel stopwatchEstimateTimeLabel;
    /**
     * Route ID string last passed to startEstimate; both upDateEstimate overloads rebuild it.
     */
    protected String routeIDs;
    /*----------------------------------------------------stopwatch end------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu below, and the map item would
        // not appear.
        setHasOptionsMenu(true);
        // Created once here and shared by onResume, onPause and the listener; getNav supplies the
        // host context.
        locationManager = (LocationManager) getNav().getSystemService(Context.LOCATION_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflate,ViewGroup container,Bundle savedInstanceState){
        View v = inflate.inflate(R.layout.nearest_stop_fragment_v2,container,false);

        /*----------------------------------------stop watch and estimatetime label----------------*/
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) v.findViewById(R.id.stop_watch);
        listView = (AnimatedExpandableListView)v.findViewById(R.id.list);
        // The adapter gets data only later, when showStopsByLocation runs for a known location.
        adapter = new NearestStopListViewAdapter(getNav());
        listView.setAdapter(adapter);
        // groupItems_last.get(groupPosition) assumes the list still holds what the adapter shows;
        // both are set together in showStopsByLocation.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // include the clicked group's routes in the estimate request
                upDateEstimate(Macro.getRoutesId_GroupItem(new ArrayList<>(Collections.singletonList(groupItems_last.get(groupPosition)))));
                // Returning false lets the list view expand or collapse the group itself. That
                // happens after this call, so the clicked group is not yet counted as expanded and
                // its routes are appended by hand.
                return false;
            }

        });

        // Must run after the label is looked up above, because it sets delegates on the label and
        // starts it.
        initialStopWatch();
        /*----------------------------------------stop watch and estimatetime label end------------*/
        return v;
    }
    /*----------------------------------------------------stopwatch----------------------------*/
    private void initialStopWatch(){
        // Registering this fragment for both protocols makes the label deliver its results to
        // updateUI and invalidateEstimateData.
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        stopwatchEstimateTimeLabel.start();
    }

    @Override
    public void updateUI(final JSONObject data) {
        Log.d("asdasd", "updateUI");
        // Adapter changes must happen on the UI thread, so the label's callback only posts the
        // update there.
        getNav().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateEstimateTime(data);
            }
        });

    }

    @Override
    public void invalidateEstimateData() {
        Log.d("asdasd", "invalidateEstimateData");

        // Posts to the UI thread in the same way as updateUI, and clears the shown estimates when
        // the label reports its data as no longer valid.
        getNav().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.clearEstimateTime();
            }
        });
    }

    @Override
    public void onDetach(){
        Log.d(TAG,"detach");
        // Stops both the stopwatch and the estimate cycle so the label no longer calls back into a
        // detached fragment.
        stopwatchEstimateTimeLabel.stop();
        stopwatchEstimateTimeLabel.stopEstimate();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        setActionBarTitle(R.string.action_bar_title_nearest_stop);
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS is tried first. If GPS is enabled but neither location permission is granted, the
        // method returns without trying the network provider either.
        if (checkProvider(locationManager,LocationManager.GPS_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(getNav(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getNav(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Updates are requested with no minimum time and a minimum move of 50 metres, so the
            // list is rebuilt only after the device moves about that far.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 50, locationListener);

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // A cached GPS fix shows stops at once and skips the network provider. With no cached
            // fix the code falls through, so both providers may end up feeding the same listener.
            if(location != null){
                showStopsByLocation(location);
                return;
            }
        }
        // The network provider is the fallback, with the same permission check and the same update
        // settings.
        if (checkProvider(locationManager,LocationManager.NETWORK_PROVIDER)) {
            if (ActivityCompat.checkSelfPermission(getNav(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getNav(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 50, locationListener);

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(location != null){
                showStopsByLocation(location);
            }
        }
    }
    @Override
    public void onPause() {
        // removeUpdates drops the listener from every provider that onResume registered it with.
        locationManager.removeUpdates(locationListener);
        // The estimate cycle is paused and stopped here; it restarts only through upDateEstimate,
        // which runs when a fix arrives after resume.
        stopwatchEstimateTimeLabel.pause();
        stopwatchEstimateTimeLabel.stopEstimate();
        super.onPause();
    }

    /**
     * True only when the device has the provider and it is enabled; for a provider the device
     * lacks, isProviderEnabled is never asked.
     */
    private boolean checkProvider(LocationManager mgr,String provider){
        return (mgr.getAllProviders().contains(provider) && mgr.isProviderEnabled(provider));
    }
    @NonNull
    LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG + "," + "Position change", String.valueOf(location.getLatitude()) + "-" + String.valueOf(location.getLongitude()));
            showStopsByLocation(location);
            adapter.notifyDataSetChanged();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("Position change", "1");

        }

        public void onProviderEnabled(String provider) {
            Log.d("Position change", "2");

        }

        public void onProviderDisabled(String provider) {
            Log.d("Position change", "3");

        }
    };
    /**
     * Rebuilds the list from scratch: nearest stops for this fix come from the database, are
     * grouped and sorted, and go to the adapter with the distance limit. The estimate request then
     * restarts for the groups the list view reports as expanded.
     */
    private void showStopsByLocation(@NonNull Location location){
        this.lastLocation = location;
        groupItems_last = getGroupItem(NearestStopDataItem.searchNearestStop(getDb(), lastLocation),lastLocation);
        adapter.setData(groupItems_last,getDistanceLimit());
        adapter.notifyDataSetChanged();
        upDateEstimate();
    }

    /*--------------------------------------------stopwatch---------------------------------------*/
    public void upDateEstimate(){
        // Starts a fresh estimate cycle covering only the routes of expanded groups, at the
        // refresh frequency stored in StopPreferences.
        routeIDs = getExpandedGroupRouteIds(listView,groupItems_last);
        int frequency = StopPreferences.getRefreshFrequency(getNav());
        Log.d("asda_3","routeIDs:" + routeIDs);
        stopwatchEstimateTimeLabel.startEstimate(routeIDs,frequency);
        stopwatchEstimateTimeLabel.resume();
    }
    public void upDateEstimate(String routeId){
        // Adds the clicked group's routes to those of the expanded groups. Example: expanded
        // groups give "12,34" and the click passes "56", so the request covers "12,34,56"; with
        // nothing expanded the request is just "56".
        routeIDs = getExpandedGroupRouteIds(listView,groupItems_last);
        if(routeIDs.equals(""))
            routeIDs = ""+routeId;
        else
            routeIDs = routeIDs + "," + routeId;
        int frequency = StopPreferences.getRefreshFrequency(getNav());
        Log.d("asda_3","routeIDs:" + routeIDs);
        stopwatchEstimateTimeLabel.startEstimate(routeIDs,frequency);
        stopwatchEstimateTimeLabel.resume();
    }
    /**
     * Walks list positions 0 to n-1 and keeps each group the list view reports as expanded, so the
     * result is right only while list matches the adapter's order. A null list view gives an empty
     * group list.
     */
    public String getExpandedGroupRouteIds(AnimatedExpandableListView listView,List<GroupItem> list) {
        ArrayList<GroupItem> expandedRoutesGroup = new ArrayList<>();
        if(listView != null){
            for (int i = 0, n = list.size(); i < n; i++) {
                if (listView.isGroupExpanded(i))
                    expandedRoutesGroup.add(list.get(i));
            }
        }

        return Macro.getRoutesId_GroupItem(expandedRoutesGroup);
    }

    /*--------------------------------------------stopwatch end-----------------------------------*/
    private int getDistanceLimit() {
        // The same fixed limit goes to the adapter in setData and to every ChildItem.
        return 500;
    }
    /**
     * Turns the raw stop rows into one group per stop name. Rows are deduplicated on item.name
     * even when English names are displayed, and the first row for each name supplies the
     * position, distance and routeId. Distance is cut to whole metres, so a stop 123.9 m away gets
     * "123". The children are every route row the database returns for that name.
     */
    private List<GroupItem> getGroupItem(ArrayList<NearestStopDataItem> nearestStopDataItems, Location lastLocation){
        List<GroupItem> groupItems = new ArrayList<GroupItem>();
        ArrayList<String> stop_name_done = new ArrayList<>();
        for(NearestStopDataItem item:nearestStopDataItems){
            if(!stop_name_done.contains(item.name)){
                Location loc = new Location("");
                loc.setLatitude(item.y);
                loc.setLongitude(item.x);
                String dis = (String.valueOf(((int)lastLocation.distanceTo(loc))));
                ArrayList<NearestStopDataItem> routesItems =
                        NearestStopDataItem.searchRouteName(((WaitBusApplication) getNav().getApplicationContext()).getDb(), item.name);
                ArrayList<ChildItem> childItems = new ArrayList<>();
                for(NearestStopDataItem rItem:routesItems)
                    childItems.add(new ChildItem(getDistanceLimit(),rItem));
                if(WaitBusApplication.language.equals("en"))
                    groupItems.add(new GroupItem(item.nameEn,dis,childItems,item.routeId));
                else
                    groupItems.add(new GroupItem(item.name,dis,childItems,item.routeId));
                stop_name_done.add(item.name);
            }
        }
        // Sorting nearest first with NearestStops_v2_comparter puts the closest stop at list
        // position 0.
        Collections.sort(groupItems,new NearestStops_v2_comparter());
        return groupItems;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from menu_nearstop in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_nearstop,menu);
        super.onCreateOptionsMenu(menu, inflater);
        setActionBarTitle(R.string.action_bar_title_nearest_stop);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The map item opens NearestStop_Map as a separate activity. That activity queries the
        // stops itself, so the Intent carries no data.
        if (id == R.id.map) {
            Log.d("map","map");
            Intent toMap = new Intent(getActivity().getApplicationContext(),NearestStop_Map.class);
            startActivity(toMap);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
