package com.nathnetwork.orplayer;

import android.app.Activity;

/** Entry point of a screen from the rest of the app, which a search result opens with its extras. */
public class SeriesActivity extends Activity {
}
