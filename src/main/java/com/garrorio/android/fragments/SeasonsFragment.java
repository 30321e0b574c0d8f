/*
 * Shows a grid of seasons parsed from a JSON string passed to newInstance rather than fetched over
 * the network. onCreate stores that string, and onCreateView builds the grid over an adapter
 * backed by the seasons list and then parses the string straight into that list. The adapter is
 * released in onDestroyView, and dataReceived notifies it only while it exists.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.Gson;
import com.garrorio.android.R;
import com.garrorio.android.adapters.SeasonsAdapter;
import com.garrorio.android.models.Season;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonsFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";

    GridView mGridView;
    SeasonsAdapter seasonsAdapter;

    int limit = 10;
    int offset = 0;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    /**
     * The raw response handed over through the arguments; it stays null if the fragment is built
     * without newInstance, and parsing null then fails inside dataReceived's catch.
     */
    String json = null;



    private ArrayList<Season> seasons = null;

    public static SeasonsFragment newInstance(String json) {
        SeasonsFragment fragment = new SeasonsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, json);
        fragment.setArguments(args);
        return fragment;
    }

    public SeasonsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            json = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_seasons, container, false);
            mGridView = (GridView) view.findViewById(R.id.grid);

            setUpActionBar(view, "SeasonsFragment");

            // The adapter is given this same list, so the seasons dataReceived appends appear once
            // it is notified.
            seasons = new ArrayList<>();
            seasonsAdapter = new SeasonsAdapter(mActivity, seasons, false);
            mGridView.setAdapter(seasonsAdapter);

            dataReceived(json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Released with the view; dataReceived checks for null before notifying.
        seasonsAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads "fanpageInfo"[0]."seasons"; a missing key or an empty fanpageInfo array throws, the
     * exception is printed, and the grid keeps whatever it already had.
     */
    public void dataReceived(String response) {

        try {
            Gson gson = new Gson();

            JSONObject obj = new JSONObject(response);

            JSONArray fanpageInfo = obj.getJSONArray("fanpageInfo");

            JSONObject fanpage1 = fanpageInfo.getJSONObject(0);

            JSONArray seasonsArray = fanpage1.getJSONArray("seasons");

            // An empty seasons array sets isMoreDataAvailable to false.
            if(seasonsArray.length()==0)
                isMoreDataAvailable = false;
            for (int iLoop = 0; iLoop < seasonsArray.length(); iLoop++) {
                Season season = gson.fromJson(seasonsArray.getJSONObject(iLoop).toString(), Season.class);
                // Entries that Gson maps to null are skipped rather than added.
                if(season!=null)
                    seasons.add(season);
            }


            if(seasonsAdapter != null)
                seasonsAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
