/*
 * Maps bus stop rows in the SQLite "stop" table to StopData objects and back. Static helpers build
 * ContentValues for inserts, delete rows, and run queries whose cursors are turned into items
 * through the package-private Cursor constructor, which reads columns by position. The query
 * helpers then reduce those items to route ids or StopLocation lists, dropping repeated stop
 * names. Items can also be passed between Android components as Parcelables, where writeToParcel
 * and the Parcel constructor must keep one field order.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import maxwin.com.busapp.Network.direction_maxwin.StopLocation;

public class StopDataItem extends StopData implements WhereProtocol, Parcelable {
    final public static String TABLE_NAME = "stop";

    /**
     * Latitude is held in the inherited y field and longitude in x, and every mapping below keeps
     * that pairing.
     */
    final public static String LATITUDE = "latitude";
    final public static String LONGITUDE = "longitude";
    final public static String NAME_ZH = "nameZh";
    final public static String NAME_EN = "nameEn";
    final public static String ROUTE_ID = "routeId";
    final public static String SEQ_NO = "seqNo";
    final public static String SID = "sid";
    final public static String GO_BACK = "goBack";
    final public static String USEFUL_SEQ = "usefulSeq";

    /**
     * The column order here fixes the cursor positions the Cursor constructor reads: _id 0, goBack
     * 1, latitude 2, longitude 3, nameZh 4, routeId 5, seqNo 6, sid 7, usefulSeq 8. usefulSeq
     * falls back to -1 when an insert leaves it out.
     */
    public final static String SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GO_BACK + " INTEGER NOT NULL DEFAULT 0," +
                    LATITUDE + " DOUBLE NOT NULL DEFAULT 0," +
                    LONGITUDE + " DOUBLE NOT NULL DEFAULT 0," +
                    NAME_ZH + " VARCHAR(200) NOT NULL DEFAULT ''," +
                    ROUTE_ID + " INTEGER NOT NULL DEFAULT 0," +
                    SEQ_NO + " INTEGER NOT NULL DEFAULT 0," +
                    SID + " INTEGER NOT NULL DEFAULT 0," +
                    USEFUL_SEQ + " INTEGER NOT NULL DEFAULT -1" +
                    ");";

    /**
     * The row's _id. writeToParcel unboxes it, so it is expected to be non-null.
     */
    final public Integer ID;

    /**
     * The eight placeholders bind in the listed column order. usefulSeq is not among them, so a
     * row written through this statement gets the -1 default.
     */
    final public static String INSERT_SQL = "insert into " + TABLE_NAME + " (" +
            GO_BACK + ", " +
            LATITUDE + ", " +
            LONGITUDE + ", " +
            NAME_ZH + ", " +
            ROUTE_ID + ", " +
            SEQ_NO + ", " +
            SID + ", " +
            NAME_EN +
            ") values (?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * The single placeholder binds the route id whose stops are removed.
     */
    final public static String DELETE_SQL = "delete from " + TABLE_NAME +
            " where " + ROUTE_ID + " = ?;";


    /**
     * Reads every field by column index, so the cursor must come from a query that selects all
     * columns (null projection) in table order.
     */
    StopDataItem(Cursor cursor){
        ID = cursor.getInt(0);
        goBack = cursor.getInt(1);
        y = cursor.getDouble(2);
        x = cursor.getDouble(3);
        name = cursor.getString(4);
        routeId = cursor.getInt(5);
        seqNo = cursor.getInt(6);
        stopId = cursor.getInt(7);
        usefulSeq = cursor.getInt(8);
        nameEn = cursor.getString(9);


    }

    @Override
    public String getID() {
        // Returns a ready WHERE clause for row-level updates or deletes. For example, ID 12 gives
        // "_id = 12".
        return String.format("_id = %d", ID);
    }

    /**
     * _id is not among the values, so SQLite assigns it. The result of insert (the row id, or -1)
     * is discarded.
     */
    public static void insert(SQLiteDatabase db, StopData stop){
        db.insert(TABLE_NAME,null, prepareContentValues(stop));
    }

    public static ContentValues prepareContentValues(StopData stop){
        ContentValues values = new ContentValues();
        values.put(GO_BACK,stop.goBack);
        // y goes to the latitude column and x to longitude, mirroring the reads in the Cursor
        // constructor.
        values.put(LATITUDE,stop.y);
        values.put(LONGITUDE,stop.x);
        values.put(NAME_ZH,stop.name);
        values.put(NAME_EN,stop.nameEn);
        values.put(ROUTE_ID,stop.routeId);
        values.put(SEQ_NO,stop.seqNo);
        values.put(SID,stop.stopId);
        values.put(USEFUL_SEQ,stop.usefulSeq);

        return values;
    }

    public static void deleteAll(SQLiteDatabase db){
        db.delete(TABLE_NAME, null, null);
    }

    public static void deleteByRouteId(SQLiteDatabase db, int id){
        // The clause is built by appending the int. For example, id 7 gives "routeId = 7".
        db.delete(TABLE_NAME, StopDataItem.ROUTE_ID + " = " + String.valueOf(id), null);
    }

    /**
     * Matches on both route and stop id. If several rows match, only the first row the cursor
     * returns is used; null means no match.
     */
    public static StopDataItem getStopByIds(SQLiteDatabase db, int routeId, int stopId){
        StopDataItem rtn = null;
        String sql = StopDataItem.ROUTE_ID + String.format(" = %d and ", routeId) +
                StopDataItem.SID + String.format(" = %d", stopId) ;
        Cursor cursor = db.query(StopDataItem.TABLE_NAME, null, sql, null, null, null,
                null, null);
        if(cursor.moveToFirst()){
            rtn = new StopDataItem(cursor);
        }
        cursor.close();
        return rtn;
    }

    /**
     * Finds the distinct route ids that serve any stop whose Chinese name contains str.
     */
    public static ArrayList<Integer> getStopByStopString(SQLiteDatabase db, String str){
        String sql =   StopDataItem.NAME_ZH + "  LIKE ? ";
                // str is bound as an argument wrapped in %, so any "%" or "_" inside str still
                // acts as a LIKE wildcard. SQLite's LIKE also ignores ASCII case by default.
                Cursor cursor = db.query(StopDataItem.TABLE_NAME, null, sql, new String[]{"%" + str + "%"}, null, null,
                null, null);
        // The set drops repeats when one route has several matching stops. The returned list
        // follows HashSet iteration, so its order is unspecified.
        Set<Integer> routeId_set = new HashSet<>();
        while (cursor.moveToNext()){
            StopDataItem stopDataItem = new StopDataItem(cursor);
            routeId_set.add(stopDataItem.routeId);
        }
        cursor.close();
        ArrayList<Integer> rtn_Array = new ArrayList<>();
        Iterator<Integer> it = routeId_set.iterator();
        while(it.hasNext()){
            rtn_Array.add(it.next());
        }
        return rtn_Array ;
    }

    /**
     * Returns one StopLocation per distinct Chinese stop name, sorted by that name.
     */
    public static List<StopLocation> getAllStopToStopLocation(SQLiteDatabase db){
        Cursor cursor = db.query(StopDataItem.TABLE_NAME, null, null, null, null, null,
                StopDataItem.NAME_ZH + " asc", null);

        List<StopLocation> rtn = new ArrayList<>();
        List<String> strlist = new ArrayList<>();
        while (cursor.moveToNext()){
            StopDataItem stopDataItem = new StopDataItem(cursor);
            // Rows arrive sorted by name, so the first row for each name wins. Later rows with the
            // same name, such as the same stop on other routes, are skipped.
            if(!strlist.contains(stopDataItem.name)) {
                strlist.add(stopDataItem.name);
                rtn.add(new StopLocation(stopDataItem.stopId, stopDataItem.x, stopDataItem.y,
                            stopDataItem.name, stopDataItem.nameEn));
            }
        }
        cursor.close();
        return rtn;
    }

    /**
     * Works like getAllStopToStopLocation but keeps only stops closer than 500 metres to usr_loc.
     */
    public static List<StopLocation> getNearestStopStopLocation(SQLiteDatabase db, Location usr_loc){
        Cursor cursor = db.query(StopDataItem.TABLE_NAME, null, null, null, null, null,
                StopDataItem.NAME_ZH + " asc", null);

        List<StopLocation> rtn = new ArrayList<>();
        List<String> strlist = new ArrayList<>();
        while (cursor.moveToNext()){
            StopDataItem stopDataItem = new StopDataItem(cursor);
            if(!strlist.contains(stopDataItem.name)) {
                Location stopPoint = new Location("");//provider name is unnecessary
                stopPoint.setLatitude(stopDataItem.y);
                stopPoint.setLongitude(stopDataItem.x);
                float distanceInMeters =  usr_loc.distanceTo(stopPoint);
                // distanceTo returns metres and the limit is strict: 499.9 is kept, 500 is not. A
                // name is recorded only when its row is kept, so with two rows named A at 800 m
                // and then 300 m, the first is skipped and the second still gets in.
                if(distanceInMeters < 500) {
                    strlist.add(stopDataItem.name);
                    rtn.add(new StopLocation(stopDataItem.stopId, stopDataItem.x, stopDataItem.y,
                            stopDataItem.name, stopDataItem.nameEn));
                }
            }
        }
        cursor.close();
        return rtn;
    }
    // ---------------------------------------------------------------------------------------------
    // for Parcelable
    // ---------------------------------------------------------------------------------------------

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly. ID is unboxed, so an
        // item with a null ID would throw.
        dest.writeInt(ID);
        dest.writeInt(goBack);
        dest.writeDouble(y);
        dest.writeDouble(x);
        dest.writeString(name);
        dest.writeInt(routeId);
        dest.writeInt(seqNo);
        dest.writeInt(stopId);
        dest.writeInt(usefulSeq);
        dest.writeString(nameEn);


    }
    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    private StopDataItem(Parcel in) {

        ID = in.readInt();
        goBack = in.readInt();
        y = in.readDouble();
        x = in.readDouble();
        name = in.readString();
        routeId = in.readInt();
        seqNo = in.readInt();
        stopId = in.readInt();
        usefulSeq = in.readInt();
        nameEn = in.readString();

    }

    /**
     * Lets Android rebuild items, and arrays of them, from a Parcel.
     */
    public static final Creator<StopDataItem> CREATOR = new Creator<StopDataItem>() {
        @Override
        public StopDataItem createFromParcel(Parcel in) {
            return new StopDataItem(in);
        }

        @Override
        public StopDataItem[] newArray(int size) {
            return new StopDataItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }
}
