/*
 * Fetches transit route plans between two places off the UI thread and hands them to a callback.
 * The constructors store the start, the destination and a date-time string. doInBackground builds
 * the request URL with iBusPlanGetter, downloads it, and maps the JSON array to MaxwinRoute
 * objects with Jackson. onPostExecute passes the resulting list to the delegate on the UI thread.
 */
package maxwin.com.busapp.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import maxwin.com.busapp.Network.direction_maxwin.MaxwinLocation;
import maxwin.com.busapp.Network.direction_maxwin.MaxwinRoute;
import maxwin.com.busapp.Network.direction_protocol.RouteData;

public class getPlanAsyncTask extends AsyncTask<Object, Object, List<RouteData>> {

    public static String TAG ="getPlanAsyncTask";


    MaxwinLocation fromLocation = new MaxwinLocation();
    MaxwinLocation toLocation = new MaxwinLocation();
    String datetime = "";




    /**
     * Implemented by the caller to receive the plans; on failure processFinish gets an empty list,
     * not null.
     */
    public interface AsyncResponse {
        void processFinish(List<RouteData> result);
    }

    public AsyncResponse delegate = null;
    public getPlanAsyncTask(AsyncResponse asyncResponse, String fromName, String fromLat, String fromLng, String toName, String toLat, String toLng, String datetime) {
        fromLocation.name=fromName;
        fromLocation.lng=fromLng;
        fromLocation.lat=fromLat;
        toLocation.name=toName;
        toLocation.lng=toLng;
        toLocation.lat=toLat;
        this.datetime=datetime;
        delegate = asyncResponse;
    }

    /**
     * Copies names and coordinates from the confirm-screen items; the numeric coordinates become
     * strings by concatenation, matching the string form the first constructor takes.
     */
    public getPlanAsyncTask(AsyncResponse asyncResponse, iBusTravelConfirm.iBusTravelConfirmData fromData, iBusTravelConfirm.iBusTravelConfirmData toData, String datetime) {
        fromLocation.name=fromData.titel;
        fromLocation.lng= fromData.elong +"";
        fromLocation.lat=fromData.nlat +"";
        toLocation.name=toData.titel;
        toLocation.lng=toData.elong +"";
        toLocation.lat=toData.nlat +"";
        this.datetime=datetime;
        delegate = asyncResponse;



    }

    @Override
    protected List<RouteData> doInBackground (Object... params){

        // Returned as is when the reply is not 200 or any step throws, so a failure and an answer
        // with no routes look the same to the delegate.
        List<RouteData> routeData=new ArrayList<RouteData>();
        OkHttpClient client =new OkHttpClient();
        ObjectMapper mapper=new ObjectMapper();
        Log.d(TAG, "start doInBackground");

        HttpUrl directionUrl = iBusPlanGetter.transformToDirectionUrl(fromLocation, toLocation, datetime);
        Log.d(TAG, "start download");
        Log.d(TAG, "URL: " + directionUrl);


        try {
            Response response = client.newCall(iBusPlanGetter.request(directionUrl)).execute();
            if(response.code()==200){
                // The body must be a JSON array. constructCollectionType gives Jackson the element
                // type, which a plain List.class would not carry.
                List<MaxwinRoute> routes = mapper.readValue(response.body().string(),
                        mapper.getTypeFactory().constructCollectionType(List.class, MaxwinRoute.class));
                for(MaxwinRoute route:routes){
                    // Each MaxwinRoute is added to the list as a RouteData.
                    routeData.add(route);
                }
                Log.d("qweqwe",""+routeData.size());
            }else {
                Log.d("qweqwe","else");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return routeData;
    }


    void downloadFail() {

    }

    void downloadOK(List<RouteData> result) {

    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();


    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<RouteData> result) {
        super.onPostExecute(result);
        //更新介面
        delegate.processFinish(result);

    }
}
