/*
 * Reads bus stops from the local stop table, each joined with its route row so the item carries
 * route names, descriptions and endpoints in both languages. Every search (a box around a
 * location, an exact stop name, saved usefulSeq, or route plus direction) builds the same SELECT
 * and FROM with its own where and order clause. It then hands the cursor to parse, which builds
 * the items and passes the list through RouteDataItem.InnerRouteDataItem.sort. update and
 * prepareContentValues write stop columns back, and the name getters choose English or default
 * texts from WaitBusApplication.language.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import maxwin.com.busapp.Network.estimate.EstimateTimeData;
import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.util.ViewUtil;

public class NearestStopDataItem implements Parcelable, RouteSortSource {

    public static final Creator<NearestStopDataItem> CREATOR = new Creator<NearestStopDataItem>() {
        @Override
        public NearestStopDataItem createFromParcel(Parcel in) {
            return new NearestStopDataItem(in);
        }

        @Override
        public NearestStopDataItem[] newArray(int size) {
            return new NearestStopDataItem[size];
        }
    };

    public static final String TABLE_NAME = "stop";

    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NAME_ZH = "nameZh";
    public static final String NAME_EN = "nameEn";
    public static final String ROUTE_ID = "routeId";
    public static final String SEQ_NO = "seqNo";
    public static final String SID = "sid";
    public static final String USEFUL_SEQ = "usefulSeq";
    public static final String GO_BACK = "goBack";

    /**
     * The Cursor constructor reads these 18 columns by position, so their order here, the read
     * order there and the parcel order must stay in step.
     */
    private static final String SELECT = "select " +
            "route.nameZh," +
            "route.nameEn," +
            "route.ddesc," +
            "route.ddescEn," +
            "route.departureZh," +
            "route.departureEn," +
            "route.destinationZh," +
            "route.destinationEn," +
            "route.gzNameZh," +
            TABLE_NAME + "." + GO_BACK + "," +
            TABLE_NAME + "." + LATITUDE + "," +
            TABLE_NAME + "." + LONGITUDE + "," +
            TABLE_NAME + "." + NAME_ZH + "," +
            TABLE_NAME + "." + NAME_EN + "," +
            TABLE_NAME + "." + ROUTE_ID + "," +
            TABLE_NAME + "." + SEQ_NO + "," +
            TABLE_NAME + "." + SID + "," +
            TABLE_NAME + "." + USEFUL_SEQ + " ";

    /**
     * An inner join, so a stop whose routeId has no route row is left out of every search.
     */
    private static final String FROM = "from " +
            NearestStopDataItem.TABLE_NAME + " join " +
            "route" + " on " +
            NearestStopDataItem.TABLE_NAME + "." + NearestStopDataItem.ROUTE_ID +
            " = " +
            "route" + "." + "routeId" + " ";


    public String routeName;
    public String gzRouteName;
    public String routeNameEn;
    public String routeDdesc;
    public String routeDdescEn;
    public String routeDeparture;
    public String routeDepartureEn;
    public String routeDestination;
    public String routeDestinationEn;
    /**
     * x is longitude and y is latitude, the way the cursor, the parcel and prepareContentValues
     * all map them.
     */
    public double x;
    public double y;
    public String name;
    public String nameEn;
    public int seqNo;
    public int routeId;
    public int stopId;
    public int usefulSeq;
    public int goBack;
    /**
     * Neither the cursor nor the parcel constructor fills this, and it is not parceled, so it
     * stays null until set elsewhere.
     */
    @Nullable
    public EstimateTimeData estimateTimeData;


    /**
     * Gives gzRouteName as the key for RouteSortSource users.
     */
    @Override
    public String getSortTarget() {
        return gzRouteName;
    }

    /**
     * Leaves every field at its default, null or 0.
     */
    public NearestStopDataItem() { }

    NearestStopDataItem(Cursor cursor) {
        int i = 0;
        routeName = cursor.getString(i++);
        routeNameEn = cursor.getString(i++);
        routeDdesc = cursor.getString(i++);
        routeDdescEn = cursor.getString(i++);
        routeDeparture = cursor.getString(i++);
        routeDepartureEn = cursor.getString(i++);
        routeDestination = cursor.getString(i++);
        routeDestinationEn = cursor.getString(i++);
        gzRouteName = cursor.getString(i++);
        goBack = cursor.getInt(i++);
        // Column 10 is latitude and column 11 is longitude, hence y before x.
        y = cursor.getDouble(i++);
        x = cursor.getDouble(i++);
        name = cursor.getString(i++);
        nameEn = cursor.getString(i++);
        routeId = cursor.getInt(i++);
        seqNo = cursor.getInt(i++);
        stopId = cursor.getInt(i++);
        usefulSeq = cursor.getInt(i++);
    }

    /**
     * Half the side of a square search box, not a circle radius; the box corners lie about 707 m
     * from the centre.
     */
    private static final double SEARCH_AREA_RADIUS = 500; // m
    private static final double LATITUDE_PER_METER = 0.00000898472597;
    private static final double LONGTITUDE_PER_METER = 0.00000984051037;

    /**
     * Writes only usefulSeq, to rows matching goBack, routeId and sid. It returns false when no
     * row matched, because it never inserts.
     */
    public boolean update(SQLiteDatabase database) {
        String where =
                GO_BACK + " = " + String.valueOf(goBack) + " and "
                        + ROUTE_ID + " = " + String.valueOf(routeId) + " and "
                        + SID + " = " + String.valueOf(stopId) + " ";

        ContentValues cv = new ContentValues();
        cv.put(USEFUL_SEQ, usefulSeq);
        return database.update(TABLE_NAME, cv, where, null) > 0;
    }

    public static ContentValues prepareContentValues(NearestStopDataItem stopData) {
        ContentValues values = new ContentValues();
        values.put(GO_BACK, stopData.goBack);
        values.put(LATITUDE, stopData.y);
        values.put(LONGITUDE, stopData.x);
        values.put(NAME_ZH, stopData.name);
        values.put(NAME_EN, stopData.nameEn);
        values.put(ROUTE_ID, stopData.routeId);
        values.put(SEQ_NO, stopData.seqNo);
        values.put(SID, stopData.stopId);
        values.put(USEFUL_SEQ, stopData.usefulSeq);
        return values;
    }

    /**
     * With 500 m the box spans ±0.004492 degrees of latitude and ±0.004920 degrees of longitude.
     * At latitude 25.0 and longitude 121.5 that gives latitude 24.995508 to 25.004492 and
     * longitude 121.495080 to 121.504920.
     */
    public static ArrayList<NearestStopDataItem> searchNearestStop(SQLiteDatabase database, Location location) {
        double x = location.getLongitude();
        double y = location.getLatitude();
        return searchNearestStop(database,
                x - SEARCH_AREA_RADIUS * LONGTITUDE_PER_METER,
                x + SEARCH_AREA_RADIUS * LONGTITUDE_PER_METER,
                y - SEARCH_AREA_RADIUS * LATITUDE_PER_METER,
                y + SEARCH_AREA_RADIUS * LATITUDE_PER_METER
        );
    }

    static ArrayList<NearestStopDataItem> searchNearestStop(SQLiteDatabase database, double minx, double maxx, double miny, double maxy) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale, since a comma
        // would break the SQL; %f prints six decimals, and both bounds are inclusive.
        String where = String.format(Locale.US, "where " + TABLE_NAME + "." + LATITUDE + " <= %f and " + TABLE_NAME + "." + LATITUDE + " >= %f and " + TABLE_NAME + "." + LONGITUDE + " <= %f and " + TABLE_NAME + "." + LONGITUDE + " >= %f ", maxy, miny, maxx, minx);
        String order = "order by " + TABLE_NAME + "." + ROUTE_ID + "," + TABLE_NAME + "." + GO_BACK;
        String sql = SELECT + FROM + where + order;
        Cursor queryCursor = database.rawQuery(sql, null);
        return parse(queryCursor);
    }

    /**
     * Matches the stop's nameZh exactly, bound as a parameter; a null name becomes the text
     * "null".
     */
    public static ArrayList<NearestStopDataItem> searchRouteName(SQLiteDatabase database, String name) {
        String where = "where " + TABLE_NAME + "." + NAME_ZH + " = ? ";
        String order = "order by " + TABLE_NAME + "." + ROUTE_ID + "," + TABLE_NAME + "." + GO_BACK;
        String sql = SELECT + FROM + where + order;
        Cursor queryCursor = database.rawQuery(sql, new String[]{String.valueOf(name)});
        return parse(queryCursor);
    }

    public static ArrayList<NearestStopDataItem> usefulStops(SQLiteDatabase database) {
        // Stops with a negative usefulSeq are left out.
        String where = "where " + USEFUL_SEQ + " >= 0 ";
        String order = "order by " + USEFUL_SEQ + " DESC ";
        String sql = (SELECT + FROM + where + order);
        Cursor queryCursor = database.rawQuery(sql, null);
        ArrayList<NearestStopDataItem> list = parse(queryCursor);
        // parse sorts by route name; the saved order is usefulSeq, highest first (ties keep name order).
        Collections.sort(list, (a, b) -> Integer.compare(b.usefulSeq, a.usefulSeq));
        return list;
    }

    /**
     * The two ints are formatted straight into the SQL. SQL orders by seqNo, but parse then passes
     * the list through its sort, which sets the final order.
     */
    public static ArrayList<NearestStopDataItem> searchRoute(SQLiteDatabase database, int routeId, int goBack) {
        String where =
                "where " + TABLE_NAME + "." + ROUTE_ID + String.format(" = %d", routeId) + " and "
                        + TABLE_NAME + "." + GO_BACK + String.format(" = %d", goBack) + " ";
        String order = "order by " + TABLE_NAME + "." + SEQ_NO + " ";
        String sql = (SELECT + FROM + where + order);
        Cursor queryCursor = database.rawQuery(sql, null);
        return parse(queryCursor);
    }


    /**
     * Reads every row, closes the cursor, and returns the result of
     * RouteDataItem.InnerRouteDataItem.sort on the list, an empty list included.
     */
    private static ArrayList<NearestStopDataItem> parse(Cursor cursor) {
        ArrayList<NearestStopDataItem> dataItems = new ArrayList<>();
        while(cursor.moveToNext()) {
            dataItems.add(new NearestStopDataItem(cursor));
        }
        cursor.close();
        return RouteDataItem.InnerRouteDataItem.sort(dataItems);
    }


    /**
     * goBack 1 selects the destination, and any other value, 0 included, selects the departure.
     * Language "en" picks the English field.
     */
    public String getGoBackName() {
        if (WaitBusApplication.language.equals("en")) {
            return goBack == 1 ? routeDestinationEn : routeDepartureEn;
        } else {
            return goBack == 1 ? routeDestination : routeDeparture;
        }
    }

    /**
     * Joins the route label, the hyphen_go string and the direction name; outside English the
     * label is gzRouteName, not routeName.
     */
    public String getRouteDirectionName() {
        String name = "";
        if (WaitBusApplication.language.equals("en")) {
            name += routeNameEn;
        } else {
            name += gzRouteName;
        }
        name += WaitBusApplication.resources.getString(R.string.NearestStopDataItem_hyphen_go);
        name += getGoBackName();


        return name;
    }

    /**
     * Uses the same three parts as getRouteDirectionName, each passed to Attributelize with its
     * own factor (1.15, 0.8, 1) and colour. TextUtils.concat joins them so their spans survive,
     * and the separator comes from the given context rather than from
     * WaitBusApplication.resources.
     */
    public CharSequence getAttributedRouteDirectionName(Context context) {
        CharSequence name = "";
        if (WaitBusApplication.language.equals("en")) {
            name = TextUtils.concat(name,
                    ViewUtil.AttributedString.Attributelize(routeNameEn, 1.15f, ViewUtil.getColor(context, R.color.NEARES_STOP_ROUTE_NUMBER)));
        } else {
            name = TextUtils.concat(name,
                    ViewUtil.AttributedString.Attributelize(gzRouteName, 1.15f, ViewUtil.getColor(context, R.color.NEARES_STOP_ROUTE_NUMBER)));
        }
        name = TextUtils.concat(name,
                ViewUtil.AttributedString.Attributelize(context.getString(R.string.NearestStopDataItem_hyphen_go), 0.8f, ViewUtil.getColor(context, R.color.NEARES_STOP_DES_TEXT)));
        name = TextUtils.concat(name,
                ViewUtil.AttributedString.Attributelize(getGoBackName(), 1.f, ViewUtil.getColor(context, R.color.NEARES_STOP_DES_TEXT)));
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order as the cursor reads, and the private constructor below must read
     * back in exactly this order; estimateTimeData is left out.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(routeName);
        out.writeString(routeNameEn);
        out.writeString(routeDdesc);
        out.writeString(routeDdescEn);
        out.writeString(routeDeparture);
        out.writeString(routeDepartureEn);
        out.writeString(routeDestination);
        out.writeString(routeDestinationEn);
        out.writeString(gzRouteName);
        out.writeInt(goBack);
        out.writeDouble(y);
        out.writeDouble(x);
        out.writeString(name);
        out.writeString(nameEn);
        out.writeInt(routeId);
        out.writeInt(seqNo);
        out.writeInt(stopId);
        out.writeInt(usefulSeq);
    }

    private NearestStopDataItem(Parcel in) {
        routeName = in.readString();
        routeNameEn = in.readString();
        routeDdesc = in.readString();
        routeDdescEn = in.readString();
        routeDeparture = in.readString();
        routeDepartureEn = in.readString();
        routeDestination = in.readString();
        routeDestinationEn = in.readString();
        gzRouteName = in.readString();
        goBack = in.readInt();
        y = in.readDouble();
        x = in.readDouble();
        name = in.readString();
        nameEn = in.readString();
        routeId = in.readInt();
        seqNo = in.readInt();
        stopId = in.readInt();
        usefulSeq = in.readInt();
    }
}
