/*
 * Checks how the app handles incoming links and web content. Each link is resolved through the
 * package manager to the activity whose filter accepts it, then launched explicitly; the splash
 * screen is followed, its permissions granted, and the home activity awaited until the expected
 * fragment fills the container. Separate tests check that the web screen loads http pages but
 * finishes on file URIs, and that the embedded video player counts one view once its page finishes
 * and exits only on a second back press.
 */
package com.garrorio.android;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.activities.VideoPlayerActivity;
import com.garrorio.android.activities.VideoWebPlayerActivity;
import com.garrorio.android.activities.WebActivity;
import com.garrorio.android.fragments.ChannelProfileFragment;
import com.garrorio.android.fragments.BlogsFragment;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.HomeFragment;
import com.garrorio.android.fragments.MovieProfileFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.RadioPlaylistsFragment;
import com.garrorio.android.fragments.ReferFriendFragment;
import com.garrorio.android.fragments.SeasonDetailFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.utils.PlayerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Incoming links, as the system hands them to the app, and the web page screens. */
@RunWith(GarrorioTestRunner.class)
public class EntryPointsTest {

    /** Opens the link as the system does: the activity its filter names, then what the app starts. */
    private static void open(AppHost host, String link, Class<?> screen) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolution returns null when no filter accepts the link, and the next line then fails.
        ResolveInfo handler = host.app.getPackageManager().resolveActivity(view, 0);
        host.launch(view.setClassName(host.app, handler.activityInfo.name));
        // Follows whatever the handler starts: first the splash screen, whose permission request
        // is answered yes, then home.
        host.answerPermissions(host.follow(SplashActivity.class), true);
        HomeActivity home = host.follow(HomeActivity.class);
        host.waitFor(link, () -> screen.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
    }

    private static String views(String id) {
        // The view count as stored text; get throws if the content id is unknown.
        return Backend.get().records("content").stream().filter(c -> id.equals(c.get("id"))).findFirst().get().get("views").toString();
    }

    @Test
    public void eachLinkOpensItsScreen() {
        // One host serves every link, so each open starts from the state the previous link left.
        AppHost host = new AppHost(true);
        open(host, "https://streaming.example/profile/2", ProfileFragment.class);
        open(host, "https://streaming.example/fanpage/101", FanPageFragment.class);
        open(host, "https://streaming.example/fanpage/103", ChannelProfileFragment.class);
        open(host, "https://streaming.example/fanpage/201", MovieProfileFragment.class);
        open(host, "https://streaming.example/fanpage/301", TVSeriesProfileFragment.class);
        open(host, "https://streaming.example/season/61", SeasonDetailFragment.class);
        open(host, "https://streaming.example/song/11", ContentViewFragment.class);
        // A song link also starts playback of that song.
        host.waitFor("song 11 playing", () -> PlayerUtils.getInstance().getNowPlaying() != null && "11".equals(PlayerUtils.getInstance().getNowPlaying().getId()));
        open(host, "https://streaming.example/video/31", ContentViewFragment.class);
        // A video link additionally starts the full-screen player, which is followed before the
        // next link.
        host.follow(VideoPlayerActivity.class);
        open(host, "https://streaming.example/refer/AB12", ReferFriendFragment.class);
        open(host, "https://streaming.example/album/21", ContentListingFragment.class);
        // Both are playlist links but reach different screens, so routing depends on the playlist
        // the server returns, not only on the path.
        open(host, "https://streaming.example/playlist/71", RadioPlaylistsFragment.class);
        open(host, "https://streaming.example/playlist/73", ContentListingFragment.class);
        open(host, "https://streaming.example/blog/501", BlogsFragment.class);
        open(host, "https://garrorio.com/riseforpakistan", EPetitionFragment.class);
        open(host, "https://garrorio.com/riseforchange", EPetitionFragment.class);
        // Cleared so that exactly one entry under this tag belongs to the unknown link.
        ShadowLog.clear();
        // An unrecognised path falls back to the home screen.
        open(host, "https://streaming.example/nothing/1", HomeFragment.class);
        host.waitFor("the server's answer", () -> ShadowLog.getLogsForTag("content Area").size() == 1); // the app logs the area it routes on
        assertEquals("", ShadowLog.getLogsForTag("content Area").get(0).msg);
    }

    @Test
    public void webActivityShowsHttpPagesAndRefusesOthers() {
        AppHost host = new AppHost(true);
        WebActivity web = host.launch(new Intent(host.app, WebActivity.class).setData(Uri.parse("https://streaming.example/event/91")));
        assertEquals("https://streaming.example/event/91", shadowOf((WebView) web.findViewById(R.id.webActivity)).getLastLoadedUrl());
        assertFalse(web.isFinishing());
        // A file URI is refused: the activity finishes without loading anything.
        WebActivity other = host.launch(new Intent(host.app, WebActivity.class).setData(Uri.parse("file:///data/local/secret.html")));
        assertTrue(other.isFinishing());
        assertNull(shadowOf((WebView) other.findViewById(R.id.webActivity)).getLastLoadedUrl());
    }

    @Test
    public void embedVideoPlaysCountsTheViewAndExitsOnDoubleBack() {
        AppHost host = new AppHost(true);
        // Read before opening so the check is relative, for example 5 before requires 6 after.
        String before = views("33");
        open(host, "https://streaming.example/video/33", ContentViewFragment.class);
        VideoWebPlayerActivity player = host.follow(VideoWebPlayerActivity.class);
        WebView web = player.findViewById(R.id.videoWebPlayer);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("media/33.mp4"));
        // The view is only counted after page load, so the test reports the load as finished
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank"); // the WebView's part: the page has loaded
        host.waitFor("view counted", () -> Integer.parseInt(views("33")) == Integer.parseInt(before) + 1);
        player.onBackPressed();
        // The first back press only warns and keeps the player open; the second finishes it.
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }
}
