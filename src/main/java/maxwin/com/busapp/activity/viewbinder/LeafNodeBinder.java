/*
 * Binds a leaf node of the tree list, whose content is a Leaf, to a row holding a
 * RouteScheduleGridView of that leaf's schedules. bindView copies the route name, direction string
 * and first schedule's route id into the holder, fills the grid through a RouteScheduleAdapter,
 * and installs a click listener that opens RouteEstimateActivity for that route.
 */
package maxwin.com.busapp.activity.viewbinder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.activity.RouteScheduleAdapter;
import maxwin.com.busapp.activity.RouteScheduleGridView;
import maxwin.com.busapp.activity.bean.Leaf;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewBinder;

public class LeafNodeBinder extends TreeViewBinder<LeafNodeBinder.ViewHolder> {
    @Override
    public  LeafNodeBinder.ViewHolder provideViewHolder(View itemView) {
        return new  LeafNodeBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(LeafNodeBinder.ViewHolder holder, int position, TreeNode node) {

        // A leaf with no schedules empties the grid and its click listener before returning, so a
        // recycled row does not keep the previous leaf's times and route.
        Leaf leaf = (Leaf) node.getContent();
        if(leaf.schedules.size() == 0) {
            holder.gridVIew.setAdapter(null);
            holder.gridVIew.setOnItemClickListener(null);
            return;
        }
        holder.route_name = leaf.route_name;
        holder.goString= leaf.goString;
        // The route id comes from the first schedule only. Integer.parseInt throws
        // NumberFormatException if that route_id is not a decimal integer, and the size check
        // above keeps get(0) from running on an empty list.
        holder.route_id = Integer.parseInt(leaf.schedules.get(0).route_id);
        RouteScheduleAdapter adapter = new RouteScheduleAdapter(holder.context,null);
        adapter.setResource(leaf.schedules);
        holder.gridVIew.setAdapter(adapter);

        // The listener captures leaf itself, so a tap on any cell of the grid starts the same
        // route estimate screen; the tapped position is not used.
        holder.gridVIew.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("asdasd", "asdasd");
                Intent intent = new Intent(view.getContext(),RouteEstimateActivity.class);
                intent.putExtra("routeName", leaf.route_name);
                intent.putExtra("routeId", Integer.parseInt(leaf.schedules.get(0).route_id));
                intent.putExtra("go", leaf.goString);
                view.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_leaf;
    }

    public class ViewHolder extends TreeViewBinder.ViewHolder {
        public  RouteScheduleGridView gridVIew;
        public Context context;
        public String route_name;
        public int route_id;
        public String goString;
        public ViewHolder(View rootView) {
            super(rootView);
            gridVIew = (RouteScheduleGridView) rootView.findViewById(R.id.gridVIew);
            // The row's context is kept so bindView can build an adapter without another lookup.
            context = rootView.getContext();

        }
    }
}
