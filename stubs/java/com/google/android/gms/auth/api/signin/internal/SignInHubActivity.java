// Stand-in for Google Play services' SignInHubActivity (the Google sign-in screen that the sign-in intent opens):
// the one fixed local test identity accepts at once, and the screen returns RESULT_OK with that account's details.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ID = "id", EXTRA_EMAIL = "email", EXTRA_NAME = "displayName", EXTRA_AUTH_CODE = "serverAuthCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInAccount.TEST_ACCOUNT;
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, account.getId()).putExtra(EXTRA_EMAIL, account.getEmail())
                .putExtra(EXTRA_NAME, account.getDisplayName()).putExtra(EXTRA_AUTH_CODE, account.getServerAuthCode()));
        finish();
    }
}
