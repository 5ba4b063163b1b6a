package com.pelrorel.easycast;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts the navigation graph whose start screen is MainFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing else loads these, and the screens read them.
        RateTool.getInstance().load(this);
        AppSettings.getInstance().load(this);
        AppSession.getInstance().load(this);
        setContentView(R.layout.activity_main);
    }
}
