/*
 * Shows nearby users as markers on a map, built from a JSON array string passed in the arguments
 * rather than fetched here. onCreate reads the arguments, and onCreateView parses the array into
 * mUsers and asks the child SupportMapFragment for its map. onMapReady then centres the camera on
 * the device's best location and adds one marker per user, titled with the name and labelled with
 * the distance.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class PeopleNearByMapFragment extends GarrorioBaseFragment implements OnMapReadyCallback{

    UsersAdapter mAdapter;
    /**
     * Bundle keys: the first holds the users JSON array and the second a location string.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mPeopleDetailsJson,locationToZoom=null;

    private ArrayList<User> mUsers = null;
    private GoogleMap mMap;
    View rootView;
    TextView tv_error;

    public static PeopleNearByMapFragment newInstance(String peopleDetailsJson, String locationObjectString) {
        PeopleNearByMapFragment fragment = new PeopleNearByMapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, peopleDetailsJson);
        args.putString(ARG_PARAM2, locationObjectString);
        fragment.setArguments(args);
        return fragment;
    }

    public PeopleNearByMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPeopleDetailsJson = getArguments().getString(ARG_PARAM1);// json String of all the people;
            locationToZoom = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = null;
        try {
            Utils.publishGoogleAnalyticsEvent("section", "open", "People Nearby Friend Map");
            rootView = inflater.inflate(R.layout.fragment_nearby_map_friends, container, false);
            mUsers = new ArrayList<>();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            setUpActionBar(rootView, "People Nearby");
            // Parsed before the map is requested, so mUsers is already filled when onMapReady runs
            // on a later callback.
            processResponse(mPeopleDetailsJson);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);

            // If R.id.map is missing or is not a SupportMapFragment, the exception is caught and
            // no markers are ever added.
            mapFragment.getMapAsync(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Expects a top-level JSON array, and each element becomes a User appended to mUsers. A null
     * or malformed string is caught and printed, and mUsers keeps whatever was parsed before the
     * error.
     */
    void processResponse(String response) {
        User mUser;
        Gson gson = new Gson();
        JSONArray jArr;
        try {
            jArr = new JSONArray(response);
            if (jArr.length() != 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    mUser = gson.fromJson(jArr.getJSONObject(i).toString(), User.class);
                    mUsers.add(mUser);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        mAdapter = null;
        // The list is rebuilt by the next onCreateView.
        mUsers = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels any queued requests tagged with this class name.
        AppController.getInstance().cancelPendingRequests(PeopleNearByMapFragment.class.getName());
        super.onPause();
    }


    @Override
    public void onMapReady(GoogleMap map) {
        try {
            mMap = map;
            // Without location permission, the maps library throws a SecurityException here. The
            // catch swallows it before any marker is added.
            mMap.setMyLocationEnabled(true);
           // The camera is centred on the device's best location, not on the users. If there is
           // none, the camera is left where it is and the markers are still added.
           if (AppController.getInstance().getCurrentBestLocation() != null) {
           LatLng curr_latlon = new LatLng(AppController.getInstance().getCurrentBestLocation().getLatitude(), AppController.getInstance().getCurrentBestLocation().getLongitude());
            // Jumps straight to zoom 15, then starts a zoom-in animation followed by a 2000 ms
            // animation to zoom 15. The second animation interrupts the first, so the camera
            // settles at 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curr_latlon, 15));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
           }
            for(int i  = 0;i<mUsers.size();i++) {
                String name = mUsers.get(i).getFirst_name() + " " + mUsers.get(i).getLast_name();
                String distance = mUsers.get(i).getDistance();
                // Distance strings longer than 5 characters are cut to their first 4, so "12.3456"
                // becomes "12.3 Km Away" while "2.5" becomes "2.5 Km Away". A null distance throws
                // and ends the loop for the remaining users.
                if(distance.length()>5)
                {

                     distance =  distance.substring(0, 4)+" Km Away";
                }
                else
                {
                    distance = distance+" Km Away";
                }
                // Coordinates arrive as strings and are parsed; a value that does not parse throws
                // and ends marker creation at that user. The marker is anchored at its centre.
                MarkerOptions a = new MarkerOptions().position(new LatLng(Double.parseDouble(mUsers.get(i).getLatitude()), Double.parseDouble(mUsers.get(i).getLongitude()))).anchor(0.5f, 0.5f).snippet(distance.trim()).title(name.trim());

                Marker m = mMap.addMarker(a);
                // The map shows only one info window at a time, so after the loop only the last
                // user's window stays open.
                m.showInfoWindow();
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
