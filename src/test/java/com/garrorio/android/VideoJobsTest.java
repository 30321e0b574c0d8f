/*
 * Signs in through LoginActivity, opens Videos from the fifth bottom-bar tab of HomeActivity, and
 * walks three rows of one list: an embed-code video in VideoWebPlayerActivity, a plain video in
 * VideoPlayerActivity with its next and previous buttons, and a locked movie that opens
 * PaymentActivity. Play counting is checked against the Backend's "plays" records. Each count is
 * read before the action, and the test then waits until it is exactly one higher. All steps share
 * one AppHost and the one list, so they depend on running in this order.
 */
package com.garrorio.android;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.PaymentActivity;
import com.garrorio.android.activities.VideoPlayerActivity;
import com.garrorio.android.activities.VideoWebPlayerActivity;
import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Playing a video from the Videos list: embed code, a plain video with next and previous, a locked one. */
@RunWith(GarrorioTestRunner.class)
public class VideoJobsTest {

    /**
     * Counts this user's "plays" records for the video with this id. Comparing the count before
     * and after an action shows that exactly one new play was recorded, whatever earlier plays
     * exist.
     */
    private static long views(String user, String id) {
        return Backend.get().records("plays").stream().filter(r -> user.equals(r.get("user")) && "video".equals(r.get("type")) && id.equals(r.get("id"))).count();
    }

    private static String title(VideoPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString();
    }

    @Test
    public void videosOpenInTheirPlayerOrGoToPayment() {
        AppHost host = new AppHost(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("omar@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("omar1234");
        login.findViewById(R.id.btn_signin).performClick();
        HomeActivity home = host.follow(HomeActivity.class);
        // The signed-in user's id, which filters the plays records in every count below.
        String omar = AppController.getInstance().getUser().getUserid();
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(4).performClick();
        host.waitFor("More", () -> home.findViewById(R.id.lv_moreOptions) != null);
        host.scrollTo(home.findViewById(R.id.lv_moreOptions), "Videos");
        TestViews.tap(home.getWindow().getDecorView(), "Videos");
        host.waitFor("videos", () -> TestViews.hasText(home, "Desert Road - Trailer"));
        ListView list = home.findViewById(R.id.lv);

        // embed code: the web player, which counts the view once the page has loaded
        long embedViews = views(omar, "33");
        // A ListView holds views only for rows on screen, so each row is scrolled to before it is
        // tapped.
        host.scrollTo(list, "Golden Hour (Video)");
        TestViews.tap(list, "Golden Hour (Video)");
        VideoWebPlayerActivity web = host.follow(VideoWebPlayerActivity.class);
        WebView page = web.findViewById(R.id.videoWebPlayer);
        // Robolectric's WebView loads nothing, so the test fires the client's onPageFinished
        // itself, with a null url.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        host.waitFor("web view counted", () -> views(omar, "33") == embedViews + 1);

        // a plain video, then the next and previous ones of the list
        host.scrollTo(list, "Evening Rain (Live)");
        long plainViews = views(omar, "31");
        TestViews.tap(list, "Evening Rain (Live)");
        VideoPlayerActivity player = host.follow(VideoPlayerActivity.class);
        assertEquals("Evening Rain (Live)", title(player));
        VideoView video = player.findViewById(R.id.video_player_view);
        // Robolectric never prepares the VideoView, so the test calls the app's prepared listener
        // directly and passes a null MediaPlayer.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        host.waitFor("video counted", () -> views(omar, "31") == plainViews + 1);
        player.findViewById(R.id.btn_video_next).performClick();
        VideoPlayerActivity next = host.follow(VideoPlayerActivity.class);
        // City Lights follows Evening Rain (Live) in the list, and the previous button then leads
        // back to it.
        assertEquals("City Lights", title(next));
        next.findViewById(R.id.btn_video_previous).performClick();
        assertEquals("Evening Rain (Live)", title(host.follow(VideoPlayerActivity.class)));

        // a locked movie goes to payment
        host.scrollTo(list, "Desert Road");
        TestViews.tap(list, "Desert Road");
        PaymentActivity payment = host.follow(PaymentActivity.class);
        assertEquals("Desert Road", ((TextView) payment.findViewById(R.id.tv_payment_title)).getText().toString());
    }
}
