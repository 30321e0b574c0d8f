/*
 * Drives a signed-in member through content actions in the running app (liking, comments, likers,
 * reposting, sharing, dedicating and own playlists), then checks both the screens and the stub
 * backend's tables. Each test signs in through the shared host, moves between screens with its
 * menu and waits on conditions. Item menus are found by row title, and entries are picked by grid
 * position. The has and row helpers read backend records directly, so each action is checked on
 * the server side as well as on screen.
 */
package com.garrorio.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.fragments.ContentViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.Predicate;

import stubserver.Backend;
import stubserver.Paid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Content jobs of a signed-in member: like, comments and likers, repost and share, dedicate, own playlists. */
@RunWith(GarrorioTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class ContentActionsTest {
    /**
     * One host per test instance, and a fresh instance per test method, so state on the host side
     * is not carried between tests.
     */
    private final AppHost host = new AppHost(true);
    private HomeActivity home;

    /**
     * True when at least one record of the named backend table passes the predicate; an empty
     * table gives false.
     */
    private static boolean has(String table, Predicate<Map<String, Object>> match) {
        return Backend.get().records(table).stream().anyMatch(match);
    }

    /**
     * Matches records of the signed-in member, stored under user "1", for one content type and id;
     * type and id compare as strings, so "13" matches but 13 would not.
     */
    private static Predicate<Map<String, Object>> row(String type, String id) {
        return r -> "1".equals(r.get("user")) && type.equals(r.get("type")) && id.equals(r.get("id"));
    }

    /**
     * Only the latest toast counts, so a wait passes at once if the newest toast already has this
     * text from an earlier step.
     */
    private void waitToast(String text) {
        host.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private View item(String title) {
        // Searches the whole window, not one list, so it finds rows on any screen or fragment
        // currently shown.
        return TestViews.row(home.getWindow().getDecorView(), title);
    }

    private String text(View row, int id) {
        // Fails with a class cast if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the long-press menu of a listed item (its options button). */
    private Dialog menu(String title) {
        item(title).findViewById(R.id.rl_options).performClick();
        // Gives the options click time to show its dialog before the latest one is taken.
        host.run(100);
        return ShadowDialog.getLatestDialog();
    }

    private void choose(Dialog menu, int position) {
        ((GridView) menu.findViewById(R.id.lv)).performItemClick(null, position, position);
    }

    private void music(String title) {
        // Opens the screen through the host's more menu and waits until the given title has
        // loaded.
        host.more(home, "Music");
        host.waitFor("songs", () -> TestViews.hasText(home, title));
    }

    @Test
    public void likeAndUnlikeASongAndLikeAVideoFromTheMenu() {
        home = host.signIn("ali@example.com", "ali12345");
        music("Paper Boats");
        // Counts are read first so the checks stay relative to the seeded data: with 4 likes, the
        // like must show 5 and the unlike 4 again.
        int likes = Integer.parseInt(text(item("Paper Boats"), R.id.txt_like_count));
        // In a song's menu, position 3 likes the song; picked again, it unlikes it.
        choose(menu("Paper Boats"), 3);
        host.waitFor("like shown", () -> text(item("Paper Boats"), R.id.txt_like_count).equals(String.valueOf(likes + 1)));
        assertTrue(has("likes", row("song", "13")));
        // The like row is asserted straight after the count changes, but the credit entry is
        // awaited because it can land later.
        host.waitFor("credits", () -> has("credits_log", r -> "like_song".equals(r.get("type")) && "13".equals(r.get("type_id"))));
        Dialog menu = menu("Paper Boats");
        // Once liked, the same menu entry reads "Liked".
        assertNotNull(TestViews.find(menu.getWindow().getDecorView(), "Liked"));
        choose(menu, 3);
        host.waitFor("unlike shown", () -> text(item("Paper Boats"), R.id.txt_like_count).equals(String.valueOf(likes)));
        assertFalse(has("likes", row("song", "13")));

        host.more(home, "Videos");
        host.waitFor("videos", () -> TestViews.hasText(home, "Studio Diary"));
        // In a video's menu, the like entry sits at position 1, not 3.
        choose(menu("Studio Diary"), 1);
        host.waitFor("video like", () -> has("likes", row("video", "32")) && has("credits_log", r -> "like_video".equals(r.get("type"))));
    }

    private void openAlbum() {
        host.more(home, "Purchased Content");
        home.findViewById(R.id.tab_purchased_album).performClick();
        host.waitFor("albums", () -> TestViews.hasText(home, "Open Skies"));
        item("Open Skies").performClick();
        host.waitFor("album songs", () -> TestViews.hasText(home, "River Song"));
    }

    private void openPlaylist() {
        host.more(home, "My Playlists");
        host.waitFor("playlists", () -> TestViews.hasText(home, "Ali's Favourites"));
        item("Ali's Favourites").findViewById(R.id.next).performClick();
        host.waitFor("playlist songs", () -> TestViews.hasText(home, "Evening Rain"));
    }

    @Test
    public void likeAnAlbumAndAPlaylist() {
        // Records the album purchase for user "1" before sign-in, so it is listed under purchased
        // albums.
        Paid.purchase("1", "album", "22");
        home = host.signIn("ali@example.com", "ali12345");
        openAlbum();
        assertTrue(TestViews.hasText(home, "0 Likes"));
        home.findViewById(R.id.like).performClick();
        host.waitFor("album like", () -> has("likes", row("album", "22")));
        // Lets the reload triggered by the like finish before the song count is checked; a
        // duplicated reload would list each song twice, giving 4 instead of 2.
        host.run(1000);
        assertEquals("each album song listed once", 2, ((ListView) home.findViewById(R.id.lv)).getCount());
        // The screen reloads the album alongside the like; opened again, it shows the new count.
        openAlbum();
        assertTrue(TestViews.hasText(home, "1 Likes"));

        openPlaylist();
        // This playlist starts with one like, so the count must rise from 1 to 2.
        assertTrue(TestViews.hasText(home, "1 Likes"));
        home.findViewById(R.id.like).performClick();
        host.waitFor("playlist like", () -> has("likes", row("playlist", "74")));
        openPlaylist();
        assertTrue(TestViews.hasText(home, "2 Likes"));
    }

    @Test
    public void commentsPostLikeDeleteAndLikers() {
        home = host.signIn("ali@example.com", "ali12345");
        music("Evening Rain");
        // Position 7 of a song's menu opens its comments screen.
        choose(menu("Evening Rain"), 7);
        host.waitFor("comments", () -> TestViews.hasText(home, "Love this track!"));
        home.findViewById(R.id.btn_post).performClick();
        // An empty comment is refused locally, so the toast is there at once without waiting.
        assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.et_comment)).setText("Great chorus");
        home.findViewById(R.id.btn_post).performClick();
        host.waitFor("comment shown", () -> TestViews.hasText(home, "Great chorus"));
        // Looks up the server id of the new comment so the later like and delete can be checked by
        // id; get throws if no such comment was stored.
        String id = (String) Backend.get().records("comments").stream().filter(c -> "Great chorus".equals(c.get("comment"))).findFirst().get().get("id");

        item("Great chorus").findViewById(R.id.btn_like).performClick();
        host.waitFor("comment like", () -> "1".equals(text(item("Great chorus"), R.id.btn_likes_count)));
        assertTrue(has("likes", row("comment", id)));
        host.waitFor("credits", () -> has("credits_log", r -> "like_comment".equals(r.get("type")) && id.equals(r.get("type_id"))));

        ListView comments = home.findViewById(R.id.lv_comments);
        View mine = item("Great chorus");
        // Calls the list's long-click listener directly, with the row's real position, rather than
        // simulating a long touch.
        comments.getOnItemLongClickListener().onItemLongClick(comments, mine, comments.getPositionForView(mine), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("Comment deleted");
        assertFalse(TestViews.hasText(home, "Great chorus"));
        assertFalse(has("comments", c -> id.equals(c.get("id"))));

        // The like icon inside the content header opens the list of members who liked it.
        home.findViewById(R.id.lv_content).findViewById(R.id.iv_like).performClick();
        host.waitFor("likers", () -> TestViews.hasText(home, "People who liked") && TestViews.hasText(home, "Sara Khan") && TestViews.hasText(home, "Ali Raza"));
    }

    @Test
    public void aCommentPostedBackOnAnEarlierContentScreenGoesToItsContent() {
        home = host.signIn("ali@example.com", "ali12345");
        music("Evening Rain");
        choose(menu("Evening Rain"), 7);
        host.waitFor("comments", () -> TestViews.hasText(home, "Love this track!"));
        music("Paper Boats");
        choose(menu("Paper Boats"), 7);
        host.waitFor("second content screen", () -> TestViews.hasText(home, "Paper Boats Comments"));
        // back past the second screen and the lists opened on the way, to the first song's screen
        for (int i = 0; i < 5; i++) {
            home.onBackPressed();
            host.run(300);
            if (home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ContentViewFragment) {
                break;
            }
        }
        ((EditText) home.findViewById(R.id.et_comment)).setText("hello");
        home.findViewById(R.id.btn_post).performClick();
        host.waitFor("comment posted", () -> has("comments", c -> "hello".equals(c.get("comment"))));
        // The comment must be stored against the first song (type song, id 11), not the one opened
        // last.
        assertTrue(has("comments", c -> "hello".equals(c.get("comment")) && "song".equals(c.get("type")) && "11".equals(c.get("type_id"))));
    }

    @Test
    public void repostAndShare() {
        home = host.signIn("ali@example.com", "ali12345");
        music("Golden Hour");
        Dialog menu = menu("Golden Hour");
        // Before reposting, the entry reads "Repost"; position 5 toggles the repost and position 6
        // shares.
        assertNotNull(TestViews.find(menu.getWindow().getDecorView(), "Repost"));
        choose(menu, 5);
        host.waitFor("repost", () -> has("reposts", row("song", "15")));
        menu = menuShowing("Golden Hour", "Reposted");

        // Drains every activity start recorded so far, so the next one taken is the share's
        // chooser.
        while (host.nextStarted() != null) {
            // earlier starts are not the share's
        }
        choose(menu, 6);
        Intent chooser = host.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent; only the start and end of its text are fixed, and
        // the middle part is not checked.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Golden Hour by Amna Sheikh - ") && shared.endsWith(" - https://streaming.example/song/15"));
        host.waitFor("share credits", () -> has("credits_log", r -> "share_song".equals(r.get("type")) && "15".equals(r.get("type_id"))));

        // Choosing the repost entry a second time removes the repost.
        choose(menuShowing("Golden Hour", "Reposted"), 5);
        host.waitFor("repost removed", () -> !has("reposts", row("song", "15")));
        menuShowing("Golden Hour", "Repost").dismiss();
    }

    /** Opens the content's menu until it shows this label (the app updates the row when the server answers). */
    private Dialog menuShowing(String title, String label) {
        // A one-element array, because the lambda cannot assign a local variable.
        Dialog[] shown = new Dialog[1];
        host.waitFor(label + " label", () -> {
            // Each poll opens a fresh menu so the label reflects the row after the server's
            // answer.
            shown[0] = menu(title);
            boolean found = TestViews.find(shown[0].getWindow().getDecorView(), label) != null;
            if (!found) {
                // Dismissed when the label is absent, so unsuccessful attempts do not stack
                // dialogs under the next one.
                shown[0].dismiss();
            }
            return found;
        });
        return shown[0];
    }

    @Test
    public void dedicateASongToAMember() {
        home = host.signIn("ali@example.com", "ali12345");
        music("River Song");
        // Position 4 opens the member list for dedicating the song.
        choose(menu("River Song"), 4);
        host.waitFor("members", () -> TestViews.hasText(home, "Omar Farooq"));
        Button dedicate = item("Omar Farooq").findViewById(R.id.iv_follow);
        assertEquals("Dedicate", dedicate.getText().toString());
        dedicate.performClick();
        waitToast("'River Song' is dedicated to Omar Farooq");
        // The dedication is stored from user 1 to member 3 for content 14.
        assertTrue(has("dedications", d -> "1".equals(d.get("from")) && "3".equals(d.get("to")) && "14".equals(d.get("content_id"))));
        host.waitFor("back to the list", () -> TestViews.hasText(home, "River Song") && !TestViews.hasText(home, "Omar Farooq"));
    }

    @Test
    public void myPlaylistsCreateAddRemoveDelete() {
        home = host.signIn("ali@example.com", "ali12345");
        host.more(home, "My Playlists");
        host.waitFor("playlists", () -> TestViews.hasText(home, "Liked Songs"));
        // Three attempts check the name rules in order: empty, digits only, then a valid name.
        home.findViewById(R.id.createNew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        create.findViewById(R.id.create_playlist).performClick();
        assertEquals("Enter Playlist name to create Playlist. Try Again.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_create_list)).setText("2024");
        create.findViewById(R.id.create_playlist).performClick();
        assertEquals("Playlist name should contain at least one alphabet.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_create_list)).setText("Gym Mix");
        create.findViewById(R.id.create_playlist).performClick();
        waitToast("Playlist Created!!");
        host.waitFor("new playlist shown", () -> TestViews.hasText(home, "Gym Mix"));
        assertTrue(has("playlists", p -> "Gym Mix".equals(p.get("title")) && "1".equals(p.get("owner"))));

        music("Paper Boats");
        // The same song is added twice; the second time it must be refused, so the stored items
        // stay [13] without a duplicate.
        for (String toast : new String[]{"The song 'Paper Boats' has been added to the 'Gym Mix' playlist.", "Already in the 'Gym Mix' Playlist."}) {
            choose(menu("Paper Boats"), 2);
            Dialog pick = ShadowDialog.getLatestDialog();
            // Waits until the picker dialog has loaded the member's playlists before taking the
            // row.
            host.waitFor("my playlists", () -> TestViews.row(pick.getWindow().getDecorView(), "Gym Mix") != null);
            ListView lists = pick.findViewById(R.id.lv);
            View gym = TestViews.row(lists, "Gym Mix");
            lists.performItemClick(gym, lists.getPositionForView(gym), 0);
            waitToast(toast);
        }
        assertTrue(has("playlists", p -> "Gym Mix".equals(p.get("title")) && p.get("items").toString().equals("[13]")));

        host.more(home, "My Playlists");
        host.waitFor("playlists", () -> TestViews.hasText(home, "Gym Mix"));
        item("Gym Mix").findViewById(R.id.next).performClick();
        host.waitFor("playlist songs", () -> TestViews.hasText(home, "Paper Boats"));
        ListView songs = home.findViewById(R.id.lv);
        View song = item("Paper Boats");
        // The swipe runs along the row's vertical middle, from x 60 to 60 plus half the list width
        // (for a list 1000 wide, to 560), followed by a press below the list's height; this
        // sequence is expected to remove the song.
        float y = song.getTop() + song.getHeight() / 2f;
        touch(songs, MotionEvent.ACTION_DOWN, 60, y);
        touch(songs, MotionEvent.ACTION_MOVE, 160, y);
        touch(songs, MotionEvent.ACTION_MOVE, 60 + songs.getWidth() / 2f, y);
        touch(songs, MotionEvent.ACTION_UP, 60 + songs.getWidth() / 2f, y);
        touch(songs, MotionEvent.ACTION_DOWN, 60, songs.getHeight() + 40);
        waitToast("Content deleted from the Playlist");
        assertTrue(TestViews.hasText(home, "There are no songs in the playlist"));
        assertTrue(has("playlists", p -> "Gym Mix".equals(p.get("title")) && p.get("items").toString().equals("[]")));

        host.more(home, "My Playlists");
        host.waitFor("playlists", () -> TestViews.hasText(home, "Gym Mix"));
        ListView lists = home.findViewById(R.id.lv);
        View gym = item("Gym Mix");
        // A long click on a playlist row asks for confirmation before deleting it.
        lists.getOnItemLongClickListener().onItemLongClick(lists, gym, lists.getPositionForView(gym), 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("Playlist Deleted");
        assertFalse(TestViews.hasText(home, "Gym Mix"));
        assertFalse(has("playlists", p -> "Gym Mix".equals(p.get("title"))));
    }

    private static void touch(View view, int action, float x, float y) {
        // Built with down time 0, the current uptime and no meta state; recycled once dispatched,
        // since obtained events come from a pool.
        MotionEvent event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
