/*
 * Shows a list of link titles and, on a tap, starts a view intent for the URL at the same index,
 * logging the error instead of crashing when no app can open it. onCreateView loads both arrays
 * before findview builds the adapter from titles and setListener attaches the click handler, so
 * that order must hold. The options menu is emptied and the action bar retitled for this page.
 */
package maxwin.com.busapp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.maxwin.itravel_pd.R;

/**
 * Lists related web sites. Titles and URLs are two string arrays of the same order; a tapped row
 * opens its URL in a browser.
 */
public class relatedLinksFragment extends NavFragment {

    private final static String TAG = "relatedLinksFragment";

    private ListView list;
    private String[] titles;
    private String[] urls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called, so the menu is not cleared and
        // the title is not set.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.related_links_fragment, container, false);
        titles = getResources().getStringArray(R.array.related_links_titles);
        // The tapped position indexes urls directly, so this array needs at least as many entries
        // as titles.
        urls = getResources().getStringArray(R.array.related_links_urls);
        findview(view);
        setListener();
        return view;
    }

    private void findview(View view) {
        list = (ListView) view.findViewById(R.id.related_links_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    private void setListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls[position]));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no browser for " + urls[position], e);
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items that other pages put in the shared menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        setActionBarTitle(R.string.action_bar_title_nav_related_links);
    }
}
