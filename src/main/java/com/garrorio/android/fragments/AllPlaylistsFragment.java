/*
 * Lists radio playlists in a grid, fetched page by page from the allPlaylists endpoint through
 * Volley. requestAllPlayLists posts token, limit and offset, and radioResponse appends the parsed
 * RadioPlaylist items to allPlaylists, which backs one AllPlaylistsAdapter. Scrolling near the end
 * raises offset by limit and asks for the next page, gated by the isLoading, isError and
 * isMoreDataAvailable flags. onPause cancels an outstanding request and onResume resends it.
 */
package com.garrorio.android.fragments;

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
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.AllPlaylistsAdapter;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllPlaylistsFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Page size: how many playlists each request asks for, and the step added to offset per page.
     */
    int limit=12;
    GridView lv=null;

    // PAGINATION VARIABLES
    int offset=0;
    /**
     * Set while a request is queued and cleared by either callback or by onPause, so at most one
     * request is in flight.
     */
    boolean isLoading=false;
    /**
     * Set by any failed or unparsable response and cleared only by a good response or
     * onDestroyView; while it is set, scrolling requests no more pages.
     */
    boolean isError=false;
    boolean isMoreDataAvailable=true;
    /**
     * Records that onPause cancelled a request, so onResume sends it again with the same offset.
     */
    private boolean reloadOnResume=false;
    ArrayList<RadioPlaylist> allPlaylists=null;
    AllPlaylistsAdapter adapter;
    /**
     * Static, so one value is shared by every instance of this class.
     */
    public static String mCurrentFragmentTag;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AllPlaylistsFragment.
     */
    public static AllPlaylistsFragment newInstance() {
        AllPlaylistsFragment fragment = new AllPlaylistsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AllPlaylistsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView=null;

        try{
            // ANALYTICS
            Utils.publishGoogleAnalyticsEvent("section", "open", "Radio Playlists");

            // VIEW
            rootView = inflater.inflate(R.layout.fragment_all_playlists, container, false);

            // SET TITLE
            mCurrentFragmentTag="RADIO_PLAYLISTS";

            lv=(GridView) rootView.findViewById(R.id.lv);

            // ACTION BAR
            setUpActionBar(rootView,"Playlists");

            lv.setOnScrollListener(this);

            // INISIALIZE MY VARIABLES
            if (allPlaylists == null)
                allPlaylists = new ArrayList<RadioPlaylist>();
            offset = 0;

            // REQUEST PLAYLISTS
            requestAllPlayLists();

        }catch(Exception e){
            e.printStackTrace();
        }
        return rootView;
    }



    // REQUEST ALL PLAYLISTS
    private void requestAllPlayLists(){
        // The request is built on every call but queued only when none is loading, so calls made
        // while one is in flight are dropped. Both callbacks clear isLoading and hide both
        // progress bars.
        GarrorioStringRequest stringRequest=new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("allPlaylists"), new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                if(NetworkUtils.getInstance().isResponseOk(response)){
                    isError=false;
                    radioResponse(response);
                }else{
                    isError=true;
                }
                isLoading=false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isError=true;
                isLoading=false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken()); // TOKEN
                params.put("limit", String.valueOf(limit)); // LIMIT
                params.put("offset", String.valueOf(offset)); // OFFSET
                return Utils.checkParams(params);
            }
        };
        if(!isLoading){
            isLoading=true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(stringRequest, AllPlaylistsFragment.class.getName());
        }
    }

    /**
     * Restores the field initial values, so a view rebuilt from the back stack starts again at
     * offset 0 with a new list and an adapter bound to its new grid.
     */
    @Override
    public void onDestroyView(){
        adapter=null;
        allPlaylists=null;
        isLoading=false;
        isError=false;
        offset=0;
        limit=12;
        isMoreDataAvailable=true;
        super.onDestroyView();
    }


    // RADIO RESPONSE
    public void radioResponse(String response){
        JSONObject mJSON;
        try {
            // A body that is not valid JSON shows a generic popup and sets isError, which stops
            // further paging.
            mJSON = new JSONObject(response);
        } catch (Exception e) {
            isError=true;
            AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }

        if(allPlaylists==null)
            allPlaylists=new ArrayList<RadioPlaylist>();

        try{
            JSONArray mJSONArray=mJSON.getJSONArray("playlists");

            // An empty page means nothing lies past this offset, so scrolling stops requesting.
            if(mJSONArray.length()==0){
                isMoreDataAvailable=false;
            }

            for(int i=0; i<mJSONArray.length(); i++){
                JSONObject mJSONObject=mJSONArray.getJSONObject(i);
                RadioPlaylist mRadioPlaylist =new Gson().fromJson(mJSONObject.toString(), RadioPlaylist.class);
                allPlaylists.add(mRadioPlaylist);
            }

            // If nothing has ever loaded, the grid is left without an adapter.
            if(allPlaylists==null || allPlaylists.size()==0){
                isMoreDataAvailable=false;
                return;
            }

            // The adapter is created once per view; later pages only notify it.
            if(adapter==null){
                adapter=new AllPlaylistsAdapter(mActivity,allPlaylists);
                lv.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            e.printStackTrace();
            isError=true;
        }
    }


    @Override
    public void onPause(){
        AppController.getInstance().cancelPendingRequests(AllPlaylistsFragment.class.getName());
        // A cancelled request never calls back, so isLoading is cleared here and the page is
        // marked to be requested again.
        if(isLoading){
            isLoading=false;
            reloadOnResume=true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(reloadOnResume){
            reloadOnResume=false;
            requestAllPlayLists();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(visibleItemCount==0)
            return ;

        //  LOAD MORE DATA CHECK AND LOAD THE DATA
       if(Utils.loadMoreContentGrid(firstVisibleItem, visibleItemCount, totalItemCount)){
            // Example: after the first 12 playlists arrive, reaching the end moves offset from 0
            // to 12 and requests items 12 to 23. Nothing is requested while a request is loading,
            // after an empty page, after an error, or before the first page arrives.
            if(!isLoading && isMoreDataAvailable && allPlaylists!=null && allPlaylists.size()>0 && !isError){
               offset=offset+limit;
                requestAllPlayLists();
            }
        }
    }
}
