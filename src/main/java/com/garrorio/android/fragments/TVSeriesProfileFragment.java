/*
 * Displays one fanpage profile, identified by the first argument. The page has a header (title,
 * like and comment counts, cover, bio, follow button), a horizontal list of followers, and a
 * content list whose kind comes from the second argument. getFanPageData posts the token and
 * fanpage id. When the response is good, dataReceived fills the followers list, parses the first
 * fanpageInfo entry into mFanpageData, and hands off to updateView for the header and click
 * handlers and to populateTVSeriesContent to pick the adapter. A static reference lets
 * updateContent clear and reload the most recent instance from outside. onPause cancels requests
 * tagged with this class name and sets reloadOnResume so that onResume fetches again.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.garrorio.android.adapters.AlbumsAdapter;
import com.garrorio.android.adapters.ContentViewAdapter;
import com.garrorio.android.adapters.HorizontalContentAdapter;
import com.garrorio.android.adapters.SeasonsAdapter;
import com.garrorio.android.adapters.TVSeriesAdapter;
import com.garrorio.android.horizantalscroll.WrapperList;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.Season;
import com.garrorio.android.models.User;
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

public class TVSeriesProfileFragment extends GarrorioBaseFragment{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set per instance from the arguments in onCreate.
     */
    private String isChannel = "";
    /**
     * Assigned by both newInstance methods and by onCreateView; if it is still null,
     * updateContent's call throws, and that exception is caught and printed.
     */
    private static TVSeriesProfileFragment fragment;
    /**
     * season_followerList shows the followers; lvTvseries shows either the channel's TV series or
     * the seasons, depending on isChannel.
     */
    private WrapperList season_followerList,lvTvseries;
    private HorizontalContentAdapter mFollowersAdapter;
    private String fanpageId;
    private Fanpage mFanpageData;
    private ImageView cover,iv_menu;
    private ArrayList<User> followers;
    private ListView lv;
    /**
     * mSeason holds the seasons list; mData holds songs, albums or TV series, mMovies holds movie
     * videos, and clearContent empties mData and mMovies.
     */
    ArrayList<Season> mSeason;
    private TextView title_tvseries_movie,txt_comment_count,txt_like_count,txt_videos_played_count,txt_views_count;
    TextView description;
    TextView more;
    ArrayList<Content> mData,mMovies;
    private Button follow;
    private LinearLayout profile_followers_layout,like_layout,comments_layout;
    private TextView seasons_viewAll,followers_viewAll;
    private View rootView;
    LinearLayout itemsgrid;
    private Button ib_share;
    /**
     * isLoading is true from the moment a fanpage request is queued until a callback runs or
     * onPause stops it; reloadOnResume is set only when onPause interrupts such a load.
     */
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;
    boolean reloadOnResume = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment TVSeriesProfileFragment.
     */
    public static TVSeriesProfileFragment newInstance(String param1) {
        // Kept in a static field so updateContent can reach the instance whose view was created last.
        fragment = new TVSeriesProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * param2 selects the content list in populateTVSeriesContent: "series" gives the channel's TV
     * series, "movies" gives the movie videos, any other non-empty value gives seasons, and null
     * or empty gives songs.
     */
    public static TVSeriesProfileFragment newInstance(String param1,String param2) {
        fragment = new TVSeriesProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empties the current lists and fetches the fanpage again on the instance held in the static
     * field.
     */
    public static void updateContent(){
        try {
            fragment.clearContent();
            fragment.getFanPageData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lists are emptied in place, and lists that are still null because nothing has loaded are
     * skipped.
     */
    public void clearContent(){
        if(mData != null){
            mData.clear();
        }
        if(mMovies != null){
            mMovies.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getString returns null for a missing key, so with the one-argument newInstance
        // isChannel becomes null; populateTVSeriesContent treats that the same as empty.
        if (getArguments() != null) {
            fanpageId = getArguments().getString(ARG_PARAM1);
            isChannel = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Points the static field at the instance whose view is being built, which also covers
            // instances not created through newInstance.
            fragment = this;
            rootView = inflater.inflate(R.layout.tvseries_profile, container, false);
            initViews();
            // Stores the tag the base class keeps for the fragment now on screen.
            mCurrentFragmentTag = "TV_SERIES_PROFILE";
            getFanPageData();
            
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Setting followers and the adapter to null makes the next dataReceived build a new
        // adapter and attach it to the new view's follower list.
        isLoading=false;isError=false;
        followers=null;mFollowersAdapter=null;isMoreDataAvailable=true;
        super.onDestroyView();
    }

    private void initViews(){
        try {
            lv=(ListView)rootView.findViewById(R.id.lv);
            lvTvseries=(WrapperList)rootView.findViewById(R.id.lvSeasons);
            season_followerList=(WrapperList)rootView.findViewById(R.id.season_followerList);
            title_tvseries_movie=(TextView)rootView.findViewById(R.id.title_tvseries_movie);
            description=(TextView)rootView.findViewById(R.id.description);
            cover=(ImageView)rootView.findViewById(R.id.cover);
            profile_followers_layout=(LinearLayout)rootView.findViewById(R.id.profile_followers_layout);
            txt_comment_count = (TextView)rootView.findViewById(R.id.txt_comment_count);
            txt_like_count = (TextView)rootView.findViewById(R.id.txt_like_count);
            like_layout = (LinearLayout)rootView.findViewById(R.id.like_layout);
            comments_layout = (LinearLayout)rootView.findViewById(R.id.comments_layout);
            itemsgrid = (LinearLayout)rootView.findViewById(R.id.itemsgrid);
            follow=(Button)rootView.findViewById(R.id.follow);
            iv_menu = (ImageView)rootView.findViewById(R.id.iv_menu);
            followers_viewAll = (TextView)rootView.findViewById(R.id.followers_viewAll);
            seasons_viewAll = (TextView)rootView.findViewById(R.id.seasons_viewAll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is no isLoading guard here, so every call queues a new request; isLoading is set and
     * reloadOnResume is cleared just before queueing.
     */
    private void getFanPageData() {
        GarrorioStringRequest strRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("fanpage"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isLoading is cleared whether or not the response is good; a response that is not
                // good leaves the current view unchanged but still hides both progress bars.
                isLoading=false;
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response);
                }
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading=false;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", AppController.getInstance().getUser().getToken());
                map.put("fanpageid", fanpageId);
                return Utils.checkParams(map);
            }
        };
        isLoading=true;
        // Clearing reloadOnResume means a fetch started from onResume is not started again on the
        // next resume unless another pause interrupts it.
        reloadOnResume=false;
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        AppController.getInstance().addToRequestQueue(strRequest, TVSeriesProfileFragment.class.getName());
    }


    @Override
    public void onPause(){
        // Cancels this screen's pending requests so no response is delivered while paused;
        // a request cancelled here is sent again on resume.
        if(isLoading){
            isLoading=false;
            reloadOnResume=true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        AppController.getInstance().cancelPendingRequests(TVSeriesProfileFragment.class.getName());
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // On the first resume after onCreateView the flag is false, so no second request is sent;
        // it is true only after onPause has cancelled a load.
        if(reloadOnResume){
            getFanPageData();
        }
    }

    /**
     * getJSONArray throws if either fanpageInfo or followers is missing. Because followers is read
     * first, a missing key stops the method before anything is shown, and the exception is
     * printed.
     */
    private void dataReceived(final String response){
        Gson gson=new Gson();
        try {
            JSONObject obj=new JSONObject(response);

            JSONArray array = obj.getJSONArray("fanpageInfo");
            JSONArray followerArray=obj.getJSONArray("followers");

            // With no followers the section is hidden; isMoreDataAvailable is set false here but
            // is not read anywhere else in this class.
            if(followerArray.length()==0){
                isMoreDataAvailable=false;
                profile_followers_layout.setVisibility(View.GONE);
            }else{
                profile_followers_layout.setVisibility(View.VISIBLE);
            }
            followers=new ArrayList<User>();
            for(int i=0;i<followerArray.length();i++){
                User user=gson.fromJson(followerArray.get(i).toString(), User.class);
                followers.add(user);
            }
            // The first response after the view is created makes the adapter and attaches it.
            // Later responses, such as those from updateContent or a reload on resume, swap in the
            // new list and notify the adapter.
            if(mFollowersAdapter==null){
                mFollowersAdapter=new HorizontalContentAdapter("member",mActivity,false);
                mFollowersAdapter.SetUserList(followers);
                season_followerList.setAdapter(mActivity, mFollowersAdapter);
            }
            else {
                mFollowersAdapter.SetUserList(followers);
                mFollowersAdapter.notifyDataSetChanged();
            }

            // Only the first element of fanpageInfo is used, and header and content are filled
            // only when Gson produces a non-null Fanpage.
            if (array != null && array.length() != 0) {
                mFanpageData = gson.fromJson(array.get(0).toString(), Fanpage.class);
                if (mFanpageData != null) {
                    updateView();
                    populateTVSeriesContent();
                    
                }
            }

            seasons_viewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The whole raw response string is passed to SeasonsFragment, not just the
                    // seasons part of it.
                    Utils.transactFragment(true, R.id.container, SeasonsFragment.newInstance(response.toString()), "SEASONS_FRAGMENT");
                    
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateView() {
        try {
            // lv is hidden at the start; populateTVSeriesContent makes it visible again only in
            // the movies case.
            lv.setVisibility(View.GONE);
            txt_comment_count.setText(mFanpageData.getCommentsCount());
            txt_like_count.setText(mFanpageData.getLikes());
            title_tvseries_movie.setText(mFanpageData.getTitle());
            setUpActionBar(rootView, mFanpageData.getTitle());

            // This Content stands for the fanpage (its id and title, type "fanpage") so the
            // comments screen opens on the fanpage itself.
            final Content seasonContent=new Content();
            seasonContent.setId(mFanpageData.getId());
            seasonContent.setType("fanpage");
            seasonContent.setTitle(mFanpageData.getTitle());
            
            like_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(Constants.isOfflineMode){
                		AppPopups.getInstance().showMessage(Constants.context, "You are currently in offline mode of the app. Therefore, this option is not available.",
                				Toast.LENGTH_LONG);
                		return;
                	}
                    Utils.transactFragment(true, R.id.container, LikedListFragment.newInstance("tvseries", mFanpageData.getForRateId(),mFanpageData.getLikes()), "LIKERS");
                }
            });

            comments_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The player is hidden before any check, so even a guest who is sent to login,
                    // or a user who is offline, has the player hidden.
                    PlayerUtils.getInstance().hidePlayer();
                	if(Utils.isGuestUser()){
                		Utils.startLoginActivity(false);
                		return;
                	}
                	if(Constants.isOfflineMode){
                		AppPopups.getInstance().showMessage(Constants.context, "You are currently in offline mode of the app. Therefore, this option is not available.",
                				Toast.LENGTH_LONG);
                		return;
                	}
                    Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(seasonContent), "CONTENT_DETAIL");
                }
            });

            iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPopups.getInstance().showMovieMenuOptions(mActivity, mFanpageData, false,false,true);
                }
            });
            // A cover URL containing "default-cover" is replaced by the local placeholder drawable
            // instead of being loaded.
            if (mFanpageData.getCover().contains("default-cover")) {
                cover.setImageResource(R.drawable.placeholder_artist);
            } else {
                BitmapUtils.loadImage(mFanpageData.getCover(), BitmapUtils.NO_PLACE_HOLDER, cover);
            }
            description.setText(mFanpageData.getBio());
            Utils.readMore(description, mFanpageData, 70, false);

            // Only the value "0" means not followed; any other value, null included, shows
            // "Unfollow".
            if ("0".equalsIgnoreCase(mFanpageData.getIsAlreadyFollowed())) {
                follow.setText("Follow");
            } else {
                follow.setText("Unfollow");
            }
            // The follow button is hidden whenever getHisOwn is not "0", and that includes null.
            if (!"0".equalsIgnoreCase(mFanpageData.getHisOwn())) {
            	follow.setVisibility(View.GONE);
            }
            followers_viewAll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, FollowersArtistFragment.newInstance(fanpageId), "NONE");
                }
            });
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle is handed to NetworkUtils together with the fanpage and the
                    // button.
                    NetworkUtils.getInstance().followUnFollowFanPage(mFanpageData, null, follow);
                }
            });
         
            Utils.publishGoogleAnalyticsEvent("section", "open", mFanpageData.getTitle()+" TV Series Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, a fragment created with one argument has isChannel null, so it shows the
     * fanpage's songs in lv; "movies" shows the videos in lv and hides itemsgrid.
     */
    private void populateTVSeriesContent(){
        if(TextUtils.isEmpty(isChannel)){
            loadListView("song");
        }else {
            if (isChannel.equals("series")) {
                loadListView("tvseries");
            } else if( isChannel.equals("movies")) {
                itemsgrid.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                mMovies=mFanpageData.getArtistVideos();
                ContentViewAdapter adapter = new ContentViewAdapter(mActivity, mMovies);
                lv.setAdapter(adapter);
            }else{
                loadListView("season");
            }
        }
    }

    /**
     * Songs and albums go into the vertical lv, while TV series and seasons go into the horizontal
     * lvTvseries; "season" is the last case, so it has no break. From populateTVSeriesContent,
     * "album" is never passed.
     */
    private void loadListView(String type){
        switch (type){
            case "album":
                mData = mFanpageData.getArtistAlbums();
                AlbumsAdapter adapter = new AlbumsAdapter(mActivity, mData);
                lv.setAdapter(adapter);
                break;
            case "song":
                mData = mFanpageData.getArtistSongs();
                ContentViewAdapter adapter2 = new ContentViewAdapter(mActivity, mData);
                lv.setAdapter(adapter2);

                break;
            case "tvseries":
                mData = mFanpageData.getChennalTvSeries();
                TVSeriesAdapter adapter3 = new TVSeriesAdapter(mActivity, mData);
                lvTvseries.setAdapter(mActivity, adapter3);
                
                break;
            case "season":
                mSeason = mFanpageData.getSeasons();
                SeasonsAdapter adapter4 = new SeasonsAdapter(mActivity, mSeason, true);
                lvTvseries.setAdapter(mActivity, adapter4);
                
                
        }
        // lv's height is recomputed from its children only when isChannel is empty, which is the
        // songs case.
        if(TextUtils.isEmpty(isChannel)) {
            Utils.setListViewHeightBasedOnChildren(lv);
        }
    }

}
