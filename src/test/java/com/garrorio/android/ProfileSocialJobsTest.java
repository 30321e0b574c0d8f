/*
 * Drives the app through its social screens under Robolectric, as a user would. Each test calls
 * start() to open the app with no saved user, usually signs in as Ali through More → Login, then
 * clicks views and waits for fragments or texts to appear in the home activity's container. The
 * host and home fields are shared state set by start(), so start() must run before any other
 * helper, and login() replaces home with the activity that sign-in leads to. Results are checked
 * on screen and in the stub backend's records (follows, messages, invitations). The PhoneContacts
 * provider serves the contacts search from a static list that the test fills before start().
 */
package com.garrorio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.ConversationFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.FindFriendsFragment;
import com.garrorio.android.fragments.FollowersArtistFragment;
import com.garrorio.android.fragments.FollowersFragment;
import com.garrorio.android.fragments.MembersFragment;
import com.garrorio.android.fragments.MessagesFragment;
import com.garrorio.android.fragments.NewsFeedFragment;
import com.garrorio.android.fragments.NotificationsFragment;
import com.garrorio.android.fragments.ProfileArtistFollowingFragment;
import com.garrorio.android.fragments.ProfileContentFragment;
import com.garrorio.android.fragments.ProfileDedicatedFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.ProfilePlaylistFragment;
import com.garrorio.android.fragments.ProfileUpdatesFragment;
import com.garrorio.android.fragments.ProfileUsersFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Backend;
import stubserver.OtherDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social jobs: profiles, following, messages, notifications, find friends; signed in as Ali. */
@RunWith(GarrorioTestRunner.class)
public class ProfileSocialJobsTest {
    /**
     * Created by start(); every helper below goes through it to wait, run the app and follow newly
     * started activities.
     */
    private AppHost host;
    /**
     * The current home activity; start() and login() reassign it, so helpers always search the
     * latest one rather than a home that sign-in has replaced.
     */
    private HomeActivity home;

    /** Starts the app with no saved user, so it signs in a guest. */
    private void start() {
        host = new AppHost(true);
        // Both the in-memory user and the saved "user" preference are cleared, so a sign-in from
        // an earlier test in the same process cannot carry over into this start.
        AppController.getInstance().setUser(null);
        AppSharedPreferences.getInstance().setString("user", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answers the splash screen's permission request with true before following it to the home
        // screen.
        host.answerPermissions(splash, true);
        home = host.follow(HomeActivity.class);
    }

    /** Signs in as Ali from More → Login. */
    private void signIn() {
        more("Login");
        login();
    }

    /** Signs in as Ali on the login screen the app has asked for. */
    private void login() {
        LoginActivity login = host.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("ali@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ali12345");
        // Sign-in starts a fresh HomeActivity; home is reassigned right after, otherwise later
        // lookups would search the activity left behind.
        login.findViewById(R.id.btn_signin).performClick();
        home = host.follow(HomeActivity.class);
    }

    private Fragment screen() {
        // Returns null until the first transaction has committed; isInstance(null) is false, so
        // on() simply keeps waiting in that case.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the app shows this screen. */
    private void on(Class<? extends Fragment> cls) {
        // Polls until the container's fragment is an instance of cls; the class's simple name is
        // the label given to waitFor.
        host.waitFor(cls.getSimpleName(), () -> cls.isInstance(screen()));
    }

    /** Waits until the screen shows this text and returns its view. */
    private TextView shows(String text) {
        // Waiting first guarantees that find() is only called once the text exists somewhere under
        // the home window's decor view.
        host.waitFor("'" + text + "'", () -> TestViews.hasText(home, text));
        return TestViews.find(home.getWindow().getDecorView(), text);
    }

    /** The list row (a direct child of a ListView) that shows this text. */
    private View row(String text) {
        View v = shows(text);
        // Precondition: the text must sit inside a ListView. Otherwise the climb reaches the
        // window's root, whose parent is not a View, and the cast throws.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Opens the More tab and clicks the row with this title, as a user does. */
    private void more(String title) {
        host.more(home, title);
    }

    private void back() {
        home.onBackPressed();
        // Running the app for 300 ms lets the back-stack pop, and any reload it triggers, take
        // effect before the next check.
        host.run(300);
    }

    private boolean follows(String user, String kind, String target) {
        // True if the stub backend holds a follow record matching all three string fields exactly;
        // for example, follows("1", "profile", "3") is user 1 following profile 3, which the tests
        // check after Ali follows Omar.
        return Backend.get().records("follows").stream().anyMatch(f -> user.equals(f.get("user")) && kind.equals(f.get("kind")) && target.equals(f.get("target")));
    }

    private boolean sent(String to, String text) {
        // The sender is fixed to "1", the id these tests use for the signed-in Ali; only the
        // recipient id and the exact text vary.
        return Backend.get().records("messages").stream().anyMatch(m -> "1".equals(m.get("from")) && to.equals(m.get("to")) && text.equals(m.get("text")));
    }

    @Test
    public void ownProfileAndItsLists() {
        start();
        signIn();
        // Tab index 4 opens the screen holding lv_moreOptions, whose first row carries the profile
        // picture that is clicked next.
        HomeActivity.bottomBar.getTabAtPosition(4).performClick();
        host.run(200);
        ((ListView) home.findViewById(R.id.lv_moreOptions)).getChildAt(0).findViewById(R.id.profile_pic).performClick();
        // the user leaves the app at once and comes back while the profile is still loading
        home.getSupportFragmentManager().executePendingTransactions();
        // The pause and resume come straight after the transaction commits, so they land while the
        // profile's requests are still pending; the checks that follow then require the profile to
        // finish loading all the same.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        on(ProfileFragment.class);
        shows("Listening all day");
        // The playlists section loads on its own; its central progress bar turning GONE marks the
        // end of that load, and "view all" is clicked only then.
        host.waitFor("the playlists section", () -> home.findViewById(R.id.profile_playlists_progressBarCentral).getVisibility() == View.GONE);
        home.findViewById(R.id.profile_viewAllPlaylists).performClick();
        on(ProfilePlaylistFragment.class);
        shows("Ali's Favourites");
        // After each back(), the bio check confirms that the profile is showing again before the
        // next section is opened.
        back();
        shows("Listening all day");
        home.findViewById(R.id.profile_ViewAllFollowers).performClick();
        on(ProfileUsersFragment.class);
        shows("Omar Farooq");
        back();
        shows("Listening all day");
        home.findViewById(R.id.profile_recentlyPlayed).performClick();
        on(ProfileContentFragment.class);
        shows("River Song");
        back();
        shows("Listening all day");
        home.findViewById(R.id.profile_dedicatedSongs).performClick();
        on(ProfileDedicatedFragment.class);
        shows("Golden Hour");
    }

    @Test
    public void otherMembersProfileWithFollowedArtistsAndUpdates() {
        start();
        signIn();
        more("Members");
        shows("Sara Khan").performClick();
        on(ProfileFragment.class);
        shows("Road trips and river songs");
        home.findViewById(R.id.profile_artist_viewAll).performClick();
        on(ProfileArtistFollowingFragment.class);
        shows("Amna Sheikh");
        back();
        shows("Road trips and river songs");
        home.findViewById(R.id.tab_profile_updates).performClick();
        on(ProfileUpdatesFragment.class);
        shows("Sara Khan Updates");
        shows("Ali's Favourites");
        home.findViewById(R.id.tab_profile).performClick();
        on(ProfileFragment.class);
        shows("Road trips and river songs");
        home.findViewById(R.id.message_layout).performClick();
        on(ConversationFragment.class);
        shows("Mine too. See you at the concert?");

        // the team's member (id 27): its status stays its own, and Ali's bio stays Ali's
        Runnable team = OtherDevice.signUp("27", "Team", "Garrorio", "News from the team");
        try {
            more("Members");
            // Team Garrorio may lie below the visible rows, so the members list (the parent of
            // Sara Khan's row) is scrolled until the row appears.
            host.scrollTo((ListView) row("Sara Khan").getParent(), "Team Garrorio");
            shows("Team Garrorio").performClick();
            on(ProfileFragment.class);
            shows("News from the team");
            more("Settings");
            host.waitFor("settings", () -> home.findViewById(R.id.et_fan_bio) != null);
            assertEquals("Listening all day", ((EditText) home.findViewById(R.id.et_fan_bio)).getText().toString());
        } finally {
            team.run();
        }
    }

    @Test
    public void newsFeedEmptyForGuestThenShowsNews() {
        start();
        home.findViewById(R.id.tab_news_feed).performClick();
        // As a guest, the feed tab shows its empty message; after signIn() the tab is clicked
        // again, because home is now a different activity.
        shows("Nothing to show yet.");
        signIn();
        home.findViewById(R.id.tab_news_feed).performClick();
        on(NewsFeedFragment.class);
        // The list is looked up inside the fragment's own view, because the id lv is also used on
        // other screens, such as the conversation.
        ListView feed = screen().getView().findViewById(R.id.lv);
        host.waitFor("news", () -> feed.getChildCount() > 0);
        // A GONE error view alongside a non-empty list shows that the feed does not display its
        // empty message over real news.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.tv_error).getVisibility());
    }

    @Test
    public void followAndUnfollowMemberAndFanPage() {
        start();
        signIn();
        more("Members");
        shows("Omar Farooq").performClick();
        on(ProfileFragment.class);
        shows("Hello I am on Garrorio.");
        // The same TextView is used for both clicks: its label switches between Follow and
        // Unfollow in place.
        TextView follow = shows("Follow");
        follow.performClick();
        // Both the backend record and the label must change; user 1 following profile 3 is Ali
        // following Omar.
        host.waitFor("member followed", () -> follows("1", "profile", "3") && "Unfollow".equals(follow.getText().toString()));
        follow.performClick();
        host.waitFor("member unfollowed", () -> !follows("1", "profile", "3") && "Follow".equals(follow.getText().toString()));

        more("Artists");
        shows("Amna Sheikh").performClick();
        on(FanPageFragment.class);
        shows("Amna Sheikh");
        TextView followPage = shows("Follow");
        followPage.performClick();
        // Fan pages are followed under the kind "fanpage", and Amna Sheikh's page has target id
        // 102.
        host.waitFor("page followed", () -> follows("1", "fanpage", "102") && "Unfollow".equals(followPage.getText().toString()));
        home.findViewById(R.id.btnViewAllFollowers).performClick();
        on(FollowersArtistFragment.class);
        shows("Ali Raza");

        more("I am Following");
        on(FollowersFragment.class);
        shows("Sara Khan");
        home.findViewById(R.id.tab_following_artists).performClick();
        shows("Amna Sheikh");
        shows("Zain Malik");
    }

    @Test
    public void messagesListAndDeleteConversation() {
        start();
        signIn();
        more("Messages");
        on(MessagesFragment.class);
        shows("Sara Khan");
        // the list takes no delete while one of its pages is still loading
        MessagesFragment messages = (MessagesFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Reads the private isLoading field by reflection; the delete below is attempted only once
        // it is false. Any reflection failure is rethrown unchecked so the lambda fits waitFor's
        // condition.
        host.waitFor("messages loaded", () -> {
            try {
                java.lang.reflect.Field loading = MessagesFragment.class.getDeclaredField("isLoading");
                loading.setAccessible(true);
                return !loading.getBoolean(messages);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // a delete the server refuses (the conversation was deleted from another device) leaves the row
        Runnable undo = OtherDevice.deleteConversation("1", "3");
        try {
            row("Omar Farooq").performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.waitFor("refusal", () -> "Sorry! Unable to delete this conversation".equals(ShadowToast.getTextOfLatestToast()));
            // The extra 300 ms lets any late list refresh happen before the check that Omar's row
            // is still there.
            host.run(300);
            assertTrue(TestViews.hasText(home, "Omar Farooq"));
        } finally {
            undo.run();
        }
        row("Zain Malik").performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to delete this conversation?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting keeps the messages in the backend: every message to or from user 4 must list
        // user 1 in deleted_by.
        host.waitFor("conversation deleted", () -> Backend.get().records("messages").stream()
                .filter(m -> "4".equals(m.get("from")) || "4".equals(m.get("to"))).allMatch(m -> String.valueOf(m.get("deleted_by")).contains("1")));
        host.waitFor("row gone", () -> !TestViews.hasText(home, "Zain Malik"));
        shows("Sara Khan");
    }

    @Test
    public void conversationReadsAndSends() {
        start();
        signIn();
        more("Messages");
        row("Sara Khan").findViewById(R.id.message_layout).performClick();
        on(ConversationFragment.class);
        shows("Mine too. See you at the concert?");
        home.findViewById(R.id.send).performClick();
        // An empty message is refused with a toast at once, so the assertion needs no wait.
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.et_message)).setText("Concert on Friday then");
        home.findViewById(R.id.send).performClick();
        // Recipient "2" is Sara Khan, the other side of the open thread.
        host.waitFor("message sent", () -> sent("2", "Concert on Friday then"));
        shows("Concert on Friday then");
    }

    /** Signs in and opens More, Messages, new message: the member picker. */
    private void openMemberPicker() {
        start();
        signIn();
        more("Messages");
        on(MessagesFragment.class);
        home.findViewById(R.id.createNew).performClick();
        on(MembersFragment.class);
    }

    @Test
    public void newMessageToAPickedMember() {
        openMemberPicker();
        shows("Sara Khan");
        ((EditText) home.findViewById(R.id.search_box)).setText("Omar");
        // The search filters after a delay, so the test waits for Sara Khan to disappear instead
        // of checking right away.
        host.waitFor("search", () -> !TestViews.hasText(home, "Sara Khan"));
        row("Omar Farooq").performClick();
        on(ConversationFragment.class);
        host.waitFor("conversation", () -> ((ListView) home.findViewById(R.id.lv)).getChildCount() > 0);
        ((EditText) home.findViewById(R.id.et_message)).setText("Hi Omar");
        home.findViewById(R.id.send).performClick();
        host.waitFor("message sent", () -> sent("3", "Hi Omar"));
        shows("Hi Omar");
    }

    @Test
    public void memberTappedRightAfterTypingOpensTheConversation() {
        openMemberPicker();
        // Omar's row is taken before typing, so the click below lands while the delayed search has
        // not yet refreshed the list.
        View omar = row("Omar Farooq");
        ((EditText) home.findViewById(R.id.search_box)).setText("Omar");
        omar.performClick();
        on(ConversationFragment.class);
        // the picker's search runs a second after typing: the app keeps running past it
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
            // Runs the app in 100 ms steps for 1.5 s of wall-clock time, well past the delayed
            // search; the conversation must still be on screen afterwards.
            host.run(100);
        }
        on(ConversationFragment.class);
    }

    @Test
    public void notificationsTabSendsGuestsToLoginThenLists() {
        start();
        // As a guest, tab 3 leads to the login screen; login() follows it, and the tab is clicked
        // again on the new home.
        HomeActivity.bottomBar.getTabAtPosition(3).performClick();
        login();
        HomeActivity.bottomBar.getTabAtPosition(3).performClick();
        on(NotificationsFragment.class);
        shows("Omar Farooq");
        shows("Sara Khan");
    }

    @Test
    public void findFriendsFromFacebookGoogleAndPhoneContacts() {
        // Contacts must be in PEOPLE before the provider is registered and the app starts; ids 10
        // to 34 add 25 more, 27 contacts in all.
        PhoneContacts.PEOPLE.add(new String[]{"1", "Sara K", "0300 1112222"});
        PhoneContacts.PEOPLE.add(new String[]{"2", "Hamza", "+92 321 7654321"});
        for (int i = 10; i < 35; i++) {
            // For example, i = 10 gives the number +92 333 0000010.
            PhoneContacts.PEOPLE.add(new String[]{String.valueOf(i), "Friend " + i, "+92 333 00000" + i});
        }
        // Registers PhoneContacts under the contacts authority, so the ContactsContract queries
        // made in this test reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        start();
        signIn();
        more("Find Friends");
        on(FindFriendsFragment.class);
        host.runForResult(home); // Facebook login for the friends list
        shows("Sara Khan");

        home.findViewById(R.id.findGmailFriends).performClick();
        host.runForResult(home); // the Google sign-in screen
        shows("Omar Farooq");
        shows("Sara Khan");

        home.findViewById(R.id.findContactFriends).performClick();
        // Hamza's row offers Invite instead of a follow button.
        TextView invite = row("Hamza").findViewById(R.id.iv_follow);
        assertEquals("Invite", invite.getText().toString());
        shows("Sara Khan");
        invite.performClick();
        Intent sms = host.nextStarted();
        // The SMS address is the number stripped of its spaces and plus sign: +92 321 7654321
        // becomes 923217654321.
        assertEquals("923217654321", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").startsWith("Ali invites you"));

        // scrolling down lists the next contacts (the 11th on), in a first search and in a second one
        ListView list = (ListView) row("Hamza").getParent();
        // The search runs twice; each time the test waits for at least 11 rows, then scrolls down
        // until Friend 20 is listed.
        for (int search = 0; search < 2; search++) {
            home.findViewById(R.id.findContactFriends).performClick();
            host.waitFor("a first page of contacts", () -> list.getCount() >= 11);
            host.scrollTo(list, "Friend 20");
            shows("Friend 20");
        }
    }

    @Test
    public void inviteByEmail() {
        start();
        signIn();
        // Nothing in the app opens this dialog (AppPopups.inviteDialog has no caller), so the test opens it.
        AppPopups.getInstance().inviteDialog(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("hamza@example");
        dialog.findViewById(R.id.btInvite).performClick();
        // The invalid address is refused with a toast straight away; the dialog is then opened
        // again for the valid one.
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());
        AppPopups.getInstance().inviteDialog(home);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("hamza@example.com");
        dialog.findViewById(R.id.btInvite).performClick();
        host.waitFor("invitation", () -> "Invitation Successful".equals(ShadowToast.getTextOfLatestToast()));
        // The backend record shows that the invitation was stored, not only that the toast
        // appeared.
        assertTrue(Backend.get().records("invitations").stream().anyMatch(i -> "hamza@example.com".equals(i.get("email"))));
    }

    /** Stands in for the phone's contacts: the people a test adds (id, name, phone). */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, so its contents persist across tests in the same JVM; each entry is {id, name,
         * phone}.
         */
        static final List<String[]> PEOPLE = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Handles two kinds of query: the phone-data URI returns the numbers of one contact,
            // and any other URI returns the whole contact list.
            boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] p : PEOPLE) {
                if (!phones) {
                    // Every contact is listed with HAS_PHONE_NUMBER set to "1".
                    c.addRow(new Object[]{p[0], p[1], "1"});
                } else if (p[0].equals(args[0])) {
                    c.addRow(new Object[]{p[0], p[2]});
                }
            }
            return c;
        }

        /**
         * The type, insert, delete and update methods return null or 0, leaving query the only
         * operation that does anything.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
