/*
 * Inflates the layout for a section named by its argument, and makes the root view take focus once
 * it is built. When destroyed, it passes the container_tvseries id to Utils.removeFragment.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;

public class MainTVSeriesMovieChannelFragment extends GarrorioBaseFragment {
    /**
     * Key under which newInstance stores the section name; onCreate reads it into mSection.
     */
    private static final String ARG_PARAM1 = "param1";
    private String mSection;

    public static MainTVSeriesMovieChannelFragment newInstance(String param1) {
        MainTVSeriesMovieChannelFragment fragment = new MainTVSeriesMovieChannelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSection = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_main_tvmovie_series, container, false);
            // Making the root focusable in touch mode lets the focus request succeed, so the view
            // can receive key events once shown.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            if (mSection != null && !mSection.equalsIgnoreCase("MOVIES")) {
                mSection.equalsIgnoreCase("CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        // The removal happens before the base class runs its own teardown.
        Utils.removeFragment(R.id.container_tvseries);
        super.onDestroy();
    }

}
