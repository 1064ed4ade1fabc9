/*
 * Shows bus fares for a route. Two wheel pickers choose the route and the direction, and a list
 * shows each stop's full and reduced fare from a start stop. A route's fare JSON comes from a
 * cached file in the app's external Downloads folder when that file is less than a day old;
 * otherwise it is downloaded and the file is rewritten. Both paths run as AsyncTasks that fill the
 * shared fareDatas field. When either task finishes, PostExecute loads the route's stops for both
 * directions from SQLite, rebuilds the direction picker and refills the list the adapter holds.
 */
package maxwin.com.busapp.activity.routeestimate;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.PriceInquiryAdapter;
import maxwin.com.busapp.activity.PriceInquiryFragment.FareData;
import maxwin.com.busapp.activity.PriceInquiryFragment.FareRenderData;
import maxwin.com.busapp.database.data.NearestStopDataItem;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.util.Closer;
import maxwin.com.busapp.util.DataPickerView;
import maxwin.com.busapp.util.ViewUtil;
import maxwin.com.busapp.util.YumeFile;

public class PriceActive extends AppCompatActivity {

    private final String TAG = "PriceActive";

    public static final String ROUTE_ID = "route_id";
    public static final String ROUTE_GOBACK = "go_back";
    /**
     * Row kinds passed to FareRenderData: START_TYPE marks the row of the stop fares are counted
     * from, and ITEM_TYPE marks every other stop's row.
     */
    private final int START_TYPE = 1;
    private final int ITEM_TYPE = 2;

    /**
     * Position of the intent's route within allRoutes, found in setupViews and used to preselect
     * the route picker.
     */
    private int ini_selectedIndex;
    private int ini_routeId;
    private int ini_goback;
    /**
     * Route whose stops and fares are shown. It is set from the intent first and from the route
     * picker afterwards, and it is passed to the tasks as a string that also names the cache file.
     */
    private int selectedRoutID;

    private ArrayList<String> allRouteArr;
    private ArrayList<String> goBackArr;
    private List<RouteDataItem> allRoutes;
    /**
     * Fare records for the current route. The background tasks write it and searchPrice reads it
     * on the UI thread. It is null after a failed file read and empty after a failed download.
     */
    private List<FareData> fareDatas;
    /**
     * Stops of the current route for direction 1 (go) and direction 2 (back), as queried in
     * PostExecute. They stay empty until a load finishes.
     */
    private ArrayList<NearestStopDataItem> goList;
    private ArrayList<NearestStopDataItem> backList;

    /**
     * The same list instance handed to the adapter in setupViews, so every refresh clears and
     * refills it rather than replacing it.
     */
    private List<FareRenderData> fareRenderDataList;

    private SQLiteDatabase db;

    private ProgressDialog mDialog;

    private DataPickerView routePicker;
    private DataPickerView goBackPicker;
    private RecyclerView list;
    private PriceInquiryAdapter priceInquiryAdapter;

    private Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.price_activity);
        setupToolbarAndActionbar(getResources().getString(R.string.action_bar_title_price_inquiry));

        // 取出資料庫
        db = ((WaitBusApplication) getApplication()).getDb();

        // getInt returns 0 for an absent key, so a missing direction selects the first entry of
        // the direction picker.
        Bundle bundle = this.getIntent().getExtras();
        ini_routeId = bundle.getInt(ROUTE_ID);
        ini_goback = bundle.getInt(ROUTE_GOBACK);

        // findViews must run before setupViews, which binds the adapter to the RecyclerView and
        // fills the pickers' backing lists.
        findViews();
        setupViews();

        mDialog = new ProgressDialog(this);

        routePicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // The index argument is ignored. The route comes from the picker's current
                // position mapped through allRoutes, whose order matches allRouteArr.
                selectedRoutID = allRoutes.get(routePicker.getSelectedItem()).routeId;

                // A cache file under a day old is parsed without a network call or dialog;
                // otherwise the fares are downloaded behind the progress dialog. Both paths pass
                // false, so PostExecute resets the direction picker to its first entry.
                if (checkFile(getApplication(), String.valueOf(selectedRoutID))) {

                    new fileDataUpdateUI(false).execute(String.valueOf(selectedRoutID));

                } else {

                    LoadingDataAsyncTask loadingDataAsyncTask = new LoadingDataAsyncTask(new LoadingDataCallback() {
                        @Override
                        public void showDialog() {
                            actionShowDialog();
                        }

                        @Override
                        public void dismissDIalog() {
                            mDialog.dismiss();
                        }
                    }, false);
                    loadingDataAsyncTask.execute(String.valueOf(selectedRoutID));

                }
            }
        });

        // The first load passes true, so PostExecute restores the direction from the intent once
        // the route's stops are known.
        selectedRoutID = ini_routeId;
        Log.d("selectedRoutIDselectedRoutID", "" + selectedRoutID);
        if (checkFile(getApplication(), String.valueOf(selectedRoutID))) {
            new fileDataUpdateUI(true).execute(String.valueOf(selectedRoutID));
        } else {
            LoadingDataAsyncTask loadingDataAsyncTask = new LoadingDataAsyncTask(new LoadingDataCallback() {
                @Override
                public void showDialog() {
                    actionShowDialog();
                }

                @Override
                public void dismissDIalog() {
                    mDialog.dismiss();
                }
            }, true);
            loadingDataAsyncTask.execute(String.valueOf(selectedRoutID));
        }

        goBackPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshListByScroll();
            }
        });

        // allRouteArr was filled in setupViews, and goBackArr still holds the two placeholder
        // labels from initStatus.
        routePicker.setItems(allRouteArr);
        goBackPicker.setItems(goBackArr);
        routePicker.setNotLoop();
        goBackPicker.setNotLoop();

        routePicker.setScaleX((float) 0.6);
        routePicker.setTextSize(22);
        routePicker.setItemsVisibleCount(7);
        // A fully transparent color hides the divider.
        routePicker.setDividerColor(Color.TRANSPARENT);

        goBackPicker.setDividerColor(Color.TRANSPARENT);
        goBackPicker.setScaleX((float) 1.6);
        goBackPicker.setTextSize(22);
        goBackPicker.setItemsVisibleCount(7);

        Log.d("ini_selectedIndex", "" + ini_selectedIndex);
        routePicker.setCurrentPosition(ini_selectedIndex);
        Log.d("ini_goback", "" + ini_goback);
        // The intent's direction is applied here and again in PostExecute, because PostExecute may
        // replace the picker's items with fewer entries.
        goBackPicker.setCurrentPosition(ini_goback);

        // This runs before either task has finished, while goList and backList are still empty, so
        // it shows an empty list. The fares appear when PostExecute refreshes.
        refreshListByScroll();
    }

    /**
     * Calls made while the dialog is already showing do nothing. Otherwise it shows the loading
     * message and is made non-cancelable, so the user cannot dismiss it before the task's
     * onPostExecute closes it.
     */
    private void actionShowDialog() {
        if (!mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog.setMessage(getApplication().getString(R.string.price_inquiry_loading));
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    /**
     * Uses the layout's toolbar as the action bar when one exists, and tints the up arrow with
     * SRC_ATOP so it takes the NAVIGATIONBAR_TINT color while keeping its shape.
     */
    protected void setupToolbarAndActionbar(String actionbarTitle) {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            ViewUtil.addMainMenuGradient(getApplicationContext(), toolbar);
        }

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            //modify upNav icon
            final Drawable upArrow = ContextCompat.getDrawable(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            upArrow.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT),
                    PorterDuff.Mode.SRC_ATOP);
            ab.setHomeAsUpIndicator(upArrow);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(String.valueOf(actionbarTitle));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow finishes this activity instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        routePicker = (DataPickerView) findViewById(R.id.loopView1);
        goBackPicker = (DataPickerView) findViewById(R.id.loopView2);
        list = (RecyclerView) findViewById(R.id.list);
    }

    private void setupViews() {
        // Routes are read once. allRouteArr is built in the same order, so picker index i maps to
        // allRoutes.get(i).
        allRoutes = RouteDataItem.searchAll(db);
        allRouteArr = new ArrayList<>();
        goBackArr = new ArrayList<>();
        goList = new ArrayList<>();
        backList = new ArrayList<>();

        // If several routes share the id, the last one wins. If none matches, ini_selectedIndex
        // stays 0 and the first route is shown.
        for (int i = 0; i < allRoutes.size(); i++) {
            if (allRoutes.get(i).routeId == ini_routeId)
                ini_selectedIndex = i;
            allRouteArr.add(allRoutes.get(i).name);
        }

        fareRenderDataList = new ArrayList<>();
        // The adapter keeps fareRenderDataList, so the refresh methods mutate it in place and then
        // call notifyDataSetChanged.
        priceInquiryAdapter = new PriceInquiryAdapter(fareRenderDataList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplication());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(priceInquiryAdapter);
        // Tapping a stop redraws the fares with that stop as the starting point.
        priceInquiryAdapter.setOnItemClickListener(new PriceInquiryAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int stopId) {
                refreshListByScrollByStartStop(stopId);
            }
        });
        initStatus();
    }

    /**
     * Called from both tasks' onPostExecute, so it runs on the UI thread after fareDatas has been
     * set or cleared for the selected route.
     */
    private void PostExecute(boolean isFistLoading) {
        goList = NearestStopDataItem.searchRoute(db, selectedRoutID, 1);
        backList = NearestStopDataItem.searchRoute(db, selectedRoutID, 2);

        // Control PickerView's item
        goBackArr.clear();
        if (goList.size() != 0) {
            Log.d(TAG, "goList:" + goList.size());
            goBackArr.add(getString(R.string.price_inquiry_goWay));
        }

        if (backList.size() != 0) {
            Log.d(TAG, "backList:" + backList.size());
            goBackArr.add(getString(R.string.price_inquiry_backWay));
        }

        goBackPicker.setItems(goBackArr);
        goBackPicker.refreshDrawableState();
        // On the first load the direction from the intent is restored. After a route change the
        // picker goes back to the first entry, and the list is built from goList (or from
        // backList when goList is empty) whatever the picker reports.
        if (isFistLoading) {
            goBackPicker.setCurrentPosition(ini_goback);
            refreshListByScroll();
        } else {
            goBackPicker.setCurrentPosition(0);
            refreshListByScrollTo0();
        }

    }

    /**
     * Placeholder state before any route is loaded: both direction labels and empty stop lists,
     * which makes the refresh leave the fare list empty.
     */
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
     * Uses goList when the direction picker is at 0 and the route has go stops, and backList
     * otherwise. Every stop is priced from that list's first stop, which is listed as the start
     * row.
     */
    private void refreshListByScroll() {

        Log.d("PriceActiverefreshListByScroll.getSelectedItem", "" + goBackPicker.getSelectedItem());
        fareRenderDataList.clear();

        if (goBackPicker.getSelectedItem() == 0 && goList.size() != 0) {

            //GoList
            int startGo = goList.get(0).stopId;

            for (NearestStopDataItem item : goList) {
                String[] price = searchPrice(1, startGo, item.stopId);

                // The start stop gets a START_TYPE row carrying the prices exactly as searchPrice
                // returned them.
                if (item.stopId == startGo) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                    continue;
                }

                // A fare of -1 in the data is shown as "--". For example, a record with full 30
                // and reduced -1 gives a row showing "30" and "--".
                if (price[0].equals("-1")) {
                    price[0] = "--";
                }

                if (price[1].equals("-1")) {
                    price[1] = "--";
                }

                fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
            }

        } else if (backList.size() != 0) {

            // BackList
            int startGo = backList.get(0).stopId;

            for (NearestStopDataItem item : backList) {
                String price[] = searchPrice(2, startGo, item.stopId);

                if (item.stopId == startGo) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                    continue;
                }

                if (price[0].equals("-1")) {
                    price[0] = "--";
                }

                if (price[1].equals("-1")) {
                    price[1] = "--";
                }

                fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
            }
        }
        priceInquiryAdapter.notifyDataSetChanged();
    }

    private void refreshListByScrollTo0() {

        Log.d("PriceActiverefreshListByScroll.getSelectedItem", "" + goBackPicker.getSelectedItem());
        fareRenderDataList.clear();

        // Ignores the picker and uses goList, or backList when the route has no go stops. The
        // direction passed to searchPrice follows whichever list was chosen.
        ArrayList<NearestStopDataItem> stops = goList.size() != 0 ? goList : backList;
        if (stops.size() != 0) {

            // GoList, or BackList when the route has no go stops
            int startGo = stops.get(0).stopId;

            for (NearestStopDataItem item : stops) {
                String price[] = searchPrice(stops == goList ? 1 : 2, startGo, item.stopId);

                if (item.stopId == startGo) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                    continue;
                }

                if (price[0].equals("-1")) {
                    price[0] = "--";
                }

                if (price[1].equals("-1")) {
                    price[1] = "--";
                }

                fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
            }
        }

        priceInquiryAdapter.notifyDataSetChanged();
    }

    /**
     * Works like refreshListByScroll, but takes the tapped stop as the start. Stops before it on
     * the route are looked up too, and show "--" unless the fare data holds a record for that
     * pair.
     */
    private void refreshListByScrollByStartStop(int startGo) {

        Log.d("PriceActiverefreshListByScroll.getSelectedItem", "" + goBackPicker.getSelectedItem());
        fareRenderDataList.clear();

        if (goBackPicker.getSelectedItem() == 0 && goList.size() != 0) {

            for (NearestStopDataItem item : goList) {
                String[] price = searchPrice(1, startGo, item.stopId);

                if (item.stopId == startGo) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                    continue;
                }

                if (price[0].equals("-1")) {
                    price[0] = "--";
                }

                if (price[1].equals("-1")) {
                    price[1] = "--";
                }

                fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
            }

        } else if (backList.size() != 0) {

            for (NearestStopDataItem item : backList) {
                String price[] = searchPrice(2, startGo, item.stopId);

                if (item.stopId == startGo) {
                    fareRenderDataList.add(new FareRenderData(START_TYPE, item.name, item.stopId, price[0], price[1]));
                    continue;
                }

                if (price[0].equals("-1")) {
                    price[0] = "--";
                }

                if (price[1].equals("-1")) {
                    price[1] = "--";
                }

                fareRenderDataList.add(new FareRenderData(ITEM_TYPE, item.name, item.stopId, price[0], price[1]));
            }
        }
        priceInquiryAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first record matching the direction, the from stop and the to
     * stop. goBack is 1 for go and 2 for back, the same numbers PostExecute queries.
     */
    private String[] searchPrice(int goBack, int fromStopId, int toStopId) {
        // no fare data loaded (download or file read failed)
        if (fareDatas == null) {
            return new String[]{"--", "--"};
        }
        for (FareData item : fareDatas) {
            if (item.FromStopId == fromStopId && item.GoBack == goBack && item.ToStopId == toStopId) {
                Log.i("get", goBack + "/" + item.full + "/" + item.reduced);
                // Values become strings by concatenation. A record with full 25 and reduced 13
                // yields {"25", "13"}.
                return new String[]{"" + item.full, "" + item.reduced};
            }
        }
        return new String[]{"--", "--"};
    }

    public interface LoadingDataCallback {
        void showDialog();

        void dismissDIalog();
    }

    /**
     * Downloads one route's fare JSON. onPreExecute shows the dialog, the request runs in the
     * background, and onPostExecute dismisses the dialog and calls PostExecute, both on the UI
     * thread.
     */
    class LoadingDataAsyncTask extends AsyncTask<String, Integer, String> {

        private boolean isFistLoading = false;

        private final LoadingDataCallback callback;

        public LoadingDataAsyncTask(LoadingDataCallback callback, boolean isFistLoading) {
            this.callback = callback;
            this.isFistLoading = isFistLoading;
        }

        @Override
        protected String doInBackground(String... params) {
            final OkHttpClient client = new OkHttpClient();
            final ObjectMapper mapper = new ObjectMapper();
            String url = BuildConfig.TICKET_FARE;
            // The build-time URL template holds a {{route_id}} placeholder, which is replaced with
            // the route id passed to execute.
            url = url.replace("{{route_id}}", params[0]);

            // Clearing first means a failed download leaves an empty list, so searchPrice finds no
            // match and shows "--" instead of the previous route's fares.
            if (fareDatas != null)
                fareDatas.clear();

            try {
                final Request request = new Request.Builder().url(url).build();
                final Response response = client.newCall(request).execute();
                // Only HTTP 200 is parsed. The raw JSON is also saved under the route id, so
                // checkFile accepts it on visits within the next day.
                if (response.code() == 200) {
                    String json = response.body().string();
                    fareDatas = mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, FareData.class));
                    saveFile(params[0], json);
                } else {
                    // toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One Toast is created lazily and reused, so repeated failures update
                            // the same toast instead of creating new ones.
                            if (toast == null)
                                toast = Toast.makeText(getApplication(),
                                        R.string.price_inquiry_download_failure,
                                        Toast.LENGTH_SHORT);
                            toast.setText(R.string.price_inquiry_download_failure);
                            toast.show();
                        }
                    });
                }
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toast == null)
                            toast = Toast.makeText(getApplication(),
                                    R.string.price_inquiry_download_failure,
                                    Toast.LENGTH_SHORT);
                        toast.setText(R.string.price_inquiry_download_failure);
                        toast.show();
                    }
                });
                e.printStackTrace();
            }
            // The result is unused; onPostExecute relies on fareDatas having been set in the
            // background.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            callback.showDialog();
        }

        @Override
        protected void onPostExecute(String returnStr) {
            super.onPostExecute(returnStr);
            callback.dismissDIalog();
            PostExecute(isFistLoading);
        }
    }

    /**
     * Reads a cached route's fare JSON in the background. It shows no dialog of its own, then
     * hands over to PostExecute the same way the download task does.
     */
    class fileDataUpdateUI extends AsyncTask<String, Integer, String> {

        private boolean isFistLoading = false;

        public fileDataUpdateUI(boolean isFistLoading) {
            this.isFistLoading = isFistLoading;
        }

        @Override
        protected String doInBackground(String... params) {

            final ObjectMapper mapper = new ObjectMapper();

            try {
                // An unreadable or unparsable file leaves no fare list, so every stop shows "--"
                // rather than the previous route's fares.
                fareDatas = mapper.readValue(getCurrentData(getApplication(), params[0]), mapper.getTypeFactory().constructCollectionType(List.class, FareData.class));
            } catch (IOException e) {
                fareDatas = null;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String returnStr) {
            super.onPostExecute(returnStr);
            // Dismissing a dialog that is not showing has no visible effect, so this is harmless
            // when no download dialog is up.
            mDialog.dismiss();
            PostExecute(isFistLoading);
        }
    }

    /**
     * Writes the route's JSON to the app's external Downloads folder under the route id. A new
     * file gets a fresh modification time, and checkFile measures the cache's age from that time.
     */
    private void saveFile(String filename, String caches) {
        String cacheFilePath = getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename;

        YumeFile cacheFile = new YumeFile(cacheFilePath);

        cacheFile.delete();// force

        // getBytes uses the platform default charset, the same one FileReader uses when
        // getCurrentData reads the file back.
        InputStream inputStream = new ByteArrayInputStream(caches.getBytes());
        streamToFile(inputStream, cacheFile);

    }

    /**
     * Copies the stream into the file in 4 KB chunks, and closes both streams in finally even when
     * a read or write throws. Errors are only printed, not passed to the caller.
     */
    private static void streamToFile(InputStream inputStream, File cacheFile) {
        OutputStream output = null;
        try {
            output = new FileOutputStream(cacheFile);
            final byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }

            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Closer.closeCloseable(inputStream);
            Closer.closeCloseable(output);
        }
    }

    /**
     * Returns the cache file for the name. When that file is absent, it first copies an asset of
     * the same name into place.
     */
    private YumeFile getFile(Context context, String filename) {
        String cacheFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename;

        YumeFile cacheFile = new YumeFile(cacheFilePath);

        if (!cacheFile.checkFileExist()) {
            InputStream inputStream = null;
            try {
                inputStream = context.getAssets().open(filename);
                streamToFile(inputStream, cacheFile);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return cacheFile;
    }

    /**
     * Reads the whole file into one string, 1024 chars at a time. Any IOException goes to the
     * caller, which treats it as having no fare data.
     */
    private String getCurrentData(Context context, String filename) throws IOException {

        YumeFile cacheFile = getFile(context, filename);

        StringBuffer sb = new StringBuffer();
        BufferedReader bufferedReader = new BufferedReader(new FileReader(cacheFile));
        char[] chars = new char[1024];
        int len = 0;
        while ((len = bufferedReader.read(chars)) != -1) {
            sb.append(String.valueOf(chars, 0, len));
        }
        bufferedReader.close();

        return sb.toString();
    }

    /**
     * Returns true only for an existing file that is less than one whole day old. toDays
     * truncates, so an age of 23 h 59 min gives 0 and passes, while 24 h gives 1 and fails.
     */
    private Boolean checkFile(Context context, String filename) {

        String cacheFilePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + filename;

        YumeFile cacheFile = new YumeFile(cacheFilePath);

        long diff = new Date().getTime() - cacheFile.lastModified();

        // cached file is used only if it exists and is less than a day old
        if (TimeUnit.MILLISECONDS.toDays(diff) < 1 && cacheFile.checkFileExist()) {
            return true;
        } else {
            return false;
        }
    }
}
