/*
 * Wraps one private SharedPreferences file named by Config.BUNDLE_ID. Reads and writes go straight
 * to that file by key.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.nathnetwork.orplayer.util.Config;

/** The app's settings, kept in the shared preferences file named after the package id. */
public class PrefsStore {

    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the in-memory value changes at once, so an
        // immediate getString already sees it.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
