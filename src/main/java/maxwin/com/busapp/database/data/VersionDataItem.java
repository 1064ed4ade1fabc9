/*
 * Stores md5 and version strings in the SQLite "version" table. getCount reports how many rows
 * exist and insert adds one. getVersion reads back the row with _id 1, and update writes an item
 * back to its own _id.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

public class VersionDataItem extends VersionData implements WhereProtocol {
    final public static String TABLE_NAME = "version";

    final public static String VERSION = "version";
    final public static String MD5 = "md5";

    public final static String SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    MD5 + " VARCHAR(200) NOT NULL DEFAULT ''," +
                    VERSION + " VARCHAR(200) NOT NULL DEFAULT ''" +
                    ");";

    final public Integer ID;


    /**
     * Reads by index: _id at 0, md5 at 1 and version at 2, matching the table's column order.
     */
    public VersionDataItem(Cursor cursor){
        ID = cursor.getInt(0);
        md5 =cursor.getString(1);
        version =cursor.getString(2);
    }

    @Override
    public String getID() {
        return String.format("_id = %d", ID);
    }

    /**
     * Counts the rows, returning 0 when the cursor yields nothing.
     */
    public static int getCount(SQLiteDatabase db){
        int rtn  = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + VersionDataItem.TABLE_NAME, null);
        if(cursor.moveToNext()){
            rtn = cursor.getInt(0);
        }
        cursor.close();
        return rtn;
    }

    @Nullable
    public static VersionDataItem getVersion(SQLiteDatabase db){
        VersionDataItem rtn = null;
        String sql =  String.format("_id = %d", 1);
        Cursor cursor = db.query(VersionDataItem.TABLE_NAME, null, sql, null, null, null,
                null, null);
        if(cursor.moveToFirst()){
            rtn = new VersionDataItem(cursor);
        }
        cursor.close();
        return rtn;
    }

    public static void insert(SQLiteDatabase db, VersionData versionData) {
        db.insert(TABLE_NAME, null, prepareContentValues(versionData));
    }

    public static ContentValues prepareContentValues(VersionData versionData) {
        ContentValues values = new ContentValues();
        values.put(MD5, versionData.md5);
        values.put(VERSION, versionData.version);
        return values;
    }

    public boolean update(SQLiteDatabase db){
        // True when at least one row matching this item's ID was changed.
        return db.update(TABLE_NAME, prepareContentValues(this), getID(), null) > 0;
    }
}
