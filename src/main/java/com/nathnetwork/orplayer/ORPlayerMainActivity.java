package com.nathnetwork.orplayer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.search.SearchFragment;
import settings.PrefsProvider;

/** The launcher activity: it sets up the settings store and shows the search screen. */
public class ORPlayerMainActivity extends FragmentActivity {

    /** False while a row of results scrolls, true again once it settles. */
    public static boolean scrollEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything calls PrefsProvider.getStore, which returns null until then.
        PrefsProvider.init(getApplicationContext());
        // On recreation the fragment manager restores the search fragment itself; adding one here
        // would stack a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchFragment())
                    .commit();
        }
    }
}
