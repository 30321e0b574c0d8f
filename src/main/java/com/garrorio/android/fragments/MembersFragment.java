/*
 * Shows a paged list of members or artists, in one of two modes chosen from the fragment
 * arguments. In plain mode, requestData posts to "users" and dataReceived appends each page to
 * mUsers. In dedicate or message mode, a search box appears, and requestSearchData posts the typed
 * text to "dedicationsSearch"; processResponse appends the results to mDedicatedToUsers. Both
 * modes share offset, limit, isLoading, isError and isMoreDataAvailable: onScroll moves offset
 * forward by limit, and the isLoading guard keeps one page request in flight at a time. Typing is
 * debounced by a one-second Timer, and onPause and onResume cancel and replay an interrupted
 * search.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.LoopJResponseListener;
import com.garrorio.android.utils.LoopJServerUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener {

    /**
     * Argument keys: param1 holds the user type, param2 the find-friends flag, param3 the
     * dedicated content as JSON, and param4 the origin string that selects message mode.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";

    /**
     * Required by AbsListView.OnScrollListener; paging is driven only by onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Origin string from ARG_PARAM4; message mode is on when it contains "isMessage".
     */
    String comeFrom;
    UsersAdapter mAdapter;
    UsersAdapter mDedicateAdapter;
    View rootView;
    /**
     * Row index of the next page to request; it starts at 0 and grows by limit on each
     * scroll-triggered load.
     */
    int offset = 0;
    int limit = 10;
    /**
     * Set while a page request is in flight. requestData and requestSearchData refuse to send
     * while it is true, and only their callbacks, search() or onPause clear it.
     */
    boolean isLoading = false;
    /**
     * Set after a failed or not-ok response; onScroll stops paging until search() clears it.
     */
    boolean isError = false;
    /**
     * Cleared when a page shows there is no more data; a new search sets it back to true.
     */
    boolean isMoreDataAvailable = true;
    boolean isSearched = false;
    private TextView tv_error;
    private String mUserType;
    private ArrayList<User> mUsers = null;
    private ArrayList<User> mDedicatedToUsers = null;
    private ListView mListView = null;
    private boolean mFindFriends = false;
    EditText search_box;
    String search = "";
    UsersAdapter mDedicateSearchAdapter;
    /**
     * Debounce timer for typing. A cancelled Timer cannot be reused, so afterTextChanged replaces
     * it each time.
     */
    private Timer mSearchTimer = new Timer();
    /**
     * Set by onPause when it cancels an in-flight search, so onResume can send that page again.
     */
    private boolean reloadOnResume = false;
    private boolean mDedicate = false;
    private boolean mMessage = false;
    Content mDedicatedContent;
    UsersAdapter mMessageMemberAdapter;
    private ArrayList<User> mMessageMembers = null;


    /**
     * Raw JSON from ARG_PARAM3; a non-null value switches on dedicate mode and is passed to the
     * search adapter.
     */
    String mDedicatedContentString;


    public MembersFragment() {
    }

    /**
     * Plain listing for the given user type, with find-friends off and no dedicate or message
     * data.
     */
    public static MembersFragment newInstance(String usertype) {
        MembersFragment fragment = new MembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, usertype);
        args.putBoolean(ARG_PARAM2, false);
        args.putString(ARG_PARAM3, null);
        args.putString(ARG_PARAM4, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the single-argument factory, but findfriends controls which find-friends tab
     * onViewCreated selects.
     */
    public static MembersFragment newInstance(String usertype, boolean findfriends) {
        MembersFragment fragment = new MembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, usertype);
        args.putBoolean(ARG_PARAM2, findfriends);
        args.putString(ARG_PARAM3, null);
        args.putString(ARG_PARAM4, null);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passing non-null dedicatedContent turns on dedicate mode; a from value containing
     * "isMessage" turns on message mode.
     */
    public static MembersFragment newInstance(String usertype, String dedicatedContent, String from) {
        MembersFragment fragment = new MembersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, usertype);
        args.putBoolean(ARG_PARAM2, false);
        args.putString(ARG_PARAM3, dedicatedContent);
        args.putString(ARG_PARAM4, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies every argument into fields. getString returns null for absent keys, so an omitted
        // argument leaves both modes off.
        if (getArguments() != null) {
            mUserType = getArguments().getString(ARG_PARAM1);
            mFindFriends = getArguments().getBoolean(ARG_PARAM2);
            mDedicatedContentString = getArguments().getString(ARG_PARAM3);
            comeFrom = getArguments().getString(ARG_PARAM4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any exception below is printed and swallowed, so the method can return a partly wired
        // view or null.
        rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_members, container, false);
            Utils.publishGoogleAnalyticsEvent("section", "open", mUserType);
            mListView = (ListView) rootView.findViewById(R.id.lv);
            search_box = (EditText) rootView.findViewById(R.id.search_box);

            tv_error = (TextView) rootView.findViewById(R.id.tv_error);
            mListView.setFooterDividersEnabled(false);
            mListView.setOnScrollListener(this);
            mUsers = new ArrayList<>();
            mDedicatedToUsers = new ArrayList<>();
            offset = 0;

            // mUserType must be non-null here. Any value other than "member" (ignoring case) gets
            // the "Artists" title.
            if (mUserType.equalsIgnoreCase("member")) {
                setUpActionBar(rootView, "Members");
            } else {
                setUpActionBar(rootView, "Artists");
            }

            // Dedicate mode depends only on whether content JSON was passed, whatever it contains.
            mDedicate = !(mDedicatedContentString == null);

            mMessage = ((comeFrom != null) && comeFrom.contains("isMessage"));

            // Search-driven modes show the box and send no listing request here; onViewCreated
            // starts the first search instead.
            if (mDedicate || mMessage) {
                mDedicatedContent = new Gson().fromJson(mDedicatedContentString, Content.class);
                search_box.setVisibility(View.VISIBLE);
            } else {
                search_box.setVisibility(View.GONE);
                requestData();
            }

            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    private void search() {
        try {
            // Runs on the UI thread because the debounce timer calls search() from its own
            // background thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(search.trim())) {

                        // When Utils.checkSpecificPattern matches the text, the query is dropped
                        // and no request is sent.
                        if (Utils.checkSpecificPattern(search)) {
                            search = "";
                            return;
                        } else {
                            // A new query restarts from the first page with an empty result list,
                            // so later pages append to this query's results only.
                            offset = 0;
                            mDedicatedToUsers.clear();
                            isSearched = true;
                            isMoreDataAvailable = true;

                            // Cancels the older in-flight request and clears isLoading, so
                            // requestSearchData's guard does not block the new query.
                            if (isLoading) {
                                AppController.getInstance().cancelPendingRequests(MembersFragment.class.getName());
                            }
                            isLoading = false;
                            isError = false;

                            Utils.publishGoogleAnalyticsEvent("section", "search", search);
                            Utils.hideKeyboard(rootView);
                            requestSearchData();
                        }

                    } else {
                        // Also reached when the debounce fires after the user empties the box, so
                        // clearing the text shows this message.
                        AppPopups.getInstance().showMessage(mActivity, "Enter some text in Search Box.", Toast.LENGTH_LONG);
                        GarrorioBaseActivity.hideProgressBarCentral();
                        GarrorioBaseActivity.hideProgressBar();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            if (mFindFriends) {
                // Highlights the find-friends tab for the user type: "member" selects the members
                // tab, and any other value selects the artist tab.
                HomeActivity homeActivity = (HomeActivity) Constants.context;
                if (homeActivity != null) {
                    switch (mUserType) {
                        case "member":
                            homeActivity.setSelectFriendsTab(R.id.tv_findfriends_members);
                            break;
                        default:
                            homeActivity.setSelectFriendsTab(R.id.tv_findfriends_artist);
                            break;
                    }
                }
            } else {
                LinearLayout findFriendsToobar = (LinearLayout) view.findViewById(R.id.toolbar_findfriends);
                if (findFriendsToobar != null)
                    findFriendsToobar.setVisibility(View.GONE);
            }


            // search is not reset in onDestroyView, so a rebuilt view puts the old query back in
            // the box and runs it again. With no query, an empty search is requested.
            if (mDedicate || mMessage) {
                search_box.requestFocus();
                if (!TextUtils.isEmpty(search.trim())) {
                    search_box.setText(search.trim());
                    search_box.setSelection(search.trim().length());
                    search();
                } else {
                    requestSearchData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends again the page whose request onPause cancelled, at the same offset.
        if (reloadOnResume) {
            reloadOnResume = false;
            requestSearchData();
        }
        try {
            search_box.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Utils.hideKeyboard(v);
                        // Stops any pending debounce so an IME search action does not run the same
                        // search twice.
                        mSearchTimer.cancel();
                        search();
                        return true;
                    }
                    return false;
                }
            });

            search_box.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps search in step with every edit; both the request parameters and
                    // search() read this field.
                    search = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit restarts the one-second delay. For example, typing "abc" quickly
                    // runs a single search one second after the "c".
                    mSearchTimer.cancel();
                    mSearchTimer = new Timer();
                    mSearchTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            search();
                        }
                    }, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Start for Searching Data for Dedicate in Artists or Members
    private void requestSearchData() {

        // The request is built on every call but queued only when no load is in flight.
        GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("dedicationsSearch"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // A not-ok response leaves the list unchanged and sets isError, which
                        // halts scroll paging.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            processResponse(response);
                            isError = false;
                        } else {
                            isError = true;
                        }
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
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
                params.put("userid", AppController.getInstance().getUser().getUserid());
                params.put("search", search);
                params.put("limit", String.valueOf(limit));
                params.put("offset", String.valueOf(offset));
                return Utils.checkParams(params);
            }
        };

        if (!isLoading) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // Tagged with the class name, so the cancelPendingRequests calls in search() and
            // onPause can find it.
            AppController.getInstance().addToRequestQueue(request, MembersFragment.class.getName());
        }
    }

    //Start for process Response from Searching Data for Search Data
    private void processResponse(String response) {

        Gson gson = new Gson();

        try {
            JSONObject jobj = new JSONObject(response);
            JSONArray dedications_members;

            // If the "dedications_members" key is missing, getJSONArray throws; the catch below
            // prints it and leaves the list as it was.
            dedications_members = jobj.getJSONArray("dedications_members");

            // A page with fewer than ten entries is treated as the last one. An empty page shows
            // "No result found" when offset is 0 and "No more result found" after paging.
            if (dedications_members.length() < 10) {
                isMoreDataAvailable = false;
                if (dedications_members.length() == 0) {
                    AppPopups.getInstance().showMessage(Constants.context, (offset == 0) ? "No result found" : "No more result found", Toast.LENGTH_SHORT);

                }
            }

            if (dedications_members.length() != 0) {
                mUsers.clear();
                for (int i = 0; i < dedications_members.length(); i++) {
                    User user = gson.fromJson(dedications_members.getJSONObject(i).toString(), User.class);
                    // Appends to mDedicatedToUsers, so each page adds to the results; only
                    // search() clears them.
                    mDedicatedToUsers.add(user);
                }
            }

            if (mMessage) {

                // Each mode creates its adapter on the first response and binds it to the list;
                // later pages only notify it of changes.
                if (mMessageMemberAdapter == null) {
                    mMessageMemberAdapter = new UsersAdapter(mActivity, mDedicatedToUsers, 100);
                    mListView.setAdapter(mMessageMemberAdapter);
                } else {
                    mMessageMemberAdapter.notifyDataSetChanged();
                }

            } else {

                if (mDedicateSearchAdapter == null) {
                    mDedicateSearchAdapter = new UsersAdapter(mActivity, mDedicatedToUsers, mDedicatedContentString);
                    mListView.setAdapter(mDedicateSearchAdapter);
                } else {
                    mDedicateSearchAdapter.notifyDataSetChanged();
                }
            }


            // Shows the error text whenever the bound adapter is missing or has no rows.
            if (mListView.getAdapter() != null && mListView.getAdapter().getCount() >= 1) {
                tv_error.setVisibility(View.GONE);
            } else {
                tv_error.setVisibility(View.VISIBLE);
            }

            Utils.publishGoogleAnalyticsEvent("section", "view_search_results", search);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // End for Process Response from Searching Data for Search Data

    public void requestData() {
        // Keeps a plain-mode page load from overlapping another; the response callback clears the
        // flag.
        if (isLoading == false) {
            isLoading = true;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            RequestParams params = new RequestParams();
            params.put("token", AppController.getInstance().getUser().getToken());
            params.put("usertype", mUserType);
            params.put("limit", "" + limit);
            params.put("offset", "" + offset);
            LoopJServerUtils.getInstance().executePostCall("users", params, new LoopJResponseListener() {

                @Override
                public void onLoopJResponse(boolean isSuccess, String result, String type, String error) {
                    // isSuccess false means the call itself failed; a successful call can still
                    // carry a not-ok body, which also sets isError.
                    if (isSuccess) {
                        if (NetworkUtils.getInstance().isResponseOk(result)) {
                            dataReceived(result);
                            isError = false;
                        } else {
                            isError = true;
                        }
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    } else {
                        // failure
                        isError = true;
                        isLoading = false;
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                        Utils.processRequestError(result);
                    }
                }
            });
        }
    }

    public void dataReceived(String jobj) {

        Gson gson = new Gson();
        try {
            JSONObject resultObj = new JSONObject(jobj);
            JSONArray members;
            // Reads "members" or "artists" depending on the user type. Any other type reads as an
            // empty array, which ends paging.
            if (mUserType.equalsIgnoreCase("member")) {
                members = resultObj.getJSONArray("members");
            } else if (mUserType.equalsIgnoreCase("artist")) {
                members = resultObj.getJSONArray("artists");
            } else {
                members = new JSONArray();
            }
            // Here only an empty page ends paging. For example, pages of 10 and then 3 still lead
            // to one more request at offset 20; when it returns 0 entries, paging stops.
            if (members.length() == 0) {
                isMoreDataAvailable = false;
            }

            for (int i = 0; i < members.length(); i++) {
                User user = gson.fromJson(members.getJSONObject(i).toString(), User.class);
                // Pages build up in mUsers, which is cleared only when the view is rebuilt.
                mUsers.add(user);
            }

            if (mAdapter == null) {
                mAdapter = new UsersAdapter(mActivity, mUsers);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending debounce so search() cannot run after the views are dropped, then resets
        // paging so a rebuilt view starts again at offset 0.
        mSearchTimer.cancel();
        mListView = null;
        mAdapter = null;
        mUsers = null;
        mMessageMemberAdapter = null;
        mDedicateSearchAdapter = null;
        mDedicateAdapter = null;
        mDedicatedToUsers = null;
        limit = 10;
        offset = 0;
        isLoading = false;
        isError = false;
        isMoreDataAvailable = true;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // In the search-driven modes, a cancelled in-flight request clears isLoading and sets
        // reloadOnResume, so the page is not lost. In plain mode, isLoading is left as it is.
        AppController.getInstance().cancelPendingRequests(MembersFragment.class.getName());
        if ((mDedicate || mMessage) && isLoading) {
            isLoading = false;
            reloadOnResume = true;
            GarrorioBaseActivity.hideProgressBar();
            GarrorioBaseActivity.hideProgressBarCentral();
        }
        super.onPause();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list gives no basis for deciding whether to load more.
        if (visibleItemCount == 0)
            return;

        boolean loadMore = Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount);

        if (mDedicate || mMessage) {
            // Loads the next page only when there is already at least one row, no load is running,
            // no error is set and more data is expected. Each load moves offset forward by limit:
            // 0, then 10, then 20.
            if (loadMore && !isLoading && isMoreDataAvailable && mDedicatedToUsers != null && mDedicatedToUsers.size() > 0 && !isError) {
                offset = offset + limit;
                requestSearchData();
            }
        } else {
            if (loadMore && !isLoading && isMoreDataAvailable && mUsers != null && mUsers.size() > 0 && !isError) {
                offset = offset + limit;
                requestData();
            }
        }
    }
}
