package com.garrorio.android;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.*;
import com.garrorio.android.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 12, social jobs: profiles, following, messages, notifications, find friends; signed in as Ali. */
@RunWith(GarrorioTestRunner.class)
public class ProfileSocialJobsTest {
    private AppHost host;
    private HomeActivity home;

    /** Starts the app with no saved user, so it signs in a guest. */
    private void start() {
        host = new AppHost(true);
        AppController.getInstance().setUser(null);
        AppSharedPreferences.getInstance().setString("user", null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        host.answerPermissions(splash, true);
        home = host.follow(HomeActivity.class);
    }

    /** Signs in as Ali from More → Login. */
    private void signIn() {
        more("Login");
        LoginActivity login = host.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("ali@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ali12345");
        login.findViewById(R.id.btn_signin).performClick();
        home = host.follow(HomeActivity.class);
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the app shows this screen. */
    private void on(Class<? extends Fragment> cls) {
        host.waitFor(cls.getSimpleName(), () -> cls.isInstance(screen()));
    }

    /** Waits until the screen shows this text and returns its view. */
    private TextView shows(String text) {
        host.waitFor("'" + text + "'", () -> TestViews.hasText(home, text));
        return TestViews.find(home.getWindow().getDecorView(), text);
    }

    /** The list row (a direct child of a ListView) that shows this text. */
    private View row(String text) {
        View v = shows(text);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Opens the More tab and clicks the row with this title, as a user does. */
    private void more(String title) {
        HomeActivity.bottomBar.getTabAtPosition(4).performClick();
        host.run(200);
        ListView list = home.findViewById(R.id.lv_moreOptions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.moreTitle);
            if (label != null && title.equals(label.getText().toString())) {
                list.performItemClick(row, i, i);
                host.run(200);
                return;
            }
        }
        throw new AssertionError("no More row " + title);
    }

    private void back() {
        home.onBackPressed();
        host.run(300);
    }

    private boolean follows(String user, String kind, String target) {
        return Backend.get().records("follows").stream().anyMatch(f -> user.equals(f.get("user")) && kind.equals(f.get("kind")) && target.equals(f.get("target")));
    }

    @Test
    public void ownProfileAndItsLists() {
        start();
        signIn();
        HomeActivity.bottomBar.getTabAtPosition(4).performClick();
        host.run(200);
        ((ListView) home.findViewById(R.id.lv_moreOptions)).getChildAt(0).findViewById(R.id.profile_pic).performClick();
        shows("Listening all day");
        assertTrue(screen() instanceof ProfileFragment);
        home.findViewById(R.id.profile_viewAllPlaylists).performClick();
        on(ProfilePlaylistFragment.class);
        shows("Ali's Favourites");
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
        host.run(2000);
        dump(home.getWindow().getDecorView(), "");
    }

    @Test
    public void otherMembersProfileWithFollowedArtistsAndUpdates() {
        start();
        signIn();
        more("Members");
        shows("Sara Khan").performClick();
        shows("Road trips and river songs");
        home.findViewById(R.id.profile_artist_viewAll).performClick();
        host.run(2000);
        dump(home.getWindow().getDecorView(), "");
        assertTrue(screen() instanceof ProfileArtistFollowingFragment);
        back();
        shows("Road trips and river songs");
        home.findViewById(R.id.tab_profile_updates).performClick();
        host.run(2000);
        dump(home.getWindow().getDecorView(), "");
        assertTrue(screen() instanceof ProfileUpdatesFragment);
    }

    @Test
    public void newsFeedEmptyForGuestThenShowsNews() {
        start();
        home.findViewById(R.id.tab_news_feed).performClick();
        shows("Nothing to show yet.");
        signIn();
        home.findViewById(R.id.tab_news_feed).performClick();
        host.run(2000);
        dump(home.getWindow().getDecorView(), "");
        assertTrue(screen() instanceof NewsFeedFragment);
    }

    @Test
    public void followAndUnfollowMemberAndFanPage() {
        start();
        signIn();
        more("Members");
        View omar = row("Omar Farooq");
        TextView follow = omar.findViewById(R.id.iv_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        host.waitFor("follow", () -> follows("1", "profile", "3"));
        host.waitFor("Unfollow", () -> "Unfollow".equals(follow.getText().toString()));
        follow.performClick();
        host.waitFor("unfollow", () -> !follows("1", "profile", "3"));
        more("Artists");
        View amna = row("Amna Sheikh");
        TextView followPage = amna.findViewById(R.id.iv_follow);
        followPage.performClick();
        host.waitFor("page follow", () -> follows("1", "fanpage", "102"));
        more("I am Following");
        shows("Sara Khan");
        home.findViewById(R.id.tab_following_artists).performClick();
        shows("Amna Sheikh");
        shows("Zain Malik");
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + t);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
}
