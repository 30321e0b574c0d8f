// Stand-in for Google Play services' GoogleSignInApi: the sign-in intent names the sign-in screen, and
// whatever comes back from it is a successful sign-in of the fixed local test identity.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {}

    public Intent getSignInIntent(GoogleApiClient client) { return new Intent(ACTION_SIGN_IN); }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(GoogleSignInAccount.TEST_ACCOUNT);
    }

    public void signOut(GoogleApiClient client) {}
}
