/*
 * Stores trips in the SQLite table named "teavel" and manages their stop lists through
 * TravelScenicDataItem. Items come either from a query via the Cursor constructor or from values
 * with no ID; update and delete use the ID-based WHERE clause from getID. Deleting a trip removes
 * its scenic rows first. Copying inserts a renamed trip and then duplicates its scenic rows under
 * the new id. The name checks and lookups scan the whole table and compare names in Java.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TravelDataItem extends TravelData implements WhereProtocol {
    final public static String TABLE_NAME = "teavel";

    final public static String NAME = "name";
    final public static String IMAGE = "image";
    final public static String DATE = "date";

    /**
     * Columns are created in the order _id, name, image, date, which the Cursor constructor reads
     * as indexes 0 to 3.
     */
    public final static String SQL=
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    NAME + " VARCHAR(200) NOT NULL DEFAULT ''," +
                    IMAGE + " VARCHAR(200) NOT NULL DEFAULT ''," +
                    DATE + " VARCHAR(200) NOT NULL DEFAULT ''" +
                ");";

    /**
     * The single placeholder binds the trip name to delete.
     */
    final public static String DELETE_SQL = "delete from " + TABLE_NAME +
            " where " + NAME + " = ?;";

    /**
     * Null for items built from values, which are not rows yet.
     */
    final public Integer ID;


    TravelDataItem(Cursor cursor){
        ID = cursor.getInt(0);
        name = cursor.getString(1);
        image =cursor.getString(2);
        date =cursor.getString(3);
    }
    /**
     * Builds a new trip for insert, which lets SQLite assign the _id.
     */
    public TravelDataItem(String name, String image, String date) {
        this.name = name;
        this.image = image;
        this.date = date;
        ID = null ;
    }

    @Override
    public String getID() {
        // For example, ID 4 gives "_id = 4". With a null ID, %d prints "null", giving "_id =
        // null", which matches no row.
        return String.format("_id = %d", ID);
    }
    public Integer getID_only() {
        return ID;
    }

    public  static void insert(SQLiteDatabase db, TravelData travel){
        db.insert(TABLE_NAME,null, prepareContentValues(travel));
    }

    /**
     * Removes the trip's scenic rows before the trip row itself; both deletes are keyed by this
     * item's ID.
     */
    public static void delete(SQLiteDatabase db,TravelDataItem travel){
        TravelScenicDataItem.deleteByTravel_id(db,travel.getID_only());
        db.delete(TABLE_NAME, travel.getID(), null);
    }

    public static void deleteAll(SQLiteDatabase db){
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Changes the passed item's name in memory, inserts it as a new row, then copies the scenic
     * rows from the old id to the new one.
     */
    public static void copy(SQLiteDatabase db, TravelDataItem travelDataItem){
        travelDataItem.name += "(複製)";
        // The old id is read before the insert. The insert does not use it, since the
        // ContentValues carry no _id.
        Integer id  = travelDataItem.getID_only();

        insert(db, travelDataItem);

        // The new trip's id is taken to be the id of the last row that the unordered scan yields.
        TravelScenicDataItem.copyPastByTravelId(db,id,getLastTravelId(db));

    }

    /**
     * Overwrites name, image and date of the row matching this item's ID.
     */
    public static void update(SQLiteDatabase db, TravelDataItem travel){
        db.update(TABLE_NAME,prepareContentValues(travel),travel.getID(),null);

    }

    public static ContentValues prepareContentValues(TravelData travel){
        ContentValues values = new ContentValues();
        values.put(NAME,travel.name);
        values.put(IMAGE,travel.image);
        values.put(DATE,travel.date);

        return values;
    }

    public static ArrayList<TravelDataItem> getAllTravel(SQLiteDatabase db){
        ArrayList<TravelDataItem> rtn = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                 "_id DESC", null);


        while (cursor.moveToNext()){
            TravelDataItem travelDataItem = new TravelDataItem(cursor);
            rtn.add(travelDataItem);
        }

        cursor.close();
        return rtn;
    }

    /**
     * Returns the date of the trip with that id, or "" if no row matches.
     */
    public static String getDateTimebyID(SQLiteDatabase db, Integer t_id){

        String sql = String.format("_id = %d", t_id);
        String rtn ="";
        Cursor cursor = db.query(TABLE_NAME, null, sql, null, null, null,
               null, null);

        while (cursor.moveToNext()){
            rtn = new TravelDataItem(cursor).date ;
        }

        cursor.close();
        return rtn;
    }

    /**
     * Compares names exactly in Java. If several rows share the name, the last one scanned is
     * returned; if none match, null is returned.
     */
    public static TravelDataItem getTravelbyName(SQLiteDatabase db,String name){
        TravelDataItem rtn = null;
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                null, null);

        while (cursor.moveToNext()){
            TravelDataItem travelDataItem = new TravelDataItem(cursor);
            if(travelDataItem.name.equals(name)){
                rtn = travelDataItem ;
            }
        }

        cursor.close();
        return rtn;
    }

    /**
     * Returns the _id of the last row the cursor yields, or 0 when the table is empty. The query
     * has no ORDER BY.
     */
    public static Integer getLastTravelId(SQLiteDatabase db){
        Integer rtn = 0;
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                null, null);

        while (cursor.moveToNext()){
            TravelDataItem travelDataItem = new TravelDataItem(cursor);
            rtn = travelDataItem.getID_only() ;
        }

        cursor.close();
        return rtn;
    }

    /**
     * True if any row's name equals name exactly, case included.
     */
    public static Boolean checkRepeatTravelName(SQLiteDatabase db,String name){
        Boolean rtn = false;
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                null, null);

        while (cursor.moveToNext()){
            TravelDataItem travelDataItem = new TravelDataItem(cursor);
            if(travelDataItem.name.equals(name)){
                rtn = true;
            }
        }

        cursor.close();
        return rtn;
    }

    /**
     * True if some row has this name and name differs from without_name. For example, name "A"
     * with without_name "A" always gives false. Name "A" with without_name "B" gives true once a
     * row is named "A".
     */
    public static Boolean checkRepeatTravelName_Without(SQLiteDatabase db,String name,String without_name){
        Boolean rtn = false;
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                null, null);

        while (cursor.moveToNext()){
            TravelDataItem travelDataItem = new TravelDataItem(cursor);
            if(travelDataItem.name.equals(name) && !travelDataItem.name.equals(without_name)){
                rtn = true;
            }
        }

        cursor.close();
        return rtn;
    }

}
