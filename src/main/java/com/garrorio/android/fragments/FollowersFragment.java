/*
 * Shows a paged list of users: either the followers of the user whose id was passed in, or the
 * members or artists that user follows. Each page is fetched with a POST through the app request
 * queue, tagged with this class name, and appended into a UsersAdapter. onCreateView resets the
 * offset, builds the list and calls loadListView, which chooses the endpoint from the third
 * argument; onScroll then advances the offset by limit and calls loadListView again. The flags
 * isLoading, isError and isMoreDataAvailable are shared by the response callbacks and the scroll
 * handler, and decide whether another page may be requested. onPause cancels tagged requests and
 * marks a reload that onResume carries out.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment extends GarrorioBaseFragment implements
        AbsListView.OnScrollListener {
    /**
     * Argument keys: param1 becomes id, sent as "id"; param2 becomes mType, sent as "type" by
     * loadFollowers only; param3 becomes listWhom, which picks the list mode.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    ListView lv;
    private String id;
    private String mType;

    ArrayList<User> followers;

    UsersAdapter adapter;

    // pagination state
    int offset = 0;
    /**
     * Page size sent as "limit"; offset counts items already asked for and moves by limit per
     * page, so the third page goes out with offset 20.
     */
    int limit = 10;
    /**
     * Set just before a request is queued and cleared by both callbacks, by onPause and by tab
     * clicks; while set, the load methods build a request but do not queue it.
     */
    boolean isLoading = false;
    /**
     * Set by a failed or not-ok response, and blocks scroll paging until a later load succeeds and
     * clears it.
     */
    boolean isError = false;
    /**
     * Cleared when a page comes back with an empty array, which stops further scroll paging; tab
     * clicks and onDestroyView set it again.
     */
    boolean isMoreDataAvailable = true;
    /**
     * Set by onPause only when a request was in flight, so onResume asks for that same page again.
     */
    private boolean reloadOnResume = false;
    private String listWhom;
    ImageView back;
    LinearLayout topbar;
    private TextView tv_following_members;
    private TextView tv_following_artists;
    private TextView tv_error;
    /**
     * Either "member" or "artist"; it picks the JSON array that followingsDataReceived reads and
     * the tab that is highlighted. It is a field and survives view recreation.
     */
    private String membersOrArtists = "member";
    /**
     * Kept so the empty-list handlers can place the blank-page ad inside this view.
     */
    private View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param param3 Parameter 3.
     * @return A new instance of fragment FollowersFragment.
     */
    public static FollowersFragment newInstance(String param1, String param2, String param3) {
        // The three strings go into the arguments Bundle and are read back in onCreate, so they
        // survive fragment recreation.
        FollowersFragment fragment = new FollowersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        fragment.setArguments(args);
        return fragment;
    }

    public FollowersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments these stay null; listWhom is then null and the equalsIgnoreCase
            // calls below throw inside the try.
            id = getArguments().getString(ARG_PARAM1);
            mType = getArguments().getString(ARG_PARAM2);
            listWhom = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Each new view starts at the first page with a new list and adapter, bound to the
            // ListView that was just inflated.
            offset = 0;
            rootView = inflater.inflate(R.layout.fragment_followers, container, false);
            initViews(rootView);
            tv_error = (TextView) rootView.findViewById(R.id.tv_error);

            lv = (ListView) rootView.findViewById(R.id.lv);
            followers = new ArrayList<User>();
            adapter = new UsersAdapter(mActivity, followers);
            lv.setAdapter(adapter);
            lv.setOnScrollListener(this);
            GarrorioBaseActivity.showProgressBarCentral();

            setUpActionBar(rootView, listWhom.equalsIgnoreCase("followers") ? "Followers" : "I am Following");

            // Called only after the adapter exists, because the response handlers add users
            // straight into it.
            loadListView();
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Highlights the tab matching the kept membersOrArtists, so after view recreation the
            // highlight agrees with the array that is loaded.
            switch (membersOrArtists) {
                case "artist":
                    selectTab(tv_following_artists);
                    break;
                default:
                    selectTab(tv_following_members);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        try {
            topbar = (LinearLayout) view.findViewById(R.id.topbar);
            tv_following_members = (TextView) view.findViewById(R.id.tv_following_members);
            tv_following_artists = (TextView) view.findViewById(R.id.tv_following_artists);

            RelativeLayout tab_following_members = (RelativeLayout) view.findViewById(R.id.tab_following_members);
            RelativeLayout tab_following_artists = (RelativeLayout) view.findViewById(R.id.tab_following_artists);
            // A tab switch goes back to page one. It clears the adapter and any ad, and cancels
            // tagged in-flight requests. isLoading is cleared by hand because a cancelled Volley
            // request never calls its listeners. Without that, the new load would be skipped.
            tab_following_members.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offset = 0;
                    isMoreDataAvailable = true;
                    membersOrArtists = "member";

                    adapter.removeAll();
                    AdUtils.getInstance().removeAd();
                    AppController.getInstance().cancelPendingRequests(
                            FollowersFragment.class.getName());
                    isLoading = false;
                    loadListView();

                    selectTab(tv_following_members);
                }
            });
            tab_following_artists.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offset = 0;
                    isMoreDataAvailable = true;
                    membersOrArtists = "artist";

                    AdUtils.getInstance().removeAd();

                    adapter.removeAll();
                    AppController.getInstance().cancelPendingRequests(
                            FollowersFragment.class.getName());
                    isLoading = false;
                    loadListView();

                    selectTab(tv_following_artists);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints both tab labels white and then the chosen one orange, so exactly one label stands
     * out. The colours come from Constants.context.
     */
    private void selectTab(TextView tv) {
        try {
            tv_following_members.setTextColor(Constants.context.getResources().getColor(R.color.white));
            tv_following_artists.setTextColor(Constants.context.getResources().getColor(R.color.white));

            tv.setTextColor(Constants.context.getResources().getColor(R.color.app_primary_orange_selected));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "i_am" and "followings" load the following list and show the member/artist tab bar;
     * "followers" loads followers and hides the bar; any other value loads nothing.
     */
    private void loadListView() {
        if (listWhom.equalsIgnoreCase("i_am") || listWhom.equalsIgnoreCase("followings")) {
            loadFollowing();
            topbar.setVisibility(View.VISIBLE);
        } else if (listWhom.equalsIgnoreCase("followers")) {
            loadFollowers();
            topbar.setVisibility(View.GONE);
        }
    }

    /**
     * A new request is built on every call, but it is queued only when isLoading is false. A call
     * made while a page is in flight is dropped, not queued.
     */
    private void loadFollowing() {
        GarrorioStringRequest req = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("imfollowing"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A not-ok body leaves the list untouched and sets isError, which stops scroll
                // paging; progress bars are hidden in both branches.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    followingsDataReceived(response);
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
                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The token comes from the logged-in user held by AppController; limit and offset
                // are the current paging values.
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("id", id);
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
            AppController.getInstance().addToRequestQueue(req,
                    FollowersFragment.class.getName());
        }
    }

    /**
     * Same flow as loadFollowing, with the followers endpoint and an extra "type" parameter taken
     * from param2.
     */
    private void loadFollowers() {
        GarrorioStringRequest req = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("followers"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    followersDataReceived(response);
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
                isLoading = false;
                isError = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("id", id);
                params.put("limit", "" + limit);
                params.put("type", mType);
                params.put("offset", "" + offset);

                return Utils.checkParams(params);
            }
        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(req,
                    FollowersFragment.class.getName());
        }
    }

    /**
     * Cancels this fragment's tagged requests; if one was in flight, the cancelled page is
     * remembered through reloadOnResume. The progress bars are hidden either way.
     */
    @Override
    public void onPause() {
        AppController.getInstance().cancelPendingRequests(
                FollowersFragment.class.getName());
        if (isLoading) {
            isLoading = false;
            reloadOnResume = true;
        }
        GarrorioBaseActivity.hideProgressBar();
        GarrorioBaseActivity.hideProgressBarCentral();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page cancelled in onPause is asked for again, at the same offset.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadListView();
        }
    }

    /**
     * Reads "followersppl" in member mode or "fanpage_followers" in artist mode. It parses each
     * element into a User with Gson and appends it to the adapter. A missing key or malformed JSON
     * is caught and printed here.
     */
    private void followingsDataReceived(String response) {
        Gson gson = new Gson();
        JSONObject mainObject = null;
        JSONArray mainArray = null;
        try {
            mainObject = new JSONObject(response);

            if (membersOrArtists.equalsIgnoreCase("member")) {
                mainArray = mainObject.getJSONArray("followersppl");
            } else {
                mainArray = mainObject.getJSONArray("fanpage_followers");
            }

            // An empty page means the server has nothing past this offset, so onScroll stops
            // asking.
            if (mainArray.length() == 0) {
                isMoreDataAvailable = false;
            }

            for (int x = 0; x < mainArray.length(); x++) {
                User user = gson.fromJson(mainArray.get(x).toString(), User.class);
                adapter.add(user);
            }

            adapter.notifyDataSetChanged();

            // getCount covers all pages loaded so far. The blank-page ad therefore shows only when
            // nothing was ever loaded. With 10 users shown, an empty second page just stops
            // paging.
            if (adapter.getCount() < 1) {
                if (membersOrArtists.equalsIgnoreCase("member")) {
                    AdUtils.getInstance().showAdOnBlankPage(rootView, "No Member is being followed.");
                } else {
                    AdUtils.getInstance().showAdOnBlankPage(rootView, "No Artist is being followed.");
                }
            } else {
                tv_error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as followingsDataReceived, reading the "followers" array with a single empty-list
     * message.
     */
    private void followersDataReceived(String response) {
        Gson gson = new Gson();
        JSONObject mainObject = null;
        JSONArray mainArray = null;
        try {
            mainObject = new JSONObject(response);

            mainArray = mainObject.getJSONArray("followers");

            if (mainArray.length() == 0) {
                isMoreDataAvailable = false;
            }

            for (int x = 0; x < mainArray.length(); x++) {
                User user = gson.fromJson(mainArray.get(x).toString(), User.class);
                adapter.add(user);
            }

            adapter.notifyDataSetChanged();

            if (adapter.getCount() < 1) {
                AdUtils.getInstance().showAdOnBlankPage(rootView, "There are currently no follower(s).");
            } else {
                tv_error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page only when Utils.loadMoreContent reports the list is near its end, no
     * request is in flight, the last load did not fail, more data may exist and the list already
     * has items.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0) { // nothing visible yet
            return;
        }

        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            if (!isLoading && isMoreDataAvailable && followers != null
                    && followers.size() > 0 && !isError) {
                // The offset moves before the request is built, so it is sent with the new value,
                // for example 0 to 10. It stays advanced if that load fails.
                offset = offset + limit;
                loadListView();
            }
        }
    }

    /**
     * Nulling followers makes onScroll's null check refuse paging until onCreateView builds a new
     * list; offset, limit and isMoreDataAvailable go back to their start values.
     */
    @Override
    public void onDestroyView() {
        adapter = null;
        offset = 0;
        limit = 10;
        followers = null;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }
}
