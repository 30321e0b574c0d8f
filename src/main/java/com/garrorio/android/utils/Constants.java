package com.garrorio.android.utils;

import android.content.Context;

/**
 * Shared state for the helper classes. context holds the current Activity, set by each screen as
 * it comes to the front, and is used for dialogs, resources and the database.
 */
public class Constants {

    public static Context context;
    public static boolean isOfflineMode = false;
    /**
     * Interstitial frequency sent by the server as interstitial_ads; zero or less shows none.
     */
    public static int AD_AFTER = 0;
    public static int AD_COUNT = 0;
}
