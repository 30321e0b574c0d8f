// Stand-in for Google Play services' CastContext: one shared instance, built with the options of the
// provider the manifest names (meta-data OPTIONS_PROVIDER_CLASS_NAME); it finds no Cast device.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class CastContext {
    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static CastContext instance;

    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(CastOptions options) { this.options = options; }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            try {
                Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String providerName = meta == null ? null : meta.getString(OPTIONS_PROVIDER_KEY);
                if (providerName == null) throw new IllegalStateException("No " + OPTIONS_PROVIDER_KEY + " in the manifest");
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName).newInstance();
                // Only getCastOptions is called, whereas the public class also asks the provider
                // for getAdditionalSessionProviders.
                instance = new CastContext(provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("Failed to load the Cast options provider", e);
            }
        }
        return instance;
    }

    public SessionManager getSessionManager() { return sessionManager; }
}
