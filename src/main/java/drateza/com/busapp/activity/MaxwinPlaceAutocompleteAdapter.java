/*
 * Supplies stop suggestions for an autocomplete field from a stop list given at construction,
 * matching stops whose names contain the typed text. The filter from getFilter builds the match
 * list in performFiltering and swaps it into mResultList in publishResults. getCount, getItem and
 * getView all read that list. On first use inside a ListView, getView also wraps the list's
 * existing scroll listener so that scrolling closes the keyboard through the fragment.
 */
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

import com.google.android.gms.location.places.AutocompleteFilter;
import com.maxwin.itravel_pd.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_maxwin.StopLocation;
import maxwin.com.busapp.util.ViewUtil;

public class MaxwinPlaceAutocompleteAdapter
        extends ArrayAdapter<StopLocation> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";


    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * Last ListView whose scroll listener was wrapped; comparing against it limits the wrapping to
     * once per list rather than once per row.
     */
    ListView listView;

    /**
     * Current results returned by this adapter.
     */
    private ArrayList<StopLocation> mResultList;


    /**
     * The autocomplete filter used to restrict queries to a specific set of place types.
     */
    private AutocompleteFilter mPlaceFilter;

    /**
     * Full stop list, searched on every filter run.
     */
    private List<StopLocation> locations;

    DirectionFragment directionFragment;


    public MaxwinPlaceAutocompleteAdapter(Context context, AutocompleteFilter filter, DirectionFragment directionFragment,
                                           List<StopLocation> locations) {
        // The base adapter is given only the row layout and the text view id. Its own item list
        // stays unused because getCount and getItem are overridden.
        super(context, R.layout.place_auto_complete_item, android.R.id.text1);
        mPlaceFilter = filter;
        this.directionFragment = directionFragment;
        this.locations = locations;
    }



    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        return mResultList.size();
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    @Override
    public StopLocation getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //for dismiss keyboard when scroll down
        if(parent != null && parent != listView && parent instanceof ListView) {
            try {
                listView = (ListView) parent;
                // mOnScrollListener is a private field of AbsListView. It is read by reflection so
                // that the listener already set keeps receiving every scroll event through the
                // wrapper.
                Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
                f.setAccessible(true);
                final AbsListView.OnScrollListener oldListener = (AbsListView.OnScrollListener) f.get(listView);
                AbsListView.OnScrollListener fixListener = new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        oldListener.onScrollStateChanged(view,scrollState);
                        // Any change of scroll state, such as a drag starting, closes the
                        // keyboard.
                        directionFragment.getNav().closeKeyboard();
                        Log.d("CloseKey", "auto scroll");
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        oldListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount );
                    }
                };
                listView.setOnScrollListener(fixListener);
            } catch (Exception e) {
                // If the field can't be read, the list keeps its old listener and the row is still
                // built below.
                e.printStackTrace();
            }
        }


        // The base adapter inflates or reuses the row and fills text1 with the item's toString;
        // the next lines replace that with the stop name.
        View row = super.getView(position, convertView, parent);

        StopLocation item = getItem(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        // text2 is only recolored here; no text is set on it.
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);

        textView1.setText(item.StopName);

        row.setBackgroundColor(ViewUtil.getColor(getContext(), R.color.AUTO_COMPLETE_BACKGROUND));

        textView1.setTextColor(ViewUtil.getColor(getContext(), R.color.AUTO_COMPLETE_TEXT));
        textView2.setTextColor(ViewUtil.getColor(getContext(), R.color.AUTO_COMPLETE_TEXT));



        return row;
    }


    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        // A new filter object is built on each call.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, off the UI thread. When nothing matches,
                // values is still set to an empty list and count to 0.
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                if (constraint != null) {
                    // Match the stop names against the search string.
                    ArrayList<StopLocation> resultList = getAutocomplete(constraint);
                    if (resultList != null) {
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
                    mResultList = (ArrayList<StopLocation>) results.values;
                if (results != null && results.count > 0) {
                    // At least one stop matched, update the data.
                    notifyDataSetChanged();
                } else {
                    // No stop matched, invalidate the data set.
                    notifyDataSetInvalidated();
                }
            }

            // When a suggestion is picked, the stop name is the text put into the field.
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof StopLocation) {
                    return ((StopLocation) resultValue).StopName;
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;

    }

    /**
     * Case-sensitive substring match that keeps the order of locations: typing "Sta" matches "Main
     * Station" but not "main station".
     */
    private ArrayList<StopLocation> getAutocomplete(CharSequence constraint) {
        final ArrayList<StopLocation> locationArrayList = new ArrayList<>();

        for(StopLocation s : locations){
            if(s.StopName.contains(constraint))
                locationArrayList.add(s);
        }

        return locationArrayList;
    }


}
