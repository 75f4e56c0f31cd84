/*
 * Drives the search screen under Robolectric, from launching ORPlayerMainActivity to the intents
 * that result cards start. Helpers seed the content database, store encrypted profile settings,
 * run a search to completion and find cards in the result rows. Each test seeds data and settings
 * before or after start as its case needs, and then searches. The search helper polls the main
 * looper until the background task's posted show hides the form, so later assertions see the
 * finished results.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dmplay.player.R;
import com.nathnetwork.orplayer.MovieInfoActivity;
import com.nathnetwork.orplayer.ORPlayerMainActivity;
import com.nathnetwork.orplayer.PlayStreamEPGActivity;
import com.nathnetwork.orplayer.SeriesActivity;
import com.nathnetwork.orplayer.encryption.Encrypt;
import com.nathnetwork.orplayer.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import database.DbHelper;
import settings.PrefsProvider;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ORPlayerMainActivity activity;
    private SearchFragment fragment;

    private void start() {
        // setup takes the activity through creation and resume, so the fragment added in onCreate
        // already has its views.
        ActivityController<ORPlayerMainActivity> controller = Robolectric.buildActivity(ORPlayerMainActivity.class).setup();
        activity = controller.get();
        fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Arguments come in column, value pairs, and any column left out is stored as NULL.
     */
    private void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // Opening a helper creates the tables on first use, and closing it after each insert
        // leaves the file free for the search thread.
        DbHelper helper = new DbHelper(app);
        helper.getWritableDatabase().insert(table, null, values);
        helper.close();
    }

    /**
     * Same transformation and key as Encrypt.decrypt, with NO_WRAP so the stored text has no line
     * breaks.
     */
    private static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(Encrypt.TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Encrypt.KEY, "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Stores the profile the way the app reads it, encrypted, so the URL-building tests decrypt
     * real values.
     */
    private void saveProfile() throws Exception {
        PrefsProvider.getStore().putString("ORT_PROFILE_SERVER", encrypt("http://tv.example:8080"));
        PrefsProvider.getStore().putString("ORT_PROFILE_USERNAME", encrypt("ann lee"));
        PrefsProvider.getStore().putString("ORT_PROFILE_PASSWORD", encrypt("p@ss/1"));
    }

    /**
     * Names mix case so "news" matches in every table, while "Cartoons" and "Comedy Night" never
     * match it.
     */
    private void fillContent() {
        insert("live_streams", "stream_id", "11", "name", "World News", "stream_icon", "", "direct_source", "", "epg_channel_id", "wn");
        insert("live_streams", "stream_id", "12", "name", "Cartoons", "stream_icon", "", "direct_source", "", "epg_channel_id", "ct");
        // No stream_icon, so it is NULL, and a direct source that playback must use as is.
        insert("live_streams", "stream_id", "13", "name", "news 24", "direct_source", "http://direct/live24", "epg_channel_id", "n24");
        insert("vod_streams", "stream_id", "21", "name", "The News Room", "stream_icon", "", "direct_source", "", "container_extension", "mkv");
        // The icon has an empty host and port and a space, which the poster test relies on.
        insert("vod_streams", "stream_id", "22", "name", "Bad News Bears", "stream_icon", "http://:/img/bad bears.jpg", "direct_source", "http://direct/bears.mp4", "container_extension", "mp4");
        insert("vod_streams", "stream_id", "23", "name", "Comedy Night", "stream_icon", "", "direct_source", "", "container_extension", "mkv");
        insert("series", "series_id", "31", "name", "Newsroom", "cover", "http://img/c.jpg", "genre", "Drama", "releaseDate", "2012-06-24", "rating", "8.6", "episode_run_time", "55");
        insert("epg", "channel_id", "wn", "title", "Evening News", "description", "The day's stories.", "start", "2026-12-12 20:00:00", "stop", "2026-12-12 20:30:00");
        insert("epg", "channel_id", "ct", "title", "Cartoon Hour", "description", "Toons.", "start", "2026-12-12 08:00:00", "stop", "2026-12-12 09:00:00");
    }

    /** Types the text, clicks the button, waits for the search thread and runs what it posted. */
    private void search(String text, View button) throws InterruptedException {
        fragment.searchEdit.setText(text);
        button.performClick();
        // The progress view shows right after the click, before the background search finishes.
        assertEquals(View.VISIBLE, fragment.progressLayout.getVisibility());
        // Waits at most 500 rounds of 10 ms, running posted main-looper tasks until show hides the
        // form.
        for (int i = 0; i < 500 && fragment.searchHolder.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Runs tasks due within a further 100 ms of looper time so the rows and cards exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The card at the given position of the result row at the given position. */
    private View card(int row, int position) {
        // Goes from the row view holder in the main list to its inner list of cards.
        RecyclerView items = ((SearchFragment.CategoryViewHolder) fragment.mainRecycler.findViewHolderForAdapterPosition(row)).itemsRecycler;
        return items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardview_vod);
    }

    private static TextView title(View card) {
        return card.findViewById(R.id.txt_movie_name);
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so successive calls give successive launches.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsSearchFormWithProgressHidden() {
        start();
        assertEquals(View.VISIBLE, fragment.searchView.getVisibility());
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());
        // The guide button shows when ORT_EPG_CACHE is left at its default of false.
        assertEquals(View.VISIBLE, fragment.epgButton.getVisibility());
        System.out.println("ORPlayerMainActivity started: search form shown, progress hidden, guide search "
                + (fragment.epgButton.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    @Test
    public void guideSearchIsHiddenWhenCacheIsOnAndCachedGuideUnusable() {
        // commit writes at once, before start, so the fragment already sees the cache turned on.
        app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit().putBoolean("ORT_EPG_CACHE", true).commit();
        start();
        View root = fragment.getView();
        assertEquals(View.GONE, fragment.epgButton.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.txt_search_title).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.txt_search_desc).getVisibility());
    }

    @Test
    public void emptyQueryFlagsTheFieldAndStartsNothing() {
        start();
        fragment.searchTvVodSeriesButton.performClick();
        fragment.epgButton.performClick();
        // Both buttons reject an empty field, set its error text and never show the progress view.
        assertEquals(app.getString(R.string.xc_search_empty), fragment.searchEdit.getError().toString());
        assertEquals(View.VISIBLE, fragment.searchView.getVisibility());
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());
    }

    @Test
    public void searchShowsARowOfCardsForEachKindFound() throws Exception {
        fillContent();
        start();
        search("NEWS", fragment.searchTvVodSeriesButton);
        assertEquals(View.GONE, fragment.searchHolder.getVisibility());
        assertEquals(View.GONE, fragment.listView.getVisibility());
        // All three kinds match "NEWS" regardless of case, so the three rows come in live, movies,
        // series order.
        assertEquals("0000001", fragment.categoryItems.get(0).get("category_id"));
        assertEquals("0000004", fragment.categoryItems.get(1).get("category_id"));
        assertEquals("0000005", fragment.categoryItems.get(2).get("category_id"));
        // NOCASE ordering places "news 24" before "World News".
        assertEquals("news 24", fragment.liveTvResults.get(0).get("name"));
        assertEquals("World News", fragment.liveTvResults.get(1).get("name"));
        // Only these two movie names contain "news", and they come sorted by name.
        assertEquals(Arrays.asList("Bad News Bears", "The News Room"),
                Arrays.asList(fragment.vodResults.get(0).get("name"), fragment.vodResults.get(1).get("name")));
        // The series row was inserted without a plot, so the NULL reads as "".
        assertEquals("", fragment.seriesResults.get(0).get("plot"));

        View live = card(0, 0);
        // Live cards are square at cardWidth, while movie cards below use cardWidth by cardHeight.
        assertEquals(fragment.cardWidth, live.getLayoutParams().width);
        assertEquals(fragment.cardWidth, live.getLayoutParams().height);
        View movie = card(1, 0);
        assertEquals(fragment.cardWidth, movie.getLayoutParams().width);
        assertEquals(fragment.cardHeight, movie.getLayoutParams().height);
        assertEquals(View.GONE, title(movie).getVisibility());
        // A movie card's title stays hidden until the card gains focus.
        movie.getOnFocusChangeListener().onFocusChange(movie, true);
        assertEquals(View.VISIBLE, title(movie).getVisibility());
        assertEquals("Bad News Bears", title(movie).getText().toString());

        SearchFragment.CategoryViewHolder row = (SearchFragment.CategoryViewHolder) fragment.mainRecycler.findViewHolderForAdapterPosition(1);
        // Binding the row again must not add a second scroll listener to its inner list.
        fragment.mainRecycler.getAdapter().bindViewHolder(row, 1);
        // Reads RecyclerView's private listener list by reflection to count the listeners.
        Field scrollListeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        scrollListeners.setAccessible(true);
        assertEquals(1, ((List<?>) scrollListeners.get(row.itemsRecycler)).size());
    }

    @Test
    public void demoModeTitlesFocusedCardsByNumber() throws Exception {
        fillContent();
        app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit().putBoolean("ORT_isDemo", true).commit();
        start();
        search("news", fragment.searchTvVodSeriesButton);
        View movie = card(1, 1);
        movie.getOnFocusChangeListener().onFocusChange(movie, true);
        // In demo mode the focused card at position 1 shows "Movie 1" instead of its real name.
        assertEquals("Movie 1", title(movie).getText().toString());
    }

    @Test
    public void guideSearchListsMatchingProgrammesWithTheirChannel() throws Exception {
        fillContent();
        start();
        search("evening", fragment.epgButton);
        assertEquals(View.VISIBLE, fragment.listView.getVisibility());
        // Only "Evening News" contains "evening", and the join supplies its channel's name and
        // icon.
        assertEquals(1, fragment.listView.getAdapter().getCount());
        View row = fragment.listView.getAdapter().getView(0, null, fragment.listView);
        // The row shows the joined live stream's name in capitals.
        assertEquals("WORLD NEWS", ((TextView) row.findViewById(R.id.txt_channel_name)).getText().toString());
        assertEquals("Evening News", ((TextView) row.findViewById(R.id.txt_epg_title)).getText().toString());
        assertEquals("20:00 - 20:30", ((TextView) row.findViewById(R.id.txt_epg_time)).getText().toString());
        assertEquals("The day's stories.", ((TextView) row.findViewById(R.id.txt_epg_desc)).getText().toString());
        // The guide button searches only the guide, so the movie list stays empty.
        assertTrue(fragment.vodResults.isEmpty());
    }

    @Test
    public void openingAMovieBuildsItsUrlFromTheProfile() throws Exception {
        fillContent();
        start();
        saveProfile();
        search("room", fragment.searchTvVodSeriesButton);
        card(0, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(MovieInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The username and password are URL-encoded into the path: a space becomes "+", "@"
        // becomes %40 and "/" becomes %2F. The movie's extension ends the path.
        assertEquals("http://tv.example:8080/movie/ann+lee/p%40ss%2F1/21.mkv", intent.getStringExtra("streamurl"));
        assertEquals("The News Room", intent.getStringExtra("name"));
        assertEquals("21", intent.getStringExtra("stream_id"));
        assertEquals("0", intent.getStringExtra("position"));
        // An empty stream_icon gives no poster extra at all.
        assertNull(intent.getStringExtra("poster"));
        // The chosen kind is saved in the settings as well as passed in the intent.
        assertEquals("VOD", PrefsProvider.getStore().getString("ORT_WHICH_CAT", ""));
    }

    @Test
    public void movieUrlRules() throws Exception {
        fillContent();
        start();
        saveProfile();
        PrefsProvider.getStore().putString("ORT_VOD_PORTAL", "http://vod.example");
        PrefsProvider.getStore().putString("ORT_WHICH_PANEL", "ezserver");
        search("news", fragment.searchTvVodSeriesButton);
        // Index 0 of vodResults is "Bad News Bears", whose direct source is used unchanged.
        fragment.openMovie(0);
        Intent direct = nextStarted();
        assertEquals("http://direct/bears.mp4", direct.getStringExtra("streamurl"));
        // The icon's empty host and port take the profile server's, and its space becomes %20.
        assertEquals("http://tv.example:8080/img/bad%20bears.jpg", direct.getStringExtra("poster"));
        fragment.openMovie(1);
        // With ORT_VOD_PORTAL and ORT_WHICH_PANEL set as above, the movie URL starts at the portal
        // instead of the server.
        assertEquals("http://vod.example/movie/ann+lee/p%40ss%2F1/21.mkv", nextStarted().getStringExtra("streamurl"));
    }

    @Test
    public void openingASeriesPassesItsDetails() throws Exception {
        fillContent();
        start();
        search("newsroom", fragment.searchTvVodSeriesButton);
        card(0, 0).performClick();
        Intent intent = nextStarted();
        assertEquals(SeriesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Newsroom", intent.getStringExtra("name"));
        assertEquals("http://img/c.jpg", intent.getStringExtra("cover"));
        assertEquals("31", intent.getStringExtra("series_id"));
        assertEquals("55", intent.getStringExtra("episode_run_time"));
        // The series description is assembled from its rating, genre and release date.
        assertEquals("Rating: 8.6  Genre: Drama Date: 2012-06-24", intent.getStringExtra("program_desc"));
        assertEquals("SERIES", PrefsProvider.getStore().getString("ORT_WHICH_CAT", ""));
    }

    @Test
    public void playingALiveChannelBuildsItsUrlUnlessItHasADirectSource() throws Exception {
        fillContent();
        start();
        saveProfile();
        PrefsProvider.getStore().putString("streamFormat", "ts");
        search("news", fragment.searchTvVodSeriesButton);
        card(0, 1).performClick();
        Intent intent = nextStarted();
        assertEquals(PlayStreamEPGActivity.class.getName(), intent.getComponent().getClassName());
        // World News, second in the live row, has no direct source, so its URL is built with a
        // live path and the streamFormat setting as its extension.
        assertEquals("http://tv.example:8080/live/ann+lee/p%40ss%2F1/11.ts", intent.getStringExtra("streamurl"));
        assertEquals("World News", intent.getStringExtra("name"));
        assertEquals("11", intent.getStringExtra("stream_id"));
        assertEquals("1", intent.getStringExtra("position"));
        assertEquals("TV", PrefsProvider.getStore().getString("ORT_WHICH_CAT", ""));
        // Launches from search are filed under this category name.
        assertEquals("RECENT SEARCH", PrefsProvider.getStore().getString("ORT_CAT_NAME", ""));
        card(0, 0).performClick();
        // The first live card has a direct source, which is used as the stream URL unchanged.
        assertEquals("http://direct/live24", nextStarted().getStringExtra("streamurl"));
    }

    @Test
    public void searchButtonBringsTheFormBackAndCancelFinishes() throws Exception {
        fillContent();
        start();
        search("news", fragment.searchTvVodSeriesButton);
        // The search button brings the form back, hides the progress view and focuses the text
        // field.
        fragment.frmButton.performClick();
        assertEquals(View.VISIBLE, fragment.searchHolder.getVisibility());
        assertEquals(View.VISIBLE, fragment.searchView.getVisibility());
        assertEquals(View.GONE, fragment.progressLayout.getVisibility());
        assertTrue(fragment.searchEdit.hasFocus());
        fragment.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undecryptableSettingReadsAsEmpty() throws Exception {
        // A value round-trips through the helper's encryption, while text that is not cipher text
        // and empty text both read as "".
        assertEquals("ann lee", Encrypt.decrypt(encrypt("ann lee")));
        assertEquals("", Encrypt.decrypt("not a cipher text"));
        assertEquals("", Encrypt.decrypt(""));
    }
}
