/*
 * Loads route groups from ROUTE_GROUP_TRANSFORM_API, or GetRouteGroup.json when the download
 * fails, and inserts them through RouteDataItem.insertGroupDatas. Each group carries name, nameEn,
 * description, descriptionEn, a seq and a list of route ids. An optional progress dialog is
 * dismissed after the attempt, whether parsing succeeded or not.
 */
package maxwin.com.busapp.Network.transfrom;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import maxwin.com.busapp.database.data.RouteDataItem;

public class GroupTransform extends AbstractTransformer {
    public GroupTransform(SQLiteDatabase db, Context ctx) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "GetRouteGroup.json";

    }

    public GroupTransform(SQLiteDatabase db, Context ctx, ProgressDialog pd) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "GetRouteGroup.json";
        this.mDialog = pd;

    }

    private SQLiteDatabase db;
    private ProgressDialog mDialog;

    @Override
    protected Request apiRequest() {
        String API = BuildConfig.ROUTE_GROUP_TRANSFORM_API;
        if (API == null)
            return null;
        return new Request.Builder().url(API).build();
    }

    @Override
    protected void update(String data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            List<RouteGroupData> groupDataJson = mapper.readValue(data, mapper.getTypeFactory().constructCollectionType(List.class, RouteGroupData.class));
            updateDB(groupDataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the try so the dialog closes even when the JSON fails to parse; it is reached
        // from updateData's background thread.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private void updateDB(List<RouteGroupData> groupDatas) {
        RouteDataItem.insertGroupDatas(db, groupDatas);
    }

    /**
     * Unknown keys are ignored here, unlike in CarData or CarType, so extra fields in the answer
     * don't break the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class RouteGroupData {
        public String id;
        public String name;
        public String nameEn;
        public String description;
        public String descriptionEn;

        public int seq;
        public List<RouteGroupData_Route> routes;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static public class RouteGroupData_Route {
        /**
         * Capital Id matches the key of each route entry.
         */
        public int Id;
    }
}
