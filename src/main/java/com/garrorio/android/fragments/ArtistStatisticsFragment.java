/*
 * Shows follower, song-play and video-play counts from a fanpage JSON string passed in at
 * creation. onCreateView parses the string into Fanpage, and each count fills one row. A row and
 * its divider line are hidden when the count is empty, and for plays also when it is "0". Rows
 * with non-zero counts open a listing fragment in the container when tapped.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrorio.android.R;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.utils.Utils;

public class ArtistStatisticsFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";

    /**
     * Static, so one value is shared by every instance.
     */
    public static String mCurrentFragmentTag;

    private View rootView;

    /**
     * Fanpage JSON from the arguments; null when no argument was given.
     */
    private String mFanpageString = null;

    public static ArtistStatisticsFragment newInstance(String fanpageString) {
        ArtistStatisticsFragment fragment = new ArtistStatisticsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, fanpageString);
        fragment.setArguments(args);
        return fragment;
    }

    public ArtistStatisticsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFanpageString = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            mCurrentFragmentTag = "ARTIST_STATISTICS_DETAIL";
            rootView = inflater.inflate(R.layout.artist_statistics, container, false);
            TextView followers_text = (TextView) rootView.findViewById(R.id.followers);
            TextView songPlays_text = (TextView) rootView.findViewById(R.id.songPlays);
            TextView videosPlays_text = (TextView) rootView.findViewById(R.id.videosPlays);
            LinearLayout followers_layout = (LinearLayout) rootView.findViewById(R.id.followers_layout);
            LinearLayout songPlays_layout = (LinearLayout) rootView.findViewById(R.id.songsplay_layout);
            LinearLayout videoPlays_layout = (LinearLayout) rootView.findViewById(R.id.videoPlays_layout);
            LinearLayout line_followers = (LinearLayout) rootView.findViewById(R.id.line_followers);
            LinearLayout line_songPlays = (LinearLayout) rootView.findViewById(R.id.line_songsplay);
            LinearLayout line_videoPlays = (LinearLayout) rootView.findViewById(R.id.line_videoPlays);
            setUpActionBar(rootView,"Statistics");

            // Gson returns null for a null string, which leaves every row as the layout defines
            // it. A malformed string throws and is caught, with the same result.
            final Fanpage pFanpage = new Gson().fromJson(mFanpageString, Fanpage.class);
            if (pFanpage!=null) {

                // A null or empty follower count hides the row and its divider.
                if(TextUtils.isEmpty(pFanpage.getFanpageFollowersCount())) {
                    followers_layout.setVisibility(View.GONE);
                    line_followers.setVisibility(View.GONE);
                } else {
                    followers_text.setText(pFanpage.getFanpageFollowersCount() + " Followers");
                    // A count of "0" is still displayed but gets no click handler.
                    if (!pFanpage.getFanpageFollowersCount().equalsIgnoreCase("0")) {
                        followers_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures the final pFanpage, so a tap uses the ID
                                // parsed when this view was built.
                                Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(pFanpage.getId()), "NONE");
                            }
                        });
                    }
                }

                // Unlike followers, a play count of "0" hides the row entirely.
                if(TextUtils.isEmpty(pFanpage.getSongsplays()) || pFanpage.getSongsplays().equalsIgnoreCase("0")) {
                    songPlays_layout.setVisibility(View.GONE);
                    line_songPlays.setVisibility(View.GONE);
                } else {
                    songPlays_text.setText(pFanpage.getSongsplays() + " Plays");

                    songPlays_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens FanPageListingFragment for this fanpage's songs with the
                            // "recent" option.
                            Utils.transactFragment(true, R.id.container, FanPageListingFragment.newInstance("song", pFanpage.getId(), "recent"), "NONE");
                        }
                    });
                }



                if(TextUtils.isEmpty(pFanpage.getVideosplays()) || pFanpage.getVideosplays().equalsIgnoreCase("0")) {
                    videoPlays_layout.setVisibility(View.GONE);
                    line_videoPlays.setVisibility(View.GONE);
                } else {
                    videosPlays_text.setText(pFanpage.getVideosplays() + " Plays");

                    videoPlays_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same pattern for videos, with "ViewAll" as the third argument.
                            Utils.transactFragment(true, R.id.container, FanPageListingFragment.newInstance("video", pFanpage.getId(), "ViewAll"), "NONE");
                        }
                    });
                }
            }

        }catch (Exception e){ e.printStackTrace();}
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
