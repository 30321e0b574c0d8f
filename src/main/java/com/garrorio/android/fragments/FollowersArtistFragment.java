/*
 * Shows the followers of one fan page in a paged ListView. requestData posts the token, type
 * "fanpage", the id, limit and offset, and dataReceived appends the parsed User objects to
 * listViewData, then creates or refreshes a UsersAdapter. onScroll asks for the next page whenever
 * Utils.loadMoreContent reports the end is near and no load, error or end-of-data flag blocks it.
 * onPause cancels in-flight requests by tag and sets reloadOnResume, so onResume repeats the
 * interrupted page. onDestroyView clears paging state and onCreateView restarts from offset 0.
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

public class FollowersArtistFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Advanced by limit on each scroll trigger and reset to 0 whenever a view is created or
     * destroyed.
     */
    int offset = 0;
    int limit = 10;
    private String fanpageId;
    private OnFragmentInteractionListener mListener;
    /**
     * Prevents overlapping fetches. It is cleared by either callback, or by onPause when the
     * pending request is cancelled.
     */
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    /**
     * Set only when onPause cancels a request that was still loading, so the same page can be
     * fetched again.
     */
    boolean reloadOnResume = false;
    UsersAdapter mAdapter;
    /**
     * Created in onCreateView if missing and set to null in onDestroyView. UsersAdapter is built
     * around this same list, so appending to it and notifying the adapter updates the rows.
     */
    private ArrayList<User> listViewData = null;
    private ListView mListView = null;

    public FollowersArtistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FollowersArtistFragment.
     */
    public static FollowersArtistFragment newInstance(String fanpageId) {
        FollowersArtistFragment fragment = new FollowersArtistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, fanpageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View mContentView = null;
        try {
            mContentView = inflater.inflate(R.layout.fragment_followers_from_artist_page, container, false);
            mListView = (ListView) mContentView.findViewById(R.id.lv);
            // To get rid of footer line
            mListView.setFooterDividersEnabled(false);
            mListView.setOnScrollListener(this);

            setUpActionBar(mContentView, "Followers");
            mCurrentFragmentTag = "ARTIST_PAGE_FOLLOWERS";
            // A null list means the view was destroyed earlier, so a fresh list is made and
            // fetching restarts from the first page.
            if (listViewData == null)
                listViewData = new ArrayList<User>();
            offset = 0;
            requestData();
            mContentView.setFocusableInTouchMode(true);
            mContentView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContentView;
    }

    private void requestData() {
        GarrorioStringRequest garrorioStringRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("followers"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // dataReceived runs before isLoading is cleared. A response that
                        // isResponseOk rejects sets isError, which stops onScroll from paging.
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
                params.put("type", "fanpage");
                params.put("limit", limit + "");
                params.put("offset", "" + offset);
                params.put("id", fanpageId);
                return Utils.checkParams(params);
            }
        };

        // The request is always built, but it is enqueued only when nothing is loading. This keeps
        // repeated scroll callbacks from sending duplicate page requests.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The class name is the tag that onPause uses to cancel this screen's pending
            // requests.
            AppController.getInstance().addToRequestQueue(garrorioStringRequest, FollowersArtistFragment.class
                    .getName());

        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject mainObj = new JSONObject(response);
            JSONArray mFollowerArray = mainObj.getJSONArray("followers");

            // An empty page marks the end of the followers, yet the adapter below is still
            // created, so a first empty page leaves an attached but empty list.
            if (mFollowerArray.length() == 0) {
                isMoreDataAvailable = false;
            } else {
                for (int i = 0; i < mFollowerArray.length(); i++) {
                    User user;
                    user = gson.fromJson(mFollowerArray.get(i).toString(), User.class);
                    listViewData.add(user);
                }
            }
            // The first response creates the adapter and binds it. Later responses only notify it,
            // because listViewData is the same list the adapter holds.
            if (mAdapter == null) {
                mAdapter = new UsersAdapter(
                        mActivity, listViewData);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onPause() {
        // Volley does not deliver callbacks for cancelled requests, so isLoading would stay true
        // forever. It is reset here and the progress bars are hidden by hand.
        AppController.getInstance().cancelPendingRequests(FollowersArtistFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The interrupted request is sent again with the unchanged offset, so the page lost in
        // onPause is fetched rather than skipped.
        if (reloadOnResume) {
            reloadOnResume = false;
            requestData();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0)
            return;
        // Paging also needs at least one loaded follower. With an empty first page this check and
        // isMoreDataAvailable both block it, e.g. offset stays 0.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading
                && isMoreDataAvailable && listViewData != null && listViewData.size() > 0 && !isError) {
            offset = offset + limit;
            requestData();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onDestroyView() {
        // Paging state is reset so a view created later for this instance starts at offset 0 with
        // a new adapter.
        isLoading = false;
        isError = false;
        offset = 0;
        limit = 10;
        listViewData = null;
        mAdapter = null;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
