/*
 * Shows one direction's stops of a route as a scrolling list with live estimated arrival times.
 * onCreateView reads the stop list and a starting row from the fragment arguments, gives the list
 * to an inner adapter and scrolls to that row when it exists. The adapter's
 * updateEstimateTimeDetail writes freshly parsed estimate data into the same stop objects that its
 * view holders later render in refreshView. Tapping a row opens a detail dialog held in a fragment
 * field, which replaces any dialog opened earlier, and the dialog's finish callback rebinds every
 * row.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateRecyclerViewAdapter;
import maxwin.com.busapp.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteEstimateFragment extends Fragment{
	
	 RecyclerView recyclerView;
	 RouteEstimateAdapter adapter;
	 ArrayList<NearestStopDataItem> list;
     /**
      * Shared by all view holders, so a new tap on any row first closes the dialog that an earlier
      * tap opened.
      */
     RouteEstimateDialogFragment dialog;
     private static final String TAG = "RouteEstimateFragment";
     /**
      * Index of the row to scroll to on creation; it stays 0 when the arguments carry no selected
      * item.
      */
     private int selectedItem = 0;


	public RouteEstimateFragment(){
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach: ");
	}
	
	@Override
    public void onDetach() {
        Log.i(TAG, "onDetach: ");
        super.onDetach();
    }

@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  
     }
     
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
     		Bundle savedInstanceState) {
    	 View view = inflater.inflate(R.layout.route_estimate_stop_list, container, false);
    	 Log.i(TAG, "onCreateView: ");
         recyclerView = (RecyclerView) view.findViewById(R.id.list);
         //1.find the list from bundle
         Bundle data = getArguments();
         // The same list object goes to the adapter and is later updated in place; a missing entry
         // only gets logged here.
         list = data.getParcelableArrayList("list");
         selectedItem = data.getInt(RouteEstimateKeys.SELECTED_ITEM, 0);
         
         if(list != null){
             Log.i(TAG, "onCreateView: Get list");
         }else{
             Log.i(TAG, "onCreateView: Null List");
         }
         adapter = new RouteEstimateAdapter(list);
         recyclerView.setHasFixedSize(true);
         // Use a linear layout manager
         LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
         recyclerView.setLayoutManager(mLayoutManager);
         
         recyclerView.setAdapter(adapter);
         // Scrolls only to an existing index: with 12 rows, a selectedItem of 11 scrolls to the
         // last row, while 12 leaves the list at the top.
         if(recyclerView.getAdapter().getItemCount() > selectedItem){
             recyclerView.scrollToPosition(selectedItem);

           }
         return view;
     }

    /**
     * The base adapter holds the list; this subclass supplies the row holder and the way new
     * estimate data reaches the list's items.
     */
    class RouteEstimateAdapter extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder> {

         public RouteEstimateAdapter(ArrayList<NearestStopDataItem> list){
            super(list);
          }
       
         public class ViewHolder extends EstimateRecyclerViewHolder implements View.OnClickListener,RouteEstimateDialogFragment.RouteEstimateDialogFragmentListener{
         	
             private TextView estimateTime;
             private TextView stopName; 
             private TextView carid;
             private TextView carType;
             private ImageView isLike;
             private ImageView carIcon;
             private TextView accessibilityLabel;
        
            public ViewHolder(View itemView) {
                super(itemView);
                estimateTime = (TextView) itemView.findViewById(R.id.estimate_time);
                stopName = (TextView) itemView.findViewById(R.id.stop_name);
                carid = (TextView) itemView.findViewById(R.id.stopBooking);
                carType = (TextView) itemView.findViewById(R.id.carType);
                isLike = (ImageView) itemView.findViewById(R.id.isLike);
                carIcon = (ImageView) itemView.findViewById(R.id.carIcon);
                // The name colour is set once per holder because refreshView never changes it, so
                // reused rows keep it.
                stopName.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.ESTIMATE_LIST_ITEM_TEXT));

                accessibilityLabel = (TextView) itemView.findViewById(R.id.accessibilityLabel);
                itemView.setOnClickListener(this);
            }

		@Override
		public void refreshView(final NearestStopDataItem nearestStopDataItem) {
			// Stored in the inherited field so onClick and setIsLikeVIew act on whichever item
			// this reused row is currently showing.
			this.nearestStopDataItem = nearestStopDataItem;
			// Only the language value "en" shows the English stop name; any other value shows the
			// default name.
			if(WaitBusApplication.language.equals("en")){
				stopName.setText(nearestStopDataItem.nameEn);
			}else{
				stopName.setText(nearestStopDataItem.name);
			}
            //get the time and BusId
			EstimateTimeData.into(nearestStopDataItem.estimateTimeData, estimateTime, carid, carType);
            //clear the carid drawables
            carid.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			// The like marker is hidden on every bind, whatever the item's usefulSeq.
			isLike.setVisibility(View.GONE);
			// The bus icon shows only when the estimate has a non-null car id that is a key in the
			// inherited iovBusesIdMap; otherwise it stays hidden.
			boolean isWheelChairBus = false;
            if(nearestStopDataItem.estimateTimeData != null && nearestStopDataItem.estimateTimeData.carId != null){
                isWheelChairBus = iovBusesIdMap.containsKey(nearestStopDataItem.estimateTimeData.getCarId());
            }
            carIcon.setVisibility(isWheelChairBus?View.VISIBLE:View.GONE);
            // The default spoken text is the name and estimate joined by a comma; the delegate
            // below replaces it once the row gains accessibility focus.
            itemView.setContentDescription(stopName.getText()+","+estimateTime.getText());

            // A new delegate is set on each bind so that its closure reads the item now bound to
            // this row instead of an earlier one.
            itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // On focus, the extra label is filled first, and then the name, the estimate's
                    // description and that label are joined with no separator.
                    if(action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                        EstimateTimeData.setupAdditionalAccessibilityLabel(nearestStopDataItem.estimateTimeData, accessibilityLabel);

                        String stopNameAndEstimateTime = stopName.getText().toString() + estimateTime.getContentDescription().toString() +accessibilityLabel.getContentDescription().toString();
                        itemView.setContentDescription(stopNameAndEstimateTime);
                    }
                    // Passing the call on to super keeps the default handling for every action,
                    // including the focus action.
                    return super.performAccessibilityAction(host, action, args);
                    
                }
            });

		}
		
		private void setIsLikeVIew(){
             	// A usefulSeq of zero or more selects the active icon, and a negative one selects
             	// the inactive icon.
             	if(nearestStopDataItem.usefulSeq >= 0){
                  	isLike.setImageDrawable(getContext().getDrawable(R.drawable.like_active));
                   }
                   else{
                  	isLike.setImageDrawable(getContext().getDrawable(R.drawable.like_inactive));;
                   }
                  return;
		}

		@Override
		public void onClick(View v) {
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
				}
			// This holder is the dialog's listener, so closing the dialog calls
			// routeEstimateDialogfinish below.
			dialog = RouteEstimateDialogFragment.show(getActivity(), nearestStopDataItem, this);

		}

		@Override
		public void routeEstimateDialogfinish() {
			// Rebinds all rows, so each holder runs refreshView again on its current item.
			RouteEstimateAdapter.this.notifyDataSetChanged();
		};
         }

        @Override
        public void updateEstimateTimeDetail(JSONObject content) throws JSONException{
            // The route id comes from the first item, so the list must be non-empty and every item
            // must belong to that route.
            int routeId = list.get(0).routeId;
            //all estimate Data of the route
            if(!content.has(String.valueOf(routeId))) return;
            // The content is keyed by the route id as a string, and a missing key leaves all items
            // unchanged; the parsed map is indexed first by goBack and then by seqNo.
            HashMap<Integer, HashMap<Integer, EstimateTimeData>> cachedEstimateTimeData = EstimateTimeData.parseByRule(content.getJSONArray(String.valueOf(routeId)));
            // Items are changed in place and no redraw is requested here, so rows show the new
            // data when they are next bound.
            for(NearestStopDataItem nearestStopDataItem:list){
                //find the match estimate data
                EstimateTimeData expectEstimateTimeData = cachedEstimateTimeData.get(nearestStopDataItem.goBack).get(nearestStopDataItem.seqNo);
                // The entry at the same direction and sequence is used when isMatch accepts it;
                // otherwise findMatch searches every entry for that direction, and when nothing
                // matches the item keeps its old data.
                if(EstimateTimeData.isMatch(expectEstimateTimeData, nearestStopDataItem)){
                    nearestStopDataItem.estimateTimeData = expectEstimateTimeData;
                }
                else{
                    expectEstimateTimeData =  EstimateTimeData.findMatch((cachedEstimateTimeData.get(nearestStopDataItem.goBack).values()), nearestStopDataItem);
                    if(expectEstimateTimeData != null)
                        nearestStopDataItem.estimateTimeData = expectEstimateTimeData;
                }
            }
        }

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflated against the parent for layout parameters but not attached, because
			// RecyclerView attaches the row view itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_estimate_stop_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}
	 
    }





}
