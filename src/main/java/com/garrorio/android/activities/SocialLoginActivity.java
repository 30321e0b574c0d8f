/*
 * Logs in with a social provider's id and token taken from the extras, then chooses between login
 * and sign-up from the server's reply. onCreate checks the id and token, and makeFbLoginRequest
 * posts them under keys chosen by SIGN_UP_FROM. While the post runs, the loading dialog is shown
 * and mLoginRequestSent blocks a second post until either listener clears it. A reply that
 * NetworkUtils accepts goes to onResponseReceived. That method starts sign-up for an unknown
 * account, logs out a blocked or deactivated one, and otherwise hands the reply to doneLogin.
 */
package com.garrorio.android.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SocialLoginActivity extends GarrorioBaseActivity {

    /**
     * fb_id and fb_token hold the id and token for whichever provider SIGN_UP_FROM names.
     */
    String fname = "", lname = "", email = "", about = "", picUrl = "", fb_id, fb_token, signUpType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_fb_login);
            Constants.context = SocialLoginActivity.this;
            // Without extras nothing is sent, and the screen stays on its layout.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                fb_token = bundle.getString("USER_TOKEN");
                fb_id = bundle.getString("USER_ID");
                fname = bundle.getString("USER_FIRST_NAME");
                lname = bundle.getString("USER_LAST_NAME");
                email = bundle.getString("USER_EMAIL");
                about = bundle.getString("USER_ABOUT");
                picUrl = bundle.getString("USER_PIC");
                signUpType = bundle.getString("SIGN_UP_FROM");
                // Both id and token must be non-empty. Otherwise the user sees a support message
                // and is logged out without any request being made.
                if (!TextUtils.isEmpty(fb_id) && !TextUtils.isEmpty(fb_token)) {
                    makeFbLoginRequest();
                } else {
                    AppPopups.getInstance().showMessage(Constants.context, "Information missing, Please contact 'support@app.example' for further support.", Toast.LENGTH_LONG);
                    Utils.logout(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = SocialLoginActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = SocialLoginActivity.this;
    }

    private void makeFbLoginRequest() {

        GarrorioStringRequest objectRequest  = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("loginFb"), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // The loading dialog is hidden before branching, because onResponseReceived may
                // show messages or start a sign-up.
                AppPopups.getInstance().hideLoadingAlertDialog();

                if (NetworkUtils.getInstance().isResponseOk(s)) {
                    onResponseReceived(s);
                } else {
                    AppPopups.getInstance().showMessage(Constants.context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_SHORT);
                    Utils.logout(true);
                }
                // Cleared after handling, so a later call can post again.
                mLoginRequestSent = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                mLoginRequestSent = false;
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("social_email", "" + email);
                // Parameter names follow the provider: facebook sends fb_id and fb_token, google
                // sends g_id and g_token, and twitter sends twitter_id and twitter_token. Any
                // other type sends only social_email. Example: google with id a and token b gives
                // social_email, g_id=a and g_token=b.
                if("facebook".equalsIgnoreCase(signUpType)){
                    params.put("fb_id", "" + fb_id);
                    params.put("fb_token", "" + fb_token);
                }else if ("google".equalsIgnoreCase(signUpType)){
                    params.put("g_id", "" + fb_id);
                    params.put("g_token", "" + fb_token);
                } else if ("twitter".equalsIgnoreCase(signUpType)){
                    params.put("twitter_id", "" + fb_id);
                    params.put("twitter_token", "" + fb_token);
                }

                return Utils.checkParams(params);
            }
        };

        // While a request is pending, repeat calls do nothing, so at most one post and one loading
        // dialog are active at a time.
        if (!mLoginRequestSent) {
            mLoginRequestSent = true;
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
            AppController.getInstance().addToRequestQueue(objectRequest, SocialLoginActivity.class.getName(), AppController.getInstance().getCustomizedRetryPolicy(6, 1));
        }
    }

    /**
     * Set before queuing and cleared in both listeners; while it is true, makeFbLoginRequest
     * queues nothing.
     */
    boolean mLoginRequestSent = false;

    private void onResponseReceived(String response) {
        try {
            // Matching is by substring on the raw reply and in this order, so a reply containing
            // both Not Found and Blocked starts sign-up. The bundle uses the same keys
            // SignUpActivity builds, with an empty mobile number, password and page title, and
            // type member.
            if (response.contains("Not Found")) {
                Bundle bundle = new Bundle();
                bundle.putString("fname", "" + fname);
                bundle.putString("lname", "" + lname);
                bundle.putString("mobile_number", "" + "");
                bundle.putString("email", "" + email);
                bundle.putString("password", "" + "");
                bundle.putString("signUpType", "" + signUpType);
                bundle.putString("fan_bio", "" + about);
                bundle.putString("fanpage_title", "" + "");
                bundle.putString("fb_id", "" + fb_id);
                bundle.putString("fb_token", "" + fb_token);
                bundle.putString("pic_url", "" + picUrl);
                bundle.putString("type", "" + "member");
                // Null is passed as the button because this screen has no sign-up form.
                makeSignUpRequest(bundle, null);
            } else if (response.contains("Blocked") || response.contains("Deactivated")) {
                AppPopups.getInstance().showMessage(Constants.context, "Account Blocked or Deactivated. \n\n Please contact 'support@app.example' for further support.", Toast.LENGTH_LONG);
                Utils.logout(true);
            } else
                doneLogin(response);
        } catch (Exception e) {
            // Errors here are only printed; the screen stays open with no message.
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {

        // As in SignUpActivity, leaving hides the loading dialog and cancels pending requests
        // under this class's name.
        AppPopups.getInstance().hideLoadingAlertDialog();
        AppController.getInstance().cancelPendingRequests(SocialLoginActivity.class.getName());
        super.finish();
    }

}
