// Stand-in for Firebase Analytics: logged events are recorded nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Names go unchecked here, whereas the public class rejects invalid event names, such as ones
     * over 40 characters.
     */
    public void logEvent(String name, Bundle params) {}

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String SEARCH_TERM = "search_term";
        public static final String SIGN_UP_METHOD = "sign_up_method";
    }
}
