/*
 * Lets the user choose how many minutes before a trip's departure to be reminded, schedules that
 * reminder and reports the outcome to the hosting activity. show() creates the dialog with the
 * confirmed row and its title, build() inflates the button layout and wires the listeners, and
 * onCreateView looks up the trip date that setNotifitation later joins with the row's departure
 * time. Each minute button schedules through NotificationScheduler, stores the chosen minutes on
 * the row and reports the delay, while cancel or an unusable time reports 0. The host must
 * implement OnCompleteListener, and after recreation it must be an iBusTravelConfirm.
 */
package maxwin.com.busapp.activity;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.maxwin.itravel_pd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.TravelDataItem;
import maxwin.com.busapp.database.data.TravelScenicDataItem;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.notification.NotificationScheduler;

public class iBusNotificationDialogFregment extends SimpleDialogFragment {
    private Button cancel_button,btn30,btn3,btn5,btn10,btn15,btn20;
    private OnCompleteListener mListener;
    protected String titel;
    public static String TAG = "iBusNotificationDialogFregment";
    /**
     * Shared application database, used to look up the trip date, to rebuild the row after
     * recreation and to save the chosen reminder.
     */
    private SQLiteDatabase db = WaitBusApplication.db;
    /**
     * Filled in onCreateView; setNotifitation reads it, which works because the buttons only exist
     * once the view is created.
     */
    private String travel_date;
    /**
     * The row being confirmed: it supplies travel_id, scenic_id, go_time and titel and receives
     * notification_time.
     */
    private iBusTravelConfirm.iBusTravelConfirmData ConfirmData;

    // used when the system recreates the dialog; onCreate then restores the row
    public iBusNotificationDialogFregment() {
    }

    public iBusNotificationDialogFregment(iBusTravelConfirm.iBusTravelConfirmData ConfirmData) {
        this.ConfirmData = ConfirmData;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog finds its row again by the travel and scenic ids saved below.
        if (ConfirmData == null) {
            // Relies on the bundle written by onSaveInstanceState, whose keys must match these.
            titel = savedInstanceState.getString("titel");
            // Building the inner data class needs an iBusTravelConfirm instance, so only that
            // activity can host a recreated dialog.
            ConfirmData = ((iBusTravelConfirm) getActivity()).new iBusTravelConfirmData(TravelScenicDataItem.getScenicsByID(db,
                    savedInstanceState.getInt("travel_id"), savedInstanceState.getInt("scenic_id")), titel, null, 0, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("travel_id", ConfirmData.travel_id);
        outState.putInt("scenic_id", ConfirmData.scenic_id);
        outState.putString("titel", titel);
    }
    public interface OnCompleteListener {
        /**
         * tag_time is the reminder delay in milliseconds, or 0 when nothing was scheduled.
         */
        public abstract void onComplete(int tag_time);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnCompleteListener.
        mListener = (OnCompleteListener)activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewUtil.Gradient.POPUP(v);
        TextView title_text = (TextView)v.findViewById(R.id.sdl_title);
        int light = ViewUtil.getColor(getActivity().getApplicationContext(), (R.color.FRIENDLY_ALT_DIALOG_TITLE));
        int dark  = ViewUtil.getColor(getActivity().getApplicationContext(), (R.color.TEXT_COLOR_WHITE));
        title_text.setTextColor(light);
        title_text.setBackgroundColor(dark);
        title_text.setGravity(Gravity.CENTER_HORIZONTAL);
        title_text.setTextSize(30);

        // Read once per view creation so every button press sees the trip's date.
        travel_date = TravelDataItem.getDateTimebyID(db, ConfirmData.travel_id);
        return v;
    }


    @Override
    public Builder build(Builder builder) {
        // titel was set by show() or restored in onCreate, both before build runs.
        builder.setTitle(titel);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        final View addScheduleView = layoutInflater.inflate(R.layout.ibus_notification_dialog, null);
        findViews(addScheduleView);
        setupViews();

        builder.setView(addScheduleView);

        return builder;
    }


    public static iBusNotificationDialogFregment show(FragmentActivity activity,iBusTravelConfirm.iBusTravelConfirmData ConfirmData) {

        iBusNotificationDialogFregment dialog = new iBusNotificationDialogFregment(ConfirmData);
        // Set before show() so that build() already has the title.
        dialog.titel =  ConfirmData.titel;

        dialog.show(activity.getSupportFragmentManager(), TAG);

        return dialog;
    }

    private void setupViews() {

    }

    private void findViews(final View contextView) {
        cancel_button  = (Button) contextView.findViewById(R.id.cancel_button);
        btn3  = (Button) contextView.findViewById(R.id.btn3);
        btn3.setOnClickListener(mOnclickListener);
        btn5  = (Button) contextView.findViewById(R.id.btn5);
        btn5.setOnClickListener(mOnclickListener);
        btn10  = (Button) contextView.findViewById(R.id.btn10);
        btn10.setOnClickListener(mOnclickListener);
        btn15  = (Button) contextView.findViewById(R.id.btn15);
        btn15.setOnClickListener(mOnclickListener);
        btn20  = (Button) contextView.findViewById(R.id.btn20);
        btn20.setOnClickListener(mOnclickListener);
        btn30  = (Button) contextView.findViewById(R.id.btn30);
        btn30.setOnClickListener(mOnclickListener);


        cancel_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel reports 0, the same value as when no reminder could be scheduled.
                onComplete(0);
                dismiss();
            }
        });

    }



    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each button maps to a fixed number of minutes before departure, and every branch
            // closes the dialog afterwards.
            switch (v.getId()) {
                case R.id.btn3:
                    setNotifitation(ConfirmData.go_time , 3);
                    dismiss();
                    break;
              case R.id.btn5:
                    setNotifitation(ConfirmData.go_time , 5);
                    dismiss();
                    break;
                case R.id.btn10:

                   setNotifitation(ConfirmData.go_time , 10);
                    dismiss();
                    break;
                case R.id.btn15:
                    setNotifitation(ConfirmData.go_time , 15);
                    dismiss();
                    break;
                case R.id.btn20:
                    setNotifitation(ConfirmData.go_time , 20);
                    dismiss();
                    break;
                case R.id.btn30:

                    setNotifitation(ConfirmData.go_time ,30);
                    dismiss();
                    break;




            }
        }
    };


    // Schedules a reminder before_min minutes before departure; reports 0 if that moment has already
    // passed or the stored date and time cannot be read.
    public void setNotifitation(String go_time  , int before_min) {
        int delay;

        String dateTime  = travel_date + " " + go_time;
        // Parses the joined "date time" string; single-digit months, days and hours are accepted.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-d H:mm");
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // no time to remind before, so nothing is scheduled
            onComplete(0);
            // Returns before the scheduling code because there is no parsed date to work from.
            return;
        }
        long startTime = date.getTime();

        Log.d("123", date.toString());
        Log.d("123startTime", "" + startTime);

        Calendar cal = Calendar.getInstance();
        long endTime = cal.getTimeInMillis();
        Log.d("123", "" + cal.toString());
        Log.d("123", "" + endTime);

        // Milliseconds from now until departure; negative if departure has already passed.
        long dif = startTime - endTime;
        long sec = dif / 1000;
        Log.d("123", sec + " 秒後提醒");
        Log.d("123", (sec / 60) + " 分後提醒");
        // Worked example: departure 40 minutes away gives dif 2,400,000, and before_min 10
        // subtracts 600,000, so the delay is 1,800,000 ms (30 minutes).
        delay = ((int) (dif - before_min*60*1000));
        // A negative delay means the reminder moment is already past, so nothing is scheduled.
        if(delay<0) {
            onComplete(0);
        }else{
            // The travel/scenic/title string keys the notification, and the message text includes
            // before_min and the stop title.
            NotificationScheduler.addNotification_ibus(ConfirmData.travel_id+"/"+ConfirmData.scenic_id+"/"+ConfirmData.titel, delay, getContext(), "智慧公車導遊", "預計"+before_min+"分鐘後抵達"+ConfirmData.titel+"，請預先至站牌等候上車");
            ConfirmData.notification_time = before_min;
            // Saves the chosen minutes to the row in the database.
            ConfirmData.updateItem(db);
            onComplete(delay);
        }
    }



    public void onComplete(int tag_time){
        // Forwards to the host activity attached in onAttach.
        mListener.onComplete(tag_time);
    }

}
