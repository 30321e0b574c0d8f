/*
 * Shows one fan page: the page id travels through the fragment arguments from newInstance to
 * onCreate, and onCreateView builds the views and empty lists before calling getFanPageData. That
 * call posts a Volley request tagged with the class name. A good response goes through
 * dataReceived, which parses the first fanpageInfo entry, then updateView for the header and click
 * handlers, then populateFanPageContent for the song, album, video, event and follower rows.
 * onPause cancels a pending request and onResume sends it again, while the static fragment field
 * lets updateAdapters and updateContent reach the instance on screen.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Events;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanPageFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Holds the instance whose view was created last, so the static helpers below act on the
     * fragment on screen.
     */
    private static FanPageFragment fragment;
    /**
     * Bundle key under which newInstance stores the fan page id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    public String currentTab = "audio-video";
    int offset = 0;
    int limit = 10;
    int offsetAlbum = 0;
    int limitAlbum = 10;
    int counter = 0;
    int count = 0;
    /**
     * True from the moment getFanPageData queues its request until either listener runs or onPause
     * drops it; onPause reads it to tell whether a reload is needed.
     */
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailableAlbums = true;
    boolean isMoreDataAvailable = true;
    boolean isLoadingAlbum = false;
    /**
     * Set only by onPause when it drops a request that is still loading, and cleared by
     * getFanPageData, so onResume sends at most one replacement request.
     */
    private boolean reloadOnResume = false;
    boolean isErrorAlbum = false;
    /**
     * The lists are created in onCreateView and filled by populateFanPageContent with addAll, so
     * they must be cleared before a second response or rows would appear twice.
     */
    ArrayList<Content> mAlbumList;
    /**
     * Each adapter is created on the first non-empty response for its row and set to null in
     * onDestroyView, so a new view gets new adapters bound to its own list views.
     */
    HorizontalContentAdapter mAlbumAdapter;
    ArrayList<Content> mVideoList;
    HorizontalContentAdapter mVideoAdapter;
    ArrayList<Content> mLatestSongs;
    ContentViewAdapter mLatestSongsAdapter;
    ArrayList<Content> mTopSongs;
    ContentViewAdapter mTopSongsAdapter;
    ArrayList<Content> mAllSongs;
    ContentViewAdapter mAllSongsAdapter;
    ArrayList<User> mFollowersList;
    HorizontalContentAdapter mFollowersAdapter;
    ArrayList<Events> mEventsList;
    HorizontalContentAdapter mEventsAdapter;
    String imageUrl;
    String mCover;
    LinearLayout songImg, albumImg, vedioImg;
    LinearLayout follwersImg;
    private View rootView;
    private ScrollView mScrollView;
    private String fanpageId;
    private Fanpage mFanpageData;
    private TextView txt_comment_count;
    private TextView txt_followers_count;
    private TextView artistName;
    private ImageView iv_menu;
    private TextView tv_status;
    private Button follow;
    private LinearLayout comments_layout;
    private LinearLayout followersLayout;
    private LinearLayout videosLayout;
    private LinearLayout albumsLayout;
    private LinearLayout allSongsLayout;
    private LinearLayout eventLayout;
    private Button editPage;
    private Button profilePage;
    private Button btn_downloadDonate;
    private Button ib_share;
    private TextView btnViewAllEvents;
    private TextView btnViewAllAlbums;
    private TextView btnViewAllatst;
    /**
     * First recent song of the latest response, played once when mAutoPlay is set; reset to null
     * in onCreateView so a song from an earlier view is never played.
     */
    private Content mAutoPlayContent;
    private ImageButton moreOption;

    private TextView lblSngs;

    private ListView lv;

    private WrapperList eventList;
    private WrapperList albumList;
    private WrapperList videosList;
    private WrapperList followersList;
    private ListView topSongsList;
    private ListView latestSongsList;
    private ListView allSongsList;
    private LinearLayout topSongsLayout;
    private TextView act_title;
    private ImageView cover;
    private Content content;
    private LinearLayout lineBelowSong;
    private ImageButton ib_albums;
    private ImageButton ib_videos;
    private ImageButton ib_songs;
    private ImageButton ib_tones;

    /**
     * Also stores the new instance in the static field, though onCreateView replaces it with
     * whichever instance actually builds a view.
     */
    public static FanPageFragment newInstance(String fanpageId) {
        fragment = new FanPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, fanpageId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Refreshes the recent-songs and followers rows of the instance on screen. Adapters are
     * null before the first response and after onDestroyView, and then they are skipped.
     */
    public static void updateAdapters() {
        // If no instance has been created yet the static field is null, and the resulting
        // NullPointerException is caught and printed here.
        try {
            if (fragment.mLatestSongsAdapter != null) {
                fragment.mLatestSongsAdapter.notifyDataSetChanged();
            }
            if (fragment.mFollowersAdapter != null) {
                fragment.mFollowersAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every list before asking the server again, because populateFanPageContent appends;
     * the adapters already exist, so the new data reaches the rows through notifyDataSetChanged.
     */
    public static void updateContent() {
        try {
            fragment.clearContent();
            fragment.getFanPageData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each list is checked for null because the lists only exist once onCreateView has run;
     * onDestroyView and updateContent both call this.
     */
    public void clearContent() {
        if (mTopSongs != null)
            mTopSongs.clear();
        if (mLatestSongs != null)
            mLatestSongs.clear();
        if (mAllSongs != null)
            mAllSongs.clear();
        if (mAlbumList != null)
            mAlbumList.clear();
        if (mVideoList != null)
            mVideoList.clear();
        if (mEventsList != null)
            mEventsList.clear();
        if (mFollowersList != null)
            mFollowersList.clear();
    }

    /**
     * Android re-creates fragments through this no-argument constructor, which is why the id is
     * passed through the arguments Bundle and not a constructor parameter.
     */
    public FanPageFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fanpageId stays null, and that null is what getParams later puts in
        // the request.
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Set first so the static helpers act on this instance even while the rest of view
            // creation is still running.
            fragment = this;
            rootView = inflater.inflate(R.layout.artist_fanpage_layout, container, false);
            initViews();
            // The lists are built after initViews and before getFanPageData, so they exist by the
            // time the response is added to them.
            mLatestSongs = new ArrayList<Content>();
            mTopSongs = new ArrayList<Content>();
            mAllSongs = new ArrayList<Content>();
            mAlbumList = new ArrayList<Content>();
            mVideoList = new ArrayList<Content>();
            mFollowersList = new ArrayList<User>();
            mEventsList = new ArrayList<Events>();
            mAutoPlayContent = null;
            mCurrentFragmentTag = "ARTIST_PAGE";
            getFanPageData();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapters here makes populateFanPageContent create new ones for the next
        // view; otherwise it would only notify adapters attached to list views that no longer
        // exist.
        clearContent();
        mFanpageData = null;
        mAlbumAdapter = null;
        mAllSongsAdapter = null;
        mFollowersAdapter = null;
        mLatestSongsAdapter = null;
        mVideoAdapter = null;
        mEventsAdapter = null;
        mTopSongsAdapter = null;
        super.onDestroyView();
    }

    /**
     * Every section row starts hidden, and populateFanPageContent shows only those the response
     * has data for; the albums section is instead shown or hidden there. All lookups share one
     * try, so an exception at one step leaves the fields after it null.
     */
    private void initViews() {
        try {
            mScrollView = (ScrollView) rootView.findViewById(R.id.artist_fanpage_scroll);
            comments_layout = (LinearLayout) rootView.findViewById(R.id.comments_layout);
            iv_menu = (ImageView) rootView.findViewById(R.id.iv_menu);
            artistName = (TextView) rootView.findViewById(R.id.artistName);
            tv_status = (TextView) rootView.findViewById(R.id.tv_status);

            txt_followers_count = (TextView) rootView.findViewById(R.id.txt_followers_count);
            txt_comment_count = (TextView) rootView.findViewById(R.id.txt_comment_count);

            lblSngs = (TextView) rootView.findViewById(R.id.lblSngs);
            follow = (Button) rootView.findViewById(R.id.follow);

            albumsLayout = (LinearLayout) rootView.findViewById(R.id.albumsLayout);
            eventLayout = (LinearLayout) rootView.findViewById(R.id.eventsLayout);
            eventLayout.setVisibility(View.GONE);

            videosLayout = (LinearLayout) rootView.findViewById(R.id.videosLayout);
            videosLayout.setVisibility(View.GONE);

            followersLayout = (LinearLayout) rootView.findViewById(R.id.followersLayout);
            followersLayout.setVisibility(View.GONE);

            latestSongsList = (ListView) rootView.findViewById(R.id.lvRecentSongs);
            latestSongsList.setVisibility(View.GONE);
            albumList = (WrapperList) rootView.findViewById(R.id.lvAlbumList);
            albumList.setVisibility(View.GONE);
            eventList = (WrapperList) rootView.findViewById(R.id.lvEventsList);
            eventList.setVisibility(View.GONE);
            videosList = (WrapperList) rootView.findViewById(R.id.lvVideoList);
            videosList.setVisibility(View.GONE);
            lineBelowSong = (LinearLayout) rootView.findViewById(R.id.lineBelowSong);

            followersList = (WrapperList) rootView.findViewById(R.id.lvFollowerList);
            followersList.setVisibility(View.GONE);
            btnViewAllatst = (TextView) rootView.findViewById(R.id.btnViewAllatst);
            // These view-all handlers only need fanpageId, so they are attached here before any
            // response; the events and albums handlers read mFanpageData and are attached in
            // updateView instead.
            btnViewAllatst.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, FanPageListingFragment.newInstance("song", fanpageId, "recent"), "NONE");
                }
            });
            btnViewAllAlbums = (TextView) rootView.findViewById(R.id.btnViewAllAlbums);
            btnViewAllEvents = (TextView) rootView.findViewById(R.id.btnViewAllEvents);
            TextView btnViewAllVideos = (TextView) rootView.findViewById(R.id.btnViewAllVideos);
            btnViewAllVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, FanPageListingFragment.newInstance("video", fanpageId, "ViewAll"), "NONE");
                }
            });

            TextView btnViewAllFollowers = (TextView) rootView.findViewById(R.id.btnViewAllFollowers);
            btnViewAllFollowers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(fanpageId), "NONE");
                }
            });

            cover = (ImageView) rootView.findViewById(R.id.cover);
            lv = (ListView) rootView.findViewById(R.id.lv);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the share credit first and then opens the sharing popup; before a response mFanpageData
     * is null, and the exception is caught so neither step happens.
     */
    private void share() {
        try {
            NetworkUtils.getInstance().userCreditsLogs("share_fanpage", fanpageId, mFanpageData.getTitle());
            AppPopups.getInstance().showSharingOptions(mFanpageData.getTitle(), mFanpageData.getAlias());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and fanpageid to the fanpage endpoint. Both progress bars are shown before
     * queueing and hidden by whichever listener runs, and the class-name tag is what onPause uses
     * to cancel the request.
     */
    private void getFanPageData() {

        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("fanpage"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoading = false;
                // A response that isNotOk still clears isLoading and hides the bars, but leaves
                // the view and lists as they were.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response);
                }
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

                params.put("fanpageid", fanpageId);
                return Utils.checkParams(params);
            }

        };
        // The flags are set before the request is queued, so a pause straight after this call sees
        // it as loading and schedules a reload.
        isLoading = true;
        reloadOnResume = false;
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(request, FanPageFragment.class.getName());
    }

    @Override
    public void onPause() {
        // The tag matches the one used in getFanPageData, so a pending page request is dropped on
        // pause and its listeners are never called once Volley has cancelled it. Because the tag
        // is the class name, this cancels requests from every FanPageFragment. A request dropped
        // this way hides the bars here and is sent again on resume.
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        AppController.getInstance().cancelPendingRequests(FanPageFragment.class.getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only when a pause cancelled an unanswered request, so an ordinary resume does not
        // fetch the page again.
        if (reloadOnResume) {
            getFanPageData();
        }
    }

    /**
     * Only the first element of the fanpageInfo array is used. A missing key makes getJSONArray
     * throw, which lands in the catch, and the central bar is hidden on both paths.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            GarrorioBaseActivity.showProgressBarCentral();
            JSONObject object = new JSONObject(response);
            JSONArray detail_array = object.getJSONArray("fanpageInfo");
            if (detail_array != null && detail_array.length() != 0) {
                mFanpageData = gson.fromJson(detail_array.get(0).toString(), Fanpage.class);

                if (mFanpageData != null) {
                    updateView();
                    populateFanPageContent();
                }
            }
            GarrorioBaseActivity.hideProgressBarCentral();
        } catch (Exception e) {
            e.printStackTrace();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
    }

    /**
     * All header setup runs in one try, so an exception at any step leaves the steps after it,
     * including the later click handlers, not done.
     */
    private void updateView() {
        try {
            setUpActionBar(rootView, mFanpageData.getTitle());
            btnViewAllEvents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, EventFragment.newInstance(fanpageId, mFanpageData.getTitle()), "ARTIST_PAGE_DETAIL");
                }
            });
            artistName.setText(mFanpageData.getTitle());
            // The count comes as a string and is shown as, for example, "25 Followers".
            txt_followers_count.setText(mFanpageData.getFanpageFollowersCount() + " Followers");
            txt_comment_count.setText(mFanpageData.getCommentsCount());
            tv_status.setText(mFanpageData.getBio());
            Utils.addReadMore(tv_status, mFanpageData.getTitle(), mFanpageData.getBio(), 70);
            // A bio that is empty after trimming, such as "   ", is replaced by a fixed message
            // instead of being shown blank.
            if (mFanpageData.getBio().trim().length() < 1) {
                tv_status.setText("This page currently doesn't have any bio");
            }
            // A cover URL containing default-cover uses the local placeholder directly instead of
            // loading the server image.
            if (mFanpageData.getCover().contains("default-cover")) {
                cover.setImageResource(R.drawable.placeholder_artist);
            } else {
                BitmapUtils.loadImage(mFanpageData.getCover(), R.drawable.placeholder_artist, cover);
            }
            // Only the value "0" counts as not followed; any other value, and also null since the
            // literal is the receiver, shows Unfollow.
            if ("0".equalsIgnoreCase(mFanpageData.getIsAlreadyFollowed())) {
                follow.setText("Follow");
            } else {
                follow.setText("Unfollow");
            }
            // The follow button is shown only when getHisOwn is "0"; any other value hides it,
            // since that is the viewer's own page.
            if ("0".equalsIgnoreCase(mFanpageData.getHisOwn())) {
                follow.setVisibility(View.VISIBLE);
            } else {
                follow.setVisibility(View.GONE);
            }

            btnViewAllAlbums.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The album listing receives the whole page object serialized to JSON rather
                    // than just the id.
                    Utils.transactFragment(true, R.id.container, AlbumListingFragment.newInstance(new Gson().toJson(mFanpageData)), "NONE");
                }
            });

            comments_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is hidden before the check, so a guest sent to login also loses
                    // the player view; signed-in users open the comments as a Content of type
                    // fanpage carrying the page id and title.
                    PlayerUtils.getInstance().hidePlayer();
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else {

                        Content content = new Content();
                        content.setId(mFanpageData.getId());
                        content.setTitle(mFanpageData.getTitle());
                        content.setType("fanpage");
                        Utils.transactFragment(true, R.id.container,
                                ContentViewFragment.newInstance(content), "CONTENT_DETAIL");
                    }

                }
            });

            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.getInstance().followUnFollowFanPage(mFanpageData, null, follow);
                }
            });

            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPopups.getInstance().showArtistMenuOptions(mActivity, mFanpageData);
                }
            });
            Utils.publishGoogleAnalyticsEvent("section", "open", mFanpageData.getTitle() + " Artist Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each of the five sections follows the same steps: append the response data, create the
     * adapter if there is none or else notify it, then show the section. A null or empty section
     * is hidden. Height fitting and player suggestions for the recent songs happen only when that
     * adapter is first created.
     */
    public void populateFanPageContent() {
        try {
            if (mFanpageData.getRecentSongs() != null && mFanpageData.getRecentSongs().size() > 0) {
                latestSongsList.setVisibility(View.VISIBLE);
                mLatestSongs.addAll(mFanpageData.getRecentSongs());
                if (mLatestSongsAdapter == null) {
                    mLatestSongsAdapter = new ContentViewAdapter(mActivity, mLatestSongs);
                    latestSongsList.setAdapter(mLatestSongsAdapter);
                    Utils.setListViewHeightBasedOnChildren(latestSongsList);
                    PlayerUtils.getInstance().prepareSuggestions(mLatestSongs);
                } else {
                    mLatestSongsAdapter.notifyDataSetChanged();
                }
                // get(0) is reached only after the size check above, so the list holds at least
                // one song here.
                mAutoPlayContent = mLatestSongs.get(0);
            } else {
                // The label, view-all button and divider go with the list, so a page without
                // recent songs shows no empty song header.
                latestSongsList.setVisibility(View.GONE);
                btnViewAllatst.setVisibility(View.GONE);
                lblSngs.setVisibility(View.GONE);
                lineBelowSong.setVisibility(View.GONE);
            }
            if (mFanpageData.getArtistAlbums() != null && mFanpageData.getArtistAlbums().size() > 0) {
                mAlbumList.addAll(mFanpageData.getArtistAlbums());
                if (mAlbumAdapter == null) {
                    mAlbumAdapter = new HorizontalContentAdapter("album", mActivity, false);
                    mAlbumAdapter.SetContentList(mAlbumList);
                    albumList.setAdapter(mActivity, mAlbumAdapter);
                } else {
                    mAlbumAdapter.notifyDataSetChanged();
                }
                albumList.setVisibility(View.VISIBLE);
                albumsLayout.setVisibility(View.VISIBLE);
            } else {
                albumsLayout.setVisibility(View.GONE);
                albumList.setVisibility(View.GONE);
            }
            if (mFanpageData.getArtistVideos() != null && mFanpageData.getArtistVideos().size() > 0) {
                mVideoList.addAll(mFanpageData.getArtistVideos());
                if (mVideoAdapter == null) {
                    mVideoAdapter = new HorizontalContentAdapter("video", mActivity, false);
                    mVideoAdapter.SetContentList(mVideoList);
                    videosList.setAdapter(mActivity, mVideoAdapter);
                } else {
                    mVideoAdapter.notifyDataSetChanged();
                }
                videosList.setVisibility(View.VISIBLE);
                videosLayout.setVisibility(View.VISIBLE);
            } else {
                videosLayout.setVisibility(View.GONE);
                videosList.setVisibility(View.GONE);
            }
            if (mFanpageData.getArtistEvents() != null && mFanpageData.getArtistEvents().size() > 0) {
                mEventsList.addAll(mFanpageData.getArtistEvents());
                if (mEventsAdapter == null) {
                    mEventsAdapter = new HorizontalContentAdapter("events", mActivity, false);
                    mEventsAdapter.SetEventsList(mEventsList);
                    eventList.setAdapter(mActivity, mEventsAdapter);
                } else {
                    mEventsAdapter.notifyDataSetChanged();
                }
                eventList.setVisibility(View.VISIBLE);
                eventLayout.setVisibility(View.VISIBLE);
            } else {
                eventLayout.setVisibility(View.GONE);
                eventList.setVisibility(View.GONE);
            }
            if (mFanpageData.getFollowers() != null && mFanpageData.getFollowers().size() > 0) {
                mFollowersList.addAll(mFanpageData.getFollowers());
                if (mFollowersAdapter == null) {
                    mFollowersAdapter = new HorizontalContentAdapter("member", mActivity, false);
                    mFollowersAdapter.SetUserList(mFollowersList);
                    followersList.setAdapter(mActivity, mFollowersAdapter);
                } else {
                    mFollowersAdapter.notifyDataSetChanged();
                }
                followersList.setVisibility(View.VISIBLE);
                followersLayout.setVisibility(View.VISIBLE);
            } else {
                followersLayout.setVisibility(View.GONE);
                followersList.setVisibility(View.GONE);
            }
            // mAutoPlay is a one-shot flag: it is cleared before scheduling, so later responses
            // never start playback again. The song starts 2000 ms later through a Handler on the
            // current thread's looper.
            if (mAutoPlay) {
                mAutoPlay = false;
                if (mAutoPlayContent != null) {
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlayerUtils.getInstance().playSong(mAutoPlayContent);
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds delta to the stored count and writes it back as text; for "12" and delta 1 the page
     * shows "13 Followers". A count that is not a number throws NumberFormatException, which is
     * caught, leaving both the data and the label unchanged.
     */
    private void updateFollowers(int delta) {
        try {
            int count = Integer.parseInt(mFanpageData.getFanpageFollowersCount()) + delta;
            mFanpageData.setFanpageFollowersCount(String.valueOf(count));
            txt_followers_count.setText(count + " Followers");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Action getAction() {
        try {
            Thing object = new Thing.Builder().setName(mFanpageData.getTitle()).setDescription(mFanpageData.getBio()).setUrl(Uri.parse(mFanpageData.getDeepLink())).build();
            return new Action.Builder("http://schema.org/ViewAction").setObject(object).setActionStatus("http://schema.org/CompletedActionStatus").build();
        } catch (Exception e) {
            return super.getAction();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Returns early when no rows are visible; apart from that, scrolling triggers no work in
        // this fragment.
        if (visibleItemCount == 0)
            return;

    }
}
