/*
 * Feeds grouped nearest-stop data to an animated expandable list. Group rows show a stop name, a
 * distance and an arrow turned 90 degrees when expanded; child rows show a route name, a direction
 * and an arrival estimate. updateEstimateTime merges a JSON object keyed by route id into each
 * child's stored estimate and redraws, and clearEstimateTime wipes the estimates. Tapping a child
 * opens the route estimate screen with language-specific names and zero-based direction and stop
 * positions. The group list set by setData is the state all these methods share, so estimate
 * updates change nothing until it is filled.
 */
package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearestStopListViewAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater;
    private List<GroupItem> items = new ArrayList<GroupItem>();
    private final static String TAG = "NearestStopListViewAdap";


    public interface ExpandableListViewAdapterOnClickCallBack {
        public void GropOnclick();
    }

    public NearestStopListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * distanceLimit is ignored here. The list is kept by reference, so later edits by the caller
     * appear on the next notifyDataSetChanged.
     */
    public void setData(List<GroupItem> items, int distanceLimit) {
        this.items = items;
    }

    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so an item's id changes whenever the list order changes.
        return childPosition;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        return items.get(groupPosition).items.size();
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        final ChildItem childItem = getChild(groupPosition, childPosition);
        // A new row is inflated once and its holder is stored in the tag; a recycled row gets its
        // holder back from the tag and is only rebound.
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.nearest_stop_v2_list_item, parent, false);
            holder.text_description = (TextView) convertView.findViewById(R.id.text_description);
            holder.text_routname = (TextView) convertView.findViewById(R.id.text_routname);
            holder.text_eta1 = (TextView) convertView.findViewById(R.id.text_eta1);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        holder.text_description.setText(childItem.nearestStopDataItem.getRouteDirectionName());
        holder.text_routname.setText(childItem.nearestStopDataItem.routeName);
        // The estimate written here is whatever updateEstimateTime last stored, or null after
        // clearEstimateTime.
        EstimateTimeData.into(childItem.nearestStopDataItem.estimateTimeData, holder.text_eta1);

        //跳转到预估到站页面
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent intent = new Intent(context, RouteEstimateActivity.class);
                // English mode sends the English route name and end stops; any other language
                // sends gzRouteName and the local end stops.
                if (WaitBusApplication.language.equals("en")) {
                    intent.putExtra("routeName", childItem.nearestStopDataItem.routeNameEn);
                    intent.putExtra("routeId", childItem.nearestStopDataItem.routeId);


                    intent.putExtra("go", context.getString(R.string.routerSearch_go) + childItem.nearestStopDataItem.routeDestinationEn);
                    intent.putExtra("back", context.getString(R.string.routerSearch_go) + childItem.nearestStopDataItem.routeDepartureEn);
                } else {
                    intent.putExtra("routeName", childItem.nearestStopDataItem.gzRouteName);
                    intent.putExtra("routeId", childItem.nearestStopDataItem.routeId);

                    intent.putExtra("go", context.getString(R.string.routerSearch_go) + childItem.nearestStopDataItem.routeDestination);
                    intent.putExtra("back", context.getString(R.string.routerSearch_go) + childItem.nearestStopDataItem.routeDeparture);
                }

                // Both values are shifted down by one, so goBack 2 and seqNo 5 open page 1 with
                // item 4 selected.
                intent.putExtra("selectedPage", childItem.nearestStopDataItem.goBack - 1);
                intent.putExtra("selectedItem", childItem.nearestStopDataItem.seqNo - 1);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    public void updateEstimateTime(JSONObject js) {
        try {
            // With no groups it returns early and skips the redraw. Any exception from the merge,
            // including a JSON error or a missing direction, is only logged. Children updated
            // before the failure keep their new estimates, and the rest keep their old ones.
            if (items.size() == 0) {
                return;
            }
            updateEstimateTimeDetail(js);

            notifyDataSetChanged();

        } catch (Exception e) {
            Log.e(TAG, "updateEstimateTime: ", e);
        }
    }

    /**
     * js maps each route id, as a string, to a JSON array of estimates. For each child whose route
     * key is present, the array is parsed into a map from direction (goBack) to a map from seqNo
     * to estimate. The parse runs again for every child, even when children share a route. This
     * method throws, so callers must catch, as updateEstimateTime does.
     */
    public void updateEstimateTimeDetail(JSONObject js) throws JSONException {
        for (GroupItem groupItem : items) {
            for (ChildItem childItem : groupItem.items) {
                String routeKey = String.valueOf(childItem.nearestStopDataItem.routeId);
                if (!js.has(routeKey)) continue;
                JSONArray routeEstimates = js.getJSONArray(routeKey);
                HashMap<Integer, HashMap<Integer, EstimateTimeData>> estimates = EstimateTimeData.parse(routeEstimates);
                // If the map has no entry for this direction, get returns null and the chained get
                // throws, which ends the whole loop.
                EstimateTimeData newTime = estimates.get(childItem.nearestStopDataItem.goBack).get(childItem.nearestStopDataItem.seqNo);
                //全部使用seqNo匹配
                if (EstimateTimeData.isMatch(newTime, childItem.nearestStopDataItem)) {
                    childItem.nearestStopDataItem.estimateTimeData = newTime;
                } else {
                    //全部匹配
                    EstimateTimeData matchingTime = EstimateTimeData.findMatch(estimates.get(childItem.nearestStopDataItem.goBack).values(), childItem.nearestStopDataItem);
                    if (matchingTime != null) {
                        childItem.nearestStopDataItem.estimateTimeData = matchingTime;
                    }
                }
            }
        }
    }

    /**
     * Nulls every child's estimate, so the next redraw passes null into each ETA view.
     */
    public void clearEstimateTime() {
        for (GroupItem groupItem : items) {
            for (ChildItem childItem : groupItem.items) {
                childItem.nearestStopDataItem.estimateTimeData = null;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public GroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Debug logging only, done for expanded groups.
        if (isExpanded) {
            Log.d("12313", "groupPosition:" + groupPosition);
        }
        GroupItem groupItem = getGroup(groupPosition);
        GroupHolder holder = null;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.nearest_stop_v2_group_item, parent, false);
            holder.text_stopname = (TextView) convertView.findViewById(R.id.text_stopname);
            holder.text_dis = (TextView) convertView.findViewById(R.id.text_dis);
            holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.text_stopname.setText(groupItem.dirName);
        // A distance of "350" is shown as "350m".
        holder.text_dis.setText(groupItem.dis + "m");
        holder.iv_arrow.setRotation(0);
        holder.iv_arrow.setImageResource(R.drawable.icon_next);
        // A recycled view may still be rotated from an earlier group, so the rotation is always
        // set: 0 when collapsed, 90 when expanded.
        float rotate = 0;
        if (isExpanded) {
            rotate = 90;
        }

        holder.iv_arrow.setRotation(rotate);
        return convertView;
    }


}
