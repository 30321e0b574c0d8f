// Stand-in for Google Play services' Scope: one OAuth scope uri.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String scopeUri) { uri = scopeUri; }

    @Override
    public String toString() { return uri; }
}
