// Stand-in for Google Play services' app-indexing Action: an action type, its object and its status.
package com.google.android.gms.appindexing;

/**
 * Unlike the Play services Action, this one does not extend Thing.
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    final String type, status;
    final Thing object;

    Action(Builder b) { type = b.type; object = b.object; status = b.status; }

    public static final class Builder {
        private final String type;
        private Thing object;
        private String status;

        public Builder(String actionType) { type = actionType; }

        public Builder setObject(Thing object) { this.object = object; return this; }
        public Builder setActionStatus(String status) { this.status = status; return this; }
        public Action build() { return new Action(this); }
    }
}
