/*
 * Shows the nearest stops as markers on a Google map and lets the user start navigation to one of
 * them. The MapView loads the map asynchronously, and onMapReady checks location permission,
 * applies UI settings and listens for the map's own location fixes. Every fix recentres the camera
 * on the user. The isdrawed flag limits marker drawing to the first fix, with one marker for each
 * distinct stop name from the database query. Tapping a marker asks for confirmation and then
 * opens Google Maps with the user's position as the start and the marker as the destination.
 */
package maxwin.com.busapp.activity.neareststop;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.util.ViewUtil;

public class NearestStop_Map extends AppCompatActivity implements OnMapReadyCallback {
    private String TAG = "NearestStop_Map";
    /**
     * Holds whatever WaitBusApplication.db contains when the activity is constructed; the field is
     * not read from the application again.
     */
    private SQLiteDatabase db = WaitBusApplication.db;

    /**
     * Stays null until onMapReady passes the permission check; drawMarkers and the location
     * listener both use it.
     */
    private GoogleMap mMap;
    MapView mapView;
    /**
     * Set after the first drawing, so later location fixes only move the camera.
     */
    private boolean isdrawed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearest_stop_map);
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_nearest_stop));

        mapView = (MapView)findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // This activity receives onMapReady once the map has loaded.
        mapView.getMapAsync(this);
        // MapView only works when its host's lifecycle calls are forwarded. Here onCreate and
        // onResume are forwarded right away, and onDestroy when the screen closes.
        mapView.onResume();

    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
    /**
     * Uses the layout's toolbar as the action bar when one is present and gives it a tinted back
     * arrow. With home-as-up enabled, a tap on the arrow arrives as android.R.id.home in
     * onOptionsItemSelected.
     */
    protected void setupToolbarAndActionbar(String title){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            this.setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(title));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The back arrow just closes this screen. The home item opens NavActivity and also
        // finishes this activity, so it does not stay in the back stack.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_home:
                Intent i = new Intent(NearestStop_Map.this, NavActivity.class);
                startActivity(i);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without either location permission the method stops here, so mMap stays null and the
        // camera never moves and no markers appear.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // mMap must be assigned before mapSetting runs, because mapSetting reads UiSettings
        // through the field rather than its parameter.
        this.mMap = googleMap;
        mapSetting(mMap);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;

        mMap.setMyLocationEnabled(true);
        if(mMap != null) {
            Log.d(TAG,"mMap != null");
            // The my-location layer enabled just above supplies the fixes for this listener.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    Log.d(TAG,"setOnMyLocationChangeListener");
                    // Example: a fix heading 90 degrees centres the map on the user at zoom 16,
                    // rotated so that heading points up.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to the user's location
                            .bearing(location.getBearing())
                            .zoom(16)                   // Sets the zoom
                            .build();
                    if(mMap != null) {
                        Log.d(TAG,"setOnMyLocationChangeListener  mMap != null");
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    if(!isdrawed)
                        drawMarkers(location);

                }
            });
        }
    }

    /**
     * Clears the map and adds one marker for each distinct stop from classifyData, using an icon
     * from MarkerViewGenerate labelled with the stop name. It then replaces the marker click
     * listener that mapSetting set.
     */
    private void drawMarkers(Location currentLocation) {
        if(mMap != null)
            mMap.clear();
        for(NearestStop_Map_data data: classifyData(NearestStopDataItem.searchNearestStop(db,currentLocation),currentLocation)){
            LatLng latLng = new LatLng(data.location.getLatitude(), data.location.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(MarkerViewGenerate.getMarkerIcon(NearestStop_Map.this, data.stopName));

            mMap.addMarker(markerOptions);
        }
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // The confirm button builds a Google Maps directions URL and opens it in the Maps
                // app directly through setClassName; the cancel button does nothing.
                new AlertDialog.Builder(NearestStop_Map.this)
                        .setTitle("前往google導航？")
                        .setMessage("將會開啟google map，並從您現在位置導航至選取站牌。")
                        .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The start point is the currentLocation captured when the markers
                                // were drawn, not the latest fix. Example: drawn at 25.0,121.5
                                // with the marker at 25.01,121.52 gives
                                // saddr=25.0,121.5&daddr=25.01,121.52.
                                String saddr = "saddr=" + currentLocation.getLatitude()+","+currentLocation.getLongitude();
                                String daddr = "daddr=" + marker.getPosition().latitude + ","+marker.getPosition().longitude;
                                Uri uri = Uri.parse("http://maps.google.com/maps?"+saddr+"&"+daddr);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                it.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
                                startActivity(it);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel
                            }
                        })
                        .show();

                // Returning false keeps the map's default marker handling, which centres on the
                // marker and shows its info window, alongside the dialog.
                return false;
            }
        });
        isdrawed = true;
    }
    /**
     * Leaves pan and zoom gestures and the compass on, turns off tilt and rotate, and hides the
     * built-in zoom, my-location and toolbar buttons.
     */
    private void mapSetting(GoogleMap googleMap){
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        // This listener only keeps the default behaviour; drawMarkers replaces it.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return false;
            }
        });
    }
    public LatLngBounds gmsBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Fixed bounding box built from two corner points.
        builder.include(new LatLng( 23.614424, 120.191243));
        builder.include(new LatLng( 23.370407, 120.572241));
        return builder.build();

    }
    public LatLngBounds gmsBounds(ArrayList<ScenicDataItem> sds){
        // An empty list falls back to the fixed box, because LatLngBounds.Builder cannot build
        // from zero points.
        if(sds.size() == 0) return gmsBounds();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for(ScenicDataItem scenicDataItem:sds){
            builder.include(new LatLng(scenicDataItem.nlat, scenicDataItem.elong));
        }

        return builder.build();
    }
    /**
     * Reduces the query rows to one entry per display name, keeping the first row's position and
     * distance. Example: rows A at 100 m, B at 180 m and A again at 220 m give entries A and B
     * only, with A at its 100 m position. The scan over stop_data makes this quadratic in the
     * number of distinct stops.
     */
    private ArrayList<NearestStop_Map_data> classifyData(ArrayList<NearestStopDataItem> nearestStopDataItems, Location curr){
        ArrayList<NearestStop_Map_data> stop_data = new ArrayList<>();
        for(NearestStopDataItem item:nearestStopDataItems){
            Location loc = new Location("");
            loc.setLatitude(item.y);
            loc.setLongitude(item.x);
            // distanceTo gives the distance in metres between the fix and the stop.
            double dis = curr.distanceTo(loc);
            // The first row can never be a duplicate, so it is added without a search.
            if(stop_data.size() == 0) {
                if(WaitBusApplication.language.equals("en"))
                    stop_data.add(new NearestStop_Map_data(item.nameEn,loc,dis));
                else
                    stop_data.add(new NearestStop_Map_data(item.name, loc, dis));
                continue;
            }
            // stored names are in the display language, so compare against the same one
            String displayName = WaitBusApplication.language.equals("en") ? item.nameEn : item.name;
            boolean isNewName = true;
            for(NearestStop_Map_data s:stop_data){
                if(s.stopName.equals(displayName)) {
                    isNewName = false;
                    break;
                }
            }
                if(isNewName) {
                    if(WaitBusApplication.language.equals("en"))
                        stop_data.add(new NearestStop_Map_data(item.nameEn, loc, dis));
                    else
                        stop_data.add(new NearestStop_Map_data(item.name, loc, dis));
                }

        }
        return stop_data;
    }
    /**
     * Data for one marker: the display name, the stop position and the distance in metres from the
     * fix that classifyData was given.
     */
    class NearestStop_Map_data{
        String stopName;
        Location location;
        double dis = 0;
        public NearestStop_Map_data(String stopName, Location location, double dis){
            this.stopName = stopName;
            this.location = location;
            this.dis = dis;
        }


    }
}
