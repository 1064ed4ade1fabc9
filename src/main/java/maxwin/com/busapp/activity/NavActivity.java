/*
 * Runs the app's drawer-driven main screen and swaps pages between two containers: fragment1 holds
 * route search pages and fragment2 holds every other page, and only one of the two frames is
 * visible at a time. Drawer clicks, widget intents and Back all go through showFragment(int),
 * which maps an item id to a lazily created page, a toolbar title and action bar visibility. The
 * page shown in fragment2 is kept in currentFragment, and onBackPressed compares it with the
 * cached main page to choose between going back to it and leaving. onCreate sets up the toolbar,
 * drawer and main page before it handles any widget intent, then asks for location permission and
 * starts GPS through the application object, which onResume refreshes again.
 */
package maxwin.com.busapp.activity;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.maxwin.itravel_pd.R;

import maxwin.com.busapp.WaitBusApplication;
import maxwin.com.busapp.activity.neareststop.NearestStopFragment;
import maxwin.com.busapp.activity.neareststop.NearestStopFragment_v2;
import maxwin.com.busapp.activity.routeestimate.RouteEstimateActivity;
import maxwin.com.busapp.activity.routesearch.RouteSearchFragment;
import maxwin.com.busapp.activity.setting.SettingFragment;
import maxwin.com.busapp.activity.usefulstop.UsefulStopFragment;
import maxwin.com.busapp.util.Macro;
import maxwin.com.busapp.util.ViewUtil;

import drateza.com.busapp.activity.DirectionFragment;
import drateza.com.busapp.activity.notification.NotificationFragment;

/**
 * Registered in onCreate as its own back stack listener; page swaps add no back stack entries, so
 * the listener only logs the count.
 */
public class NavActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Each page field below is filled by its lazy getter on first use, and the same instance is
     * returned on every later visit for the life of the activity.
     */
    private MainPageFragment mainPageFragment;
    private NearestStopFragment nearestStopFragment;
    private NearestStopFragment_v2 nearestStopFragment_v2;
    private declarationFragment declarationFragment;
    private UsefulStopFragment usefulStopFragment;

    private DirectionFragment directionFragment;
    private NotificationFragment notificationFragment;
    private SettingFragment settingFragment;
    private PriceInquiryFragment priceInquiryFragment;
    private FriendlyRouteSearchFragment friendlyRouteSearchFragment;

    private NewsFragment newsFragment;
    private iBusTouristGuideFragment ibusTouristGuideFragment;
    private feedBack feedBackFragment;
    private relatedLinksFragment relatedLinksFragment;
    private RouteSearchFragment routeSearchFragment;
    private RouteSearchFragment_busReseravtion routeSearchFragment_res;
    private NewsFragment_cy newsFragment_cy;
    private Toast toast;
    private final String TAG = "NavActivity";
    /**
     * Text view inside the toolbar layout that shows the page title; the setters blank the action
     * bar's own title so that only this view shows text.
     */
    TextView  title;



    /**
     * onBackPressed relies on this returning the same instance that showFragment stored in
     * currentFragment, so the cache must not be reset while the activity lives.
     */
    MainPageFragment lazyMainPageFragment() {
        if (mainPageFragment == null) {
            mainPageFragment = new MainPageFragment();
        }
        return mainPageFragment;
    }
    /**
     * Like every lazy getter here, this creates the fragment on the first call and returns the
     * cached object after that, which keeps fragment identity stable for currentFragment
     * comparisons.
     */
    private NearestStopFragment lazyNearestStopFragment() {
        if (nearestStopFragment == null) {
            nearestStopFragment = new NearestStopFragment();
        }
        return nearestStopFragment;
    }    private NearestStopFragment_v2 lazyNearestStopFragment_v2() {
        if (nearestStopFragment_v2 == null) {
            nearestStopFragment_v2 = new NearestStopFragment_v2();
        }
        return nearestStopFragment_v2;
    }

    private UsefulStopFragment lazyUsefulStopFragment() {
        if (usefulStopFragment == null) {
            usefulStopFragment = new UsefulStopFragment();
        }
        return usefulStopFragment;
    }
    private DirectionFragment lazyDirectionFragment() {
        if (directionFragment == null) {
            directionFragment = new DirectionFragment();
        }
        return directionFragment;
    }
    private NotificationFragment lazyNotificationFragment() {
        if (notificationFragment == null) {
            notificationFragment = new NotificationFragment();
        }
        return notificationFragment;
    }
    private SettingFragment lazySettingFragment() {
        if (settingFragment == null) {
            settingFragment = new SettingFragment();
        }
        return settingFragment;
    }
    private PriceInquiryFragment lazyPriceInquiryFragment() {
        if (priceInquiryFragment == null) {
            priceInquiryFragment = new PriceInquiryFragment();
        }
        return priceInquiryFragment;
    }
    private FriendlyRouteSearchFragment lazyfriendlyRouteSearchFragment() {
        if (friendlyRouteSearchFragment == null) {
            friendlyRouteSearchFragment = new FriendlyRouteSearchFragment();
        }
        return friendlyRouteSearchFragment;
    }
    private NewsFragment lazyNewsFragmentFragment() {
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
        }
        return newsFragment;
    }
    private NewsFragment_cy lazyNewsCyFragmentFragment() {
        if (newsFragment_cy == null) {
            newsFragment_cy = new NewsFragment_cy();
        }
        return newsFragment_cy;
    }
    private iBusTouristGuideFragment lazyibusTouristGuideFragment() {
        if (ibusTouristGuideFragment == null) {
            ibusTouristGuideFragment = new iBusTouristGuideFragment();
        }
        return ibusTouristGuideFragment;
    }
    private feedBack lazyfeedBackFragment() {
        if (feedBackFragment == null) {
            feedBackFragment = new feedBack();
        }
        return feedBackFragment;
    }
    private relatedLinksFragment lazyrelatedLinksFragment() {
        if (relatedLinksFragment == null) {
            relatedLinksFragment = new relatedLinksFragment();
        }
        return relatedLinksFragment;
    }
    private  maxwin.com.busapp.activity.declarationFragment lazydeclarationFragment() {
        if (declarationFragment == null) {
            declarationFragment = new declarationFragment();
        }
        return declarationFragment;
    }

    /**
     * Assigned in initialNavigation; showFragment(int) and onOptionsItemSelected both dereference
     * it, so neither may run before initialNavigation.
     */
    public DrawerLayout mDrawerLayout;

    public static final int BLE_STATE=0;
    /**
     * Page currently in fragment2, or null before the first showFragment call and after a route
     * search page has replaced it; onBackPressed handles null the same as any page other than the
     * main page.
     */
    @Nullable
    private Fragment currentFragment;
    /**
     * fragment1 holds route search pages and fragment2 all other pages; each show method makes one
     * frame visible and hides the other.
     */
    FrameLayout frameLayout1, frameLayout2;

    /**
     * Tag under which the route search fragment built by showRouteSearchFragment_res is registered
     * in fragment1.
     */
    public static String RouteSearchRes="RouteSearchRes";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_activity);

        frameLayout1 =findViewById(R.id.fragment1);
        frameLayout2 =findViewById(R.id.fragment2);
        title = (TextView) findViewById(R.id.title);//抓出ACtionBar的title
        // The order matters: the toolbar has to become the support action bar before the drawer
        // and the first page are set up, because titles and visibility go through
        // getSupportActionBar(), and the drawer has to exist before widgetIntentProcess can call
        // showFragment(int).
        initialToolBarAndActionBar();
        initialNavigation();
        initialFirstFragment();
        getFragmentManager().addOnBackStackChangedListener(this);
        ((WaitBusApplication)getApplication()).refreshLanguage();


        // 預先準備 MaxwinPlaceAutocompleteAdapter
        WaitBusApplication.preperForMaxwinPlaceAutocompleteAdapter();

        // Handles a launch from a home-screen widget; it runs after the main page is committed, so
        // a requested page replaces the main page.
        widgetIntentProcess(getIntent());

        // The permission request is asynchronous, so the GPS setup below runs at once, and it runs
        // again from onRequestPermissionsResult once both permissions are granted.
        runtime_permissions();

        // 初始化 GPS
        setGPS_FusedLocation();
    }




    /**
     * Sets up the application's GPS state with this activity and then asks for a fresh position;
     * called from onCreate and again after permission is granted.
     */
    private void setGPS_FusedLocation() {
        // 初始化 GPS 並更新位置
        ((WaitBusApplication)getApplication()).GpsIni(this);

        ((WaitBusApplication) getApplication()).updateGPS(this);
    }



    @Override
    protected void onResume() {
        // Asks the application for a fresh position each time the activity comes back to the
        // foreground.
        super.onResume();

        ((WaitBusApplication)getApplication()).updateGPS(this);
    }

    /**
     * With no widget flag extra this returns at once, so ordinary launches and NFC intents pass
     * through unchanged; "usefulstop" opens the saved stops page in place, and "routeEstimate"
     * forwards the route extras to a new RouteEstimateActivity.
     */
    private void widgetIntentProcess(Intent intent){
        String widget=intent.getStringExtra("widget_intent_flag");
        if(widget==null)
            return;

        Intent i;
        switch (widget){
            case "usefulstop":
                Log.d("usefulstop","usefulstop");
                showFragment(R.id.nav_useful_stop);
                break;
            case "routeEstimate":
                Log.d("routeEstimate","routeEstimate");
                i = new Intent(this, RouteEstimateActivity.class);
                Log.d("routeEstimate",intent.getIntExtra("routeId",0)+"SELECTED_PAGE:"+intent.getStringExtra("selectedPage")+" SELECTED_ITEM:"+intent.getStringExtra("selectedItem"));
                i.putExtra("routeName", intent.getStringExtra("routeName"));
                // Missing int extras (routeId, selectedPage, selectedItem) are forwarded as 0, and
                // missing string extras as null.
                i.putExtra("routeId", intent.getIntExtra("routeId",0));
                i.putExtra("go", intent.getStringExtra("go"));
                i.putExtra("back", intent.getStringExtra("back"));

                i.putExtra("selectedPage", intent.getIntExtra("selectedPage",0));
                i.putExtra("selectedItem", intent.getIntExtra("selectedItem",0));
                startActivity(i);
                break;
            default:break;
        }
    }




    /**
     * Any page other than the main page sends Back to the main page, and so does a route search
     * page, which leaves currentFragment null; only from the main page does the default handling
     * run. Because pages add no back stack entries, that default handling finishes the activity.
     * Example: main page, then settings, then Back shows the main page, and a second Back leaves.
     */
    @Override
    public void onBackPressed() {
        if(currentFragment==null){
            showFragment(R.id.nav_main_page);
        }
        else if (currentFragment == null || !currentFragment.equals(lazyMainPageFragment()))
        {
            showFragment(R.id.nav_main_page);
        }

        else
            super.onBackPressed();
    }
    @Override
    public void onBackStackChanged() {
        Log.d("NavActivity,Count", String.valueOf(getFragmentManager().getBackStackEntryCount()));
    }
    /**
     * 初始化抽屜設置
     */
    private void initialNavigation() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own colours instead of the navigation
        // view's tint.
        navigationView.setItemIconTintList(null);
        if (navigationView != null) {
            ViewUtil.Gradient.MENU(navigationView);
            // Sends item clicks to showFragment and closes the keyboard when the drawer opens.
            setupDrawerContent(navigationView);
        }
    }

    /**
     * 初始化申請初始Fragment
     */
    private void initialFirstFragment() {
        // 設置MainPage為第一頁
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment2, lazyMainPageFragment(), "MainPage")
                .commit();
        // The title is set directly because this path skips showFragment. currentFragment
        // therefore stays null, so the first Back press re-shows the main page through
        // showFragment, and only a second Back press reaches the default handling.
        setActionBarTitle(R.string.action_bar_title_main_page);


        // The main page lives in fragment2, so that frame is shown and the route search frame is
        // hidden.
        frameLayout1.setVisibility(View.GONE);
        frameLayout2.setVisibility(View.VISIBLE);

    }





    /**
     * Hides the soft keyboard for the view that has focus and does nothing when no view has focus;
     * called when the drawer opens and before any options item is handled.
     */
    public void closeKeyboard(){
        //hide keyboard
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.d("CloseKey",view.toString());
        }
    }
    /**
     * 選單，Item點擊結果轉換為相對應的Fragment
     */
    public boolean showFragment(int sId) {


        // Maps a drawer item id to its page. Every page except the main page shows the action bar.
        // nav_schedule and nav_usage only show the action bar and change no page, and an unknown
        // id changes nothing. In every case the drawers are closed and true is returned, which
        // NavigationView takes as the item being selected.
        switch (sId) {
            case R.id.nav_schedule:
                showActionBar(true);
                break;
            case R.id.nav_usage:
                showActionBar(true);
                break;
            case R.id.nav_direction:
                Log.d("NavActivity", "direction");
                showActionBar(true);
                showFragment(lazyDirectionFragment(), "Direction", R.string.action_bar_title_direction);
                // Runs after showFragment has executed the transaction, so the cached fragment is
                // already attached when text left from a previous visit is cleared.
                lazyDirectionFragment().clearDirectionText();
                break;
            case R.id.nav_notification:
                Log.d("NavActivity", "notification");
                showActionBar(true);

                showFragment(lazyNotificationFragment(), "Notification", R.string.action_bar_title_arrival_notify);
                break;
            case R.id.nav_setting:
                Log.d("NavActivity", "setting");
                showActionBar(true);
                showFragment(lazySettingFragment(), "Setting", R.string.action_bar_title_setting);
                break;
            case R.id.nav_price_inquiry:
                showActionBar(true);

                showFragment(lazyPriceInquiryFragment(), "PriceInquiry", R.string.action_bar_title_price_inquiry);
                break;
            case R.id.nav_nearest_stop:
                Log.d("NavActivity", "near");
                showActionBar(true);
                showFragment(lazyNearestStopFragment(), "Nearest", R.string.action_bar_title_nearest_stop);
                break;
            case R.id.nav_useful_stop:
                Log.d("NavActivity", "useful");
                showActionBar(true);
                showFragment(lazyUsefulStopFragment(), "Useful", R.string.action_bar_title_useful_stop);
                break;

            case R.id.nav_route_search:
                showActionBar(true);
                Log.d("NavActivity", "route");
                // Both route search items use the same fragment class; the flag is passed to its
                // constructor as isbusReservation, and a new instance is built on each selection.
                showRouteSearchFragment_res(false);
                break;


            case R.id.nav_route_search_res:
                showActionBar(true);
                Log.d("NavActivity", "nav_route_search_res");

                showRouteSearchFragment_res(true);
                break;

            case R.id.nav_friendly_version:
                showActionBar(true);
                showFragment(lazyfriendlyRouteSearchFragment(), "FriendlyRouteSearch", R.string.action_bar_title_friendly_version);
                break;
            case R.id.nav_news:
                showActionBar(true);
                showFragment(lazyNewsFragmentFragment(), "NewsFragment", R.string.action_bar_title_news);
                break;
            case R.id.guides_creen:
                // The guide screen is a separate activity, so the action bar, the current page and
                // currentFragment stay as they were.
                Intent intent=new Intent();
                intent.setClass(this.getApplication(),GuideScreenActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_iBusTouristGuide:
                showActionBar(true);
                showFragment(lazyibusTouristGuideFragment(), "iBusTouristGuide", R.string.action_bar_title_iBusTouristGuide);
                break;
            case R.id.nav_related_links:
                showActionBar(true);
                showFragment(lazyrelatedLinksFragment(), "related_links", R.string.action_bar_title_nav_related_links);
                break;
            case R.id.nav_feedback:
                showActionBar(true);
                showFragment(lazyfeedBackFragment(), "feedback", R.string.action_bar_title_nav_feedback);
                break;
            case R.id.declaration:
                showActionBar(true);
                showFragment(lazydeclarationFragment(), "declaration", R.string.action_bar_title_nav_declartion);
                break;


            // The main page is the only page shown with the action bar hidden.
            case R.id.nav_main_page:
                showActionBar(false);
                showActionBar(false);
                showFragment(lazyMainPageFragment(), "MainPage", R.string.action_bar_title_main_page);
                break;
            default:
                break;
        }


        // Runs even for items that start another activity, so the drawer is already shut when the
        // user comes back.
        mDrawerLayout.closeDrawers();
        return true;
    }

    /**
     * 選單，Item點擊結果轉換為相對應的Fragment
     */
    public boolean showFragment(MenuItem menuItem) {
        // Adapter that the NavigationView listener calls; it routes through the id-based overload.
        return showFragment(menuItem.getItemId());
    }


    /**
     * Shows the plain route search page in fragment1 and reuses the instance registered under
     * RouteSearch if there is one. It removes the page in fragment2, so only the search page stays
     * attached. The title is set only when the fragment is created, and after that the fragment
     * refreshes the title itself.
     */
    private void showRouteSearchFragment() {

        currentShowTag = RouteSearch;
        setHomeAsUpIndicator(IndicatorStatus.MenuIcon);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // 找track
        if (fm.findFragmentByTag(RouteSearch) != null) {
            // Reuse depends on the routeSearchFragment field still pointing at the tagged
            // instance; the field is assigned only in the else branch below.
            transaction.show(routeSearchFragment);
        } else {
            routeSearchFragment = new RouteSearchFragment();
            transaction.replace(R.id.fragment1, routeSearchFragment, RouteSearch);
            setActionBarTitle(R.string.action_bar_title_route_search);
        }

        // Removing the fragment2 page and clearing currentFragment is what makes Back from here
        // return to the main page.
        if (currentFragment != null) {
            transaction.remove(currentFragment);
            currentFragment=null;
        }

        transaction.commit();
        // Executing the commit at once means refreshActionBarTitle below runs on a fragment that
        // has already been added.
        fm.executePendingTransactions();

        frameLayout1.setVisibility(View.VISIBLE);
        frameLayout2.setVisibility(View.GONE);
        routeSearchFragment.refreshActionBarTitle();
    }
    /**
     * Always builds a fresh fragment with the given flag, and the replace drops any earlier one in
     * fragment1, so switching between the two drawer items never reuses the other mode's instance.
     */
    private void showRouteSearchFragment_res( boolean isbusReservation) {

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        routeSearchFragment_res = new RouteSearchFragment_busReseravtion(isbusReservation);
        transaction.replace(R.id.fragment1, routeSearchFragment_res, RouteSearchRes);
            // Set before the commit; the fragment's own refreshActionBarTitle runs afterwards and
            // may replace this title.
            setActionBarTitle(R.string.action_bar_title_route_search_res);
        if (currentFragment != null) {
            transaction.remove(currentFragment);
            currentFragment=null;
        }

        transaction.commit();
        fm.executePendingTransactions();

        frameLayout1.setVisibility(View.VISIBLE);
        frameLayout2.setVisibility(View.GONE);
        routeSearchFragment_res.refreshActionBarTitle();
    }

    /**
     * A fragment already registered under tag is reused. Pages are swapped without back stack
     * entries, so Back on the main page leaves the app. A route search left in fragment1 is
     * hidden, so its options menu and title give way to the page shown.
     */
    void showFragment(Fragment fragment, String tag, int actionBarTitleRes) {
        // 記綠 current show tag
        currentShowTag = tag;

        // 設定 Home 為 menu icon
        setHomeAsUpIndicator(IndicatorStatus.MenuIcon);

        // 開始
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        if(routeSearchFragment != null)
            transaction.hide(routeSearchFragment);
        if(routeSearchFragment_res != null)
            transaction.hide(routeSearchFragment_res);
        // 找track
        Fragment taggedFragment = fm.findFragmentByTag(tag);
        if (taggedFragment != null) {
            transaction.replace(R.id.fragment2, taggedFragment, tag);
        } else {
            transaction.replace(R.id.fragment2, fragment, tag);
        }

        transaction.commit();
        // Executing the transaction at once lets callers act on the attached fragment as soon as
        // this returns, as the direction case does when it clears its text.
        fm.executePendingTransactions();

        // Records the passed instance, not taggedFragment. The lazy getters keep these the same
        // object, which onBackPressed relies on when it compares against lazyMainPageFragment().
        this.currentFragment = fragment;

        // The reverse of what the route search methods do, so only the frame that holds the page
        // just shown is visible.
        frameLayout1.setVisibility(View.GONE);
        frameLayout2.setVisibility(View.VISIBLE);
        Log.d("setActionBarTitle","titleRes:"+getResources().getString(actionBarTitleRes));
        setActionBarTitle(actionBarTitleRes);
    }

    /**
     * Tag for the plain route search fragment; currentShowTag records the tag of the page last
     * chosen through showFragment or showRouteSearchFragment.
     */
    String RouteSearch="RouteSearch";
    String currentShowTag = "";

    /**
     * Does nothing when no support action bar has been set, for example when the layout has no
     * toolbar.
     */
    protected void setActionBarBG(int color) {
        final ActionBar actionBar = getSupportActionBar();

        if(actionBar == null)
            return;

        actionBar.setBackgroundDrawable(new ColorDrawable(color));
    }

    private void initialToolBarAndActionBar() {
        //initialization toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null)
        {
            // The title text and background first take the tint colour. After setSupportActionBar
            // the background is set again, so the final background is NAVIGATIONBAR_BACKGROUND.
            toolbar.setTitleTextColor(ViewUtil.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT));
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplicationContext(),R.color.NAVIGATIONBAR_TINT));
            setSupportActionBar(toolbar);
            toolbar.setBackgroundColor(ViewUtil.getColor(getApplication(),R.color.NAVIGATIONBAR_BACKGROUND));
        }

        // 設定 Home 為 menu icon
        setHomeAsUpIndicator(IndicatorStatus.MenuIcon);
        // Starts hidden because the first page is the main page, which is shown without an action
        // bar.
        showActionBar(false);
    }

    /**
     * Chooses the menu or back drawable, tints it with the toolbar tint colour and shows it as the
     * Home button; this class only ever passes MenuIcon. Pressing the button reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setHomeAsUpIndicator(IndicatorStatus status) {
        Drawable drawable = null;

        switch (status){
            case MenuIcon:
                drawable = Macro.getImage(getApplicationContext(), R.drawable.ic_menu);
                break;
            case BackIcon:
                drawable = Macro.getImage(getApplicationContext(), R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                break;
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        {
            Macro.changeTintColor(drawable, ViewUtil.getColor(getApplicationContext(), R.color.NAVIGATIONBAR_TINT));
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    enum IndicatorStatus{
        MenuIcon, BackIcon
    }

    /**
     * Does nothing when there is no support action bar; otherwise true shows the action bar and
     * false hides it.
     */
    void showActionBar(Boolean action) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (action)
                actionBar.show();
            else
                actionBar.hide();
        }
    }

    /**
     * Since only the menu icon is set here, Home always opens the drawer, and other items fall
     * through to the default handling. The keyboard is hidden first for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeKeyboard();
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupDrawerContent(NavigationView navigationView) {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the keyboard so that a search field's keyboard does not stay over the open
                // drawer.
                closeKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Every drawer selection goes through showFragment(int), whose true result marks the item
        // as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                return showFragment(menuItem);
            }
        });
    }


    /**
     * Blanks the action bar's own title and writes the text into the custom title view, so the
     * text shows only once; with no action bar neither title changes.
     */
    public void setActionBarTitle(String title){
        Log.d("setActionBarTitle","title:"+title);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("");
            this.title.setText(title);
        }
    }

    /**
     * Same as the String version, except that the string resource is resolved first; an unknown id
     * makes getString throw.
     */
    public void setActionBarTitle(int resource_string_id){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle("");
            title.setText(this.getResources().getString(resource_string_id));
        }
    }

    /**
     * Intents sent to the running activity are checked for both an NFC tag and a widget flag.
     * setIntent is not called, so getIntent() still returns the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        handleIntent(intent);

        widgetIntentProcess(intent);
    }

    /**
     * Discovery of an NDEF tag opens a fixed web page in an external viewer; any other action is
     * ignored.
     */
    void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://citybus.taichung.gov.tw/iTravel/")));

        }
    }
    /**
     * Requests both location permissions together if either one is missing, and the answer arrives
     * later in onRequestPermissionsResult. Returns true whether or not a request was made.
     */
    private boolean runtime_permissions() {
        Log.d("NavActivity","runtime_permissions");
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSIONS_REQUEST_LOCATION);
            return true;
        }
        return true;
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("NavActivity","onRequestPermissionsResult  requestCode"+requestCode);
        switch (requestCode){
            case PERMISSIONS_REQUEST_LOCATION: {
                // Both entries must be granted, in the order requested (fine, then coarse). A
                // denial, or an empty result from a cancelled dialog, asks again only after an
                // earlier refusal that did not say "don't ask again" (the system's rationale case).
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1]== PackageManager.PERMISSION_GRANTED) {
                    // permission granted and now can proceed
                    Log.d("NavActivity","onRequestPermissionsResult aa");


                    // Repeats the GPS setup now that permission exists, because the first run in
                    // onCreate may have happened before the user answered.
                    setGPS_FusedLocation();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 未取得權限，再次請求
                    Log.d("NavActivity","onRequestPermissionsResult bb");
                    // After "don't ask again" the system would refuse at once, so asking then
                    // would only loop.
                    runtime_permissions();

                }
            }
        }
    }




}
