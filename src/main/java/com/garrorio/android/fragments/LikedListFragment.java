/*
 * Shows a paged list of the users who liked one piece of content, named by the content type and id
 * given as arguments. onCreateView resets the offset and calls requestData, which POSTs
 * content_type, content_id, limit and offset with a tag of this class name. dataReceived appends
 * the parsed users to mUsers and binds an adapter on the first response. onScroll advances the
 * offset near the end of the list while the loading, error and more-data flags allow it. onPause
 * cancels tagged requests and records a reload for onResume, and onDestroyView returns every field
 * to its start value.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikedListFragment extends GarrorioBaseFragment implements
AbsListView.OnScrollListener {

    /**
     * Argument keys: param1 is the content type, param2 the content id and param3 the like count.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    TextView tv_error;
    private String mContentType;
    private String mContentId;
    private String mLikeCount;

    TextView act_title;

    /**
     * Paging window: offset counts users already asked for and moves by limit, so the second page
     * is sent with offset 10.
     */
    int offset = 0;
    int limit = 10;

    /**
     * True from queueing until a callback or onPause clears it; requestData queues nothing while
     * it is set.
     */
    boolean isLoading = false;

    /**
     * Set by onPause only when a request was in flight, so onResume asks for the same page again.
     */
    private boolean reloadOnResume = false;

    /**
     * Set by a not-ok response, a network error or a parse failure in dataReceived, and blocks
     * scroll paging until a later response is ok.
     */
    boolean isError = false;

    boolean isMoreDataAvailable = true;

    /**
     * Backing list for mAdapter; it is created in onCreateView before the first request, because
     * dataReceived appends into it.
     */
    private ArrayList<User> mUsers = null;
    private ListView mListView = null;
    UsersAdapter mAdapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment LikedListFragment.
     */
    public static LikedListFragment newInstance(String param1, String param2, String param3) {
        LikedListFragment fragment = new LikedListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public LikedListFragment() {
        // Required empty public constructor
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
            mContentType = getArguments().getString(ARG_PARAM1);
            mContentId = getArguments().getString(ARG_PARAM2);
            mLikeCount = getArguments().getString(ARG_PARAM3);
		}
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_liked_members,
                    container, false);

            Utils.publishGoogleAnalyticsEvent("section", "open", "Liked List");

            mListView = (ListView) view.findViewById(R.id.lv);
            tv_error = (TextView) view.findViewById(R.id.tv_error);

            // Hidden until the first response shows whether there are any likers.
            tv_error.setVisibility(View.GONE);

            setUpActionBar(view, "People who liked");

            mListView.setFooterDividersEnabled(false);
            mListView.setOnScrollListener(this);

            mUsers = new ArrayList<User>();

            offset = 0;
            requestData();

            view.setFocusableInTouchMode(true);
            view.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

	/**
	 * Builds a request on every call but queues it only when isLoading is false, so a duplicate
	 * call while a page is in flight is dropped.
	 */
	private void requestData() {

        GarrorioStringRequest sr = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("likersList"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isError is cleared before parsing, so a parse failure inside dataReceived can
                // set it again.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    isError = false;
                    dataReceived(response);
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
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("content_type", mContentType);
                params.put("content_id", mContentId);
                params.put("limit", "" + limit);
                params.put("offset", "" + offset);

                return Utils.checkParams(params);
            }
        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(sr,
                    LikedListFragment.class.getName());
        }
	}

	/**
	 * Appends each element of "likers" to mUsers. The adapter is created lazily on the first
	 * response, wrapping mUsers. Later responses only notify it, since it holds the same list. Any
	 * exception sets isError and shows a long toast.
	 */
	public void dataReceived(String response) {
        try {
            Gson gson = new Gson();
            JSONObject mainObject = new JSONObject(response);
            JSONArray likersArray = mainObject.getJSONArray("likers");

            // An empty page stops further paging; tv_error is shown here but re-evaluated below
            // against the total count.
            if (likersArray.length() == 0) {
                isMoreDataAvailable = false;
                tv_error.setVisibility(View.VISIBLE);
            } else {
                tv_error.setVisibility(View.GONE);
            }

            for (int x = 0; x < likersArray.length(); x++) {
                User user = gson.fromJson(likersArray.getJSONObject(x)
                        .toString(), User.class);
                mUsers.add(user);
            }

            if (mAdapter == null) {
                mAdapter = new UsersAdapter(mActivity, mUsers);
                mListView.setAdapter(mAdapter);
            } else
                mAdapter.notifyDataSetChanged();

            // Uses the total count, not this page's size. With 10 likers already shown, an empty
            // second page shows the text and then hides it again here.
            if (mAdapter.getCount() < 1) {
                tv_error.setVisibility(View.VISIBLE);
            } else {
                tv_error.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            isError = true;
            AppPopups.getInstance().showMessage(mActivity,
                    "Oops! We're sorry, but something went wrong. Please try again later!",
                    Toast.LENGTH_LONG);
        }
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView() {
        // Everything goes back to its start value, including isLoading. A request cancelled in
        // onPause never calls its listeners, so onPause clears the flag itself and the next view
        // starts clean. A null mAdapter also makes the next first response bind a
        // fresh adapter to the new ListView.
        mListView = null;
        mAdapter = null;
        mUsers = null;
        limit = 10;
        offset = 0;

        // controls
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (reloadOnResume) {
			reloadOnResume = false;
			requestData();
		}
	}

	/**
	 * Progress bars are hidden only when a request was in flight, together with marking the
	 * reload.
	 */
	@Override
	public void onPause() {
		AppController.getInstance().cancelPendingRequests(
                LikedListFragment.class.getName());
		if (isLoading) {
			isLoading = false;
			reloadOnResume = true;
			GarrorioBaseActivity.hideProgressBar();
			GarrorioBaseActivity.hideProgressBarCentral();
		}
		super.onPause();
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) {
            // nothing visible yet
            return;
        }

        // A page is requested only near the end of the list, with no request in flight, no
        // previous error, more data possible and at least one user loaded.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount,
                totalItemCount)) {
            if (!isLoading && isMoreDataAvailable && mUsers != null
                    && mUsers.size() > 0 && !isError) {
                // The offset moves before the request is built, for example from 0 to 10, and
                // stays there if that load fails.
                offset = offset + limit;
                requestData();
            }
        }
    }
}
