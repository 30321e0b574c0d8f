/*
 * Inflates the playlists container layout and keeps its root in a static field shared by all
 * instances. onDestroyView clears that field only while it still holds this instance's view, and
 * onDestroy passes R.id.container_playlists to Utils.removeFragment.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;

public class PlaylistsFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * A newer instance overwrites this in its onCreateView.
     */
    public static View rootView;


    public static PlaylistsFragment newInstance() {
        PlaylistsFragment fragment = new PlaylistsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public PlaylistsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation fails, the exception is caught and whatever root the static field still
            // holds is returned.
            rootView = inflater.inflate(R.layout.fragment_playlists, container, false);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (rootView == getView()) {
            rootView = null;
        }
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        // Runs on every destroy, whether or not this instance's view is still current.
        Utils.removeFragment(R.id.container_playlists);

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
