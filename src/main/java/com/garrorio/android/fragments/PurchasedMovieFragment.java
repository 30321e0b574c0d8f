/*
 * Shows the user's purchased movies in a paged grid, keeping the parsed items in mMovies and a
 * MoviesGridAdapter that is created when the first page is parsed. onCreateView makes a fresh list
 * and requests the first page, while onScroll advances offset by limit and requests the next one.
 * getPurchasedContent posts token, limit and offset to the purchased-content endpoint, and
 * dataReceived reads the "movies" array from the reply, appends each entry and refreshes the grid
 * and the empty-list text. The loading, error and more-data flags decide when another page may be
 * fetched, and onPause and onResume cancel and then repeat an interrupted request.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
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

public class PurchasedMovieFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener{
    private static final String ARG_PARAM1 = "param1";

    /************************
     * Data members
     *************************/

    //adaptor to handle movies list
    MoviesGridAdapter mMoviesGridAdapter = null;
    //list containing all the movies
    ArrayList<User> mMovies = null;
    //movie grid view
    GridView mGridView;
    //flag to check movies loading from server
    boolean isLoading = false;
    //flag to check if any error occurred while loading data
    boolean isError = false;
    //pagination values
    int offset = 0;
    /**
     * Page size; dataReceived also compares each reply against it to detect the last page.
     */
    int limit = 10; //by default it is 10
    //flag to check if more data is available or not
    boolean isMoreDataAvailable = true;
    /**
     * Set by onPause when a load was cancelled midway, so that onResume requests the same page
     * once more.
     */
    boolean reloadOnResume = false;
   //view for error
    private TextView tv_error;
    View rootView = null;

    public static PurchasedMovieFragment newInstance() {
        PurchasedMovieFragment fragment = new PurchasedMovieFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public PurchasedMovieFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{

            rootView= inflater.inflate(R.layout.purchased_movie_fragment, container, false);
            mGridView = (GridView) rootView.findViewById(R.id.moviesGrid);
            mGridView.setOnScrollListener(this);
            //set the error text view
            tv_error = (TextView)rootView.findViewById(R.id.tv_error);
            setUpActionBar(rootView, "Purchased Movies");
            // A fresh list for each view; together with the adapter reset in onDestroyView, each
            // recreated view reloads from the first page.
            mMovies = new ArrayList<User>();
            // Offset is 0 here because it starts at 0 and onDestroyView resets it.
            getPurchasedContent();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            // A failed cast of the global context is caught and printed, and the tab is then not
            // marked.
            HomeActivity activity = (HomeActivity) Constants.context;
            if(activity != null){
                activity.setPurchasedContentTab(R.id.tv_movies);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Volley delivers no callback for cancelled requests, so the loading state is undone here
        // and reloadOnResume records that the page is still owed.
        AppController.getInstance().cancelPendingRequests(PurchasedMovieFragment.class.getName());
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
        // Only repeats a request that onPause interrupted.
        if (reloadOnResume) {
            reloadOnResume = false;
            getPurchasedContent();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        // Drops the list and the adapter together with the view, and puts the paging fields back
        // to their defaults so the next onCreateView starts over.
        mMoviesGridAdapter = null;
        mMovies =  null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();


    }

    /************************
     * FETCH-DATA
     *************************/

    /**
     * get more movies
     */
    private  void getPurchasedContent() {
        // The same tag onPause uses to cancel pending requests.
        String tag_json_obj = PurchasedMovieFragment.class.getName();
        GarrorioStringRequest getMoviesRequest = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("purchasedContent"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that fails NetworkUtils' check sets isError, which blocks paging in
                // onScroll.
                if(NetworkUtils.getInstance().isResponseOk(response)){
                    dataReceived(response);
                    isError = false;
                }else{
                    isError = true;
                }
                // Cleared on both outcomes so the next page can be requested; hides the progress
                // bars shown when the request was queued.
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
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                // Read from the current fields, so onScroll must raise offset before calling
                // getPurchasedContent.
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };

        // Only one page may be loading at a time; calls made during a load build a request that is
        // never queued.
        if(!isLoading){
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(getMoviesRequest, tag_json_obj);
        }

    }

    /**
     * data parsing from json result
     */
    public void dataReceived(String json) {
        Gson gson = new Gson();

        JSONObject jsonObject;

        try {
            // A body that cannot be parsed shows a generic message and returns without touching
            // the list; the caller then still clears isError.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            AppPopups.getInstance().showMessage(mActivity,"Oops! We're sorry, but something went wrong. Please try again later!",Toast.LENGTH_LONG);
            return;
        }

        try {

            JSONArray moviesArray = jsonObject.getJSONArray("movies");
            // A short page ends paging at once: with limit 10, a reply of 7 movies sets this flag
            // and no further request is made.
            if (moviesArray.length() < limit) {
                isMoreDataAvailable = false;
            }

            for (int i = 0; i < moviesArray.length(); i++) {
                JSONObject movieObj = moviesArray.getJSONObject(i);

                User video = gson.fromJson(movieObj.toString(),User.class);
                // Entries that Gson maps to null are skipped; getJSONObject throws on an entry
                // that is not an object, and the catch drops the rest of the page.
                if (video != null) {
                    mMovies.add(video);
                }
            }

            // The adapter is bound once, on the first parsed page; later pages are appended to the
            // same mMovies the adapter was built with, and the adapter is only notified.
            if (mMoviesGridAdapter == null) {
                mMoviesGridAdapter = new MoviesGridAdapter (mActivity, mMovies);
                mGridView.setAdapter(mMoviesGridAdapter);
            }
            else
                mMoviesGridAdapter.notifyDataSetChanged();
            updateView();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateView(){
        try{
            // Shows the empty-list text while no movies are loaded; if mMovies is null, the
            // exception is caught and printed.
            if(mMovies.size() ==0){
                tv_error.setVisibility(View.VISIBLE);
            }else{
                tv_error.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /************************
     * LIST-VIEW
     *************************/

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //we have handled the case when the list view doesn't have any data in it
        if(visibleItemCount == 0){
            return;
        }
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            // mMovies is null before onCreateView and after onDestroyView, so this check stops
            // scrolling from paging then; at least one movie must be loaded.
            if(!isLoading
                    && isMoreDataAvailable
                    && mMovies != null && mMovies.size()>0 ){
                //this is a valid case to fetch more data from server
                if(!isError){
                    // With limit 10, offset goes 0, 10, 20; a failed page leaves isError set, so
                    // offset stops advancing.
                    offset += limit;
                    getPurchasedContent();
                }
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
