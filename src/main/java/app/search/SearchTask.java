/*
 * Searches the content database for the text off the UI thread and hands the results to the
 * fragment. run fills lists of column-to-value maps for live channels, movies, series and guide
 * programmes, each only when its flag is set. It then closes the database and posts show to the
 * main looper. show fills the fragment's result fields, builds one category row per non-empty kind
 * and swaps the adapters, so it runs on the UI thread only after every list is filled.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dmplay.player.R;

import java.util.ArrayList;
import java.util.HashMap;

import database.DbHelper;

/**
 * Searches the content database for the text on its own thread, then shows what it found in the
 * fragment on the UI thread.
 */
public class SearchTask implements Runnable {

    /**
     * Category ids placed on the rows that show builds, one for each of live channels, movies and
     * series.
     */
    public static final String LIVE_ID = "0000001";
    public static final String VOD_ID = "0000004";
    public static final String SERIES_ID = "0000005";

    private final SearchFragment fragment;
    private final Context context;
    private final boolean tv;
    private final String search;
    private final boolean vodseries;
    private final boolean epg;

    public SearchTask(SearchFragment fragment, boolean tv, String search, boolean vodseries, boolean epg) {
        this.fragment = fragment;
        // Keeps the application context so the background thread never needs the fragment's own;
        // requireContext throws unless the fragment is attached when the task is built.
        this.context = fragment.requireContext().getApplicationContext();
        this.tv = tv;
        this.search = search;
        this.vodseries = vodseries;
        this.epg = epg;
    }

    @Override
    public void run() {
        // Lists whose flag is off stay empty, so addCategory leaves their rows out.
        final ArrayList<HashMap<String, String>> live = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> vod = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> series = new ArrayList<HashMap<String, String>>();
        final ArrayList<HashMap<String, String>> guide = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = new DbHelper(context).getReadableDatabase();
        try {
            if (tv) {
                readByName(db, "live_streams", live);
            }
            if (vodseries) {
                readByName(db, "vod_streams", vod);
                readByName(db, "series", series);
            }
            if (epg) {
                // The inner join drops programmes whose channel has no live stream. pr_time turns
                // a start at 20:00:00 and a stop at 20:30:00 into "20:00 - 20:30".
                read(db, "SELECT e.title, e.description, e.start, e.stop, l.name, l.stream_icon, l.stream_id,"
                        + " strftime('%H:%M', e.start) || ' - ' || strftime('%H:%M', e.stop) AS pr_time"
                        + " FROM epg e JOIN live_streams l ON l.epg_channel_id = e.channel_id"
                        + " WHERE instr(lower(e.title), lower(?)) > 0 ORDER BY e.title, e.start", guide);
            }
        } finally {
            db.close();
        }
        // show touches views, so it is posted to the main looper instead of being called on this
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(live, vod, series, guide);
            }
        });
    }

    /** Reads the rows of the table whose name holds the search text, ignoring case, by name. */
    private void readByName(SQLiteDatabase db, String table, ArrayList<HashMap<String, String>> rows) {
        // instr on the lowered name and text is a case-blind substring test, and a NULL name never
        // matches. NOCASE ordering puts "news 24" before "World News".
        read(db, "SELECT * FROM " + table + " WHERE instr(lower(name), lower(?)) > 0 ORDER BY name COLLATE NOCASE", rows);
    }

    /** Adds a map of each row, column name to value, with "" for NULL. */
    private void read(SQLiteDatabase db, String sql, ArrayList<HashMap<String, String>> rows) {
        // Every query passed here has exactly one placeholder, and it is bound to the search text.
        Cursor cursor = db.rawQuery(sql, new String[]{search});
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
    }

    private void show(ArrayList<HashMap<String, String>> live, ArrayList<HashMap<String, String>> vod,
                      ArrayList<HashMap<String, String>> series, ArrayList<HashMap<String, String>> guide) {
        // The post may run after the fragment has been detached, and the results are then dropped.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.liveTvResults = live;
        fragment.vodResults = vod;
        fragment.seriesResults = series;
        fragment.epgResults = guide;
        // A fresh list on each run, so rows come in live, movies, series order, and only for kinds
        // that found something.
        fragment.categoryItems = new ArrayList<HashMap<String, String>>();
        addCategory(live, LIVE_ID, R.string.xc_live_tv);
        addCategory(vod, VOD_ID, R.string.xc_movies);
        addCategory(series, SERIES_ID, R.string.xc_series);
        fragment.mainRecycler.setAdapter(fragment.new CategoryListAdapter(fragment.categoryItems));
        if (epg) {
            fragment.listView.setAdapter(fragment.new ProgramListAdapter(fragment.requireContext(), guide));
            fragment.listView.setVisibility(View.VISIBLE);
        } else {
            fragment.listView.setVisibility(View.GONE);
        }
        fragment.searchHolder.setVisibility(View.GONE);
    }

    /**
     * A kind with no matches, such as live channels in a guide-only search, adds no row.
     */
    private void addCategory(ArrayList<HashMap<String, String>> found, String id, int name) {
        if (!found.isEmpty()) {
            HashMap<String, String> category = new HashMap<String, String>();
            category.put("category_id", id);
            category.put("category_name", context.getString(name));
            fragment.categoryItems.add(category);
        }
    }
}
