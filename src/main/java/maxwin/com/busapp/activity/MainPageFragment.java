/*
 * Builds the home screen fragment. It has a set of buttons that each ask the hosting NavActivity
 * to switch to another section, a reload button and a scrolling text line driven by two Handlers,
 * and a notice dialog. Button wiring, data refresh and marquee update happen only when the host is
 * a NavActivity. Whether the notice dialog appears is decided separately, from a stored preference
 * that the dialog's own checkbox writes.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.Network.update.Updater;
import maxwin.com.busapp.util.OtherUtil;

public class MainPageFragment extends NavFragment {
    public static final String FIRST_RUN = "first_run";
    
    private Button btn_reload;
    private TextView tv_marquee;
    private NavActivity navActivity;
    /**
     * Created by the no-argument Handler constructor while the fragment is built, so it binds to
     * the Looper of the thread that builds the fragment and its callbacks can update views. It is
     * handed to updateData. Messages with what 1 or 2 hide the reload button, 3 shows it, and any
     * other value is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    btn_reload.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    btn_reload.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    btn_reload.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Receives marquee text from Updater.updateMarquee. msg.obj is cast to String and shown as is,
     * so a message carrying another object type throws ClassCastException here.
     */
    private Handler MarqueecallBack = new Handler() {
        public void handleMessage(Message msg) {
            tv_marquee.setText((String) msg.obj);
        }
    };
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.main_page_fragment, container, false);
        // Navigation, reload and marquee setup run only when the host is a NavActivity, because
        // every click handler below calls navActivity.showFragment. With any other host these
        // buttons get no listeners.
        if (getActivity() instanceof NavActivity) {
            navActivity = (NavActivity) getActivity();
            // Each menu button passes its navigation-menu id to showFragment, so the target screen
            // is chosen by that id alone.
            root.findViewById(R.id.btn_route_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_route_search);
                }
            });
            root.findViewById(R.id.bus_reservation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_route_search_res);
                }
            });
            root.findViewById(R.id.btn_nearest_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_nearest_stop);
                }
            });
            root.findViewById(R.id.btn_useful_stop).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_useful_stop);
                }
            });
            root.findViewById(R.id.btn_direction).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_direction);
                }
            });
            root.findViewById(R.id.btn_notification).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_notification);
                }
            });
            root.findViewById(R.id.btn_price_inquiry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_price_inquiry);
                }
            });
            root.findViewById(R.id.btn_friendly_version).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_friendly_version);
                }
            });
            root.findViewById(R.id.btn_news).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_news);
                }
            });
            root.findViewById(R.id.btn_ibus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_iBusTouristGuide);
                }
            });

            root.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navActivity.showFragment(R.id.nav_feedback);
                }
            });
            //下方資訊
            btn_reload = (Button) root.findViewById(R.id.btn_reload);
            // Reload starts the same refresh as the initial load and passes mHandler again, so the
            // button can be hidden or shown by its messages; then the loading dialog opens.
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateData(mHandler);
                    showLoadingDialog();
                }
            });
            tv_marquee = (TextView) root.findViewById(R.id.tv_marquee);

            // Both requests start each time the view is created, so recreating the view repeats
            // them. The only link back from them to this fragment is the Handler each one
            // receives.
            updateData(mHandler);
            Updater.updateMarquee(getActivity(), MarqueecallBack);
        }
        // The notice is shown whenever the stored flag is anything other than "Y", which includes
        // the first run. This check runs even when the host is not a NavActivity.
        if (!OtherUtil.getSP("MainPageAlert_isCheck", getNav()).equals("Y")) {
            View checkboxLayout = View.inflate(getNav(), R.layout.alert_dialog_checkbox, null);
            // The inflated layout must contain a view with the appcompat checkbox id; otherwise
            // this lookup returns null and the listener call below throws.
            CheckBox checkBox = ((CheckBox) checkboxLayout.findViewById(androidx.appcompat.R.id.checkbox));
            // The flag is written on every checkbox change, not when the dialog is confirmed.
            // Ticking the box therefore suppresses the notice next time however the dialog is
            // closed, and unticking writes "N".
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    final Context context = buttonView.getContext();
                    if (isChecked) {
                        OtherUtil.saveSP("MainPageAlert_isCheck", "Y", context);
                    } else {
                        OtherUtil.saveSP("MainPageAlert_isCheck", "N", context);
                    }
                }
            });
            checkBox.setText("不再顯示");
            // The positive button has no listener, so pressing it only dismisses the dialog.
            new AlertDialog.Builder(getNav())
                    .setView(checkboxLayout)
                    .setMessage("此App為試辦友善無障礙公車預約服務，期提供有需要幫助的使用者更友善的公車搭乘環境，建議一般使用者可使用「台中公車」App。")
                    .setPositiveButton("確定", null)
                    .show();
        }
        return root;
    }
}
