/*
 * Shows a hint dialog titled with R.string.hint whose message is R.string.hint_msg, with one
 * button that dismisses it. The same text is spoken through the application's playTTS each time
 * the fragment starts.
 */
package maxwin.com.busapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.WaitBusApplication;

public class RouteSearchHintDialogFragment extends DialogFragment {
    private WaitBusApplication app;
    private String hint = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the application object to be a WaitBusApplication.
        app = (WaitBusApplication) activity.getApplicationContext();
        // onAttach runs before onCreateDialog and onStart, so both of them see the resource text
        // rather than the empty initial value.
        hint = getString(R.string.hint_msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the fragment becomes visible after being stopped, so the
        // hint is spoken again each time.
        app.playTTS(hint);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.hint);
        builder.setMessage(hint);

        // The single positive button reuses the routeestimate_itemclicked_dialog_cancel label and
        // only dismisses the dialog.
        builder.setPositiveButton(R.string.routeestimate_itemclicked_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        });

        return builder.create();
    }

}
