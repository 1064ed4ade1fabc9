package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import maxwin.com.busapp.database.data.NearestStopDataItem;

/**
 * One route row under a stop; the adapter overwrites its estimate data in place.
 */
public class ChildItem {
    public int imeLimit;
    public NearestStopDataItem nearestStopDataItem;

    public ChildItem(int imeLimit, NearestStopDataItem nearestStopDataItem) {
        this.imeLimit = imeLimit;
        this.nearestStopDataItem = nearestStopDataItem;

    }
}
