/*
 * Shows a paged list of items from the "trendingOrDiscover" POST endpoint, plus a featured
 * playlist strip loaded from the "radioPlaylists" endpoint. Rows go into a content list and
 * adapter held by ContentUtils. Each page asks for limit items at offset. Scrolling near the end
 * advances offset and calls requestData, which runs only while isLoading, isError and
 * isMoreDataAvailable allow it. Both requests are tagged with the class name, so swipe-to-refresh
 * and onPause can cancel them together. onPause records an interrupted page in reloadOnResume, and
 * onResume either starts a fresh load or asks for that page again.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.garrorio.android.adapters.FeaturedPlaylistAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Key under which newInstance stores the type argument; onCreate reads it back and getParams
     * sends it as the "type" parameter.
     */
    private static final String ARG_TYPE = "type";
    /**
     * Paging window: each request asks for limit items starting at offset, and offset grows by
     * limit per page, so with limit 10 the pages start at 0, 10, 20.
     */
    int limit = 10, offset = 0;
    /**
     * isLoading stops a second page request while one is queued. isError stops scroll paging after
     * a failed page until a refresh or reset. isMoreDataAvailable turns false once a page comes
     * back empty.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    /**
     * Set in onPause when a page request was cancelled while in flight, so that onResume asks for
     * it again; onResume always clears it.
     */
    private boolean reloadOnResume = false;
    private String type;
    private ListView mListView;
    RelativeLayout featuredPlaylistLo;
    private WrapperList lvPlayLists;
    ArrayList<RadioPlaylist> radioPlaylists;
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * type stays null if the fragment is created without these arguments, and a null type is then
     * passed to getParams.
     */
    public static MainListingFragment newInstance(String param1) {
        MainListingFragment fragment = new MainListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_main_listing, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Trending");
            radioPlaylists = new ArrayList<>();
            mListView = (ListView) view.findViewById(R.id.lv);
            lvPlayLists = (WrapperList) view.findViewById(R.id.lvPlayLists);
            featuredPlaylistLo = (RelativeLayout) view.findViewById(R.id.featuredPlaylistLo);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Order matters: paging state is reset, queued requests are cancelled
                            // and isLoading is cleared, so the requestData guard lets page 0
                            // through even though the cancelled request will never clear the flag.
                            offset = 0;
                            isMoreDataAvailable = true;
                            AppController.getInstance().cancelPendingRequests(MainListingFragment.class.getName());
                            isLoading = false;
                            // The shared list is emptied and the adapter notified before the
                            // reload, so old rows disappear at once instead of mixing with the new
                            // page.
                            if (ContentUtils.getInstance().getContentListData() != null) {
                                ContentUtils.getInstance().getContentListData().clear();
                                ContentUtils.getInstance().notifyContent();
                            }
                            requestData();
                            // The swipe spinner stops right away; the activity's progress bars
                            // shown by requestData cover the wait.
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );
            // The playlist strip stays hidden until a playlist response passes isResponseOk.
            featuredPlaylistLo.setVisibility(View.GONE);
            mCurrentFragmentTag = "TRENDING";
            // Shared content is emptied each time the view is built, so the size check in onResume
            // can then start a fresh load.
            ContentUtils.getInstance().clearContent();
            mListView.setOnScrollListener(this);
            // The list shows the adapter owned by ContentUtils, so its rows are exactly what
            // dataReceived appends to the shared content.
            mListView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            offset = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Constants.context is cast to HomeActivity; if it holds another type, the
            // ClassCastException is caught and only logged.
            HomeActivity upperBarBaseActivity = (HomeActivity) Constants.context;
            if (upperBarBaseActivity != null) {
                upperBarBaseActivity.setSelectMainTab(R.id.tv_main_trending);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * These callbacks set the same isLoading flag that controls paging. Any response
     * clears isLoading.
     */
    private void requestPlaylistData() {
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("radioPlaylists"), new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // A failed response hides the strip but leaves radioPlaylists and the strip's
                // adapter as they were.
                if (NetworkUtils.getInstance().isResponseOk(string)) {
                    featuredPlaylistLo.setVisibility(View.VISIBLE);
                    radioResponse(string);
                } else {
                    featuredPlaylistLo.setVisibility(View.GONE);
                }
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The token comes from the current user, and the map goes through
                // Utils.checkParams before it is sent.
                params.put("token", AppController.getInstance().getUser().getToken());
                return Utils.checkParams(params);
            }
        };

        // Unlike requestData, this enqueue is not guarded by isLoading and does not set it.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // The class-name tag lets onPause and refresh cancel this request along with page
        // requests.
        AppController.getInstance().addToRequestQueue(request, MainListingFragment.class.getName());
    }

    public void radioResponse(String response) {
        JSONObject mainObject;
        try {
            // An unparseable body shows a generic message and leaves the existing playlists in
            // place.
            mainObject = new JSONObject(response);
        } catch (Exception e) {
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        RadioPlaylist radioPlaylist;
        try {
            // If "playlists" is missing, the catch below skips clear(), and the old entries are
            // shown again. If an entry fails midway, the ones already parsed stay.
            JSONArray jsonArray = mainObject.getJSONArray("playlists");
            radioPlaylists.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                radioPlaylist = new Gson().fromJson(json.toString(), RadioPlaylist.class);
                radioPlaylists.add(radioPlaylist);
            }
        } catch (Exception e) {
        }

        // Entries replace the previous contents of radioPlaylists. A new adapter over the whole list is set on
        // every response.
        FeaturedPlaylistAdapter adapter = new FeaturedPlaylistAdapter(mActivity, radioPlaylists);
        lvPlayLists.setAdapter(mActivity, adapter);

    }

    private void requestData() {
        // getParams reads limit, offset and type when the request body is built, not when this
        // object is created.
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("trendingOrDiscover"), new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                // An OK response clears isError, so scroll paging can continue. Anything else sets
                // it and halts paging until a refresh or reset.
                if (NetworkUtils.getInstance().isResponseOk(string)) {
                    isError = false;
                    dataReceived(string);
                } else {
                    isError = true;
                }
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isError = true;
                isLoading = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                params.put("type", type);
                return Utils.checkParams(params);
            }
        };
        // If a page is already loading, the request built above is dropped without being queued.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(request, MainListingFragment.class.getName());
        }
    }

    public void dataReceived(String response) {
        JSONObject mainObject;
        Gson gson = new Gson();
        try {
            // A parse failure sets isError, so onScroll stops asking for more pages.
            mainObject = new JSONObject(response);
        } catch (Exception e) {
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        try {
            Content content;
            // A missing "collection" array lands in the catch; no rows are added and the paging
            // flags stay as the caller left them.
            JSONArray jsonArray = mainObject.getJSONArray("collection");
            // The raw page array goes to PlayerUtils before any item is converted.
            PlayerUtils.getInstance().prepareSuggestions(jsonArray);
            // An empty page marks the end of the data; onScroll checks this flag and stops paging.
            if (jsonArray.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                content = gson.fromJson(json.toString(), Content.class);
                // Every item is marked "song", whatever type the server sent.
                content.setType("song");
                ContentUtils.getInstance().addContent(content);
            }
            // The adapter is notified once per page, after all rows are appended.
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        // A cancelled request never reaches its callbacks, so isLoading would stay true and block
        // all later requests. It is cleared here, and the page is flagged for onResume.
        AppController.getInstance().cancelPendingRequests(MainListingFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts over when the shared list is empty and the current tag is DISCOVER, TRENDING or
        // NONE. For example, after onCreateView cleared the content, the size is 0, offset goes
        // back to 0, and both playlists and page 0 are requested.
        if (ContentUtils.getInstance().getContentSize() == 0 && (Utils.getCurrentFragmentTag().equalsIgnoreCase("DISCOVER") || Utils.getCurrentFragmentTag().equalsIgnoreCase("TRENDING") || Utils.getCurrentFragmentTag().equalsIgnoreCase("NONE"))) {
            resetDataVariables();
            requestPlaylistData();
            requestData();
        } else if (reloadOnResume) {
            // The page cancelled in onPause is asked for again, at the same offset.
            requestData();
        }
        reloadOnResume = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With nothing visible, such as before the first layout, no paging is attempted.
        if (visibleItemCount == 0) {
            return;
        } else if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && ContentUtils.getInstance().getContentSize() > 0 && !isError) {
            // offset moves before the request, so getParams sends the new value; for example, 0
            // becomes 10 for the second page.
            offset += limit;
            requestData();
        }
    }

    /**
     * Restores the starting paging state used when onResume begins a fresh load.
     */
    void resetDataVariables() {
        isLoading = false;
        isError = false;
        limit = 10;
        offset = 0;
        isMoreDataAvailable = true;
        mListView = null;
    }

}
