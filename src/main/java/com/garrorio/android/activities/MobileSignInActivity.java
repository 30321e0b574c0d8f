/*
 * Provides an alternative sign-in screen offering Facebook, Google, Twitter, and phone or email
 * login through akPhoneLogin and akEmailLogin. onCreate signs out of Google Plus first, then sets
 * the layout and wires the Facebook LoginButton and the Google and Twitter rows to onClick.
 * onActivityResult sends request code 1001 to handleAkResponse and every other result to the base
 * class and the Facebook callbackManager. finish hides any loading dialog and cancels requests
 * tagged with this class name before closing.
 */
package com.garrorio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;

import java.util.Arrays;

public class MobileSignInActivity extends GarrorioBaseActivity implements View.OnClickListener {
    TextView activityTitle, tv_msg, text;
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Called before setContentView, so it must not depend on this screen's views.
            signOutFromGooglePlus();
            setContentView(R.layout.activity_mobile_signin);
            Constants.context = this;
            tv_msg = (TextView) findViewById(R.id.tv_msg);
            activityTitle = (TextView) findViewById(R.id.titleBar);
            callbackManager = CallbackManager.Factory.create();
            mFacebookLogin = (LoginButton) findViewById(R.id.fbConnect);
            mFacebookLogin.setReadPermissions(Arrays.asList("email", "user_about_me", "user_friends", "user_birthday", "user_location"));
            mFacebookLogin.setTextSize(14);
            mFacebookLogin.setOnClickListener(this);
            // Only onSuccess acts, passing the token to requestFbLogin with this activity;
            // onCancel and onError just log.
            mFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("Success", "");
                    requestFbLogin(MobileSignInActivity.this, loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Log.d("Success", "");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("Success", "");
                }
            });
            // mGoogleLogin and mTwitterLogin are fields of the base activity; only these two and
            // the Facebook button get this listener here.
            mGoogleLogin = (LinearLayout) findViewById(R.id.btn_google_connect);
            mGoogleLogin.setOnClickListener(this);
            mTwitterLogin = (LinearLayout) findViewById(R.id.btn_login_twitter);
            mTwitterLogin.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = this;
    }

    @Override
    public void onClick(View v) {
        // For a guest user, any click clears the stored "gcm" preference before dispatch, even
        // when the click ends in the offline dialog.
        if (Utils.isGuestUser()) {
            AppSharedPreferences.getInstance().setString("gcm", null);
        }
        Utils.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.btnLogin: {
                if (Utils.isOnline()) {
                    Utils.startLoginActivity(true);
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.fb: {
                // Forwards to the SDK LoginButton so this view starts the same Facebook flow.
                mFacebookLogin.performClick();
                break;
            }
            case R.id.btn_google_connect: {
                if (Utils.isOnline()) {
                    signInWithGoogle();
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.btn_login_twitter: {
                if (Utils.isOnline()) {
                    SignInWithTwitter();
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.btn_number_ak: {
                if (Utils.isOnline()) {
                    // This activity is passed in so the login result can come back through
                    // onActivityResult.
                    akPhoneLogin(this);
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.btn_email_ak: {
                if (Utils.isOnline()) {
                    akEmailLogin(this);
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
        }
    }

    @Override
    public void finish() {
        AppPopups.getInstance().hideLoadingAlertDialog();
        // Cancels AppController's pending requests queued under this class's name, then hides
        // nothing further before the activity closes.
        AppController.getInstance().cancelPendingRequests(MobileSignInActivity.class.getName());
        super.finish();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Results with request code 1001 go straight to handleAkResponse. They skip super, the
            // Facebook callbackManager and the Constants.context reset done on the other path.
            if (requestCode == 1001) {
                handleAkResponse(data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                Constants.context = this;
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }
}
