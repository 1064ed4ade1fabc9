/*
 * Maps car records onto the local SQLite table Cars and back. Writes go through
 * prepareContentValues, whether one row via insert or a full replacement via updateDatas. Reads
 * build an item from a Cursor whose columns must follow the table's order. getCarTypeShortNameById
 * chains into CarTypeItem to turn a car id into a short type name, and Parcelable support lets a
 * read row travel between components.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import maxwin.com.busapp.Network.transfrom.CarTransform;

public class CarDataItem extends CarTransform.CarData implements WhereProtocol, Parcelable {

    public static final Creator<CarDataItem> CREATOR = new Creator<CarDataItem>() {
        @Override
        public CarDataItem createFromParcel(Parcel in) {
            return new CarDataItem(in);
        }

        @Override
        public CarDataItem[] newArray(int size) {
            return new CarDataItem[size];
        }
    };

    public static final String CAR_ID = "CarId";
    public static final String VT_ID = "VTId";
    public static final String CAR_TYPE = "CarType";

    /**
     * The Cursor constructor reads columns by index in this order (_id, CarId, VTId, CarType), so
     * adding or moving a column means changing both.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS Cars( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CAR_ID + " VARCHAR(200) NOT NULL DEFAULT '',"
            + VT_ID + " VARCHAR(200) NOT NULL DEFAULT '',"
            + CAR_TYPE + " VARCHAR(200) NOT NULL DEFAULT '');";

    public static final String TABLE_NAME = "Cars";

    public static final String INSERT_SQL = "insert into " + TABLE_NAME + " (" +
            CAR_ID + ", " +
            VT_ID + ", " +
            CAR_TYPE + ") values (?, ?, ?);";

    /**
     * The single placeholder binds a VTId, so one statement removes every car row holding that
     * VTId.
     */
    public static final String DELETE_SQL = "delete from " + TABLE_NAME + " where " + VT_ID + " = ?;";

    /**
     * Holds the row's _id; getID and the parcel both depend on it, and every constructor sets it.
     */
    public final Integer ID;

    CarDataItem(Cursor cursor) {
        ID = cursor.getInt(0);
        CarId = cursor.getString(1);
        VTId = cursor.getString(2);
        CarType = cursor.getString(3);
    }

    /**
     * The table is emptied first, so afterwards it holds only the given list; an empty list leaves
     * it empty.
     */
    public static void updateDatas(SQLiteDatabase database, List<CarTransform.CarData> datas) {
        database.delete(TABLE_NAME, null, null);
        for (CarTransform.CarData carData : datas) {
            insert(database, carData);
        }
    }

    public static void insert(SQLiteDatabase database, CarTransform.CarData carData) {
        database.insert(TABLE_NAME, null, prepareContentValues(carData));
    }


    /**
     * Returns a where clause rather than a bare id, for example ID 7 gives "_id = 7".
     */
    @Override
    public String getID() {
        return "_id = " + String.format("%d", ID);
    }

    /**
     * Only the first row with this CarId counts, and its CarType text is then matched against
     * CarType.type. Null comes back when either lookup finds nothing, and a null carId becomes the
     * text "null".
     */
    public static String getCarTypeShortNameById(SQLiteDatabase database, String carId) {
        Cursor cursor = database.query(TABLE_NAME, null, CAR_ID + " = ?", new String[]{String.valueOf(carId)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            CarDataItem car = new CarDataItem(cursor);
            // The cursor is closed before the second query, so two cursors are never open at once.
            cursor.close();
            return CarTypeItem.getCarTypeShortNameByString(database, car.CarType);
        } else {
            cursor.close();
            return null;
        }
    }

    public static ContentValues prepareContentValues(CarTransform.CarData carData) {
        ContentValues values = new ContentValues();
        values.put(CAR_ID, carData.CarId);
        values.put(VT_ID, carData.VTId);
        values.put(CAR_TYPE, carData.CarType);
        return values;
    }

    public static void deleteAll(SQLiteDatabase database) {
        database.delete(TABLE_NAME, null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(ID);
        out.writeString(CarId);
        out.writeString(VTId);
        out.writeString(CarType);
    }

    private CarDataItem(Parcel in) {
        ID = in.readInt();
        CarId = in.readString();
        VTId = in.readString();
        CarType = in.readString();
    }
}
