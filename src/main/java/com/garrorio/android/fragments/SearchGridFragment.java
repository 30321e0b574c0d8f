/*
 * Shows movie or TV series search results in a paged grid, fed either by a JSON array given at
 * creation or by POST search requests. onCreateView shows the preloaded array through
 * processResponse or calls requestData, whose success listener passes the reply to
 * processResponse. Each item is parsed into a User, null results are skipped, and the rest are
 * appended to the series or movie list, whose adapter is created once and then notified. onScroll
 * adds limit to offset and requests the next page while idle, error-free, not exhausted and
 * searched. onPause cancels a request in flight and onResume repeats it.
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
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.MoviesGridAdapter;
import com.garrorio.android.adapters.TVSeriesGridAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//GridView for TV Series and Movies in search screen
public class SearchGridFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    GridView mGridView;
    TVSeriesGridAdapter mTVSeriesGridAdapter = null;
    MoviesGridAdapter mMoviesGridAdapter = null;

    String mSearchText = null, mSearchType = null;
    String mJsonData = null;
    /**
     * Page size is 10 here; onDestroyView restores limit to 10 and offset to 0.
     */
    int offset = 0, limit = 10;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;
    boolean reloadOnResume = false;
    /**
     * The two lists are created in processResponse on first use and set to null in onDestroyView.
     */
    private ArrayList<User> mTVSeries = null, mMovies = null;
    TextView tv_error;

    /**
     * The keys do not follow the parameter order: data goes under PARAM2 and type under PARAM3,
     * and onCreate reads them back with the same mapping, so both places must change together.
     */
    public static SearchGridFragment newInstance(String searchText, String type, String data) {
        SearchGridFragment fragment = new SearchGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, searchText);
        args.putString(ARG_PARAM2, data);
        args.putString(ARG_PARAM3, type);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchGridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSearchText = getArguments().getString(ARG_PARAM1);
            mJsonData = getArguments().getString(ARG_PARAM2);
            mSearchType = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.search_grid, container, false);
            mGridView = (GridView) rootView.findViewById(R.id.grid);
            mGridView.setOnScrollListener(this);

            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            // Any type other than "movies", in any letter case, gets the Tv Series title.
            if (mSearchType.equalsIgnoreCase("movies"))
                setUpActionBar(rootView, "Movies");
            else
                setUpActionBar(rootView, "Tv Series");
            tv_error.setVisibility(View.GONE);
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
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        try {
            HomeActivity context = (HomeActivity) Constants.context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void requestData() {
        GarrorioStringRequest rqst = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("search"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // processResponse runs before isError is cleared; a not-ok reply sets isError and
                // stops onScroll from paging.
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
                // Volley reads these values when it builds the body, so the current offset and
                // limit are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", mSearchType);
                params.put("search", mSearchText);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };
        // Only one request is queued at a time; a call made while loading builds a request and
        // drops it.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The tag is SearchListingFragment's class name, and onPause cancels by that same
            // name, so the two must stay equal.
            AppController.getInstance().addToRequestQueue(rqst, SearchListingFragment.class.getName());
        }
    }

    public void processResponse(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject;
            JSONArray array = null;
            String type = null;
            // Preloaded branch: the type comes from the arguments. With 10 items and limit 10,
            // offset becomes 0 + 10 - 10 = 0, and the next onScroll adds 10, so the first request
            // starts at item 10.
            if (!TextUtils.isEmpty(mJsonData)) {
                type = mSearchType;
                array = new JSONArray(mJsonData);
                offset += array.length();
                offset -= limit;
                // Cleared so that every later response is read as an object with "type" and
                // "collection".
                mJsonData = null;
            } else {
                jsonObject = new JSONObject(response);
                type = jsonObject.getString("type");
                array = jsonObject.getJSONArray("collection");
            }
            // An empty page ends paging and shows the error text only when the grid has no items.
            if (array.length() == 0) {
                isMoreDataAvailable = false;
                if (mGridView.getAdapter() == null || mGridView.getAdapter().getCount() < 1) {
                    tv_error.setVisibility(View.VISIBLE);
                }
                return;
            }
            // There is no default branch, so any other type skips to the error text update with
            // the grid unchanged.
            switch (type) {
                case "series":
                    if (mTVSeries == null)
                        mTVSeries = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        User content = gson.fromJson(array.getJSONObject(i).toString(), User.class);
                        if (content != null)
                            mTVSeries.add(content);
                    }
                    // The adapter holds this list; later pages append to it and call
                    // notifyDataSetChanged instead of setting a new adapter.
                    if (mTVSeriesGridAdapter == null) {
                        mTVSeriesGridAdapter = new TVSeriesGridAdapter(mActivity, mTVSeries);
                        mGridView.setAdapter(mTVSeriesGridAdapter);
                    } else
                        mTVSeriesGridAdapter.notifyDataSetChanged();
                    break;
                case "movies":
                    if (mMovies == null)
                        mMovies = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        User content = gson.fromJson(array.getJSONObject(i).toString(), User.class);
                        if (content != null)
                            mMovies.add(content);
                    }
                    if (mMoviesGridAdapter == null) {
                        mMoviesGridAdapter = new MoviesGridAdapter(mActivity, mMovies);
                        mGridView.setAdapter(mMoviesGridAdapter);
                    } else
                        mMoviesGridAdapter.notifyDataSetChanged();
                    break;

            }
            // Hides the error text once the current adapter holds at least one item.
            if (mGridView.getAdapter() == null || mGridView.getAdapter().getCount() < 1) {
                tv_error.setVisibility(View.VISIBLE);
            } else {
                tv_error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Also clears reloadOnResume, so a recreated view does not repeat a request cancelled
        // before.
        limit = 10;
        offset = 0;
        isError = false;
        mTVSeriesGridAdapter = null;
        mMoviesGridAdapter = null;
        mTVSeries = null;
        mMovies = null;
        isLoading = false;
        isMoreDataAvailable = true;
        isSearched = false;
        reloadOnResume = false;
        mCurrentFragmentTag = "NONE";
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A cancelled request gets no callback, so isLoading is reset here and reloadOnResume
        // makes onResume send the same offset again.
        AppController.getInstance().cancelPendingRequests(SearchListingFragment.class.getName());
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
        // Skips calls made before the grid shows any children.
        if (visibleItemCount == 0)
            return;
        // isSearched is set in onCreateView and cleared in onDestroyView, so paging is only
        // possible while the view exists.
        if (Utils.loadMoreContentGrid(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && !isError && isSearched) {
            // Moves to the next page before sending, for example from 0 to 10.
            offset += limit;
            requestData();
        }
    }
}
