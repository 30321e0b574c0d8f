/*
 * Checks songs kept for offline play: saving through NetworkUtils.streamSong, the offline streams
 * list opened from a push notification, the cap on saved songs, and offline mode once the network
 * is gone. song builds Content from JSON as a server list would, saved counts song rows in
 * DBHelper's store, and swipeAway feeds raw touch events to a ListView. The single test depends on
 * its order: it saves songs, fills the store to ten, removes the network, then plays, deletes and
 * clears downloads, and finally restores the network and returns to HomeActivity. Notification
 * delivery and tapping come from PushJobsTest.
 */
package com.garrorio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.OfflineActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.fragments.DownloadFragment;
import com.garrorio.android.fragments.OfflineFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs saved for offline play, and the app without a network. */
@RunWith(GarrorioTestRunner.class)
public class OfflineJobsTest {

    /** A song as the app holds it from the server's lists. */
    private static Content song(String id, String title, String isopen, String media) {
        // Plain string concatenation, so no argument may hold a quote; isopen sets the open flag
        // and media picks the file and thumbnail, e.g. media "16" gives a link ending in
        // "/media/16.mp3".
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"type\":\"song\",\"title\":\"" + title + "\",\"isopen\":\"" + isopen
                + "\",\"streamLink\":\"https://streaming.example/media/" + media + ".mp3\",\"thumbnail\":\"https://streaming.example/thumbs/song-" + media + ".png\"}", Content.class);
    }

    private static int saved() {
        // Rows of type "song" in the app's database, the number the ten-song cap is checked
        // against.
        return DBHelper.getInstance(null).getMediaCount("song");
    }

    private static void swipeAway(ListView list, View row) {
        // The swipe runs along the row's vertical middle from x = 10 to 5 px short of the list's
        // right edge, with events 20 ms apart so the list reads a drag, not a tap.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, list.getWidth() - 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
        // the next touch on the list carries the swipe out
        list.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 10, list.getHeight() - 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t + 500, t + 520, MotionEvent.ACTION_UP, 10, list.getHeight() - 2, 0));
    }

    @Test
    public void savedSongsPlayOfflineWithinTheLimit() {
        AppHost host = new AppHost(true);
        HomeActivity home = PushJobsTest.startAs(host, "omar@example.com", "omar1234");
        // Song 11 is open ("1") and song 16 closed ("0"); both get saved.
        NetworkUtils.getInstance().streamSong(song("11", "Evening Rain", "1", "11"));
        NetworkUtils.getInstance().streamSong(song("16", "Quiet Streets", "0", "16"));
        host.waitFor("two songs saved", () -> saved() == 2);

        // the offline streams list (opened from its notification)
        PushJobsTest.deliver("3", "Your offline streams", "offline-Strea,", "840", null, "");
        HomeActivity streams = PushJobsTest.tap(host, "Your offline streams", OfflineFragment.class);
        host.waitFor("offline streams listed", () -> TestViews.hasText(streams, "Quiet Streets"));
        // Only the closed song appears in the offline streams list; the open one does not.
        assertFalse(TestViews.hasText(streams, "Evening Rain"));

        // closed songs: at most 10 saved or on their way
        for (int i = 1; i <= 8; i++) {
            // Eight more closed songs, ids 9001 to 9008, all on media 16; with the first two that
            // makes ten.
            NetworkUtils.getInstance().streamSong(song("900" + i, "Closed " + i, "0", "16"));
        }
        Content tooMany = song("9009", "One too many", "0", "16");
        NetworkUtils.getInstance().streamSong(tooMany);
        // The eleventh is turned down at once, before the others finish downloading: no row for it
        // and the limit message in the latest dialog.
        assertEquals(0, DBHelper.getInstance(null).isMediaExists(tooMany, false));
        assertEquals("Maximum of 10 songs are allowed. More storage will be provided in the future.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        host.waitFor("ten songs saved", () -> saved() == 10);

        // the server no longer has the closed songs: the list shows them as they were saved
        PushJobsTest.deliver("3", "Your offline streams again", "offline-Strea,", "841", null, "");
        HomeActivity again = PushJobsTest.tap(host, "Your offline streams again", OfflineFragment.class);
        host.waitFor("offline streams listed", () -> TestViews.hasText(again, "Quiet Streets"));
        // The last added song sits low in the list, so it must be scrolled into view first.
        host.scrollTo(again.findViewById(R.id.offlineLv), "Closed 8");
        assertTrue(TestViews.hasText(again, "Closed 8"));

        // no network: the app opens in offline mode with the downloads
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network info is kept to be put back at the end; null makes the app see no connection
        // at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        OfflineActivity offline = host.follow(OfflineActivity.class);
        assertTrue(offline.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DownloadFragment);
        host.waitFor("downloads listed", () -> TestViews.hasText(offline, "Evening Rain"));
        // The downloads list is the opposite of the offline streams list: the open song shows, the
        // closed one does not.
        assertFalse(TestViews.hasText(offline, "Quiet Streets"));
        ListView list = offline.findViewById(R.id.offlineLv);
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        host.waitFor("playing", () -> PlayerUtils.getInstance().getNowPlaying() != null && "11".equals(PlayerUtils.getInstance().getNowPlaying().getId()));

        ((com.roughike.bottombar.BottomBar) offline.findViewById(R.id.bottomBar)).getTabAtPosition(3).performClick();
        // The tab at position 3 needs the network, so it only raises an alert with this title.
        assertEquals("No Internet Connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        swipeAway(list, list.getChildAt(0));
        // The swipe deletes from the store at once, 10 down to 9, while the row leaves the screen
        // later.
        assertEquals(9, saved());
        host.waitFor("row gone", () -> !TestViews.hasText(offline, "Evening Rain"));

        offline.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor("cleared", () -> TestViews.hasText(offline, "You have not downloaded anything yet."));
        assertEquals(0, saved());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, refresh leaves offline mode for HomeActivity.
        offline.findViewById(R.id.refresh).performClick();
        host.follow(HomeActivity.class);
    }
}
