/*
 * Follows the same flow for vehicle types: the BUS_TYPE_API body, or CarType.json on failure, is
 * parsed as a JSON array of CarType and stored through CarTypeItem.updateDatas.
 */
package maxwin.com.busapp.Network.transfrom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import maxwin.com.busapp.database.data.CarTypeItem;

public class CarTypeTransform extends AbstractTransformer {
    public CarTypeTransform(SQLiteDatabase db, Context ctx) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "CarType.json";
    }

    private SQLiteDatabase db;

    @Override
    protected Request apiRequest() {
        String API = BuildConfig.BUS_TYPE_API;
        if (API == null)
            return null;
        return new Request.Builder().url(API).build();
    }

    @Override
    protected void update(String data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson needs the collection type built explicitly because List<CarType> is erased
            // at runtime; a malformed body reaches the catch and nothing is stored.
            List<CarType> carTypeJson = mapper.readValue(data, mapper.getTypeFactory().constructCollectionType(List.class, CarType.class));
            updateDB(carTypeJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateDB(List<CarType> carTypes) {
        CarTypeItem.updateDatas(db, carTypes);
    }
    
    static public class CarType {
        /**
         * Fields start as empty strings, so a key absent from the JSON stays empty rather than
         * null.
         */
        public String id = "";
        public String name = "";
        public String type = "";
        public String short_name = "";
    }
}
