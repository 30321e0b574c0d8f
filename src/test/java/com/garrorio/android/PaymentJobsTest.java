/*
 * Checks paid content against the server's purchase and subscription records: downloads through
 * DownloadManager, a locked song for a guest and then a member, a premium video reached inside the
 * player, the daily stream limit leading to the subscription screen, and content bought beforehand
 * with Paid.purchase. Every test runs on a 411 by 1600 dp screen set by Config. Each test first
 * sets home by signing in or starting as a guest, because the item, menu and list helpers all read
 * it. The server's records are read back through Backend to prove that an unpaid payment or
 * subscription left nothing marked as paid.
 */
package com.garrorio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.PaymentActivity;
import com.garrorio.android.activities.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.Backend;
import stubserver.Paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, purchase, premium, stream limit and subscription, purchased content. */
@RunWith(GarrorioTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PaymentJobsTest {
    /**
     * JUnit makes a new instance for every test method, so each test has its own AppHost.
     */
    private final AppHost host = new AppHost(true);
    private HomeActivity home;

    private View item(String title) {
        // Searches home's whole window for the row holding this title; home must be set first.
        return TestViews.row(home.getWindow().getDecorView(), title);
    }

    /** Opens a listed item's long-press menu and taps the option at this position. */
    private void menu(String title, int position) {
        item(title).findViewById(R.id.rl_options).performClick();
        // The short run lets the options dialog appear before the latest dialog is read; the grid
        // click passes the position as both position and id, with a null view.
        host.run(100);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, position, position);
    }

    private void list(String row, String title) {
        host.more(home, row);
        host.waitFor(title, () -> TestViews.hasText(home, title));
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadGoesThroughTheDownloadManager() throws Exception {
        home = host.signIn("omar@example.com", "omar1234");
        list("Music", "Paper Boats");
        menu("Paper Boats", 0);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());

        // The system's part: it fetches the file to the place asked for and reports completion.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The test does not know the request id, so it scans upward from 0 to the first id that
        // has a request; this relies on a download having been enqueued.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The link carries the content's id in its encoded form and ends with the signed-in user's
        // token.
        assertEquals("https://streaming.example/mobile/download/MTM=/" + AppController.getInstance().getUser().getToken(), request.getUri().toString());
        File file = new File(request.getDestination().getPath());
        assertTrue(file.getPath(), file.getPath().endsWith("/Download/Paper Boats.mp3"));
        // The shadow manager fetches nothing, so the test makes the folder and copies the file
        // from the request's URI itself.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        // ISO-8859-1 maps each byte to one char, so this checks that the first three bytes read
        // "ID3", the tag header an MP3 file starts with.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("ID3"));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The successful status and a completion broadcast carrying this id are what the app
        // answers with its completion toast.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.waitFor("completion", () -> "Download Complete.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lockedSongSendsAGuestToLoginAndAMemberToAnUnpaidPayment() {
        home = host.startAsGuest();
        list("Music", "Quiet Streets");
        menu("Quiet Streets", 0);
        // For a guest the first menu option leads to LoginActivity; logIn returns the new home,
        // which the following steps need.
        home = host.logIn(host.follow(LoginActivity.class), "omar@example.com", "omar1234");

        list("Music", "Quiet Streets");
        menu("Quiet Streets", 0);
        PaymentActivity payment = host.follow(PaymentActivity.class);
        assertTrue(TestViews.hasText(payment, "Quiet Streets"));
        assertTrue(TestViews.hasText(payment, "Price: 0.99"));
        payment.findViewById(R.id.btn_pay).performClick();
        // Pay finishes the screen at once; its result is handed to home by hand, so home's result
        // handling runs with the code and intent the payment screen set.
        assertTrue(payment.isFinishing());
        shadowOf(home).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("Request Failed", dialogText(failed, R.id.ttl_comment));
        assertTrue(dialogText(failed, R.id.comment).startsWith("Sorry! There has been a problem in transaction processing."));
        // No purchase record exists for user "3", so the failed payment stored nothing.
        assertFalse(Backend.get().records("purchases").stream().anyMatch(p -> "3".equals(p.get("user"))));
    }

    @Test
    public void premiumVideoReachedInThePlayerOffersPurchase() {
        home = host.signIn("omar@example.com", "omar1234");
        list("Videos", "Evening Rain (Live)");
        item("Evening Rain (Live)").performClick();
        VideoPlayerActivity player = host.follow(VideoPlayerActivity.class);
        // Going back one item from this video reaches a premium one, which raises the premium
        // alert in the player.
        player.findViewById(R.id.btn_video_previous).performClick();
        host.run(100);
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(premium.isShowing());
        assertTrue(TestViews.find(premium.getWindow().getDecorView(), "This content is Premium") != null);
        premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        // Accepting closes the player and opens payment for the premium video's title.
        assertTrue(player.isFinishing());
        assertTrue(TestViews.hasText(host.follow(PaymentActivity.class), "Desert Road"));
    }

    private void play(String title) {
        TestViews.tap(home.getWindow().getDecorView(), title);
        // Passes only once the service plays this exact title.
        host.waitFor(title + " playing", () -> host.service.isPlaying() && title.equals(host.service.nowPlaying().getTitle()));
    }

    @Test
    public void streamLimitLeadsToSubscriptionWhichStaysUnpaid() {
        home = host.signIn("omar@example.com", "omar1234");
        list("Music", "Quiet Streets");
        // The first locked song seeds the free streams from the server's freeStreams (5); here they are then used up.
        play("Quiet Streets");
        // The count is kept per user under a key ending in the user id; forcing it to 0 uses the
        // free streams up without playing five songs.
        assertEquals(5, AppSharedPreferences.getInstance().getInt("remainingCounts_3"));
        AppSharedPreferences.getInstance().setInt("remainingCounts_3", 0);
        play("Paper Boats");
        TestViews.tap(home.getWindow().getDecorView(), "Quiet Streets");
        host.run(500);
        // With no streams left, the tap on the locked song leaves the earlier song playing and
        // shows the limit dialog instead.
        assertEquals("Paper Boats", host.service.nowPlaying().getTitle());

        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals("Ha! Your daily stream limit is ended now, Subscribe now for unlimited music!", dialogText(limit, R.id.message));
        limit.findViewById(R.id.getCredits).performClick();
        host.waitFor("subscription screen", () -> TestViews.hasText(home, "Garrorio Pro"));
        // For each plan the button must produce an unpaid record of type "daily_subscription" or
        // "weekly_subscription" for user 3, and the failure alert must show before its negative
        // button closes it.
        for (String type : new String[]{"daily", "weekly"}) {
            home.findViewById("daily".equals(type) ? R.id.daily : R.id.weekly).performClick();
            host.waitFor(type + " answer", () -> Backend.get().records("subscriptions").stream()
                    .anyMatch(s -> "3".equals(s.get("user")) && (type + "_subscription").equals(s.get("type")) && "unpaid".equals(s.get("status"))));
            host.waitFor(type + " answer shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && TestViews.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Your payment could not be completed, so the subscription was not started.") != null);
            AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
            answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Neither attempt subscribes the user.
        assertFalse(AppController.getInstance().getUser().isSubscribed());
    }

    @Test
    public void purchasedContentTabsAndDownload() {
        // Purchases for user "1" are recorded before sign-in, one each of song, album and video,
        // so every purchased tab has something to list.
        Paid.purchase("1", "song", "16");
        Paid.purchase("1", "album", "22");
        Paid.purchase("1", "video", "41");
        home = host.signIn("ali@example.com", "ali12345");
        list("Purchased Content", "Quiet Streets");
        // Bought, so it downloads rather than asking for payment.
        menu("Quiet Streets", 0);
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // The movies and albums tabs each load their own list of bought items.
        home.findViewById(R.id.tab_purchased_movies).performClick();
        host.waitFor("movies", () -> TestViews.hasText(home, "Desert Road"));
        home.findViewById(R.id.tab_purchased_album).performClick();
        host.waitFor("albums", () -> TestViews.hasText(home, "Open Skies"));
    }
}
