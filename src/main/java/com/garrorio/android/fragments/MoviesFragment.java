/*
 * Shows a paged grid of movies from the "chanlTvMov" endpoint. onCreateView inflates the grid,
 * registers this fragment as its scroll listener and requests the first page at offset 0. Each OK
 * response is appended to mMovies, and the grid adapter is created once and then notified. When
 * the user scrolls near the end, onScroll advances offset by limit and requests again, gated by
 * isLoading, isMoreDataAvailable and isError. onPause cancels requests tagged with this class and,
 * if one was in flight, sets reloadOnResume so onResume repeats it.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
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
import com.garrorio.android.adapters.MoviesGridAdapter;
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

public class MoviesFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    private static final String ARG_PARAM1 = "param1";


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    GridView mGridView;
    MoviesGridAdapter mMoviesGridAdapter = null;
    ArrayList<User> mMovies = null;
    /**
     * isLoading allows one request at a time. isError is set by a non-OK response or a request
     * failure and blocks further scroll paging until an OK response clears it.
     */
    boolean isLoading = false, isError = false;
    int offset = 0;
    int limit = 10;

    boolean isMoreDataAvailable = true;
    /**
     * Set only when onPause cancels an in-flight request; onResume consumes it.
     */
    boolean reloadOnResume = false;

    public static MoviesFragment newInstance() {
        MoviesFragment fragment = new MoviesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MoviesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = null;

        try {
            view = inflater.inflate(R.layout.fragment_movies, container, false);

            mGridView = (GridView) view.findViewById(R.id.moviesGrid);
            mGridView.setOnScrollListener(this);
            mMovies = new ArrayList<>();
            setUpActionBar(view, "Movies");

            // Each new view starts paging from the first page.
            offset = 0;
            requestData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        try {
            // Constants.context is cast to HomeActivity; if it is another type, the
            // ClassCastException is caught and the tab is not updated.
            HomeActivity activity=(HomeActivity)Constants.context;
            if(activity!=null)
                activity.setTvMovieSeriesTab(R.id.tv_movies);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPause() {
        AppController.getInstance()
                .cancelPendingRequests(MoviesFragment.class.getName());
        // Cancelling leaves no callback to clear isLoading, so it is cleared here and the progress
        // bars hidden, or no later request could ever be enqueued.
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
            // Uses the current offset, so the interrupted page is fetched again; for example, a
            // pause during the offset-20 load re-requests offset 20.
            requestData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Resets the paging state so a recreated view loads from offset 0 into a new list.
     */
    @Override
    public void onDestroyView() {
        mMoviesGridAdapter = null;
        mMovies = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    /**
     * The request is built on every call but queued only when no other request is loading.
     */
    private void requestData() {

        GarrorioStringRequest mrequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("chanlTvMov"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response);
                    // isError is cleared only after an OK response has been handled, which
                    // re-enables scroll paging.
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
                // limit and offset are sent as decimal strings.
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }

        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(mrequest,
                    MoviesFragment.class.getName());
        }

    }

    /**
     * An unparseable body shows a popup and returns without touching the list. Otherwise each
     * non-null parsed entry in "movies" is appended to mMovies.
     */
    public void dataReceived(String responseStr) {
        JSONObject response;
        Gson gson = new Gson();

        try {
            response = new JSONObject(responseStr);
        } catch (Exception e) {
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }

        try {

            JSONArray movies = response.getJSONArray("movies");
            // An empty page marks the end of the data, so onScroll stops requesting.
            if (movies.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < movies.length(); i++) {

                JSONObject movie = movies.getJSONObject(i);
                User mMovie = gson.fromJson(movie.toString(), User.class);
                if (mMovie != null) {
                    mMovies.add(mMovie);
                }
            }

            // The adapter is created on the first page and keeps the same mMovies list, so later
            // pages only need notifyDataSetChanged.
            if (mMoviesGridAdapter == null) {
                mMoviesGridAdapter = new MoviesGridAdapter(mActivity, mMovies);
                mGridView.setAdapter(mMoviesGridAdapter);
            } else {
                mMoviesGridAdapter.notifyDataSetChanged();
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
        // nothing to do while no items are visible
        if (visibleItemCount == 0)
            return;

        // For example, with offset 0 and limit 10, reaching the end after the first 10 items moves
        // offset to 10 and fetches the next page.
        if (Utils.loadMoreContentGrid(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // Requiring a non-empty mMovies keeps scroll events from paging before the first page
            // arrives.
            if (!isLoading && isMoreDataAvailable && mMovies != null && mMovies.size() > 0 && !isError) {
                offset += limit;
                requestData();
            }
        }

    }

}
