/*
 * Confirms deleting a reservation for one route. The dialog shows a fixed title above the
 * cancel_alert_dialog layout, and its confirm button removes the route's notification through the
 * ReservationDataHolder singleton before telling the host activity. onAttach takes the host
 * activity as the OnCompleteListener. onCreateView restyles the title and the window, and build
 * inflates the body and wires both buttons through findViews. The route id is given at
 * construction and held for the confirm click.
 */
package maxwin.com.busapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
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
public class CancelAlertDialogFregment extends SimpleDialogFragment {
    public static String TAG = "CancelAlertDialogFregment";
    private OnCompleteListener mListener;
    private Button cancel_button, ok_button;
    private int routId;

    public CancelAlertDialogFregment(int routId) {
        this.routId = routId;
    }


    public interface OnCompleteListener {
        public void onAlertDialogComplete();
    }


    /**
     * The host activity receives the completion callback
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCompleteListener, or this cast throws
        // ClassCastException when the dialog attaches.
        this.mListener = ((OnCompleteListener) activity);
    }


    /**
     * Do re-style as needed in view hierachy
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ViewUtil.Gradient.POPUP(rootView);

        TextView title = (TextView)rootView.findViewById(R.id.sdl_title);
        int color = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE);
        title.setTextColor(color);
        title.setBackgroundResource(R.drawable.route_estimate_alertdialog_titel_border);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        // setTextSize(float) takes scaled pixels, so 30 follows the user's font scale.
        title.setTextSize(30);


        // getDialog is usable here because a DialogFragment creates its dialog before its view, so
        // the window background can be swapped for the bordered drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.route_estimate_alertdialog_bg_border);

        return rootView;
    }



    /**
     * Build message template and set button actions
     */
    @Override
    public Builder build(Builder builder) {


        builder.setTitle("刪除預約");



        // The view is inflated with no parent, so the layout's root layout params are not applied;
        // the builder places the view in the dialog.
        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.cancel_alert_dialog, null);
        findViews(customView);

        builder.setView(customView);
        return builder;

    }

    public void onComplete() {
        mListener.onAlertDialogComplete();
    }

    private void findViews(View rootView){

        cancel_button=(Button)rootView.findViewById(R.id.cancel_button);
        ok_button=(Button)rootView.findViewById(R.id.ok_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification for routId is removed first, so the host's
                // onAlertDialogComplete runs only after the removal call returns; dismiss then
                // closes the dialog.
                ReservationDataHolder.getInstance().removeNotification_force(routId,getContext());
                onComplete();
                dismiss();
            }
        });

    }
}
