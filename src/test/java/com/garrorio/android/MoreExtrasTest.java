/*
 * Drives the app from the splash screen to the home screen and checks what the More list's extras
 * do: the intents that Contact Us and Rate Our App start, the banner, native ad rows and
 * interstitial, and a set of fragments built straight from their newInstance factories. Every test
 * makes its own AppHost and goes through start, which grants permissions on a set-up
 * SplashActivity, follows to HomeActivity and waits for a known Discover title. Interstitial
 * openings are counted from log lines, so the ad test clears the log before it starts changing
 * tabs.
 */
package com.garrorio.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.CommentsFragment;
import com.garrorio.android.fragments.EarnGoldFragment;
import com.garrorio.android.fragments.EditFanPageFragment;
import com.garrorio.android.fragments.FAQsFragment;
import com.garrorio.android.fragments.MainTVSeriesMovieChannelFragment;
import com.garrorio.android.fragments.MusicFragment;
import com.garrorio.android.fragments.PeopleNearByMapFragment;
import com.garrorio.android.fragments.TopChartsMainFragment;
import com.garrorio.android.fragments.VideosFragment;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More list's extras, the ads on their stand-ins, and the screens that no code of the app opens. */
@RunWith(GarrorioTestRunner.class)
public class MoreExtrasTest {

    /**
     * Answers the permission request with true, then follows to the HomeActivity that the splash
     * screen leads to; the wait on a known title keeps tests from tapping before Discover's
     * content is in.
     */
    private static HomeActivity start(AppHost host) {
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        HomeActivity home = host.follow(HomeActivity.class);
        host.waitFor("Discover", () -> TestViews.hasText(home, "Quiet Streets"));
        return home;
    }

    /**
     * Either of the two interstitial open messages under the ad tag counts once; ShadowLog keeps
     * lines for the whole test, so a caller wanting a count from zero clears it first.
     */
    private static long adsOpened() {
        return ShadowLog.getLogsForTag("GarrorioAd").stream().filter(l -> l.msg.equals("AdmobInterstitial onAdOpened") || l.msg.equals("FBInterstitial ad displayed")).count();
    }

    @Test
    public void contactUsAndRateOurAppOpenTheMailAndMarketApps() {
        AppHost host = new AppHost(true);
        HomeActivity home = start(host);
        host.more(home, "Contact Us");
        // The mail intent goes out wrapped in a chooser, so the SENDTO intent is read back from
        // the chooser's EXTRA_INTENT.
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@streamly.example", mail.getData().getSchemeSpecificPart());
        // The body must carry the current user's id after "U: ", read from the same AppController
        // user the app holds.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("U: " + AppController.getInstance().getUser().getUserid()));
        host.more(home, "Rate Our App");
        Intent market = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.garrorio.android", market.getData().toString());
    }

    @Test
    public void bannersNativeAdRowsAndTheInterstitialShow() {
        AppHost host = new AppHost(true);
        HomeActivity home = start(host);
        // The banner counts as shown once a view with the placeholder text turns up inside
        // adView1.
        host.waitFor("banner", () -> TestViews.find(home.findViewById(R.id.adView1), "Ad placeholder") != null);

        host.more(home, "Playlists");
        // Both texts are needed, so a list of only ad rows or only playlists does not pass.
        host.waitFor("native ad row", () -> TestViews.hasText(home, "Sponsored") && TestViews.hasText(home, "Chill Mix"));

        // The loop below is bounded by this constant, so its value is pinned first.
        assertEquals(5, Constants.AD_AFTER); // from the server's Discover answer
        ShadowLog.clear();
        // Tabs alternate between positions 1 and 4 (changes 0, 2, 4 click tab 1; 1 and 3 click tab
        // 4), so every click is a real change; the loop stops at the first opened ad or after
        // AD_AFTER changes, at most five clicks here.
        for (int changes = 0; adsOpened() == 0 && changes < Constants.AD_AFTER; changes++) {
            HomeActivity.bottomBar.getTabAtPosition(changes % 2 == 0 ? 1 : 4).performClick();
            host.run(100);
        }
        // The change counter must sit on a multiple of AD_AFTER, e.g. 5 % 5 = 0, when the
        // interstitial has fired.
        assertEquals(0, Constants.AD_COUNT % Constants.AD_AFTER);
        assertEquals(1, adsOpened());
    }

    @Test
    public void screensNoCodeOpensShowTheirContentThroughTheirFactories() {
        AppHost host = new AppHost(true);
        HomeActivity home = start(host);
        // Gson fills the model from JSON, as server answers do, so the edit screen has a bio to
        // show.
        Fanpage page = new Gson().fromJson("{\"id\":\"101\",\"title\":\"Zain Malik\",\"bio\":\"Zain writes songs about rain.\",\"tags\":\"pop,acoustic\"}", Fanpage.class);
        // Each entry pairs a fragment from its factory with a text it must show once loaded.
        Object[][] screens = {
                {EditFanPageFragment.newInstance(page), "Zain writes songs about rain."},
                {CommentsFragment.newInstance("song", "11"), "Love this track!"},
                {PeopleNearByMapFragment.newInstance("[]", null), "People Nearby"},
                {MusicFragment.newInstance(), "Top Hits"},
                {VideosFragment.newInstance(), "Suggested"},
                {TopChartsMainFragment.newInstance(), "All Time"},
                {MainTVSeriesMovieChannelFragment.newInstance(""), "Channels"},
                {EarnGoldFragment.newInstance(), "Register with the rewards programme to turn your credits into gold."},
                {FAQsFragment.newInstance(), "Help / FAQ's"}};
        for (Object[] s : screens) {
            Utils.transactFragment(true, R.id.container, (Fragment) s[0], "NONE");
            // Both checks matter: the container must hold this very instance rather than the
            // previous screen, and its text must be on screen.
            host.waitFor(s[0].getClass().getSimpleName(), () -> home.getSupportFragmentManager().findFragmentById(R.id.container) == s[0] && TestViews.hasText(home, (String) s[1]));
        }
        // The FAQ screen loads its page in a WebView; the shadow reports the last URL that view
        // was asked to load.
        assertEquals("https://musicapp.example/faq", shadowOf((WebView) home.findViewById(R.id.wb_faq)).getLastLoadedUrl());
    }
}
