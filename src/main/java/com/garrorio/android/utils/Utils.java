/*
 * Gathers static helpers shared across the app, most of them working on the Activity held in the
 * inherited static context. Navigation runs through transactFragment, which counts views for
 * interstitial ads, may hold a swap behind an exit confirmation, and then hands off to
 * doTransaction and the bottom-tab update. decodeLink sends a link to the server and passes the
 * answer to handleRedirect, which picks the fragment to open. Other groups switch between online,
 * offline and login activities, post and finish progress notifications, resolve downloaded media
 * paths, bind native ads and format text and numbers. Static fields hold one deferred fragment,
 * the confirmation dialog, the notification manager and the ids from the last decoded link.
 */
package com.garrorio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.IncomingLinksActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.LoginSplashActivity;
import com.garrorio.android.activities.MobileSignInActivity;
import com.garrorio.android.activities.OfflineActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.fragments.ArtistDetailFragment;
import com.garrorio.android.fragments.BlogsFragment;
import com.garrorio.android.fragments.ChannelProfileFragment;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.HomeFragment;
import com.garrorio.android.fragments.MovieDetailFragment;
import com.garrorio.android.fragments.MovieProfileFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.RadioPlaylistsFragment;
import com.garrorio.android.fragments.ReferFriendFragment;
import com.garrorio.android.fragments.SeasonDetailFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.fragments.GarrorioBaseFragment;
import com.garrorio.android.models.Contact;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.receiver.GarrorioIntentReceiver;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Class is used as a Helper Class
 */
public class Utils extends Constants {
    /**
     * Holds the exit-confirmation dialog built by showConfirmationDialog. While it is showing,
     * further navigation requests return early instead of stacking a second dialog. The No button
     * clears the field. After Yes the field keeps the dismissed dialog, whose isShowing is false,
     * so the next request builds a new one.
     */
    private static AlertDialog mConfirmationDialog;
    //Check Email address validity
    public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    private static char[] numberSuffixes = {'K', 'M', 'B', 'T'};
    /**
     * Fetched lazily from the system service by whichever notification method runs first, then
     * shared by generateNotification, updateNotification and cancelNotification.
     */
    private static NotificationManager mNotificationManager = null;
    /**
     * Together with the next two fields, holds at most one deferred fragment transaction recorded
     * by the five-argument transactFragment. A newer deferred call overwrites it, and
     * transactPendingFragment runs it and then clears all three fields.
     */
    private static int miContainerID;
    private static Fragment mPendingFragment;
    private static String mszTargetTag;
    /**
     * Playlist parsed by handleRedirect from a "playlist" response. It is used for its id or
     * passed whole to RadioPlaylistsFragment, and it is kept between calls.
     */
    private static RadioPlaylist mRadioPlaylist;

    /**
     * This method is responsible for retrieving the url
     *
     * @param view : Action Name
     * @return : full webservice url
     */
    public static String getUrl(final String view) {
        // The action name sits between the fixed service base and the "/format/json" suffix, so
        // "decodeLink" becomes the base followed by "decodeLink/format/json". No encoding is
        // applied to view.
        return "https://streaming.example/api/" + view + "/format/json";
    }

    /**
     * This method is responsible for validating email.
     * This method validates the format of email not if it exists or not
     *
     * @param email : pass the string for validation
     * @return : true if the email format is valid
     */
    public static boolean checkEmail(final String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * This method will capitalize the first letter of the word.
     *
     * @param word : string to be converted
     * @return : Converted word
     */
    public static String capitalizeFirstLetter(String word) {
        try {
            // For an empty word, substring(0, 1) throws and the catch returns the empty string
            // unchanged. A null word comes back as null the same way. Only the first character
            // changes, so "hELLO" becomes "HELLO".
            return word.substring(0, 1).toUpperCase() + word.substring(1);
        } catch (Exception e) {
            return word;
        }
    }

    /**
     * Rewrites the given Content in place so playback prefers downloaded files. The thumbnail and
     * link URL point at local copies when the database has a record and the file exists on disk;
     * otherwise they keep or rebuild the remote values. Returns the same instance, or null if any
     * step throws.
     */
    public static Content getSongObjFromMusic(Content content) {
        String coverImage, urlData;
        // bLinkUrl stays true whenever a local copy is missing, which selects the remote source.
        // Each of the two lookups below sets it again.
        boolean bLinkUrl = true;
        try {
            // A result of 0 means there is no local record, so no local thumbnail is tried.
            if (DBHelper.getInstance(context).isMediaExists(content, true) == 0) {
                coverImage = null;
                bLinkUrl = true;
            } else {
                if (content.getOfflineStreamThumb() == null) {
                    // When the offline thumbnail name has not been loaded yet, the database record
                    // is filled into content first, because getOfflineStreamFile builds the path
                    // from that name.
                    DBHelper.getInstance(context).fillMedia(content);
                }
                coverImage = Utils.getOfflineStreamFile("thumb", content);
                bLinkUrl = !isFileExists(coverImage);
            }

            String thumbnail = content.getThumbnail();
            // The remote thumbnail is replaced only when the local thumbnail file was found on
            // disk.
            if (!bLinkUrl && coverImage != null) {
                thumbnail = coverImage;
            }
            content.setThumbnail(thumbnail);

            // The same lookup is repeated for the media file itself. Type "song" selects the track
            // folder.
            if (DBHelper.getInstance(context).isMediaExists(content, true) == 0) {
                urlData = null;
                bLinkUrl = true;
            } else {
                if (content.getOfflineStreamFile() == null) {
                    DBHelper.getInstance(context).fillMedia(content);
                }
                urlData = Utils.getOfflineStreamFile("song", content);
                bLinkUrl = !isFileExists(urlData);
                if (!bLinkUrl) {
                    // The found path is turned into a file URL, so the link field can hold either
                    // a local or a remote address.
                    urlData = "file://" + "/" + urlData;
                }
            }

            if (bLinkUrl) {
                // Falls back to the remote link. When it points at the same host getUrl targets,
                // the session token is appended as a last path segment: token "t1" gives link +
                // "/t1", and with no logged-in user the empty token leaves a trailing "/". A null
                // link throws, and the method then returns null.
                urlData = content.getLinkUrl();
                if (urlData.contains("streaming.example")) {
                    String token = (AppController.getInstance().getUser() != null) ? AppController.getInstance().getUser().getToken() : "";
                    urlData += "/" + token;
                }
            }

            content.setLinkUrl(urlData);
            return content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This method is responsible for setting the basic parameters which are compulsory for all requests
     *
     * @param params : Pass parameters received from the Class
     * @return : Data with default values
     */
    public static Map<String, String> checkParams(Map<String, String> params) {
        // Adds the fixed ad flag "1" and the platform value, overwriting any values the caller put
        // under those keys. It then replaces every null value with an empty string and logs each
        // pair.
        try {
            //Params that need to be sent with each request
            params.put("ad_flag", String.valueOf(1));
            params.put("platform", "android");

            // replace null values with empty strings
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Putting a new value under a key that is already in the map does not change the
                // map's structure, so the entry-set loop can continue without a
                // concurrent-modification error.
                if (entry.getValue() == null) {
                    params.put(entry.getKey(), "");
                }
                // the session token is not written to the log
                GarrorioLogUtils.i("GarrorioServer", entry.getKey() + ":" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the same map instance it was given. A null map throws inside the try and null is
        // returned.
        return params;
    }

    /**
     * Method is responsible for setting listview height it's parent data.
     * Thus removes the internal scrollbar of list view
     *
     * @param listView : permanent list view
     */

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Delegates with no extra positions.
        setListViewHeightBasedOnChildren(listView, 0);
    }

    /**
     * Measures every adapter row and sets the ListView's height to their sum plus the dividers, so
     * the list shows all rows at once instead of scrolling inside a parent. extra asks for that
     * many positions beyond getCount; the divider term still uses getCount. Any exception,
     * including one from the adapter, leaves the layout unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, int extra) {
        try {
            ListAdapter listAdapter;
            listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }

            int totalHeight = 0;
            // The spec uses the list's current width in UNSPECIFIED mode. Before the first layout
            // pass, getWidth returns 0.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            View listItem = null;
            for (int i = 0; i < listAdapter.getCount() + extra; i++) {
                // Passing the previous row back as convertView lets the adapter reuse one view for
                // measuring, instead of inflating a view for every row.
                listItem = listAdapter.getView(i, listItem, listView);
                if (i == 0) {
                    // Layout params are set only on the first row view. Rows that the adapter
                    // returns by reusing that view keep them.
                    listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Example: 3 rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            // requestLayout makes the new height take effect in the next layout pass.
            listView.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method is responsible for converting arraylist to comma separated string
     *
     * @param arrContacts : arraylist of contacts
     * @return : comma separated values
     */
    public static String getContactsString(ArrayList<Contact> arrContacts) {
        // A null list returns "" without entering the loop.
        if (arrContacts == null) {
            return "";
        }
        String contacts = "";
        try {
            for (int i = 0; i < arrContacts.size(); i++) {
                Contact contact = arrContacts.get(i);

                // Emails and phone numbers are both added, each with a leading comma, and empty or
                // null values are skipped. Example: contacts (x, empty) and (empty, 5) give ",x,5"
                // before trimming.
                if (!TextUtils.isEmpty(contact.getEmail())) {
                    contacts += "," + contact.getEmail();
                }
                if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
                    contacts += "," + contact.getPhoneNumber();
                }

            }
            // remove first comma, if given,
            if (!contacts.equals("")) {
                // Only the leading comma is removed, so the example becomes "x,5". A contact with
                // neither field adds nothing.
                if (contacts.charAt(0) == ',') {
                    contacts = contacts.substring(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Sends one event to Google Analytics, when a tracker exists, and to both Firebase Analytics
     * and the Facebook app events logger. The action decides which parameters go into the bundle;
     * any action not matched below is logged as a view-item and content-view event. A null action
     * throws after the Analytics hit and is caught.
     */
    public static void publishGoogleAnalyticsEvent(String szCategory, String szAction, String szLabel) {
        try {
            Tracker mTracker = AppController.getInstance().getTracker(Enums.TrackerName.APP_TRACKER);
            if (mTracker != null) {
                // The screen name is set on the shared tracker before each hit, so every event
                // goes out under the same screen name whoever calls.
                mTracker.setScreenName("Home Activity");
                mTracker.send(new HitBuilders.EventBuilder().setCategory(szCategory).setAction(szAction).setLabel(szLabel).build());
            }

            //Firebase Tracking
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Constants.context);
            AppEventsLogger mFacebookLogger = AppEventsLogger.newLogger(Constants.context);

            Bundle bundle = new Bundle();
            // The comparison ignores case, so "SIGN_UP" also matches, and the event name sent
            // keeps the caller's casing. The label is passed as the sign-up method.
            if (szAction.equalsIgnoreCase("sign_up")) {
                bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, szLabel);
                mFirebaseAnalytics.logEvent(szAction, bundle);
                mFacebookLogger.logEvent(szAction, bundle);
            } else if (szAction.equalsIgnoreCase("share")) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, szLabel);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, szAction);
                mFirebaseAnalytics.logEvent(szAction, bundle);
                mFacebookLogger.logEvent(szAction, bundle);
            } else if (szAction.equalsIgnoreCase("search") || szAction.equalsIgnoreCase("view_search_results")) {
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, szLabel);
                mFirebaseAnalytics.logEvent(szAction, bundle);
                mFacebookLogger.logEvent(szAction, bundle);
            } else {
                // Any other action becomes Firebase's view_item event, with the label as item id,
                // the action as item name and the category as item category. Facebook receives a
                // fixed content-view event name with the same bundle.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, szLabel);
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, szAction);
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, szCategory);
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                mFacebookLogger.logEvent("fb_mobile_content_view", bundle);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is responsible for opening new Screen
     *
     * @param data : current activity
     * @param screenId : activity class to open
     * @param cls : true to finish the current activity
     */
    public static void moveActivityTo(Activity data, Class<?> screenId, Boolean cls) {
        // The new activity is started first. finish() is called only when cls is true; otherwise
        // the current screen stays on the back stack beneath the new one.
        Intent intent = new Intent(data, screenId);
        data.startActivity(intent);
        if (cls) {
            data.finish();
        }
    }

    /**
     * This method loads the fragment on specific container provided
     *
     * @param iContainer : container id
     * @param pNewFragment : new fragment to be loaded
     */
    public static void transactFragment(boolean bClearFragments, int iContainer, Fragment pNewFragment, String szTargetTag) {
        // Entry point for main-container navigation. It counts navigations for interstitial ads
        // and reads the tag of the fragment now in the container. It then runs doTransaction
        // directly, or asks for confirmation first while mCurrentFragmentTag is "EVENT_DETAIL".
        // The bottom tab is updated at once, even when the swap waits for the dialog.
        try {

            //Show Interstitial Ad
            if (Constants.AD_AFTER > 0) {
                // Example: with AD_AFTER 3, an interstitial shows when the counter reaches 3, 6, 9
                // and so on. The check above skips counting when AD_AFTER is 0 or below, which
                // also prevents a modulo by zero.
                Constants.AD_COUNT++;
                if ((Constants.AD_COUNT % Constants.AD_AFTER) == 0) {
                    AdUtils.getInstance().showInterstitialFragment(false);
                }
            }


            // "NONE" stands for an empty container or an untagged fragment. This matches the
            // marker doTransaction uses for untagged targets, so the back-stack comparison there
            // works in both directions.
            String szSourceTag = "NONE";
            try {
                Fragment pFragment = GarrorioBaseActivity.getGarrorioFragmentManager().findFragmentById(iContainer);
                if (pFragment != null) {
                    szSourceTag = pFragment.getTag();

                    if (szSourceTag == null) {
                        szSourceTag = "NONE";
                    }
                }

                // Leaving a fragment whose tag is "EVENT_DETAIL" requires the user to answer Yes.
                if ("EVENT_DETAIL".equalsIgnoreCase(GarrorioBaseFragment.mCurrentFragmentTag)) {
                    showConfirmationDialog(bClearFragments, iContainer, pNewFragment, szTargetTag, szSourceTag);
                } else {
                    doTransaction(bClearFragments, iContainer, pNewFragment, szTargetTag, szSourceTag);
                }
                // Runs even while a confirmation dialog is pending. A null target tag throws here
                // and is caught by the inner catch.
                setBottomTabSelected(szTargetTag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container's content with the new fragment. PLAYER targets never get a
     * back-stack entry. Other targets get one when their tag differs from the source's, or when
     * both tags are "NONE". Example: ARTIST_PAGE to ARTIST_PAGE replaces without an entry, so Back
     * skips the old page, while DISCOVER to ARTIST_PAGE adds one.
     */
    public static void doTransaction(boolean bClearFragments, int iContainer, Fragment pNewFragment, String szTargetTag, String szSourceTag) {

        FragmentTransaction transaction = GarrorioBaseActivity.getGarrorioFragmentManager().beginTransaction();
        if (!"NONE".equalsIgnoreCase(szTargetTag)) {
            // Only named targets update mCurrentFragmentTag, which getCurrentFragment and
            // reloadCurrentFragment rely on. After an untagged swap it still names the earlier
            // target.
            GarrorioBaseFragment.mCurrentFragmentTag = szTargetTag;
            transaction.replace(iContainer, pNewFragment, szTargetTag); //specific tag
        } else {
            // Without a tag, findFragmentByTag cannot find this fragment later, and
            // transactFragment reads its null tag as "NONE".
            transaction.replace(iContainer, pNewFragment); //random tag
        }

        if (!"PLAYER".equalsIgnoreCase(szTargetTag)) {
            if (!szSourceTag.equalsIgnoreCase(szTargetTag)) {
                transaction.addToBackStack(szTargetTag);
            } else if ("NONE".equalsIgnoreCase(szSourceTag) && "NONE".equalsIgnoreCase(szTargetTag)) {
                transaction.addToBackStack(szTargetTag);
            }
        }

        //Reset Custom Ad
        AdUtils.getInstance().resetCustomNativeAd();

        // Unlike commit(), this does not throw once the host has saved its state; in that case the
        // change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();

    }

    /**
     * Returns early if a confirmation is already on screen. The dialog cannot be cancelled by Back
     * or an outside tap, so only Yes or No closes it. Yes runs the held transaction with the
     * captured arguments, and AlertDialog closes itself after a button press. No dismisses the
     * dialog and clears the field.
     */
    private static void showConfirmationDialog(final boolean bClearFragments, final int iContainer, final Fragment pNewFragment, final String szTargetTag, final String szSourceTag) {
        if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
            return;
        }

        // Built on the shared context, which must be an Activity for the dialog window to show.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation!")
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doTransaction(bClearFragments, iContainer, pNewFragment, szTargetTag, szSourceTag);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.dismissDialog(dialog);
                        mConfirmationDialog = null;
                    }
                });
        mConfirmationDialog = builder.create();
        mConfirmationDialog.show();
    }

    /**
     * This method removes the fragment from the container
     *
     * @param iContainer : Container id
     */
    public static void removeFragment(int iContainer) {
        try {
            // A non-Activity context fails the cast, and the exception is caught. Only a resumed
            // fragment is removed; a resumed host has not yet saved its state, so plain commit()
            // does not hit the state-loss error.
            if (!((Activity) context).isFinishing()) {
                Fragment pFragment = GarrorioBaseActivity.getGarrorioFragmentManager().findFragmentById(iContainer);
                if (pFragment != null) {
                    if (pFragment.isResumed()) {
                        GarrorioBaseActivity.getGarrorioFragmentManager().beginTransaction().remove(pFragment).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method hides the fragment from the container
     *
     * @param iContainer : Container id
     */
    public static void hideChildFragment(int iContainer) {
        try {
            if (!((Activity) context).isFinishing()) {
                // Uses the child fragment manager exposed by GarrorioBaseFragment, so the
                // container id must belong to the fragment that manager serves. hide keeps the
                // fragment and its state and only hides its view; removeChildFragment below
                // destroys it instead.
                Fragment pFragment = GarrorioBaseFragment.getGarrorioChildFragmentManager().findFragmentById(iContainer);
                if (pFragment != null) {
                    GarrorioBaseFragment.getGarrorioChildFragmentManager().beginTransaction().hide(pFragment).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method removes the fragment from the container
     *
     * @param iContainer : Container id
     */
    public static void removeChildFragment(int iContainer) {
        try {
            if (!((Activity) context).isFinishing()) {
                // Unlike removeFragment, there is no resumed check here. A commit after the state
                // is saved throws, and the catch absorbs it.
                Fragment pFragment = GarrorioBaseFragment.getGarrorioChildFragmentManager().findFragmentById(iContainer);
                if (pFragment != null) {
                    GarrorioBaseFragment.getGarrorioChildFragmentManager().beginTransaction().remove(pFragment).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method loads the child fragment on specific container provided
     *
     * @param iContainer : container id
     * @param pNewFragment : new fragment to be loaded
     */
    public static void transactChildFragment(boolean bClearFragments, int iContainer, Fragment pNewFragment, String szTargetTag) {
        try {
            if (!((Activity) context).isFinishing()) {
                // Child swaps carry no tag and no back-stack entry, so Back never returns to the
                // previous child.
                FragmentTransaction transaction = GarrorioBaseFragment.getGarrorioChildFragmentManager().beginTransaction();
                transaction.replace(iContainer, pNewFragment);
                transaction.commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method calls method transactFragment()
     *
     * @param iContainer : container id
     * @param pFragment : new fragment to be loaded
     * @param bDeferredTransaction : true to store the fragment for transactPendingFragment()
     */
    public static void transactFragment(boolean bClearFragments, boolean bDeferredTransaction, int iContainer, Fragment pFragment, String szTargetTag) {
        // Deferred mode only records the request; nothing changes on screen until
        // transactPendingFragment runs. A second deferred call before then replaces the first.
        if (!bDeferredTransaction) {
            transactFragment(bClearFragments, iContainer, pFragment, szTargetTag);
        } else {
            mszTargetTag = szTargetTag;
            miContainerID = iContainer;
            mPendingFragment = pFragment;
        }
    }

    /**
     * This method loads the stored pending fragment, if any
     */
    public static void transactPendingFragment(boolean bClearFragments) {
        // Runs the stored request once and clears all three fields, so a second call does nothing
        // until a new deferred request is stored. The ad counter and the confirmation check are
        // applied when the request runs, not when it was stored.
        if (mPendingFragment != null) {
            transactFragment(bClearFragments, miContainerID, mPendingFragment, mszTargetTag);
            mszTargetTag = null;
            miContainerID = 0;
            mPendingFragment = null;
        }
    }

    /**
     * This method is responsible re loading /refreshing current fragment
     */
    public static void reloadCurrentFragment() {
        try {
            if (GarrorioBaseFragment.mCurrentFragmentTag != null) {
                Fragment pFragment = GarrorioBaseActivity.getGarrorioFragmentManager().findFragmentByTag(GarrorioBaseFragment.mCurrentFragmentTag);
                if (pFragment != null) {
                    // Detaching and re-attaching the same instance destroys and recreates its
                    // view, so onCreateView runs again with the same arguments and fields. Nothing
                    // happens if the tag is null or names a fragment that is no longer in the
                    // manager.
                    GarrorioBaseActivity.getGarrorioFragmentManager().beginTransaction().detach(pFragment).attach(pFragment).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks the fragment up by the last named target from doTransaction, not by container. It
     * returns null when that fragment has since been removed, and also on any error.
     */
    public static Fragment getCurrentFragment() {
        Fragment pFragment = null;
        try {

            try {
                if (GarrorioBaseFragment.mCurrentFragmentTag != null) {
                    pFragment = GarrorioBaseActivity.getGarrorioFragmentManager().findFragmentByTag(GarrorioBaseFragment.mCurrentFragmentTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Throwable throwable) {
        }
        return pFragment;
    }

    /**
     * Returns the current fragment's tag, or "NONE" when there is no current fragment or it has no
     * tag. updateContentAdapters compares this result with "ARTIST_PAGE".
     */
    public static String getCurrentFragmentTag() {
        String szTag = "NONE";
        try {
            try {

                Fragment pFragment = getCurrentFragment();
                if (pFragment == null) {
                    return "NONE";
                }
                szTag = pFragment.getTag();

                if (szTag != null) {
                    return szTag;
                }

                return "NONE";
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable throwable) {
        }
        return szTag;
    }

    /**
     * purpose of this method is to process activity result received by activity.
     *
     * @param requestCode : Request Code
     * @param resultCode : Result Code
     * @param data : Data
     */
    public static void processActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on three request codes and ignores all others. Result codes are compared with
        // 1 and 0, not RESULT_OK (-1). 0 equals Activity.RESULT_CANCELED, so a child activity
        // closed with Back also reaches the failure branches of 14220 and 14223.
        try {
            String szMsg;
            Bundle extras;
            GarrorioLogUtils.i("GarrorioServer", "Inside onActivityResult:" + requestCode + " : " + resultCode);
            switch (requestCode) {
                case 14220:
                    if (resultCode == 1) {
                        GarrorioLogUtils.i("GarrorioServer", "Inside RESULT_CODE_SUCCESS");
                        if (data != null) {
                            extras = data.getExtras();
                        } else {
                            extras = null;
                        }
                        if (extras != null) {
                            String szContent = extras.getString("content");
                            // The "content" extra holds a Content as JSON. Gson parses it into a
                            // new object, which is unlocked and then offered for download.
                            Content mContent = new Gson().fromJson(szContent, Content.class);
                            ContentUtils.getInstance().unlockContent(mContent);
                            szMsg = extras.getString("msg");
                            // When no message comes back, a default text is shown.
                            if (TextUtils.isEmpty(szMsg)) {
                                szMsg = "Content is unlocked. Tap on Download to save it to your device. You can also view content in the Purchased Content section";
                            }
                            //Show Download Dialog
                            AppPopups.getInstance().showCustomDownloadDialogue(context, "Congratulations", szMsg, mContent);



                            // For one specific content id, a fixed file is also queued for
                            // download right after unlocking.
                            if (mContent.getId() != null && "5889".equalsIgnoreCase(mContent.getId())) {
                                NetworkUtils.getInstance().downloadContent("https://streaming.example/mobile/download/NTg4OQ==", "Urain Ge", "song");
                            }

                        }

                    } else if (resultCode == 0) {
                        GarrorioLogUtils.i("GarrorioServer", "Inside RESULT_CODE_FAILED");
                        if (data != null) {
                            extras = data.getExtras();
                        } else {
                            extras = null;
                        }
                        // Without extras, szMsg stays null and the failure dialog is shown with
                        // that null message.
                        szMsg = null;
                        if (extras != null) {
                            szMsg = extras.getString("msg");
                            if (TextUtils.isEmpty(szMsg)) {
                                szMsg = "Sorry! There has been a problem in transaction processing. Please try again or email 'support@streaming.example' if error still persists.";
                            }
                        }
                        //Show Failure Message
                        AppPopups.getInstance().showCommentsDialog(context, "Request Failed", szMsg);
                    }
                    break;
                case 14221:
                    // Only records, through a static flag on HomeActivity, that the user came back
                    // from this request; nothing is shown here.
                    HomeActivity.bLaunchMarketReturn = true;
                    break;

                case 14223:
                    if (data != null) {
                        extras = data.getExtras();
                    } else {
                        extras = null;
                    }
                    // Nothing is shown for this code when the result carries no extras. For both
                    // outcomes, an empty message falls back to a generic text.
                    if (extras != null) {
                        szMsg = extras.getString("msg");

                        if (resultCode == 1) {
                            AppPopups.getInstance().showInfoMessageDialog(Constants.context, "Successful", (TextUtils.isEmpty(szMsg)) ? "Oops! We're sorry, but something went wrong. Please try again later!" : szMsg, false);
                        } else if (resultCode == 0) {
                            AppPopups.getInstance().showErrorMessageDialogWithCustomTitle(Constants.context, "Error", (TextUtils.isEmpty(szMsg)) ? "Oops! We're sorry, but something went wrong. Please try again later!" : szMsg);
                        }
                    }
                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 21 (Lollipop) and above, one of the two silhouette drawables is returned depending on
     * flat. Older versions always get the headphone drawable.
     */
    public static int getNotificationIcon(boolean flat) {
        if (flat) {
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification_silhouette : R.drawable.ic_notification_with_headphone;
        }
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification_silhouette_flat : R.drawable.ic_notification_with_headphone;
    }

    /**
     * Maps "video", "song" and "thumb", ignoring case, to subfolders of the app's external files
     * directory; "song" maps to "track". Any other type gives null. When getExternalFilesDir
     * returns null because storage is unavailable, the exception is caught and null is returned.
     */
    public static String getOfflineStreamStoragePath(String szType) {
        try {
            if (szType.equalsIgnoreCase("video")) {
                return context.getExternalFilesDir(null).getAbsolutePath() + "/.garrorio/video/";
            } else if (szType.equalsIgnoreCase("song")) {
                return context.getExternalFilesDir(null).getAbsolutePath() + "/.garrorio/track/";
            } else if (szType.equalsIgnoreCase("thumb")) {
                return context.getExternalFilesDir(null).getAbsolutePath() + "/.garrorio/thumb/";
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: type "song" with file name "a.mp3" gives ".../.garrorio/track/a.mp3". Every type
     * except "thumb" uses the media file name.
     */
    public static String getOfflineStreamFile(String szType, Content mContent) {
        // A null mContent throws, is caught, and gives null.
        try {
            if (szType.equalsIgnoreCase("thumb")) {
                return getOfflineStreamStoragePath(szType) + mContent.getOfflineStreamThumb();
            }
            return getOfflineStreamStoragePath(szType) + mContent.getOfflineStreamFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the offline flag before switching screens. With bFlag, the player panel and player
     * fragment are torn down first. The current activity finishes with a fade. A null context
     * returns without changing the flag.
     */
    public static void startOfflineMode(boolean bFlag) {
        if (context == null) {
            return;
        }
        try {
            isOfflineMode = true;

            if (bFlag) {
                GarrorioBaseActivity.deInitPlayerSlidingPanel();
                PlayerUtils.getInstance().destroyPlayerFragment();
            }

            Intent offlineIntent = new Intent(context, OfflineActivity.class);
            offlineIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            context.startActivity(offlineIntent);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startOnlineMode(boolean bFlag) {
        if (context == null) {
            return;
        }
        try {
            // Clears the offline flag before choosing the destination screen.
            isOfflineMode = false;

            if (bFlag) {
                GarrorioBaseActivity.deInitPlayerSlidingPanel();
                PlayerUtils.getInstance().destroyPlayerFragment();
            }

            // The destination is Home only for a user whose token is non-empty and not the text
            // "false". A missing user, an empty token or "false" leads to the login splash.
            Class<?> cls = HomeActivity.class; //Home
            if (AppController.getInstance().getUser() == null) {
                cls = LoginSplashActivity.class; //Login
            } else if (TextUtils.isEmpty(AppController.getInstance().getUser().getToken())) {
                cls = LoginSplashActivity.class; //Login
            } else if (AppController.getInstance().getUser().getToken().equalsIgnoreCase("false")) {
                cls = LoginSplashActivity.class; //Login
            }

            Intent h = new Intent(context, cls);
            h.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            // ACTIVITY_FLAGS are always added. When the destination is the same class as the
            // current activity, TASK_FLAGS are OR-ed in as well.
            if (!cls.getName().equalsIgnoreCase(context.getClass().getName())) {
                h.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            } else {
                h.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.TASK_FLAGS));
            }
            context.startActivity(h);
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Picks the screen to open after startup or a connectivity change. At the task root, an
     * IncomingLinksActivity is sent through the splash instead. Otherwise bFlag, which tears down
     * the player, is true at the task root. Elsewhere it is true only when the mode flips: offline
     * mode while now online, or online mode while now offline.
     */
    public static void startActivityWithSingleInstanceCheck() {
        if (context == null) {
            return;
        }

        AppPopups.getInstance().hideLoadingAlertDialog();

        boolean bFlag = true;
        Intent mIntent = null;
        if (((Activity) context).isTaskRoot()) {
            if (context.getClass() == IncomingLinksActivity.class) {
                mIntent = new Intent(context, SplashActivity.class);
                mIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
                context.startActivity(mIntent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return;
            }
        } else {
            if (isOfflineMode) {
                bFlag = isOnline();
            } else {
                bFlag = !isOnline();
            }
        }

        // When online, online mode always opens. When offline, the offline screen opens only for a
        // logged-in user; without a user, startOnlineMode ends at the login splash.
        if (isOnline()) {
            startOnlineMode(bFlag);
        } else {
            if (AppController.getInstance().getUser() != null) {
                startOfflineMode(bFlag);
            } else {
                startOnlineMode(bFlag);
            }
        }
    }

    /**
     * Opens Home, finishing the current screen when bFlag is true. Any failure, such as a
     * non-Activity context, logs the user out and relaunches the login splash.
     */
    public static void startMainActivity(boolean bFlag) {
        try {
            Intent mIntent = new Intent(context, HomeActivity.class);
            mIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            context.startActivity(mIntent);
            if (bFlag) {
                ((Activity) context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logout(true);
        }
    }

    /**
     * Follows the same pattern as startMainActivity, opening LoginActivity.
     */
    public static void startLoginActivity(boolean bFlag) {
        try {
            Intent mIntent = new Intent(context, LoginActivity.class);
            mIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            context.startActivity(mIntent);
            if (bFlag) {
                ((Activity) context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logout(true);
        }
    }

    /**
     * Follows the same pattern, opening MobileSignInActivity.
     */
    public static void startSignUpActivity(boolean bFlag) {
        try {
            Intent mIntent = new Intent(context, MobileSignInActivity.class);
            mIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            context.startActivity(mIntent);
            if (bFlag) {
                ((Activity) context).finish();
            }
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.logout(true);
        }
    }


    /**
     * Returns the MD5 digest of the string's default-charset bytes as 32 lowercase hex characters,
     * or null on any error, for example a null input.
     */
    public static String encodeString(String szPass) {
        try {
            // Create MD5 Hash
            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            mMessageDigest.update(szPass.getBytes());
            byte[] messageDigest = mMessageDigest.digest();

            // Create Hex String
            StringBuilder sb = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes negative bytes print as two hex digits: byte -1 becomes
                // "FF", which is lowercased to "ff" below.
                sb.append(String.format("%02X", 0xFF & aMessageDigest));
            }
            return sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A network that is still connecting counts as online. Any failure, including a null context,
     * reports offline.
     */
    public static boolean isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null path makes the File constructor throw, and false is returned.
     */
    public static boolean isFileExists(String szPath) {
        try {
            File fileOffline = new File(szPath);
            return fileOffline.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With bLaunchActivity, the Facebook login is cleared, the player is stopped and emptied, the
     * activity's sign-out runs, and the stored user and two social token entries are removed
     * before the shared resets. Without it, only the shared resets run and the stored user stays.
     * The finally block then opens the login splash.
     */
    public static void logout(boolean bLaunchActivity) {
        try {
            // Logout from Facebook
            if (bLaunchActivity) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    AccessToken.setCurrentAccessToken(null);
                }

                if (PlayerUtils.getInstance().getPlayer() != null) {
                    PlayerUtils.getInstance().stop(true);
                    PlayerUtils.getInstance().emptyQueue();
                    PlayerUtils.getInstance().hidePlayer();
                    PlayerUtils.getInstance().unBindPlayer();
                }

                // Without a context the remaining cleanup is skipped
                if (context == null) {
                    return;
                }

                //Sign Out from Google+
                ((GarrorioBaseActivity) context).signOutFromGooglePlus();
                // A context that is not a GarrorioBaseActivity throws here. The remaining cleanup is
                // then skipped, but the finally block still runs.
                AppSharedPreferences.getInstance().setString("user", null);
                AppSharedPreferences.getInstance().setString("twitter_token", null);
                AppSharedPreferences.getInstance().setString("twitter_secret", null);


            }

            // Logout from Facebook Account Kit
            if (AccountKit.getCurrentAccessToken() != null) {
                AccountKit.logOut();
            }

            //Reset Custom Ad
            AdUtils.getInstance().resetCustomNativeAd();
            //Reset User Playlist
            ContentUtils.getInstance().resetUserPlaylist();
            // Reset Discover Page
            resetDiscoverPage();

            // Clear the stored GCM value
            AppSharedPreferences.getInstance().setString("gcm", null);
            // This single commit follows every setString call above, including those made inside
            // resetDiscoverPage.
            AppSharedPreferences.getInstance().commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after any exception in the cleanup above, so the login splash is still
            // launched. Without a context there is no screen to launch it from.
            if (bLaunchActivity && context != null) {

                Intent intent = new Intent(context, LoginSplashActivity.class);
                intent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
                context.startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Skips dismissal while the activity is finishing, since dismissing a dialog whose window is
     * gone can throw. Only a dialog that is showing is dismissed.
     */
    public static void dismissDialog(Dialog pDialog) {
        if (context == null) {
            return;
        }
        try {
            if (!((Activity) context).isFinishing()) {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DialogInterface has no isShowing, so dismiss is called directly; the finishing check still
     * applies.
     */
    public static void dismissDialog(DialogInterface pDialog) {
        if (context == null) {
            return;
        }
        try {
            if (!((Activity) context).isFinishing()) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an ongoing notification with an indeterminate progress bar under the numeric id szId.
     * It returns the builder so that updateNotification can finish the same notification later. A
     * non-numeric id, a failed image download or any other error returns null, and nothing is
     * posted.
     */
    public static NotificationCompat.Builder generateNotification(String szId, String szTitle, String szMsg, String szImageUrl, Intent mIntent) {
        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setContentTitle(szTitle);
            mBuilder.setContentText(szMsg);
            mBuilder.setSmallIcon(getNotificationIcon(true));

            if (szImageUrl != null) {
                URL url = new URL(szImageUrl);
                // url.getContent blocks the calling thread until the image has downloaded. The
                // image is then decoded with the options from BitmapUtils.
                mBuilder.setLargeIcon(BitmapFactory.decodeStream((InputStream) url.getContent(), null, BitmapUtils.getBitmapOptions()));
            } else {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getNotificationIcon(true)));
            }


            // (0, 0, true) shows an indeterminate bar. setOngoing stops the user from swiping the
            // notification away while the work runs.
            mBuilder.setProgress(0, 0, true);
            mBuilder.setOngoing(true);

            if (mIntent != null) {
                // The current time, truncated to int, is the request code. Each notification's
                // PendingIntent is then distinct, so FLAG_UPDATE_CURRENT does not overwrite the
                // extras of another one.
                PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.addAction(R.drawable.bt_play_enabled, "Play", contentIntent);

                Intent mReceiverIntent = new Intent(context, GarrorioIntentReceiver.class);
                // The broadcast carries the notification id as an int extra, so the receiver knows
                // which notification the Cancel action belongs to.
                mReceiverIntent.putExtra("notification_id", Integer.parseInt(szId));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), mReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.bt_stop, "Cancel", pendingIntent);
            }

            // Any notification already posted under this id is removed before the new one is
            // posted.
            cancelNotification(Integer.parseInt(szId));

            mNotificationManager.notify(Integer.parseInt(szId), mBuilder.build());
            return mBuilder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static NotificationCompat.Builder generateNotification(String szId, String szTitle, String szMsg, String szImageUrl) {
        // No tap intent is set, so the notification gets no content intent and no action buttons.
        return generateNotification(szId, szTitle, szMsg, szImageUrl, null);
    }

    /**
     * Tapping opens SplashActivity with a "page" extra and the content id. The page is a fixed
     * marker value for type "offline" and the content's share URL otherwise. The content id is
     * also the notification id, so it must be numeric.
     */
    public static NotificationCompat.Builder generateNotification(Content mContent, String pMsg, String szType) {
        try {
            Intent mIntent = new Intent(context, SplashActivity.class);
            String szUrl = mContent.getShareUrl();
            mIntent.putExtra("page", (szType.equalsIgnoreCase("offline")) ? "offline-Strea," : szUrl);
            mIntent.putExtra("notification_id", mContent.getId());
            mIntent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            return generateNotification(mContent.getId(), mContent.getTitle(), pMsg, null, mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a builder from generateNotification into a finished notification: new text,
     * dismissible, vibrate and light defaults, and setProgress(0, 0, false) removes the bar.
     * Posting under the same id replaces the progress notification. A null builder does nothing.
     */
    public static void updateNotification(NotificationCompat.Builder pBuilder, String szId, String pMsg) {
        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (pBuilder != null) {
                pBuilder.setContentText(pMsg);
                pBuilder.setOngoing(false);
                pBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                pBuilder.setProgress(0, 0, false);
                mNotificationManager.notify(Integer.parseInt(szId), pBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the manager lazily, like the other notification methods.
     */
    public static void cancelNotification(int iNotificationID) {
        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            mNotificationManager.cancel(iNotificationID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type wins over role when both are set. A member opens the profile by user id, and a channel
     * opens the channel profile with "series". Anything else opens a fan page screen, except one
     * fixed fan page id, which opens EPetitionFragment. With neither type nor role, nothing opens.
     * A null fan page id in the last branches throws and is caught.
     */
    public static void openUserPageDetails(User mUser) {
        String szRole = null;
        try {
            if (mUser.getType() != null) {
                szRole = mUser.getType();
            } else if (mUser.getRole() != null) {
                szRole = mUser.getRole();
            }

            if (szRole != null) {
                if (szRole.equalsIgnoreCase("member")) {
                    transactFragment(true, R.id.container, ProfileFragment.newInstance(mUser.getUserid()), "USER_PROFILE");
                } else if (szRole.equalsIgnoreCase("channel")) {
                    transactFragment(true, R.id.container, ChannelProfileFragment.newInstance(mUser.getFanpageid(), "series"), "CHANNEL_PROFILE");
                } else if (mUser.getFanpageid().equalsIgnoreCase("2165")) {
                    transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
                } else {
                    transactFragment(true, R.id.container, FanPageFragment.newInstance(mUser.getFanpageid()), "ARTIST_PAGE");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, so "1:2:05"; 65000 gives
     * "1:05". Only the seconds are zero-padded, and the hour part appears only when it is nonzero.
     * Integer division drops leftover milliseconds.
     */
    public static String getMilliSecondsToTimerString(int mseconds) {
        String finalTime;
        mseconds = mseconds / 1000;
        int hours = mseconds / 3600;
        int minutes = (mseconds % 3600) / 60;
        int secs = (mseconds % 3600) % 60;
        finalTime = ((hours > 0) ? hours + ":" : "") + minutes + ":" +
                ((secs < 10) ? "0" + secs : "" + secs);
        return finalTime;
    }

    public static void processRequestError(String szMsg) {
        // Shows the message in a dialog with a Retry button.
        AppPopups.getInstance().showInfoMessageDialogWithButton(context, "Oops!", szMsg, "Retry");
    }

    /**
     * Hides every progress indicator first, so the screen does not stay blocked after the failed
     * request.
     */
    public static void processRequestError(VolleyError error) {
        try {
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
            AppPopups.getInstance().hideLoadingAlertDialog();
            //Other Cases
            error.printStackTrace();
            // Order matters: Volley's NoConnectionError extends NetworkError, so it is tested
            // first and gets the Retry dialog rather than the generic toast. Timeouts and missing
            // connections get the dialog. Auth, server, network and parse errors get a long toast.
            // Any other VolleyError shows nothing beyond the stack trace.
            if (error instanceof TimeoutError) {
                AppPopups.getInstance().showInfoMessageDialogWithButton(context, "Oops!", "Temporary Unavailable. \n\n Please try again later or contact 'support@streaming.example' for further support.", "Retry");
            } else if (error instanceof NoConnectionError) {
                AppPopups.getInstance().showInfoMessageDialogWithButton(context, "Oops!", "Temporary Unavailable. \n\n Please try again later or contact 'support@streaming.example' for further support.", "Retry");
            } else if (error instanceof AuthFailureError) {
                AppPopups.getInstance().showMessage(context, "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@streaming.example' for further support.", Toast.LENGTH_LONG);
            } else if (error instanceof ServerError) {
                AppPopups.getInstance().showMessage(context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            } else if (error instanceof NetworkError) {
                AppPopups.getInstance().showMessage(context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            } else if (error instanceof ParseError) {
                AppPopups.getInstance().showMessage(context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateContentAdapters() {
        try {
            //Update Content Adapters
            ContentUtils.getInstance().notifyContent();

            // Fan page adapters are refreshed only while the current fragment tag is ARTIST_PAGE.
            if (Utils.getCurrentFragmentTag().equalsIgnoreCase("ARTIST_PAGE")) {
                FanPageFragment.updateAdapters();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void hideKeyboard(View v) {
        try {
            // Any view in the window will do, since only its window token is used. A null view
            // throws and is caught.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The length is checked on the text without line breaks, but the cut is taken from the
     * original text, and the cut part is read as HTML. Example: size 5 and "abcdefgh" show "abcde"
     * followed by a coloured Read More. Tapping opens a dialog with the full, unstripped text.
     * Short text is shown stripped and trimmed.
     */
    public static void addReadMore(TextView view, final String szTitle, final String szValue, int iReadMoreSize) {
        final String szTempValue = szValue.replaceAll("[\n\r]", "");
        if (szTempValue.length() > iReadMoreSize) {
            view.setText(Html.fromHtml(szValue.substring(0, iReadMoreSize) + "...<font color=\"#0088ce\"> Read More</font>"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPopups.getInstance().showInfoMessageDialog(Constants.context, szTitle, szValue, false);
                }
            });
        } else {
            view.setText(szTempValue.trim());
        }
    }

    /**
     * Works like addReadMore, but the full text opens in the comments dialog. For short text, any
     * click listener is cleared, so a reused TextView does not keep a read-more action from
     * earlier text.
     */
    public static void addReadMoreComments(TextView view, final String szTitle, final String szValue, int iReadMoreSize) {
        final String szTempValue = szValue.replaceAll("[\n\r]", "");
        if (szTempValue.length() > iReadMoreSize) {
            view.setText(Html.fromHtml(szValue.substring(0, iReadMoreSize) + "...<font color=\"#0088ce\"> read more</font>"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPopups.getInstance().showCommentsDialog(Constants.context, szTitle, szValue);
                }
            });
        } else {
            view.setText(szTempValue.trim());
            view.setOnClickListener(null);
        }
    }

    /**
     * Truncates the fan page bio the same way as addReadMore; the bio must not be null. With
     * bFlag, tapping opens MovieDetailFragment with the fan page serialized to JSON; otherwise a
     * dialog shows the full bio.
     */
    public static void readMore(TextView data, final Fanpage mFanpage, int iLength, final Boolean bFlag) {
        final String szTempValue = mFanpage.getBio().replaceAll("[\n\r]", "");
        if (szTempValue.length() > iLength) {
            data.setText(Html.fromHtml(mFanpage.getBio().substring(0, iLength) + "...<font color=\"#0088ce\"> read more</font>"));
            data.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (bFlag) {
                        Utils.transactFragment(true, R.id.container, MovieDetailFragment.newInstance(new Gson().toJson(mFanpage), "movie"), "MOVIES_PROFILE_DETAIL");
                    } else {
                        AppPopups.getInstance().showInfoMessageDialog(Constants.context, mFanpage.getTitle(), mFanpage.getBio(), false);
                    }

                }
            });
        } else {
            data.setText(szTempValue.trim());
        }
    }

    /**
     * The detail screen receives the description with line breaks removed, not the original text.
     */
    public static void readMoreDescription(TextView data, final String szTitle, final String szDescription, int iLength) {
        final String szTempValue = szDescription.replaceAll("[\n\r]", "");
        if (szTempValue.length() > iLength) {
            data.setText(Html.fromHtml(szDescription.substring(0, iLength) + "...<font color=\"#0088ce\"> read more</font>"));
            data.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, ArtistDetailFragment.newInstance(szTempValue), "ARTIST_PAGE_DETAIL");
                }
            });
        } else {
            data.setText(szTempValue.trim());
        }
    }

    /**
     * The shared context must be a GarrorioBaseActivity; otherwise the cast throws, is caught, and
     * nothing is shared. The call is also skipped while the activity is finishing.
     */
    public static void shareOnFacebook(String link, String szTitle, String szShareText, String szImage) {
        if (context == null) {
            return;
        }

        try {
            if (!((Activity) context).isFinishing()) {
                ((GarrorioBaseActivity) context).shareLinkOnFacebook(link, szTitle, szShareText, szImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags the last element as the discover-more entry and appends that same object again, so the
     * list grows by one. Example: [a, b] becomes [a, b, b], where both b positions are the same
     * flagged instance. A null or empty list is left as it is.
     */
    public static void addDiscoverMoreItem(ArrayList mArrList) {
        if (mArrList == null)
            return;

        try {
            if (mArrList.size() == 0) {
                return;
            }

            Object mObj = null;
            if (mArrList.get((mArrList.size() - 1)) instanceof Content) {
                mObj = mArrList.get((mArrList.size() - 1));
                ((Content) mObj).setIsDiscoverMore(1);
            } else if (mArrList.get((mArrList.size() - 1)) instanceof User) {
                mObj = mArrList.get((mArrList.size() - 1));
                ((User) mObj).setIsDiscoverMore(1);
            }
            mArrList.add(mObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // check if guest user
    public static boolean isGuestUser() {
        try {
            // With no user or no role, the call throws inside the try and the method reports
            // false. The comparison ignores case.
            return AppController.getInstance().getUser().getRole().equalsIgnoreCase("guest");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps only digits, strips one leading "0092" or "92", then one leading 0, and puts "92" in
     * front. Example: "0345" becomes "345" and then "92345"; "0092 345" becomes "0092345", then
     * "345", then "92345". A null number returns "".
     */
    public static String formatNumber(String mMobileNumber) {
        String code = "92";
        try {
            mMobileNumber = mMobileNumber.trim().replace(" ", "").replaceAll("\\D+", "");

            if (mMobileNumber.startsWith("0092")) {
                mMobileNumber = mMobileNumber.substring(4);
            }
            if (mMobileNumber.startsWith("+92"))
                mMobileNumber = mMobileNumber.substring(3);
            if (mMobileNumber.startsWith("92"))
                mMobileNumber = mMobileNumber.substring(2);
            if (mMobileNumber.startsWith("0"))
                mMobileNumber = mMobileNumber.substring(1);

            mMobileNumber = code + mMobileNumber;

            return mMobileNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getValidMobileNumber(String mMobileNumber) {
        try {
            String szData = "";
            if (TextUtils.isEmpty(mMobileNumber)) {
                return null;
            }
            szData = formatNumber(mMobileNumber);
            // A valid number is "92" plus ten digits, twelve characters in all. Anything else
            // becomes null, as does empty input.
            if (szData.length() == 12) {
                mMobileNumber = szData;
            } else {
                mMobileNumber = null;
            }

            return mMobileNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mMobileNumber;
    }

    /**
     * Replaces text emoticons with emoji. Matching is exact and case-sensitive, so ":d" and ":o"
     * stay as they are. The input must not be null.
     */
    public static String parseStringForEmoticon(String szData) {
        String EMIJO_HAPPY = getEmijoByUnicode(0X1F60A);
        String EMIJO_SAD = getEmijoByUnicode(0X1F61F);
        String EMIJO_SMILE = getEmijoByUnicode(0X1F603);
        String EMIJO_WINK = getEmijoByUnicode(0X1F609);
        String EMIJO_TONGUE = getEmijoByUnicode(0X1F61C);
        String EMIJO_KISS = getEmijoByUnicode(0X1F618);
        String EMIJO_NORMAL = getEmijoByUnicode(0X1F610);
        String EMIJO_DOUBT = getEmijoByUnicode(0X1F60F);
        String EMIJO_LOVE = getEmijoByUnicode(0X1F493);
        String EMIJO_CRY = getEmijoByUnicode(0X1F62D);
        String EMIJO_SURPRISED = getEmijoByUnicode(0X1F633);

        // ":-)" does not contain ":)" as a substring, so the two happy forms need separate
        // replacements, here and in the next check.
        if (szData.contains(":)") || szData.contains(":-)")) {
            szData = szData.replace(":)", EMIJO_HAPPY);
        }
        if (szData.contains(":-)") || szData.contains(":-)")) {
            szData = szData.replace(":-)", EMIJO_HAPPY);
        }
        if (szData.contains(":-(")) {
            szData = szData.replace(":-(", EMIJO_SAD);
        }
        if (szData.contains(":D")) {
            szData = szData.replace(":D", EMIJO_SMILE);
        }
        if (szData.contains(";)")) {
            szData = szData.replace(";)", EMIJO_WINK);
        }
        if (szData.contains(";-)")) {
            szData = szData.replace(";-)", EMIJO_WINK);
        }
        if (szData.contains(":P")) {
            szData = szData.replace(":P", EMIJO_TONGUE);
        }
        if (szData.contains(":-P")) {
            szData = szData.replace(":-P", EMIJO_TONGUE);
        }
        if (szData.contains(":*")) {
            szData = szData.replace(":*", EMIJO_KISS);
        }
        if (szData.contains(":-*")) {
            szData = szData.replace(":-*", EMIJO_KISS);
        }
        if (szData.contains(":|")) {
            szData = szData.replace(":|", EMIJO_NORMAL);
        }
        if (szData.contains(":-|")) {
            szData = szData.replace(":-|", EMIJO_NORMAL);
        }
        if (szData.contains(":-/")) {
            szData = szData.replace(":-/", EMIJO_DOUBT);
        }
        if (szData.contains("<3")) {
            szData = szData.replace("<3", EMIJO_LOVE);
        }
        if (szData.contains(";(")) {
            szData = szData.replace(";(", EMIJO_CRY);
        }
        if (szData.contains(";-(")) {
            szData = szData.replace(";-(", EMIJO_CRY);
        }
        if (szData.contains(":O")) {
            szData = szData.replace(":O", EMIJO_SURPRISED);
        }

        return szData;
    }

    /**
     * Every code point passed in this file is above U+FFFF, so charCount is 2 and toChars builds a
     * surrogate pair; 0x1F60A, for example, becomes two chars.
     */
    private static String getEmijoByUnicode(int unicode) {
        if (Character.charCount(unicode) == 1) {
            return String.valueOf(unicode);
        } else {
            return new String(Character.toChars(unicode));
        }
    }

    public static String formatMessage(String mMessage) {
        try {
            // Only "\n" is removed, and "\r" stays; trim then strips outer whitespace. A null
            // message returns "".
            return mMessage.replace("\n", "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Boolean checkSpecificPattern(String szData) {
        // Any '<' or '>' anywhere makes the result true, because the last two checks cover the tag
        // pattern and the start and end checks. Example: "a > b" is rejected. On rejection, a
        // toast is shown before returning.
        Pattern HTML_TAG_PATTERN = Pattern.compile(".*\\<[^>]+>.*");
        if ((HTML_TAG_PATTERN.matcher(szData).find()) || (szData.startsWith("<")) ||
                szData.endsWith(">") || szData.contains("<") || szData.contains(">")) {

            AppPopups.getInstance().showMessage(Constants.context, "Content not supported...", Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    public static void updateProgressBarStyle(ProgressBar data) {
        if (data != null) {
            try {
                data.setIndeterminate(true);
                // MULTIPLY blends the fixed colour into the indeterminate drawable's own colours.
                data.getIndeterminateDrawable().setColorFilter(Color.parseColor("#229edd"), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void updateProgressBarStyle(View data) {
        if (data != null) {
            try {
                // A View that is not a ProgressBar throws on the cast, is caught, and is left
                // unchanged.
                updateProgressBarStyle((ProgressBar) data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void addMarqueeToTextView(TextView pTextView) {
        if (pTextView != null) {
            try {
                // Marquee scrolling runs only on a single-line TextView that is selected or
                // focused. A repeat limit of -1 repeats without end, and the fading edge softens
                // the cut text.
                pTextView.setSingleLine(true);
                pTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                pTextView.setMarqueeRepeatLimit(-1);
                pTextView.setHorizontalFadingEdgeEnabled(true);
                pTextView.setSelected(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the headline, body or advertiser, and image views on whichever ad views are
     * non-null, so the populate methods below can find them; call this before populating. For
     * "video", "blog" and "artist", the large image is used when the layout has one, otherwise the
     * small one. Other types hide the large image and use the small one.
     */
    public static void setAdView(String type, NativeAppInstallAdView mAppInstallAdView, NativeContentAdView mContentAdView) {
        try {
            if (mAppInstallAdView != null) {
                mAppInstallAdView.setHeadlineView(mAppInstallAdView.findViewById(R.id.native_ad_title));
                mAppInstallAdView.setBodyView(mAppInstallAdView.findViewById(R.id.native_ad_subtitle));

                if (("video".equalsIgnoreCase(type)) || ("blog".equalsIgnoreCase(type))
                        || ("artist".equalsIgnoreCase(type))) {
                    if (mAppInstallAdView.findViewById(R.id.native_ad_image) != null) {
                        mAppInstallAdView.findViewById(R.id.native_ad_image).setVisibility(View.GONE);
                    }

                    if (mAppInstallAdView.findViewById(R.id.native_ad_image_large) != null) {
                        mAppInstallAdView.findViewById(R.id.native_ad_image_large).setVisibility(View.VISIBLE);
                        mAppInstallAdView.setImageView(mAppInstallAdView.findViewById(R.id.native_ad_image_large));
                    } else if (mAppInstallAdView.findViewById(R.id.native_ad_image) != null) {
                        mAppInstallAdView.findViewById(R.id.native_ad_image).setVisibility(View.VISIBLE);
                        mAppInstallAdView.setImageView(mAppInstallAdView.findViewById(R.id.native_ad_image));
                    }
                } else {
                    if (mAppInstallAdView.findViewById(R.id.native_ad_image_large) != null) {
                        mAppInstallAdView.findViewById(R.id.native_ad_image_large).setVisibility(View.GONE);
                    }

                    if (mAppInstallAdView.findViewById(R.id.native_ad_image) != null) {
                        mAppInstallAdView.findViewById(R.id.native_ad_image).setVisibility(View.VISIBLE);
                        mAppInstallAdView.setImageView(mAppInstallAdView.findViewById(R.id.native_ad_image));
                    }
                }
            }

            if (mContentAdView != null) {
                mContentAdView.setHeadlineView(mContentAdView.findViewById(R.id.native_ad_title));
                mContentAdView.setAdvertiserView(mContentAdView.findViewById(R.id.native_ad_subtitle));

                if (("video".equalsIgnoreCase(type)) || ("blog".equalsIgnoreCase(type))
                        || ("artist".equalsIgnoreCase(type))) {
                    if (mContentAdView.findViewById(R.id.native_ad_image) != null) {
                        mContentAdView.findViewById(R.id.native_ad_image).setVisibility(View.GONE);
                    }

                    if (mContentAdView.findViewById(R.id.native_ad_image_large) != null) {
                        mContentAdView.findViewById(R.id.native_ad_image_large).setVisibility(View.VISIBLE);
                        mContentAdView.setImageView(mContentAdView.findViewById(R.id.native_ad_image_large));
                    } else if (mContentAdView.findViewById(R.id.native_ad_image) != null) {
                        mContentAdView.findViewById(R.id.native_ad_image).setVisibility(View.VISIBLE);
                        mContentAdView.setImageView(mContentAdView.findViewById(R.id.native_ad_image));
                    }
                } else {
                    if (mContentAdView.findViewById(R.id.native_ad_image_large) != null) {
                        mContentAdView.findViewById(R.id.native_ad_image_large).setVisibility(View.GONE);
                    }

                    if (mContentAdView.findViewById(R.id.native_ad_image) != null) {
                        mContentAdView.findViewById(R.id.native_ad_image).setVisibility(View.VISIBLE);
                        mContentAdView.setImageView(mContentAdView.findViewById(R.id.native_ad_image));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on setAdView having registered the headline, body and image views; an unregistered
     * view makes the cast or call throw, and the ad view is not made visible. Only the first image
     * is shown. setNativeAd binds the ad to the view before it is made visible.
     */
    public static void populateAppInstallAdView(NativeAppInstallAdView adView, NativeAppInstallAd nativeAppInstallAd) {
        if (adView == null || nativeAppInstallAd == null) {
            return;
        }
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());

            List<NativeAd.Image> images = nativeAppInstallAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeAppInstallAd);

            adView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like populateAppInstallAdView for content ads, with the advertiser as the second text
     * line. A null image list is skipped.
     */
    public static void populateContentAdView(NativeContentAdView adView, NativeContentAd nativeContentAd) {
        if (adView == null || nativeContentAd == null) {
            return;
        }
        try {
            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

            List<NativeAd.Image> images = nativeContentAd.getImages();
            if (images != null) {
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }
            }

            // Assign native ad object to the native view.
            adView.setNativeAd(nativeContentAd);

            adView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears each of eleven cached home-section entries that hold text; entries that are already
     * empty are left alone. This method does not commit; logout commits right after calling it.
     */
    public static void resetDiscoverPage() {
        try {
            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeRADIO_PLAYLISTS"))) {
                AppSharedPreferences.getInstance().setString("homeRADIO_PLAYLISTS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeMUSIC_NEW_ARRIVALS"))) {
                AppSharedPreferences.getInstance().setString("homeMUSIC_NEW_ARRIVALS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeMUSIC_TOP_HITS"))) {
                AppSharedPreferences.getInstance().setString("homeMUSIC_TOP_HITS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeVIDEOS_NEW_ARRIVALS"))) {
                AppSharedPreferences.getInstance().setString("homeVIDEOS_NEW_ARRIVALS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeMOVIES"))) {
                AppSharedPreferences.getInstance().setString("homeMOVIES", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeTV_SERIES"))) {
                AppSharedPreferences.getInstance().setString("homeTV_SERIES", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeARTISTS"))) {
                AppSharedPreferences.getInstance().setString("homeARTISTS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeMEMBERS"))) {
                AppSharedPreferences.getInstance().setString("homeMEMBERS", null);
            }

            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeBLOG"))) {
                AppSharedPreferences.getInstance().setString("homeBLOG", null);
            }
            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeNEAR_BY_FRIENDS"))) {
                AppSharedPreferences.getInstance().setString("homeNEAR_BY_FRIENDS", null);
            }
            if (!TextUtils.isEmpty(AppSharedPreferences.getInstance().getString("homeMESSAGES"))) {
                AppSharedPreferences.getInstance().setString("homeMESSAGES", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the link and the user's token to the "decodeLink" action. When isResponseOk accepts
     * the response, it goes to handleRedirect for navigation. The loading dialog is shown just
     * before queueing and hidden in both callbacks. getParams runs when the request body is built,
     * so the token is read then, not when decodeLink is called.
     */
    public static void decodeLink(final String link) {
        GarrorioStringRequest mGetLinkRequest = new GarrorioStringRequest(Request.Method.POST, getUrl("decodeLink"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    handleRedirect(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> redirect = new HashMap<>();
                redirect.put("token", AppController.getInstance().getUser().getToken());
                redirect.put("link", link);
                // checkParams adds the platform and ad flag and turns null values, such as a
                // missing token, into "".
                redirect = Utils.checkParams(redirect);
                return redirect;
            }
        };
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
        AppController.getInstance().addToRequestQueue(mGetLinkRequest, HomeActivity.class.getName());

    }

    /**
     * Ids from the last decoded link. They persist between calls and are overwritten only when a
     * response carries the matching field.
     */
    static String mUserID, mSeasonID, mFanpageID, mFanpageType, mPlaylistType, mAlbumID;

    /**
     * Reads "content_area" and the "content_info" array and copies ids from every item into the
     * static fields, with later items winning. It then opens the matching screen in the main
     * container. Any missing key or parse failure leads to the discover screen.
     */
    private static void handleRedirect(String response) {
        Gson gson = new Gson();
        try {
            JSONObject page = new JSONObject(response);
            String content_area = page.getString("content_area");
            GarrorioLogUtils.e("content Area", "" + content_area);
            JSONArray items = page.getJSONArray("content_info");
            JSONObject item = null;
            for (int i = 0; i < items.length(); i++) {
                item = items.getJSONObject(i);
                switch (content_area) {
                    case "profile":
                        if (item.has("userid")) {
                            mUserID = item.getString("userid");
                        }
                        break;
                    case "album":
                        if (item.has("album_id")) {
                            mAlbumID = item.getString("album_id");
                        }
                        break;
                    case "season":
                        if (item.has("season_id")) {
                            mSeasonID = item.getString("season_id");
                        }
                        break;
                    case "fanpage":
                        if (item.has("fan_page_id")) {
                            mFanpageID = item.getString("fan_page_id");
                            mFanpageType = item.getString("page_type");
                        }
                        break;
                    case "playlist":
                        mRadioPlaylist = gson.fromJson(item.toString(), RadioPlaylist.class);
                        if (item.has("playType")) {
                            mPlaylistType = item.getString("playType");
                        }
                        break;
                }
            }
            // An empty area goes straight to the discover screen.
            if(TextUtils.isEmpty(content_area)) {
                transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
                return;
            }
            switch (content_area) {
                case "profile":
                    transactFragment(true, R.id.container, ProfileFragment.newInstance(mUserID), "USER_PROFILE");
                    break;
                case "fanpage":
                    // The fan page type picks the channel, movie, TV series or artist screen.
                    // Artist pages, including pages without a type, turn autoplay on first.
                    if(mFanpageType != null) {
                        if ("channel".equalsIgnoreCase(mFanpageType)) {
                            transactFragment(true, R.id.container, ChannelProfileFragment.newInstance(mFanpageID, "series"), "CHANNEL_PROFILE");
                        } else if ("movies".equalsIgnoreCase(mFanpageType)) {
                            transactFragment(true, R.id.container, MovieProfileFragment.newInstance(mFanpageID, "movies"), "MOVIES_PROFILE");
                        } else if ("tv_series".equalsIgnoreCase(mFanpageType)) {
                            transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(mFanpageID, "seasons"), "TV_SERIES_PROFILE");
                        } else {
                            GarrorioBaseFragment.mAutoPlay = true;
                            transactFragment(true, R.id.container, FanPageFragment.newInstance(mFanpageID), "ARTIST_PAGE");
                        }
                    } else {
                        GarrorioBaseFragment.mAutoPlay = true;
                        transactFragment(true, R.id.container, FanPageFragment.newInstance(mFanpageID), "ARTIST_PAGE");
                    }
                    break;
                case "season":
                    transactFragment(true, R.id.container, SeasonDetailFragment.newInstance(mSeasonID), "TV_SERIES_SEASON");
                    break;
                case "video":
                case "song":
                    // For media, content_info is read again as a string and parsed anew. Only the
                    // first item opens, with autoplay on. An empty string falls back to the
                    // discover screen.
                    String contentInfo = page.getString("content_info");
                    if (TextUtils.isEmpty(contentInfo)) {
                        transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
                    } else {
                        items = new JSONArray(contentInfo);
                        Content content = gson.fromJson(items.get(0).toString(), Content.class);
                        if (content != null) {
                            GarrorioBaseFragment.mAutoPlay = true;
                            transactFragment(true, R.id.container, ContentViewFragment.newInstance(content), "CONTENT_DETAIL");
                        } else {
                            transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
                        }
                    }
                    break;
                case "refer":
                    transactFragment(true, R.id.container, ReferFriendFragment.newInstance(), "GET_FREE_CREDITS");
                    break;
                case "album":
                    GarrorioBaseFragment.mAutoPlay = true;
                    transactFragment(true, R.id.container, ContentListingFragment.newInstance(mAlbumID, "Audio", "album"), "CONTENT_ALBUM");
                    break;
                case "playlist":
                    if ("Video".equalsIgnoreCase(mPlaylistType)) {
                        transactFragment(true, R.id.container, ContentListingFragment.newInstance(mRadioPlaylist.getId(), "Video", "playlist"), "CONTENT_PLAYLIST_VIDEO");
                    } else {
                        GarrorioBaseFragment.mAutoPlay = true;
                        transactFragment(true, R.id.container, RadioPlaylistsFragment.newInstance(mRadioPlaylist), "RADIO_PLAYLIST_DETAIL");
                    }
                    // Playlist links hide the player after opening the listing.
                    PlayerUtils.getInstance().hidePlayer();
                    break;
                case "blog":
                    // Uses the "blog" field of the last item in content_info, or null when the
                    // array was empty.
                    transactFragment(true, R.id.container, BlogsFragment.newInstance((item != null) ? item.getString("blog") : null), "NONE");
                    break;
                default:
                    transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
                    break;
            }
        } catch (Exception e) {
            // Any failure in parsing or navigation falls back to the discover screen.
            transactFragment(true, R.id.container, HomeFragment.newInstance(), "DISCOVER");
            e.printStackTrace();
        }
    }

    /**
     * Maps tags to tab positions: DISCOVER 0, SEARCH_FRAGMENT 1, PLAYER 2, NOTIFICATIONS 3, and
     * every other tag, "NONE" included, 4. A null tag throws.
     */
    public static void setBottomTabSelected(String szTargetTag) {
        if (szTargetTag.equalsIgnoreCase("DISCOVER")) {
            setBottomTabSelected(0);
        } else if (szTargetTag.equalsIgnoreCase("SEARCH_FRAGMENT")) {
            setBottomTabSelected(1);
        } else if (szTargetTag.equalsIgnoreCase("PLAYER")) {
            setBottomTabSelected(2);
        } else if (szTargetTag.equalsIgnoreCase("NOTIFICATIONS")) {
            setBottomTabSelected(3);
        } else {
            setBottomTabSelected(4);
        }
    }

    public static void setBottomTabSelected(int iPosition) {
        // Skipped while HomeActivity's bottom bar is not set.
        if (HomeActivity.bottomBar != null) {
            HomeActivity.bottomBar.selectTabAtPosition(iPosition);
        }
    }

    public static boolean loadMoreContent(int firstVisibleItem, int mVisibleItemCount, int totalItemCount) {
        // True when the last visible row reaches the end and the list holds more items than fit on
        // screen. Example: first 10, visible 5, total 15 gives 15 ≥ 15 and 15 > 5, so more content
        // loads. With total 4 and visible 5 the result is false, so a short list does not keep
        // asking.
        return (firstVisibleItem + mVisibleItemCount) >= totalItemCount &&
                totalItemCount > mVisibleItemCount;
    }

    public static boolean loadMoreContentGrid(int firstVisibleItem, int mVisibleItemCount, int totalItemCount) {
        // The grid version drops the second test, so first 0, visible 5, total 4 returns true.
        return (firstVisibleItem + mVisibleItemCount) >= totalItemCount;
    }

}
