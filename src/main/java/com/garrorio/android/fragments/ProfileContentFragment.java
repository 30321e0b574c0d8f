/*
 * Shows one of three content lists for the user id passed in: recently played items, reposted
 * songs or reposted videos, chosen by the type argument. onCreateView clears the content store
 * held by the ContentUtils singleton, binds the list to that store's adapter, sets the title and
 * asks for the first page. onScroll asks for later pages once Utils.loadMoreContent returns true.
 * Both request methods post limit and offset, show the base activity's progress bars while a page
 * is loading, and hide them in either listener. Parsed items are appended to the ContentUtils
 * store, which is then told to refresh, so the list reads from state held outside this fragment.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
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
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileContentFragment extends GarrorioBaseFragment  implements AbsListView.OnScrollListener{

    /**
     * The first argument is the user id and the second is the list type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String mUserID;
    private String mType;
    /**
     * Index of the first item asked for. Each further page adds limit, so with the default of 10
     * the pages start at 0, 10 and 20.
     */
    int offset = 0;
    int limit = 10;
    boolean isLoading = false;
    /**
     * Set by a failed page and cleared by the next good one. onScroll asks for nothing while it is
     * set.
     */
    boolean isError = false;
    /**
     * Cleared when a page comes back empty.
     */
    boolean isMoreDataAvailable = true;
    private View rootView;

    /**
     * param1 becomes mUserID, which is sent as userid. param2 becomes mType, which is compared
     * with the three type strings in onCreateView and onScroll.
     */
    public static ProfileContentFragment newInstance(String param1, String param2) {
        ProfileContentFragment fragment = new ProfileContentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUserID = getArguments().getString(ARG_PARAM1);
            mType = getArguments().getString(ARG_PARAM2);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try{
            // Paging restarts from the first page each time the view is built.
            offset = 0;
            isMoreDataAvailable = true;
            rootView = inflater.inflate(R.layout.fragment_profile_content, container, false);
            // The content store comes from a singleton, so it is emptied here. That drops items
            // from any earlier list before this one's first page arrives.
            ContentUtils.getInstance().clearContent();
            ListView mListView = (ListView) rootView.findViewById(R.id.lv_content);
            mListView.setOnScrollListener(this);
            // The list shows the store's adapter rather than one owned by this fragment.
            mListView.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            // Any type other than the two repost types gets the Recently Played title.
            if(mType.equalsIgnoreCase("PROFILE_REPOSTED_VIDEOS")){
                setUpActionBar(rootView, "Reposted Videos");
            }else if (mType.equalsIgnoreCase("PROFILE_REPOSTED_SONGS")){
                setUpActionBar(rootView, "Reposted Songs");
            }else{
                setUpActionBar(rootView, "Recently Played");
            }

            // Unlike the title, the request needs one of the three types, ignoring case. Any other
            // type queues no request, so the list stays empty.
            if(mType.equalsIgnoreCase("PROFILE_RECENTLY_PLAYED"))
                getRecentlyPlayed();
            else if(mType.equalsIgnoreCase("PROFILE_REPOSTED_SONGS"))
                getReposted("song");
            else if(mType.equalsIgnoreCase("PROFILE_REPOSTED_VIDEOS"))
                getReposted("video");

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Posts the user id, limit and offset to recentPlayed. The returned items are appended to the
     * content store.
     */
    private void getRecentlyPlayed() {
        GarrorioStringRequest req = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("recentPlayed"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        if(NetworkUtils.getInstance().isResponseOk(resp)){
                            recentPlayedDataReceived(resp);
                            // A good response clears isError. The first page of a rebuilt view
                            // therefore lifts a block left by an earlier failure, since that first
                            // request does not check the flag.
                            isError = false;
                        }else{
                            isError = true;
                        }
                        isLoading = false;
                        // The progress bars are static on GarrorioBaseActivity. Both listeners hide
                        // them, so the spinner ends on success and on failure.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("userid", mUserID);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));

                return Utils.checkParams(params);
            }
        };

        // The request is built on every call but queued only when no page is in flight. An
        // overlapping call is dropped, not queued behind the first.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(req, ProfileContentFragment.class.getName());
        }
    }
    private void recentPlayedDataReceived(String resp) {
        Gson gson = new Gson();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        try {
            jsonObject = new JSONObject(resp);
            // Items sit under recentPlayed here and under collection for reposts.
            jsonArray = jsonObject.getJSONArray("recentPlayed");
            // An empty page ends paging. Items from earlier pages stay in the store.
            if(jsonArray.length() == 0){
                isMoreDataAvailable = false;
            }
            for(int i=0; i<jsonArray.length(); i++){
                Content content = gson.fromJson(jsonArray.get(i).toString(), Content.class);
                ContentUtils.getInstance().addContent(content);
            }
            // The store is refreshed once after the whole page is appended, not once per item.
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * type is song or video and is posted as given. Both repost lists use this method and the
     * reposts endpoint.
     */
    private void getReposted(String type) {
        GarrorioStringRequest req = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("reposts"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        if(NetworkUtils.getInstance().isResponseOk(resp)){
                            repostedDataReceived(resp);
                            isError = false;
                        }else{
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("type", type);
                params.put("userid", mUserID);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));

                return Utils.checkParams(params);
            }
        };

        // Uses the same in-flight guard as getRecentlyPlayed, so a call made while a page is
        // loading sends nothing.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(req, ProfileContentFragment.class.getName());
        }
    }
    private void repostedDataReceived(String resp) {
        Gson gson = new Gson();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;

        try {
            jsonObject = new JSONObject(resp);
            // getJSONArray throws when collection is missing. The catch then leaves the store
            // unchanged and isMoreDataAvailable as it was.
            jsonArray = jsonObject.getJSONArray("collection");
            if(jsonArray.length() == 0){
                isMoreDataAvailable = false;
            }
            for(int i=0; i<jsonArray.length(); i++){
                Content content = gson.fromJson(jsonArray.get(i).toString(), Content.class);
                ContentUtils.getInstance().addContent(content);
            }
            ContentUtils.getInstance().notifyContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No rows are visible yet, so there is nothing to page.
        if (visibleItemCount == 0)
            return;

        if(Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)){
            // All three flags must allow a page: none is in flight, the last page was not empty
            // and the last request did not fail.
            if(!isLoading && isMoreDataAvailable && !isError){
                // Each branch repeats the choice made in onCreateView, so later pages come from
                // the same endpoint as the first.
                if(mType.equalsIgnoreCase("PROFILE_RECENTLY_PLAYED")) {
                    // An empty store means the first page brought nothing, so no next page is
                    // asked for.
                    if (ContentUtils.getInstance().getContentSize() > 0) {
                        // Offset moves first so that getParams, which runs when Volley sends the
                        // request, posts the next page. For example, it posts 10 after a first
                        // page of ten.
                        offset += limit;
                        getRecentlyPlayed();
                    }
                }else if(mType.equalsIgnoreCase("PROFILE_REPOSTED_SONGS")){
                    if (ContentUtils.getInstance().getContentSize() > 0) {
                        offset += limit;
                        getReposted("song");
                    }
                }else if(mType.equalsIgnoreCase("PROFILE_REPOSTED_VIDEOS")){
                    if (ContentUtils.getInstance().getContentSize() > 0) {
                        offset += limit;
                        getReposted("video");
                    }
                }
            }
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
