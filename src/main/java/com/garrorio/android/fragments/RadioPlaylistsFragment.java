/*
 * Shows a radio playlist: the header starts from the values passed as arguments, and the songs
 * load page by page into the shared ContentUtils list that backs a ListView inside a ScrollView.
 * onCreateView wires the views and requests the first page. Scrolling to the exact bottom of the
 * ScrollView asks for the next page, moving offset forward by limit. isLoading keeps two requests
 * from running at once, and isError and isMoreDataAvailable stop the paging. Each parsed response
 * adds its songs, fills the header from the server's playlist info, sets up the like and likers
 * controls, and may start playback through the inherited mAutoPlay flag. onDestroyView resets the
 * paging state and removes the scroll listener.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioPlaylistsFragment extends GarrorioBaseFragment {

    /**
     * Argument keys. newInstance writes each one and onCreate reads it back, so both must use the
     * same keys.
     */
    private static final String ARG_PARAM1 = "img_url"; // Url of the PlayList Cover
    private static final String ARG_PARAM2 = "pl_name"; // PlayList Name
    private static final String ARG_PARAM3 = "pl_dec"; // PlayList  Description
    private static final String ARG_PARAM4 = "pl_Id"; // PlayList  ID
    private static final String ARG_PARAM5 = "pl_share_link"; // PlayList Share Link
    private static final String ARG_PARAM6 = "pl_deep_link"; // PlayList Deep Link


    public ImageView r_playListImage , shareOnFacebook ;
    TextView r_playListname , r_playListdisc , r_playListMore ;
    private String playListCoverUrl;
    private String playListName;
    private String playListDec;
    ImageView playAll ;
    public ImageView dedicate;
    ListView playlistSongs ;
    private ImageView like, cover;
    private TextView songCount, likesCount;
    /**
     * Stays empty if no id was passed, and PlaylistClickResponse then pops the fragment instead of
     * filling the header.
     */
    public String playlistId = "";
    ArrayList<Content> mListData;
    /**
     * offset is the index of the first song to request and grows by limit for each page, so the
     * third page asks for offset 20 with limit 10.
     */
    int offset = 0, limit = 10;
    /**
     * isLoading blocks overlapping requests, isError stops scroll paging until a request succeeds,
     * and isMoreDataAvailable turns false once a page comes back with no songs.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    private ScrollView sv;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    Playlist playlist_info;
    /**
     * Root view, kept so PlaylistClickResponse can pass it to setUpActionBar. It is also what
     * onCreateView returns, which is null if inflation throws.
     */
    View v = null;
    /**
     * Default share link, also put back by onCreate when the argument is null or empty.
     */
    private String shareLink = "https://music.example";
    private String deepLink = "";

    /**
     * Puts the playlist fields into the arguments bundle so that onCreate can read them back when
     * the fragment is recreated.
     */
    public static RadioPlaylistsFragment newInstance(RadioPlaylist itemSong) {
        RadioPlaylistsFragment fragment = new RadioPlaylistsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, itemSong.getCover());
        args.putString(ARG_PARAM2, itemSong.getTitle());
        args.putString(ARG_PARAM3, itemSong.getDescription());
        args.putString(ARG_PARAM4, itemSong.getId());
        args.putString(ARG_PARAM5, itemSong.getShareUrl());
        args.putString(ARG_PARAM6, itemSong.getDeepLink());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playListCoverUrl = getArguments().getString(ARG_PARAM1);
            playListName = getArguments().getString(ARG_PARAM2);
            playListDec = getArguments().getString(ARG_PARAM3);
            playlistId = getArguments().getString(ARG_PARAM4);
            shareLink = getArguments().getString(ARG_PARAM5);
            // TextUtils.isEmpty is true for null as well as "", so a missing link also gets the
            // default.
            if (TextUtils.isEmpty(shareLink)) {
                shareLink = "https://music.example";
            }
            deepLink = getArguments().getString(ARG_PARAM6);
            if (TextUtils.isEmpty(deepLink)) {
                deepLink = "android-app://com.garrorio.android/app/music.example";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception here is only printed, and the view is returned as it stands, with later
        // steps skipped.
        try {
            v = inflater.inflate(R.layout.fragment_refral_play_list, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", playListName);
            like = (ImageView) v.findViewById(R.id.like);
            cover = (ImageView) v.findViewById(R.id.cover);
            songCount = (TextView) v.findViewById(R.id.songs_count);
            likesCount = (TextView) v.findViewById(R.id.likes_count);
            r_playListImage = (ImageView) v.findViewById(R.id.r_playListImage);
            shareOnFacebook = (ImageView) v.findViewById(R.id.shareOnFacebook);
            dedicate = (ImageView) v.findViewById(R.id.btn_dedicate);
            r_playListname = (TextView) v.findViewById(R.id.r_playListname);
            // Clears the shared content list before the adapter is attached, so songs from a list
            // shown earlier do not mix with this playlist's pages.
            ContentUtils.getInstance().clearContent();
            playlistSongs = (ListView) v.findViewById(R.id.playlistSongs);

            sv = (ScrollView) v.findViewById(R.id.sv);
            offset = 0;
            playlistSongs.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

                        @Override
                        public void onScrollChanged() {

                            // The ScrollView's last child holds the content. diff is zero only at
                            // the exact bottom: a child bottom of 2400, a height of 800 and
                            // scrollY 1600 give 2400 - (800 + 1600) = 0.
                            View view = sv.getChildAt(sv.getChildCount() - 1);

                            int diff = (view.getBottom() - (sv.getHeight() + sv
                                    .getScrollY()));

                            // The size check keeps paging from starting before the first page has
                            // arrived. offset grows before the call so that getParams sends the
                            // new value.
                            if (diff == 0 && isLoading == false && isMoreDataAvailable && ContentUtils.getInstance().getContentSize() > 0 && !isError) {
                                offset = offset + limit;
                                playSelectedPlayList();
                            }
                        }
                    };
            sv.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

            playAll = (ImageView) v.findViewById(R.id.playAll);
            playAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays only the songs loaded so far, not the whole playlist.
                    PlayerUtils.getInstance().playSelectedPlaylistOnPlayAll(ContentUtils.getInstance().getContentListData());
                }
            });

            if (!TextUtils.isEmpty(playListCoverUrl)) {

                // Shows the cover from the arguments right away. PlaylistClickResponse loads it
                // again from the server's cover value.
                BitmapUtils.loadImage(playListCoverUrl, R.drawable.placeholder_playlist,r_playListImage);
            }
            if (!TextUtils.isEmpty(playListName)) {

                r_playListname.setText(playListName);
            }
            else{
                r_playListname.setText("PlayList");
            }

            shareOnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the share for credits before the share options open.
                    NetworkUtils.getInstance().userCreditsLogs("share_playlist", playlistId, playListName);
                    AppPopups.getInstance().showSharingOptions(playListName, shareLink);
                }
            });
            // Requests the first page, offset 0.
            playSelectedPlayList();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Returns to a fresh paging state, so a recreated view starts again from the first page.
        // Turning auto-play off keeps a late response from starting playback.
        mAutoPlay = false;
        offset = 0;
        limit = 10;
        isError = false;
        isLoading = false;
        isMoreDataAvailable = true;
        if (sv != null && scrollListener != null) {
            ViewTreeObserver observer = sv.getViewTreeObserver();
            // removeOnScrollChangedListener throws on an observer that is no longer alive, so it
            // is checked first. The field is then set to null so the removal is never tried twice.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds a new request on every call but queues it only when none is in flight. Volley calls
     * getParams when it sends the request, so the current offset and limit are read at that point.
     * Success and failure both clear isLoading and hide both progress bars.
     */
    public void playSelectedPlayList() {
        GarrorioStringRequest playlistDataReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("getPlaylistData"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //  String response is the data from the server
                if ((NetworkUtils.getInstance().isResponseOk(response))) {
                    // Only a response that isResponseOk accepts is parsed. Any other body just
                    // sets isError, which stops scroll paging.
                    isError = false;
                    PlaylistClickResponse(response);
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
                 // A transport or HTTP error also stops paging until the next request succeeds,
                 // and it is then passed on to Utils.processRequestError.
                 isError = true;
                 isLoading = false;
                 GarrorioBaseActivity.hideProgressBar();
                 GarrorioBaseActivity.hideProgressBarCentral();
                 Utils.processRequestError(error);
             }
         }) {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("playlistid", playlistId);
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params.put("type", "Audio");
                params.put("token", AppController.getInstance().getUser().getToken());

                return Utils.checkParams(params);
            }

        };

        // If a request is already running, the one just built is dropped. Requests are tagged with
        // this class's name in the queue.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(playlistDataReq, RadioPlaylistsFragment.class
                    .getName());
        }
    }

    /**
     * Parses one page in order: the songs are added to the shared list, auto-play may start, and
     * then the first playlistInfo entry fills the header and the like handlers. An exception after
     * the songs are added leaves them in the list and skips the rest.
     */
    public void PlaylistClickResponse(String response) {

        Gson gson = new Gson();

        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
        } catch (Exception ex) {
            // An unparsable body stops paging and shows a message, and the list and header stay as
            // they were.
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        try {
            // Parsing json object response
            // response will be a json object
            JSONArray songs = obj.getJSONArray("playlistSongs");
            if (songs.length() == 0) {
                // An empty page ends paging. The loop then adds nothing, but the adapter is still
                // told to refresh.
                isMoreDataAvailable = false;
            }
            // Suggestions are prepared from the raw JSON page before it is turned into Content
            // objects.
            PlayerUtils.getInstance().prepareSuggestions(songs);
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                Content newContent = gson.fromJson(song.toString(), Content.class);
                newContent.setType("song");
                ContentUtils.getInstance().addContent(newContent);
            }
            ContentUtils.getInstance().notifyContent();
            // A ListView inside a ScrollView does not scroll on its own, so its height is set from
            // all its rows so that the whole list scrolls with the page.
            Utils.setListViewHeightBasedOnChildren(playlistSongs);

            // Play on arrive if required
            if (mAutoPlay) {
                // Cleared before posting so auto-play happens once. After 400 ms it plays whatever
                // songs are loaded by then.
                mAutoPlay = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtils.getInstance().playSelectedPlaylistOnPlayAll(ContentUtils.getInstance().getContentListData());
                    }
                }, 400);
            }
            // The response is parsed again to read playlistInfo[0]. A missing or empty array
            // throws, which the outer catch prints, and the header update is skipped.
            JSONObject jsonObjectPlaylist = (JSONObject) new JSONObject(response).getJSONArray("playlistInfo").get(0);
            playlist_info = new Gson().fromJson(jsonObjectPlaylist.toString(), Playlist.class);
            if (TextUtils.isEmpty(playlistId)) {
                GarrorioBaseActivity.getGarrorioFragmentManager().popBackStackImmediate();
                return;
            }
            // The server's id, title, cover and description replace the values from the arguments.
            playlistId = jsonObjectPlaylist.getString("id");
            playListName = jsonObjectPlaylist.getString("title");
            playListCoverUrl = jsonObjectPlaylist.getString("cover");
            playListDec = jsonObjectPlaylist.getString("description");
            songCount.setText(playlist_info.getSongsCount() + " Songs");
            likesCount.setText(playlist_info.getLikes() + " Likes");
            // Set up the action bar.
            setUpActionBar(v, playlist_info.getTitle());

            // Snapshot of the playlist passed to ratePlaylist. It is final so the click listener
            // can capture it.
            final Content playlist_content = new Content();
            playlist_content.setId(playlist_info.getId());
            playlist_content.setTitle(playlist_info.getTitle());
            playlist_content.setLikes(playlist_info.getLikes());
            playlist_content.setLiked(playlist_info.getLiked());

            // Only the string "1", in any case, counts as liked. null or any other value shows the
            // plain like icon.
            if (playlist_info.getLiked() != null && "1".equalsIgnoreCase(playlist_info.getLiked())) {
                like.setImageResource(R.drawable.ic_victory);
            } else {
                like.setImageResource(R.drawable.icon_like);
            }
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else {
                        // After rating, and only if no request is running, the list is cleared and
                        // reloaded from offset 0 so the liked state and counts are refreshed.
                        NetworkUtils.getInstance().ratePlaylist(playlist_content);
                        if (!isLoading) {
                            ContentUtils.getInstance().clearContent();
                            offset = 0;
                            isMoreDataAvailable = true;
                            playSelectedPlayList();
                        }
                    }
                }
            });

            likesCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the likers list for this playlist with its id and like count, pushing
                    // it onto the back stack.
                    Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance("playlist", playlist_info.getId(), playlist_info.getLikes()), "LIKERS");
                }
            });

            if (!TextUtils.isEmpty(playListCoverUrl)) {
                BitmapUtils.loadImage(playListCoverUrl, R.drawable.placeholder_playlist,r_playListImage);
                // The server cover goes into both the header image and the cover image.
                BitmapUtils.loadImage(playListCoverUrl, R.drawable.placeholder_playlist,cover);
            }
            if (!TextUtils.isEmpty(playListName)) {
                r_playListname.setText(playListName);
            }
            else{
                r_playListname.setText("PlayList");
            }

            if (!jsonObjectPlaylist.getString("id").equalsIgnoreCase(playlistId)) {
                GarrorioBaseActivity.getGarrorioFragmentManager().popBackStackImmediate();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Action getAction() {
        try {
            Thing object = new Thing.Builder()
                    .setName(playListName)
                    .setDescription(playListDec)
                    .setUrl(Uri.parse(deepLink))
                    .build();

            return new Action.Builder("http://schema.org/ViewAction")
                    .setObject(object)
                    .setActionStatus("http://schema.org/CompletedActionStatus")
                    .build();
        } catch (Exception e) {
            return super.getAction();
        }
    }
}
