/*
 * Maps rows of the SQLite route table to RouteDataItem objects and back. Static helpers build
 * ContentValues from a RouteData, run the inserts, updates, deletes and searches, and turn each
 * cursor row into an item through the positional constructor. Group rows live in the same table
 * with their group id negated as routeId, and their member routes are linked through the
 * RouteGroup table. Most list searches pass their results through InnerRouteDataItem.sort, which
 * orders items by the digit and word runs of gzNameZh.
 */
package maxwin.com.busapp.database.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import maxwin.com.busapp.Network.transfrom.GZTransform;
import maxwin.com.busapp.Network.transfrom.GroupTransform;

/**
 * Adds the local row id and a sub-route flag to RouteData; WhereProtocol lets an item build a
 * where clause for its own row, and RouteSortSource lets lists of items go through
 * InnerRouteDataItem.sort.
 */
public class RouteDataItem extends RouteData implements WhereProtocol, RouteSortSource {

    public static final String TABLE_NAME = "route";

    public static final String DDESC = "ddesc";
    public static final String DDESC_EN = "ddescEn";
    public static final String DEPARTURE_ZH = "departureZh";
    public static final String DEPARTURE_EN = "departureEn";
    public static final String DESTINATION_ZH = "destinationZh";
    public static final String DESTINATION_EN = "destinationEn";
    public static final String ROUTE_ID = "routeId";
    public static final String ROUTE_ID_STRING = "routeIdString";
    public static final String NAME_ZH = "nameZh";
    public static final String NAME_EN = "nameEn";
    public static final String GZ_NAME_ZH = "gzNameZh";
    public static final String STAR = "star";
    public static final String IS_GROUP = "isGroup";
    public static final String SEQ = "seq";

    public static final String GXCODE = "gxcode";

    /**
     * Columns left out of an insert take their defaults here: empty text, 0, or false for star.
     */
    public static final String SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( " +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            DDESC + " VARCHAR(200) NOT NULL DEFAULT ''," +
            DEPARTURE_ZH + " VARCHAR(200) NOT NULL DEFAULT ''," +
            DESTINATION_ZH + " VARCHAR(200) NOT NULL DEFAULT ''," +
            ROUTE_ID + " INTEGER NOT NULL DEFAULT 0," +
            ROUTE_ID_STRING + " VARCHAR(200) NOT NULL DEFAULT ''," +
            NAME_ZH + " VARCHAR(200) NOT NULL DEFAULT ''," +
            STAR + " Boolean NOT NULL DEFAULT 0" + ");";

    /**
     * Twelve positional placeholders, bound in exactly this column order, with gzNameZh before
     * nameEn; star, isGroup and seq are not set by this statement.
     */
    public static final String INSERT_SQL = "insert into " + TABLE_NAME + " (" +
            DDESC + ", " +
            DDESC_EN + ", " +
            DEPARTURE_ZH + ", " +
            DEPARTURE_EN + ", " +
            DESTINATION_ZH + ", " +
            DESTINATION_EN + ", " +
            ROUTE_ID + ", " +
            ROUTE_ID_STRING + ", " +
            NAME_ZH + ", " +
            GZ_NAME_ZH + ", " +
            NAME_EN + ", " +
            GXCODE +
            ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

    /**
     * Ten set values come first and routeId is the eleventh placeholder; the row is matched by
     * routeId, not _id, and routeIdString, gxcode, star and seq stay untouched.
     */
    public static final String UPDATE_SQL = "update " + TABLE_NAME + " set " +
            DDESC + " = ?, " +
            DDESC_EN + " = ?, " +
            DEPARTURE_ZH + " = ?, " +
            DEPARTURE_EN + " = ?, " +
            DESTINATION_ZH + " = ?, " +
            DESTINATION_EN + " = ?, " +
            NAME_ZH + " = ?, " +
            NAME_EN + " = ?, " +
            GZ_NAME_ZH + " = ?, " +
            IS_GROUP + " = ? " +
            "where " + ROUTE_ID + " = ?;";

    public static final String DELETE_SQL = "delete from " + TABLE_NAME + " where " + ROUTE_ID + " = ?;";

    /**
     * Local _id of the row, read at position 0; getID and update find the row through it rather
     * than through routeId.
     */
    public final Integer ID;
    /**
     * Set to true only by searchSubRoutes for the members of a group; it is not a table column.
     */
    public boolean isSub = false;

    @Override
    public String getSortTarget() {
        // Routes sort by gzNameZh, which gzTransform can set to a value different from nameZh.
        return gzName;
    }


    /// MARK: - init
    RouteDataItem(Cursor cursor) {
        // Reads columns by position, not by name, so the cursor must return the full row in this
        // order: _id, ddesc, departureZh, destinationZh, routeId, routeIdString, nameZh, star,
        // gzNameZh, isGroup, seq, ddescEn, departureEn, destinationEn, nameEn, gxcode. The queries
        // in this class select all columns, with a null projection or b.*.
        ID = cursor.getInt(0);
        ddes = cursor.getString(1);
        departure = cursor.getString(2);
        destination = cursor.getString(3);
        routeId = cursor.getInt(4);
        routeIdString = cursor.getString(5);
        name = cursor.getString(6);
        // star and isGroup are stored as integers, and any value above 0 reads as true.
        star = cursor.getInt(7) > 0;

        gzName = cursor.getString(8);
        isGroup = cursor.getInt(9) > 0;
        seq = cursor.getInt(10);

        ddesEn = cursor.getString(11);
        departureEn = cursor.getString(12);
        destinationEn = cursor.getString(13);
        nameEn = cursor.getString(14);

        gxcode = cursor.getString(15);
    }


    /// MARK: - where implement
    @Override
    public String getID() {
        // The clause picks this one row by its local _id.
        return String.format("_id = %d", ID);
    }


    /// MARK: - wrap
    // 插入
    public static void insert(SQLiteDatabase db, RouteData routeData) {
        ContentValues cv = prepareContentValues(routeData);
        db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Each value is keyed by column name, so the order of the puts does not matter; the booleans
     * star and isGroup are stored by SQLite as 1 or 0.
     */
    public static ContentValues prepareContentValues(RouteData routeData) {
        ContentValues cv = new ContentValues();
        cv.put(DDESC, routeData.ddes);
        cv.put(DDESC_EN, routeData.ddesEn);
        cv.put(DEPARTURE_ZH, routeData.departure);
        cv.put(DEPARTURE_EN, routeData.departureEn);
        cv.put(DESTINATION_ZH, routeData.destination);
        cv.put(DESTINATION_EN, routeData.destinationEn);
        cv.put(ROUTE_ID, routeData.routeId);
        cv.put(GXCODE, routeData.gxcode);
        cv.put(ROUTE_ID_STRING, routeData.routeIdString);
        cv.put(NAME_ZH, routeData.name);
        cv.put(NAME_EN, routeData.nameEn);
        cv.put(GZ_NAME_ZH, routeData.gzName);
        cv.put(STAR, routeData.star);
        cv.put(IS_GROUP,routeData.isGroup);
        cv.put(SEQ,routeData.seq);
        return cv;
    }

    // 更新
    public boolean update(SQLiteDatabase db) {
        // Rewrites all fifteen mapped columns of the row with this item's _id, routeId included,
        // and returns true when at least one row changed.
        String sql = getID();
        ContentValues content = prepareContentValues(this);
        return db.update(TABLE_NAME, content, sql, null) > 0;
    }

    // update with routeId
    public boolean updateWithRouteId(SQLiteDatabase db) {
        // Touches only the star column and matches by routeId, so every row that shares this
        // routeId gets the same star value; update, by contrast, rewrites one row by _id.
        String whereSQL = String.format("%s = %d", ROUTE_ID, this.routeId);
        ContentValues cv = new ContentValues();
        cv.put(STAR, this.star);
        return db.update(TABLE_NAME, cv, whereSQL, null) > 0;
    }


    //真实搜索: the route groups (in seq order) come before the routes
    public static ArrayList<RouteDataItem> search(SQLiteDatabase db, @Nullable String keyword) {
        // A null keyword drops the name filter in both queries, so every group and every normal
        // route comes back; the two lists are joined, not sorted together.
        ArrayList<RouteDataItem> datas = searchGroupRoute(db, keyword);
        datas.addAll(searchNormalRoute(db, keyword));
        return datas;
    }

    // prefix 前缀
    public static ArrayList<RouteDataItem> searchNormalRoute(SQLiteDatabase db, @Nullable String prefix) {
        // Normal routes are the rows with routeIdString > 0. The prefix is bound as prefix + "%",
        // so "12" matches gzNameZh values such as "12", "120" or "12A".
        String whereSQL = (prefix != null ? GZ_NAME_ZH + " LIKE ? and " : "" )
                + ROUTE_ID_STRING + " > 0";
        String[] whereArgs = prefix != null ? new String[]{prefix + "%"} : null;
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, whereArgs, null, null,
                GZ_NAME_ZH, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        // The SQL order by gzNameZh is replaced by InnerRouteDataItem.sort; Collections.sort is
        // stable, so names the comparator ties keep their SQL order.
        return InnerRouteDataItem.sort(datas);
    }


    //根据站名搜索线路
    public static ArrayList<RouteDataItem> searchNormalRoute_byString(SQLiteDatabase db, String stopName){
        // Route ids come from StopDataItem.getStopByStopString; if it returns an empty list, the
        // id filter below is dropped and every normal route is returned.
        ArrayList<Integer> routeIdArr = StopDataItem.getStopByStopString(db, stopName);
        return searchNormalRoute_multiRoute_byId(db, routeIdArr);
    }

    //以id数组 进行 or 连环 删选
    public static ArrayList<RouteDataItem> searchNormalRoute_multiRoute_byId(SQLiteDatabase db, @Nullable ArrayList<Integer> id_array) {
        // Builds the id filter by writing the integers straight into the SQL text. For ids [3, 5]
        // the clause becomes ( routeId = 3 or routeId = 5 ) and routeIdString > 0; a null or empty
        // list leaves only routeIdString > 0.
        String full_condi = "";
        if (id_array != null &&
                id_array.size() != 0){
            full_condi = full_condi + "( ";
            for (int i = 0; i < id_array.size(); i++) {
                if (i == id_array.size() - 1){
                    full_condi = full_condi + ROUTE_ID + " = " + id_array.get(i) + " ";
                }else{
                    full_condi = full_condi + ROUTE_ID + " = " + id_array.get(i) + " or ";
                }
            }
            full_condi = full_condi + ") and ";
        }
        String whereSQL = full_condi + ROUTE_ID_STRING + " > 0";
        Log.d("asadad", whereSQL);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, null, null, null,
                GZ_NAME_ZH, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    //以名称进行 = 连环 删选
    public static ArrayList<RouteDataItem> searchNormalRoute_multiRoute_equal(SQLiteDatabase db, @Nullable ArrayList<String> nameArray) {
        // Same shape as the id filter, but with one ? per name, bound in list order to exact
        // gzNameZh values: ["1", "2"] gives ( gzNameZh = ? or gzNameZh = ? ) and routeIdString >
        // 0. A null or empty list binds an empty argument array and returns all normal routes.
        String full_condi = "";
        ArrayList<String> whereArgs = new ArrayList<>();
        if (nameArray != null &&
                nameArray.size() != 0){
            full_condi = full_condi + "( ";
            for (int i = 0; i < nameArray.size(); i++) {
                if (i == nameArray.size() - 1){
                    full_condi = full_condi + GZ_NAME_ZH + " = ? ";
                }else{
                    full_condi = full_condi + GZ_NAME_ZH + " = ? or ";
                }
                whereArgs.add(String.valueOf(nameArray.get(i)));
            }
            full_condi = full_condi + ") and ";
        }
        String whereSQL = full_condi + ROUTE_ID_STRING + " > 0";
        Log.d("asadad", whereSQL);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, whereArgs.toArray(new String[0]), null, null,
                GZ_NAME_ZH, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    //以名称进行 like 连环 删选
    public static ArrayList<RouteDataItem> searchNormalRoute_multiRoute(SQLiteDatabase db, @Nullable ArrayList<String> nameArray) {
        // Works like the exact-name version, but each name is bound as the prefix pattern name +
        // "%", so ["1"] matches "1", "10" and "1A".
        String full_condi = "";
        ArrayList<String> whereArgs = new ArrayList<>();
        if (nameArray != null &&
                nameArray.size() != 0){
            full_condi = full_condi + "( ";
            for (int i = 0; i < nameArray.size(); i++) {
                if (i == nameArray.size() - 1){
                    full_condi = full_condi + GZ_NAME_ZH + " " + " LIKE ? ";
                }else{
                    full_condi = full_condi + GZ_NAME_ZH + " LIKE ? or ";
                }
                whereArgs.add(nameArray.get(i) + "%");
            }
            full_condi = full_condi + ") and ";
        }
        String whereSQL = full_condi + ROUTE_ID_STRING + " > 0";
        Log.d("asadad", whereSQL);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, whereArgs.toArray(new String[0]), null, null,
                GZ_NAME_ZH, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    public static RouteDataItem searchNormalRoute_equal(SQLiteDatabase db,
                                                 @Nullable Integer routeId) {
        // A null routeId formats as the text null, giving routeId = null, which matches no row in
        // SQL, so the method returns null. When several rows match, the loop keeps the last one.
        String whereSQL = RouteDataItem.ROUTE_ID + String.format(" = %d", routeId);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, null, null, null,
                null, null);
        RouteDataItem data = null;
        while (cursor.moveToNext()) {
            data = new RouteDataItem(cursor);
        }
        cursor.close();
        return data;
    }

    public static RouteDataItem searchNormalRoute_byName(SQLiteDatabase db,
                                                       String routeName) {
        // Matches nameZh exactly, not gzNameZh; the loop keeps the last matching row, and the
        // result is null when nothing matches.
        String whereSQL = RouteDataItem.NAME_ZH + " = ?";
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, new String[]{String.valueOf(routeName)}, null, null,
                null, null);
        RouteDataItem data = null;
        while (cursor.moveToNext()) {
            data = new RouteDataItem(cursor);
        }
        cursor.close();
        return data;
    }



    public static ArrayList<RouteDataItem> searchGroupRoute(SQLiteDatabase db, @Nullable String prefix) {
        // Takes the rows on the other side of the routeIdString test from searchNormalRoute,
        // ordered by seq and not re-sorted. The prefix is matched against gzNameZh, which
        // insertGroupData sets to the group name.
        String whereSQL = (prefix != null ? GZ_NAME_ZH + " LIKE ? and " : "" )
                +ROUTE_ID_STRING + " < 0";
        String[] whereArgs = prefix != null ? new String[]{prefix + "%"} : null;

        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, whereArgs, null, null,
                SEQ, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return datas;
    }

    public static ArrayList<RouteDataItem> searchAllKMRoute(SQLiteDatabase db) {
        // Passes a null keyword, so it returns all groups followed by all normal routes.
        return search(db, null);
    }

    public static ArrayList<RouteDataItem> searchStar(SQLiteDatabase db) {
        // There is no routeIdString filter, so any starred row is returned. Rows come back in
        // routeId order from SQL and are then re-sorted by gzNameZh, and ties keep the routeId
        // order.
        String whereSQL = STAR + " > 0";
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, null, null, null,
                ROUTE_ID, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    public static ArrayList<RouteDataItem> searchAll(SQLiteDatabase db) {
        // Returns every row, groups and normal routes alike, mixed together by the gzNameZh sort
        // instead of split as in search.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                ROUTE_ID, null);
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    public static void deleteByRouteId(SQLiteDatabase db, int routeId) {
        // Matches by routeId, so every row with that routeId is removed; a negative id removes a
        // group row and leaves its RouteGroup links in place.
        String whereSQL = ROUTE_ID + " = " + String.valueOf(routeId);
        db.delete(TABLE_NAME, whereSQL, null);
    }

    public static RouteDataItem getRouteByRouteId(SQLiteDatabase db, int routeId) {
        // Unlike searchNormalRoute_equal, this keeps the first matching row; the result is null
        // when nothing matches.
        String whereSQL = ROUTE_ID + String.format(" = %d", routeId);
        Cursor cursor = db.query(TABLE_NAME, null, whereSQL, null, null, null, null, null);
        RouteDataItem data = null;
        if (cursor.moveToFirst() == true) {
            data = new RouteDataItem(cursor);
        }
        cursor.close();
        return data;
    }

    /**
     * For each mapping, sets gzNameZh to target on every row whose nameZh equals origin, while
     * nameZh stays as it was. This changes both the sort key and what the prefix searches match.
     * Mappings apply in list order, so a later mapping for the same origin wins.
     */
    public static void gzTransform(SQLiteDatabase db, List<GZTransform.GZTransformData> datas) {
        for (GZTransform.GZTransformData data : datas) {
            String whereSQL = NAME_ZH + " = ?";
            ContentValues cv = new ContentValues();
            cv.put(RouteDataItem.GZ_NAME_ZH, data.target);
            db.update(TABLE_NAME, cv, whereSQL, new String[]{String.valueOf(data.origin)});
        }
    }

    public static void insertGroupDatas(SQLiteDatabase db, List<GroupTransform.RouteGroupData> datas) {
        // 先删除所有群组数据
        String whereSQL = ROUTE_ID + " < 0 ";
        db.delete(TABLE_NAME, whereSQL, null);
        // Both tables lose their group data before the inserts, so the list passed in replaces
        // every group; RouteGroup links are removed by their negative lead.
        String whereSQL2 = "lead < 0 ";
        db.delete("RouteGroup", whereSQL2, null);

        for (GroupTransform.RouteGroupData data : datas) {
            insertGroupData(db, data);
        }
    }

    public static void insertGroupData(SQLiteDatabase db, GroupTransform.RouteGroupData data) {
        // The group id is stored negated: id 7 gives lead -7. That value is the group row's
        // routeId and the lead of each of its RouteGroup links.
        int Id = Integer.valueOf(data.id);
        int lead = -Id;

        // A group row has empty endpoints, an empty routeIdString, a gzNameZh equal to its name so
        // that prefix search and the sort use the name, star false, isGroup true, and the seq that
        // orders searchGroupRoute.
        ContentValues cvRoute = new ContentValues();
        cvRoute.put(DDESC, data.description);
        cvRoute.put(DDESC_EN, data.descriptionEn);
        cvRoute.put(DEPARTURE_ZH, "");
        cvRoute.put(DEPARTURE_EN, "");
        cvRoute.put(DESTINATION_ZH, "");
        cvRoute.put(DESTINATION_EN, "");
        cvRoute.put(ROUTE_ID, lead);
        cvRoute.put(ROUTE_ID_STRING, "");
        cvRoute.put(NAME_ZH, data.name);
        cvRoute.put(NAME_EN, data.nameEn);
        cvRoute.put(GZ_NAME_ZH, data.name);
        cvRoute.put(STAR, false);
        cvRoute.put(IS_GROUP,true);
        cvRoute.put(SEQ,data.seq);

        db.insert(TABLE_NAME, null, cvRoute);

        // Adds one RouteGroup row per member, linking lead to the member's Id. Nothing is cleared
        // here; insertGroupDatas does the clearing first.
        for (GroupTransform.RouteGroupData_Route sub : data.routes) {
            ContentValues cvRouteGroup = new ContentValues();
            cvRouteGroup.put("lead", lead);
            cvRouteGroup.put("sub", sub.Id);

            db.insert("RouteGroup", null, cvRouteGroup);
        }
    }

    public static ArrayList<RouteDataItem> searchSubRoutes(SQLiteDatabase db, int lead){
        // lead is the negative routeId of a group row. The query joins group row a to its
        // RouteGroup links g, and each link to the member route b; only b's columns are returned,
        // in the order the positional constructor reads. A link whose group row or member is
        // missing from route yields nothing.
        Cursor cursor = db.rawQuery(
                "SELECT b.* FROM route a " +
                        "INNER JOIN RouteGroup g ON a.routeId = g.lead " +
                        "INNER JOIN route      b ON g.sub = b.routeId " +
                        "WHERE a.routeId = ? ", new String[]{String.valueOf(lead)});
        ArrayList<RouteDataItem> datas = new ArrayList<>();
        while (cursor.moveToNext()) {
            RouteDataItem data = new RouteDataItem(cursor);
            data.isSub = true;
            datas.add(data);
        }
        cursor.close();
        return InnerRouteDataItem.sort(datas);
    }

    private static ArrayList<Integer> subList(SQLiteDatabase db) {
        ArrayList<Integer> subList = new ArrayList<>();

        // group by sub yields each member route id once, however many groups list it.
        Cursor cursor = db.rawQuery(
                "select sub from RouteGroup group by sub", new String[]{});
        while (cursor.moveToNext()) {
            int sub = cursor.getInt(0);
            subList.add(sub);
        }
        return subList;
    }

    /**
     * Wraps an item together with three parts parsed once from its sort target, so the comparator
     * does not run the regexes on every comparison.
     */
    public static class InnerRouteDataItem<T extends RouteSortSource> {
        private T item;

        private static final String digitFormat = "\\d+";
        private static final String wordFormat = "[^\\d]+";
        private static final Pattern digitPattern = Pattern.compile(digitFormat);
        private static final Pattern wordPattern = Pattern.compile(wordFormat);

        /**
         * These default to empty strings, so a target with no second number or no word compares as
         * empty.
         */
        private String firstNumber = "";
        private String secondNumber = "";
        private String word = "";

        private InnerRouteDataItem(T item) {
            this.item = item;
            // The first two runs of digits become firstNumber and secondNumber, and the first run
            // of non-digits becomes word. "12A" gives 12, empty and A; "5-1" gives 5, 1 and -.
            Matcher digitMatcher = digitPattern.matcher(this.item.getSortTarget());
            if (digitMatcher.find())this.firstNumber = digitMatcher.group();
            if (digitMatcher.find())this.secondNumber = digitMatcher.group();
            Matcher wordMatcher = wordPattern.matcher(this.item.getSortTarget());
            if (wordMatcher.find())this.word = wordMatcher.group();
        }

        /// MARK: static methods

        private static <T extends RouteSortSource> ArrayList<InnerRouteDataItem<T>> map(ArrayList<T> models) {
            ArrayList<InnerRouteDataItem<T>> temp = new ArrayList<>();
            for (T model : models) {
                temp.add(new InnerRouteDataItem<>(model));
            }
            return temp;
        }

        public static <T extends RouteSortSource> ArrayList<T> sort(ArrayList<T> models) {
            // Sorts wrappers and copies their items into a new list in sorted order, so the list
            // passed in is not reordered.
            ArrayList<InnerRouteDataItem<T>> temp = map(models);
            InnerRouteDataItemComparator comparator = new InnerRouteDataItemComparator();
            Collections.sort(temp, comparator);
            ArrayList<T> res = new ArrayList<>();
            for (InnerRouteDataItem itm : temp) {
                res.add((T) itm.item);
            }
            return res;
        }
    }

    public static class InnerRouteDataItemComparator implements Comparator<InnerRouteDataItem> {

        @Override
        public int compare(InnerRouteDataItem o1, InnerRouteDataItem o2) {

            // Numbers compare as strings, not by value: "10".compareTo("9") is negative, so 10
            // sorts before 9. An empty firstNumber sorts before any digits, so names without
            // digits come first.
            int firstCompareResult = o1.firstNumber.compareTo(o2.firstNumber);
            if (firstCompareResult != 0) {
                return firstCompareResult;
            } else {
                // With equal first numbers, the second numbers decide. When those are equal too,
                // a name that has no word part comes first; when both names have a word part, or
                // neither does, the words decide.
                int secCompareResult = o1.secondNumber.compareTo(o2.secondNumber);
                if (secCompareResult != 0) return secCompareResult;
                // Example: "1" and "1A" both have numbers 1 and empty; "1" has no word, so it
                // sorts before "1A".
                if (o1.word.equals("") && !o2.word.equals("")) {
                    return -1;
                } else if (!o1.word.equals("") && o2.word.equals("")) {
                    return 1;
                } else {
                    return o1.word.compareTo(o2.word);
                }
            }
        }
    }
}
