// Stand-in for Google Play services' CastMediaOptions: the notification and expanded-controller options.
package com.google.android.gms.cast.framework.media;

/**
 * Unlike the public class, there are no getters such as getNotificationOptions.
 */
public class CastMediaOptions {
    final NotificationOptions notificationOptions;
    final String expandedControllerActivityClassName;

    CastMediaOptions(Builder b) {
        notificationOptions = b.notificationOptions;
        expandedControllerActivityClassName = b.expandedControllerActivityClassName;
    }

    public static final class Builder {
        private NotificationOptions notificationOptions;
        private String expandedControllerActivityClassName;

        public Builder setNotificationOptions(NotificationOptions options) { notificationOptions = options; return this; }
        public Builder setExpandedControllerActivityClassName(String className) { expandedControllerActivityClassName = className; return this; }
        public CastMediaOptions build() { return new CastMediaOptions(this); }
    }
}
