package maxwin.com.busapp.activity.bean;

import com.maxwin.itravel_pd.R;

import java.util.List;

import maxwin.com.busapp.Network.schedule.Schedule;
import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * Leaf of the station timetable tree: today's times of one route at one station. goString is the
 * station (the estimate screen's tab title), route_name the route.
 */
public class Leaf implements LayoutItemType {
    public List<Schedule> schedules;
    public String goString;
    public String route_name;

    public Leaf(List<Schedule> schedules, String goString, String route_name) {
        this.schedules = schedules;
        this.goString = goString;
        this.route_name = route_name;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_leaf;
    }
}
