package com.evvozo.taoyuanairport;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity whose layouts set their own Toolbar.
 */
public class BaseActivity extends AppCompatActivity {
}
