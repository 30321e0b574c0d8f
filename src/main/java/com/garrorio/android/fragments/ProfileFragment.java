/*
 * Shows a user's profile and fills it in from a sequence of POST requests. onCreate reads the
 * target user id from the arguments, and onCreateView creates the empty section lists, binds the
 * views and requests the profile record. When that record arrives, dataReceived maps it into the
 * profile field and updateView fills the header and chooses which sections to show from the hisOwn
 * flag and the user id. updateView then starts one request per horizontal section. Each section
 * pairs a get method, which shows its progress bar and queues a request tagged with the class
 * name, with a receiver that appends the parsed items to its list, binds or refreshes its adapter
 * and hides the bar. The limit and offset fields, the isMoreDataAvailable flag and the static
 * mCurrentProfileID are shared by all sections and instances.
 */
package com.garrorio.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Section requests read profile in their getParams, so they can only be queued after the profile
 * record has been parsed; updateView is the only place that queues them.
 */
public class ProfileFragment extends GarrorioBaseFragment {
    /**
     * Key under which newInstance stores the profile's user id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so one value is shared by every instance; it holds the id of whichever
     * ProfileFragment most recently ran onCreateView.
     */
    private static String mCurrentProfileID;
    /**
     * Playlists for the playlist section, appended by playlistsDataReceived and handed to
     * mPlaylistsAdapter when that adapter is first created.
     */
    ArrayList<Playlist> mPlaylists;
    ImageView back;
    Dialog dialog;
    /**
     * Paging values sent with most section requests. offset is only ever assigned 0 here, so every
     * request asks for the first page. limit starts at 5 and becomes 10 after onDestroyView, so a
     * recreated view asks for up to 10 items per section; recently played always sends 8.
     */
    int limit = 5;
    int offset = 0;
    /**
     * Cleared back to their starting values in onDestroyView.
     */
    boolean isLoading = false;
    boolean isError = false;
    /**
     * Shared by all sections: any receiver that gets an empty array clears it, whichever section
     * that array belongs to.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Id taken from the arguments; sent with the profile request and passed to several view-all
     * screens, while most section requests use profile.getUserid() instead.
     */
    private String mUserID;
    /**
     * Null until dataReceived parses a response; every later step in updateView and every section
     * getParams dereferences it.
     */
    private User profile;
    private Playlist playlist;
    /**
     * Inflated layout; every findViewById in the callbacks goes through it, so the callbacks need
     * the view to still exist when they run.
     */
    private View rootView;
    private ImageView profilePic;
    private TextView title, tv_status, tv_followers;
    private Button profile_follow;
    private WrapperList profile_viewers_list, profile_dedicatedSongs_list, profile_artistFollowing_list, profile_recentlyPlayed_list;
    private WrapperList profile_repostedVideos_list, profile_playlists, profile_repostedSongs_list, profile_followers_list;
    private TextView viewAll_playlists, viewAll_followers, viewAll_viewer, viewAll_dedicatedSongs, viewAll_artistFollowing, viewAll_recentlyPlayed, viewAll_reposted_videos, viewAll_reposted_songs;
    private LinearLayout profile_follow_layout, profile_message_layout, profile_dedicatedSong_layout, profile_viewer_layout, profile_artist_following_layout, profile_repostedVideos_layout, profile_playlist_layout,
            profile_recentlyPlayed_layout, profile_repostSongs_layout, profile_followers_layout;
    private String error_msg = "Nothing to Show Here.";
    //HORIZONTAL ADAPTERS
    private HorizontalContentAdapter mRepostedVideosAdapter, mRepostedSongsAdapter, mProfileFollowersAdapter, mProfileViewersAdapter, mDedicatedSongsAdapter, mPlaylistsAdapter, mRecentlyPlayedAdapter, mArtistFollowingAdapter;
    /**
     * Each list is created empty in onCreateView, appended to by its receiver and passed to its
     * adapter when the adapter is first built; later pages only trigger notifyDataSetChanged on
     * that adapter.
     */
    private ArrayList<User> profileViewers;
    private ArrayList<Content> dedicatedSongs;
    private ArrayList<User> artistFollowings;
    private ArrayList<Content> repostedVideos, repostedSongs, recentlyPlayed;
    private ArrayList<User> followers;

    /**
     * Builds the fragment with the profile's user id stored under ARG_PARAM1. The framework keeps
     * fragment arguments across recreation, so onCreate can read the id again.
     */
    public static ProfileFragment newInstance(String param1) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the static id of the last profile view built, or null if no ProfileFragment has
     * created a view yet.
     */
    public static String getProfileUserID() {
        try {
            return mCurrentProfileID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the user id from the arguments. Without arguments, mUserID stays null and is sent as
     * such in the profile request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserID = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * The order matters: the lists must exist before any response arrives, and initViews must bind
     * the fields before getProfile, whose callbacks use them. Any exception is printed, and
     * rootView is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Publishes this profile's id for getProfileUserID; it runs on every view creation, so
            // returning to this fragment makes it current again.
            mCurrentProfileID = mUserID;
            // Starts as the tag for another user's profile; updateView switches it to MY_PROFILE
            // when the response marks the profile as the viewer's own.
            mCurrentFragmentTag = "USER_PROFILE";
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            offset = 0;

            // Fresh lists on every view creation, so a rebuilt view does not show items collected
            // by the earlier one.
            profileViewers = new ArrayList<>();
            followers = new ArrayList<>();
            artistFollowings = new ArrayList<>();
            repostedSongs = new ArrayList<>();
            repostedVideos = new ArrayList<>();
            recentlyPlayed = new ArrayList<>();
            mPlaylists = new ArrayList<>();
            dedicatedSongs = new ArrayList<>();

            initViews();
            getProfile();
            // Making the root focusable in touch mode and focusing it lets the root view receive
            // key events.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Highlights the profile tab in the host. Constants.context is cast to HomeActivity; if it is
     * another activity type, the ClassCastException is caught and printed, and no tab is
     * highlighted.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            //Highlight the selected tab..
            HomeActivity homeActivity = (HomeActivity) Constants.context;
            if (homeActivity != null)
                homeActivity.setSelectProfileTab(R.id.tv_user_profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Every request in this class is queued with the class name as its tag. This call
        // therefore cancels all of them, including those of any other ProfileFragment instance
        // sharing the queue. Volley does not deliver a cancelled request to its listeners, so no
        // callback reaches the views, lists and adapters set to null below. Requests are issued
        // only while the view is built, so a cancelled load is sent again when the view is
        // recreated.
        AppController.getInstance().cancelPendingRequests(ProfileFragment.class.getName());
        // From here on, the next view creation requests up to 10 items per section instead of the
        // initial 5.
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;

        // Only these two section lists are cleared; the other view fields are reassigned by
        // initViews when the view is created again.
        profile_recentlyPlayed_list = null;
        profile_dedicatedSongs_list = null;

        mRecentlyPlayedAdapter = null;
        mArtistFollowingAdapter = null;
        mRepostedVideosAdapter = null;
        mRepostedSongsAdapter = null;
        mProfileFollowersAdapter = null;
        mArtistFollowingAdapter = null;
        mProfileViewersAdapter = null;
        mDedicatedSongsAdapter = null;
        mPlaylistsAdapter = null;

        // Lists and adapters are dropped together with the view. The callbacks that use them were
        // cancelled above.
        mPlaylists = null;
        profileViewers = null;
        dedicatedSongs = null;
        followers = null;
        artistFollowings = null;
        repostedSongs = null;
        repostedVideos = null;
        mPlaylists = null;
        recentlyPlayed = null;

        super.onDestroyView();
    }


    /**
     * Binds every view field from rootView. It must run after inflation and before getProfile,
     * because updateView and all the receivers use these fields without null checks. act_title is
     * a field declared in the base class.
     */
    private void initViews() {
        try {
            profilePic = (ImageView) rootView.findViewById(R.id.profile_pic);
            title = (TextView) rootView.findViewById(R.id.tv_userName);

            tv_status = (TextView) rootView.findViewById(R.id.tv_status);

            tv_followers = (TextView) rootView.findViewById(R.id.tv_userFollowers);

            profile_follow = (Button) rootView.findViewById(R.id.profile_follow);
            profile_viewers_list = (WrapperList) rootView.findViewById(R.id.profile_viewerList);
            profile_dedicatedSongs_list = (WrapperList) rootView.findViewById(R.id.profile_dedicatedSongs_list);
            profile_artistFollowing_list = (WrapperList) rootView.findViewById(R.id.profile_artistFollowing_list);
            profile_recentlyPlayed_list = (WrapperList) rootView.findViewById(R.id.profile_recentlyPlayed_list);
            profile_repostedVideos_list = (WrapperList) rootView.findViewById(R.id.profile_repostedVideos_List);
            profile_playlists = (WrapperList) rootView.findViewById(R.id.profile_playLists);
            profile_repostedSongs_list = (WrapperList) rootView.findViewById(R.id.profile_repostedSongs_list);
            profile_followers_list = (WrapperList) rootView.findViewById(R.id.profile_followerList);

            viewAll_artistFollowing = (TextView) rootView.findViewById(R.id.profile_artist_viewAll);
            viewAll_playlists = (TextView) rootView.findViewById(R.id.profile_viewAllPlaylists);
            viewAll_viewer = (TextView) rootView.findViewById(R.id.profile_ViewAllViewer);
            viewAll_dedicatedSongs = (TextView) rootView.findViewById(R.id.profile_dedicatedSongs);
            viewAll_recentlyPlayed = (TextView) rootView.findViewById(R.id.profile_recentlyPlayed);
            viewAll_reposted_videos = (TextView) rootView.findViewById(R.id.profile_viewAllRepostedVideos);
            viewAll_reposted_songs = (TextView) rootView.findViewById(R.id.profile_viewAll_repostedSongs);
            viewAll_followers = (TextView) rootView.findViewById(R.id.profile_ViewAllFollowers);

            profile_follow_layout = (LinearLayout) rootView.findViewById(R.id.profile_follow_layout);
            profile_message_layout = (LinearLayout) rootView.findViewById(R.id.message_layout);
            profile_dedicatedSong_layout = (LinearLayout) rootView.findViewById(R.id.profile_dedicatedSong_layout);
            profile_viewer_layout = (LinearLayout) rootView.findViewById(R.id.profile_viewer_layout);
            profile_artist_following_layout = (LinearLayout) rootView.findViewById(R.id.profile_artist_following_layout);
            profile_recentlyPlayed_layout = (LinearLayout) rootView.findViewById(R.id.profile_recentlyPlayed_layout);
            profile_repostSongs_layout = (LinearLayout) rootView.findViewById(R.id.profile_repostedSongs_layout);
            profile_repostedVideos_layout = (LinearLayout) rootView.findViewById(R.id.profile_repostedVideos_layout);
            profile_playlist_layout = (LinearLayout) rootView.findViewById(R.id.profile_playlists_layout);
            profile_followers_layout = (LinearLayout) rootView.findViewById(R.id.profile_followers_layout);

            act_title = (TextView) rootView.findViewById(R.id.activity_title);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the profile record for mUserID. The activity-wide progress bar is shown before
     * queuing and hidden on both the success and the error paths. A response that isResponseOk
     * rejects hides the bar without touching the view.
     */
    private void getProfile() {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("profile"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only responses that NetworkUtils accepts reach the parser; rejected ones
                        // leave the header empty and start no section requests.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GarrorioBaseActivity.hideProgressBar();
                Utils.processRequestError(error);
            }
        }) {
            // Volley calls getParams when it builds the request body, so the token and id are read
            // when the request is sent, not when it is created.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("userid", mUserID);
                return Utils.checkParams(params);
            }

        };

        // The bar is shown before queuing, so even an immediate response finds it visible before
        // hiding it.
        GarrorioBaseActivity.showProgressBar();
        AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
    }


    /**
     * Parses the response in two steps: org.json pulls out the "profile_data" object, and Gson
     * maps its text onto User. A missing key or malformed JSON throws, which is caught and
     * printed, so nothing is shown and no section is requested.
     */
    private void dataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            profile = gson.fromJson(jsonObject.getJSONObject("profile_data").toString(), User.class);
            // A null result from Gson leaves the view untouched.
            if (profile != null)
                updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header, applies the section visibility rules, wires every click handler and then
     * starts the section requests. All of it runs in one try block, so an exception at any step,
     * such as a null status or picture URL, skips every later step, including the section
     * requests.
     */
    private void updateView() {
        try {
            // Tapping the picture opens a title-less dialog with the enlarged image; the dialog
            // field keeps the latest one, and tapping the image dismisses it.
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog = new Dialog(Constants.context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialogue_zoom_profile);
                    ImageView zoomImage = (ImageView) dialog.findViewById(R.id.iv_zoomProfileImage);
                    // A picture URL containing "default-profile" is replaced by the local
                    // placeholder drawable instead of being loaded from the network.
                    if (profile.getProfile_pic().contains("default-profile")) {

                        BitmapUtils.loadImage(R.drawable.member_placeholder,
                                R.drawable.member_placeholder,
                                zoomImage);

                    } else {

                        BitmapUtils.loadImage(profile.getProfile_pic(),
                                R.drawable.member_placeholder,
                                zoomImage);
                    }
                    zoomImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            // First visibility pass, based on hisOwn: any value other than "0" (case-insensitive)
            // counts as the viewer's own profile. That hides follow and artist following and sets
            // the tag to MY_PROFILE; "0" hides dedicated songs and viewers and shows follow.
            if (!"0".equalsIgnoreCase(profile.getHisOwn())) {
                mCurrentFragmentTag = "MY_PROFILE";
                profile_follow_layout.setVisibility(View.GONE);
                profile_artist_following_layout.setVisibility(View.GONE);

            } else {
                profile_dedicatedSong_layout.setVisibility(View.GONE);
                profile_viewer_layout.setVisibility(View.GONE);
                profile_follow_layout.setVisibility(View.VISIBLE);
            }

            // Second pass, based on the profile's user id, overrides the first. If the id matches
            // the signed-in user, follow, message and artist following are hidden. For the id
            // "27", message and artist following are shown and follow is hidden. Any other id
            // hides viewers and dedicated songs and shows follow, message and artist following.
            // For example, hisOwn "0" with another user's id leaves follow, message and artist
            // following visible. A null id skips this pass, and the receivers can still change
            // section visibility later.
            if (profile.getUserid() != null) {
                if (profile.getUserid().equals(AppController.getInstance().getUser().getUserid())) {
                    profile_follow_layout.setVisibility(View.GONE);
                    profile_message_layout.setVisibility(View.GONE);
                    profile_artist_following_layout.setVisibility(View.GONE);
                    // Copies the fetched status onto the signed-in user object, so the stored
                    // user's status matches what the server returned for their own profile.
                    AppController.getInstance().getUser().setStatus(profile.getStatus());
                } else if (profile.getUserid().equals("27")) {
                    profile_message_layout.setVisibility(View.VISIBLE);
                    profile_artist_following_layout.setVisibility(View.VISIBLE);
                    profile_follow_layout.setVisibility(View.GONE);
                } else {

                    profile_viewer_layout.setVisibility(View.GONE);
                    profile_dedicatedSong_layout.setVisibility(View.GONE);

                    profile_follow_layout.setVisibility(View.VISIBLE);
                    profile_message_layout.setVisibility(View.VISIBLE);
                    profile_artist_following_layout.setVisibility(View.VISIBLE);
                }
            }
            // String concatenation turns a null first or last name into the text "null". trim
            // removes the separating space when one part is empty, but setUpActionBar receives the
            // untrimmed name.
            String name = profile.getFirst_name() + " " + profile.getLast_name();

            title.setText(name.trim());

            // Logs one analytics event per profile load, labelled with the displayed name.
            Utils.publishGoogleAnalyticsEvent("section", "open", name.trim() + " Profile");

            setUpActionBar(rootView, name);

            // The followers and plays text is shown exactly as the server's User model supplies
            // it.
            String userFollowers = profile.getFollowersAndPlays();
            tv_followers.setText(userFollowers);
            // An empty status shows a fixed greeting; otherwise the status is rendered as HTML, so
            // server-side markup appears formatted. A null status throws here and aborts the rest
            // of updateView.
            if (profile.getStatus().equalsIgnoreCase("")) {
                tv_status.setText("Hello I am on Garrorio.");
            } else {
                tv_status.setText(Html.fromHtml(profile.getStatus()));

            }
            if (profile.getProfile_pic().contains("default-profile")) {
                BitmapUtils.loadRoundedImage(R.drawable.member_placeholder,
                        R.drawable.member_placeholder,
                        profilePic);
            } else {
                BitmapUtils.loadRoundedImage(profile.getProfile_pic(),
                        R.drawable.member_placeholder,
                        profilePic);
            }
            // Only the exact value "0" (ignoring case) shows Follow; anything else, including
            // other numbers, shows Unfollow.
            if ("0".equalsIgnoreCase(profile.getIsAlreadyFollowed())) {
                profile_follow.setText("Follow");
            } else {
                profile_follow.setText("Unfollow");
            }

            // Each view-all link replaces R.id.container with a full list screen and adds it to
            // the back stack. Some links pass mUserID and others pass profile.getUserid(); the
            // dedicated-songs screen receives no id.
            viewAll_viewer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, ProfileUsersFragment.newInstance(mUserID, "PROFILE_VIEWERS"), "NONE");
                }
            });
            viewAll_artistFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, ProfileArtistFollowingFragment.newInstance(profile.getUserid()), "ARTISTS");
                }
            });
            viewAll_recentlyPlayed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, ProfileContentFragment.newInstance(mUserID, "PROFILE_RECENTLY_PLAYED"), "NONE");
                }
            });
            viewAll_dedicatedSongs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, ProfileDedicatedFragment.newInstance(), "PROFILE_DEDICATED");
                }
            });
            viewAll_reposted_videos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, ProfileContentFragment.newInstance(mUserID, "PROFILE_REPOSTED_VIDEOS"), "NONE");
                }
            });
            viewAll_reposted_songs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, ProfileContentFragment.newInstance(mUserID, "PROFILE_REPOSTED_SONGS"), "NONE");
                }
            });
            viewAll_playlists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, ProfilePlaylistFragment.newInstance("PROFILE_PLAYLISTS", profile.getUserid()), "NONE");
                }
            });
            viewAll_followers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, ProfileUsersFragment.newInstance(mUserID, "PROFILE_FOLLOWERS"), "NONE");
                }
            });
            // Only a status that is non-empty and spans at least two lines in the TextView's
            // current layout gets a tap handler, which shows the full status in a dialog titled
            // with the user's name.
            if (!profile.getStatus().equalsIgnoreCase("") && tv_status.getLineCount() >= 2) {
                tv_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPopups.getInstance().showInfoMessageDialog(mActivity, profile.getFirst_name() + " " + profile.getLast_name() + "'s status", profile.getStatus(), false);
                    }
                });
            }
            // The message action sends guest users to login instead of opening a conversation; it
            // also returns early, so no conversation screen is pushed.
            profile_message_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }
                    Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(profile), "CONVERSATION");
                }
            });
            profile_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following and unfollowing are delegated to NetworkUtils, which receives the
                    // profile and the button.
                    NetworkUtils.getInstance().followUnFollowUserProfile(profile, null, profile_follow);
                }
            });
            // Viewers and dedicated songs are requested only for profiles whose hisOwn flag is not
            // "0", and artist followings only for those where it is "0". The remaining five
            // sections are requested for every profile. The requests run independently and may
            // finish in any order; each touches only its own list, layout and progress bar.
            if (!"0".equalsIgnoreCase(profile.getHisOwn())) {
                getProfileViewers();
                getProfileDedicatedSongs();
            } else {
                getFollowings();
            }
            getPlaylists();
            getRecentlyPlayed();
            getReposted("song");
            getReposted("video");
            getFollowers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads songs dedicated to the signed-in user. The userid parameter comes from AppController's
     * user, not from mUserID, and this is requested only when hisOwn marks the profile as the
     * viewer's own.
     */
    private void getProfileDedicatedSongs() {
        try {
            GarrorioStringRequest request = new GarrorioStringRequest(Method.POST, Utils.getUrl("dedications"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                profileDedicatedSongsReceived(response);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error, only the section's progress bar is hidden; the section
                    // layout keeps whatever visibility updateView gave it.
                    rootView.findViewById(R.id.profile_dedicatedSong_progressBarCentral).setVisibility(View.GONE);
                    Utils.processRequestError(error);
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("userid", AppController.getInstance().getUser().getUserid());
                    params.put("dedication_type", "song");
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);

                }
            };
            // The progress bar is shown and styled before queuing; both the error listener and the
            // receiver's finally block hide it again.
            rootView.findViewById(R.id.profile_dedicatedSong_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_dedicatedSong_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every section receiver follows this pattern. An empty array hides the section and clears
     * isMoreDataAvailable; otherwise the section is shown. Items are appended to the list, the
     * adapter is created on the first response and notified on later ones, and a parse failure
     * hides the section. For example, three items make the section visible and bind a new adapter
     * over a list of three.
     */
    private void profileDedicatedSongsReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("dedicated_content");
            // The key "dedicated_content" must be present; if it is missing, getJSONArray throws
            // and the catch hides the section.
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_dedicatedSong_layout.setVisibility(View.GONE);
            } else
                profile_dedicatedSong_layout.setVisibility(View.VISIBLE);

            for (int i = 0; i < jsonArray.length(); i++) {
                Content t = gson.fromJson(jsonArray.get(i).toString(), Content.class);
                dedicatedSongs.add(t);
            }
            if (mDedicatedSongsAdapter == null) {
                // The adapter type "recentlyPlayed" is reused here, so dedicated songs render like
                // recently played items.
                mDedicatedSongsAdapter = new HorizontalContentAdapter("recentlyPlayed", mActivity, false);
                mDedicatedSongsAdapter.SetContentList(dedicatedSongs);
                profile_dedicatedSongs_list.setAdapter(mActivity, mDedicatedSongsAdapter);
            } else mDedicatedSongsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_dedicatedSong_layout.setVisibility(View.GONE);
        } finally {
            // The finally block hides the progress bar on success, empty and failure alike.
            rootView.findViewById(R.id.profile_dedicatedSong_progressBarCentral).setVisibility(View.GONE);
        }
    }

    /**
     * Loads who viewed the profile. Only the token, limit and offset are sent, with no user id,
     * and the request is made only when hisOwn marks the profile as the viewer's own.
     */
    private void getProfileViewers() {
        try {
            GarrorioStringRequest request = new GarrorioStringRequest(Method.POST, Utils.getUrl("whoViewedProfile"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                profileViewedDataReceived(response);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rootView.findViewById(R.id.profile_viewers_progressBarCentral).setVisibility(View.GONE);
                    Utils.processRequestError(error);
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);

                }
            };
            rootView.findViewById(R.id.profile_viewers_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_viewers_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "profileViewers" array as User objects and shows them through a "member" adapter;
     * otherwise it follows the shared receiver pattern.
     */
    private void profileViewedDataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("profileViewers");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_viewer_layout.setVisibility(View.GONE);
            } else
                profile_viewer_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                User t = gson.fromJson(jsonArray.get(i).toString(), User.class);
                profileViewers.add(t);
            }
            if (mProfileViewersAdapter == null) {
                mProfileViewersAdapter = new HorizontalContentAdapter("member", mActivity, false);
                mProfileViewersAdapter.SetUserList(profileViewers);
                profile_viewers_list.setAdapter(mActivity, mProfileViewersAdapter);
            } else mProfileViewersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_viewer_layout.setVisibility(View.GONE);
        } finally {
            rootView.findViewById(R.id.profile_viewers_progressBarCentral).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile user's recently played content, using profile.getUserid() as the userid
     * parameter.
     */
    private void getRecentlyPlayed() {
        try {
            GarrorioStringRequest request = new GarrorioStringRequest(
                    Method.POST,
                    Utils.getUrl("recentPlayed"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                recentPlayedDataReceived(response);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            rootView.findViewById(R.id.profile_recentlyPlayed_progressBarCentral).setVisibility(View.GONE);
                            Utils.processRequestError(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("userid", profile.getUserid());
                    // This section sends a fixed limit of "8", not the limit field; String.valueOf
                    // returns the same string.
                    params.put("limit", String.valueOf("8"));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);
                }
            };

            rootView.findViewById(R.id.profile_recentlyPlayed_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_recentlyPlayed_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "recentPlayed" array as Content, bound through a "recentlyPlayed" adapter; empty
     * or unparseable responses hide the section.
     */
    private void recentPlayedDataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("recentPlayed");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_recentlyPlayed_layout.setVisibility(View.GONE);
            } else
                profile_recentlyPlayed_layout.setVisibility(View.VISIBLE);

            for (int i = 0; i < jsonArray.length(); i++) {
                Content t = gson.fromJson(jsonArray.get(i).toString(), Content.class);
                recentlyPlayed.add(t);
            }
            if (mRecentlyPlayedAdapter == null) {
                mRecentlyPlayedAdapter = new HorizontalContentAdapter("recentlyPlayed", mActivity, false);
                mRecentlyPlayedAdapter.SetContentList(recentlyPlayed);
                profile_recentlyPlayed_list.setAdapter(mActivity, mRecentlyPlayedAdapter);
            } else mRecentlyPlayedAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_recentlyPlayed_layout.setVisibility(View.GONE);
        } finally {
            rootView.findViewById(R.id.profile_recentlyPlayed_progressBarCentral).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile user's playlists from "getPlaylistsUser", using the shared limit and
     * offset.
     */
    private void getPlaylists() {
        try {

            GarrorioStringRequest request = new GarrorioStringRequest(
                    Method.POST,
                    Utils.getUrl("getPlaylistsUser"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                playlistsDataReceived(response);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            rootView.findViewById(R.id.profile_playlists_progressBarCentral).setVisibility(View.GONE);
                            Utils.processRequestError(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("userid", profile.getUserid());
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);
                }
            };

            rootView.findViewById(R.id.profile_playlists_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_playlists_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "audioplaylists" array as Playlist objects, which are bound with SetPlayList
     * instead of the content or user setters used by the other sections.
     */
    private void playlistsDataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("audioplaylists");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_playlist_layout.setVisibility(View.GONE);
            } else
                profile_playlist_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                Playlist t = gson.fromJson(jsonArray.get(i).toString(), Playlist.class);
                mPlaylists.add(t);
            }
            if (mPlaylistsAdapter == null) {
                mPlaylistsAdapter = new HorizontalContentAdapter("playlist", mActivity, false);
                mPlaylistsAdapter.SetPlayList(mPlaylists);
                profile_playlists.setAdapter(mActivity, mPlaylistsAdapter);
            } else mPlaylistsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_playlist_layout.setVisibility(View.GONE);
        } finally {
            rootView.findViewById(R.id.profile_playlists_progressBarCentral).setVisibility(View.GONE);
        }

    }


    /**
     * Loads the artists the profile user follows. The user id goes in an "id" parameter instead of
     * "userid", and this is requested only when hisOwn is "0".
     */
    private void getFollowings() {
        try {
            GarrorioStringRequest request = new GarrorioStringRequest(Method.POST, Utils.getUrl("imfollowing"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                followingsDataReceived(response);
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    rootView.findViewById(R.id.profile_artist_following_progressBarCentral).setVisibility(View.GONE);
                    Utils.processRequestError(error);
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("id", profile.getUserid());
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);

                }
            };
            rootView.findViewById(R.id.profile_artist_following_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_artist_following_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "fanpage_followers" array into an "artist" adapter. The visibility set here
     * replaces what updateView chose, so artist following can hide for an empty result even where
     * updateView showed it.
     */
    private void followingsDataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("fanpage_followers");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_artist_following_layout.setVisibility(View.GONE);
            } else
                profile_artist_following_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                User t = gson.fromJson(jsonArray.get(i).toString(), User.class);
                artistFollowings.add(t);
            }
            if (mArtistFollowingAdapter == null) {
                mArtistFollowingAdapter = new HorizontalContentAdapter("artist", mActivity, false);
                mArtistFollowingAdapter.SetUserList(artistFollowings);
                profile_artistFollowing_list.setAdapter(mActivity, mArtistFollowingAdapter);
            } else mArtistFollowingAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_artist_following_layout.setVisibility(View.GONE);
        } finally {
            rootView.findViewById(R.id.profile_artist_following_progressBarCentral).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile user's followers, sending the id as "id" along with the fixed type
     * "profile".
     */
    private void getFollowers() {
        try {

            GarrorioStringRequest request = new GarrorioStringRequest(
                    Method.POST,
                    Utils.getUrl("followers"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                followersDataReceived(response);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            rootView.findViewById(R.id.profile_followers_progressBarCentral).setVisibility(View.GONE);
                            Utils.processRequestError(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("id", profile.getUserid());
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    params.put("type", "profile");
                    return Utils.checkParams(params);
                }
            };

            rootView.findViewById(R.id.profile_followers_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_followers_progressBarCentral));
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "followers" array as User objects into a "member" adapter, following the shared
     * receiver pattern.
     */
    private void followersDataReceived(String data) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("followers");
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
                profile_followers_layout.setVisibility(View.GONE);
            } else
                profile_followers_layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < jsonArray.length(); i++) {
                User t = gson.fromJson(jsonArray.get(i).toString(), User.class);
                followers.add(t);
            }
            if (mProfileFollowersAdapter == null) {
                mProfileFollowersAdapter = new HorizontalContentAdapter("member", mActivity, false);
                mProfileFollowersAdapter.SetUserList(followers);
                profile_followers_list.setAdapter(mActivity, mProfileFollowersAdapter);
            } else mProfileFollowersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            profile_followers_layout.setVisibility(View.GONE);
        } finally {
            rootView.findViewById(R.id.profile_followers_progressBarCentral).setVisibility(View.GONE);
        }
    }

    /**
     * One method serves both reposted sections. type is sent as the "type" parameter and also
     * selects the progress bar, list and adapter. "video" (any case) selects videos; every other
     * value is treated as songs. updateView calls it once with each value, so two requests with
     * the same tag run at once.
     */
    private void getReposted(final String type) {
        try {
            GarrorioStringRequest request = new GarrorioStringRequest(
                    Method.POST,
                    Utils.getUrl("reposts"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response)) {
                                repostedDataReceived(response, type);
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path picks the progress bar with the same video-or-songs
                            // test, so each request hides only its own bar.
                            if (type.equalsIgnoreCase("video")) {
                                rootView.findViewById(R.id.profile_repostedVideos_progressBarCentral).setVisibility(View.GONE);
                                Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_repostedVideos_progressBarCentral));
                            } else {
                                rootView.findViewById(R.id.profile_repostedSongs_progressBarCentral).setVisibility(View.GONE);
                                Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_repostedSongs_progressBarCentral));
                            }
                            Utils.processRequestError(error);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("type", type);
                    params.put("userid", profile.getUserid());
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));
                    return Utils.checkParams(params);
                }
            };

            if (type.equalsIgnoreCase("video")) {
                rootView.findViewById(R.id.profile_repostedVideos_progressBarCentral).setVisibility(View.VISIBLE);
                Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_repostedVideos_progressBarCentral));
            } else {
                rootView.findViewById(R.id.profile_repostedSongs_progressBarCentral).setVisibility(View.VISIBLE);
                Utils.updateProgressBarStyle(rootView.findViewById(R.id.profile_repostedSongs_progressBarCentral));
            }
            AppController.getInstance().addToRequestQueue(request, ProfileFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the "collection" array and appends each item to the video or song list according to
     * type. Unlike the other receivers, visibility depends on the accumulated list size rather
     * than this response. For example, if the list already holds four videos, an empty response
     * clears isMoreDataAvailable but keeps the section visible.
     */
    private void repostedDataReceived(String data, String type) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("collection");
            if (jsonArray.length() == 0)
                isMoreDataAvailable = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                Content t = gson.fromJson(jsonArray.get(i).toString(), Content.class);
                if (type.equalsIgnoreCase("video")) {
                    repostedVideos.add(t);
                } else {
                    repostedSongs.add(t);
                }
            }
            if (type.equalsIgnoreCase("video")) {
                // Zero items so far hides the videos section; one or more shows it before the
                // adapter is bound or refreshed.
                if (repostedVideos.size() == 0)
                    profile_repostedVideos_layout.setVisibility(View.GONE);
                else
                    profile_repostedVideos_layout.setVisibility(View.VISIBLE);
                if (mRepostedVideosAdapter == null) {
                    mRepostedVideosAdapter = new HorizontalContentAdapter("video", mActivity, false);
                    mRepostedVideosAdapter.SetContentList(repostedVideos);
                    profile_repostedVideos_list.setAdapter(mActivity, mRepostedVideosAdapter);
                } else mRepostedVideosAdapter.notifyDataSetChanged();
            } else {
                // The same size rule is applied to the reposted-songs list and its layout.
                if (repostedSongs.size() == 0)
                    profile_repostSongs_layout.setVisibility(View.GONE);
                else
                    profile_repostSongs_layout.setVisibility(View.VISIBLE);
                if (mRepostedSongsAdapter == null) {
                    mRepostedSongsAdapter = new HorizontalContentAdapter("repostedSongs", mActivity, false);
                    mRepostedSongsAdapter.SetContentList(repostedSongs);
                    profile_repostedSongs_list.setAdapter(mActivity, mRepostedSongsAdapter);
                } else mRepostedSongsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A parse failure hides only the section that matches type; the other reposted section
            // is unaffected.
            e.printStackTrace();
            if (type.equalsIgnoreCase("video")) {
                profile_repostedVideos_layout.setVisibility(View.GONE);
            } else {
                profile_repostSongs_layout.setVisibility(View.GONE);
            }
        } finally {
            // The finally block hides the progress bar matching type, whether parsing succeeded or
            // failed.
            if (type.equalsIgnoreCase("video")) {
                rootView.findViewById(R.id.profile_repostedVideos_progressBarCentral).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.profile_repostedSongs_progressBarCentral).setVisibility(View.GONE);
            }
        }
    }
}
