/*
 * Asks the user to confirm interrupting a reservation. The dialog shows a fixed title above the
 * exit_alert_dialog layout and reports to the host activity through
 * OnCompleteListener.onExitDialogComplete. onAttach takes the host activity as the listener,
 * onCreateView restyles the title and the window, and build inflates the body and wires its two
 * buttons in findViews. Only the cancel_button click sends the callback; ok_button just closes the
 * dialog.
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
public class ExitAlertDialogFregment extends SimpleDialogFragment {
    public static String TAG = "ExitAlertDialogFregment";
    private OnCompleteListener mListener;
    private Button cancel_button, ok_button;
    /**
     * Set only by the one-argument constructor. A dialog recreated through the no-argument
     * constructor keeps the default 0.
     */
    private int routId;

    public ExitAlertDialogFregment(int routId) {
        this.routId = routId;
    }

    /**
     * Used by the fragment manager when it recreates the dialog, e.g. after a rotation.
     */
    public ExitAlertDialogFregment() {
    }


    public interface OnCompleteListener {
        public void onExitDialogComplete();
    }


    /**
     * The host activity receives the completion callback
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement this dialog's OnCompleteListener, or the cast throws
        // ClassCastException on attach.
        this.mListener = ((OnCompleteListener) activity);
    }


    /**
     * Do re-style as needed in view hierachy
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        ViewUtil.Gradient.POPUP(rootView);

        TextView title = (TextView) rootView.findViewById(R.id.sdl_title);
        int color = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.FRIENDLY_ALT_DIALOG_TITLE);
        title.setTextColor(color);
        title.setBackgroundResource(R.drawable.route_estimate_alertdialog_titel_border);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(30);
        // The dialog already exists by the time the view is created, so its window background can
        // be replaced with the bordered drawable.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.route_estimate_alertdialog_bg_border);

        return rootView;
    }




    /**
     * Build message template and set button actions
     */
    @Override
    public Builder build(Builder builder) {

        builder.setTitle("預約中斷");


        View customView = LayoutInflater.from(getActivity()).inflate(
                R.layout.exit_alert_dialog, null);
        findViews(customView);

        builder.setView(customView);
        return builder;

    }


    public void onComplete() {
        mListener.onExitDialogComplete();
    }

    private void findViews(View rootView) {

        cancel_button = (Button) rootView.findViewById(R.id.cancel_button);
        ok_button = (Button) rootView.findViewById(R.id.ok_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sends onExitDialogComplete before dismissing, so the host handles it
                // while the dialog is still attached.
                onComplete();
                dismiss();
            }
        });

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without calling the listener.
                dismiss();


            }
        });

    }
}
