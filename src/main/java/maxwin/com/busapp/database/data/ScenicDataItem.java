/*
 * Stores scenic spots in the SQLite scenic_data table and reads them back. updateDatas replaces
 * the whole table with a new list, builds each row through prepareContentValues, and then calls
 * WaitBusApplication.preperForMaxwinPlaceAutocompleteAdapter once the table has been refilled. The
 * query helpers turn cursor rows into items with the positional constructor, which depends on the
 * column order of the CREATE TABLE statement.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.WaitBusApplication;

public class ScenicDataItem extends ScenicData implements WhereProtocol {

    public static final String TABLE_NAME = "scenic_data";
    public static final String SCENIC_ID = "id";
    public static final String NAME = "name";
    public static final String INTRO = "intro";
    public static final String NLAT = "nlat";
    public static final String ELONG = "elong";
    public static final String ICON_IMAGE = "icon_img";
    public static final String COUNTY = "county";
    public static final String TOWN = "town";
    public static final String ADDRESS = "address";
    public static final String ZIPCODE = "zipcode";

    public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            SCENIC_ID + " INTEGER NOT NULL DEFAULT 0," +
            NAME + " VARCHAR(200) NOT NULL DEFAULT ''," +
            INTRO + " VARCHAR(1000) NOT NULL DEFAULT ''," +
            NLAT + " DOUBLE NOT NULL DEFAULT 0," +
            ELONG + " DOUBLE NOT NULL DEFAULT 0," +
            ICON_IMAGE + " VARCHAR(200) NOT NULL DEFAULT ''," +
            COUNTY + " VARCHAR(200) NOT NULL DEFAULT ''," +
            TOWN + " VARCHAR(200) NOT NULL DEFAULT ''," +
            ADDRESS + " VARCHAR(200) NOT NULL DEFAULT''," +
            ZIPCODE + " VARCHAR(200) NOT NULL DEFAULT ''" + ");";

    /**
     * Local _id at position 0; the inherited id field holds the scenic id column.
     */
    public final Integer ID;

    ScenicDataItem(Cursor cursor) {
        // Positions follow the CREATE TABLE order, _id first and zipcode at 10; the queries select
        // all columns, so these indices line up.
        ID = cursor.getInt(0);
        id = cursor.getInt(1);
        name = cursor.getString(2);
        intro = cursor.getString(3);
        nlat = cursor.getDouble(4);
        elong = cursor.getDouble(5);
        icon_img = cursor.getString(6);
        county = cursor.getString(7);
        town = cursor.getString(8);
        address = cursor.getString(9);
        zipcode = cursor.getString(10);
    }

    @Override
    public String getID() {
        return String.format("_id = %d", ID);
    }

    public static void updateDatas(SQLiteDatabase db, List<ScenicData> datas) {
        // Every row is deleted first, so the list replaces the table and an empty list leaves it
        // empty. The callback runs only after all inserts have been made.
        db.delete(TABLE_NAME, null, null);
        for (ScenicData data : datas){
            insert(db, data);
        }
        WaitBusApplication.preperForMaxwinPlaceAutocompleteAdapter();
    }

    public static void insert(SQLiteDatabase db, ScenicData data) {
        db.insert(TABLE_NAME, null, prepareContentValues(data));
    }

    public static ContentValues prepareContentValues(ScenicData data) {
        ContentValues cv = new ContentValues();
        cv.put(SCENIC_ID, data.id);
        cv.put(NAME, data.name);
        cv.put(INTRO, data.intro);
        cv.put(NLAT, data.nlat);
        cv.put(ELONG, data.elong);
        // Takes the first image's thumbnail when there is one and falls back to a fixed icon link
        // otherwise; images must be non-null, because size() is called on it.
        if (data.images.size() != 0 && data.images.get(0).thumbnail != null){
            cv.put(ICON_IMAGE, data.images.get(0).thumbnail);
        }
        else{
            cv.put(ICON_IMAGE, "https://upload.wikimedia.org/wikipedia/commons/thumb/3/39/Taiwan-icon.svg/480px-Taiwan-icon.svg.png");
        }
        cv.put(COUNTY, data.county);
        cv.put(TOWN, data.town);
        cv.put(ADDRESS, data.address);
        cv.put(ZIPCODE, data.zipcode);
        return cv;
    }

    public static ArrayList<ScenicDataItem> getAllScenic(SQLiteDatabase db) {
        ArrayList<ScenicDataItem> dataItems = new ArrayList<>();
        // Leaves out rows whose zipcode is 951 or 952 and orders the rest by scenic id, ascending.
        Cursor cursor = db.query(TABLE_NAME, null   ," " + ZIPCODE + " != 951 and " + " " + ZIPCODE + " != 952",null,
                null, null, SCENIC_ID + " asc", null);
        while (cursor.moveToNext()){
            ScenicDataItem item = new ScenicDataItem(cursor);
            dataItems.add(item);
        }
        cursor.close();
        return dataItems;
    }

    public static ScenicDataItem getScenicByID(SQLiteDatabase db, Integer scenicId) {
        ScenicDataItem data = null;
        // Matches the scenic id column, not _id; the loop keeps the last match and returns null
        // when nothing matches.
        String whereSQL = SCENIC_ID + String.format(" = %d", scenicId);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, null, null, null, null, null);
        while(cursor.moveToNext()) {
            data = new ScenicDataItem(cursor);
        }
        cursor.close();
        return data;
    }
}
