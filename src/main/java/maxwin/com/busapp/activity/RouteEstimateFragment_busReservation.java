/*
 * Shows the stops of one bus route with their arrival estimates and lets the user mark a boarding
 * stop and a get-off stop for a reservation. The stop list arrives in the fragment arguments, and
 * the adapter reads the route's current booking from the ReservationDataHolder singleton. A
 * broadcast with INTENT_FILTER_ACTION_UPDATE only asks the adapter to rebind, and each bind
 * re-reads that booking. updateEstimateTimeDetail merges fresh JSON estimates into the stop items,
 * and refreshView decides each row's marker, button visibility, highlight and spoken text. The
 * hosting activity must be a RouteEstimateActivity_busReservation, because rows cast it to read
 * and set the lock state and to trigger reservation refreshes.
 */
package maxwin.com.busapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.HashMap;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateDialogFragment;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.specificUtil.estimateTime.EstimateRecyclerViewAdapter;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteEstimateFragment_busReservation extends Fragment {

	private final static String TAG = "RouteEstimateFragment";
	/**
	 * Any broadcast sent with this action while the receiver is registered makes the stop list
	 * redraw.
	 */
	public static final String INTENT_FILTER_ACTION_UPDATE = "maxwin.com.busapp.activity.RouteEstimateFragment_busReservation.update";

	IntentFilter itFilter = new IntentFilter(INTENT_FILTER_ACTION_UPDATE);
	/**
	 * Stops of a single route, read from the "list" argument; element 0 supplies the route id for
	 * the whole fragment, and updateEstimateTimeDetail changes the items in place.
	 */
	ArrayList<NearestStopDataItem> list;
	RecyclerView recyclerView;
	RouteEstimateAdapter adapter;
	/**
	 * Only one detail dialog is kept; a row click dismisses the previous one before showing a new
	 * one.
	 */
	RouteEstimateDialogFragment dialog;
	private int routeId;
	/**
	 * The solid mark is used on stops that belong to the booking; the hollow mark is the default
	 * set on every bind.
	 */
	private Drawable resmarkSolid;
	private Drawable resmarkHollow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(TAG, "onAttach: ");
	}

	/**
	 * Only rebinds the rows; it does not change any data itself.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach: ");
		if (receiver != null) {
			try {
				// Android throws IllegalArgumentException when unregistering a receiver that is
				// not registered, so failures here are only logged.
				getContext().unregisterReceiver(receiver);
			} catch (Exception e) {
				Log.e(TAG, "onDetach: registerReceiver", e);
			}
		}
		super.onDetach();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Both marks are loaded once with the application context, so every row reuses the same
		// two drawables.
		resmarkSolid = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_res_on);
		resmarkHollow = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_res);
		// Registration here pairs with the unregister in onDetach, so updates can arrive before
		// any view exists; the receiver guards against a null adapter for that case.
		getContext().registerReceiver(receiver, itFilter);
		if (receiver != null) {
			try {
				getContext().registerReceiver(receiver, itFilter);
			} catch (Exception e) {
				Log.e(TAG, "onCreate: registerReceiver", e);
			}
		}
	}

	private Menu menu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.route_estimate_stop_list, container, false);
		Log.i(TAG, "onCreateView: ");
		recyclerView = (RecyclerView) root.findViewById(R.id.list);
		Bundle args = getArguments();
		// The list must be non-null and non-empty: the null check only logs, while list.get(0)
		// here and in the adapter constructor would throw.
		list = args.getParcelableArrayList("list");
		selectedItem = args.getInt("selectedItem", 0);
		if (list != null) {
			Log.i(TAG, "onCreateView: Get list");
		} else {
			Log.i(TAG, "onCreateView: Null List");
		}
		adapter = new RouteEstimateFragment_busReservation.RouteEstimateAdapter(list);
		routeId = list.get(0).routeId;

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Scrolls only to a position that exists; with 10 stops and selectedItem 12 the list stays
		// at the top.
		if (recyclerView.getAdapter().getItemCount() > this.selectedItem) {
			recyclerView.scrollToPosition(this.selectedItem);
		}
		return root;
	}

	private int selectedItem = 0;

	void ShowAlertDialogFragment() {

		CancelAlertDialogFregment alertDialog = new CancelAlertDialogFregment(routeId);
		// Setting this fragment as target lets the dialog reach it through getTargetFragment.
		alertDialog.setTargetFragment(this, 0);
		alertDialog.show(getActivity().getSupportFragmentManager(), "");
	}

	/**
	 * True only when an estimate value exists and is above 5; a value of 6 allows the reservation
	 * button, while 5 or a missing value hides it.
	 */
	private boolean checkShow(EstimateTimeData estimateTimeData) {

		if (estimateTimeData != null &&
				estimateTimeData.getValue() != null &&
				estimateTimeData.getValue() > 5) {


			return true;
		} else {
			return false;
		}

	}
	class RouteEstimateAdapter extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder> {

		/**
		 * Starts empty and is replaced by the stored booking for this route when the holder has
		 * one.
		 */
		ReservationData res_data = new ReservationData();

		public RouteEstimateAdapter(ArrayList<NearestStopDataItem> data) {
			super(data);

			if (ReservationDataHolder.getInstance().bookingList.get(data.get(0).routeId) != null) {
				res_data = ReservationDataHolder.getInstance().bookingList.get(data.get(0).routeId);
			}

		}


		/**
		 * Drops the local booking and redraws, so every row falls back to the unbooked look.
		 */
		public void clear() {
			res_data = new ReservationData();
			notifyDataSetChanged();
		}

		@Override
		public void updateEstimateTimeDetail(JSONObject jsondata) throws JSONException {
			final int routeID = list.get(0).routeId;
			// Estimates are keyed by the route id as a string; for route 123 the array sits under
			// "123", and if it is absent every item keeps its previous estimate.
			if (!jsondata.has(String.valueOf(routeID))) return;

			// The parsed map goes from goBack to seqNo to estimate.
			HashMap<Integer, HashMap<Integer, EstimateTimeData>> etdlist = EstimateTimeData.parseByRule(jsondata.getJSONArray(String.valueOf(routeID)));
			for (NearestStopDataItem item : list) {
				// The result for each stop's goBack is dereferenced without a check, so the JSON
				// must hold estimates for every direction in the list.
				EstimateTimeData estimateTimeData = etdlist.get(item.goBack).get(item.seqNo);
				if (EstimateTimeData.isMatch(estimateTimeData, item)) {
					item.estimateTimeData = estimateTimeData;
				} else {
					//都找找看
					EstimateTimeData torepalce = EstimateTimeData.findMatch(etdlist.get(item.goBack).values(), item);
					if (torepalce != null) {
						item.estimateTimeData = torepalce;
					}
				}
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.route_estimate_stop_item_res, parent, false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		/**
		 * Row view: tapping the row opens the stop detail dialog, while resBtn edits the booking.
		 */
		public class ViewHolder extends EstimateRecyclerViewAdapter<EstimateRecyclerViewAdapter.EstimateRecyclerViewHolder>.EstimateRecyclerViewHolder
				implements View.OnClickListener {
			private TextView estimateTime;
			private TextView stopName;
			private TextView carid;
			private TextView carType;
			private ImageView carIcon;
			private ImageButton resBtn;
			private TextView res_text;
			private LinearLayout itemVIew;

			private TextView accessibilityLabel;

			public ViewHolder(View itemView) {
				super(itemView);
				estimateTime = (TextView) itemView.findViewById(R.id.estimate_time);
				stopName = (TextView) itemView.findViewById(R.id.stop_name);
				carid = (TextView) itemView.findViewById(R.id.carid);
				carType = (TextView) itemView.findViewById(R.id.carType);
				resBtn = (ImageButton) itemView.findViewById(R.id.resBtn);
				res_text = (TextView) itemView.findViewById(R.id.res_text);
				itemVIew = (LinearLayout) itemView.findViewById(R.id.itemVIew);
				carIcon = (ImageView) itemView.findViewById(R.id.carIcon);
				stopName.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.ESTIMATE_LIST_ITEM_TEXT));
				accessibilityLabel = (TextView) itemView.findViewById(R.id.accessibilityLabel);
				itemView.setOnClickListener(this);
			}

			@Override
			public void refreshView(final NearestStopDataItem nearestStopDataItem) {


				// The booking is re-synced on every bind; if the holder no longer has one while
				// the local copy is still booked, the copy is reset and the activity is unlocked.
				if (ReservationDataHolder.getInstance().bookingList.get(list.get(0).routeId) != null) {
					res_data = ReservationDataHolder.getInstance().bookingList.get(list.get(0).routeId);
				} else {
					if (res_data.getBookingStatus()) {
						res_data = new ReservationData();
						((RouteEstimateActivity_busReservation) getActivity()).setLockState(RouteEstimateActivity_busReservation.LockState.unlock);

					}
				}

				this.nearestStopDataItem = nearestStopDataItem;
				if (WaitBusApplication.language.equals("en")) {
					stopName.setText(nearestStopDataItem.nameEn);
				} else {
					stopName.setText(nearestStopDataItem.name);
				}

				EstimateTimeData.into(nearestStopDataItem.estimateTimeData, estimateTime, carid, carType);
				// This description is replaced on accessibility focus by the delegates set below.
				itemView.setContentDescription(stopName.getText() + "," + estimateTime.getText());
				boolean showIcon = false;
				EstimateTimeData estimateTimeData = nearestStopDataItem.estimateTimeData;
				if (estimateTimeData != null && estimateTimeData.carId != null) {
					// The car icon appears only when the estimate's car id is a key of
					// iovBusesIdMap.
					if (iovBusesIdMap.containsKey(estimateTimeData.getCarId()))
						showIcon = true;
				}
				carIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);

				// Background, mark and text are reset on each bind because holders are recycled;
				// otherwise one stop's highlight would carry over to another.
				itemVIew.setBackgroundResource(R.drawable.route_search_item_res_border);
				resBtn.setContentDescription("設定預約站，" + nearestStopDataItem.name);
				resBtn.setImageDrawable(resmarkHollow);

				// Checked in order: booked boarding stop, booked get-off stop, boarding chosen but
				// booking incomplete (prompt plus highlight), else no text. A stop matches only
				// when seqNo, name and goBack are all equal.
				if ((res_data.getBookingStatus()) &&

						((res_data.getBoardingStopDataItem() != null) && (nearestStopDataItem.seqNo == res_data.getBoardingStopDataItem().seqNo && nearestStopDataItem.name.equals(res_data.getBoardingStopDataItem().name) && nearestStopDataItem.goBack == res_data.getBoardingStopDataItem().goBack))

						) {
					res_text.setVisibility(View.VISIBLE);
					// The label depends on whether the booking has been sent.
					res_text.setText(res_data.isBookingIsSent() ? R.string.order_boarding : R.string.set_boarding_reminder);
					resBtn.setImageDrawable(resmarkSolid);
				}
				else if ((res_data.getBookingStatus()) &&
						((res_data.getGetOffStopDataItem() != null) && (nearestStopDataItem.seqNo == res_data.getGetOffStopDataItem().seqNo && nearestStopDataItem.name.equals(res_data.getGetOffStopDataItem().name) && nearestStopDataItem.goBack == res_data.getGetOffStopDataItem().goBack))) {
					res_text.setVisibility(View.VISIBLE);
					res_text.setText(res_data.isBookingIsSent() ? R.string.order_get_off : R.string.set_get_off_reminder);
					resBtn.setImageDrawable(resmarkSolid);

				}
				else if ((res_data.getBoardingStopDataItem() != null) && (nearestStopDataItem.seqNo == res_data.getBoardingStopDataItem().seqNo && nearestStopDataItem.name.equals(res_data.getBoardingStopDataItem().name) && nearestStopDataItem.goBack == res_data.getBoardingStopDataItem().goBack)) {
					res_text.setVisibility(View.VISIBLE);
					res_text.setText("上車站設定完成，請選擇下車站完成預約。");
					resBtn.setImageDrawable(resmarkSolid);
					itemVIew.setBackgroundColor(Color.parseColor("#fff8c4"));

				} else {
					res_text.setVisibility(View.GONE);
				}

				// Later visibility rules override earlier ones: the estimate rule, then position
				// relative to the boarding stop, the lock, the status texts and the route check.
				if (!checkShow(nearestStopDataItem.estimateTimeData))
					resBtn.setVisibility(View.INVISIBLE);
				else
					resBtn.setVisibility(View.VISIBLE);

				// In the boarding direction, earlier stops cannot be chosen and later stops are
				// always shown; with boarding at seqNo 5, stop 3 is hidden and stop 7 is visible
				// even with a low estimate.
				if ((res_data.getBoardingStopDataItem() != null) && (nearestStopDataItem.seqNo < res_data.getBoardingStopDataItem().seqNo) && (nearestStopDataItem.goBack == res_data.getBoardingStopDataItem().goBack))
					resBtn.setVisibility(View.INVISIBLE);
				else if (((res_data.getBoardingStopDataItem() != null) && (nearestStopDataItem.seqNo > res_data.getBoardingStopDataItem().seqNo) && (nearestStopDataItem.goBack == res_data.getBoardingStopDataItem().goBack)))
					resBtn.setVisibility(View.VISIBLE);



				// Highlight stops between boarding and get-off stop of a booking
				if ((res_data.getBookingStatus()) &&
								(res_data.getBoardingStopDataItem().goBack == nearestStopDataItem.goBack) &&
								(nearestStopDataItem.seqNo >= res_data.getBoardingStopDataItem().seqNo) && (nearestStopDataItem.seqNo <= res_data.getGetOffStopDataItem().seqNo)) {
					itemVIew.setBackgroundColor(Color.parseColor("#fff8c4"));
				}

				if (((RouteEstimateActivity_busReservation) getActivity()).getLockState() == RouteEstimateActivity_busReservation.LockState.lock) {
					// While locked, only the booked stops keep their button, matched here by
					// stopId and goBack rather than seqNo.
					if ((nearestStopDataItem.stopId == res_data.getGetOffStopDataItem().stopId && nearestStopDataItem.goBack == res_data.getGetOffStopDataItem().goBack)||
							(nearestStopDataItem.stopId == res_data.getBoardingStopDataItem().stopId && nearestStopDataItem.goBack == res_data.getBoardingStopDataItem().goBack) ){
						resBtn.setVisibility(View.VISIBLE);
					}else {
						resBtn.setVisibility(View.INVISIBLE);

					}


				}

				//未發車 讀取中  末班駛離 收到此三關鍵字 就不顯示預約訂票
				if(estimateTime.getText().equals("未發車") || estimateTime.getText().equals("讀取中") ||estimateTime.getText().equals("末班駛離")){

					resBtn.setVisibility(View.INVISIBLE);
				}


				// Ignores taps while the estimate is missing or the activity is locked. When
				// addData accepts the stop, it clears the in-progress flag, stores the booking in
				// the holder and refreshes every list. Each tap that gets past the early returns
				// also runs checkIsRes and redraws this adapter.
				resBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (nearestStopDataItem.estimateTimeData == null) {
							Toast.makeText(getContext(), "公車資訊讀取中，請稍候！", Toast.LENGTH_SHORT).show();
							return;
						}

						if (((RouteEstimateActivity_busReservation) getActivity()).getLockState() == RouteEstimateActivity_busReservation.LockState.lock) {
							return;
						}

						((RouteEstimateActivity_busReservation) getActivity()).setResIng(true);

						if (res_data.addData(nearestStopDataItem, getContext())) {
							((RouteEstimateActivity_busReservation) getActivity()).setResIng(false);
							ReservationDataHolder.getInstance().addData(res_data, getContext());
							(((RouteEstimateActivity_busReservation) getActivity())).notifyDataSetChangedAll();
						}

						((RouteEstimateActivity_busReservation) getActivity()).checkIsRes();
						RouteEstimateAdapter.this.notifyDataSetChanged();


					}
				});

				if (resBtn.getVisibility() != View.VISIBLE) {

					// On accessibility focus the description is rebuilt from the current estimate
					// and its extra label, so it reflects fresh data instead of the bind-time
					// text.
					itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
						@Override
						public boolean performAccessibilityAction(View host, int action, Bundle args) {
							if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {

								EstimateTimeData.setupAdditionalAccessibilityLabel(nearestStopDataItem.estimateTimeData, accessibilityLabel);
								String stopName_desc = stopName.getText().toString();
								String time_desc = estimateTime.getContentDescription().toString();
								String accessibilitylabel_desc = accessibilityLabel.getContentDescription().toString();
								itemView.setContentDescription(stopName_desc + time_desc + accessibilitylabel_desc);

							}
							return super.performAccessibilityAction(host, action, args);
						}
					});
				} else {
					itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
						@Override
						public boolean performAccessibilityAction(View host, int action, Bundle args) {
							if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {

								EstimateTimeData.setupAdditionalAccessibilityLabel(nearestStopDataItem.estimateTimeData, accessibilityLabel);
								String stopName_desc = stopName.getText().toString();
								String time_desc = estimateTime.getContentDescription().toString();
								String accessibilitylabel_desc = accessibilityLabel.getContentDescription().toString();
								// The visible-button branch adds a suffix telling the user that
								// this stop can be reserved.
								itemView.setContentDescription(stopName_desc + time_desc + accessibilitylabel_desc + "，" + "此站可預約");

							}
							return super.performAccessibilityAction(host, action, args);
						}
					});
				}

				// Routes outside resAbleRoutIds never show the reservation button.
				if (!(RouteSearchFragment_busReseravtion.resAbleRoutIds.contains(routeId))) {
					resBtn.setVisibility(View.INVISIBLE);

				}

			}

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// Shows details for the stop bound to this row; nearestStopDataItem is set on each
				// refreshView.
				dialog = RouteEstimateDialogFragment.show(getActivity(), nearestStopDataItem, null);

			}


		}

	}



}
