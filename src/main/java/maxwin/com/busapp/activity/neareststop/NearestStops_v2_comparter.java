/*
 * Orders stop groups by their distance value in ascending order, so the nearest stop sorts first
 * in the list.
 */
package maxwin.com.busapp.activity.neareststop;

import java.util.Comparator;

import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.GroupItem;

public class NearestStops_v2_comparter implements Comparator<GroupItem> {
    @Override
    public int compare(GroupItem stopItem1, GroupItem stopItem2) {
        return Integer.valueOf(stopItem1.getDis()).compareTo(Integer.valueOf(stopItem2.getDis()));
    }
}
