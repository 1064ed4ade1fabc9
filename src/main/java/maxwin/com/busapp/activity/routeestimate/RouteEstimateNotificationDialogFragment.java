/*
 * Offers reminder lead times for a stop's coming bus in a dialog. show creates the fragment with
 * the stop item, and build, called by the dialog library, sets the stop name as the title and
 * inflates a layout that setupViews fills with one tappable row per lead time the remaining wait
 * can cover. Tapping a row schedules a notification through NotificationScheduler with that lead
 * time and closes the dialog.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.database.data.NearestStopDataItem;

import drateza.com.busapp.activity.notification.NotificationScheduler;

public class RouteEstimateNotificationDialogFragment extends SimpleDialogFragment {
    private LinearLayout layout;
    public static String TAG = "RouteEstimateDialogFragment";
    private NearestStopDataItem nearestStopDataItem;

    /**
     * The item is kept in a field and read later by build(), so it must be set before the dialog
     * is built. It is also saved with the fragment's state for a dialog the framework recreates.
     */
    public static RouteEstimateNotificationDialogFragment show(FragmentActivity context,NearestStopDataItem item){
        RouteEstimateNotificationDialogFragment dialog = new RouteEstimateNotificationDialogFragment();
        dialog.nearestStopDataItem = item;
        dialog.show(context.getSupportFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only a recreated fragment has saved state; a fresh one keeps the item that show
        // assigned.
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
    public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
        // The title always uses the default name field, unlike the list rows, which switch to
        // nameEn for English.
        builder.setTitle(nearestStopDataItem.name);
        // Inflated with no parent because the builder places the view inside the dialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.route_estimate_notification_dialog, null);
        findViews(view);
        setupViews();
        builder.setView(view);
        return builder;
    }

    private void findViews(View view){
        layout = (LinearLayout)view.findViewById(R.id.layout);

    }

    private void setupViews(){
        // With no item or no estimate, the dialog still opens but has no options.
        if( nearestStopDataItem==null || nearestStopDataItem.estimateTimeData == null)
            return;
        //estimated minutes left
        int diffMinute = nearestStopDataItem.estimateTimeData.getDiffMinute();
        // The lead times are in ascending order, so the first one above the wait ends the loop: a
        // wait of 12 minutes offers 3, 5 and 10, a wait of exactly 5 offers 3 and 5, and a wait of
        // 2 offers none.
        for(final Integer minute:new Integer[]{3,5,10,15,20,30}){
            if(diffMinute < minute) break;
           TextView textView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.route_estimate_notification_dialog_item, null);
            textView.setText(minute + getString(R.string.notification_item_min));
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own minute value and schedules with the
                    // item's current estimate before closing the dialog.
                    NotificationScheduler.addNotification(nearestStopDataItem, nearestStopDataItem.estimateTimeData, minute, getActivity());
                    dismiss();

                }
            });
        }
    }
}
