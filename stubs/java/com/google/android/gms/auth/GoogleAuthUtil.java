// Stand-in for Google Play services' GoogleAuthUtil: hands out a local OAuth token for the fixed test
// account; any other account is unknown on this device.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {}

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException {
        if (!GoogleSignInAccount.TEST_ACCOUNT.getEmail().equals(accountName))
            throw new IOException("No Google account " + accountName + " on this device");
        return "local-google-token";
    }
}
