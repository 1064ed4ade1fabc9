/*
 * Shows one route, passed in as the serializable "route" extra, on a Google map and as a list of
 * steps below it. onCreate reads the route and builds the list, while the map arrives later
 * through onMapReady. That method fits the camera to the route, adds start, end and step markers,
 * and draws one polyline per step into the polylines array. The list rows share that array: a tap
 * resets every line to the default color, highlights the tapped step's line when there is one, and
 * animates the camera to that place. Until the map is ready the array is null and taps are
 * ignored.
 */
package drateza.com.busapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.activity.NavActivity;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.MapUtil;
import maxwin.com.busapp.util.ViewUtil;

public class DirectionMapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Color of every step line at rest; resetPolylineColor restores it.
     */
    private static final int DEFAULT_POLYLINE_COLOR = Color.rgb(0, 211, 253);

    /**
     * Color of the single step line picked in the list.
     */
    private static final int SELECTED_POLYLINE_COLOR = Color.rgb(225, 90, 9);
    /**
     * One line per route step: index i is drawn from step i, which is list row i + 1. Null until
     * onMapReady draws them.
     */
    Polyline[] polylines;

    /**
     * Route shown by both the map and the list, read from the launching intent.
     */
    RouteData route;

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction_maps_activity);
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_direction));

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        // The map loads asynchronously and calls onMapReady on this activity once it can be used.
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();
        route = (RouteData) intent.getSerializableExtra("route");

        recyclerView = (RecyclerView) findViewById(R.id.list);
        // Tells the list that its own size does not change with adapter content, so item changes
        // need no relayout of the list itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DirectionAdapter adapter = new DirectionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Styles the toolbar if the layout has one and makes it the action bar, then shows a tinted
     * back arrow with the given title. String.valueOf turns a null title into the text "null".
     */
    protected void setupToolbarAndActionbar(String titleString) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(titleString));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item opens NavActivity and closes this screen; the up arrow only closes it,
     * returning to whatever started it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home: {
                Intent intent = new Intent(this, NavActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        mapSetting(mMap);

        // The first camera change fits the whole route inside the view with padding. Waiting for
        // it means the map has been laid out, which newLatLngBounds with padding needs.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(route.gmsBounds(), MapUtil.CAMERA_BOUNDS_PADDING));

                // Remove listener to prevent position reset on camera move.
                mMap.setOnCameraChangeListener(null);
            }
        });

        // Markers first, then lines. Filling polylines is what turns on the list's tap handlers.
        drawMarkers(route);
        drawPolylines(route);

    }

    /**
     * Adds an S marker at the start, an E marker at the end, and an untitled N marker at the start
     * of each step, so a route with 3 steps gets 5 markers.
     */
    private void drawMarkers(@NonNull RouteData route) {

        LatLng start = route.start_location();
        mMap.addMarker(new MarkerOptions().position(start).title(route.start_address())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_s)));

        LatLng end = route.end_location();
        mMap.addMarker(new MarkerOptions().position(end).title(route.end_address())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_e)));

        for (StepData stepData : route.steps()) {
            LatLng latLng = stepData.startLocation();

            mMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_n)));
        }
    }

    /**
     * Reads this.route rather than the parameter; onMapReady passes the same object. Lines are 10
     * pixels wide, follow the earth's curve and ignore taps, so a step can be selected only from
     * the list.
     */
    private void drawPolylines(@NonNull RouteData route) {
        polylines = new Polyline[this.route.steps().size()];

        // Draw polyline
        for (int i = 0; i < this.route.steps().size(); i++) {
            StepData stepData = this.route.steps().get(i);

            PolylineOptions options = new PolylineOptions().
                    addAll(stepData.points()).
                    color(DEFAULT_POLYLINE_COLOR).
                    geodesic(true).clickable(false).width(10);

            polylines[i] = mMap.addPolyline(options);

        }
    }

    /**
     * Zoom and pan stay on, while tilt and rotation are turned off so the map stays flat and
     * north-up.
     */
    @SuppressWarnings("all")
    private void mapSetting(GoogleMap map) {
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        UiSettings settings = mMap.getUiSettings();

        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setMapToolbarEnabled(true);

        settings.setZoomGesturesEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);

    }

    /**
     * Lays out the rows as the start, then one row per step, then the end. With 3 steps there are
     * 5 rows: row 0 is the start, rows 1 to 3 show steps 0 to 2, and row 4 is the end.
     */
    class DirectionAdapter extends RecyclerView.Adapter<DirectionAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            DirectionView directionView;

            public ViewHolder(View itemView) {
                super(itemView);
                directionView = (DirectionView) itemView.findViewById(R.id.directionView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.direction_step_item, parent, false);
            return new DirectionAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Rows are recycled, so each branch sets its own text, colors and click listener
            // instead of relying on what the row showed before.
            if (position == 0) {
                holder.directionView.setLocationDescription(route.start_address());
                holder.directionView.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_BACKGROUND_MAP));
                holder.directionView.directionDescription.setTextColor(ViewUtil.getColor(getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_TEXT_MAP));
                // The start and end rows show the big S and E icons, and clearColorFilter removes
                // any tint left on the recycled icon.
                holder.directionView.directionVehicle.setImageDrawable(Macro.getImage(getApplicationContext(), R.drawable.marker_s_big));
                holder.directionView.directionVehicle.clearColorFilter();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before onMapReady there are no lines and no map yet, so a tap does nothing.
                        if (polylines == null) return;
                        resetPolylineColor();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(route.start_location(), MapUtil.CAMERA_ZOOM_LEVEL));
                    }
                });
            } else if (position == getItemCount() - 1) {
                // Reached only for a row after row 0. getItemCount returns 0 for an empty route,
                // so the end row always has at least one step row before it.
                holder.directionView.setLocationDescription(route.end_address());
                holder.directionView.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_BACKGROUND_MAP));
                holder.directionView.directionDescription.setTextColor(ViewUtil.getColor(getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_TEXT_MAP));
                holder.directionView.directionVehicle.setImageDrawable(Macro.getImage(getApplicationContext(), R.drawable.marker_e_big));
                holder.directionView.directionVehicle.clearColorFilter();
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (polylines == null) return;
                        resetPolylineColor();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(route.end_location(), MapUtil.CAMERA_ZOOM_LEVEL));
                    }
                });
            } else {
                // Rows 1 to n map to steps 0 to n-1, shifted by one for the start row.
                final StepData step = route.steps().get(position - 1);
                holder.directionView.setData(step);
                holder.directionView.directionDescription.setTextColor(ViewUtil.getColor(getApplicationContext(), R.color.MENU_CELL_TEXT));
                holder.directionView.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.DIRECTIONMAP_CELL_BACKGROUND));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (polylines == null) return;
                        resetPolylineColor();
                        // Same shift as the step lookup: tapping row 2 lights polylines[1].
                        polylines[position - 1].setColor(SELECTED_POLYLINE_COLOR);
                        // The step supplies its own camera move.
                        mMap.animateCamera(step.gmsCameraUpdate());
                    }
                });
            }
        }

        /**
         * Returns every line to the default color, so at most one step stays highlighted.
         */
        private void resetPolylineColor() {
            for (Polyline p : polylines) {
                p.setColor(DEFAULT_POLYLINE_COLOR);
            }
        }

        @Override
        public int getItemCount() {
            // An empty route gets no rows at all, not even start and end; otherwise two rows are
            // added around the steps.
            if (route.steps().size() == 0) {
                return 0;
            }
            return route.steps().size() + 2;
        }
    }

}
