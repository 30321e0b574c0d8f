/*
 * Shows a details screen for a movie, a TV season or a series, built from a JSON string handed
 * over as an argument. newInstance stores the JSON and a source label in the arguments, and
 * onCreate reads them back. onCreateView inflates the layout, finds six text views, sets a default
 * "Details" bar title, then calls dataReceived. dataReceived parses the JSON with Gson into a
 * Fanpage and uses the label to choose which populate method fills the views and replaces the
 * title. Any exception is printed and leaves the screen partly filled.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garrorio.android.R;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.Season;

public class MovieDetailFragment extends GarrorioBaseFragment
{
    public static String mCurrentFragmentTag;

    /**
     * Bundle keys: the first holds the JSON details, the second the source label.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView movieTitle;
    private TextView movieDate;
    private TextView movieCast;
    private TextView movieGenre;
    private TextView movieLanguage;
    private TextView movieDescription;


    private View rootView;

    /**
     * Both stay null when no arguments were set. A null JSON string means nothing is populated,
     * and the bar keeps the "Details" title.
     */
    private String mMovieDetails = null;
    private String cameFrom = null;
    private Fanpage mFanpageData;

    public static MovieDetailFragment newInstance(String movieDetails, String cameFrom)
    {
        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, movieDetails);
        args.putString(ARG_PARAM2, cameFrom);
        fragment.setArguments(args);
        return fragment;
    }

    public MovieDetailFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mMovieDetails = getArguments().getString(ARG_PARAM1);
            cameFrom = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            mCurrentFragmentTag = "MOVIES_PROFILE_DETAIL";

            rootView = inflater.inflate(R.layout.fragment_movie_detail, container, false);

            // initViews must run before dataReceived, because each populate method writes into the
            // views it finds.
            initViews();
            // The "Details" title is a default that each populate method replaces with a title
            // from the data.
            setUpActionBar(rootView, "Details");

            dataReceived();
        } catch(Exception e){e.printStackTrace();}

        return rootView;
    }

    private void initViews()
    {
        try
        {
            movieTitle = (TextView) rootView.findViewById(R.id.movie_title);
            movieDate = (TextView) rootView.findViewById(R.id.movie_dateText);
            movieGenre = (TextView) rootView.findViewById(R.id.movie_genreText);
            movieCast = (TextView) rootView.findViewById(R.id.movie_castText);
            movieLanguage = (TextView) rootView.findViewById(R.id.movie_languageText);
            movieDescription = (TextView) rootView.findViewById(R.id.movie_descripText);
        } catch(Exception e){e.printStackTrace();}
    }

    private void dataReceived()
    {

        Gson gson = new Gson();

        try
        {
            // The label is compared case-insensitively. "movie" reads movie_data, "season" reads
            // the first season, and any other value, including null, falls through to series_data.
            if("movie".equalsIgnoreCase(cameFrom))
            {
                if(mMovieDetails != null)
                {
                    mFanpageData = gson.fromJson(this.mMovieDetails, Fanpage.class);

                    if(mFanpageData.getMovie_data() != null)
                        populateMovieFields();
                }

            }

            else if("season".equalsIgnoreCase(cameFrom))
            {
                if(mMovieDetails != null)
                {
                    mFanpageData = gson.fromJson(this.mMovieDetails, Fanpage.class);

                    // Only the first season is shown; an empty seasons list throws
                    // IndexOutOfBoundsException, which the catch below prints.
                    Season season = mFanpageData.getSeasons().get(0);

                    if(season != null)
                        populateSeasonFields(season);
                }

            }

            else
            {
                if(mMovieDetails != null)
                {
                    mFanpageData = gson.fromJson(this.mMovieDetails, Fanpage.class);

                    if(mFanpageData.getSeries_data() != null)
                        populateTvSeriesFields();
                }
            }

        } catch(Exception e){e.printStackTrace();}
    }

    private void populateMovieFields()
    {
        try
        {
            setUpActionBar(rootView, mFanpageData.getTitle());
            movieTitle.setText(mFanpageData.getTitle());
            movieDate.setText(mFanpageData.getMovie_data().getRelease_date());
            movieCast.setText(mFanpageData.getMovie_data().getCast());
            movieGenre.setText(mFanpageData.getMovie_data().getPrimary_genre());
            movieLanguage.setText(mFanpageData.getMovie_data().getLanguage());
            movieDescription.setText(mFanpageData.getBio());

        } catch(Exception e){e.printStackTrace();}
    }

    private void populateSeasonFields(Season season)
    {
        try
        {
            // Title, date, cast and description come from the season itself, while genre and
            // language come from its series_data.
            setUpActionBar(rootView, season.getSe_title());
            movieTitle.setText(season.getSe_title());
            movieDate.setText(season.getSe_date_added());
            movieCast.setText(season.getSe_cast());
            movieGenre.setText(season.getSeries_data().getPrimary_genre());
            movieLanguage.setText(season.getSeries_data().getLanguage());
            movieDescription.setText(season.getSe_description());
        } catch(Exception e){e.printStackTrace();}
    }

    private void populateTvSeriesFields()
    {

        try
        {
            setUpActionBar(rootView, mFanpageData.getTitle());
            movieTitle.setText(mFanpageData.getTitle());
            // Series show publish_date in the date view where movies show release_date; both take
            // the description from the top-level bio.
            movieDate.setText(mFanpageData.getSeries_data().getPublish_date());
            movieCast.setText(mFanpageData.getSeries_data().getCast());
            movieGenre.setText(mFanpageData.getSeries_data().getPrimary_genre());
            movieLanguage.setText(mFanpageData.getSeries_data().getLanguage());
            movieDescription.setText(mFanpageData.getBio());
        } catch(Exception e){e.printStackTrace();}

    }


    @Override
    public void onDetach()
    {
        super.onDetach();

    }


}
