package maxwin.com.busapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maxwin.itravel_pd.R;

public class declarationFragment extends NavFragment{

    private final static String TAG = "declarationFragment";

    private LinearLayout privacy;
    private LinearLayout Copyright;

    private TextView version;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the system would not call onCreateOptionsMenu below and the title would
        // not be set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.declaration_fragment, container, false);
        // The views must be found first, because setListener attaches listeners to them.
        findview(view);
        setListener();
        PackageInfo pi = null;
        try {
            // Asks the package manager for this app's own package with no extra flags; versionName
            // is the version set in the manifest.
            pi = getActivity().getApplication().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = pi.versionName;//在清单文件中配置的版本号
        version.setText(appVersion);

        return view;
    }

    private void findview(View view) {
        privacy = (LinearLayout) view.findViewById(R.id.privacy);
        Copyright = (LinearLayout) view.findViewById(R.id.Copyright);
        version = (TextView) view.findViewById(R.id.version);
    }

    private void setListener() {
        // Each row opens its detail activity on top of the current one, without finishing it.
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PrivacyDetailActivity.class);
                startActivity(intent);
            }
        });

        Copyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CopyrightActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items that the activity or other fragments added, so this page shows no menu
        // items, then sets the page's own title.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        setActionBarTitle(R.string.action_bar_title_nav_declartion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}
