/*
 * Shows bus routes in one list with three modes (favourite routes, reservable routes and keypad
 * search results) and opens the reservation estimate screen for a chosen route. onCreateView
 * builds the reservable list from the fixed id list and the route database. The adapter is created
 * only in onCreateOptionsMenu, through reloadDB, because its mode switches set the menu icons. The
 * state field, written by both the fragment and the adapter, decides which list the adapter counts
 * and binds. Booked route ids are the keys of the reservation holder's booking list; they are
 * re-read on resume and after the cancel dialog completes, and each re-read moves booked routes to
 * the top of the reservable list.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maxwin.itravel_pd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.database.data.RouteDataItem;
import maxwin.com.busapp.specificUtil.keyBoard.KeyBoardViewInterface;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

/**
 * Receives keypad presses through KeyBoardViewInterface and the end of a cancellation through the
 * cancel dialog's OnCompleteListener.
 */
public class RouteSearchFragment_busReseravtion extends NavFragment implements KeyBoardViewInterface, CancelAlertDialogFregment_fregment.OnCompleteListener {

    private static final String TAG = "UPDATE_ROUTE";
    /**
     * Static, so every instance of this fragment shares one list. The ids decide which rows get a
     * reservation button and which routes fill resAbleList. The display order comes from the sort
     * in onCreateView, not from the order here.
     */
    public static ArrayList<Integer> resAbleRoutIds = new ArrayList(Arrays.asList(92, 212, 213, 215, 27, 107, 74, 123, 974, 1071));
    /**
     * Null until reloadDB runs from onCreateOptionsMenu; onResume checks for this, and the keypad
     * and menu handlers expect it to be set.
     */
    RouteSearchAdapter adapter;
    /**
     * Digits typed on the keypad so far; an empty value means no filter, and refresh then lists
     * all routes.
     */
    String searchString = "";
    /**
     * Set in onCreateOptionsMenu; the adapter reads items 0 and 1 of it to mark the star and
     * reservation modes.
     */
    private Menu menu;

    private RecyclerView recyclerView;
    private TextView accessibilityLabel;
    private ImageView imageView;
    private Drawable bookmarkSolid;
    private Drawable bookmarkHollow;
    private Drawable resmarkSolid;
    private Drawable resmarkHollow;
    /**
     * Replaced, not edited, by each sort_res call. The adapter reads this outer field at every
     * bind, so it always sees the newest list.
     */
    private ArrayList<RouteDataItem> resAbleList = new ArrayList();
    /**
     * Rebuilt as a new list from the booking map's keys whenever bookings may have changed;
     * compared by route id against each row.
     */
    private ArrayList<Integer> bookingRoutList = new ArrayList();


    /**
     * Chooses the starting mode in reloadDB: true opens the reservable list, false opens
     * favourites.
     */
    private boolean isRes;
    /**
     * Read by getItemCount and onBindViewHolder to pick the list, and by refreshActionBarTitle to
     * pick the title. The adapter constructor resets it to star, so the value from the constructor
     * below lasts only until the first adapter exists.
     */
    State state;

    /**
     * Runs after the cancel dialog finishes. The booking ids are re-read first, which also
     * re-sorts resAbleList, and only then is the list redrawn, so the cancelled route loses its
     * solid icon. A short toast then confirms the cancellation.
     */
    @Override
    public void onAlertDialogComplete(){
        refreshBookingRoutList();
        adapter.notifyDataSetChanged();
        Toast.makeText(getActivity(),"取消預約！",Toast.LENGTH_SHORT).show();
    }
    public RouteSearchFragment_busReseravtion() {
    }

    /**
     * The no-arg constructor leaves isRes false and state null until an adapter is built. The flag
     * also goes into the arguments, so a fragment the system recreates with the no-arg
     * constructor gets it back in onCreate.
     */
    public RouteSearchFragment_busReseravtion(boolean isRes) {
        this.isRes = isRes;
        Bundle args = new Bundle();
        args.putBoolean("isRes", isRes);
        setArguments(args);
        if (isRes) {
            state = State.res;
        } else {
            state = State.star;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            isRes = getArguments().getBoolean("isRes");
        setHasOptionsMenu(true);
        // The four icons are loaded once per fragment and shared by every view holder: a solid and
        // a hollow version for favourites and for reservations.
        bookmarkSolid = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_star_on);
        bookmarkHollow = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_star);
        resmarkSolid = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_res_on);
        resmarkHollow = Macro.getImage(getActivity().getApplicationContext(), R.drawable.btn_res);

        // The hint dialog is shown only in reservation mode, on every onCreate but a recreation,
        // where the system restores the hint if it was still open.
        if (isRes && savedInstanceState == null){
            RouteSearchHintDialogFragment hintDialogFragment=new RouteSearchHintDialogFragment();
            hintDialogFragment.show(getFragmentManager(),"hint");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built without an adapter; reloadDB attaches one later, once the options menu
        // exists.
        View view = inflater.inflate(R.layout.route_search_fragment_res, container, false);

        ViewUtil.addMainViewGradient(getActivity().getApplicationContext(), view.findViewById(R.id.containor));

        // Wires all twelve keypad buttons to keyboardClicked before any other view setup.
        addKeyBoardListener(view);

        accessibilityLabel = view.findViewById(R.id.accessibilityLabel);
        recyclerView = view.findViewById(R.id.list);
        imageView = view.findViewById(R.id.imageView);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This sort_res call still runs on the previous resAbleList. The call on the refilled list
        // is the one further down.
        refreshBookingRoutList();
        // Ids with no matching route in the database are skipped. Emptied first, so a view built
        // again does not list the routes twice.
        resAbleList.clear();
        for (int routeId : resAbleRoutIds) {
            RouteDataItem item = RouteDataItem.searchNormalRoute_equal(getDb(), routeId);
            if (item != null) resAbleList.add(item);
        }
        // The sort returns a list, and that result replaces the field.
        resAbleList = RouteDataItem.InnerRouteDataItem.sort(resAbleList);
        // Moves the routes booked at this moment ahead of the others. The sort_res call inside
        // refreshBookingRoutList above ran before the list was refilled, so it cannot do this for
        // the new items.
        sort_res();
        return view;
    }

    /**
     * Copies the booking map's keys into a fresh list, then re-sorts resAbleList. For example, if
     * routes 212 and 74 are booked and both are reservable, those two rows move to the front.
     * Callers still have to notify the adapter.
     */
    private void refreshBookingRoutList() {
        bookingRoutList = new ArrayList<>();
        for (Map.Entry<Integer, ?> entry : ReservationDataHolder.getInstance().bookingList.entrySet()) {
            bookingRoutList.add(entry.getKey());
        }
        sort_res();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter exists only after the options menu has been created, so the first resume skips
        // this.
        if (adapter != null) {
            // Same rebuild as refreshBookingRoutList, followed by a redraw, so bookings changed
            // while the fragment was paused show their current icons.
            bookingRoutList = new ArrayList<>();
            for (Map.Entry<Integer, ?> entry : ReservationDataHolder.getInstance().bookingList.entrySet()) {
                bookingRoutList.add(entry.getKey());
            }
            sort_res();
            adapter.notifyDataSetChanged();
        }
    }


    private void addKeyBoardListener(View view) {
        // One shared listener forwards every key to keyboardClicked, which tells the keys apart by
        // view id.
        View.OnClickListener listender = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardClicked(v);
            }
        };
        view.findViewById(R.id.btn0).setOnClickListener(listender);
        view.findViewById(R.id.btn1).setOnClickListener(listender);
        view.findViewById(R.id.btn2).setOnClickListener(listender);
        view.findViewById(R.id.btn3).setOnClickListener(listender);
        view.findViewById(R.id.btn4).setOnClickListener(listender);
        view.findViewById(R.id.btn5).setOnClickListener(listender);
        view.findViewById(R.id.btn6).setOnClickListener(listender);
        view.findViewById(R.id.btn7).setOnClickListener(listender);
        view.findViewById(R.id.btn8).setOnClickListener(listender);
        view.findViewById(R.id.btn9).setOnClickListener(listender);
        view.findViewById(R.id.btn_all).setOnClickListener(listender);
        view.findViewById(R.id.btn_back).setOnClickListener(listender);
    }

    /**
     * Builds a new adapter every time it runs, so each menu creation returns the list to its
     * starting mode. Favourites are read from the database first, because the star-mode path needs
     * them.
     */
    private void reloadDB() {
        Log.d(TAG, "reloadDB__!");
        SQLiteDatabase db = getDb();
        adapter = new RouteSearchAdapter(getActivity());
        adapter.starList = RouteDataItem.searchStar(db);
        recyclerView.setAdapter(adapter);

        if (!isRes) {
            // With no favourites, the star mode would show an empty, hidden list, so an empty
            // search is run instead, which lists all routes in filter mode.
            if (adapter.starList.size() == 0) {
                searchString = "";
                adapter.setFilterListAsPlayList();
                refreshActionBarTitle(searchString);
                adapter.refresh(searchString);
                setupSearchRouteAccessibility(adapter, accessibilityLabel, searchString);
            } else {
                adapter.setStarListAsPlayList();
            }
        } else {
            // The new adapter's constructor has just set state to star, so showResList takes its
            // switch-to-reservable branch here.
            showResList();
        }

    }

    /**
     * Digit keys append the button's own text. For example, pressing 2 then 1 gives "21", and back
     * then gives "2".
     */
    @Override
    public void keyboardClicked(View v) {
        switch (v.getId()) {
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btn0:
                TextView text = (TextView) v;
                searchString += text.getText();
                break;
            case R.id.btn_back:
                // On an empty string the length stays 0, so substring(0, 0) leaves it empty
                // instead of failing.
                int length = searchString.length() > 0 ? searchString.length() - 1 : 0;
                searchString = searchString.substring(0, length);
                break;
            case R.id.btn_all:
                searchString = "";
                break;
        }
        // Every key, including back to an empty string or the all key, switches to filter mode and
        // reruns the database search. An empty string lists all routes.
        adapter.setFilterListAsPlayList();
        refreshActionBarTitle(searchString);
        adapter.refresh(searchString);
        setupSearchRouteAccessibility(adapter, accessibilityLabel, searchString);
    }


    /**
     * Sets the description of a hidden label to match the search result: empty on a hit, and on no
     * rows a different message for an empty search than for a search with no match. The
     * hover-enter event lets an accessibility service pick up the new text.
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
     * Used after a menu toggle. It checks whichever list the current state selects and uses one
     * message when that list is empty.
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
     * Selects the list the adapter shows: star is the favourites from the database, res is
     * resAbleList, and filter is the search results with at most one group expanded.
     */
    enum State {
        star,
        res,
        filter
    }


    /**
     * An inner class, so it reads and writes the fragment's state, menu, resAbleList and
     * bookingRoutList directly, while holding the favourite and search lists itself.
     */
    class RouteSearchAdapter extends RecyclerView.Adapter<RouteSearchAdapter.ViewHolder> {
        Context context;
        /**
         * Sub-routes of the expanded group. They are shown directly below the group's row and are
         * null when nothing is expanded.
         */
        ArrayList<RouteDataItem> subList;
        ArrayList<RouteDataItem> filterList;
        ArrayList<RouteDataItem> starList;
        /**
         * Index of the expanded group within filterList. Because the sub rows follow the group,
         * this is also its adapter position. It is always set or cleared together with subList.
         */
        Integer selectedGroup = null;


        RouteSearchAdapter(Context context) {
            this.context = context;
            this.filterList = new ArrayList<>();
            this.starList = new ArrayList<>();
            state = State.star;
        }

        /**
         * Reads menu items 0 and 1 without a null check, so it must run after onCreateOptionsMenu.
         * It does not reload filterList; callers follow it with refresh.
         */
        void setFilterListAsPlayList() {
            state = State.filter;
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_star));
            menu.getItem(1).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_res));
            notifyDataSetChanged();
        }

        /**
         * Unlike the other mode switches, this one can run before the menu exists, through
         * reloadDB, hence the guard.
         */
        void setStarListAsPlayList() {
            // menu stays null until the options menu has been created
            if (menu != null) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_star_on));
                menu.getItem(1).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_res));
            }
            state = State.star;
            notifyDataSetChanged();

            // With no favourites the list is hidden instead of shown empty.
            if (starList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Expects menu to be set; it highlights item 1 and always shows the list, even when
         * resAbleList is empty.
         */
        void setResListAsPlayList() {
            state = State.res;
            recyclerView.setVisibility(View.VISIBLE);
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_star));
            menu.getItem(1).setIcon(ContextCompat.getDrawable(getNav(), R.drawable.nav_res_on));
            notifyDataSetChanged();
        }

        /**
         * Replaces filterList with a database result. An empty text lists all routes through
         * searchAllKMRoute; any other text goes through RouteDataItem.search. Both branches end
         * with the list visible.
         */
        void refresh(String text) {
            if (text.equals(""))
                recyclerView.setVisibility(View.GONE);
            else
                recyclerView.setVisibility(View.VISIBLE);

            // Collapses any expanded group, since selectedGroup points into the old results and
            // would not match the new ones.
            subList = null;
            selectedGroup = null;
            filterList.clear();
            state = State.filter;
            if (text.equals("")) {
                filterList = RouteDataItem.searchAllKMRoute(getDb());
                recyclerView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            } else {
                filterList = RouteDataItem.search(getDb(), text);
                notifyDataSetChanged();
            }
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_search_route_item_res, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            switch (state) {
                case star:
                    holder.setRouteDataItem(starList.get(position), position);
                    break;
                case res:
                    holder.setRouteDataItem(resAbleList.get(position), position);
                    break;
                case filter:
                    // Without an expanded group, positions map one to one onto filterList.
                    if (subList == null) {
                        holder.setRouteDataItem(filterList.get(position), position);
                    } else {
                        // Example with the group at 2 and three sub-routes. Positions 0 to 2 are
                        // filterList[0..2], positions 3 to 5 are subList[0..2] (position minus 2
                        // minus 1), and position 6 is filterList[3]. Sub rows get index 0, and
                        // later rows get their filterList index, so a group's index always matches
                        // selectedGroup.
                        int groupPosition = selectedGroup;
                        int lastSubPosition = selectedGroup + subList.size();
                        if (groupPosition < position && position <= lastSubPosition) {
                            holder.setRouteDataItem(subList.get(position - groupPosition - 1), 0);
                        } else if (groupPosition >= position) {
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
                case res:
                    return resAbleList.size();
                case filter:
                    // Filter mode adds the expanded sub-routes to the count of result rows.
                    if (subList != null) {
                        return filterList.size() + subList.size();
                    } else {
                        return filterList.size();
                    }
            }
            return 0;
        }


        /**
         * One layout serves group rows, lead routes and sub-routes. The binders below switch
         * visibilities so only one set of text views shows at a time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RouteDataItem routeDataItem;
            private int index;
            private TextView text1;
            private TextView text2;
            private ImageButton star;
            private ImageButton res;
            private TextView gid;
            private TextView gname;
            private ImageButton gexpand;
            private TextView text11;
            private TextView text22;


            public ViewHolder(View itemView) {
                super(itemView);
                text1 = itemView.findViewById(R.id.text1);
                text2 = itemView.findViewById(R.id.text2);
                star = itemView.findViewById(R.id.star);
                res = itemView.findViewById(R.id.btn_res);
                gid = itemView.findViewById(R.id.gid);
                gname = itemView.findViewById(R.id.gname);
                gexpand = itemView.findViewById(R.id.gexpand);
                text11 = itemView.findViewById(R.id.text11);
                text22 = itemView.findViewById(R.id.text22);
                itemView.setOnClickListener(this);
                star.setOnClickListener(this);
                res.setOnClickListener(this);
                gexpand.setOnClickListener(this);

            }


            void setRouteDataItem(RouteDataItem routeDataItem, int index) {
                this.index = index;
                // Must be set before the calls below, because setStarImage and setResImage read
                // this field for their descriptions.
                this.routeDataItem = routeDataItem;

                if (routeDataItem.isGroup) {
                    setGroup(routeDataItem);
                } else if (routeDataItem.isSub) {
                    setSubSingle(routeDataItem);
                } else {
                    setLeadSingle(routeDataItem);
                }

                // Reservable means the route id is in the fixed list; booked means it is among the
                // current booking ids. setResImage lets booked win when both hold.
                Boolean resAble = false;
                Boolean booking = false;
                for (int resId : resAbleRoutIds) {
                    if (routeDataItem.routeId == resId)
                        resAble = true;
                }
                for (int bookingId : bookingRoutList) {
                    if (routeDataItem.routeId == bookingId)
                        booking = true;
                }
                setResImage(booking, resAble);
            }

            /**
             * Shows only the group's id, name and expand button. English uses the English name and
             * destination fields, other languages the local ones.
             */
            private void setGroup(RouteDataItem dataItem) {
                gid.setVisibility(View.VISIBLE);
                gname.setVisibility(View.VISIBLE);
                gexpand.setVisibility(View.VISIBLE);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                star.setVisibility(View.GONE);
                text11.setVisibility(View.GONE);
                text22.setVisibility(View.GONE);
                if (WaitBusApplication.language.equals("en")) {
                    gid.setText(dataItem.nameEn);
                    gname.setText(dataItem.ddesEn);
                } else {
                    gid.setText(dataItem.gzName);
                    gname.setText(dataItem.ddes);
                }
            }

            /**
             * Shared by lead and sub rows: hides the group widgets and shows the star button with
             * the item's current favourite flag.
             */
            private void setSingle(RouteDataItem dataItem) {
                gid.setVisibility(View.GONE);
                gname.setVisibility(View.GONE);
                gexpand.setVisibility(View.GONE);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                star.setVisibility(View.VISIBLE);
                setStarImage(dataItem.star);  //呼叫setstarImage
            }

            /**
             * Lead rows use text1/text2. Both languages take text2's spoken description from the
             * local destination text with each dash replaced. The number colour is set only in the
             * local-language branch.
             */
            private void setLeadSingle(RouteDataItem dataItem) {
                setSingle(dataItem);
                text1.setVisibility(View.VISIBLE);
                text2.setVisibility(View.VISIBLE);
                text11.setVisibility(View.GONE);
                text22.setVisibility(View.GONE);
                if (WaitBusApplication.language.equals("en")) {
                    text1.setText(dataItem.nameEn);
                    text1.setContentDescription(dataItem.nameEn);
                    text2.setText(dataItem.ddesEn);
                    text2.setContentDescription(dataItem.ddes.replace("-", "往"));
                } else {
                    text1.setText(dataItem.gzName);
                    text1.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_ROUTE_NUMBER));
                    text1.setContentDescription(dataItem.gzName);
                    text2.setText(dataItem.ddes);
                    text2.setContentDescription(dataItem.ddes.replace("-", "往"));
                }
                text2.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_DES));
            }

            /**
             * Same as setLeadSingle, but fills text11/text22, so sub-routes under an expanded
             * group look different from lead rows.
             */
            private void setSubSingle(RouteDataItem dataItem) {
                setSingle(dataItem);
                text1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text11.setVisibility(View.VISIBLE);
                text22.setVisibility(View.VISIBLE);
                if (WaitBusApplication.language.equals("en")) {
                    text11.setText(dataItem.nameEn);
                    text11.setContentDescription(dataItem.nameEn);
                    text22.setText(dataItem.ddesEn);
                    text22.setContentDescription(dataItem.ddes.replace("-", "往"));
                } else {
                    text11.setText(dataItem.gzName);
                    text11.setContentDescription(dataItem.gzName);
                    text22.setText(dataItem.ddes);
                    text22.setContentDescription(dataItem.ddes.replace("-", "往"));
                }
                text22.setTextColor(ViewUtil.getColor(getActivity().getApplicationContext(), R.color.CELL_DES));
            }



            /**
             * Booked shows the solid icon with a cancel hint, and reservable but not booked shows
             * the hollow icon with a reserve hint. Otherwise INVISIBLE hides the button but keeps
             * its space, so row layouts stay aligned.
             */
            private void setResImage(boolean booking,boolean resAble) {
                String contentDescription = routeDataItem.gzName + "," + routeDataItem.ddes.replace("-", "往");
                if (booking) {
                    res.setVisibility(View.VISIBLE);
                    res.setImageDrawable(resmarkSolid);
                    contentDescription = contentDescription + "點擊取消預約";
                } else if (resAble) {
                    res.setVisibility(View.VISIBLE);
                    res.setImageDrawable(resmarkHollow);
                    contentDescription = contentDescription + "點擊加入可以預約";
                } else {
                    res.setVisibility(View.INVISIBLE);
                }
                res.setContentDescription(contentDescription);
            }

            /**
             * The spoken description is the route name and destination plus a hint matching the
             * action a tap would take.
             */
            private void setStarImage(boolean star) {
                String contentDescription = routeDataItem.gzName + "," + routeDataItem.ddes.replace("-", "往");
                if (star) {
                    this.star.setImageDrawable(bookmarkSolid);
                    contentDescription = contentDescription + "點擊取消最愛";
                } else {
                    this.star.setImageDrawable(bookmarkHollow);
                    contentDescription = contentDescription + "點擊加入最愛";
                }
                this.star.setContentDescription(contentDescription);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.star:
                        SQLiteDatabase db = getDb();
                        // Flips the flag in the item and saves it. starList is not reloaded, so in
                        // star mode an unstarred row stays listed until showStarList reads the
                        // database again.
                        routeDataItem.star = !routeDataItem.star;
                        routeDataItem.update(db);
                        setStarImage(routeDataItem.star);
                        break;

                    case R.id.btn_res:
                        // Booking is checked again at tap time against the fragment's current id
                        // list, not taken from the icon.
                        Boolean booking = false;
                        for (int bookingId : bookingRoutList) {
                            if (routeDataItem.routeId == bookingId)
                                booking = true;
                        }

                        if (booking) {
                            // A booked route opens the cancel dialog; this fragment is its
                            // listener, so completion comes back to onAlertDialogComplete.
                            ShowAlertDialogFragment(routeDataItem.routeId);
                        } else {
                            // The estimate screen gets the route name and id plus two labels: the
                            // routerSearch_go string followed by the destination, and the same
                            // prefix followed by the departure. English uses the English names.
                            Intent intent = new Intent(RouteSearchFragment_busReseravtion.this.getActivity().getApplicationContext(), RouteEstimateActivity_busReservation.class);

                            if (WaitBusApplication.language.equals("en")) {
                                intent.putExtra("routeName", routeDataItem.nameEn);
                                intent.putExtra("routeId", routeDataItem.routeId);
                                intent.putExtra("go", getString(R.string.routerSearch_go) + routeDataItem.destinationEn);
                                intent.putExtra("back", getString(R.string.routerSearch_go) + routeDataItem.departureEn);
                            } else {
                                intent.putExtra("routeName", routeDataItem.gzName);
                                intent.putExtra("routeId", routeDataItem.routeId);
                                intent.putExtra("go", getString(R.string.routerSearch_go) + routeDataItem.destination);
                                intent.putExtra("back", getString(R.string.routerSearch_go) + routeDataItem.departure);
                            }

                            startActivity(intent);

                        }
                        break;

                    case R.id.gexpand:
                        clickGroup();
                        break;

                    default:
                        // A tap elsewhere on the row expands a group. On any other route it opens
                        // the same estimate screen as the reservation button, whether or not the
                        // route is reservable.
                        if (routeDataItem.isGroup) {
                            clickGroup();
                        } else {
                            Intent intent = new Intent(RouteSearchFragment_busReseravtion.this.getActivity().getApplicationContext(), RouteEstimateActivity_busReservation.class);

                            if (WaitBusApplication.language.equals("en")) {
                                intent.putExtra("routeName", routeDataItem.nameEn);
                                intent.putExtra("routeId", routeDataItem.routeId);
                                intent.putExtra("go", getString(R.string.routerSearch_go) + routeDataItem.destinationEn);
                                intent.putExtra("back", getString(R.string.routerSearch_go) + routeDataItem.departureEn);
                            } else {
                                intent.putExtra("routeName", routeDataItem.gzName);
                                intent.putExtra("routeId", routeDataItem.routeId);
                                intent.putExtra("go", getString(R.string.routerSearch_go) + routeDataItem.destination);
                                intent.putExtra("back", getString(R.string.routerSearch_go) + routeDataItem.departure);
                            }

                            startActivity(intent);
                        }
                }


            }

            void clickGroup() {
                // selectedGroup is checked for null before unboxing; comparing it with the int
                // index compares values. Tapping the expanded group again collapses it.
                if (selectedGroup != null && selectedGroup == index) {
                    selectedGroup = null;
                    subList = null;
                } else {
                    selectedGroup = index;
                    // Expanding a different group replaces the previous subList, so at most one
                    // group is open at a time.
                    subList = RouteDataItem.searchSubRoutes(getDb(), routeDataItem.routeId);
                }
                adapter.notifyDataSetChanged();
            }


        }
    }

    public void refreshActionBarTitle() {
        refreshActionBarTitle(searchString);
    }

    /**
     * With no typed digits the title follows the mode (reservable, favourites, or general search);
     * otherwise the typed digits themselves are the title.
     */
    public void refreshActionBarTitle(String searchString) {
        if (searchString.equals("")) {
            if (state == State.res) {
                setActionBarTitle(R.string.action_bar_title_route_search_res);
            } else if (state == State.star) {
                setActionBarTitle("最愛路線");
            } else {
                setActionBarTitle(R.string.action_bar_title_route_search);
            }

        } else {
            setActionBarTitle(searchString);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so the inflated items replace any earlier ones; the adapter code depends
        // on the star item being at index 0 and the reservation item at index 1.
        menu.clear();
        this.menu = menu;
        inflater.inflate(R.menu.menu, this.menu);
        Macro.changeTintColor(menu.findItem(R.id.action_list_star), ViewUtil.getColor(getActivity().getApplicationContext(), R.color.NAVIGATIONBAR_TINT));

        // The adapter is built only here, because its mode switches set these menu icons. Each new
        // menu therefore brings a new adapter and the starting mode again.
        reloadDB();

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu item acts as a toggle. The accessibility label is updated afterwards with the
        // row count of the resulting mode.
        switch (item.getItemId()) {
            case R.id.action_list_star:
                showStarList();
                setupSearchRouteAccessibility(adapter, accessibilityLabel);
                return true;
            case R.id.action_list_res:
                showResList();
                setupSearchRouteAccessibility(adapter, accessibilityLabel);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * In reservable mode, tapping again leaves it for the full route list, an empty search in
     * filter mode. From any other mode it opens the reservable list. The title then follows the
     * new state.
     */
    private void showResList() {
        if (state == State.res) {
            adapter.setFilterListAsPlayList();
            adapter.refresh("");
        } else {
            adapter.setResListAsPlayList();
        }
        refreshActionBarTitle("");
    }

    /**
     * In star mode, tapping again shows the full route list. From any other mode the favourites
     * are re-read from the database first, so stars toggled since the last load appear.
     */
    private void showStarList() {
        if (state == State.star) {
            adapter.setFilterListAsPlayList();
            adapter.refresh("");
        } else {
            SQLiteDatabase db = getDb();
            adapter.starList = RouteDataItem.searchStar(db);
            adapter.setStarListAsPlayList();
            setActionBarTitle(R.string.action_bar_title_route_search);
        }
        refreshActionBarTitle("");
    }


    /**
     * Passes the route id to the dialog and makes this fragment its listener. The dialog is shown
     * on the hosting activity's support fragment manager.
     */
    private void ShowAlertDialogFragment(int id) {
        CancelAlertDialogFregment_fregment cancelDialog = new CancelAlertDialogFregment_fregment(id);
        cancelDialog.mListener = this;
        cancelDialog.show(getNav().getSupportFragmentManager(), "");
    }

    /**
     * Moves booked routes to the front, sorted among themselves; the rest keep their order. For
     * example, [A(92), B(212), C(74)] with 74 booked becomes [C, A, B].
     */
    private void sort_res() {
        ArrayList<RouteDataItem> removedArray = new ArrayList<>();

        for (RouteDataItem item : resAbleList) {
            if (bookingRoutList.contains(item.routeId)) {
                removedArray.add(item);
            }
        }
        for (RouteDataItem item : removedArray) {
            resAbleList.remove(item);
        }

        ArrayList<RouteDataItem> sortedArray = RouteDataItem.InnerRouteDataItem.sort(removedArray);
        ArrayList<RouteDataItem> newArr = new ArrayList<>();
        newArr.addAll(sortedArray);
        // Booked items go first, then the remaining reservable routes. The new list replaces the
        // field rather than editing the old one in place.
        newArr.addAll(resAbleList);
        resAbleList = newArr;

    }
}
