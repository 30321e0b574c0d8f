// Stand-in for the Account Kit SDK's com.facebook.accountkit.ui.AccountKitActivity (the phone or email login
// screen): one field where the user types the phone number (with its country code, "+92 3001234567") or the email,
// as the configuration asks, and a confirm button that signs that account in and returns RESULT_OK with an
// AccountKitLoginResult.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    /** A number in international form: "+", the country code, a space or dash, then the number. */
    private static final Pattern NUMBER = Pattern.compile("\\+(\\d{1,3})[\\s-]+(\\d[\\d\\s-]*)");

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountKitConfiguration configuration =
                (AccountKitConfiguration) getIntent().getSerializableExtra(ACCOUNT_KIT_ACTIVITY_CONFIGURATION);
        final boolean phone = configuration != null && configuration.getLoginType() == LoginType.PHONE;
        final EditText field = new EditText(this);
        field.setId(android.R.id.edit);
        field.setHint(phone ? "Phone number, e.g. +92 3001234567" : "Email address");
        field.setInputType(phone ? InputType.TYPE_CLASS_PHONE
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button confirm = new Button(this);
        confirm.setId(android.R.id.button1);
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> confirm(phone, field));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(field);
        layout.addView(confirm);
        setContentView(layout);
    }

    /**
     * Signs in as soon as the input matches, with no SMS or email code, unlike Account Kit, which
     * verifies the input first.
     */
    private void confirm(boolean phone, EditText field) {
        String text = field.getText().toString().trim();
        Matcher number = NUMBER.matcher(text);
        Account account;
        if (phone && number.matches()) {
            account = new Account(new PhoneNumber(number.group(1), number.group(2).replaceAll("\\D", "")), null);
        } else if (!phone && Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            account = new Account(null, text.toLowerCase());
        } else {
            field.setError(phone ? "Enter the number with its country code, e.g. +92 3001234567" : "Enter a valid email address");
            return;
        }
        String id = phone ? account.getPhoneNumber().toString() : account.getEmail();
        // The id is the input's hash with the sign bit cleared, so one input always keeps one id.
        // The token is random each time, while Account Kit gets both from its server.
        AccessToken token = new AccessToken(String.valueOf(id.hashCode() & Integer.MAX_VALUE), UUID.randomUUID().toString());
        AccountKit.logIn(token, account);
        setResult(RESULT_OK, new Intent().putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(token)));
        finish();
    }
}
