// Stand-in for Google Play services' Cast OptionsProvider: the app's class named in the manifest that
// gives the Cast options.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);
    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
