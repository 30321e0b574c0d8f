// Stand-in for the Account Kit SDK's com.facebook.accountkit.AccountKit: keeps the account that the login
// screen signed in, in memory, until logOut.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public class AccountKit {
    private static AccessToken accessToken;
    private static Account account;

    /** Called by the login screen when the user has signed in. */
    public static void logIn(AccessToken token, Account signedIn) {
        accessToken = token;
        account = signedIn;
    }

    public static AccessToken getCurrentAccessToken() {
        return accessToken;
    }

    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account current = account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    callback.onSuccess(current);
                } else {
                    callback.onError(new AccountKitError(AccountKitError.Type.NOT_LOGGED_IN));
                }
            }
        });
    }

    public static void logOut() {
        accessToken = null;
        account = null;
    }
}
