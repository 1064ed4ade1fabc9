/*
 * Shows the stops of one bus route direction as a list with arrival estimates, and lets the user
 * book a boarding stop and a get-off stop on it. The stop list, route and direction come from the
 * fragment arguments in onCreateView, and booking state is shared through the FriendlyDataHolder
 * singleton. A row tap either warns that another route or direction is already booked, or opens an
 * appointment dialog; that dialog reports back through onComplete, which stores the chosen stops
 * and recomputes two lists of stop ids that cannot be used. The adapter reads those lists on each
 * redraw to grey out and disable rows.
 */
package maxwin.com.busapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateRecyclerViewAdapter;
import maxwin.com.busapp.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of stops of a route.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnCompleteListener}
 * interface.
 */
public class FriendlyRouteEstimateFragment extends Fragment
        implements FriendlyAppointmentDialogFragment.OnCompleteListener, FriendlyAlertDialogFregment.OnCompleteListener {
    private final static String TAG = "FriendlyRouteEstimateFr";
    /**
     * Built over the same list object, so estimates written into its items by
     * updateEstimateTimeDetail show on the next redraw.
     */
    RouteEstimateAdapter adapter;
    RecyclerView recyclerView;
    ArrayList<NearestStopDataItem> list;
    /**
     * Row position scrolled to on creation; only used when it is below the adapter's item count.
     */
    private int selectedItem = 0;
    /**
     * Ids of stops that come before the boarding stop in list order. If the boarding stop is not
     * on this list, every stop id ends up here.
     */
    ArrayList<Integer> boardingDisableList = new ArrayList<>();//上車站選取可上車停用區間清單
    /**
     * Ids of stops after the get-off stop, collected from the end of the list backwards.
     */
    ArrayList<Integer> getOffDisableList = new ArrayList<>();//下車站選取可下車停用區間清單
    /**
     * Stop ids in the same order as list; the two disable lists are derived by walking it.
     */
    ArrayList<Integer> allStopId;
    int routeId;
    int goBack;
    FriendlyAppointmentDialogFragment dialog;//預約時選站用dialog
    private OnCompleteListener mListener;//彈出AlertDialog用

    public interface OnCompleteListener {
        public void onComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement OnCompleteListener, or this cast throws
        // ClassCastException when the fragment is attached.
        mListener = (OnCompleteListener) activity;

    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach: ");
        super.onDetach();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FriendlyRouteEstimateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friendly_route_estimate_stop_list, container, false);
        Log.i(TAG, "onCreateView: ");
        // Set the adapter
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        Bundle bundle = getArguments();
        // Expects the arguments to hold a parcelable list under "list" and optionally an int
        // "selectedItem".
        list = bundle.getParcelableArrayList("list");
        selectedItem = bundle.getInt("selectedItem", 0);
        if (list != null)
            Log.i(TAG, "onCreateView: Get list");
        else
            Log.i(TAG, "onCreateView: Null List");
        //設定這個站牌所屬路線
        routeId = list.get(0).routeId;
        //設定這個站牌所屬方向
        goBack = list.get(0).goBack;
        adapter = new RouteEstimateAdapter(list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        //設定選取到的站點
        if (recyclerView.getAdapter().getItemCount() > selectedItem) {
            recyclerView.scrollToPosition(selectedItem);
        }
        //將所有站點id設定到allStopId中
        allStopId = new ArrayList<>();
        for (NearestStopDataItem item :
                list) {
            allStopId.add(item.stopId);
        }
        //如果已經預約，判斷有哪些站點可以上車
        if (FriendlyDataHolder.getInstance().getBookingStatus()
                && FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeId == routeId
                && FriendlyDataHolder.getInstance().getBoardingStopDataItem().goBack == goBack) {
            boardingDisableList.clear();
            for (int stopId : allStopId) {
                if (FriendlyDataHolder.getInstance().getBoardingStopDataItem().stopId == stopId) {
                    break;
                } else {
                    boardingDisableList.add(stopId);
                }
            }
            //如果已經預約，判斷有哪些站點可以下車
            getOffDisableList.clear();
            // Walks backwards so only stops after the get-off stop are collected. With stops
            // 10,11,12,13,14 and get-off 13, the list becomes [14].
            for (int i = allStopId.size() - 1; i >= 0; i--) {
                if (FriendlyDataHolder.getInstance().getGetOffStopDataItem().stopId == allStopId.get(i)) {
                    break;
                } else {
                    getOffDisableList.add(allStopId.get(i));
                }
            }
        }
        return view;
    }

    //控制預約dialog，如果已經預約則進行防呆
    void ShowAppointmentDialogFragment(NearestStopDataItem nearestStopDataItem) {
        // Tapping the stop that is already the booked boarding or get-off stop shows an error
        // toast instead of the dialog.
        if (FriendlyDataHolder.getInstance().getBoardingStopDataItem() != null
                && nearestStopDataItem.stopId == FriendlyDataHolder.getInstance().getBoardingStopDataItem().stopId) {
            Toast.makeText(getContext(), R.string.friendly_routeestimate_appointment_errorMessage1, Toast.LENGTH_SHORT).show();
        } else if (FriendlyDataHolder.getInstance().getGetOffStopDataItem() != null
                && nearestStopDataItem.stopId == FriendlyDataHolder.getInstance().getGetOffStopDataItem().stopId) {
            Toast.makeText(getContext(), R.string.friendly_routeestimate_appointment_errorMessage1, Toast.LENGTH_SHORT).show();
        } else {
            FriendlyAppointmentDialogFragment appointmentDialog = new FriendlyAppointmentDialogFragment();
            appointmentDialog.nearestStopDataItem = nearestStopDataItem;
            Log.d("goBack", "" + goBack);
            //設定dialog標題
            if (goBack == 1) {
                appointmentDialog.title = nearestStopDataItem.routeName + getString(R.string.friendly_routeestimate_hyphen_go) + nearestStopDataItem.routeDestination + "\n" + nearestStopDataItem.name;
            } else {
                appointmentDialog.title = nearestStopDataItem.routeName + getString(R.string.friendly_routeestimate_hyphen_go) + nearestStopDataItem.routeDeparture + "\n" + nearestStopDataItem.name;
            }
            //設定哪些站點可以預約
            if (boardingDisableList.contains(nearestStopDataItem.stopId)) {
                appointmentDialog.btnDisplayStatus = 1;
            } else if (getOffDisableList.contains(nearestStopDataItem.stopId)) {
                appointmentDialog.btnDisplayStatus = 2;
            } else {
                appointmentDialog.btnDisplayStatus = 0;
            }
            // The target fragment is how the dialog finds this fragment's onComplete to deliver
            // its result.
            appointmentDialog.setTargetFragment(this, 0);
            appointmentDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    //更新畫面，讓預約的站點反灰顯示
    //通知系統點條件判斷
    @Override
    public void onComplete(NearestStopDataItem boardingItem, NearestStopDataItem getOffItem) {
        // Three cases: both stops chosen, only a boarding stop (getOffItem null), or only a
        // get-off stop. Each stores the chosen item in FriendlyDataHolder and rebuilds only its
        // own disable list.
        if (getOffItem != null && boardingItem != null) {
            FriendlyDataHolder.getInstance().setBoardingStopDataItem(boardingItem);
            boardingDisableList.clear();
            // Forward walk up to the boarding stop. With stops 10,11,12,13,14 and boarding 11, the
            // list becomes [10].
            for (int stopId : allStopId) {
                if (boardingItem.stopId == stopId) {
                    break;
                } else {
                    boardingDisableList.add(stopId);
                }
            }
            FriendlyDataHolder.getInstance().setGetOffStopDataItem(getOffItem);
            getOffDisableList.clear();
            for (int i = allStopId.size() - 1; i >= 0; i--) {
                if (getOffItem.stopId == allStopId.get(i)) {
                    break;
                } else {
                    getOffDisableList.add(allStopId.get(i));
                }
            }
        } else if (getOffItem == null) {
            FriendlyDataHolder.getInstance().setBoardingStopDataItem(boardingItem);
            boardingDisableList.clear();
            for (int stopId : allStopId) {
                if (boardingItem.stopId == stopId) {
                    break;
                } else {
                    boardingDisableList.add(stopId);
                }
            }
        } else {
            FriendlyDataHolder.getInstance().setGetOffStopDataItem(getOffItem);
            getOffDisableList.clear();
            for (int i = allStopId.size() - 1; i >= 0; i--) {
                if (getOffItem.stopId == allStopId.get(i)) {
                    break;
                } else {
                    getOffDisableList.add(allStopId.get(i));
                }
            }
        }
        // Redraws every row so masks, colours and booked-stop labels reflect the new lists.
        adapter.notifyDataSetChanged();
        // The booking counts as made only once both a boarding and a get-off stop are held. The
        // notification is removed before the booking flag is set and added again, so it is rebuilt
        // from the new stops.
        if (FriendlyDataHolder.getInstance().getBoardingStopDataItem() != null &&
                FriendlyDataHolder.getInstance().getGetOffStopDataItem() != null) {
            Log.d(TAG, "預約摟！");
            FriendlyDataHolder.getInstance().removeNotification(getActivity());
            FriendlyDataHolder.getInstance().setBookingStatus(true);
            FriendlyDataHolder.getInstance().addNotification(getActivity());
        }
    }

    //控制Alert訊息的Dialog，如果已經預約另一條路線則顯示訊息
    void ShowAlertDialogFragment() {
        // Shown from onClick when a booking exists on another route or direction; its result comes
        // back through onAlertDialogComplete.
        FriendlyAlertDialogFregment alertDialog = new FriendlyAlertDialogFregment();
        alertDialog.setTargetFragment(this, 0);
        alertDialog.show(getActivity().getSupportFragmentManager(), "");
    }

    //確認預約取消已預約路線後通知Activity更新
    @Override
    public void onAlertDialogComplete() {
        // Hands the confirmation up to the activity captured in onAttach.
        mListener.onComplete();
    }

    //Adapter class
    class RouteEstimateAdapter extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder> {
        public RouteEstimateAdapter(ArrayList<NearestStopDataItem> list) {
            super(list);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use a stop-item layout that holds the stop name, estimate, booking label,
            // accessibility label and mask views.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.friendly_route_estimate_stop_item, parent, false);
            return new ViewHolder(v);
        }

        public class ViewHolder extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder>.EstimateRecyclerViewHolder implements View.OnClickListener {
            private TextView stopName;
            private TextView estimateTime;
            private TextView stopBooking;//站點預約
            private TextView accessibilityLabel;
            private FrameLayout mask;//反灰用蒙版

            public ViewHolder(View view) {
                super(view);
                estimateTime = (TextView) view.findViewById(R.id.estimate_time);
                stopName = (TextView) view.findViewById(R.id.stop_name);
                stopBooking = (TextView) view.findViewById(R.id.stopBooking);
                mask = (FrameLayout) view.findViewById(R.id.mask);
                // Sets a starting name colour; refreshView overwrites it on every bind.
                stopName.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_DES));
                accessibilityLabel = (TextView) view.findViewById(R.id.accessibilityLabel);
                view.setOnClickListener(this);
            }

            //一般防呆判斷
            @Override
            public void refreshView(final NearestStopDataItem nearestStopDataItem) {
                this.nearestStopDataItem = nearestStopDataItem;
                stopName.setText(nearestStopDataItem.name);
                EstimateTimeData.into(nearestStopDataItem.estimateTimeData, estimateTime);
                itemView.setContentDescription(stopName.getText() + "," + estimateTime.getText());
                // Booked on this route and direction: rows outside the boarding to get-off span
                // are masked with list colours, and rows inside it get the selected colours.
                if (FriendlyDataHolder.getInstance().getBookingStatus()
                        && FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeId == routeId
                        && FriendlyDataHolder.getInstance().getBoardingStopDataItem().goBack == goBack) {
                    if (boardingDisableList.contains(nearestStopDataItem.stopId)
                            || getOffDisableList.contains(nearestStopDataItem.stopId)) {
                        mask.setVisibility(View.VISIBLE);
                        itemView.setBackgroundColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SEARCH_VIEW_LIST_BG));
                        stopName.setTextColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_CELL_ROUTE_NUMBER));
                    } else {
                        itemView.setBackgroundColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SELECTED_BG));
                        stopName.setTextColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SELECTED_TEXT));
                        mask.setVisibility(View.GONE);
                    }
                } else {
                    // No booking here: every row gets list colours, but rows already in a disable
                    // list are still masked, which covers the state where only one end has been
                    // chosen so far.
                    itemView.setBackgroundColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SEARCH_VIEW_LIST_BG));
                    stopName.setTextColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_CELL_ROUTE_NUMBER));
                    if (boardingDisableList.contains(nearestStopDataItem.stopId)
                            || getOffDisableList.contains(nearestStopDataItem.stopId)) {
                        mask.setVisibility(View.VISIBLE);
                    } else {
                        mask.setVisibility(View.GONE);
                    }
                }
                // A stop whose last bus has already gone cannot be tapped. Enabled again first, so a
                // row once booked or LAST_GONE can be tapped after a cancel or on reuse.
                itemView.setEnabled(true);
                if (nearestStopDataItem.estimateTimeData != null && nearestStopDataItem.estimateTimeData.getEsimateState() == EstimateTimeData.EstimateState.LAST_GONE) {
                    itemView.setEnabled(false);
                }
                // Hidden first on every bind so a reused row does not keep a label from another
                // stop.
                stopBooking.setVisibility(View.GONE);
                if (FriendlyDataHolder.getInstance().getBoardingStopDataItem() != null) {
                    if (FriendlyDataHolder.getInstance().getBookingStatus()
                            && FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeId == routeId
                            && FriendlyDataHolder.getInstance().getBoardingStopDataItem().goBack == goBack) {
                        // The booked boarding and get-off rows show their label and are disabled,
                        // so they cannot be tapped again.
                        if (FriendlyDataHolder.getInstance().getBoardingStopDataItem().stopId == nearestStopDataItem.stopId) {
                            stopBooking.setVisibility(View.VISIBLE);
                            stopBooking.setText(R.string.friendly_routeestimate_boardingStop);
                            itemView.setEnabled(false);
                        }
                        if (FriendlyDataHolder.getInstance().getGetOffStopDataItem().stopId == nearestStopDataItem.stopId) {
                            stopBooking.setVisibility(View.VISIBLE);
                            stopBooking.setText(R.string.friendly_routeestimate_getOffStop);
                            itemView.setEnabled(false);
                        }
                    }
                }
                //取得無障礙焦點時設定完整報讀內容
                itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        // The full spoken text is built only when the row takes accessibility
                        // focus: stop name, then the estimate's content description, then the
                        // extra label that setupAdditionalAccessibilityLabel fills from the
                        // estimate data.
                        if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                            EstimateTimeData.setupAdditionalAccessibilityLabel(nearestStopDataItem.estimateTimeData,
                                    accessibilityLabel);
                            String stopNameText = stopName.getText().toString();
                            String estimateTimeText = estimateTime.getContentDescription().toString();
                            String accessibilityText = accessibilityLabel.getContentDescription().toString();
                            itemView.setContentDescription(stopNameText + estimateTimeText + accessibilityText);
                        }
                        return super.performAccessibilityAction(host, action, args);
                    }
                });
            }

            //點擊後檢查是否已經預約以及所屬路線與方向是否不同
            @Override
            public void onClick(View view) {
                // Any dialog held in the dialog field is dismissed and cleared before anything new
                // is shown.
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // A booking on a different route or direction blocks new choices here and opens
                // the alert dialog instead.
                if (FriendlyDataHolder.getInstance().getBookingStatus() &&
                        (FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeId != routeId
                                || FriendlyDataHolder.getInstance().getBoardingStopDataItem().goBack != goBack)) {
                    ShowAlertDialogFragment();
                } else {
                    ShowAppointmentDialogFragment(nearestStopDataItem);
                }
            }
        }

        @Override
        public void updateEstimateTimeDetail(JSONObject data) throws JSONException {
            // The update payload is keyed by route id as a string; a payload without this route's
            // key leaves all estimates unchanged.
            int routeId = list.get(0).routeId;

            if (data.has(String.valueOf(routeId)) == false) {
                return;
            }

            // The parsed result is indexed first by direction and then by stop sequence number.
            HashMap<Integer/*goBack*/, HashMap<Integer/*seqNo*/, EstimateTimeData>> map =
                    EstimateTimeData.parse(data.getJSONArray(routeId + ""));

            for (NearestStopDataItem item : list) {
                // Looks up the estimate for the item's direction and sequence number, and keeps it
                // only if isMatch confirms it belongs to this stop.
                EstimateTimeData estimate = map.get(item.goBack).get(item.seqNo);
                if (EstimateTimeData.isMatch(estimate, item)) {
                    item.estimateTimeData = estimate;
                } else {
                    // Otherwise searches every estimate in the same direction for one matching
                    // this stop. If none is found, the item keeps whatever estimate it had before.
                    EstimateTimeData match = EstimateTimeData.findMatch(map.get(item.goBack).values(), item);
                    if (match != null)
                        item.estimateTimeData = match;
                }
            }
        }
    }
}
