/*
 * Shows a confirmation dialog for the current friendly-bus booking and fills its body from the
 * stops held in the FriendlyDataHolder singleton. onAttach takes the target fragment as the
 * listener, and onCreateView recolors the title bar. build inflates friendly_alert_dialog, lets
 * findViews fill in the route description and both stop names, and attaches the body. Only
 * cancel_button reports back through onAlertDialogComplete; leave_button just dismisses.
 */
package maxwin.com.busapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.util.ViewUtil;

@SuppressLint("ValidFragment")
public class FriendlyAlertDialogFregment extends SimpleDialogFragment {
    /**
     * Also used as the prefix for the debug log tags written in findViews.
     */
    public static String TAG = "RouteEstimateDialogFragment";
    private OnCompleteListener mListener;
    private Button cancel_button, leave_button;
    private TextView boarding, get_off, routeDescribe;


    public interface OnCompleteListener {
        public void onAlertDialogComplete();
    }


    /**
     * The target fragment receives the completion callback
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The caller must call setTargetFragment with a fragment that implements
        // OnCompleteListener before showing the dialog. With no target, mListener stays null and
        // onComplete throws NullPointerException; a target of another type fails this cast.
        this.mListener = ((OnCompleteListener) getTargetFragment());
    }


    /**
     * Do re-style as needed in view hierachy
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ViewUtil.Gradient.POPUP(rootView);

        TextView titleView = (TextView) rootView.findViewById(R.id.sdl_title);
        int color = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE);
        int bgColor = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE_BG);
        titleView.setTextColor(color);
        // Only the title gets a solid background color; the dialog window's background is not
        // changed here.
        titleView.setBackgroundColor(bgColor);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(30);

        return rootView;
    }

    /**
     * Build message template and set button actions
     */
    @Override
    public Builder build(Builder builder) {

        // set dialog title
        builder.setTitle(R.string.friendly_routeestimate_appointment_AlertDialog_titel);
        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.friendly_alert_dialog, null);
        findViews(customView);
        setupViews();
        builder.setView(customView);
        return builder;

    }

    public void onComplete() {
        mListener.onAlertDialogComplete();
    }

    private void findViews(View rootView) {

        boarding = (TextView) rootView.findViewById(R.id.boarding);
        get_off = (TextView) rootView.findViewById(R.id.get_off);
        routeDescribe = (TextView) rootView.findViewById(R.id.routeLine);
        cancel_button = (Button) rootView.findViewById(R.id.cancel_button);
        leave_button = (Button) rootView.findViewById(R.id.leave_button);

        //-----------show dialog message-----------
        routeDescribe.setText(FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeDdesc);
        boarding.setText(FriendlyDataHolder.getInstance().getBoardingStopDataItem().name);
        get_off.setText(FriendlyDataHolder.getInstance().getGetOffStopDataItem().name);

        // Each tag is TAG plus a suffix, so the route destination is logged under
        // RouteEstimateDialogFragmentrouteDestination.
        Log.d(TAG + "routeDestination", FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeDestination);
        Log.d(TAG + "routeDeparture", FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeDeparture);
        Log.d(TAG + "routeDdesc", FriendlyDataHolder.getInstance().getBoardingStopDataItem().routeDdesc);
        //----------------------------------------


        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The completion callback is sent before dismiss, while the dialog is still
                // attached.
                onComplete();
                dismiss();
            }
        });

        leave_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();


            }
        });

    }

    private void setupViews() {

    }

}
