/*
 * Shows a paged list of notifications for a given type and id, fetched by POST from
 * "notifications", and opens a notification's link when its row is tapped. Each page is appended
 * to the notifications list; the NotificationsAdapter is created and attached only when the first
 * non-empty page arrives, and later pages just notify it. onScroll moves offset forward by limit
 * and calls loadListView, which calls loadNotifications, where isLoading stops overlapping
 * requests. onPause cancels a pending request and sets reloadOnResume so onResume re-sends it, and
 * onDestroyView clears the list, the adapter and the paging state.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.NotificationsAdapter;
import com.garrorio.android.models.Notification;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Bundle keys: ARG_PARAM1 carries type and ARG_PARAM2 carries type_id, which are sent as
     * "type" and "id".
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    NotificationsAdapter adapter;
    private View rootView;
    private String type;
    private String type_id;
    int offset = 0;
    int limit = 10;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    private boolean reloadOnResume = false;
    private ListView lv;
    private TextView tv_error;
    /**
     * Stays null until the first response; dataReceived creates it, and onDestroyView sets it back
     * to null.
     */
    ArrayList<Notification> notifications;


    public NotificationsFragment() {
    }

    public static NotificationsFragment newInstance(String type, String type_id) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putString(ARG_PARAM2, type_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            type_id = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {

            Utils.publishGoogleAnalyticsEvent("section", "open", "Notifications");
            rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

            Utils.setBottomTabSelected("NOTIFICATIONS");

            lv = (ListView) rootView.findViewById(R.id.lv);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);

            setUpActionBar(rootView, "Notifications");

            lv.setOnScrollListener(this);
            lv.setOnItemClickListener(this);

            GarrorioBaseActivity.showProgressBarCentral();
            loadListView();

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void loadListView() {
        loadNotifications();
    }

    private void loadNotifications() {

        GarrorioStringRequest requestObject = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("notifications"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // dataReceived never sets isError, so an ok response always leaves it false, even
                // when parsing fails inside dataReceived.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response);
                    isError = false;
                } else {
                    isError = true;
                }

                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams()
                    throws com.android.volley.AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("id", type_id);
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params.put("type", type);

                return Utils.checkParams(params);
            }
        };

        // When a request is already pending, the request built above is discarded.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(requestObject, NotificationsFragment.class.getName());
        }
    }

    @Override
    public void onPause() {
        AppController.getInstance().cancelPendingRequests(NotificationsFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            // Marks the cancelled request for onResume, which re-sends it with the same offset.
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            loadListView();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Parses "notifications" and appends each item to the list. An empty page ends paging and
     * shows tv_error only when nothing has loaded yet: an empty first response shows the message,
     * while an empty later page leaves the list as it is. Exceptions are only printed.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray notificationsArray = responseObj.getJSONArray("notifications");
            Notification cnt;

            if (notifications == null) {
                notifications = new ArrayList<>();
            }


            if (notificationsArray.length() == 0) {
                isMoreDataAvailable = false;
                if (notifications.size() < 1) {
                    tv_error.setVisibility(View.VISIBLE);
                }
                return;
            }

            for (int i = 0; i < notificationsArray.length(); i++) {
                cnt = gson.fromJson(notificationsArray.get(i).toString(), Notification.class);
                notifications.add(cnt);
            }

            // The ListView is made visible only once at least one notification has arrived.
            lv.setVisibility(View.VISIBLE);

            // The adapter is built once around this same list object, so items added by later
            // pages appear after notifyDataSetChanged.
            if (adapter == null) {
                adapter = new NotificationsAdapter(mActivity, notifications);
                lv.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            return;
        }
        // A further page is requested only when the list is near its end, nothing is pending, the
        // list is non-empty, paging has not ended and no error is set.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            if (!isLoading && isMoreDataAvailable
                    && (notifications != null && (notifications.size() > 0))
                    && !isError) {

                // For example, after the first page at offset 0 the next request asks for offset
                // 10.
                offset += limit;
                loadListView();
            }
        }


    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter and the list makes the next view build new ones; reloadOnResume
        // keeps its value.
        adapter = null;
        notifications = null;
        offset = 0;
        limit = 10;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as an index into notifications, and a row whose URL is null does
        // nothing when tapped.
        if (notifications != null) {
            String url = notifications.get(position).getNotf_url();
            if (url != null) {
                Utils.decodeLink(url);
            }
        }
    }
}
