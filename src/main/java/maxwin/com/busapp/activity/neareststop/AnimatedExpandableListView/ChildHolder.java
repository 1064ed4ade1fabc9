/*
 * Caches a child row's three text views so recycled rows skip view lookups.
 */
package maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView;

import android.widget.TextView;

public class ChildHolder {
    TextView text_description;
    TextView text_routname;
    TextView text_eta1;
}
