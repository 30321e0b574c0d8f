/*
 * Drives each sign-in path of the app through its real screens under Robolectric: password login,
 * forgot password, account creation by phone or email, Facebook, Google, Twitter, the guest skip
 * and logout. Each test starts from the splash or login screen, clicks views by id, and moves
 * between screens with the shared AppHost, whose follow call names the activity a step must lead
 * to. Results are checked where a user would see them (toast, dialog, screen text), in the user
 * held by AppController and AppSharedPreferences, and in the Backend's records, counted by table
 * and field. The @Before method resets all sign-in state, and the @After method dismisses dialogs
 * left showing so ShadowDialog's latest dialog belongs to the current test.
 */
package com.garrorio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.garrorio.android.activities.ForgotPasswordActivity;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.LoginSplashActivity;
import com.garrorio.android.activities.MobileSignInActivity;
import com.garrorio.android.activities.SignUpActivity;
import com.garrorio.android.activities.SocialLoginActivity;
import com.garrorio.android.music.MusicService;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.roughike.bottombar.BottomBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in jobs, each driven from its screen as a user does. */
@RunWith(GarrorioTestRunner.class)
public class SignInJobsTest {
    /**
     * Replaced before each test and used by every helper that follows a started activity, waits on
     * a condition or runs a screen for its result.
     */
    private AppHost host;

    /** Each test starts signed out: no saved user, no Facebook or Account Kit session. */
    @Before
    public void signedOut() {
        // Also called in the middle of tests to begin a second visit; it makes a new AppHost, so
        // nothing the previous host tracked carries over.
        host = new AppHost(true);
        // Both copies of the user are cleared, the saved one in preferences and the one held in
        // memory, because the tests assert on each of them.
        AppSharedPreferences.getInstance().saveUser(null);
        AppController.getInstance().setUser(null);
        // Clearing the Facebook token and the Account Kit session keeps a social session from one
        // test out of the next.
        AccessToken.setCurrentAccessToken(null);
        AccountKit.logOut();
    }

    /** What a user leaves open (a welcome popup, an error) is closed before the next test. */
    @After
    public void closeDialogs() {
        // ShadowDialog keeps every dialog shown in the run; dismissing them stops
        // getLatestDialog().isShowing() checks from seeing an old dialog, which is also why the
        // sign-up tests call this before their second account.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a fresh splash screen and brings it to the resumed state; most flows here start from
     * it.
     */
    private LoginSplashActivity splash() {
        return Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
    }

    /**
     * The splash's sign-in button must lead to the login screen, which follow then hands back for
     * typing.
     */
    private LoginActivity openLogin() {
        splash().findViewById(R.id.btn_signin).performClick();
        return host.follow(LoginActivity.class);
    }

    /**
     * Sets the field's text directly, as it stands after a user's typing; no key events are sent.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads a standard alert dialog's message, which sits in android.R.id.message.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Counts records in one Backend table whose field equals the value; calling equals on the
     * value makes a record without that field a non-match instead of an exception.
     */
    private static long count(String table, String key, String value) {
        return Backend.get().records(table).stream().filter(r -> value.equals(r.get(key))).count();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into the text "null", so an assertEquals fails with
        // a readable difference and toast().equals inside waitFor cannot throw.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Full password sign-in from the splash: open login, type both fields, tap sign in, and hand
     * back the home screen that must follow.
     */
    private HomeActivity signIn(String id, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.et_username, id);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_signin).performClick();
        return host.follow(HomeActivity.class);
    }

    @Test
    public void signInWithMobileAndPasswordOpensHome() {
        // A mobile number typed with a space is accepted as a login; the first name is then
        // checked both in memory and in preferences.
        signIn("0300 1234567", "ali12345");
        assertEquals("Ali", AppController.getInstance().getUser().getFirst_name());
        assertEquals("Ali", AppSharedPreferences.getInstance().getUser().getFirst_name());
        // a returning user: the login screen shows the number typed last, and only the password is typed
        signedOut();
        // signedOut has cleared the saved user, yet the username field comes back filled, so the
        // last typed login is kept somewhere that reset does not touch.
        LoginActivity login = openLogin();
        assertEquals("0300 1234567", ((EditText) login.findViewById(R.id.et_username)).getText().toString());
        type(login, R.id.et_password, "ali12345");
        login.findViewById(R.id.btn_signin).performClick();
        host.follow(HomeActivity.class);
        assertEquals("Ali", AppController.getInstance().getUser().getFirst_name());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndClearsIt() {
        LoginActivity login = openLogin();
        type(login, R.id.et_username, "sara@example.com");
        type(login, R.id.et_password, "wrong-pass");
        login.findViewById(R.id.btn_signin).performClick();
        // The sign-in answer arrives asynchronously, so the test waits for the server's message as
        // a toast before checking that the password field was emptied and no user was set.
        host.waitFor("server's answer", () -> toast().equals("Invalid username or password"));
        assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertNull(AppController.getInstance().getUser());
    }

    @Test
    public void loginInputChecksShowTheirMessagesWithoutARequest() {
        LoginActivity login = openLogin();
        // Each row holds username, password and expected toast. The second row is too short, the
        // third has full length but is still refused, so the check looks at more than length, and
        // the last pairs a valid email with an empty password.
        String[][] cases = {{"", "x", "Please enter your Email or Mobile Number"},
                {"0300 123", "x", "Please enter your valid Mobile Number."},
                {"0350 1234567", "x", "Please enter your valid Mobile Number."},
                {"sara@example.com", "", "Please enter your Password"}};
        for (String[] c : cases) {
            type(login, R.id.et_username, c[0]);
            type(login, R.id.et_password, c[1]);
            login.findViewById(R.id.btn_signin).performClick();
            assertEquals(c[2], toast());
            // These checks must fail before any request is sent, so no dialog may be left showing
            // after the click.
            Dialog latest = ShadowDialog.getLatestDialog();
            assertTrue(latest == null || !latest.isShowing());
        }
    }

    @Test
    public void forgotPasswordShowsServerAnswers() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.forgotPass).performClick();
        ForgotPasswordActivity forgot = host.follow(ForgotPasswordActivity.class);
        // bad input, then an unknown account: both shown on the reset screen
        type(forgot, R.id.edReset, "0350 1234567");
        forgot.findViewById(R.id.btnReset).performClick();
        // Input errors on this screen come as a dialog, unlike the login screen's toasts; button2,
        // the dialog's negative button, closes it before the next try.
        assertEquals("Please enter your valid Mobile Number.", dialogText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        type(forgot, R.id.edReset, "nobody@example.com");
        forgot.findViewById(R.id.btnReset).performClick();
        // An unknown account is reported by the server, so the test waits until the dialog shows
        // that text.
        host.waitFor("error dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).equals("No account is registered with nobody@example.com"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        // an existing account: the reset screen closes and login shows the server's message
        type(forgot, R.id.edReset, "omar@example.com");
        forgot.findViewById(R.id.btnReset).performClick();
        // On success the reset screen finishes with a result instead of showing a message itself.
        host.waitFor("reset screen to close", forgot::isFinishing);
        // The test takes the intent that login started for a result and passes the reset screen's
        // result code and data back to login, which then shows the success dialog.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(started, shadowOf(forgot).getResultCode(), shadowOf(forgot).getResultIntent());
        // The title and message are found by text anywhere in the dialog's window rather than
        // through android.R.id.message.
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(TestViews.find(shown, "Successful"));
        assertNotNull(TestViews.find(shown, "A link to reset your password has been sent to omar@example.com"));
    }

    /** Create account, by phone or by email: the user types the number or email on the Account Kit screen and confirms. */
    private void createAccountWith(int button, String typed) {
        splash().findViewById(R.id.btn_signup).performClick();
        MobileSignInActivity mobile = host.follow(MobileSignInActivity.class);
        mobile.findViewById(button).performClick();
        host.runForResult(mobile, screen -> {
            type(screen, android.R.id.edit, typed);
            screen.findViewById(android.R.id.button1).performClick();
        });
    }

    /** The sign-up form: name, password twice, terms; then Home opens with the welcome popup. */
    private void signUpAs(String name, String password) {
        // The sign-up form must be the screen that follows a confirmed new number or email.
        SignUpActivity signUp = host.follow(SignUpActivity.class);
        type(signUp, R.id.et_fname, name);
        type(signUp, R.id.et_password, password);
        type(signUp, R.id.et_password_again, password);
        ((CheckBox) signUp.findViewById(R.id.cb_terms)).setChecked(true);
        signUp.findViewById(R.id.btn_signup).performClick();
        host.follow(HomeActivity.class);
        // The popup's text ends with the typed first name and an exclamation mark, so it proves
        // which user was greeted.
        host.waitFor("welcome popup", () -> ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).equals("Welcome to Garrorio, " + name + "!"));
        assertEquals(name, AppController.getInstance().getUser().getFirst_name());
    }

    @Test
    public void signUpByEmailCreatesEachNewUserAndWelcomesOnHome() {
        createAccountWith(R.id.btn_email_ak, "hina@example.com");
        signUpAs("Hina", "hina12345");
        // Asserting exactly 1 rather than any match also catches a duplicate record for the same
        // email.
        assertEquals(1, count("users", "email", "hina@example.com"));
        // The popup is closed and the state reset by hand, so the second sign-up runs as a new
        // visit; its own count of one shows a second, different user is created too.
        closeDialogs();
        signedOut();
        createAccountWith(R.id.btn_email_ak, "imran@example.com");
        signUpAs("Imran", "imran12345");
        assertEquals(1, count("users", "email", "imran@example.com"));
    }

    @Test
    public void signUpByPhoneCreatesANewNumbersAccountAndSendsAMemberToLogin() {
        createAccountWith(R.id.btn_number_ak, "+92 321 5550001");
        signUpAs("Asad", "asad12345");
        // The number is stored as digits only: the plus sign and the spaces typed are dropped.
        assertEquals(1, count("users", "mobile", "923215550001"));
        closeDialogs();
        signedOut();
        // This number already has an account, so instead of the form the app opens login with a
        // toast that shows the number without spaces but with its plus sign.
        createAccountWith(R.id.btn_number_ak, "+92 300 1234567");
        host.follow(LoginActivity.class);
        assertEquals("An account with +923001234567 already exists. Please log in.", toast());
    }

    @Test
    public void signUpChecksShowTheirText() {
        // The form is opened directly with the extras for a phone sign-up, so no Account Kit step
        // is needed.
        Intent intent = new Intent(host.app, SignUpActivity.class).putExtra("SIGN_UP_FROM", "number").putExtra("MOB_NUMBER", "+923009876543");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        TextView error = signUp.findViewById(R.id.tv_error);
        // Each row is first name, password, repeated password and expected error. The box is
        // checked only when a name is given, so the first row reports name, password and terms
        // together; the others test one password rule each, with 8 as the minimum length. Trailing
        // commas and spaces are part of the compared text.
        String[][] cases = {{"", "", "", "REQUIRED: First Name, Password, Please check Terms and Conditions."},
                {"Asad", "short", "", "REQUIRED: Short Password Minimum Length is 8, "},
                {"Asad", "asad12345", "", "REQUIRED: Re Enter Password,"},
                {"Asad", "asad12345", "asad00000", "REQUIRED: Re Enter Same Password, "}};
        for (String[] c : cases) {
            type(signUp, R.id.et_fname, c[0]);
            type(signUp, R.id.et_password, c[1]);
            type(signUp, R.id.et_password_again, c[2]);
            ((CheckBox) signUp.findViewById(R.id.cb_terms)).setChecked(!c[0].isEmpty());
            signUp.findViewById(R.id.btn_signup).performClick();
            assertEquals(c[3], error.getText().toString());
        }
        // None of the failed attempts may create the account.
        assertEquals(0, count("users", "mobile", "923009876543"));
    }

    /**
     * The token is cleared on each call so the Facebook screen is shown and answered again; that
     * screen's result returns to the splash, which leads through the social login screen to home.
     * Returns the signed-in user's id.
     */
    private String facebookSignIn() {
        AccessToken.setCurrentAccessToken(null);
        LoginSplashActivity s = splash();
        s.findViewById(R.id.fb).performClick();
        host.runForResult(s);
        host.follow(SocialLoginActivity.class);
        host.follow(HomeActivity.class);
        return AppController.getInstance().getUser().getUserid();
    }

    @Test
    public void facebookSignsUpAnUnknownUserThenSignsItIn() {
        String first = facebookSignIn();
        // The first run must create exactly one user with this Facebook id.
        assertEquals(1, count("users", "fb_id", com.facebook.FacebookActivity.USER_ID));
        // Only the user is cleared here, not the full signedOut reset; the second run must return
        // the same user id and leave the count at one, so a known Facebook user is signed in, not
        // created again.
        AppSharedPreferences.getInstance().saveUser(null);
        AppController.getInstance().setUser(null);
        assertEquals(first, facebookSignIn());
        assertEquals(1, count("users", "fb_id", com.facebook.FacebookActivity.USER_ID));
    }

    @Test
    public void googleSignsUpAnUnknownUser() {
        LoginSplashActivity s = splash();
        s.findViewById(R.id.googleConnect).performClick();
        // The Google result is delivered to the splash, which then passes through the social login
        // screen to home; the created user's email and name are those asserted below.
        host.runForResult(s);
        host.follow(SocialLoginActivity.class);
        host.follow(HomeActivity.class);
        assertEquals(1, count("users", "email", "tester@example.com"));
        assertEquals("Test User", AppController.getInstance().getUser().getFirst_name());
    }

    @Test
    public void googleButtonOnTheLoginScreenStartsGoogleSignIn() {
        LoginActivity login = openLogin();
        login.findViewById(R.id.btn_google_connect).performClick();
        // The started intent is read before runForResult so the test can check that Google's
        // SignInHubActivity, not an app screen, was opened.
        Intent google = host.nextStarted();
        assertNotNull("Google's sign-in screen started", google);
        assertEquals(SignInHubActivity.class.getName(), google.getComponent().getClassName());
        host.runForResult(login);
        host.follow(SocialLoginActivity.class);
        host.follow(HomeActivity.class);
        assertEquals("Test User", AppController.getInstance().getUser().getFirst_name());
    }

    @Test
    public void twitterSignInOfABlockedAccountShowsTheBlockedMessage() throws Exception {
        LoginSplashActivity s = splash();
        s.findViewById(R.id.twitterConnect).performClick();
        // A one-element array lets the waitFor lambda store the WebView it finds, since a lambda
        // cannot assign a local variable.
        WebView[] web = new WebView[1];
        // Waits until the dialog holding the WebView exists and has loaded a URL, which the test
        // treats as Twitter's page.
        host.waitFor("Twitter's page", () -> ShadowDialog.getLatestDialog() != null
                && (web[0] = ShadowDialog.getLatestDialog().findViewById(R.id.web)) != null && shadowOf(web[0]).getLastLoadedUrl() != null);
        // the browser's part: Bilal signs in on Twitter's page, which sends him on to the app's callback
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web[0]).getLastLoadedUrl() + "&screen_name=bilal_ahmed").openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // onPageFinished with the callback URL is how the app's WebView client learns the sign-in
        // ended; the app carries on from there.
        shadowOf(web[0]).getWebViewClient().onPageFinished(web[0], callback);
        host.follow(SocialLoginActivity.class);
        // A blocked account is sent back to the splash with a toast whose start is checked, and no
        // user is saved.
        host.follow(LoginSplashActivity.class);
        assertTrue(toast().startsWith("Account Blocked or Deactivated."));
        assertNull(AppSharedPreferences.getInstance().getUser());
    }

    @Test
    public void guestSkipsSignInAndIsSentToLoginFromSettings() {
        splash().findViewById(R.id.btn_skip_sign_up_login).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        assertTrue(Utils.isGuestUser());
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(4).performClick();
        // Gives the tab chosen just above 200 ms to show its options list before the list is
        // searched.
        host.run(200);
        ListView more = home.findViewById(R.id.lv_moreOptions);
        // Settings is not open to a guest: tapping it leads to the login screen, whose own skip
        // button returns the guest to home.
        click(more, "Settings");
        LoginActivity login = host.follow(LoginActivity.class);
        login.findViewById(R.id.btn_skip_sign_up_login).performClick();
        host.follow(HomeActivity.class);
        assertTrue(Utils.isGuestUser());
    }

    /**
     * Finds the row whose MoreOptionsModel title equals the text and fires the list's item click
     * at that position with a null view; fails with the missing title when no row matches.
     */
    private static void click(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((com.garrorio.android.models.MoreOptionsModel) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void logoutReleasesTheTokenStopsThePlayerAndOpensLoginSplash() {
        HomeActivity home = signIn("omar@example.com", "omar1234");
        String token = AppController.getInstance().getUser().getToken();
        // A Twitter token is saved by hand so the test can show that logout removes it too.
        AppSharedPreferences.getInstance().setString("twitter_token", "saved-twitter-token");
        host.waitFor("Discover", () -> TestViews.hasText(home, "Quiet Streets"));
        View song = TestViews.find(home.getWindow().getDecorView(), "Quiet Streets");
        // Walks up from the song's text to the first ancestor with a click listener, the view a
        // user's tap would reach.
        while (!song.hasOnClickListeners()) {
            song = (View) song.getParent();
        }
        song.performClick();
        // The player is kept from before logout so its state can be checked afterwards.
        MusicService player = PlayerUtils.getInstance().getPlayer();
        host.waitFor("the song to play", player::isPlaying);
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(4).performClick();
        host.run(200);
        // Logout sits in the same options list, reached through tab 4 as in the guest test.
        click(home.findViewById(R.id.lv_moreOptions), "Logout");
        host.follow(LoginSplashActivity.class);
        // The server must keep no record of the old token, the saved user and Twitter token must
        // be gone, and the player must be stopped with an empty queue.
        assertEquals(0, count("tokens", "token", token));
        assertNull(AppSharedPreferences.getInstance().getString("user"));
        assertNull(AppSharedPreferences.getInstance().getString("twitter_token"));
        assertFalse(player.isPlaying());
        assertEquals(0, player.getQueueLength());
    }
}
