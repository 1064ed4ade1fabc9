/*
 * Pairs one nearest-stop record with a distance limit; the adapter's child rows read only the
 * record, never the limit.
 */
package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import maxwin.com.busapp.database.data.NearestStopDataItem;

public class ChildItem {
    public int distanceLimit;
    public NearestStopDataItem nearestStopDataItem;

    public ChildItem(int distanceLimit, NearestStopDataItem nearestStopDataItem) {
        this.distanceLimit = distanceLimit;
        this.nearestStopDataItem = nearestStopDataItem;

    }
}
