/*
 * Shows bus fares between stops: one wheel picks a route, a second picks its direction, and a list
 * shows the full and reduced fare from an origin stop to every stop in that direction. On a route
 * change the route's fare JSON is read from a cache file in the app's external Downloads folder if
 * that file is under a day old, or else fetched with OkHttp and cached. Either background task
 * ends in PostExecute, which loads both stop lists from the database and rebuilds the direction
 * wheel and the fare rows. Fares sit in fareDatas, which the background tasks write and the
 * refresh methods read on the UI thread; rows are rebuilt in a list the adapter shares.
 */
package maxwin.com.busapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.maxwin.itravel_pd.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.weigan.loopview.OnItemSelectedListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.Closer;
import maxwin.com.busapp.util.DataPickerView;
import maxwin.com.busapp.util.YumeFile;

public class PriceInquiryFragment extends NavFragment {
    private final String TAG = "PriceInquiryFragment";
    /**
     * Row kinds stored in FareRenderData.type: START_TYPE marks the origin stop's row and
     * ITEM_TYPE every destination row.
     */
    private final int START_TYPE = 1;
    private final int ITEM_TYPE = 2;
    private DataPickerView routePicker;
    private DataPickerView goBackPicker;
    private RecyclerView list;
    private ProgressDialog mDialog;
    /**
     * Built from allRoutes in the same order, so a routePicker index is also an index into
     * allRoutes.
     */
    private ArrayList<String> allRouteArr;
    /**
     * Direction labels; after PostExecute a label is present only for a direction that has stops.
     */
    private ArrayList<String> goBackArr;
    private List<RouteDataItem> allRoutes;
    /**
     * Replaced wholesale by the background tasks; empty after a failed download and null after a
     * failed file read, and searchPrice gives "--" in both cases.
     */
    private List<FareData> fareDatas;
    private PriceInquiryAdapter priceInquiryAdapter;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<FareRenderData> fareRenderDataList;
    /**
     * Set before a load task starts; PostExecute reads it to fetch the stops of the most recently
     * chosen route.
     */
    private int selectedRoutID;

    /**
     * Stops for GoBack 1 and GoBack 2 in database order; the first entry of each is the default
     * fare origin.
     */
    private ArrayList<NearestStopDataItem> goList;
    private ArrayList<NearestStopDataItem> backList;
    /**
     * Kept so repeated download failures reuse one toast instead of queueing several.
     */
    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run first because setupViews attaches the adapter to the list it finds.
        View root = inflater.inflate(R.layout.price_inquiry_fragment, container, false);
        findViews(root);
        setupViews();

        // Created before any task starts, because both tasks dismiss it when they finish.
        mDialog = new ProgressDialog(getActivity());

        routePicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                // Reads the picker's index, not selectedIndex, and maps it through allRoutes.
                selectedRoutID = allRoutes.get(routePicker.getSelectedItem()).routeId;
                // A cached file under one day old is parsed from disk; otherwise the fares are
                // downloaded and the file is rewritten.
                if (checkFile(getActivity(), String.valueOf(selectedRoutID))) {
                    new fileDataUpdateUI().execute(String.valueOf(selectedRoutID));
                } else {
                    new LoadingDataAsyncTask().execute(String.valueOf(selectedRoutID));
                }
            }
        });

        // Loads the first route on entry, so the database must hold at least one route for get(0)
        // to succeed.
        selectedRoutID = allRoutes.get(0).routeId;
        if (checkFile(getActivity(), String.valueOf(selectedRoutID))) {
            new fileDataUpdateUI().execute(String.valueOf(selectedRoutID));
        } else {
            new LoadingDataAsyncTask().execute(String.valueOf(selectedRoutID));
        }

        // Changing direction only re-renders from the stops and fares already loaded; nothing is
        // reloaded.
        goBackPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                refreshListByScroll();
            }
        });

        routePicker.setItems(allRouteArr);
        goBackPicker.setItems(goBackArr);
        routePicker.setNotLoop();
        goBackPicker.setNotLoop();

        routePicker.setScaleX(0.6F);
        routePicker.setTextSize(22.0F);
        routePicker.setItemsVisibleCount(7);
        routePicker.setDividerColor(Color.TRANSPARENT);

        goBackPicker.setDividerColor(Color.TRANSPARENT);
        goBackPicker.setScaleX(1.6F);
        goBackPicker.setTextSize(22.0F);
        goBackPicker.setItemsVisibleCount(7);


        return root;
    }

    private void findViews(View root) {
        routePicker = (DataPickerView) root.findViewById(R.id.loopView1);
        goBackPicker = (DataPickerView) root.findViewById(R.id.loopView2);
        list = (RecyclerView) root.findViewById(R.id.list);
    }

    private void setupViews() {
        // The route list comes from the fragment's database via getDb.
        allRoutes = RouteDataItem.searchAll(getDb());
        allRouteArr = new ArrayList<String>();
        goBackArr = new ArrayList<String>();
        goList = new ArrayList<NearestStopDataItem>();
        backList = new ArrayList<NearestStopDataItem>();
        for (RouteDataItem item : allRoutes) {
            allRouteArr.add(item.name);
        }

        fareRenderDataList = new ArrayList<FareRenderData>();
        priceInquiryAdapter = new PriceInquiryAdapter(fareRenderDataList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        list.setAdapter(priceInquiryAdapter);
        // A tapped row's stopId becomes the new origin, and the whole direction is re-priced from
        // that stop.
        priceInquiryAdapter.setOnItemClickListener(new PriceInquiryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int stopId) {
                refreshListByScrollByStartStop(stopId);
            }
        });
        // Shows both labels with empty stop lists, so the fare list stays empty until the first
        // task reaches PostExecute.
        initStatus();
    }

    /**
     * Runs on the UI thread after either task. Example: a route whose GoBack 1 query returns no
     * stops gets goBackArr holding only the back label, so index 0 then means the back direction.
     */
    private void PostExecute() {
        goList = NearestStopDataItem.searchRoute(getDb(), selectedRoutID, 1);
        backList = NearestStopDataItem.searchRoute(getDb(), selectedRoutID, 2);
        goBackArr.clear();
        if(goList.size() != 0){
            Log.d(TAG, "goList:"+goList.size());
            goBackArr.add(getString(R.string.price_inquiry_goWay));
        }
        if(backList.size() != 0){
            Log.d(TAG, "backList:"+backList.size());
            goBackArr.add(getString(R.string.price_inquiry_backWay));
        }
        goBackPicker.setItems(goBackArr);
        goBackPicker.refreshDrawableState();
        // Resets to position 0 so the wheel matches refreshListByScrollTo0, which renders index 0
        // without reading the picker.
        goBackPicker.setCurrentPosition(0);
        refreshListByScrollTo0();
    }
    private void initStatus() {
        goBackArr.clear();
        goBackArr.add(getString(R.string.price_inquiry_goWay));
        goBackArr.add(getString(R.string.price_inquiry_backWay));
        goBackPicker.setItems(goBackArr);
        goBackPicker.refreshDrawableState();
        backList.clear();
        goList.clear();
        refreshListByScroll();
    }

    /**
     * Picker index 0 prices the go stops with GoBack 1, and index 1 prices the back stops with
     * GoBack 2. A route without go stops has only the back label, at index 0. Every fare is priced
     * from the first stop of that list. That stop's row is START_TYPE and keeps its raw prices.
     */
    private void refreshListByScroll() {
        Log.d(TAG + "refreshListByScroll.getSelectedItem", goBackPicker.getSelectedItem() + "");
        fareRenderDataList.clear();
        if (goBackPicker.getSelectedItem() == 0 && goList.size() != 0) {
            int fromStopId = goList.get(0).stopId;
            for (NearestStopDataItem item : goList) {
                String[] price = searchPrice(1, fromStopId, item.stopId);

                if (item.stopId == fromStopId) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                } else {
                    // A stored fare of -1 is shown as "--", the same text as a stop pair with no
                    // fare entry.
                    if(price[0].equals("-1")) price[0] = "--";
                    if(price[1].equals("-1")) price[1] = "--";
                    fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
                }
            }
        } else if (backList.size() != 0) {
            int fromStopId = backList.get(0).stopId;
            for (NearestStopDataItem item : backList) {
                String[] price = searchPrice(2, fromStopId, item.stopId);
                if (item.stopId == fromStopId) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                } else {
                    if(price[0].equals("-1")) price[0] = "--";
                    if(price[1].equals("-1")) price[1] = "--";
                    fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
                }
            }
        }
        priceInquiryAdapter.notifyDataSetChanged();
    }
    /**
     * This repeats refreshListByScroll for picker index 0 without reading the picker: the go stops,
     * or the back stops when the route has no go stops. PostExecute calls it right after resetting
     * the picker to 0.
     */
    private void refreshListByScrollTo0() {
        Log.d(TAG + "refreshListByScroll.getSelectedItem", goBackPicker.getSelectedItem() + "");
        fareRenderDataList.clear();
        ArrayList<NearestStopDataItem> stops = goList.size() != 0 ? goList : backList;
        if (stops.size() != 0) {
            int fromStopId = stops.get(0).stopId;
            for (NearestStopDataItem item : stops) {
                String[] price = searchPrice(stops == goList ? 1 : 2, fromStopId, item.stopId);

                if (item.stopId == fromStopId) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                } else {
                    if(price[0].equals("-1")) price[0] = "--";
                    if(price[1].equals("-1")) price[1] = "--";
                    fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
                }
            }
        }
        priceInquiryAdapter.notifyDataSetChanged();
    }

    /**
     * Same rendering as refreshListByScroll, but the origin is the tapped stop. Stops before it in
     * the list are looked up as fares from the tapped stop to them, so they show "--" unless
     * fareDatas holds such pairs. Example: tapping the third go stop makes that row START_TYPE and
     * prices rows one and two with FromStopId set to the third stop.
     */
    private void refreshListByScrollByStartStop(int fromStopId) {
        Log.d(TAG + "refreshListByScroll.getSelectedItem", goBackPicker.getSelectedItem() + "");
        fareRenderDataList.clear();
        // Index 0 with an empty goList falls through to the back stops, matching the label layout
        // PostExecute builds.
        if (goBackPicker.getSelectedItem() == 0 && goList.size() != 0) {
            for (NearestStopDataItem item : goList) {
                String[] price = searchPrice(1, fromStopId, item.stopId);

                if (item.stopId == fromStopId) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                } else {
                    if(price[0].equals("-1")) price[0] = "--";
                    if(price[1].equals("-1")) price[1] = "--";
                    fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
                }
            }
        } else if (backList.size() != 0) {
            for (NearestStopDataItem item : backList) {
                String[] price = searchPrice(2, fromStopId, item.stopId);
                if (item.stopId == fromStopId) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                } else {
                    if(price[0].equals("-1")) price[0] = "--";
                    if(price[1].equals("-1")) price[1] = "--";
                    fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
                }
            }
        }
        priceInquiryAdapter.notifyDataSetChanged();
    }


    /**
     * This is a linear scan, and the first entry matching direction, origin and destination wins.
     * With no match, or with no fare list loaded (download or file read failed), it returns
     * {"--", "--"}.
     */
    private String[] searchPrice(int goBack, int fromStopId, int toStopId) {
        if (fareDatas == null) return new String[]{"--", "--"};
        for (FareData data : fareDatas) {
            if (data.FromStopId == fromStopId && data.GoBack == goBack && data.ToStopId == toStopId) {
                Log.i("get", goBack + "/" + data.full + "/" + data.reduced);
                // Fares become strings so callers can swap -1 for "--" in the same array.
                return new String[]{data.full + "", data.reduced + ""};
            }
        }
        return new String[]{"--", "--"};
    }

    /**
     * Downloads the fare list for the route id in params[0], parses it with Jackson and caches it.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            ObjectMapper mapper = new ObjectMapper();
            // The build-time URL template carries a {{route_id}} placeholder that is replaced with
            // the route id.
            String url = BuildConfig.TICKET_FARE;
            url = url.replace("{{route_id}}", params[0]);
            // Old fares are emptied first, so a failed download leaves an empty list and every
            // stop shows "--" instead of the previous route's fares.
            if (fareDatas != null)
                fareDatas.clear();
            try {
                Request request = new Request.Builder().url(url).build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.code() == 200) {
                    String json = response.body().string();
                    // Parsing runs before saveFile, so a body that fails to parse throws into the
                    // catch, shows the toast and is never cached.
                    fareDatas = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, FareData.class));
                    saveFile(params[0], json);
                } else {
                    // Only a 200 response is parsed; any other code shows the failure toast and
                    // leaves fareDatas empty.
                    getActivity().runOnUiThread(showFailure);
                }
            } catch (Exception ex) {
                getActivity().runOnUiThread(showFailure);
                ex.printStackTrace();
            }
            return null;
        }

        // toasts must be shown from the UI thread
        private final Runnable showFailure = new Runnable() {
            @Override
            public void run() {
                if(toast == null) toast = Toast.makeText(getActivity(), R.string.price_inquiry_download_failure, Toast.LENGTH_SHORT);
                toast.setText(R.string.price_inquiry_download_failure);
                toast.show();
            }
        };

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // PostExecute runs whether or not the download worked, so the stop list still appears
            // with "--" fares after a failure.
            mDialog.dismiss();
            PostExecute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only when it is not already up, so a second selection during a load
            // does not show it again.
            if (!mDialog.isShowing()) {
                mDialog.setMessage(getActivity().getString(R.string.price_inquiry_loading));
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }
    }

    /**
     * Reads the cached fare file for the route id in params[0]; it never shows the dialog and only
     * dismisses it.
     */
    class fileDataUpdateUI extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                // getCurrentData seeds the file from a bundled asset of the same name when no file
                // exists.
                String json = getCurrentData(getActivity(), params[0]);
                fareDatas = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, FareData.class));
            } catch (IOException e) {
                // no fare list, so every stop shows "--" rather than the previous route's fares
                fareDatas = null;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mDialog.dismiss();
            PostExecute();
        }
    }


    /**
     * Jackson fills these public fields by name from the JSON keys; GoBack carries the direction
     * number 1 or 2 that searchPrice matches.
     */
    public static class FareData {
        public int RouteId;
        public int FromStopId;
        public int ToStopId;
        public int full;
        public int reduced;
        public int GoBack;
    }

    /**
     * The constructor never sets startStopName, so it stays null in every row built here.
     */
    public static class FareRenderData {
        public int type;
        public String startStopName;
        public String toStopName;
        public int toStopId;
        public String full;
        public String reduced;

        /**
         * Fares are strings so a row can hold "--" in place of a number.
         */
        public FareRenderData(int type, String toStopName, int toStopId, String full, String reduced) {
            this.toStopName = toStopName;
            this.type = type;
            this.full = full;
            this.reduced = reduced;
            this.toStopId = toStopId;
        }
    }

    /**
     * Writes the JSON under the route id in the app's external Downloads folder, the path
     * checkFile and getFile also build; any existing file is deleted first.
     */
    private void saveFile(String name, String json) {
        String absoluteFilePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name;
        YumeFile file = new YumeFile(absoluteFilePath);
        file.delete();
        streamToFile(new ByteArrayInputStream(json.getBytes()), file);
    }

    /**
     * Copies the stream in 4096-byte chunks and closes both streams in finally; errors are only
     * printed, so a failed copy can leave a partial file.
     */
    private static void streamToFile(final InputStream inputStream, final File file) {
        // output stream
        OutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(file);

            // buffer
            byte[] buffer = new byte[4096];

            int read = 0;

            // read
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Closer.closeCloseable(inputStream);
            Closer.closeCloseable(outputStream);
        }
    }

    /**
     * If no file exists at the path, the bundled asset of the same name is copied there; when that
     * asset is missing the error is printed and the file is returned anyway.
     */
    private YumeFile getFile(final Context context, final String name) {
        String absoluteFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name;
        YumeFile file = new YumeFile(absoluteFilePath);
        if (!file.checkFileExist()) {
            try {
                streamToFile(context.getAssets().open(name), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * Reads the whole file into one string in 1024-char chunks; a missing file makes FileReader
     * throw, which fileDataUpdateUI catches.
     */
    private String getCurrentData(final Context context, final String name) throws IOException {
        YumeFile yf = getFile(context, name);
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(yf));
        char[] buf = new char[1024];
        int numRead = 0;
        while ((numRead = br.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            buffer.append(readData);
        }
        br.close();
        return buffer.toString();
    }

    // true when a cached fare file exists and is less than one day old
    private Boolean checkFile(final Context context, final String name) {
        String absoluteFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + name;
        YumeFile file = new YumeFile(absoluteFilePath);
        Date nowDate = new Date();
        // File.lastModified gives 0 for a missing file, so diff is huge and the check fails.
        // Example: a file written 23 hours ago gives toDays 0 and is used; at 25 hours it gives 1
        // and is downloaded again.
        long diff = nowDate.getTime() - file.lastModified();

        if (TimeUnit.MILLISECONDS.toDays(diff) >= 1 || !file.checkFileExist()) {
            return false;
        } else {
            return true;
        }
    }
}
