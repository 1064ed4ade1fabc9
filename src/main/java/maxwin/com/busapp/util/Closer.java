package maxwin.com.busapp.util;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public class Closer {
	private static final String TAG = "Closer";

	/**
	 * Closes c, for use in finally blocks. A null c is ignored, and an IOException from close is
	 * logged and dropped.
	 */
	public static void closeCloseable(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			Log.e(TAG, "closeCloseable: ", e);
		}
	}
}
