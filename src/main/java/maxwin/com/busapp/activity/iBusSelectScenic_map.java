/*
 * Lets the user pick up to five scenic spots for one travel plan from a searchable list and a map,
 * then saves the ordered picks to the local database. The travel id comes from the launching
 * intent. Any spots already stored for that id preload the selection, and having none marks the
 * plan as new. Typing in the search box narrows the list the adapter shows. Each tap on a row
 * toggles that spot in the ordered selection, which redraws the row labels, the step bar and the
 * numbered map markers. The map loads asynchronously, so marker and camera work waits for
 * onMapReady, and the done action saves before closing.
 */
package maxwin.com.busapp.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.maxwin.itravel_pd.R;
import com.squareup.picasso.Picasso;

import io.canner.stepsview.StepsView;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.ScenicDataItem;
import maxwin.com.busapp.database.data.TravelScenicData;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.MapUtil;
import maxwin.com.busapp.util.ViewUtil;

public class iBusSelectScenic_map extends AppCompatActivity implements OnMapReadyCallback {


    private String TAG  =  iBusSelectScenic_map.class.getSimpleName();
    /**
     * Uses the database handle held by the application object, read once when the activity is
     * constructed.
     */
    private SQLiteDatabase db   =  WaitBusApplication.db;

    /**
     * Rows the adapter shows. When the search box is empty this is the same list object as
     * AllScenicList; otherwise it is a new filtered list.
     */
    private ArrayList<ScenicDataItem> ScenicList;
    /**
     * Every scenic spot, loaded once in onCreate. Filtering reads it but never changes it.
     */
    private ArrayList<ScenicDataItem> AllScenicList;
    private ScenicAdapter adapter;
    private RecyclerView recyclerView;
    private EditText inputText;
    /**
     * The ordered selection. An entry's index is its visit order, used for marker icons, button
     * labels, the step bar and the saved sequence. Taps keep it at five entries or fewer.
     */
    private  ArrayList<ScenicDataItem> myChoise         = new ArrayList<>();
    /**
     * Rows stored for this travel when the screen opened. saveToDataBase compares the selection
     * against this snapshot, and nothing here reloads it after saving.
     */
    private  ArrayList<TravelScenicDataItem> travelScenicDataList;
    /**
     * True when the travel had no stored spots on entry; decides whether done opens the confirm
     * screen.
     */
    private Boolean isNewCreat;
    private Integer travel_id;



    private GoogleMap mMap;

    StepsView mStepsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibus_select_scenic_map);


        //start to check travel_id
        travel_id               = getIntent().getExtras().getInt("travel_id");

        Log.d("travelScenicDataList","travel_id :"+travel_id);
        // Stored rows for this travel. getInt returns 0 when the extras lack travel_id, so that
        // case queries travel 0.
        travelScenicDataList    = TravelScenicDataItem.getScenicsByID(db, travel_id);
        Log.d("travelScenicDataList","size :"+travelScenicDataList.size());


        // An empty stored list is what defines a new plan; a travel whose rows were all removed
        // earlier also counts as new here.
        if(travelScenicDataList.size()==0){
            isNewCreat          = true;
        }else{
            isNewCreat          = false;

        }

        // Keeps the keyboard closed on entry, even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_iBusTouristGuide));

        //four steps
        mStepsView      = (StepsView)findViewById(R.id.stepsView);

        //on change data
        inputText = (EditText)findViewById(R.id.inputText);
        // Refilters on every edit. afterTextChanged swaps ScenicList first and notifies second, so
        // the adapter recounts against the new list.
        TextWatcher filterTextWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                changeScenicData(s.toString());
                adapter.notifyDataSetChanged();


            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

        };
        inputText.addTextChangedListener(filterTextWatcher);

        //init recyclerView
        recyclerView            = (RecyclerView)findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager;
        layoutManager           = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no filter, so both fields point at the same list object.
        AllScenicList           = ScenicDataItem.getAllScenic(WaitBusApplication.db);
        ScenicList              = AllScenicList;
        adapter                 = new ScenicAdapter();
        recyclerView.setAdapter(adapter);
        // Any scroll state change closes the keyboard, so it does not cover the list while
        // browsing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.i(TAG, "-----------onScrollStateChanged-----------");
                Log.i(TAG, "newState: " + newState);
                closeKeyboard();
            }

        });

        // Draws the step bar once at position 0. The setStepViewCompleted call right after redraws
        // it for the current, still empty, selection.
        mStepsView.setBarColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                .setProgressColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_done))
                .setLabelColorIndicator(getApplication().getResources().getColor(R.color.window_background))
                .setProgressTextColor(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                .setCompletedPosition(0)
                .drawView();
        setStepViewCompleted();


        // getMapAsync calls onMapReady later. Until then mMap is null, so drawMarkers and the
        // camera move in onClick do nothing.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        // Preloads the selection in the order getScenicsByID returns, so indexes line up with the
        // stored sequences. The step bar is redrawn after each add, and the last redraw reflects
        // the full count. Markers for these spots are drawn in onMapReady.
        if(travelScenicDataList.size()!=0) {
            ScenicDataItem toAdd;
            for (TravelScenicDataItem item : travelScenicDataList) {
                toAdd = ScenicDataItem.getScenicByID(db, item.scenic_id);
                myChoise.add(toAdd);
                setStepViewCompleted();

            }
        }

    }//onCreate

    /**
     * Without a toolbar in the layout, the tinted back arrow and title go on whatever action bar
     * the theme supplies, if there is one.
     */
    protected void setupToolbarAndActionbar(String title)
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if(toolbar != null)
        {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }


        ActionBar ab = getSupportActionBar();
        if(ab != null)
        {
            Drawable nav_icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            nav_icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(nav_icon); //setUpIndicatorIcon

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.valueOf(title));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops repeated menu creation from adding the done item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.ibus_select_scenic, menu);
        Macro.changeTintColor(menu.findItem(R.id.done), ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();

        switch (menuId) {
            case R.id.done:
                // Done with nothing chosen only shows a toast and keeps the screen open.
                if(myChoise.size()==0) {
                    Toast.makeText(getApplication(), WaitBusApplication.resources.getString(R.string.iBus_selectScenic_have_no_Selected), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Saving runs before finish. A new plan goes on to the confirm screen with the
                    // same travel_id, while an edited plan just closes back to its caller.
                    saveToDataBase();
                    //to table confirm if new
                    if (isNewCreat) {
                        Intent intent               = new Intent(getApplication(), iBusTravelConfirm.class);
                        intent.putExtra("travel_id",travel_id);
                        startActivity(intent);
                    }
                    finish();
                }
                return true;
           // The back arrow closes without saving, so choices made on this screen are discarded.
           case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap                        = googleMap;
        //set the initial map here
        mapSetting(mMap);

        // Sets a 200 dp bottom padding converted to pixels, since densityDpi/160 is the dp scale:
        // at 480 dpi, 480*200/160 = 600 px. Integer math truncates. Bounds fitting and map
        // controls then stay above that band.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        int Adjust = densityDpi*200/160;
        mMap.setPadding(0,0,0,Adjust);

        // One-shot listener. On the first camera change it fits the fixed default bounds, not the
        // preloaded choices, then unregisters itself so later pans and the fits in onClick are not
        // overridden.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                           @Override
                                           public void onCameraChange(CameraPosition arg0) {
                                               mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(gmsBounds(), MapUtil.CAMERA_BOUNDS_PADDING));
                                               mMap.setOnCameraChangeListener(null);
                                           }
                                       }
        );

        // Now that the map exists, this draws the spots preloaded in onCreate or picked before the
        // map was ready.
        drawMarkers(myChoise);

    }



    /**
     * Marker icons follow selection order, numbered 1 to 5. Any entry past index 4 gets no marker,
     * which matches the cap of five choices. The map is cleared first, so markers for removed
     * choices disappear. Before the map is ready nothing is drawn; onMapReady draws the choices.
     */
    private void drawMarkers(@NonNull ArrayList<ScenicDataItem> data){
        if(mMap == null)
            return;
        mMap.clear();

        for(int i=0;i<data.size();i++){
            switch (i){
                case 0:
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.get(i).nlat, data.get(i).elong))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_plan_01_s)));
                    break;
                case 1:
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.get(i).nlat, data.get(i).elong))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_plan_02_s)));
                    break;      
                case 2:
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.get(i).nlat, data.get(i).elong))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_plan_03_s)));
                    break;      
                case 3:         
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.get(i).nlat, data.get(i).elong))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_plan_04_s)));
                    break;      
                case 4:     
                    mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(data.get(i).nlat, data.get(i).elong))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icn_plan_05_s)));
                    break;
            }
        }
    }

    /**
     * Turns on the zoom, compass, location-button and toolbar controls. Tilt and rotation are
     * turned off, so the view stays flat and cannot be turned by gestures.
     */
    private void mapSetting(GoogleMap mMap){
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);



        // map setting
        UiSettings mapSetting = mMap.getUiSettings();
        mapSetting.setZoomControlsEnabled(true);
        mapSetting.setCompassEnabled(true);
        mapSetting.setMyLocationButtonEnabled(true);
        mapSetting.setMapToolbarEnabled(true);
        mapSetting.setZoomGesturesEnabled(true);
        mapSetting.setScrollGesturesEnabled(true);
        mapSetting.setTiltGesturesEnabled(false);
        mapSetting.setRotateGesturesEnabled(false);


    }

    /**
     * Case-sensitive substring match on the name: "Lake" keeps "Old Lake Park" but not "old lake".
     * An empty query reuses AllScenicList itself rather than a copy. A match does not change
     * AllScenicList.
     */
    private void changeScenicData(CharSequence input){
        if(input.equals("")){
            ScenicList  = AllScenicList;
        }else{
            ArrayList<ScenicDataItem> newList     = new ArrayList<>();
            for(ScenicDataItem item:AllScenicList){
                if(item.name.contains(input)){
                    newList.add(item);
                }
            }
            ScenicList  = newList;
        }
    }

    /**
     * Returns the index of the first chosen spot with exactly this name, or -1. Selection identity
     * is by name, not id.
     */
    private int myChoiseCheckPosition(String name){
        Log.d("myChoiseCheckPosition",""+myChoise.size());
        for(int i=0;i<myChoise.size();i++){
            if(myChoise.get(i).name.equals(name))
                return i;
        }
        return -1;
    }

    /**
     * Also restyles the button as a side effect. A spot chosen at index 0 to 4 gets the selected
     * border and that position's label; for example, the second pick uses index 1 and the Scenic2
     * string. An unchosen spot gets the unselected border and the add label.
     */
    private String myChoiseGetPositionSeq(String name, TextView btn){
        Log.d("myChoiseCheckPosition",""+myChoise.size());
        for(int i=0;i<myChoise.size();i++){
            if(myChoise.get(i).name.equals(name)) {
                btn.setBackgroundResource(R.drawable.ibus_scenic_list_btn_select_boder);
                switch (i) {
                    case 0:
                        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_Scenic1);
                    case 1:
                        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_Scenic2);
                    case 2:
                        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_Scenic3);
                    case 3:
                        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_Scenic4);
                    case 4:
                        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_Scenic5);
                }
            }
        }
        btn.setBackgroundResource(R.drawable.ibus_scenic_list_btn_unselect_boder);
        return WaitBusApplication.resources.getString(R.string.iBus_selectScenic_addScenic);
    }

    /**
     * Later picks move up one place, so removing index 1 from [A,B,C] leaves [A,C] and C becomes
     * second. The remaining entries are copied into a new list object, and the adapter refresh
     * relabels every row with its new position.
     */
    private void myChoiseRemove(int position){
        ArrayList<ScenicDataItem> newList     = new ArrayList<>();
        myChoise.remove(position);
        Log.d("myChoiseRemove",""+myChoise.size());
        for(ScenicDataItem item:myChoise){
            newList.add(item);
            Log.d("myChoiseRemove",""+newList.size());
        }
        myChoise            = newList;
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds ScenicList, so each position refers to the currently filtered list, not to
     * AllScenicList.
     */
    public class ScenicAdapter extends RecyclerView.Adapter<ScenicAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView neme;
            public TextView description;
            public TextView btn;
            public ImageView image;

            /**
             * The row and its button share this handler. getAdapterPosition indexes ScenicList, so
             * the toggle acts on the filtered row that was tapped.
             */
            @Override
            public void onClick(View v) {

                gmsBounds();

                // Toggle: a spot already chosen is removed; otherwise it is appended while there
                // are fewer than five.
                int positonOnmyChoise       = myChoiseCheckPosition(ScenicList.get(getAdapterPosition()).name);
                if(positonOnmyChoise>=0) {
                    myChoiseRemove(positonOnmyChoise);
                }else{
                    if(myChoise.size()<5){
                        myChoise.add(ScenicList.get(getAdapterPosition()));

                    }else if(myChoise.size()>=5){
                        // A sixth pick only shows a toast and returns before any redraw, so the
                        // selection, labels and map stay unchanged.
                        Toast.makeText(getApplication(), WaitBusApplication.resources.getString(R.string.iBus_selectScenic_haveSelected_5), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Refreshes the row labels, the step bar and the markers, then fits the camera,
                // all from the updated selection.
                adapter.notifyDataSetChanged();
                setStepViewCompleted();
                drawMarkers(myChoise);
                // The camera fits all choices with 200 px padding. With none chosen, it falls back
                // to the fixed bounds. Before the map is ready onMapReady sets the camera.
                if(mMap != null)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(gmsBounds(myChoise), 200));
            }

            public ViewHolder(View v) {
                super(v);
                // The whole row is clickable as well as the button, and both go to the same
                // toggle.
                v.setOnClickListener(this);
                neme            = (TextView) v.findViewById(R.id.name);
                description     = (TextView) v.findViewById(R.id.description);
                btn             = (TextView) v.findViewById(R.id.addScenic); // add Scenic
                image           = (ImageView) v.findViewById(com.daimajia.easing.R.id.image); // 景點圖片

                btn.setOnClickListener(this);
            }


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ibus_select_scenic_map_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.neme.setText(ScenicList.get(position).name);
            String intro = ScenicList.get(position).intro;
            // Removes CRLF pairs and every space, so the description shows as one unbroken run of
            // text.
            holder.description.setText(intro.replaceAll("\r\n", "").replaceAll(" ",""));
            // Sets the button text and background from the spot's place in the selection.
            holder.btn.setText(myChoiseGetPositionSeq(ScenicList.get(position).name,holder.btn));

            // The default scenic image shows until the spot's icon image has loaded.
            Picasso.with(getApplication())
                    .load(ScenicList.get(position).icon_img)
                    .placeholder(R.drawable.ibus_scenic_default)
                    .into( holder.image);

        }

        @Override
        public int getItemCount() {
            return ScenicList.size();
        }

    }

    /**
     * Hides the soft keyboard for whichever view holds focus. With no focused view there is
     * nothing to hide, so it returns quietly.
     */
    public void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.d("CloseKey",view.toString());
        }
    }

    /**
     * Marks steps up to the last chosen spot, so three choices give completed position 2. With no
     * choices, position 0 is drawn with the not-done color as the progress color, so no step looks
     * done.
     */
    public void  setStepViewCompleted(){
        if(myChoise.size()>0) {
            mStepsView.setBarColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                    .setProgressColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_done))
                    .setLabelColorIndicator(getApplication().getResources().getColor(R.color.window_background))
                    .setProgressTextColor(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                    .setCompletedPosition(myChoise.size()-1)
                    .drawView();
        }else{
            mStepsView.setBarColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                    .setProgressColorIndicator(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                    .setLabelColorIndicator(getApplication().getResources().getColor(R.color.window_background))
                    .setProgressTextColor(getApplication().getResources().getColor(R.color.IBus_SEARCH_SCENIC_MAP_belt_not_done))
                    .setCompletedPosition(0)
                    .drawView();
        }


    }

    /**
     * Fixed default box made from two opposite corners. It is used for the first camera fit and
     * whenever nothing is chosen.
     */
    public LatLngBounds gmsBounds(){

        LatLngBounds.Builder builder    = LatLngBounds.builder();

        double north    = 23.226575;
        double south    = 22.797353;
        double west     = 120.927967;
        double east     = 121.167229;

        builder.include(new LatLng(north,west));
        builder.include(new LatLng(south,east));


        return builder.build();

    }

    /**
     * Smallest box containing every chosen spot. An empty list falls back to the fixed box,
     * because a builder with no points cannot build bounds.
     */
    public LatLngBounds gmsBounds( ArrayList<ScenicDataItem> Places){
        if(Places.size()==0){
            return gmsBounds();
        }else {

            LatLngBounds.Builder builder    = LatLngBounds.builder();
            for (ScenicDataItem place : Places) {
                builder.include(new LatLng(place.nlat, place.elong));
            }
            return builder.build();
        }
    }
    /**
     * Has two paths. When isModifyJudgment reports a change, every row for the travel is deleted
     * and the whole selection is reinserted. Otherwise only picks beyond the stored count are
     * appended. Example: stored [A,B] and chosen [A,B,C] inserts only C, with sequence 2.
     */
    private void saveToDataBase(){
        int i;
        TravelScenicData TSitem;
        if(isModifyJudgment()){
            //delete first
            TravelScenicDataItem.deleteByTravel_id(db,travel_id);
            //new all

            for(i=0;i<myChoise.size();i++){
                // The sequence is the selection index, so the saved order matches the marker
                // numbers.
                TSitem      = new TravelScenicData(travel_id,myChoise.get(i).id,i,"",0,null,null);
                TravelScenicDataItem.insert(db,TSitem);
            }

        }else{
            // Starting at the stored count skips the prefix that is already saved unchanged.
            for(i=travelScenicDataList.size();i<myChoise.size();i++){
                TSitem      = new TravelScenicData(travel_id,myChoise.get(i).id,i,"",0,null,null);
                TravelScenicDataItem.insert(db,TSitem);
            }
        }


    }

    /**
     * Reports a change unless the stored rows are an exact prefix of the selection. That means a
     * change when there are no stored rows, when there are more stored rows than choices, or when
     * any stored scenic_id differs from the choice at the same index. Example: stored [A,B] with
     * chosen [B,A] gives true, and with chosen [A,B,C] gives false.
     */
    private Boolean isModifyJudgment(){

        if(travelScenicDataList.size()==0 || travelScenicDataList.size()>myChoise.size()){
            return true;
        }else{
            Boolean modify=false;
            for(int i=0;i<travelScenicDataList.size();i++){
                // Index i is valid in myChoise because the size check above ensures the selection
                // has at least as many entries as the stored rows.
                if(!travelScenicDataList.get(i).scenic_id.equals(myChoise.get(i).id)){
                    modify=true;
                }
            }
            return modify;
        }
    }


    }
