/*
 * Shows one station's bus schedules as an expandable tree: station, then route, then a leaf
 * holding that route's schedule times. When its view is created, the fragment starts a
 * StopEstimateTimeHandlerThread and asks it for the schedule for imsi. initData turns a
 * CombineData list into tree nodes and attaches a TreeViewAdapter that uses one binder per level.
 * The imsi is written to and read from the saved-instance bundle, so a recreated fragment asks for
 * the same station. Expanding a station makes the adapter collapse its sibling station nodes, and
 * each toggle rotates the row's arrow.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import maxwin.com.busapp.Network.stop_estimate.ComBineData_KmApi_Routes;
import maxwin.com.busapp.Network.stop_estimate.CombineData;
import maxwin.com.busapp.Network.stop_estimate.StopEstimateTimeHandlerThread;
import maxwin.com.busapp.activity.bean.Dir_first;
import maxwin.com.busapp.activity.bean.Dir_second;
import maxwin.com.busapp.activity.bean.Leaf;
import maxwin.com.busapp.activity.viewbinder.FirstDirectoryNodeBinder;
import maxwin.com.busapp.activity.viewbinder.LeafNodeBinder;
import maxwin.com.busapp.activity.viewbinder.SecondDirectoryNodeBinder;

import tellh.com.recyclertreeview_lib.TreeNode;
import tellh.com.recyclertreeview_lib.TreeViewAdapter;

/**
 * 排班表
 */
public class StopScheduleFragment extends Fragment {

    public RecyclerView recyclerView;


    /**
     * Read in setup during onCreateView, so it must be assigned before the fragment is shown. It is
     * saved with the fragment's state, so a fragment the system recreates still has it.
     */
    String imsi;
    /**
     * Obtained already started and given this fragment; it is asked for a schedule by imsi in
     * setup.
     */
    StopEstimateTimeHandlerThread handlerThread;
    public TreeViewAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.stop_schedule_fragment, container, false);
        // Only a recreated fragment has a bundle here; a new fragment keeps the imsi its creator
        // assigned.
        if (savedInstanceState != null)
            imsi = savedInstanceState.getString("imsi");
        // Views are found before setup sends the request, so recyclerView exists before initData
        // fills it.
        findViews(rootView);
        setup();
        return rootView;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imsi", imsi);
    }

    private void findViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.list);
    }

    private void setup() {
        handlerThread = StopEstimateTimeHandlerThread.getStartedHandlerThread(this);
        handlerThread.searchScheduleBy(imsi);
    }

    /**
     * json  ---》》》CombineData
     * CombineData[i].name                       父亲
     * CombineData[i].routes[j].NameZh           儿子  平级
     * CombineData[i].routes[j].schedules        孙子  平级
     */
    public void initData(List<CombineData> combineDatas) {

        // Holds only the station nodes; route and schedule nodes hang beneath them as children.
        List<TreeNode> nodes = new ArrayList<>();


        //父亲
        for (CombineData station : combineDatas) {

            TreeNode<Dir_first> stationNode = new TreeNode<>(new Dir_first(station.name));
            nodes.add(stationNode);

            //儿子（路线）及孙子（班表）
            for (ComBineData_KmApi_Routes route : station.routes) {

                // The inner addChild call returns the route node, so each route node carries
                // exactly one Leaf with its schedules and is added to the station. For example, a
                // station with 3 routes yields 1 + 3 + 3 = 7 nodes.
                stationNode.addChild(
                        new TreeNode<>(new Dir_second(route.NameZh))
                                .addChild(new TreeNode<>(new Leaf(route.schedules, station.name, route.NameZh)))
                );
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // One binder per tree level: station directory, route directory, and schedule leaf.
        adapter = new TreeViewAdapter(
                nodes,
                Arrays.asList(new FirstDirectoryNodeBinder(), new SecondDirectoryNodeBinder(), new LeafNodeBinder()));

        adapter.setOnTreeNodeListener(new TreeViewAdapter.OnTreeNodeListener() {
            @Override
            public boolean onClick(TreeNode node, RecyclerView.ViewHolder holder) {
                // Leaves do not toggle; a directory is toggled to the opposite of its current
                // expanded state.
                if (!node.isLeaf()) {
                    //Update and toggle the node.
                    onToggle(!node.isExpand(), holder);
                }
                return false;
            }

            @Override
            public void onToggle(boolean isExpand, RecyclerView.ViewHolder holder) {
                ImageView ivArrow;
                // When a station opens, the adapter's collapseBrotherNode is called for every
                // station node, so the other stations close.
                if (holder instanceof FirstDirectoryNodeBinder.ViewHolder) {
                    if (isExpand) {
                        for (TreeNode<Dir_first> n : nodes) {
                            adapter.collapseBrotherNode(n);
                        }
                    }
                    ivArrow = ((FirstDirectoryNodeBinder.ViewHolder) holder).getIvArrow();
                } else {
                    // Any holder that is not for a station is treated as a route row, since leaf
                    // clicks never reach onToggle.
                    ivArrow = ((SecondDirectoryNodeBinder.ViewHolder) holder).getIvArrow();
                }
                // rotationBy is relative, so +90 on expand and -90 on collapse return the arrow to
                // its starting angle after each open and close.
                int rotateDegree = isExpand ? 90 : -90;
                ivArrow.animate().rotationBy(rotateDegree)
                        .start();
            }
        });

        recyclerView.setAdapter(adapter);
    }


    /**
     * A flat RecyclerView adapter over CombineData, one stop_schedule_item row per entry, with go
     * and back route views in each row.
     */
    public class StopScheduleAdapter extends RecyclerView.Adapter<StopScheduleAdapter.ViewHolder> {
        @Nullable
        Context context;
        List<CombineData> datas;

        public StopScheduleAdapter(Context context, @Nullable List<CombineData> datas) {
            this.context = context;
            setDatas(datas);
        }

        public void setDatas(@Nullable List<CombineData> datas) {
            this.datas = datas;
        }

        @Override
        public StopScheduleAdapter.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.stop_schedule_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.setData(datas.get(position), context);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            View view;

            TextView goRoute;
            TextView goDescription;
            RouteScheduleGridView goGrid;

            TextView backRoute;
            TextView backDescription;
            RouteScheduleGridView backGrid;


            public ViewHolder(View InflatedView) {
                super(InflatedView);
                this.view = InflatedView;

                goRoute = (TextView) view.findViewById(R.id.goRoute);
                goDescription = (TextView) view.findViewById(R.id.goDescription);
                goGrid = (RouteScheduleGridView) view.findViewById(R.id.goGrid);

                backRoute = (TextView) view.findViewById(R.id.backRoute);
                backDescription = (TextView) view.findViewById(R.id.backDescription);
                backGrid = (RouteScheduleGridView) view.findViewById(R.id.backGrid);

            }

            public void setData(CombineData data, Context context) {
            }

        }

    }

}
