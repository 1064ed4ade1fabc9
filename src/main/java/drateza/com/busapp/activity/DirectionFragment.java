/*
 * Lets the user type an origin and a destination with Google place autocompletion, sends both
 * texts as a search message to a background handler thread, and shows routes as cards in a
 * RecyclerView. onCreateView inflates the layout, findViews binds the widgets, and setups then
 * builds the Places client, the handler thread, the list adapter and the click listeners. The
 * Places client is connected in onStart and disconnected in onStop. Both adapters build a route
 * card the same way: a time header, the start, each step, then the end. The extendable adapter
 * also grows a tapped card with an animation, driven by the shared selectedPoistion field. A swap
 * button exchanges the two text fields together with their stored StopLocations.
 */
package drateza.com.busapp.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.maxwin.itravel_pd.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_maxwin.StopLocation;
import maxwin.com.busapp.Network.direction_protocol.RouteData;
import maxwin.com.busapp.Network.direction_protocol.StepData;
import maxwin.com.busapp.activity.NavFragment;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

public class DirectionFragment extends NavFragment {
    /**
     * Southwest and northeast corners of a bounding box, passed to the Google autocomplete adapter
     * as its bounds.
     */
    private static final LatLngBounds BOUNDS_TAIWAN = new LatLngBounds(new LatLng(21.715956, 119.419628), new LatLng(25.37116, 122.138744));
    private static final String TAG = "DirectionFragment";

    /**
     * Shared by both text fields, so clickGoogleDirectionItem can read a prediction by index
     * whichever field was tapped.
     */
    private PlaceAutocompleteAdapter googleAdapter;
    private MaxwinPlaceAutocompleteAdapter maxwinAdapter;
    private ClearableAutoCompleteTextView directionFrom;
    private ClearableAutoCompleteTextView directionTo;
    /**
     * May be null; swapTextAsyncTask swaps these together with the field texts so each stays
     * paired with its field.
     */
    @Nullable StopLocation fromLocation;
    @Nullable StopLocation toLocation;
    RecyclerView recyclerView;
    LinearLayout plzKeyin;
    ImageButton directionSearch,swapBtn;
    GoogleApiClient mGoogleApiClient;
    /**
     * Receives NEW_TASK search messages from the search button.
     */
    DirectionHandlerThread directionHandlerThread;
    DirectionAdapter adapter;
    DirectionAdapter_Extendable adapter_Extendable;
    Location lastLocation = null;
    /**
     * Adapter position of the tapped route card; the extendable adapter expands only the row whose
     * position equals it.
     */
    int selectedPoistion;
    AVLoadingIndicatorView avi;
    TextView tip;

    /**
     * Builds a filter that limits autocomplete predictions to geocoding results.
     */
    private static AutocompleteFilter getFilter() {
        return new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_GEOCODE).build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The client is built in setups during onCreateView, which runs before onStart, so it
        // exists here; each start connects and the matching stop disconnects.
        mGoogleApiClient.connect();
    }
    @Override
    public void onStop() {
        // Disconnects before the superclass stop, the reverse order of onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.direction_fragment, container, false);
        // findViews must run first, because setups attaches adapters and listeners to the views it
        // binds.
        findViews(root);
        setups();
        return root;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        plzKeyin = (LinearLayout)rootView.findViewById(R.id.plzKeyin);
        directionFrom = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.directionFrom);
        directionTo = (ClearableAutoCompleteTextView) rootView.findViewById(R.id.directionTo);
        directionSearch = (ImageButton) rootView.findViewById(R.id.directionSearch);
        swapBtn = (ImageButton) rootView.findViewById(R.id.swap);
        avi = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        tip = (TextView)rootView.findViewById(R.id.tip);
    }

    /**
     * Empties both fields; the null checks let this be called before onCreateView has bound them.
     */
    public void clearDirectionText() {
        if(directionFrom != null) {
            directionFrom.setText("");
        }
        if(directionTo != null) {
            directionTo.setText("");
        }
    }

    /**
     * Called once for each view creation from onCreateView, after the views are bound.
     */
    private void setups() {
        //自動完成需要GoogleApiClient類別。
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Places.GEO_DATA_API)
                .build();
        // Obtains a handler thread tied to this fragment; search requests are sent to it as
        // messages.
        directionHandlerThread = DirectionHandlerThread.getStartedDirectionHandlerThread(this);
        //初始路線規劃結果清單
        adapter = new DirectionAdapter(getActivity(), new ArrayList<RouteData>());
        LinearLayoutManager layoutManager = new LinearLayoutManager (getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        //Set up autocomplete adapter
        googleAdapter = new PlaceAutocompleteAdapter(getActivity().getApplicationContext(), mGoogleApiClient,
                BOUNDS_TAIWAN, null, this);
        // Both fields share one adapter, so a tapped index in either one refers to the same
        // prediction list.
        directionFrom.setAdapter(googleAdapter);
        directionTo.setAdapter(googleAdapter);
        directionFrom.setOnItemClickListener(fromAutocompleteClickListener);
        directionTo.setOnItemClickListener(toAutocompleteClickListener);

        // The swap runs through an AsyncTask whose onPostExecute does the exchange on the UI
        // thread after an empty background step.
        swapBtn.setOnClickListener(v -> new swapTextAsyncTask().execute());
        directionSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 999999 matches no adapter position, so results from a new search start with
                // every card collapsed.
                selectedPoistion = 999999;
                getNav().closeKeyboard();
                Bundle bundle = new Bundle();
                // The raw field text is sent even when a field is empty; the StopLocations held in
                // fromLocation and toLocation are not added to the bundle.
                bundle.putString("from", directionFrom.getText().toString());
                bundle.putString("to", directionTo.getText().toString());
                // The bundle keys "from" and "to" carry the raw text of the two fields; message
                // what = NEW_TASK marks a search request.
                Message msg = new Message();
                msg.what = DirectionHandlerThread.NEW_TASK;
                msg.setData(bundle);
                directionHandlerThread.lazyHandler().sendMessage(msg);
            }
        });

    }

    /**
     * Both listeners do the same work: each resolves the tapped prediction and then hides the
     * keyboard.
     */
    private AdapterView.OnItemClickListener fromAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            clickGoogleDirectionItem(i);
            getNav().closeKeyboard();
        }
    };
    private AdapterView.OnItemClickListener toAutocompleteClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            clickGoogleDirectionItem(i);
            getNav().closeKeyboard();
        }
    };

    /**
     * Reads the prediction at index i from the shared Google adapter and requests its place
     * details by place id; the result arrives asynchronously in mUpdatePlaceDetailsCallback.
     */
    void clickGoogleDirectionItem(int i) {
        final AutocompletePrediction item = googleAdapter.getItem(i);
        final String placeId = item.getPlaceId();
        final CharSequence primaryText = item.getPrimaryText(null);
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(mGoogleApiClient,placeId);
        placeResult.setResultCallback(mUpdatePlaceDetailsCallback);
    }

    /**
     * Callback for results from a Places Geo Data API query; releases the returned buffer.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback= new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // The buffer is released on both the failure and the success path, because a
            // PlaceBuffer holds its data until it is released.
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            places.release();
        }
    };
    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5, so the int cast
     * rounds to the nearest value: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
     */
    int pixel(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Builds each RouteData into a fully shown card and opens DirectionMapsActivity when a card is
     * tapped; the routes list must be set before the RecyclerView asks for a count.
     */
    public class DirectionAdapter extends RecyclerView.Adapter<DirectionAdapter.ViewHolder> {
        @Nullable private List<RouteData> routes;
        Context context;

        public DirectionAdapter(Context context, @Nullable List<RouteData> routes) {
            this.context = context;
            setRoutes(routes);
        }

        /**
         * Stores the list as given without calling notifyDataSetChanged, so the list only redraws
         * once the caller notifies.
         */
        public void setRoutes(@Nullable List<RouteData> routes) {
            this.routes = routes;
        }

        /**
         * 怎么显示每一行的routes
         * */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same item layout; its content is added into it at bind time.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.direction_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            holder.setData(routes.get(position), context, position);
            // A fresh listener is set on each bind so that it captures this row's position; the
            // route goes into the intent under the key "route".
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), DirectionMapsActivity.class);
                    i.putExtra("route", routes.get(position));
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layout;

            public ViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout)itemView.findViewById(R.id.layout);
                layout.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_CELL_BACKGROUND));
            }

            public void setData(RouteData data, Context context, int position) {
                // Rows are recycled, so the old child views are removed before rebuilding; the
                // calls below fill the card from top to bottom: time, start, each step, end.
                layout.removeAllViews();
                setTimeDescription(data, layout, context, position);
                setStartLocation(data, layout, context);
                setSteps(data.steps(), layout, context);
                setEndLocation(data, layout, context);
            }

            /**
             * Adds a full-width horizontal strip holding the route's travel time text.
             */
            private void setTimeDescription(RouteData data, LinearLayout layout, Context context, final int position) {
                LinearLayout timeLayout = new LinearLayout (context);
                LinearLayout.LayoutParams timeLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                timeLayout.setOrientation(LinearLayout.HORIZONTAL);
                timeLayoutParams.gravity = Gravity.CENTER;
                timeLayout.setLayoutParams(timeLayoutParams);
                timeLayout.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_BACKGROUND));
                TextView timeView = new TextView(context);
                // Width 0 with weight 8 lets the text take the strip's free width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 8.0f;
                timeView.setLayoutParams(lp);
                timeView.setTextSize(18);
                // These padding values are raw pixels, not dp.
                timeView.setPadding(16, 12, 16, 8);
                timeView.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_TEXT));
                timeView.setText(data.travelTimeDescription());
                timeLayout.addView(timeView);
                layout.addView(timeLayout);
            }

            /**
             * Start row: the start address with the start marker icon and start text colour.
             */
            private void setStartLocation(RouteData data, LinearLayout layout, Context context) {
                DirectionView startView = new DirectionView(context);
                startView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                startView.setLocationDescription(data.start_address());
                startView.directionVehicle.setImageDrawable(Macro.getImage(getActivity(), R.drawable.marker_s_big));
                startView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_TEXT));
                startView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);
                layout.addView(startView);
            }

            /**
             * Adds one DirectionView per step, in list order; an empty list leaves only the start
             * and end rows.
             */
            private void setSteps(List<StepData> steps, LinearLayout layout, Context context) {
                for(StepData stepData : steps) {
                    DirectionView directionView = new DirectionView(context);
                    directionView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    directionView.setData(stepData);
                    directionView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.MENU_CELL_TEXT));
                    directionView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);

                    layout.addView(directionView);
                }
            }

            /**
             * The end row uses a solid background colour instead of the line shape used by the
             * rows above it.
             */
            private void setEndLocation(RouteData data, LinearLayout layout, Context context) {
                DirectionView endView = new DirectionView(context);
                endView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                endView.setLocationDescription(data.end_address());
                endView.directionVehicle.setImageDrawable(Macro.getImage(getActivity(), R.drawable.marker_e_big));
                endView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_TEXT));
                endView.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_BACKGROUND));
                layout.addView(endView);
            }
        }
    }
    /**
     * Uses the same card content as DirectionAdapter, but each row is clipped to 130 px so only
     * the time header shows, and the header has a map button. Tapping a row stores its position in
     * selectedPoistion and rebinds all rows, which expands that one.
     */
    public class DirectionAdapter_Extendable extends RecyclerView.Adapter<DirectionAdapter_Extendable.ViewHolder> {
        @Nullable private List<RouteData> routes;
        /**
         * One flag per route, recording whether that row is currently expanded.
         */
        @Nullable ArrayList<Boolean> isExpandList;
        Context context;

        public DirectionAdapter_Extendable(Context context, @Nullable List<RouteData> routes) {
            this.context = context;
            setRoutes(routes);
        }

        /**
         * Resets every flag to collapsed, one flag per route: 3 routes give [false, false, false].
         * An empty list still gets a single flag, [false].
         */
        public void setRoutes(@Nullable List<RouteData> routes) {
            this.routes = routes;
            if(routes.size()!=0) {
                isExpandList = new ArrayList<>();
                for (int i = 0; i < routes.size(); i++) {
                    isExpandList.add(false);
                }
            } else { //沒有直接顯示數據
                isExpandList = new ArrayList<>();
                for (int i = 0; i < 1; i++) {
                    isExpandList.add(false);
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.direction_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.setData(routes.get(position), context, position);
            // Every bind first clips the row to 130 px, so only the selected row can end up
            // taller.
            holder.layout.getLayoutParams().height = 130;
            // A second tap on the same row toggles it: the first bind finds the flag false and
            // expands; the next finds it true, clears it and leaves the row clipped.
            if(selectedPoistion==position){
                if(!isExpandList.get(position)){
                    isExpandList.set(position, true);
                    // Measures the row at the list's exact width, with height at most the list's
                    // height, so getMeasuredHeight gives the content height.
                    holder.layout.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.AT_MOST));
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int dpi = metrics.densityDpi;
                    // Target height is 140 dp in pixels plus the measured content: at 480 dpi, 480
                    // * 140 = 67200, and 67200 / 160 = 420; with 600 px of content the row grows
                    // to 1020.
                    int height = dpi * 140 / 160 + holder.layout.getMeasuredHeight();
                    final LinearLayout fLayout = holder.layout;
                    // Animates the height from the 130 px clip to the target over 400 ms, applying
                    // each value and requesting layout on every frame.
                    final ValueAnimator animator = ValueAnimator.ofInt(130, height);
                    animator.setDuration(400);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Integer value = (Integer) animation.getAnimatedValue();
                            fLayout.getLayoutParams().height = value;
                            fLayout.requestLayout();
                        }
                    });
                    animator.start();
                } else {
                    isExpandList.set(position, false);
                }
            } else{
                // Every other row is marked collapsed, so at most the selected row's flag is true.
                isExpandList.set(position, false);
            }

            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // notifyDataSetChanged rebinds all rows, so onBindViewHolder clips the others
                    // and expands or collapses this one.
                    selectedPoistion = position;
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

            public ViewHolder(View itemView) {
                super(itemView);
                layout = (LinearLayout)itemView.findViewById(R.id.layout);
                layout.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_CELL_BACKGROUND));
            }

            public void setData(RouteData data, Context context, final int position) {
                layout.removeAllViews();
                setTimeDescription(data, layout, context, position);
                setStartLocation(data, layout, context);
                setSteps(data.steps(), layout, context);
                setEndLocation(data, layout, context);
            }

            private void setTimeDescription(RouteData data, LinearLayout layout, Context context, final int position) {
                LinearLayout timeLayout = new LinearLayout (context);
                // The header is fixed at 130 px to match the clipped row height, so a collapsed
                // row shows exactly the header.
                timeLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 130));
                timeLayout.setOrientation(LinearLayout.HORIZONTAL);
                timeLayout.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_BACKGROUND));
                TextView timeView = new TextView(context);
                // Through the weights, the text takes 80% of the header width and the map button
                // the other 20%.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);
                timeView.setLayoutParams(lp);
                timeView.setGravity(Gravity.CENTER_VERTICAL);
                timeView.setTextSize(14);
                timeView.setPadding(16, 12, 16, 8);
                timeView.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_TIMEVIEW_TEXT));
                timeView.setText(data.travelTimeDescription());
                ImageButton imageButton = new ImageButton(context);
                imageButton.setImageResource(R.drawable.icon_map);
                // A fully transparent background leaves only the icon visible.
                imageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
                LinearLayout.LayoutParams lp_imageButton = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
                imageButton.setLayoutParams(lp_imageButton);
                // In this adapter the map button, not the row, opens DirectionMapsActivity with
                // this route; a row tap only expands it.
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(getActivity(), DirectionMapsActivity.class);
                        i.putExtra("route", routes.get(position));
                        startActivity(i);
                    }
                });
                timeLayout.addView(timeView);
                timeLayout.addView(imageButton);
                layout.addView(timeLayout);
            }

            private void setStartLocation(RouteData data, LinearLayout layout, Context context) {
                DirectionView startView = new DirectionView(context);
                startView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                startView.setLocationDescription(data.start_address());
                startView.directionVehicle.setImageDrawable(Macro.getImage(getActivity(), R.drawable.marker_s_big));
                startView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_STARTPOINT_TEXT));
                startView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);
                layout.addView(startView);
            }

            private void setSteps(List<StepData> steps, LinearLayout layout, Context context) {
                for(StepData stepData : steps) {
                    DirectionView directionView = new DirectionView(context);
                    directionView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    directionView.setData(stepData);
                    directionView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.MENU_CELL_TEXT));
                    directionView.setBackgroundResource(R.drawable.direction_fragment_list_line_shape);

                    layout.addView(directionView);
                }
            }

            private void setEndLocation(RouteData data, LinearLayout layout, Context context) {
                DirectionView endView = new DirectionView(context);
                endView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                endView.setLocationDescription(data.end_address());
                endView.directionVehicle.setImageDrawable(Macro.getImage(getActivity(), R.drawable.marker_e_big));
                endView.directionDescription.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_TEXT));
                endView.setBackgroundColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.DIRECTIONMAP_ENDPOINT_BACKGROUND));
                layout.addView(endView);
            }
        }
    }
    /**
     * Swaps origin and destination; all of the work happens in onPostExecute on the UI thread.
     */
    class swapTextAsyncTask extends AsyncTask<String, Integer, Integer> {
        /* doInBackground以外に関しては、UIスレッド内で実行されるため、メインスレッドをブロックする処理を記述してはいけない*/

        //バックグラウンド処理の前に呼び出される(UIスレッドで処理)
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        //バックグラウンド処理(非同期で行いたい処理を書く)！！この中UIスレッドが処理できない！！
        @Override
        protected Integer doInBackground(String... params) {
            // Nothing runs in the background; returning null just moves on to onPostExecute.
            return null;
        }
        //バックグラウンド処理終了後に呼び出される(UIスレッドで処理)
        @Override
        protected void onPostExecute(Integer msg) {
            super.onPostExecute(msg);
            // The origin text is copied to a String first, because setText on directionFrom would
            // replace the text before it could be read back.
            String s1 = directionFrom.getText().toString();
            directionFrom.setText(directionTo.getText());
            directionTo.setText(s1);
            // The stored locations are swapped as well, so each stays with its text field.
            StopLocation fl = fromLocation;
            fromLocation = toLocation;
            toLocation = fl;
        }
        // バックグラウンド処理 含 UIスレッド処理（進捗の表示）
        @Override
        protected void onProgressUpdate(Integer... msg) {
            super.onProgressUpdate(msg);
        }
    }
}
