/*
 * Hosts the details screen for one flight passed as JSON in the launching intent. onCreate sets up
 * the toolbar, adds the details fragment once, and subscribes a DownloadErrorListener to the app
 * model so download failures show a snackbar; onDestroy ends that subscription. Each resume starts
 * the flights poller, and ad results the fragment reports through PairCallback go to the
 * AdManager.
 */
package com.evvozo.taoyuanairport.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvozo.taoyuanairport.App;
import com.evvozo.taoyuanairport.BaseActivity;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.ads.AdManager;
import com.evvozo.taoyuanairport.flights.FlightsPoller;
import com.evvozo.taoyuanairport.model.Flight;
import com.evvozo.taoyuanairport.model.Subscription;

public final class FlightDetailsActivity extends BaseActivity implements FlightDetailsFragment.PairCallback {

    public static final Companion companion = new Companion();
    private Subscription subscription;
    private AdManager adManager;

    public static final class Companion {
        private Companion() {
        }

        public final Intent newIntent(Context context, Flight flight) {
            Intent intent = new Intent(context, FlightDetailsActivity.class);
            // The flight travels as its JSON text under EXTRA_FLIGHT; onCreate reads it back with
            // Flight.Companion.fromJson.
            intent.putExtra("EXTRA_FLIGHT", flight.toJson());
            return intent;
        }
    }

    @Override
    public void onResult(String banner, String link) {
        adManager.showAd(banner, link);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flight_details_activity);
        adManager = new AdManager(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Must follow setSupportActionBar, which installs the toolbar as the action bar this call
        // configures.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the tagged fragment, so the flight is
        // parsed and a fragment added only on first creation, and two copies never stack.
        if (getSupportFragmentManager().findFragmentByTag("details") == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Log.e("FlightDetailsActivity", "No extra flight is provided.");
                // Returning here skips the subscription below, which is why onDestroy checks it
                // for null.
                finish();
                return;
            }
            FlightDetailsFragment fragment = FlightDetailsFragment.Companion.newInstance(Flight.Companion.fromJson(extras.getString("EXTRA_FLIGHT")));
            getSupportFragmentManager().beginTransaction().add(R.id.details, fragment, "details").commit();
        }
        subscription = App.getModel().subscribe(Flight.Type.ANY, new DownloadErrorListener(this));
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so a start is requested again whenever the
        // screen comes back to the foreground.
        FlightsPoller.INSTANCE.start(this);
    }
}
