package com.nathnetwork.orplayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import settings.PrefsProvider;

public class Methods {

    /** A large or bigger screen counts as a tablet. */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits. LARGE and XLARGE are both above NORMAL, so >= counts
        // both.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Takes no context, so it reads the UI mode from the system configuration. */
    public static boolean isTv() {
        // System resources hold the device configuration, not any override an app context may
        // carry.
        int mode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return mode == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Off when unset. Needs PrefsProvider.init to have run, since the store is null before that.
     */
    public static boolean isEpgCacheEnabled() {
        return PrefsProvider.getStore().getBoolean("ORT_EPG_CACHE", false);
    }
}
