/*
 * Shows one user's activity feed as an endlessly scrolling list fetched page by page with POST
 * requests. onCreateView resets the offset, registers the fragment as its list's scroll listener
 * and requests the first page. getActivities sends limit and offset and is guarded by isLoading so
 * only one request runs at a time. The response handler appends the parsed items, sets the page
 * title from the profile user's name and toggles the error view. onScroll asks for the next page
 * when Utils.loadMoreContent says so and no load, error or end of data blocks it. onDestroyView
 * cancels a pending request and resets the paging state.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.NewsFeedAdapter;
import com.garrorio.android.models.NewsFeed;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUpdatesFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";
    private String mUserID;
    private ListView profile_updates_list;
    ArrayList<NewsFeed> profile_updates;
    NewsFeedAdapter mUpdatesAdapter = null;
    /**
     * Offset grows by limit for each page: 0, then 10, then 20.
     */
    int offset = 0, limit = 10;
    /**
     * isLoading blocks overlapping requests, isError stops scroll paging after a failed page, and
     * isMoreDataAvailable turns false once an empty page arrives.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    private View rootView;
    private TextView tv_error;
    /**
     * The last queued request, kept so onDestroyView can cancel it.
     */
    private GarrorioStringRequest mPendingRequest;
    public static String mCurrentFragmentTag;

    public ProfileUpdatesFragment() {
        // Required empty public constructor
    }

    public static ProfileUpdatesFragment newInstance(String userID) {
        ProfileUpdatesFragment fragment = new ProfileUpdatesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            mCurrentFragmentTag = "PROFILE_UPDATES";

            rootView = inflater.inflate(R.layout.fragment_profile_updates, container, false);
            profile_updates_list = (ListView) rootView.findViewById(R.id.lv_updates);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            profile_updates_list.setOnScrollListener(this);
            profile_updates = new ArrayList<>();
            // Reset so a rebuilt view starts again from the first page.
            offset = 0;
            getActivities();

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The shared context is cast to HomeActivity; any other activity type throws
            // ClassCastException, which is caught below.
            HomeActivity activity = (HomeActivity) Constants.context;
            if (activity != null)
                activity.setSelectProfileTab(R.id.tv_user_updates);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The request is built on every call but queued only when no other load is running; otherwise
     * it is dropped.
     */
    private void getActivities() {


        GarrorioStringRequest getActivitiesReq = new GarrorioStringRequest(Method.POST, Utils.getUrl("activities"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            // isError is set per reply, and once true onScroll requests no more
                            // pages until onDestroyView clears it.
                            isError = false;
                            activitiesDataReceived(response);
                        } else
                            isError = true;

                        // Cleared only after the reply has been parsed, so onScroll cannot start a
                        // request while items are being appended.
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
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("userid", mUserID);
                params.put("limit", "" + limit);
                params.put("offset", "" + offset);
                return Utils.checkParams(params);
            }
        };
        // For example, a scroll that arrives while page 2 is loading finds isLoading true and
        // queues nothing.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            mPendingRequest = getActivitiesReq;
            AppController.getInstance().addToRequestQueue(getActivitiesReq, ProfileUpdatesFragment.class.getName());
        }
    }

    private void activitiesDataReceived(String response) {
        Gson gsonobj = new Gson();
        try {
            JSONObject in = new JSONObject(response);
            JSONArray activitiesJArray = in.getJSONArray("activities");
            JSONObject userJObj = in.getJSONObject("profileUser");
            // A profileUser with first_name A and last_name B gives the title "A B Updates". A
            // missing key throws, is caught, and sets isError.
            String PageTitle = userJObj.getString("first_name") + " " + userJObj.getString("last_name") + " Updates";
            setUpActionBar(rootView, PageTitle);
            // An empty page ends paging for this view.
            if (activitiesJArray.length() == 0)
                isMoreDataAvailable = false;

            for (int j = 0; j < activitiesJArray.length(); j++) {
                NewsFeed item = gsonobj.fromJson(activitiesJArray.get(j).toString(), NewsFeed.class);
                profile_updates.add(item);
            }

            // The adapter reads the same profile_updates list, so appended items show after
            // notifyDataSetChanged.
            if (mUpdatesAdapter == null) {
                mUpdatesAdapter = new NewsFeedAdapter(mActivity, profile_updates, false);
                profile_updates_list.setAdapter(mUpdatesAdapter);
            } else
                mUpdatesAdapter.notifyDataSetChanged();

            if (mUpdatesAdapter == null || mUpdatesAdapter.getCount() == 0) {
                tv_error.setVisibility(View.VISIBLE);

            } else {
                tv_error.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            isError = true;
            ex.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With nothing visible there is nothing to measure, so no page is requested.
        if (visibleItemCount == 0)
            return;
        boolean isTimeForNextRequest = Utils.loadMoreContent(firstVisibleItem,
                visibleItemCount, totalItemCount);
        if (profile_updates != null && isTimeForNextRequest && !isLoading && isMoreDataAvailable) {
            // Paging starts only after the first page returned rows and no error is pending; the
            // offset moves, for example, from 10 to 20 before the call.
            if (profile_updates.size() > 0 && !isError) {
                offset = offset + limit;
                getActivities();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDestroyView() {
        try {
            // A cancelled Volley request delivers no reply, so the progress bars its listeners
            // would hide are hidden here.
            if (isLoading && mPendingRequest != null) {
                mPendingRequest.cancel();
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
            mPendingRequest = null;
            profile_updates = null;
            isLoading = false;
            isError = false;
            // Restores the starting paging values so a re-created view begins at offset 0 with
            // pages of 10.
            limit = 10;
            offset = 0;
            mUpdatesAdapter = null;
            isMoreDataAvailable = true;
            profile_updates_list = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

}
