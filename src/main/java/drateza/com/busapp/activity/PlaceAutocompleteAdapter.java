package drateza.com.busapp.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.maxwin.itravel_pd.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import maxwin.com.busapp.util.ViewUtil;


/**
 * An adapter for a list of autocomplete predictions provided by the Google Places API for
 * Android.
 */

public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {


    private static final String TAG = "PlaceAutocompleteAdapter";
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Current results returned by this adapter.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    /**
     * Handles autocomplete requests.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * The bounds used for Places Geo Data autocomplete API requests.
     */
    private LatLngBounds mBounds;

    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    private AutocompleteFilter mPlaceFilter;

    DirectionFragment directionFragment;
    private boolean isFrom;

    ListView listView;
    /**
     * Rows come from mResultList, not from ArrayAdapter's own list, which stays empty. This is why
     * getCount and getItem are overridden. The item layout must contain both android.R.id.text1
     * and android.R.id.text2.
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter, DirectionFragment directionFragment) {
        super(context, R.layout.place_auto_complete_item, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        this.directionFragment=directionFragment;
        isFrom=isFrom;
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Returns 0 before the first filter run and whenever the last query returned null, so an empty
     * or failed query shows no rows.
     */
    @Override
    public int getCount() {
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // Valid only for positions below getCount(); mResultList is replaced by each filter run.
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The scroll listener is wrapped only once per ListView. Without the parent!=listView
        // check, every getView call would wrap the already-wrapped listener again, nesting
        // wrappers.
        if(parent!=null && parent!=listView && parent instanceof ListView)
        {
            try {
                listView = (ListView) parent;
                // 取得原本的捲動監聽器，包裝後再設回去
                Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
                f.setAccessible(true);
                final AbsListView.OnScrollListener oldListener = (AbsListView.OnScrollListener) f.get(parent);
                AbsListView.OnScrollListener listener=new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        // The previous listener is called first so its behaviour is kept; then any
                        // scroll state change closes the keyboard.
                        oldListener.onScrollStateChanged(absListView,scrollState);
                        //關閉鍵盤
                        directionFragment.getNav().closeKeyboard();
                        Log.d("CloseKey","auto scroll");
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        oldListener.onScroll(absListView,firstVisibleItem,visibleItemCount,totalItemCount);
                    }
                };
                listView.setOnScrollListener(listener);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // ArrayAdapter inflates or recycles the row and fills text1 from getItem(position). Both
        // text fields are then overwritten below.
        View view = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView textView1 = (TextView)view.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) view.findViewById(android.R.id.text2);

        // STYLE_BOLD is applied to the parts of the text that match the typed query.
        textView1.setText(item.getPrimaryText(STYLE_BOLD));
        textView2.setText(item.getSecondaryText(STYLE_BOLD));

        // set Background
        view.setBackgroundColor(ViewUtil.getColor(getContext(),R.color.AUTO_COMPLETE_BACKGROUND));

        // set Text Color
        textView1.setTextColor(ViewUtil.getColor(getContext(),R.color.AUTO_COMPLETE_TEXT));
        textView2.setTextColor(ViewUtil.getColor(getContext(),R.color.AUTO_COMPLETE_TEXT));

        return view;
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs performFiltering on a worker thread, so the blocking getAutocomplete
                // call is allowed here. A null constraint leaves count 0, which leads to
                // notifyDataSetInvalidated.
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    ArrayList<AutocompletePrediction> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
                        // The API successfully returned results.
                        results.values = resultList;
                        results.count = resultList.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The new list is taken here, on the UI thread, so getCount and getItem never see it
                // change before the list is told.
                if (constraint != null)
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // getFullText(null) gives the unstyled full text, which is what the text field
                    // shows once a prediction is picked.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Autocomplete API.
     * Results are returned as frozen AutocompletePrediction objects, ready to be cached.
     * Returns an empty list if no results were found.
     * Returns null if the API client is not available or the query did not complete
     * successfully.
     * This method MUST be called off the main UI thread, as it will block until data is returned
     * from the API, which may include a network request.
     *
     * @param constraint Autocomplete query string
     * @return Results from the autocomplete API or null if the query was not successful.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        // When the client is not connected, no request is sent and null is returned.
        if (mGoogleApiClient.isConnected()) {
            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                            mBounds, mPlaceFilter);

            // This method should have been called off the main UI thread. Block and wait for at most 60s
            // for a result from the API.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            // Confirm that the query completed successfully, otherwise return null
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // On failure, the buffer is released here because it is not passed on to
                // freezeAndClose.
                autocompletePredictions.release();
                return null;
            }
            // Copies each prediction into a frozen object and closes the buffer, so the returned
            // list stays usable after the buffer is gone.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        }
        return null;
    }
}
