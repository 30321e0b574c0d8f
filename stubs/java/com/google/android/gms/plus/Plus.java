// Stand-in for Google Play services' Plus: the Plus API and its account name, the signed-in local test
// identity's email.
package com.google.android.gms.plus;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Api<Void> API = new Api<>("Plus.API");
    public static final Account AccountApi = new Account();

    private Plus() {}

    public static final class Account {
        private Account() {}

        public String getAccountName(GoogleApiClient client) { return GoogleSignInAccount.TEST_ACCOUNT.getEmail(); }
    }
}
