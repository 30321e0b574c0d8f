/*
 * Builds the rows of a menu screen each time it resumes, shows them in a ListView through
 * RightMoreAdapter, and acts on each tap by matching the row's title text. onCreateView creates
 * the adapter over the shared optionsArray, and onResume refills that same list and notifies the
 * adapter, so the list object must stay the one the adapter was given. moreClicks compares the
 * tapped title against fixed strings. Most branches push another fragment into R.id.container and
 * hide the player, and many send guest users to the login screen instead. Logout posts a Volley
 * request, Rate Our App opens a store listing, and Contact Us opens an email chooser prefilled
 * with support details.
 */
package com.garrorio.android.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.RightMoreAdapter;
import com.garrorio.android.models.MoreOptionsModel;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Menu screen whose rows are plain MoreOptionsModel entries. What a tapped row does depends only
 * on its title string, not on its position or icon.
 */
public class MoreOptionsFragment extends GarrorioBaseFragment {

    // This fragment is represented by this tag
    public static String mCurrentFragmentTag;

    /**
     * The one list read by both the adapter and the click listener. onResume clears and refills it
     * in place rather than assigning a new list, so the adapter keeps drawing the current rows and
     * a clicked position indexes the same row that was drawn.
     */
    private ArrayList<MoreOptionsModel> optionsArray = new ArrayList<MoreOptionsModel>();
    private ListView moreoptionList;

    /**
     * Created in onCreateView. onResume calls notifyDataSetChanged on it, which works because the
     * fragment lifecycle runs onCreateView before onResume; if it were still null, the catch in
     * onResume would only print the exception.
     */
    RightMoreAdapter adapter;

    public MoreOptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment MoreOptionsFragment.
     */
    public static MoreOptionsFragment newInstance() {
        // The empty Bundle is attached so getArguments() returns a non-null value, even though no
        // arguments are stored.
        MoreOptionsFragment fragment = new MoreOptionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Clearing first makes the rebuild repeatable: every resume starts from an empty list,
            // so returning to this screen never duplicates rows, and the size check below always
            // passes.
            optionsArray.clear();
        if (optionsArray.size() < 1) {

            optionsArray.add(new MoreOptionsModel(0, "UserPane", 0));
            optionsArray.add(new MoreOptionsModel(0, "User", 1));

            optionsArray.add(new MoreOptionsModel(R.drawable.ic_purchased_content, "Purchased Content", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_playlist, "My Playlists", 2));
            // The subscription check runs on every resume, so a change in the user's subscription
            // shows up the next time this screen is resumed.
            if(!AppController.getInstance().getUser().isSubscribed())
                optionsArray.add(new MoreOptionsModel(R.drawable.ic_earncredits, "Get Free Credits", 2));

            optionsArray.add(new MoreOptionsModel(0, "Social", 1));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_messages, "Messages", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_iam_followng, "I am Following", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_find_friends, "Find Friends", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_member, "Members", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_people_nearby, "People Nearby", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_events, "Events", 2));


            optionsArray.add(new MoreOptionsModel(0, "Other Interests", 1));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_songs_new, "Music", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_playlists, "Playlists", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_top_chart, "Top Charts", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_more_radio, "Radio Stations", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_video, "Videos", 2));


            optionsArray.add(new MoreOptionsModel(R.drawable.ic_tvmovies, "Movies / TV Series", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_artists, "Artists", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.blog, "Blogs", 2));



            optionsArray.add(new MoreOptionsModel(0, "Help & Settings", 1));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_rate_our_app, "Rate Our App", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.ic_contact_us, "Contact Us", 2));
            optionsArray.add(new MoreOptionsModel(R.drawable.settings, "Settings", 2));
            // The same row reads "Login" for guests and "Logout" otherwise; moreClicks handles
            // both titles in one branch and checks guest state again there.
            if(Utils.isGuestUser())
                optionsArray.add(new MoreOptionsModel(R.drawable.ic_log_out, "Login", 2));
            else
                optionsArray.add(new MoreOptionsModel(R.drawable.ic_log_out, "Logout", 2));

            // The last row's title comes from the current app name rather than a fixed string, so
            // it only does something on tap if that name happens to equal one of the titles
            // moreClicks checks.
            optionsArray.add(new MoreOptionsModel(0, AppController.getInstance().getCurrentAppName(), 1));

        }
            // Tells the ListView that the list contents were replaced; without this the old rows
            // would stay on screen after a resume.
            adapter.notifyDataSetChanged();

    }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;

        try {
            rootView = inflater.inflate(R.layout.fragment_more_options, container, false);
            // Static tag, so it is shared by every instance; it is passed on to select the
            // matching bottom tab.
            mCurrentFragmentTag = "MORE_OPTIONS";
            Utils.setBottomTabSelected(mCurrentFragmentTag);

            moreoptionList = (ListView) rootView.findViewById(R.id.lv_moreOptions);
            moreoptionList.setDivider(null);
            moreoptionList.setDividerHeight(0);

            // The adapter holds a reference to optionsArray itself, which is why onResume must
            // mutate that list and not replace it.
            adapter = new RightMoreAdapter(Constants.context, optionsArray);
            moreoptionList.setAdapter(adapter);


            // The listener reads optionsArray at click time, so it always sees the rows from the
            // latest onResume.
            moreoptionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatch is by title only. Tapping position 0 passes "UserPane" and opens
                    // the user page, but tapping a row titled "Social" or "Help & Settings"
                    // matches no branch in moreClicks and does nothing. Renaming a row in onResume
                    // without changing the matching string in moreClicks makes that row inert.
                    moreClicks(optionsArray.get(position).getTitle());
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    /**
     * Runs a chain of case-insensitive equalsIgnoreCase tests in order, and the first match wins.
     * Branches that open account-bound screens first test Utils.isGuestUser() and start the login
     * activity instead. Every branch that opens a screen also hides the player.
     */
    public void moreClicks(String title) {

        if(title.equalsIgnoreCase("UserPane")){

            // Guests are sent to login; signed-in users get their own profile page, built from the
            // current user object.
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.openUserPageDetails(AppController.getInstance().getUser());
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Purchased Content")) {

            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                // Each branch passes its own tag string along with the new fragment instance.
                Utils.transactFragment(true, R.id.container, PurchasedContentFragment.newInstance(), "PURCHASED_CONTENT");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Downloads")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, DownloadFragment.newInstance(), "PURCHASED_CONTENT");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Messages")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, MessagesFragment.newInstance(), "MESSAGES");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Notifications")) {

            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                // Notifications are opened for the "profile" context with the current user's id.
                Utils.transactFragment(true, R.id.container,
                        NotificationsFragment.newInstance("profile", AppController.getInstance().getUser().getUserid()), "NOTIFICATIONS");
                PlayerUtils.getInstance().hidePlayer();
            }
        }


        else if(title.equalsIgnoreCase("I am Following")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                // Shows the people the current user follows, passing the user id together with the
                // "profile" and "i_am" labels.
                Utils.transactFragment(true, R.id.container,
                        FollowersFragment.newInstance(AppController.getInstance().getUser().getUserid(), "profile", "i_am"), "I_AM_FOLLOWING_MEMBERS");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Find Friends")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container,
                        FindFriendsFragment.newInstance(), "FIND_FRIENDS_CONTACTS");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("People Nearby")) {

            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, PeopleNearByFragment.newInstance(), "NEAR_BY_FRIENDS");
                PlayerUtils.getInstance().hidePlayer();
            }
        }
        else if(title.equalsIgnoreCase("Radio Stations")) {
            // Radio Stations, Videos, Music, Top Charts, Members, Artists, Playlists, Movies / TV
            // Series and Blogs open without a guest check.
            Utils.transactFragment(true, R.id.container, RadioListingFragment.newInstance(), "FM_RADIO");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Events")) {

            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, EventFragment.newInstance(), "EVENT_FRAGMENT");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Videos")) {
            Utils.transactFragment(true, R.id.container, VideosListViewFragment.newInstance("top"), "VIDEOS_TOP_HISTS");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Music")) {
            Utils.transactFragment(true, R.id.container, MusicListViewFragment.newInstance("top", 1), "MUSIC_TOP_HITS");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Top Charts")) {
            Utils.transactFragment(true, R.id.container, TopChartsListingFragment.newInstance("weekly"), "TOP_CHARTS_WEEKLY");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Members")) {
            // Members and Artists both open MembersFragment; only the "member" or "artist"
            // argument and the tag differ.
            Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("member"), "MEMBERS");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Artists")) {
            Utils.transactFragment(true, R.id.container, MembersFragment.newInstance("artist"), "ARTISTS");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("Events")) {
        }
        else if(title.equalsIgnoreCase("Playlists")) {
            Utils.transactFragment(true, R.id.container, AllPlaylistsFragment.newInstance(), "RADIO_PLAYLISTS");
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Offline Streams")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
            Utils.transactFragment(true, R.id.container, OfflineFragment.newInstance(), "OFFLINE");
            PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Movies / TV Series")) {
            Utils.transactFragment(true, R.id.container, TVSeriesFragment.newInstance(), "TV_SERIES");
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Earn Gold")) {
            Utils.transactFragment(true, R.id.container, EarnGoldFragment.newInstance(), "UEARN_GOLD");
            PlayerUtils.getInstance().hidePlayer();
        }
        else if(title.equalsIgnoreCase("My Playlists")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, PlaylistListingFragment.newInstance("Audio"), "USER_PLAYLISTS_AUDIO");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Blogs")) {
            Utils.transactFragment(true, R.id.container, BlogsFragment.newInstance(), "BLOG");
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Get Free Credits")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else {
                Utils.transactFragment(true, R.id.container, ReferFriendFragment.newInstance(), "GET_FREE_CREDITS");
                PlayerUtils.getInstance().hidePlayer();
            }
        }

        else if(title.equalsIgnoreCase("Contact Us")) {
            // The analytics event is sent before the email chooser opens, so it is recorded even
            // if the user cancels.
            Utils.publishGoogleAnalyticsEvent("section", "open", "Feedback");
            sendFeedbackEmail();
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Help / FAQ's")) {

           Utils.transactFragment(true, R.id.container, FAQsFragment.newInstance(), "FAQ");
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Rate Our App")) {
            // The event is sent whether or not a store app can open the listing.
            Utils.publishGoogleAnalyticsEvent("section", "open", "Rate App");
            launchMarket();
            PlayerUtils.getInstance().hidePlayer();
        }

        else if(title.equalsIgnoreCase("Settings")) {
            if(Utils.isGuestUser())
                Utils.startLoginActivity(false);
            else{
            Utils.transactFragment(true, R.id.container, AccountSettingsFragment.newInstance(), "ACCOUNT_SETTINGS");
            PlayerUtils.getInstance().hidePlayer();
            }
    }

        else if(title.equalsIgnoreCase("Logout")||title.equalsIgnoreCase("Login"))
        {

            // The event is labelled "Logout" even when a guest taps "Login".
            Utils.publishGoogleAnalyticsEvent("section", "open", "Logout");
            // Guests have no session to end, so they go straight to the login screen and no
            // request is sent.
            if (Utils.isGuestUser())
            {
                Utils.startLoginActivity(false);
               return;
            }

            // Passing true makes the request send release=1 and, on success, calls
            // Utils.logout(true).
            appLogout(true);

        }

    }

    /**
     * Ends the session on the server. With no current user it returns before showing anything.
     * Otherwise it shows both progress bars, then queues a POST to the "logout" URL. Both bars are
     * hidden on any server response and on a network error. Utils.logout runs only when
     * isResponseOk accepts the response; errors go to Utils.processRequestError.
     */
    private void appLogout(final boolean bReleaseResources) {

        if (AppController.getInstance().getUser() == null) {
            return;
        }

        GarrorioStringRequest logoutRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("logout"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that isResponseOk rejects still hides the progress bars, but
                        // it leaves the local session as it was.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            Utils.logout(bReleaseResources);
                        }

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the token is read
                // from the current user at send time, not when appLogout was called.
                params.put("token", AppController.getInstance().getUser().getToken());
                // The boolean is encoded as a string, for example true gives "1" and false gives
                // "0".
                params.put("release", bReleaseResources?"1":"0");
                return Utils.checkParams(params);
            }
        };
        // The progress bars are shown before the request is queued, so a callback can never hide
        // them before they appear.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(logoutRequest, "MoreOptionsFragment.java");

    }


    /**
     * Opens this app's store listing through a market: URI built from the package name. When no
     * installed app handles that URI, startActivityForResult throws ActivityNotFoundException and
     * a long message is shown instead.
     */
    public void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivityForResult(intent, 14221);
            // The fade transition only runs when an activity was actually started; the catch skips
            // it.
            mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (ActivityNotFoundException e) {
            AppPopups.getInstance().showMessage(Constants.context,"Google Play Service is not installed.", Toast.LENGTH_LONG);
        }
    }


    /**
     * Prefills an email for the support address with a fixed subject and a support block in the
     * body, then shows a chooser. ACTION_SENDTO with a mailto: URI limits the choice to apps that
     * handle mailto. Any exception is printed and no chooser is shown.
     */
    private void sendFeedbackEmail()
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@streamly.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Streamly for Android - Feedback");
            User u = AppController.getInstance().getUser();

            String emailBody = "";

            emailBody += "-----------------------------------------\n";
            emailBody += "Support Information (Do not Delete)\n";
            emailBody += "-----------------------------------------\n";
            // Guests' ids go into the body as they are, while signed-in users' ids pass through
            // Utils.encodeString first.
            emailBody += "U: " + (Utils.isGuestUser()?u.getUserid():Utils.encodeString(u.getUserid())) + "\n";
            emailBody += "V: " + AppController.getInstance().getCurrentAppName() + "\n";
            // Device line joined by hyphens and uppercased; for example brand "acme", model "x1"
            // and release "13" give "ACME-X1-13".
            emailBody += "H: " + Build.BRAND.toUpperCase() + "-" + Build.MODEL.toUpperCase() + "-" + Build.VERSION.RELEASE.toUpperCase() + "\n";
            emailBody += "-----------------------------------------\n\n";

            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            // The chooser lets the user pick an email app each time, even if one is set as the
            // default.
            startActivity(Intent.createChooser(intent, "Choose Email Client"));
            mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch(Exception e) {e.printStackTrace();
        }
    }
}
