/*
 * Shows the signed-in user's purchased albums in a grid and loads more pages from the
 * purchasedContent endpoint as the user scrolls. onCreateView clears the shared ContentUtils
 * content, puts its adapter on the grid and requests the first page. The response is parsed into
 * Content objects, an AlbumsAdapter replaces the grid's adapter, and the empty-state text is
 * updated. onPause cancels this fragment's tagged requests and onResume asks again for any page
 * that was cut off. onDestroyView resets the paging fields for the next view.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.AlbumsAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasedAlbumFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    GridView lv;
    private View rootView;
    private TextView tv_error;
    /**
     * Paging window: offset is the first album index of the next page and grows by limit, giving
     * 0, 10, 20.
     */
    int offset = 0;
    int limit = 10;

    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    /**
     * Set only by onPause when it cancels a load that was in flight, and consumed by onResume.
     */
    boolean reloadOnResume = false;

    AlbumsAdapter albumAdapter = null;
    ArrayList<Content> albums = new ArrayList<>();

    public static PurchasedAlbumFragment newInstance() {
        PurchasedAlbumFragment fragment = new PurchasedAlbumFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public PurchasedAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_purchased_album, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", "Purchased Content");

            // Until the first page arrives, the grid shows the shared ContentUtils adapter.
            // dataReceived then swaps in an AlbumsAdapter, because onDestroyView left albumAdapter
            // null.
            ContentUtils.getInstance().clearContent();
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            lv = (GridView) rootView.findViewById(R.id.lv);

            setUpActionBar(rootView, "Purchased Albums");

            lv.setOnScrollListener(this);
            // A new list is needed here because onDestroyView sets albums to null.
            albums = new ArrayList<>();

            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());
            tv_error.setVisibility(View.GONE);
            // Only offset is reset here. The other paging flags are restored in onDestroyView.
            offset = 0;
            getPurchasedContent();

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    private void getPurchasedContent(){
        GarrorioStringRequest jsonObjReq = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("purchasedContent"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String mResponse = response;
                if (NetworkUtils.getInstance().isResponseOk(mResponse)) {
                    dataReceived(mResponse);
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
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };
        // Loads are not tracked by a field. They are cancelled through the class-name tag in
        // onPause, so only one page may be in flight at a time.
        if(!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(jsonObjReq,PurchasedAlbumFragment.class.getName());
        }
    }

    /**
     * Volley delivers no callback for a cancelled request, so a load cut off here is cleared here
     * and the same page is requested again in onResume.
     */
    @Override
    public void onPause(){
        AppController.getInstance().cancelPendingRequests(PurchasedAlbumFragment.class.getName());
        // An idle pause leaves reloadOnResume false. Offset is not rolled back, so the retry asks
        // for the same window.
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
            // Cleared before the call, so a second resume with nothing pending does not repeat the
            // load.
            reloadOnResume = false;
            getPurchasedContent();
        }
    }

    /**
     * Appends the "albums" array to albums. An empty array stops further paging, and the first
     * response binds the adapter even when it is empty. The empty-state text is refreshed after
     * every parsed page, but not after a failed request.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray arr = jObj.getJSONArray("albums");
            if (arr.length() == 0) {
                isMoreDataAvailable = false;
            }
            for (int i = 0; i < arr.length(); i++) {
                Content album = gson.fromJson(arr.get(i).toString(), Content.class);
                albums.add(album);
            }
            if(albumAdapter == null) {
                albumAdapter = new AlbumsAdapter(mActivity, albums);
                lv.setAdapter(albumAdapter);
            } else {
                albumAdapter.notifyDataSetChanged();
            }

            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateView(){
        try {
            // tv_error serves as the empty-state message: it shows only when no album has been
            // loaded at all. For example, a first page of 0 albums shows it, while 10 albums
            // followed by an empty page keep it hidden.
            if(albums.size() == 0) {
                tv_error.setVisibility(View.VISIBLE);
            }
            else {
                tv_error.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            return;
        }

        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount,
                totalItemCount)) {
            // Paging starts only after at least one album has arrived, and it stops after an empty
            // page or any failed request. Offset moves by limit before the request reads it.
            if (!isLoading && isMoreDataAvailable && albums!= null && albums.size() > 0 && !isError) {
                    offset = offset + limit;
                    getPurchasedContent();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Highlights the albums tab on the hosting activity taken from Constants.context. If
            // that context is not a HomeActivity, the cast throws and only the stack trace is
            // printed.
            HomeActivity homeActivity = (HomeActivity) Constants.context;
            if (homeActivity != null) {
                homeActivity.setPurchasedContentTab(R.id.tv_albums);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView(){
        // Restores the fresh paging state, so the next view starts at offset 0 with paging
        // allowed.
        isLoading = false;
        isError = false;
        offset = 0;
        limit = 10;
        albums = null;
        albumAdapter = null;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
}
