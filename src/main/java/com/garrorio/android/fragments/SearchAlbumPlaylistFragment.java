/*
 * Shows album or playlist search results in a paged grid, starting either from a JSON array passed
 * in at creation or from a POST search request. onCreateView picks the path: preloaded data goes
 * straight to processResponse, and otherwise requestData queues a request whose listener feeds
 * processResponse. Each page is appended to the list for its type, and that list's adapter is
 * created once and then only notified. onScroll moves offset forward by limit and asks for the
 * next page while nothing is in flight, no error has occurred and the last page was not empty.
 * onPause cancels a pending request and onResume sends it again.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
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

//GridView for albums/playlists in search screen
public class SearchAlbumPlaylistFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    /**
     * Bundle keys: PARAM1 holds the search text, PARAM2 the type and PARAM3 an optional JSON array
     * holding the first page.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    String mSearchText = null;
    String mSearchType = null;
    /**
     * offset is the index of the first item of the next page sent to the server, and limit is the
     * page size; onDestroyView sets both back to 0 and 12.
     */
    int offset = 0, limit = 12;
    /**
     * isLoading stops a second request while one is queued; isError is set after a failed or
     * not-ok response and blocks further paging until onDestroyView clears it.
     */
    boolean isLoading = false, isError = false;
    /**
     * Cleared when a page comes back empty, which ends paging.
     */
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;
    /**
     * Set by onPause when it cancels a request in flight, so that onResume sends it again.
     */
    boolean reloadOnResume = false;

    //playlists
    ArrayList<RadioPlaylist> playlists = new ArrayList<RadioPlaylist>();
    AllPlaylistsAdapter playlistsAdapter;

    //albums
    AlbumsAdapter albumAdapter = null;
    ArrayList<Content> albums = new ArrayList<Content>();
    ArrayList<User> usersData;
    UsersAdapter usersAdapter;

    /**
     * First page as a JSON array string; processResponse sets it to null after one use, so every
     * later response is parsed as a full search object.
     */
    String mJsonData = null;
    private GridView mListView = null;

    TextView tv_error, tv_searchOption;

    /**
     * With PARAM3 null, onCreateView fetches the first page with requestData.
     */
    public static SearchAlbumPlaylistFragment newInstance(String searchText, String type) {
        SearchAlbumPlaylistFragment fragment = new SearchAlbumPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, searchText);
        args.putString(ARG_PARAM2, type);
        args.putString(ARG_PARAM3, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * jsonData must be a JSON array of items; onCreateView shows it without a network call.
     */
    public static SearchAlbumPlaylistFragment newInstance(String searchText, String type, String jsonData) {
        SearchAlbumPlaylistFragment fragment = new SearchAlbumPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, searchText);
        args.putString(ARG_PARAM2, type);
        args.putString(ARG_PARAM3, jsonData);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchAlbumPlaylistFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchText = getArguments().getString(ARG_PARAM1);
            mSearchType = getArguments().getString(ARG_PARAM2);
            mJsonData = getArguments().getString(ARG_PARAM3);
            // Copies the type into the static field of SearchMainFragment, where it is shared.
            SearchMainFragment.type = mSearchType;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = null;
        try {
            rootview = inflater.inflate(R.layout.fragment_search_grid_listing, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Search");

            ContentUtils.getInstance().clearContent();
            mListView = (GridView) rootview.findViewById(R.id.lv);
            mListView.setOnScrollListener(this);
            tv_error = (TextView) rootview.findViewById(R.id.tv_error);
            tv_error.setVisibility(View.GONE);
            // Any type other than "albums", in any letter case, gets the Playlists title.
            if (mSearchType.equalsIgnoreCase("albums"))
                setUpActionBar(rootview, "Albums");
            else
                setUpActionBar(rootview, "Playlists");
            isSearched = true;
            // Preloaded data takes priority over a request.
            if (!TextUtils.isEmpty(mJsonData)) {
                processResponse(mJsonData);
            } else {
                requestData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootview;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
    }


    @Override
    public void onDestroyView() {
        // Resets paging and drops the lists and adapters, so a recreated view starts again at
        // offset 0 and processResponse builds new lists and adapters.
        limit = 12;
        offset = 0;
        isError = false;
        albumAdapter = null;
        playlistsAdapter = null;
        albums = null;
        playlists = null;
        isLoading = false;
        isMoreDataAvailable = true;
        isSearched = false;
        mCurrentFragmentTag = "NONE";
        super.onDestroyView();
    }

    private void requestData() {
        // The request is built on every call but only queued when no other request is in flight.
        GarrorioStringRequest rqst = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("search"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // processResponse runs before isError is cleared; a not-ok response sets isError,
                // which makes onScroll stop asking for pages.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    processResponse(response);
                    isError = false;
                } else
                    isError = true;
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
            protected Map<String, String> getParams() {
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
            // Tagged with this class name so that onPause can cancel it.
            AppController.getInstance().addToRequestQueue(rqst, SearchAlbumPlaylistFragment.class.getName());
        }
    }

    private void processResponse(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject;
            JSONArray array = null;
            String type = null;
            // Preloaded branch: the data is a bare array and the type comes from the arguments.
            // With 12 items and limit 12, offset becomes 0 + 12 - 12 = 0, and the next onScroll
            // adds 12, so the first page requested starts at item 12, just after the preloaded
            // ones.
            if (!TextUtils.isEmpty(mJsonData)) {
                type = mSearchType;
                array = new JSONArray(mJsonData);
                offset += array.length();
                offset -= limit;
                // Cleared so that later calls take the server branch.
                mJsonData = null;
            } else {
                // A server response is an object whose "type" names the list and whose
                // "collection" holds the items.
                jsonObject = new JSONObject(response);
                type = jsonObject.getString("type");
                array = jsonObject.getJSONArray("collection");
            }
            // An empty page ends paging; the error text is shown only if the grid holds nothing,
            // so an empty later page leaves earlier results visible.
            if (array.length() == 0) {
                isMoreDataAvailable = false;
                if (mListView.getAdapter() == null || mListView.getAdapter().getCount() < 1) {
                    tv_error.setVisibility(View.VISIBLE);
                }
                return;
            }
            // The type string picks the list; an unknown type returns without touching the grid or
            // the error text.
            switch (type) {
                case "playlists":
                    // onDestroyView nulls the lists, so they are created again here.
                    if (playlists == null) {
                        playlists = new ArrayList<RadioPlaylist>();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        RadioPlaylist users = gson.fromJson(array.get(i).toString(), RadioPlaylist.class);
                        playlists.add(users);
                    }
                    // The adapter wraps this same list object; later pages append to it and only
                    // notify, so the list must not be replaced while the adapter exists.
                    if (playlistsAdapter == null) {
                        playlistsAdapter = new AllPlaylistsAdapter(mActivity, playlists);
                        mListView.setAdapter(playlistsAdapter);
                    } else {
                        playlistsAdapter.notifyDataSetChanged();
                    }
                    break;
                case "albums":
                    if (albums == null) {
                        albums = new ArrayList<Content>();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Content users = gson.fromJson(array.get(i).toString(), Content.class);
                        albums.add(users);
                    }
                    if (albumAdapter == null) {
                        albumAdapter = new AlbumsAdapter(mActivity, albums);
                        mListView.setAdapter(albumAdapter);
                    } else {
                        albumAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    return;
            }
            // Reached only after items were added, so the error text is hidden once the adapter
            // has at least one item.
            if (mListView.getAdapter() == null || mListView.getAdapter().getCount() < 1) {
                tv_error.setVisibility(View.VISIBLE);
            } else {
                tv_error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A JSON parse failure is printed and leaves the lists, adapters and paging flags as
            // they were.
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // Volley delivers no callback for a cancelled request, so isLoading would stay true unless
        // reset here. offset is left as it is, so onResume asks for the same page again.
        AppController.getInstance().cancelPendingRequests(SearchAlbumPlaylistFragment.class.getName());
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
        // Skips calls made before the grid has laid out any children.
        if (visibleItemCount == 0)
            return;
        // Paging is gated by all three flags, so at most one page request is in flight and paging
        // stops for good after an empty page or an error.
        if (Utils.loadMoreContentGrid(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && !isError) {
            // Advances one page before sending, for example from 0 to 12.
            offset += limit;
            requestData();
        }
    }


}
