/*
 * Lets a user ask for a password reset by entering either an email address or a mobile number. A
 * text watcher sorts the input into number or email as it is typed. On submit, the input is
 * checked against that sorting and sent as a single POST. The forgotPassRequestSent-style flag
 * `forgetRequestSent` allows one request at a time. On a success flag, the activity returns its
 * launching intent as result data with code 1 and finishes; any other flag shows the server's
 * error in a dialog.
 */
package com.garrorio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class ForgotPasswordActivity extends GarrorioBaseActivity {
    /**
     * Single input that takes either an email address or a mobile number; the watcher below
     * classifies its content.
     */
    EditText emailOrPassword;
    Button submit;
    /**
     * Classification flags kept by the watcher. At most one is true, and both are false when the
     * text matches neither pattern.
     */
    boolean isEmail = false;
    boolean isNumber = false;
    /**
     * Set while a reset request is queued. It blocks a second submit and the back key until a
     * callback clears it.
     */
    boolean forgetRequestSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Shared static context that the popup helpers receive. It is pointed back at this
        // activity here and in onStart and onResume so dialogs attach to this screen.
        Constants.context = this;

        emailOrPassword = (EditText) findViewById(R.id.edReset);

        emailOrPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both flags are cleared before every edit, so a classification never outlives
                // text that no longer matches.
                isNumber = false;
                isEmail = false;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // PHONE is tested first, so text matching both patterns counts as a number. For
                // example, "abc" matches neither, which leaves both flags false, and submit then
                // asks for an email or number.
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


        submit = (Button) findViewById(R.id.btnReset);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailText = emailOrPassword.getText().toString().trim();
                // Empty text, or text that fits neither pattern, stops here with a dialog.
                if (TextUtils.isEmpty(emailText) || (!isNumber && !isEmail)) {
                    AppPopups.getInstance().showErrorMessageDialog(Constants.context, "Please enter your Email or Mobile Number");
                    return;
                } else {

                    if (isNumber) {
                        // The formatted number, not the typed text, is validated and then sent. It
                        // must be exactly 12 characters and start with one of the five
                        // four-character prefixes below, or a dialog is shown.
                        emailText = Utils.formatNumber(emailText);
                        if (emailText.length() != 12) {
                            AppPopups.getInstance().showErrorMessageDialog(Constants.context, "Please enter your valid Mobile Number.");
                            return;
                        } else {
                            if (!emailText.startsWith("9233") &&
                                    !emailText.startsWith("9230") &&
                                    !emailText.startsWith("9231") &&
                                    !emailText.startsWith("9234") &&
                                    !emailText.startsWith("9232")) {

                                AppPopups.getInstance().showErrorMessageDialog(Constants.context, "Please enter your valid Mobile Number.");
                                return;
                            }
                        }
                    }
                    // An email that passed the pattern check gets a second check through
                    // Utils.checkEmail.
                    if (isEmail && !Utils.checkEmail(emailText)) {
                        AppPopups.getInstance().showErrorMessageDialog(Constants.context, "Please enter your valid Email.");
                        return;
                    }

                }
                forgotPassword(emailText);

            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = this;
        // The offline dialog is only a warning; the screen stays usable.
        if (!Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
        }
    }


    @Override
    public void onBackPressed() {
        // While a request is in flight, the back press is ignored. Otherwise the caller gets
        // RESULT_OK, which is -1 on Android and so differs from the result code 1 used for a
        // successful reset.
        if (!forgetRequestSent) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Builds both callbacks and the POST request up front but enqueues it only when no request is
     * pending. Each callback hides the loading dialog and clears the flag, so another submit is
     * allowed once the server answers or Volley gives up.
     */
    public void forgotPassword(final String emailText) {

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                // A response that fails isResponseOk shows nothing from this listener.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    forgotPasswordResponse(response);
                }
                forgetRequestSent = false;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forgetRequestSent = false;
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
            }
        };

        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("forgotPassword"), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The body carries the email or the formatted number under this one key, whichever
                // the user entered.
                params.put("forgot_pass_email", emailText);

                return Utils.checkParams(params);
            }
        };

        if (!forgetRequestSent) {
            forgetRequestSent = true;
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
            // The request is tagged with this class name so it can be cancelled by tag.
            AppController.getInstance().addToRequestQueue(stringRequest,
                    ForgotPasswordActivity.class.getName(), AppController.getInstance()
                    .getCustomizedRetryPolicy(6, 1));
        }
    }


    /**
     * Flag 1 means success: the message, or a generic fallback, is stored as the msg extra on this
     * activity's launching intent, which is returned as result data with code 1 before finishing.
     * Any other flag keeps the screen open and shows the server's error text in a dialog.
     */
    public void forgotPasswordResponse(String response) {
        Intent data = getIntent();
        try {

            if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                String msg = NetworkUtils.getInstance().getRequestString(response, "msg");
                if (TextUtils.isEmpty(msg)) {
                    msg = "Oops! We're sorry, but something went wrong. Please try again later!";
                }
                if (data != null)
                    data.putExtra("msg", msg);
                setResult(1, data);
                finish();
            } else {
                String error = NetworkUtils.getInstance().getRequestString(response, "error");
                if (TextUtils.isEmpty(error)) {
                    error = "Oops! We're sorry, but something went wrong. Please try again later!";
                }
                AppPopups.getInstance().showErrorMessageDialogWithCustomTitle(Constants.context, "Error", error);
            }
        } catch (Exception e) {
            // A parse failure is only printed, so no dialog appears and the screen stays open.
            e.printStackTrace();
        }
    }


}
