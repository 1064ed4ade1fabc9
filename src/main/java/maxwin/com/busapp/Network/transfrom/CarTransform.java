/*
 * Loads the vehicle list from the CARS_INF_API endpoint, or from Car.json when the download fails,
 * into the database. The base class supplies the text; update parses it as a JSON array of CarData
 * objects and hands the list to CarDataItem.updateDatas. A parse error is printed and the database
 * is left untouched.
 */
package maxwin.com.busapp.Network.transfrom;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.List;

import maxwin.com.busapp.database.data.CarDataItem;

public class CarTransform extends AbstractTransformer {

    private SQLiteDatabase db;

    public CarTransform(SQLiteDatabase db, Context ctx) {
        this.db = db;
        this.ctx = ctx;
        this.fileName = "Car.json";
    }

    @Override
    protected Request apiRequest() {
        String API = BuildConfig.CARS_INF_API;
        // A null endpoint makes updateData return at once, without even reading the local file.
        if (API == null)
            return null;
        return new Request.Builder().url(API).build();
    }

    @Override
    protected void update(String data) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            List<CarData> carDataJson =
                    mapper.readValue(data, mapper.getTypeFactory().constructCollectionType(List.class, CarData.class));
            updateDB(carDataJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateDB(List<CarData> carDatas) {
        CarDataItem.updateDatas(db, carDatas);
    }
    
    static public class CarData {
        public String VTId;
        public String CarType;
        public String CarId;
    }
}
