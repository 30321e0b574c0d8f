/*
 * Shows a paged list of videos in the order passed to newInstance, filling the shared ContentUtils
 * list and adapter. onCreateView clears the content, attaches the adapter and posts the first
 * request to the getContent URL. onScroll advances offset by limit for each further page, and
 * pull-to-refresh restarts at offset zero. dataReceived marks every parsed item as a video before
 * appending it. The loading and error flags gate new requests, and onPause and onResume cancel and
 * later repeat an interrupted page.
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
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link VideosListViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideosListViewFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Bundle key under which newInstance stores the order value that onCreate reads back into
     * mContentType.
     */
    private static final String ARG_PARAM1 = "param1";
    SwipeRefreshLayout mSwipeRefreshLayout;
    String mContentType;
    /**
     * Advanced by limit on each scroll load, e.g. 0, 10, 20, and reset to 0 in onCreateView and on
     * refresh.
     */
    int offset = 0;
    int limit = 10;
    /**
     * isLoading drops overlapping requests, isError stops scroll paging after a failed response
     * until a later one passes isResponseOk, and isMoreDataAvailable turns false on an empty page.
     */
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    /**
     * Set when onPause cancels an in-flight request, so onResume asks again for the same page.
     */
    private boolean reloadOnResume = false;

    public VideosListViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VideosListViewFragment.
     */
    public static VideosListViewFragment newInstance(String contentType) {
        VideosListViewFragment fragment = new VideosListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, contentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            Utils.publishGoogleAnalyticsEvent("section", "open", "Videos");
            view = inflater.inflate(R.layout.fragment_video_container, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            // Clearing before the adapter is attached keeps items from any earlier screen that
            // used the same ContentUtils instance out of this list.
            ContentUtils.getInstance().clearContent();
            ListView lv = (ListView) view.findViewById(R.id.lv);
            setUpActionBar(view, "Videos");
            lv.setOnScrollListener(this);
            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            // The fragment can outlive its view, so offset is reset before the first request of a
            // rebuilt view.
            offset = 0;
            requestData();
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh resets paging, cancels the in-flight request and clears isLoading so
                    // the requestData call below is not dropped.
                    offset = 0;
                    isMoreDataAvailable = true;
                    AppController.getInstance().cancelPendingRequests(VideosListViewFragment.class.getName());
                    isLoading = false;
                    ContentUtils.getInstance().getContentListData().clear();
                    ContentUtils.getInstance().notifyContent();
                    requestData();
                    // The swipe spinner stops at once; the progress bars shown by requestData
                    // cover the new load.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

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
                // The order value picks the tab to highlight; any other non-null value, such as
                // "popular", highlights the top-hits tab, while null makes the switch throw into
                // the catch.
                switch (mContentType) {
                    case "recent":
                        homeActivity.setSelectVideoTab(R.id.tv_video_new_arrivals);
                        break;
                    case "suggested":
                        homeActivity.setSelectVideoTab(R.id.tv_video_suggested);
                        break;
                    default:
                        homeActivity.setSelectVideoTab(R.id.tv_video_top_hits);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        GarrorioLogUtils.d("Garrorio", "In Request Data");
        // Volley calls getParams when the request is sent, so limit, offset and order are read at
        // send time.
        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getContent"), new Response.Listener<String>() {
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
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error stops paging like a bad response and is passed to
                // Utils.processRequestError.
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
                // The content type is fixed to videos, while the tab's value is sent as order.
                params.put("contentTpe", "videos");
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params.put("order", mContentType);
                return Utils.checkParams(params);
            }
        };
        // A call made while a request is in flight is dropped; pull-to-refresh cancels the old one first.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(stringRequest, VideosListViewFragment.class.getName());
        }
    }

    /**
     * Parses one page: each element of the collection array is mapped to Content by Gson, typed as
     * video and appended to the list, then a single notifyContent refreshes the adapter.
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
            // Only a fully empty page ends paging; a short page, such as 3 items with limit 10,
            // still lets onScroll ask for the next offset.
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Content content = gson.fromJson(jsonArray.getJSONObject(i).toString(), Content.class);
                // The type is overwritten with "video" whatever the server sent for that item.
                content.setType("video");
                ContentUtils.getInstance().addContent(content);
            }
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Volley does not deliver responses to cancelled requests, so isLoading would stay true
        // unless it is cleared here.
        AppController.getInstance().cancelPendingRequests(VideosListViewFragment.class.getName());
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
        // The page that was cancelled at pause is requested again with the same offset.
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
            // E.g. offset 20 becomes 30 with limit 10, asking for items 31 to 40.
            offset = offset + limit;
            requestData();
        }
    }


}
