package maxwin.com.busapp.activity.bean;

import com.maxwin.itravel_pd.R;

import tellh.com.recyclertreeview_lib.LayoutItemType;

/**
 * First level of the station timetable tree: a station.
 */
public class Dir_first implements LayoutItemType {
    public String dirName;

    public Dir_first(String dirName) {
        this.dirName = dirName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_dir_first;
    }
}
