/*
 * Static helpers shared by the app. They format epoch-second timestamps, build GMT+8 epoch-second
 * strings, tint and size drawables, join the route names or IDs of nearest-stop items into comma
 * lists, and copy files. The time helpers chain together: now and after build Calendars, the
 * Calendar overload turns them into seconds, and the (long, String) overload does the formatting.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateFormat;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.ChildItem;
import maxwin.com.busapp.activity.neareststop.AnimatedExpandableListView.GroupItem;
import maxwin.com.busapp.database.data.NearestStopDataItem;

public class Macro {
	static String TIME_FORMAT = "HH:mm";

	/**
	 * The timestamp is in seconds, not milliseconds, and is shown as hour:minute by default.
	 */
	public static String getTimeDescription(long timestamp) {
		return getTimeDescription(timestamp, TIME_FORMAT);
	}

	public static String getTimeDescription(Calendar timestamp) {
		// Divides by 1000 because the formatting overload expects seconds and multiplies back.
		return getTimeDescription(timestamp.getTimeInMillis() / 1000, TIME_FORMAT);
	}

	public static String getTimeDescription(long timestamp, String format) {
		Calendar c = Calendar.getInstance(Locale.TAIWAN);
		// Converts seconds back to milliseconds for Calendar.
		c.setTimeInMillis(timestamp * 1000);

		return DateFormat.format(format, c).toString();
	}

	public static String getNowTimeDescription() {
		Calendar now = now();
		return getTimeDescription(now);
	}

	public static String getAfterTimeDescription(long timestamp) {
		Calendar after = after(timestamp);
		return getTimeDescription(after);
	}

	public static Calendar now() {
		return Calendar.getInstance(Locale.TAIWAN);
	}

	/**
	 * Returns the current time shifted forward by the given number of seconds. For example, 90
	 * gives a Calendar 90,000 ms after now.
	 */
	public static Calendar after(long second) {
		Calendar after = Macro.now();
		after.setTimeInMillis(after.getTimeInMillis() + second * 1000);
		return after;
	}

	/**
	 * Takes a 1-based month and returns epoch seconds as a string, with the wall-clock fields read
	 * in GMT+8. Seconds and milliseconds are zeroed so the result is exact to the minute.
	 */
	public static String getTimestamp(int year, int month, int date, int hour, int min) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		cal.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so a month argument of 3 is stored as 2.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DATE, date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return String.valueOf(cal.getTimeInMillis() / 1000);
	}

	public static void changeTintColor(MenuItem item, int color) {
		changeTintColor(item.getIcon(), color);
	}

	public static void changeTintColor(@Nullable Drawable icon, int color) {
		if (icon != null) {
			// mutate gives this drawable its own state, so the colour filter does not spread to
			// other drawables loaded from the same resource.
			icon.mutate();
			icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	public static Drawable getScaledImage(Context context, int id, int size) {
		Drawable image = getImage(context, id);
		image = setSize(image, size);

		return image;
	}

	public static Drawable getImage(Context context, int id) {
		Drawable image = null;
		// From API 21, getDrawable resolves theme attributes through the context's theme.
		if (Build.VERSION.SDK_INT >= 21) {
			image = context.getResources().getDrawable(id, context.getTheme());
		} else {
			image = context.getResources().getDrawable(id);
		}

		return image;
	}

	/**
	 * Sets square bounds of size by size. A null drawable is returned unchanged.
	 */
	public static Drawable setSize(Drawable d, int size) {
		if (d != null) {
			d.setBounds(0, 0, size, size);
		}

		return d;
	}

	public static int buttonColor() {
		return Color.rgb(255, 255, 255); // White
	}

	/**
	 * Returns route names in first-seen order with duplicates removed, joined by ", ". English
	 * names are used when the app language is "en", and gzRouteName otherwise. An empty list gives
	 * "".
	 */
	public static String getRoutesName(ArrayList<NearestStopDataItem> items) {
		if (items.isEmpty()) {
			return "";
		}
        Set<String> set = new LinkedHashSet<>();
		for (NearestStopDataItem nearestStopDataItem : items) {
			if(WaitBusApplication.language.equals("en")) {
                set.add(nearestStopDataItem.routeNameEn);
            }else{
                set.add(nearestStopDataItem.gzRouteName);
            }
		}
        String[] arr = set.toArray(new String[set.size()]);
		String s = arr[0];
		for (int i = 1; i < arr.length; i++) {
			s = s + ", " + arr[i];
		}
		return s;
	}

	/**
	 * Collects distinct route IDs in first-seen order and joins them with a bare comma. For
	 * example, items with IDs 5, 7 and 5 give "5,7".
	 */
	public static String getRoutesId(ArrayList<NearestStopDataItem> items) {
		if (items.isEmpty()) {
			return "";
		}
		Set<Integer> set = new LinkedHashSet<>();
		for (NearestStopDataItem nearestStopDataItem : items) {
			set.add(nearestStopDataItem.routeId);
		}
        Integer[] arr = set.toArray(new Integer[set.size()]);
		String s = String.valueOf(arr[0]);
		for (int i = 1; i < arr.length; i++) {
			s = s + "," + arr[i];
		}
		return s;
	}

	/**
	 * Gathers route IDs from every child of every group. If all groups are non-empty but have no
	 * children, the set is empty and arr[0] throws.
	 */
	public static String getRoutesId_GroupItem(ArrayList<GroupItem> items) {
		if (items.isEmpty()) {
			return "";
		}

		Set<Integer> set = new LinkedHashSet<>();
		for (GroupItem groupItem : items) {
			for (ChildItem childItem : groupItem.getItems())
				set.add(childItem.nearestStopDataItem.routeId);
		}
        Integer[] arr = set.toArray(new Integer[set.size()]);
		String s = String.valueOf(arr[0]);
		for (int i = 1; i < arr.length; i++) {
			s = s + "," + arr[i];
		}
		return s;
	}

	/**
	 * Copies in 1 KB chunks. Any exception is printed and not rethrown, so the caller cannot tell
	 * whether the copy succeeded.
	 */
	public static void copyFile(String srFile, String dtFile) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(srFile);
			os = new FileOutputStream(dtFile);
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) > 0) {
				os.write(buff, 0, len);
			}
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when opening fails, so either stream may still be null here.
			Closer.closeCloseable(is);
			Closer.closeCloseable(os);
		}
	}
}
