/*
 * Shows a weather summary for the place nearest the device: temperature, rain chance and a weather
 * icon from one forecast source, an AQI value from a second source and a UV index from a third.
 * onCreate binds the views, starts the three transformer requests, asks the application to refresh
 * GPS, stores the resulting location and sets up the toolbar. Each response callback scans its
 * list and keeps the entry closest to currentLocation in its own nearest field. It then writes
 * that entry's values into the views. Only the forecast result decides whether the out-of-range
 * layout replaces the weather layout.
 */
package maxwin.com.busapp.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.maxwin.itravel_pd.R;

import java.util.List;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.GetWeatherData.API_1.WeatherData;
import maxwin.com.busapp.activity.GetWeatherData.API_1.WeatherData3;
import maxwin.com.busapp.activity.GetWeatherData.API_1.WeatherElement;
import maxwin.com.busapp.activity.GetWeatherData.API_1.mLocation;
import maxwin.com.busapp.activity.GetWeatherData.WeatherData2;
import maxwin.com.busapp.activity.GetWeatherData.WeatherImgUtil;
import maxwin.com.busapp.activity.GetWeatherData.transform_weatherApi1;
import maxwin.com.busapp.activity.GetWeatherData.transform_weatherApi2;
import maxwin.com.busapp.activity.GetWeatherData.transform_weatherApi3;
import maxwin.com.busapp.util.ViewUtil;

public class MainPageWeatherActivity extends AppCompatActivity {
    Location currentLocation;
    /**
     * Service radius in metres, compared against the truncated distanceTo result of the nearest
     * forecast point. A nearest point farther than 10000 m switches the screen to the out-of-range
     * layout.
     */
    final int MaxDis = 10000;
    TextView title;
    TextView tv_temperature;
    TextView tv_rain;
    TextView tv_AQI;
    TextView tv_uv;
    TextView tv_location;
    ImageView iv_weather;
    LinearLayout ll_not_on_service_range;
    LinearLayout ll_weather;
    /**
     * Nearest entry seen so far from each source. Each starts null and is replaced only by a
     * strictly closer entry, so among equal distances the first one found is kept.
     */
    WeatherApi1 weatherApi1_nearest = null;
    WeatherApi2 weatherApi2_nearest = null;
    WeatherApi3 weatherApi3_nearest = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page_weather);
        tv_temperature = findViewById(R.id.tv_temperature);
        tv_rain = findViewById(R.id.tv_rain);
        tv_AQI = findViewById(R.id.tv_AQI);
        tv_uv = findViewById(R.id.tv_uv);
        iv_weather = findViewById(R.id.iv_weather);
        tv_location = findViewById(R.id.tv_location);
        ll_not_on_service_range = findViewById(R.id.ll_not_on_service_range);
        ll_weather = findViewById(R.id.ll_weather);
        title = findViewById(androidx.media.R.id.title);

        // Each of the three requests has its own callback and its own nearest field, and none of
        // them reads another's result.
        thread_process();
        thread_process2();
        thread_process3();


        ((WaitBusApplication) getApplication()).updateGPS(this);
        currentLocation = ((WaitBusApplication) getApplication()).getGPS();

        setupToolbarAndActionbar("天氣");
    }
    /**
     * Nearest forecast point: its name for the location label, its coordinates, its distance in
     * whole metres and the forecast elements to display.
     */
    class WeatherApi1 {
        public String locationName;
        public Location location;
        public int distance;
        public List<WeatherElement> weatherElement;

        public WeatherApi1(String locationName, Location location, int distance, List<WeatherElement> weatherElement) {
            this.locationName = locationName;
            this.location = location;
            this.distance = distance;
            this.weatherElement = weatherElement;
        }
    }
    /**
     * Nearest AQI site, with its distance and the raw record whose AQI string is displayed.
     */
    class WeatherApi2 {
        public Location location;
        public int distance;
        public WeatherData2 weatherData2;

        public WeatherApi2(Location location, int distance, WeatherData2 weatherData2) {
            this.location = location;
            this.distance = distance;
            this.weatherData2 = weatherData2;
        }
    }
    /**
     * Nearest UV site, with its distance and the raw record whose UVI string is displayed.
     */
    class WeatherApi3 {
        public Location location;
        public int distance;
        public WeatherData3 weatherData3;

        public WeatherApi3(Location location, int distance, WeatherData3 weatherData3) {
            this.location = location;
            this.distance = distance;
            this.weatherData3 = weatherData3;
        }
    }
    private void thread_process() {
        transform_weatherApi1 forecastTransformer =
                new transform_weatherApi1(this, new transform_weatherApi1.Callback<WeatherData>() {
                    @Override
                    public void onResponse(WeatherData weatherData) {
                        // Any parse or lookup failure inside this try ends the callback quietly
                        // and leaves the views already set as they are.
                        try {
                            if (MainPageWeatherActivity.this == null) {
                                return;
                            }
                            // Only the first entry of records.locations is scanned. Each point's
                            // lat and lon strings are parsed into a Location, and the distance is
                            // cast to int, so 1234.9 m counts as 1234.
                            for (mLocation place : weatherData.records.locations.get(0).location) {
                                Location placeLocation = new Location("");
                                placeLocation.setLatitude(Double.parseDouble(place.lat));
                                placeLocation.setLongitude(Double.parseDouble(place.lon));
                                int dis = (int) currentLocation.distanceTo(placeLocation);
                                //如果更新更近的才設置
                                if (MainPageWeatherActivity.this.weatherApi1_nearest == null ||
                                        MainPageWeatherActivity.this.weatherApi1_nearest.distance > dis)
                                    MainPageWeatherActivity.this.weatherApi1_nearest =
                                            new WeatherApi1(place.locationName,placeLocation, dis,place.weatherElement);
                            }
                            // The range check uses only the nearest point. If even the closest
                            // point is beyond MaxDis, the label changes, temperature and icon are
                            // hidden, and the return skips the element loop.
                            if(MainPageWeatherActivity.this.weatherApi1_nearest.distance > MaxDis) {//超出範圍改顯示
                                MainPageWeatherActivity.this.tv_location.setText("您不在服務範圍內");
                                MainPageWeatherActivity.this.ll_weather.setVisibility(View.GONE);
                                ll_not_on_service_range.setVisibility(View.VISIBLE);
                                tv_temperature.setVisibility(View.INVISIBLE);
                                iv_weather.setVisibility(View.INVISIBLE);
                                return;
                            }
                            else {
                                ll_weather.setVisibility(View.VISIBLE);
                                ll_not_on_service_range.setVisibility(View.GONE);
                                // The label joins a fixed county prefix with the nearest point's
                                // locationName.
                                MainPageWeatherActivity.this.tv_location.setText("屏東-"+MainPageWeatherActivity.this.weatherApi1_nearest.locationName);
                            }

                            // Only the element names T, PoP12h and Wx are used, and each reads the
                            // first time slot. T and PoP12h show the first value with a degree or
                            // percent suffix. Wx parses the second value as an integer code for
                            // WeatherImgUtil.
                            for (WeatherElement element:MainPageWeatherActivity.this.weatherApi1_nearest.weatherElement) {
                                switch (element.elementName) {
                                    case "T":
                                        MainPageWeatherActivity.this.tv_temperature.setText(element.time.get(0).elementValue.get(0).value+"℃");
                                        break;
                                    case "PoP12h":
                                        MainPageWeatherActivity.this.tv_rain.setText(element.time.get(0).elementValue.get(0).value+"%");
                                        break;
                                    case "Wx":
                                        int WeatherNumber = Integer.parseInt(element.time.get(0).elementValue.get(1).value);
                                        WeatherImgUtil.setWeatherImg(iv_weather,WeatherNumber);
                                        break;
                                    default:break;
                                }
                            }

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
        forecastTransformer.updateData();

    }
    private void thread_process2() {
        transform_weatherApi2 aqiTransformer =
                new transform_weatherApi2(this, new transform_weatherApi2.Callback<List<WeatherData2>>() {
                    @Override
                    public void onResponse(List<WeatherData2> weatherData) {
                        try{
                            if (MainPageWeatherActivity.this == null) {
                                return;
                            }
                            // Every site in the list is considered regardless of region, and the
                            // AQI string of the closest one is shown unchanged.
                            for (WeatherData2 aqiSite : weatherData) {
                                Location siteLocation = new Location("");
                                siteLocation.setLatitude(Double.parseDouble(aqiSite.Latitude));
                                siteLocation.setLongitude(Double.parseDouble(aqiSite.Longitude));
                                int dis = (int) currentLocation.distanceTo(siteLocation);
                                //如果更新更近的才設置
                                if (MainPageWeatherActivity.this.weatherApi2_nearest == null ||
                                        MainPageWeatherActivity.this.weatherApi2_nearest.distance > dis)
                                    MainPageWeatherActivity.this.weatherApi2_nearest =
                                            new WeatherApi2(siteLocation, dis,aqiSite);
                            }
                            tv_AQI.setText(weatherApi2_nearest.weatherData2.AQI);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                });
        aqiTransformer.updateData();

    }
    private void thread_process3() {
        transform_weatherApi3 uvTransformer =
                new transform_weatherApi3(this, new transform_weatherApi3.Callback<List<WeatherData3>>() {
                    @Override
                    public void onResponse(List<WeatherData3> weatherData) {
                        try {
                            if (MainPageWeatherActivity.this == null) {
                                return;
                            }
                            for (WeatherData3 uvSite : weatherData) {
                                // Only sites whose County equals the fixed county name are
                                // compared. Their coordinates arrive as degree, minute, second
                                // strings and go through WGS84ToDouble.
                                if (uvSite.County.equals("屏東縣")) {
                                    Location siteLocation = new Location("");
                                    siteLocation.setLatitude(WGS84ToDouble(uvSite.WGS84Lat));
                                    siteLocation.setLongitude(WGS84ToDouble(uvSite.WGS84Lon));
                                    int dis = (int) currentLocation.distanceTo(siteLocation);
                                    //如果更新更近的才設置
                                    if (MainPageWeatherActivity.this.weatherApi3_nearest == null ||
                                            MainPageWeatherActivity.this.weatherApi3_nearest.distance > dis)
                                        MainPageWeatherActivity.this.weatherApi3_nearest =
                                                new WeatherApi3(siteLocation, dis, uvSite);
                                }
                            }
                            // With no matching site the nearest field stays null, so the catch
                            // below ends the callback and the UV text is left as it was.
                            tv_uv.setText(weatherApi3_nearest.weatherData3.UVI);
                        } catch (Exception e){

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }
                });
        uvTransformer.updateData();


    }
    /**
     * Converts a comma-separated degree,minute,second string to decimal degrees as degrees +
     * minutes/60 + seconds/3600. For example, "120,30,36" gives 120 + 0.5 + 0.01 = 120.51. A
     * string that does not split into exactly three parts returns 0, and a non-numeric part throws
     * NumberFormatException.
     */
    public double WGS84ToDouble(String latlng) {
        double returnValue = 0;
        // 將字串依','分割成小數點 degree minute second 字串陣列
        String[] parts = latlng.split(",");

        // 利用 minute/60 + second/3600 轉換成小數點表示 degree
        if(parts.length == 3)
            returnValue = Double.parseDouble(parts[0])+Double.parseDouble(parts[1])/60+Double.parseDouble(parts[2])/3600;
        return returnValue;
    }

    /**
     * Installs the toolbar as the support action bar when present, then sets a tinted back arrow.
     * It clears the action bar's own title and puts the given text, here the fixed weather title,
     * into the separate title TextView.
     */
    protected void setupToolbarAndActionbar(String title) {
        // handle toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }
        // handle actionbar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT), PorterDuff.Mode.SRC_ATOP);
            actionbar.setHomeAsUpIndicator(upArrow);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle("");
            this.title.setText(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity; other menu items get the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
