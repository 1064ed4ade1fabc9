/*
 * Keeps the scenic stops of each trip in the SQLite "travel_scenic" table, keyed by travel_id and
 * ordered by seq. The two RouteData plans are stored as blobs written with Java object
 * serialization: prepareContentValues serializes them on the way in, and the Cursor constructor
 * deserializes them on the way out. Rows are read through the Cursor constructor, copied between
 * trips by copyPastByTravelId, and written back by the instance update methods using the WHERE
 * clause from getID.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_protocol.RouteData;

public class TravelScenicDataItem extends TravelScenicData implements WhereProtocol{
    final public static String TABLE_NAME = "travel_scenic";

    final public static String TRAVEL_ID = "travel_id";
    final public static String SCENIC_ID = "scenic_id";
    final public static String SEQ = "seq";
    final public static String GO_TIME = "go_time";
    final public static String NOTIFICATION_TIME = "notification_time";
    final public static String PLAN = "plan";
    final public static String TRANSFER_PLAN = "transfer_plan";

    /**
     * The columns _id, travel_id, scenic_id, seq, go_time, notification_time, plan and
     * transfer_plan sit at cursor indexes 0 to 7 in that order. plan and transfer_plan hold
     * serialized bytes.
     */
    public final static String SQL=
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "+
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    TRAVEL_ID + " INTEGER NOT NULL DEFAULT 0," +
                    SCENIC_ID + " INTEGER NOT NULL DEFAULT 0," +
                    SEQ + " INTEGER NOT NULL DEFAULT 0," +
                    GO_TIME + " VARCHAR(200) NOT NULL DEFAULT ''," +
                    NOTIFICATION_TIME + " INTEGER NOT NULL DEFAULT 0," +
                    PLAN + " data ," +
                    TRANSFER_PLAN + " data " +
                    ");";


    /**
     * The row's _id; null for items that are not rows yet.
     */
    final public Integer ID;

    /**
     * Sets only ID and leaves every inherited field null.
     */
    public TravelScenicDataItem(Integer id) {
        this.ID = id;
    }

    public TravelScenicDataItem(Integer travel_id, Integer scenic_id, Integer seq, String go_time,
                                Integer notification_time, RouteData plan, RouteData transfer_plan,Integer ID) {
        super(travel_id,scenic_id,seq,go_time,notification_time,plan,transfer_plan);
        this.ID = ID;
    }

    public  static void insert(SQLiteDatabase db, TravelScenicData travelScenicData){
        db.insert(TABLE_NAME,null, prepareContentValues(travelScenicData));
    }

    /**
     * Copies every scenic row of trip out_id, in seq order, as new rows under trip enter_id. The
     * plans pass through deserialize and serialize again, and the new rows get fresh _id values.
     */
    public static void copyPastByTravelId(SQLiteDatabase db, Integer out_id, Integer enter_id){

        List<TravelScenicDataItem> list = getScenicsByID(db,out_id);
        for(TravelScenicDataItem travelScenicData : list){
           insert(db,new TravelScenicData(enter_id,travelScenicData.scenic_id,travelScenicData.seq,
                    travelScenicData.go_time,travelScenicData.notification_time,travelScenicData.plan,
                    travelScenicData.transfer_plan));
        }
    }

    public static void deleteByTravel_id(SQLiteDatabase db,Integer travel_id){
        // For example, travel_id 3 gives "travel_id = 3".
        String sql = String.format("travel_id = %d", travel_id);
        db.delete(TABLE_NAME,sql,null);
    }

    public static Boolean checkTravelHaveScenic(SQLiteDatabase db,Integer id){
        Boolean rtn = false;
        Cursor cursor = db.query(TABLE_NAME, null, TRAVEL_ID + String.format(" = %d", id), null, null, null,
                null, null);

        // The loop body runs once per matching row, so any match leaves true and no rows leave
        // false.
        while (cursor.moveToNext()){
            rtn = true;
        }

        cursor.close();
        return rtn;
    }

    public static ContentValues prepareContentValues(TravelScenicData travelScenicData){
        ContentValues values = new ContentValues();

        // A null plan is stored as an empty byte array. A plan that fails to serialize also falls
        // back to the empty array, after its stack trace is printed.
        byte[] p_input = new byte[0];
        if( travelScenicData.plan != null){
            try {
                p_input = serialize(travelScenicData.plan);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] transfer_plan_input = new byte[0];
        if(travelScenicData.transfer_plan != null){
            try {
                transfer_plan_input = serialize(travelScenicData.transfer_plan);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        values.put(TRAVEL_ID,travelScenicData.travel_id);
        values.put(SCENIC_ID,travelScenicData.scenic_id);
        values.put(SEQ,travelScenicData.seq);
        values.put(GO_TIME,travelScenicData.go_time);
        values.put(NOTIFICATION_TIME,travelScenicData.notification_time);
        values.put(PLAN, p_input);
        values.put(TRANSFER_PLAN,transfer_plan_input);

        return values;
    }

    /**
     * Writes obj with standard Java serialization. ObjectOutputStream throws
     * NotSerializableException, an IOException, if anything reachable from obj is not
     * Serializable.
     */
    public static byte[] serialize(final Object obj) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutputStream o = new ObjectOutputStream(b);
        o.writeObject(obj);
        return b.toByteArray();
    }

    /**
     * The inverse of serialize. It throws ClassNotFoundException when the stored class can't be
     * loaded, and IOException on a malformed or empty array.
     */
    public static Object deserialize(final byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream b = new ByteArrayInputStream(bytes);
        ObjectInputStream o = new ObjectInputStream(b);
        return o.readObject();
    }

    TravelScenicDataItem(Cursor cursor) {

        RouteData p_output = null;
        byte[] plan_blob = cursor.getBlob(6);
        // An empty blob is not null, so it still reaches deserialize. The ObjectInputStream
        // constructor then throws EOFException, which is caught and leaves the plan null. As a
        // result, a null plan written by prepareContentValues reads back as null.
        if(plan_blob != null) {
            try {
                p_output = (RouteData) deserialize(plan_blob);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        RouteData transfer_p_output = null;
        byte[] transfer_plan_blob = cursor.getBlob(7);
        if(transfer_plan_blob != null) {
            try {
                transfer_p_output = (RouteData) deserialize(transfer_plan_blob);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        // These indexes follow the table's column order, so the cursor must carry all columns.
        ID = cursor.getInt(0);
        travel_id = cursor.getInt(1);
        scenic_id = cursor.getInt(2);
        seq = cursor.getInt(3);
        go_time = cursor.getString(4);
        notification_time = cursor.getInt(5);
        plan = p_output;
        transfer_plan = transfer_p_output;
    }

    @Override
    public String getID() {
        return String.format("_id = %d", ID);
    }

    /**
     * Returns the trip's scenic rows sorted by ascending seq, or an empty list when there are
     * none.
     */
    public static ArrayList<TravelScenicDataItem> getScenicsByID(SQLiteDatabase db, int id){
        ArrayList<TravelScenicDataItem> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME, null, TRAVEL_ID + String.format(" = %d", id), null, null, null,
                SEQ , null);
        while (cursor.moveToNext()){
            TravelScenicDataItem scenic = new TravelScenicDataItem(cursor);
            list.add(scenic);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the row matching both ids, the last one if several match, or null if none match.
     */
    public static TravelScenicDataItem getScenicsByID(SQLiteDatabase db, int id, int scenic_id){
        TravelScenicDataItem s = null;
        Cursor cursor = db.query(TABLE_NAME, null, TRAVEL_ID + String.format(" = %d", id) + " and " +
                SCENIC_ID + String.format(" = %d",scenic_id) , null, null, null,
                null, null);
        while (cursor.moveToNext()){
            s = new TravelScenicDataItem(cursor);
        }
        cursor.close();
        return s;
    }

    public void updateStartTime(SQLiteDatabase db){
        // Writes every column from this item, plans included, to the row matching ID. updateItem
        // and updatePlan below do the same.
        db.update(TABLE_NAME,prepareContentValues(this),getID(),null);
    }


    public void updateItem(SQLiteDatabase db){
        db.update(TABLE_NAME,prepareContentValues(this),getID(),null);
    }

    public void updatePlan(SQLiteDatabase db){
        db.update(TABLE_NAME,prepareContentValues(this),getID(),null);
    }
}
