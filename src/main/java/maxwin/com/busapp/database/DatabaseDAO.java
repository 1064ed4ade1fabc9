/*
 * Gives access to the shared connection from DataBaseHelper. When constructed, it inserts a
 * default VersionData row if the version table is empty, so that table has at least one row
 * afterward.
 */
package maxwin.com.busapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import maxwin.com.busapp.database.data.VersionData;
import maxwin.com.busapp.database.data.VersionDataItem;

public class DatabaseDAO {

    Context context;

    public SQLiteDatabase getDB() {
        return DataBaseHelper.getDatabase(context);
    }

    public DatabaseDAO(Context context) {
        this.context = context;

        SQLiteDatabase db = getDB();

        if (VersionDataItem.getCount(db) == 0) {
            VersionDataItem.insert(db, new VersionData());
        }
    }


}
