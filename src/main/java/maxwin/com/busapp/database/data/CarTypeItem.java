/*
 * Maps vehicle type records onto the local SQLite table CarType and back, with the same write path
 * as cars: prepareContentValues feeds both insert and the delete-then-insert updateDatas. Reads
 * build items from Cursor rows by column index. One query matches a single row on type to get its
 * short name, and getAllCarType reads every row. CarDataItem relies on getCarTypeShortNameByString
 * to finish its car-to-short-name lookup, and Parcelable support carries an item between
 * components.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.transfrom.CarTypeTransform;

public class CarTypeItem extends CarTypeTransform.CarType implements WhereProtocol, Parcelable {

    public static final Creator<CarTypeItem> CREATOR = new Creator<CarTypeItem>() {
        @Override
        public CarTypeItem createFromParcel(Parcel in) {
            return new CarTypeItem(in);
        }

        @Override
        public CarTypeItem[] newArray(int size) {
            return new CarTypeItem[size];
        }
    };

    /**
     * This "id" column holds an id as text and is separate from the autoincrement _id that each
     * local row gets.
     */
    public static final String CAR_TYPE_ID = "id";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String SHORT_NAME = "short_name";

    /**
     * The Cursor constructor reads columns by index in this order (_id, id, name, type,
     * short_name), so the two must change together.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS CarType( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CAR_TYPE_ID + " VARCHAR(200) NOT NULL DEFAULT '',"
            + NAME + " VARCHAR(200) NOT NULL DEFAULT '',"
            + TYPE + " VARCHAR(200) NOT NULL DEFAULT '',"
            + SHORT_NAME + " VARCHAR(200) NOT NULL DEFAULT '');";

    public static final String TABLE_NAME = "CarType";

    public static final String INSERT_SQL = "insert into " + TABLE_NAME + " (" +
            CAR_TYPE_ID + ", " +
            NAME + ", " +
            TYPE + ", " +
            SHORT_NAME + ") values (?, ?, ?, ?);";

    /**
     * Keyed on the text id column, not on _id.
     */
    public static final String DELETE_SQL = "delete from " + TABLE_NAME + " where " + CAR_TYPE_ID + " = ?;";

    public final Integer ID;

    CarTypeItem(Cursor cursor) {
        ID = cursor.getInt(0);
        id = cursor.getString(1);
        name = cursor.getString(2);
        type = cursor.getString(3);
        short_name = cursor.getString(4);
    }

    public static void updateDatas(SQLiteDatabase database, List<CarTypeTransform.CarType> datas) {
        // Emptying the table first means it ends holding exactly the passed list.
        database.delete(TABLE_NAME, null, null);
        for (CarTypeTransform.CarType carType : datas) {
            insert(database, carType);
        }
    }

    public static void insert(SQLiteDatabase database, CarTypeTransform.CarType carType) {
        database.insert(TABLE_NAME, null, prepareContentValues(carType));
    }


    /**
     * Builds a where clause on the local row, for example ID 3 gives "_id = 3".
     */
    @Override
    public String getID() {
        return "_id = " + String.format("%d", ID);
    }

    public static ContentValues prepareContentValues(CarTypeTransform.CarType carType) {
        ContentValues values = new ContentValues();
        values.put(CAR_TYPE_ID, carType.id);
        values.put(NAME, carType.name);
        values.put(TYPE, carType.type);
        values.put(SHORT_NAME, carType.short_name);
        return values;
    }

    public static void deleteAll(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }

    /**
     * Matches the type column, not id or name, and returns the short_name of the first matching
     * row. It returns null when no row matches, and a null argument searches for the text "null".
     */
    public static String getCarTypeShortNameByString(SQLiteDatabase database, String carType) {
        Cursor cursor = database.query(TABLE_NAME, null, TYPE + " = ?", new String[]{String.valueOf(carType)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            CarTypeItem carTypeItem = new CarTypeItem(cursor);
            cursor.close();
            return carTypeItem.short_name;
        }
        cursor.close();
        return null;
    }

    /**
     * No order by is given, so the list follows whatever order SQLite returns; an empty table
     * gives an empty list, never null.
     */
    public static ArrayList<CarTypeItem> getAllCarType(SQLiteDatabase database) {
        ArrayList<CarTypeItem> carTypes = new ArrayList<>();
        Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            carTypes.add(new CarTypeItem(cursor));
        }
        cursor.close();
        return carTypes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the read order in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ID);
        out.writeString(id);
        out.writeString(name);
        out.writeString(type);
        out.writeString(short_name);
    }

    private CarTypeItem(Parcel in) {
        ID = in.readInt();
        id = in.readString();
        name = in.readString();
        type = in.readString();
        short_name = in.readString();
    }
}
