/*
 * Confirms deleting a reservation, as the activity-attached variant does: a fixed title, the
 * cancel_alert_dialog body, and a confirm button that removes the route's notification through
 * ReservationDataHolder and then reports completion. Here onAttach leaves mListener untouched, so
 * whoever creates the dialog must set the public field before the confirm button is pressed.
 * onCreateView restyles the title and the window, and build inflates the body and wires the
 * buttons.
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
public class CancelAlertDialogFregment_fregment extends SimpleDialogFragment {
    public static String TAG = "CancelAlertDialogFregment_fregment";
   public  OnCompleteListener mListener;
    private Button cancel_button, ok_button;
    private int routId;

    public CancelAlertDialogFregment_fregment(int routId) {
        this.routId = routId;
    }


    public interface OnCompleteListener {
        public void onAlertDialogComplete();
    }


    /**
     * The caller assigns mListener directly
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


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
        title.setTextSize(30);


        // The dialog exists once its view is being created, so its window background can be
        // replaced with the bordered drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.route_estimate_alertdialog_bg_border);

        return rootView;
    }



    /**
     * Build message template and set button actions
     */
    @Override
    public Builder build(Builder builder) {


        builder.setTitle("刪除預約");



        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.cancel_alert_dialog, null);
        findViews(customView);

        builder.setView(customView);
        return builder;

    }

    public void onComplete() {
        // mListener is null unless assigned from outside. A confirm click with no listener set
        // throws NullPointerException, and by then the notification has already been removed.
        mListener.onAlertDialogComplete();
    }

    private void findViews(View rootView){

        // Both buttons come from cancel_alert_dialog. The cancel button only dismisses and sends
        // no callback.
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
                // Removal happens before the callback, so the listener runs after the removal call
                // has returned. The dialog is dismissed last.
                ReservationDataHolder.getInstance().removeNotification_force(routId,getContext());
                onComplete();
                dismiss();
            }
        });

    }
}
