/*
 * Builds the home discover screen: a gallery slider, a five-tile playlist grid, several horizontal
 * content rows, an events row and banner ads, each section filled by its own request. onCreateView
 * binds views and creates empty backing lists. onResume then calls resetDataVariables and
 * sendServerRequests, which shows the progress bar of every section whose list is still empty and
 * fetches it. Discover sections go through getDiscoverPageData on a new thread, which either
 * replays a response cached in shared preferences or posts to the discover endpoint. dataReceived
 * parses the response with Gson, and populateHomeDiscoverContent appends the items and builds or
 * refreshes the section adapter on the UI thread. Below Lollipop only the top three sections load
 * at once, and a ScrollView listener loads the rest as the user scrolls down.
 */
package com.garrorio.android.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.adapters.SliderAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Blog;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Discover;
import com.garrorio.android.models.Events;
import com.garrorio.android.models.Movies;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.models.Slider;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.LoopJResponseListener;
import com.garrorio.android.utils.LoopJServerUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AbsListView.OnScrollListener, but both callbacks at the end return without work.
 * Loading on scroll comes from the ViewTreeObserver listener created in initViews.
 */
public class HomeFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private View rootView;
    /**
     * Each of these horizontal containers receives exactly one HorizontalContentAdapter, attached
     * the first time data for its section arrives.
     */
    private WrapperList home_newArrivals, home_EventsList, home_topHits, home_videos, home_artists, home_members, home_peopleNearby, home_tvSeries, home_movies, home_blogList;
    /**
     * Backing lists for the sections. sendServerRequests and the scroll listener treat an empty
     * list as "not loaded yet" and request it again. Discover batches are appended, not replaced.
     */
    ArrayList<Content> home_new_arrival_list, home_top_hits_list, home_videos_list;
    ArrayList<User> home_people_nearby_list, home_artists_list, home_active_members_list, home_tv_series_list;
    ArrayList<Movies> home_movies_list;
    ArrayList<RadioPlaylist> home_radio_playlist_list;
    ArrayList<Blog> home_blogs_list;
    /**
     * A null adapter means the next batch for that section creates a new adapter and attaches it
     * to the row. A non-null adapter means the batch only triggers notifyDataSetChanged.
     */
    HorizontalContentAdapter mNewArrivalAdapter, mTopHitsAdapter, mVideoAdapter, mMembersAdapter, mPeopleNearbyAdapter, mArtistsAdapter, mEventsAdapter, mMoviesAdapter, mTvSeriesAdapter, mBlogsAdapter;

    /**
     * The tiles map to playlist indexes in this order: big is 0, upper left is 1, upper right is
     * 2, lower left is 3, lower right is 4. Both the cover loading and the click handlers use this
     * order.
     */
    private ImageView playlist_left_big, playlist_upper_left, playlist_upper_right, playlist_lower_left, playlist_lower_right;
    private LinearLayout eventsLayout;
    /**
     * Five banner slots. initBannerAds either hides all of them or loads an ad into each one.
     */
    private LinearLayout adContainer1,adContainer2,adContainer3,adContainer4,adContainer5;

    /**
     * Sent as artist_id by getHomeEvents. The field is private and no code here assigns it, so the
     * events request carries an empty id.
     */
    private String fanpageId = "";
    /**
     * Set to false when the galleries or events response holds an empty array.
     */
    boolean isMoreDataAvailable = true;

    /**
     * Events paging values sent by getHomeEvents. With offset 0 and limit 10, the request asks for
     * the first ten events.
     */
    int offset = 0;
    /**
     * Pre-Lollipop scroll triggers. The Sent flags latch once a band has fired, so further
     * scrolling in that band does not re-request. The Failed flags, set by discover request
     * errors, force the next scroll event to re-enter that band at any position.
     */
    Boolean isRequestSentMid = false, isRequestSentLast = false, isMidFailed = false, isLastFailed = false;
    int limit = 10;
    /**
     * isLoading blocks getSliderEvents while set, and both the slider and events calls set and
     * clear it. isError records whether the last of those two calls failed.
     */
    boolean isLoading = false, isError = false;
    private ScrollView sv;
    /**
     * Kept in a field so onDestroyView can detach it from the ScrollView's observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private RelativeLayout map_layout;
    private RelativeLayout near_by_list_layout;
    CircleIndicator indicator;
    ViewPager slider;
    /**
     * Stays null until initArrays runs in onCreateView, so sendServerRequests depends on the view
     * having been created.
     */
    ArrayList<Slider> home_sliders_list = null;
    ArrayList<Events> home_events_list = null;
    FloatingActionButton radioFab;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HomeFragment() {

    }

    /**
     * Attaches an empty Bundle; no arguments are read back anywhere in this class.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One try covers all view setup. If inflation throws, rootView keeps its previous value,
        // which is null on first creation, and that value is returned.
        try {
            rootView = inflater.inflate(R.layout.fragment_home, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Home");
            // Records this screen's tag before the bottom tab is selected, so setBottomTabSelected
            // highlights the discover tab. onResume later checks the current tag to decide whether
            // to load.
            mCurrentFragmentTag = "DISCOVER";
            Utils.setBottomTabSelected(mCurrentFragmentTag);
            // initViews must run before initArrays and initBannerAds because both use
            // rootView-bound views. The scroll listener reads the lists only on scroll events,
            // which come after initArrays.
            initViews();
            initArrays();

            initBannerAds();

            // Makes the root focusable and takes focus so the fragment's view, rather than a
            // child, holds focus when it appears.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rootView;
    }

    /**
     * Binds the five ad slots. getUser() must be non-null here because its subscription flag is
     * read directly. Subscribed users get all five slots collapsed with GONE, so they take no
     * space; others get an AdMob banner loaded into each slot.
     */
    private void initBannerAds() {
        adContainer1 = (LinearLayout) rootView.findViewById(R.id.adView1);
        adContainer2 = (LinearLayout) rootView.findViewById(R.id.adView2);
        adContainer3 = (LinearLayout) rootView.findViewById(R.id.adView3);
        adContainer4 = (LinearLayout) rootView.findViewById(R.id.adView4);
        adContainer5 = (LinearLayout) rootView.findViewById(R.id.adView5);

        if (AppController.getInstance().getUser().isSubscribed()){
            adContainer1.setVisibility(View.GONE);
            adContainer2.setVisibility(View.GONE);
            adContainer3.setVisibility(View.GONE);
            adContainer4.setVisibility(View.GONE);
            adContainer5.setVisibility(View.GONE);
        }else {
            AdUtils.getInstance().loadAdmobBannerAd(adContainer1,null);
            AdUtils.getInstance().loadAdmobBannerAd(adContainer2,null);
            AdUtils.getInstance().loadAdmobBannerAd(adContainer3,null);
            AdUtils.getInstance().loadAdmobBannerAd(adContainer4,null);
            AdUtils.getInstance().loadAdmobBannerAd(adContainer5,null);
        }
    }

    /**
     * Highlights the discover entry in the activity's main tab bar. Constants.context is cast to
     * HomeActivity, and a failed cast is caught and printed instead of crashing view creation.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            HomeActivity activity = ((HomeActivity) Constants.context);
            if (activity != null) {
                activity.setSelectMainTab(R.id.tv_main_discover);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads sections each time the fragment resumes, but only when the current fragment tag is
     * DISCOVER or NONE, compared without regard to case.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // For example, if a detail screen set the tag to RADIO_PLAYLIST_DETAIL, resuming under
            // that tag skips both reset and requests. Sections already filled are not
            // re-requested, because sendServerRequests checks list emptiness.
            if (Utils.getCurrentFragmentTag().equalsIgnoreCase("DISCOVER") || Utils.getCurrentFragmentTag().equalsIgnoreCase("NONE")) {
                resetDataVariables();
                sendServerRequests();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Cancels every queued Volley request tagged with this class name, which is the tag
        // asyncGetDiscoverPageData uses. LoopJ slider and events calls are not covered by this.
        AppController.getInstance().cancelPendingRequests(HomeFragment.class.getName());
        super.onPause();
        // Re-enables the playlist tiles that a tile click disabled, so they respond again when the
        // user comes back.
        pListEnable(true);
    }

    /**
     * Enables or disables the five playlist tiles together. Each view is null-checked because this
     * can run from onPause even if initViews failed or never ran.
     */
    public void pListEnable(Boolean b) {
        if (playlist_upper_left != null) {
            playlist_upper_left.setClickable(b);
            playlist_upper_left.setEnabled(b);
        }
        if (playlist_left_big != null) {
            playlist_left_big.setClickable(b);
            playlist_left_big.setEnabled(b);
        }
        if (playlist_upper_right != null) {
            playlist_upper_right.setClickable(b);
            playlist_upper_right.setEnabled(b);
        }
        if (playlist_lower_left != null) {
            playlist_lower_left.setClickable(b);
            playlist_lower_left.setEnabled(b);
        }
        if (playlist_lower_right != null) {
            playlist_lower_right.setClickable(b);
            playlist_lower_right.setEnabled(b);
        }
    }

    /**
     * Binds every view by id and wires the radio button and the nearby-people placeholder. On
     * pre-Lollipop devices it also registers the scroll listener that loads the lower sections
     * lazily. Failures are caught and printed, which can leave later fields unbound.
     */
    private void initViews() {
        try {
            indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
            slider = (ViewPager) rootView.findViewById(R.id.viewPager);
            home_newArrivals = (WrapperList) rootView.findViewById(R.id.home_newArrival_list);
            home_EventsList = (WrapperList) rootView.findViewById(R.id.home_EventsList);
            home_topHits = (WrapperList) rootView.findViewById(R.id.home_topHits_list);
            home_videos = (WrapperList) rootView.findViewById(R.id.home_videoList);
            home_artists = (WrapperList) rootView.findViewById(R.id.home_artistsList);
            home_members = (WrapperList) rootView.findViewById(R.id.home_followerList);
            home_peopleNearby = (WrapperList) rootView.findViewById(R.id.home_people_nearbyList);
            home_movies = (WrapperList) rootView.findViewById(R.id.home_moviesList);
            home_tvSeries = (WrapperList) rootView.findViewById(R.id.home_tvShowsList);
            home_blogList = (WrapperList) rootView.findViewById(R.id.home_blogList);
            sv = (ScrollView) rootView.findViewById(R.id.sv);
            playlist_left_big = (ImageView) rootView.findViewById(R.id.playlist_big);
            playlist_lower_right = (ImageView) rootView.findViewById(R.id.playlist_lower_right);
            playlist_lower_left = (ImageView) rootView.findViewById(R.id.playlist_lower_left);
            playlist_upper_left = (ImageView) rootView.findViewById(R.id.playlist_upper_left);
            playlist_upper_right = (ImageView) rootView.findViewById(R.id.playlist_upper_right);
            map_layout = (RelativeLayout) rootView.findViewById(R.id.map_layout);
            near_by_list_layout = (RelativeLayout) rootView.findViewById(R.id.near_by_list_layout);
            radioFab = (FloatingActionButton) rootView.findViewById(R.id.home_btnViewAllMessages);
            // The radio button is forced visible here. Tapping it replaces the container with
            // RadioListingFragment under the tag FM_RADIO.
            radioFab.setVisibility(View.VISIBLE);

            radioFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioListingFragment fragment = RadioListingFragment.newInstance();
                    Utils.transactFragment(true, R.id.container, fragment, "FM_RADIO");
                }
            });

            eventsLayout = (LinearLayout) rootView.findViewById(R.id.eventsLayout);
            // Guests see the map placeholder, and tapping it starts the login activity. Signed-in
            // users with a known location see the nearby list instead. Signed-in users without a
            // location get no change here; sendServerRequests or the scroll listener decides
            // later.
            if (Utils.isGuestUser()) {
                near_by_list_layout.setVisibility(View.GONE);
                map_layout.setVisibility(View.VISIBLE);
                map_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startLoginActivity(false);
                    }
                });
            } else {
                if (AppController.getInstance().getCurrentBestLocation()!=null){
                    near_by_list_layout.setVisibility(View.VISIBLE);
                    map_layout.setVisibility(View.GONE);
                }
            }

            // On pre-Lollipop devices, the middle and bottom sections are requested from this
            // listener instead of from sendServerRequests.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                scrollListener = new
                                                                            ViewTreeObserver.OnScrollChangedListener() {
                                                                                @Override
                                                                                public void onScrollChanged() {
                                                                                    // scrollY is the ScrollView's vertical scroll offset
                                                                                    // in pixels, and it drives which band of sections is
                                                                                    // requested.
                                                                                    int scrollY = sv.getScrollY();

                                                                                    // Worked cases: scrollY 200 with no mid request yet
                                                                                    // fires the mid band once. scrollY 600 skips this
                                                                                    // branch and fires the last band. Exactly 500, or
                                                                                    // 150 and below, fires nothing unless a failure flag
                                                                                    // is set. A mid failure re-enters here on the next
                                                                                    // scroll event whatever the position, and it takes
                                                                                    // priority over the last band in that event.
                                                                                    if ((scrollY > 150 && scrollY < 500 && !isRequestSentMid) || isMidFailed) {
                                                                                        isRequestSentMid = true;
                                                                                        isMidFailed = false;

                                                                                        // Only sections that are still empty are requested,
                                                                                        // so a retry after a partial failure re-asks only
                                                                                        // for the rows that did not fill.
                                                                                        if (home_videos_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_videos_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_videos_progressBarCentral));
                                                                                            getDiscoverPageData("VIDEOS_NEW_ARRIVALS");
                                                                                        }
                                                                                        if (home_artists_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_artists_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_artists_progressBarCentral));
                                                                                            getDiscoverPageData("ARTISTS");
                                                                                        }
                                                                                        if (home_people_nearby_list.size() == 0) {
                                                                                            // Same rule as in sendServerRequests: the nearby
                                                                                            // request is made only for a signed-in user with a
                                                                                            // known location, because its parameters read
                                                                                            // coordinates from that location.
                                                                                            if (!Utils.isGuestUser() && AppController.getInstance().getCurrentBestLocation() != null) {
                                                                                                map_layout.setVisibility(View.GONE);
                                                                                                rootView.findViewById(R.id.home_people_nearby_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                                Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_people_nearby_progressBarCentral));
                                                                                                getDiscoverPageData("NEAR_BY_FRIENDS");
                                                                                            } else {
                                                                                                near_by_list_layout.setVisibility(View.GONE);
                                                                                                // With no request possible, the list is hidden and
                                                                                                // the map placeholder is shown. Guests are sent to
                                                                                                // login; signed-in users without a location open
                                                                                                // PeopleNearByFragment.
                                                                                                if (Utils.isGuestUser()) {
                                                                                                    map_layout.setVisibility(View.VISIBLE);
                                                                                                    map_layout.setOnClickListener(new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v) {
                                                                                                            Utils.startLoginActivity(false);
                                                                                                        }
                                                                                                    });
                                                                                                } else {
                                                                                                    map_layout.setVisibility(View.VISIBLE);
                                                                                                    map_layout.setOnClickListener(new View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v) {
                                                                                                            PeopleNearByFragment fragment = PeopleNearByFragment.newInstance();

                                                                                                            Utils.transactFragment(true, R.id.container, fragment, "NONE");
                                                                                                        }
                                                                                                    });
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                        if (home_active_members_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_active_members_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_active_members_progressBarCentral));
                                                                                            getDiscoverPageData("MEMBERS");
                                                                                        }
                                                                                    } else if ((scrollY > 500 && !isRequestSentLast) || isLastFailed) {
                                                                                        // The last band latches the same way as the mid
                                                                                        // band. A failure of a MOVIES, TV_SERIES or BLOG
                                                                                        // request sets isLastFailed and reopens it.
                                                                                        isRequestSentLast = true;
                                                                                        isLastFailed = false;

                                                                                        if (home_movies_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_movie_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_movie_progressBarCentral));
                                                                                            getDiscoverPageData("MOVIES");
                                                                                        }

                                                                                        if (home_tv_series_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_tv_series_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_tv_series_progressBarCentral));
                                                                                            getDiscoverPageData("TV_SERIES");
                                                                                        }

                                                                                        // Events come from the separate LoopJ events call,
                                                                                        // not the discover endpoint, so their failure does
                                                                                        // not set isLastFailed.
                                                                                        if (home_events_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_events_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_events_progressBarCentral));
                                                                                            getHomeEvents();
                                                                                        }

                                                                                        if (home_blogs_list.size() == 0) {
                                                                                            rootView.findViewById(R.id.home_blogs_progressBarCentral).setVisibility(View.VISIBLE);
                                                                                            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_blogs_progressBarCentral));
                                                                                            getDiscoverPageData("BLOG");
                                                                                        }
                                                                                    }
                                                                                }
                                                                            };
                // Registering with the ScrollView's ViewTreeObserver gives scroll callbacks on API
                // levels where View.setOnScrollChangeListener is unavailable.
                sv.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates fresh, empty lists. Because this runs on every onCreateView, a recreated view starts
     * with every section empty and requests all of them again, though cached discover responses
     * may answer immediately.
     */
    private void initArrays() {
        home_radio_playlist_list = new ArrayList<RadioPlaylist>();
        home_new_arrival_list = new ArrayList<Content>();
        home_top_hits_list = new ArrayList<Content>();
        home_videos_list = new ArrayList<Content>();
        home_artists_list = new ArrayList<User>();
        home_active_members_list = new ArrayList<User>();
        home_people_nearby_list = new ArrayList<User>();
        home_sliders_list = new ArrayList<Slider>();
        home_events_list = new ArrayList<Events>();
        home_movies_list = new ArrayList<>();
        home_tv_series_list = new ArrayList<User>();
        home_blogs_list = new ArrayList<>();
    }

    /**
     * Starts every load whose section list is empty, showing that section's progress bar first.
     * Progress bars are hidden by the populate code when data arrives.
     */
    public void sendServerRequests() {
        // The slider is fetched only while its list is empty and, inside getSliderEvents, only
        // while no slider or events call holds isLoading.
        if (home_sliders_list.size() == 0) {
            rootView.findViewById(R.id.home_events_slider_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_events_slider_progressBarCentral));
            getSliderEvents();
        }

        //Top Sections
        if (home_radio_playlist_list.size() == 0) {
            rootView.findViewById(R.id.home_playlist_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_playlist_progressBarCentral));
            getDiscoverPageData("RADIO_PLAYLISTS");
        }

        if (home_new_arrival_list.size() == 0) {
            rootView.findViewById(R.id.home_new_arrival_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_new_arrival_progressBarCentral));
            getDiscoverPageData("MUSIC_NEW_ARRIVALS");
        }

        if (home_top_hits_list.size() == 0) {
            rootView.findViewById(R.id.home_top_hits_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_top_hits_progressBarCentral));
            getDiscoverPageData("MUSIC_TOP_HITS");
        }

        // Older devices load the remaining sections on scroll
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Returning here leaves the video, artist, nearby, member, movie, TV, events and blog
            // sections to the scroll listener registered in initViews.
            return;
        }
        //Mid Sections
        if (home_videos_list.size() == 0) {
            rootView.findViewById(R.id.home_videos_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_videos_progressBarCentral));
            getDiscoverPageData("VIDEOS_NEW_ARRIVALS");
        }
        if (home_artists_list.size() == 0) {
            rootView.findViewById(R.id.home_artists_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_artists_progressBarCentral));
            getDiscoverPageData("ARTISTS");
        }
        // getParams reads latitude and longitude from the current best location, so the nearby
        // request is built only when a location exists and the user is not a guest.
        if (home_people_nearby_list.size() == 0) {
            if (!Utils.isGuestUser() && AppController.getInstance().getCurrentBestLocation() != null) {
                map_layout.setVisibility(View.GONE);
                rootView.findViewById(R.id.home_people_nearby_progressBarCentral).setVisibility(View.VISIBLE);
                Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_people_nearby_progressBarCentral));
                getDiscoverPageData("NEAR_BY_FRIENDS");
            } else {
                // Without a usable location or account, the nearby list is collapsed and the map
                // placeholder takes its place. The click action depends on whether the user is a
                // guest.
                near_by_list_layout.setVisibility(View.GONE);
                if (Utils.isGuestUser()) {
                    map_layout.setVisibility(View.VISIBLE);
                    map_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startLoginActivity(false);
                        }
                    });
                } else {
                    map_layout.setVisibility(View.VISIBLE);
                    map_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleNearByFragment fragment = PeopleNearByFragment.newInstance();

                            Utils.transactFragment(true, R.id.container, fragment, "NONE");
                        }
                    });
                }
            }
        }
        if (home_active_members_list.size() == 0) {
            rootView.findViewById(R.id.home_active_members_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_active_members_progressBarCentral));
            getDiscoverPageData("MEMBERS");
        }

        //Bottom Sections
        if (home_movies_list.size() == 0) {
            rootView.findViewById(R.id.home_movie_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_movie_progressBarCentral));
            getDiscoverPageData("MOVIES");
        }
        // On Lollipop and above, all eight lower sections are requested in one pass, each still
        // guarded by its own list being empty.
        if (home_tv_series_list.size() == 0) {
            rootView.findViewById(R.id.home_tv_series_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_tv_series_progressBarCentral));
            getDiscoverPageData("TV_SERIES");
        }
        if (home_events_list.size() == 0) {
            rootView.findViewById(R.id.home_events_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_events_progressBarCentral));
            getHomeEvents();
        }
        if (home_blogs_list.size() == 0) {
            rootView.findViewById(R.id.home_blogs_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.home_blogs_progressBarCentral));
            getDiscoverPageData("BLOG");
        }
    }

    /**
     * Drops only the adapter references. The lists and cached preference data stay, so the next
     * batch for any section builds a new adapter over the existing list.
     */
    void resetDataVariables() {
        mNewArrivalAdapter = null;
        mTopHitsAdapter = null;
        mVideoAdapter = null;
        mMembersAdapter = null;
        mPeopleNearbyAdapter = null;
        mArtistsAdapter = null;
        mEventsAdapter = null;
        mMoviesAdapter = null;
        mTvSeriesAdapter = null;
        mBlogsAdapter = null;
    }

    /****************************************************************/
    /*                     Home Screen Threads                    */

    /**************************************************************/

    private void getDiscoverPageData(final String content_type) {
        // Each call starts its own thread. Several sections therefore build their requests and
        // read cached preferences in parallel, and a cache hit runs dataReceived and
        // populateHomeDiscoverContent off the main thread, which is why the populate code posts
        // view work through runOnUiThread.
        Runnable runnable = new Runnable() {
            public void run() {
                asyncGetDiscoverPageData(content_type);
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    private void asyncGetDiscoverPageData(final String content_type) {

        // POSTs to the discover endpoint. The content type is not sent as such; it only selects
        // which limit parameter getParams adds, and the response is handled for that one section.
        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("discoverPage"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses that isResponseOk rejects are dropped without retry, and the section's
                // progress bar stays visible.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response, content_type);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After reporting the error, only pre-Lollipop builds mark a failure flag. Top
                // sections and events are not in this switch, so their errors are not retried from
                // here.
                Utils.processRequestError(error);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    switch (content_type) {
                        case "VIDEOS_NEW_ARRIVALS":
                            isMidFailed = true;
                            break;
                        case "ARTISTS":
                            isMidFailed = true;
                            break;
                        case "NEAR_BY_FRIENDS":
                            isMidFailed = true;
                            break;
                        case "MEMBERS":
                            isMidFailed = true;
                            break;
                        case "MOVIES":
                            isLastFailed = true;
                            break;
                        case "TV_SERIES":
                            isLastFailed = true;
                            break;
                        case "BLOG":
                            isLastFailed = true;
                            break;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());

                // For example, MUSIC_NEW_ARRIVALS sends the token plus limit_newarrival=12.
                // RADIO_PLAYLISTS asks for 5, matching the five playlist tiles.
                switch (content_type) {
                    case "RADIO_PLAYLISTS":
                        params.put("limit_playlists", "5");
                        break;
                    case "MUSIC_NEW_ARRIVALS":
                        params.put("limit_newarrival", "12");
                        break;
                    case "MUSIC_TOP_HITS":
                        params.put("limit_tophits", "12");
                        break;
                    case "VIDEOS_NEW_ARRIVALS":
                        params.put("limit_videos", "12");
                        break;
                    case "MOVIES":
                        params.put("limit_movies", "5");
                        break;
                    case "TV_SERIES":
                        params.put("limit_tvseries", "5");
                        break;
                    case "ARTISTS":
                        params.put("limit_artists", "12");
                        break;
                    case "MEMBERS":
                        params.put("limit_activemem", "12");
                        break;
                    case "BLOG":
                        params.put("limit_blog", "5");
                        break;
                    case "NEAR_BY_FRIENDS":
                        params.put("nearbyFriends_limit", "5");
                        // getCurrentBestLocation() is read again here, so callers must only
                        // request NEAR_BY_FRIENDS when it is non-null.
                        params.put("lat", String.valueOf(AppController.getInstance().getCurrentBestLocation().getLatitude()));
                        params.put("lon", String.valueOf(AppController.getInstance().getCurrentBestLocation().getLongitude()));
                        break;
                    case "MESSAGES":
                        params.put("limit_messages", "3");
                        break;
                }

                // The map is passed through Utils.checkParams before Volley encodes it.
                return Utils.checkParams(params);
            }
        };
        // Use cached data when available, otherwise query the server
        String key = "home" + content_type;
        // The cache key is "home" plus the type, for example "homeMUSIC_TOP_HITS", the same key
        // dataReceived writes. Once stored, that saved response is replayed on later loads and
        // this request is not sent for that type.
        String data = AppSharedPreferences.getInstance().getString(key);

        // TextUtils.isEmpty treats a missing (null) and an empty value the same, so either one
        // sends the network request.
        if (TextUtils.isEmpty(data)) {
            AppController.getInstance().addToRequestQueue(stringRequest, HomeFragment.class.getName());
        } else {
            dataReceived(data, content_type);
        }
    }

    /**
     * Parses a discover response, whether fresh or cached, with Gson into Discover. A non-null
     * result is cached and shown. A null result re-requests the same type, and for NEAR_BY_FRIENDS
     * only when the user is not a guest. setFlags then runs in both cases, so cached responses
     * also refresh the interstitial setting.
     */
    private void dataReceived(String response, String content_type) {
        Gson gson = new Gson();

        try {
            Discover discover = gson.fromJson(response, Discover.class);

            if (discover != null) {

                String key = "home" + content_type;
                String data = AppSharedPreferences.getInstance().getString(key);
                // Only the first response per key is stored. Since the network call is made only
                // when nothing is stored, this write normally happens once per content type.
                if (TextUtils.isEmpty(data)) {
                    AppSharedPreferences.getInstance().setString(key, response);
                }

                populateHomeDiscoverContent(discover, content_type);
            } else {
                // Each branch re-requests the type it received, through a new thread. A second
                // null parse repeats this again.
                if (content_type.equalsIgnoreCase("RADIO_PLAYLISTS")) {
                    getDiscoverPageData("RADIO_PLAYLISTS");
                } else if (content_type.equalsIgnoreCase("MUSIC_NEW_ARRIVALS")) {
                    getDiscoverPageData("MUSIC_NEW_ARRIVALS");
                } else if (content_type.equalsIgnoreCase("MUSIC_TOP_HITS")) {
                    getDiscoverPageData("MUSIC_TOP_HITS");
                } else if (content_type.equalsIgnoreCase("VIDEOS_NEW_ARRIVALS")) {
                    getDiscoverPageData("VIDEOS_NEW_ARRIVALS");
                } else if (content_type.equalsIgnoreCase("MOVIES")) {
                    getDiscoverPageData("MOVIES");
                } else if (content_type.equalsIgnoreCase("TV_SERIES")) {
                    getDiscoverPageData("TV_SERIES");
                } else if (content_type.equalsIgnoreCase("ARTISTS")) {
                    getDiscoverPageData("ARTISTS");
                } else if (content_type.equalsIgnoreCase("MEMBERS")) {
                    getDiscoverPageData("MEMBERS");
                } else if (content_type.equalsIgnoreCase("NEAR_BY_FRIENDS")) {
                    if (!Utils.isGuestUser()) {
                        getDiscoverPageData("NEAR_BY_FRIENDS");
                    }
                } else if (content_type.equalsIgnoreCase("BLOG")) {
                    getDiscoverPageData("BLOG");
                } else if (content_type.equalsIgnoreCase("MESSAGES")) {
                    getDiscoverPageData("MESSAGES");
                }
            }
            setFlags(response);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the top-level interstitial_ads integer into the shared Constants.AD_AFTER. If the
     * field is missing or not a number, the JSONException is printed and the previous value is
     * kept.
     */
    public void setFlags(String response) {
        try {
            JSONObject mainObject = new JSONObject(response);

            Constants.AD_AFTER = mainObject.getInt("interstitial_ads");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the batch to the matching section list and updates its row on the UI thread. One try
     * covers every block, so an exception in one block skips all blocks after it, and the
     * exception is only printed.
     */
    public void populateHomeDiscoverContent(Discover discover, String content_type) {
        try {
            if ("RADIO_PLAYLISTS".equalsIgnoreCase(content_type)) {
                if (discover.getPlaylists().size() > 0) {
                    // The list is changed on whichever thread called in: the main thread for
                    // Volley responses, or the worker thread for cached data.
                    home_radio_playlist_list.addAll(discover.getPlaylists());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ArrayList<ImageView> imageViews = new ArrayList<>();
                                imageViews.add(playlist_left_big);
                                imageViews.add(playlist_upper_left);
                                imageViews.add(playlist_upper_right);
                                imageViews.add(playlist_lower_left);
                                imageViews.add(playlist_lower_right);

                                // max is the smaller of five and the playlist count. For example,
                                // three playlists load covers into the big, upper left and upper
                                // right tiles; the two lower tiles keep their layout image.
                                int max = imageViews.size() > home_radio_playlist_list.size() ? home_radio_playlist_list.size() : imageViews.size();
                                for (int i = 0; i < max; i = i + 1) {
                                    BitmapUtils.loadRoundedImageSmallRadious(home_radio_playlist_list.get(i).getCover(), R.drawable.placeholder_playlist, imageViews.get(i));
                                }

                                rootView.findViewById(R.id.home_playlist_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }

                    // Each tile opens its playlist only if the list has that index, so tiles
                    // without a playlist ignore taps. A tap first disables all five tiles so a
                    // second tap cannot push another detail screen; onPause re-enables them.
                    playlist_left_big.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (home_radio_playlist_list.size() > 0) {
                                pListEnable(false);
                                // Playlists are appended, so after a second load index 0 still
                                // refers to the first playlist of the first batch.
                                RadioPlaylistsFragment fragment = RadioPlaylistsFragment.newInstance(home_radio_playlist_list.get(0));
                                Utils.transactFragment(true, R.id.container, fragment,"RADIO_PLAYLIST_DETAIL");
                            }
                        }
                    });
                    playlist_upper_left.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (home_radio_playlist_list.size() > 1) {
                                pListEnable(false);
                                RadioPlaylistsFragment fragment = RadioPlaylistsFragment.newInstance(home_radio_playlist_list.get(1));
                                Utils.transactFragment(true, R.id.container, fragment,"RADIO_PLAYLIST_DETAIL");
                            }
                        }
                    });
                    playlist_upper_right.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (home_radio_playlist_list.size() > 2) {
                                pListEnable(false);
                                RadioPlaylistsFragment fragment = RadioPlaylistsFragment.newInstance(home_radio_playlist_list.get(2));
                                Utils.transactFragment(true, R.id.container, fragment,"RADIO_PLAYLIST_DETAIL");
                            }
                        }
                    });
                    playlist_lower_left.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (home_radio_playlist_list.size() > 3) {
                                pListEnable(false);
                                RadioPlaylistsFragment fragment = RadioPlaylistsFragment.newInstance(home_radio_playlist_list.get(3));
                                Utils.transactFragment(true, R.id.container, fragment,"RADIO_PLAYLIST_DETAIL");
                            }
                        }
                    });
                    playlist_lower_right.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (home_radio_playlist_list.size() > 4) {
                                pListEnable(false);
                                RadioPlaylistsFragment fragment = RadioPlaylistsFragment.newInstance(home_radio_playlist_list.get(4));
                                Utils.transactFragment(true, R.id.container, fragment,"RADIO_PLAYLIST_DETAIL");
                            }
                        }
                    });
                }
            }
            if ("MUSIC_NEW_ARRIVALS".equalsIgnoreCase(content_type)) {
                if (discover.getNew_arrivals().size() > 0) {
                    // Utils.addDiscoverMoreItem is applied to the incoming batch before it is
                    // appended, so whatever it changes is part of the section list the adapter
                    // shows. The same pattern appears in the other sections that call it.
                    Utils.addDiscoverMoreItem(discover.getNew_arrivals());
                    home_new_arrival_list.addAll(discover.getNew_arrivals());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first batch creates the adapter, hands it the section list
                                // and attaches it to the row. Later batches for the same adapter
                                // only call notifyDataSetChanged.
                                if (mNewArrivalAdapter == null) {
                                    mNewArrivalAdapter = new HorizontalContentAdapter("new_arrivals", mActivity, true);
                                    mNewArrivalAdapter.setNewArrivalList(home_new_arrival_list);
                                    home_newArrivals.setAdapter(mActivity, mNewArrivalAdapter);
                                } else {
                                    mNewArrivalAdapter.notifyDataSetChanged();
                                }

                                // Passes the whole accumulated new-arrivals list to
                                // PlayerUtils.addDefaultMusic after the row is updated.
                                PlayerUtils.getInstance().addDefaultMusic(home_new_arrival_list);

                                rootView.findViewById(R.id.home_new_arrival_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            if ("MUSIC_TOP_HITS".equalsIgnoreCase(content_type)) {
                if (discover.getTopHits().size() > 0) {
                    Utils.addDiscoverMoreItem(discover.getTopHits());
                    home_top_hits_list.addAll(discover.getTopHits());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTopHitsAdapter == null) {
                                    mTopHitsAdapter = new HorizontalContentAdapter("topHits", mActivity, true);
                                    mTopHitsAdapter.SetTopHitsList(home_top_hits_list);
                                    home_topHits.setAdapter(mActivity, mTopHitsAdapter);
                                } else {
                                    mTopHitsAdapter.notifyDataSetChanged();
                                }

                                // Passes the accumulated top hits to
                                // PlayerUtils.prepareSuggestions each time a batch arrives.
                                PlayerUtils.getInstance().prepareSuggestions(home_top_hits_list);

                                rootView.findViewById(R.id.home_top_hits_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            if ("VIDEOS_NEW_ARRIVALS".equalsIgnoreCase(content_type)) {
                if (discover.getVideos().size() > 0) {
                    Utils.addDiscoverMoreItem(discover.getVideos());
                    home_videos_list.addAll(discover.getVideos());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoAdapter == null) {
                                    mVideoAdapter = new HorizontalContentAdapter("video", mActivity, true);
                                    mVideoAdapter.SetContentList(home_videos_list);
                                    home_videos.setAdapter(mActivity, mVideoAdapter);
                                } else {
                                    mVideoAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_videos_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            // Nearby results decide which of the two nearby views is shown. A non-empty batch
            // switches to the list. An empty one shows the map placeholder, which opens
            // PeopleNearByFragment under the tag NONE.
            if ("NEAR_BY_FRIENDS".equalsIgnoreCase(content_type)) {
                if (discover.getNearby_people().size() > 0) {
                    home_people_nearby_list.addAll(discover.getNearby_people());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map_layout.setVisibility(View.GONE);
                                near_by_list_layout.setVisibility(View.VISIBLE);
                                if (mPeopleNearbyAdapter == null) {
                                    mPeopleNearbyAdapter = new HorizontalContentAdapter("NEAR_BY_FRIENDS", mActivity, "0");
                                    mPeopleNearbyAdapter.SetPeoplenearbyList(home_people_nearby_list);
                                    home_peopleNearby.setAdapter(mActivity, mPeopleNearbyAdapter);
                                } else {
                                    mPeopleNearbyAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_people_nearby_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                map_layout.setVisibility(View.VISIBLE);
                                near_by_list_layout.setVisibility(View.GONE);
                                map_layout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PeopleNearByFragment fragment = PeopleNearByFragment.newInstance();

                                        Utils.transactFragment(true, R.id.container, fragment, "NONE");
                                    }
                                });
                            }
                        });
                    }
                }
            }
            if ("ARTISTS".equalsIgnoreCase(content_type)) {
                if (discover.getArtists().size() > 0) {
                    Utils.addDiscoverMoreItem(discover.getArtists());
                    home_artists_list.addAll(discover.getArtists());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mArtistsAdapter == null) {
                                    mArtistsAdapter = new HorizontalContentAdapter("artist", mActivity, "0");
                                    mArtistsAdapter.SetUserList(home_artists_list);
                                    home_artists.setAdapter(mActivity, mArtistsAdapter);
                                } else {
                                    mArtistsAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_artists_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            if ("MEMBERS".equalsIgnoreCase(content_type)) {
                if (discover.getActive_members().size() > 0) {
                    Utils.addDiscoverMoreItem(discover.getActive_members());
                    home_active_members_list.addAll(discover.getActive_members());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMembersAdapter == null) {
                                    mMembersAdapter = new HorizontalContentAdapter("member", mActivity, "0");
                                    mMembersAdapter.SetUserList(home_active_members_list);
                                    home_members.setAdapter(mActivity, mMembersAdapter);
                                } else {
                                    mMembersAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_active_members_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            // Unlike the blocks above, the movies, TV series and blog blocks check whether the
            // list is present, not content_type. Any parsed response whose Discover carries a
            // non-null movies list feeds this section.
            if (discover.getMovies() != null) {
                if (discover.getMovies().size() > 0) {
                    home_movies_list.addAll(discover.getMovies());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMoviesAdapter == null) {
                                    mMoviesAdapter = new HorizontalContentAdapter("movie", mActivity, true);
                                    mMoviesAdapter.SetMoviesList(home_movies_list);
                                    home_movies.setAdapter(mActivity, mMoviesAdapter);
                                } else {
                                    mMoviesAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_movie_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            // Runs on the same presence check as movies, so it also runs for any content type
            // whose response includes TV series.
            if (discover.getTv_series() != null) {
                if (discover.getTv_series().size() > 0) {
                    home_tv_series_list.addAll(discover.getTv_series());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTvSeriesAdapter == null) {
                                    mTvSeriesAdapter = new HorizontalContentAdapter("tvseries", mActivity, true);
                                    mTvSeriesAdapter.SetTvSeriesList(home_tv_series_list);
                                    home_tvSeries.setAdapter(mActivity, mTvSeriesAdapter);
                                } else {
                                    mTvSeriesAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_tv_series_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            // Blogs also use the presence check and, like most typed sections, pass through
            // addDiscoverMoreItem before being appended.
            if (discover.getBlogs() != null) {
                if (discover.getBlogs().size() > 0) {
                    Utils.addDiscoverMoreItem(discover.getBlogs());
                    home_blogs_list.addAll(discover.getBlogs());

                    if (mActivity != null) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mBlogsAdapter == null) {
                                    // The blog adapter gets the list size at the moment it is
                                    // created, as a string. Later batches go through
                                    // notifyDataSetChanged and do not update that value.
                                    mBlogsAdapter = new HorizontalContentAdapter("blog", mActivity, String.valueOf(home_blogs_list.size()));
                                    mBlogsAdapter.SetBlogList(home_blogs_list);
                                    home_blogList.setAdapter(mActivity, mBlogsAdapter);
                                } else {
                                    mBlogsAdapter.notifyDataSetChanged();
                                }

                                rootView.findViewById(R.id.home_blogs_progressBarCentral).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /*****************************************************************/
    /*                       Slider Threads                      */

    /***************************************************************/
    private void getSliderEvents() {
        // Skipped while isLoading is set. On Lollipop and above, sendServerRequests calls this
        // before getHomeEvents, so the slider request goes out first.
        if (!isLoading) {
            isLoading = true;
            RequestParams params = new RequestParams();
            params.put("token", AppController.getInstance().getUser().getToken());

            // Posts the token to indexGalleries through the LoopJ client. A reply that
            // isResponseOk rejects, or a failed call, sets isError. Both paths clear isLoading.
            LoopJServerUtils.getInstance().executePostCall("indexGalleries", params, new LoopJResponseListener() {
                @Override
                public void onLoopJResponse(boolean success, String response, String statusCode, String statusMessage) {
                    if (success) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                            isError = false;
                        } else {
                            isError = true;
                        }
                        isLoading = false;
                    } else {
                        isError = true;
                        isLoading = false;

                        Utils.processRequestError(response);
                    }
                }
            });
        }
    }

    /**
     * Overload used only by the slider: it reads the galleries array directly with org.json
     * instead of parsing a Discover object.
     */
    private void dataReceived(String response) {
        JSONObject mainJsonObject = null;
        Gson gson = new Gson();

        try {
            mainJsonObject = new JSONObject(response);
        } catch (final Exception ex) {
            // Unparseable text shows a generic popup and leaves the slider unchanged. The caller
            // clears isLoading after this returns either way.
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        try {
            // getJSONArray throws if galleries is missing. The catch below prints it and no
            // adapter is set, so the slider's progress bar stays visible.
            JSONArray jsonArray = mainJsonObject.getJSONArray("galleries");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // Each entry is parsed twice, once as Events and once as Slider. The Slider object
                // is stored, added whenever the Events parse is non-null.
                Events events = gson.fromJson(jsonObject.toString(), Events.class);
                Slider slider_obj = gson.fromJson(jsonObject.toString(), Slider.class);
                if (events != null) {
                    // Entries are appended. The request is only made while this list is empty, so
                    // under normal flow it is filled by one response.
                    home_sliders_list.add(slider_obj);
                }
            }

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new SliderAdapter is built over the whole list each time. The
                        // indicator is bound to the pager, and its observer is registered so the
                        // dot count follows later adapter changes.
                        SliderAdapter adapter = new SliderAdapter(Constants.context, home_sliders_list);
                        slider.setAdapter(adapter);
                        indicator.setViewPager(slider);

                        adapter.registerDataSetObserver(indicator.getDataSetObserver());
                    }
                });
            }
        } catch (JSONException ex1) {
            ex1.printStackTrace();
        }
    }

    /*****************************************************************/
    /*                       Events Threads                   */

    /***************************************************************/
    private void getHomeEvents() {
        // Unlike getSliderEvents, this does not check isLoading before starting. It sets the flag,
        // which can make a slider request made while events are in flight skip itself.
        isLoading = true;
        RequestParams params = new RequestParams();
        params.put("token", AppController.getInstance().getUser().getToken());
        // Numbers are sent as strings. With the fields as initialised, this is limit "10" and
        // offset "0".
        params.put("limit", limit + "");
        params.put("offset", offset + "");
        // A null fanpageId is sent as an empty artist_id, so the parameter is always present.
        if (fanpageId == null) {
            params.put("artist_id", "");
        } else {
            params.put("artist_id", fanpageId);
        }
        // Posts to the events endpoint. Success, rejection and failure set isError and clear
        // isLoading just as the slider call does.
        LoopJServerUtils.getInstance().executePostCall("events", params, new LoopJResponseListener() {
            @Override
            public void onLoopJResponse(boolean success, String response, String statusCode, String statusMessage) {
                if (success) {
                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        eventsDataReceived(response);
                        isError = false;
                    } else {
                        isError = true;
                    }
                    isLoading = false;
                } else {
                    isError = true;
                    isLoading = false;

                    Utils.processRequestError(response);
                }
            }
        });
    }

    /**
     * Parses the events array, shows or hides the whole events block, and rebuilds the row's data.
     */
    private void eventsDataReceived(String response) {
        JSONObject mainJsonObject = null;
        Gson gson = new Gson();

        try {
            mainJsonObject = new JSONObject(response);
        } catch (final Exception ex) {
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }

        try {
            JSONArray jsonArray = mainJsonObject.getJSONArray("events");
            // An empty events array collapses the events layout. Any events make it visible again,
            // so the block's visibility follows the latest response.
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                eventsLayout.setVisibility(View.GONE);
            } else {
                eventsLayout.setVisibility(View.VISIBLE);
            }

            // Unlike the discover sections, events replace the previous contents, so a repeated
            // events load does not duplicate rows.
            home_events_list.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Events events = gson.fromJson(jsonObject.toString(), Events.class);
                if (events != null) {
                    home_events_list.add(events);
                }
            }

            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first load creates and attaches the events adapter. Later loads
                        // notify it, and both hide the events progress bar.
                        if (mEventsAdapter == null) {
                            mEventsAdapter = new HorizontalContentAdapter("events", mActivity, false);
                            mEventsAdapter.SetEventsList(home_events_list);
                            home_EventsList.setAdapter(mActivity, mEventsAdapter);
                        } else {
                            mEventsAdapter.notifyDataSetChanged();
                        }

                        rootView.findViewById(R.id.home_events_progressBarCentral).setVisibility(View.GONE);
                    }
                });
            }
        } catch (JSONException ex1) {
            ex1.printStackTrace();
        }
    }

    /***************************************************************/
    /*                     LifeCycle Methods                       */

    /**************************************************************/

    @Override
    public void onDestroyView() {
        // Drops the adapters so the next view starts fresh. The scroll listener is removed only
        // from a live observer, because a ViewTreeObserver throws IllegalStateException once it is
        // no longer alive. The field is then cleared so removal is not attempted again.
        resetDataVariables();
        if (sv != null && scrollListener != null) {
            ViewTreeObserver observer = sv.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(scrollListener);
            }
            scrollListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Returns early when no rows are visible. The non-empty case also does no work, since
        // nothing in this fragment loads data from list scroll callbacks.
        if (visibleItemCount == 0) {
            return;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {

    }

}
