/*
 * Lists the saved trips from the shared SQLite database in a swipeable RecyclerView and reloads
 * them every time the fragment resumes. onCreateView builds the list, makes sure the trip and
 * trip-scenic tables exist, and wires the create button to the trip editor. onResume fills
 * allTravel, which the inner adapter reads for both its row count and its row text. Each row's
 * swipe-revealed buttons edit, copy or delete a trip, and copy and delete re-query the table
 * afterwards. Tapping a row's surface opens either the scenic picker or the trip confirmation
 * screen, depending on whether that trip already has scenic rows.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;

public class iBusTouristGuideFragment extends NavFragment {

    private RecyclerView recyclerView;
    private TouristGuideListAdapter mAdapter;
    /**
     * Shared with the adapter, which reads it for the row count and the row text; it is first
     * assigned in onResume.
     */
    ArrayList<TravelDataItem> allTravel;
    /**
     * Taken from the application's static database when the fragment is constructed; the
     * row-surface handler uses this field, while the other handlers call getDb().
     */
    private SQLiteDatabase db = WaitBusApplication.db;

    public iBusTouristGuideFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ibus_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TouristGuideListAdapter(getActivity());

        recyclerView.setAdapter(mAdapter);
        // IF NOT EXISTS turns this into a no-op once the table exists, so running it on every view
        // creation does not disturb stored trips; text columns default to empty strings.
        getDb().execSQL("CREATE TABLE IF NOT EXISTS teavel( "
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"name VARCHAR(200) NOT NULL DEFAULT '',"
                +"image VARCHAR(200) NOT NULL DEFAULT '',"
                +"date VARCHAR(200) NOT NULL DEFAULT ''"
                +");");

        // Each row ties a scenic spot to a trip through travel_id and scenic_id, with seq for
        // ordering; SQLite accepts the declared type data for plan and transfer_plan because it
        // maps any unrecognised type name to numeric affinity.
        getDb().execSQL("CREATE TABLE IF NOT EXISTS travel_scenic( "
                +"_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                +"travel_id INTEGER NOT NULL DEFAULT 0,"
                +"scenic_id INTEGER NOT NULL DEFAULT 0,"
                +"seq INTEGER NOT NULL DEFAULT 0,"
                +"go_time VARCHAR(200) NOT NULL DEFAULT '',"
                +"notification_time INTEGER NOT NULL DEFAULT 0,"
                +"plan data ,"
                +"transfer_plan data "
                +");");

        rootView.findViewById(R.id.creat_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed here, unlike the modify button, which sends the trip name.
                Intent intent = new Intent(getActivity(), iBusCreatTravel.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-querying on every resume makes trips created or edited in other screens appear on
        // return, because both the create and modify paths leave through startActivity.
        allTravel = TravelDataItem.getAllTravel(getDb());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * mItemManger comes from the swipe base class and tracks which rows are swiped open;
     * getSwipeLayoutResourceId tells it which child view is the SwipeLayout.
     */
    public class TouristGuideListAdapter extends RecyclerSwipeAdapter<TouristGuideListAdapter.ViewHolder> {

        public TouristGuideListAdapter(Context context) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //view holder
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tourist_guide_list_item, parent, false);
            return new ViewHolder(view);
        }
        @Override

        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
            // The listeners below capture this bind-time position and look allTravel up again only
            // when they are clicked.
            viewHolder.name.setText(allTravel.get(position).name);
            viewHolder.date.setText(allTravel.get(position).date);

            viewHolder.modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the open swipe rows first means the list does not come back with a
                    // row still swiped open.
                    mItemManger.closeAllItems();
                    Intent intent = new Intent(getActivity(),iBusCreatTravel.class);
                    // Only the trip name is handed to the editor, so it identifies the trip by
                    // name.
                    intent.putExtra("name",allTravel.get(position).name);
                    startActivity(intent);
                }
            });

            viewHolder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is fetched again after the copy so the new row gets its own
                    // position before the adapter redraws.
                    TravelDataItem.copy(getDb(),allTravel.get(position));
                    allTravel=TravelDataItem.getAllTravel(getDb());
                    mItemManger.closeAllItems();
                    mAdapter.notifyDataSetChanged();
                }
            });

            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trip is deleted through the row's stored item, and then the list is
                    // reloaded so the positions and the count shrink together before redrawing.
                    TravelDataItem.delete(getDb(),allTravel.get(position));
                    allTravel=TravelDataItem.getAllTravel(getDb());
                    notifyDataSetChanged();
                    mItemManger.closeAllItems();
                }
            });

            viewHolder.swip.getSurfaceView().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The trip id is found by the name shown in the row, not by position, so this
                    // lookup relies on that text matching a stored trip name.
                    Integer travelID = TravelDataItem.getTravelbyName(db,viewHolder.name.getText().toString()).getID_only();

                    // A trip with no scenic rows goes to the map picker to choose spots; otherwise
                    // it goes to the confirmation screen. Both receive travel_id.
                    if(!TravelScenicDataItem.checkTravelHaveScenic(db,travelID)){
                        Intent intent = new Intent(getActivity(),iBusSelectScenic_map.class);
                        intent.putExtra("travel_id",travelID);
                        startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(getActivity(), iBusTravelConfirm.class);
                        intent.putExtra("travel_id",travelID);
                        startActivity(intent);
                    }
                }
            });

            // Registers this row with the item manager so its open or closed swipe state follows
            // the position when views are recycled.
            mItemManger.bindView(viewHolder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return allTravel.size();
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id, whatever its position.
            return R.id.swip;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            SwipeLayout swip;
            TextView name;
            TextView date;
            Button modify;
            Button copy;
            Button delete;

            public ViewHolder(View v) {
                super(v);
                // The row's own click handler below is empty, so taps are handled by the listener
                // on the swipe surface view.
                v.setOnClickListener(this);
                swip = (SwipeLayout) v.findViewById(R.id.swip);
                // LayDown keeps the bottom view still while the surface slides off; the view
                // tagged Bottom is shown by dragging from the right edge.
                swip.setShowMode(SwipeLayout.ShowMode.LayDown);
                swip.addDrag(SwipeLayout.DragEdge.Right, swip.findViewWithTag("Bottom"));
                name = (TextView) v.findViewById(R.id.name);
                date = (TextView) v.findViewById(R.id.date);
                modify = (Button) v.findViewById(R.id.modify);
                copy = (Button) v.findViewById(R.id.copy);
                delete = (Button) v.findViewById(R.id.delete);
            }

            @Override
            public void onClick(View view) {

            }
        }
    }
}
