/*
 * Shows every leg of a stored travel plan on a map, with a step list for the selected leg.
 * onCreate loads the stops for the intent's travel_id, splits each stop that has a transfer plan
 * into two entries, and collects each entry's plan in allRoute, which is index-aligned with
 * travelScenicDataList. When the map is ready, the camera is fitted to all stops once and the
 * first leg is shown. After that, marker taps choose a leg through selectRoute, or through
 * selecButcleanList when that leg has no route. Both redraw the map, update the header views and
 * set the selectRoute field that the adapter reads for its rows.
 */
package maxwin.com.busapp.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.MapUtil;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.DirectionView;

public class iBusShowAllPlan extends AppCompatActivity implements OnMapReadyCallback {
	private GoogleMap mMap;
	/**
	 * Taken from the application when the activity is constructed; every scenic lookup in this
	 * class goes through it.
	 */
	private SQLiteDatabase db = WaitBusApplication.db;

	/**
	 * Built by routeAdjustmentForTransfer_plan. Index i here matches index i in allRoute and the
	 * values stored in markHashMap.
	 */
	private ArrayList<TravelScenicDataItem> travelScenicDataList;

	/**
	 * An entry may be null when that leg has no route, which is why onMapReady and the marker
	 * listener check for null before selecting.
	 */
	ArrayList<RouteData> allRoute = new ArrayList<RouteData>();
	/**
	 * Maps each drawn marker to its list index, not its seq. It is cleared and refilled on every
	 * drawMarkers call, because each redraw first clears the map.
	 */
	HashMap<com.google.android.gms.maps.model.Marker, Integer> markHashMap = new HashMap<>();

	RecyclerView recyclerView;
	AllPlanDirectionAdapter allPlanDirectionAdapter;

	private static final int SELECTED_POLYLINE_COLOR = Color.rgb(225, 90, 9);
	private static final int DEFAULT_POLYLINE_COLOR = Color.rgb(0, 211, 253);

	Polyline polyline;
	/**
	 * Holds the polylines of the highlighted leg, one per step, so the adapter can recolor a
	 * single step. polyline above is only the most recently added line.
	 */
	Polyline[] polylines;

	private TextView fromStop;
	private TextView toStop;
	private TextView fromNumber;
	private TextView toNumber;

	private ImageView down_arrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ibus_show_all_plan);
		setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_iBusTouristGuide_map));
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		recyclerView = (RecyclerView)findViewById(R.id.list);
		fromStop = (TextView)findViewById(R.id.fromStop);
		toStop = (TextView)findViewById(R.id.toStop);

		fromNumber = (TextView)findViewById(R.id.fromNumber);
		toNumber = (TextView)findViewById(R.id.toNumber);

		down_arrow = (ImageView)findViewById(R.id.down_arrow);

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when the key is absent.
		int id = extras.getInt("travel_id");
		routeAdjustmentForTransfer_plan(id);

		// Set before the map is ready so the list can show the first leg's steps at once. It is
		// null when the first entry has no plan, which gives zero rows. get(0) needs a non-empty
		// list.
		selectRoute = travelScenicDataList.get(0).plan;
		for(TravelScenicDataItem travelScenicDataItem : travelScenicDataList){
			allRoute.add(travelScenicDataItem.plan);
		}

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);

		allPlanDirectionAdapter = new AllPlanDirectionAdapter();
		recyclerView.setAdapter(allPlanDirectionAdapter);

	}

	protected void setupToolbarAndActionbar(String title) {
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setTitleTextColor(ViewUtil.getColor(this.getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
			toolbar.setBackgroundColor(ViewUtil.getColor(this.getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
			this.setSupportActionBar(toolbar);
			ViewUtil.addMainMenuGradient(this.getApplicationContext(), toolbar);
		}

		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			Drawable backArrow = ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			backArrow.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
			actionBar.setHomeAsUpIndicator(backArrow);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(String.valueOf(title));
		}
	}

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

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mapSetting(mMap);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int densityDpi = displayMetrics.densityDpi;
		// Converts 80 dp to pixels; for example, at densityDpi 480 this gives 80 * 480 / 160 = 240
		// px of bottom padding.
		int cameraPadding = 80 * densityDpi / 160;
		googleMap.setPadding(0, 0, 0, cameraPadding);

		// One-shot listener: bounds with padding are applied after the first camera change. The
		// listener then removes itself so later user pans are not snapped back.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(gmsBounds(travelScenicDataList), MapUtil.CAMERA_BOUNDS_PADDING));
				mMap.setOnCameraChangeListener(null);
			}

		});

		// When the first leg has no route, the names of entries 0 and 1 are shown with nothing
		// highlighted; this path needs at least two entries.
		if (selectRoute == null) {
			selecButcleanList(0, ScenicDataItem.getScenicByID(db, travelScenicDataList.get(0).scenic_id).name,
					ScenicDataItem.getScenicByID(db, travelScenicDataList.get(1).scenic_id).name);
		}else{
			selectRoute(0);
		}
	}

	/**
	 * Icons are chosen by seq: 0 to 4 get icn_plan_01 to icn_plan_05, so seq 2 gets icn_plan_03.
	 * Any other seq, including the seq + 10 transfer copies, gets icn_plan_06 and is placed at a
	 * fixed title and position instead of its scenic's own.
	 */
	private void drawMarkers() {
		markHashMap.clear();
		for (int i = 0; i < travelScenicDataList.size(); i++) {
			int id = 0;
			Boolean isTransfer = false;
			switch (travelScenicDataList.get(i).seq) {
				case 0:
					id = R.drawable.icn_plan_01;
					break;
				case 1:
					id = R.drawable.icn_plan_02;
					break;
				case 2:
					id = R.drawable.icn_plan_03;
					break;
				case 3:
					id = R.drawable.icn_plan_04;
					break;
				case 4:
					id = R.drawable.icn_plan_05;
					break;
				default:
					id = R.drawable.icn_plan_06;
					isTransfer = true;
					break;
			}
			ScenicDataItem scenic = ScenicDataItem.getScenicByID(db, travelScenicDataList.get(i).scenic_id);
			String title;
			LatLng latlag;
			if (isTransfer) {
				title = "臺東轉運站";
				latlag = new LatLng(22.752110, 121.147270);
			} else {
				title = scenic.name;
				latlag = new LatLng(scenic.nlat, scenic.elong);
			}
			com.google.android.gms.maps.model.Marker marker = mMap.addMarker(new MarkerOptions().position(latlag).title(title)
					.icon(BitmapDescriptorFactory.fromResource(id)));
			markHashMap.put(marker, i);
		}
	}

	/**
	 * Draws each non-null route as one polyline per step. The route at index select is drawn 20
	 * wide in the selected color and stored in polylines; the others are 10 wide in the default
	 * color. Passing -1 highlights nothing and leaves polylines as it was.
	 */
	private void drawPolylines(int select) {
		for (int i = 0; i < allRoute.size(); i++) {
			Boolean isChoice = false;
			Float width = 10f;
			int color = DEFAULT_POLYLINE_COLOR;
			if(i == select){
				width = 20f;
				color = SELECTED_POLYLINE_COLOR;
				isChoice = true;
			}

			if (allRoute.get(i) != null) {

				if(isChoice){
					// Sized to the step count so polylines[j] lines up with adapter row j + 1.
					polylines = new Polyline[allRoute.get(i).steps().size()];
				}

				for (int j = 0; j < allRoute.get(i).steps().size(); j++) {
					StepData stepData = allRoute.get(i).steps().get(j);
					PolylineOptions options = new PolylineOptions().addAll(stepData.points())
							.color(color)
							.geodesic(true)
							.clickable(false)
							.width(width);

					polyline = mMap.addPolyline(options);

					if(isChoice){
						polylines[j]=polyline;
					}
				}
			}
		}
	}

	/**
	 * Called again after every mMap.clear() in this class, so settings and the marker listener are
	 * reapplied on each redraw.
	 */
	private void mapSetting(GoogleMap gMap) {
		gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		final UiSettings mapSettings = mMap.getUiSettings();
		mapSettings.setZoomControlsEnabled(true);
		mapSettings.setCompassEnabled(true);
		mapSettings.setMyLocationButtonEnabled(true);
		mapSettings.setMapToolbarEnabled(false);
		mapSettings.setZoomGesturesEnabled(true);
		mapSettings.setScrollGesturesEnabled(true);
		mapSettings.setTiltGesturesEnabled(false);
		mapSettings.setRotateGesturesEnabled(false);

		gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
				// Unboxes the stored index, so the marker must come from the latest drawMarkers
				// call.
				int i = markHashMap.get(marker);
				Log.d("aassd",""+i);
				Toast.makeText(getApplication(), marker.getTitle(), Toast.LENGTH_SHORT).show();

				// A leg with a route is highlighted. Otherwise only the stop pair is shown; for
				// the last entry the next name stays empty, which hides the arrow and destination
				// number.
				if(allRoute.get(i) != null ){
					selectRoute(i);
				}else {
					ScenicDataItem scenic = ScenicDataItem.getScenicByID(db, travelScenicDataList.get(i).scenic_id);
					String toStop = "";
					if(i < travelScenicDataList.size()-1) {
						if (travelScenicDataList.get(i + 1) != null) {
							toStop = ScenicDataItem.getScenicByID(db, travelScenicDataList.get(i + 1).scenic_id).name;
						}
					}
					selecButcleanList(i,scenic.name,toStop);
				}

				// Runs after the branch above and can override it: if the tapped title equals the
				// last leg's end address, the last leg is selected.
				if( allRoute.get( allRoute.size() - 1 ) != null && allRoute.get( allRoute.size() - 1 ).end_address().equals(marker.getTitle())){
					selectRoute(allRoute.size() - 1);
				}
				// Returning false lets the map also apply its default marker behavior.
				return false;
			}
		});
	}

	/**
	 * Route whose steps the adapter lists; null means the list is empty.
	 */
	RouteData selectRoute;

	/**
	 * Redraws in this order: clear, settings, polylines, then markers, so markers sit above lines.
	 * Callers pass an index whose route is non-null.
	 */
	private void selectRoute(int id){
		toNumber.setVisibility(View.VISIBLE);
		down_arrow.setVisibility(View.VISIBLE);

		mMap.clear();
		mapSetting(mMap);
		drawPolylines(id);
		drawMarkers();

		// Entries with seq below 10 are real stops: from is seq + 1, and to is seq + 2 or the
		// transfer label. Copies show the label as from and the next entry's number as to. For
		// example, stop seq 1 with a transfer becomes seq 1 ("2" to label) followed by seq 11
		// (label to "3"), which needs a following entry.
		if(travelScenicDataList.get(id).seq < 10) {
			fromNumber.setText(String.valueOf(travelScenicDataList.get(id).seq + 1));
			if (travelScenicDataList.get(id).transfer_plan != null) {
				toNumber.setText("轉");
			} else {
				toNumber.setText(String.valueOf(travelScenicDataList.get(id).seq + 2));
			}
		}else{
			fromNumber.setText("轉");
			toNumber.setText(String.valueOf(travelScenicDataList.get(id+1).seq + 1));
		}

		// Must be assigned before notifyDataSetChanged so the adapter binds the new route.
		selectRoute = allRoute.get(id);
		fromStop.setText(selectRoute.start_address());
		toStop.setText(selectRoute.end_address());
		allPlanDirectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a stop pair with no route. Every line is drawn unhighlighted and selectRoute is
	 * cleared, so the list shows no rows. An empty toStopString hides the arrow and destination
	 * number; otherwise the number is the next entry's seq + 1.
	 */
	private void selecButcleanList(int seq, String fromStopString ,String toStopString){
		mMap.clear();
		mapSetting(mMap);
		drawPolylines(-1);
		drawMarkers();
		fromNumber.setText(String.valueOf(travelScenicDataList.get(seq).seq + 1));
		if(toStopString.equals("")){
			down_arrow.setVisibility(View.GONE);
			toNumber.setVisibility(View.GONE);
		}else {
			down_arrow.setVisibility(View.VISIBLE);
			toNumber.setVisibility(View.VISIBLE);
			toNumber.setText(String.valueOf(travelScenicDataList.get(seq + 1).seq + 1));
		}

		fromStop.setText(fromStopString);
		toStop.setText(toStopString);
		selectRoute = null;
		allPlanDirectionAdapter.notifyDataSetChanged();
	}


	/**
	 * Includes each entry's scenic coordinates; transfer copies share a scenic_id and so add the
	 * same point. LatLngBounds.Builder.build throws when no point was included, so the list must
	 * be non-empty.
	 */
	public LatLngBounds gmsBounds(ArrayList<TravelScenicDataItem> scenicArrayList) {
		final LatLngBounds.Builder builder = LatLngBounds.builder();
		for (TravelScenicDataItem scenicItem : scenicArrayList) {
			ScenicDataItem tmpScenic = ScenicDataItem.getScenicByID(db, scenicItem.scenic_id);
			builder.include(new LatLng(tmpScenic.nlat, tmpScenic.elong));
		}
		return builder.build();
	}

	// A stop with a transfer plan becomes two entries: the stop itself using the transfer plan,
	// and an added entry with seq + 10 that keeps the original plan.
	private void routeAdjustmentForTransfer_plan(int id){
		// The stored item's plan is overwritten in place with its transfer plan. The copy keeps
		// the original plan and stays right after it in the list.
		ArrayList<TravelScenicDataItem> scenicDataList = TravelScenicDataItem.getScenicsByID(db, id);

		TravelScenicDataItem travelScenicDataItem;
		travelScenicDataList = new ArrayList<>();
		for(TravelScenicDataItem travelScenicData :scenicDataList){
			if(travelScenicData.transfer_plan != null){
				RouteData originalPlan = travelScenicData.plan;
				travelScenicData.plan = travelScenicData.transfer_plan;
				travelScenicDataList.add(travelScenicData);

				// The copy still carries a non-null transfer_plan, but selectRoute checks seq < 10
				// first, so copies take the seq >= 10 numbering branch.
				travelScenicDataItem = new TravelScenicDataItem(travelScenicData.travel_id, travelScenicData.scenic_id,
						travelScenicData.seq + 10, travelScenicData.go_time,
						travelScenicData.notification_time, originalPlan,
						travelScenicData.transfer_plan, travelScenicData.ID);
				travelScenicDataList.add(travelScenicDataItem);
			}else{
				travelScenicDataList.add(travelScenicData);
			}
		}

	}

	/**
	 * Row 0 is the start, the last row is the end, and the rows between are the selected route's
	 * steps shifted by one.
	 */
	class AllPlanDirectionAdapter extends RecyclerView.Adapter<AllPlanDirectionAdapter.ViewHolder> {

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.direction_step_item, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			// Click listeners are set on every bind because rows are recycled; a holder keeps only
			// the listener from its latest bind.
			if (position == 0) {
				holder.directionView.setLocationDescription(selectRoute.start_address());
				holder.directionView.directionDescription
						.setTextColor(ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_TEXT_MAP));
				holder.directionView.setBackgroundColor(
						ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_BACKGROUND_MAP));
				holder.directionView.directionVehicle.setImageDrawable(Macro.getImage(getApplicationContext(), R.drawable.marker_s_big));
				// Removes any color filter a recycled step row may have left on the icon.
				holder.directionView.directionVehicle.clearColorFilter();

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The rows are shown before the map is ready; until then a tap does nothing.
						if (mMap == null) return;
						resetPolylineColor();
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectRoute.start_location(), MapUtil.CAMERA_ZOOM_LEVEL));

					}
				});
			} else if (position == getItemCount() - 1) {
				holder.directionView.setLocationDescription(selectRoute.end_address());
				holder.directionView.directionDescription
						.setTextColor(ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_TEXT_MAP));
				holder.directionView.setBackgroundColor(
						ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_BACKGROUND_MAP));
				holder.directionView.directionVehicle.setImageDrawable(Macro.getImage(getApplicationContext(), R.drawable.marker_e_big));
				holder.directionView.directionVehicle.clearColorFilter();

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMap == null) return;
						resetPolylineColor();
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectRoute.end_location(), MapUtil.CAMERA_ZOOM_LEVEL));
					}
				});
			} else {
				// Row 1 maps to step 0, row 2 to step 1, and so on.
				final StepData step = selectRoute.steps().get(position - 1);
				holder.directionView.setData(step);
				holder.directionView.directionDescription
						.setTextColor(ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.MENU_CELL_TEXT));
				holder.directionView
						.setBackgroundColor(ViewUtil.getColor(iBusShowAllPlan.this.getApplicationContext(), R.color.DIRECTIONMAP_CELL_BACKGROUND));

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMap == null) return;
						resetPolylineColor();
						// Once the map is ready, selectRoute has rebuilt polylines for the selected
						// leg, so this index matches the step.
						polylines[position-1].setColor(SELECTED_POLYLINE_COLOR);
						mMap.animateCamera(step.gmsCameraUpdate());
					}
				});
			}
		}

		/**
		 * Returns every step line of the highlighted leg to the default color before one step, or
		 * none, is highlighted.
		 */
		private void resetPolylineColor(){
			for(Polyline polyline: polylines){
				polyline.setColor(DEFAULT_POLYLINE_COLOR);
			}
		}

		@Override
		public int getItemCount() {
			if (selectRoute != null) {
				// For example, 4 steps give 6 rows. A route with 0 steps gives 0 rows rather than
				// just the start and end rows.
				return selectRoute.steps().size() == 0 ? 0 : selectRoute.steps().size() + 2;
			}
			return 0;
		}

		/**
		 * Caches the row's DirectionView so binding does not search the view tree again.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			DirectionView directionView;

			public ViewHolder(View itemView) {
				super(itemView);
				this.directionView = (DirectionView) itemView.findViewById(R.id.directionView);
			}
		}
	}


}
