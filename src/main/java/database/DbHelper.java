/*
 * Creates the content tables the first time the database is opened. SearchTask reads them by name,
 * joining epg to live_streams on the channel id. Every column is TEXT, so values come back as
 * strings.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's content database: the provider's channels, movies and series, and its guide. */
public class DbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "content.db";
    public static final int DATABASE_VERSION = 1;

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // epg_channel_id is the key that guide rows in epg match through channel_id.
        db.execSQL("CREATE TABLE live_streams (stream_id TEXT, name TEXT, stream_icon TEXT,"
                + " direct_source TEXT, epg_channel_id TEXT)");
        db.execSQL("CREATE TABLE vod_streams (stream_id TEXT, name TEXT, stream_icon TEXT,"
                + " direct_source TEXT, container_extension TEXT)");
        // The search shows these columns as they are, and a column left unset reads as "" there.
        db.execSQL("CREATE TABLE series (series_id TEXT, name TEXT, cover TEXT, plot TEXT, cast TEXT,"
                + " director TEXT, genre TEXT, releaseDate TEXT, rating TEXT, backdrop_path TEXT,"
                + " episode_run_time TEXT)");
        db.execSQL("CREATE TABLE epg (channel_id TEXT, title TEXT, description TEXT, start TEXT, stop TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
