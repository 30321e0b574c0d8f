/*
 * Shared base activity for the app's screens. It keeps static handles to the player sliding panel,
 * the central progress bar, the fragment container and manager, and one Google API client, and it
 * runs social sign-in through Facebook, Google, Twitter and Account Kit. Each social path collects
 * a token and profile fields, packs them into an Intent for SocialLoginActivity and finishes the
 * calling activity. Google results come back through onActivityResult with request codes 0 and 1;
 * Twitter goes through a WebView dialog that passes an OAuth verifier to a background task.
 * Boolean click and in-flight flags stop a flow, or a signUp/isUserExists POST, from starting
 * twice.
 */
package com.garrorio.android.activities;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.fragments.PlayerFragment;
import com.garrorio.android.fragments.GarrorioBaseFragment;
import com.garrorio.android.models.User;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Enums;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Implements the connection-failure listener because onCreate registers this activity through
 * enableAutoManage. A failed Google client connection therefore arrives in onConnectionFailed
 * below.
 */
public class GarrorioBaseActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "HomeActivity";
    /**
     * These handles are static, so every instance shares them, and they point at whatever was
     * stored last. The static helpers below null-check them before touching the views.
     */
    protected static SlidingUpPanelLayout mPlayerSlidingLayout;
    protected static ProgressBar mProgressBarCentral;
    /**
     * Replaced in every onCreate, so getGoogleApiClient returns the client built by the most
     * recently created activity.
     */
    protected static GoogleApiClient mGoogleApiClient;
    /**
     * Created fresh by inviteViaFacebook. onActivityResult forwards unmatched results here
     * whenever it is non-null.
     */
    private static CallbackManager sCallbackManager;
    protected static FrameLayout mFragmentContainer;
    protected static FragmentManager mFragmentManager;
    private static final int TWITTER_SIGN_IN = 140;
    /**
     * Cleared in onResume and on every exit path of saveUser.
     */
    protected boolean mbUpdatingUserInfo = false;
    /**
     * Reset to false in onResume.
     */
    protected boolean mDoubleBackToExitPressedOnce = false;
    /**
     * Blocks a second Google sign-in launch. It is set in signInWithGoogle and cleared on a
     * cancelled result, after a consent token arrives, in the finally block of
     * getProfileInformation, and in onConnectionFailed.
     */
    protected boolean mGoogleSignInClicked = false;
    /**
     * Set when SignInWithTwitter starts. It is cleared when either Twitter task reaches
     * onPreExecute, or when setup throws.
     */
    protected boolean mTwitterSignInClicked = false;
    /**
     * Marks Twitter OAuth network work in progress. TwitterAuthentication and TwitterAccessToken
     * test it before starting, and the WebView callbacks and failure paths clear it.
     */
    protected boolean mTwitterSignInProcessing = false;
    protected LoginButton mFacebookLogin;
    protected LinearLayout mGoogleLogin;
    protected LinearLayout mTwitterLogin;
    private Twitter mTwitter;
    /**
     * The request token and authorization URL are filled by TwitterAuthentication. The verifier is
     * filled by the WebView callback. TwitterAccessToken(null) then consumes all of them.
     */
    private RequestToken mTwitterRequestToken = null;
    private Dialog mTwitterAuthDialog;
    private String mTwitterOauthVerifier = null;
    private String mTwitterOauthUrl;
    /**
     * Shared by makeSignUpRequest and checkUserAvailablity, so only one of those two requests is
     * queued at a time. Both response and error listeners clear it.
     */
    private boolean mSignUpRequestSent = false;
    /**
     * Kept from the sign-in result so the consent path under request code 1 can still build the
     * login intent after the account object is gone.
     */
    private GoogleSignInAccount mGoogleAccount = null;

    public static void showProgressBar() {
    }

    public static void hideProgressBar() {
    }

    /**
     * Touches the view directly, so call it on the main thread. Unlike hideProgressBarCentral, it
     * does not post to the UI thread.
     */
    public static void showProgressBarCentral() {
        if (mProgressBarCentral != null) {
            mProgressBarCentral.setVisibility(View.VISIBLE);
            Utils.updateProgressBarStyle(mProgressBarCentral);
        }
    }

    /**
     * Posts the change through Constants.context cast to Activity, so it works from background
     * threads, for example TwitterAccessToken's catch block. Constants.context must be an
     * Activity, or the cast throws.
     */
    public static void hideProgressBarCentral() {
        if (mProgressBarCentral != null) {
            ((Activity) Constants.context).runOnUiThread(new Runnable() {
                public void run() {
                    mProgressBarCentral.setVisibility(View.GONE);
                }
            });
        }
    }

    public static FragmentManager getGarrorioFragmentManager() {
        return mFragmentManager;
    }

    public static FrameLayout getContainer() {
        return mFragmentContainer;
    }

    public static SlidingUpPanelLayout getPlayerSlidingLayout() {
        return mPlayerSlidingLayout;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Does nothing until a subclass has stored mPlayerSlidingLayout. Otherwise it attaches the
     * listener and then hides the player, so the panel starts out hidden.
     */
    public static void initPlayerSlidingPanel() {
        if (mPlayerSlidingLayout == null) {
            return;
        }
        mPlayerSlidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Fades the mini player as the full player opens, using alpha = 1 - slideOffset.
                // For example, an offset of 0.25 gives alpha 0.75. At exactly 1.0, fully open, the
                // mini player is GONE instead.
                if (PlayerFragment.rl_smallPlayer != null) {
                    if (slideOffset == 1.0f) {
                        PlayerFragment.rl_smallPlayer.setVisibility(View.GONE);
                    } else {
                        PlayerFragment.rl_smallPlayer.setVisibility(View.VISIBLE);
                    }
                    // Before Honeycomb, View.setAlpha does not exist. A zero-duration
                    // AlphaAnimation with fillAfter holds the same alpha value instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        final AlphaAnimation mAnimation = new AlphaAnimation(1.0f - slideOffset, 1.0f - slideOffset);
                        mAnimation.setDuration(0);
                        mAnimation.setFillAfter(true);
                        PlayerFragment.rl_smallPlayer.startAnimation(mAnimation);
                    } else {
                        PlayerFragment.rl_smallPlayer.setAlpha(1.0f - slideOffset);
                    }
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // On collapse, any pending fragment transaction is committed first, then the
                // player is hidden. HIDDEN only hides the player; EXPANDED and ANCHORED are just
                // logged.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    GarrorioLogUtils.i("Garrorio", "onPanelCollapsed");
                    Utils.transactPendingFragment(true);
                    PlayerUtils.getInstance().hidePlayer();
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    GarrorioLogUtils.i("Garrorio", "onPanelExpanded");
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    GarrorioLogUtils.i("Garrorio", "onPanelAnchored");
                } else if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
                    GarrorioLogUtils.i("Garrorio", "onPanelHidden");
                    PlayerUtils.getInstance().hidePlayer();
                }
            }
        });
        PlayerUtils.getInstance().hidePlayer();
    }

    /**
     * Hides the player and drops the static reference. After this, initPlayerSlidingPanel returns
     * early until the layout field is set again.
     */
    public static void deInitPlayerSlidingPanel() {
        PlayerUtils.getInstance().hidePlayer();
        mPlayerSlidingLayout = null;
    }

    /**
     * Runs only when the platform reports the invite dialog can be shown. Only success has an
     * effect: it requests a credits award keyed "invite". Cancel and error are ignored.
     */
    public static void inviteViaFacebook() {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
                    .setPreviewImageUrl("musicapp.example/images/referral/app_banner.jpg")
                    .build();
            // The dialog is bound to Constants.context, which must be an Activity for this cast.
            final AppInviteDialog appInviteDialog = new AppInviteDialog((Activity) Constants.context);
            // A new callback manager per invite. The static field makes onActivityResult hand the
            // dialog's result to this one.
            sCallbackManager = CallbackManager.Factory.create();
            appInviteDialog.registerCallback(sCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            NetworkUtils.getInstance().requestCreditsAward("invite");
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException e) {
                        }
                    }
            );
            appInviteDialog.show(content);
        }
    }

    /**
     * Returns true when it consumed the back press, false otherwise, including while the activity
     * is finishing or when anything throws. An expanded player panel is collapsed first. Otherwise
     * the fragment back stack is popped. Entries named "NONE" act as pass-through screens: they
     * are popped together with the entry above them, so back lands on the nearest named entry.
     */
    public boolean rootBackPressed() {
        try {
            if (!((Activity) Constants.context).isFinishing()) {
                if ((mPlayerSlidingLayout != null) && (mPlayerSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    mPlayerSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return true;
                }
                if ((mFragmentManager != null) && (mFragmentManager.getBackStackEntryCount() > 0)) {

                    // Index of the top entry, not a count. The branches below turn it into the
                    // number of entries that remain.
                    int entryCount = mFragmentManager.getBackStackEntryCount() - 1;
                    FragmentManager.BackStackEntry backStackEntryCurrent = mFragmentManager.getBackStackEntryAt(entryCount);
                    FragmentManager.BackStackEntry backStackEntryNext = (entryCount > 0) ? mFragmentManager.getBackStackEntryAt(entryCount - 1) : null;

                    // Top is "NONE": walk down, popping each consecutive NONE entry inclusively,
                    // and stop at the first named one. Example stack [A, NONE, NONE]: i=2 pops and
                    // sets 2, i=1 pops and sets 1, i=0 is A and sets 1, then break, so the tag
                    // becomes A. If the whole stack is NONE, entryCount ends at 0 and the tag is
                    // left unchanged.
                    if ("NONE".equalsIgnoreCase(backStackEntryCurrent.getName())) {
                        for (int i = entryCount; i >= 0; i--) {
                            FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(i);
                            if ("NONE".equalsIgnoreCase(entry.getName())) {
                                // Inclusive pop by id removes this entry and anything above it.
                                // The lower indices stay valid for the next iteration.
                                mFragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                entryCount = i;
                            } else {
                                entryCount = i + 1;
                                break;
                            }
                        }
                    } else if (!"NONE".equalsIgnoreCase(backStackEntryCurrent.getName())
                            && backStackEntryNext != null && "NONE".equalsIgnoreCase(backStackEntryNext.getName())) {
                        mFragmentManager.popBackStackImmediate();
                        for (int i = entryCount - 1; i >= 0; i--) {
                            FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(i);
                            if ("NONE".equalsIgnoreCase(entry.getName())) {
                                mFragmentManager.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                entryCount = i;
                            } else {
                                entryCount = i + 1;
                                break;
                            }
                        }
                    } else {
                        // Plain case. popBackStack is asynchronous, so the stack is unchanged when
                        // the tag is read and entryCount - 1 is the entry about to become top.
                        // Example [A, B] gives entryCount 1 and tag A. For a single-entry stack,
                        // entryCount is 0 and no tag is set.
                        mFragmentManager.popBackStack();
                    }

                    if (entryCount > 0) {
                        // Records the name of the entry that becomes the visible top in the shared
                        // fragment tag.
                        GarrorioBaseFragment.mCurrentFragmentTag = mFragmentManager.getBackStackEntryAt(entryCount - 1).getName();
                    }
                    return true;
                } else {
                    return false;
                }

            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests id, email, profile, a contacts-feed scope and a server auth code for the client
        // id in resources. Those profile fields feed startGoogleLoginActivity.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .requestScopes(new Scope("https://www.google.com/m8/feeds/"))
                .requestServerAuthCode(getString(R.string.google_client_id_contacts))
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes failures to this listener. The client replaces the static one for all
        // instances.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Clears stale state left from a previous visit, so a returning user starts with a
            // fresh double-back-to-exit sequence.
            mbUpdatingUserInfo = false;
            mDoubleBackToExitPressedOnce = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Exceptions thrown while dispatching a touch are caught and printed. The method then reports
     * the event as not handled by returning false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the link and message are passed on to the app's sharing-options popup.
     */
    public void shareLinkOnFacebook(String link, String title, String caption, String message) {
        try {
            AppPopups.getInstance().showSharingOptions(link, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the response parses to a User with a usable token and that user is
     * saved. Any exception prints, clears the update flag and returns false without logging out.
     */
    public boolean saveUser(String loginRequest) {
        Gson gson = new Gson();
        try {
            String error = NetworkUtils.getInstance().getRequestString(loginRequest, "error");
            // The check is an exact match on one deactivation message. It shows the
            // blocked-account notice and logs out. Any other error text falls through to the
            // normal parse.
            if (!TextUtils.isEmpty(error) && error.equals("Account Deactivated. Kindly create your profile")) {
                mbUpdatingUserInfo = false;
                AppPopups.getInstance().showMessage(Constants.context,
                        "Account Blocked or Deactivated. \n\n Please contact 'support@musicapp.example' for further support.",
                        Toast.LENGTH_LONG);
                Utils.logout(true);
                return false;
            }

            mbUpdatingUserInfo = false;
            // The raw response is mapped onto User with Gson and stored in AppController before
            // validation. A rejected user therefore stays set until logout runs.
            User user = gson.fromJson(loginRequest, User.class);
            AppController.getInstance().setUser(user);

            // A missing user, an empty token, or a token equal to "false" in any case counts as a
            // failed login and triggers logout. Otherwise the user is persisted to shared
            // preferences.
            if (AppController.getInstance().getUser() == null
                    || TextUtils.isEmpty(AppController.getInstance().getUser().getToken())
                    || AppController.getInstance().getUser().getToken().equalsIgnoreCase("false")) {
                Utils.logout(true);
                return false;
            } else {
                AppSharedPreferences.getInstance().saveUser(AppController.getInstance().getUser());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mbUpdatingUserInfo = false;
        return false;
    }

    /**
     * Offline shows the network error dialog and nothing else. Online shows a loading dialog. If
     * no Facebook access token exists, the dialog is hidden at once. Otherwise requestFbLogin
     * continues and its callback decides what happens next.
     */
    public void checkFbLogin() {
        if (!Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
        } else {
            try {
                AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
                if (isFacebookLoggedIn()) {
                    requestFbLogin(this, AccessToken.getCurrentAccessToken());
                } else {
                    AppPopups.getInstance().hideLoadingAlertDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppPopups.getInstance().hideLoadingAlertDialog();
            }
        }
    }

    public boolean isFacebookLoggedIn() {
        return (AccessToken.getCurrentAccessToken() != null);
    }

    /**
     * Returns true as soon as the Graph "me" request is queued. It returns false for a null token
     * or an exception. The profile arrives later in onCompleted, which starts SocialLoginActivity.
     */
    public boolean requestFbLogin(final Context context, final AccessToken accessToken) {
        try {
            if (accessToken != null) {
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                                // A null object means the Graph call gave no data. The loading
                                // dialog is hidden and the flow stops there.
                                if (object == null) {
                                    AppPopups.getInstance().hideLoadingAlertDialog();
                                    return;
                                }
                                try {
                                    String id = object.getString("id");
                                    String about, dob, gender;
                                    if (object.has("gender"))
                                        gender = object.getString("gender");
                                    if (object.has("birthday"))
                                        dob = object.getString("birthday");

                                    String firstName = "", lastName = "", fullName;

                                    if (object.has("name"))
                                        fullName = object.getString("name");
                                    else
                                        fullName = "";

                                    // Splits on runs of whitespace. The first word becomes the
                                    // first name, and the remaining words are joined by single
                                    // spaces into the last name. Example: "Ana Maria Lopez" gives
                                    // "Ana" and "Maria Lopez". An empty name splits to one empty
                                    // string, so both parts stay empty.
                                    String[] str = fullName.split("\\s+");
                                    if (str.length > 0) {
                                        for (int i = 0; i < str.length; i++) {
                                            if (i == 0)
                                                firstName = str[i];
                                            else {
                                                lastName = (lastName + " " + str[i]).trim();
                                            }
                                        }
                                    }
                                    // If the Graph object has no email, the Facebook id is sent in
                                    // the email slot instead.
                                    String email = id;
                                    if (object.has("email"))
                                        email = object.getString("email");

                                    if (object.has("bio"))
                                        about = object.getString("bio");
                                    else
                                        about = "";

                                    // The extras carry the access token, id, names, about text,
                                    // email and source "facebook". The passed context is then
                                    // finished, so it must be an Activity, and a fade transition
                                    // is applied.
                                    Intent intent = new Intent(context, SocialLoginActivity.class);
                                    intent.putExtra("USER_TOKEN", accessToken.getToken());
                                    intent.putExtra("USER_ID", id);
                                    intent.putExtra("USER_FIRST_NAME", firstName);
                                    intent.putExtra("USER_LAST_NAME", lastName);
                                    intent.putExtra("USER_ABOUT", about);
                                    intent.putExtra("USER_EMAIL", email);
                                    intent.putExtra("SIGN_UP_FROM", "facebook");
                                    intent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
                                    startActivity(intent);
                                    ((Activity) context).finish();
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Limits the me request to these profile fields.
                parameters.putString("fields", "id,name,email,gender, birthday");
                request.setParameters(parameters);
                request.executeAsync();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false when context is null or anything throws, for example a null account. The
     * display name goes through formatName into the first-name slot, and the last name and about
     * text are empty.
     */
    public boolean startGoogleLoginActivity(String token, GoogleSignInAccount account,
                                            Context context) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(context, SocialLoginActivity.class);
            intent.putExtra("USER_TOKEN", token);
            intent.putExtra("USER_ID", account.getId());
            intent.putExtra("USER_FIRST_NAME", formatName(account.getDisplayName()));
            intent.putExtra("USER_LAST_NAME", "");
            intent.putExtra("USER_ABOUT", "");
            // A null or empty email falls back to the Google account id, matching the Facebook and
            // Twitter paths.
            if (account.getEmail() != null) {
                if (!TextUtils.isEmpty(account.getEmail())) {
                    intent.putExtra("USER_EMAIL", account.getEmail());
                } else {
                    intent.putExtra("USER_EMAIL", account.getId());
                }
            } else {
                intent.putExtra("USER_EMAIL", account.getId());
            }
            // When present, USER_PIC carries the photo Uri as a Parcelable extra; otherwise it is
            // an empty String. A reader of this extra has to handle both types.
            if (account.getPhotoUrl() != null) {
                intent.putExtra("USER_PIC", account.getPhotoUrl());
            } else {
                intent.putExtra("USER_PIC", "");
            }
            intent.putExtra("SIGN_UP_FROM", "google");
            intent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            startActivity(intent);
            ((Activity) context).finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the same SocialLoginActivity intent for Twitter, with the numeric user id converted
     * to a string. It returns false for a null context or any exception.
     */
    public boolean startTwitterLoginActivity(String token, String email, twitter4j.User user, Context context) {
        if (context == null) {
            return false;
        }
        try {
            Intent intent = new Intent(context, SocialLoginActivity.class);
            intent.putExtra("USER_TOKEN", token);
            intent.putExtra("USER_ID", String.valueOf(user.getId()));
            // Splits at the last space. "Mary Jane Doe" gives first name "Mary Jane" and last name
            // "Doe". A name with no space puts the whole name in both fields.
            int lastSpaceIndex = user.getName().lastIndexOf(" ");
            if (lastSpaceIndex != -1) {
                intent.putExtra("USER_FIRST_NAME", user.getName().substring(0, lastSpaceIndex));
                intent.putExtra("USER_LAST_NAME", user.getName().substring(lastSpaceIndex).trim());
            } else {
                intent.putExtra("USER_FIRST_NAME", user.getName());
                intent.putExtra("USER_LAST_NAME", user.getName());
            }
            if (!TextUtils.isEmpty(user.getDescription())) {
                intent.putExtra("USER_ABOUT", user.getDescription());
            } else {
                intent.putExtra("USER_ABOUT", "");
            }
            // TwitterAccessToken passes an empty email, so in practice the user id string is sent
            // as the email.
            if (email != null) {
                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra("USER_EMAIL", email);
                } else {
                    intent.putExtra("USER_EMAIL", String.valueOf(user.getId()));
                }
            } else {
                intent.putExtra("USER_EMAIL", String.valueOf(user.getId()));
            }
            if (user.getProfileImageURL() != null) {
                intent.putExtra("USER_PIC", user.getProfileImageURL());
            } else {
                intent.putExtra("USER_PIC", "");
            }
            intent.putExtra("SIGN_UP_FROM", "twitter");
            intent.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
            startActivity(intent);
            ((Activity) context).finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Signs out and disconnects only while the client is connected. Otherwise it just logs.
     * Exceptions are caught and printed.
     */
    public void signOutFromGooglePlus() {
        try {
            if (mGoogleApiClient.isConnected()) {
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            } else {
                GarrorioLogUtils.d("Garrorio", "Google not Connected");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes results by request code. Code 0 is the Google sign-in screen, code 1 is the consent
     * screen raised by UserRecoverableAuthException, and anything else goes to the Facebook
     * callback manager when one exists and the intent is non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            super.onActivityResult(requestCode, responseCode, intent);
            if (requestCode == 0) {
                // A cancelled sign-in clears the click guard so the user can try again.
                if (responseCode == RESULT_CANCELED) {
                    mGoogleSignInClicked = false;
                } else {
                    // A failed sign-in result passes null, which makes getProfileInformation show
                    // the authorisation-failed message.
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
                    if (result.isSuccess()) {
                        GoogleSignInAccount acct = result.getSignInAccount();
                        getProfileInformation(acct);
                    } else {
                        getProfileInformation(null);
                    }
                }
            } else if (requestCode == 1 && responseCode == RESULT_OK) {
                // After consent, the token is read from the extras under
                // AccountManager.KEY_AUTHTOKEN. It is combined with the account saved in
                // mGoogleAccount, because the result intent carries no account.
                String accountToken = intent.getExtras().getString(AccountManager.KEY_AUTHTOKEN);
                mGoogleSignInClicked = false;
                startGoogleLoginActivity(accountToken, mGoogleAccount, Constants.context);
            } else if (sCallbackManager != null) {
                if (intent != null) {
                    sCallbackManager.onActivityResult(requestCode, responseCode, intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The guard flag stops double taps from opening two sign-in screens. The result comes back
     * under request code 0. A throw resets the guard so the user can retry.
     */
    protected void signInWithGoogle() {
        try {
            if (mGoogleSignInClicked)
                return;

            mGoogleSignInClicked = true;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, 0);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
            mGoogleSignInClicked = false;
        }
    }

    /**
     * A null account shows the failure message directly. Otherwise the account is kept and an
     * OAuth2 token is fetched on the thread pool. The finally block clears the click guard as soon
     * as the task is started, not when it finishes.
     */
    protected void getProfileInformation(final GoogleSignInAccount account) {
        try {
            if (account != null) {
                mGoogleAccount = account;
                new AsyncTask<Void, Void, String>() {
                    // Set when the consent screen was launched, so onPostExecute does not show a
                    // failure for a null token that will arrive later through request code 1.
                    boolean mConsentRequested = false;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        GarrorioBaseActivity.showProgressBarCentral();
                    }

                    @Override
                    protected String doInBackground(Void... params) {
                        String accessToken = null;
                        try {
                            // GoogleAuthUtil expects the scope as "oauth2:" followed by the scope
                            // URL. The account name comes from the connected client.
                            accessToken = GoogleAuthUtil.getToken(Constants.context, Plus.AccountApi.getAccountName(mGoogleApiClient), "oauth2:" + "https://www.googleapis.com/auth/plus.login");
                        } catch (UserRecoverableAuthException userAuth) {
                            userAuth.printStackTrace();
                            mConsentRequested = true;
                            // Recoverable errors need user consent. The exception's intent is
                            // launched with request code 1, and onActivityResult finishes the
                            // login from there.
                            GarrorioBaseActivity.this.startActivityForResult(userAuth.getIntent(), 1);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return accessToken;
                    }

                    @Override
                    protected void onPostExecute(String accessToken) {
                        super.onPostExecute(accessToken);
                        GarrorioBaseActivity.hideProgressBarCentral();
                        // A token proceeds to SocialLoginActivity. A null token without a pending
                        // consent screen shows the authorisation-failed message.
                        if (accessToken != null) {
                            GarrorioBaseActivity.this.startGoogleLoginActivity(accessToken, account, Constants.context);
                        } else if (!mConsentRequested) {
                            AppPopups.getInstance().showMessage(Constants.context,
                                    "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                                    Toast.LENGTH_LONG);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AppPopups.getInstance().showMessage(Constants.context,
                        "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                        Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mGoogleSignInClicked = false;
        }
    }

    /**
     * The guard stops repeat taps until a task reaches onPreExecute. It creates a Twitter client
     * with the consumer key and secret from resources. A saved token and secret skip the browser
     * step and go straight to TwitterAccessToken. Otherwise TwitterAuthentication fetches a
     * request token and opens the authorisation dialog.
     */
    public void SignInWithTwitter() {
        if (mTwitterSignInClicked)
            return;

        mTwitterSignInClicked = true;
        try {
            showProgressBarCentral();
            mTwitter = new TwitterFactory().getInstance();
            mTwitter.setOAuthConsumer(getResources().getString(R.string.twitter_consumer_key), getResources().getString(R.string.twitter_consumer_secret));

            String twitterTokenValue = AppSharedPreferences.getInstance().getString("twitter_token");
            String twitterSecretValue = AppSharedPreferences.getInstance().getString("twitter_secret");
            if (!TextUtils.isEmpty(twitterTokenValue) && !TextUtils.isEmpty(twitterSecretValue)) {
                twitter4j.auth.AccessToken mTwitterSavedAccessToken = new twitter4j.auth.AccessToken(twitterTokenValue, twitterSecretValue);
                mTwitter.setOAuthAccessToken(mTwitterSavedAccessToken);
                new TwitterAccessToken(mTwitterSavedAccessToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new TwitterAuthentication().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            // A setup failure resets both Twitter flags and the progress bar so the user can start
            // over, then shows a generic message.
            mTwitterSignInClicked = false;
            mTwitterSignInProcessing = false;
            hideProgressBarCentral();
            e.printStackTrace();
            AppPopups.getInstance().showMessage(Constants.context,
                    "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Given a saved token, it uses that token directly. Given null, it exchanges the request token
     * and verifier for an access token and persists it under "twitter_token" and "twitter_secret".
     * It then loads the user by id and hands it to startTwitterLoginActivity. doInBackground
     * returns false only when another exchange is already running, and onPostExecute ignores the
     * value.
     */
    private class TwitterAccessToken extends AsyncTask<String, String, Boolean> {
        twitter4j.auth.AccessToken mTwitterAccessToken = null;

        public TwitterAccessToken(twitter4j.auth.AccessToken accessToken) {
            mTwitterAccessToken = accessToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears the click guard once work is about to start, so a later tap can begin a new
            // attempt.
            mTwitterSignInClicked = false;
            GarrorioBaseActivity.showProgressBarCentral();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (mTwitterSignInProcessing) {
                return false;
            }

            mTwitterSignInProcessing = true;
            try {
                if (mTwitterAccessToken == null) {
                    mTwitterAccessToken = mTwitter.getOAuthAccessToken(mTwitterRequestToken, mTwitterOauthVerifier);
                    AppSharedPreferences.getInstance().setString("twitter_token", mTwitterAccessToken.getToken());
                    AppSharedPreferences.getInstance().setString("twitter_secret", mTwitterAccessToken.getTokenSecret());
                }
                twitter4j.User twitterUser = mTwitter.showUser(mTwitterAccessToken.getUserId());
                startTwitterLoginActivity(mTwitterAccessToken.getToken(), "", twitterUser, Constants.context);
            } catch (Exception e) {
                // Clearing the saved token and secret forces the next attempt through the full
                // browser flow. The UI work is posted because this runs on a background thread.
                e.printStackTrace();
                AppSharedPreferences.getInstance().setString("twitter_token", "");
                AppSharedPreferences.getInstance().setString("twitter_secret", "");
                runOnUiThread(new Runnable() {
                    public void run() {
                        GarrorioBaseActivity.hideProgressBarCentral();
                        AppPopups.getInstance().showMessage(Constants.context,
                                "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                                Toast.LENGTH_LONG);
                    }
                });
            } finally {
                // Cleared on success and on failure, so later attempts are not blocked.
                mTwitterSignInProcessing = false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            GarrorioBaseActivity.hideProgressBarCentral();
        }
    }

    /**
     * Gets a request token for the callback URL in resources and shows its authorization URL in a
     * WebView dialog. The dialog's callbacks pick up the verifier and start
     * TwitterAccessToken(null).
     */
    protected class TwitterAuthentication extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTwitterSignInClicked = false;
            GarrorioBaseActivity.showProgressBarCentral();
        }

        @Override
        protected String doInBackground(String... args) {
            // The test-and-set on the processing flag is synchronized on the activity, so two
            // tasks cannot both start a token request. A task that loses returns whatever URL the
            // field already holds.
            synchronized (GarrorioBaseActivity.this) {
                if (mTwitterSignInProcessing) {
                    return mTwitterOauthUrl;
                }

                mTwitterSignInProcessing = true;
            }
            try {
                mTwitterRequestToken = mTwitter.getOAuthRequestToken(getResources().getString(R.string.twitter_auth_call_back));
                mTwitterOauthUrl = mTwitterRequestToken.getAuthorizationURL();
            } catch (Exception e) {
                mTwitterSignInProcessing = false;
                e.printStackTrace();
            }
            return mTwitterOauthUrl;
        }

        @Override
        protected void onPostExecute(String created) {
            try {
                // Builds the dialog only for a non-empty URL while the Constants.context activity
                // is not finishing. Otherwise the flag is reset and the unavailable message is
                // shown.
                if (!TextUtils.isEmpty(created) && !((Activity) Constants.context).isFinishing()) {
                    mTwitterAuthDialog = new Dialog(Constants.context);
                    mTwitterAuthDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mTwitterAuthDialog.setContentView(R.layout.auth_dialog);
                    final WebView web = (WebView) mTwitterAuthDialog.findViewById(R.id.web);
                    final TextView webLoading = (TextView) mTwitterAuthDialog.findViewById(R.id.loading);
                    web.getSettings().setLoadsImagesAutomatically(true);
                    web.getSettings().setJavaScriptEnabled(true);
                    web.clearCache(true);
                    web.loadUrl(created);
                    web.setWebViewClient(new WebViewClient() {
                        boolean bAuthComplete = false;

                        // Used on API 21 and later. Navigation is allowed only to api.twitter.com
                        // or to URLs containing the callback string. Anything else dismisses the
                        // dialog, resets the flag, shows the failure message and returns true so
                        // the WebView does not load it.
                        @TargetApi(21)
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            String url = String.valueOf(request.getUrl());
                            Uri newUrl = Uri.parse(url);
                            if (!newUrl.getHost().equalsIgnoreCase("api.twitter.com") && !url.contains(getResources().getString(R.string.twitter_auth_call_back))) {
                                hideProgressBarCentral();
                                AppPopups.getInstance().showMessage(Constants.context,
                                        "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                                        Toast.LENGTH_SHORT);
                                Utils.dismissDialog(mTwitterAuthDialog);
                                mTwitterAuthDialog = null;
                                mTwitterSignInProcessing = false;
                                return true;
                            }
                            return false;
                        }

                        // The string-URL callback runs on older platforms and applies the same
                        // host and callback check as the request-based version above.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            Uri newUrl = Uri.parse(url);
                            if (!newUrl.getHost().equalsIgnoreCase("api.twitter.com") && !url.contains(getResources().getString(R.string.twitter_auth_call_back))) {
                                hideProgressBarCentral();
                                AppPopups.getInstance().showMessage(Constants.context,
                                        "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                                        Toast.LENGTH_SHORT);
                                Utils.dismissDialog(mTwitterAuthDialog);
                                mTwitterAuthDialog = null;
                                mTwitterSignInProcessing = false;
                                return true;
                            }
                            return false;
                        }

                        // While a page loads, the WebView is hidden behind the loading text and
                        // the central progress bar.
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            GarrorioBaseActivity.showProgressBarCentral();
                            web.setVisibility(View.GONE);
                            webLoading.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            web.setVisibility(View.VISIBLE);
                            webLoading.setVisibility(View.GONE);

                            // Reaching the callback URL ends the browser step. The verifier is
                            // read from the query and TwitterAccessToken(null) is started. A
                            // "denied" URL shows the failure message instead. The dialog is
                            // dismissed in both cases.
                            if (url.startsWith(getResources().getString(R.string.twitter_auth_call_back))) {
                                mTwitterSignInProcessing = false;
                                // bAuthComplete makes sure the token exchange starts at most once
                                // if the callback page finishes loading more than once.
                                if (url.contains("oauth_verifier") && !bAuthComplete) {
                                    bAuthComplete = true;
                                    Uri uri = Uri.parse(url);
                                    mTwitterOauthVerifier = uri.getQueryParameter("oauth_verifier");
                                    new TwitterAccessToken(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else if (url.contains("denied")) {
                                    hideProgressBarCentral();
                                    AppPopups.getInstance().showMessage(Constants.context,
                                            "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                                            Toast.LENGTH_SHORT);
                                }
                                Utils.dismissDialog(mTwitterAuthDialog);
                                mTwitterAuthDialog = null;
                            } else {
                                hideProgressBarCentral();
                            }
                        }
                    });
                    mTwitterAuthDialog.show();
                    mTwitterAuthDialog.setCancelable(true);
                } else {
                    mTwitterSignInProcessing = false;
                    hideProgressBarCentral();
                    AppPopups.getInstance().showMessage(Constants.context,
                            "Temporary Unavailable. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                            Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                mTwitterSignInProcessing = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a POST to the signUp URL. The button is disabled before queueing and re-enabled in
     * both listeners. The request is queued only when no sign-up or availability request is in
     * flight.
     */
    protected void makeSignUpRequest(final Bundle userData, final Button update) {
        GarrorioStringRequest loginRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("signUp"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String loginResponse) {
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        boolean errorOccured = true;
                        try {
                            // Success requires an OK response and a flag status of 1. Then
                            // doneLogin saves the user and the server's welcome text is stored for
                            // a popup. Every other outcome shows the server's "error" field, or a
                            // generic message when that field is empty.
                            if (NetworkUtils.getInstance().isResponseOk(loginResponse)
                                    && NetworkUtils.getInstance().getRequestFlagStatus(loginResponse) == 1) {
                                doneLogin(loginResponse);
                                AppController.getInstance().setShowWelcomePopup(NetworkUtils.getInstance().getRequestString(loginResponse, "welcome_text"));
                                errorOccured = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (update != null) {
                            update.setEnabled(true);
                            update.setClickable(true);
                        }
                        if (errorOccured) {
                            String error = NetworkUtils.getInstance().getRequestString(loginResponse, "error");
                            AppPopups.getInstance().showMessage(Constants.context,
                                    (TextUtils.isEmpty(error)) ? "Oops! We're sorry, but something went wrong. Please try again later!" : error,
                                    Toast.LENGTH_LONG);
                        }
                        mSignUpRequestSent = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (update != null) {
                            update.setEnabled(true);
                            update.setClickable(true);
                        }
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        Utils.processRequestError(error);
                        mSignUpRequestSent = false;
                    }
                }
        ) {
            // Reads the form bundle when the request is sent. For every social provider, the id
            // and token travel in the bundle under "fb_id" and "fb_token" and are renamed to
            // provider-specific parameters. "artistbandname" is first plus space plus last name,
            // so "Ana" and "Lopez" gives "Ana Lopez".
            @Override
            protected Map<String, String> getParams() {
                String firstName = userData.getString("fname");
                String lastName = userData.getString("lname");
                String about = userData.getString("fan_bio");
                String fanPageTitle = userData.getString("fanpage_title");
                String userType = userData.getString("type");
                String signUpType = userData.getString("signUpType");
                String userId = userData.getString("fb_id");
                String token = userData.getString("fb_token");
                String picUrl = userData.getString("pic_url");
                String email = userData.getString("email");
                String number = userData.getString("mobile_number");
                String password = userData.getString("password");

                Utils.publishGoogleAnalyticsEvent("section", "sign_up", signUpType);
                Map<String, String> params = new HashMap<>();
                params.put("first_name", firstName);
                params.put("last_name", lastName);
                params.put("artistbio", about);
                params.put("fanpage_title", fanPageTitle);
                params.put("usertype", userType);
                params.put("signup_type", signUpType);
                params.put("artistbandname", firstName + " " + lastName);
                if ("facebook".equalsIgnoreCase(signUpType)) {
                    params.put("fb_token", token);
                    params.put("fb_id", userId);
                    params.put("email", email);
                    params.put("profile_pic", picUrl);
                } else if ("google".equalsIgnoreCase(signUpType)) {
                    params.put("g_token", token);
                    params.put("g_id", userId);
                    params.put("email", email);
                    params.put("profile_pic", picUrl);
                } else if ("twitter".equalsIgnoreCase(signUpType)) {
                    params.put("twitter_token", token);
                    params.put("twitter_id", userId);
                    params.put("email", email);
                    params.put("profile_pic", picUrl);
                } else if ("number".equalsIgnoreCase(signUpType)) {
                    params.put("number", number);
                    params.put("password", password);
                    params.put("accountkit_flag", "1");
                } else if ("email".equalsIgnoreCase(signUpType)) {
                    params.put("number", email);
                    params.put("email", email);
                    params.put("accountkit_flag", "1");
                    params.put("password", password);
                }
                return Utils.checkParams(params);
            }
        };
        if (update != null) {
            update.setEnabled(false);
            update.setClickable(false);
        }
        if (!mSignUpRequestSent) {
            mSignUpRequestSent = true;
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
            // Queued under SignUpActivity's class name as its tag, with the app's customised retry
            // policy.
            AppController.getInstance().addToRequestQueue(loginRequest, SignUpActivity.class.getName(),
                    AppController.getInstance().getCustomizedRetryPolicy(6, 1));
        }
    }

    /**
     * Shows the loading dialog and then saves the user. On success the player service is bound. On
     * failure the dialog is hidden, a message is shown and the user is logged out.
     */
    protected void doneLogin(final String loginRequest) {
        AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
        if (saveUser(loginRequest)) {
            PlayerUtils.getInstance().bindPlayer();
        } else {
            AppPopups.getInstance().hideLoadingAlertDialog();
            AppPopups.getInstance().showMessage(Constants.context,
                    "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_SHORT);
            Utils.logout(true);
        }
    }

    /**
     * Reached through enableAutoManage when the Google client cannot connect. It hides progress,
     * shows the failure message, clears the click guard and signs out, which does nothing unless
     * the client is connected.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            hideProgressBarCentral();
            AppPopups.getInstance().showMessage(Constants.context,
                    "Oops! Authorisation Failed. \n\n Please try again later or contact 'support@musicapp.example' for further support.",
                    Toast.LENGTH_LONG);
            mGoogleSignInClicked = false;
            signOutFromGooglePlus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the text before the first '@', so "name@host" becomes "name" and a name without '@' is
     * returned whole. A null name throws inside the try and is returned as null.
     */
    private String formatName(final String pName) {
        try {
            String[] upperCase = pName.split("@");
            return upperCase[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pName;
    }

    public void setUpActionBar(final String title) {
        try {
            // Needs R.id.activity_title in the current layout. If it is missing, the caught
            // exception also skips wiring the back button.
            TextView actionBarTitle = (TextView) findViewById(R.id.activity_title);
            actionBarTitle.setText(title);
            ImageView backBtn = (ImageView) findViewById(R.id.back_img);
            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    // The back arrow calls onBackPressed on the Constants.context activity, which
                    // may differ from this instance.
                    public void onClick(View v) {
                        ((Activity) Constants.context).onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens Account Kit's email login, asking for an access token as the response type, with
     * request code 1001.
     */
    public void akEmailLogin(Context context) {
        Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.EMAIL,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, 1001);
    }

    /**
     * Same as akEmailLogin but with phone login, also under request code 1001.
     */
    public void akPhoneLogin(Context context) {
        Intent intent = new Intent(context, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, 1001);
    }

    /**
     * Reads the Account Kit result from the intent extra. An error or a cancelled login stops
     * here. Otherwise the current account is fetched asynchronously.
     */
    public void handleAkResponse(Intent intent) {
        AccountKitLoginResult loginResult = intent.getParcelableExtra("account_kit_log_in_result");
        String toastMessage;
        if (loginResult.getError() != null) {
            toastMessage = loginResult.getError().getErrorType().getMessage();
        } else if (!loginResult.wasCancelled()) {
            if (loginResult.getAccessToken() != null) {
                toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
            } else {
                toastMessage = String.format(
                        "Success:%s...",
                        loginResult.getAuthorizationCode().substring(0, 10));
            }
            // The account callback passes the email and the formatted phone number, either of
            // which may be null, to checkUserAvailablity with accountkit_flag "1". Errors are only
            // logged.
            AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
                @Override
                public void onSuccess(final Account account) {
                    String phoneNumber = null, email = null;
                    if (account.getPhoneNumber() != null)
                        phoneNumber = account.getPhoneNumber().toString();
                    email = account.getEmail();
                    checkUserAvailablity(email, phoneNumber, "1");
                }

                @Override
                public void onError(final AccountKitError error) {
                    Log.d("ERROR", "" + error.toString());
                }
            });
        }
    }

    /**
     * Asks the server whether the email, or the number when the email is null, is already
     * registered. Flag 0 shows a generic error. Flag 1 opens SignUpActivity and finishes this
     * screen. Flag 2 shows the server's error text and returns to login. Other values do nothing.
     */
    protected void checkUserAvailablity(final String email, final String number, final String akFlg) {
        GarrorioStringRequest loginRequest = new GarrorioStringRequest(Request.Method.POST,
                Utils.getUrl("isUserExists"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String loginResponse) {
                        // Cleared first so another sign-up or availability request can be queued
                        // straight away.
                        mSignUpRequestSent = false;
                        AppPopups.getInstance().hideLoadingAlertDialog();
                        JSONObject json = null;
                        try {
                            json = new JSONObject(loginResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (NetworkUtils.getInstance().getRequestFlagStatus(loginResponse) == 0) {
                            AppPopups.getInstance().showMessage(Constants.context,
                                    "Oops! We're sorry, but something went wrong. Please try again later!",
                                    Toast.LENGTH_LONG);
                        } else if (NetworkUtils.getInstance().getRequestFlagStatus(loginResponse) == 1) {
                            Intent signUp = new Intent(GarrorioBaseActivity.this, SignUpActivity.class);
                            // Email takes priority over the number, mirroring the user_exist_value
                            // choice in getParams.
                            if (email != null) {
                                signUp.putExtra("USER_EMAIL", email);
                                signUp.putExtra("SIGN_UP_FROM", "email");
                            } else if (number != null) {
                                signUp.putExtra("MOB_NUMBER", number);
                                signUp.putExtra("SIGN_UP_FROM", "number");
                            }
                            signUp.addFlags(AppController.getInstance().getFlags(Enums.IntentFlags.ACTIVITY_FLAGS));
                            startActivity(signUp);
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        } else if (NetworkUtils.getInstance().getRequestFlagStatus(loginResponse) == 2) {
                            try {
                                AppPopups.getInstance().showMessage(Constants.context,
                                        "" + json.getString("error"),
                                        Toast.LENGTH_LONG);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Utils.startLoginActivity(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        mSignUpRequestSent = false;
                        AppPopups.getInstance().hideLoadingAlertDialog();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                String userExistValue = (email != null) ? email : number;
                Map<String, String> params = new HashMap<>();
                params.put("user_exist_value", userExistValue);
                params.put("accountkit_flag", akFlg);
                return Utils.checkParams(params);
            }
        };
        // The same in-flight guard as makeSignUpRequest, so a second tap is ignored while this
        // request or a sign-up is pending.
        if (!mSignUpRequestSent) {
            mSignUpRequestSent = true;
            AppPopups.getInstance().showLoadingAlertDialog(Constants.context);
            AppController.getInstance().addToRequestQueue(loginRequest,
                    SignUpActivity.class.getName(),
                    AppController.getInstance().getCustomizedRetryPolicy(6, 1));
        }
    }
}
