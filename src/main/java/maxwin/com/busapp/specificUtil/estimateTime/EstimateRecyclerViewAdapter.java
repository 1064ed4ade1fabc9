package maxwin.com.busapp.specificUtil.estimateTime;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import maxwin.com.busapp.database.data.NearestStopDataItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of stops with live estimates. Subclasses read the estimates that belong to their items in
 * updateEstimateTimeDetail; the base stores them, clears them and redraws.
 */
public abstract class EstimateRecyclerViewAdapter<VH extends EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "EstimateRecyclerViewAdapter";

    protected ArrayList<NearestStopDataItem> list;
    /**
     * The IOV (wheelchair) buses by car id, from FetchBusTypeTask. Empty until they arrive.
     */
    protected Map<String, JSONObject> iovBusesIdMap = Collections.emptyMap();

    /**
     * A null list is taken as an empty one.
     */
    public EstimateRecyclerViewAdapter(ArrayList<NearestStopDataItem> list) {
        this.list = list != null ? list : new ArrayList<NearestStopDataItem>();
    }

    /**
     * Puts the estimates of data into the items of list. data maps a route id, as text, to its
     * array of estimates.
     */
    public abstract void updateEstimateTimeDetail(JSONObject data) throws JSONException;

    /**
     * A data that cannot be read is logged and dropped; items read before the error keep their new
     * estimates. Must run on the UI thread.
     */
    public void updateEstimateTime(JSONObject data) {
        try {
            if (!list.isEmpty())
                updateEstimateTimeDetail(data);
        } catch (Exception e) {
            Log.e(TAG, "updateEstimateTime: ", e);
        }
        notifyDataSetChanged();
    }

    /**
     * Every item shows "loading" again. Must run on the UI thread.
     */
    public void clearEstimateTime() {
        for (NearestStopDataItem item : list) {
            item.estimateTimeData = null;
        }
        notifyDataSetChanged();
    }

    public void updateIovBuses(Map<String, JSONObject> iovBuses) {
        iovBusesIdMap = iovBuses != null ? iovBuses : Collections.<String, JSONObject>emptyMap();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.refreshView(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public abstract class EstimateRecyclerViewHolder extends RecyclerView.ViewHolder {
        /** The item shown last; refreshView sets it. */
        protected NearestStopDataItem nearestStopDataItem;

        public EstimateRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void refreshView(NearestStopDataItem nearestStopDataItem);
    }
}
