/*
 * Lets the user buy a daily or weekly subscription. Each button stores its type in subType and
 * calls requestSubscription, which posts the user token and that type to the "subscribe" endpoint.
 * A response that isResponseOk accepts goes to subscriptionResponse, which shows the server's
 * "msg" and goes back on success, or shows its "error" otherwise. isLoading blocks further
 * requests while one is pending, and isError records whether the last attempt failed.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFragment extends GarrorioBaseFragment {

    Button daily, weekly;
    boolean isLoading = false;
    boolean isError = false;
    /**
     * Set by a button handler just before requestSubscription; getParams reads it when the request
     * body is built.
     */
    String subType = "";

    public static SubscriptionFragment newInstance() {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SubscriptionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);

        setUpActionBar(view, "Garrorio Pro");

        daily = (Button) view.findViewById(R.id.daily);
        weekly = (Button) view.findViewById(R.id.weekly);

        daily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons share one request path; only this type string tells them apart.
                subType = "daily_subscription";
                requestSubscription();

            }
        });

        weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                subType = "weekly_subscription";
                requestSubscription();

            }
        });

        return view;
    }

    private void subscriptionResponse(String response){
        // Logs the raw response; if the expected "msg" or "error" key is missing, the
        // JSONException is printed and no dialog appears.
        Log.d("SUB_RESPONSE", response);
        try {

            JSONObject obj = new JSONObject(response);

            // A flag of 1 counts as success: the message is shown and backAct leaves the screen;
            // any other flag shows the server's error text.
            if (NetworkUtils.getInstance().getRequestFlagStatus(response) == 1) {
                AppPopups.getInstance().showInfoMessageDialogWithButton(Constants.context, "Garrorio", obj.getString("msg"), "OK");
                backAct();
            } else {
                AppPopups.getInstance().showInfoMessageDialogWithButton(Constants.context, "Garrorio", obj.getString("error"), "OK");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is built on every call but queued only while isLoading is false.
     */
    private void requestSubscription() {

        GarrorioStringRequest mStringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("subscribe"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A response that isResponseOk rejects only sets isError; no dialog is
                        // shown from this fragment.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {

                            subscriptionResponse(response);

                            isError = false;
                        } else
                            isError = true;
                        // Cleared in both listeners so a later tap can send a new request.
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();

                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // The token is read when Volley builds the body; the params then go through
                // Utils.checkParams before sending.
                params.put("token", AppController.getInstance().getUser().getToken());

                params.put("type", subType);

                return Utils.checkParams(params);
            }
        };

        // isLoading is set before queueing, so a second tap before a listener runs is ignored.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(mStringRequest, SubscriptionFragment.class.getName());
        }
    }
}
