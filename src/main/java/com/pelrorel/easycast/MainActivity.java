package com.pelrorel.easycast;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.broadcast.ResultHandler;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hosts the navigation graph whose start screen is MainFragment, and starts the ads SDK once the
 * user's consent allows ads.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set once the ads SDK has started; until then BroadcastFragment.loadAd does nothing.
     */
    public static boolean isMobileAdsInitialize;
    /**
     * Guards the ads SDK start, so it runs once.
     */
    public final AtomicBoolean adStartedOnce = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else loads these, and the screens read them.
        RateTool.getInstance().load(this);
        AppSettings.getInstance().load(this);
        AppSession.getInstance().load(this);
        setContentView(R.layout.activity_main);

        GoogleMobileAdsConsentManager.getInstance(this).gatherConsent(this, new ResultHandler(1, this));
    }
}
