// Stand-in for Google Play services' Cast NotificationOptions: the media notification's actions and
// the activity it opens.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    final List<String> actions;
    final int[] compactViewActionIndices;
    final String targetActivityClassName;

    NotificationOptions(Builder b) {
        actions = b.actions; compactViewActionIndices = b.compactViewActionIndices;
        targetActivityClassName = b.targetActivityClassName;
    }

    public static final class Builder {
        private List<String> actions;
        private int[] compactViewActionIndices;
        private String targetActivityClassName;

        /**
         * Both are stored unchecked, whereas the public class throws for a null list or
         * out-of-range compact indices.
         */
        public Builder setActions(List<String> actions, int[] compactViewActionIndices) {
            this.actions = actions;
            this.compactViewActionIndices = compactViewActionIndices;
            return this;
        }
        public Builder setTargetActivityClassName(String className) { targetActivityClassName = className; return this; }
        public NotificationOptions build() { return new NotificationOptions(this); }
    }
}
