/*
 * Lets the user pick a nearest stop as a boarding or get-off point for a friendly-bus booking and
 * hands the choice back to a target fragment. The caller sets title, nearestStopDataItem and
 * btnDisplayStatus before showing the dialog. build puts the title on the dialog, inflates
 * friendly_appointment_dialog, and lets findViews enable the boarding option, the get-off option
 * or both according to btnDisplayStatus. A tap calls OnCompleteListener.onComplete with the stop
 * in the chosen slot and null in the other, then dismisses. onSaveInstanceState and onCreate carry
 * the three fields across recreation under the same keys.
 */
package maxwin.com.busapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.ViewUtil;

@SuppressLint("ValidFragment")
public class FriendlyAppointmentDialogFragment extends SimpleDialogFragment {
    public static String TAG = "RouteEstimateDialogFragment";
    private OnCompleteListener mListener;
    private Button cancel_button;
    private TextView boarding, get_off;
    /**
     * title and btnDisplayStatus are read only in build, so they must be set before the dialog is
     * shown. They and the stop are saved with the fragment's state for a dialog the framework
     * recreates.
     */
    protected String title;
    protected NearestStopDataItem nearestStopDataItem;
    protected int btnDisplayStatus;//btnDisplayStatus : 0 - 上車、下車 1 - 上車  2 - 下車


    public interface OnCompleteListener {
        /**
         * Each call from this dialog passes null in one argument and the selected stop in the
         * other, so implementations must check which slot is set.
         */
        void onComplete(NearestStopDataItem boadingItem,NearestStopDataItem getOffItem);
    }


    /**
     * When dialog is attached to activity the activity is set as target
     * fragment, use this to signal selected nearest stop back
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The caller must set a target fragment that implements OnCompleteListener. Without a
        // target, mListener stays null and any stop tap throws NullPointerException.
        this.mListener = ((OnCompleteListener) getTargetFragment());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The bundle is null on first creation, so the values set by the caller stay. After
        // recreation the values are read back, before super.onCreate, with the keys written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            nearestStopDataItem = savedInstanceState.getParcelable("nearestStopDataItem");
            btnDisplayStatus = savedInstanceState.getInt("btnDisplayStatus");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putParcelable("nearestStopDataItem", nearestStopDataItem);
        outState.putInt("btnDisplayStatus", btnDisplayStatus);
    }

    /**
     * Do re-style as needed in view hierachy
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ViewUtil.Gradient.POPUP(rootView);

        TextView titleView = (TextView) rootView.findViewById(R.id.sdl_title);
        int color = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE);
        int bgColor = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE_BG);
        titleView.setTextColor(color);
        titleView.setBackgroundColor(bgColor);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // setTextSize takes scaled pixels, so 20 follows the user's font scale.
        titleView.setTextSize(20);

        return rootView;
    }

    /**
     * Build message template and set button actions
     */
    @Override
    public Builder build(Builder builder) {

        // set dialog title
        builder.setTitle(title);
        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.friendly_appointment_dialog, null);
        findViews(customView);
        setupViews();
        builder.setView(customView);
        return builder;

    }

    public void onComplete(NearestStopDataItem boardingItem,NearestStopDataItem getoffItem) {
        mListener.onComplete(boardingItem,getoffItem);
    }

    private void findViews(View rootView) {

        boarding = (TextView) rootView.findViewById(R.id.boarding);
        get_off = (TextView) rootView.findViewById(R.id.get_off);
        cancel_button = (Button) rootView.findViewById(R.id.cancel_button);

        // Example: with btnDisplayStatus 1, only boarding gets a listener, get_off is grayed and
        // ignores taps, and a boarding tap sends onComplete(stop, null). The else branch treats 2
        // and every value other than 0 or 1 the same way, enabling only get_off.
        if(btnDisplayStatus==0){
            boarding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onComplete(nearestStopDataItem,null);
                    dismiss();
                }
            });

            get_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onComplete(null,nearestStopDataItem);
                    dismiss();
                }
            });
        } else if (btnDisplayStatus==1){
            // Graying changes only the text color; get_off stays without a click listener in this
            // branch.
            get_off.setTextColor(Color.GRAY);

            boarding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onComplete(nearestStopDataItem,null);
                    dismiss();
                }
            });
        }else{
            boarding.setTextColor(Color.GRAY);
            get_off.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onComplete(null,nearestStopDataItem);
                    dismiss();
                }
            });
        }


        // Cancel closes the dialog without calling the listener.
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

    }

    private void setupViews() {

    }

}
