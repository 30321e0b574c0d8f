/*
 * Shows a grid of TV series entries, parsed as User objects from a POST endpoint, and loads them
 * one page at a time as the user scrolls toward the end. onCreateView creates an empty list that
 * the grid adapter shares, then asks for the first page. onScroll moves offset forward by limit
 * and calls requestData again when Utils.loadMoreContent reports the end is near. requestData
 * sends the token, limit and offset, and its callbacks set isLoading and isError, which decide
 * whether later pages may load. dataReceived appends the parsed items and refreshes the adapter,
 * and an empty page sets isMoreDataAvailable to false, which ends paging.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.TVSeriesGridAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVSeriesFragment extends GarrorioBaseFragment implements GridView.OnScrollListener{
	
	GridView mGridView;
	private OnFragmentInteractionListener mListener;
	TVSeriesGridAdapter mTVSeriesGridAdapter;
	/**
	 * limit is the page size and offset is the index of the first item requested; with limit 10,
	 * successive requests start at 0, 10, 20 and so on.
	 */
	int limit=10;int offset=0;
	/**
	 * isLoading is true from the moment a request is queued until either callback runs; isError
	 * records whether the last response failed, and isMoreDataAvailable turns false once an empty
	 * page arrives.
	 */
	boolean isLoading = false;
	boolean isError = false;
	boolean isMoreDataAvailable = true;

	private static final String ARG_PARAM1 = "param1";

	public TVSeriesFragment() {
		// Required empty public constructor
	}

	/**
	 * The grid adapter receives this same list, so items appended in dataReceived appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<User> mTVSeries=null;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment TVSeriesFragment.
	 */
	public static TVSeriesFragment newInstance() {
		TVSeriesFragment fragment = new TVSeriesFragment();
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
		View rootView=null;
		try {
			rootView = inflater.inflate(R.layout.fragment_tv_and_series, container, false);

			mGridView=(GridView)rootView.findViewById(R.id.grid);

			setUpActionBar(rootView, "TV Series");

			mTVSeries=new ArrayList<User>();

			mTVSeriesGridAdapter=new TVSeriesGridAdapter(mActivity, mTVSeries);
			mGridView.setAdapter(mTVSeriesGridAdapter);
			// The first page is requested with offset 0 before the scroll listener is attached.
			requestData();
			
			mGridView.setOnScrollListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		try {
			HomeActivity context = (HomeActivity)Constants.context;
			if(context != null){
				context.setTvMovieSeriesTab(R.id.tv_tv_series);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		// Resets the paging state so that a recreated view starts again at offset 0 with loading
		// allowed; the null adapter also stops a late response from notifying a view that is gone.
		mTVSeriesGridAdapter=null;limit=10;offset=0;
		isLoading=false;isError=false;isMoreDataAvailable=true;
		super.onDestroyView();
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * A request object is built on every call, but it is queued only when nothing is loading;
	 * getParams reads the current limit and offset fields rather than values captured here.
	 */
	private void requestData(){
		GarrorioStringRequest strRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("chanlTvMov"), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(NetworkUtils.getInstance().isResponseOk(response)){
					dataReceived(response);
					isError = false;
				}else{
					isError = true;
				}
				isLoading = false;
				GarrorioBaseActivity.hideProgressBar();
				GarrorioBaseActivity.hideProgressBarCentral();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isError = true;
				isLoading = false;
				GarrorioBaseActivity.hideProgressBar();
				GarrorioBaseActivity.hideProgressBarCentral();
				Utils.processRequestError(error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("token",AppController.getInstance().getUser().getToken());
				map.put("limit",String.valueOf(limit));
				map.put("offset",String.valueOf(offset));
				return Utils.checkParams(map);
			}
		};
		// While a page is still loading, the request built above is discarded without being sent.
		if (!isLoading) {
			isLoading = true;
			GarrorioBaseActivity.showProgressBar();
			GarrorioBaseActivity.showProgressBarCentral();
			// Tagging the request with the class name groups it for cancellation through the
			// request queue.
			AppController.getInstance().addToRequestQueue(strRequest, TVSeriesFragment.class.getName());
		}
	}

	public void dataReceived(String response){

		Gson gson=new Gson();

		JSONObject obj;
		try {
			obj = new JSONObject(response);
		} catch (Exception e) {
			AppPopups.getInstance().showMessage(mActivity, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
			return;
		}
		try {
			JSONArray array=obj.getJSONArray("tv_series");
			
			// An empty page means the server has nothing past this offset, so onScroll stops
			// asking for more.
			if(array.length()==0){
				isMoreDataAvailable=false;
			}
			
			for(int i=0;i<array.length();i++){
				
				User user=gson.fromJson(array.getJSONObject(i).toString(), User.class);
				// Entries that Gson turns into null are skipped and not added to the grid.
				if(user!=null){
					mTVSeries.add(user);
				}
			}

			if(mTVSeriesGridAdapter!=null){
				mTVSeriesGridAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		// An empty grid reports no visible items, and there is nothing to measure against.
		if (visibleItemCount == 0) {
			return;
		}

		if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount,
				totalItemCount)) {
			if (!isLoading && isMoreDataAvailable) {
				// A further page is requested only if at least one item is loaded and the last
				// request succeeded. For example, after a first page of 10 items, reaching the end
				// moves offset from 0 to 10 and requests items 10 to 19.
				if (mTVSeries != null && mTVSeries.size() > 0 && !isError) {
					offset += (limit);
					requestData();
				}
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
