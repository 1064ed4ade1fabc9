/*
 * Manages the app's single SQLite file busapp.db: it builds the base version, route and stop
 * tables, migrates older schemas step by step up to version 9, and hands out one shared writable
 * connection through getDatabase. When the file cannot be opened, createDatabase lets the helper
 * create it and then forces its stored version back to 1. The next open then runs onUpgrade from
 * case 1 and adds every later column and table. copyDBFromResource can instead overwrite the file
 * with a copy bundled in the app assets.
 */
package maxwin.com.busapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.Closer;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DataBaseHelper";

    private Context context;

    /**
     * Shared by all instances and by static callers; getDatabase reopens it whenever it is null or
     * has been closed, as setDeaultDBVersion does.
     */
    private static SQLiteDatabase database;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, with the stored version
     * as oldVersion and this value as newVersion.
     */
    private static final int DB_VERSION = 9;
    private static final String DB_NAME = "busapp.db";

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate makes only the base columns. When createDatabase is used on a fresh file, it
        // resets the version to 1 afterwards so the migrations below add the rest, for example
        // gzNameZh, isGroup, seq and the English name columns on route.
        db.execSQL("CREATE TABLE IF NOT EXISTS version( _id INTEGER PRIMARY KEY AUTOINCREMENT, md5 VARCHAR(200) NOT NULL DEFAULT '',version VARCHAR(200) NOT NULL DEFAULT '');");
        db.execSQL("CREATE TABLE IF NOT EXISTS route( _id INTEGER PRIMARY KEY AUTOINCREMENT, ddesc VARCHAR(200) NOT NULL DEFAULT '',departureZh VARCHAR(200) NOT NULL DEFAULT '',destinationZh VARCHAR(200) NOT NULL DEFAULT '',routeId INTEGER NOT NULL DEFAULT 0,routeIdString VARCHAR(200) NOT NULL DEFAULT '',nameZh VARCHAR(200) NOT NULL DEFAULT '',star Boolean NOT NULL DEFAULT 0);");
        db.execSQL("CREATE TABLE IF NOT EXISTS stop( _id INTEGER PRIMARY KEY AUTOINCREMENT, goBack INTEGER NOT NULL DEFAULT 0,latitude DOUBLE NOT NULL DEFAULT 0,longitude DOUBLE NOT NULL DEFAULT 0,nameZh VARCHAR(200) NOT NULL DEFAULT '',routeId INTEGER NOT NULL DEFAULT 0,seqNo INTEGER NOT NULL DEFAULT 0,sid INTEGER NOT NULL DEFAULT 0,usefulSeq INTEGER NOT NULL DEFAULT -1);");
        Log.d("DB", "DB Ver: " + String.valueOf(db.getVersion()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d("DB", String.format("db update now:%d old:%d new:%d", db.getVersion(), oldVersion, newVersion));

        // Each case falls through so that all later migrations are applied too
        switch (oldVersion) {
            // Example: a stored version of 3 enters at case 3 and runs through case 7, adding seq,
            // the Cars and CarType tables, the English columns, scenic_data and finally gxcode. A
            // stored version of 8 matches no case and nothing runs.
            case 1:
                Log.d("DB", "case 1");
                db.execSQL("ALTER TABLE route ADD gzNameZh VARCHAR(200) NOT NULL DEFAULT ''");

                // Rows are read only after gzNameZh exists; each item's gzName is then set to its
                // name and written back with update.
                List<RouteDataItem> listItems = RouteDataItem.searchAll(db);

                // All the per-route updates run in one transaction, committed once by
                // setTransactionSuccessful and endTransaction, instead of one commit per row.
                db.beginTransactionNonExclusive();

                for (RouteDataItem item : listItems) {
                    item.gzName = item.name;
                    item.update(db);
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            case 2:
                Log.d("DB", "case 2");
                db.execSQL("CREATE TABLE IF NOT EXISTS RouteGroup ( _id INTEGER PRIMARY KEY AUTOINCREMENT, lead INTEGER NOT NULL DEFAULT 0, sub  INTEGER NOT NULL DEFAULT 0 );");
                db.execSQL("ALTER TABLE route ADD isGroup Boolean NOT NULL DEFAULT 0");
            case 3:
                Log.d("DB", "case 3");
                db.execSQL("ALTER TABLE route ADD seq INTEGER NOT NULL DEFAULT 0");
            case 4:
                db.execSQL("CREATE TABLE IF NOT EXISTS Cars( _id INTEGER PRIMARY KEY AUTOINCREMENT, CarId VARCHAR(200) NOT NULL DEFAULT '',VTId VARCHAR(200) NOT NULL DEFAULT '',CarType VARCHAR(200) NOT NULL DEFAULT '');");
                db.execSQL("CREATE TABLE IF NOT EXISTS CarType( _id INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR(200) NOT NULL DEFAULT '',name VARCHAR(200) NOT NULL DEFAULT '',type VARCHAR(200) NOT NULL DEFAULT '',short_name VARCHAR(200) NOT NULL DEFAULT '');");
                Log.d("DB", "case 4");
            case 5:
                db.execSQL("ALTER TABLE stop ADD nameEn VARCHAR(200)");
                db.execSQL("ALTER TABLE route ADD ddescEn VARCHAR(200)");
                db.execSQL("ALTER TABLE route ADD departureEn VARCHAR(200)");
                db.execSQL("ALTER TABLE route ADD destinationEn VARCHAR(200)");
                db.execSQL("ALTER TABLE route ADD nameEn VARCHAR(200)");
                db.execSQL("UPDATE version SET 'md5'=''");
                Log.d("DB", "case 5");
            case 6:
                Log.d("DB", "case 6");
                db.execSQL("CREATE TABLE IF NOT EXISTS scenic_data( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL DEFAULT 0,name VARCHAR(200) NOT NULL DEFAULT '',intro VARCHAR(1000) NOT NULL DEFAULT '',nlat DOUBLE NOT NULL DEFAULT 0,elong DOUBLE NOT NULL DEFAULT 0,icon_img VARCHAR(200) NOT NULL DEFAULT '',county VARCHAR(200) NOT NULL DEFAULT '',town VARCHAR(200) NOT NULL DEFAULT '',address VARCHAR(200) NOT NULL DEFAULT'',zipcode VARCHAR(200) NOT NULL DEFAULT '');");
            case 7:
                Log.d("DB", "case 7");
                // On API 28 and above, an upgrade that starts at version 7 reruns the statements of
                // cases 1 to 6 here; starting from 1 to 6, they have already run above.
                if(Build.VERSION.SDK_INT >= 28 && oldVersion == 7) {
                    Log.d("DB", "case 7_1");
                    db.execSQL("ALTER TABLE route ADD gzNameZh VARCHAR(200) NOT NULL DEFAULT ''");

                    List<RouteDataItem> routeItems = RouteDataItem.searchAll(db);

                    db.beginTransactionNonExclusive();

                    for (RouteDataItem item : routeItems) {
                        item.gzName = item.name;
                        item.update(db);
                    }

                    db.setTransactionSuccessful();
                    db.endTransaction();

                    db.execSQL("CREATE TABLE IF NOT EXISTS RouteGroup ( _id INTEGER PRIMARY KEY AUTOINCREMENT, lead INTEGER NOT NULL DEFAULT 0, sub  INTEGER NOT NULL DEFAULT 0 );");
                    db.execSQL("ALTER TABLE route ADD isGroup Boolean NOT NULL DEFAULT 0");

                    db.execSQL("ALTER TABLE route ADD seq INTEGER NOT NULL DEFAULT 0");

                    db.execSQL("CREATE TABLE IF NOT EXISTS Cars( _id INTEGER PRIMARY KEY AUTOINCREMENT, CarId VARCHAR(200) NOT NULL DEFAULT '',VTId VARCHAR(200) NOT NULL DEFAULT '',CarType VARCHAR(200) NOT NULL DEFAULT '');");
                    db.execSQL("CREATE TABLE IF NOT EXISTS CarType( _id INTEGER PRIMARY KEY AUTOINCREMENT, id VARCHAR(200) NOT NULL DEFAULT '',name VARCHAR(200) NOT NULL DEFAULT '',type VARCHAR(200) NOT NULL DEFAULT '',short_name VARCHAR(200) NOT NULL DEFAULT '');");

                    db.execSQL("ALTER TABLE stop ADD nameEn VARCHAR(200)");
                    db.execSQL("ALTER TABLE route ADD ddescEn VARCHAR(200)");
                    db.execSQL("ALTER TABLE route ADD departureEn VARCHAR(200)");
                    db.execSQL("ALTER TABLE route ADD destinationEn VARCHAR(200)");
                    db.execSQL("ALTER TABLE route ADD nameEn VARCHAR(200)");
                    db.execSQL("UPDATE version SET 'md5'=''");
                    db.execSQL("CREATE TABLE IF NOT EXISTS scenic_data( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL DEFAULT 0,name VARCHAR(200) NOT NULL DEFAULT '',intro VARCHAR(1000) NOT NULL DEFAULT '',nlat DOUBLE NOT NULL DEFAULT 0,elong DOUBLE NOT NULL DEFAULT 0,icon_img VARCHAR(200) NOT NULL DEFAULT '',county VARCHAR(200) NOT NULL DEFAULT '',town VARCHAR(200) NOT NULL DEFAULT '',address VARCHAR(200) NOT NULL DEFAULT'',zipcode VARCHAR(200) NOT NULL DEFAULT '');");
                }
                // Runs for every stored version from 1 to 7, after whichever earlier steps
                // applied, so gxcode is the last column added.
                db.execSQL("ALTER TABLE route ADD gxcode VARCHAR(200)");

        }

    }

    /**
     * Opens the database lazily through a new helper, which runs onCreate or onUpgrade as needed,
     * and caches it in the static field. Later calls return the same connection until it is
     * closed.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database == null || !database.isOpen()) {
            database = new DataBaseHelper(context).getWritableDatabase();
        }

        return database;
    }

    public void createDatabase() {

        // A file that cannot be opened is treated as absent. For an existing file the stored
        // version is left untouched and the normal upgrade path applies.
        boolean dbExist = dbExist();
        if (!dbExist) {
            // Example: on first launch getDatabase creates the file with onCreate and version 9.
            // This call rewrites the version to 1 and closes the file, and the next getDatabase
            // sees 1 < 9 and runs the whole migration chain from case 1.
            setDeaultDBVersion(1);
        }
    }

    /**
     * 检查数据库是否存在
     */
    private boolean dbExist() {
        // Opening without the create flag fails with SQLiteException when the file is missing,
        // which leaves checkDB null. Any other open error gives the same false result.
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            checkDB.setLocale(Locale.getDefault());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        Log.d("Lena", "dbExist:" + (checkDB != null ? true : false));

        return checkDB != null ? true : false;
    }

    /**
     * 从资源中拷贝数据库
     */
    private boolean copyDBFromResource() {
        // FileOutputStream truncates the file at the database path, so any existing database there
        // is replaced by the asset of the same name.
        String dbPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(DB_NAME);
            outputStream = new FileOutputStream(dbPath);

            byte[] buffers = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which stops the loop. Each pass writes only the
            // bytes read, so a final partial buffer is not padded.
            while ((length = inputStream.read(buffers)) > 0) {
                outputStream.write(buffers, 0, length);
            }

            outputStream.flush();
        } catch (Exception e) {
            Log.e(TAG, "copyDBFromResource: Copy 已操作 DB。", e);
            // Any failure while opening or copying gives false; the finally block still closes
            // both streams.
            return false;
        } finally {
            Closer.closeCloseable(inputStream);
            Closer.closeCloseable(outputStream);
        }
        return true;
    }

    /**
     * 设置默认的数据库版本
     */
    private void setDeaultDBVersion(int version) {
        // Uses the shared static connection. Closing it here makes the next getDatabase open a
        // fresh one, which applies the new version through onUpgrade.
        SQLiteDatabase db = this.getDatabase(context);
        db.setVersion(version);

        if (db != null) {
            db.close();
        }
    }
}
