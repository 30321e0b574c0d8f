// Stand-in for the Facebook SDK's com.facebook.FacebookActivity (the Facebook login and dialog screen): the one
// local test user accepts at once, and the screen returns RESULT_OK with that user's token. FRIENDS are that
// user's Facebook friends (id, name).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String USER_ID = "10000000000001";
    public static final String TOKEN = "local-fb-token";
    public static final String FIRST_NAME = "Fb";
    public static final String LAST_NAME = "Tester";
    public static final String EMAIL = "fbtester@example.com";
    public static final String[][] FRIENDS = {{"10000000000002", "Sara Khan"}, {"10000000000003", "Hamza Ali"}};
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, TOKEN).putExtra(EXTRA_USER_ID, USER_ID));
        finish();
    }
}
