package maxwin.com.busapp.activity.bean;

import com.maxwin.itravel_pd.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * Second level of the station timetable tree: a route passing the station.
 */
public class Dir_second implements LayoutItemType {
    public String dirName;

    public Dir_second(String dirName) {
        this.dirName = dirName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir_second;
    }
}
