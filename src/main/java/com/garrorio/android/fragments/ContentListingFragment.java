/*
 * Shows one playlist or album: a header with cover, counts and like, share and play-all controls,
 * above a paged list of its items. newInstance puts the id, the content type and the "playlist" or
 * "album" mode into the arguments, onCreate reads them back, and initViews wires the listeners and
 * asks for the first page. Each page is a POST on the app request queue, tagged with this class
 * name. A reply fills the shared ContentUtils list behind the ListView and, for audio, the local
 * values list used for playback. offset, limit, isLoading, isError and isMoreDataAvailable decide
 * when scrolling may fetch more; onPause, onResume and onDestroyView keep that state consistent
 * across the lifecycle.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PaymentUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.SwipeDismissListViewTouchListener;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * List of items; its adapter is the singleton adapter from ContentUtils, so every change to
     * that shared list shows up here after notifyContent.
     */
    private ListView lv;
    /**
     * Playlist id, or the album's id; sent as "playlistid" or "type_id" in the requests.
     */
    private String id;
    /**
     * Content type; the playlist request sends "audio" as "song", and only "Audio" (any case)
     * fills the local values list for playback.
     */
    private String type;
    /**
     * Mode, "playlist" or "album" in any case; picks the loader, the header parser, the empty
     * message and whether swipe-to-delete exists. Any other value loads nothing in initViews.
     */
    private String cameFor;

    // Playlist Ui Composants
    private ScrollView sv;
    /**
     * Kept in a field so onDestroyView can unregister exactly this instance from the scroll view's
     * observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private TextView act_title, songCount, likesCount, mContentName, mContentDescription, tv_error;
    private ImageView mContentImage, like, cover, buy_album, mPlayAll, mShareOnFacebook;
    private RelativeLayout top_layout;
    private RelativeLayout mContentDetails;

    /**
     * Header data from the latest playlist reply; updateError reads its operation and song counts
     * for an empty playlist.
     */
    Playlist playlist_info;
    /**
     * Swipe-to-delete helper; it is attached to the list only in populatePlaylistDetails, and only
     * when the current user owns the playlist.
     */
    SwipeDismissListViewTouchListener mSwipeTouchListener;

    /**
     * Songs handed to the player; null until the first populateSongs call, and set back to null
     * when a like restarts loading.
     */
    private ArrayList<Content> values;

    /**
     * Bundle keys used by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Paging window: offset moves forward by limit before each further page, so requests ask for
     * 0–9, then 10–19, then 20–29.
     */
    int offset = 0, limit = 10;
    /**
     * isLoading stops overlapping loads; isError blocks automatic paging until a reply succeeds;
     * isMoreDataAvailable turns false when a page comes back empty.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    /**
     * Becomes true once Play All is tapped, so songs from later pages are also queued in the
     * player.
     */
    private boolean mIsPlayAllCalled;
    /**
     * Set when onPause cancels a load that was in flight, so onResume asks for the same page
     * again.
     */
    private boolean reloadOnResume;

    View rootView = null;

    public ContentListingFragment() {

    }

    /**
     * Only these three arguments are stored: id, content type and mode, in that order.
     */
    public static ContentListingFragment newInstance(String param1, String param3, String param4) {
        ContentListingFragment fragment = new ContentListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields stay null when no arguments exist, so the fragment must be created through
        // newInstance.
        if (getArguments() != null) {
            id = getArguments().getString(ARG_PARAM1);
            type = getArguments().getString(ARG_PARAM3);
            cameFor = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or wiring is printed, and whatever rootView holds at that
        // point is returned.
        try {
            rootView = inflater.inflate(R.layout.contentlisting_playlist_album, container, false);
            // A new view starts without Play All, so the first pages are not queued in the player.
            mIsPlayAllCalled = false;
            initViews(rootView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void initViews(View v) {

        lv = (ListView) v.findViewById(R.id.lv);
        tv_error = (TextView) v.findViewById(R.id.tv_error);
        mContentImage = (ImageView) v.findViewById(R.id.contentImage);
        like = (ImageView) v.findViewById(R.id.like);
        cover = (ImageView) v.findViewById(R.id.cover);
        songCount = (TextView) v.findViewById(R.id.songs_count);
        likesCount = (TextView) v.findViewById(R.id.likes_count);
        buy_album = (ImageView) v.findViewById(R.id.buy_album);
        mContentName = (TextView) v.findViewById(R.id.contentName);
        mContentDescription = (TextView) v.findViewById(R.id.contentDescription);
        mPlayAll = (ImageView) v.findViewById(R.id.playAll);
        sv = (ScrollView) v.findViewById(R.id.sv);
        mShareOnFacebook = (ImageView) v.findViewById(R.id.shareOnFacebook);


        // ContentUtils is a shared singleton, so its list is emptied before the adapter is
        // attached; otherwise items from the last screen would show.
        ContentUtils.getInstance().clearContent();
        lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());


        // Load the next page once the scroll view reaches its bottom
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                if (cameFor.equalsIgnoreCase("playlist")) {
                    // Distance left to scroll: bottom of the last child minus the visible bottom
                    // edge. Child bottom 2000, height 800 and scrollY 1200 give 0, meaning the
                    // very end is reached.
                    int diff = (sv.getChildAt(sv.getChildCount() - 1).getBottom() - (sv.getHeight() + sv.getScrollY()));
                    // A new page is fetched only at the exact bottom, when no load runs, more data
                    // may exist, at least one item is shown and the last load did not fail.
                    if (diff == 0 && !isLoading && isMoreDataAvailable && ContentUtils.getInstance().getContentSize() > 0 && !isError) {
                        // offset is raised before the call because getParams reads the field when
                        // the request is built.
                        offset = offset + limit;
                        loadPlaylistContent();
                    }
                } else {
                    // Same bottom check for album mode, which pages through loadAlbumContent
                    // instead.
                    int diff = (sv.getChildAt(sv.getChildCount() - 1).getBottom() - (sv.getHeight() + sv.getScrollY()));
                    if (diff == 0 && !isLoading && isMoreDataAvailable && ContentUtils.getInstance().getContentSize() > 0 && !isError) {
                        offset = offset + limit;
                        loadAlbumContent();
                    }
                }
            }
        };
        sv.getViewTreeObserver().addOnScrollChangedListener(scrollListener);


        // Any row may be swiped away; the helper sends the positions in reverse order, so removing
        // one does not shift the indexes still to be removed.
        mSwipeTouchListener = new SwipeDismissListViewTouchListener(lv, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int pos) {
                return true;
            }

            @Override
            public void onDismiss(View view, int[] reverseSortedPositions) {
                for (int pos : reverseSortedPositions) {
                    try {
                        final Content c = ContentUtils.getInstance().getContent(pos);
                        // The server delete is queued first, then the row is removed locally at
                        // once, without waiting for the reply.
                        deletePlaylistContentRequest(c);
                        ContentUtils.getInstance().removeContent(pos);
                        ContentUtils.getInstance().notifyContent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // Tapping a row whose dismissal is still pending undoes that dismissal instead of
                // removing the row.
                if (mSwipeTouchListener.existPendingDismisses(pos)) {
                    mSwipeTouchListener.undoPendingDismiss(pos);
                }
            }
        });
        // Playlists hide the buy button; albums show it and clear the list's touch listener, so
        // album rows cannot be swiped.
        if (cameFor.equalsIgnoreCase("playlist")) {
            buy_album.setVisibility(View.GONE);
            loadPlaylistContent();
        } else if (cameFor.equalsIgnoreCase("album")) {
            buy_album.setVisibility(View.VISIBLE);
            lv.setOnTouchListener(null);
            loadAlbumContent();
        }
        // The root view takes focus in touch mode once wiring is done.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    /**
     * Removes one item from this playlist on the server, sending the token, the playlist id and
     * the song id. The row is already gone locally; on an OK reply the user sees a message and the
     * empty-state check runs again.
     */
    private void deletePlaylistContentRequest(final Content c) {
        String url = Utils.getUrl("removeFromPlaylist");

        GarrorioStringRequest deleteRequest = new GarrorioStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    try {

                        AppPopups.getInstance().showMessage(mActivity, "Content deleted from the Playlist", Toast.LENGTH_SHORT);
                        // With the last row removed, this shows the empty-playlist message.
                        updateError();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Progress bars are hidden whether or not the reply reported success.
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("playlistid", id);
                params.put("song_id", c.getId() + "");
                params = Utils.checkParams(params);
                return params;
            }
        };

        // Both progress bars are shown before queuing; the success and error listeners each hide
        // them again.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // The class-name tag lets onPause cancel this request along with the page loads.
        AppController.getInstance().addToRequestQueue(deleteRequest, ContentListingFragment.class.getName());
    }

    /**
     * Network call, listing the album's content from the API.
     */
    private void loadAlbumContent() {
        // Asks for one page of an album: id as "type_id", "album" under the key "contentTpe", plus
        // limit and offset.
        String url = Utils.getUrl("getSpecificContent");

        GarrorioStringRequest loadRequest = new GarrorioStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    // A good reply clears isError, so scrolling may fetch further pages again.
                    isError = false;
                    albumDataReceived(response);
                } else {
                    // A reply that is not OK sets isError, which stops automatic paging until a
                    // later load succeeds.
                    isError = true;
                }
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type_id", id);
                params.put("contentTpe", "album");
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params = Utils.checkParams(params);

                return params;
            }
        };
        // The request is built on every call but queued only when no load is running; both
        // listeners clear isLoading again.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(loadRequest, ContentListingFragment.class.getName());
        }
    }

    @Override
    public void onPause() {
        // Cancelling by tag also drops delete requests. A cancelled load never calls its
        // listeners, so isLoading is reset here and a reload is flagged.
        AppController.getInstance().cancelPendingRequests(ContentListingFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again the page that was interrupted, at the offset it already had.
        if (reloadOnResume) {
            reloadOnResume = false;
            if (cameFor.equalsIgnoreCase("playlist")) {
                loadPlaylistContent();
            } else if (cameFor.equalsIgnoreCase("album")) {
                loadAlbumContent();
            }
        }
    }

    /**
     * Network call, listing the playlist's content from the API.
     */
    private void loadPlaylistContent() {
        // Asks for one page of a playlist with the token, playlist id, type, limit and offset; the
        // reply goes to playlistDataReceived.
        String url = Utils.getUrl("getPlaylistData");

        GarrorioStringRequest loadRequest = new GarrorioStringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    isError = false;
                    playlistDataReceived(response);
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
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("playlistid", id);
                // "audio" becomes "song"; any other type is sent in lower case, so "Video" becomes
                // "video".
                if (type.equalsIgnoreCase("audio")) {
                    params.put("type", "song");
                } else {
                    params.put("type", type.toLowerCase());
                }

                params.put("limit", limit + "");
                params.put("offset", offset + "");

                params = Utils.checkParams(params);

                return params;
            }
        };
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(loadRequest, ContentListingFragment.class.getName());
        }
    }

    /**
     * data will be listed in the ContentListView and adapter will be prepared.
     * This method parses the Playlist info and loading values will be added
     */
    private void playlistDataReceived(String response) {
        // The first "playlistInfo" element fills the header before the songs are listed, because
        // updateError in listContent reads playlist_info. Any exception, such as a missing key,
        // sets isError and stops automatic paging.
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jArray = json.getJSONArray("playlistInfo");
            populatePlaylistDetails(jArray.getJSONObject(0));
            JSONArray songsArray = json.getJSONArray("playlistSongs");
            listContent(songsArray);
            if (type != null && songsArray != null) {
                Utils.setListViewHeightBasedOnChildren(lv);
                // Only audio playlists with a non-empty page put songs into values for playback.
                if ("Audio".equalsIgnoreCase(type) && songsArray.length() > 0) {
                    // The first page never goes into the player queue; later pages are queued only
                    // after Play All, so the queue grows as the user scrolls.
                    if (offset == 0) {
                        populateSongs(songsArray, false);
                    } else {
                        if (mIsPlayAllCalled) {
                            populateSongs(songsArray, true);
                        } else {
                            populateSongs(songsArray, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }
    }

    /**
     * Turns each JSON item into a Content typed "song" and appends it to values, also queuing it
     * in the player when asked. An empty array marks that no more data exists.
     */
    private void populateSongs(JSONArray songsArray, boolean mIsPlayAllCalled) {
        Gson gson = null;
        try {
            gson = new Gson();
            if (values == null) {
                values = new ArrayList<Content>();
            }
            if (songsArray.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < songsArray.length(); i++) {
                Content content = gson.fromJson(songsArray.getJSONObject(i).toString(), Content.class);
                content.setType("song");
                values.add(content);
                if (mIsPlayAllCalled) {
                    PlayerUtils.getInstance().enqueue(content);
                }
            }

            Utils.setListViewHeightBasedOnChildren(lv);
            // mAutoPlay is used up once: it is cleared before scheduling, so later pages do not
            // restart playback.
            if (mAutoPlay) {
                mAutoPlay = false;
                final Handler handler = new Handler();
                // Plays the first song with the whole list after 1500 ms. values is checked again
                // when this runs, since a like may have set it to null meanwhile.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (values != null && !values.isEmpty()) {
                            PlayerUtils.getInstance().playSong(values.get(0), 0, values);
                        }

                    }
                }, 1500);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds every parsed item to the shared adapter list, then refreshes the adapter once. A null
     * or empty page ends paging, and a parse error sets isError. updateError runs in every case.
     */
    private void listContent(JSONArray songs) {
        if (songs == null || songs.length() < 1) isMoreDataAvailable = false;
        Gson gson = new Gson();
        try {
            if (songs != null) {
                for (int i = 0; i < songs.length(); i++) {
                    Content content = gson.fromJson(songs.getJSONObject(i).toString(), Content.class);
                    ContentUtils.getInstance().addContent(content);
                }
            }
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }

        updateError();

    }

    /**
     * if there is no activities or media under any category, an appropriate message will be shown.
     */
    private void updateError() {
        // An empty adapter gets a message chosen by mode; a playlist of type Audio whose
        // operations and song count are both "0" gets the liked-songs message.
        if (lv.getAdapter().getCount() < 1) {
            if (cameFor.equalsIgnoreCase("album")) {
                tv_error.setText("There is no song in the album");
            }
            if (cameFor.equalsIgnoreCase("playlist")) {
                if (type.equalsIgnoreCase("Audio")) {
                    if (playlist_info.getOperations().equalsIgnoreCase("0") && playlist_info.getSongsCount().equalsIgnoreCase("0")) {
                        tv_error.setText("You haven't liked any song yet.");
                    } else {
                        tv_error.setText("There are no songs in the playlist");
                    }
                } else {
                    tv_error.setText("Please add some videos to the playlist.");
                }
            }
            tv_error.setVisibility(View.VISIBLE);
        } else {
            tv_error.setVisibility(View.GONE);
        }
    }

    private void populatePlaylistDetails(JSONObject object) {
        if (object == null) {
            return;
        }
        // A null object returns before parsing; otherwise playlist_info is replaced before any
        // view is updated.
        playlist_info = new Gson().fromJson(object.toString(), Playlist.class);

        try {
            // Swipe-to-delete is turned on only when the logged-in user id equals the playlist
            // owner id, ignoring case.
            if (AppController.getInstance().getUser().getUserid().equalsIgnoreCase(playlist_info.getUser_id())) {
                if (lv != null && mSwipeTouchListener != null) {
                    lv.setOnTouchListener(mSwipeTouchListener);
                }
            }
            setUpActionBar(rootView, playlist_info.getTitle());
            // The count label says "Videos" when the play type is "video" and "Songs" otherwise,
            // for example "12 Songs".
            if (playlist_info.getPlayType().equalsIgnoreCase("video")) {
                songCount.setText(playlist_info.getSongsCount() + " Videos");
            } else {
                songCount.setText(playlist_info.getSongsCount() + " Songs");
            }
            likesCount.setText(playlist_info.getLikes() + " Likes");
            // The cover goes into both image views; without one, only mContentImage gets the
            // playlist placeholder.
            if (!TextUtils.isEmpty(playlist_info.getCover())) {
                BitmapUtils.loadImage(playlist_info.getCover(), R.drawable.placeholder_album, mContentImage);
                BitmapUtils.loadImage(playlist_info.getCover(), R.drawable.placeholder_album, cover);
            } else {
                mContentImage.setImageResource(R.drawable.placeholder_playlist);
            }

            // A plain Content copy of the playlist, because ratePlaylist takes a Content.
            final Content playlist_content = new Content();
            playlist_content.setId(playlist_info.getId());
            playlist_content.setTitle(playlist_info.getTitle());
            playlist_content.setLikes(playlist_info.getLikes());
            playlist_content.setLiked(playlist_info.getLiked());

            // liked equal to "1" shows the liked icon; null or any other value shows the normal
            // like icon.
            if (playlist_info.getLiked() != null && "1".equalsIgnoreCase(playlist_info.getLiked())) {
                like.setImageResource(R.drawable.ic_victory);
            } else {
                like.setImageResource(R.drawable.icon_like);
            }

            like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After rating, the list is emptied and requested again from the first page
                    // with limit 10, so the counts and liked state reload.
                    NetworkUtils.getInstance().ratePlaylist(playlist_content);
                    ContentUtils.getInstance().clearContent();
                    values = null;
                    limit = 10;
                    offset = 0;
                    loadPlaylistContent();

                }
            });
            likesCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance("playlist", playlist_info.getId(), playlist_info.getLikes()), "LIKERS");

                }
            });
            if (!TextUtils.isEmpty(playlist_info.getTitle())) {
                mContentName.setText(playlist_info.getTitle());
            }
            mPlayAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag is set even when values is null, so pages loaded later are still
                    // queued in the player.
                    mIsPlayAllCalled = true;
                    if (values != null) {
                        PlayerUtils.getInstance().playSelectedPlaylistOnPlayAll(values);
                    }

                }
            });

            mShareOnFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // A song count of "0" blocks sharing with a message; otherwise a credit
                        // log is sent and the share options open.
                        if (playlist_info.getSongsCount().equalsIgnoreCase("0")) {
                            AppPopups.getInstance().showMessage(mActivity, "Empty or private playlist cannot be shared", Toast.LENGTH_SHORT);
                        } else {
                            NetworkUtils.getInstance().userCreditsLogs("share_playlist", playlist_info.getId(), playlist_info.getTitle());
                            AppPopups.getInstance().showSharingOptions(playlist_info.getTitle(), playlist_info.getShareUrl());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data will be listed in the ContentListView and adapter will be prepared.
     * This method parses the album info and loading values will be added
     */
    private void albumDataReceived(String response) {
        // The first "content_info" element holds the album header and its nested "songs" array.
        // The songs feed player suggestions, the adapter and values; any exception sets isError.
        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArr = json.getJSONArray("content_info");
            JSONObject songdetailsJson = jsonArr.getJSONObject(0);
            populateAlbumDetails(songdetailsJson);
            JSONArray songsArray = songdetailsJson.getJSONArray("songs");
            PlayerUtils.getInstance().prepareSuggestions(songsArray);
            listContent(songsArray);
            populateSongs(songsArray, false);

        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
        }
    }

    private void populateAlbumDetails(JSONObject object) {
        if (object == null) {
            return;
        }
        // Album details are read into a Content rather than a Playlist; a null object leaves the
        // header untouched.
        final Content album_info = new Gson().fromJson(object.toString(), Content.class);

        try {
            setUpActionBar(rootView, album_info.getTitle());
            likesCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The likers screen gets the album's own type, id and like count.
                    Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance(album_info.getType(), album_info.getId(), album_info.getLikes()), "LIKERS");

                }
            });
            songCount.setText(album_info.getSongsCount() + " Songs");


            likesCount.setText(album_info.getLikes() + " Likes");

            // A thumbnail goes into both image views; without one, only mContentImage gets the
            // album placeholder.
            if (!TextUtils.isEmpty(album_info.getThumbnail())) {
                BitmapUtils.loadImage(album_info.getThumbnail(), R.drawable.placeholder_album, mContentImage);
                BitmapUtils.loadImage(album_info.getThumbnail(), R.drawable.placeholder_album, cover);
            } else {
                mContentImage.setImageResource(R.drawable.placeholder_album);
            }
            if (!TextUtils.isEmpty(album_info.getTitle())) {
                mContentName.setText(album_info.getTitle());
            }


            if (album_info.getLiked() != null && "1".equalsIgnoreCase(album_info.getLiked())) {
                like.setImageResource(R.drawable.ic_victory);
            } else {
                like.setImageResource(R.drawable.icon_like);
            }

            // Album Play All hands over values as it stands, without a null check and without
            // setting mIsPlayAllCalled.
            mPlayAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().playSelectedPlaylistOnPlayAll(values);

                }
            });

            like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Guests are sent to login instead of rating. After a rating, the list is
                    // emptied and the album is requested again from the first page.
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else {
                        NetworkUtils.getInstance().rateContent(album_info, null);
                        ContentUtils.getInstance().clearContent();
                        values = null;
                        offset = 0;
                        isMoreDataAvailable = true;
                        loadAlbumContent();
                    }
                }
            });
            // A null or "0" isopen starts payment for the album; any other value only shows a
            // message.
            buy_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (album_info.getIsopen() == null || album_info.getIsopen().equalsIgnoreCase("0")) {
                        PaymentUtils.getInstance().payForItem(Constants.context, album_info);
                    } else {
                        AppPopups.getInstance().showMessage(mActivity, "Album is unlocked you can individually download songs from Album.", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            });

            mShareOnFacebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The share log uses getAlbum_id, while the likers screen and rating use
                        // the Content object itself.
                        NetworkUtils.getInstance().userCreditsLogs("share_album", album_info.getAlbum_id(), album_info.getTitle());
                        AppPopups.getInstance().showSharingOptions(album_info.getTitle(), album_info.getShareUrl());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only in playlist mode: swiping is enabled just while a touch scroll is under way, and
     * pending dismisses are applied as that scroll starts. Exceptions, such as a null swipe
     * helper, are printed.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            if (!TextUtils.isEmpty(cameFor) && "playlist".equalsIgnoreCase(cameFor)) {
                boolean touchScroll = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                mSwipeTouchListener.setEnabled(touchScroll);
                if (touchScroll) {
                    mSwipeTouchListener.processPendingDismisses();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Utils.loadMoreContent decides from the visible window whether the end is near; the guards
     * match those of the scroll view listener.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no visible rows there is no window to judge, so nothing loads.
        if (visibleItemCount == 0) {
            return;
        }
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && ContentUtils.getInstance().getContentSize() > 0 && !isError) {
            // The offset moves forward before loading, the same as in the scroll view listener.
            offset = offset + limit;
            if (cameFor.equalsIgnoreCase("playlist")) {
                loadPlaylistContent();
            } else if (cameFor.equalsIgnoreCase("album")) {
                loadAlbumContent();
            }
        }
    }

    /**
     * Resets paging to offset 0 and limit 10, clears the flags and drops references, so a
     * recreated view starts fresh.
     */
    @Override
    public void onDestroyView() {
        mSwipeTouchListener = null;
        offset = 0;
        limit = 10;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        lv = null;
        values = null;
        mIsPlayAllCalled = false;
        if (sv != null && scrollListener != null) {
            ViewTreeObserver observer = sv.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws when a listener is removed, so
            // removal is attempted only while it is alive.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = null;
        }
        super.onDestroyView();
    }

}
