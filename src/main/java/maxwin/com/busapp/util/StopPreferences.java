/*
 * Reads the estimate-refresh interval, in seconds, from the named preference file. Stored values
 * below 20 fall back to 30. fixDefaultRefreshFrequency writes 30 back when the stored value is
 * below that floor.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.maxwin.itravel_pd.R;

public class StopPreferences {
	private static final String TAG = "StopPreferences";

	public static int getRefreshFrequency(Context context) {
		// 30 is returned if the value is below 20, or if reading or parsing throws.
		int frequency = 30;
		try {
			SharedPreferences stopPreferences = context.getSharedPreferences("com.maxwin.itravel_tc_preferences", Context.MODE_PRIVATE);
			String frequencyStr = stopPreferences.getString(context.getString(R.string.setting_frequency_estimate_key), context.getString(R.string.setting_frequency_estimate_defaultValue));

			// The value is stored as a string, so a non-numeric entry throws here, and the catch
			// below logs it.
			if (Integer.valueOf(frequencyStr) >= 20) {
				frequency = Integer.valueOf(frequencyStr);
			} else {
				frequency = 30;
			}

		} catch (Exception e) {
			Log.e(TAG, "getRefreshFrequency: ", e);
		}
		return frequency;
	}

	public static void fixDefaultRefreshFrequency(Context context) {
		SharedPreferences stopPreferences = context.getSharedPreferences("com.maxwin.itravel_tc_preferences", Context.MODE_PRIVATE);

		String frequencyStr = stopPreferences.getString(context.getString(R.string.setting_frequency_estimate_key), context.getString(R.string.setting_frequency_estimate_defaultValue));
		// Unlike getRefreshFrequency, this method has no try block, so a non-numeric stored value
		// throws NumberFormatException to the caller.
		if (Integer.valueOf(frequencyStr) >= 20) {
			return;
		} else {
			SharedPreferences.Editor editor = stopPreferences.edit();
			editor.putString(context.getString(R.string.setting_frequency_estimate_key), "30");
			editor.commit();
		}
	}

}
