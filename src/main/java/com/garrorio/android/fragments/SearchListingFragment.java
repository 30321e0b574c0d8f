/*
 * Shows one page of search results of a single type (songs, videos, artists, members and so on) in
 * a list and loads more pages as the user scrolls. Results either arrive ready-made as a JSON
 * array in the arguments or are fetched by a POST search request whose listener passes the body to
 * processResponse. Media results are added to the shared ContentUtils store and shown through its
 * adapter, while user results go into a local list with their own adapter. The offset, limit and
 * the loading, error, more-data and searched flags decide when onScroll may ask for the next page,
 * and onPause and onResume cancel and re-issue a page that was still loading.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.AlbumsAdapter;
import com.garrorio.android.adapters.AllPlaylistsAdapter;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link SearchListingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Leaves the third argument null, so onCreateView fetches the first page over the network
     * instead of parsing preloaded JSON.
     */
    public static SearchListingFragment newInstance(String param1, String param2) {
        SearchListingFragment fragment = new SearchListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * param3 is a JSON array of already fetched results; when it is non-empty it is shown first
     * and no request is sent for that page.
     */
    public static SearchListingFragment newInstance(String param1, String param2, String param3) {
        SearchListingFragment fragment = new SearchListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    String mSearchText = null;
    String mSearchType = null;
    /**
     * Paging window sent with each request; onScroll advances offset by limit before every further
     * page.
     */
    int offset = 0;
    int limit = 10;
    /**
     * Guards requestData so only one page is queued at a time; the response, error and onPause
     * paths all clear it.
     */
    boolean isLoading = false;
    boolean isError = false;
    /**
     * Set to false when a response holds an empty collection, which stops any further paging from
     * onScroll.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Only true between onCreateView and onDestroyView, so scroll events outside that span never
     * start a request.
     */
    boolean isSearched = false;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private ListView mListView;
    TextView tv_searchOption, tv_error;
    ArrayList<RadioPlaylist> playlists = new ArrayList<RadioPlaylist>();
    AllPlaylistsAdapter playlistsAdapter;
    ArrayList<User> usersData;
    UsersAdapter usersAdapter;
    AlbumsAdapter albumAdapter = null;
    ArrayList<Content> albums = new ArrayList<Content>();
String mJsonData = null;
    boolean reloadOnResume = false;


    /* --------------------- Lifecycle Methods ------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchText = getArguments().getString(ARG_PARAM1);
            mSearchType = getArguments().getString(ARG_PARAM2);
            mJsonData = getArguments().getString(ARG_PARAM3);
            // Publishes the current type through a static field of SearchMainFragment.
            SearchMainFragment.type = mSearchType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_search_listing, container, false);
            // track with google analytics
            Utils.publishGoogleAnalyticsEvent("section", "open", "Search");

            // The shared content store is emptied first so media results from an earlier search do
            // not reappear under this list.
            ContentUtils.getInstance().clearContent();

            mListView = (ListView) rootView.findViewById(R.id.lv);
            mListView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            mListView.setOnScrollListener(this);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            tv_error.setVisibility(View.GONE);

            // The title is chosen by a case-insensitive match on the type, and any type not listed
            // gets "Search".
            if (mSearchType.equalsIgnoreCase("songs")) {
                setUpActionBar(rootView, "Songs");
            } else if (mSearchType.equalsIgnoreCase("videos")) {
                setUpActionBar(rootView, "Videos");
            } else if (mSearchType.equalsIgnoreCase("artists")) {
                setUpActionBar(rootView, "Artists");
            } else if (mSearchType.equalsIgnoreCase("members")) {
                setUpActionBar(rootView, "Members");
            }else{
                setUpActionBar(rootView, "Search");
            }


            isSearched = true;

            // Preloaded JSON is parsed at once; otherwise the first page is requested with offset
            // 0.
            if(!TextUtils.isEmpty(mJsonData)){
                processResponse(mJsonData);
            }else {
                requestData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        // Restores the paging state to its starting values and drops the adapters and lists, so a
        // recreated view starts from the first page.
        limit = 10;
        offset = 0;
        isError = false;
        albumAdapter = null;
        usersAdapter = null;
        playlistsAdapter = null;
        albums = null;
        usersData = null;
        playlists = null;
        isLoading = false;
        isMoreDataAvailable = true;
        isSearched = false;
        mCurrentFragmentTag = "NONE";
        super.onDestroyView();
    }

    /* ------------------------- Helper Methods -------------------------------- */

    /**
     * creates the new volley request, adds it to the queue
     */
    private void requestData() {


        // A new request object is built on every call, but it is queued only when no other page is
        // loading.
        GarrorioStringRequest volleyRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("search"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String jsonResponse) {

                        // verify response
                        if (NetworkUtils.getInstance().isResponseOk(jsonResponse)) {
                            // isError is cleared only after a well-formed response, and once it is
                            // set no further page is loaded by scrolling.
                            processResponse(jsonResponse);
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
                // hide progress bar
                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();

                // process request error
                Utils.processRequestError(error);
            }
        }) {
            // Volley reads these parameters when it builds the request body, so they carry the
            // offset and limit current at that moment.
            @Override
            protected Map<String, String> getParams() {
                // get parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", mSearchType);
                params.put("search", mSearchText);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // add request to queue
            AppController.getInstance().addToRequestQueue(volleyRequest, SearchListingFragment.class.getName());
        }
    }

    /**
     * parses the json response
     */
    private void processResponse(final String jsonResponse) {
        Gson gson = new Gson();

        try {
            String type = null;
            JSONArray collectionArray = null;

            // While preloaded JSON is pending, the jsonResponse argument is ignored and the type
            // comes from the arguments rather than the response.
            if(!TextUtils.isEmpty(mJsonData)){
                // use the data passed in as argument

                type = mSearchType;
                collectionArray = new JSONArray(mJsonData);
                // Moves offset so that the next scroll step lands just after the preloaded items:
                // offset 0, limit 10 and 25 items give 15, and onScroll then adds 10 to ask from
                // item 25.
                offset = offset+collectionArray.length()-limit ;
                // Cleared so that every later call parses a network response instead of reusing
                // the preloaded array.
                mJsonData = null;

            }else{
                // A network response is expected to be an object with a "type" string and a
                // "collection" array; any parse failure ends in the catch below.
                JSONObject jsonObject = new JSONObject(jsonResponse);
                type = jsonObject.getString("type");
                collectionArray = jsonObject.getJSONArray("collection");
            }


            //Make sure data is available
            if(collectionArray.length() == 0){
                // An empty page counts as the end of the results.
                isMoreDataAvailable = false;

                //Show error if no data is available
                if(mListView.getAdapter()==null || mListView.getAdapter().getCount()<1)
                    tv_error.setVisibility(View.VISIBLE);

                // The error text is left visible only when the list already shows nothing.
                return;
            }

            // Media types go into the shared content store; user types go into usersData.
            switch (type) {
                case "songs":
                case "videos":
                case "ringtones":
                    for (int i=0; i<collectionArray.length(); i++) {
                        Content content = gson.fromJson(collectionArray.get(i).toString(), Content.class);
                        ContentUtils.getInstance().addContent(content);
                    }
                    ContentUtils.getInstance().notifyContent();
                    break;

                case "members":
                case "artists":
                    if(usersData == null)
                        usersData = new ArrayList<User>();

                    for (int i=0; i<collectionArray.length(); i++) {
                        User user = gson.fromJson(collectionArray.get(i).toString(), User.class);
                        usersData.add(user);
                    }

                    if(usersAdapter == null){
                        // The first page of users replaces the shared content adapter on the list;
                        // later pages only append to usersData and refresh.
                        usersAdapter = new UsersAdapter(mActivity, usersData);
                        mListView.setAdapter(usersAdapter);
                    }else{

                        usersAdapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    // Any other type adds nothing and leaves the error view unchanged.
                    return;
            }

            //Show error if no data is available
            if(mListView.getAdapter()!=null && mListView.getAdapter().getCount()>=1)
                tv_error.setVisibility(View.GONE);
            else
                tv_error.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            // catch exception
            e.printStackTrace();
        }
    }

    /* ----------------- Lifecycle Methods ------------------ */

    @Override
    public void onPause() {
        // remove callbacks for the volley request
        AppController.getInstance().cancelPendingRequests(SearchListingFragment.class.getName());
        // Cancelled requests never reach their listeners, so isLoading is cleared here, otherwise
        // every later requestData call would be skipped; the page is remembered for onResume
        // instead.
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
        // re-issue the request that was cancelled while paused
        if (reloadOnResume) {
            reloadOnResume = false;
            // Requests again with the same offset, so the page that was cancelled is fetched once
            // more.
            requestData();
        }
    }

    /* ----------------- List View -------------------------- */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // dummy method
    }

    /**
     * Utils.loadMoreContent decides from the scroll position whether the end is near; the flags
     * then block paging while loading, after an error, after an empty page or outside the view's
     * lifetime.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // return if no items are in list
        if (visibleItemCount == 0) return;

        // check if more data need to be loaded
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)
                && !isLoading && isMoreDataAvailable && !isError && isSearched) {
            // increment offset
            offset += limit;
            // request new data
            requestData();
        }
    }
}
