/*
 * Runs a digit-keypad route search. Each key press edits searchString, which is passed to
 * RouteDataItem.search to fill a RecyclerView. The favorite routes from RouteDataItem.searchStar
 * are shown at load and from the menu. The inner RouteSearchAdapter switches between a star list
 * and a filter list through its State, and in filter mode it can splice a group's sub-routes in
 * below the tapped group row. Rows toggle the favorite flag in the database, expand groups, or
 * open FriendlyRouteEstimateActivity, while a label's content description and a hover event give
 * screen readers the search status.
 */
package maxwin.com.busapp.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;

import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.specificUtil.keyBoard.KeyBoardViewInterface;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

public class FriendlyRouteSearchFragment extends NavFragment implements KeyBoardViewInterface {

    private final String TAG = "FriendlyRouteSearchFragment";
    /**
     * Digits typed so far; empty means no query, which gives the fixed action bar title and a
     * hidden list. showStarList and onPause reset it to empty.
     */
    String searchString = "";
    /**
     * Replaced by a new instance on each reloadDB; keyboardClicked, onOptionsItemSelected and
     * showStarList all use whichever instance is current.
     */
    RouteSearchAdapter adapter;

    private Menu menu;
    /**
     * Loaded once in onCreate and shared by every row's star button: solid for a starred route,
     * hollow otherwise.
     */
    private Drawable bookmarkSolid;
    private Drawable bookmarkHollow;
    private RecyclerView recyclerView;
    private TextView accessibilityLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
        bookmarkSolid = Macro.getImage(getActivity().getApplicationContext(), R.drawable.ic_flag_halo2);
        bookmarkHollow = Macro.getImage(getActivity().getApplicationContext(), R.drawable.ic_flag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.friendly_route_search_fragment, container, false);
        view.setBackgroundColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SEARCH_VIEW_LIST_BG));
        addKeyBoardListener(view);
        view.findViewById(R.id.keyboard).setBackgroundColor(ViewUtil.getColor(getActivity(), R.color.FRIENDLY_SEARCH_VIEW_LIST_BG));

        // Carries spoken status messages through its content description only; its text is never
        // set here.
        accessibilityLabel = (TextView) view.findViewById(R.id.accessibilityLabel);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Must run after recyclerView is assigned, because reloadDB attaches the adapter to it and
        // setStarListAsPlayList changes its visibility.
        reloadDB();

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);


        return view;
    }

    /**
     * One shared listener forwards all twelve keys (ten digits, clear-all and backspace) to
     * keyboardClicked, which tells them apart by view id.
     */
    private void addKeyBoardListener(View view) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardClicked(v);
            }
        };

        view.findViewById(R.id.btn0).setOnClickListener(clickListener);
        view.findViewById(R.id.btn1).setOnClickListener(clickListener);
        view.findViewById(R.id.btn2).setOnClickListener(clickListener);
        view.findViewById(R.id.btn3).setOnClickListener(clickListener);
        view.findViewById(R.id.btn4).setOnClickListener(clickListener);
        view.findViewById(R.id.btn5).setOnClickListener(clickListener);
        view.findViewById(R.id.btn6).setOnClickListener(clickListener);
        view.findViewById(R.id.btn7).setOnClickListener(clickListener);
        view.findViewById(R.id.btn8).setOnClickListener(clickListener);
        view.findViewById(R.id.btn9).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_all).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_back).setOnClickListener(clickListener);
    }

    /**
     * Builds a fresh adapter loaded with the starred routes, attaches it, and puts it in star
     * mode, which hides the list when there are no favorites.
     */
    private void reloadDB() {
        Log.d(TAG, "reloadDB");
        SQLiteDatabase db = getDb();
        adapter = new RouteSearchAdapter(getActivity());
        adapter.starList = RouteDataItem.searchStar(db);
        recyclerView.setAdapter(adapter);
        adapter.setStarListAsPlayList();
    }

    /**
     * Edits searchString for the key, then switches the adapter to filter mode, updates the title,
     * reruns the search and updates the spoken status. The status comes last so getItemCount
     * already reflects the new results. Example: keys 3 then 0 give "30", and backspace gives "3".
     */
    @Override
    public void keyboardClicked(View v) {
        switch (v.getId()) {
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
                // Digit keys are TextViews, so the query grows by whatever text the button shows.
                searchString += ((TextView) v).getText();
                break;
            case R.id.btn_all:
                searchString = "";
                break;
            case R.id.btn_back:
                // On an empty string the index is 0, and substring(0, 0) keeps it empty instead of
                // throwing.
                int index = searchString.length() > 0 ? searchString.length() - 1 : 0;
                searchString = searchString.substring(0, index);
                break;
            default:
                break;
        }
        adapter.setFilterListAsPlayList();
        refreshActionBarTitle(searchString);

        adapter.refresh(searchString);

        setupSearchRouteAccessibility(adapter, accessibilityLabel, searchString);

    }

    /**
     * With no items it sets one message for an empty query and another for a query with no
     * matches. With items it clears the description. The hover-enter event is sent in every case
     * so the label is read out.
     */
    private void setupSearchRouteAccessibility(RecyclerView.Adapter adapter, TextView accessibilityLabel, String searchString) {
        if (adapter.getItemCount() == 0) {
            if (searchString.equals("")) {
                accessibilityLabel.setContentDescription("請輸入路線");
            } else {
                accessibilityLabel.setContentDescription("查無此路線");
            }
        } else {
            accessibilityLabel.setContentDescription("");
        }
        accessibilityLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Variant used after showing favorites: with no items it sets the no-favorites message,
     * otherwise it clears the description, and it sends the same hover event.
     */
    private void setupSearchRouteAccessibility(RecyclerView.Adapter adapter, TextView accessibilityLabel) {
        if (adapter.getItemCount() == 0) {
            accessibilityLabel.setContentDescription("尚無最愛路線");
        } else {
            accessibilityLabel.setContentDescription("");
        }
        accessibilityLabel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    /**
     * Reapplies the title for the current searchString.
     */
    public void refreshActionBarTitle() {
        refreshActionBarTitle(searchString);
    }

    /**
     * An empty query shows the fixed title resource; otherwise the typed digits become the title.
     */
    public void refreshActionBarTitle(String searchString) {
        if (searchString.equals("")) {
            setActionBarTitle(R.string.action_bar_title_friendly_version);
        } else {
            setActionBarTitle(searchString);
        }
    }

    /**
     * star makes the adapter list starList; filter makes it list filterList plus any expanded
     * subList.
     */
    enum State {star, filter}

    /**
     * selectedGroup is the adapter position of the expanded group row and subList holds its
     * sub-routes. Both are null when nothing is expanded, and they affect only filter mode.
     */
    class RouteSearchAdapter extends RecyclerView.Adapter<RouteSearchAdapter.ViewHolder> {
        Integer selectedGroup = null;
        ArrayList<RouteDataItem> subList;
        Context context;
        ArrayList<RouteDataItem> filterList;
        ArrayList<RouteDataItem> starList;
        State state;

        RouteSearchAdapter(Context context) {
            this.context = context;
            filterList = new ArrayList<>();
            starList = new ArrayList<>();
            state = State.star;
        }

        /**
         * Switches mode without touching filterList or visibility; refresh sets both.
         */
        void setFilterListAsPlayList() {
            state = State.filter;
            notifyDataSetChanged();
        }

        /**
         * Hiding an empty list leaves only the label, which setupSearchRouteAccessibility then
         * describes.
         */
        void setStarListAsPlayList() {
            state = State.star;
            notifyDataSetChanged();
            if (starList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the list for an empty query, collapses any expanded group, clears old matches and
         * enters filter mode. An empty query stops there with zero items; otherwise filterList is
         * replaced by the database search result.
         */
        void refresh(String searchString) {
            if (searchString.equals("")) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

            // Collapsing here keeps selectedGroup from pointing into a result list it was not
            // computed for.
            subList = null;
            selectedGroup = null;
            filterList.clear();
            state = State.filter;
            if (searchString.equals("")) {
                notifyDataSetChanged();
                return;
            }
            filterList = RouteDataItem.search(getDb(), searchString);
            notifyDataSetChanged();

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.friendly_route_search_route_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (state) {
                case star:
                    holder.setRouteDataItem(starList.get(position), position);
                    break;
                case filter:
                    if (subList == null) {
                        holder.setRouteDataItem(filterList.get(position), position);
                    } else {
                        // With a group expanded, positions from+1 through to show sub-routes and
                        // later positions shift back by subList.size(). Example: selectedGroup 2
                        // with three sub-routes gives positions 0–2 showing filterList 0–2,
                        // positions 3–5 showing subList 0–2, and position 6 showing filterList 3
                        // with index 3.
                        int from = selectedGroup;
                        int to = subList.size() + selectedGroup;
                        if (from < position && position <= to) {
                            // Sub-route rows get index 0 rather than a position.
                            holder.setRouteDataItem(subList.get(position - from - 1), 0);
                        } else if (selectedGroup >= position) {
                            holder.setRouteDataItem(filterList.get(position), position);
                        } else {
                            holder.setRouteDataItem(filterList.get(position - subList.size()), position - subList.size());
                        }
                    }
                    break;
            }
        }


        @Override
        public int getItemCount() {
            switch (state) {
                case star:
                    return starList.size();
                case filter:
                    // In filter mode the expanded sub-routes are added to the match count,
                    // matching the position mapping in onBindViewHolder.
                    return subList != null ? filterList.size() + subList.size() : filterList.size();
            }
            return 0;
        }

        /**
         * One row layout holds a group view (gid, gname, gexpand) and a single-route view in two
         * styles: text1/text2 for lead rows and text11/text22 for sub rows. Binding switches them
         * by visibility, and row, star and expand-button clicks all go to onClick.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RouteDataItem routeDataItem;
            private TextView text1, text2;
            private ImageButton star;
            private ImageButton gexpand;
            private TextView gid, gname, text11, text22;
            /**
             * For top-level rows this is the filterList position, compared with selectedGroup in
             * clickGroup.
             */
            private int index;

            public ViewHolder(View v) {
                super(v);
                text1 = (TextView) v.findViewById(R.id.text1);
                text2 = (TextView) v.findViewById(R.id.text2);
                star = (ImageButton) v.findViewById(R.id.star);
                gid = (TextView) v.findViewById(R.id.gid);
                gname = (TextView) v.findViewById(R.id.gname);
                gexpand = (ImageButton) v.findViewById(R.id.gexpand);
                text11 = (TextView) v.findViewById(R.id.text11);
                text22 = (TextView) v.findViewById(R.id.text22);
                v.setOnClickListener(this);
                star.setOnClickListener(this);
                gexpand.setOnClickListener(this);
            }

            void setRouteDataItem(RouteDataItem routeDataItem, int index) {
                this.index = index;
                // Assigned before the layout setters run, because setStarImage reads this field
                // rather than a parameter.
                this.routeDataItem = routeDataItem;
                // isGroup takes precedence over isSub; an item with neither flag is shown as a
                // lead route.
                if (routeDataItem.isGroup) {
                    setGroup(routeDataItem);
                } else if (routeDataItem.isSub) {
                    setSubSingle(routeDataItem);
                } else {
                    setLeadSingle(routeDataItem);
                }
            }

            /**
             * Group rows hide the star button, so favorites can be toggled only on single routes.
             */
            private void setGroup(RouteDataItem routeDataItem) {
                gid.setVisibility(View.VISIBLE);
                gname.setVisibility(View.VISIBLE);
                gexpand.setVisibility(View.VISIBLE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                star.setVisibility(View.GONE);
                text11.setVisibility(View.GONE);
                text22.setVisibility(View.GONE);
                gid.setText(routeDataItem.gzName);
                gname.setText(routeDataItem.ddes);
            }

            private void setSingle(RouteDataItem routeDataItem) {
                gid.setVisibility(View.GONE);
                gname.setVisibility(View.GONE);
                gexpand.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                star.setVisibility(View.VISIBLE);

                setStarImage(routeDataItem.star);
            }

            private void setLeadSingle(RouteDataItem routeDataItem) {
                setSingle(routeDataItem);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                text11.setVisibility(View.GONE);
                text22.setVisibility(View.GONE);
                text1.setText(routeDataItem.gzName);
                text1.setContentDescription(routeDataItem.gzName);
                text2.setText(routeDataItem.ddes);
                // The spoken description replaces each hyphen in ddes with 往, so it differs from
                // the displayed text.
                text2.setContentDescription(routeDataItem.ddes.replace("-", "往"));
                text2.setTextColor(ViewUtil.getColor(FriendlyRouteSearchFragment.this.getActivity().getApplicationContext(), R.color.CELL_DES));
            }

            private void setSubSingle(RouteDataItem routeDataItem) {
                setSingle(routeDataItem);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text11.setVisibility(View.VISIBLE);
                text22.setVisibility(View.VISIBLE);
                text11.setText(routeDataItem.gzName);
                text11.setContentDescription(routeDataItem.gzName);
                text22.setText(routeDataItem.ddes);
                text22.setContentDescription(routeDataItem.ddes.replace("-", "往"));
                text22.setTextColor(ViewUtil.getColor(FriendlyRouteSearchFragment.this.getActivity().getApplicationContext(), R.color.CELL_DES));
            }

            /**
             * The description is the route name, a comma and the converted ddes, followed by the
             * remove-favorite prompt when starred or the add-favorite prompt when not.
             */
            private void setStarImage(boolean isStar) {
                String contentDescription = routeDataItem.gzName + "," + routeDataItem.ddes.replace("-", "往");
                if (isStar) {
                    star.setImageDrawable(bookmarkSolid);
                    contentDescription += "點擊取消最愛";
                } else {
                    star.setImageDrawable(bookmarkHollow);
                    contentDescription += "點擊加入最愛";
                }
                star.setContentDescription(contentDescription);

            }

            @Override
            public void onClick(View v) {
                // The expand button always toggles the group. The star flips and saves the flag.
                // Any other click (the row itself) expands a group row or opens the estimate
                // screen for a single route.
                switch (v.getId()) {
                    case R.id.gexpand:
                        clickGroup();
                        break;
                    case R.id.star:
                        SQLiteDatabase db = getDb();
                        // Flipped in memory before update so the write stores the new value; only
                        // this row's icon is redrawn, and starList is not reloaded here.
                        routeDataItem.star = !routeDataItem.star;
                        routeDataItem.update(db);
                        setStarImage(routeDataItem.star);
                        break;
                    default:
                        if (routeDataItem.isGroup) {
                            clickGroup();
                        } else {
                            Log.d(TAG, "click");
                            Intent intent = new Intent(getActivity().getApplicationContext(), FriendlyRouteEstimateActivity.class);
                            intent.putExtra("routeName", routeDataItem.gzName);
                            intent.putExtra("routeId", routeDataItem.routeId);
                            // Both direction labels share the same string resource prefix: go is
                            // followed by destination, back by departure.
                            intent.putExtra("go", getString(R.string.friendly_routersearch_go)+routeDataItem.destination);
                            intent.putExtra("back", getString(R.string.friendly_routersearch_go)+routeDataItem.departure);
                            startActivity(intent);
                        }
                }
            }

            /**
             * Tapping the already expanded group collapses it, and tapping another group replaces
             * the expansion, so at most one group is open. notifyDataSetChanged rebinds every row
             * because both the count and the position mapping change.
             */
            void clickGroup() {
                if (selectedGroup != null && selectedGroup == index) {
                    selectedGroup = null;
                    subList = null;
                } else {
                    selectedGroup = index;
                    subList = RouteDataItem.searchSubRoutes(FriendlyRouteSearchFragment.this.getDb(), routeDataItem.routeId);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first keeps repeated calls from duplicating items; the star list action is then
        // tinted and hidden.
        menu.clear();
        this.menu = menu;
        menuInflater.inflate(R.menu.menu, menu);
        Macro.changeTintColor(menu.findItem(R.id.action_list_star),
                ViewUtil.getColor(getActivity().getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
        menu.findItem(R.id.action_list_star).setVisible(false);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the star list action is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_list_star:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        showStarList();
        setupSearchRouteAccessibility(adapter, accessibilityLabel);
        return true;
    }

    /**
     * Reloads favorites into star mode and resets the title. Clearing searchString means the next
     * key press starts a new query.
     */
    private void showStarList() {
        SQLiteDatabase db = getDb();
        adapter.starList = RouteDataItem.searchStar(db);
        adapter.setStarListAsPlayList();
        setActionBarTitle(R.string.action_bar_title_friendly_version);
        searchString = "";
    }

    @Override
    public void onPause() {
        // Resetting the query here means typing after the fragment resumes starts from an empty
        // string.
        searchString = "";
        super.onPause();
    }
}
