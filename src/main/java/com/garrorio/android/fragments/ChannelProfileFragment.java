/*
 * Shows one fan page profile. getFanPageData fetches it by id from the "fanpage" endpoint;
 * dataReceived fills the horizontal follower list and then, from the first fanpageInfo entry,
 * updateView binds the cover, follow button, menu, view-all link and TV series list. The request
 * is tagged with the class name so onPause can cancel it; if it was still running, reloadOnResume
 * makes onResume send it again. isLoading and the base activity's two progress bars are set
 * together before sending and cleared together in each outcome. The newest instance and the
 * optional isChannel value live in static fields shared across instances.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.adapters.TVSeriesAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelProfileFragment extends GarrorioBaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static: each newInstance call overwrites it with the newest instance.
     */
    private static ChannelProfileFragment fragment = null;
    /**
     * Set only by the two-argument factory and, being static, it persists for later instances too.
     */
    private static String isChannel = "";
    /**
     * Static and declared here, so the assignment in onCreateView writes this one class-wide value
     * rather than per-instance state.
     */
    public static String mCurrentFragmentTag;
    private String fanpageId;
    private Fanpage mFanpageData;
    private TextView txt_followers_count, txt_views_count, txt_videos_played_count,
            tv_error;
    private WrapperList lvTvseries;
    private View rootView;
    private Button follow, ib_share, editPage;
    private ImageView iv_menu, cover;
    private TextView txtTVShows;

    private WrapperList channel_followers;
    private HorizontalContentAdapter mFollowersAdapter;
    private ArrayList<User> followers;
    private TextView channel_ViewAllFollowers;
    private LinearLayout channel_followers_layout;
    ArrayList<Content> artistMovies;

    boolean isLoading = false;
    /**
     * Set by onPause when it cancels a running request; onResume consumes it to refetch.
     */
    private boolean reloadOnResume = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;

    public static ChannelProfileFragment newInstance(String fanpageId) {
        fragment = new ChannelProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, fanpageId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument factory but also records isChannel in the static field.
     */
    public static ChannelProfileFragment newInstance(String fanpageId, String isChannel) {
        fragment = new ChannelProfileFragment();
        Bundle args = new Bundle();
        ChannelProfileFragment.isChannel = isChannel;
        args.putString(ARG_PARAM1, fanpageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        try {
            rootView = inflater.inflate(R.layout.single_chanel_fragment, container, false);
            mCurrentFragmentTag = "CHANNEL_PROFILE";
            initViews(rootView);
            getFanPageData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        return rootView;
    }

    /**
     * Must run after rootView is assigned, because the follower views are looked up on rootView
     * rather than on the passed view; in onCreateView both are the same object.
     */
    private void initViews(View view) {
        lvTvseries = (WrapperList) view.findViewById(R.id.wl_tvShows);
        txt_followers_count = (TextView) view.findViewById(R.id.txt_followers_count);
        txt_views_count = (TextView) view.findViewById(R.id.txt_views_count);
        txt_videos_played_count = (TextView) view.findViewById(R.id.txt_videos_played_count);
        tv_error = (TextView) view.findViewById(R.id.tv_error);
        follow = (Button) view.findViewById(R.id.follow);
        cover = (ImageView) view.findViewById(R.id.cover);
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        txtTVShows = (TextView) view.findViewById(R.id.txtTVShows);

        channel_followers = (WrapperList) rootView.findViewById(R.id.channel_followerList);
        channel_followers_layout = (LinearLayout) rootView.findViewById(R.id.channel_layout);
        channel_ViewAllFollowers = (TextView) rootView.findViewById(R.id.channel_ViewAllFollowers);

        txtTVShows.setVisibility(View.GONE);
    }

    /**
     * Logs a share event for credits, then opens the sharing options with the page title and
     * alias; if the page data has not arrived yet, the exception is caught and only printed.
     */
    private void share() {
        try {
            NetworkUtils.getInstance().userCreditsLogs("share_fanpage", fanpageId,
                    mFanpageData.getTitle());
            AppPopups.getInstance().showSharingOptions(mFanpageData.getTitle(),
                    mFanpageData.getAlias());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and fanpage id; an OK response goes to dataReceived. A response that is not
     * OK is dropped without a message, while a transport error goes to Utils.processRequestError;
     * both paths clear isLoading and hide the two progress bars.
     */
    private void getFanPageData() {
        GarrorioStringRequest request = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("fanpage"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it sends the request, so these are the token and id
                // current at that moment.
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("fanpageid", fanpageId);

                return Utils.checkParams(params);
            }

        };
        isLoading = true;
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // The class-name tag is what onPause passes to cancelPendingRequests.
        AppController.getInstance().addToRequestQueue(request, ChannelProfileFragment.class.getName());
    }

    @Override
    public void onPause() {
        // A cancelled request delivers to neither callback, so the flag and progress bars are
        // reset here and a refetch is scheduled for onResume.
        AppController.getInstance().cancelPendingRequests(ChannelProfileFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            getFanPageData();
        }
    }

    /**
     * Expects a JSON object with "fanpageInfo" and "followers" arrays; both are read before any
     * view changes, so a missing one throws, is caught and printed, and leaves the screen as it
     * was.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("fanpageInfo");

            JSONArray jsonFollowersArray = jsonObject.getJSONArray("followers");

            // An empty follower array hides the followers section; a non-empty one shows it.
            if (jsonFollowersArray.length() == 0) {
                this.isMoreDataAvailable = false;
                channel_followers_layout.setVisibility(View.GONE);
            } else {
                channel_followers_layout.setVisibility(View.VISIBLE);
            }
            // Each follower object is mapped to User with Gson, in response order.
            followers = new ArrayList<>();
            for (int i = 0; i < jsonFollowersArray.length(); i++) {
                User user = gson.fromJson(jsonFollowersArray.get(i).toString(), User.class);
                followers.add(user);
            }
            // The adapter is built and bound once per view; onDestroyView nulls it, so a recreated
            // view builds and binds a new one.
            if (mFollowersAdapter == null) {
                mFollowersAdapter = new HorizontalContentAdapter(
                        "member", mActivity, false);
                mFollowersAdapter.SetUserList(followers);
                channel_followers.setAdapter(mActivity, mFollowersAdapter);
            } else {
                mFollowersAdapter.notifyDataSetChanged();
            }
            // Only the first fanpageInfo entry is used; an empty array ends processing after the
            // follower section has been updated.
            if (jsonArray == null || jsonArray.length() == 0)
                return;

            mFanpageData = gson.fromJson(jsonArray.get(0).toString(), Fanpage.class);
            if (mFanpageData != null) {
                updateView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Requires mFanpageData to be set; every binding below reads from it.
     */
    private void updateView() {
        setUpActionBar(rootView, mFanpageData.getTitle());
        setUpActionBar(rootView, mFanpageData.getTitle());
        // A cover URL containing "default-cover" gets the local artist placeholder without a
        // network load; any other URL loads with the channel placeholder.
        if (mFanpageData.getCover().contains("default-cover")) {
            cover.setImageResource(R.drawable.placeholder_artist);
        } else {
            BitmapUtils.loadImage(mFanpageData.getCover(),
                    R.drawable.placeholder_channel, cover);
        }

        // isAlreadyFollowed is a string flag: "1" labels the button Unfollow, and any other value,
        // including null, gives Follow.
        if ("1".equalsIgnoreCase(mFanpageData.getIsAlreadyFollowed())) {
            follow.setText("Unfollow");
        } else {
            follow.setText("Follow");
        }

        // The button stays visible only when hisOwn is exactly "0"; null or any other value hides
        // it, and nothing here shows it again.
        if (!"0".equalsIgnoreCase(mFanpageData.getHisOwn())) {
            follow.setVisibility(View.GONE);
        }
        follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the page data and the button itself to NetworkUtils, which performs the
                // follow toggle.
                NetworkUtils.getInstance().followUnFollowFanPage(mFanpageData,
                        null, follow);
            }
        });

        iv_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppPopups.getInstance().showChannelMenuOptions(mActivity, mFanpageData);

            }
        });

        channel_ViewAllFollowers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens FollowersArtistFragment for the same fanpage id inside R.id.container.
                Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(fanpageId), "NONE");
            }
        });

        // The TV shows heading appears only for a non-empty series list. A null list hides it and
        // binds no adapter, while an empty list still gets an adapter.
        ArrayList<Content> chennalTvSeries = mFanpageData.getChennalTvSeries();
        if (chennalTvSeries != null) {
            if (chennalTvSeries.size() == 0) {
                txtTVShows.setVisibility(View.GONE);
            }else
            {
                txtTVShows.setVisibility(View.VISIBLE);
            }
            TVSeriesAdapter tvSeriesAdapter = new TVSeriesAdapter(mActivity,
                    chennalTvSeries);
            lvTvseries.setAdapter(mActivity, tvSeriesAdapter);
        } else {
            txtTVShows.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Resets per-view state so a recreated view starts clean: no stale reload is pending and
        // the follower adapter is rebuilt.
        isLoading = false;
        isError = false;
        followers = null;
        mFollowersAdapter = null;
        reloadOnResume = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    /**
     * Adds count, which may be negative, to the stored follower count string and shows the result;
     * for example "41" with count 1 becomes "42". A non-numeric count or missing page data throws
     * before anything is written, so both stay unchanged.
     */
    private void updateFollowers(int count) {
        try {
            int currentFollowers = Integer.parseInt(mFanpageData.getFanpageFollowersCount());
            currentFollowers += count;
            mFanpageData.setFanpageFollowersCount("" + currentFollowers);
            txt_followers_count.setText("" + currentFollowers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
