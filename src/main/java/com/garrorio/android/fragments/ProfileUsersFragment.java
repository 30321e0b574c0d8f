/*
 * Shows one paged list of users for a profile: its followers, the accounts it follows, or who
 * viewed the signed-in user's profile, chosen by the type string passed to newInstance.
 * onCreateView resets the paging state and starts the first page load. Each fetch method posts a
 * tagged Volley request, and its callbacks hand the JSON to a matching parser that appends users
 * and creates or refreshes that list's adapter. onScroll asks for the next page by moving offset
 * forward by limit. isLoading, isError and isMoreDataAvailable are shared by every path and decide
 * whether another request may start.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileUsersFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Argument keys: onCreate reads the first as the profile's user ID and the second as the list
     * type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static String mCurrentFragmentTag;
    private String mUserID;
    private String mType;

    private View rootView;
    private ListView profile_users_list;

    ArrayList<User> profile_viewers = null;
    ArrayList<User> profile_followers = null;
    ArrayList<User> profile_artist_followings = null;

    UsersAdapter mProfileFollowersAdapter = null;
    UsersAdapter mProfileViewersAdapter = null;
    UsersAdapter mProfileArtistFollowingAdapter = null;

    //Used for pagination.
    int offset = 0;
    /**
     * offset is the index of the first user in the next page and advances by limit: 0, 10, 20.
     * Each getParams reads the current values when the request body is built.
     */
    int limit = 10;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    private GarrorioStringRequest mPendingRequest;

    public static ProfileUsersFragment newInstance(String param1, String param2) {
        ProfileUsersFragment fragment = new ProfileUsersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public ProfileUsersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserID = getArguments().getString(ARG_PARAM1);
            mType = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Fields outlive the view, so a view recreated from the back stack would otherwise
            // continue from the old offset or stay blocked by an earlier error or end of data.
            offset = 0;
            isMoreDataAvailable = true;
            isError = false;

            rootView = inflater.inflate(R.layout.fragment_profile_users, container, false);

            profile_users_list = (ListView) rootView.findViewById(R.id.lv_users);
            profile_users_list.setOnScrollListener(this);

            //Set up the action bar title.
            if (mType.equalsIgnoreCase("PROFILE_FOLLOWERS")) {
                setUpActionBar(rootView, "Followers");
            } else if (mType.equalsIgnoreCase("PROFILE_FOLLOWINGS")) {
                setUpActionBar(rootView, "Followings");
            } else {
                // Any type other than followers or followings gets this title, including an
                // unrecognized one, even though the load step below fetches nothing for such a
                // type.
                setUpActionBar(rootView, "Who viewed your profile");
            }

            // Fresh lists and null adapters make the first response build a new adapter for the
            // newly inflated ListView instead of notifying one tied to a destroyed view.
            profile_viewers = new ArrayList<>();
            profile_followers = new ArrayList<>();
            profile_artist_followings = new ArrayList<>();
            mProfileFollowersAdapter = null;
            mProfileViewersAdapter = null;
            mProfileArtistFollowingAdapter = null;
            // Makes the root view focusable in touch mode and gives it focus, so it receives key
            // events.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

            // At most one loader runs per type. An unrecognized type leaves the list empty, and
            // onScroll never pages because every list stays empty.
            if (mType.equalsIgnoreCase("PROFILE_FOLLOWERS")) {
                getFollowers();
            } else if (mType.equalsIgnoreCase("PROFILE_VIEWERS")) {
                getProfileViewers();
            } else if (mType.equalsIgnoreCase("PROFILE_FOLLOWINGS")) {
                getFollowings();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    /**
     * Posts the session token, profile id, page window and type "profile" to the followers
     * endpoint. A new request object is built on every call, but it is queued only when no load is
     * in flight, so a second call while loading is dropped.
     */
    private void getFollowers(){
        GarrorioStringRequest jsonObjReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("followers"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String mResponse = response;
                if (NetworkUtils.getInstance().isResponseOk(mResponse)) {
                    followersDataReceived(mResponse);
                    // isError is cleared only after a good response. Once set, it blocks further
                    // paging in onScroll until onCreateView runs again.
                    isError = false;
                } else {
                    isError = true;
                }
                // Both callbacks clear isLoading and hide both progress bars, so one finished
                // request, good or bad, unlocks the next page.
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
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("id", mUserID);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                params.put("type", "profile");
                return Utils.checkParams(params);
            }
        };

        if(!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Kept so onDestroyView can cancel this request if the view goes away while it is in
            // flight.
            mPendingRequest = jsonObjReq;
            AppController.getInstance().addToRequestQueue(jsonObjReq, ProfileUsersFragment.class.getName());
        }
    }

    /**
     * Turns the "followers" array into User objects and appends them. An empty array marks the end
     * of data. With limit 10, a page of 7 users does not stop paging: the next scroll sends offset
     * 10, gets 0 users and only then sets isMoreDataAvailable to false. A malformed response is
     * printed, and users added before the failure stay in the list.
     */
    private void followersDataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray arr = jObj.getJSONArray("followers");
            if (arr.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < arr.length(); i++) {
                User user = gson.fromJson(arr.get(i).toString(), User.class);
                profile_followers.add(user);
            }

            // The first response binds the adapter, even when it is empty. Later pages only append
            // to the same list and notify.
            if (mProfileFollowersAdapter == null) {
                mProfileFollowersAdapter = new UsersAdapter(mActivity, profile_followers);
                profile_users_list.setAdapter(mProfileFollowersAdapter);
            } else {
                mProfileFollowersAdapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two loaders, this sends no id or type, so only the session token selects
     * whose profile viewers are returned.
     */
    private void getProfileViewers(){
        GarrorioStringRequest jsonObjReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("whoViewedProfile"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String mResponse = response;
                if (NetworkUtils.getInstance().isResponseOk(mResponse)) {
                    profileViewedDataReceived(mResponse);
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
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };

        if(!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            mPendingRequest = jsonObjReq;
            AppController.getInstance().addToRequestQueue(jsonObjReq, ProfileUsersFragment.class.getName());
        }
    }

    /**
     * Same flow as followersDataReceived, but it reads the "profileViewers" array into
     * profile_viewers.
     */
    private void profileViewedDataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray arr = jObj.getJSONArray("profileViewers");
            if (arr.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < arr.length(); i++) {
                User user = gson.fromJson(arr.get(i).toString(), User.class);
                profile_viewers.add(user);
            }

            if(mProfileViewersAdapter == null) {
                mProfileViewersAdapter = new UsersAdapter(mActivity, profile_viewers);
                profile_users_list.setAdapter(mProfileViewersAdapter);
            } else {
                mProfileViewersAdapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same request flow as getFollowers, against the "imfollowing" endpoint with the profile id
     * but no type parameter.
     */
    private void getFollowings(){
        GarrorioStringRequest jsonObjReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("imfollowing"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String mResponse = response;
                if (NetworkUtils.getInstance().isResponseOk(mResponse)) {
                    followingsDataReceived(mResponse);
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
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("id", mUserID);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };

        if(!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            mPendingRequest = jsonObjReq;
            AppController.getInstance().addToRequestQueue(jsonObjReq, ProfileUsersFragment.class.getName());
        }
    }

    /**
     * Reads the "fanpage_followers" array into profile_artist_followings. The end-of-data and
     * adapter handling is the same as for followers.
     */
    private void followingsDataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray arr = jObj.getJSONArray("fanpage_followers");
            if (arr.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < arr.length(); i++) {
                User user = gson.fromJson(arr.get(i).toString(), User.class);
                profile_artist_followings.add(user);
            }

            if(mProfileArtistFollowingAdapter == null) {
                mProfileArtistFollowingAdapter = new UsersAdapter(mActivity, profile_artist_followings);
                profile_users_list.setAdapter(mProfileArtistFollowingAdapter);
            } else {
                mProfileArtistFollowingAdapter.notifyDataSetChanged();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDestroyView() {
        // An in-flight request is cancelled and its progress bars hidden here, because the
        // callbacks that normally hide them will not run for it.
        if (isLoading && mPendingRequest != null) {
            mPendingRequest.cancel();
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        mPendingRequest = null;
        // Cleared so the next onCreateView can start its first load without the isLoading guard
        // dropping it.
        isLoading = false;
        super.onDestroyView();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A zero count means nothing is laid out yet, so there is no end position to test.
        if (visibleItemCount == 0) {
            return;
        }
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount,
                totalItemCount)) {

            // All three flags must allow it: nothing in flight, the last page was not empty, and
            // no request has failed since the view was created.
            if (!isLoading && isMoreDataAvailable && !isError) {
                if (mType.equalsIgnoreCase("PROFILE_FOLLOWERS")) {
                    // Paging needs a non-empty list, so it only ever follows a first page that
                    // returned users. Offset moves before the call, for example from 10 to 20, and
                    // the request sends the new value.
                    if (profile_followers != null && profile_followers.size() > 0) {
                        offset = offset + limit;
                        getFollowers();
                    }
                } else if (mType.equalsIgnoreCase("PROFILE_VIEWERS")) {
                    if (profile_viewers != null && profile_viewers.size() > 0) {
                        offset = offset + limit;
                        getProfileViewers();
                    }
                } else if (mType.equalsIgnoreCase("PROFILE_FOLLOWINGS")) {
                    if (profile_artist_followings != null && profile_artist_followings.size() > 0) {
                        offset = offset + limit;
                        getFollowings();
                    }
                }
            }
        }
    }
}
