// Stand-in for the Account Kit SDK's com.facebook.accountkit.ui.AccountKitActivity (the phone or email login
// screen): the local test phone number or email is confirmed at once, the account is signed in, and the screen
// returns RESULT_OK with an AccountKitLoginResult.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration =
                (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        boolean phone = configuration != null && configuration.getLoginType() == LoginType.PHONE;
        Account account = phone ? new Account(new PhoneNumber("92", "3001234567"), null)
                : new Account(null, "akuser@example.com");
        AccessToken token = new AccessToken(phone ? "20000000000001" : "20000000000002", "local-ak-token");
        AccountKit.logIn(token, account);
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(token)));
        finish();
    }
}
