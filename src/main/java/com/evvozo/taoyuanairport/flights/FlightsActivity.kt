/*
 * Main screen: a three-page pager of departure, arrival and alarm lists, with tabs, a navigation
 * drawer, a refresh button and ads. onCreate builds the pager before restoreTab and
 * handleSearchIntent, because both read viewPager and pagerAdapter. The adapter records each
 * page's live fragment in PageInfo, so search and the drawer's cargo/passenger switch reach the
 * fragments actually on screen. License changes show or hide the banner and the side ad fragment,
 * and a successful ad-free purchase recreates the activity. Polling restarts in onCreate and
 * starts again on each onStart, and the model subscription made in onCreate is dropped in
 * onDestroy.
 */
package com.evvozo.taoyuanairport.flights

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.evvozo.taoyuanairport.App
import com.evvozo.taoyuanairport.AppPreferences
import com.evvozo.taoyuanairport.BaseActivity
import com.evvozo.taoyuanairport.R
import com.evvozo.taoyuanairport.ads.AdFragment
import com.evvozo.taoyuanairport.ads.AdManager
import com.evvozo.taoyuanairport.about.AboutActivity
import com.evvozo.taoyuanairport.about.AppRater
import com.evvozo.taoyuanairport.details.FlightDetailsFragment
import com.evvozo.taoyuanairport.licensing.AdFreeLicense
import com.evvozo.taoyuanairport.licensing.AdFreePurchaseActivity
import com.evvozo.taoyuanairport.model.Flight
import com.evvozo.taoyuanairport.model.Subscription
import com.evvozo.taoyuanairport.settings.SettingsActivity

import java.io.File

class FlightsActivity : BaseActivity(),
    AdFreeLicense.LicenseListener,
    FlightDetailsFragment.PairCallback,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned in setupPager. It must run before any code that reads the adapter, or the lateinit
     * access throws.
     */
    lateinit var pagerAdapter: FlightPagerAdapter
    private lateinit var viewPager: ViewPager
    private var adManager: AdManager? = null
    private var flightSubscription: Subscription? = null

    /**
     * Request code 1001 matches the startActivityForResult call for nav_upgrade. Recreating
     * rebuilds the layout, so the ad views match the new license state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001: ad-free purchase request
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            recreate()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * An open drawer takes the back press. The activity only finishes when the drawer is already
     * closed.
     */
    override fun onBackPressed() {
        val drawer = this.findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.flights_activity)

        adManager = AdManager(this)

        // This must come before restoreTab and handleSearchIntent, which set and read viewPager.
        setupPager()

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolBar)

        val fab = findViewById<FloatingActionButton>(R.id.fab)
        fab.setOnClickListener(RefreshClickListener(this))

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolBar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        // The toggle, as the drawer listener, keeps the toolbar icon in step with the drawer.
        // syncState sets the icon for the drawer's current state.
        drawer.setDrawerListener(toggle)
        toggle.syncState()

        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        restoreTab(savedInstanceState)

        handleSearchIntent(intent)

        installResponseCache()

        AppRater.onAppLaunch(this)

        FlightNotification.createChannel(this)

        val license = AdFreeLicense.getInstance(this)
        license.addListener(this)

        // Setup ads
        onLicenseChanged(license)

        // Cancels any pending poll alarm and schedules an immediate one. onStart then calls start,
        // which skips because that alarm is pending.
        FlightsPoller.restart(this)

        // The handle is kept so that onDestroy can unsubscribe the snackbar listener.
        flightSubscription = App.getModel().subscribe(Flight.Type.ANY, FlightsSnackbarListener(this))
    }

    override fun onDestroy() {
        // Both registrations are removed so that the model and the license no longer call back
        // into this destroyed activity.
        flightSubscription?.unsubscribe()
        AdFreeLicense.getInstance(this).removeListener(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleSearchIntent(intent)
    }

    /**
     * Only the home item is consumed, and it does nothing else. Every other item returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            return true
        }

        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back under the same "tab" key by restoreTab.
        outState.putInt("tab", viewPager.currentItem)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        FlightsPoller.start(this)
    }

    /**
     * When the layout has no adview, neither the banner nor the details pane is touched.
     */
    override fun onLicenseChanged(license: AdFreeLicense) {
        val adView = findViewById<View>(R.id.adview)
        if (adView != null) {
            adView.visibility = if (license.isAdFree) View.GONE else View.VISIBLE
            updateDetails(license)
        }
    }

    /**
     * Saved state takes priority. Without it, the preference "departure" selects page 0, and any
     * other value, including null, selects page 1 (arrival). The alarm page is never the initial
     * tab.
     */
    private fun restoreTab(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            viewPager.currentItem = savedInstanceState.getInt("tab", 0)
        } else {
            val initialTab = AppPreferences.getInitialTab(this)
            if ("departure" == initialTab) {
                viewPager.currentItem = 0
            } else {
                viewPager.currentItem = 1
            }
        }
    }

    /**
     * A missing or hidden details container counts as portrait, and any fragment there is removed.
     * Otherwise an AdFragment is added only when the user is not ad-free and the slot is empty, so
     * repeated calls never stack fragments.
     */
    private fun updateDetails(license: AdFreeLicense) {
        val detailsLayout = findViewById<View>(R.id.details)
        val portrait = detailsLayout == null || detailsLayout.visibility != View.VISIBLE

        val adFragment = supportFragmentManager.findFragmentById(R.id.details)
        if (portrait) {
            if (adFragment != null) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(adFragment)
                transaction.commit()
            }
        } else {
            if (!license.isAdFree && adFragment == null) {
                val newAdFragment = AdFragment()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.details, newAdFragment)
                transaction.commit()
            }
        }
    }

    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            if (query != null) {
                Log.d(TAG, "Search $query")
                // The Alarm tab has no list to filter.
                currentFlightList?.setFilter(query)
            } else {
                Log.e(TAG, "Unexpected NULL search!")
            }
        }
    }

    private fun setupPager() {
        val fragmentManager = supportFragmentManager
        pagerAdapter = FlightPagerAdapter(fragmentManager)
        viewPager = findViewById(R.id.pager)
        viewPager.adapter = pagerAdapter
        viewPager.pageMargin = resources.getDimensionPixelSize(R.dimen.page_margin_width)
        viewPager.addOnPageChangeListener(PageChangeListener(this))

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)
        // Icons are set after setupWithViewPager, because that call creates the tabs from the
        // adapter's titles. getTabAt can still return null, hence the safe call.
        for (i in 0 until pagerAdapter.count) {
            val tab = tabLayout.getTabAt(i)
            tab?.setIcon(pagerAdapter.getIconRes(i))
        }
    }

    /**
     * HttpResponseCache is looked up and installed by reflection, and any failure is only logged.
     * The cache is 10 × 1024 × 1024 = 10,485,760 bytes, in an "http" folder under the app cache
     * directory. The static install(File, long) method is invoked with a null receiver, and
     * javaPrimitiveType matches its primitive long parameter.
     */
    private fun installResponseCache() {
        try {
            val cacheDir = File(cacheDir, "http")
            val httpCacheSize = (10 * 1024 * 1024).toLong()
            val httpResponseCacheClass = Class.forName("android.net.http.HttpResponseCache")
            val method = httpResponseCacheClass.getMethod("install", File::class.java, Long::class.javaPrimitiveType)
            method.invoke(null, cacheDir, httpCacheSize)
        } catch (e: Exception) {
            Log.d(TAG, "HTTP response cache is unavailable.")
        }

    }

    /**
     * Goes through getItem, which returns the recorded fragment for the current page. The safe
     * cast gives null on the alarm page.
     */
    private val currentFlightList: FlightListFragment?
        get() = pagerAdapter.getItem(viewPager.currentItem) as? FlightListFragment

    /**
     * Callback from the details fragment. The banner and link are passed to the ad manager created
     * in onCreate.
     */
    override fun onResult(banner: String, link: String) {
        adManager?.showAd(banner, link)
    }

    /**
     * Cargo and passenger apply only to list fragments that already exist, since flightLists skips
     * pages whose fragment is not yet set. Every branch, including unknown ids, closes the drawer
     * and reports the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_cargo -> {
                for (fragment in pagerAdapter.flightLists) {
                    fragment.switchKind(Flight.Kind.CARGO)
                }
            }

            R.id.nav_passenger -> {
                for (fragment in pagerAdapter.flightLists) {
                    fragment.switchKind(Flight.Kind.PASSENGER)
                }
            }

            R.id.nav_settings -> {
                val settingsIntent = Intent(this, SettingsActivity::class.java)
                startActivity(settingsIntent)
            }

            R.id.nav_upgrade -> {
                val adfreeIntent = Intent(this, AdFreePurchaseActivity::class.java)
                startActivityForResult(adfreeIntent, 1001)
            }

            R.id.nav_about -> {
                val aboutIntent = Intent(this, AboutActivity::class.java)
                startActivity(aboutIntent)
            }

            else -> {
            }
        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Type, title and icon are fixed. fragment starts null and is filled by getItem or
     * instantiateItem.
     */
    private class PageInfo(val type: Flight.Type, val titleRes: Int, val iconRes: Int) {
        var fragment: Fragment? = null
    }

    inner class FlightPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Array order sets the positions: 0 departure, 1 arrival, 2 alarm, which is what
         * restoreTab's constants rely on. Flight.Type.INVALID marks the alarm page for getItem.
         */
        private val pages = arrayOf(
            PageInfo(
                Flight.Type.PASSENGER_DEPARTURE,
                R.string.departure,
                R.drawable.ic_flight_takeoff_black_48dp
            ),

            PageInfo(
                Flight.Type.PASSENGER_ARRIVAL,
                R.string.arrival,
                R.drawable.ic_flight_land_black_48dp
            ),

            PageInfo(
                Flight.Type.INVALID,
                R.string.alarm,
                R.drawable.ic_alarm_black_48dp
            )
        )

        override fun getCount(): Int {
            return pages.size
        }

        fun getIconRes(position: Int): Int {
            return pages[position].iconRes
        }

        /**
         * Collects the recorded fragments that are FlightListFragment. Pages with a null fragment
         * and the alarm page are left out, so the list may hold zero, one or two entries.
         */
        val flightLists: List<FlightListFragment>
            get() {
                val temp = arrayListOf<PageInfo>()
                for (pageInfo in pages) {
                    if (pageInfo.fragment is FlightListFragment) {
                        temp.add(pageInfo)
                    }
                }
                val result = arrayListOf<FlightListFragment>()
                for (pageInfo in temp) {
                    result.add(pageInfo.fragment as FlightListFragment)
                }
                return result
            }

        override fun getPageTitle(position: Int): CharSequence {
            return getString(pages[position].titleRes)
        }

        /**
         * The fragment is cached because currentFlightList calls this directly, not only the
         * pager. Without the cache, each search would build a new fragment that is never shown.
         */
        override fun getItem(position: Int): Fragment {
            val pageInfo = pages[position]
            val existingFragment = pageInfo.fragment
            if (existingFragment != null) {
                return existingFragment
            }

            val fragment = if (pageInfo.type == Flight.Type.INVALID) {
                AlarmListFragment.create()
            } else {
                FlightListFragment.newInstance(pageInfo.type)
            }

            pageInfo.fragment = fragment
            return fragment
        }

        /**
         * After a recreate the pager finds the restored fragments by their tags without getItem,
         * so each page records the fragment that the pager really shows.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            pages[position].fragment = fragment
            return fragment
        }
    }

    companion object {
        private const val TAG = "FlightsActivity"
    }
}
