/*
 * Loads ScenicData records from the SECENIC_DATA endpoint, or ScenicData.json on failure, into the
 * database through ScenicDataItem.updateDatas. Unlike the array-based transformers, the payload is
 * a wrapper object whose data list holds the records. The full body and the record count are
 * written to the debug log.
 */
package maxwin.com.busapp.Network.transfrom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import maxwin.com.busapp.database.data.ScenicData;
import maxwin.com.busapp.database.data.ScenicDataItem;

public class ScenicDataTransform extends AbstractTransformer {
    private static final String TAG = "ScenicDataTransform";
    public ScenicDataTransform(SQLiteDatabase db, Context ctx) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "ScenicData.json";
    }

    private SQLiteDatabase db;

    @Override
    protected Request apiRequest() {
        String API = BuildConfig.SECENIC_DATA;
        if (API == null)
            return null;
        return new Request.Builder().url(API).build();
    }

    @Override
    protected void update(String data) {
        Log.d(TAG, data);
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonData jsonData = mapper.readValue(data, JsonData.class);
            // A payload without a data array, such as a failure answer, leaves the table as it is.
            // success, dataCount and msg are parsed but never checked.
            if (jsonData.data == null) return;
            Log.d(TAG, jsonData.data.size() + "");
            updateDB(jsonData.data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateDB(List<ScenicData> scenicDatas) {
        ScenicDataItem.updateDatas(db, scenicDatas);
    }

    /**
     * Mirrors the wrapper object; without ignoreUnknown, any key beyond these four makes readValue
     * throw, and the catch then skips the update.
     */
    static public class JsonData {
        public List<ScenicData> data;
        public Boolean success;
        /**
         * A missing dataCount stays 0.
         */
        public int dataCount;
        public String msg;
    }
}
