/*
 * Lets the user see which of their phone contacts, Google contacts or Facebook friends are
 * members. It collects identifiers from one source and posts them, with a type, to the server's
 * findFriends endpoint. Each source has its own callback chain, and all three end in askServer:
 * phone contacts go through a permission check and a background cursor scan; Google contacts go
 * through sign-in, an auth-code-for-token exchange and a GData feed fetch; Facebook friends go
 * through login when no token exists, then two Graph requests. dataReceived turns the response
 * into UsersAdapter rows, and for a phone search it also pages matched "not_friends" entries in as
 * the user scrolls. Shared state includes the three clicked flags, the paging fields, the
 * isLoading guard and contactsString, and an in-flight request is cancelled on pause and resent on
 * resume.
 */
package com.garrorio.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.Name;
import com.google.gson.Gson;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.UsersAdapter;
import com.garrorio.android.location.PermissionManager;
import com.garrorio.android.models.Contact;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.GetAccessToken;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener to page cached not_friends, as a click listener to check
 * connectivity for the Facebook button, and as the permission listener that continues or recovers
 * from the contacts permission request.
 */
public class FindFriendsFragment extends GarrorioBaseFragment implements AbsListView.OnScrollListener, View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, PermissionManager.PermissionListener {
    /**
     * Static, so every instance shares it; onCreateView sets it to the contacts tag each time a
     * view is built.
     */
    public static String mCurrentFragmentTag;
    LoginButton facebookLoginButton;
    CallbackManager mFacebookCallbackManager;

    /**
     * Records which source the current search came from. dataReceived reads mFindContactsClicked
     * to decide whether to process not_friends, and GetFacebookFriends and GetGmailFriends return
     * at once unless their flag is set; most completion and failure paths reset all three to
     * false.
     */
    protected boolean mFindContactsClicked = false;
    protected boolean mFacebookFindFriendsClicked = false;
    protected boolean mGmailFriendsClicked = false;

    private View rootView;
    private UsersAdapter adapter;
    private GetPhoneContactsTask mGetPhoneContactsTask;
    private ArrayList<Contact> contacts;

    /**
     * Paging window into mNotFriends: dataReceived shows entries from offset up to offset + limit,
     * capped at the array length; the first page holds 10 and later pages hold 20.
     */
    int offset = 0, limit = 10;
    /**
     * isLoading blocks a second askServer and scroll paging while a request or page is in
     * progress; isError stops scroll paging after a rejected or failed response;
     * isMoreDataAvailable turns false once the last not_friends entry has been shown.
     */
    boolean isLoading = false, isError = false, isMoreDataAvailable = true;
    /**
     * Set by onPause when it cancels an in-flight request, so that onResume resends it using
     * mLastIds and mLastType.
     */
    boolean reloadOnResume = false;
    private String mLastIds, mLastType;
    /**
     * Cached not_friends array from the last contacts response. Null means the next response is
     * fresh and its friends list must be read; non-null means dataReceived is only paging through
     * the cache.
     */
    private JSONArray mNotFriends = null;

    private TextView activity_title;
    TextView findContactFriends, findGmailFriends, findFacebookFriends;
    private TextView selectOption;
    private TextView error;
    private Dialog auth_dialog;
    /**
     * Comma-joined identifiers sent as ids to the server; the phone scan, the Google contacts task
     * and the Facebook friends request each fill it.
     */
    private String contactsString = "";

    /**
     * Builds the fragment with an empty argument bundle; nothing reads it here.
     */
    public static FindFriendsFragment newInstance() {
        FindFriendsFragment fragment = new FindFriendsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        try {
            // Drops any Facebook token first, so the automatic Facebook search below has no token
            // and starts a login through the button.
            clearSocialSessions();
            rootView = inflater.inflate(R.layout.fragment_find_friends, container, false);

            Utils.publishGoogleAnalyticsEvent("section", "open", "Find Friends");

            // Marks the contacts tag as current in the shared static field.
            mCurrentFragmentTag = "FIND_FRIENDS_CONTACTS";
            error = (TextView) rootView.findViewById(R.id.error);
            selectOption = (TextView) rootView.findViewById(R.id.selectOption);
            selectOption.setVisibility(View.GONE);
            error.setVisibility(View.GONE);
            findGmailFriends = (TextView) rootView.findViewById(R.id.findGmailFriends);
            findContactFriends = (TextView) rootView.findViewById(R.id.findContactFriends);
            facebookLoginButton = (LoginButton) rootView.findViewById(R.id.facebookLoginButton);

            // This callback manager receives the Facebook login results that onActivityResult
            // forwards for every request code other than 2.
            mFacebookCallbackManager = CallbackManager.Factory.create();

            facebookLoginButton.setReadPermissions(Arrays.asList("email", "user_about_me", "user_friends", "user_birthday", "user_location"));
            facebookLoginButton.setTextSize(14);
            // Binding the button to the fragment sends the login activity's result back to this
            // fragment's onActivityResult.
            facebookLoginButton.setFragment(this);
            facebookLoginButton.setOnClickListener(this);

            // On success a token now exists, so GetFacebookFriends can run its Graph requests;
            // cancel and error re-enable the source buttons and show a login prompt. These
            // callbacks run only after the login activity returns, so findFacebookFriends is
            // assigned by then.
            facebookLoginButton.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("Success", "");
                    GetFacebookFriends(facebookLoginButton);
                }

                @Override
                public void onCancel() {
                    Log.d("Canceled", "");
                    findContactFriends.setClickable(true);
                    findGmailFriends.setClickable(true);
                    findFacebookFriends.setClickable(true);
                    error.setVisibility(View.VISIBLE);
                    error.setText("Please login to Facebook to find your friends.");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("Error", "");
                    findContactFriends.setClickable(true);
                    findGmailFriends.setClickable(true);
                    findFacebookFriends.setClickable(true);
                    error.setVisibility(View.VISIBLE);
                    error.setText("Please login to Facebook to find your friends.");
                }
            });
            // Must be assigned before the GetFacebookFriends call below, because the login
            // callbacks and later handlers use it to restore clickability.
            findFacebookFriends = (TextView) rootView.findViewById(R.id.findFacebookFriends);

            ListView listView = (ListView) rootView.findViewById(R.id.lv);
            // The list starts empty, and each search clears it with removeAll before new results
            // arrive.
            adapter = new UsersAdapter(mActivity, new ArrayList<User>());
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);

            this.setUpActionBar(rootView, "Find Friends");

            // Opening the screen runs a Facebook search straight away. The flag must be set first
            // because GetFacebookFriends returns without it, and the Facebook option is drawn gray
            // to mark it as selected.
            mFacebookFindFriendsClicked = true;
            findFacebookFriends.setTextColor(Constants.context.getResources().getColor(R.color.app_gray_tone3));
            GetFacebookFriends(facebookLoginButton);

            // Each source handler presets the error text to the empty-result message while hiding
            // the view. It then disables all three buttons so only one search runs; completion and
            // failure callbacks turn them back on.
            findContactFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    error.setText("No Friend found.");
                    findContactFriends.setClickable(false);
                    findGmailFriends.setClickable(false);
                    findFacebookFriends.setClickable(false);
                    error.setVisibility(View.GONE);
                    findContact();
                }
            });

            findFacebookFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    error.setText("No Friend found.");
                    findContactFriends.setClickable(false);
                    findGmailFriends.setClickable(false);
                    findFacebookFriends.setClickable(false);
                    error.setVisibility(View.GONE);

                    // The chosen source is drawn in gray and the others in white; clearing
                    // mNotFriends makes the next response parse as a new result set.
                    findContactFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
                    findGmailFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
                    findFacebookFriends.setTextColor(Constants.context.getResources().getColor(R.color.app_gray_tone3));

                    mNotFriends = null;
                    selectOption.setVisibility(View.GONE);

                    mFacebookFindFriendsClicked = true;
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                    error.setVisibility(View.GONE);
                    GetFacebookFriends(facebookLoginButton);
                }
            });

            findGmailFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    error.setText("No Friend found.");
                    findContactFriends.setClickable(false);
                    findGmailFriends.setClickable(false);
                    findFacebookFriends.setClickable(false);
                    error.setVisibility(View.GONE);

                    findContactFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
                    findFacebookFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
                    findGmailFriends.setTextColor(Constants.context.getResources().getColor(R.color.app_gray_tone3));

                    mNotFriends = null;
                    selectOption.setVisibility(View.GONE);
                    // The flag has to be set before GetGmailFriends, which otherwise returns
                    // without launching sign-in.
                    mGmailFriendsClicked = true;
                    adapter.removeAll();
                    adapter.notifyDataSetChanged();
                    GetGmailFriends();
                }
            });
        } catch (Exception e){
            // Any exception during setup is only printed, so a partly configured rootView can
            // still be returned.
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Starts a phone contacts search: it marks the option, resets the cached not_friends and
     * paging, and clears the list. It then scans contacts at once if READ_CONTACTS is granted, or
     * asks for the permission and lets the permission callbacks continue from there.
     */
    public void findContact() {
        findFacebookFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
        findGmailFriends.setTextColor(Constants.context.getResources().getColor(R.color.white));
        findContactFriends.setTextColor(Constants.context.getResources().getColor(R.color.app_gray_tone3));

        mNotFriends = null;
        // A new search pages its not-friends entries from the start.
        offset = 0;
        limit = 10;
        isMoreDataAvailable = true;
        selectOption.setVisibility(View.GONE);

        error.setVisibility(View.GONE);
        mFindContactsClicked = true;
        adapter.removeAll();
        adapter.notifyDataSetChanged();

        // On a request, onPermissionsGranted starts the scan, and onPermissionsDenied or
        // onPermissionRequestRejected handle a refusal.
        if (PermissionManager.hasPermissions(mActivity, Manifest.permission.READ_CONTACTS)) {
            GetPhoneContacts();
        } else {
            String rationalMessage = "This app need Contacts permission to work without any problems.";
            PermissionManager.requestPermissions(FindFriendsFragment.this, this, rationalMessage, Manifest.permission.READ_CONTACTS);
        }
    }

    private void GetPhoneContacts() {
        try {
            // contacts is replaced before the task starts, because the background scan appends to
            // it and dataReceived later matches not_friends against it.
            contacts = new ArrayList<>();
            mGetPhoneContactsTask = new GetPhoneContactsTask();
            // The thread pool executor keeps the scan from queuing behind other AsyncTasks on the
            // default serial executor.
            mGetPhoneContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to PermissionManager, which calls back into this fragment's
        // PermissionListener methods.
        PermissionManager.onRequestPermissionsResult(FindFriendsFragment.this, this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Request code 2 is the code GetGmailFriends passes with the Google sign-in intent.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    // The signed-in account's server auth code is exchanged for an access token
                    // off the main thread. A failed or cancelled sign-in, or a missing account,
                    // clears the Gmail flag and re-enables the buttons.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        if (acct != null) {
                            String authCode = acct.getServerAuthCode();
                            new GoogleAuthToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authCode);
                        } else {
                            mGmailFriendsClicked = false;
                            findContactFriends.setClickable(true);
                            findGmailFriends.setClickable(true);
                            findFacebookFriends.setClickable(true);
                        }
                    } else {
                        mGmailFriendsClicked = false;
                        findContactFriends.setClickable(true);
                        findGmailFriends.setClickable(true);
                        findFacebookFriends.setClickable(true);
                    }
                } else {
                    mGmailFriendsClicked = false;
                    findContactFriends.setClickable(true);
                    findGmailFriends.setClickable(true);
                    findFacebookFriends.setClickable(true);
                }
            } else {
                // Every other request code goes to the Facebook callback manager, which delivers
                // the LoginButton's result to the callback registered in onCreateView.
                mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            final HomeActivity mActivity = (HomeActivity) Constants.context;
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Posts the collected ids and their type, with the user's token, to the findFriends endpoint.
     * The request is queued only when nothing is loading; a call made during a load builds the
     * request and then drops it. The ids and type are saved so that onResume can repeat a request
     * that onPause cancelled.
     */
    private void askServer(final String ids, final String type) {
        GarrorioStringRequest str = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("findFriends"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Buttons come back on whether or not the response is accepted.
                findContactFriends.setClickable(true);
                findGmailFriends.setClickable(true);
                findFacebookFriends.setClickable(true);

                // NetworkUtils decides whether the body counts as a success; only an accepted body
                // is parsed.
                if (NetworkUtils.getInstance().isResponseOk(response)) {
                    dataReceived(response);
                    // After a successful Facebook lookup the token is dropped again, so the next
                    // Facebook search asks for login.
                    if ("facebook".equalsIgnoreCase(type)) {
                        clearSocialSessions();
                    }
                    isError = false;
                } else {
                    // A rejected response leaves the list as it was and, through isError, stops
                    // scroll paging.
                    isError = true;
                }
                isLoading = false;

                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure ends the search entirely: the flags are cleared and
                // isMoreDataAvailable becomes false, so scrolling cannot page the cached
                // not_friends afterwards.
                isError = true;
                isLoading = false;

                mFindContactsClicked = false;
                mFacebookFindFriendsClicked = false;
                mGmailFriendsClicked = false;
                isMoreDataAvailable = false;

                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);

                findContactFriends.setClickable(true);
                findGmailFriends.setClickable(true);
                findFacebookFriends.setClickable(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("ids", ids);
                params.put("type", type);
                // Parameters go through Utils.checkParams before being sent.
                return Utils.checkParams(params);
            }
        };
        if (!isLoading) {
            isLoading = true;
            mLastIds = ids;
            mLastType = type;
            GarrorioBaseActivity.showProgressBar();
            GarrorioBaseActivity.showProgressBarCentral();
            // The request is tagged with the class name so that onPause can cancel it by that tag.
            AppController.getInstance().addToRequestQueue(str, FindFriendsFragment.class.getName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancelling by tag keeps the response listener from running. The loading state is
            // therefore reset here by hand, and reloadOnResume is set so the same request is
            // resent.
            AppController.getInstance().cancelPendingRequests(FindFriendsFragment.class.getName());
            if (isLoading) {
                isLoading = false;
                reloadOnResume = true;
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isLoading was cleared in onPause, so askServer will queue the saved ids and type.
        if (reloadOnResume) {
            reloadOnResume = false;
            askServer(mLastIds, mLastType);
        }
    }

    /**
     * Fills the list from a findFriends response or from the next page of cached not_friends. With
     * mNotFriends null it parses response, adds every "friends" entry as a member and, for a
     * contacts search, caches "not_friends". With mNotFriends set (scroll paging) response is
     * never read and may be null. The finally block refreshes the adapter and clears all three
     * source flags on every exit.
     */
    private void dataReceived(String response) {
        Gson gson = new Gson();
        try {
            JSONObject responseObject = null;
            if (mNotFriends == null) {
                responseObject = new JSONObject(response);

                JSONArray results = responseObject.getJSONArray("friends");
                // The error view shows when friends is empty; the check near the end may change
                // that after not_friends rows are added.
                if (results.length() == 0) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    error.setVisibility(View.GONE);
                }

                for (int i = 0; i < results.length(); i++) {
                    // Each friends entry is deserialized with Gson and shown as a member.
                    User item = gson.fromJson(results.get(i).toString(), User.class);
                    item.setType("member");
                    adapter.add(item);
                }
            }
            // Only the phone contacts search processes not_friends. For Facebook and Google
            // searches the cache stays null, so onScroll never pages them.
            if (mFindContactsClicked) {
                JSONArray results = null;
                if (mNotFriends == null) {
                    results = responseObject.getJSONArray("not_friends");
                    // An empty not_friends ends paging. The early return still runs the finally
                    // block but skips the empty-list check below.
                    if (results.length() == 0) {
                        mFindContactsClicked = false;
                        mFacebookFindFriendsClicked = false;
                        mGmailFriendsClicked = false;
                        isMoreDataAvailable = false;
                        return;
                    }
                    mNotFriends = results;
                } else {
                    // In the paging case onScroll set isLoading and no request is in flight, so it
                    // is cleared here.
                    isLoading = false;
                }

                // Example: with 25 not_friends, the first call (offset 0, limit 10) shows entries
                // 0 to 9. The next scroll sets offset 10 and limit 20, so theLimit is 30, capped
                // to 25, and entries 10 to 24 are shown.
                int theLimit = limit + offset;
                if (theLimit >= mNotFriends.length()) {
                    theLimit = mNotFriends.length();
                }
                for (int i = offset; i < theLimit; i++) {
                    User user = gson.fromJson(mNotFriends.get(i).toString(), User.class);
                    Contact contactToAdd = null;
                    // Each not_friends entry is matched to the first local contact whose phone
                    // number, reduced to digits, equals the entry's email field ignoring case.
                    // Entries with no match are not added.
                    for (int contactIndex = 0; contactIndex < contacts.size(); contactIndex++) {
                        Contact contact = contacts.get(contactIndex);
                        String contactPhoneNumber = contact.getPhoneNumber();
                        if (!TextUtils.isEmpty(contactPhoneNumber)) {
                            contactPhoneNumber = contactPhoneNumber.replaceAll("\\D+", "");
                            if (user.getEmail().equalsIgnoreCase(contactPhoneNumber)) {
                                contactToAdd = contact;
                                break;
                            }
                        }
                    }

                    if (contactToAdd != null) {
                        // A matched entry takes the contact's name and digits-only number, and is
                        // flagged for invitation.
                        user.setFirst_name(contactToAdd.getName());
                        user.setRecentPlayed(contactToAdd.getPhoneNumber().replaceAll("\\D+", ""));
                        user.setInviteUser(true);
                        user.setType("member");
                        adapter.add(user);
                    }
                }
                // Once the window reaches the end, paging is reset and stopped; with 25 entries
                // that happens on the second call.
                if (theLimit >= mNotFriends.length()) {
                    offset = 0;
                    limit = 10;
                    isMoreDataAvailable = false;
                }
            }
            // The empty view follows the final adapter count, which covers both friends and added
            // not_friends.
            if (adapter.getCount() < 1) {
                error.setVisibility(View.VISIBLE);
            } else {
                error.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any parse failure, including a missing friends or not_friends key, stops further
            // paging.
            isMoreDataAvailable = false;
            e.printStackTrace();
        } finally {
            adapter.notifyDataSetChanged();
            mFindContactsClicked = false;
            mFacebookFindFriendsClicked = false;
            mGmailFriendsClicked = false;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * When Utils.loadMoreContent reports the list is near its end, this advances the window and
     * shows the next cached page synchronously through dataReceived(null). The new offset adds the
     * previous limit before limit becomes 20, so offsets run 0, 10, 30, 50. Paging runs only when
     * nothing is loading, data remains, a not_friends array is cached and the last response was
     * not an error.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips calls made before the list has laid out any rows.
        if (visibleItemCount == 0)
            return;
        if (Utils.loadMoreContent(firstVisibleItem, visibleItemCount, totalItemCount)) {
            if (!isLoading && isMoreDataAvailable && mNotFriends != null && !isError) {
                offset = offset + limit;
                limit = 20;
                isLoading = true;
                // dataReceived pages not_friends only while this flag is set, and clears it again
                // in its finally block.
                mFindContactsClicked = true;
                dataReceived(null);
            }
        }
    }

    /**
     * Reads device contacts off the main thread into contacts and builds contactsString, behind a
     * progress dialog with a Cancel button. onPostExecute then sends the result to the server as
     * type "email" or reports a failure.
     */
    private class GetPhoneContactsTask extends AsyncTask<String, Integer, Void> {
        private ProgressDialog pProgressDialog = null;

        @Override
        protected void onPreExecute() {
            // The dialog is skipped if the activity is finishing, which leaves pProgressDialog
            // null; onProgressUpdate checks for that.
            if (!mActivity.isFinishing()) {
                pProgressDialog = new ProgressDialog(mActivity);
                pProgressDialog.setMessage("Syncing Phone Contacts. Please wait...");
                pProgressDialog.setCancelable(false);
                pProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Utils.dismissDialog(dialogInterface);
                        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the
                        // buttons are re-enabled here and the prompt to pick an option is shown.
                        if (mGetPhoneContactsTask != null) {
                            mGetPhoneContactsTask.cancel(true);
                            selectOption.setVisibility(View.VISIBLE);
                            findContactFriends.setClickable(true);
                            findGmailFriends.setClickable(true);
                            findFacebookFriends.setClickable(true);
                            mFindContactsClicked = false;
                        }
                    }
                });
                pProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Utils.updateProgressBarStyle((ProgressBar) ((ProgressDialog) dialog).findViewById(android.R.id.progress));
                    }
                });
                pProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
            Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            StringBuilder strBuild = new StringBuilder();
            ContentResolver cr = mActivity.getContentResolver();
            // Every contact row is read; a null cursor leaves contacts and contactsString
            // unchanged.
            Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                int total = cursor.getCount();
                if (cursor.getCount() > 0) {
                    int numberSynced = 0;
                    while (cursor.moveToNext()) {
                        numberSynced++;
                        // Progress is published on every fifth contact, so with 12 contacts the
                        // dialog shows 5/12 and then 10/12.
                        if (numberSynced % 5 == 0) {
                            publishProgress(numberSynced, total);
                        }
                        Contact contactObject = new Contact();
                        String contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // HAS_PHONE_NUMBER is stored as a numeric string; only contacts with a
                        // number get a name and a phone lookup.
                        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                            strBuild.append("\n First Name:").append(name);
                            contactObject.setName(name);

                            // Phone rows are selected by the contact's id.
                            Cursor phoneCursor = cr.query(PhoneCONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contact_id}, null);
                            if (phoneCursor != null) {
                                // Only the first number of each contact is used
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    strBuild.append("\n Phone number:").append(phoneNumber);
                                    // The raw number goes through Utils.getValidMobileNumber; an
                                    // empty result leaves the contact without a number.
                                    phoneNumber = Utils.getValidMobileNumber(phoneNumber);
                                    if (!TextUtils.isEmpty(phoneNumber)) {
                                        contactObject.setPhoneNumber(phoneNumber);
                                    }
                                    break;
                                }
                                phoneCursor.close();
                            }
                        }
                        strBuild.append("\n");
                        // Only contacts that end up with a number are kept, so contacts holds just
                        // those usable for matching.
                        if (!TextUtils.isEmpty(contactObject.getPhoneNumber()))
                            contacts.add(contactObject);
                    }
                    // contactsString is rebuilt only when at least one contact was kept; otherwise
                    // it keeps its previous value.
                    if (contacts != null && contacts.size() > 0)
                        contactsString = Utils.getContactsString(contacts);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (pProgressDialog != null && pProgressDialog.isShowing()) {
                // Shows, for example, "10/12 Phone Contacts Synced. Please wait...".
                pProgressDialog.setMessage(values[0] + "/" + values[1] + " Phone Contacts Synced. Please wait...");
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Utils.dismissDialog(pProgressDialog);
            pProgressDialog = null;

            // A non-empty contactsString sends the phone search; otherwise the user is told the
            // contacts could not be read and the buttons are restored.
            if (!TextUtils.isEmpty(contactsString)) {
                askServer(contactsString, "email");
            } else {
                AppPopups.getInstance().showMessage(mActivity, "Failed to get Contacts", Toast.LENGTH_SHORT);
                mFindContactsClicked = false;
                mFacebookFindFriendsClicked = false;
                mGmailFriendsClicked = false;

                findContactFriends.setClickable(true);
                findGmailFriends.setClickable(true);
                findFacebookFriends.setClickable(true);
                error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the Facebook friend lookup only while its flag is set. With a current token it asks the
     * Graph API for the user's id, then for that user's friends, joins the friend ids into
     * contactsString and sends them as type "facebook". Without a token it clicks the login
     * button, whose success callback calls this method again.
     */
    private void GetFacebookFriends(final LoginButton button) {

        if (!mFacebookFindFriendsClicked) return;

        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse) {
                    // A null profile response re-enables the buttons and shows the empty-result
                    // view; the friends callback does the same for a null body.
                    if (jsonObject == null) {
                        findContactFriends.setClickable(true);
                        findGmailFriends.setClickable(true);
                        findFacebookFriends.setClickable(true);
                        error.setVisibility(View.VISIBLE);
                        return;
                    }
                    try {
                        String id = jsonObject.getString("id");
                        // The profile id builds the friends path, so the second request can start
                        // only after the first completes.
                        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + id + "/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.d("Response", "" + response);
                                if (response.getJSONObject() == null) {
                                    findContactFriends.setClickable(true);
                                    findGmailFriends.setClickable(true);
                                    findFacebookFriends.setClickable(true);
                                    error.setVisibility(View.VISIBLE);
                                    return;
                                }
                                try {
                                    JSONObject json = response.getJSONObject();
                                    JSONArray array = json.getJSONArray("data");

                                    // Example: starting from an empty contactsString, friends with
                                    // ids 11 and 22 give ",11,22", and the leading comma is then
                                    // stripped to leave "11,22".
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject object = (JSONObject) array.get(i);
                                        String id = object.getString("id");
                                        contactsString = contactsString + "," + id;
                                    }

                                    contactsString = contactsString.trim();

                                    if (contactsString.startsWith(",")) {
                                        contactsString = contactsString.substring(1);
                                    }

                                    if (!TextUtils.isEmpty(contactsString)) {
                                        AppPopups.getInstance().hideLoadingAlertDialog();
                                        askServer(contactsString, "facebook");
                                    } else {
                                        // With no friend ids the search ends here, with the flags
                                        // cleared and the empty-result view shown.
                                        mFindContactsClicked = false;
                                        mFacebookFindFriendsClicked = false;
                                        mGmailFriendsClicked = false;

                                        findContactFriends.setClickable(true);
                                        findGmailFriends.setClickable(true);
                                        findFacebookFriends.setClickable(true);
                                        error.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        Bundle parameters = new Bundle();
                        // Asks for up to 5000 friends; only the data array of this single response
                        // is read.
                        parameters.putString("limit", "5000");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            Bundle parameters = new Bundle();
            // The profile request asks for several fields, but only id is read from the reply.
            parameters.putString("fields", "id,name,email,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            if(button != null) {
                // performClick starts the Facebook login flow; its result comes back through
                // onActivityResult and the registered callback.
                button.performClick();
            }
        }
    }

    /**
     * Clearing the current access token makes the next Facebook search start a new login.
     */
    private void clearSocialSessions() {
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /**
     * Starts Google sign-in with the activity's shared GoogleApiClient; the result arrives in
     * onActivityResult under request code 2.
     */
    private void GetGmailFriends() {
        if (!mGmailFriendsClicked) return;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GarrorioBaseActivity.getGoogleApiClient());
        startActivityForResult(signInIntent, 2);
    }

    /**
     * Exchanges the sign-in server auth code for an OAuth access token on a background thread,
     * then starts GetGoogleContacts with that token.
     */
    private class GoogleAuthToken extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog;

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mActivity.isFinishing()) {
                pDialog = new ProgressDialog(mActivity);
                pDialog.setMessage("Contacting Google ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Utils.updateProgressBarStyle((ProgressBar) ((ProgressDialog) dialog).findViewById(android.R.id.progress));
                    }
                });
                pDialog.show();
            }
        }

        /**
         * Exchanges the server auth code for an access token
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            String authCode = args[0];
            // GetAccessToken posts the code, with the authorization_code grant type, to Google's
            // token endpoint and returns the parsed reply.
            GetAccessToken jParser = new GetAccessToken();

            JSONObject json = jParser.gettoken(
                    "https://www.googleapis.com/oauth2/v4/token",
                    authCode,
                    "YOUR_GOOGLE_CLIENT_ID", // Client-ID
                    "YOUR_GOOGLE_CLIENT_SECRET", // Service's secret key
                    "", // It leaves blank
                    "authorization_code");
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            Utils.dismissDialog(pDialog);
            pDialog = null;

            //The token is now fetched
            // Now we have the token, it's time to fetch google contacts
            if (json != null) {
                try {
                    // Without a reply, or without an access_token key, no contacts fetch starts.
                    String accessToken = json.getString("access_token");
                    new GetGoogleContacts(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the signed-in user's Google contacts feed with the access token and turns each
     * entry into a Contact with a name and its first email address. The joined list is then sent
     * to the server as type "email".
     */
    private class GetGoogleContacts extends AsyncTask<String, String, List<ContactEntry>> {

        private ProgressDialog pDialog;
        private Context context;

        GetGoogleContacts(Context context) {
            this.context = context;
        }

        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mActivity.isFinishing()) {
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Authenticated. Getting Google Contacts ...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Utils.updateProgressBarStyle((ProgressBar) ((ProgressDialog) dialog).findViewById(android.R.id.progress));
                    }
                });
                pDialog.show();
            }
        }

        /**
         * getting All Google Contacts
         */
        @Override
        protected List<ContactEntry> doInBackground(String... args) {
            String accessToken = args[0];

            try {
                // Get the contacts
                ContactsService myService = new ContactsService(mActivity.getString(R.string.app_name));
                // The token goes in a Bearer Authorization header, and the GData-Version header
                // asks for version 3.0 of the feed.
                myService.setHeader("Authorization", "Bearer " + accessToken);
                myService.setHeader("GData-Version", "3.0");
                URL feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");
                ContactFeed resultFeed = myService.getFeed(feedUrl, ContactFeed.class);
                return resultFeed.getEntries();
            } catch (Exception e) {
                // Any failure returns null, which onPostExecute reports as a failure to get
                // contacts.
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(List<ContactEntry> googlecontacts) {
            Utils.dismissDialog(pDialog);
            pDialog = null;
            // A null list or an empty feed shows the failure message; contacts is replaced only
            // when entries exist.
            if (googlecontacts != null && googlecontacts.size() > 0) {
                contacts = new ArrayList<>();
                List<String> list = new ArrayList<>();
                for (ContactEntry googlecontact : googlecontacts) {
                    String name = "";
                    String email = "";

                    // The name prefers the full name. Otherwise it is the given name, with its
                    // yomi in parentheses if present, followed directly by the family name and its
                    // yomi.
                    if (googlecontact.hasName()) {
                        Name mname = googlecontact.getName();
                        if (mname.hasFullName()) {
                            name = mname.getFullName().getValue();
                        } else {
                            if (mname.hasGivenName()) {
                                name = mname.getGivenName().getValue();
                                if (mname.getGivenName().hasYomi()) {
                                    name += " (" + mname.getGivenName().getYomi() + ")";
                                }
                                if (mname.hasFamilyName()) {
                                    name += mname.getFamilyName().getValue();
                                    if (mname.getFamilyName().hasYomi()) {
                                        name += " (" + mname.getFamilyName().getYomi() + ")";
                                    }
                                }
                            }
                        }
                    }

                    // Only the first email address is used; entries without one keep an empty
                    // email.
                    List<Email> emailaddresses = googlecontact.getEmailAddresses();
                    if (emailaddresses != null && emailaddresses.size() > 0) {
                        email = emailaddresses.get(0).getAddress();
                    }

                    Contact contact = new Contact(name, email, "Google");
                    contacts.add(contact);
                    list.add(email);
                    // Rebuilt after each entry, so after the loop it covers every entry.
                    contactsString = Utils.getContactsString(contacts);
                }
                if (!TextUtils.isEmpty(contactsString))
                    askServer(contactsString, "email");
                else {
                    mFindContactsClicked = false;
                    mFacebookFindFriendsClicked = false;
                    mGmailFriendsClicked = false;
                    error.setVisibility(View.VISIBLE);
                }
            } else {
                AppPopups.getInstance().showMessage(context, "Failed to get Contacts", Toast.LENGTH_SHORT);
            }

            findContactFriends.setClickable(true);
            findGmailFriends.setClickable(true);
            findFacebookFriends.setClickable(true);
            // Runs for every outcome, so the empty-result view stays visible until dataReceived
            // updates it from the server's response.
            error.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.facebookLoginButton && !Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(mActivity);
        }

    }

    @Override
    public void onPermissionsGranted(List<String> permissions) {
        // With READ_CONTACTS granted, the phone scan starts.
        GetPhoneContacts();
    }

    @Override
    public void onPermissionsDenied(List<String> permissions) {
        mFindContactsClicked = false;
        mFacebookFindFriendsClicked = false;
        mGmailFriendsClicked = false;

        findContactFriends.setClickable(true);
        findGmailFriends.setClickable(true);
        findFacebookFriends.setClickable(true);

        if (PermissionManager.shouldShowRequestPermissionRationale(FindFriendsFragment.this, Manifest.permission.READ_CONTACTS)) {
            String rationalMessage = "This app need Contacts permission to work without any problems.";
            PermissionManager.requestPermissions(FindFriendsFragment.this, this, rationalMessage, Manifest.permission.READ_CONTACTS);
        } else {
            String title = "Permissions Required!";
            String message = "You have denied Contacts permissions. Allow all permissions at [Setting] > [Permissions]";
            AppPopups.getInstance().showPermissionDialog(title, message, R.string.go_to_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens this app's details page in system settings, where the permission can
                    // be turned on.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mActivity.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }, R.string.deny_permissions, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    error.setText("You have denied Contacts permissions. Allow all permissions at [Setting] > [Permissions]");
                                    error.setVisibility(View.VISIBLE);
                                }
                            }, false);
        }
    }

    @Override
    public void onPermissionRequestRejected() {
        mFindContactsClicked = false;
        mFacebookFindFriendsClicked = false;
        mGmailFriendsClicked = false;

        findContactFriends.setClickable(true);
        findGmailFriends.setClickable(true);
        findFacebookFriends.setClickable(true);

        String rationalMessage = "This app need Contacts permission to work without any problems.";
        PermissionManager.requestPermissions(FindFriendsFragment.this, this, rationalMessage, Manifest.permission.READ_CONTACTS);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
