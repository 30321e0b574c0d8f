/*
 * Shows a paged list of songs in one ordering, fetched by POST from the "getContent" endpoint, and
 * loads further pages as the user scrolls near the end of the list. The list data lives in the
 * ContentUtils singleton and its shared adapter: the fragment empties it when the view is built,
 * and dataReceived appends the parsed Content items to it. requestData queues nothing while
 * isLoading is set, so at most one page request is pending. onScroll moves offset forward by limit
 * before each further page, and swipe-to-refresh resets offset and the list. Requests are tagged
 * with the class name so onPause and onRefresh can cancel them, and reloadOnResume re-sends a
 * request that a pause interrupted.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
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

public class MusicListViewFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Bundle keys: ARG_PARAM1 carries the ordering string and ARG_PARAM2 carries the haveAb int.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Sent as the "order" parameter, and also picks which music tab onViewCreated highlights.
     */
    String mContentType;
    /**
     * Zero-based start of the page to fetch; it moves by limit per page, e.g. 0, 10, 20.
     */
    int offset = 0;
    int limit = 10;
    /**
     * True from queuing a request until its response or error arrives, or until onPause or
     * onRefresh clears it.
     */
    boolean isLoading = false;
    /**
     * Set by a failed or not-ok response and blocks scroll paging; only a later ok response clears
     * it, because onRefresh leaves it as it is.
     */
    boolean isError = false;
    /**
     * Cleared when a page comes back with an empty collection; onRefresh sets it again.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Set when onPause cancels a pending request, so that onResume sends it again.
     */
    boolean reloadOnResume = false;
    /**
     * Read from ARG_PARAM2 in onCreate and set back to 0 in onPause.
     */
    int haveAb = 0;

    public MusicListViewFragment() {
    }

    /**
     * Stores the ordering and have_ab in the arguments Bundle, which onCreate reads back into
     * mContentType and haveAb.
     */
    public static MusicListViewFragment newInstance(String type, int have_ab) {
        MusicListViewFragment fragment = new MusicListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        args.putInt(ARG_PARAM2, have_ab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments mContentType stays null; the switch in onViewCreated then throws, and
        // its catch prints the exception.
        if (getArguments() != null) {
            mContentType = getArguments().getString(ARG_PARAM1);
            haveAb = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        // Any failure during setup is printed, and the view is still returned, either partly set
        // up or null.
        try {
            rootView = inflater.inflate(R.layout.fragment_music_container, container, false);
            LinearLayout actionbar = (LinearLayout) rootView.findViewById(R.id.actionbar);
            ListView lv = (ListView) rootView.findViewById(R.id.lv);
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            // The ListView shows the adapter owned by ContentUtils, so whatever the singleton
            // holds is what appears.
            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Cancels the pending page first so that its late response cannot append to
                    // the cleared list. It also clears isLoading, because otherwise requestData
                    // would refuse to queue the new request.
                    AppController.getInstance().cancelPendingRequests(MusicListViewFragment.class.getName());
                    isLoading = false;
                    isMoreDataAvailable = true;
                    offset = 0;
                    ContentUtils.getInstance().getContentListData().clear();
                    ContentUtils.getInstance().notifyContent();
                    requestData();
                    // The swipe spinner stops at once; the progress bars shown by requestData show
                    // the new request's progress instead.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            actionbar.setVisibility(View.VISIBLE);
            setUpActionBar(rootView, "Music");
            Utils.publishGoogleAnalyticsEvent("section", "open", "Music");

            // Empties the shared list so the first page is appended to an empty list.
            ContentUtils.getInstance().clearContent();

            lv.setOnScrollListener(this);

            offset = 0;
            requestData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // If Constants.context holds some other activity type, the cast throws and the catch
            // below prints it.
            HomeActivity home = (HomeActivity) Constants.context;
            if (home != null) {
                // "recent" highlights the new-arrivals tab, "suggested" highlights the suggested
                // tab, and any other value highlights top hits.
                switch (mContentType) {
                    case "recent":
                        home.setSelectMusicTab(R.id.tv_music_new_arrivals);
                        break;
                    case "suggested":
                        home.setSelectMusicTab(R.id.tv_music_suggested);
                        break;
                    default:
                        home.setSelectMusicTab(R.id.tv_music_top_hits);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestData() {
        // A new request object is built on every call; getParams is read when Volley builds the
        // body, so it uses the offset in effect when the request is sent.
        GarrorioStringRequest requestObject = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getContent"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An ok response is parsed; a not-ok one only sets isError, which stops scroll
                // paging. In both cases isLoading is cleared and both progress bars are hidden.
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
                isError = true;
                isLoading = false;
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
                // The content type is always "songs"; only the "order" value changes between
                // instances.
                params.put("contentTpe", "songs");
                params.put("limit", limit + "");
                params.put("offset", offset + "");
                params.put("order", mContentType);

                return Utils.checkParams(params);
            }
        };

        // When a request is already pending, the request built above is discarded and nothing is
        // sent.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The tag is the class name, which onPause and onRefresh use to cancel this request.
            AppController.getInstance().addToRequestQueue(requestObject, MusicListViewFragment.class.getName());
        }

    }

    /**
     * Parses the body and appends each item of "collection" to ContentUtils as a Content object
     * typed "song", then notifies the adapter. A body that is not JSON sets isError and shows a
     * message; a missing "collection" array is printed and nothing is added.
     */
    public void dataReceived(String response) {
        Gson gson = new Gson();
        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(response);
        } catch (Exception e) {
            isError = true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        try {
            JSONArray sugessions = responseObj.getJSONArray("collection");
            // The raw array goes to PlayerUtils before parsing, even when it is empty.
            PlayerUtils.getInstance().prepareSuggestions(sugessions);
            Content cnt;
            // An empty page ends paging. For example, with 23 songs the pages at offsets 0, 10 and
            // 20 return 10, 10 and 3 items; a further scroll asks for offset 30, gets an empty
            // page, and no more requests follow.
            if (sugessions.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < sugessions.length(); i++) {
                cnt = gson.fromJson(sugessions.getJSONObject(i).toString(), Content.class);
                // The type is always overwritten with "song", whatever the JSON says.
                cnt.setType("song");

                ContentUtils.getInstance().addContent(cnt);
            }
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Nothing arrives after the cancel, so a pending load has its flag cleared and its bars
        // hidden here. It is marked for onResume, which re-sends it with the same offset.
        AppController.getInstance().cancelPendingRequests(MusicListViewFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
        haveAb = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            requestData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Before the list is laid out no rows are visible, so there is nothing to check.
        if (visibleItemCount == 0) {
            return;
        }
        // A further page is requested only when Utils.loadMoreContent reports that the end is
        // near, no request is pending, the last page was not empty, the first page has already
        // filled the list, and no error is set.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            if (!isLoading && isMoreDataAvailable
                    && (ContentUtils.getInstance().getContentSize() > 0) && !isError) {
                // The offset moves forward before the request, e.g. from 0 to 10 after the first
                // page, even if the previous page held fewer than limit items.
                offset += limit;
                requestData();
            }
        }

    }
}
