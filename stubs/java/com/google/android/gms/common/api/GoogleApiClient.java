// Stand-in for Google Play services' GoogleApiClient: an auto-managed client is connected as soon as it
// is built (the local services never fail); disconnect() ends the connection. It keeps the application's context.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<Api<?>> apis;
    private boolean connected;

    GoogleApiClient(Context context, List<Api<?>> apis, boolean connected) { this.context = context; this.apis = apis; this.connected = connected; }

    public Context getContext() { return context; }
    public boolean isConnected() { return connected; }
    public void disconnect() { connected = false; }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api<?>> apis = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) { this.context = context.getApplicationContext(); }

        /**
         * The listener is dropped, so onConnectionFailed is never called here, unlike the public
         * client.
         */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) { autoManage = true; return this; }
        public Builder addApi(Api<?> api) { apis.add(api); return this; }
        /**
         * The options are ignored, whereas the public client passes them to the API it connects.
         */
        public <O> Builder addApi(Api<O> api, O options) { apis.add(api); return this; }
        public GoogleApiClient build() { return new GoogleApiClient(context, apis, autoManage); }
    }
}
