/*
 * Shows an artist's about text, passed as a fragment argument, under a "Description" action bar,
 * with fixed fallback text when that text is blank.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorio.android.R;

public class ArtistDetailFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    /**
     * Static, so one value is shared by all instances; it is set on each view creation.
     */
    public static String mCurrentFragmentTag;

    /**
     * Read from the arguments in onCreate; stays null if no argument was set.
     */
    private String about;
    private View rootView;

    public static ArtistDetailFragment newInstance(String about) {
        ArtistDetailFragment mFragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, about);
        mFragment.setArguments(args);
        return mFragment;
    }

    public ArtistDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            about = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mCurrentFragmentTag = "ARTIST_PAGE_DETAIL";
            rootView = inflater.inflate(R.layout.fragment_artist_detail, container, false);

            TextView artistdetail = (TextView) rootView.findViewById(R.id.artistbio);

            // ACTION BAR
            setUpActionBar(rootView,"Description");

            // Text of only whitespace counts as blank. A null value throws at trim and is caught,
            // so the inflated view is returned with the layout's own text.
            if (about.trim().length()<1)
                artistdetail.setText("Hey, I'm on Garrorio..");
            else
                artistdetail.setText(about);

        }catch (Exception e){ e.printStackTrace();}
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
