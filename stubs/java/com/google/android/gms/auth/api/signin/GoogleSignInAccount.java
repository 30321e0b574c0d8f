// Stand-in for Google Play services' GoogleSignInAccount: the signed-in Google user. Sign-in here always
// yields the one fixed local test identity TEST_ACCOUNT.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    public static final GoogleSignInAccount TEST_ACCOUNT = new GoogleSignInAccount(
            "100000000000000000001", "tester@example.com", "Test User", "local-auth-code");

    private final String id, email, displayName, serverAuthCode;

    GoogleSignInAccount(String id, String email, String displayName, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    /** The test identity has no profile photo. */
    public Uri getPhotoUrl() { return null; }
    public String getServerAuthCode() { return serverAuthCode; }
}
