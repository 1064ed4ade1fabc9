/*
 * Shows the user's saved stops as a reorderable list with arrival estimates, and lets each row be
 * added to or removed from a widget selection kept in shared preferences. Stops are loaded from
 * the database when the view is built, and the adapter renumbers their usefulSeq and writes every
 * reorder or removal back through update(getDb()). The EstimateTimeLabel is started with the route
 * ids and the stored refresh frequency in onResume and stopped in onPause. Its results arrive
 * through updateUI and invalidateEstimateData, which move to the UI thread before touching the
 * adapter. An options-menu toggle switches edit mode, which shows drag handles and delete buttons,
 * enables swipe-to-dismiss and hides the widget button.
 */
package maxwin.com.busapp.activity.usefulstop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.NavFragment;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateRecyclerViewAdapter;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateTimeLabel;
import maxwin.com.busapp.specificUtil.estimateTime.RouteEstimateHandlerThreadProtocol;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.ItemTouchHelperAdapter;
import maxwin.com.busapp.specificUtil.recyclerViewDrag.SimpleItemTouchHelperCallback;
import maxwin.com.busapp.specificUtil.stopWatch.StopwatchLabelProtocol;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.OtherUtil;
import maxwin.com.busapp.util.StopPreferences;
import maxwin.com.busapp.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UsefulStopFragment extends NavFragment implements StopwatchLabelProtocol, RouteEstimateHandlerThreadProtocol {
    /**
     * Item ids for the options menu; Edit is added in group 0 and Save in group 1, which is what
     * lets removeAllMenuItem clear either state by group.
     */
    private static final int MENU_ITEM_EDIT_ID = 0;
    private static final int MENU_ITEM_SAVE_ID = 1;
    private static final int MENU_ITEM_CANCEL_ID = 2;
    /**
     * Both delegates of this view point at this fragment: one for the stopwatch, one for the
     * estimate results that reach updateUI and invalidateEstimateData.
     */
    protected EstimateTimeLabel stopwatchEstimateTimeLabel;
    /**
     * Built from the list once in setupViews and passed to startEstimate on every resume; deleting
     * rows does not rebuild it.
     */
    protected String routeIds;
    /**
     * Shared-preferences key for the widget selection, stored as comma-joined keys made of goBack
     * followed by stopId.
     */
    public static final String WidgetItemSeq = "WidgetItemSeq";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the framework calls onCreateOptionsMenu, which installs the Edit item and sets
        // the initial non-edit state.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.useful_stop_fragment, container, false);
        // hint_text must be assigned before setupViews, because setupViews ends with
        // checkUsefulStopItem, which shows or hides it.
        hint_text = (TextView) rootView.findViewById(R.id.hint_text);
        findViews(rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // routeIds was set by setupViews during onCreateView, which runs before onResume, so the
        // estimate starts with the current stop list.
        int delay = StopPreferences.getRefreshFrequency(getActivity().getApplicationContext());
        stopwatchEstimateTimeLabel.startEstimate(routeIds, delay);
        stopwatchEstimateTimeLabel.resume();
    }


    @Override
    public void onPause() {
        // Reverses onResume: the stopwatch and the estimate updates are both stopped before
        // super.onPause.
        stopwatchEstimateTimeLabel.stop();
        stopwatchEstimateTimeLabel.stopEstimate();
        super.onPause();
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        stopwatchEstimateTimeLabel = (EstimateTimeLabel) rootView.findViewById(R.id.stop_watch);
        // Registering both delegates before start means the label has somewhere to report from its
        // first update.
        stopwatchEstimateTimeLabel.setDelegate(this);
        stopwatchEstimateTimeLabel.setEstimateTimedelegate(this);
        stopwatchEstimateTimeLabel.start();

    }

    ArrayList<NearestStopDataItem> list;
    UsefulStopAdapter adapter;
    RecyclerView recyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private SimpleItemTouchHelperCallback callback;

    private void setupViews() {

        // Loads the saved stops from the database; routeIds is derived from this same list only
        // here.
        list = NearestStopDataItem.usefulStops(getDb());
        routeIds = Macro.getRoutesId(list);
        adapter = new UsefulStopAdapter(list);
        callback = new SimpleItemTouchHelperCallback(adapter);
        // The callback is given the adapter, which implements onItemMove and onItemDismiss; its
        // swipe flag is later switched by setIsEditing.
        mItemTouchHelper = new ItemTouchHelper(callback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        // Shows the empty-list hint when no saved stops were loaded.
        checkUsefulStopItem();

    }

    /**
     * Edit-mode flag read by every row in refreshView and onClick; it changes only through
     * setIsEditing.
     */
    private boolean isEditing;
    /**
     * Menu kept from onCreateOptionsMenu so setIsEditing can swap its items later.
     */
    private Menu menu;

    /**
     * Drag moves and removals are written to the database as they happen, so leaving edit mode has
     * nothing left to save.
     */
    class UsefulStopAdapter extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder> implements ItemTouchHelperAdapter {
        public UsefulStopAdapter(ArrayList<NearestStopDataItem> list) {
            super(list);
            // Renumbers in descending order: with three stops the first gets usefulSeq 3, the
            // second 2 and the last 1, each persisted at once.
            for (int i = 0; i < list.size(); i++) {
                NearestStopDataItem item = list.get(i);
                item.usefulSeq = list.size() - i;
                item.update(getDb());
            }
        }

        @Override
        public void updateEstimateTimeDetail(JSONObject data) throws JSONException {
            for (NearestStopDataItem item : list) {
                // Estimates are keyed by route id as a string; a route absent from data keeps its
                // previous estimate.
                String routeId = String.valueOf(item.routeId);
                if(!data.has(routeId)) continue;
                // The parsed map goes from direction (goBack) to stop sequence number to estimate.
                HashMap<Integer, HashMap<Integer, EstimateTimeData>> parsedData = EstimateTimeData.parse(data.getJSONArray(routeId));
                EstimateTimeData timeData = parsedData.get(item.goBack).get(item.seqNo);
                // The entry at the stop's own sequence number is tried first; if isMatch rejects
                // it, findMatch searches every entry of that direction, and if nothing matches the
                // old estimate stays.
                if (EstimateTimeData.isMatch(timeData, item)) {
                    item.estimateTimeData = timeData;
                } else {
                    timeData = EstimateTimeData.findMatch(parsedData.get(item.goBack).values(), item);
                    if (timeData != null) {
                        item.estimateTimeData = timeData;
                    }
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.useful_stop_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Rows are swapped first, then the usefulSeq of the two items now at those positions,
            // so stored numbers follow position: if A (3) at 0 and B (2) at 1 are swapped, B ends
            // at 0 with 3 and A at 1 with 2.
            Collections.swap(list, fromPosition, toPosition);
            swap(list.get(fromPosition), list.get(toPosition));

            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        private void swap(NearestStopDataItem i1, NearestStopDataItem i2) {
            int temp = i1.usefulSeq;
            i1.usefulSeq = i2.usefulSeq;
            i2.usefulSeq = temp;
            i1.update(getDb());
            i2.update(getDb());

        }

        @Override
        public void onItemDismiss(int position) {
            // Swipe removal persists usefulSeq -1 for the stop, rechecks the hint after the list
            // has shrunk, and drops the stop's widget key.
            NearestStopDataItem item = list.remove(position);
            item.usefulSeq = -1;
            item.update(getDb());
            checkUsefulStopItem();
            notifyItemRemoved(position);
            removeWidget(item);
        }

        public class ViewHolder extends EstimateRecyclerViewHolder implements View.OnClickListener {
            private TextView stopName, stops, estimateTime;
            private TextView accessibilityLabel;
            private ImageView handleView;
            private ImageView deleteBtn;
            private ImageView wg_add;

            public ViewHolder(View itemView) {
                super(itemView);
                stopName = (TextView) itemView.findViewById(R.id.stop_name);
                stopName.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.USEFUL_STOPS_NAME));
                stops = (TextView) itemView.findViewById(R.id.stops);
                estimateTime = (TextView) itemView.findViewById(R.id.estimate_time);
                handleView = (ImageView) itemView.findViewById(R.id.handle);
                deleteBtn = (ImageView) itemView.findViewById(R.id.delete_btn);
                wg_add = (ImageView) itemView.findViewById(R.id.wg_add);
                accessibilityLabel = (TextView)itemView.findViewById(R.id.accessibilityLabel);

                final ViewHolder self = this;

                // Pressing the handle starts the drag at once; returning false leaves the event to
                // other listeners.
                handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) ==
                                MotionEvent.ACTION_DOWN) {
                            mItemTouchHelper.startDrag(self);
                        }
                        return false;

                    }


                });

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row already being removed has no position; a second tap does nothing.
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;

                        // The widget key is dropped while the item can still be read at this
                        // position, before list.remove takes it out.
                        removeWidget(list.get(position));

                        // Same steps as onItemDismiss: usefulSeq -1 is persisted and the hint is
                        // rechecked once the list is smaller.
                        NearestStopDataItem item = list.remove(position);
                        item.usefulSeq = -1;
                        item.update(getDb());
                        checkUsefulStopItem();

                        notifyItemRemoved(position);
                    }
                });

                wg_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // addWidget toggles this stop in the selection; all rows are redrawn
                        // because the number of saved keys decides whether other rows show the add
                        // or the full icon.
                        addWidget(list.get(getAdapterPosition()));
                        notifyDataSetChanged();

                    }
                });

                itemView.setOnClickListener(this);
            }

            @Override
            public void refreshView(final NearestStopDataItem nearestStopDataItem) {
                // Rechecked on every bind, so the hint follows the list after any change.
                checkUsefulStopItem();
                this.nearestStopDataItem = nearestStopDataItem;
                // The English name is shown only when the app language is "en"; any other language
                // shows name.
                if (WaitBusApplication.language.equals("en")) {
                    stopName.setText(nearestStopDataItem.nameEn);
                } else {
                    stopName.setText(nearestStopDataItem.name);
                }
                // The description always uses name, whichever name is displayed.
                stopName.setContentDescription("," + nearestStopDataItem.name);
                stops.setText(nearestStopDataItem.getRouteDirectionName());
                stops.setContentDescription("\u8def\u7dda " + nearestStopDataItem.getRouteDirectionName());
                // Cleared before EstimateTimeData.into fills the row, so a reused view does not
                // start with the previous row's estimate description.
                estimateTime.setContentDescription("");
                EstimateTimeData.into(nearestStopDataItem.estimateTimeData, estimateTime);
                itemView.setContentDescription(stopName.getText() + "," + estimateTime.getText());

                // Edit mode shows the handle and delete button and hides the widget button;
                // otherwise the widget icon is redrawn from the saved selection.
                if (isEditing) {
                    handleView.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.VISIBLE);
                    wg_add.setVisibility(View.GONE);
                } else {
                    handleView.setVisibility(View.GONE);
                    deleteBtn.setVisibility(View.GONE);
                    wg_add.setVisibility(View.VISIBLE);
                    renderIcon(wg_add, nearestStopDataItem);
                }

                // On accessibility focus the extra label is refreshed from the current estimate,
                // then the row description is rebuilt from route, stop name, estimate and that
                // label.
                itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                            EstimateTimeData.setupAdditionalAccessibilityLabel(nearestStopDataItem.estimateTimeData, accessibilityLabel);

                            String routeNo = stops.getContentDescription().toString();
                            String stopname = stopName.getContentDescription().toString();
                            String estimateText = estimateTime.getContentDescription().toString();
                            String detailText = accessibilityLabel.getContentDescription().toString();
                            itemView.setContentDescription(routeNo+stopname+estimateText+detailText);
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
            }

            @Override
            public void onClick(View v) {

                // Rows open details only outside edit mode, so taps while reordering do nothing.
                if (!isEditing) {
                    Intent intent = new Intent(getActivity().getApplicationContext(),
                            RouteEstimateActivity.class);
                    intent.putExtra("routeName", nearestStopDataItem.gzRouteName);
                    intent.putExtra("routeId", nearestStopDataItem.routeId);
                    intent.putExtra("go",
                            getString(R.string.usefulstop_go) + nearestStopDataItem.routeDestination);
                    intent.putExtra("back",
                            getString(R.string.usefulstop_go) + nearestStopDataItem.routeDeparture);
                    // goBack and seqNo are one-based and become zero-based indices: goBack 2 with
                    // seqNo 5 opens page 1 at item 4.
                    intent.putExtra("selectedPage", nearestStopDataItem.goBack - 1);
                    intent.putExtra("selectedItem", nearestStopDataItem.seqNo - 1);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu, keeps its reference and resets to non-edit mode, which adds the Edit
        // item; this relies on callback already created by setupViews.
        menu.clear();
        this.menu = menu;
        setIsEditing(false);

        super.onCreateOptionsMenu(menu, inflater);
        setActionBarTitle(R.string.action_bar_title_useful_stop);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and Cancel both just leave edit mode, because moves and deletions were already
        // persisted.
        switch (item.getItemId()) {
            case MENU_ITEM_EDIT_ID:
                setIsEditing(true);
                adapter.notifyDataSetChanged();
                return true;
            case MENU_ITEM_SAVE_ID:
            case MENU_ITEM_CANCEL_ID:
                setIsEditing(false);
                adapter.notifyDataSetChanged();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setIsEditing(boolean editing) {
        isEditing = editing;
        // Swipe-to-dismiss is enabled only in edit mode, so rows cannot be swiped away while
        // browsing.
        callback.setItemViewSwipeEnabled(isEditing);
        if (isEditing) {
            selectSavingMenu(menu);
        } else {
            selectEditingMenu(menu);
        }
    }

    /**
     * Edit lives in group 0 and Save in group 1, so removing both groups clears whichever is
     * shown.
     */
    private void removeAllMenuItem(Menu menu) {
        menu.removeGroup(0);
        menu.removeGroup(1);
    }

    private void selectEditingMenu(Menu menu) {
        removeAllMenuItem(menu);
        menu.add(0, MENU_ITEM_EDIT_ID, 0, R.string.usefulstop_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    private void selectSavingMenu(Menu menu) {
        removeAllMenuItem(menu);
        menu.add(1, MENU_ITEM_SAVE_ID, 0, R.string.usefulstop_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }


    @Override
    public void updateUI(final JSONObject data) {
        // Results are posted to the UI thread because the adapter and its views may only be
        // changed there, and this callback can arrive from another thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.updateEstimateTime(data);
            }
        });
    }

    @Override
    public void invalidateEstimateData() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the shown estimates through the adapter, also on the UI thread.
                adapter.clearEstimateTime();
            }
        });
    }

    private void checkUsefulStopItem() {
        // INVISIBLE rather than GONE keeps the hint's layout space.
        if (list.size() == 0) {
            hint_text.setVisibility(View.VISIBLE);
        } else {
            hint_text.setVisibility(View.INVISIBLE);
        }
    }

    private TextView hint_text;

    private void addWidget(NearestStopDataItem item) {
        // The selection is one comma-joined string; each key is goBack followed by stopId, so
        // goBack 1 with stopId 234 gives "1234".
        String savedWidgetKeys = OtherUtil.getSP(WidgetItemSeq, getActivity());
        String widgetKeys[] = savedWidgetKeys.split(","); //將SharedPreferences存儲的資料轉換成陣列
        ArrayList<String> WIDGET_LIST = new ArrayList<String>(); //建立WIDGET_LIST物件

        for (String widgetKey : widgetKeys) {
            WIDGET_LIST.add(widgetKey);
        }

        // A key that is already saved is removed, so a second tap deselects the stop.
        if (WIDGET_LIST.contains(String.valueOf(item.goBack) + String.valueOf(item.stopId))) {
            removeWidget(item);
        } else {
            // Nothing is added once more than three entries are stored; with three, a fourth is
            // appended, matching renderIcon's limit of four.
            if (WIDGET_LIST.size() > 3) { //當收藏站點達4筆時
            } else {
                Log.d("isRepeat", String.valueOf(item.goBack) + String.valueOf(item.stopId));
                WIDGET_LIST.add(String.valueOf(item.goBack) + String.valueOf(item.stopId)); //in after edit the item will be last.

                String joined = TextUtils.join(",", WIDGET_LIST);
                Log.d("joined", joined);
                OtherUtil.saveSP(WidgetItemSeq, joined, getActivity());
            }
        }

    }

    private void removeWidget(NearestStopDataItem item) {
        String savedWidgetKeys = OtherUtil.getSP(WidgetItemSeq, getActivity());
        String widgetKeys[] = savedWidgetKeys.split(","); //將SharedPreferences存儲的資料轉換成陣列
        ArrayList<String> WIDGET_LIST = new ArrayList<String>(); //建立WIDGET_LIST物件
        for (String widgetKey : widgetKeys) {
            WIDGET_LIST.add(widgetKey);
        }
        // Removes the first matching key; if none is present, the list is saved back unchanged.
        WIDGET_LIST.remove(String.valueOf(item.goBack) + String.valueOf(item.stopId));

        OtherUtil.saveSP(WidgetItemSeq, TextUtils.join(",", WIDGET_LIST), getActivity());
    }

    private void renderIcon(ImageView wg_add, NearestStopDataItem item) {

        String savedWidgetKeys = OtherUtil.getSP(WidgetItemSeq, getActivity());
        String widgetKeys[] = savedWidgetKeys.split(","); //將SharedPreferences存儲的資料轉換成陣列
        ArrayList<String> WIDGET_LIST = new ArrayList<String>(); //建立WIDGET_LIST物件
        for (String widgetKey : widgetKeys) {
            WIDGET_LIST.add(widgetKey);
        }

        // Three icons: already selected, addable while fewer than four entries are saved, and full
        // otherwise.
        if (WIDGET_LIST.contains(String.valueOf(item.goBack) + String.valueOf(item.stopId))) {
            wg_add.setImageResource(R.drawable.btn_add_ok);
        } else if (WIDGET_LIST.size() < 4) {
            wg_add.setImageResource(R.drawable.btn_add);
        } else {
            wg_add.setImageResource(R.drawable.btn_add_not);
        }
    }

}
