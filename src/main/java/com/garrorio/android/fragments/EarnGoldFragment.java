/*
 * Shows a gold balance screen. onCreateView inflates the layout, hides the description and the
 * register button, and POSTs the user's token to the gold endpoint. When the response is accepted,
 * dataReceived fills the description and the balance line and reveals both, while a failed or
 * rejected request leaves them hidden. The register button sends guests to login and signed-in
 * users to the registration fragment. onButtonPressed forwards a Uri to mListener only when one is
 * set.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EarnGoldFragment extends GarrorioBaseFragment {

    private OnFragmentInteractionListener mListener;

    String link = null;


    /**
     * No values are stored. The empty Bundle only gives the fragment a non-null arguments object.
     */
    public static EarnGoldFragment newInstance() {
        EarnGoldFragment fragment = new EarnGoldFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    Button btn_ary_register;
    TextView earn_gold_text, user_gold;

    public EarnGoldFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;

        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.earn_gold, container, false);

            user_gold = (TextView) view.findViewById(R.id.user_gold);
            btn_ary_register = (Button) view.findViewById(R.id.btn_ary_register);
            earn_gold_text = (TextView) view.findViewById(R.id.earn_gold_text);


            // Both stay hidden until dataReceived handles an accepted response, so a failed load
            // shows neither.
            earn_gold_text.setVisibility(View.GONE);
            btn_ary_register.setVisibility(View.GONE);


            setUpActionBar(view, "Earn Gold");
            getAryGoldText();
            btn_ary_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Guests are sent to login. The registration screen opens only for users who
                    // are signed in.
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                    } else {
                        Utils.transactFragment(true,R.id.container,RegisterArySahulatFragment.newInstance(),"ARY_REGISTER");
                    }
                }
            });

            // An analytics event is sent each time the view is created, including when the user
            // returns to this fragment.
            Utils.publishGoogleAnalyticsEvent("section", "open", "Earn Gold");

            view.setFocusableInTouchMode(true);
            view.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends only the token. Both progress bars are hidden whether the response is accepted,
     * rejected or fails.
     */
    private void getAryGoldText() {
        GarrorioStringRequest postRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("aryGold"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                return Utils.checkParams(params);
            }
        };

        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(postRequest, EarnGoldFragment.class.getName());
    }

    private void dataReceived(String response) {
        try {
            final JSONObject responseObject = new JSONObject(response);
            // getString throws if either key is missing, and the views then stay hidden. A numeric
            // value is returned as its text.
            final String gold_text = responseObject.getString("gold_text");
            final String total_gold = responseObject.getString("total_gold");

            earn_gold_text.setVisibility(View.VISIBLE);
            btn_ary_register.setVisibility(View.VISIBLE);

            earn_gold_text.setText(gold_text);

            // a JSON null comes back from getString as the text "null"
            if (Utils.isGuestUser() || "null".equalsIgnoreCase(total_gold)) {
                user_gold.setText("Login to earn Gold");

            } else {
                user_gold.setText("You have " + total_gold + " mg Gold");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards the Uri to the listener only when one has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach stops the fragment from keeping a reference to its
        // former host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
