/*
 * Runs the app's main screen, where five bottom-bar tabs swap fragments into the container view
 * while a player fragment keeps its own slot inside a sliding panel. The lifecycle callbacks drive
 * shared state: each points Constants.context at this activity, onResume refreshes user data and
 * registers the download-complete receiver, and onPostResume routes any incoming link or
 * push-notification payload held by AppController to a matching fragment. Server calls are Volley
 * POST requests whose getParams attach the session token. Location fixes from the LocationManager
 * are saved on the server and passed to one registered refresh listener, and several public
 * methods take a View and branch on its id to open a fragment and recolor a text tab.
 */
package com.garrorio.android.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.roughike.bottombar.BottomBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.BuildConfig;
import com.garrorio.android.R;
import com.garrorio.android.events.MessageReceive;
import com.garrorio.android.events.MusicServiceEvents;
import com.garrorio.android.events.SendEmailEvent;
import com.garrorio.android.fragments.AccountSettingsFragment;
import com.garrorio.android.fragments.AllPlaylistsFragment;
import com.garrorio.android.fragments.BlogsFragment;
import com.garrorio.android.fragments.ChannelsFragment;
import com.garrorio.android.fragments.ConversationFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.EventFragment;
import com.garrorio.android.fragments.FindFriendsFragment;
import com.garrorio.android.fragments.FollowersArtistFragment;
import com.garrorio.android.fragments.HomeFragment;
import com.garrorio.android.fragments.MainListingFragment;
import com.garrorio.android.fragments.MembersFragment;
import com.garrorio.android.fragments.MessagesFragment;
import com.garrorio.android.fragments.MoreOptionsFragment;
import com.garrorio.android.fragments.MoviesFragment;
import com.garrorio.android.fragments.MusicListViewFragment;
import com.garrorio.android.fragments.NewsFeedFragment;
import com.garrorio.android.fragments.NotificationsFragment;
import com.garrorio.android.fragments.OfflineFragment;
import com.garrorio.android.fragments.PeopleNearByFragment;
import com.garrorio.android.fragments.PlaylistListingFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.ProfileUpdatesFragment;
import com.garrorio.android.fragments.PurchasedAlbumFragment;
import com.garrorio.android.fragments.PurchasedContentFragment;
import com.garrorio.android.fragments.PurchasedMovieFragment;
import com.garrorio.android.fragments.ReferFriendFragment;
import com.garrorio.android.fragments.SearchMainFragment;
import com.garrorio.android.fragments.TVSeriesFragment;
import com.garrorio.android.fragments.TopChartsListingFragment;
import com.garrorio.android.fragments.VideosListViewFragment;
import com.garrorio.android.location.LocationConfiguration;
import com.garrorio.android.location.LocationManager;
import com.garrorio.android.location.LocationReceiver;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.Enums;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements LocationReceiver so that the LocationManager built in onCreate with notify(this)
 * delivers its fix, failure, permission and provider callbacks to the methods near the end of this
 * class.
 */
public class HomeActivity extends GarrorioBaseActivity implements LocationReceiver,
        PeopleNearByFragment.OnFragmentInteractionListener {


    /**
     * Static, so it outlives any single activity instance; it is reassigned from
     * CastContext.getSharedInstance on every onCreate.
     */
    public static CastContext castContext;

    public static Boolean isHomeLive;
    /**
     * True from onCreate until onDestroy sets it back to false, so other code can tell whether a
     * HomeActivity instance is between those two callbacks.
     */
    public static Boolean isFromHomeActivity;
    /**
     * Static reference assigned in onCreate; the tab click listeners call selectTabAtPosition on
     * it themselves after navigating, and tab 3 skips that call for guests.
     */
    static public BottomBar bottomBar;

    /**
     * One slot shared by the update dialog and the beta-tester dialog; both builders return early
     * while the dialog held here is showing, so at most one of them is on screen.
     */
    private AlertDialog mUpdateDialog;

    /**
     * Static flag raised when the body of onResume throws; the next onPostResume clears it and
     * loads the Discover fragment instead of handling links or notifications.
     */
    public static boolean bLaunchMarketReturn;

    private ProgressDialog progressDialog;

    private LocationManager mLocationManager;
    /**
     * Holds a single listener, so each set call replaces the previous one and a null clears it;
     * location fixes and location failures both trigger its onRefresh.
     */
    private FragmentRefreshListener mFragmentRefreshListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate runs first because the rest of this method uses the fragment manager and
        // views that depend on the base activity being set up.
        super.onCreate(savedInstanceState);

        castContext = CastContext.getSharedInstance(this);
        GarrorioLogUtils.i("Garrorio", "onCreate");
        // Assigned before the other setup steps because ads initialization, popups and dialogs in
        // this class all take Constants.context rather than this.
        Constants.context = this;
        // Binds the player only when none exists yet; onResume repeats the same check, so the
        // player is bound whichever callback first finds it missing.
        if (PlayerUtils.getInstance().getPlayer() == null) {
            PlayerUtils.getInstance().bindPlayer(true);
        }

        try {
            if (Constants.context != null) {
                // Calls onDestroy on the shared ContentUtils instance before the layout is
                // inflated; the enclosing null check on Constants.context always passes because it
                // was assigned just above.
                if (ContentUtils.getInstance() != null) {
                    ContentUtils.getInstance().onDestroy();
                }
            }

            // Everything from here down sits in one try, so an exception at any step skips all
            // later steps, including the location manager and the sliding panel setup.
            setContentView(R.layout.activity_home);
            // Registered once per onCreate and balanced by unregister in onDestroy; EventBus
            // throws if the same subscriber is registered twice without unregistering in between.
            EventBus.getDefault().register(this);

            // These no-argument setters load the pending link and notification payload into
            // AppController, which hasIncomingLink and hasNotificationData then read below.
            AppController.getInstance().setIncomingLink();
            AppController.getInstance().setIncomingData();

            mProgressBarCentral = (ProgressBar) findViewById(R.id.progressBarCentral);
            mPlayerSlidingLayout = findViewById(R.id.slidingLayout);
            mFragmentContainer = findViewById(R.id.container);
            mFragmentManager = getSupportFragmentManager();
            // The player fragment goes into its own slot with addToBackStack false, and
            // executePendingTransactions commits it at once, so it is attached before the Discover
            // fragment is placed in the container.
            Utils.transactFragment(false, R.id.player, PlayerUtils.getInstance().getPlayerFragment(), "PLAYER");
            getGarrorioFragmentManager().executePendingTransactions();
            bottomBar = findViewById(R.id.bottomBar);
            isFromHomeActivity = true;
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");

            // Each bottom tab gets its own click listener, and every listener calls
            // selectTabAtPosition itself after navigating. Tab 0 hides the player and reloads a
            // fresh Discover fragment.
            bottomBar.getTabAtPosition(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().hidePlayer();
                    Utils.resetDiscoverPage();
                    Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
                    bottomBar.selectTabAtPosition(0);
                }
            });

            bottomBar.getTabAtPosition(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().hidePlayer();
                    Utils.resetDiscoverPage();
                    Utils.transactFragment(true, R.id.container, SearchMainFragment.newInstance(""),
                            "SEARCH_FRAGMENT");
                    bottomBar.selectTabAtPosition(1);
                }
            });

            // Tab 2 replaces no fragment: it only shows the player, leaving whatever sits in the
            // container underneath.
            bottomBar.getTabAtPosition(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.resetDiscoverPage();
                    PlayerUtils.getInstance().showPlayer();
                    bottomBar.selectTabAtPosition(2);
                }
            });


            bottomBar.getTabAtPosition(3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().hidePlayer();
                    Utils.resetDiscoverPage();
                    // Guests are sent to the login screen, and tab 3 is then not selected, so the
                    // highlight stays on the previous tab.
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else {
                        Utils.transactFragment(true, R.id.container, NotificationsFragment.newInstance("profile",
                                AppController.getInstance().getUser().getUserid()), "NOTIFICATIONS");
                        bottomBar.selectTabAtPosition(3);
                    }
                }
            });
            bottomBar.getTabAtPosition(4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().hidePlayer();
                    Utils.resetDiscoverPage();
                    Utils.transactFragment(true, R.id.container, MoreOptionsFragment.newInstance(), "MORE_OPTIONS");
                    bottomBar.selectTabAtPosition(4);
                }
            });


            GarrorioLogUtils.d("TAG", "Token present: "
                    + !TextUtils.isEmpty(AppController.getInstance().getUser().getToken()));

            // init Google Ad Banner
            MobileAds.initialize(Constants.context, getResources().getString(R.string.admob_android_app_id));
            // One banner and one interstitial are requested at startup; onActivityResult requests
            // another interstitial with the same arguments each time a result arrives.
            AdUtils.getInstance().request(Enums.AdTypes.BANNER);
            AdUtils.getInstance().request(Enums.AdTypes.INTERSTITIAL, true);

            // An incoming link takes precedence, so notification data is handled only when no link
            // is pending.
            if (AppController.getInstance().hasIncomingLink()) {
                handleIncomingLink();
            }
            else if (AppController.getInstance().hasNotificationData())
            {
                handleNotificationNavigation();
            }


            /******** Location Manager ********************/

            mLocationManager = new LocationManager(getLocationConfiguration()).on(this).notify(this);
            // Uses the configuration from getLocationConfiguration; onPause, onResume,
            // onActivityResult, onRequestPermissionsResult and onDestroy forward to this instance
            // whenever it is not null.
            LocationManager.setLogType(LocationManager.LOG_ALL);

            // A location already cached in AppController is replayed through onLocationChanged,
            // which also posts it to the server for signed-in users and refreshes any registered
            // listener.
            if (AppController.getInstance().getCurrentBestLocation() != null) {
                onLocationChanged(AppController.getInstance().getCurrentBestLocation());
            }


            /************ Init player panel *******************/

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 300 ms later on the main thread, since new Handler() binds to the
                    // looper of the thread that creates it, which is the UI thread in onCreate.
                    initPlayerSlidingPanel();
                }
            }, 300);

        } catch (Exception e) {
            // Failures are only printed, so the activity stays open even if part of the setup
            // above was skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
        GarrorioLogUtils.i("Garrorio", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        GarrorioLogUtils.i("Garrorio", "onStop");

    }

    @Override
    public void onPause() {
        super.onPause();

        GarrorioLogUtils.i("Garrorio", "onPause");
        // Ads are told the activity is no longer running, the download receiver registered in
        // onResume is removed and location updates are paused. All three sit in one try, so an
        // exception from the unregister call skips the location pause.
        try {
            AdUtils.getInstance().setMainActivityRunning(false);
            AdUtils.getInstance().onPause();
            // The platform throws IllegalArgumentException for a receiver that is not registered,
            // which happens when onResume returned early while offline; the catch below absorbs
            // it.
            unregisterReceiver(NetworkUtils.getInstance().getDownloadReceiver());

            if (mLocationManager != null) {
                mLocationManager.onPause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        Constants.context = this;
        GarrorioLogUtils.i("Garrorio", "onResumeFragments");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        GarrorioLogUtils.i("Garrorio", "onPostResume");

        // While offline only the network error dialog is shown, and link, notification and player
        // handling wait for a later resume.
        if (!Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
            return;
        }


        // Consumes the flag set by onResume's catch block: Discover is reloaded and this pass does
        // not handle links, notifications or the welcome popup.
        if (bLaunchMarketReturn) {
            bLaunchMarketReturn = false;
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
        } else {
            // Reloads pending link and notification data on every resume, so a payload that
            // arrives while the activity is already open is still picked up here.
            AppController.getInstance().setIncomingLink();
            AppController.getInstance().setIncomingData();


            // The welcome text is shown once and then cleared by setting it to null, so later
            // resumes do not show it again.
            if (AppController.getInstance().isShowWelcomePopup()) {
                String szData = AppController.getInstance().getShowWelcomePopup();
                AppPopups.getInstance().showWelcomeMessageDialog(Constants.context, szData);
                AppController.getInstance().setShowWelcomePopup(null);
            }

            if (AppController.getInstance().hasIncomingLink()) {
                handleIncomingLink();
            } else if (AppController.getInstance().hasNotificationData()) {
                handleNotificationNavigation();
            }
        }
        // A one-shot request to show the player, reset to false before the player is shown so it
        // fires only once.
        if (AppController.getInstance().showPlayer) {
            AppController.getInstance().showPlayer = false;
            PlayerUtils.getInstance().showPlayer();
        }


    }

    @Override
    public void onDestroy() {
        GarrorioLogUtils.i("Garrorio", "onDestroy");
        try {

            // Called with false, so the logout request sends release "0" and, on an OK response,
            // calls Utils.logout(false).
            appLogout(false);

            EventBus.getDefault().unregister(this);

            // release popups object
            AppPopups.getInstance().onDestroy();

            // delete adview instance
            AdUtils.getInstance().onDestroy();

            // cancel download req
            NetworkUtils.getInstance().cancelAllOfflineStream();

            // Dismisses the update or beta dialog before the window goes away, since a dialog
            // still showing on a destroyed activity leaks its window.
            Utils.dismissDialog(mUpdateDialog);
            mUpdateDialog = null;
            isFromHomeActivity = false;

            NetworkUtils.getInstance().cancelAllOfflineStream();

            // handle location manager
            if (mLocationManager != null) {
                mLocationManager.onDestroy();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // super.onDestroy runs last, after the cleanup above, and it runs even when that cleanup
        // throws.
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        try {
            GarrorioLogUtils.i("Garrorio", "onBackPressed");

            // rootBackPressed returning true means the back press was already consumed, and the
            // exit logic below is skipped.
            if (rootBackPressed()) {
                return;
            }

            // Exit takes two presses: the first sets the flag and shows a toast, and a second
            // press while the flag is still set finishes the activity.
            if (mDoubleBackToExitPressedOnce) {
                finish();
                return;
            }

            this.mDoubleBackToExitPressedOnce = true;
            AppPopups.getInstance().showMessage(Constants.context, "Press again to exit", Toast.LENGTH_SHORT);

            hideProgressBar();

            // Clears the flag 2000 ms after the first press, so a second press 1.5 s later exits
            // while one 2.5 s later only shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDoubleBackToExitPressedOnce = false;
                }
            }, 2000);

        } catch (Exception e) {
            // If anything above throws, the activity is finished so the back press never leaves
            // the user stuck on this screen.
            e.printStackTrace();

            // just in case close app
            finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        GarrorioLogUtils.i("Garrorio", "onSaveInstanceState");
        // An exception from saving the state is printed instead of propagating out of the
        // callback.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data (the location settings, the market, a cancelled payment) are
        // handled too.
        super.onActivityResult(requestCode, resultCode, data);

        // The settings photo pick and the crop are forwarded to every attached fragment, not
        // only the one that started the request.
        if (requestCode == AccountSettingsFragment.SELECT_PHOTO || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            for (Fragment fragment : getSupportFragmentManager().getFragments()) {

                fragment.onActivityResult(requestCode, resultCode, data);

            }
        }

        // This runs for every request code, after the fragment forwarding above, including the
        // market (14221) and payment (14220) codes started from this class.
        try {
            Constants.context = this;

            // A fresh interstitial is requested on each returning result, using the same arguments
            // as in onCreate.
            AdUtils.getInstance().request(Enums.AdTypes.INTERSTITIAL, true);


            Utils.processActivityResult(requestCode, resultCode, data);

            // for Location Manager
            if (mLocationManager != null) {
                // Lets the location manager pick up the results of requests it started itself,
                // such as a location settings prompt.
                mLocationManager.onActivityResult(requestCode, resultCode, data);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a player it is bound now. With a player and an empty queue it is hidden, and
        // only on that branch is the location manager resumed.
        if (PlayerUtils.getInstance().getPlayer() == null)
        {
            PlayerUtils.getInstance().bindPlayer(true);
        }
        else {
            if (PlayerUtils.getInstance().getQueueLength() == 0 ) {

                PlayerUtils.getInstance().hidePlayer();

                // request location
                if (mLocationManager != null) {
                    mLocationManager.onResume();
                }

            }
        }


        // Set again on every resume so that popups and requests use this activity even if another
        // screen replaced Constants.context while it was paused.
        Constants.context = this;

        GarrorioLogUtils.i("Garrorio", "onResume");
        // Going offline returns here, before the download receiver is registered, so the following
        // onPause tries to unregister a receiver that was never added.
        if (!Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
            return;
        }

        try {


            // updateUserRequest sends at most once per instance because of its guard flag;
            // RegisterUser asks for a push token only when no "gcm" value is stored.
            updateUserRequest();
            RegisterUser();

            NetworkUtils.getInstance().getUserPlaylistsFromServer(false);
            NetworkUtils.getInstance().getTopSearchedKeywordsFromServer();

            AdUtils.getInstance().setMainActivityRunning(true);

            AdUtils.getInstance().onResume();

            mProgressBarCentral = (ProgressBar) findViewById(R.id.progressBarCentral);

            // Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE broadcasts; onPause
            // unregisters the same receiver object.
            registerReceiver(NetworkUtils.getInstance().getDownloadReceiver(),
                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // Hides the soft keyboard when a view still has focus; with no focused view there is
            // no window token to pass, and the step is skipped.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the block above sets the flag that makes the next onPostResume fall
            // back to the Discover fragment.
            bLaunchMarketReturn = true;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button is consumed and only logged, with no navigation; every other item goes to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                GarrorioLogUtils.i("Garrorio", "onOptionsItemSelected");
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onEvent(SendEmailEvent event) {
        // Starts the invite request for the address carried by the event; inviteEmail shows a
        // loading dialog until the server answers.
        inviteEmail(event.getEmail());
    }

    @Subscribe
    public void onEvent(MessageReceive messageReceive) {
        // EventBus subscribers in the default posting mode run on the thread that posted the
        // event, so this hops to the UI thread before any fragment transaction is made.
        runOnUiThread(new Runnable() {
            public void run() {
                handleNotificationNavigation();
            }
        });
    }


    @Subscribe
    public void onEvent(MusicServiceEvents musicServiceEvents) {
        // Only events that carry the play-suggestions flag act here; every other music service
        // event is ignored.
        if (musicServiceEvents.isPlaySuggestions()) {
            PlayerUtils.getInstance().playSuggestions(true);
        }
    }


    /**************************************************************************************************************
     * Local methods
     ***************************************************************************************************************/

    private void handleIncomingLink() {
        // Reads the link and clears it before acting on it, so a later resume does not handle the
        // same link twice.
        String szLink = AppController.getInstance().getIncomingLink();

        if (!TextUtils.isEmpty(szLink)) {
            AppController.getInstance().setIncomingLink(null);
            // A link containing either of the two literal strings opens the petition fragment with
            // the fixed id "2165"; any other non-empty link is handed to Utils.decodeLink.
            if (szLink.contains("riseforpakistan") || szLink.contains("riseforchange")) {
                Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
            } else {
                Utils.decodeLink(szLink);
            }
        } else {
            // An empty or null link falls back to Discover; handleNotificationNavigation also
            // lands here when its page value is an http or https URL.
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
        }
    }

    private void handleNotificationNavigation() {
        // With no payload the user lands on Discover, which is what the MessageReceive event
        // produces when no data is pending.
        if (AppController.getInstance().getNotificationData() == null) {
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
            return;
        }

        String szPageLink = AppController.getInstance().getNotificationData().getPage();
        String szMsgSenderId = AppController.getInstance().getNotificationData().getMsgSenderID();
        String szMsgUniqueId = AppController.getInstance().getNotificationData().getNotification_id();
        String szProfileId = AppController.getInstance().getNotificationData().getFollower_id();

        // The notification status call happens before any navigation, and the payload is cleared
        // right after, so each notification is reported and acted on at most once.
        handleNotificationStatus(szMsgUniqueId);

        AppController.getInstance().setNotificationData(null);


        // Page names are compared case-insensitively against fixed literals. A null page matches
        // none of them, because equalsIgnoreCase returns false for a null argument.
        if ("Home".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
        } else if ("GetCredits".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, ReferFriendFragment.newInstance(), "GET_FREE_CREDITS");
        } else if ("Notifications".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, NotificationsFragment.newInstance("profile",
                    AppController.getInstance().getUser().getUserid()), "NOTIFICATIONS");
        } else if ("Messages".equalsIgnoreCase(szPageLink)) {
            // With a sender id, the conversation opens only when no thread is open or the open
            // thread belongs to that sender; otherwise nothing happens. Without a sender id the
            // message list opens.
            if (szMsgSenderId != null) {
                if (ConversationFragment.threadId == null || szMsgSenderId.equalsIgnoreCase
                        (ConversationFragment.threadId)) {
                    Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(szMsgSenderId), "NONE");
                }
            } else {
                Utils.transactFragment(true, R.id.container, MessagesFragment.newInstance(), "MESSAGES");
            }
        } else if ("Profile".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(AppController.getInstance()
                    .getUser().getUserid()), "MY_PROFILE");
        } else if ("Profile-Followers".equalsIgnoreCase(szPageLink)) {
            // Opens the profile of the follower id from the payload, while the plain "Profile"
            // case above opens the signed-in user's own profile.
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(szProfileId), "MY_PROFILE");
        } else if ("Fanpage-Followers".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(szProfileId), "ARTIST_PAGE_FOLLOWERS");
        } else if ("Playlist".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, AllPlaylistsFragment.newInstance(), "RADIO_PLAYLISTS");
        } else if ("PlayStore".equalsIgnoreCase(szPageLink)) {
            launchMarket();
        } else if ("offline-Strea,".equalsIgnoreCase(szPageLink)) {
            Utils.transactFragment(true, R.id.container, OfflineFragment.newInstance(), "OFFLINE");
        } else {
            // Any other page value is treated as a link when it is an http or https URL, re-queued
            // in AppController and sent through handleIncomingLink; a value that matches nothing
            // here causes no navigation.
            if (URLUtil.isHttpUrl(szPageLink) || URLUtil.isHttpsUrl(szPageLink)) {
                AppController.getInstance().setIncomingLink(szPageLink);
                handleIncomingLink();
            }
        }
    }

    /**
     * Does nothing for a null or empty id. Otherwise it cancels the offline stream keyed by that
     * id and tells the server the notification was handled (status_type "1").
     */
    private void handleNotificationStatus(final String szNotificationID) {

        if (TextUtils.isEmpty(szNotificationID)) {
            return;
        }

        // Integer.parseInt requires a numeric id: "123" cancels stream 123, while a non-numeric id
        // throws NumberFormatException, which this method does not catch.
        NetworkUtils.getInstance().cancelOfflineStream(Integer.parseInt(szNotificationID), true);

        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("setNotificationStatus"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgressBar();
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            GarrorioLogUtils.i("Garrorio", "handleNotificationStatus: " + response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Volley calls getParams when it builds the request body, so the token is read at
                // send time, not when the request object is created.
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", "gcm");
                params.put("message_id", szNotificationID);
                params.put("status_type", "1");

                return Utils.checkParams(params);
            }
        };

        // The progress bar shown here is hidden by both the success and error listeners.
        showProgressBar();
        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }

    public void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // Started for a result with request code 14221, so returning from the store passes
            // through onActivityResult and Utils.processActivityResult.
            startActivityForResult(myAppLinkToMarket, 14221);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (ActivityNotFoundException e) {
            AppPopups.getInstance().showMessage(Constants.context, "Google Play Service is not installed.",
                    Toast.LENGTH_LONG);
        }
    }

    /************************************************************************************************************/

    /*********************************************************************************************************
     * Tab Manager
     **********************************************************************************************************/

    public void setSelectMusicTab(int viewId) {
        // Every music tab label is first reset to white and then the chosen one turns orange; an
        // unknown id highlights Top Hits. Labels absent from the current layout make findViewById
        // return null, and the catch absorbs the resulting exception.
        try {
            ((TextView) findViewById(R.id.tv_music_new_arrivals)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_music_top_hits)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_music_suggested)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            switch (viewId) {
                case R.id.tv_music_new_arrivals:
                    ((TextView) findViewById(R.id.tv_music_new_arrivals)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));



                    break;
                case R.id.tv_music_top_hits:
                    ((TextView) findViewById(R.id.tv_music_top_hits))
                            .setTextColor(Constants.context.getResources().getColor(R.color.app_primary_orange_selected));
                    break;
                case R.id.tv_music_suggested:
                    ((TextView) findViewById(R.id.tv_music_suggested)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));
                    break;
                default:
                    ((TextView) findViewById(R.id.tv_music_top_hits))
                            .setTextColor(Constants.context.getResources().getColor(R.color.app_primary_orange_selected));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************************************************************/


    /*********************************************************************************************************
     * Network Requests
     **********************************************************************************************************/

    private void appLogout(final boolean releaseMedia) {
        // Without a user there is no token to send, and nothing is requested.
        if (AppController.getInstance().getUser() == null) {
            return;
        }

        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("logout"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            Utils.logout(releaseMedia);
                        }
                        hideProgressBar();
                        hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                // Sends "1" or "0" for the release flag, and the same boolean decides what
                // Utils.logout does after an OK response.
                params.put("release", releaseMedia ? "1" : "0");
                return Utils.checkParams(params);

            }
        };

        showProgressBar();
        showProgressBarCentral();

        AppController.getInstance().addToRequestQueue(request, "MoreOptionsFragment.java");

    }

    /*********************************************************************************************************/


    public void updateUserRequest() {
        // Once a request has been queued the flag stays true and this method returns early;
        // nothing in this class clears it.
        if (mbUpdatingUserInfo == true) {
            return;
        }

        if (AppController.getInstance().getUser() == null) {
            return;
        }

        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("getUserData"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            // App info is processed before the user is saved, and a response that
                            // saveUser rejects logs the user out and releases media.
                            ProcessesAppInfo(response);

                            if (!saveUser(response)) {
                                Utils.logout(true);
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("userid", AppController.getInstance().getUser().getUserid());

                return Utils.checkParams(params);
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, HomeActivity.class.getName());

        // Set after queuing, not after a response, so a failed request still blocks another
        // attempt from this method.
        mbUpdatingUserInfo = true;
    }

    /**
     * Sends a single email invitation; the address is placed unchanged into the "emails"
     * parameter.
     */
    private void inviteEmail(final String email) {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("inviteFriend"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The loading dialog opened before queuing is closed first on every
                        // outcome, success or error.
                        AppPopups.getInstance().hideLoadingAlertDialog();

                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            // A flag of 1 counts as success. Any other flag shows the server's
                            // "error" string, or a generic apology when that string is empty.
                            if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                                AppPopups.getInstance().showMessage(Constants.context, "Invitation Successful", Toast
                                        .LENGTH_SHORT);
                            } else {
                                String szError = NetworkUtils.getInstance().getRequestString(response, "error");
                                szError = TextUtils.isEmpty(szError) ? "Oops! We're sorry, but something went wrong. Please try again later!" : szError;

                                AppPopups.getInstance().showMessage(Constants.context, szError, Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Show a error message
                            AppPopups.getInstance().showMessage(Constants.context,
                                    "Unable to send invitation at this time. Please try again later.", Toast
                                            .LENGTH_SHORT);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("emails", email);
                params.put("invitation_type", "email");
                // Always sends "0" for the invitee id, since this path invites only by email.
                params.put("invitee_fbid", Integer.toString(0));
                return Utils.checkParams(params);
            }
        };

        // The dialog is shown before the request is queued, so a fast response cannot arrive
        // before it is open.
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());

    }

    /**
     * A token is requested only when Play Services are usable and no "gcm" value is stored;
     * checkPlayServices may itself show a dialog or finish the activity.
     */
    public void RegisterUser() {
        // Register device token if not found
        if (checkPlayServices()) {
            // No device token Id found
            if (TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("gcm"))) {
                // Runs the token work off the main thread, because the Firebase calls inside block
                // on network I/O.
                registerInBackground();
            }
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String refreshedToken = null;
                try {

                    FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                    try {
                        // Deleting the instance id first makes getToken below return a new token
                        // rather than the cached one; a failed delete is printed and the new token
                        // is still requested.
                        instanceID.deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // When anything throws, refreshedToken stays null, and that null is still
                    // passed to sendRegistrationToServer in onPostExecute.
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    GarrorioLogUtils.d("Garrorio", "Refreshed token received: " + !TextUtils.isEmpty(refreshedToken));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return refreshedToken;
            }

            @Override
            protected void onPostExecute(String token) {
                // onPostExecute runs on the main thread after doInBackground returns, and it hands
                // over whatever token was obtained.
                NetworkUtils.getInstance().sendRegistrationToServer(token);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the "app_info" string from the user-data response and compares its version fields with
     * this build. Everything sits in one try, so a missing key, too few fields or a non-numeric
     * version ends processing without a dialog.
     */
    private void ProcessesAppInfo(String response) {
        try {
            JSONObject envelope = new JSONObject(response);

            String szAppInfo = envelope.getString("app_info");

            // The installed versionCode and versionName are stored in AppController first, because
            // the comparisons below and appVersion read them back from there.
            PackageInfo pInfo = getPackageManager().getPackageInfo(Constants.context.getPackageName(), PackageManager
                    .GET_SIGNATURES);

            if (pInfo != null) {
                AppController.getInstance().setCurrentAppVersion(pInfo.versionCode);
                AppController.getInstance().setCurrentAppName(pInfo.versionName);
            }


            String[] arrInfo;
            if (szAppInfo != null) {
                // The string is split on "-". Index 1 holds the release version code and index 2
                // the name shown in the update message.
                arrInfo = szAppInfo.split("-");
            } else {
                arrInfo = null;
            }
            if (arrInfo != null && arrInfo.length > 0) {
                // split always returns at least one element, so appVersion runs whenever app_info
                // is present. Example: "p-43-3.1" with versionCode 42 gives 43 > 42, which shows
                // the register button and the dialog "Garrorio 3.1 is here. Tap Update for better
                // experience."
                appVersion();
                Button btnReg = (Button) findViewById(R.id.btn_ary_register);
                // show update version dialog
                if (Integer.parseInt(arrInfo[1]) > AppController.getInstance().getCurrentAppVersion()) {
                    if (btnReg != null) {
                        btnReg.setVisibility(View.VISIBLE);
                    }

                    // version update is available
                    showAppUpdateDialog("Garrorio " + arrInfo[2] + " is here. Tap Update for better experience.");
                } else {
                    if (btnReg != null) {
                        btnReg.setVisibility(View.GONE);
                    }
                    // Only non-release builds reach the second pair of fields. Index 3 is compared
                    // with the versionCode and index 4 is shown as the name. With
                    // "p-42-3.1-45-3.2" and versionCode 42, the text becomes "Garrorio 3.2 is here".
                    if (!BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
                        if (Integer.parseInt(arrInfo[3]) > AppController.getInstance().getCurrentAppVersion()) {
                            if (btnReg != null) {
                                btnReg.setVisibility(View.VISIBLE);
                            }
                            // version update is available
                            showAppUpdateDialog("Garrorio " + arrInfo[4] +
                                    " is here. Tap Update for better experience and bonus features.");
                        } else {
                            if (btnReg != null) {
                                btnReg.setVisibility(View.GONE);
                            }
                            // With no newer build, the beta-tester dialog appears once per
                            // install: the preference is set to true before the dialog is shown,
                            // so later responses skip it.
                            if (!AppSharedPreferences.getInstance().getBoolean("beta_tester")) {
                                AppSharedPreferences.getInstance().setBoolean("beta_tester", true);
                                showBetaTesterDialog();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the installed version name to the server with fetch_method "set"; the response is
     * only passed through isResponseOk.
     */
    private void appVersion() {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("appVersion"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        NetworkUtils.getInstance().isResponseOk(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("fetch_method", "set");
                params.put("appVersion", AppController.getInstance().getCurrentAppName());

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }

    /*********************************************************************************************************/


    private void showBetaTesterDialog() {
        // Leaves any update or beta dialog already on screen in place and does not build a second
        // one.
        try {
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                return;
            }

            String message = "Thanks for downloading Garrorio app.";

            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
                // Not cancelable, so only a button closes it. Cancel dismisses it and clears
                // mUpdateDialog.
                builder.setTitle("Khush Aamdeed!").setCancelable(false);

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.dismissDialog(dialog);
                        mUpdateDialog = null;
                    }
                });

                // Guests get different text and a Register button that opens sign-up. The guest
                // message then reads "Please Register yourself to enjoy 100 FREE credits. Use the
                // app and give us your valuable feedback."
                if (Utils.isGuestUser()) {
                    message = "Please Register yourself to enjoy 100 FREE credits.";
                    builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Utils.startSignUpActivity(false);

                            Utils.dismissDialog(dialog);
                            mUpdateDialog = null;
                        }
                    });
                }

                builder.setMessage((message + " Use the app and give us your valuable feedback.")
                        .trim());
                // Kept in the shared field so that showAppUpdateDialog and a repeated call here
                // see it while it is showing.
                mUpdateDialog = builder.create();
                mUpdateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS; every other outcome, including
     * an exception, returns false.
     */
    private boolean checkPlayServices() {
        try {
            GoogleApiAvailability googleAvailability = GoogleApiAvailability.getInstance();
            // Check if Google Play services are available
            int result = googleAvailability.isGooglePlayServicesAvailable(HomeActivity.this);
            if (result != ConnectionResult.SUCCESS) {
                // A resolvable problem shows the platform's fix-it dialog with request code 9000,
                // unless the activity is already finishing.
                if (googleAvailability.isUserResolvableError(result)) {
                    if (!isFinishing()) {
                        Dialog dialog = googleAvailability.getErrorDialog(HomeActivity.this, result, 9000);
                        dialog.show();
                    }
                } else {
                    // An unresolvable problem shows a long toast and finishes the activity; the
                    // method still returns false to its caller.
                    AppPopups.getInstance().showMessage(Constants.context, "This device doesn't support Play " +
                            "services, App will not work normally", Toast.LENGTH_LONG);
                    finish();
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns without doing anything for an empty message or while another dialog held in
     * mUpdateDialog is showing; otherwise it shows a non-cancelable dialog that offers the store
     * listing.
     */
    private void showAppUpdateDialog(String message) {
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }

            // The guard checks isShowing as well as null, so a dialog that was dismissed but is
            // still referenced does not block a new one.
            if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
                return;
            }

            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
                builder.setTitle("Update Required!")
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // AlertDialog closes itself after any button click. This handler
                                // only opens the store and leaves mUpdateDialog pointing at the
                                // closed dialog.
                                launchMarket();
                            }
                        })
                        .setNegativeButton("Remind me Later", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.dismissDialog(dialog);
                                mUpdateDialog = null;
                            }
                        });


                mUpdateDialog = builder.create();
                mUpdateDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar, then opens the full list for the "view all" id that was clicked.
     * Guests who press messages, people nearby or events go to login and return before the reset
     * below.
     */
    public void homeViewAll(View v) {
        try {
            hideProgressBar();

            switch (v.getId()) {
                case R.id.home_btnViewAllMessages:
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }

                    Utils.transactFragment(true, R.id.container, MessagesFragment.newInstance(), "MESSAGES");
                    break;

                case R.id.home_btnViewAllArtists:
                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("artist"), "ARTISTS");
                    break;

                case R.id.home_btnViewAllNewArrival:
                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("recent", 0), "MUSIC_NEW_ARRIVALS");
                    break;

                case R.id.home_btnViewAllBlogs:
                    Utils.transactFragment(true, R.id.container, BlogsFragment.newInstance(), "BLOG");

                    break;

                case R.id.home_btnViewAllplaylist:
                    Utils.transactFragment(true, R.id.container, AllPlaylistsFragment.newInstance(), "RADIO_PLAYLISTS");
                    break;

                case R.id.home_btnViewAllVideos:
                    Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("recent"), "VIDEOS_NEW_ARRIVALS");
                    break;

                case R.id.home_btnViewAllMovies:
                    Utils.transactFragment(true, R.id.container, MoviesFragment.newInstance(), "MOVIES");
                    break;

                case R.id.home_btnViewAllTopHits:
                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("top", 0), "MUSIC_TOP_HITS");
                    break;

                case R.id.home_btnViewAllMembers:
                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member"), "MEMBERS");
                    break;

                case R.id.home_btnViewAllPeopleNearby:
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }
                    Utils.transactFragment(true, R.id.container, PeopleNearByFragment.newInstance(), "NEAR_BY_FRIENDS");
                    break;

                case R.id.home_btnViewAllTvShows:
                    Utils.transactFragment(true, R.id.container, TVSeriesFragment.newInstance(), "TV_SERIES");
                    break;

                case R.id.home_btnViewAllEvents:
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }
                    Utils.transactFragment(true, R.id.container, EventFragment.newInstance(), "EVENT_FRAGMENT");
                    break;
                default:
                    break;
            }

            // Runs after every handled or unknown id, except the guest returns above; an unknown
            // id only resets Discover and hides the keyboard.
            Utils.resetDiscoverPage();
            Utils.hideKeyboard(v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four different ids all open the signed-in user's own profile; guests are sent to login
     * instead.
     */
    public void moreClicks(View v)
    {
        try {
            hideProgressBar();
            switch (v.getId()) {
                case R.id.main_layout:
                case R.id.profile_pic:
                case R.id.txt_user_name:
                case R.id.view_txt:
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }

                    Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(AppController.getInstance()
                            .getUser().getUserid()),
                            "MY_PROFILE");

                    // The player is hidden after the profile transaction, the same order the
                    // bottom tabs use.
                    PlayerUtils.getInstance().hidePlayer();

                    break;
                default:
                    break;
            }

            Utils.resetDiscoverPage();
            Utils.hideKeyboard(v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each tab id loads its fragment under the tag "NONE" and recolors its label group through the
     * matching setter. An unknown id or any exception falls back to Discover.
     */
    public void onTabItemClick(View view) {


        try {
            switch (view.getId()) {

                case R.id.tab_discover:
                    Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "NONE");
                    setSelectMainTab(R.id.tv_main_discover);
                    break;
                case R.id.tab_news_feed:
                    Utils.transactFragment(true, R.id.container, NewsFeedFragment.newInstance(), "NONE");
                    setSelectMainTab(R.id.tv_main_feed);
                    break;
                case R.id.tab_trending:
                    Utils.transactFragment(true, R.id.container, MainListingFragment.newInstance("trending"), "NONE");
                    setSelectMainTab(R.id.tv_main_trending);
                    break;
                case R.id.tab_profile_updates:
                    // Both profile tabs reopen the profile currently held in
                    // ProfileFragment.getProfileUserID, so switching between them keeps the same
                    // user.
                    Utils.transactFragment(true, R.id.container, ProfileUpdatesFragment.newInstance(ProfileFragment
                            .getProfileUserID
                                    ()), "NONE");
                    setSelectProfileTab(R.id.tv_user_updates);
                    break;
                case R.id.tab_profile:
                    Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(ProfileFragment
                            .getProfileUserID
                                    ()), "NONE");
                    setSelectProfileTab(R.id.tv_user_profile);
                    break;
                case R.id.tab_music_new_arrivals:
                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("recent",0), "NONE");
                    setSelectMusicTab(R.id.tv_music_new_arrivals);
                    break;
                case R.id.tab_music_top_hits:
                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("top",0), "NONE");
                    setSelectMusicTab(R.id.tv_music_top_hits);
                    break;
                case R.id.tab_music_suggested:
                    Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("suggested",0), "NONE");
                    setSelectMusicTab(R.id.tv_music_suggested);
                    break;


                case R.id.tab_video_new_arrivals:
                    Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("recent"), "NONE");
                    setSelectVideoTab(R.id.tv_video_new_arrivals);
                    break;
                case R.id.tab_video_top_hits:
                    Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("top"), "NONE");
                    setSelectVideoTab(R.id.tv_video_top_hits);
                    break;
                case R.id.tab_video_suggested:
                    Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("suggested"), "NONE");
                    setSelectVideoTab(R.id.tv_video_suggested);
                    break;
                case R.id.tab_purchased_songs:
                    Utils.transactFragment(true, R.id.container, PurchasedContentFragment.newInstance(), "NONE");
                    setPurchasedContentTab(R.id.tv_songs);
                    break;
                case R.id.tab_purchased_movies:
                    Utils.transactFragment(true, R.id.container, PurchasedMovieFragment.newInstance(), "NONE");
                    setPurchasedContentTab(R.id.tv_movies);
                    break;
                case R.id.tab_purchased_album:
                    Utils.transactFragment(true, R.id.container, PurchasedAlbumFragment.newInstance(), "NONE");
                    setPurchasedContentTab(R.id.tv_albums);
                    break;
                case R.id.tab_playlists_audio:
                    Utils.transactFragment(true, R.id.container, PlaylistListingFragment.newInstance("Audio"), "NONE");
                    setSelectPlaylistTab(R.id.tv_playlists_audio);
                    break;
                case R.id.tab_playlists_video:
                    Utils.transactFragment(true, R.id.container, PlaylistListingFragment.newInstance("Video"), "NONE");
                    setSelectPlaylistTab(R.id.tv_playlists_video);
                    break;
                case R.id.tab_top_hits_weekly:
                    Utils.transactFragment(true, R.id.container, TopChartsListingFragment.newInstance("weekly"), "NONE");
                    setSelectTopChartsTab(R.id.tv_top_hits_weekly);
                    break;
                case R.id.tab_top_hits_monthly:
                    Utils.transactFragment(true, R.id.container, TopChartsListingFragment.newInstance("monthly"), "NONE");
                    setSelectTopChartsTab(R.id.tv_top_hits_monthly);
                    break;
                case R.id.tab_top_hits_alltime:
                    Utils.transactFragment(true, R.id.container, TopChartsListingFragment.newInstance("alltime"), "NONE");
                    setSelectTopChartsTab(R.id.tv_top_hits_all);
                    break;
                case R.id.tab_tv_series:
                    Utils.transactFragment(true, R.id.container, TVSeriesFragment.newInstance(), "NONE");
                    setTvMovieSeriesTab(R.id.tv_tv_series);
                    break;
                case R.id.tab_movies:
                    Utils.transactFragment(true, R.id.container, MoviesFragment.newInstance(), "NONE");
                    setTvMovieSeriesTab(R.id.tv_movies);
                    break;
                case R.id.tab_channels:
                    Utils.transactFragment(true, R.id.container, ChannelsFragment.newInstance(), "NONE");
                    setTvMovieSeriesTab(R.id.tv_channels);
                    break;

                case R.id.tab_findfriends_suggested_artist:
                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("artist", true), "NONE");
                    setSelectFriendsTab(R.id.tv_findfriends_artist);
                    break;
                case R.id.tab_findfriends_find:
                    Utils.transactFragment(true, R.id.container, FindFriendsFragment.newInstance(), "NONE");
                    setSelectFriendsTab(R.id.tv_findFriends_find);
                    break;
                case R.id.tab_findfriends_members:
                    Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member", true), "NONE");
                    setSelectFriendsTab(R.id.tv_findfriends_members);
                    break;
                default:
                    Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "NONE");
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in a transaction or a recolor still leaves the user on Discover rather
            // than on a half-built screen.
            Utils.transactFragment(true, R.id.container, HomeFragment.newInstance(), "NONE");
        }
    }

    /**
     * Same pattern as the music tabs: all three labels turn white, then the chosen one turns
     * orange, with Top Hits as the default.
     */
    public void setSelectVideoTab(int viewId) {
        try {
            ((TextView) findViewById(R.id.tv_video_new_arrivals)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_video_top_hits)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_video_suggested)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            switch (viewId) {
                case R.id.tv_video_new_arrivals:
                    ((TextView) findViewById(R.id.tv_video_new_arrivals)).setTextColor(
                            Constants.context.getResources().getColor(R.color.app_primary_orange_selected));
                    break;
                case R.id.tv_video_top_hits:
                    ((TextView) findViewById(R.id.tv_video_top_hits)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));

                    break;
                case R.id.tv_video_suggested:
                    ((TextView) findViewById(R.id.tv_video_suggested)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));

                    break;
                default:
                    ((TextView) findViewById(R.id.tv_video_top_hits)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));

                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectFriendsTab(int viewId) {
        // Unlike the switch-based setters, this one colors whatever id it receives. An id that is
        // not a TextView throws ClassCastException after the reset, and all three labels stay
        // white.
        try {
            ((TextView) findViewById(R.id.tv_findFriends_find)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_findfriends_artist)).setTextColor(Constants.context.getResources()
                    .getColor
                            (R.color.white));
            ((TextView) findViewById(R.id.tv_findfriends_members)).setTextColor(Constants.context.getResources()
                    .getColor
                            (R.color.white));

            ((TextView) findViewById(viewId)).setTextColor(
                    Constants.context.getResources().getColor(R.color.app_primary_orange_selected));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the given id directly after resetting the series, movies and channels labels, with no
     * default case.
     */
    public void setTvMovieSeriesTab(int viewId) {
        try {

            ((TextView) findViewById(R.id.tv_tv_series)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_movies)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_channels)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            ((TextView) findViewById(viewId)).setTextColor(
                    Constants.context.getResources().getColor(R.color.app_primary_orange_selected));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two-label version of the same pattern: audio and video are reset, then the given id is
     * colored.
     */
    public void setSelectPlaylistTab(int viewId) {
        try {

            ((TextView) findViewById(R.id.tv_playlists_audio)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_playlists_video)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            ((TextView) findViewById(viewId)).setTextColor(
                    Constants.context.getResources().getColor(R.color.app_primary_orange_selected));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id highlights Weekly. The monthly and all-time ids highlight their own labels.
     */
    public void setSelectTopChartsTab(int viewId) {
        try {
            ((TextView) findViewById(R.id.tv_top_hits_weekly)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_top_hits_monthly)).setTextColor(Constants.context.getResources()
                    .getColor(R.color.white));
            ((TextView) findViewById(R.id.tv_top_hits_all)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            switch (viewId) {
                case R.id.tv_top_hits_weekly:
                    ((TextView) findViewById(R.id.tv_top_hits_weekly)).setTextColor(Constants.context.getResources().getColor
                            (R.color.app_primary_orange_selected));
                    break;
                case R.id.tv_top_hits_monthly:
                    ((TextView) findViewById(R.id.tv_top_hits_monthly)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));
                    break;
                case R.id.tv_top_hits_all:
                    ((TextView) findViewById(R.id.tv_top_hits_all)).setTextColor(Constants.context.getResources().getColor
                            (R.color.app_primary_orange_selected));
                    break;
                default:
                    ((TextView) findViewById(R.id.tv_top_hits_weekly)).setTextColor(Constants.context.getResources().getColor
                            (R.color.app_primary_orange_selected));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unknown id highlights Discover, which matches the Discover fallback in onTabItemClick.
     */
    public void setSelectMainTab(int viewId) {
        try {
            ((TextView) findViewById(R.id.tv_main_feed)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_main_discover)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));
            ((TextView) findViewById(R.id.tv_main_trending)).setTextColor(Constants.context.getResources().getColor
                    (R.color.white));

            switch (viewId) {
                case R.id.tv_main_discover:
                    ((TextView) findViewById(R.id.tv_main_discover))
                            .setTextColor(Constants.context.getResources().getColor(R.color
                                    .app_primary_orange_selected));
                    break;
                case R.id.tv_main_feed:
                    ((TextView) findViewById(R.id.tv_main_feed))
                            .setTextColor(Constants.context.getResources().getColor(R.color
                                    .app_primary_orange_selected));
                    break;
                case R.id.tv_main_trending:
                    ((TextView) findViewById(R.id.tv_main_trending))
                            .setTextColor(Constants.context.getResources().getColor
                                    (R.color.app_primary_orange_selected));
                    break;
                default:
                    ((TextView) findViewById(R.id.tv_main_discover))
                            .setTextColor(Constants.context.getResources().getColor(R.color
                                    .app_primary_orange_selected));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any id other than the updates label highlights the profile label, so only two outcomes are
     * possible.
     */
    public void setSelectProfileTab(int viewId) {
        try {
            ((TextView) findViewById(R.id.tv_user_profile))
                    .setTextColor(Constants.context.getResources().getColor
                            (R.color.white));
            ((TextView) findViewById(R.id.tv_user_updates))
                    .setTextColor(Constants.context.getResources().getColor
                            (R.color.white));

            switch (viewId) {

                case R.id.tv_user_updates:
                    ((TextView) findViewById(R.id.tv_user_updates)).setTextColor(
                            Constants.context.getResources().getColor(R.color.app_primary_orange_selected));

                    break;
                default:
                    ((TextView) findViewById(R.id.tv_user_profile)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every id other than movies or albums highlights songs. The braces around each case only
     * scope the statements.
     */
    public void setPurchasedContentTab(int viewId) {
        try {

            ((TextView) findViewById(R.id.tv_songs))
                    .setTextColor(Constants.context.getResources().getColor
                            (R.color.white));
            ((TextView) findViewById(R.id.tv_movies))
                    .setTextColor(Constants.context.getResources().getColor
                            (R.color.white));
            ((TextView) findViewById(R.id.tv_albums))
                    .setTextColor(Constants.context.getResources().getColor
                            (R.color.white));

            switch (viewId) {
                case R.id.tv_songs: {
                    ((TextView) findViewById(R.id.tv_songs))
                            .setTextColor(Constants.context.getResources().getColor
                                    (R.color.app_primary_orange_selected));
                    break;
                }

                case R.id.tv_movies: {
                    ((TextView) findViewById(R.id.tv_movies))
                            .setTextColor(Constants.context.getResources().getColor
                                    (R.color.app_primary_orange_selected));
                    break;
                }

                case R.id.tv_albums: {
                    ((TextView) findViewById(R.id.tv_albums))
                            .setTextColor(Constants.context.getResources().getColor
                                    (R.color.app_primary_orange_selected));
                    break;
                }
                default:
                    ((TextView) findViewById(R.id.tv_songs)).setTextColor(Constants.context.getResources()
                            .getColor(R.color.app_primary_orange_selected));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The content is serialized with Gson into the "content" extra, so the payment screen receives
     * JSON rather than a Parcelable.
     */
    public void payForItem(Content content) {
        Gson gson = new Gson();
        Intent intentPayment = new Intent(this, PaymentActivity.class);

        intentPayment.putExtra("content", gson.toJson(content));

        // Request code 14220 sends the payment result back through onActivityResult, where it
        // reaches Utils.processActivityResult.
        startActivityForResult(intentPayment, 14220);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * A one-shot location request that does nothing until onCreate has built the manager;
     * onNoLocation calls it to try again.
     */
    public void getLocation() {
        if (mLocationManager != null) {
            mLocationManager.get();
        }
    }

    /**
     * Builds a new configuration on each call: no continuous tracking, a minimum accuracy of 200,
     * and each of the three wait-period slots set to 5 * 1000, which is 5000.
     */
    public LocationConfiguration getLocationConfiguration() {

        return new LocationConfiguration()
                .keepTracking(false)
                .setMinAccuracy(200)
                .setWaitPeriod(1, 5 * 1000)
                .setWaitPeriod(2, 5 * 1000)
                .setWaitPeriod(3, 5 * 1000)
                .setGPSMessage("Would you mind to turn GPS on?")
                .setRationalMessage("Gimme the permission!");
    }

    @Override
    public void onLocationChanged(Location location) {
        AppController.getInstance().setCurrentBestLocation(location);
        // Coordinates are sent as the text from String.valueOf: a latitude of 31.5 becomes "31.5".
        // requestToSaveLocation skips guests, but the location is cached and the listener
        // refreshed either way.
        requestToSaveLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
    }

    /**
     * Having no location triggers another get request on the same manager, if one exists.
     */
    @Override
    public void onNoLocation()
    {
        getLocation();
    }

    /**
     * A failure also refreshes the listener, so a waiting fragment is notified on both success and
     * failure.
     */
    @Override
    public void onLocationFailed(int type) {
        if (getFragmentRefreshListener() != null) {
            getFragmentRefreshListener().onRefresh();
        }
    }

    @Override
    public void onPermissionGranted(boolean alreadyHadPermission) {
        GarrorioLogUtils.i("Garrorio", "onPermissionGranted");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        GarrorioLogUtils.i("Garrorio", "onStatusChanged");

    }

    @Override
    public void onProviderEnabled(String provider) {
        GarrorioLogUtils.i("Garrorio", "onProviderEnabled");

    }

    @Override
    public void onProviderDisabled(String provider) {
        GarrorioLogUtils.i("Garrorio", "onProviderDisabled");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);


            // The platform delivers permission results to the activity, and this passes them on to
            // the location manager that asked for them.
            if (mLocationManager != null) {
                mLocationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the latest coordinates with the session token; guests return early because they have
     * no user to store a location against.
     */
    private void requestToSaveLocation(final String lat, final String lng) {

        if (Utils.isGuestUser()) {
            return;
        }


        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("setUserLocation"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        NetworkUtils.getInstance().isResponseOk(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.processRequestError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("lat", lat);
                params.put("lon", lng);
                params.put("token", AppController.getInstance().getUser().getToken());

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());

    }

    /**
     * Returns whatever fragment last registered itself, or null when none did or one cleared the
     * slot.
     */
    public FragmentRefreshListener getFragmentRefreshListener() {
        return mFragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        mFragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * A single callback through which location outcomes ask the registered fragment to reload its
     * data.
     */
    public interface FragmentRefreshListener{
        void onRefresh();
    }
}
