/*
 * Shows one movie fanpage. onCreate reads the fanpage id from the arguments and onCreateView
 * inflates the layout. Each onResume resets the lists and adapters, binds the widgets and posts a
 * "fanpage" request. On an OK response, dataReceived parses the first "fanpageInfo" element into
 * mFanpageData. populateFields then fills the texts, wires the click handlers and splits the
 * fanpage videos into movie and trailer lists. The three horizontal lists get their adapters from
 * runnables posted with a 500 ms delay.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MovieProfileFragment extends GarrorioBaseFragment {

    /**
     * Bundle keys; ARG_PARAM1 carries the fanpage id that onCreate reads into fanpageId.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String fanpageId;

    private TextView movieTitle;
    private TextView movieDescription;
    private WrapperList wlTrailers;
    private WrapperList wlMovies;
    private WrapperList wlFollowers;
    private View rootView;
    private Button btWatchTrailer, btWatchMovie;
    private Fanpage mFanpageData;
    /**
     * Static, so it is shared by every instance; clearContent or onDestroyView in any instance
     * nulls it for all of them.
     */
    public static HorizontalContentAdapter mMoviesAdapter;
    private HorizontalContentAdapter mMovieTrailersAdapter;
    private HorizontalContentAdapter mMovieFollowersAdapter;

    private ArrayList<Content> artistTrailers;
    private ArrayList<Content> artistMovies;
    private ArrayList<User> followers;
    private ImageView iv_like;
    private ImageView iv_comment;
    private TextView txt_comment_count;
    private TextView txt_like_count;
    private LinearLayout like_layout;
    private LinearLayout comments_layout;
    private LinearLayout trailor_layout;
    private ImageView cover;
    private TextView more;
    private TextView viewAll_movie;
    private TextView viewAll_trailers;
    private ImageView iv_menu;
    private TextView viewAll_followers;

    /**
     * Stores the fanpage id under ARG_PARAM1 so it survives recreation and is read back in
     * onCreate.
     */
    public static MovieProfileFragment newInstance(String param1) {
        MovieProfileFragment fragment = new MovieProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Also stores param2 under ARG_PARAM2, but onCreate reads only ARG_PARAM1.
     */
    public static MovieProfileFragment newInstance(String param1, String param2) {
        MovieProfileFragment fragment = new MovieProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MovieProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Empties the lists and drops the adapters, so the delayed runnables in populateFields build
     * new adapters instead of notifying ones bound to stale data.
     */
    public void clearContent(){

        if (artistTrailers != null)
            artistTrailers.clear();
        if (artistMovies != null)
            artistMovies.clear();
        if (followers != null)
            followers.clear();
        mMovieFollowersAdapter = null;
        mMoviesAdapter = null;
        mMovieTrailersAdapter = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The tag is set before inflation, so it is assigned even if inflating throws.
            mCurrentFragmentTag = "MOVIE_PROFILE";
            rootView = inflater.inflate(R.layout.fragment_movie_profile, container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If inflation threw, this returns whatever rootView held before, which is null on first
        // creation.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh lists on every resume keep re-populating from appending duplicates of the previous
        // load; clearContent then nulls the adapters.
        artistMovies = new ArrayList<>();
        artistTrailers = new ArrayList<>();
        followers = new ArrayList<>();
        clearContent();
        // initViews must run before the request is sent, because the response path writes into the
        // widgets it binds.
        initViews();
        getMovieData();

    }

    int offset = 0;
    int limit = 10;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;

    /**
     * Resets the paging flags and releases the adapters and lists so nothing keeps references to
     * the destroyed views.
     */
    @Override
    public void onDestroyView() {

        offset = 0;
        limit = 10;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        mMovieFollowersAdapter = null;
        mMoviesAdapter = null;
        mMovieTrailersAdapter = null;
        followers = null;
        artistMovies = null;
        artistTrailers = null;
        followers = null;
        super.onDestroyView();
    }

    /**
     * Looks up each widget in rootView; if one lookup throws, the error is logged and the fields
     * after it stay unset.
     */
    private void initViews() {
        try {
            btWatchMovie = (Button) rootView.findViewById(R.id.btwatchMovie);

            viewAll_trailers = (TextView) rootView.findViewById(R.id.trailer_viewAll);
            viewAll_movie = (TextView) rootView.findViewById(R.id.movie_viewAll);
            viewAll_followers = (TextView) rootView.findViewById(R.id.followers_viewAll);
            movieTitle = (TextView) rootView.findViewById(R.id.movieTitle);
            movieDescription = (TextView) rootView.findViewById(R.id.movieDescription);

            wlTrailers = (WrapperList) rootView.findViewById(R.id.trailors_List);
            wlMovies = (WrapperList) rootView.findViewById(R.id.movies_List);
            wlFollowers = (WrapperList) rootView.findViewById(R.id.movie_followerList);

            iv_comment = (ImageView) rootView.findViewById(R.id.iv_comment);
            iv_like = (ImageView) rootView.findViewById(R.id.iv_like);
            txt_comment_count = (TextView) rootView.findViewById(R.id.txt_comment_count);
            txt_like_count = (TextView) rootView.findViewById(R.id.txt_like_count);
            like_layout = (LinearLayout)rootView.findViewById(R.id.like_layout);
            comments_layout = (LinearLayout)rootView.findViewById(R.id.comments_layout);
            trailor_layout = (LinearLayout)rootView.findViewById(R.id.trailor_layout);
            cover = (ImageView)rootView.findViewById(R.id.cover);
            iv_menu = (ImageView)rootView.findViewById(R.id.iv_menu);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the token and fanpage id to the "fanpage" URL. An OK response goes to dataReceived,
     * any other response hides the local spinner, and both listeners hide the activity's global
     * progress bars.
     */
    private void getMovieData() {

        try {
            GarrorioStringRequest requestData = new GarrorioStringRequest(Request.Method.POST,
                    Utils.getUrl("fanpage"),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (NetworkUtils.getInstance().isResponseOk(response))
                                dataReceived(response);
                            else
                                rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.GONE);
                            GarrorioBaseActivity.hideProgressBar();
                            GarrorioBaseActivity.hideProgressBarCentral();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GarrorioBaseActivity.hideProgressBar();
                    GarrorioBaseActivity.hideProgressBarCentral();
                    rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.GONE);
                    Utils.processRequestError(error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    // Reads the token from the current user each time the request builds its
                    // parameters.
                    params.put("token", AppController.getInstance().getUser().getToken());
                    params.put("fanpageid", fanpageId);
                    return Utils.checkParams(params);
                }
            };

            // This local spinner is hidden on a request error, a response that is not OK, a parse
            // or populate failure, or after the trailer adapter is set.
            rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle((View) rootView.findViewById(R.id.movieTrailor_progressBarCentral));
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The request is queued under this class name as its tag.
            AppController.getInstance().addToRequestQueue(requestData, MovieProfileFragment.class.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only element 0 of "fanpageInfo" is used. If the array is empty, mFanpageData keeps its old
     * value and nothing is populated. A missing key or bad JSON throws into the catch, which hides
     * the local spinner.
     */
    private void dataReceived(String response) {

        Gson gson = new Gson();
        JSONArray mFanpageJsonObject;
        try {

            JSONObject parsedResponse = new JSONObject(response);
            mFanpageJsonObject = parsedResponse.getJSONArray("fanpageInfo");
            if (mFanpageJsonObject != null && mFanpageJsonObject.length() != 0) {
                mFanpageData = gson.fromJson(mFanpageJsonObject.get(0).toString(), Fanpage.class);
                if (mFanpageData != null)
                    populateFields();
            }
        } catch (Exception e) {
            e.printStackTrace();
            rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.GONE);
        }

    }

    /**
     * Requires mFanpageData to be set and initViews to have run; any exception, for example a null
     * cover or movie_data, is caught at the end and hides the local spinner.
     */
    private void populateFields() {
        try{
            setUpActionBar(rootView,mFanpageData.getMovie_data().getTitle());
        txt_comment_count.setText(mFanpageData.getCommentsCount());
        txt_like_count.setText(mFanpageData.getLikes());

        // Wraps the fanpage as a Content of type "fanpage" so the comment handler can open
        // ContentViewFragment on it.
        final Content movieContent = new Content();
        movieContent.setId(mFanpageData.getId());
        movieContent.setType("fanpage");
        movieContent.setTitle(mFanpageData.getTitle());

        like_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In offline mode the likers list is not opened; a message is shown instead.
                if (Constants.isOfflineMode) {
                    AppPopups.getInstance().showMessage(Constants.context, "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                    return;
                }
                Utils.transactFragment(true, R.id.container,
                        LikedListFragment.newInstance("video", mFanpageData.getForRateId(), mFanpageData.getLikes()), "LIKERS");
            }
        });

        comments_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is hidden first. Guests are then sent to login, and in offline mode a
                // message is shown, before the detail screen is opened.
                PlayerUtils.getInstance().hidePlayer();
                if (Utils.isGuestUser()) {
                    Utils.startLoginActivity(false);
                    return;
                }
                if (Constants.isOfflineMode) {
                    AppPopups.getInstance().showMessage(Constants.context, "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                    return;
                }
                Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(movieContent), "CONTENT_DETAIL");
            }
        });
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPopups.getInstance().showMovieMenuOptions(mActivity, mFanpageData, true, false, false);
            }
        });

        viewAll_followers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(fanpageId), "NONE");
            }
        });

        movieDescription.setText(mFanpageData.getMovie_data().getBio());
        Utils.readMore(movieDescription,mFanpageData,130,true);

        movieTitle.setText(mFanpageData.getMovie_data().getTitle());
            // A cover URL containing "default-cover" gets the local artist placeholder; any other
            // cover is loaded from its URL with no placeholder.
            if (mFanpageData.getCover().contains("default-cover")) {
                cover.setImageResource(R.drawable.placeholder_artist);
            } else {
                BitmapUtils.loadImage(mFanpageData.getCover(), BitmapUtils.NO_PLACE_HOLDER, cover);
            }
        btWatchMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play the first movie, if any
                if (artistMovies != null && artistMovies.size() > 0) {
                    // artistMovies is read when the button is tapped, so it sees the list filled
                    // further down this method.
                    VideoUtils.getInstance().setCurrentVideo(artistMovies.get(0));
                    PlayerUtils.getInstance().playVideo(mActivity, artistMovies.get(0));
                } else {
                    AppPopups.getInstance().showMessage(mActivity, "No Movie available...", Toast.LENGTH_SHORT);
                }
            }
        });

            // Sorts by video_type, compared case-insensitively. "movie" goes to artistMovies,
            // "trailer" goes to artistTrailers, and other types are dropped. For example, types
            // Movie, trailer and clip give one movie and one trailer.
            if (mFanpageData.getArtistVideos() != null && mFanpageData.getArtistVideos().size() > 0) {

                for (int i = 0; i < mFanpageData.getArtistVideos().size(); i++) {
                    Content mArtistVideo = mFanpageData.getArtistVideos().get(i);

                    if ("movie".equalsIgnoreCase(mArtistVideo.getVideo_type())) {
                        artistMovies.add(mArtistVideo);
                    } else if ("trailer".equalsIgnoreCase(mArtistVideo.getVideo_type())) {
                        artistTrailers.add(mArtistVideo);
                    }
                }
            }
            // set trailer adapter
            if (artistTrailers != null && artistTrailers.size() > 0) {

                // On the success path the local spinner is hidden only in this runnable, which
                // runs 500 ms later after the trailer adapter is set or notified.
                wlTrailers.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mMovieTrailersAdapter == null) {
                            mMovieTrailersAdapter = new HorizontalContentAdapter("video", mActivity, false);
                            mMovieTrailersAdapter.SetContentList(artistTrailers);
                            wlTrailers.setAdapter(mActivity, mMovieTrailersAdapter);
                        } else {
                            mMovieTrailersAdapter.notifyDataSetChanged();
                        }
                        rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.GONE);

                    }
                }, 500);
            } else {
                // hide trailers if there is no trailer
                trailor_layout.setVisibility(View.GONE);
            }

            // A new movies adapter is made on every call, even when artistMovies is empty, and
            // replaces the static reference.
            wlMovies.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMoviesAdapter = new HorizontalContentAdapter("movie_video", mActivity, false);
                    mMoviesAdapter.SetContentList(artistMovies);
                    wlMovies.setAdapter(mActivity, mMoviesAdapter);
                }
            }, 500);

        // Replaces the list reference with the fanpage's followers before the runnable below reads
        // it.
        followers = mFanpageData.getFollowers();
            wlFollowers.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mMovieFollowersAdapter == null) {
                        mMovieFollowersAdapter = new HorizontalContentAdapter("member", mActivity, false);
                        mMovieFollowersAdapter.SetUserList(followers);
                        wlFollowers.setAdapter(mActivity, mMovieFollowersAdapter);
                    } else {
                        mMovieFollowersAdapter.notifyDataSetChanged();
                    }
                }
            }, 500);
    }
        catch (Exception e){
            e.printStackTrace();
            rootView.findViewById(R.id.movieTrailor_progressBarCentral).setVisibility(View.GONE);
        }
    }


}
