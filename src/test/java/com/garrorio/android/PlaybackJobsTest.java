/*
 * Tests playback through MusicService as a user drives it: a tap on a row, the player fragment's
 * controls and queue, the notification's buttons, a radio station, and headset and media-key
 * broadcasts. Checks read service state through host.service and the server's records through
 * Backend, using count for rows that match a user, a type and an id. The helpers start a guest
 * from SplashActivity or sign in through LoginActivity, and player reads views from the fragment
 * PlayerUtils holds, so it only works once playback has shown the player. Time is pushed on with
 * the main looper's idleFor, so songs end and credits fall due without real waiting.
 */
package com.garrorio.android;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.models.Content;
import com.garrorio.android.music.MusicIntentReceiver;
import com.garrorio.android.music.MusicService;
import com.garrorio.android.utils.PlayerUtils;
import com.roughike.bottombar.BottomBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback jobs: a song from a list, the player's controls, radio, media buttons. */
@RunWith(GarrorioTestRunner.class)
public class PlaybackJobsTest {

    private static HomeActivity signIn(AppHost host) {
        // A fully set-up LoginActivity gets the credentials typed in and its sign-in button
        // clicked, and the test follows to HomeActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("ali@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ali12345");
        login.findViewById(R.id.btn_signin).performClick();
        return host.follow(HomeActivity.class);
    }

    private static long count(String table, String user, String type, String id) {
        // A row matches on either id or type_id, since tables name the content field differently,
        // e.g. plays and credits_log rows for song 13.
        return Backend.get().records(table).stream().filter(r -> user.equals(r.get("user")) && type.equals(r.get("type"))
                && (id.equals(r.get("id")) || id.equals(r.get("type_id")))).count();
    }

    private static HomeActivity startAsGuest(AppHost host) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        host.answerPermissions(splash, true);
        return host.follow(HomeActivity.class);
    }

    /** Plays the song as a user does: a tap on its row in Discover. */
    private static HomeActivity playFromDiscover(AppHost host, HomeActivity home, String title) {
        // The title must be on screen before the tap, or the tap finds nothing to hit.
        host.waitFor("Discover", () -> TestViews.hasText(home, title));
        TestViews.tap(home.getWindow().getDecorView(), title);
        host.waitFor("playback of " + title, () -> host.service.isPlaying() && title.equals(host.service.nowPlaying().getTitle()));
        return home;
    }

    private static View player(int id) {
        // Needs a player fragment with a view, so call it only after playback has started.
        return PlayerUtils.getInstance().getPlayerFragment().getView().findViewById(id);
    }

    /** Taps the view with this id in the row holding the given view. */
    private static void tapId(View inRow, int id) {
        View v = inRow;
        // Climbs from the given view to the first ancestor whose subtree holds the id, which for a
        // title view is its own row.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(id).performClick();
    }

    private static String playerTitle() {
        return ((TextView) player(R.id.tv_title)).getText().toString();
    }

    @Test
    public void songFromListPlaysCountsAndEarnsCredit() {
        AppHost host = new AppHost(true);
        HomeActivity home = signIn(host);
        host.waitFor("Discover", () -> TestViews.hasText(home, "Paper Boats"));
        // Counts are taken before the tap because the server runs once for all test classes, so
        // the checks are relative to what earlier tests left.
        long plays = count("plays", "1", "song", "13"), credits = count("credits_log", "1", "stream_song", "13");
        TestViews.tap(home.getWindow().getDecorView(), "Paper Boats");
        host.waitFor("playback", () -> host.service.isPlaying());
        Content now = host.service.nowPlaying();
        assertEquals("Paper Boats", now.getTitle());
        // The queue holds more than the tapped song, so the skip tests have somewhere to go.
        assertTrue(host.service.getQueueLength() > 1);
        // Frames let the panel settle; afterwards it is expanded and the minimized bar hidden.
        host.frames(home, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, GarrorioBaseActivity.getPlayerSlidingLayout().getPanelState());
        assertEquals(View.GONE, player(R.id.rl_minimize).getVisibility());
        assertEquals("Paper Boats", playerTitle());
        // The play is recorded on the server as one more plays row for song 13.
        host.waitFor("incrementContent", () -> count("plays", "1", "song", "13") == plays + 1);

        // 180000 ms is three minutes of main-looper time: the stream credit for song 13 falls due
        // and the service has moved on to another song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180000));
        host.waitFor("stream credit", () -> count("credits_log", "1", "stream_song", "13") == credits + 1);
        assertTrue(host.service.nowPlaying() != now);

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the minimized player's tap on a song raises the connection alert
        // instead of playing.
        shadowOf(cm).setActiveNetworkInfo(null);
        player(R.id.iv_minimize).performClick();
        host.frames(home, 1000);
        TestViews.tap(home.getWindow().getDecorView(), "Paper Boats");
        host.run(500);
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Internet Connection"));
    }

    @Test
    public void playerControlsDriveTheService() {
        AppHost host = new AppHost(true);
        HomeActivity home = playFromDiscover(host, startAsGuest(host), "Paper Boats");
        MusicService service = host.service;
        int index = service.getQueuePosition();

        player(R.id.control_play).performClick();
        // Pause takes effect at once, so it is checked without waiting; resuming is waited for.
        assertFalse(service.isPlaying());
        player(R.id.control_play).performClick();
        host.waitFor("resume", service::isPlaying);

        player(R.id.control_skip_next).performClick();
        host.waitFor("next song", () -> service.isPlaying() && service.getQueuePosition() == index + 1);
        // The player's title follows the queue entry at the new position.
        assertEquals(service.getQueueSong(index + 1).getTitle(), playerTitle());
        player(R.id.control_skip_back).performClick();
        host.waitFor("previous song", () -> service.isPlaying() && service.getQueuePosition() == index);

        player(R.id.control_shuffle).performClick();
        assertTrue(service.isShuffle());
        player(R.id.control_shuffle).performClick();
        assertFalse(service.isShuffle());

        SeekBar seekBar = (SeekBar) player(R.id.seekBar);
        // The seek bar is driven through its listener as a drag would: start tracking, set the
        // progress to 120000, stop tracking; the service position then reaches at least 120000.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(120000);
        drag.onStopTrackingTouch(seekBar);
        host.waitFor("seek", () -> service.isPlaying() && service.getCurrentPosition() >= 120000);

        // repeat one: the finished song starts again
        player(R.id.control_repeat).performClick();
        // One click sets repeat state 1; a minute of looper time lets the song end and restart, so
        // the position stays at index and the current position drops back under 60000.
        assertEquals(1, service.getRepeatState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        host.waitFor("repeat", () -> service.isPlaying() && service.getQueuePosition() == index && service.getCurrentPosition() < 60000);

        // the queue, and a song added to it from the long-press menu
        player(R.id.sp_player_queue_option).performClick();
        // The queue header shows the queue length in parentheses, so it must match the service.
        host.waitFor("queue", () -> TestViews.hasText(home, "Player Queue (" + service.getQueueLength() + ")"));
        int length = service.getQueueLength();
        tapId(TestViews.find(home.getWindow().getDecorView(), "Golden Hour"), R.id.rl_options);
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView grid = menu.findViewById(R.id.lv);
        host.run(100);
        View add = TestViews.find(grid, "Add to Queue");
        // Climbs from the text to the grid's direct child, the item view that getPositionForView
        // can place.
        while (add.getParent() != grid) {
            add = (View) add.getParent();
        }
        grid.performItemClick(add, grid.getPositionForView(add), 0);
        assertEquals("Song added to the Queue list successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(length + 1, service.getQueueLength());
        // The added song goes to the end, at index length.
        assertEquals("Golden Hour", service.getQueueSong(length).getTitle());
        host.waitFor("queue refresh", () -> TestViews.hasText(home, "Player Queue (" + (length + 1) + ")"));
    }

    @Test
    public void shuffleOnAOneSongQueueReplaysTheSong() {
        AppHost host = new AppHost(true);
        HomeActivity home = startAsGuest(host);
        MusicService service = host.service;
        // Add to Queue from a song's menu, with nothing queued yet, queues and plays that one song
        host.more(home, "Music");
        // Waits for more than one row, so the song list has really loaded.
        host.waitFor("songs", () -> ((ListView) home.findViewById(R.id.lv)).getCount() > 1);
        host.scrollTo(home.findViewById(R.id.lv), "Paper Boats");
        tapId(TestViews.find(home.getWindow().getDecorView(), "Paper Boats"), R.id.rl_options);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.lv)).performItemClick(null, 1, 1);
        host.waitFor("playback", () -> service.isPlaying() && "Paper Boats".equals(service.nowPlaying().getTitle()));
        assertEquals(1, service.getQueueLength());

        player(R.id.control_shuffle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(180000));
        // With shuffle on and one song queued, the end of the song starts the same song again from
        // near the start.
        host.waitFor("replay", () -> service.isPlaying() && service.getCurrentPosition() < 60000);
        assertEquals("Paper Boats", service.nowPlaying().getTitle());
    }

    @Test
    public void serviceActionsFromTheNotification() {
        AppHost host = new AppHost(true);
        HomeActivity home = playFromDiscover(host, startAsGuest(host), "Paper Boats");
        MusicService service = host.service;
        int index = service.getQueuePosition();
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's remote view is inflated into a FrameLayout so its buttons can be
        // clicked like real views.
        View bar = notification.contentView.apply(host.app, new FrameLayout(host.app));
        assertEquals("Paper Boats", ((TextView) bar.findViewById(R.id.notification_title)).getText().toString());

        bar.findViewById(R.id.play_pause_button).performClick();
        // Each button's effect reaches the service only through deliverServiceStarts, so the state
        // is checked after it.
        host.deliverServiceStarts();
        assertFalse(service.isPlaying());
        bar.findViewById(R.id.skip_button).performClick();
        host.deliverServiceStarts();
        host.waitFor("skip", () -> service.isPlaying() && service.getQueuePosition() == index + 1);
        bar.findViewById(R.id.back_button).performClick();
        host.deliverServiceStarts();
        host.waitFor("rewind", () -> service.isPlaying() && service.getQueuePosition() == index);
        bar.findViewById(R.id.cancel_button).performClick();
        host.deliverServiceStarts();
        assertFalse(service.isPlaying());
        // Cancel stops playback and takes the notification away.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void radioStationPlaysThroughTheService() {
        AppHost host = new AppHost(true);
        HomeActivity home = startAsGuest(host);
        // Server plays recorded so far, to compare with after the radio plays.
        long plays = Backend.get().records("plays").size();
        ((BottomBar) home.findViewById(R.id.bottomBar)).getTabAtPosition(4).performClick();
        // Position 4 of the bottom bar is the More tab.
        host.waitFor("More", () -> home.findViewById(R.id.lv_moreOptions) != null);
        host.scrollTo(home.findViewById(R.id.lv_moreOptions), "Radio Stations");
        TestViews.tap(home.getWindow().getDecorView(), "Radio Stations");
        host.waitFor("stations", () -> TestViews.hasText(home, "Classic Waves"));
        TestViews.tap(home.getWindow().getDecorView(), "Classic Waves");
        host.waitFor("radio", () -> host.service.isPlaying());
        Content station = host.service.nowPlaying();
        assertEquals("Classic Waves", station.getTitle());
        assertEquals("radio", station.getType());
        assertEquals("Classic Waves", playerTitle());
        // A radio station hides the song time and seek row.
        assertEquals(View.GONE, player(R.id.songTimeAndSeek).getVisibility());
        host.run(500);
        // Even after 500 ms no play is recorded for the station.
        assertEquals(plays, Backend.get().records("plays").size());
    }

    @Test
    public void headsetUnplugPausesAndMediaButtonsControl() {
        AppHost host = new AppHost(true);
        playFromDiscover(host, startAsGuest(host), "Paper Boats");
        MusicService service = host.service;
        int index = service.getQueuePosition();
        // The noisy-audio broadcast is what the system sends when headphones come out; the toast
        // appears first, and the pause only after deliverServiceStarts.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        host.run(100);
        assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
        host.deliverServiceStarts();
        assertFalse(service.isPlaying());

        // Play-pause resumes, next and previous move by one queue place, pause and stop halt
        // playback at once, and play resumes.
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        host.waitFor("toggle", service::isPlaying);
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_NEXT);
        host.waitFor("next", () -> service.isPlaying() && service.getQueuePosition() == index + 1);
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        host.waitFor("previous", () -> service.isPlaying() && service.getQueuePosition() == index);
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_PLAY);
        host.waitFor("play", service::isPlaying);
        mediaButton(host, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(service.isPlaying());
    }

    /** A press of a media key (down and up), as the system hands it to the app's media button receiver. */
    private static void mediaButton(AppHost host, int keyCode) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // setClass aims each broadcast straight at MusicIntentReceiver; the down and up events
            // go as two separate broadcasts.
            host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(host.app, MusicIntentReceiver.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        // The short run lets the receiver act before the service starts it asked for are
        // delivered.
        host.run(100);
        host.deliverServiceStarts();
    }
}
