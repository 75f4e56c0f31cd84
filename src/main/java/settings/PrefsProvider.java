package settings;

import android.content.Context;

/** Holds the one settings store, which the app sets up when it starts. */
public class PrefsProvider {

    /**
     * Null until init runs; calling init again replaces the store.
     */
    private static PrefsStore store;

    public static void init(Context context) {
        // Keeps the application context, so this static field never holds an activity.
        store = new PrefsStore(context.getApplicationContext());
    }

    public static PrefsStore getStore() {
        return store;
    }
}
