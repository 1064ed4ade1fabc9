/*
 * Shows a pop-up for one stop of a route, built through the SimpleDialogFragment builder, with
 * three actions: toggle the stop's useful mark (solid or hollow heart) and save it, open the
 * routes passing the stop, and set or cancel an arrival reminder. show stores the stop and
 * listener in fields and shows the fragment. build then inflates an English or default layout
 * according to the app language, looks up the views and wires them. Choosing to set a reminder
 * swaps the action container for a list of lead times that arrivalFunction builds, and the
 * listener is told in onDestroy.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.StopPassedRouteActivity;
import maxwin.com.busapp.database.DatabaseDAO;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.notification.NotificationItem;
import drateza.com.busapp.activity.notification.NotificationScheduler;

public class RouteEstimateDialogFragment extends SimpleDialogFragment {
    /**
     * Also used as the fragment-manager tag in show.
     */
    public static String TAG = "RouteEstimateDialogFragment";
    /**
     * The stop this dialog acts on; build and setupViews read it without null checks, so show or
     * the saved state must supply it first.
     */
    private NearestStopDataItem nearestStopDataItem;

    // view
    private LinearLayout Containor1, layout;
    private ScrollView Containor2;

    private TextView usefulStopLabel;
    private TextView stopPassedRouteLabel;
    private TextView arrivalNotifyLabel;
    private RouteEstimateDialogFragmentListener listener;
    private Drawable solidHeart, hollowHeart, menuImage, arrivalClockOn, arrivalClockOff;
    private SQLiteDatabase db;
    private Button cancelButton;
    public SQLiteDatabase getDb() {
        // Opens a DatabaseDAO connection on first use, and again if the held one has been closed;
        // only the heart toggle uses it.
        if (db == null || !db.isOpen())
            db = new DatabaseDAO(this.getActivity()).getDB();
        return db;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A dialog the framework recreates (rotation, process restore) gets its stop back from the
        // saved state; the estimate is not parcelled, so its reminder option stays disabled.
        if (savedInstanceState != null)
            nearestStopDataItem = savedInstanceState.getParcelable("nearestStopDataItem");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("nearestStopDataItem", nearestStopDataItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static RouteEstimateDialogFragment show(FragmentActivity activity, NearestStopDataItem nearestStopDataItem, RouteEstimateDialogFragmentListener listener) {
        RouteEstimateDialogFragment fragment = new RouteEstimateDialogFragment();
        // The stop and listener live in fields, not in arguments. The stop is also saved with the
        // fragment's state; the listener is not, so a recreated dialog tells no one it finished.
        fragment.nearestStopDataItem = nearestStopDataItem;
        fragment.listener = listener;
        // build runs later, when the dialog is created, which is why the fields must be set before
        // this call.
        fragment.show(activity.getSupportFragmentManager(), RouteEstimateDialogFragment.TAG);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Runs however the dialog closes: the positive button, a chosen row, the routes link or
        // the host going away.
        if (listener != null) {
            listener.routeEstimateDialogfinish();
        }
        super.onDestroy();
    }

    @Override
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        View layoutView;
        // Any language code other than "en" gets the default-language title and layout.
        if (WaitBusApplication.language.equals("en"))
            builder.setTitle(nearestStopDataItem.nameEn);
        else
            builder.setTitle(nearestStopDataItem.name);

        if (WaitBusApplication.language.equals("en"))
            layoutView = LayoutInflater.from(this.getActivity()).inflate(R.layout.route_estimate_dialog_en, null);
        else
            layoutView = LayoutInflater.from(this.getActivity()).inflate(R.layout.route_estimate_dialog, null);

        // findViews must run before setupViews, which uses the labels and tinted icons it sets.
        findViews(layoutView);
        setupViews();
        builder.setView(layoutView);

        // The positive button carries the cancel string; it reports this dialog's request code to
        // every registered positive listener and then closes.
        builder.setPositiveButton(R.string.routeestimate_itemclicked_dialog_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (IPositiveButtonDialogListener listener : getPositiveButtonDialogListeners()) {
                    listener.onPositiveButtonClicked(mRequestCode);
                }
                dismiss();
            }
        });
        // return the builder object instance.
        return builder;
    }

    private void findViews(View view) {
        Containor1 = (LinearLayout) view.findViewById(R.id.containor1);
        Containor2 = (ScrollView) view.findViewById(R.id.containor2);

        usefulStopLabel = (TextView) view.findViewById(R.id.usefulStopLabel);
        stopPassedRouteLabel = (TextView) view.findViewById(R.id.stopPassedRouteLabel);
        arrivalNotifyLabel = (TextView) view.findViewById(R.id.arrivalNotifyLabel);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The in-layout cancel button is hidden, and the builder's positive button closes the
        // dialog instead.
        cancelButton.setVisibility(View.GONE);

        // Each icon is scaled by Macro with size 48 and then tinted with the popup text colour, so
        // it matches the labels.
        solidHeart = Macro.getScaledImage(this.getActivity().getApplicationContext(), R.drawable.ic_like_2_h, 48);
        hollowHeart = Macro.getScaledImage(this.getActivity().getApplicationContext(), R.drawable.ic_like_2, 48);
        menuImage = Macro.getScaledImage(this.getActivity().getApplicationContext(), R.drawable.ic_route_plus, 48);

        arrivalClockOn = Macro.getScaledImage(this.getActivity().getApplicationContext(), R.drawable.ic_tones_2_h, 48);
        arrivalClockOff = Macro.getScaledImage(this.getActivity().getApplicationContext(), R.drawable.ic_tones_2, 48);

        int textColor = ViewUtil.getColor(getActivity().getApplication(), R.color.POPUP_TEXT);
        Macro.changeTintColor(solidHeart, textColor);
        Macro.changeTintColor(hollowHeart, textColor);
        Macro.changeTintColor(menuImage, textColor);
        Macro.changeTintColor(arrivalClockOn, textColor);
        Macro.changeTintColor(arrivalClockOff, textColor);
    }

    private void setupViews() {
        int textColor = ViewUtil.getColor(getActivity().getApplicationContext(), R.color.POPUP_TEXT);
        usefulStopLabel.setTextColor(textColor);
        stopPassedRouteLabel.setTextColor(textColor);
        arrivalNotifyLabel.setTextColor(textColor);
        // A usefulSeq of 0 or more shows as marked with a solid heart; a negative value shows a
        // hollow one.
        if (nearestStopDataItem.usefulSeq >= 0) {
            usefulStopLabel.setCompoundDrawables(solidHeart, null, null, null);
        } else {
            usefulStopLabel.setCompoundDrawables(hollowHeart, null, null, null);
        }
        usefulStopLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: usefulSeq 2 becomes -1 with a hollow heart, and -1 becomes 0 with a
                // solid heart; either way the item is written back at once.
                if (nearestStopDataItem.usefulSeq >= 0) {
                    nearestStopDataItem.usefulSeq = -1;
                    usefulStopLabel.setCompoundDrawables(hollowHeart, null, null, null);
                } else {
                    nearestStopDataItem.usefulSeq = 0;
                    usefulStopLabel.setCompoundDrawables(solidHeart, null, null, null);
                }
                nearestStopDataItem.update(getDb());
            }
        });

        stopPassedRouteLabel.setCompoundDrawables(menuImage, null, null, null);
        stopPassedRouteLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouteEstimateDialogFragment.this.getActivity().getApplicationContext(), StopPassedRouteActivity.class);
                // The search name is always the default-language name, and only the shown name
                // follows the language.
                if (WaitBusApplication.language.equals("en")) {
                    intent.putExtra("stopsNameForSearch", nearestStopDataItem.name);
                    intent.putExtra("stopsNameForshow", nearestStopDataItem.nameEn);
                } else {

                    intent.putExtra("stopsNameForSearch", nearestStopDataItem.name);
                    intent.putExtra("stopsNameForshow", nearestStopDataItem.name);
                }
                RouteEstimateDialogFragment.this.startActivity(intent);
                RouteEstimateDialogFragment.this.dismiss();
            }
        });

        // A reminder is offered only when an estimate exists and its minute difference is not -1.
        // Otherwise the label is disabled, shows the off clock and is dimmed.
        if (nearestStopDataItem.estimateTimeData != null && nearestStopDataItem.estimateTimeData.getDiffMinute() != -1) {
            System.out.println("diff" + nearestStopDataItem.estimateTimeData.getDiffMinute());
            // The key is built from route, direction and stop sequence. If the scheduler already
            // holds it, a tap cancels that reminder instead of adding one.
            final String key = NotificationItem.getKey(nearestStopDataItem.routeId, nearestStopDataItem.goBack, nearestStopDataItem.seqNo);
            if (NotificationScheduler.hasKey(key)) {
                arrivalNotifyLabel.setCompoundDrawables(arrivalClockOn, null, null, null);
                arrivalNotifyLabel.setText(R.string.routeestimate_itemclicked_dialog_cancel_remind);
                arrivalNotifyLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        NotificationScheduler.cancelNotification(key, getActivity());
                    }
                });
            } else {
                arrivalNotifyLabel.setCompoundDrawables(arrivalClockOff, null, null, null);
                arrivalNotifyLabel.setText(R.string.routeestimate_itemclicked_dialog_arrival_notify);
                arrivalNotifyLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the action list and shows the reminder list, then fills it.
                        Containor1.setVisibility(View.GONE);
                        Containor2.setVisibility(View.VISIBLE);
                        arrivalFunction();
                    }
                });
            }
        } else {
            arrivalNotifyLabel.setEnabled(false);
            arrivalNotifyLabel.setCompoundDrawables(arrivalClockOff, null, null, null);
            arrivalNotifyLabel.setAlpha(0.5f);
        }
    }

    void arrivalFunction() {

        // Guards the estimate again because arrivalFunction is package-visible and reads it
        // directly.
        if (nearestStopDataItem == null || nearestStopDataItem.estimateTimeData == null)
            return;

        int diffMinute = nearestStopDataItem.estimateTimeData.getDiffMinute();
        // Lead times are tried in ascending order, and the loop stops at the first one greater
        // than the remaining minutes, so only reminders that can still fire are listed. Example:
        // diffMinute 12 gives rows for 3, 5 and 10; diffMinute 2 gives no rows.
        for (final Integer minute : new Integer[]{3, 5, 10, 15, 20, 30}) {
            if (diffMinute < minute)
                break;

            TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.route_estimate_notification_dialog_item, null);
            tv.setText(String.format(getString(R.string.routeestimate_itemclicked_dialog_remind_min), minute));
            tv.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.POPUP_TEXT));
            layout.addView(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own final minute from the loop, so tapping it
                    // schedules that lead time for this stop and estimate.
                    NotificationScheduler.addNotification(nearestStopDataItem, nearestStopDataItem.estimateTimeData, minute, getActivity());
                    dismiss();
                }
            });
        }
    }

    /**
     * Implemented by the opener to learn when the dialog has gone; called from onDestroy only
     * while a listener is held.
     */
    public interface RouteEstimateDialogFragmentListener {
        void routeEstimateDialogfinish();
    }
}
