/*
 * Shows a paged list of users for the profile id passed as the fragment's argument, loaded from
 * the imfollowing endpoint. onCreateView resets the list and asks for the first page, and onScroll
 * asks for the next page, offset by limit, once Utils.loadMoreContent returns true. Each good
 * response is parsed from its fanpage_followers array into User objects and appended to one list,
 * which a UsersAdapter shows. The flags isLoading, isError and isMoreDataAvailable decide whether
 * a scroll may ask for another page, and onDestroyView puts them and the offset back to their
 * starting values.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileArtistFollowingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener{

    private static final String ARG_PARAM1 = "param1";

    View rootView;
    String userId;
    /**
     * Index of the first row asked for. It advances by limit once per page, so with the default of
     * 10 the pages start at 0, 10 and 20.
     */
    int offset = 0;
    int limit = 10;
    /**
     * True from queuing a request until either listener runs. onScroll asks for no new page while
     * it is set.
     */
    boolean isLoading = false;
    /**
     * Set by a failed page and cleared only in onDestroyView. After one failure, scrolling asks
     * for no more pages until the view is built again.
     */
    boolean isError = false;
    /**
     * Cleared when a page comes back with an empty array, which ends paging.
     */
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;

    /**
     * Created in onCreateView and nulled in onDestroyView. The adapter holds this same list, so
     * appending to it and notifying the adapter is enough to show new rows.
     */
    private ArrayList<User> artistFollowings = null;
    private UsersAdapter mArtistFollowingAdapter;
    private ListView mListView = null;

    /**
     * The argument is the profile id. onCreate reads it back, and every request sends it as the id
     * parameter.
     */
    public static ProfileArtistFollowingFragment newInstance(String param1) {
        ProfileArtistFollowingFragment fragment = new ProfileArtistFollowingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileArtistFollowingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = null;
        try{
            rootView = inflater.inflate(R.layout.fragment_artist_following, container, false);
            mListView = (ListView) rootView.findViewById(R.id.lv);
            setUpActionBar(rootView, "Artist Following");
            // A fresh list and offset 0 make a rebuilt view start again from the first page.
            artistFollowings = new ArrayList<User>();
            offset = 0;
            getArtistFollowings();
            mListView.setOnScrollListener(this);
            rootView.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    private void getArtistFollowings() {
        try {
            GarrorioStringRequest req = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("imfollowing"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String resp) {
                            // Only a response that passes NetworkUtils' check is parsed. Any other
                            // response sets isError, which stops paging.
                            if(NetworkUtils.getInstance().isResponseOk(resp)){
                                followingsDataReceived(resp);
                            }else{
                                isError = true;
                            }
                            // Cleared in both branches, after parsing, so the next scroll can ask
                            // for another page.
                            isLoading = false;
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    isError = true;
                    isLoading = false;
                    Utils.processRequestError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("id", userId);
                    params.put("limit", String.valueOf(limit));
                    params.put("offset", String.valueOf(offset));

                    return Utils.checkParams(params);
                }
            };

            // onScroll checks this flag before it calls this method.
            isLoading = true;
            AppController.getInstance().addToRequestQueue(req, ProfileArtistFollowingFragment.class.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void followingsDataReceived(String resp) {
        Gson gson = new Gson();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        try {
            jsonObject = new JSONObject(resp);
            // getJSONArray throws if the key is missing. The catch then handles it and nothing is
            // added.
            jsonArray = jsonObject.getJSONArray("fanpage_followers");

            // An empty page means the end of the list. Rows from earlier pages stay.
            if(jsonArray.length() == 0){
                isMoreDataAvailable = false;
            }
            for(int i=0; i<jsonArray.length(); i++){
                User user = gson.fromJson(jsonArray.get(i).toString(), User.class);

                artistFollowings.add(user);
            }
            // The first page that parses creates the adapter over artistFollowings and sets it on
            // the list. Later pages only notify it.
            if(mArtistFollowingAdapter == null){
                mArtistFollowingAdapter = new UsersAdapter(mActivity, artistFollowings);
                mListView.setAdapter(mArtistFollowingAdapter);
            }else{
                mArtistFollowingAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
         // Resets the view and paging state so that a later onCreateView starts from an empty list
         // at offset 0.
         mListView = null;
        mArtistFollowingAdapter = null;
        artistFollowings = null;
        limit = 10;
        offset=0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // There is nothing to page while no rows are visible.
        if (visibleItemCount == 0)
            return;

        if(Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)){
            // The null check stops paging once onDestroyView has dropped the list.
            if(!isLoading && isMoreDataAvailable && artistFollowings != null){
                // An empty list means the first page has produced no rows, so no next page is
                // asked for.
                if(artistFollowings.size() > 0 && !isError) {
                    // Offset moves before the request so that getParams sends the next page. For
                    // example, it goes from 0 to 10 after the first ten rows.
                    offset += limit;
                    getArtistFollowings();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
