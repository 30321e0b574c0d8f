/*
 * Tests push handling end to end under Robolectric. startAs brings the app through the splash
 * screen to a signed-in home; deliver builds a data message and runs the messaging service with
 * it; shown finds the resulting notification by title; tap launches the notification's saved
 * intent and waits for the expected fragment. Each test makes its own AppHost. Checks combine the
 * notification manager's shadow, the fragment in R.id.container, and the stub backend's records
 * for notification read flags and gcm_ids.
 */
package com.garrorio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.firebase.GarrorioFirebaseInstanceIDService;
import com.garrorio.android.firebase.GarrorioFirebaseMessagingService;
import com.garrorio.android.fragments.AllPlaylistsFragment;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.ConversationFragment;
import com.garrorio.android.fragments.FollowersArtistFragment;
import com.garrorio.android.fragments.HomeFragment;
import com.garrorio.android.fragments.MessagesFragment;
import com.garrorio.android.fragments.NotificationsFragment;
import com.garrorio.android.fragments.OfflineFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.ReferFriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the system delivers them, the tap on their notification, and the push token. */
@RunWith(GarrorioTestRunner.class)
public class PushJobsTest {

    /** First start (a guest), then the user signs in on the login screen; one home screen, as its singleTask launch mode keeps it. */
    static HomeActivity startAs(AppHost host, String id, String password) {
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        // Drains the started intents until one targets HomeActivity, the guest's home after the
        // splash screen; any other started intents are skipped over.
        host.waitFor("the guest's home", () -> {
            Intent i;
            while ((i = host.nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        // The login screen is built directly rather than reached through the app; home is then
        // taken from what sign-in starts.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(id);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return host.follow(HomeActivity.class);
    }

    /** Delivers a data message to the app's messaging service, as the system starts it. */
    static void deliver(String userid, String title, String page, String id, String sender, String follower) {
        // The JSON is built by concatenation, so no argument may contain a quote. msgSenderID is
        // JSON null when sender is null and a string otherwise; for example, deliver("1", "Push
        // 0", "GetCredits", "820", null, "") yields
        // "page":"GetCredits","notification_id":"820","msgSenderID":null,"follower_id":"".
        String data = "{\"userid\":\"" + userid + "\",\"title\":\"" + title + "\",\"sub_title\":\"New for you\",\"sound\":\"1\",\"tune\":\"default\",\"page\":\""
                + page + "\",\"notification_id\":\"" + id + "\",\"msgSenderID\":" + (sender == null ? "null" : "\"" + sender + "\"") + ",\"follower_id\":\"" + follower + "\"}";
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", data);
        // A fresh service is created for each delivery; startCommand(0, 1) passes no flags and
        // start id 1.
        Robolectric.buildService(GarrorioFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static Notification shown(AppHost host, String title) {
        List<Notification> all = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Returns the first posted notification whose title extra matches, or null when none does;
        // the tests use null to prove that a push was not shown.
        return all.stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }

    private static String read(String notificationId) {
        // Returns the backend notification's read flag as text; get() throws if no record has that
        // id.
        return Backend.get().records("notifications").stream().filter(n -> notificationId.equals(n.get("id"))).findFirst().get().get("read").toString();
    }

    /** The user taps the notification: the system starts the activity its intent names. */
    static HomeActivity tap(AppHost host, String title, Class<?> screen) {
        // contentIntent is a PendingIntent whose saved intent is launched as the system would;
        // permissions are then answered and the resulting home activity is followed.
        host.answerPermissions(host.launch(shadowOf(shown(host, title).contentIntent).getSavedIntent()), true);
        HomeActivity home = host.follow(HomeActivity.class);
        host.waitFor(title, () -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
        return home;
    }

    @Test
    public void pushForTheSavedUserShowsAndItsTapOpensThePage() {
        AppHost host = new AppHost(true);
        startAs(host, "ali@example.com", "ali12345");
        // This push is addressed to user 2 while Ali, user 1, is signed in, so no notification may
        // appear.
        deliver("2", "For Sara", "Home", "811", null, "");
        assertNull(shown(host, "For Sara"));

        // Notification 802 starts unread, so the later read check proves that the tap marked it.
        assertEquals("0", read("802"));
        deliver("1", "Liked your playlist", "Home", "802", null, "");
        tap(host, "Liked your playlist", HomeFragment.class);
        host.waitFor("notification marked read", () -> "1".equals(read("802")));

        // Each row holds the page value, the sender, the follower id and the expected fragment.
        // Ids are assigned from 820 by index, so Push 3 is notification 823: a Messages push from
        // sender 2 that opens the conversation.
        Object[][] pages = {{"GetCredits", null, "", ReferFriendFragment.class}, {"Notifications", null, "", NotificationsFragment.class},
                {"Messages", null, "", MessagesFragment.class}, {"Messages", "2", "", ConversationFragment.class}, {"Profile", null, "", ProfileFragment.class},
                {"Profile-Followers", null, "3", ProfileFragment.class}, {"Fanpage-Followers", null, "101", FollowersArtistFragment.class},
                {"Playlist", null, "", AllPlaylistsFragment.class}, {"offline-Strea,", null, "", OfflineFragment.class},
                {"https://streaming.example/song/11", null, "", ContentViewFragment.class}};
        for (int i = 0; i < pages.length; i++) {
            deliver("1", "Push " + i, (String) pages[i][0], String.valueOf(820 + i), (String) pages[i][1], (String) pages[i][2]);
            // Each push has its own title, so shown() inside tap finds this push and not an
            // earlier one.
            tap(host, "Push " + i, (Class<?>) pages[i][3]);
        }
    }

    @Test
    public void messageForTheOpenConversationIsHandedToItInstead() {
        AppHost host = new AppHost(true);
        HomeActivity home = startAs(host, "ali@example.com", "ali12345");
        host.more(home, "Messages");
        host.waitFor("threads", () -> TestViews.hasText(home, "Sara Khan"));
        View thread = TestViews.find(home.getWindow().getDecorView(), "Sara Khan");
        // Climbs from Sara's name up to its message_layout view, the part of the thread row that
        // is clicked.
        while (thread.getId() != R.id.message_layout) {
            thread = (View) thread.getParent();
        }
        thread.performClick();
        host.waitFor("conversation", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ConversationFragment);
        // Kept for an identity check: the push must replace this fragment with a new
        // ConversationFragment.
        Fragment open = home.getSupportFragmentManager().findFragmentById(R.id.container);
        deliver("1", "Sara Khan", "Messages", "830", "2", "");
        // A message from the sender of the open thread posts no notification.
        assertNull(shown(host, "Sara Khan"));
        host.waitFor("conversation reloaded", () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
            return f instanceof ConversationFragment && f != open;
        });
        // threadId is static on ConversationFragment and must name the sender, 2.
        assertEquals("2", ConversationFragment.threadId);
    }

    @Test
    public void tokenRefreshStoresTheIdOnTheServer() {
        AppHost host = new AppHost(true);
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        host.follow(HomeActivity.class);
        // The home screen registers a token on its own; waiting for that and then clearing gcm
        // ensures the value seen next comes from the refresh service.
        host.waitFor("the home screen's own registration", () -> AppSharedPreferences.getInstance().getString("gcm") != null);
        AppSharedPreferences.getInstance().setString("gcm", null);
        Robolectric.buildService(GarrorioFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        host.waitFor("id stored", () -> "local-fcm-token".equals(AppSharedPreferences.getInstance().getString("gcm")));
        String me = AppController.getInstance().getUser().getUserid();
        // The token must also be stored against the current user's id in the backend.
        assertTrue(Backend.get().records("gcm_ids").stream().anyMatch(r -> me.equals(r.get("user")) && "local-fcm-token".equals(r.get("gcm_id"))));
    }
}
