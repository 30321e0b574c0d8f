// Stand-in for Google Play services' Cast SessionProvider: a further kind of session an app may offer.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
