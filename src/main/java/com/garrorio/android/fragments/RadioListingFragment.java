/*
 * Lists radio stations in a paged list view. onCreateView resets the paging fields, binds a
 * RadioListAdapter to mRadioList and calls getRadios for the first page, while onScroll advances
 * offset by limit and calls getRadios again near the end of the list. getRadios posts token, limit
 * and offset, appends the parsed stations to mRadioList and notifies the adapter. isRequestSent
 * allows only one request at a time, and isMoreAvailable ends paging after a short page. A failed
 * page moves offset back, so the same page is requested on the next scroll.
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
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.RadioListAdapter;
import com.garrorio.android.models.FMRadio;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioListingFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener{
    public RadioListingFragment() {
        // Required empty public constructor
    }

    //creates new instance of the fragment
    public static RadioListingFragment newInstance(){
        RadioListingFragment fragment = new RadioListingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    //radio station list view
    ListView mRadioListView;
    RadioListAdapter mRadioListAdapter;
    ArrayList<FMRadio> mRadioList;

    //variables used for pagination
    int limit;
    int offset;
    /**
     * True from the moment a request is queued until either of its callbacks runs.
     */
    Boolean isRequestSent;
    Boolean isMoreAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        try{
            rootView = inflater.inflate(R.layout.fragment_radio_listing, container, false);

            setUpActionBar(rootView,"Radio");

            mRadioListView = (ListView) rootView.findViewById(R.id.list);
            mRadioListView.setOnScrollListener(this);

            limit = 10;
            offset = 0;
            isRequestSent = false;
            isMoreAvailable = true;
            mRadioList = new ArrayList<FMRadio>();

            //set adaptor
            mRadioListAdapter = new RadioListAdapter(Constants.context,mRadioList);
            mRadioListView.setAdapter(mRadioListAdapter);

            getRadios();

            Utils.publishGoogleAnalyticsEvent("section","open","Radio List");
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
    }

    //this function gets radio stations from the server
    public void getRadios(){

        // No request is made while one is in flight or after the last page has arrived.
        if(isMoreAvailable && !isRequestSent){
            isRequestSent = true;
            GarrorioStringRequest request = new GarrorioStringRequest(
                    Request.Method.POST, Utils.getUrl("radioStations"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Cleared first so a later scroll can request again, whatever the outcome
                    // below.
                    isRequestSent = false;
                    if(NetworkUtils.getInstance().isResponseOk(response)){

                        try{
                            JSONObject object = new JSONObject(response);
                            // The stations are read as a string and parsed again as an array; a
                            // missing or malformed value throws a JSONException, which is caught,
                            // and the adapter is still notified with whatever was added.
                            JSONArray radioStations = new JSONArray(object.getString("radio_stations"));
                            for (int i=0;i<radioStations.length();i++ ){
                                Gson gson = new Gson();
                                FMRadio radio = gson.fromJson(radioStations.get(i).toString(),FMRadio.class);
                                mRadioList.add(radio);
                            }

                            //manage pagination parameter
                            if(radioStations.length()<limit){
                                isMoreAvailable = false;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                        mRadioListAdapter.notifyDataSetChanged();
                    }else if(offset>0){
                        offset-=limit;
                    }
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isRequestSent = false;
                    if(offset>0){
                        offset-=limit;
                    }
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();
                    Utils.processRequestError(error);
                }
            }){
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("limit",""+limit);
                    params.put("offset",""+offset);

                    return Utils.checkParams(params);
                }
            };

            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Tagged with the class name, the same way the other fragments tag their requests.
            AppController.getInstance().addToRequestQueue(request, RadioListingFragment.class.getName());
        }



    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //we have handled the case when the list view doesn't have any data in it
        if(visibleItemCount == 0){
            return;
        }

        if(Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)){

            //this is a valid case to fetch more data from server
            if(!isRequestSent && isMoreAvailable && mRadioList.size()>0){

                // Advanced before getRadios runs, because its params read the current offset.
                offset+=limit;
                getRadios();
            }
        }

    }
}
