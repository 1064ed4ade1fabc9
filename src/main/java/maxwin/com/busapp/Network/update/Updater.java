/*
 * Downloads bus route base data and a marquee message list over HTTP on background threads, and
 * applies the route data to the local SQLite database. Each update call sends the stored MD5 as
 * If-None-Match. On a 200 answer it parses the JSON into UpdateData and hands it to processData,
 * which applies route and stop inserts, updates and deletes inside one transaction, restores
 * starred routes and kept nearest stops, and saves the new MD5 and version. After that, and also
 * on 304, on any other status or on an exception, the five transform objects each refresh their
 * own data through updateData(). The dialog variant reports the outcome to its Handler as 1, 2 or
 * 3.
 */
package maxwin.com.busapp.Network.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import maxwin.com.busapp.Network.ApiDns;
import maxwin.com.busapp.Network.transfrom.CarTransform;
import maxwin.com.busapp.Network.transfrom.CarTypeTransform;
import maxwin.com.busapp.Network.transfrom.GZTransform;
import maxwin.com.busapp.Network.transfrom.GroupTransform;
import maxwin.com.busapp.Network.transfrom.ScenicDataTransform;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.database.data.StopDataItem;
import maxwin.com.busapp.database.data.VersionDataItem;

public class Updater {
    private static final String TAG = "UPDATE_ROUTE";


    /**
     * Fetches the marquee list on a new thread and posts one Message whose obj is the joined
     * string, but only on HTTP 200. Any other status and any exception send nothing, so in those
     * cases the handler receives no message at all.
     */
    public static void updateMarquee(Context context, final Handler mHandler) {
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        final Request.Builder requestBuider = new Request.Builder();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Updater", "updateMarquee: " + BuildConfig.Marquee);
                    // The timeouts are set on the worker thread before the call, and execute()
                    // blocks this thread rather than the caller's.
                    client.setConnectTimeout(30, TimeUnit.SECONDS);
                    client.setWriteTimeout(30, TimeUnit.SECONDS);
                    client.setReadTimeout(30, TimeUnit.SECONDS);
                    Response response = client.newCall(requestBuider.url(BuildConfig.Marquee).build()).execute();
                    if (response.code() == 200) {
                        Log.d(TAG, "updateMarquee,Download Update Data OK!");
                        Message message = new Message();
                        message.obj = parseJson_Marquee(response.body().string());
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Variant used while a progress dialog is shown. The dialog is dismissed on every path, and
     * the handler receives 1 when processData wrote the data, 2 when the server answered 304, and
     * 3 for a refused or failed write, any other status, or an exception.
     */
    public static void update(final Context ctx, final SQLiteDatabase db,
                              final ProgressDialog mDialog, final Handler mHandler) {
        Log.d(TAG, "Route Update Start");
        Log.d(TAG, "http://citybus.taichung.gov.tw/appbasedata/appbasedata/index");
        final OkHttpClient client = new OkHttpClient();
        client.setDns(new ApiDns());
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        final Request.Builder requestBuider = new Request.Builder();
        // Each transform gets the same database and context. The worker calls its updateData()
        // whatever the response was, so these tables refresh independently of the route result.
        final GZTransform gzTransform = new GZTransform(db, ctx);
        final GroupTransform groupTransform = new GroupTransform(db, ctx);
        final CarTransform carTransform = new CarTransform(db, ctx);
        final CarTypeTransform carTypeTransform = new CarTypeTransform(db, ctx);
        final ScenicDataTransform scenicDataTransform = new ScenicDataTransform(db, ctx);

        // The header is added only when a version row exists and its md5 is non-empty, so a first
        // install or a blank stored md5 sends an unconditional request.
        if (VersionDataItem.getCount(db) >= 1) {
            VersionDataItem dataItem = VersionDataItem.getVersion(db);
            if (null != dataItem && !dataItem.md5.equals("")) {
                requestBuider.header("If-None-Match", dataItem.md5);
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Updater", "route update api : http://citybus.taichung.gov.tw/appbasedata/appbasedata/index");
                    client.setConnectTimeout(30, TimeUnit.SECONDS);
                    client.setWriteTimeout(30, TimeUnit.SECONDS);
                    client.setReadTimeout(30, TimeUnit.SECONDS);
                    Response response = client.newCall(requestBuider.url("http://citybus.taichung.gov.tw/appbasedata/appbasedata/index").build()).execute();
                    if (response.code() == 200) {
                        Log.d(TAG, "Download Update Data OK!");
                        // Parsing happens before any database work, so malformed JSON throws into
                        // the catch below and leaves the route tables untouched.
                        UpdateData data = parseJson(response.body().string());
                        boolean processed = processData(db, data);
                        // The transforms run here even when processed is false; only the handler
                        // code tells the two outcomes apart.
                        gzTransform.updateData();
                        groupTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                        mDialog.dismiss();
                        mHandler.sendEmptyMessage(processed ? 1 : 3);
                    } else if (response.code() == 304) {
                        // A 304 means the stored MD5 still matches, so the route tables are left
                        // as they are and only the transforms refresh.
                        Log.d(TAG, "已是最新");
                        gzTransform.updateData();
                        groupTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                        mHandler.sendEmptyMessage(2);
                        mDialog.dismiss();
                    } else {
                        // Any other status counts as a failure and is reported as 3, while the
                        // transforms still run.
                        Log.d(TAG, "download update data fail");
                        gzTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                        mHandler.sendEmptyMessage(3);
                        groupTransform.updateData();
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                    // A network or parsing exception lands here, as does one thrown by a transform
                    // in the branches above. The transforms then run (again, if one of them threw)
                    // and the dialog is closed so the UI is not left waiting.
                    e.printStackTrace();
                    gzTransform.updateData();
                    carTransform.updateData();
                    carTypeTransform.updateData();
                    scenicDataTransform.updateData();
                    mHandler.sendEmptyMessage(3);
                    groupTransform.updateData();
                    mDialog.dismiss();
                }
            }
        }).start();
    }

    /**
     * Silent variant with 10-second timeouts and no dialog or handler. It follows the same 200,
     * 304, other-status and exception paths, but callers cannot learn whether the route data was
     * written.
     */
    public static void update(final Context ctx, final SQLiteDatabase db) {
        Log.d(TAG, "Route Update Start");
        Log.d(TAG, "http://citybus.taichung.gov.tw/appbasedata/appbasedata/index");
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        final Request.Builder requestBuider = new Request.Builder();
        final GZTransform gzTransform = new GZTransform(db, ctx);
        final GroupTransform groupTransform = new GroupTransform(db, ctx);
        final CarTransform carTransform = new CarTransform(db, ctx);
        final ScenicDataTransform scenicDataTransform = new ScenicDataTransform(db, ctx);
        final CarTypeTransform carTypeTransform = new CarTypeTransform(db, ctx);

        // send the stored MD5 so the server can answer 304 when nothing changed
        if (VersionDataItem.getCount(db) >= 1) {
            VersionDataItem dataItem = VersionDataItem.getVersion(db);
            if (null != dataItem && !dataItem.md5.equals("")) {
                requestBuider.header("If-None-Match", dataItem.md5);
                Log.d(TAG, "Current MD5 : " + dataItem.md5);
            }
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("Updater", "route update api : http://citybus.taichung.gov.tw/appbasedata/appbasedata/index");
                    client.setConnectTimeout(10, TimeUnit.SECONDS);
                    client.setWriteTimeout(10, TimeUnit.SECONDS);
                    client.setReadTimeout(10, TimeUnit.SECONDS);
                    Response response = client.newCall(requestBuider.url("http://citybus.taichung.gov.tw/appbasedata/appbasedata/index").build()).execute();
                    if (response.code() == 200) {
                        Log.d(TAG, "Download Update Data OK!");
                        UpdateData data = parseJson(response.body().string());
                        // The boolean result is dropped here, so a refused or rolled-back write
                        // shows up only in the log.
                        processData(db, data);
                        gzTransform.updateData();
                        groupTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                    } else if (response.code() == 304) {
                        Log.d(TAG, "已是最新");
                        gzTransform.updateData();
                        groupTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                    } else {
                        Log.d(TAG, "download update data fail");
                        gzTransform.updateData();
                        groupTransform.updateData();
                        carTransform.updateData();
                        carTypeTransform.updateData();
                        scenicDataTransform.updateData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    gzTransform.updateData();
                    groupTransform.updateData();
                    carTransform.updateData();
                    carTypeTransform.updateData();
                    scenicDataTransform.updateData();
                }
            }
        }).start();

    }


    /**
     * Returns false when the data was not written.
     */
    public static boolean processData(SQLiteDatabase db, UpdateData updateData) {
        try {
            // Starred routes and useful nearest stops are read before any change, because a flush,
            // or an update that deletes and reinserts stops, would otherwise lose them. They are
            // written back once the new data is in.
            ArrayList<RouteDataItem> starRoutes = RouteDataItem.searchStar(db);
            ArrayList<NearestStopDataItem> nearestStops = NearestStopDataItem.usefulStops(db);

            // Everything up to setTransactionSuccessful is one transaction. If any step throws,
            // the catch ends it without marking success, and SQLite rolls back every route, stop
            // and version change.
            db.beginTransactionNonExclusive();
            // A flushAll with no new routes would leave the route table empty, so it is refused.
            // Nothing has been written yet, so committing here changes nothing, and false is
            // returned.
            if (updateData.flushAll) {
                if (updateData.neww == null || updateData.neww.size() == 0) {
                    Log.e(TAG, "processData: ", new Exception("資料面問題，清空所有資料，但是並無新路線"));
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    //update failed
                    return false;
                } else {
                    // Routes and stops are wiped only when a replacement list exists; updateRoutes
                    // then inserts neww into the empty tables.
                    RouteDataItem.deleteAll(db);
                    StopDataItem.deleteAll(db);
                    Log.d(TAG, "Flush All Data");
                }
            }
            // Order matters: routes first, then stops, then the saved starred routes and nearest
            // stops are reapplied to rows that now exist. The version and MD5 are written last so
            // they commit only together with the data they describe.
            updateRoutes(db, updateData);
            updateStops(db, updateData);
            recoveryStarRoutes(db, starRoutes);
            recoveryUsefulStops(db, nearestStops);
            processVersion(db, updateData);

            db.setTransactionSuccessful();
            db.endTransaction();

            Log.d(TAG, "Route Update Over");
            return true;

        } catch (Exception e) {
            Log.e(TAG, "processData: ", e);
            // The check covers exceptions thrown before the transaction began, such as from
            // searchStar, usefulStops or beginTransactionNonExclusive itself, where there is no
            // transaction to end.
            if (db.inTransaction()) db.endTransaction();
            return false;
        }

    }

    /**
     * Reapplies each saved starred route by its routeId. A failure for one item is printed and
     * skipped so the rest are still restored, and because it never reaches processData's catch, it
     * cannot roll back the update.
     */
    private static void recoveryStarRoutes(SQLiteDatabase db, ArrayList<RouteDataItem> starRoutes) {
        for (RouteDataItem r : starRoutes) {
            try {
                r.updateWithRouteId(db);
            } catch (Exception e) {
                //db may no need to update, ignore exception
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for the saved nearest stops: each failing s.update(db) is swallowed so it
     * cannot roll back the transaction.
     */
    private static void recoveryUsefulStops(SQLiteDatabase db, ArrayList<NearestStopDataItem> usefulStops) {
        for (NearestStopDataItem s : usefulStops) {
            try {
                s.update(db);
            } catch (Exception e) {
                //db may no need to update, ignore exception
                e.printStackTrace();
            }
        }
    }

    /**
     * Jackson maps the body onto UpdateData. Unknown properties are ignored through the class
     * annotations, while a malformed body or a type mismatch throws.
     */
    private static UpdateData parseJson(String jsonString) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.readValue(jsonString, UpdateData.class);
    }

    /**
     * Joins every marquee message into one string, each preceded by the same run of spaces; for
     * example, messages "A" and "B" give spaces+"A"+spaces+"B". An empty array gives "", and ids
     * are not used.
     */
    private static String parseJson_Marquee(String jsonString) throws Exception {
        String message = "";
        Gson gson = new Gson();
        Marquee[] marquees = gson.fromJson(jsonString, Marquee[].class);
        for (Marquee marquee : marquees) {
            message += "                     " + marquee.message;
        }
        return message;
    }

    /**
     * Applies the three route lists in the order new, update, delete, each only when its list is
     * non-null. Because deletion runs last, an id present in both update and delete ends up
     * deleted.
     */
    private static void updateRoutes(SQLiteDatabase db, UpdateData updateData) {
        SQLiteStatement insertStat;
        SQLiteStatement updateStat;
        SQLiteStatement deleteStat;
        SQLiteStatement deleteStopStat;
        Log.d(TAG, "Insert Route Start");

        if (updateData.neww != null) {
            insertStat = db.compileStatement(
                    "insert into route (ddesc, ddescEn," +
                            " departureZh, departureEn, destinationZh, destinationEn, " +
                            "routeId, routeIdString, nameZh, gzNameZh, nameEn, gxcode)" +
                            " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            insertRoutes(insertStat, updateData.neww);
            Log.d(TAG, "New Route:" + String.valueOf(updateData.neww.size()));

        }
        if (updateData.update != null) {
            // An updated route keeps its row but loses all its stops below. updateStops later
            // reinserts stops from the same Route objects, so the new stop lists fully replace the
            // old ones. isGroup is reset to 0, and gzNameZh receives the same name as nameZh.
            updateStat = db.compileStatement(
                    "update route set " +
                            "ddesc = ?, ddescEn = ?, departureZh = ?, departureEn = ?, " +
                            "destinationZh = ?, destinationEn = ?, nameZh = ?, nameEn = ?," +
                            " gzNameZh = ?, isGroup = ? " +
                            "where routeId = ?;");
            deleteStopStat = db.compileStatement("delete from stop where routeId = ?;");
            for (Route route : updateData.update) {
                updateStat.bindString(1, route.ddes);
                updateStat.bindString(2, route.ddesE);
                updateStat.bindString(3, route.departure);
                updateStat.bindString(4, route.departureE);
                updateStat.bindString(5, route.destination);
                updateStat.bindString(6, route.destinationE);
                updateStat.bindString(7, route.name);
                updateStat.bindString(8, route.nameE);
                updateStat.bindString(9, route.name);
                updateStat.bindLong(10, 0);
                updateStat.bindLong(11, route.routeId);
                updateStat.executeUpdateDelete();
                updateStat.clearBindings();
                deleteStopStat.bindLong(1, route.routeId);
                deleteStopStat.executeUpdateDelete();
                deleteStopStat.clearBindings();
            }
            Log.d(TAG, "Update Route:" + String.valueOf(updateData.update.size()));

        }
        if (updateData.delete != null) {
            // Deleting a route also deletes its stops, since stop rows are keyed by routeId and
            // would otherwise be left behind.
            deleteStat = db.compileStatement("delete from route where routeId = ?;");
            deleteStopStat = db.compileStatement("delete from stop where routeId = ?;");
            for (int del : updateData.delete) {
                deleteStat.bindLong(1, del);
                deleteStat.executeUpdateDelete();
                deleteStat.clearBindings();
                deleteStopStat.bindLong(1, del);
                deleteStopStat.executeUpdateDelete();
                deleteStopStat.clearBindings();
            }
            Log.d(TAG, "Delete Route:" + String.valueOf(updateData.delete.size()));

        }
        Log.d(TAG, "Insert Route End");
    }

    /**
     * Binds one Route at a time into the compiled insert, and clearBindings after each execute
     * stops one route's values from carrying into the next. Android's bindString throws on a null
     * string, so a null text field other than gxcode aborts the whole update through processData's
     * catch.
     */
    private static void insertRoutes(SQLiteStatement stat, List<Route> routeList) {
        for (Route route : routeList) {
            stat.bindString(1, route.ddes);
            stat.bindString(2, route.ddesE);
            stat.bindString(3, route.departure);
            stat.bindString(4, route.departureE);
            stat.bindString(5, route.destination);
            stat.bindString(6, route.destinationE);
            stat.bindLong(7, route.routeId);
            // routeIdString holds the decimal text of routeId; for example, 305 becomes "305".
            stat.bindString(8, String.valueOf(route.routeId));
            stat.bindString(9, route.name);
            stat.bindString(10, route.name);
            stat.bindString(11, route.nameE);
            // A missing gxcode is stored as the string "0", because bindString does not accept
            // null.
            if (route.gxcode != null) {
                stat.bindString(12, route.gxcode);
            } else {
                stat.bindString(12, "0");
            }
            stat.executeInsert();
            stat.clearBindings();
        }
    }

    /**
     * Inserts stops for both new and updated routes with one compiled statement. Deleted routes
     * need nothing here because updateRoutes already removed their stops.
     */
    private static void updateStops(SQLiteDatabase db, UpdateData updateData) {
        SQLiteStatement stopInsert;
        Log.d(TAG, "Insert Stop Start");

        stopInsert = db.compileStatement(
                "insert into stop (goBack, latitude, longitude, nameZh, " +
                        "routeId, seqNo, sid, nameEn) " +
                        "values (?, ?, ?, ?, ?, ?, ?, ?);");

        if (updateData.neww != null) {
            for (Route route : updateData.neww) {
                insertStops(stopInsert, route.goStops, route.routeId, 1);
                insertStops(stopInsert, route.backStop, route.routeId, 2);
            }
        }

        if (updateData.update != null) {
            for (Route route : updateData.update) {
                insertStops(stopInsert, route.goStops, route.routeId, 1);
                insertStops(stopInsert, route.backStop, route.routeId, 2);
            }
        }

        Log.d(TAG, "Insert Stop End");
    }

    // type goes into goBack: 1 for the outbound stops, 2 for the return stops
    private static void insertStops(SQLiteStatement stat, List<Stop> stops, int routeId, int type) {
        // A route without a stop list for this direction simply gets no stops in it.
        if (stops == null) {
            return;
        }
        // seqNo restarts at 1 for each list. For example, a route with 3 outbound and 2 return
        // stops gets seqNo 1, 2, 3 with goBack 1, and 1, 2 with goBack 2.
        int seq = 1;

        for (Stop stop : stops) {
            stat.bindLong(1, type);
            // y is bound as latitude and x as longitude.
            stat.bindDouble(2, stop.y);
            stat.bindDouble(3, stop.x);
            stat.bindString(4, stop.name);
            stat.bindLong(5, routeId);
            stat.bindLong(6, seq);
            stat.bindLong(7, stop.stopId);
            stat.bindString(8, stop.nameE);
            stat.executeInsert();
            stat.clearBindings();
            seq++;
        }
    }

    /**
     * Updates only an existing version row; if none exists, nothing is stored, and the next
     * request goes out without If-None-Match. A null version becomes "", while md5 is copied
     * exactly as sent.
     */
    private static void processVersion(SQLiteDatabase db, UpdateData updateData) {
        VersionDataItem versionItem = VersionDataItem.getVersion(db);

        if (versionItem != null) {
            versionItem.md5 = updateData.md5;
            if (updateData.version == null) {
                versionItem.version = "";
            } else {
                versionItem.version = updateData.version;
            }

            versionItem.update(db);
            Log.d(TAG, "Version MD5:" + versionItem.md5);
            Log.d(TAG, "Version v:" + versionItem.version);
        }
    }

}
