/*
 * Runs a search screen where the user types a query and picks either the plain search or the guide
 * search. The query and three flags go to a SearchTask started on a new thread, which is handed
 * this fragment. The item adapters read the fragment's public result lists directly, and the outer
 * vertical RecyclerView shows one category row per entry, each row holding a horizontal
 * RecyclerView whose adapter is chosen by the row's category_id. Card sizes are computed once from
 * the display in onCreateView and read by every item adapter at bind time. Tapping a card builds
 * an Intent from stored, decrypted profile data and starts a player or detail activity.
 */
package app.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.dmplay.player.R;
import com.nathnetwork.orplayer.MovieInfoActivity;
import com.nathnetwork.orplayer.ORPlayerMainActivity;
import com.nathnetwork.orplayer.ORPlayerSpeedyLinearLayoutManager;
import com.nathnetwork.orplayer.PlayStreamEPGActivity;
import com.nathnetwork.orplayer.SeriesActivity;
import com.nathnetwork.orplayer.encryption.Encrypt;
import com.nathnetwork.orplayer.util.Config;
import com.nathnetwork.orplayer.util.Methods;
import com.nathnetwork.orplayer.util.ORPlayerLinearLayoutManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import database.DbHelper;
import settings.PrefsProvider;

/**
 * The adapters and most holders are inner classes, so they reach the result lists, card sizes,
 * prefs and navigation helpers through SearchFragment.this instead of being passed them.
 */
public class SearchFragment extends Fragment {

    /**
     * Each result is a map of field name to value (name, stream_id, stream_icon, direct_source,
     * cover, series_id and so on). Adapters get these same list objects by assignment, so a
     * position a card reports indexes straight back into the matching list here.
     */
    public ArrayList<HashMap<String, String>> liveTvResults = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> vodResults = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> seriesResults = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> epgResults = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> channelResults = new ArrayList<HashMap<String, String>>();

    /**
     * Outer vertical list of category rows; it gets its layout manager and non-focusable,
     * unclipped setup in onCreateView.
     */
    public RecyclerView mainRecycler;

    public EditText searchEdit;
    public ImageButton frmButton;
    public Button searchTvVodSeriesButton;
    public Button epgButton;
    public Button cancelButton;
    public int screenHeight;
    public int screenWidth;
    /**
     * Whole-number scale factor, densityDpi divided by 160 with integer division, so 420 dpi gives
     * 2 and 480 dpi gives 3.
     */
    public int density;
    public LinearLayout searchView;
    public LinearLayout progressLayout;
    public FrameLayout searchHolder;
    /**
     * Holds whichever horizontal layout manager the most recently constructed CategoryViewHolder
     * created.
     */
    public ORPlayerLinearLayoutManager horizontalLayoutManager;
    public LinearLayoutManager listLayoutManager;
    /**
     * Card size in pixels, set once in onCreateView before any adapter can bind; live cards use
     * cardWidth on both sides, movie and series cards use cardWidth by cardHeight.
     */
    public int cardWidth;
    public int cardHeight;

    public SharedPreferences prefs;
    /**
     * Stream id of the last movie opened through openMovie; empty until then.
     */
    public String selectedStreamId = "";
    public ListView listView;
    /**
     * Not read or written anywhere in this class.
     */
    public ArrayList<HashMap<String, String>> categoryItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        mainRecycler = root.findViewById(R.id.recyclerview_main_search);
        // Vertical and not reversed, so the first category row sits at the top and rows stack
        // downward.
        this.listLayoutManager = new ORPlayerSpeedyLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        listLayoutManager.setStackFromEnd(false);
        mainRecycler.setLayoutManager(listLayoutManager);
        mainRecycler.setFocusable(false);
        mainRecycler.setNestedScrollingEnabled(false);
        // With clipping off on the padding and children, cards can draw past the list bounds, for
        // example a focused card's selected background at the edge.
        mainRecycler.setClipToPadding(false);
        mainRecycler.setClipChildren(false);
        searchHolder = root.findViewById(R.id.layout_search_holder);
        searchTvVodSeriesButton = root.findViewById(R.id.btn_search_tv_vod_series);
        epgButton = root.findViewById(R.id.btn_search_epg);
        cancelButton = root.findViewById(R.id.btn_cancel);
        searchEdit = root.findViewById(R.id.ed_search);
        frmButton = root.findViewById(R.id.btn_search_frm);
        listView = root.findViewById(R.id.listView);
        searchView = root.findViewById(R.id.layout_search_view);
        progressLayout = root.findViewById(R.id.layout_progress);
        TextView txt_search_title = root.findViewById(R.id.txt_search_title);
        TextView txt_search_desc = root.findViewById(R.id.txt_search_desc);


        // Private preferences under Config.BUNDLE_ID; the only value read from them here is
        // streamFormat, used when a live card builds its stream URL.
        prefs = requireContext().getSharedPreferences(
                Config.BUNDLE_ID, Context.MODE_PRIVATE);
        new DbHelper(requireContext());
        // When the cached guide file is unusable, the guide search button and its title and
        // description are set to GONE, leaving only the plain search.
        if (isEpgCacheInvalid()) {
            epgButton.setVisibility(View.GONE);
            txt_search_title.setVisibility(View.GONE);
            txt_search_desc.setVisibility(View.GONE);
        }
        // Starts with the input panel visible and the progress panel hidden.
        showSearchView();

        DisplayMetrics metrics = new DisplayMetrics();
        // On API 30 and above the display comes from the activity; below that it comes from the
        // window manager, and getRealMetrics fills in the full display size, including system
        // bars, over what getMetrics wrote.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Display display = requireActivity().getDisplay();
            display.getRealMetrics(metrics);
        } else {

            Display display = requireActivity().getWindowManager().getDefaultDisplay();
            display.getMetrics(metrics);
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        density = metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        // TV and tablet cards are sized from width, phone cards from height. Example: a 1920 px
        // wide TV at 320 dpi has density 2, so cardWidth = 240 - 20 = 220 and cardHeight =
        // (int)(1.5 * 220) = 330; a phone 1080 px high at 480 dpi has density 3, so cardWidth =
        // 360 - 30 = 330 and cardHeight = 495.
        if (Methods.isTv() || Methods.isTablet(requireContext())) {
            cardWidth = screenWidth / 8 - (density * 10);
            cardHeight = (int) (1.5 * (screenWidth / 8 - (density * 10)));
        } else {
            cardWidth = screenHeight / 3 - (density * 10);
            cardHeight = (int) (1.5 * (screenHeight / 3 - (density * 10)));
        }


        searchTvVodSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The soft keyboard is hidden before the text is checked, so it closes even when
                // the query is rejected.
                InputMethodManager immn = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                immn.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // An empty query only marks the field with an error; no progress panel and no
                // search thread are started.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setError(requireContext().getString(R.string.xc_search_empty));
                } else {
                    // The input panel is swapped for the progress panel before the background
                    // thread starts, so it is showing while the task runs.
                    showProgress();
                    // Plain search passes tv = true, vodseries = true and epg = false.
                    startSearch(searchEdit.getText().toString(), true, true, false);
                }
            }
        });
        epgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager immn = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                immn.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    searchEdit.setError(requireContext().getString(R.string.xc_search_empty));
                } else {
                    showProgress();
                    // Guide search passes tv = true, vodseries = false and epg = true; this button
                    // is only visible when isEpgCacheInvalid returned false.
                    startSearch(searchEdit.getText().toString(), true, false, true);
                }

            }
        });
        frmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Brings the input panel back from the progress state, makes the holder visible
                // and moves focus to the query field so a new search can be typed.
                showSearchView();
                searchHolder.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
            }
        });
        // Swaps between the focused and unfocused search icon so remote and keyboard focus can be
        // seen on this button.
        frmButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    frmButton.setBackgroundResource(R.drawable.search);
                } else {
                    frmButton.setBackgroundResource(R.drawable.search_n);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the whole host activity rather than just this fragment.
                requireActivity().finish();
            }
        });
        return root;
    }

    /**
     * showProgress and showSearchView toggle the same two panels in opposite directions, so
     * exactly one of them is visible after either call.
     */
    public final void showProgress() {
        searchView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public final void showSearchView() {
        searchView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }


    /**
     * Returns at once; the search itself runs in SearchTask on a new plain Thread, and the task
     * receives this fragment, the query and the flags tv, vodseries and epg.
     */
    public final void startSearch(final String search, final boolean tv, final boolean vodseries, final boolean epg) {

        Log.d("XCIPTV_TAG", "-----------------------------calling getCat()");
        Thread t = new Thread(new SearchTask(this, tv, search, vodseries, epg));

        t.start();
    }

    /**
     * Opens the series detail screen for one entry of seriesResults; pos must be a valid index
     * into that list, as set by the series card's tag.
     */
    public final void openSeriesDetail(final int pos) {
        String name = seriesResults.get(pos).get("name");
        String genre = seriesResults.get(pos).get("genre");
        String plot = seriesResults.get(pos).get("plot");
        String cast = seriesResults.get(pos).get("cast");
        String director = seriesResults.get(pos).get("director");
        String rating = seriesResults.get(pos).get("rating");
        String backdrop = seriesResults.get(pos).get("backdrop_path");
        String cover = seriesResults.get(pos).get("cover");
        String releaseDate = seriesResults.get(pos).get("releaseDate");
        String seriesId = seriesResults.get(pos).get("series_id");
        String run_time = seriesResults.get(pos).get("episode_run_time");
        // The stored category is set to SERIES before the activity starts, so the preference is
        // already written when the detail screen opens.
        PrefsProvider.getStore().putString("ORT_WHICH_CAT", "SERIES");
        Intent i = new Intent(requireContext(), SeriesActivity.class);
        i.putExtra("name", name);
        i.putExtra("cover", cover);
        i.putExtra("series_id", seriesId);
        i.putExtra("episode_run_time", run_time);
        // Builds one summary line from localized labels, e.g. "Rating: 7  Genre: Drama Date: ..."
        // with the values taken from the result map.
        i.putExtra("program_desc", requireContext().getString(R.string.xc_rating) + ": " + rating + "  " + requireContext().getString(R.string.xc_genre) + ": " + genre + " " + requireContext().getString(R.string.xc_date) + ": " + releaseDate);
        requireContext().startActivity(i);
    }

    /**
     * Opens the movie info screen for vodResults[pos], passing either the result's direct_source
     * or a URL built from the server and the stored credentials.
     */
    public final void openMovie(final int pos) {
        selectedStreamId = vodResults.get(pos).get("stream_id");
        String myUsername;
        String myPassword;
        String streamUrlEncoded = "";

        // Credentials are stored encrypted and are decrypted on every call, then URL-encoded so
        // characters such as spaces or slashes stay inside one path segment; a user name "a b"
        // becomes "a+b".
        myUsername = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_USERNAME", ""));
        myPassword = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_PASSWORD", ""));
        try {
            myUsername = URLEncoder.encode(myUsername, "UTF-8");
            myPassword = URLEncoder.encode(myPassword, "UTF-8");
        } catch (UnsupportedEncodingException myException) {
        }
        String name = vodResults.get(pos).get("name");
        String icon = vodResults.get(pos).get("stream_icon");
        selectedStreamId = vodResults.get(pos).get("stream_id");
        String direct_play = vodResults.get(pos).get("direct_source");
        String container = vodResults.get(pos).get("container_extension");
        String serverUrl;
        // A stored VOD portal replaces the profile server whenever its value is anything other
        // than "no".
        if (!PrefsProvider.getStore().getString("ORT_VOD_PORTAL", "no").equals("no")) {
            serverUrl = PrefsProvider.getStore().getString("ORT_VOD_PORTAL", "no");
        } else {
            serverUrl = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_SERVER", ""));
        }
        // Yields <server>/movie/<user>/<pass>/; the stream id and container are appended below,
        // e.g. id 42 with container mkv ends in /42.mkv.
        streamUrlEncoded = serverUrl + "/movie/" + myUsername + "/" + myPassword + "/";
        PrefsProvider.getStore().putString("ORT_WHICH_CAT", "VOD");
        Intent i = new Intent(requireContext(), MovieInfoActivity.class);
        i.putExtra("name", name);
        i.putExtra("stream_id", selectedStreamId);
        i.putExtra("stream_icon", icon);
        // An empty direct_source means the movie is reached through the built URL; any other value
        // is passed on unchanged as the stream URL.
        if (direct_play.equals("")) {
            i.putExtra("streamurl", streamUrlEncoded + selectedStreamId + "." + container);
        } else {
            i.putExtra("streamurl", direct_play);
        }
        // A poster extra is only added for the ezserver panel type; for that panel it is an empty
        // string when the result has no icon.
        if (PrefsProvider.getStore().getString("ORT_WHICH_PANEL", "xtreamcodes").equals("ezserver")) {
            String ezPoster = "";
            if (!icon.equals("")) {
                ezPoster = icon;
                ezPoster = ezPoster.replaceAll(" ", "%20").replaceAll("\\\\", "");
                ezPoster = ezPoster.replaceAll("http://:", Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_SERVER", "")));
            }
            i.putExtra("poster", ezPoster);
        }
        // The position goes over as a string, matching the position extra the live card sends.
        i.putExtra("position", String.valueOf(pos));
        requireContext().startActivity(i);
    }


    /**
     * Adapter for the outer vertical list: each item is a category map whose category_id picks
     * which result list its horizontal row shows.
     */
    public class CategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        /**
         * Overwritten on every bind, so it only holds the item bound last.
         */
        public HashMap<String, String> currentItem = new HashMap<String, String>();


        public CategoryListAdapter(ArrayList catitems) {
            items = catitems;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateCategoryHolder(parent);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindCategoryHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public CategoryViewHolder inflateCategoryHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_cat_item, parent, false);
            return new CategoryViewHolder(v);
        }

        public void bindCategoryHolder(CategoryViewHolder holder, int position) {
            currentItem = items.get(position);
            holder.titleView.setText(currentItem.get("category_name").toUpperCase());
            Log.d("XCIPTV_TAG", currentItem.get("category_name").toUpperCase());
            // A recycled holder still carries the scroll listener of its last bind.
            holder.itemsRecycler.clearOnScrollListeners();
            // Each bind creates a fresh item adapter around the shared result list, so a row
            // always shows the list's current contents. An id matching none of LIVE_ID, VOD_ID or
            // SERIES_ID leaves the recycled row with its old adapter and no scroll listener.
            if (currentItem.get("category_id").equals(SearchTask.LIVE_ID)) {
                LiveTvListAdapter orPlayerLiveTVListAdapter = new LiveTvListAdapter(liveTvResults);
                holder.itemsRecycler.setAdapter(orPlayerLiveTVListAdapter);
                // While a row scrolls, the static scrollEnabled flag in the main activity is
                // false; it goes back to true when the row comes to rest.
                holder.itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // SCROLL_STATE_IDLE is fired only when recyclerView stops scrolling.
                            ORPlayerMainActivity.scrollEnabled = true;
                        } else {
                            ORPlayerMainActivity.scrollEnabled = false;
                        }
                    }
                });


            } else if (currentItem.get("category_id").equals(SearchTask.VOD_ID)) {
                VodListAdapter orPlayerVODListAdapter = new VodListAdapter(vodResults);
                holder.itemsRecycler.setAdapter(orPlayerVODListAdapter);
                holder.itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // SCROLL_STATE_IDLE is fired only when recyclerView stops scrolling.
                            ORPlayerMainActivity.scrollEnabled = true;
                        } else {
                            ORPlayerMainActivity.scrollEnabled = false;
                        }
                    }
                });
            } else if (currentItem.get("category_id").equals(SearchTask.SERIES_ID)) {
                SeriesListAdapter orPlayerSeriesListAdapter = new SeriesListAdapter(seriesResults);
                holder.itemsRecycler.setAdapter(orPlayerSeriesListAdapter);
                holder.itemsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // SCROLL_STATE_IDLE is fired only when recyclerView stops scrolling.
                            ORPlayerMainActivity.scrollEnabled = true;
                        } else {
                            ORPlayerMainActivity.scrollEnabled = false;
                        }
                    }
                });

            }
        }

    }


    /**
     * Holder for one category row: a title and a horizontal RecyclerView that the category adapter
     * fills at bind time.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView itemsRecycler;

        public CategoryViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.txt_cat_name_ch);
            itemsRecycler = v.findViewById(R.id.recyler_vod);
            // Every row gets its own layout manager because a RecyclerView LayoutManager can be
            // attached to only one RecyclerView at a time.
            horizontalLayoutManager = new ORPlayerLinearLayoutManager(SearchFragment.this.requireContext(), RecyclerView.HORIZONTAL, false);
            itemsRecycler.setLayoutManager(horizontalLayoutManager);
        }
    }

    /**
     * Shows live channels as square cards; it reuses SeriesViewHolder because it inflates the same
     * item layout, which has the same view ids.
     */
    public class LiveTvListAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();
        public String streamIcon = "";
        public DrawableCrossFadeFactory crossFadeFactory;

        public LiveTvListAdapter(ArrayList liveItems) {
            // The same cross-fade factory is built once per adapter and reused for every icon load.
            DrawableCrossFadeFactory.Builder builder = new DrawableCrossFadeFactory.Builder();
            builder.setCrossFadeEnabled(true);
            this.crossFadeFactory = builder.build();
            items = liveItems;
        }

        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent);
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            bindLiveTvHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public SeriesViewHolder inflateHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new SeriesViewHolder(v);
        }

        public void bindLiveTvHolder(SeriesViewHolder holder, final int position) {
            currentItem = items.get(position);
            // An empty icon loads the bundled logo, fitted inside the card with a cross-fade.
            if (currentItem.get("stream_icon").equals("")) {
                RequestBuilder<Drawable> logoBuilder = Glide.with(SearchFragment.this.requireContext())
                        .load(R.drawable.logo)
                        .fitCenter();
                logoBuilder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                logoBuilder.into(holder.posterView);
            } else {
                streamIcon = currentItem.get("stream_icon");
                streamIcon = streamIcon.replaceAll(" ", "%20");
                streamIcon = streamIcon.replaceAll("\\\\", "");
                streamIcon = streamIcon.replaceAll("http://:", Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_SERVER", "")));
                // Outside demo mode the icon loads at full size with the logo as the error image;
                // exceptions thrown while the request is built are swallowed so one bad item does
                // not stop the bind.
                if (!PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                    try {
                        RequestBuilder<Drawable> builder = Glide
                                .with(SearchFragment.this.requireContext())
                                .load(streamIcon)
                                .fitCenter();
                        builder.transition(DrawableTransitionOptions.withCrossFade(crossFadeFactory));
                        builder
                                .error(R.drawable.logo)
                                .into(holder.posterView);
                    } catch (Exception ignored) {
                    }
                } else {
                    // In demo mode the icon is requested at 6 by 6 pixels and center-cropped, so
                    // it displays as a heavily blurred image.
                    Glide.with(SearchFragment.this.requireContext())
                            .load(streamIcon)
                            .override(6, 6)
                            .centerCrop()
                            .into(holder.posterView);
                }
            }
            // Card state is reset on every bind because holders are recycled and may still carry a
            // previous item's background, tag or title visibility.
            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // The tag holds the position as an Integer; the click handler reads it back with
            // toString and parseInt.
            holder.cardView.setTag(position);
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));
            FrameLayout.LayoutParams holder_params = (FrameLayout.LayoutParams) holder.cardView.getLayoutParams();
            // Both height and width use cardWidth, so live cards are square, unlike the taller
            // movie and series cards.
            holder_params.height = cardWidth;
            holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(holder_params);
            // The channel name shows only while the card has focus, together with the selected
            // card background.
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });
            // Builds the live stream Intent at click time, so it uses whatever credentials and
            // server are stored when the card is pressed.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String myUsername;
                    String myPassword;

                    myUsername = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_USERNAME", ""));
                    myPassword = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_PASSWORD", ""));
                    try {
                        myUsername = URLEncoder.encode(myUsername, "UTF-8");
                        myPassword = URLEncoder.encode(myPassword, "UTF-8");
                    } catch (UnsupportedEncodingException myException) {
                    }

                    // The stored category and category name are set to TV and RECENT SEARCH before
                    // the player starts.
                    PrefsProvider.getStore().putString("ORT_WHICH_CAT", "TV");
                    PrefsProvider.getStore().putString("ORT_CAT_NAME", "RECENT SEARCH");
                    // The position comes from the card's tag, so it indexes liveTvResults
                    // directly; this matches only because this adapter is always created around
                    // liveTvResults.
                    final int pos = Integer.parseInt(view.getTag().toString());
                    Intent i = new Intent(SearchFragment.this.requireContext(), PlayStreamEPGActivity.class);

                    // An empty direct_source builds
                    // <server>/live/<user>/<pass>/<stream_id>.<format>, where format is the
                    // streamFormat preference; any other value is used as the URL unchanged.
                    if (liveTvResults.get(pos).get("direct_source").equals("")) {

                        String streamurl = Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_SERVER", ""));
                        streamurl = streamurl + "/live/" + myUsername + "/" + myPassword + "/";
                        i.putExtra("streamurl", streamurl + liveTvResults.get(pos).get("stream_id") + "." + prefs.getString("streamFormat", null));
                    } else {
                        String streamurl = liveTvResults.get(pos).get("direct_source");
                        i.putExtra("streamurl", streamurl);
                    }
                    i.putExtra("name", liveTvResults.get(pos).get("name"));
                    i.putExtra("stream_id", liveTvResults.get(pos).get("stream_id"));
                    i.putExtra("position", String.valueOf(pos));
                    SearchFragment.this.requireContext().startActivity(i);
                }
            });
        }

    }

    /**
     * Holder for one movie card in the shared item layout: poster, favourite icon, title and the
     * card itself.
     */
    public static class VodViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView posterView;
        public ImageView favView;
        public CardView cardView;

        public VodViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.txt_movie_name);
            posterView = v.findViewById(R.id.img_poster);
            favView = v.findViewById(R.id.img_fav);
            cardView = v.findViewById(R.id.cardview_vod);
        }
    }

    ////////////////// VOD
    public class VodListAdapter extends RecyclerView.Adapter<VodViewHolder> {

        /**
         * Item adapter for movie results; cards are cardWidth by cardHeight and clicking one calls
         * openMovie with its position.
         */
        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();


        public VodListAdapter(ArrayList vodItems) {
            items = vodItems;
        }

        @Override
        public VodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent);
        }

        @Override
        public void onBindViewHolder(VodViewHolder holder, int position) {
            bindVodHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public VodViewHolder inflateHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new VodViewHolder(v);
        }

        public void bindVodHolder(VodViewHolder holder, final int position) {
            currentItem = items.get(position);
            // The poster is the result's stream_icon, center-cropped, with a generic movie image
            // on error; in demo mode it is requested at 6 by 9 pixels instead.
            if (!PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("stream_icon"))
                        .error(R.drawable.xciptv_vod)
                        .centerCrop()
                        .into(holder.posterView);
            } else {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("stream_icon"))
                        .override(6, 9)
                        .centerCrop()
                        .into(holder.posterView);
            }
            // The favourite icon is tagged with the stream id but always hidden in search results.
            holder.favView.setTag(currentItem.get("stream_id"));
            holder.favView.setVisibility(View.GONE);

            // The card's layout params are cast to FrameLayout.LayoutParams, so the card's parent
            // in the item layout must be a FrameLayout.
            FrameLayout.LayoutParams holder_params = (FrameLayout.LayoutParams) holder.cardView.getLayoutParams();
            holder_params.height = cardHeight;
            holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(holder_params);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            // Movie and series cards store the position as a String; the focus and click handlers
            // parse it back to an int.
            holder.cardView.setTag(String.valueOf(position));
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            // Focus shows the title and selected background, and loss of focus hides them again.
            // In demo mode the title is replaced on focus with "Movie " plus the position, e.g.
            // "Movie 3".
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        int pos = Integer.parseInt(view.getTag().toString());
                        if (PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                            holder.titleView.setText("Movie " + String.valueOf(pos));
                        }
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });
            // The click position indexes vodResults through openMovie, so this adapter must be
            // built around that list.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    openMovie(pos);
                }
            });
        }
    }

    //////////////// SERIES
    public class SeriesListAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

        /**
         * Item adapter for series results; it matches the movie adapter except that it loads the
         * cover field, tags by series_id and opens openSeriesDetail.
         */
        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();


        public SeriesListAdapter(ArrayList seriesItems) {
            items = seriesItems;
        }

        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent);
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            bindSeriesHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public SeriesViewHolder inflateHolder(ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.orplayer_vod_item, parent, false);
            return new SeriesViewHolder(v);
        }

        public void bindSeriesHolder(SeriesViewHolder holder, final int position) {
            currentItem = items.get(position);
            // The cover image is center-cropped with the logo as the error image; in demo mode it
            // is requested at 6 by 9 pixels.
            if (!PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("cover"))
                        .error(R.drawable.logo)
                        .centerCrop()
                        .into(holder.posterView);
            } else {
                Glide.with(SearchFragment.this.requireContext())
                        .load(currentItem.get("cover"))
                        .override(6, 9)
                        .centerCrop()
                        .into(holder.posterView);
            }
            holder.favView.setTag(currentItem.get("series_id"));
            holder.favView.setVisibility(View.GONE);
            holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
            holder.cardView.setFocusable(true);
            holder.cardView.setTag(String.valueOf(position));
            holder.titleView.setVisibility(View.GONE);
            holder.titleView.setText(currentItem.get("name"));

            FrameLayout.LayoutParams holder_params = (FrameLayout.LayoutParams) holder.cardView.getLayoutParams();
            holder_params.height = cardHeight;
            holder_params.width = cardWidth;
            holder.cardView.setLayoutParams(holder_params);
            holder.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        holder.titleView.setVisibility(View.GONE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_not_selected);
                    } else {
                        // In demo mode series titles also read "Movie " plus the position on
                        // focus.
                        int pos = Integer.parseInt(view.getTag().toString());
                        if (PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                            holder.titleView.setText("Movie " + String.valueOf(pos));
                        }
                        holder.titleView.setVisibility(View.VISIBLE);
                        holder.cardView.setBackgroundResource(R.drawable.orplayer_card_selected);
                    }
                }
            });
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    // The position indexes seriesResults through openSeriesDetail, so this adapter
                    // must be built around that list.
                    openSeriesDetail(pos);
                }
            });
        }
    }

    /**
     * Holder used by both series and live cards; it binds the same view ids as VodViewHolder.
     */
    public static class SeriesViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView posterView;
        public ImageView favView;
        public CardView cardView;

        public SeriesViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.txt_movie_name);
            posterView = v.findViewById(R.id.img_poster);
            favView = v.findViewById(R.id.img_fav);
            cardView = v.findViewById(R.id.cardview_vod);
        }
    }

    ////////// END VOD/SERIES

    public class ProgramListAdapter extends BaseAdapter {
        /**
         * List adapter for guide results in a plain ListView: each row shows the channel name,
         * programme title, time, description and channel logo.
         */
        public LayoutInflater inflater;

        public ArrayList<HashMap<String, String>> items;
        public HashMap<String, String> currentItem = new HashMap<String, String>();
        public String streamIcon = "";
        public Context context;

        public ProgramListAdapter(Context c, ArrayList<HashMap<String, String>> itemList) {
            context = c;
            items = itemList;
        }

        @Override
        public int getCount() {
            // The row count is the size of the list passed to the constructor.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            getPlaceholder();
            return null;
        }

        public String getPlaceholder() {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.fragment_search_program_list_item, parent, false);
            // Each entry must have name, title, pr_time, description and stream_icon keys; name is
            // upper-cased for display.
            currentItem = items.get(position);
            TextView txt_channel_name = rowView.findViewById(R.id.txt_channel_name);
            TextView txt_epg_title = rowView.findViewById(R.id.txt_epg_title);
            TextView txt_epg_time = rowView.findViewById(R.id.txt_epg_time);
            TextView txt_epg_desc = rowView.findViewById(R.id.txt_epg_desc);
            ImageView img_channel_logo = rowView.findViewById(R.id.img_channel_logo);
            txt_channel_name.setText(currentItem.get("name").toUpperCase());
            txt_epg_title.setText(currentItem.get("title"));
            txt_epg_time.setText(currentItem.get("pr_time"));
            txt_epg_desc.setText(currentItem.get("description"));

            // Logo handling matches the live card: an empty icon shows the bundled logo, otherwise
            // the URL is rewritten and loaded, blurred at 6 by 6 in demo mode.
            if (currentItem.get("stream_icon").equals("")) {
                Glide.with(requireContext())
                        .load(R.drawable.logo)
                        .fitCenter()
                        .into(img_channel_logo);
            } else {
                streamIcon = currentItem.get("stream_icon");
                streamIcon = streamIcon.replaceAll(" ", "%20");
                streamIcon = streamIcon.replaceAll("\\\\", "");
                streamIcon = streamIcon.replaceAll("http://:", Encrypt.decrypt(PrefsProvider.getStore().getString("ORT_PROFILE_SERVER", "")));
                if (!PrefsProvider.getStore().getBoolean("ORT_isDemo", false)) {
                    try {
                        Glide.with(requireContext())
                                .load(streamIcon)
                                .fitCenter()
                                .error(R.drawable.logo)
                                .into(img_channel_logo);
                    } catch (Exception ignored) {
                    }
                } else {
                    Glide.with(requireContext())
                            .load(streamIcon)
                            .override(6, 6)
                            .centerCrop()
                            .into(img_channel_logo);
                }
            }
            return rowView;
        }
    }


    // EPG search is unavailable when the cached guide file is empty or larger than 19 MB.
    public final boolean isEpgCacheInvalid() {
        // When the guide cache feature is off this returns false, so the guide search button stays
        // visible.
        if (Methods.isEpgCacheEnabled()) {
            File file = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
            // Integer division by 1,048,576 truncates, so a 500 KB file gives 0 and counts as
            // empty, a 19.9 MB file gives 19 and is accepted, and anything of 20 MB or more is
            // rejected. A missing file has length 0 and is treated as empty.
            long mb = file.length() / (1024 * 1024);
            if (mb > 19) {
                return true;
            } else if (mb == 0) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
