/*
 * Shows a grid of events loaded from the server, either for one artist or for all. The factory
 * arguments are read in onCreate. onCreateView inflates the layout, starts an empty list and calls
 * getEvents. getEvents posts the token, limit, offset and artist id, with isLoading allowing only
 * one request in flight. dataReceived parses a good reply into events_list and the adapter, and
 * shows a blank-page message with an ad when there are no events. onDestroyView resets the list,
 * paging and flags so the next view starts over.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.EventAdapter;
import com.garrorio.android.models.Events;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFragment extends GarrorioBaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate: ARG_PARAM1 carries the artist id and
     * ARG_PARAM2 the screen title.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private OnFragmentInteractionListener mListener;

    EventAdapter eventAdapter;
    private GridView lv_events;
    private TextView tv_error;
    LinearLayout main_layout;
    LinearLayout fbNativeAdLayout;

    // loader flag: true means layout can't trigger another request, false is other way around
    boolean isLoading = false;
    /**
     * Set when the server reports a non-ok status, the request fails, or reading the events array
     * throws. Cleared on an ok reply and in onDestroyView.
     */
    boolean isError = false;
    /**
     * Cleared when a reply holds an empty events array, and set back to true in onDestroyView.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Sent as strings in the request body, so with the defaults the request asks for 10 events
     * starting at 0.
     */
    int offset = 0;
    int limit = 10;
    String title = "";

    AdView ad_view;


    // array list of our current list of events.
    ArrayList<Events> events_list = null;
    /**
     * Kept as a field so dataReceived can pass it to AdUtils when there is nothing to show.
     */
    View rootView = null;
    private String fanpageId = "";

    public static EventFragment newInstance(String artistId, String artistName) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, artistId);
        args.putString(ARG_PARAM2, artistName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets an empty bundle, so onCreate reads null for both the id and the title. getEvents then
     * sends an empty artist_id and the action bar falls back to "Events".
     */
    public static EventFragment newInstance() {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public EventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is never null here, because both factories always set a bundle.
        fanpageId = getArguments().getString(ARG_PARAM1);
        title = getArguments().getString(ARG_PARAM2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            // Inflating the layout
            rootView = inflater.inflate(R.layout.fragment_event, container, false);
            mCurrentFragmentTag = "EVENT_FRAGMENT";

            Utils.publishGoogleAnalyticsEvent("section", "open", "Events");

            // initializing grid to hold our list of events.
            lv_events = (GridView) rootView.findViewById(R.id.event_list);
            main_layout = (LinearLayout) rootView.findViewById(R.id.main_layout);


            tv_error = (TextView) rootView.findViewById(R.id.tv_error);

            // A new list on each view creation, matching onDestroyView setting it to null; it must
            // exist before getEvents so dataReceived can append to it.
            events_list = new ArrayList<>();


            // send out network request to get events
            getEvents();

            // A null title, as from the no-argument factory, uses the fixed label instead.
            if (title != null) {
                setUpActionBar(rootView, title);

            } else {
                setUpActionBar(rootView, "Events");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Builds a POST to the "events" endpoint but queues it only when isLoading is false. isLoading
     * is set here and cleared by both listeners, so a call made while waiting does nothing. The
     * progress bars shown here are hidden in both listeners.
     */
    private void getEvents() {

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
// only if status is ok
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    // Cleared before dataReceived, which sets it again if parsing fails.
                    isError = false;
                    dataReceived(response);

                } else {
                    isError = true;


                }
                // Cleared after both branches so that a later getEvents call can queue again.
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle error
                isError = true;

                isLoading = false;

                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();

                // Any user-facing handling of the failure is left to Utils.processRequestError.
                Utils.processRequestError(error);

            }
        };

        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("events"), responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Reads limit, offset and fanpageId when Volley asks for the body, not when the
                // request object is made.
                Map<String, String> map = new HashMap<>();

                map.put("token", AppController.getInstance().getUser().getToken());
                map.put("limit", limit + "");
                map.put("offset", offset + "");
                // A null artist id is sent as an empty string, so the map never holds a null
                // value.
                if (fanpageId == null)
                    map.put("artist_id", "");
                else
                    map.put("artist_id", fanpageId);
                return Utils.checkParams(map);
            }
        };

        if (!isLoading) {
            isLoading = true;


            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();

            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(request, EventFragment.class.getName());
        }
    }

    /**
     * Parses the reply with JSONObject and maps each element of "events" to Events with Gson. If
     * the reply is not JSON, it shows a message and returns without changing isError. A failure
     * while reading the array sets isError and shows the same message.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);


        } catch (Exception e) {


            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;

        }

        try {
            JSONArray jsonArray = obj.getJSONArray("events");

            // An empty page marks the end of the data; for example, with limit 10 a reply of 0
            // events clears isMoreDataAvailable.
            if (jsonArray.length() == 0)
                isMoreDataAvailable = false;

            for (int i = 0; i < jsonArray.length(); i++) {

                // Each element goes back to a string so Gson can map it onto Events; null results
                // are skipped.
                String json = jsonArray.getJSONObject(i).toString();
                Events event = gson.fromJson(json, Events.class);
                if (event != null)
                    events_list.add(event);

            }


            // The first batch binds a new adapter over events_list; later batches only notify it,
            // since it wraps the same list.
            if (eventAdapter == null) {
                eventAdapter = new EventAdapter(mActivity, events_list, "grid");
                lv_events.setAdapter(eventAdapter);
            } else {
                eventAdapter.notifyDataSetChanged();

            }


            // Counts every event gathered so far, not just this batch. At zero the grid is hidden
            // and the blank-page message with an ad takes its place.
            if (eventAdapter.getCount() < 1) {
                lv_events.setVisibility(View.GONE);

                AdUtils.getInstance().showAdOnBlankPage(rootView, "There are currently no upcomming Events.");
            } else {
                lv_events.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }


    }


    @Override
    public void onDestroyView() {

        // The adapter is dropped because it was bound to the old GridView. The paging fields and
        // flags return to their defaults, so a recreated view fetches from offset 0 into a new
        // list.
        eventAdapter = null;
        events_list = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;


        super.onDestroyView();


    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
