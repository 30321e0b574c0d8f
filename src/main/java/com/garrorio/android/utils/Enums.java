/*
 * Groups four fixed option sets as nested enums: web-view payment choices with NONE as the
 * no-payment value, tracker kinds, intent flag presets, and ad formats.
 */
package com.garrorio.android.utils;

public class Enums {

    public static enum WebViewPayment {
        NONE,
        TELENOR,
        EASY_PAISA
    }

    public static enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER
    }

    public static enum IntentFlags {
        TASK_FLAGS,
        ACTIVITY_FLAGS,
        ACTIVITY_FLAGS_WITH_BACK_BUTTON
    }

    public static enum AdTypes {
        BANNER,
        NATIVE,
        INTERSTITIAL,
    }
}
