package maxwin.com.busapp.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.maxwin.itravel_pd.R;

/**
 * Settings page of the drawer. NavActivity sets its action bar title. The estimate refresh period
 * is stored in the file that StopPreferences.getRefreshFrequency reads.
 */
public class SettingFragment extends PreferenceFragment {

    /**
     * Same file name as in StopPreferences, named here so the page does not depend on the
     * application id.
     */
    private static final String PREFERENCES_NAME = "com.maxwin.itravel_tc_preferences";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the preferences are added, so they load from and save to this file.
        getPreferenceManager().setSharedPreferencesName(PREFERENCES_NAME);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.setting_preferences);
    }
}
