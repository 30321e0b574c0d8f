/*
 * Shows the signed-in user's purchased songs in a paged list backed by the shared ContentUtils
 * store. onCreateView empties that store, binds the list to the store's adapter and asks for the
 * first page, while onScroll asks for each later page by raising offset by limit.
 * getPurchasedContent posts token, limit and offset, and its success callback hands good replies
 * to dataReceived, which appends the songs, updates the empty-list text and notifies the store.
 * The isLoading, isError and isMoreDataAvailable flags decide when another page may be requested,
 * and onPause and onResume cancel and then repeat an unfinished request.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.models.Content;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is the fragment for Purchased Songs.
 * It fetches the data from API and present it into a list
 *
 */
public class PurchasedContentFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    //this is the listview to display the songs
    ListView lv;
    //to display data loading error
    private TextView tv_error;
    //this indicates whether more data is available or not
    boolean isMoreDataAvailable;
    //this indicates whether data is being loading or not
    boolean isLoading;
    //this variable indicates whether error occurred while getting data from server
    boolean isError;
    /**
     * Set by onPause when a request was cancelled while still loading, so onResume asks again for
     * the same page; it is cleared before that retry.
     */
    boolean reloadOnResume = false;
    //variables for pagination
    int offset = 0;
    /**
     * Page size sent to the server; offset only ever moves in steps of this value.
     */
    int limit = 10;
    private View rootView;
    ImageView back;

    //this is the newInstance factory for creating instance of this fragment
    public static PurchasedContentFragment newInstance() {
        PurchasedContentFragment fragment = new PurchasedContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts idle and error-free, and assumes more songs exist until an empty page arrives.
     */
    public PurchasedContentFragment() {
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //this function creates the view for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            rootView = inflater.inflate(R.layout.fragment_purchased_content, container, false);
            Utils.publishGoogleAnalyticsEvent("section","open","Purchased Content");
            // The songs live in a shared singleton store, so it is emptied before the first page;
            // otherwise songs from an earlier view would stay above the new ones.
            ContentUtils.getInstance().clearContent();
            //set the error text view
            tv_error = (TextView)rootView.findViewById(R.id.tv_error);
            setUpActionBar(rootView,"Purchased Songs");

            //set list view
            lv = (ListView)rootView.findViewById(R.id.lv);
            lv.setOnScrollListener(this);
            // The adapter comes from the store, so dataReceived only fills the store and calls
            // notifyContent rather than touching the list directly.
            lv.setAdapter(ContentUtils.getInstance().getContentViewAdapter());

            tv_error.setVisibility(View.GONE);
            // Each new view restarts paging at the first page.
            offset = 0;
            //get purchased songs from server
            getPurchasedContent();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Purchased Content","OnResume");
        // Only repeats the request that onPause cancelled; an ordinary return to the fragment
        // fetches nothing.
        if (reloadOnResume) {
            reloadOnResume = false;
            getPurchasedContent();
        }
    }

    //this function requests the new data from server
    private void getPurchasedContent(){
        // The same tag that onPause uses to cancel this fragment's pending requests.
        String tag_json_obj = PurchasedContentFragment.class.getName();

        GarrorioStringRequest purchasedContentRequest = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("purchasedContent"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply can arrive without a network error yet fail NetworkUtils' check; that
                // case only sets isError and adds nothing to the list.
                if(NetworkUtils.getInstance().isResponseOk(response)){
                    dataReceived(response);
                    isError = false;
                }else{
                    isError = true;
                }
                // Cleared on both outcomes so a later scroll may request again; the progress bars
                // shown when the request was queued are hidden here.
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

                // The values are taken from the current fields, so callers must set offset before
                // the request is queued, as onScroll does.
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("limit", ""+limit);
                params.put("offset",""+offset);
                return Utils.checkParams(params);
            }
        };

        // The request object is built on every call but queued only when no page is already
        // loading, so scroll events that arrive during a load are dropped.
        if(!isLoading){
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(purchasedContentRequest, tag_json_obj);
        }

    }

    @Override
    public void onPause() {
        // A cancelled Volley request delivers no callback, so isLoading is reset here and
        // reloadOnResume records that the page must be fetched again.
        AppController.getInstance().cancelPendingRequests(PurchasedContentFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    //data is received
    private void dataReceived(String response){
        Gson gson = new Gson();
        try{
            JSONObject responseObject = new JSONObject(response);
            JSONArray array = responseObject.getJSONArray("songs");

            // Paging stops only on an empty page: with limit 10, a last page of 7 songs still
            // allows one more request at offset plus 10, which returns nothing and sets this flag.
            if(array.length()==0){
                isMoreDataAvailable = false;
            }

            for(int i=0; i<array.length(); i++){
                // Each entry is turned back into a string and parsed by Gson into a Content; a
                // failing entry throws, and the catch below drops the rest of the page.
                Content content = gson.fromJson(array.get(i).toString(), Content.class);
                ContentUtils.getInstance().addContent(content);
            }

            updateView();
            ContentUtils.getInstance().notifyContent();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //this function updates the view on data update
    private void updateView(){
        try{
            // Uses the size of the shared store, so the message reflects every page loaded so far,
            // not just this reply.
            if(ContentUtils.getInstance().getContentSize() ==0){
                tv_error.setVisibility(View.VISIBLE);
            }else{
                tv_error.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list with no visible rows never triggers paging.
        if(visibleItemCount == 0){
            return;
        }

        if(Utils.loadMoreContent(firstVisibleItem,visibleItemCount,totalItemCount)){
            // At least one song must already be loaded, so the first page comes only from
            // onCreateView and never from scrolling.
            if(!isLoading && isMoreDataAvailable && ContentUtils.getInstance().getContentListData().size()>0){
                //this is a valid case to fetch more data from server
                if(!isError){
                    // With limit 10, offset goes 0, 10, 20 as the user reaches the end of each
                    // page.
                    offset += limit;
                    getPurchasedContent();
                }
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            // The activity is taken from the global Constants.context and cast to HomeActivity; if
            // the cast fails, the exception is only printed and the tab is not marked.
            HomeActivity activity = (HomeActivity) Constants.context;
            if(activity != null){
                activity.setPurchasedContentTab(R.id.tv_album);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        //clear all the values
        isLoading = false;
        isError = false;
        offset = 0;
        limit = 10;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
}
