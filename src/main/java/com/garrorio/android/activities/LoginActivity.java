/*
 * Login screen offering a username and password form, guest login, and Facebook, Google and
 * Twitter sign-in. The form path runs onClick, doLogin, login, then makeLoginRequest, with
 * validation in login and the server reply handled in the request listener, which calls doneLogin
 * on success. A text watcher classifies the username field as phone or email, and the last
 * submitted id is stored in preferences and restored on the next launch. The forgot-password
 * screen is started for a result, and all results, Facebook's included, are passed on in
 * onActivityResult. One login request runs at a time, and finish cancels any still queued.
 */
package com.garrorio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends GarrorioBaseActivity implements View.OnClickListener {

    /**
     * Collects Facebook results; it only fires the registered callback when onActivityResult
     * forwards results to it.
     */
    CallbackManager callbackManager;
    EditText et_username, et_password;
    TextView loginGuest, forgotPass;
    protected Activity mActivity;
    ScrollView login_scrollView;
    /**
     * Same classification flags as the forgot-password screen, set either by the watcher or from
     * the restored id in onCreate.
     */
    boolean isEmail = false;
    boolean isNumber = false;
    /**
     * True from enqueueing a login request until one of its callbacks runs; makeLoginRequest drops
     * calls made while it is set.
     */
    boolean mLoginRequestSent = false;
    /**
     * Recomputed from the username text in doLogin; login rejects the submission while it is true.
     */
    boolean isNumberOrEmailEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            // Runs through the base class before the layout is set.
            signOutFromGooglePlus();

            setContentView(R.layout.activity_login);

            // Shared context used by every popup call on this screen, also reset in onStart,
            // onResume and onActivityResult.
            Constants.context = this;
            mProgressBarCentral = (ProgressBar) findViewById(R.id.progressBarCentral);

            login_scrollView = (ScrollView) findViewById(R.id.login_scrollView);

            et_username = (EditText) findViewById(R.id.et_username);
            et_password = (EditText) findViewById(R.id.et_password);
            loginGuest = (TextView) findViewById(R.id.btn_skip_sign_up_login);
            forgotPass = (TextView) findViewById(R.id.forgotPass);
            // Last id saved by doLogin, possibly one that later failed validation, since it is
            // stored before any check.
            String prevNumberOrEmail = AppSharedPreferences.getInstance().getString("USER_LOGIN_ID");

            loginGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guest login skips the form entirely and uses the device id from the app
                    // controller; NetworkUtils handles the reply.
                    if (!Utils.isOnline()) {
                        AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    } else {
                        NetworkUtils.getInstance().loginGuest(AppController.getInstance().getUDID());
                    }
                }
            });
            if (TextUtils.isEmpty(prevNumberOrEmail))
                isNumberOrEmailEmpty = true;
            else
                isNumberOrEmailEmpty = false;
            // The watcher is attached after this, so a restored id is classified here with the
            // same patterns the watcher uses.
            if (prevNumberOrEmail != null) {
                et_username.setText(prevNumberOrEmail);
                isNumber = Patterns.PHONE.matcher(prevNumberOrEmail).matches();
                isEmail = !isNumber && Patterns.EMAIL_ADDRESS.matcher(prevNumberOrEmail).matches();
                // With the id already filled in, focus moves straight to the password.
                et_password.requestFocus();
            }

            et_username.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Cleared before each edit so the flags reflect only the current text. Text
                    // matching neither pattern leaves both false, and PHONE wins when both match.
                    isNumber = false;
                    isEmail = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = s.toString();
                    if (Patterns.PHONE.matcher(text).matches()) {
                        isNumber = true;
                        isEmail = false;
                    } else if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                        isEmail = true;
                        isNumber = false;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            callbackManager = CallbackManager.Factory.create();
            mFacebookLogin = (LoginButton) findViewById(R.id.fbConnect);
            mFacebookLogin.setReadPermissions(Arrays.asList("email", "user_about_me", "user_friends", "user_birthday", "user_location"));
            mFacebookLogin.setTextSize(14);
            mFacebookLogin.setOnClickListener(this);
            mFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("Success", "");
                    // The access token goes to the base class's requestFbLogin; cancel and error
                    // below are only logged.
                    requestFbLogin(LoginActivity.this, loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Log.d("Success", "");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("Success", "");
                }
            });

            // The Google and Twitter containers share the onClick dispatcher with the other
            // buttons.
            mGoogleLogin = (LinearLayout) findViewById(R.id.btn_google_connect);
            mGoogleLogin.setOnClickListener(this);

            mTwitterLogin = (LinearLayout) findViewById(R.id.btn_login_twitter);
            mTwitterLogin.setOnClickListener(this);

        } catch (Exception e) {
            // A failure at any step is printed and the remaining setup steps are skipped, leaving
            // the screen partly wired.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // For a guest user, the stored gcm value is cleared before any button action is handled.
        if (Utils.isGuestUser()) {
            AppSharedPreferences.getInstance().setString("gcm", null);
        }
        // The keyboard is hidden for every click, before the id switch.
        Utils.hideKeyboard(v);
        switch (v.getId()) {
            case R.id.tv_createNow:
                // Each networked action checks connectivity first and returns with the offline
                // dialog instead of starting.
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    return;
                }
                Utils.startSignUpActivity(false);
                break;
            case R.id.btn_signin:
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    return;
                }
                doLogin();
                break;
            case R.id.btn_login_twitter:
            case R.id.twitterConnect:
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    return;
                }
                SignInWithTwitter();
                break;
            case R.id.btn_google_connect:
            case R.id.googleConnect:
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    return;
                }
                signInWithGoogle();
                break;
            case R.id.fb:
                // Forwards to the Facebook LoginButton so its flow, and the callback registered in
                // onCreate, run.
                mFacebookLogin.performClick();
                break;
            case R.id.forgotPass:
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    return;
                }
                // The result comes back through onActivityResult with this request code, where
                // Utils.processActivityResult receives it.
                startActivityForResult(new Intent(this, ForgotPasswordActivity.class),
                        14223);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    /**
     * Reads both fields, trimming only the login id, and recomputes the empty flag from the
     * current text.
     */
    private void doLogin() {

        String password = et_password.getText().toString();
        String login = et_username.getText().toString().trim();
        if (TextUtils.isEmpty(login)) {
            isNumberOrEmailEmpty = true;
        } else {
            isNumberOrEmailEmpty = false;
        }

        // The id is saved before validation, so even input that login rejects is restored on the
        // next launch.
        AppSharedPreferences.getInstance().setString("USER_LOGIN_ID", login);

        login(login, password);

    }


    /**
     * Validates in order: empty id, mobile number format, email, then empty password, showing a
     * short toast and returning at the first failure. A number is replaced by its formatted form,
     * which must be 12 characters long and begin with one of the five listed prefixes; that
     * formatted value is what the request sends.
     */
    private void login(String emailText, String password) {

        if (TextUtils.isEmpty(emailText) || isNumberOrEmailEmpty) {
            AppPopups.getInstance().showMessage(Constants.context, "Please enter your Email or Mobile Number", Toast.LENGTH_SHORT);
            return;
        } else {
            if (isNumber) {
                emailText = Utils.formatNumber(emailText);
                if (emailText.length() != 12) {
                    AppPopups.getInstance().showMessage(Constants.context, "Please enter your valid Mobile Number.", Toast.LENGTH_SHORT);
                    return;
                } else {
                    if (!emailText.startsWith("9233") &&
                            !emailText.startsWith("9230") &&
                            !emailText.startsWith("9231") &&
                            !emailText.startsWith("9234") &&
                            !emailText.startsWith("9232")) {

                        AppPopups.getInstance().showMessage(Constants.context, "Please enter your valid Mobile Number.", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            }
            if (isEmail && !Utils.checkEmail(emailText)) {
                AppPopups.getInstance().showMessage(Constants.context, "Please enter valid Email.", Toast.LENGTH_SHORT);
                return;
            }
        }

        // The password is not trimmed, so only a truly empty field fails here.
        if (TextUtils.isEmpty(password)) {
            AppPopups.getInstance().showMessage(Constants.context, "Please enter your Password", Toast.LENGTH_SHORT);
            return;
        }

        makeLoginRequest(emailText, password);
    }

    /**
     * Called from the request listener only when the flag is 1. The loading dialog reappears while
     * saveUser runs. On success it is left showing and the player is bound; on failure it is
     * hidden, the password is cleared and a toast asks the user to check the account.
     */
    @Override
    protected void doneLogin(String response) {
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context);

        if (saveUser(response)) {
            PlayerUtils.getInstance().bindPlayer();
        } else {
            AppPopups.getInstance().hideLoadingAlertDialog();
            et_password.setText("");
            AppPopups.getInstance().showMessage(Constants.context, "Check Your Account Details", Toast.LENGTH_SHORT);
        }

    }

    /**
     * The listener starts with isError true and clears it only after doneLogin returns. So a
     * server flag other than 1, a response that fails isResponseOk, or an exception in doneLogin
     * all end in a toast with the server's error text, or the generic message if that text is
     * empty. For example, a reply with flag 0 clears the password field and then shows its error
     * string.
     */
    public void makeLoginRequest(final String emailText, final String password) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                boolean isError = true;
                try {
                    if (NetworkUtils.getInstance().isResponseOk(response)) {
                        if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                            doneLogin(response);
                            isError = false;
                        } else {
                            et_password.setText("");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isError) {
                    String errorMsg = "Oops! We're sorry, but something went wrong. Please try again later!";
                    String error = NetworkUtils.getInstance().getRequestString(response, "error");
                    if (!TextUtils.isEmpty(error)) {
                        errorMsg = error;
                    }
                    AppPopups.getInstance().showMessage(Constants.context, errorMsg, Toast.LENGTH_SHORT);
                }
                // Cleared last, after any toast, so another submit is allowed once this reply is
                // handled.
                mLoginRequestSent = false;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures show the generic message, then the error is passed to
                // Utils.processRequestError.
                AppPopups.getInstance().showMessage(Constants.context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_SHORT);
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
                mLoginRequestSent = false;
            }
        };


        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("logInMobile"), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The body carries the id, formatted if it was a number, and the password as
                // typed.
                params.put("username", emailText);
                params.put("password", password);
                return Utils.checkParams(params);
            }
        };

        // A call made while a request is in flight builds a request but never enqueues it.
        if (!mLoginRequestSent) {
            mLoginRequestSent = true;
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
            // The tag is the class name, matching the cancel in finish.
            AppController.getInstance().addToRequestQueue(stringRequest,
                    LoginActivity.class.getName(), AppController.getInstance()
                    .getCustomizedRetryPolicy(6, 1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.context = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            if (data.equals(null))
                return;
            // Results go first to the base class, then to Utils.processActivityResult, and last to
            // the Facebook callback manager, which dispatches to the callback registered in
            // onCreate.
            super.onActivityResult(requestCode, resultCode, data);
            Constants.context = this;
            Utils.processActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            // Any failure while forwarding results is only printed.
            e.printStackTrace();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // Hides the loading dialog and cancels requests queued under this class's tag before
        // finishing, so a pending login reply is not delivered after the screen is gone.
        AppPopups.getInstance().hideLoadingAlertDialog();
        AppController.getInstance().cancelPendingRequests(LoginActivity.class.getName());
        super.finish();
    }
}
