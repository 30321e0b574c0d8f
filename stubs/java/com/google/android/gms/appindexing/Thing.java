// Stand-in for Google Play services' app-indexing Thing: the indexed item's name, description and url.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {
    final String name, description;
    final Uri url;

    Thing(Builder b) { name = b.name; description = b.description; url = b.url; }

    public static class Builder {
        private String name, description;
        private Uri url;

        public Builder setName(String name) { this.name = name; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setUrl(Uri url) { this.url = url; return this; }
        public Thing build() { return new Thing(this); }
    }
}
