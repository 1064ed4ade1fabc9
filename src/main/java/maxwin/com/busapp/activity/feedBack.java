/*
 * Shows a feedback form with name, sex, phone and message fields and posts it to the server.
 * Tapping the submit menu item checks that no field is empty. An AsyncTask then sends the four
 * values plus today's date as a form-encoded POST, while a progress dialog blocks the screen. A
 * 200 reply shows a success toast and leaves the fragment through the activity's back handling;
 * any other code, or an exception, shows a failure toast.
 */
package maxwin.com.busapp.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.maxwin.itravel_pd.BuildConfig;
import com.maxwin.itravel_pd.R;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.Date;

public class feedBack extends NavFragment {
    private static final String TAG="feedBack";
    private EditText name;
    private EditText sex;
    private EditText phone;
    private MultiAutoCompleteTextView text;
    private ProgressDialog mDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.feed_back, container, false);
        name = (EditText) rootView.findViewById(R.id.name);
        sex = (EditText) rootView.findViewById(R.id.sex);
        phone = (EditText) rootView.findViewById(R.id.phone);
        text = (MultiAutoCompleteTextView) rootView.findViewById(R.id.text);

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        // The dialog is built once per view and shared with the AsyncTask, which shows it before
        // the request and dismisses it afterwards.
        mDialog = new ProgressDialog(getActivity());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added elsewhere, so only the feedback menu is shown.
        menu.clear();
        inflater.inflate(R.menu.feed_back_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.submit:
                // Nothing is sent when a field is empty; verificationFun has already shown a
                // toast.
                if (verificationFun()) {
                    String myName, mySex, myPhone, myText;
                    myName = name.getText().toString();
                    mySex = sex.getText().toString();
                    myPhone = phone.getText().toString();
                    myText = text.getText().toString();
                    // order must match the parameter indices read in doInBackground
                    new sentFeedBackAsyncTask().execute(myName, mySex, myText, myPhone);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Boolean verificationFun() {
        // A field counts as filled when its text is not exactly empty, so a single space passes.
        if (   !name.getText().toString().equals("")
                && !phone.getText().toString().equals("")
                && !sex.getText().toString().equals("")
                && !text.getText().toString().equals("")
                ) {
            return true;
        } else {
            Toast.makeText(getActivity(),"尚有空的欄位尚未填寫",Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    private void toHome() {
        getNav().showActionBar(false);
        getNav().showActionBar(true);
        getNav().showFragment(getNav().lazyMainPageFragment(), "MainPage", R.string.action_bar_title_main_page);

    }
    class sentFeedBackAsyncTask extends AsyncTask<Object,Object,Integer>{

        @Override
        protected Integer doInBackground(Object... params) {
            OkHttpClient client = new OkHttpClient();
            // Stays -1 when the request throws, which onPostExecute treats like any non-200 code.
            Integer status = -1;
            // Formats today's date as year-month-day in the device's default time zone.
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdFormat.format(new Date());

            RequestBody formBody = new FormEncodingBuilder()
                    .add("modifytime", dateStr)
                    .add("name", (String) params[0])
                    .add("sex", (String) params[1])
                    .add("text", (String) params[2])
                    .add("phone", (String) params[3])
                    .build();

            Request request = new Request.Builder()
                    .url(BuildConfig.FEED_BACK)
                    .post(formBody)
                    .build();
            try {
                Response response=client.newCall(request).execute();
                status = response.code();
                // The body is closed because only the status code is used.
                response.body().close();
                if(response.code()==200){
                    Log.d(TAG,"200!");
                }else {
                    Log.d(TAG,"!200");
                }

            }catch (Exception e){
                Log.d(TAG, "Exception");
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            // result is never null, because status starts at -1 and is only replaced by a response
            // code.
            if (result.equals(200)) {
                Toast.makeText(getActivity(), "提交成功!", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            } else {
                Toast.makeText(getActivity(), "提交失敗!", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mDialog.isShowing()) {
                mDialog.setMessage(getActivity().getString(R.string.price_inquiry_loading));
                // Not cancelable, so the user cannot dismiss it while the request is running.
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }
    }
}
