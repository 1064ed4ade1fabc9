/*
 * Caches a group row's stop name, distance and arrow views so recycled rows reuse them.
 */
package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import android.widget.ImageView;
import android.widget.TextView;

public class GroupHolder {

    TextView text_stopname;
    TextView text_dis;
    ImageView iv_arrow;
}
