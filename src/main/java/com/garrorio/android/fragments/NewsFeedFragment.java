/*
 * Shows the user's news feed as a paged list fetched by POST from "newsFeed", appending each page
 * to an adapter and requesting more as the list nears its end. Unlike the music list, the next
 * offset is taken from the "offset" field of each response rather than computed from limit. The
 * adapter and its backing list are static fields that onCreateView creates and onDestroyView sets
 * to null, so every instance shares them and they exist only while a view does. isLoading stops
 * requestData from queuing overlapping requests, and isError or isMoreDataAvailable stop paging
 * until a swipe refresh resets them.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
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

public class NewsFeedFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Static: another instance's onCreateView replaces both fields, and any instance's
     * onDestroyView sets them to null.
     */
    public static NewsFeedAdapter mNewsFeedAdapter;
    public static ArrayList<NewsFeed> mNewsfeeds;
    public boolean isLoading = false;
    public boolean isError = false;
    public ListView mListView;
    public boolean isMoreDataAvailable = true;
    TextView tv_error;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Start of the next page; after the first response it holds the server's "offset" value rather
     * than a multiple of limit.
     */
    private int offset = 0;
    private int limit = 10;

    public NewsFeedFragment() {
    }

    public static NewsFeedFragment newInstance() {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        try {
            rootView = inflater.inflate(R.layout.fragment_news_feed, container, false);

            Utils.publishGoogleAnalyticsEvent("section", "open", "News Feed");

            // mCurrentFragmentTag is inherited from GarrorioBaseFragment and is set here to
            // "NEWS_FEED".
            mCurrentFragmentTag = "NEWS_FEED";

            mListView = (ListView) rootView.findViewById(R.id.lv);
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

            mListView.setDividerHeight(16);

            tv_error = (TextView) rootView.findViewById(R.id.tv_error);

            // Each new view gets a new list and adapter, replacing the static ones.
            mNewsfeeds = new ArrayList<NewsFeed>();

            mNewsFeedAdapter = new NewsFeedAdapter(mActivity, mNewsfeeds, false);
            mListView.setAdapter(mNewsFeedAdapter);
            mListView.setOnScrollListener(this);

            offset = 0;
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Cancels the pending request and resets every paging flag, including isError,
                    // so a feed that ended or failed can load again from offset 0. The null check
                    // covers the list having been cleared by onDestroyView.
                    AppController.getInstance().cancelPendingRequests(NewsFeedFragment.class.getName());
                    isLoading = false;
                    offset = 0;
                    isMoreDataAvailable = true;
                    isError = false;
                    tv_error.setVisibility(View.GONE);
                    if (mNewsfeeds != null) {
                        mNewsfeeds.clear();
                        mNewsFeedAdapter.notifyDataSetChanged();
                    }
                    requestData();
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            requestData();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // If Constants.context holds some other activity type, the cast throws and the catch
            // prints it.
            HomeActivity home = (HomeActivity) Constants.context;
            if (home != null) {
                home.setSelectMainTab(R.id.tv_main_feed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            return;
        }
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // offset is not changed here; the previous response already stored the server's next
            // offset. An empty list or a set error blocks paging.
            if (!isLoading && isMoreDataAvailable && mNewsfeeds != null
                    && mNewsfeeds.size() > 0 && !isError) {
                requestData();
            }
        }
    }

    private void requestData() {
        // getParams is read when Volley sends the request, so it uses the offset in effect at that
        // moment.
        GarrorioStringRequest requestObject = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("newsFeed"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // isError is cleared before dataReceived runs, because dataReceived may set it
                // again for "No news found" or a parse failure.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    isError = false;
                    dataReceived(response);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                return Utils.checkParams(params);
            }
        };

        // When a request is already pending, the request built above is discarded.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(requestObject, NewsFeedFragment.class.getName());
        }

    }

    /**
     * Matches "No news found" anywhere in the raw body before any JSON parsing. With an empty
     * adapter the in-layout tv_error view is shown; otherwise a popup shows the server's "error"
     * string. Both cases stop paging.
     */
    public void dataReceived(String response) {
        try {
            if (response.contains("No news found") && mNewsFeedAdapter.getCount() == 0) {
                isError = true;
                isMoreDataAvailable = false;
                tv_error.setVisibility(View.VISIBLE);
                return;
            }
            if (response.contains("No news found")) {
                isError = true;
                isMoreDataAvailable = false;
                AppPopups.getInstance().showMessage(mActivity, NetworkUtils.getInstance().getRequestString(response, "error"), Toast.LENGTH_LONG);
            } else {
                Gson gson = new Gson();
                JSONObject jsonObj = new JSONObject(response);
                JSONArray newsFeed = jsonObj.getJSONArray("newsfeed");

                // An empty "newsfeed" array ends paging and returns without notifying the adapter
                // or changing offset.
                if (newsFeed.length() == 0) {
                    isMoreDataAvailable = false;
                    return;
                }
                for (int i = 0; i < newsFeed.length(); i++) {
                    NewsFeed newsF = gson.fromJson(newsFeed.get(i).toString(), NewsFeed.class);
                    mNewsFeedAdapter.addContent(newsF);
                }

                mNewsFeedAdapter.notifyDataSetChanged();

                // This is read after the items have been added, so a response without "offset"
                // still shows its items, then sets isError and shows the popup in the catch.
                offset = jsonObj.getInt("offset");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onPause() {
        // Unlike the other lists there is no reloadOnResume flag: a cancelled later page is not
        // re-sent here, but because isLoading is cleared and isError is left unset, the next
        // scroll requests it again.
        AppController.getInstance().cancelPendingRequests(NewsFeedFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a view whose list is still empty, with nothing pending, no error and paging not
        // ended, requests its first page again.
        if (!isLoading && mNewsfeeds != null && mNewsfeeds.isEmpty() && isMoreDataAvailable && !isError) {
            requestData();
        }
    }


    @Override
    public void onDestroyView() {
        try {

            // Clears the static list and adapter and puts limit, offset and the flags back to
            // their defaults, so the next view starts at the first page; the null checks in
            // onScroll, onResume and onRefresh then skip the cleared list.
            mNewsfeeds = null;
            isLoading = false;
            isError = false;
            limit = 10;
            offset = 0;
            mNewsFeedAdapter = null;
            isMoreDataAvailable = true;
            mListView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
