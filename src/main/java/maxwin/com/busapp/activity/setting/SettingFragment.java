package maxwin.com.busapp.activity.setting;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.maxwin.itravel_pd.R;

/**
 * Settings page of the drawer; NavActivity sets its action bar title. Its values go to the app's
 * default preferences file (com.maxwin.itravel_tc_preferences), which StopPreferences reads.
 */
public class SettingFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.setting_preferences);
    }
}
