/*
 * Builds the "Get Free Credits" screen. When the view is created it fetches the user's referral
 * link, and on each resume it shows the credit balance; three tappable rows start an ad, a
 * Facebook invite or a Google invite. The Google path is a chain: sign-in returns to
 * onActivityResult with request code 2, GoogleAuthToken trades the server auth code for an access
 * token off the main thread, and GetGoogleContacts downloads the contact feed into the contacts
 * and allEmails fields. checkEmailsExist then posts those emails, and handleResponse keeps the
 * contacts whose emails the server returned and passes them to an invite dialog. handleResponse
 * therefore relies on contacts having been filled by the step before it.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gdata.client.contacts.ContactsService;
import com.google.gdata.data.contacts.ContactEntry;
import com.google.gdata.data.contacts.ContactFeed;
import com.google.gdata.data.extensions.Email;
import com.google.gdata.data.extensions.Name;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.InviteAdapter;
import com.garrorio.android.models.Contact;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.GetAccessToken;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for earning credits by referral, ads or invites, tracked under the tag "GET_FREE_CREDITS"
 * while its view exists.
 */
public class ReferFriendFragment extends GarrorioBaseFragment {
    private OnFragmentInteractionListener mListener;
    InviteAdapter inviteAdapter;
    Button inviteManually;
    Button inviteViaGmail;
    RelativeLayout watch_ad_layout, invit_gmail_layout, invite_faceBook_layout;
    Button watchAd;
    private TextView user_credits;
    /**
     * contacts holds every fetched Google contact in feed order; filterContacts is rebuilt by
     * handleResponse with the subset whose emails the server listed.
     */
    ArrayList<Contact> contacts, filterContacts;
    private Dialog auth_dialog;
    /**
     * Set from the "referral_link" field of the referafriend reply; it stays null until that
     * request succeeds and parses.
     */
    String link = null;
    /**
     * Kept parallel to contacts: one entry per contact, with an empty string where a contact has
     * no email, so both lists share length and order.
     */
    ArrayList<String> allEmails = new ArrayList<>();

    public ReferFriendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ReferFriendFragment.
     */
    public static ReferFriendFragment newInstance() {
        ReferFriendFragment fragment = new ReferFriendFragment();
        // An empty Bundle is attached so getArguments() returns a Bundle rather than null.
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
        View rootView = null;
        // All setup shares one try block, so an exception skips the remaining listener wiring; if
        // inflation itself fails, null is returned.
        try {
            rootView = inflater.inflate(R.layout.fragment_refer_friend, container, false);
            // The tag is reset to "NONE" in onDestroyView, so it marks this screen only while its
            // view exists.
            mCurrentFragmentTag = "GET_FREE_CREDITS";
            user_credits = (TextView) rootView.findViewById(R.id.user_credits);

            invit_gmail_layout = (RelativeLayout) rootView.findViewById(R.id.invit_gmail_layout);
            invite_faceBook_layout = (RelativeLayout) rootView.findViewById(R.id.invite_faceBook_layout);
            watch_ad_layout = (RelativeLayout) rootView.findViewById(R.id.watch_ad_layout);

            setUpActionBar(rootView, "Get Free Credits");
            // The referral request starts as soon as the view is built and keeps both activity
            // progress bars visible until its response or error arrives.
            getReferralLink();
            Utils.publishGoogleAnalyticsEvent("section", "open", "Get Free Credits");
            watch_ad_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.publishGoogleAnalyticsEvent("section", "open", "Watch an Ad");
                    AdUtils.getInstance().showInterstitialFragment(true);
                }
            });
            invite_faceBook_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.publishGoogleAnalyticsEvent("section", "open", "Facebook invite");
                    GarrorioBaseActivity.inviteViaFacebook();
                }
            });

            invit_gmail_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.publishGoogleAnalyticsEvent("section", "open", "Google invite");
                    // Guest users are sent to the login screen and no Google sign-in is started.
                    if (Utils.isGuestUser()) {
                        Utils.startLoginActivity(false);
                        return;
                    }
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GarrorioBaseActivity.getGoogleApiClient());
                    // Request code 2 must match the check in onActivityResult; changing one
                    // without the other drops the sign-in result.
                    startActivityForResult(signInIntent, 2);
                }
            });

            // Making the root view focusable in touch mode and requesting focus lets it hold focus
            // while the screen is shown.
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The balance is re-read on every resume so it reflects credits earned elsewhere.
            // TextUtils.isEmpty covers null and "": "" gives "You have no credits.", "25" gives
            // "You have 25 credits."
            String credits = AppController.getInstance().getUser().getCredits();

            user_credits.setText("You have " + (TextUtils.isEmpty(credits) ? "no" : credits) + " credits.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only request code 2 with RESULT_OK, a successful sign-in and a non-null account
            // continues the chain; every other outcome is ignored without a message.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        if (acct != null) {

                            // This is a one-time server auth code, not an access token;
                            // GoogleAuthToken exchanges it on a pool thread.
                            String token = acct.getServerAuthCode();
                            new GoogleAuthToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[]{token});
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReferralLink() {

        // Posts the user's token to the "referafriend" endpoint; the reply is parsed by
        // dataReceived.
        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("referafriend"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Only replies that NetworkUtils accepts are parsed, but the progress bars
                        // are hidden after every reply, so they never stay up on a rejected
                        // response.
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            dataReceived(response);
                        }
                        GarrorioBaseActivity.hideProgressBar();
                        GarrorioBaseActivity.hideProgressBarCentral();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the same two progress bars are hidden before the
                // error is reported.
                GarrorioBaseActivity.hideProgressBar();
                GarrorioBaseActivity.hideProgressBarCentral();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("referral_token ", "NULL");
                return Utils.checkParams(params);
            }
        };
        // Both bars are shown before the request is queued; each listener hides them, so every
        // path that reaches a callback hides them.
        GarrorioBaseActivity.showProgressBar();
        GarrorioBaseActivity.showProgressBarCentral();
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest, ReferFriendFragment.class.getName());
    }

    private void dataReceived(String response) {
        try {
            // A missing "referral_link" key throws and is caught, leaving link unchanged.
            JSONObject obj = new JSONObject(response);
            link = obj.getString("referral_link");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onButtonPressed(Uri uri) {
        // The listener is cleared in onDetach, so interactions after detaching are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the screen tag set in onCreateView once the view is gone.
        mCurrentFragmentTag = "NONE";
    }

    /**
     * Keeps the fetched contacts whose email appears in the server's "emails" array, in contacts
     * order and at most once each. Example: contacts with emails a, b, c and a reply of [c, a]
     * give filterContacts = [a, c]. Matching uses exact, case-sensitive String.equals.
     * filterContacts is reset first, so a failed parse leaves it empty.
     */
    public void handleResponse(String response) {
        filterContacts = new ArrayList<>();
        try {
            ArrayList<String> registered = new ArrayList<>();
            JSONObject rootJson = new JSONObject(response);
            JSONArray contacts = rootJson.getJSONArray("emails");
            // An empty "emails" array shows no dialog; a missing key throws inside the try and is
            // only printed.
            if (contacts != null && contacts.length() > 0) {
                for (int i = 0; i < contacts.length(); i++) {
                    registered.add(contacts.get(i).toString());
                }

                // Every contact is compared against every registered email; the break stops
                // scanning once a match is added.
                for (int j = 0; j < this.contacts.size(); j++) {
                    for (int i = 0; i < registered.size(); i++) {
                        if (this.contacts.get(j).getEmail().equals(registered.get(i))) {
                            filterContacts.add(this.contacts.get(j));
                            break;
                        }
                    }
                }
                // The dialog is shown on mActivity with only the matched contacts.
                AppPopups.getInstance().inviteGplusDialog(mActivity,filterContacts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkEmailsExist(final String emails) {

        // Checks which of the contacts' emails already exist (check type: email)

        GarrorioStringRequest stringRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("checkUsersExistence"),

                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The loading dialog is hidden before the reply is checked, so it closes
                        // whether or not the reply is accepted.
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        if (NetworkUtils.getInstance().isResponseOk(response)) {
                            handleResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors also hide the loading dialog before being reported.
                AppPopups.getInstance().hideLoadingAlertDialog();
                Utils.processRequestError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", AppController.getInstance().getUser().getToken());
                params.put("emails", emails);
                params.put("check_type", "email");
                return Utils.checkParams(params);
            }
        };

        // The loading dialog is shown on mActivity before queueing; both listeners hide it.
        AppPopups.getInstance().showLoadingAlertDialog(mActivity);
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(stringRequest, ReferFriendFragment.class.getName());
    }

    /**
     * An asynchronous task that exchanges the Google sign-in server auth code
     * for an access token and then loads the user's Google contacts.
     */
    private class GoogleAuthToken extends AsyncTask<String, String, JSONObject> {

        /**
         * Stays null when the activity is already finishing, because onPreExecute then creates no
         * dialog.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog is only created and shown while the hosting activity is not finishing.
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

        @Override
        protected JSONObject doInBackground(String... args) {
            // args[0] is the server auth code passed from onActivityResult.
            String token = args[0];
            GetAccessToken getaccessToken = new GetAccessToken();

            // Posts the auth code to Google's OAuth2 token endpoint with the "authorization_code"
            // grant type; the returned JSON object, possibly null, goes to onPostExecute.
            JSONObject jsonObject = getaccessToken
                    .gettoken("https://www.googleapis.com/oauth2/v4/token",
                            token,
                            "YOUR_GOOGLE_CLIENT_ID",
                            "YOUR_GOOGLE_CLIENT_SECRET", "",
                            "authorization_code");
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // The dialog is dismissed and dropped before the result is checked, so it closes even
            // when the exchange fails.
            Utils.dismissDialog(pDialog);
            pDialog = null;

            // A null result ends the chain silently; a reply without "access_token" throws
            // JSONException, which is caught, and no contacts are fetched.
            if (result != null) {
                try {
                    String accessToken = result
                            .getString("access_token");
                    // mActivity is passed as the context for the second task's progress dialog and
                    // its "No Contact Found." toast.
                    new GetGoogleContacts(mActivity)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Loads the signed-in user's Google contacts with the access token, rebuilds the contacts and
     * allEmails fields, then starts the server existence check.
     */
    private class GetGoogleContacts extends
            AsyncTask<String, String, List<com.google.gdata.data.contacts.ContactEntry>> {

        /**
         * Set by the constructor, which runs before execution begins, so onPreExecute can use it
         * for the dialog.
         */
        private Context context;
        private ProgressDialog pDialog;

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
         * constructor
         *
         * @param context
         */
        GetGoogleContacts(Context context) {
            this.context = context;
        }

        @Override
        protected List<com.google.gdata.data.contacts.ContactEntry> doInBackground(
                String... params) {

            // params[0] is the OAuth access token from GoogleAuthToken.
            String token = params[0];

            URL feedUrl;
            List<com.google.gdata.data.contacts.ContactEntry> contacts = null;

            try {

                // The contacts client is authorised with a Bearer header and asks for GData
                // protocol version 3.0.
                ContactsService contactService = new ContactsService(
                        mActivity.getString(R.string.app_name));
                contactService.setHeader("Authorization", "Bearer " + token);
                contactService.setHeader("GData-Version", "3.0");
                feedUrl = new URL("https://www.google.com/m8/feeds/contacts/default/full");

                ContactFeed feed = contactService.getFeed(feedUrl,
                        ContactFeed.class);
                contacts = feed.getEntries();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stays null if any step throws, and onPostExecute treats null like an empty feed.
            return contacts;
        }

        @Override
        protected void onPostExecute(List<com.google.gdata.data.contacts.ContactEntry> result) {
            // Fresh lists replace both fields, so contacts from an earlier run are dropped before
            // the new feed is copied in.
            if (result != null && result.size() > 0) {
                contacts = new ArrayList<>();
                allEmails = new ArrayList<>();
                for (com.google.gdata.data.contacts.ContactEntry entry : result) {
                    // Contacts without a usable name keep an empty display name.
                    String displayName = "";
                    String address = "";

                    if (entry.hasName()) {
                        Name name = entry.getName();
                        // A full name wins; otherwise the given name is used with an optional yomi
                        // in parentheses, then the family name. Example: given "Ana" with yomi "X"
                        // and family "Ruiz" gives "Ana (X) Ruiz". A contact with only a family
                        // name gets "".
                        if (name.hasFullName()) {
                            String fullNameToDisplay = name.getFullName().getValue();
                            displayName = fullNameToDisplay;
                        } else if (name.hasGivenName()) {
                            String nameToDisplay = name.getGivenName().getValue();

                            if (name.getGivenName().hasYomi()) {
                                nameToDisplay += " (" + name.getGivenName().getYomi() + ")";
                            }
                            if (name.hasFamilyName()) {
                                String lastNameToDisplay = name.getFamilyName().getValue();
                                if (name.getFamilyName().hasYomi()) {
                                    lastNameToDisplay += " ("
                                            + name.getFamilyName().getYomi() + ")";
                                }
                                nameToDisplay += " " + lastNameToDisplay;
                            }
                            displayName = nameToDisplay;
                        }
                    }

                    List<Email> emailAddresses = entry
                            .getEmailAddresses();
                    if (emailAddresses != null && emailAddresses.size() > 0) {
                        // Only the first email address is kept; contacts without one get "" here
                        // and still enter both lists.
                        address = emailAddresses.get(0).getAddress();
                    }

                    Contact nowContact = new Contact(displayName, address, "Google");
                    contacts.add(nowContact);
                    allEmails.add(address);

                }
                // The check runs only when at least one contact was fetched, and it sends every
                // collected address, empty ones included.
                checkEmailsExist(allEmails.toString());
            } else {
                GarrorioLogUtils.e("GMAIL", "No Contact Found.");
                // An empty or failed fetch shows a short toast instead of starting the server
                // check.
                AppPopups.getInstance().showMessage(context, "No Contact Found.", Toast.LENGTH_SHORT);
            }

            // Dismissed on both branches; by now checkEmailsExist may already have shown its own
            // loading dialog.
            Utils.dismissDialog(pDialog);
            // The reference is dropped so the finished task no longer holds the dialog.
            pDialog = null;
        }
    }

    /**
     * Interface for communicating interactions in this fragment
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri forwarded by onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
