// Stand-in for tellh.com.recyclertreeview_lib (LayoutItemType): tree content names the row layout that shows it.
package tellh.com.recyclertreeview_lib;

public interface LayoutItemType {
    int getLayoutId();
}
