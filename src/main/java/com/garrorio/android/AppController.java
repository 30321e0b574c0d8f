package com.garrorio.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.garrorio.android.models.GCMJsonData;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Enums;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The Application. getInstance() hands out the app-wide services and state (request queue,
 * signed-in user, device id, pending deep link and push data, last location, welcome text, app
 * version). They live in a separate object because every Context already has a getUser() of its
 * own, returning a UserHandle.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();
    private static Shared mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = new Shared(this);
    }

    public static synchronized Shared getInstance() {
        return mInstance;
    }

    public static class Shared {

        /**
         * Set when the player should be shown on the next return to the home screen.
         */
        public boolean showPlayer;

        private final Context mContext;
        private RequestQueue mRequestQueue;
        private Request<?> mLastRequest;
        private User mUser;
        private String mUDID, mIncomingLink, mShowWelcomePopup, mCurrentAppName;
        private int mCurrentAppVersion;
        private GCMJsonData mNotificationData;
        private Location mCurrentBestLocation;
        private final HashMap<Enums.TrackerName, Tracker> mTrackers = new HashMap<>();

        Shared(Context context) {
            mContext = context;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mCurrentAppVersion = pInfo.versionCode;
                mCurrentAppName = pInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Context getApplicationContext() {
            return mContext;
        }

        //region ##### Requests #####

        private RequestQueue getRequestQueue() {
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(mContext);
            }
            return mRequestQueue;
        }

        /**
         * Queues the request under the tag (or the default tag) and remembers it for retryLastRequest.
         */
        public <T> void addToRequestQueue(Request<T> req, String tag) {
            req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
            mLastRequest = req;
            getRequestQueue().add(req);
        }

        public <T> void addToRequestQueue(Request<T> req, String tag, RetryPolicy retryPolicy) {
            req.setRetryPolicy(retryPolicy);
            addToRequestQueue(req, tag);
        }

        public void cancelPendingRequests(Object tag) {
            if (mRequestQueue != null) {
                mRequestQueue.cancelAll(tag);
            }
        }

        /**
         * A policy waiting timeoutSeconds per attempt and retrying maxRetries times.
         */
        public DefaultRetryPolicy getCustomizedRetryPolicy(int timeoutSeconds, int maxRetries) {
            return new DefaultRetryPolicy(timeoutSeconds * 1000, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        }

        public void retryLastRequest() {
            if (mLastRequest != null) {
                getRequestQueue().add(mLastRequest);
            }
        }

        //endregion
        //region ##### Shared state #####

        public User getUser() {
            return mUser;
        }

        public void setUser(User user) {
            mUser = user;
        }

        public String getUDID() {
            return mUDID;
        }

        public void setUDID() {
            mUDID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        /**
         * Takes the link the current activity was opened with, if any. The intent's data is cleared so
         * the same link is taken only once; a stored link stays until handled.
         */
        public void setIncomingLink() {
            if (Constants.context instanceof Activity) {
                Intent intent = ((Activity) Constants.context).getIntent();
                Uri data = intent == null ? null : intent.getData();
                if (data != null) {
                    mIncomingLink = data.toString();
                    intent.setData(null);
                }
            }
        }

        public void setIncomingLink(String link) {
            mIncomingLink = link;
        }

        public String getIncomingLink() {
            return mIncomingLink;
        }

        public boolean hasIncomingLink() {
            return !TextUtils.isEmpty(mIncomingLink);
        }

        /**
         * Takes the push data the current activity was opened with (the extras a notification's intent
         * carries), if any, and removes it from the intent so it is taken only once.
         */
        public void setIncomingData() {
            if (Constants.context instanceof Activity) {
                Intent intent = ((Activity) Constants.context).getIntent();
                if (intent != null && intent.getStringExtra("page") != null) {
                    GCMJsonData data = new GCMJsonData();
                    data.setPage(intent.getStringExtra("page"));
                    data.setNotification_id(intent.getStringExtra("notification_id"));
                    data.setMsgSenderID(intent.getStringExtra("message_sender_id"));
                    data.setFollower_id(intent.getStringExtra("follower_id"));
                    mNotificationData = data;
                    intent.removeExtra("page");
                }
            }
        }

        public GCMJsonData getNotificationData() {
            return mNotificationData;
        }

        public void setNotificationData(GCMJsonData notificationData) {
            mNotificationData = notificationData;
        }

        public boolean hasNotificationData() {
            return mNotificationData != null;
        }

        public Location getCurrentBestLocation() {
            return mCurrentBestLocation;
        }

        public void setCurrentBestLocation(Location location) {
            mCurrentBestLocation = location;
        }

        public String getShowWelcomePopup() {
            return mShowWelcomePopup;
        }

        public void setShowWelcomePopup(String text) {
            mShowWelcomePopup = text;
        }

        public boolean isShowWelcomePopup() {
            return !TextUtils.isEmpty(mShowWelcomePopup);
        }

        public String getCurrentAppName() {
            return mCurrentAppName;
        }

        public void setCurrentAppName(String name) {
            mCurrentAppName = name;
        }

        public int getCurrentAppVersion() {
            return mCurrentAppVersion;
        }

        public void setCurrentAppVersion(int version) {
            mCurrentAppVersion = version;
        }

        //endregion
        //region ##### Helpers #####

        /**
         * ACTIVITY_FLAGS start a screen in the app's task above a cleared top, TASK_FLAGS start it in
         * a fresh task, ACTIVITY_FLAGS_WITH_BACK_BUTTON keep the back stack.
         */
        public int getFlags(Enums.IntentFlags flags) {
            switch (flags) {
                case TASK_FLAGS:
                    return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
                case ACTIVITY_FLAGS:
                    return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
                default:
                    return Intent.FLAG_ACTIVITY_SINGLE_TOP;
            }
        }

        public int getDeviceWidth() {
            return mContext.getResources().getDisplayMetrics().widthPixels;
        }

        public int dpToPx(int dp) {
            return Math.round(dp * mContext.getResources().getDisplayMetrics().density);
        }

        /**
         * One analytics tracker per kind, created on first use. No property id is given in the app,
         * so each tracker is named after its kind.
         */
        public synchronized Tracker getTracker(Enums.TrackerName trackerId) {
            if (!mTrackers.containsKey(trackerId)) {
                mTrackers.put(trackerId, GoogleAnalytics.getInstance(mContext).newTracker(trackerId.name()));
            }
            return mTrackers.get(trackerId);
        }

        //endregion
    }
}
