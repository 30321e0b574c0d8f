/*
 * Shows a six-field registration form (name, phone, city, CNIC, address, email) backed by two POST
 * requests. On view creation InfoRequestRegister asks "aryInfo" for stored details, and fillInfo
 * copies them into the fields. A "200" response_code locks the form as "Already Registered", while
 * any other code unlocks it. Tapping Register copies the field texts into string fields that
 * getParams reads when the "aryRegister" request is built. A reply flagged 1 is passed through the
 * same fillInfo, so a successful registration can lock the form.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registration form that loads any stored details on open and locks itself once the server reports
 * the user as registered.
 */
public class RegisterArySahulatFragment extends GarrorioBaseFragment {

    private View rootView;
    private EditText et_city, et_cnic, et_name, et_email, et_adress, et_phone;
    private Button register;
    /**
     * Static, so one value is shared by every instance; onCreateView sets it to "ARY_REGISTER".
     */
    public static String mCurrentFragmentTag;
    /**
     * These six fields are filled from the inputs on each Register tap and hold those raw,
     * untrimmed texts for getParams.
     */
    String name;
    String phoneNumber;
    String city;
    String cnicNo;
    String adress;
    String email;

    public static RegisterArySahulatFragment newInstance() {
        return new RegisterArySahulatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        try {
            mCurrentFragmentTag = "ARY_REGISTER";
            // rootView must be inflated before initViews, which looks up every view inside it.
            rootView = inflater.inflate(R.layout.register_arysahulat_fragment, container, false);
            initViews();

            // The info request starts before the click listener exists, but its reply is delivered
            // later through the request queue, so the views are already bound by then. No loading
            // dialog is shown for it.
            InfoRequestRegister();

            setUpActionBar(rootView, "Register on ARY Sahulat");
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    name = et_name.getText().toString();
                    phoneNumber = et_phone.getText().toString();
                    city = et_city.getText().toString();
                    cnicNo = et_cnic.getText().toString();
                    adress = et_adress.getText().toString();
                    email = et_email.getText().toString();

                    // Each field must be non-blank after trimming, yet the untrimmed text is sent.
                    // For example "  Ali " passes the check and is sent as "  Ali ".
                    if (!name.trim().equals("") && !phoneNumber.trim().equals("") &&
                            !city.trim().equals("") && !cnicNo.trim().equals("") && !adress.trim().equals("")
                            && !email.trim().equals("")) {
                        {
                            requestToRegister();
                        }

                    } else {
                        // If any field is blank, no request is sent and a short message is shown.
                        AppPopups.getInstance().showMessage(mActivity, "Please enter your complete information", Toast.LENGTH_SHORT);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }


    private void initViews() {
        // A missing view id leaves that field null; the exception from the cast is caught here and
        // printed.
        try {
            register = (Button) rootView.findViewById(R.id.btn_register);
            et_name = (EditText) rootView.findViewById(R.id.et_name);
            et_phone = (EditText) rootView.findViewById(R.id.et_phone);
            et_city = (EditText) rootView.findViewById(R.id.et_city);
            et_cnic = (EditText) rootView.findViewById(R.id.et_cnic);
            et_email = (EditText) rootView.findViewById(R.id.et_email);
            et_adress = (EditText) rootView.findViewById(R.id.et_adress);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void requestToRegister() {
        // Sends the form to "aryRegister"; a reply accepted by NetworkUtils is then split on its
        // request flag.
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("aryRegister"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The saving dialog is hidden before the reply is examined, so it closes
                        // on every accepted or rejected reply.
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            // Flag 1 refreshes the form from the reply and shows its "msg"; any
                            // other flag shows the reply's "error", or a generic apology when that
                            // string is empty.
                            if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                                fillInfo(response);
                                String msg = NetworkUtils.getInstance().getRequestString(response, "msg");
                                AppPopups.getInstance().showMessage(mActivity, msg, Toast.LENGTH_LONG);
                            } else {
                                String error = NetworkUtils.getInstance().getRequestString(response, "error");
                                AppPopups.getInstance().showMessage(mActivity,
                                        TextUtils.isEmpty(error)
                                        ? "Oops! We're sorry, but something went wrong. Please try again later!" : error, Toast.LENGTH_LONG);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                // Network and server errors are passed to processRequestError after the dialog is
                // hidden.
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The parameters are read from the click-time snapshot fields, not from the
                // EditTexts, when Volley builds the body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("cell_no", phoneNumber);
                params.put("city", city);
                params.put("cnic", cnicNo);
                params.put("name", name);
                params.put("address", adress);
                params.put("email", email);
                return Utils.checkParams(params);
            }
        };

        // The dialog is shown on Constants.context rather than mActivity; both listeners hide it.
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context, "Saving Information. Please wait...");
        // The request is tagged with HomeActivity's class name, so it is grouped with requests
        // queued under that tag.
        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }


    private void InfoRequestRegister() {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("aryInfo"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Only replies accepted by NetworkUtils reach fillInfo; others leave the
                        // form as inflated.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            fillInfo(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                return Utils.checkParams(params);
            }
        };

        AppController.getInstance().addToRequestQueue(request, HomeActivity.class.getName());
    }

    /**
     * Copies the six values from the reply's "info" object into the inputs in a fixed order, then
     * sets the lock state. If a key is missing, getString throws, so the earlier fields keep their
     * new text while the later fields and the enabled state stay unchanged. For example, a missing
     * "city" updates only the phone field.
     */
    private void fillInfo(String response) {

        try {
            JSONObject rootJson = new JSONObject(response);

            et_phone.setText(rootJson.getJSONObject("info").getString("cell_no"));
            et_city.setText(rootJson.getJSONObject("info").getString("city"));
            et_cnic.setText(rootJson.getJSONObject("info").getString("cnic"));
            et_name.setText(rootJson.getJSONObject("info").getString("name"));
            et_adress.setText(rootJson.getJSONObject("info").getString("address"));
            et_email.setText(rootJson.getJSONObject("info").getString("email"));
            // org.json's getString turns a numeric 200 into "200", so either form locks the form;
            // any other code, such as "404", unlocks it.
            if ("200".equals(rootJson.getJSONObject("info").getString("response_code"))) {
                et_phone.setEnabled(false);
                et_city.setEnabled(false);
                et_cnic.setEnabled(false);
                et_name.setEnabled(false);
                et_adress.setEnabled(false);
                et_email.setEnabled(false);
                register.setEnabled(false);
                // The grey background marks the disabled button; the else branch restores the
                // normal drawable and label.
                register.setBackgroundResource(R.drawable.round_corner_button_gray);
                register.setText("Already Registered");

            } else {
                et_phone.setEnabled(true);
                et_city.setEnabled(true);
                et_cnic.setEnabled(true);
                et_name.setEnabled(true);
                et_adress.setEnabled(true);
                et_email.setEnabled(true);
                register.setEnabled(true);
                register.setBackgroundResource(R.drawable.round_corner_button);
                register.setText("Register");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
