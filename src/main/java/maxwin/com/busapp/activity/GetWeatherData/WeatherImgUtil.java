/*
 * Maps an integer code to a drawable resource id and applies it to an ImageView. getWeatherImgID
 * does the lookup with a switch and returns 0 for any code it does not list; setWeatherImg treats
 * 0 as no match and leaves the view's current image in place.
 */
package maxwin.com.busapp.activity.GetWeatherData;

import android.widget.ImageView;

import com.maxwin.itravel_pd.R;

public class WeatherImgUtil {

    /*
    * 晴天：1,2,3
    * 陰天：4,5
    * 下雨：8,9,10,11,12,13,14,19,20,29,30,31,32,
    * 雷聲：15,16,17,21,22,33,34,35,36,
    * 下雪：23，37，42
    * */
    public static void setWeatherImg(ImageView weatherImg, int weather)
    {
        // Example: 12 gives ic_sun_rainy and the view is updated; 18 is not listed, gives 0, and
        // the view is left as it was.
        int weatherImgId = getWeatherImgID(weather);
        if(weatherImgId  != 0)
            weatherImg.setImageResource(weatherImgId);
    }

    public static int getWeatherImgID(int weather)
    {
        switch (weather)
        {
            // Several codes share one drawable by falling through, e.g. 1 and 24 both give ic_sun.
            case 1:
            case 24:
                return R.drawable.ic_sun;
            case 2:
            case 3:
            case 25:
            case 26:
                return R.drawable.ic_sun_cloudy;
            case 4:
            case 5:
                return R.drawable.ic_p_cloudy;
            case 6:
            case 7:
                return R.drawable.ic_cloudy;
            case 12:
            case 19:
                return R.drawable.ic_sun_rainy;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 20:
            case 29:
            case 30:
            case 31:
            case 32:
                return R.drawable.ic_rainy;
            case 22:
            case 15:
            case 21:
                return R.drawable.ic_sun_thunder;
            case 34:
            case 16:
            case 17:
            case 33:
            case 35:
            case 36:
                return R.drawable.ic_thunder;
            case 23:
            case 37:
            case 42:
                return R.drawable.ic_snow;
            case 27:
            case 28:
            case 39:
            case 41:
                return R.drawable.ic_fog;
        }
        // 0 serves as the no-match value because Android never assigns 0 as a resource id.
        return 0;
    }
}
