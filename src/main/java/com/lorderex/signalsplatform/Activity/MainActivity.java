/*
 * Hosts the app's main screen: a three-page ViewPager (pairs, signals, market review) linked to a
 * TabLayout, a navigation drawer, and a timeframe spinner in the action bar. On creation it raises
 * the market-update flag, applies default preferences on a fresh start, starts a background
 * download that fills the shared signals cache, and then builds the UI. Choosing a drawer item
 * that opens another screen only sets a pending flag. The real launch happens in the drawer's
 * onDrawerClosed callback, so the drawer finishes closing first. State shared with the tab
 * fragments lives in the InAppProperties singleton: require*Update flags mark a tab's data for
 * reloading, and default_tab_preference and default_timeframe choose the starting page and the
 * spinner value.
 */
package com.lorderex.signalsplatform.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crash.FirebaseCrash;
import com.lorderex.signalsplatform.Code.Adapters.ViewPagerAdapter;
import com.lorderex.signalsplatform.Code.CacheManagers.MarketCacheManager;
import com.lorderex.signalsplatform.Code.CacheManagers.SignalsCacheManager;
import com.lorderex.signalsplatform.Code.ContentManager;
import com.lorderex.signalsplatform.Code.Fragments.MarketTabFragment;
import com.lorderex.signalsplatform.Code.Fragments.PairsTabFragment;
import com.lorderex.signalsplatform.Code.Fragments.SignalsTabFragment;
import com.lorderex.signalsplatform.Code.HttpManager;
import com.lorderex.signalsplatform.Code.InAppProperties;
import com.lorderex.signalsplatform.Code.Objects.GetUrlDataObject;
import com.lorderex.signalsplatform.Code.PreferencesManager;
import com.lorderex.signalsplatform.R;

import java.util.Arrays;

/**
 * Receives drawer item taps because installUI registers this activity as the NavigationView's item
 * listener.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private NavigationView navigationView;

    /**
     * Pending drawer actions. onNavigationItemSelected sets one of these flags, and onDrawerClosed
     * reads it and clears it before acting, so each tap causes at most one launch.
     */
    private boolean initOpenDemo = false;
    private boolean initOpenRegister = false;
    private boolean initOpenSettingsActivity = false;
    private boolean initOpenInfoActivity = false;
    private boolean initOpenHelpActivity = false;
    private boolean initOpenFilterActivity = false;

    private ViewPagerAdapter viewPagerAdapter;

    private Spinner spinner;
    private ViewPager viewPager;
    /**
     * Page titles in pager order (0 pairs, 1 signals, 2 market review). installUI fills the array
     * before setupViewPager reads indices 0 to 2, so the two must keep the same order.
     */
    public String[] TabTitles;

    /**
     * Index of the selected page, updated by onPageSelected. Both onCreateOptionsMenu and the
     * idle-scroll handler read it to show the spinner only on page 0.
     */
    private int currentTab;

    //////ANALYTICS
    private static int REQUEST_INVITE;
    GoogleAnalytics googleAnalytics;
    Tracker ga_tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Set on every creation, including recreation after a configuration change, before any tab
        // fragment is built.
        InAppProperties.getInstance().requireMarketUpdate = true;

        // setTheme must run before setContentView, because views inflated earlier would keep the
        // previous theme.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setTheme(R.style.AppTheme_NoActionBar);
        setContentView(R.layout.activity_main);

        startGoogleAnalytics();

        // savedInstanceState is null only on a fresh start, so defaults are written once per
        // launch and not again on each rotation.
        if(savedInstanceState == null){
            PreferencesManager preferencesManager = new PreferencesManager(this);
            preferencesManager.setDefaults();
        }

        InAppProperties.getInstance();

        // Starts the download before the UI is built so the fetch overlaps with layout inflation;
        // the work runs on its own thread and does not block onCreate.
        downloadSignals();

        installUI();
    }

    /**
     * On API 21 and later, setStatusBarColor only takes effect when
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flag is added first.
     */
    private void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Does nothing at all when no active network is reported: no thread starts, LoadingSignals is
     * not touched, and the cache keeps whatever it held. The thread is not tied to the activity's
     * lifecycle and writes to the shared singletons from off the main thread.
     */
    private void downloadSignals() {
        if (haveNetworkConnection(this)) {
            Thread signalsThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The flag is raised inside the thread, so for a short time after start() it
                    // still reads false.
                    InAppProperties.getInstance().LoadingSignals= true;

                    SignalsCacheManager signalsCacheManager = SignalsCacheManager.getInstance();

                    HttpManager httpManager = new HttpManager();
                    // A blocking network call, which is why it runs here: Android throws
                    // NetworkOnMainThreadException for network access on the main thread.
                    GetUrlDataObject urlDataObject = httpManager.getSignalsHtml();

                    // The cache is written only after a successful fetch and parse. LoadingSignals
                    // is cleared either way, so the screens' own loads need not wait for it.
                    if (urlDataObject.condition) {
                        ContentManager cm = new ContentManager();
                        // Stores the parsed list under the key "SignalsCache". The application
                        // context is passed because it outlives this activity while the thread may
                        // still be running.
                        signalsCacheManager.put("SignalsCache", cm.parseSignalsListByXml(urlDataObject.data, getApplicationContext()));
                    }
                    InAppProperties.getInstance().LoadingSignals= false;
                }
            });
            signalsThread.start();
        }
    }

    //Определяем доступность сетевого подключения
    private boolean haveNetworkConnection(Context context) {
        // Only checks that an active network exists, not that it is connected or can reach the
        // server, so a later request can still fail.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    protected void installUI() {

        // Resolved from string resources here, not in a field initializer, because getString needs
        // the activity's resources, which are ready only once onCreate is running.
        TabTitles = new String[] {
                getString(R.string.d_menu_pairs),
                getString(R.string.d_menu_signals),
                getString(R.string.d_menu_market_review)
        };

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getApplicationContext().getString(R.string.app_name));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The overridden onDrawerClosed performs every deferred drawer action. Each flag is
        // checked in turn and cleared before its launch.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {

                // Network is checked again at close time, not at tap time. With no network a toast
                // is shown and no browser is opened.
                if (initOpenRegister) {
                    initOpenRegister = false;
                    if (haveNetworkConnection(MainActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://broker.example/register/"));
                        startActivity(intent);
                    } else
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(R.string.connection_error),
                                Toast.LENGTH_SHORT
                        ).show();
                }

                // Same pattern as register: opens the demo page in a browser only when a network
                // is present, otherwise shows the connection error toast.
                if (initOpenDemo) {
                    initOpenDemo = false;
                    if (haveNetworkConnection(MainActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://broker.example/cabinet/demo-high-low/?try-demo=1&utm_source=app&utm_campaign=android&utm_term=pocketsignals"));
                        startActivity(intent);
                    } else
                        Toast.makeText(
                                MainActivity.this,
                                getResources().getString(R.string.connection_error),
                                Toast.LENGTH_SHORT
                        ).show();
                }

                // Settings and info both open FragmentManagerActivity, and the "mode" extra tells
                // it which content to show.
                if (initOpenSettingsActivity) {
                    initOpenSettingsActivity= false;
                    Intent intent = new Intent(MainActivity.this, FragmentManagerActivity.class);
                    intent.putExtra("mode","settings");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }

                if (initOpenInfoActivity) {
                    initOpenInfoActivity= false;
                    Intent intent = new Intent(MainActivity.this, FragmentManagerActivity.class);
                    intent.putExtra("mode","info");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                if (initOpenHelpActivity) {
                    initOpenHelpActivity= false;
                    Intent intent = new Intent(MainActivity.this, HelpActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                }
                if (initOpenFilterActivity) {
                    initOpenFilterActivity= false;
                    // The filter screen opens only once the signals cache is ready. If it is not,
                    // the tap is dropped silently, and the flag is already cleared, so it will not
                    // fire on the next close.
                    if (SignalsCacheManager.getInstance().cacheIsReady()) {
                        Intent intent = new Intent(MainActivity.this, FilterActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    }
                }

                //флаги в меню сбрасываются когда closed
                Menu menu_checked = navigationView.getMenu();
                // Clears the checked state of each top-level drawer item, so no item stays
                // highlighted when the drawer opens again.
                for (int i = 0, count = menu_checked.size(); i < count; i++)  menu_checked.getItem(i).setChecked(false);

                // Calls super after the custom work so the toggle still updates its icon and state
                // for the closed drawer.
                super.onDrawerClosed(view);
            }
        };

        drawer.addDrawerListener(toggle);
        // Aligns the toolbar's hamburger icon with the drawer's current open or closed state; it
        // must run after the toggle is attached.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu m = navigationView.getMenu();
        // Each section header gets a span covering its full title so DrawerTitleStyle applies.
        // findItem returns null if the menu lacks one of these ids, which would crash here, so the
        // menu resource must define all three.
        MenuItem drawerTitle = m.findItem(R.id.drawer_title_1);
        SpannableString spanString = new SpannableString(drawerTitle.getTitle());
        spanString.setSpan(new TextAppearanceSpan(this, R.style.DrawerTitleStyle), 0, spanString.length(), 0);
        drawerTitle.setTitle(spanString);

        MenuItem drawerTitle2 = m.findItem(R.id.drawer_title_2);
        SpannableString spanString2 = new SpannableString(drawerTitle2.getTitle());
        spanString2.setSpan(new TextAppearanceSpan(this, R.style.DrawerTitleStyle), 0, spanString2.length(), 0);
        drawerTitle2.setTitle(spanString2);

        MenuItem drawerTitle3 = m.findItem(R.id.drawer_title_3);
        SpannableString spanString3 = new SpannableString(drawerTitle3.getTitle());
        spanString3.setSpan(new TextAppearanceSpan(this, R.style.DrawerTitleStyle), 0, spanString3.length(), 0);
        drawerTitle3.setTitle(spanString3);

        MenuItem nav_analytics_link = navigationView.getMenu().findItem(R.id.nav_analytics_link);
        // Replaces the title given in the menu resource with a string resource at runtime.
        nav_analytics_link.setTitle(R.string.d_menu_company_app);

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        InAppProperties inAppProperties = InAppProperties.getInstance();
        // An empty preference means page 0. Otherwise the string is parsed as a page index, for
        // example "2" opens market review. A non-numeric value throws NumberFormatException, and
        // ViewPager clamps an out-of-range index to 0..2.
        if(!inAppProperties.default_tab_preference.equals("")){
            viewPager.setCurrentItem(Integer.parseInt(inAppProperties.default_tab_preference));
        }else{
            viewPager.setCurrentItem(0);
        }

        // With three pages, a limit of 2 keeps every page alive from any position, so all three
        // fragments stay created and can be found by tag in updateAllFragments.
        viewPager.setOffscreenPageLimit(2);
        // Read before the page listener is attached, because onPageSelected does not fire for the
        // initial setCurrentItem above.
        currentTab = viewPager.getCurrentItem();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Spinner visibility changes only once scrolling settles, not while swiping.
                // spinner stays null until onCreateOptionsMenu has run, hence the null check.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    if (spinner != null) {
                        if (currentTab == 0) {
                            spinner.setVisibility(View.VISIBLE);
                        } else {
                            spinner.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Links tabs and pages so selecting either one moves the other.
        tabLayout.setupWithViewPager(viewPager);

        clickOnTabListener(tabLayout);

        tabLayout.setTabTextColors(
                ContextCompat.getColor(getApplicationContext(), R.color.colorDarkGray),
                ContextCompat.getColor(getApplicationContext(), R.color.colorTopBar)
        );

        tabLayout.setSelectedTabIndicatorColor(
                ContextCompat.getColor(getApplicationContext(),R.color.colorTopBar)
        );
    }

    /**
     * Looks up fragments under the tag "android:switcher:<viewpager id>:<position>", the form
     * FragmentPagerAdapter gives the fragments it adds. After recreation the FragmentManager has
     * restored those fragments, so they are reused instead of being shadowed by new instances. A
     * new fragment is created only when no tagged one exists.
     */
    protected void setupViewPager(ViewPager viewPager) {

        Fragment frag0 = ( getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":0") != null) ? getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":0") : new PairsTabFragment();
        Fragment frag1 = ( getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":1") != null) ? getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":1") : new SignalsTabFragment();
        Fragment frag2 = ( getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":2") != null) ? getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":2") : new MarketTabFragment();

        // The addFragment order sets page positions 0, 1 and 2, which must match the tag indices
        // above and the TabTitles order.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
                viewPagerAdapter.addFragment(frag0, this.TabTitles[0]);
                viewPagerAdapter.addFragment(frag1, this.TabTitles[1]);
                viewPagerAdapter.addFragment(frag2, this.TabTitles[2]);

        viewPager.setAdapter(viewPagerAdapter);
    }

    /**
     * Only reselection does anything: tapping the already selected pairs tab scrolls its list back
     * to the top. Reselecting the other tabs is ignored.
     */
    protected void clickOnTabListener(final TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0 ) {
                    //scroll to top
                    RecyclerView pairsRecyclerView = findViewById(R.id.pairsRecyclerView);
                    if (pairsRecyclerView != null) {
                        pairsRecyclerView.scrollToPosition(0);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back press handling, in order: close an open drawer; otherwise, if the signals page was
        // reached from pairs (openedSignalsFromPairs is set elsewhere), return to pairs and clear
        // the flag; otherwise ask for confirmation before exiting.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if(viewPager.getCurrentItem() == 1 && InAppProperties.getInstance().openedSignalsFromPairs){//signals from pairs
            InAppProperties.getInstance().openedSignalsFromPairs = false;
            viewPager.setCurrentItem(0, true);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setMessage(this.getString(R.string.want_to_exit));
            builder.setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The cache singletons can outlive this activity within the process,
                            // so both are emptied before exit. The next onCreate then downloads
                            // signals again.
                            SignalsCacheManager.getInstance().clear();
                            MarketCacheManager.getInstance().clear();

                            // Finishes this activity and every activity below it in the task that
                            // shares its affinity, not just this screen.
                            finishAffinity();
                        }
                    }
            );
            builder.setNegativeButton(R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The spinner is the action view of the menu item, so the menu resource must declare a
        // Spinner action view for this cast to work. Assigning it here lets the page listener's
        // null check pass from now on.
        spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.spinner));

        // The menu can be created after the pager has settled, so visibility is set from
        // currentTab here instead of waiting for the next scroll.
        if (currentTab == 0) spinner.setVisibility(View.VISIBLE);
        else spinner.setVisibility(View.GONE);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this,
                R.array.spinnerTimeframes,
                R.layout.spinner_timeframes_title
        );
        adapter.setDropDownViewResource(R.layout.spinner_item_timeframes);
        spinner.setAdapter(adapter);

        // Selects the saved timeframe by its index in the resource array. For example, if the
        // saved value is the array's third entry, index 2 is selected.
        spinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.spinnerTimeframes)).indexOf(InAppProperties.getInstance().default_timeframe));
        spinner.getBackground().setColorFilter(
                ContextCompat.getColor(getApplicationContext(), R.color.colorTopBar),
                PorterDuff.Mode.SRC_ATOP
        );

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String[] timeframes = getResources().getStringArray(R.array.spinnerTimeframes);
                // The spinner also reports its initial setSelection as a selection. Because that
                // value equals the saved default, this check turns it into a no-op, and only a
                // real change is saved.
                if(!timeframes[position].equals(InAppProperties.getInstance().default_timeframe)) {
                    PreferencesManager preferencesManager = new PreferencesManager(getApplicationContext());
                    preferencesManager.setString("default_timeframe", timeframes[position]);
                    preferencesManager.commitAll();

                    InAppProperties.getInstance().requirePairsUpdate = true;
                    // Page 0 is the pairs fragment because of the addFragment order. Its onResume
                    // is re-run directly with requirePairsUpdate raised, so whatever it does with
                    // that flag happens now rather than on the next lifecycle resume.
                    viewPagerAdapter.getItem(0).onResume();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.spinner) {
            // Consumes clicks on the spinner item so the superclass does not handle them.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page items switch tabs at once. Items that open other screens only set a pending flag
     * handled in onDrawerClosed. Companion-app items and the day/night toggle act immediately. The
     * drawer is closed in every case, and returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_register) {
            initOpenRegister = true;
        } else if (id == R.id.nav_web_trader) {
            initOpenDemo = true;
        } else if (id == R.id.nav_pairs) {
            viewPager.setCurrentItem(0, true);
        } else if (id == R.id.nav_signals) {
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.nav_market_review) {
            viewPager.setCurrentItem(2, true);
        } else if (id == R.id.nav_help) {
            initOpenHelpActivity = true;
        } else if (id == R.id.nav_filter) {
            initOpenFilterActivity = true;
        } else if (id == R.id.nav_settings) {
            initOpenSettingsActivity = true;
        } else if (id == R.id.nav_info) {
            initOpenInfoActivity = true;
        } else if (id == R.id.nav_analytics_link) {

            String analyticsPackage = "com.lorderex.analyticsplatform";
            String analyticsUrl = "https://play.google.com/store/apps/details?id=com.lorderex.analyticsplatform&referrer=utm_source%3Dpocketsignals%26utm_medium%3Dcrosspromo";
            try {
                // getLaunchIntentForPackage returns null when the app is not installed, and then
                // its store listing is opened instead. Any exception from starting either
                // activity, such as no handler for the view intent, is logged and reported through
                // Firebase crash reporting rather than crashing the screen.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(analyticsPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(analyticsUrl)));
                }

            } catch (Exception e) {
                FirebaseCrash.logcat(Log.ERROR, "sideMenuStartAnalytics", e.getMessage());
                FirebaseCrash.report(e);
            }

        } else if (id == R.id.nav_trading_platform_link) {

            String tradingPlatformPackage = "com.lorderex.broker";
            String tradingPlatformUrl = "https://play.google.com/store/apps/details?id=com.lorderex.analyticsplatform&referrer=utm_source%3Dpocketsignals%26utm_medium%3Dcrosspromo";
            try {
                // Same install-or-store fallback as above: launch the installed app if found,
                // otherwise open the listing URL, and report any exception.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(tradingPlatformPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tradingPlatformUrl)));
                }
            } catch (Exception e) {
                FirebaseCrash.logcat(Log.ERROR, "sideMenuStartTradingPlatform", e.getMessage());
                FirebaseCrash.report(e);
            }

        } else if (id == R.id.nav_day_night) {

            // Flips the shared flag, saves it under "night_mode" with applyAll, then refreshes
            // each tab so the fragments can redraw for the new mode.
            InAppProperties.getInstance().nightMode = !InAppProperties.getInstance().nightMode;

            PreferencesManager pm = new PreferencesManager(this);
            pm.setBoolean("night_mode", InAppProperties.getInstance().nightMode);
            pm.applyAll();

            updateAllFragments();

        } else if (id == R.id.nav_strategies_link) {

            String strategiesPackage = "com.lorderex.strategiesplatform";
            String strategiesUrl = "https://play.google.com/store/apps/details?id=com.lorderex.strategiesplatform&referrer=utm_source%3Dpocketsignals%26utm_medium%3Dcrosspromo";
            try {
                // Same install-or-store fallback for the strategies app, with failures reported
                // under their own log tag.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(strategiesPackage);
                if (launchIntent != null) {
                    startActivity(launchIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strategiesUrl)));
                }
            } catch (Exception e) {
                FirebaseCrash.logcat(Log.ERROR, "sideMenuStartStrategies", e.getMessage());
                FirebaseCrash.report(e);
            }

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * For each page, if its fragment already exists under its pager tag it is asked to reload now.
     * If not, the matching require*Update flag in InAppProperties is raised instead, so the reload
     * is not lost.
     */
    private void updateAllFragments(){

        PairsTabFragment pairsFragment = (PairsTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":0");
        if(pairsFragment != null) {
            pairsFragment.requestPairs(false, true, false,  24);
        }else{
            InAppProperties.getInstance().requirePairsUpdate = true;
        }

        SignalsTabFragment signalsFragment = (SignalsTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":1");
        if(signalsFragment != null) {
            signalsFragment.requestSignals(false);
        }else{
            InAppProperties.getInstance().requireSignalsUpdate = true;
        }

        MarketTabFragment marketFragment = (MarketTabFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.viewpager+":2");
        if(marketFragment != null) {
            marketFragment.requestMarket(false, false);
        }else{
            InAppProperties.getInstance().requireMarketUpdate = true;
        }
    }

    protected void setMenuCounter(@IdRes int itemId, String count) {
        // The item must have an action view containing counter_item; otherwise getActionView or
        // findViewById returns null and this line throws.
        TextView view = navigationView.getMenu().findItem(itemId).getActionView().findViewById(R.id.counter_item);
        view.setText(count);
    }

    /////////////////////////////////// ANALYTICS SETTINGS /////////////////////////////////////////

    protected void startGoogleAnalytics() {
    }

}
