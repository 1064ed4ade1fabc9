/*
 * Preference and widget-list helpers. Plain strings are stored in the default SharedPreferences,
 * and empty is read as missing. Widget lists are stored as a Gson JSON array under a key, read
 * back sorted by usefulSeq, and can be trimmed or deduplicated by WidgetItemID before saving.
 */
package maxwin.com.busapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import maxwin.com.busapp.WidgetItem;

public class OtherUtil {

    public static void saveSP(String strKey, String strInput, Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        // commit writes synchronously before returning.
        edit.putString(strKey, strInput).commit();
    }

    /**
     * A missing key reads as "".
     */
    public static String getSP(String strKey, Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(strKey,"");
    }

    public static String removeLastChar(String s, int howmanyChar) {
        // howmanyChar must not exceed the string length, or substring throws.
        return s.substring(0, s.length() - howmanyChar);
    }

    /**
     * Lists longer than four are cut to four by keeping indices 0 to 2 and the last item. For
     * example, six items lose indices 3 and 4. Lists of four or fewer come back unchanged. The
     * list is changed in place and also returned.
     */
    public static ArrayList<WidgetItem> cleanSP_widget(ArrayList<WidgetItem> items) {
        ArrayList<Integer> itemToRemove = new ArrayList<>();
        if (items.size() > 4) {
            for (int i = 3; i < items.size()-1; i++) {
                itemToRemove.add(i);
            }
        }
        // remove from the highest index down so earlier removals don't shift later indices
        for (int j = itemToRemove.size() - 1; j >= 0; j--) {
            items.remove((int) itemToRemove.get(j));
        }
        return items;
    }

    public static void saveSP_widget(String strKey, ArrayList<WidgetItem> items, Context context){
        Log.d("saveSP_widget", "");


        String json = new Gson().toJson(items);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(strKey, json).commit();
    }

    public static ArrayList<WidgetItem> getSP_widget(String strKey, Context context){
        ArrayList<WidgetItem> arrayList_widgetItem = new ArrayList<>();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String spString = pref.getString(strKey,"");
        // An empty string or "[]" skips Gson and yields an empty list, so callers never get null
        // for a missing key.
        if (!spString.equals("[]") && !spString.equals("")) {
            Gson gson = new Gson();
            arrayList_widgetItem = gson.fromJson(spString, new TypeToken<List<WidgetItem>>(){}.getType());
        }
        return sortWidgetItems(arrayList_widgetItem);
    }

    public static ArrayList<WidgetItem> sortWidgetItems(ArrayList<WidgetItem> items){
        // The comparator compares the second argument's usefulSeq against the first's, which sorts
        // in descending usefulSeq order. For example, values 1, 3, 2 become 3, 2, 1. The list is
        // sorted in place.
        Collections.sort(items, new Comparator<WidgetItem>() {
            @Override
            public int compare(WidgetItem o2, WidgetItem o1) {
                Integer c2 = Integer.valueOf(o1.usefulSeq);
                Integer c1 = Integer.valueOf(o2.usefulSeq);
                return c2.compareTo(c1);
            }
        });


        return items;
    }

    /**
     * Keeps the first item seen for each WidgetItemID, in order of first appearance. For example,
     * IDs A, B, A give A, B. The input list is left as it is.
     */
    public static ArrayList<WidgetItem> removeDuplicate(ArrayList<WidgetItem> items){
        ArrayList<WidgetItem> resultArr = new ArrayList<>();
        ArrayList<String> itemId_arr = new ArrayList<>();
        for (WidgetItem item: items) {
            Log.d("removeDuplicate", item.WidgetItemID);
            if (!itemId_arr.contains(item.WidgetItemID)){
                itemId_arr.add(item.WidgetItemID);
            }
        }

        Log.d("removeDuplicate", itemId_arr.toString());

        for (String id: itemId_arr) {
            for (WidgetItem item: items) {
                if (item.WidgetItemID.equals(id)) {
                    resultArr.add(item);
                    break;
                }
            }
        }

        for (WidgetItem item: resultArr
        ) {
            Log.d("removeDuplicate","resultArr:"+ item.WidgetItemID);
        }
        return resultArr;
    }
}
