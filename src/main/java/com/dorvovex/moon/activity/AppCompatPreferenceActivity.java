package com.dorvovex.moon.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the settings screen. It is an AppCompatActivity, so that a subclass can host a
 * PreferenceFragmentCompat through getSupportFragmentManager().
 */
public class AppCompatPreferenceActivity extends AppCompatActivity {
}
