/*
 * Fetches the news list from the BuildConfig.NEWS address on a background thread and parses the
 * JSON reply with Jackson into JsonData. Each NewsData's title and post date is then shown in a
 * RecyclerView. onCreateView shows a progress dialog that cannot be cancelled and then starts the
 * load, and each branch of the load closes that dialog. The jsonData field is shared: the adapter
 * lists jsonData.data, and a row tap reads the same list by position to open NewsDetailActivity
 * with that item's title, image, text and post date.
 */
package maxwin.com.busapp.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.maxwin.itravel_pd.BuildConfig;
import com.maxwin.itravel_pd.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsFragment extends NavFragment {

    private final static String TAG = "NewsFragment";

    private RecyclerView recyclerView;
    private ProgressDialog mDialog;

    private NewsAdapter adapter;
    private JsonData jsonData;
    private ArrayList<JsonData_CY> jsonData_cy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_fragment, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.list);

        // Shown before the load starts and not cancelable, so the user waits until the background
        // load dismisses it.
        mDialog = new ProgressDialog(getActivity());
        if (!mDialog.isShowing()) {
            mDialog.setMessage(getActivity().getString(R.string.newsFragment_loadign));
            mDialog.setCancelable(false);
            mDialog.show();
        }

        reloadData();


        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        return v;
    }

    private void reloadData(){
        Log.d(TAG, "reloadData!");
        // A new client is made for each load; connect, write and read timeouts are each 10
        // seconds, set inside the thread before the call.
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(10, TimeUnit.SECONDS);

        final Request.Builder requestBuider = new Request.Builder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    client.setConnectTimeout(10, TimeUnit.SECONDS);
                    client.setWriteTimeout(10, TimeUnit.SECONDS);
                    client.setReadTimeout(10, TimeUnit.SECONDS);
                    // execute() blocks until the reply arrives, which is why this runs off the
                    // main thread. A 200 parses and shows the list, a 304 only closes the dialog
                    // and leaves the list as it is, and any other code logs a failure.
                    Response response = client.newCall(requestBuider.url(BuildConfig.NEWS).build()).execute();
                    if (response.code() == 200) {

                        ObjectMapper objectMapper = new ObjectMapper();
                        try {
                            // If the body does not parse, jsonData and adapter keep their earlier
                            // values, which on the first load are null, and that adapter is what
                            // gets attached below.
                            jsonData = objectMapper.readValue(response.body().string(), JsonData.class);

                            adapter = new NewsAdapter(jsonData.data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Views may only be changed on the main thread, so attaching the adapter
                        // and closing the dialog are posted there.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(adapter);
                                mDialog.dismiss();
                            }
                        });
                    } else if (response.code() == 304) {
                        Log.d(TAG, "已是最新");
                        mDialog.dismiss();
                    } else {
                        Log.d(TAG, "download update data fail");
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The dialog is not cancelable, so close it on failure as well
                    mDialog.dismiss();
                }
            }
        });
        thread.start();
    }



    /**
     * Holds the list typed loosely but casts each entry to NewsData when binding, so it must be
     * given a list of NewsData, as reloadData does with jsonData.data.
     */
    public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

        List<? extends Object> newsData = new ArrayList<>();

        public NewsAdapter(List<? extends Object> newsData) {
            this.newsData = newsData;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_fragment_item, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.titel.setText(((NewsData) newsData.get(position)).n_title);
            // The post date is shown here as it came from the server; only the detail screen
            // reformats it.
            holder.date.setText(((NewsData) newsData.get(position)).n_post_date);
        }

        @Override
        public int getItemCount() {
            return newsData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titel;
            public TextView date;
            public TextView content;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                titel = (TextView) v.findViewById(R.id.titel);
                date = (TextView) v.findViewById(R.id.date);
                content = (TextView) v.findViewById(R.id.content);
            }

            @Override
            public void onClick(View v) {

                Intent detailIntent = new Intent(NewsFragment.this.getActivity(), NewsDetailActivity.class);

                // Reads from jsonData.data rather than the adapter's own list; they are the same
                // list because the adapter was built from it.
                NewsData news = jsonData.data.get( getAdapterPosition());

                detailIntent.putExtra("titel", news.n_title);
                detailIntent.putExtra("image", news.n_img);

                detailIntent.putExtra("text", news.n_text);
                Log.d("sss1",""+news.n_post_date);
                // Passed as raw text; the detail screen parses it with the pattern
                // yyyy-MM-dd'T'HH:mm:ss.
                detailIntent.putExtra("date", news.n_post_date);
                startActivity(detailIntent);

            }
        }
    }




    /**
     * Envelope of the news reply; keys not declared here are skipped, and only data is read in
     * this fragment.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonData {
        public Boolean success;
        public int dataCount;
        @Nullable
        public String msg;
        public List<NewsData> data;
    }

    /**
     * One news entry, with fields named exactly as the JSON keys so Jackson fills them by name.
     * n_img may be missing, in which case the detail screen hides its picture.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NewsData {
        public int n_id;
        public String n_title;
        public String n_post_date;
        public String n_create_date;
        public String n_text;
        @Nullable
        public String n_img;
        @Nullable
        public List<String> other_img;
    }



    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class JsonData_CY {
        public int id;
        public String Title;
        public String Info_Content;
        public String Info_Source;
        public String Info_Date;
        public String Begin_Date;
        public String End_Date;
        public String AttachName;
        public String Updatetime;
    }
}
