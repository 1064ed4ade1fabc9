/*
 * Parses a JSON array of origin/target pairs from GZ_TRANSFORM_API, or from GZ.json when the
 * download fails, and passes the list with the database to RouteDataItem.gzTransform.
 */
package maxwin.com.busapp.Network.transfrom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import maxwin.com.busapp.database.data.RouteDataItem;

public class GZTransform extends AbstractTransformer {
    public GZTransform(SQLiteDatabase db, Context ctx) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "GZ.json";
    }

    private SQLiteDatabase db;

    @Override
    protected Request apiRequest() {
        // Returning null when the endpoint is unset stops updateData before any network or file
        // work.
        if (BuildConfig.GZ_TRANSFORM_API == null)
            return null;
        return new Request.Builder().url(BuildConfig.GZ_TRANSFORM_API).build();
    }

    @Override
    protected void update(String data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            List<GZTransformData> list =
                    mapper.readValue(data, mapper.getTypeFactory().constructCollectionType(List.class, GZTransformData.class));
            RouteDataItem.gzTransform(db, list);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each element needs only origin and target keys; no ignoreUnknown is set, so an extra key
     * fails the whole parse.
     */
    static public class GZTransformData {
        public String origin;
        public String target;

    }
}
