/*
 * Collects sign-up details, checks them, and passes them on through makeSignUpRequest. The
 * SIGN_UP_FROM extra decides the form. For facebook, google or twitter, the profile fields arrive
 * prefilled, the password section is hidden, and the form is submitted at once from onCreate. For
 * number or email, the identifier arrives in the extras, its field is hidden, and a password is
 * required. Both the automatic path and the sign-up button lead to signUpUser. It reads the views
 * into fields and builds one error string, then either shows the error or bundles the values. Back
 * asks for confirmation, and finish clears the loading dialog and pending requests.
 */
package com.garrorio.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;

public class SignUpActivity extends GarrorioBaseActivity {

    /**
     * Bound in initViews and null until onCreate has called it, so signUpUser must not run before
     * that.
     */
    EditText et_fname, et_lname, et_mobile_number, et_email, et_password, et_password_again, et_fan_bio, et_fanpage_bio;
    CheckBox cb_terms;
    TextView tv_error, tv_mobile_number, et_emailLable;
    String type = "member";
    /**
     * signUpUser overwrites these from the views, replacing what onCreate stored from the extras.
     * Each starts as an empty string, so an untouched field is sent as empty text.
     */
    String fname = "", lname = "", mobile_number = "", email = "", about = "",
            password = "", password_again = "", fan_bio = "", fanpage_title = "" , fanpage_bio = "";
    /**
     * These come only from the extras and are sent as received. For google and twitter, the fb_
     * prefixed fields still carry that provider's id and token.
     */
    String pic_url = "", fb_id = "", fb_token = "", fb_first_name = "", fb_last_name = "";
    /**
     * signUpType keeps its empty default when there are no extras, and becomes null when the
     * extras lack SIGN_UP_FROM. Either value matches no branch here or in signUpUser, so the plain
     * form is shown and no password is checked.
     */
    String number = "3001234567", signUpType = "";
    LinearLayout ll_password;
    Button btnLogin;
    Button btn_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while building the screen closes it through finish, which also dismisses
        // the loading dialog.
        try {
            setContentView(R.layout.activity_sign_up);
            // Constants.context is a shared static handed to every popup and dialog here. It is
            // set on create, start and resume so they attach to the screen in front.
            Constants.context = SignUpActivity.this;
            // Views must be bound before the extras are applied below.
            initViews();
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                signUpType = bundle.getString("SIGN_UP_FROM");

                if (signUpType != null) {

                    // For social sign-ups, the provider's profile values fill the form and the
                    // email field is locked. The password section is hidden, and signUpUser skips
                    // the password checks for these types.
                    if ("facebook".equalsIgnoreCase(signUpType) ||
                            signUpType.equalsIgnoreCase("google")
                            || signUpType.equalsIgnoreCase("twitter")) {

                        fb_token = bundle.getString("USER_TOKEN");
                        fb_id = bundle.getString("USER_ID");
                        fb_first_name = bundle.getString("USER_FIRST_NAME");
                        fb_last_name = bundle.getString("USER_LAST_NAME");
                        email = bundle.getString("USER_EMAIL");
                        about = bundle.getString("USER_ABOUT");
                        pic_url = bundle.getString("USER_PIC");
                        et_email.setText(email);
                        et_email.setEnabled(false);
                        et_fname.setText(fb_first_name);
                        et_lname.setText(fb_last_name);
                        et_fan_bio.setText(about);
                        ll_password.setVisibility(View.GONE);

                    } else if ("number".equalsIgnoreCase(signUpType)) {

                        // The number from the extras goes into the hidden, disabled field, so
                        // signUpUser still reads it back into mobile_number.
                        number = bundle.getString("MOB_NUMBER");
                        et_email.setVisibility(View.GONE);
                        et_emailLable.setVisibility(View.GONE);
                        et_mobile_number.setVisibility(View.GONE);
                        tv_mobile_number.setVisibility(View.GONE);
                        et_mobile_number.setText(number);
                        et_mobile_number.setEnabled(false);
                        ll_password.setVisibility(View.VISIBLE);

                    } else if ("email".equalsIgnoreCase(signUpType)) {

                        // Same pattern as for number: the email field is hidden and disabled yet
                        // keeps the value that signUpUser reads back.
                        email = bundle.getString("USER_EMAIL");
                        et_mobile_number.setVisibility(View.GONE);
                        tv_mobile_number.setVisibility(View.GONE);
                        et_email.setVisibility(View.GONE);
                        et_emailLable.setVisibility(View.GONE);
                        et_email.setText(email);
                        et_email.setEnabled(false);
                        ll_password.setVisibility(View.VISIBLE);

                    }
                }
            }
            type = "member";
            // Only social sign-ups submit without a tap. They run the same checks, so an unchecked
            // terms box stops the request and shows the error text instead.
            if (signUpType != null && (
                    "facebook".equalsIgnoreCase(signUpType) ||
                            "google".equalsIgnoreCase(signUpType)
                            || "twitter".equalsIgnoreCase(signUpType))
                    ) {
                // Offline, the network error dialog appears and no request is made; the user can
                // retry with the sign-up button.
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                } else {
                    signUpUser();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = SignUpActivity.this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = SignUpActivity.this;
    }

    private void initViews() {

        btnLogin = (Button) findViewById(R.id.btnLogin);
        ll_password = (LinearLayout) findViewById(R.id.ll_password);
        et_fname = (EditText) findViewById(R.id.et_fname);
        et_lname = (EditText) findViewById(R.id.et_lname);
        cb_terms = (CheckBox) findViewById(R.id.cb_terms);
        et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
        tv_mobile_number = (TextView) findViewById(R.id.tv_mobile_number);
        et_email = (EditText) findViewById(R.id.et_email);
        et_emailLable = (TextView) findViewById(R.id.et_email_lable);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password_again = (EditText) findViewById(R.id.et_password_again);
        et_fan_bio = (EditText) findViewById(R.id.et_fan_bio);
        et_fanpage_bio = (EditText) findViewById(R.id.et_fanpage_bio);
        tv_error = (TextView) findViewById(R.id.tv_error);
        btn_signup = (Button) findViewById(R.id.btn_signup);

        btn_signup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                } else {
                    Utils.hideKeyboard(btn_signup);
                    signUpUser();
                }

            }
        });

    }

    /**
     * Every field is read and trimmed, and one label per failed rule is appended to error, so
     * several problems are reported together. Example: an empty first name, a seven-character
     * password and an unchecked box give "REQUIRED: First Name, Short Password Minimum Length is
     * 8, Please check Terms and Conditions." The values are bundled only when error stays empty.
     */
    private void signUpUser() {

        try {
            String error = "";

            fname = et_fname.getText().toString().trim();
            if (fname.equalsIgnoreCase("") || fname.equalsIgnoreCase(" ")) {
                error = error + "First Name, ";
            }

            lname = et_lname.getText().toString().trim();
            mobile_number = et_mobile_number.getText().toString().trim();
            email = et_email.getText().toString().trim();
            password = et_password.getText().toString().trim();

            if ("number".equalsIgnoreCase(signUpType) || "email".equalsIgnoreCase(signUpType)) {
                if (password == null || password.equalsIgnoreCase("")) {
                    error = error + "Password, ";
                } else if (password.length() < 8) {
                    error = error + "Short Password Minimum Length is 8, ";
                } else {
                    password_again = et_password_again.getText().toString().trim();
                    if (password_again.equalsIgnoreCase("")) {
                        error = error + "Re Enter Password,";
                    } else if (!password.equals(password_again)) {
                        error = error + "Re Enter Same Password, ";
                    }
                }
            }

            // The terms check applies to every sign-up type, including the automatic social
            // submit.
            if (!cb_terms.isChecked()) {
                error = error + "Please check Terms and Conditions.";
            }

            fan_bio = et_fan_bio.getText().toString().trim();

            if (error.equalsIgnoreCase("")) {
                tv_error.setVisibility(View.INVISIBLE);
                // Each value is prefixed with an empty string, so a null field, such as a missing
                // fb_id extra, goes into the bundle as the text null rather than as a null.
                Bundle bundle = new Bundle();
                bundle.putString("fname", "" + fname);
                bundle.putString("lname", "" + lname);
                bundle.putString("mobile_number", "" + mobile_number);
                bundle.putString("email", "" + email);
                bundle.putString("password", "" + password);
                bundle.putString("signUpType", "" + signUpType);
                bundle.putString("fan_bio", "" + fan_bio);
                bundle.putString("fanpage_title", "" + fanpage_title);
                bundle.putString("fb_id", "" + fb_id);
                bundle.putString("fb_token", "" + fb_token);
                bundle.putString("pic_url", "" + pic_url);
                bundle.putString("type", "" + type);

                // The button is passed along with the bundle; SocialLoginActivity passes null here
                // because it has no form.
                makeSignUpRequest(bundle, btn_signup);

            } else {
                tv_error.setVisibility(View.VISIBLE);
                tv_error.setText("REQUIRED: " + error);
            }

        } catch (Exception e) {
            // Any failure while reading the views ends the screen after a generic message.
            e.printStackTrace();
            AppPopups.getInstance().showMessage(Constants.context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public void finish() {

        // Closing the screen hides the shared loading dialog and asks AppController to cancel
        // pending requests under this class's name.
        AppPopups.getInstance().hideLoadingAlertDialog();
        AppController.getInstance().cancelPendingRequests(SignUpActivity.class.getName());
        super.finish();
    }

    /**
     * Kept so that a second back press while the dialog is up does not stack another; the No
     * button clears it.
     */
    private AlertDialog mConfirmationDialog;

    @Override
    public void onBackPressed() {
        showConfirmationDialog();
    }

    private void showConfirmationDialog() {

        if (mConfirmationDialog != null && mConfirmationDialog.isShowing()) {
            return;
        }

        // No dialog is built once finish has begun.
        if (this.isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
        // The dialog cannot be cancelled, so only Yes (finish) or No (dismiss) closes it. Yes
        // leaves mConfirmationDialog set, but the isFinishing check then blocks any further
        // dialog.
        builder.setTitle("Confirmation!")
                .setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.dismissDialog(dialog);
                        mConfirmationDialog = null;
                    }
                });
        mConfirmationDialog = builder.create();
        mConfirmationDialog.show();
    }

}
