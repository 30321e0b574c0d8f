/*
 * Shows a paged, numbered list of top-chart items for one period type, which newInstance stores in
 * the arguments bundle and onCreate reads back. onCreateView clears the content held by
 * ContentUtils.getInstance(), binds the list to its adapter and posts the first page request.
 * onScroll asks for each further page by moving offset forward by limit, and pull-to-refresh
 * resets paging and reloads from offset zero. The isLoading, isError and isMoreDataAvailable
 * flags, set by the response callbacks and dataReceived, decide whether another page may be
 * requested, while onPause and onResume cancel and later repeat a page that was interrupted.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopChartsListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Bundle key under which newInstance stores the period type that onCreate reads back into
     * mContentType.
     */
    private static final String ARG_PARAM1 = "param1";
    SwipeRefreshLayout mSwipeRefreshLayout;
    String mContentType;
    /**
     * Page size sent to the server and also the step by which onScroll advances offset, so offset
     * runs 0, 10, 20 and so on.
     */
    int limit = 10;
    int offset = 0;
    /**
     * Running rank of non-ad items across every page loaded since the last reset; dataReceived
     * prefixes titles with it, so a second page continues counting where the first stopped.
     */
    int number = 0;
    /**
     * isLoading drops overlapping requests, isError stops scroll paging after a failed or
     * unparseable response until a later response passes isResponseOk, and isMoreDataAvailable
     * turns false once a page comes back empty.
     */
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    /**
     * Set when onPause cancels an in-flight request, so onResume asks again for the same page.
     */
    private boolean reloadOnResume = false;

    public TopChartsListingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TopChartsListingFragment.
     */
    public static TopChartsListingFragment newInstance(String contentType) {
        TopChartsListingFragment fragment = new TopChartsListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mContentType stays null, and the switch in onViewCreated then throws a
        // NullPointerException that its catch swallows.
        if (getArguments() != null) {
            mContentType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            Utils.publishGoogleAnalyticsEvent("section", "open", "Top Charts");

            view = inflater.inflate(R.layout.fragment_topchar_listing, container, false);
            // Clearing before the adapter is attached keeps items left by any earlier screen that
            // used the same ContentUtils instance out of this chart.
            ContentUtils.getInstance().clearContent();
            ListView lv = (ListView) view.findViewById(R.id.lv);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh resets paging and numbering, cancels whatever is in flight and
                    // clears isLoading so the requestData call below is not dropped.
                    offset = 0;
                    number = 0;
                    isMoreDataAvailable = true;
                    AppController.getInstance().cancelPendingRequests(TopChartsListingFragment.class.getName());
                    isLoading = false;
                    ContentUtils.getInstance().getContentListData().clear();
                    ContentUtils.getInstance().notifyContent();
                    requestData();
                    // The swipe spinner stops at once; the progress bars shown by requestData
                    // cover the new load.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

            lv.setOnScrollListener(this);
            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            // The fragment instance can outlive its view, so paging state is reset before the
            // first request of a rebuilt view.
            number = 0;
            offset = 0;
            limit = 10;
            setUpActionBar(view, "Top Charts");
            requestData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // A context of any other type throws ClassCastException, which the catch swallows,
            // leaving the tab highlight unchanged.
            HomeActivity homeActivity = (HomeActivity) Constants.context;
            if (homeActivity != null) {
                // Maps the period type to the tab to highlight; an unknown value such as "daily"
                // falls to the default and highlights the weekly tab.
                switch (mContentType) {
                    case "alltime":
                        homeActivity.setSelectTopChartsTab(R.id.tv_top_hits_all);
                        break;
                    case "weekly":
                        homeActivity.setSelectTopChartsTab(R.id.tv_top_hits_weekly);
                        break;
                    case "monthly":
                        homeActivity.setSelectTopChartsTab(R.id.tv_top_hits_monthly);
                        break;
                    default:
                        homeActivity.setSelectTopChartsTab(R.id.tv_top_hits_weekly);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        // Volley calls getParams when the request is sent, so limit and offset are read at send
        // time rather than when this object is built.
        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("topCharts"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that fails isResponseOk is not parsed and sets isError, which blocks
                // further scroll paging.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    isError = false;
                    dataReceived(response);
                } else {
                    isError = true;
                }
                // Both outcomes clear isLoading and hide the two progress bars that requestData
                // showed.
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is treated like a bad response: paging stops and the
                // error is passed to Utils.processRequestError.
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                // A null user makes this line throw, since the token is read directly from
                // getUser().
                String token = AppController.getInstance().getUser().getToken();
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("type", mContentType);
                // Numbers are sent as strings, e.g. limit "10" and offset "20" for the third page.
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                return Utils.checkParams(params);
            }
        };
        // A call made while a request is in flight is dropped; pull-to-refresh cancels the in-flight request first.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(stringRequest, TopChartsListingFragment.class.getName());
        }
    }

    /**
     * Parses one page: the collection array goes to PlayerUtils.prepareSuggestions, each element
     * is mapped to Content by Gson, numbered unless it is an ad and appended to the list, then a
     * single notifyContent refreshes the adapter.
     */
    public void dataReceived(String response) {
        Gson gson = new Gson();
        JSONObject jResponse;
        try {
            jResponse = new JSONObject(response);
        } catch (Exception e) {
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;

        }

        try {
            JSONArray jsonArray = jResponse.getJSONArray("collection");
            PlayerUtils.getInstance().prepareSuggestions(jsonArray);
            // Only a fully empty page ends paging; a short page, such as 4 items with limit 10,
            // still lets onScroll ask for the next offset, which then returns empty.
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Content content = gson.fromJson(jsonArray.getJSONObject(i).toString(), Content.class);
                // Ads are added unnumbered and do not advance number, e.g. item, ad, item gives
                // titles "1. …", the ad, "2. …".
                if (content.isAd() == 0) {
                    number++;
                    content.setTitle(number + ". " + content.getTitle());
                }
                ContentUtils.getInstance().addContent(content);
            }
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            ContentUtils.getInstance().notifyContent();
        }
    }


    @Override
    public void onPause() {
        // Volley does not deliver responses to cancelled requests, so isLoading would stay true
        // unless it is cleared here.
        AppController.getInstance().cancelPendingRequests(TopChartsListingFragment.class.getName());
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
        // A page cancelled at pause is requested again at the same offset.
        if (reloadOnResume) {
            reloadOnResume = false;
            requestData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty visible range, as seen before the list is laid out, is ignored.
        if (visibleItemCount == 0) {
            return;
        }
        // A new page is requested only when Utils.loadMoreContent accepts the scroll position,
        // nothing is loading, the last page was not empty, the list has items and the last
        // response did not fail.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) &&
                !isLoading && isMoreDataAvailable &&
                ContentUtils.getInstance().getContentSize() > 0 && !isError) {
            // E.g. offset 10 becomes 20 with limit 10, asking for items 21 to 30.
            offset = offset + limit;
            requestData();
        }
    }

    @Override
    public void onDestroyView() {
        // Paging state lives in the fragment instance, which can outlive its view on the back
        // stack, so it is reset before the view goes away.
        offset = 0;
        limit = 10;
        number = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
}
