/*
 * Shows the details of one season. The id passed to newInstance is stored in onCreate.
 * onCreateView inflates the layout, caches the views with initViews, and posts that id with the
 * user token to the "season" endpoint. A good response goes to dataReceived, which parses the
 * season and its staff picks into fields and then calls updateView to fill in the texts, counts,
 * cover, list, horizontal strip and click handlers. mRequestInFlight and reloadOnResume let
 * onPause cancel an unfinished request and onResume send it again. getAction and the click
 * handlers read mSeasonInfo, so they depend on a response having been parsed.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.Season;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeasonDetailFragment extends GarrorioBaseFragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private LinearLayout like_layout, comments_layout;
    private WrapperList season_episode_list;
    ImageView cover;
    TextView tvTitle, more, error;
    ListView lstView;
    View view;
    ContentViewAdapter seasonDataAdapter;
    private TextView txt_like_count, txt_comment_count,
            tvDescription;
    /**
     * Entries for the horizontal strip: the first staff pick, if there is one, followed by every
     * artist video of the season; rebuilt empty in each onCreateView.
     */
    ArrayList<Content> mSeasonData;
    /**
     * Every staff pick from the response, each with its title prefixed, shown in lstView by
     * updateView.
     */
    ArrayList<Content> mStaffPickData;

    private Season mSeasonInfo;
    private Fanpage mFanpageData;
    private HorizontalContentAdapter seasonsList_adapter;
    private TextView episodes_viewAll;
    private ImageView iv_menu;
    private TextView tv_error_staffpick, tv_error_episode;
    private String seasonId;
    /**
     * True from the moment getFanPageData queues a request until either listener runs; onPause
     * checks it to see whether it cancelled unfinished work.
     */
    private boolean mRequestInFlight;
    /**
     * Set only by onPause when it cancelled an outstanding request, and cleared each time
     * getFanPageData sends a new one, so onResume resends at most once per cancellation.
     */
    private boolean reloadOnResume;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param seasonId parameter id.

     * @return A new instance of fragment SeasonDetailFragment.
     */
    public static SeasonDetailFragment newInstance(String seasonId) {
        SeasonDetailFragment fragment = new SeasonDetailFragment();
        Bundle args = new Bundle();
        // Stored under ARG_PARAM1 so onCreate can read the id back, including when the fragment is
        // recreated from its arguments.
        args.putString(ARG_PARAM1, seasonId);
        fragment.setArguments(args);
        return fragment;
    }

    public SeasonDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is built without newInstance, there are no arguments, seasonId stays
        // null, and that null is what gets sent as "seasonid".
        if (getArguments() != null) {
            this.seasonId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onDestroyView() {

        // Drops the lists and adapters tied to the old view; with seasonsList_adapter null, the
        // next updateView creates an adapter for the new strip instead of notifying the old one.
        mSeasonData = null;
        lstView = null;
        mSeasonInfo = null;
        mStaffPickData = null;
        seasonsList_adapter = null;
        seasonDataAdapter = null;

        super.onDestroyView();
    }

    private void share() {
        try {
            // Logs a "share_fanpage" credit entry before showing the share options; if the season
            // is not loaded yet, the resulting exception is caught here and nothing is shown.
            NetworkUtils.getInstance().userCreditsLogs("share_fanpage", seasonId, mSeasonInfo.getSe_title());

            AppPopups.getInstance().showSharingOptions(mSeasonInfo.getSe_title(), mSeasonInfo.getShareUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during inflation or setup is only printed, and view is returned as far as
        // it got, which may be null if inflation itself failed.
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.seasons_detail, container, false);
            // The lists must exist before the request is sent, because dataReceived appends into
            // them.
            mSeasonData = new ArrayList<>();
            mStaffPickData = new ArrayList<>();

            initViews(view);

            getFanPageData(seasonId);


            // Making the root focusable in touch mode lets requestFocus give it focus.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while mListener is null, which is always the case after onDetach.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The id is sent under the "seasonid" parameter; the success listener parses the response only
     * if isResponseOk accepts it, while both listeners hide both progress bars.
     */
    private void getFanPageData(final String fanpageId) {

        GarrorioStringRequest mStringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("season"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared first so that a later onPause does not schedule a reload for a
                        // request that has already answered.
                        mRequestInFlight = false;
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestInFlight = false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("seasonid", fanpageId);

                return Utils.checkParams(params);
            }
        };

        // Order matters: the progress bars and flags are set before queueing, and the class-name
        // tag is the one onPause uses to cancel the request.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        mRequestInFlight = true;
        reloadOnResume = false;
        AppController.getInstance().addToRequestQueue(mStringRequest, SeasonDetailFragment.class.getName());

    }

    @Override
    public void onPause() {
        // Cancels every queued request carrying this class's tag; a cancelled Volley request
        // delivers to neither listener, so the progress bars are hidden and the reload is
        // scheduled here instead.
        AppController.getInstance().cancelPendingRequests(SeasonDetailFragment.class.getName());
        if (mRequestInFlight) {
            mRequestInFlight = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // False after a normal first load, so only a request cut short by onPause is sent again.
        if (reloadOnResume) {
            getFanPageData(seasonId);
        }
    }



    /**
     * Expects an object with a "staff_pick" array and a "season" object; a missing key throws, the
     * exception is printed, and updateView is never reached, so the screen stays empty.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();

        try {

            JSONObject obj = new JSONObject(response);

            JSONArray staffPicksArray = obj.getJSONArray("staff_pick");
            JSONObject season = obj.getJSONObject("season");


            // Gson maps the whole season object, while artistVideos is also read as raw JSON so it
            // can be handed on unparsed.
            mSeasonInfo = gson.fromJson(season.toString(), Season.class);

            final JSONArray artistVideos = season.getJSONArray("artistVideos");
            // With at least one video, "view all" opens FanPageListingFragment with the raw array
            // string; with none, the episode error label is shown instead.
            if(artistVideos!=null && artistVideos.length()>0)
            episodes_viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, FanPageListingFragment.newInstance(artistVideos.toString()), "NONE");
                }
            });
            else
                tv_error_episode.setVisibility(View.VISIBLE);
            // Each pick is retitled, for example "Intro" becomes "Staff Pick - Intro"; an empty
            // array shows the staff-pick error label.
            if (staffPicksArray.length() > 0)
                for (int iVideo = 0; iVideo < staffPicksArray.length(); iVideo++) {
                    Content videoContent = gson.fromJson(staffPicksArray.get(iVideo).toString(), Content.class);
                    videoContent.setTitle("Staff Pick - " + videoContent.getTitle());
                    mStaffPickData.add(videoContent);
                }
            else
                tv_error_staffpick.setVisibility(View.VISIBLE);
            // The strip gets one staff pick ahead of the episodes: 3 picks and 5 artist videos
            // give 6 entries, the first being the first pick.
            if (mSeasonInfo != null) {
                if (mStaffPickData.size() > 0)
                    mSeasonData.add(mStaffPickData.get(0));
                mSeasonData.addAll(mSeasonInfo.getArtistVideos());
            }
            updateView();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run before dataReceived and updateView, which use these cached views without null
     * checks.
     */
    public void initViews(View view) {
        cover = (ImageView) view.findViewById(R.id.cover);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        lstView = (ListView) view.findViewById(R.id.lstView);
        season_episode_list = (WrapperList) view.findViewById(R.id.seasons_List);

        txt_comment_count = (TextView) view.findViewById(R.id.txt_comment_count);
        txt_like_count = (TextView) view.findViewById(R.id.txt_like_count);
        like_layout = (LinearLayout) view.findViewById(R.id.like_layout);
        comments_layout = (LinearLayout) view.findViewById(R.id.comments_layout);
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);

        tv_error_staffpick = (TextView) view.findViewById(R.id.tv_error_staffpick);
        tv_error_episode = (TextView) view.findViewById(R.id.tv_error_episode);
        episodes_viewAll = (TextView) view.findViewById(R.id.episodes_viewAll);
        tvDescription = (TextView) view.findViewById(R.id.tvDescription);

    }

    /**
     * Every step reads mSeasonInfo, so if it is null, the first call throws and the rest of the
     * screen, including all click handlers, is left unset.
     */
    public void updateView() {
        try {
            // Init Title Bar
        setUpActionBar(view, mSeasonInfo.getSe_title());

            txt_comment_count.setText(mSeasonInfo.getCommentsCount());
            tvDescription.setText(mSeasonInfo.getSe_description());

            Utils.addReadMore(tvDescription, mSeasonInfo.getSe_title(), mSeasonInfo.getSe_description(), 70);    txt_like_count.setText(mSeasonInfo.getLikes());
            // lstView shows only the staff picks, not the combined strip data.
            seasonDataAdapter = new ContentViewAdapter(mActivity, mStaffPickData, true);
            lstView.setVisibility(View.VISIBLE);
            lstView.setAdapter(seasonDataAdapter);

            like_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In offline mode a message is shown; otherwise the likers screen opens with
                    // type "season", the season id and its like count.
                    if (Constants.isOfflineMode)
                        AppPopups.getInstance().showMessage(Constants.context,
                                "You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
                    else
                        Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance("season", mSeasonInfo.getSe_id(), mSeasonInfo.getLikes()), "LIKERS");
                }
            });

            comments_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is hidden first; guests are sent to login, offline mode shows a
                    // message, and only then is the comments screen opened.
                    PlayerUtils.getInstance().hidePlayer();
                    if (Utils.isGuestUser())
                        Utils.startLoginActivity(false);
                    else if (Constants.isOfflineMode)
                        AppPopups.getInstance().showMessage(Constants.context,
                                "You are currently in offline mode of the app. Therefore, this option is not available.", Toast.LENGTH_LONG);
                    else {
                        // Builds a Content carrying the season's title, like state, like count and
                        // id, typed "season", for ContentViewFragment.
                        Content content = new Content();
                        content.setTitle(mSeasonInfo.getSe_title());
                        content.setLiked(mSeasonInfo.getIsliked());
                        content.setLikes(mSeasonInfo.getLikes());
                        content.setId(mSeasonInfo.getSe_id());
                        content.setType("season");
                        Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(content), "CONTENT_DETAIL");
                    }
                }
            });

            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the season as a Fanpage whose only season is this one, so the shared
                    // movie menu can handle it.
                    Fanpage fanpage = new Fanpage();
                    fanpage.setTitle(mSeasonInfo.getSe_title());
                    fanpage.setLiked(mSeasonInfo.getIsliked());
                    fanpage.setLikes(mSeasonInfo.getLikes());
                    fanpage.setId(mSeasonInfo.getSe_id());
                    fanpage.setType("season");

                    ArrayList<Season> seasons = new ArrayList<>();
                    seasons.add(mSeasonInfo);
                    fanpage.setSeasons(seasons);

                    AppPopups.getInstance().showMovieMenuOptions(mActivity, fanpage, false, true,false);

                }
            });

            tvTitle.setText(mSeasonInfo.getSe_title());
           BitmapUtils.loadImage(mSeasonInfo.getCover(), R.drawable.placeholder_tvseries, cover);

            seasonDataAdapter = new ContentViewAdapter(mActivity, mSeasonData, true);
            // Created once per view; later calls only notify the existing adapter, which already
            // holds mSeasonData.
            if (seasonsList_adapter == null) {
                seasonsList_adapter = new HorizontalContentAdapter("video", mActivity, false);
                seasonsList_adapter.SetContentList(mSeasonData);
                season_episode_list.setAdapter(mActivity, seasonsList_adapter);
            } else {
                seasonsList_adapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public Action getAction() {
        try {


            // Describes the loaded season for app indexing by its title, description and deep
            // link.
            Thing object = new Thing.Builder()
                    .setName(mSeasonInfo.getSe_title())
                    .setDescription(mSeasonInfo.getSe_description())
                    .setUrl(Uri.parse(mSeasonInfo.getDeepLink()))
                    .build();

            return new Action.Builder(Action.TYPE_VIEW)
                    .setObject(object)
                    .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                    .build();

        } catch (Exception e) {
            return super.getAction();
        }
    }
}
