/*
 * Shows the signed-in user's dedicated songs as a paged news-feed list, loaded from the
 * dedications endpoint. onCreateView starts a new list and asks for the first page. onScroll asks
 * for each next page, offset by limit, once Utils.loadMoreContent returns true. Each response
 * entry is copied field by field into a NewsFeed with its User and Content parts and appended to
 * the list that a NewsFeedAdapter shows. onPause cancels the requests tagged with this class's
 * name, and onResume queues again a page that was cancelled while loading.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.NewsFeedAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.NewsFeed;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileDedicatedFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
	
	/**
	 * These are static, so every instance of this fragment shares the list and the adapter.
	 * onCreateView replaces the list and onDestroyView nulls both.
	 */
	public static ArrayList<NewsFeed> mDedicatedSongList;
	public static NewsFeedAdapter mAdapter;
	public boolean isLoading = false;
	TextView tv_error;
	public boolean isError = false;
	public boolean isMoreDataAvailable = true;
	public ListView mListView;
	/**
	 * Index of the first item asked for. Each further page adds limit, so with the default of 10
	 * the pages start at 0, 10 and 20.
	 */
	private int offset = 0;
	private int limit = 10;
	/**
	 * Set in onPause when a page was loading at the moment its request was cancelled, so that
	 * onResume can ask for it again.
	 */
	private boolean reloadOnResume = false;

	public ProfileDedicatedFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment ProfileDedicatedFragment.
	 */
	public static ProfileDedicatedFragment newInstance() {
		ProfileDedicatedFragment fragment = new ProfileDedicatedFragment();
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

		// Inflate the layout for this fragment
		View v = null;
		try{
			v=  inflater.inflate(R.layout.profile_dedicated, container, false);
			// Logs a Google Analytics event for opening this section.
			Utils.publishGoogleAnalyticsEvent("section", "open", "News Feed");
			mCurrentFragmentTag = "PROFILE_DEDICATED";
			mListView = (ListView) v.findViewById(R.id.lv);
			mListView.setDividerHeight(16);
			
			setUpActionBar(v, "Dedicated Songs");
			tv_error = (TextView) v.findViewById(R.id.tv_error);

			// A new list is made for each view. The adapter is built over it when the first page
			// arrives.
			mDedicatedSongList = new ArrayList<NewsFeed>();

			getProfileDedicatedSongs();

            mListView.setOnScrollListener(this);
			offset = 0;
			v.setFocusableInTouchMode(true);
			v.requestFocus();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return  v;

	}

	private void getProfileDedicatedSongs(){
		try {

			String uri = Utils.getUrl("dedications");

			GarrorioStringRequest profileDedicatedSongs = new GarrorioStringRequest(Request.Method.POST,
					uri, new Response.Listener<String>() {

				@Override
				public void onResponse(String resp) {

					if(NetworkUtils.getInstance().isResponseOk(resp)){
						isError = false;
						profileDedicatedSongsReceived(resp);
					}else{
						isError = true;
					}
					isLoading = false;

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Utils.processRequestError(error);
					isError = true;
					isLoading = false;
				}
			}) {

				@Override
				protected Map<String, String> getParams() {

					Map<String, String> userParams = new HashMap<String, String>();

					userParams.put("token", AppController.getInstance().getUser()
							.getToken());
					// The user id comes from the signed-in user, not from an argument, so the list
					// shows that user's dedications.
					userParams.put("userid", AppController.getInstance().getUser()
							.getUserid());
					// Only song dedications are asked for.
					userParams.put("dedication_type", "song");
					userParams.put("limit", String.valueOf(limit));
					userParams.put("offset", String.valueOf(offset));

					return Utils.checkParams(userParams);

				}

			};
			// Queued only when no page is in flight. An overlapping call drops its request.
			if(!isLoading){
				isLoading = true;
				GarrorioBaseActivity.showProgressBar();
				GarrorioBaseActivity.showProgressBarCentral();
				AppController.getInstance().addToRequestQueue(profileDedicatedSongs, ProfileDedicatedFragment.class.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
				
	}

	public void profileDedicatedSongsReceived(String resp) {
		Gson gson = new Gson();
		JSONObject jsonObjectUser = null;
		JSONArray jsonArray = null;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(resp);
			// Each entry holds a userInfo object plus the content fields at its own top level.
			jsonArray = jsonObject.getJSONArray("dedicated_content");
			if(jsonArray.length() == 0){
				isMoreDataAvailable = false;
			}
			for(int i=0; i<jsonArray.length(); i++){
				// getString throws on any missing key. That ends the loop and sets isError in the
				// catch, and entries added before it stay in the list.
				jsonObjectUser = new JSONObject(jsonArray.get(i).toString());
				JSONObject jsonUser = new JSONObject(jsonObjectUser.getJSONObject("userInfo").toString());
				NewsFeed newsFeed = new NewsFeed();
				newsFeed.setUserInfo(new User());
				newsFeed.setContent_info(new Content());
				
				newsFeed.getUserInfo().setLast_name(jsonUser.getString("last_name"));
				newsFeed.getUserInfo().setFirst_name(jsonUser.getString("first_name"));
				newsFeed.getUserInfo().setUserid(jsonUser.getString("userid"));
				newsFeed.getUserInfo().setId(jsonUser.getString("id"));
				newsFeed.setId(jsonObjectUser.getString("id"));
				newsFeed.getUserInfo().setProfile_pic(jsonUser.getString("profile_pic"));
			
				newsFeed.getContent_info().setThumbnail(jsonObjectUser.getString("thumbnail"));
				newsFeed.getContent_info().setShareUrl(jsonObjectUser.getString("shareUrl"));
				newsFeed.getContent_info().setLinkUrl(jsonObjectUser.getString("linkUrl"));
				newsFeed.getContent_info().setArtist(jsonObjectUser.getString("artist"));
				newsFeed.getContent_info().setTitle(jsonObjectUser.getString("title"));
				newsFeed.getContent_info().setLength(jsonObjectUser.getString("length"));
				newsFeed.getContent_info().setLikes(jsonObjectUser.getString("likes"));
				newsFeed.getContent_info().setUserId(jsonObjectUser.getString("userId"));
				newsFeed.getContent_info().setSong_id(jsonObjectUser.getString("song_id"));
				newsFeed.getContent_info().setIsopen(jsonObjectUser.getString("isopen"));
				newsFeed.getContent_info().setType(jsonObjectUser.getString("type"));
				// type is copied to both the NewsFeed and its Content.
				newsFeed.setType(jsonObjectUser.getString("type"));

				newsFeed.getContent_info().setComments_count(jsonObjectUser.getString("comments_count"));
				mDedicatedSongList.add(newsFeed);
			}
			
			
			// The first page builds the adapter over mDedicatedSongList. Later pages only notify
			// it, since the adapter holds the same list.
			if(mAdapter == null){
				mAdapter = new NewsFeedAdapter(mActivity, mDedicatedSongList, true);
				mListView.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChanged();	
			}
			
		} catch (Exception e) {
			isError = true;
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		// A cancelled Volley request reaches neither listener, so isLoading would stay set. It is
		// cleared here, and reloadOnResume records whether a load was pending.
		AppController.getInstance().cancelPendingRequests(ProfileDedicatedFragment.class.getName());
		reloadOnResume = isLoading;
		isLoading = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		// mListView is null after onDestroyView, so no page is asked for when there is no view to
		// show it.
		if(reloadOnResume && mListView != null){
			reloadOnResume = false;
			// The cancel did not change offset, so the same page is asked for again.
			getProfileDedicatedSongs();
		}
	}

	@Override
	public void onDestroyView() {
		try{
			// Resets the list, the adapter and paging so that a rebuilt view starts from an empty
			// list at offset 0. Because the fields are static, clearing them clears them for every
			// instance.
			mDedicatedSongList = null;

			isLoading = false;
			mAdapter = null;
			isError = false;
			limit = 10;
			offset=0;
			mListView =null;
			isMoreDataAvailable = true;

			mListView = null;
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The visible row count can be zero before the list's first layout.
		if (visibleItemCount == 0)
			return;
		
		// A page is asked for only when no request is in flight, the last page was not empty, the
		// list exists and has rows, and the last request did not fail.
		if(Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)){
			if(!isLoading && isMoreDataAvailable && mDedicatedSongList != null){
				if(mDedicatedSongList.size() > 0 && !isError) {
					// Offset moves before the request so that getParams posts the next page. For
					// example, it goes from 0 to 10 after the first ten items.
					offset += limit;	
					getProfileDedicatedSongs();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

}
