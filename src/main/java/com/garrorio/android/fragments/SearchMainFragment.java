/*
 * Runs a search screen that sends the typed query to the server's "search" endpoint and shows
 * per-category result sections. A query starts in three ways: tapping a top-search keyword,
 * pressing the keyboard's search action, or pausing typing for one second. Each route calls
 * search(), which moves to the UI thread, resets paging, cancels any in-flight request tagged with
 * this class name and calls requestData(). On an OK reply, processResponse fills eight categories
 * (songs, artists, movies, series, albums, playlists, members, videos), each shown only when its
 * array is non-empty and opening a detail fragment when tapped. The field search carries the
 * current text between all of these, and isLoading keeps a second request from being queued while
 * one is pending.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.adapters.TopSearchAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView, and listeners are attached in onResume. search() and
 * processResponse use those fields, so they must run only after onCreateView has finished.
 */
public class SearchMainFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so the value written by any instance's onCreate is seen by every instance. It stays
     * "Songs" only until an instance created with arguments overwrites it.
     */
    public static String type="Songs";
    public static String toSearch = "";
    public View rootView;

    /**
     * Each result category pairs a layout (header and click target) with a line view, and
     * processResponse shows or hides them together. Videos has no line view.
     */
    LinearLayout artist_line, topSongs_line,movies_line,tvSeries_line_line,songs_line,albums_layout,playlist_line,plsyList_layout,videos_layout,songs_layout,album_line,artist_layout,members_line,movies_layout,tvSeries_layout,members_layout,main_layout;
    TextView count_songs, count_playList, count_tvSeries,count_movies,count_artist, count_albums, count_members, count_videos,tv_searchOption;
    TextView tv_error,topSearchHeading;
    /**
     * Holds at most the first three songs of the latest response and backs the preview ListView.
     * It is nulled in onDestroyView and recreated in onCreateView.
     */
    ArrayList<Content> mTopSearchedSongs;
    ContentViewAdapter mTopSearchedSongsAdapter;
    ArrayList<String> mTopSearchedKeywords;
    TopSearchAdapter mTopSearchKeywordsAdapter;
    ListView topSearchedSongs,topSearchKeywordsList;
    /**
     * Sent as the paging parameters. search() resets offset to 0, and onDestroyView resets both
     * values to 0 and 12.
     */
    int offset = 0;
    int limit = 12;
    /**
     * Set true just before a request is queued and cleared by either Volley callback. While it is
     * true, requestData() drops new requests.
     */
    boolean isLoading = false;
    /**
     * Set true on a network error or a non-OK response, and false after a response that passed the
     * OK check.
     */
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;
    /**
     * Mirrors the search box text and is updated on every edit. getParams reads it when the
     * request body is built, and the section click handlers read it when tapped. It is not cleared
     * in onDestroyView, so the query survives view recreation.
     */
    String search = "";
    /**
     * Debounce timer for typing. Its task runs on the timer's own background thread, which is why
     * search() posts its work to the UI thread.
     */
    private Timer mSearchTimer = new Timer();
    public EditText search_box;

    /**
     * The argument stored here is read back in onCreate and copied into the static type field.
     */
    public static SearchMainFragment newInstance(String param1) {
        SearchMainFragment fragment = new SearchMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment, and newInstance
     * also uses it.
     */
    public SearchMainFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the constructor instead of
        // newInstance, and then type keeps its previous value.
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception while binding views is only printed. The method still returns rootView,
        // which may be null or only partly bound, and later callbacks then fail inside their own
        // try blocks.
        try {
            Utils.publishGoogleAnalyticsEvent("section", "open", "Search");
            rootView = inflater.inflate(R.layout.fragment_search_all_tabs, container, false);

            // SET SEARCH BOX
            search_box = (EditText) rootView.findViewById(R.id.search_box);
            tv_searchOption = (TextView) rootView.findViewById(R.id.tv_searchOption);

            Utils.setBottomTabSelected("SEARCH_FRAGMENT");
            tv_searchOption.setVisibility(View.VISIBLE);

            //INITIALIZE THE LOCAL VARIABLES
            mTopSearchedSongs = new ArrayList<Content>();
            topSearchedSongs = (ListView) rootView.findViewById(R.id.lvSongs);
            topSearchKeywordsList = (ListView) rootView.findViewById(R.id.topSearchList);

            // The keyword adapter is created only when ContentUtils supplies a list. Otherwise the
            // list has no adapter and cannot be clicked.
            if (ContentUtils.getInstance().getStringArray() != null) {

                mTopSearchKeywordsAdapter = new TopSearchAdapter(Constants.context, ContentUtils.getInstance().getStringArray());
                topSearchKeywordsList.setAdapter(mTopSearchKeywordsAdapter);

            }
            topSearchKeywordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Reads the same ContentUtils list by position that the adapter was built
                    // from, so both must hold the same items in the same order.
                    search = ContentUtils.getInstance().getStringArray().get(position);
                    // setText also fires the TextWatcher added in onResume, which schedules a
                    // second search one second after this immediate one.
                    search_box.setText(search.trim());
                    search_box.setSelection(search.trim().length());
                    search();
                }

            });
            main_layout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
            // Stays invisible until the first processed response makes it visible.
            main_layout.setVisibility(View.INVISIBLE);

            count_songs = (TextView) rootView.findViewById(R.id.tv_songs_count);
            count_playList = (TextView) rootView.findViewById(R.id.tv_playList_count);
            count_tvSeries = (TextView) rootView.findViewById(R.id.tv_tvSeries_count);
            count_movies = (TextView) rootView.findViewById(R.id.tv_movies_count);
            count_artist = (TextView) rootView.findViewById(R.id.tv_artist_count);
            count_albums = (TextView) rootView.findViewById(R.id.tv_albums_count);
            count_members = (TextView) rootView.findViewById(R.id.tv_members_count);
            count_videos = (TextView) rootView.findViewById(R.id.tv_videos_count);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            songs_line       = (LinearLayout) rootView.findViewById(R.id.songs_line);
            artist_line      = (LinearLayout) rootView.findViewById(R.id.artist_line);
            album_line       = (LinearLayout) rootView.findViewById(R.id.album_line);
            movies_line      = (LinearLayout) rootView.findViewById(R.id.movies_line);
            tvSeries_line_line = (LinearLayout) rootView.findViewById(R.id.tvSeries_line_line);
            playlist_line    = (LinearLayout) rootView.findViewById(R.id.playlist_line);
            members_line     = (LinearLayout) rootView.findViewById(R.id.members_line);
            topSongs_line    = (LinearLayout) rootView.findViewById(R.id.topSongs_line);



            plsyList_layout = (LinearLayout) rootView.findViewById(R.id.playlist_layout);
            songs_layout = (LinearLayout) rootView.findViewById(R.id.songs_layout);
            artist_layout = (LinearLayout) rootView.findViewById(R.id.artist_layout);
            albums_layout = (LinearLayout) rootView.findViewById(R.id.album_layout);
            members_layout = (LinearLayout) rootView.findViewById(R.id.members_layout);
            videos_layout = (LinearLayout) rootView.findViewById(R.id.videos_layout);
            movies_layout = (LinearLayout) rootView.findViewById(R.id.movies_layout);
            tvSeries_layout = (LinearLayout) rootView.findViewById(R.id.tvSeries_layout);
            topSearchHeading = (TextView)rootView.findViewById(R.id.topSearchHeading);

            setUpActionBar(rootView, "Search");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try{
            // When the view is recreated, search still holds the earlier query. It is written back
            // into the box and searched again right away. On a new view this setText runs before
            // onResume adds the watcher, so it schedules no delayed search.
            search_box.requestFocus();
            if (!TextUtils.isEmpty(search.trim())) {
                search_box.setText(search.trim());
                search_box.setSelection(search.trim().length());
                search();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // The keyboard's search action hides the keyboard and cancels the pending debounce, so
            // the same query is not sent again a second later. It then searches at once and
            // returns true to consume the event. Other actions return false and keep their default
            // handling.
            search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ( actionId == EditorInfo.IME_ACTION_SEARCH){
                        Utils.hideKeyboard(v);
                        if (mSearchTimer != null) {
                            mSearchTimer.cancel();
                        }
                        search();
                        return true;
                    }
                    return false;
                }
            });

            search_box.addTextChangedListener(new TextWatcher() {
                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                      // Keeps search in step with the box before
                                                      // afterTextChanged schedules the timer, so the
                                                      // delayed task reads the final text.
                                                      search = s.toString();
                                                  }

                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                  }

                                                  @Override
                                                  public void afterTextChanged(final Editable s) {
                                                      // Each edit cancels the previous timer. A cancelled
                                                      // Timer cannot schedule again, so a new one is
                                                      // created. Example: typing "abc" quickly cancels the
                                                      // tasks for "a" and "ab", and a single search for
                                                      // "abc" runs 1000 ms after the last key.
                                                      if (mSearchTimer != null) {
                                                          mSearchTimer.cancel();
                                                      }
                                                      mSearchTimer = new Timer();

                                                      // Search once typing has paused for a second
                                                      mSearchTimer.schedule(new TimerTask() {
                                                          @Override
                                                          public void run() {
                                                              search();
                                                          }
                                                      }, 1000);

                                                  }
                                              }
            );

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Resets paging and loading state so the next view starts fresh, even if a request was
        // still in flight. Dropping the adapters makes processResponse build new ones bound to the
        // new ListViews.
        limit = 12;
        offset = 0;
        isError = false;
        isLoading = false;
        isMoreDataAvailable = true;
        mTopSearchedSongs = null;
        mTopSearchedSongsAdapter = null;
        mTopSearchKeywordsAdapter = null;
        // Cancelling the timer stops a pending delayed search() from touching views that no longer
        // exist. The timer is then nulled, and the checks in the listeners allow for that.
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
        }
        mSearchTimer = null;
        super.onDestroyView();
    }

    /**
     * Builds a POST request for the "search" endpoint but queues it only when no other request is
     * pending. The request is tagged with this class name so search() can cancel it.
     */
    private void requestData() {

        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST,Utils.getUrl("search"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Only replies that NetworkUtils accepts are parsed. Both branches then clear
                // isLoading and hide both progress bars, so the next search can be sent.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    processResponse(response);
                    isError = false;
                } else {
                    isError = true;
                }

                isLoading = false;

                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();

                // Error reporting is handed to Utils after the local state and progress bars have
                // been reset.
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", "all");
                params.put("search", search);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));

                return Utils.checkParams(params);
            }
        };

        // If a request is already in flight, the request built above is discarded. search() clears
        // isLoading after cancelling, so a fresh query always gets through.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(request, SearchMainFragment.class.getName());
        }
    }

    /**
     * Makes the results area visible, then reads a count string and an array for each category in
     * a fixed order. getString and getJSONArray throw when a key is missing. The catch then stops
     * processing, so later categories keep their views from the previous response and the
     * analytics event is not sent.
     */
    private void processResponse(String response) {
        Gson gson = new Gson();

        try {
            main_layout.setVisibility(View.VISIBLE);
            JSONObject jsonObj = new JSONObject(response);
            //Process songs data
            String songsCount = jsonObj.getString("songsCount");
            count_songs.setText(songsCount+" results found");
            final JSONArray songsJson = jsonObj.getJSONArray("songs");

            // A non-empty songs array shows the preview list and its section, and it refills the
            // preview from the new array.
            if (songsJson.length() != 0)
            {
                topSearchedSongs.setVisibility(View.VISIBLE);
                songs_layout.setVisibility(View.VISIBLE);
                topSongs_line.setVisibility(View.VISIBLE);
                songs_line.setVisibility(View.VISIBLE);
                songs_layout.setVisibility(View.VISIBLE);
                topSearchedSongs.setVisibility(View.VISIBLE);


                if (mTopSearchedSongs != null)
                {
                    mTopSearchedSongs.clear();
                }

                // Show at most the first three songs
                for (int i = 0; i <( songsJson.length()<=3? songsJson.length():3); i++)
                {
                    // Each JSON element is turned back into a string and mapped by Gson onto
                    // Content.
                    Content content = gson.fromJson(songsJson.get(i).toString(), Content.class);
                    mTopSearchedSongs.add(content);
                }


                // The adapter wraps the mTopSearchedSongs list in place. It is created once per
                // view, and after that a change notice is enough because the list was refilled.
                if (mTopSearchedSongsAdapter == null) {

                    mTopSearchedSongsAdapter = new ContentViewAdapter(mActivity, mTopSearchedSongs, 1);
                    topSearchedSongs.setAdapter(mTopSearchedSongsAdapter);

                } else {

                    mTopSearchedSongsAdapter.notifyDataSetChanged();
                }
                // Runs after the adapter is set or notified, so the height is worked out from the
                // new rows.
                Utils.setListViewHeightBasedOnChildren(topSearchedSongs);

                songs_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full songs array, not just the three previewed, is passed as a
                        // string along with the current search text.
                        Utils.transactFragment(true, R.id.container, SearchListingFragment.newInstance(search, "songs", songsJson.toString()), "SEARCH_SONGS");
                    }
                });
            }
            else
            {
                // With no songs, the preview is cleared and hidden. The click listener is removed
                // so the hidden section cannot open the previous query's array.
                mTopSearchedSongs.clear();
                songs_layout.setVisibility(View.GONE);
                topSongs_line.setVisibility(View.GONE);
                songs_line.setVisibility(View.GONE);
                topSearchedSongs.setVisibility(View.GONE);
                songs_layout.setVisibility(View.GONE);
                songs_layout.setOnClickListener(null);

            }
            // artists part
            String artistsCount = jsonObj.getString("artistsCount");
            // The count text comes from the server's count field, not from the length of the array
            // below it.
            count_artist.setText(artistsCount+" results found");
            final JSONArray artistsJson = jsonObj.getJSONArray("artists");
            if ( artistsJson.length() != 0)
            {
                artist_layout.setVisibility(View.VISIBLE);
                artist_line.setVisibility(View.VISIBLE);
                artist_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.transactFragment(true, R.id.container, SearchListingFragment.newInstance(search, "artists", artistsJson.toString()), "SEARCH_ARTISTS");
                    }
                });
            }
            else
            {
                artist_line.setVisibility(View.GONE);
                artist_layout.setVisibility(View.GONE);
                artist_layout.setOnClickListener(null);
            }


            //Process movies data
            String moviesCount = jsonObj.getString("moviesCount");
            count_movies.setText(moviesCount+" results found");
            final JSONArray moviesJson = jsonObj.getJSONArray("movies");
            if (moviesJson.length() != 0)
            {

                movies_layout.setVisibility(View.VISIBLE);
                movies_line.setVisibility(View.VISIBLE);

                movies_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Movies and series open a grid fragment, albums and playlists open
                        // SearchAlbumPlaylistFragment, and the other categories open
                        // SearchListingFragment.
                        Utils.transactFragment(true, R.id.container, SearchGridFragment.newInstance(search, "movies", moviesJson.toString()), "SEARCH_MOVIES");
                    }
                });
            }
            else {
                // Hiding the section and removing its listener follows the same pattern as the
                // songs section.
                movies_line.setVisibility(View.GONE);
                movies_layout.setVisibility(View.GONE);
                movies_layout.setOnClickListener(null);
            }
            //Process TvSeries data
            String seriesCount = jsonObj.getString("seriesCount");
            count_tvSeries.setText(seriesCount+" results found");
            final JSONArray tvSeriesJson = jsonObj.getJSONArray("series");

            if (tvSeriesJson.length() != 0)
            {
                tvSeries_line_line.setVisibility(View.VISIBLE);
                tvSeries_layout.setVisibility(View.VISIBLE);
                tvSeries_layout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.transactFragment(true, R.id.container, SearchGridFragment.newInstance(search, "series", tvSeriesJson.toString()), "SEARCH_TV_SERIES");
                            }
                        });
            }
            else
            {
                tvSeries_line_line.setVisibility(View.GONE);
                tvSeries_layout.setVisibility(View.GONE);
                // The listener is cleared so a hidden section keeps no handler from an earlier
                // result.
                tvSeries_layout.setOnClickListener(null);
            }


            //Process Album data
            String albumsCount = jsonObj.getString("albumsCount");
            count_albums.setText(albumsCount+" results found");
            final JSONArray albumsJson = jsonObj.getJSONArray("albums");
            if (albumsJson.length() != 0)
            {
                album_line.setVisibility(View.VISIBLE);
                albums_layout.setVisibility(View.VISIBLE);

                albums_layout.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view) {
                                // Passes the category key "albums" with the raw array, and the
                                // playlists section below reuses the same fragment with
                                // "playlists".
                                Utils.transactFragment(true, R.id.container, SearchAlbumPlaylistFragment.newInstance(search, "albums", albumsJson.toString()), "SEARCH_ALBUMS");
                            }
                        });
            }
            else
            {
                album_line.setVisibility(View.GONE);
                albums_layout.setVisibility(View.GONE);
                albums_layout.setOnClickListener(null);
            }

            //Process PlayList data
            String playlistsCount = jsonObj.getString("playlistsCount");
            count_playList.setText(playlistsCount+" results found");
            final JSONArray playlistJson = jsonObj.getJSONArray("playlists");
            if (playlistJson.length() != 0)
            {

                playlist_line.setVisibility(View.VISIBLE);
                plsyList_layout.setVisibility(View.VISIBLE);
                plsyList_layout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.transactFragment(true, R.id.container, SearchAlbumPlaylistFragment.newInstance(search, "playlists", playlistJson.toString()), "SEARCH_PLAYLISTS");
                            }
                        });
            }
            else
            {
                playlist_line.setVisibility(View.GONE);
                plsyList_layout.setVisibility(View.GONE);
                plsyList_layout.setOnClickListener(null);
            }
            //Process Members data
            String membersCount = jsonObj.getString("membersCount");
            count_members.setText(membersCount+" results found");
            final JSONArray membersJson = jsonObj.getJSONArray("members");
            if (membersJson.length() != 0)
            {

                members_line.setVisibility(View.VISIBLE);
                members_layout.setVisibility(View.VISIBLE);
                members_layout.setOnClickListener(
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // Members results go to the same listing fragment as songs, told
                                // apart only by the "members" key.
                                Utils.transactFragment(true, R.id.container, SearchListingFragment.newInstance(search, "members", membersJson.toString()), "SEARCH_MEMBERS");
                            }
                        });
            }
            else
            {
                members_line.setVisibility(View.GONE);
                members_layout.setVisibility(View.GONE);
                members_layout.setOnClickListener(null);
            }

            //Process Videos data
            String videosCount = jsonObj.getString("videosCount");
            count_videos.setText(videosCount+" results found");
            final JSONArray videoJson = jsonObj.getJSONArray("videos");
            if (videoJson.length() != 0)
            {
                // Unlike the other categories, videos toggles only its layout, because it has no
                // line view.
                videos_layout.setVisibility(View.VISIBLE);
                videos_layout.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.transactFragment(true, R.id.container, SearchListingFragment.newInstance(search, "videos", videoJson.toString()), "SEARCH_VIDEOS");
                            }
                        });
            }
            else
            {
                videos_layout.setVisibility(View.GONE);
                videos_layout.setOnClickListener(null);

            }


            // All of data response is empty
            if(songsJson.length() == 0 && artistsJson.length() == 0 && moviesJson.length() == 0 &&
                    tvSeriesJson.length() == 0 && albumsJson.length() == 0 && playlistJson.length() == 0 &&
                    membersJson.length() == 0 && videoJson.length() == 0)
            {
                // The error text is shown only when all eight arrays are empty. If any one
                // category has results, it is hidden.
                tv_error.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_error.setVisibility(View.GONE);
            }

            // Sent only after every category parsed without an exception.
            Utils.publishGoogleAnalyticsEvent("section", "view_search_results", search);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from the timer's background thread, from a list click or from the keyboard, so
     * all work is posted to the UI thread. The keyword list and heading are hidden even when the
     * query is empty or rejected.
     */
    private void search() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    topSearchKeywordsList.setVisibility(View.GONE);
                    topSearchHeading.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(search.trim())) {
                        tv_searchOption.setVisibility(View.GONE);
                        // When Utils.checkSpecificPattern returns true, no request is sent and no
                        // message is shown.
                        if (!Utils.checkSpecificPattern(search)) {
                            offset = 0;
                            isSearched = true;
                            // A pending request for an older query is cancelled through its tag.
                            // isLoading is then cleared so the guard in requestData() lets the new
                            // request through.
                            if (isLoading) {
                                AppController.getInstance().cancelPendingRequests(SearchMainFragment.class.getName());
                            }
                            isLoading = false;
                            isError = false;
                            Utils.publishGoogleAnalyticsEvent("section", "search", search);
                            Utils.hideKeyboard(rootView);
                            requestData();
                        }
                    } else {
                        // An empty or all-space query shows a prompt instead of a request. The
                        // progress bars are hidden in case an earlier path left them showing.
                        AppPopups.getInstance().showMessage(mActivity, "Enter some text in Search Box.", Toast.LENGTH_LONG);
                        GarrorioBaseActivity.hideProgressBarCentral();
                        GarrorioBaseActivity.hideProgressBar();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
