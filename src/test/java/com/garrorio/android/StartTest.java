/*
 * Checks what a launch does under Robolectric: SplashActivity is started and its permission
 * request is answered through AppHost. With permissions granted, a first start signs in as a guest
 * and shows Discover on HomeActivity. Later starts reuse the saved user, or open OfflineActivity
 * when there is no network. With permissions refused, a dialog is shown and neither a user nor a
 * guest record is made; guestTokens counts guest users in the Backend so each test can show
 * whether a start created one.
 */
package com.garrorio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.OfflineActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.HomeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start job: launcher, guest login, home screen; then a saved user, no network, refused permissions. */
@RunWith(GarrorioTestRunner.class)
public class StartTest {

    /**
     * Guests are counted as users whose role is guest; comparing from the constant makes a record
     * without a role a non-match.
     */
    private static long guestTokens() {
        return Backend.get().records("users").stream().filter(u -> "guest".equals(u.get("role"))).count();
    }

    private SplashActivity launch(AppHost host, boolean grant) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        host.answerPermissions(splash, grant);
        return splash;
    }

    @Test
    public void startLogsInAsGuestAndShowsDiscover() {
        AppHost host = new AppHost(true);
        launch(host, true);
        HomeActivity home = host.follow(HomeActivity.class);
        assertEquals("guest", AppController.getInstance().getUser().getRole());
        assertNotNull(AppSharedPreferences.getInstance().getUser().getToken());
        host.waitFor("Discover sections", () -> TestViews.hasText(home, "Quiet Streets"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertTrue(TestViews.hasText(home, "New Arrivals"));
        assertTrue(TestViews.hasText(home, "Active Members"));

        // the process ends with Discover's sections cached from this run; a second start with the
        // saved user skips the guest login and fetches the sections again
        for (String section : new String[]{"homeMUSIC_NEW_ARRIVALS", "homeMUSIC_TOP_HITS"}) {
            // The cached sections are rewritten with a changed title; seeing the real title again,
            // and never the changed one, shows the second start fetched them instead of showing
            // the cache.
            AppSharedPreferences.getInstance().setString(section, AppSharedPreferences.getInstance().getString(section).replace("Quiet Streets", "Old Streets"));
        }
        long guests = guestTokens();
        // Only the in-memory user is dropped, as in a new process; the saved user stays for the
        // next launch.
        AppController.getInstance().setUser(null);
        launch(host, true);
        HomeActivity second = host.follow(HomeActivity.class);
        // An unchanged guest count shows the second start made no guest login.
        assertEquals(guests, guestTokens());
        host.waitFor("Discover sections", () -> TestViews.hasText(second, "Quiet Streets"));
        assertFalse(TestViews.hasText(second, "Old Streets"));

        // Back twice closes home, which ends its session on the server; the next start is still signed in
        String token = AppSharedPreferences.getInstance().getUser().getToken();
        second.onBackPressed();
        second.onBackPressed();
        // After the two Back presses the activity's destroy is run through the instrumentation so
        // its session end takes place.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(second);
        // The end of the session is observed through the top-hits cache being cleared.
        host.waitFor("the session's end", () -> AppSharedPreferences.getInstance().getString("homeMUSIC_TOP_HITS") == null);
        AppController.getInstance().setUser(null);
        launch(host, true);
        HomeActivity third = host.follow(HomeActivity.class);
        host.waitFor("Discover sections", () -> TestViews.hasText(third, "Quiet Streets"));
        // The third start keeps the same saved token, so ending the session did not sign the user
        // out.
        assertEquals(token, AppController.getInstance().getUser().getToken());
        assertEquals(guests, guestTokens());
    }

    @Test
    public void savedUserWithoutNetworkOpensOffline() {
        AppHost host = new AppHost(true);
        launch(host, true);
        host.follow(HomeActivity.class);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the next launch.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppController.getInstance().setUser(null);
        launch(host, true);
        host.follow(OfflineActivity.class);
    }

    @Test
    public void refusedPermissionsShowTheDialogAndStop() {
        AppHost host = new AppHost(false);
        long guests = guestTokens();
        launch(host, false);
        // Gives the app 3 s to react to the refusal before the dialog is checked.
        host.run(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("denied some permissions"));
        assertNull(AppController.getInstance().getUser());
        assertEquals(guests, guestTokens());
        Intent next;
        // Every started intent is drained, and none may open a screen whose class name contains
        // Home.
        while ((next = host.nextStarted()) != null) {
            assertTrue(next.getComponent() == null || !next.getComponent().getClassName().contains("Home"));
        }
    }
}
