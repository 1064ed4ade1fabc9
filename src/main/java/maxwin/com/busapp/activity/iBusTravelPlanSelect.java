/*
 * Shows alternative transit routes between two points for one scenic stop of a trip and lets the
 * user save one of them as that stop's plan. onCreate reads the endpoints, the date, the ids and
 * the previously saved route from the intent, then getPlanNSet runs an async request. When it
 * finishes, the fetched routes are placed after the saved route in allRouteData, so index 0 holds
 * the saved route. The inner adapter draws each route as a header row (time, hint, select and map
 * buttons) above its start, step and end rows, and expands only the row at openPoistion with a
 * height animation. Choosing a route writes it through TravelScenicDataItem and moves the tick to
 * that row.
 */
package maxwin.com.busapp.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.DirectionMapsActivity;
import drateza.com.busapp.activity.DirectionView;

public class iBusTravelPlanSelect extends AppCompatActivity {

    private RecyclerView recyclerView;

    /**
     * openPoistion is the row allowed to expand, and selecedPoistion is the row showing the tick.
     * Both start at int's default of 0, so once data arrives the saved route at index 0 is
     * expanded and ticked until the user picks another row.
     */
    private int openPoistion;
    private int selecedPoistion;
    /**
     * Comes from the originalRoute extra and is always inserted as the first list entry, ahead of
     * the fetched routes.
     */
    private RouteData originalRouteData;

    private List<RouteData> routeData;
    private iBusAdapter_Extendable adapter_Extendable;
    private SQLiteDatabase db = WaitBusApplication.db;
    private Integer travel_id;
    private Integer senics_id;

    String name_f;
    String lan_f;
    String lon_f;
    String name_t;
    String lan_t;
    String lon_t;
    String goDate;

    /**
     * The same list object is handed to the adapter in processFinish, so select indexes the rows
     * exactly as the adapter shows them.
     */
    private List<RouteData> allRouteData = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ibus_travel_plan_select);
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_iBusTouristGuide));

        recyclerView = (RecyclerView) findViewById(R.id.list);
        Bundle b = getIntent().getExtras();

        // The extras bundle is read without a null check, so this screen must be started with
        // these string extras.
        name_f =b.getString("name_f");
        lan_f =b.getString("lan_f");
        lon_f =b.getString("lon_f");
        name_t =b.getString("name_t");
        lan_t =b.getString("lan_t");
        lon_t =b.getString("lon_t");
        goDate =b.getString("goDate");

        // The adapter starts empty; setRoutes still builds a one-entry flag list for the empty
        // case.
        adapter_Extendable= new iBusAdapter_Extendable(this, new ArrayList<RouteData>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter_Extendable);

        originalRouteData=(RouteData) getIntent().getSerializableExtra("originalRoute");
        // getInt gives 0 when the key is absent, and that 0 is then used as the id in the database
        // lookup in select.
        travel_id = b.getInt("travel_id");
        senics_id = b.getInt("senics_id");

        getPlanNSet();
    }

    /**
     * The title colour and the background are both set from the same tint, and the gradient is
     * added on top afterwards; the back arrow is recoloured with SRC_ATOP so only its opaque
     * pixels take the tint.
     */
    protected void setupToolbarAndActionbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT) );
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable backIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            backIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(String.valueOf(title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home (up) arrow simply closes this activity and returns to the caller.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getPlanNSet(){
        // The callback rebuilds allRouteData from scratch: clear it, put the saved route first,
        // then append the fetched ones. For example, 3 fetched routes give 4 rows, with the saved
        // route at index 0. setRoutes then resets every expand flag to false.
        getPlanAsyncTask task = new getPlanAsyncTask(new getPlanAsyncTask.AsyncResponse() {
            @Override
            public void processFinish(List<RouteData> list) {
                allRouteData.clear();
                allRouteData.add(originalRouteData);
                for(RouteData route:list){
                    allRouteData.add(route);
                }
                adapter_Extendable.setRoutes(allRouteData);
                adapter_Extendable.notifyDataSetChanged();
            }
        },name_f,lan_f,lon_f,name_t,lan_t,lon_t,goDate);

        // execute only starts the request; the list stays empty until processFinish runs.
        task.execute();
    }

    /**
     * The chosen index becomes both the ticked row and the open row before redrawing. The scenic
     * row for this trip and stop is then loaded, its plan is set to the route at that index, and
     * it is persisted with updatePlan.
     */
    private void select(int index){
        selecedPoistion = index;
        openPoistion = index;
        adapter_Extendable.notifyDataSetChanged();
        TravelScenicDataItem scenic =  TravelScenicDataItem.getScenicsByID(db,travel_id,senics_id);
        scenic.plan=allRouteData.get(index);
        scenic.updatePlan(db);
    }

    public class iBusAdapter_Extendable extends RecyclerView.Adapter<iBusAdapter_Extendable.ViewHolder> {
        @Nullable private List<RouteData> routes;
        /**
         * One flag per route that records whether the row is currently drawn expanded, kept
         * parallel to routes by setRoutes.
         */
        @Nullable ArrayList<Boolean> isExpandList ;
        Context context;

        public iBusAdapter_Extendable(Context context, @Nullable List<RouteData> routes) {
            this.context = context;
            setRoutes(routes);
        }

        /**
         * Builds one false flag per route, for example 4 routes give four false flags; an empty
         * list still gets a single flag.
         */
        public void setRoutes(@Nullable List<RouteData> routes) {
            this.routes = routes;
            if (routes.size() != 0) {
                isExpandList = new ArrayList<>();
                for (int i = 0; i < routes.size(); i++) {
                    isExpandList.add(false);
                }
            }else{
                isExpandList = new ArrayList<>();
                for (int i = 0; i < 1; i++) {
                    isExpandList.add(false);
                }
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.direction_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.setData(routes.get(position), context,position);
            // Every bind resets the row to 130 px, so recycled holders start collapsed before the
            // expand check runs.
            holder.layout.getLayoutParams().height = 130;

            // Only the open row can expand. If its flag is false, it is set true and the row
            // animates open. If the flag is already true, for example when the user taps the open
            // row again and every row is rebound, the flag is cleared and the row stays at 130 px,
            // so the row collapses. Every other row has its flag cleared.
            if(openPoistion == position){
                if (!isExpandList.get(position)) {
                    //展開
                    isExpandList.set(position, true);

                    // Exact list width with an unbounded height, so the measured height holds every
                    // step and the end point even when that is taller than the RecyclerView.
                    holder.layout.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY)
                            , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int densityDpi = dm.densityDpi;
                    // densityDpi*20/160 converts 20 dp to pixels as extra room below the content.
                    // At 480 dpi that is 60 px, so a measured height of 900 animates to 960.
                    int set_height = holder.layout.getMeasuredHeight()+(densityDpi*20/160);

                    final LinearLayout layout = holder.layout;
                    // The animation starts at the collapsed 130 px; each frame writes the new
                    // height into the layout params and calls requestLayout so the row grows over
                    // 400 ms.
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(130, set_height);
                    valueAnimator.setDuration(400);

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            layout.getLayoutParams().height = value.intValue();
                            layout.requestLayout();
                        }

                    });

                    valueAnimator.start();
                } else {
                    //close
                    isExpandList.set(position, false);
                }
            }
            else{
                isExpandList.set(position, false);
            }



            // A tap marks this bind-time position as open and rebinds all rows, which lets the
            // expand logic above open it, or close it if it was already open.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPoistion=position;
                    adapter_Extendable.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout;

            public ViewHolder(View v) {
                super(v);
                layout = (LinearLayout) v.findViewById(R.id.layout);
                // The background colour is set once per holder, because setData only replaces the
                // children.
                layout.setBackgroundColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_CELL_BACKGROUND) );
            }

            public void setData(RouteData route, Context context,int position) {
                //clear data.
                layout.removeAllViews();
                // The call order sets the vertical order of the row: header, start point, one row
                // per step, end point.
                setTimeDescription(route, layout, context,position);
                setStartLocation(route, layout, context);
                setSteps(route.steps(), layout, context);
                setEndLocation(route, layout, context);

            }

            private void setTimeDescription(RouteData route, LinearLayout layout, Context context,final int position) {
                LinearLayout timeLayout = new LinearLayout(context);
                // The header is 130 px tall, the same as the collapsed row height, so a collapsed
                // row shows only this header.
                timeLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 130));
                timeLayout.setOrientation(LinearLayout.HORIZONTAL);
                timeLayout.setBackgroundColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_BACKGROUND) );

                TextView timeView = new TextView(context);
                // The weights 0.65, 0.15, 0.10 and 0.10 add up to 1.0, so the time text, hint,
                // select button and map button split the full width.
                timeView.setLayoutParams(new LinearLayout.LayoutParams(0, RecyclerView.LayoutParams.MATCH_PARENT,0.65F));
                timeView.setGravity(Gravity.CENTER_VERTICAL);
                timeView.setTextSize(13.0f);
                timeView.setPadding(16, 12, 16, 8);
                timeView.setTextColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_TEXT) );
                timeView.setText(route.travelTimeDescription());

                TextView select_hint = new TextView(context);
                select_hint.setLayoutParams(new LinearLayout.LayoutParams(0, RecyclerView.LayoutParams.MATCH_PARENT,0.15F));
                select_hint.setGravity(Gravity.CENTER_VERTICAL);
                select_hint.setTextSize(10.0f);
                select_hint.setPadding(16, 12, 16, 8);
                select_hint.setTextColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_TEXT) );
                select_hint.setText("上次儲存");

                ImageButton mapButton = new ImageButton(context);
                mapButton.setImageResource(R.drawable.icon_map);
                // A fully transparent background, so only the icon shows.
                mapButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
                mapButton.setLayoutParams(new LinearLayout.LayoutParams(0, RecyclerView.LayoutParams.MATCH_PARENT,0.10F));

                mapButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        //go activity
                        Intent intent = new Intent(getApplication(), DirectionMapsActivity.class);
                        // The map screen receives the route at the position captured when the row
                        // was bound.
                        intent.putExtra("route",routes.get(position));
                        startActivity(intent);
                    }
                });

                ImageButton selectButton = new ImageButton(context);
                selectButton.setBackgroundResource(R.drawable.ibus_plan_select_tick_border);
                selectButton.setLayoutParams(new LinearLayout.LayoutParams(0, RecyclerView.LayoutParams.MATCH_PARENT,0.10F));

                selectButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                       // Unlike the map button, this reads the holder's adapter position at click
                       // time.
                       select(getAdapterPosition());
                    }
                });

                timeLayout.addView(timeView);
                timeLayout.addView(select_hint);
                // Only the selected row gets the tick image; the others show just the bordered
                // background.
                if(selecedPoistion==getAdapterPosition()) {
                    selectButton.setImageResource(R.drawable.icon_tick);
                }
                // The hint appears only on row 0, which holds the saved route; INVISIBLE still
                // keeps its space, so the buttons line up across all rows.
                if(getAdapterPosition()==0){
                    select_hint.setVisibility(View.VISIBLE);
                }
                else{
                    select_hint.setVisibility(View.INVISIBLE);
                }
                // The select button is added before the map button, so the tick sits left of the
                // map icon.
                timeLayout.addView(selectButton);
                timeLayout.addView(mapButton);
                layout.addView(timeLayout);
            }

            private void setStartLocation(RouteData route, LinearLayout layout, Context context) {
                // The start row shows the route's start address with the start marker and the
                // start-point text colour.
                DirectionView startLocationView = new DirectionView(context);
                startLocationView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                startLocationView.setLocationDescription(route.start_address());
                startLocationView.directionVehicle.setImageDrawable(Macro.getImage(getApplication(), R.drawable.marker_s_big));
                startLocationView.directionDescription.setTextColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_TEXT));
                startLocationView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);
                layout.addView(startLocationView);
            }

            private void setSteps(List<StepData> stepList, LinearLayout layout, Context context) {
                // Each step of the route gets its own DirectionView, filled by setData and
                // separated by the line background.
                for (StepData step : stepList) {
                    DirectionView stepView = new DirectionView(context);
                    stepView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    stepView.setData(step);
                    stepView.directionDescription.setTextColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.MENU_CELL_TEXT));
                    stepView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);
                    layout.addView(stepView);
                }
            }

            private void setEndLocation(RouteData route, LinearLayout layout, Context context) {
                // The end row uses the end marker and a solid end-point background instead of the
                // line shape used by the rows above it.
                DirectionView endLocationView = new DirectionView(context);
                endLocationView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                endLocationView.setLocationDescription(route.end_address());
                endLocationView.directionVehicle.setImageDrawable(Macro.getImage(getApplication(), R.drawable.marker_e_big));
                endLocationView.directionDescription.setTextColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_TEXT));
                endLocationView.setBackgroundColor(ViewUtil.getColor(getApplication().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_BACKGROUND) );
                layout.addView(endLocationView);
            }
        }
    }
}
