/*
 * A GridView that, when its height is wrap_content, measures tall enough to show every row. This
 * lets it sit inside the schedule screen's NestedScrollView and expand fully instead of scrolling
 * on its own.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class RouteScheduleGridView extends GridView{
    public RouteScheduleGridView(Context context) {
        super(context);
    }
    public RouteScheduleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public RouteScheduleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = heightMeasureSpec;
        // With wrap_content height, measure all rows so the grid is not scrollable on its own
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The top two bits of a MeasureSpec hold the mode, so the size is shifted right by 2
            // to fit the remaining 30 bits. AT_MOST then lets the grid take only the height its
            // rows need.
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
