/*
 * Lists channels in a ListView with paging: each request posts the token, limit and offset to the
 * "chanlTvMov" endpoint, and each page of results is appended to one list shared with the adapter.
 * onScroll decides when to fetch the next page, and the isLoading, isError and isMoreDataAvailable
 * flags keep it from fetching while a request is in flight, after a failed request, or once an
 * empty page has arrived. onDestroyView resets paging, so a recreated view starts again from
 * offset 0.
 */
package com.garrorio.android.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.garrorio.android.adapters.ChannelListingAdapter;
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

public class ChannelsFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;
    ListView mListView;
    ChannelListingAdapter mChannelAdapter;
    /**
     * Created in onCreateView and handed to the adapter, so dataReceived only appends to it and
     * notifies the adapter.
     */
    ArrayList<User> mChannels = null;
    /**
     * Advances by limit per page: 0, 10, 20 and so on.
     */
    int offset = 0;
    int limit = 10;
    boolean isLoading = false;
    boolean isError = false;
    boolean isMoreDataAvailable = true;

    public ChannelsFragment() {
    }

    public static ChannelsFragment newInstance() {
        ChannelsFragment fragment = new ChannelsFragment();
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
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_channel_listing, container, false);
            mListView = (ListView) view.findViewById(R.id.lv);
            mListView.setOnScrollListener(this);
            setUpActionBar(view, "Channels");
            mChannels = new ArrayList<User>();
            mChannelAdapter = new ChannelListingAdapter(mActivity, mChannels);
            mListView.setAdapter(mChannelAdapter);

            requestData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Tells the host activity to mark the channels tab; if Constants.context is not a
            // HomeActivity, the cast throws and the exception is only printed.
            HomeActivity activity = (HomeActivity) Constants.context;
            if (activity != null) {
                activity.setTvMovieSeriesTab(R.id.tv_channels);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view objects and restores paging to offset 0 with limit 10, clearing all three
        // flags.
        mChannelAdapter = null;
        mChannels = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void requestData() {
        GarrorioStringRequest request = new GarrorioStringRequest(
                Request.Method.POST, Utils.getUrl("chanlTvMov"),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // An OK response clears isError. A response that is not OK sets it, which
                        // stops onScroll from requesting further pages.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                            isError = false;
                        } else {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                // These values are read when Volley sends the request, after onScroll has already
                // advanced offset.
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };
        // A new request object is built on each call but is queued only when none is in flight.
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(request, ChannelsFragment.class.getName());
        }
    }

    /**
     * A body that is not valid JSON shows a long error toast and adds nothing; a missing "channel"
     * array is only printed.
     */
    public void dataReceived(String response) {
        JSONObject rootObject = null;
        Gson gson = new Gson();
        try {
            rootObject = new JSONObject(response);
        } catch (Exception e) {
            AppPopups.getInstance().showMessage(mActivity,
                    "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
            return;
        }
        try {
            JSONArray availableChannelsArray = rootObject.getJSONArray("channel");

            // An empty page marks the end of the data; onScroll then stops asking for more.
            if (availableChannelsArray.length() == 0) {
                isMoreDataAvailable = false;
            }

            for (int i = 0; i < availableChannelsArray.length(); i++) {
                User channel = gson.fromJson(availableChannelsArray.getJSONObject(i).toString(),
                        User.class);

                // Null Gson results are skipped, so the list holds only parsed channels.
                if (channel != null) {
                    mChannels.add(channel);
                }
            }
            // The adapter can be null once the view has been destroyed.
            if (mChannelAdapter != null) {
                mChannelAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // With no visible rows there is no position to judge yet.
        if (visibleItemCount == 0) {
            return;
        }
        // The next page is requested only when Utils.loadMoreContent returns true for this scroll
        // position, no request is running, the last page was not empty, at least one channel is
        // loaded and the last request did not fail.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)
                && !isLoading && isMoreDataAvailable && mChannels != null
                && mChannels.size() > 0 && !isError) {
            // Offset moves before the request so getParams sends the next page; with limit 10 the
            // second request asks for offset 10.
            offset += limit;
            requestData();
        }
    }
}
