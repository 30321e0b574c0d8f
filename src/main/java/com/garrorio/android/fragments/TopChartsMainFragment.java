/*
 * Inflates the container layout for the top-charts screen and keeps it in the public static
 * rootView, which can be read without a reference to the fragment. The root takes focus when
 * created. On view destruction rootView is cleared only if it still holds this fragment's view,
 * and onDestroy asks Utils to remove whatever fragment sits in the top container.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass hosting the top charts container.
 */
public class TopChartsMainFragment extends GarrorioBaseFragment {

    public static View rootView;
    public TopChartsMainFragment() {
        // Required empty public constructor
    }

    public static TopChartsMainFragment newInstance() {
        TopChartsMainFragment fragment = new TopChartsMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.fragment_top_charts, container, false);
            // Making the root focusable in touch mode lets requestFocus succeed even while the
            // user is touching the screen.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        // A newer instance may already have replaced the static view; clearing only a matching
        // reference keeps that newer view.
        if (rootView == getView()) {
            rootView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Utils.removeFragment(R.id.container_main_top);
        super.onDestroy();
    }

}
