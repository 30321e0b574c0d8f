/*
 * Shows a paged list of users near the device's best known location, fetched from the server by
 * POST. onViewCreated requests the first page when a location exists; otherwise it shows an
 * allow-access button that calls the host's onNoLocation. onScroll moves offset forward by limit
 * to ask for the next page, and dataReceived appends each page to mUsers behind one UsersAdapter.
 * isLoading lets only one request be queued at a time; onPause cancels that request and onResume
 * sends it again. The host must implement OnFragmentInteractionListener and is cast to
 * HomeActivity to register and later remove a refresh callback that restarts the list.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.UsersAdapter;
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

public class PeopleNearByFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {
    /**
     * True from the moment a request is queued until its response or error arrives, or until
     * onPause cancels it. getNearByFriends and onScroll check it so only one page is requested at
     * a time.
     */
    boolean isLoading = false;
    /**
     * Set when the last response was not OK or failed, and while set onScroll stops paging. It is
     * cleared by the next OK response and by onDestroyView.
     */
    boolean isError = false;
    ImageView goToMap;
    /**
     * Cleared when a page brings fewer than 10 entries. A refresh that is not blocked by a running
     * load sets it back to true, and so does onDestroyView.
     */
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;
    /**
     * Records in onPause whether a request was cancelled mid-flight, so onResume can send it again
     * with the same offset and coordinates.
     */
    private boolean reloadOnResume = false;
    /**
     * Paging window sent to the server: offset counts the rows already requested and limit is the
     * page size. With limit 10, the third page is requested with offset 20.
     */
    int offset = 0, limit = 10;
    UsersAdapter mAdapter;
    /**
     * Backing list for mAdapter. It is created in onCreateView, emptied on refresh and set to null
     * in onDestroyView.
     */
    private ArrayList<User> mUsers = null;
    private ListView mListView = null;
    View rootView;
    /**
     * Kept as strings because they are sent as request parameters as they are. They are set only
     * when a best location exists.
     */
    String latitude;
    String longitude;

    private OnFragmentInteractionListener mListener;
    /**
     * tv_error is shown when the list has no rows after a response. tv_eror is shown on refresh or
     * when a location exists, and it is hidden when a request starts or no location is known.
     */
    TextView tv_error, tv_eror;
    TextView tv_default;
    Button btAllowAccess;

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read from it.
     */
    public static PeopleNearByFragment newInstance() {
        PeopleNearByFragment fragment = new PeopleNearByFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public PeopleNearByFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure while inflating or binding is caught and printed. If inflation itself fails,
        // the method returns null.
        rootView = null;
        try {
            Utils.publishGoogleAnalyticsEvent("section", "open", "People Nearby Friend");
            rootView = inflater.inflate(R.layout.fragment_nearby_friends, container, false);
            mListView = (ListView) rootView.findViewById(R.id.lv);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            tv_eror = (TextView) rootView.findViewById(R.id.tv_eror);
            tv_default = (TextView) rootView.findViewById(R.id.tv_default);
            btAllowAccess = (Button) rootView.findViewById(R.id.btAllowAccess);
            mListView.setOnScrollListener(this);
            // Each created view gets a fresh list and offset 0, so a recreated view starts again
            // from the first page.
            mUsers = new ArrayList<>();
            offset = 0;
            setUpActionBar(rootView, "People Nearby");
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            ((HomeActivity) mActivity).setFragmentRefreshListener(new HomeActivity.FragmentRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh re-reads the best location. When no request is running it starts
                    // again from offset 0 with an emptied mUsers. With no location it only shows
                    // the prompt and the allow-access button.
                    if (AppController.getInstance().getCurrentBestLocation() != null) {
                        if (!isLoading) {
                            offset = 0;
                            mUsers.clear();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            isMoreDataAvailable = true;
                        }
                        tv_eror.setVisibility(View.VISIBLE);
                        tv_default.setVisibility(View.GONE);
                        btAllowAccess.setVisibility(View.GONE);
                        longitude = "" + AppController.getInstance().getCurrentBestLocation().getLongitude();
                        latitude = "" + AppController.getInstance().getCurrentBestLocation().getLatitude();
                        // getNearByFriends queues nothing while isLoading is true, so a refresh
                        // during a load leaves the running request as it is and only updates the
                        // stored coordinates.
                        getNearByFriends();
                    } else {
                        tv_eror.setVisibility(View.GONE);
                        tv_default.setVisibility(View.VISIBLE);
                        btAllowAccess.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first page is requested only when a best location already exists. Without one, the
        // button hands the case to the host through onNoLocation and nothing is fetched here.
        if (AppController.getInstance().getCurrentBestLocation() != null) {
            btAllowAccess.setVisibility(View.GONE);
            tv_eror.setVisibility(View.VISIBLE);
            longitude = String.valueOf(AppController.getInstance().getCurrentBestLocation().getLongitude());
            latitude = String.valueOf(AppController.getInstance().getCurrentBestLocation().getLatitude());
            getNearByFriends();
        } else {
            btAllowAccess.setVisibility(View.VISIBLE);
            tv_eror.setVisibility(View.GONE);
            tv_default.setVisibility(View.VISIBLE);
            btAllowAccess.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onNoLocation();
                    }

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            // The flag is cleared before the call, so a second resume does not send the request
            // again.
            reloadOnResume = false;
            getNearByFriends();
        }
    }

    /**
     * Hides the status views and builds a POST for the current offset, limit and coordinates, but
     * queues it only when no other request is running. The request is tagged with the class name
     * so onPause can cancel it. Both callbacks clear isLoading and hide the progress bars; only an
     * OK response reaches dataReceived.
     */
    private void getNearByFriends() {
        btAllowAccess.setVisibility(View.GONE);
        tv_eror.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        GarrorioStringRequest request = new GarrorioStringRequest(Method.POST, Utils.getUrl("nearbyFriends"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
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
                params.put("lat", latitude);
                params.put("lon", longitude);
                params.put("limit", "" + limit);
                params.put("offset", "" + offset);
                return Utils.checkParams(params);
            }

        };
        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            AppController.getInstance().addToRequestQueue(request, PeopleNearByFragment.class.getName());
        }
    }

    /**
     * Parses the nearby_people array and appends each entry to mUsers as a User. It creates the
     * adapter on the first page and only notifies it for later pages. A page with fewer than 10
     * entries ends paging. For example, 7 entries after two full pages leave 27 rows and stop
     * onScroll. An empty array also shows a toast: "No result found" at offset 0 and "No more
     * result found" after that. A parse failure is caught and printed, and the rows added before
     * it are kept.
     */
    public void dataReceived(String response) {
        User mUser;
        Gson gson = new Gson();
        JSONObject jObj;
        JSONArray jArr;
        try {
            tv_default.setVisibility(View.GONE);
            jObj = new JSONObject(response);
            jArr = jObj.getJSONArray("nearby_people");
            if (jArr.length() < 10) {
                isMoreDataAvailable = false;
                if (jArr.length() == 0) {
                    AppPopups.getInstance().showMessage(Constants.context, offset == 0 ? "No result found" : "No more result found", Toast.LENGTH_SHORT);
                }
            }
            if (jArr.length() != 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    mUser = gson.fromJson(jArr.getJSONObject(i).toString(), User.class);
                    mUsers.add(mUser);
                }
            }
            if (mAdapter == null) {
                // Created once per view; later pages only notify it.
                mAdapter = new UsersAdapter(mActivity, mUsers, 200);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // The empty-state text shows only when no rows exist after the response has been
            // processed.
            if (mAdapter == null || mAdapter.getCount() == 0) {
                tv_error.setVisibility(View.VISIBLE);
            } else {
                tv_error.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        mListView = null;
        mAdapter = null;
        mUsers = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        mAdapter = null;
        AppPopups.getInstance().hideLoadingAlertDialog();
        ((HomeActivity) mActivity).setFragmentRefreshListener(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Cancels any queued request by its tag. reloadOnResume records whether one was in flight,
        // and isLoading is cleared because a cancelled Volley request delivers no callback.
        AppController.getInstance().cancelPendingRequests(PeopleNearByFragment.class.getName());
        reloadOnResume = isLoading;
        if (isLoading) {
            isLoading = false;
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
        // No rows are on screen, so there is nothing to page from.
        if (visibleItemCount == 0) {
            return;
        }
        // The next page is requested only when Utils.loadMoreContent reports the list is near its
        // end, no load is running, more data exists, the adapter holds rows and the last response
        // did not fail. offset grows by limit before the request, giving 0, 10, 20 with limit 10.
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount) && !isLoading && isMoreDataAvailable && mAdapter != null && mUsers.size() > 0 && !isError) {
            offset += limit;
            getNearByFriends();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws when the host lacks the listener, so mListener is set for the whole span from
        // attach to detach.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host to handle the allow-access button when no location is known.
     */
    public interface OnFragmentInteractionListener {
        public void onNoLocation();
    }

}
