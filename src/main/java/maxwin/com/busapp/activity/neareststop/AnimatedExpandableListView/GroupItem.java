/*
 * Holds one expandable group: a direction or stop name, a distance string and a route id, plus the
 * child route rows shown beneath it. The adapter shows the name and distance as the group header
 * and lists the children under it.
 */
package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class GroupItem {

    String dirName;
    /**
     * Distance is kept as text; the adapter adds "m" when it shows it.
     */
    String dis;
    int routeId;
    /**
     * The constructor replaces this empty default with its argument, so passing null leaves items
     * null and the adapter's size calls would throw.
     */
    List<ChildItem> items = new ArrayList<ChildItem>();


    public GroupItem(String dirName, String dis, List<ChildItem> items,
                     int routeId) {
        this.dirName = dirName;
        this.dis = dis;
        this.items = items;
        this.routeId = routeId;
    }


    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getDis() {
        return dis;
    }


    public void setDis(String dis) {
        this.dis = dis;
    }

    public List<ChildItem> getItems() {
        return items;
    }

    public void setItems(List<ChildItem> items) {
        this.items = items;
    }

}
