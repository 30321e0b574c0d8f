/*
 * Singleton that sends the signed-in user's actions to the server as POST form requests on the
 * shared Volley queue, and runs song downloads and offline song streaming. Each request method
 * builds an anonymous request whose getParams reads the current user's token when Volley builds
 * the body. Responses usually pass through isResponseOk first, which can end the session and also
 * refreshes the subscription flag and the free-stream total; getRequestFlagStatus and
 * getRequestString then read single JSON fields. Download and offline-stream progress is kept in
 * instance lists, and free-stream quotas are kept in shared preferences keyed by user id.
 */
package com.garrorio.android.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.GarrorioBaseAdapter;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.ReferFriendFragment;
import com.garrorio.android.fragments.SubscriptionFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.models.Comment;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.models.User;
import com.garrorio.android.models.UserPlaylists;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.receiver.SuccessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Utils, from which the unqualified helpers and the context field used by the download and
 * streaming methods are inherited; all state lives in the single instance, so callers go through
 * getInstance rather than holding copies.
 */
public class NetworkUtils extends Utils {
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance and
     * the download lists below are shared by every caller.
     */
    private static NetworkUtils mInstance = null;

    //region ##### Global Variables #####

    private BroadcastReceiver mDownloadReceiver = null;
    /**
     * One entry per DownloadManager enqueue from downloadContent; entries are never removed here,
     * only marked completed by the receiver, so the list grows for the life of the process.
     */
    private ArrayList<DownloadReferences> mDownloadReferences = null;
    /**
     * One entry per track task started by streamSong, keyed by the content id used as notification
     * id; entries are flagged completed or canceled rather than removed.
     */
    private ArrayList<OfflineStreamReferences> mOfflineStreamReferences = null;
    /**
     * Number of offline song tasks still in flight; streamSong adds it to the stored song count to
     * enforce the ten-song limit, so every start must be matched by a decrement in
     * updateOfflineStream, cancelOfflineStream or the reset in cancelAllOfflineStream.
     */
    private int mCurrentOfflineStreamProcessing = 0;
    /**
     * Guards loginGuest against sending a second guest login while one is pending; set just before
     * enqueueing and cleared in both the success and error listeners.
     */
    private boolean isLoading = false;

    //endregion
    //region ***** Constructor & Initialization *****

    private NetworkUtils() {
        // Both lists are created before the receiver exists, so onReceive never sees a null list.
        mDownloadReferences = new ArrayList<>();
        mOfflineStreamReferences = new ArrayList<>();

        // The receiver runs on the main thread for each download-complete broadcast and shows one
        // toast per matching, not yet completed reference.
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without the id extra yields 0, which only matches a stored
                    // reference if DownloadManager ever returned 0 from enqueue.
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                    GarrorioLogUtils.d("Garrorio", "Download Receiver: " + id);

                    DownloadManager downloadManager = null;
                    DownloadManager.Query query = null;
                    Cursor c = null;
                    int i = 0;

                    // Scans every stored reference; the index is kept in i so the matching entry
                    // can be flagged after the status query.
                    for (i = 0; i < mDownloadReferences.size(); i++) {
                        long reference = mDownloadReferences.get(i).iReference;

                        // Skipping entries already marked bCompleted keeps a repeated broadcast
                        // for the same id from showing the completion toast twice.
                        if (reference == id && !mDownloadReferences.get(i).bCompleted) {
                            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            query = new DownloadManager.Query();
                            query.setFilterById(reference);
                            // Queries only this download's row so its final status can be read.
                            c = downloadManager.query(query);

                            // An empty cursor means DownloadManager no longer has the row, for
                            // example after the user removed it; the cursor is closed and the
                            // broadcast is ignored.
                            if (!c.moveToFirst()) {
                                c.close();
                                GarrorioLogUtils.e("Garrorio", "Empty row");
                                return;
                            }

                            // The status column is read before closing the cursor, since the
                            // cursor cannot be read afterwards.
                            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            c.close();

                            // Any status other than successful counts as failure and returns at
                            // once, leaving the entry not completed and stopping the scan.
                            if (DownloadManager.STATUS_SUCCESSFUL != status) {
                                AppPopups.getInstance().showMessage(context, "Download Failed.", Toast.LENGTH_LONG);
                                return;
                            } else {
                                // Marking completed before the toast is what makes later
                                // broadcasts for this id no-ops.
                                mDownloadReferences.get(i).bCompleted = true;
                                AppPopups.getInstance().showMessage(context, "Download Complete.", Toast.LENGTH_LONG);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception, such as a missing download service or column, is reported to
                    // the user as a failed download.
                    ex.printStackTrace();
                    AppPopups.getInstance().showMessage(context, "Download Failed.", Toast.LENGTH_LONG);
                }
            }
        };
    }

    /**
     * Synchronized so two threads calling for the first time cannot each create an instance with
     * its own lists.
     */
    public static synchronized NetworkUtils getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkUtils();
        }

        return mInstance;
    }

    //endregion
    //region ##### Communication #####

    public BroadcastReceiver getDownloadReceiver() {
        // The same receiver object is returned every time; registering it twice would deliver each
        // broadcast to it twice, though the bCompleted check limits the toasts to one.
        return mDownloadReceiver;
    }

    /**
     * Toggles the current user's like on a comment: guests are sent to login, otherwise the
     * direction comes from the local liked flag and the server's answer decides the final state,
     * which is applied to the comment before the comments list is redrawn.
     */
    public void rateComment(final Comment comment) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (comment == null) {
            return;
        }

        try {
            final String like;

            // A null liked value or anything other than "1" counts as not liked, so the request
            // asks for a like.
            if (comment.getLiked() != null && "1".equalsIgnoreCase(comment.getLiked())) {
                like = "unlike";
            } else {
                like = "like";
            }

            // The analytics event is sent before the request and whatever the outcome.
            Utils.publishGoogleAnalyticsEvent("comment", like, "comment");

            // The request posts to the endpoint Utils.getUrl resolves for rateContent; the
            // listener and error listener run on the main thread when Volley delivers.
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("rateContent"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // The bar is hidden first so every response, including rejected ones, clears
                    // it.
                    GarrorioBaseActivity.hideProgressBar();

                    // isResponseOk may log the user out on an expired session; the comment is only
                    // touched when it returns true.
                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        // A flagStatus of 1 means the server applied the rating; a missing field
                        // or non-JSON body gives -1 and skips the update.
                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            try {
                                String liked = NetworkUtils.getInstance().getRequestString(response, "like");

                                if (liked != null) {
                                    // The server's like value, not the guessed direction, becomes
                                    // the comment's state, so the client follows the server if the
                                    // two disagree.
                                    comment.setLiked(liked);

                                    if ("0".equalsIgnoreCase(liked)) {
                                        // Counts are strings: with likes "5" a reply of like "0"
                                        // stores "4" and a reply of "1" stores "6"; a non-numeric
                                        // count throws and is caught below, leaving liked updated
                                        // but the count unchanged.
                                        comment.setLikes(String.valueOf(Integer.parseInt(comment.getLikes()) - 1));
                                    } else if ("1".equalsIgnoreCase(liked)) {
                                        comment.setLikes(String.valueOf(Integer.parseInt(comment.getLikes()) + 1));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            NetworkUtils.getInstance().getRequestString(response, "msg");
                        } else {
                            NetworkUtils.getInstance().getRequestString(response, "error");
                        }

                        // The static comments adapter is refreshed for every accepted response,
                        // even when flagStatus is not 1.
                        ContentViewFragment.commentsAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    Utils.processRequestError(error);
                }
            }) {

                // Volley calls this when it builds the body, so the token is read then; rating,
                // type_id and type tell the shared rateContent endpoint this is a comment.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("rating", like);
                    params.put("type_id", comment.getId());
                    params.put("type", "comment");

                    return Utils.checkParams(params);
                }
            };

            // Shown just before enqueueing; both listeners hide it.
            GarrorioBaseActivity.showProgressBar();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

            // Credits are logged when a like is sent, before the server confirms it, and never for
            // an unlike.
            if (like.equalsIgnoreCase("like")) {
                userCreditsLogs("like_comment", comment.getId(), "");
                aryCreditsLogs("like_comment", comment.getId(), "");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same toggle flow as rateComment, but sends type playlist and updates the content's liked and
     * likes without redrawing any list afterwards.
     */
    public void ratePlaylist(final Content content) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (content == null) {
            return;
        }

        try {
            final String like;

            // Null or any value other than "1" means not yet liked, so a like is requested.
            if (content.getLiked() != null && "1".equalsIgnoreCase(content.getLiked())) {
                like = "unlike";
            } else {
                like = "like";
            }

            // The analytics category is the content's own type and the label is its title.
            Utils.publishGoogleAnalyticsEvent(content.getType(), like, content.getTitle());

            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("rateContent"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    GarrorioBaseActivity.hideProgressBar();

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            try {
                                // The server's like value replaces the local flag before the count
                                // is adjusted.
                                String liked = NetworkUtils.getInstance().getRequestString(response, "like");

                                if (liked != null) {
                                    content.setLiked(liked);

                                    if ("0".equalsIgnoreCase(liked)) {
                                        // With likes "10", a reply of "0" stores "9"; a
                                        // non-numeric count throws and is caught below.
                                        content.setLikes(String.valueOf(Integer.parseInt(content.getLikes()) - 1));
                                    } else if ("1".equalsIgnoreCase(liked)) {
                                        content.setLikes(String.valueOf(Integer.parseInt(content.getLikes()) + 1));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            NetworkUtils.getInstance().getRequestString(response, "msg");
                        } else {
                            NetworkUtils.getInstance().getRequestString(response, "error");
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("rating", like);
                    params.put("type_id", content.getId());
                    // Always sent as playlist, whatever the content's own type.
                    params.put("type", "playlist");

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBar();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

            if (like.equalsIgnoreCase("like")) {
                // Anything whose type is not video, ignoring case, is logged as a song like.
                userCreditsLogs("video".equalsIgnoreCase(content.getType()) ? "like_video" : "like_song", content.getId(), content.getTitle());
                aryCreditsLogs("video".equalsIgnoreCase(content.getType()) ? "like_video" : "like_song", content.getId(), content.getTitle());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rates content with no fan page to keep in sync.
     */
    public void rateContent(final Content content) {
        rateContent(content, null);
    }

    /**
     * Toggles a like on content of any type: the type sent is the content's own, and on success
     * the new count and liked flag are copied into fanpage when one is given, so a fan page header
     * shows the same numbers as its content.
     */
    public void rateContent(final Content content, final Fanpage fanpage) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (content == null) {
            return;
        }

        try {
            final String like;

            // Null or any value other than "1" counts as not liked, so a like is requested.
            if (content.getLiked() != null && "1".equalsIgnoreCase(content.getLiked())) {
                like = "unlike";
            } else {
                like = "like";
            }

            Utils.publishGoogleAnalyticsEvent(content.getType(), like, content.getTitle());

            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("rateContent"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    GarrorioBaseActivity.hideProgressBar();

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            try {
                                // The server's like value decides the new state; the direction
                                // sent only affects which word was posted.
                                String liked = NetworkUtils.getInstance().getRequestString(response, "like");

                                if (liked != null) {
                                    content.setLiked(liked);

                                    if ("0".equalsIgnoreCase(liked)) {
                                        // For likes "3", a reply of "0" gives "2" and a reply of
                                        // "1" gives "4"; a non-numeric count throws to the catch
                                        // below.
                                        content.setLikes(String.valueOf(Integer.parseInt(content.getLikes()) - 1));
                                    } else if ("1".equalsIgnoreCase(liked)) {
                                        content.setLikes(String.valueOf(Integer.parseInt(content.getLikes()) + 1));
                                    }

                                    if (fanpage != null) {
                                        // Copied after the content is updated, so the fan page
                                        // receives the already adjusted values.
                                        fanpage.setLikes(content.getLikes());
                                        fanpage.setLiked(content.getLiked());
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            NetworkUtils.getInstance().getRequestString(response, "msg");
                        } else {
                            NetworkUtils.getInstance().getRequestString(response, "error");
                        }

                        // The screen to redraw is chosen by the current fragment tag: the artist
                        // page reloads itself, any other screen refreshes the shared content
                        // adapters and the video controller.
                        if ("ARTIST_PAGE".equalsIgnoreCase(Utils.getCurrentFragmentTag())) {
                            FanPageFragment.updateContent();
                        } else {
                            Utils.updateContentAdapters();
                            VideoUtils.getInstance().updateVideoController();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("rating", like);
                    params.put("type_id", content.getId());
                    // Unlike ratePlaylist, the type comes from the content, so one method serves
                    // songs, videos and other types.
                    params.put("type", content.getType());

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBar();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

            if (like.equalsIgnoreCase("like")) {
                // Any type other than video is logged as like_song, and only when a like, not an
                // unlike, is sent.
                userCreditsLogs("video".equalsIgnoreCase(content.getType()) ? "like_video" : "like_song", content.getId(), content.getTitle());
                aryCreditsLogs("video".equalsIgnoreCase(content.getType()) ? "like_video" : "like_song", content.getId(), content.getTitle());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server to repost content for the current user; no direction is worked out locally,
     * and the server's reposted value is stored on the content before the visible list is redrawn.
     */
    public void repostContent(final Content content) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (content == null) {
            return;
        }

        try {
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("repostContent"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    GarrorioBaseActivity.hideProgressBar();

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            try {
                                // The reposted field from the server replaces the local flag; when
                                // it is missing, getRequestString returns null and the flag is
                                // left as it was.
                                String repost = NetworkUtils.getInstance().getRequestString(response, "reposted");

                                if (repost != null) {
                                    content.setReposted(repost);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            NetworkUtils.getInstance().getRequestString(response, "msg");
                        } else {
                            NetworkUtils.getInstance().getRequestString(response, "error");
                        }

                        // Same screen choice as rateContent, but the video controller is not
                        // refreshed here.
                        if ("ARTIST_PAGE".equalsIgnoreCase(Utils.getCurrentFragmentTag())) {
                            FanPageFragment.updateContent();
                        } else {
                            Utils.updateContentAdapters();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("type_id", content.getId());
                    params.put("type", content.getType());

                    return Utils.checkParams(params);
                }
            };

            // Sent after the request is built and just before it is queued; an exception while
            // building skips both.
            Utils.publishGoogleAnalyticsEvent(content.getType(), "repost", content.getTitle());

            GarrorioBaseActivity.showProgressBar();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows or unfollows another user's profile; when the current user's id is null or equals
     * the target's id ignoring case, only the own-profile message is shown.
     */
    public void followUnFollowUserProfile(User user, GarrorioBaseAdapter adapter, Button followButton) {

        if (user == null) {
            return;
        }

        try {
            // Both parts must hold: own id known and different from the target's, for example "12"
            // against "34" goes on while "12" against "12" shows the message.
            if ((AppController.getInstance().getUser().getUserid() != null) && !AppController.getInstance().getUser().getUserid().equalsIgnoreCase(user.getUserid())) {
                followUnFollow(user, "profile", adapter, followButton);
            } else {
                AppPopups.getInstance().showMessage(Constants.context, "You can't follow your Own Profile.", Toast.LENGTH_LONG);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows or unfollows a fan page unless it belongs to the current user; only a hisOwn value
     * of "0" counts as someone else's page, and null or any other value shows the message.
     */
    public void followUnFollowFanPage(User user, GarrorioBaseAdapter adapter, Button followButton) {

        if (user == null) {
            return;
        }

        try {
            if ("0".equalsIgnoreCase(user.getHisOwn())) {
                followUnFollow(user, "fanpage", adapter, followButton);
            } else {
                AppPopups.getInstance().showMessage(Constants.context, "You can't follow your Own Page.", Toast.LENGTH_LONG);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared follow logic for profiles and fan pages: the direction comes from the item's
     * isAlreadyFollowed flag, the target id depends on type, and on success the flag is flipped
     * locally and the optional button text and adapter are updated.
     */
    private void followUnFollow(final User item, final String type, final GarrorioBaseAdapter adapter, final Button followButton) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (item == null) {
            return;
        }

        try {
            // Null name parts are concatenated as the text null; the title is used for analytics
            // and, trimmed, for the credit log.
            String title = item.getFirst_name() + " " + item.getLast_name();
            Utils.publishGoogleAnalyticsEvent("follow", type, title);

            final String followType;

            // Only "0" means not yet followed; null or any other value leads to an unfollow.
            if ("0".equalsIgnoreCase(item.getIsAlreadyFollowed())) {
                followType = "follow";
            } else {
                followType = "unfollow";
            }

            String artistId;

            // Fan pages may carry their id in either of two fields; the first is used unless it is
            // null or empty.
            if (type.equalsIgnoreCase("fanpage")) {
                if (!TextUtils.isEmpty(item.getFanpageid())) {
                    artistId = item.getFanpageid();
                } else {
                    artistId = item.getFan_page_id();
                }
            } else {
                artistId = item.getUserid();
            }

            // The inner request class needs an effectively final copy, since artistId is assigned
            // in branches.
            final String artistIdTemp = artistId;

            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("process_following"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // This flow uses the central progress bar, unlike the rating methods, and
                    // hides it on every response.
                    GarrorioBaseActivity.hideProgressBarCentral();

                    GarrorioLogUtils.d("Garrorio", response);

                    // The response goes straight to the flag check without isResponseOk, so
                    // session expiry and subscription updates are not handled for follow replies.
                    if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                        try {
                            // The flag is flipped from its value at response time rather than read
                            // from the server, so the item and button swap between follow and
                            // unfollow on each success.
                            if ("0".equalsIgnoreCase(item.getIsAlreadyFollowed())) {
                                item.setIsAlreadyFollowed("1");

                                if (followButton != null) {
                                    followButton.setText("Unfollow");
                                }
                            } else {
                                item.setIsAlreadyFollowed("0");

                                if (followButton != null) {
                                    followButton.setText("Follow");
                                }
                            }

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        NetworkUtils.getInstance().getRequestString(response, "msg");
                    } else {
                        NetworkUtils.getInstance().getRequestString(response, "error");
                    }

                    // Only the artist page and TV series profile reload after a follow; other
                    // screens rely on the adapter refresh above.
                    if (Utils.getCurrentFragmentTag().equalsIgnoreCase("ARTIST_PAGE")) {
                        FanPageFragment.updateContent();
                    } else if (Utils.getCurrentFragmentTag().equalsIgnoreCase("TV_SERIES_PROFILE")) {
                        TVSeriesProfileFragment.updateContent();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBarCentral();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    // a_id is the chosen profile or fan page id, f_type is profile or fanpage, and
                    // p_type is the follow direction.
                    params.put("a_id", artistIdTemp);
                    params.put("f_type", type);
                    params.put("p_type", followType);

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

            // Credits are logged at send time and only for follows, with a type that depends on
            // whether a fan page or profile was followed.
            if (followType.equalsIgnoreCase("follow")) {
                userCreditsLogs(type.equalsIgnoreCase("fanpage") ? "fanpage_follow" : "profile_follow", artistIdTemp, title.trim());
                aryCreditsLogs(type.equalsIgnoreCase("fanpage") ? "fanpage_follow" : "profile_follow", artistIdTemp, title.trim());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds content to a playlist by id: content is dereferenced when the parameters are built and
     * on success, so it must not be null, and any accepted response triggers a forced reload of
     * the user's playlists.
     */
    public void addToPlaylist(final String playType, final String playlistID, final String playlistName, final Content content) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        try {
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("addToPlaylist"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    GarrorioBaseActivity.hideProgressBarCentral();

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        // The server reports a duplicate only through this text in the body, so
                        // the check is a substring match on the raw response.
                        if (response.contains("Already Added")) {
                            AppPopups.getInstance().showMessage(Constants.context, "Already in the '" + playlistName + "' Playlist.", Toast.LENGTH_LONG);
                        } else {
                            String title = content.getTitle().trim();

                            // playType is compared ignoring case; anything other than audio or
                            // video is reported as generic content.
                            if ("Audio".equalsIgnoreCase(playType)) {
                                Utils.publishGoogleAnalyticsEvent("song", "add-to-playlist", title);
                                AppPopups.getInstance().showMessage(Constants.context, "The song '" + title + "' has been added to the '" + playlistName + "' playlist.", Toast.LENGTH_LONG);
                            } else if ("Video".equalsIgnoreCase(playType)) {
                                Utils.publishGoogleAnalyticsEvent("video", "add-to-playlist", title);
                                AppPopups.getInstance().showMessage(Constants.context, "The video '" + title + "' has been added to the '" + playlistName + "' playlist.", Toast.LENGTH_LONG);
                            } else {
                                Utils.publishGoogleAnalyticsEvent("content", "add-to-playlist", title);
                                AppPopups.getInstance().showMessage(Constants.context, "The content '" + title + "' has been added to the '" + playlistName + "' playlist.", Toast.LENGTH_LONG);
                            }
                        }

                        // Passing true bypasses the cache check in getUserPlaylistsFromServer, so
                        // the cached lists reflect the change even after a duplicate.
                        getUserPlaylistsFromServer(true);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBarCentral();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("songid", content.getId());
                    params.put("playlistid", playlistID);

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a playlist and adds the server's copy to the cached user playlists, then lets
     * ContentUtils refresh; bAddToPlaylist is passed through to that refresh unchanged.
     */
    public void createPlaylist(final String title, final String type, final boolean bAddToPlaylist) {

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        try {
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("createNewPlaylist"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    GarrorioBaseActivity.hideProgressBarCentral();

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        Gson gson = new Gson();

                        try {
                            if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                                // The response is parsed again as JSON here because the new
                                // playlist comes back as the first element of playlist_data.
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing or empty playlist_data array throws here or at get(0)
                                // and is caught below, so nothing is added.
                                JSONArray playlistData = jsonObject.getJSONArray("playlist_data");
                                Playlist result = gson.fromJson(playlistData.get(0).toString(), Playlist.class);

                                if (result != null) {
                                    // Only Audio and Video play types are appended to the cache;
                                    // another type still triggers updatePlaylist without being
                                    // added.
                                    if (result.getPlayType().equalsIgnoreCase("Audio")) {
                                        ContentUtils.getInstance().getUserPlaylists().getAudio().add(result);
                                    } else if (result.getPlayType().equalsIgnoreCase("Video")) {
                                        ContentUtils.getInstance().getUserPlaylists().getVideo().add(result);
                                    }

                                    ContentUtils.getInstance().updatePlaylist(bAddToPlaylist);
                                }
                            } else {
                                // A rejected request shows the server's error text, or a generic
                                // message when that is null or empty.
                                String message = NetworkUtils.getInstance().getRequestString(response, "error");

                                if (TextUtils.isEmpty(message)) {
                                    AppPopups.getInstance().showMessage(Constants.context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_SHORT);
                                } else {
                                    AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_SHORT);
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBarCentral();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("title", title);

                    // A type of song is sent as audio; every other type is sent as given.
                    if (type.equalsIgnoreCase("song")) {
                        params.put("type", "audio");
                    } else {
                        params.put("type", type);
                    }

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the user's playlists into ContentUtils; without isRefresh the call does nothing when a
     * cache already exists or the user is a guest, while a refresh skips both checks, and a null
     * isRefresh fails on unboxing.
     */
    public void getUserPlaylistsFromServer(Boolean isRefresh) {

        if (!isRefresh) {
            if (!ContentUtils.getInstance().isUserPlaylistsEmpty() || Utils.isGuestUser()) {
                return;
            }
        }

        // A null user would fail when getParams reads the token, so the request is not built at
        // all.
        if (AppController.getInstance().getUser() == null) {
            return;
        }

        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getPlaylists"), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    Gson gson = new Gson();

                    try {
                        // The whole response maps onto UserPlaylists and replaces the cache; a
                        // syntax error is caught and the previous cache stays.
                        UserPlaylists result = gson.fromJson(response, UserPlaylists.class);
                        ContentUtils.getInstance().setUserPlaylists(result);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }

                    GarrorioLogUtils.d("Garrorio", "After Update Audio: " + ContentUtils.getInstance().getUserPlaylists().getAudio().size() + " Video: " + ContentUtils.getInstance().getUserPlaylists().getVideo().size());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());

                return Utils.checkParams(params);
            }
        };

        // Tagged with HomeActivity's class name rather than this class, so cancelling requests by
        // that tag also cancels this one.
        AppController.getInstance().addToRequestQueue(strReq, HomeActivity.class.getName());
    }

    /**
     * Fetches the first page of top search keywords, ten items from offset 0, and replaces the
     * string list held by ContentUtils with them.
     */
    public void getTopSearchedKeywordsFromServer() {

        if (AppController.getInstance().getUser() == null) {
            return;
        }

        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getTopSearches"), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    Gson gson = new Gson();

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing top_searches array throws JSONException, caught below, and the
                        // previous list stays.
                        JSONArray jsonArray = jsonObject.getJSONArray("top_searches");
                        ArrayList<String> list = new ArrayList<>();

                        // Entries are read as strings in server order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(jsonArray.getString(i));
                        }

                        ContentUtils.getInstance().setStringArray(list);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", String.valueOf(10));
                params.put("offset", String.valueOf(0));

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, HomeActivity.class.getName());
    }

    /**
     * Decides whether one more stream may start and spends a free stream when needed; subscribers
     * and open content always pass, otherwise a per-user remaining count is used, seeded from
     * totalCounts on the first blocked attempt, and when it runs out a subscribe dialog is shown
     * and false is returned.
     */
    public boolean canStreamMore(Content content) {

        Boolean canStream = false;
        int remainingCounts = AppSharedPreferences.getInstance().getInt("remainingCounts_" + AppController.getInstance().getUser().getUserid());
        int isFirstStream = AppSharedPreferences.getInstance().getInt("isFirstStream_" + AppController.getInstance().getUser().getUserid());

        // Open content, with isopen "1", never touches the counters, even for non-subscribers.
        if (AppController.getInstance().getUser().isSubscribed() || content.getIsopen().equals("1")) {
            canStream = true;
        } else {
            if (remainingCounts > 0) {
                // Only closed content spends a stream; content whose isopen is neither "0" nor "1"
                // passes without spending one.
                if (content.getIsopen().equals("0")) {
                    remainingCounts--;
                    AppSharedPreferences.getInstance().setInt("remainingCounts_" + AppController.getInstance().getUser().getUserid(), remainingCounts);
                }

                canStream = true;

            } else {

                // First time out of streams: with totalCounts 5, remaining becomes 5 and this
                // stream is allowed without being counted, the next five closed streams bring it
                // to 0, and after that the dialog appears until resetStreams refills it.
                if (isFirstStream == 0) {
                    int freeStreams = AppSharedPreferences.getInstance().getInt("totalCounts");

                    AppSharedPreferences.getInstance().setInt("remainingCounts_" + AppController.getInstance().getUser().getUserid(), freeStreams);
                    AppSharedPreferences.getInstance().setInt("isFirstStream_" + AppController.getInstance().getUser().getUserid(), 1);

                    canStream = true;

                } else {

                    // Choosing subscribe hides the player, sends guests to login and otherwise
                    // opens the subscription screen in the main container; dismissing does
                    // nothing, and canStream stays false either way.
                    AppPopups.getInstance().positiveNegativeDialog(Constants.context, "GARRORIO", "Ha! Your daily stream limit is ended now, Subscribe now for unlimited music!", "Subscribe Now", new SuccessListener() {
                        @Override
                        public void onSuccess() {
                            PlayerUtils.getInstance().hidePlayer();

                            if (isGuestUser()) {
                                Utils.startLoginActivity(false);
                                return;
                            }

                            transactFragment(true, R.id.container, SubscriptionFragment.newInstance(), "SUBSCRIBE_FRAGMENT");
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
        }

        // Returned at once: the dialog's outcome does not change this value.
        return canStream;
    }

    /**
     * Refills the current user's free streams once more than an hour has passed since streamTime;
     * without a stored streamTime nothing happens, since the clock is only started by isResponseOk
     * when the server's free-stream count changes.
     */
    public void resetStreams() {
        long time = System.currentTimeMillis();
        String strStreamTime = AppSharedPreferences.getInstance().getString("streamTime");

        if (strStreamTime == null) {
            return;
        }

        // A non-numeric stored value throws NumberFormatException, which is not caught here.
        long lastStreamTime = Long.valueOf(strStreamTime);
        long diffInMs = time - lastStreamTime;
        long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diffInMs);

        // Integer division in whole hours needs at least 120 minutes: 119 minutes gives 1 and no
        // reset, while 120 gives 2 and a reset.
        if (diffInMin / 60 > 1) {
            int freeStreams = AppSharedPreferences.getInstance().getInt("totalCounts");
            AppSharedPreferences.getInstance().setInt("remainingCounts_" + AppController.getInstance().getUser().getUserid(), freeStreams);
            // Restarting the clock at the moment of the refill means the next refill is counted
            // from now.
            AppSharedPreferences.getInstance().setString("streamTime", "" + time);
        }
    }

    /**
     * Tells the server that content was played; the reply is passed to isResponseOk only for its
     * side effects, such as session expiry and subscription updates, and nothing else is read from
     * it.
     */
    public void incrementCounter(final String contentId, final String contentType) {
        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("incrementContent"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                NetworkUtils.getInstance().isResponseOk(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("content_id", contentId);
                params.put("content_type", contentType);

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());
    }

    /**
     * Logs in as a guest with the device id: the reply becomes the current user, a missing, empty
     * or "false" token ends in logout, and the user is then saved and the player bound.
     */
    public void loginGuest(final String udid) {

        try {
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("loginGuest"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Cleared first so a new login can be sent even if handling below throws.
                    isLoading = false;
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();

                    if (isResponseOk(response)) {
                        try {
                            Gson gson = new Gson();
                            // Any parse failure leaves the user null, which the check below turns
                            // into a logout.
                            AppController.getInstance().setUser(gson.fromJson(response, User.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppController.getInstance().setUser(null);
                        }

                        // A token of false, compared ignoring case, is treated as a refused login.
                        if (AppController.getInstance().getUser() == null || TextUtils.isEmpty(AppController.getInstance().getUser().getToken()) || AppController.getInstance().getUser().getToken().equalsIgnoreCase("false")) {
                            Utils.logout(true);
                        }

                        isLoading = false;
                        // Runs after the logout check too, so a null or refused user is still
                        // saved and the player still bound.
                        AppSharedPreferences.getInstance().saveUser(AppController.getInstance().getUser());
                        PlayerUtils.getInstance().bindPlayer();
                    }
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
                    Map<String, String> params = new HashMap<>();
                    params.put("udid", udid);

                    return Utils.checkParams(params);
                }
            };

            // The request is built on every call but queued only when no guest login is pending; a
            // second call during one is dropped.
            if (!isLoading) {
                isLoading = true;

                GarrorioBaseActivity.showProgressBar();
                GarrorioBaseActivity.showProgressBarCentral();
                AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports a credit-earning action; skipped for guests, when offline or in offline mode, and on
     * a reply the server's message is shown and the user's credits are replaced.
     */
    public void userCreditsLogs(String type, String typeId, String title) {

        if (isGuestUser() || !Utils.isOnline() || Constants.isOfflineMode) {
            return;
        }

        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("userCreditsLogs"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {

                        String message = NetworkUtils.getInstance().getRequestString(response, "msg");

                        if (!TextUtils.isEmpty(message)) {
                            AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_LONG);
                        }
                    }

                    // Runs for any accepted reply whatever flagStatus says; a missing credits
                    // field stores null.
                    String credits = NetworkUtils.getInstance().getRequestString(response, "credits");
                    AppController.getInstance().getUser().setCredits(credits);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", type);
                params.put("type_id", typeId);
                params.put("title", title);

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());
    }

    public void aryCreditsLogs(String type, String typeId, String title) {
    }

    /**
     * Sends the push registration id with the user's token and id; the id is saved as gcm only
     * after an accepted reply, while isResponseOk clears it on an expired session.
     */
    public void sendRegistrationToServer(final String registration) {

        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("storeGcmId"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    AppSharedPreferences.getInstance().setString("gcm", registration);
                }
            }
        }, new Response.ErrorListener() {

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
                // Concatenation turns a null registration into the text null rather than failing.
                params.put("gcm_id", registration + "");
                params.put("os", "android");

                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());
    }

    /**
     * Dedicates content to another user by id; on success the content is marked dedicated, a
     * message is shown, the visible screen is refreshed and the top fragment is popped.
     */
    public void dedicate(String userId, final Content dedicatedContent) {

        try {
            GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("dedicate"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        // Filled from msg on success or error on refusal; an empty or null value
                        // falls back to the generic text.
                        String message = "";

                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            dedicatedContent.setDedicated("1");
                            message = NetworkUtils.getInstance().getRequestString(response, "msg");
                        } else {
                            message = NetworkUtils.getInstance().getRequestString(response, "error");
                        }

                        AppPopups.getInstance().showMessage(Constants.context, TextUtils.isEmpty(message) ? "Oops! We're sorry, but something went wrong. Please try again later!" : message, Toast.LENGTH_SHORT);

                        // Same screen choice as rateContent: the artist page reloads itself, other
                        // screens refresh adapters and the video controller.
                        if (getCurrentFragmentTag().equalsIgnoreCase("ARTIST_PAGE")) {
                            FanPageFragment.updateContent();
                        } else {
                            Utils.updateContentAdapters();
                            VideoUtils.getInstance().updateVideoController();
                        }
                    }

                    // Reached for every delivered reply, including ones rejected by isResponseOk,
                    // so the screen is always closed; the error listener leaves it open.
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.getGarrorioFragmentManager().popBackStack();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    Utils.processRequestError(error);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("to_id", userId);
                    params.put("content_id", dedicatedContent.getId());
                    params.put("content_type", dedicatedContent.getType());

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBar();
            AppController.getInstance().addToRequestQueue(strReq, NetworkUtils.class.getName());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks for a credit award through the credit-log endpoint; on flag "1" the user's credits are
     * replaced and the server's message shown, otherwise its error is shown.
     */
    public void requestCreditsAward(final String type) {
        GarrorioStringRequest strReq = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("userCreditsLogs"), new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {

                if (NetworkUtils.getInstance().isResponseOk(Response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(Response);

                        String message;

                        // Fields are read straight from JSONObject, so a missing flagStatus, msg,
                        // error or credits throws JSONException, caught below, and no message is
                        // shown.
                        if (jsonObject.getString("flagStatus").equalsIgnoreCase("1")) {
                            message = jsonObject.getString("msg");
                            AppController.getInstance().getUser().setCredits(jsonObject.getString("credits"));
                        } else {
                            message = jsonObject.getString("error");
                        }

                        AppPopups.getInstance().showMessage(Constants.context, message, Toast.LENGTH_SHORT);

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }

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
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());

                // An invite sends invite as both type and type_id; any other value is sent as
                // type_id under type watch_video_ad.
                if (type.equalsIgnoreCase("invite")) {
                    params.put("type", type);
                    params.put("type_id", type);
                } else {
                    params.put("type", "watch_video_ad");
                    params.put("type_id", type);
                }

                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();

        // Tagged with ReferFriendFragment's class name, so cancelling that tag also cancels this
        // request.
        AppController.getInstance().addToRequestQueue(strReq, ReferFriendFragment.class.getName());
    }

    //endregion
    //region ##### Streaming & Caching #####

    public void downloadContent(final String url, final String title, final String type) {
        // Hands a file to DownloadManager with the user's token as the last path segment, trying
        // four save locations in turn; each queued download is recorded for the receiver, and when
        // DownloadManager is disabled the user is sent to its settings instead.
        String encodedURL = url + "/" + AppController.getInstance().getUser().getToken();
        // The token is left out of the log
        GarrorioLogUtils.d("Garrorio", "URL: " + url);
        // context is the inherited field and must be an Activity for the cast in the disabled
        // branch below.
        PackageManager packageManager = context.getPackageManager();

        // Asks whether the system download provider is enabled; a device without that package
        // makes this throw IllegalArgumentException, outside any catch here.
        int disabledState = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");
        boolean bStop = false;

        // Default and enabled states both pass; only the three disabled states lead to the
        // settings screen.
        if (
                disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                        disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                        disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {

            Uri uri = Uri.parse(encodedURL);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            try {
                Utils.publishGoogleAnalyticsEvent("song", "download", title);

                // mkdirs returns false when the folder already exists as well as on failure, so
                // the second log line does not by itself mean a problem.
                File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

                if (directory.mkdirs()) {
                    GarrorioLogUtils.v("Garrorio", "Environment.DIRECTORY_DOWNLOADS Created");
                } else {
                    GarrorioLogUtils.v("Garrorio", "Environment.DIRECTORY_DOWNLOADS Failed");
                }

                // Both Wi-Fi and mobile data are allowed, and the notification stays visible after
                // completion.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setTitle(title);
                request.setDescription("Downloading...");
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file name is the title plus an extension from the type: title Intro with
                // type video is saved as Intro.mp4 in public Downloads.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + getContentExtension(type));
            } catch (Exception ex) {
                ex.printStackTrace();

                // Fall back to other storage locations one after another
                try {
                    // Second choice is the public Music folder, when the Downloads destination
                    // could not be set.
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());

                    if (directory.mkdirs()) {
                        GarrorioLogUtils.v("Garrorio", "Environment.DIRECTORY_MUSIC Created");
                    } else {
                        GarrorioLogUtils.v("Garrorio", "Environment.DIRECTORY_MUSIC Failed");
                    }

                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, title + getContentExtension(type));
                } catch (Exception ex2) {
                    ex2.printStackTrace();

                    try {
                        // Third choice is the app's own external Music folder, which needs no
                        // shared-storage access.
                        request.setDestinationInExternalFilesDir(context.getApplicationContext(), Environment.DIRECTORY_MUSIC, title + getContentExtension(type));
                    } catch (Exception ex3) {
                        ex3.printStackTrace();

                        try {
                            // Last choice is the root of the app's external files folder.
                            request.setDestinationInExternalFilesDir(context.getApplicationContext(), null, title + getContentExtension(type));
                        } catch (Exception ex4) {
                            ex4.printStackTrace();
                            // Set only when every destination failed, so the finally block skips
                            // the enqueue.
                            bStop = true;
                            AppPopups.getInstance().showMessage(context, "Temporary Unavailable. \n\n Please try again later or contact 'support@company.example' for further support.", Toast.LENGTH_LONG);
                        }
                    }
                }
            } finally {
                // The finally block runs after the first choice or any fallback worked, so exactly
                // one enqueue happens unless all four failed.
                if (!bStop) {
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The id from enqueue is what the receiver later matches against
                    // EXTRA_DOWNLOAD_ID.
                    mDownloadReferences.add(new DownloadReferences(manager.enqueue(request)));
                    AppPopups.getInstance().showMessage(context, "Downloading...", Toast.LENGTH_LONG);
                }
            }
        } else {

            // DownloadManager cannot queue work while the provider is disabled, so the user is
            // pointed to the settings page instead.
            AppPopups.getInstance().showMessage(context, "Your Download Manager is disabled. Please enable it to download this content.", Toast.LENGTH_LONG);

            try {
                // Opens the download provider's details page so it can be enabled.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (ActivityNotFoundException ex) {
                // When that page cannot be opened, the general application list is shown instead.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Downloads a song for offline play as two tasks, track and thumbnail; closed content is
     * limited to ten songs counting stored and in-flight ones, and any existing record and file
     * are checked first so the same song is not fetched twice.
     */
    public void streamSong(final Content pContent) {

        final String MESSAGE_LIMIT_EXCEEDED = "Maximum of 10 songs are allowed. More storage will be provided in the future.";

        if (isGuestUser()) {
            Utils.startLoginActivity(false);
            return;
        }

        if (pContent.getIsopen().equals("0")) {
            // Stored songs plus running tasks must stay below ten: 8 stored plus 2 running gives
            // 10 and is refused.
            if (DBHelper.getInstance(context).getMediaCount("song") + mCurrentOfflineStreamProcessing >= 10) {
                AppPopups.getInstance().showInfoMessageDialog(context, "Limit exceeded!", MESSAGE_LIMIT_EXCEEDED, false);
                return;
            }
        } else {
            // Open content may be downloaded already; if its offline file is present the user is
            // told and nothing starts.
            String offlineFile = getOfflineStreamFile("song", pContent);

            if (isFileExists(offlineFile)) {
                AppPopups.getInstance().showInfoMessageDialog(context, "Garrorio!", "You already have this song in your Downloads.", false);
                return;
            }
        }

        // A nonzero status means a database record for this content already exists.
        int contentStatus = DBHelper.getInstance(context).isMediaExists(pContent, true);

        if (contentStatus != 0) {
            // The record's stored paths are loaded into the content when it has none yet, so the
            // file check below looks at the right place.
            if (pContent.getOfflineStreamFile() == null) {
                DBHelper.getInstance(Constants.context).fillMedia(pContent);
            }

            String offlineFile = getOfflineStreamFile("song", pContent);

            if (isFileExists(offlineFile)) {
                // Closed content counts as an offline stream and open content as a download, only
                // for the wording of the message.
                String downloadType = pContent.getIsopen().equals("0") ? "Offline Stream" : "Downloads";
                AppPopups.getInstance().showInfoMessageDialog(context, "Offline Stream", "You already have this song in your " + downloadType + " list.", false);
                return;
            } else {
                // A record whose file is gone is removed so the download below can add a fresh
                // one.
                DBHelper.getInstance(context).deleteMedia(pContent);
            }
        }

        // The stream URL is the stream link followed by the user's token and an encoded fixed
        // segment; only the bare link is logged.
        String streamUrl = pContent.getStreamLink() + "/" + AppController.getInstance().getUser().getToken() + "/" + Utils.encodeString("<DOWNLOAD_KEY>");
        String thumb = pContent.getThumbnail();

        // The token and key are left out of the log
        GarrorioLogUtils.d("Garrorio", "FILE URL: " + pContent.getStreamLink());
        GarrorioLogUtils.d("Garrorio", "THUMB URL: " + thumb);

        PackageManager packageManager = context.getPackageManager();

        // Same download-provider check as downloadContent; when disabled the user is sent to its
        // settings.
        int disabledState = packageManager.getApplicationEnabledSetting("com.android.providers.downloads");

        if (
                disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED &&
                        disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER &&
                        disabledState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {

            // File names come from encoding the content id, the thumbnail adding thumb before
            // encoding, so a given song always maps to the same two names.
            String fileName = encodeString(pContent.getId());
            String thumbName = encodeString(pContent.getId() + "thumb");

            // The names are stored on the content before the database record is added below, so
            // the record points at these files.
            pContent.setOfflineStreamFile(fileName);
            pContent.setOfflineStreamThumb(thumbName);

            try {
                String path = getOfflineStreamStoragePath("song");
                File directory = null;

                if (path != null) {
                    directory = new File(path);
                }

                if (directory != null) {
                    if (directory.mkdirs()) {
                        GarrorioLogUtils.v("Garrorio", "getOfflineStreamStoragePath OFFLINE_TYPE_AUDIO Created");
                    } else {
                        GarrorioLogUtils.v("Garrorio", "getOfflineStreamStoragePath OFFLINE_TYPE_AUDIO Failed or Already Existed");
                    }
                }

                // An older copy under the same name is deleted so the new track is not appended to
                // or mixed with it.
                File audioFile = new File(path + fileName);

                if (audioFile.exists()) {
                    audioFile.delete();
                }

                path = getOfflineStreamStoragePath("thumb");

                directory = path != null ? new File(path) : audioFile;

                if (directory.mkdirs()) {
                    GarrorioLogUtils.v("Garrorio", "getOfflineStreamStoragePath OFFLINE_TYPE_THUMB Created");
                } else {
                    GarrorioLogUtils.v("Garrorio", "getOfflineStreamStoragePath OFFLINE_TYPE_THUMB Failed or Already Existed");
                }

                // Same clean-up for the thumbnail file.
                File thumbFile = new File(path + thumbName);

                if (thumbFile.exists()) {
                    thumbFile.delete();
                }

                Utils.publishGoogleAnalyticsEvent("song", "offline-stream", pContent.getTitle());

                // Both tasks run on the shared thread pool in parallel and write to fixed
                // subfolders of the app's external files folder; only the track task is kept for
                // later cancelling.
                new DownloadStreamSong(false, context.getExternalFilesDir(null) + "/.garrorio/thumb/" + thumbName, thumb, pContent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                DownloadStreamSong song = new DownloadStreamSong(true, context.getExternalFilesDir(null) + "/.garrorio/track/" + fileName, streamUrl, pContent);
                song.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The content id as an integer serves as the notification id; a non-numeric id
                // throws here after both tasks have started, and the counter and database record
                // below are then skipped.
                mOfflineStreamReferences.add(new OfflineStreamReferences(Integer.parseInt(pContent.getId()), song));
                // Counts this track as in flight until updateOfflineStream or a cancel lowers it.
                mCurrentOfflineStreamProcessing++;

                // The record is added as soon as the tasks start, so a repeat call while
                // downloading finds it in the database check above.
                DBHelper.getInstance(context).addMedia(pContent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            // Same disabled-provider handling as downloadContent.
            AppPopups.getInstance().showMessage(context, "Your Download Manager is disabled. Please enable it to download this content.", Toast.LENGTH_LONG);

            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                context.startActivity(intent);

                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Marks the running entries for this notification id as completed and lowers the in-flight
     * count once for each; entries already completed or canceled are skipped, so repeated calls
     * for the same id do not lower it again.
     */
    public void updateOfflineStream(int id) {
        int i = 0;

        try {
            for (i = 0; i < mOfflineStreamReferences.size(); i++) {
                if (mOfflineStreamReferences.get(i).mNotificationID == id && !mOfflineStreamReferences.get(i).mCanceled && !mOfflineStreamReferences.get(i).mCompleted) {
                    mOfflineStreamReferences.get(i).mCompleted = true;
                    mCurrentOfflineStreamProcessing--;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With onlyIfComplete false, each not yet canceled entry for the id is canceled with
     * interruption, its notification removed and the in-flight count lowered; with true, the
     * notification is removed only for completed entries.
     */
    public void cancelOfflineStream(int id, boolean onlyIfComplete) {
        int i = 0;

        try {
            for (i = 0; i < mOfflineStreamReferences.size(); i++) {
                if (mOfflineStreamReferences.get(i).mNotificationID == id && !mOfflineStreamReferences.get(i).mCanceled) {
                    if (!onlyIfComplete) {
                        mOfflineStreamReferences.get(i).mCanceled = true;
                        mOfflineStreamReferences.get(i).mSong.cancel(true);
                        cancelNotification(id);
                        mCurrentOfflineStreamProcessing--;
                    } else if (mOfflineStreamReferences.get(i).mCompleted) {
                        cancelNotification(id);
                    }
                }
            }

            // With no entries at all the notification is still removed, so stale notifications can
            // be cleared.
            if (mOfflineStreamReferences.size() == 0) {
                cancelNotification(id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Cancels every running or finished entry not yet canceled along with its notification, then
     * sets the in-flight count to 0 rather than lowering it per entry.
     */
    public void cancelAllOfflineStream() {
        int i = 0;

        try {
            for (i = 0; i < mOfflineStreamReferences.size(); i++) {
                if (!mOfflineStreamReferences.get(i).mCanceled) {
                    mOfflineStreamReferences.get(i).mCanceled = true;
                    mOfflineStreamReferences.get(i).mSong.cancel(true);
                    cancelNotification(mOfflineStreamReferences.get(i).mNotificationID);
                }
            }

            mCurrentOfflineStreamProcessing = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //endregion
    //region ##### Helper Functions #####

    public boolean isResponseOk(String response) {

        // Gatekeeper for every reply: empty bodies fail, expired sessions clear the stored user
        // and log out, and otherwise the subscription flag and free-stream total are refreshed
        // before returning true, whether or not flagStatus is present.
        try {
            if (TextUtils.isEmpty(response)) {
                return false;
            }

            // Plain substring checks on the raw body, so these phrases anywhere in the reply end
            // the session.
            if (response.contains("SESSION TIMEOUT") || response.contains("Guest cannot access")) {
                GarrorioLogUtils.i("Garrorio", "SESSION TIMEOUT");

                AppPopups.getInstance().showMessage(Constants.context, "Oops! Session Expired. Please Sign in!", Toast.LENGTH_LONG);
                // The in-memory user and the stored user, push id and social tokens are all
                // cleared before logout.
                AppController.getInstance().setUser(null);
                AppSharedPreferences.getInstance().setString("user", null);
                AppSharedPreferences.getInstance().setString("gcm", null);
                AppSharedPreferences.getInstance().setString("twitter_token", null);
                AppSharedPreferences.getInstance().setString("twitter_secret", null);

                logout(true);

                return false;
            } else {

                // ##### User Subscription #####
                String subscribed = getRequestString(response, "subscribed");

                // Only a non-empty subscribed value is applied, and only while a user is signed
                // in.
                if (!TextUtils.isEmpty(subscribed) && AppController.getInstance().getUser() != null) {
                    AppController.getInstance().getUser().setSubscribed(subscribed);
                }
                // ##### !User Subscription #####

                // ##### Free Streams #####
                String freeStreams = getRequestString(response, "freeStreams");

                if (!TextUtils.isEmpty(freeStreams) && AppController.getInstance().getUser() != null) {
                    // If the server's freeStreams differs from the stored totalCounts, the new
                    // total is saved and streamTime restarts, which resetStreams uses as its
                    // clock; a non-numeric value throws and ends in the catch below.
                    if (Integer.valueOf(freeStreams) != Integer.valueOf(AppSharedPreferences.getInstance().getInt("totalCounts"))) {
                        AppSharedPreferences.getInstance().setInt("totalCounts", Integer.valueOf(freeStreams));
                        long time = System.currentTimeMillis();
                        AppSharedPreferences.getInstance().setString("streamTime", "" + time);
                    }
                }
                // ##### !Free Streams #####

                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception here is shown to the user as a generic error and treated as a failed
            // reply.
            AppPopups.getInstance().showMessage(context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * Missing field or invalid JSON yields "-1", so callers see -1; a flagStatus that is present
     * but not an integer throws NumberFormatException to the caller.
     */
    public int getRequestFlagStatus(String response) {
        return Integer.parseInt(getRequestString(response, "flagStatus"));
    }

    /**
     * Parses the whole body again on each call and returns one top-level field; on bad JSON or a
     * missing key it returns "-1" for flagStatus and null for any other key.
     */
    public String getRequestString(String response, String key) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            return jsonObject.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();

            if (TextUtils.equals(key, "flagStatus")) {
                return Integer.toString(-1);
            } else {
                return null;
            }
        }
    }

    /**
     * Maps a content type to a file extension for downloadContent; song gives .mp3, video .mp4,
     * album and playlist .zip, any other type falls back to .mp3, and a null type throws
     * NullPointerException at the switch.
     */
    private String getContentExtension(String type) {
        String extension = ".mp3";

        switch (type) {

            case "song":
                extension = ".mp3";
                break;

            case "video":
                extension = ".mp4";
                break;

            case "album":
            case "playlist":
                extension = ".zip";
                break;
        }

        return extension;
    }

    //endregion
}
