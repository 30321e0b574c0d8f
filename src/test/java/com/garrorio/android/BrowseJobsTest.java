/*
 * Robolectric tests that drive the app from its Home screen the way a user would: they tap views,
 * type into search boxes and wait for texts or fragments to appear. Every test first calls
 * start(), which sets the shared host and home fields that all helpers read. signIn() replaces
 * home, because signing in brings up a new HomeActivity. Most helpers end with host.run(300) so
 * queued work can run before the next step. Assertions check what is visible on screen, what is
 * kept in AppSharedPreferences, and Backend records read through count().
 */
package com.garrorio.android;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.*;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.PlayerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Browsing jobs from the Home screen: Discover, search, More lists, movies and TV, artist pages, members, albums and playlists. */
@RunWith(GarrorioTestRunner.class)
public class BrowseJobsTest {
    /**
     * Both fields stay null until start() runs, so every helper below depends on start() having
     * been called first in the test.
     */
    private AppHost host;
    private HomeActivity home;

    /** Starts the app as a new guest would (no user saved by an earlier test). */
    private void start() {
        // Saving a null user before the splash screen is built makes every test begin as a guest,
        // whatever an earlier test signed in.
        AppSharedPreferences.getInstance().saveUser(null);
        host = new AppHost(true);
        // The permissions asked for by the splash screen are answered with true, so startup can
        // continue to HomeActivity.
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        home = host.follow(HomeActivity.class);
        // Quiet Streets appearing is the sign that Discover has loaded; later steps use the same
        // text to confirm a return to Discover.
        see("Quiet Streets");
    }

    /** After a guest-only action opened the login screen: signs in as the member and waits for Discover. */
    private void signIn() {
        // The caller must already have tapped something that needs a member, so the login screen
        // is the next activity to follow.
        LoginActivity login = host.follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText("ali@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("ali12345");
        login.findViewById(R.id.btn_signin).performClick();
        // Login leads to a new HomeActivity, and the field must point at it, or later lookups
        // would search the old window.
        home = host.follow(HomeActivity.class);
        see("Quiet Streets");
        assertEquals("member", AppController.getInstance().getUser().getRole());
    }

    /**
     * The fragment currently in R.id.container, or null when none has been added yet.
     */
    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until every text shows on the screen. */
    private void see(String... texts) {
        for (String t : texts) {
            // Each text is awaited in turn; hasText matches only visible TextViews whose trimmed
            // text equals t exactly, so a partial match such as "Quiet" does not count.
            host.waitFor("'" + t + "' on screen", () -> TestViews.hasText(home, t));
        }
    }

    private void opens(Class<? extends Fragment> screen, String... texts) {
        // The fragment's type is checked before any texts; with no texts given, only the type is
        // awaited.
        host.waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()));
        see(texts);
    }

    private void tab(int position) {
        // Tabs are reached through a static bottomBar on HomeActivity; position 0 is Discover and
        // position 1 is search, as used below.
        HomeActivity.bottomBar.getTabAtPosition(position).performClick();
        host.run(300);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        host.run(300);
    }

    /** Taps the shown text: the view itself, the nearest ancestor that takes clicks, or its list row. */
    private void tap(String text) {
        see(text);
        // The walk starts at the matching TextView and climbs toward the root, and it stops at the
        // first view that can handle the tap.
        for (View v = TestViews.find(home.getWindow().getDecorView(), text); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            // A list row usually has no click listener of its own, so the row whose parent is the
            // AdapterView gets an item click with its own position and id, as a real tap would.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int at = list.getPositionForView(v);
                list.performItemClick(v, at, list.getItemIdAtPosition(at));
                break;
            }
        }
        host.run(300);
    }

    private void more(String row) {
        host.more(home, row);
    }

    private void search(String text) {
        // The search tab is selected each time, so the search box exists even when the previous
        // step left another screen showing.
        tab(1);
        EditText box = home.findViewById(R.id.search_box);
        box.setText(text);
        // Sending IME_ACTION_SEARCH to the box has the same effect as pressing the keyboard's
        // search key, which is what starts the query.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(300);
    }

    private void menu(int item) {
        click(R.id.iv_menu);
        // The latest dialog is the menu that the iv_menu click has just opened.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        host.run(300);
    }

    private static long count(String table, String field, String value) {
        // Counts the Backend rows in the table whose field equals value; a row with no such field
        // gives null, and it does not match.
        return Backend.get().records(table).stream().filter(r -> value.equals(r.get(field))).count();
    }

    @Test
    public void discoverShowsEverySectionAndEachViewAllList() {
        start();
        // slider, events, new arrivals, top hits, videos, artists, active members, movies, TV shows, blogs
        see("Buy ticket", "Spring Music Fest", "Paper Boats", "Studio Diary", "Amna Sheikh", "Omar Farooq", "Desert Road", "Harbour Days",
                "Filming Harbour Days");
        // each section keeps its answer; coming back to Discover shows the kept answer without asking the server
        String saved = AppSharedPreferences.getInstance().getString("homeMUSIC_NEW_ARRIVALS");
        // homeMUSIC_NEW_ARRIVALS holds the New Arrivals answer kept by Discover.
        assertTrue(saved.contains("Quiet Streets"));
        // Changing the kept copy and then leaving and coming back shows which source Discover
        // reads: the "(kept)" title can only appear if the saved copy is used rather than a fresh
        // server answer.
        AppSharedPreferences.getInstance().setString("homeMUSIC_NEW_ARRIVALS", saved.replace("Quiet Streets", "Quiet Streets (kept)"));
        click(R.id.tab_trending);
        opens(MainListingFragment.class);
        click(R.id.tab_discover);
        see("Quiet Streets (kept)");

        // The big playlist tile on Discover opens the radio playlist screen.
        click(R.id.playlist_big);
        opens(RadioPlaylistsFragment.class, "Chill Mix", "River Song");
        // Each row gives a view-all button id, the fragment it should open, and one text that
        // screen must show.
        Object[][] viewAll = {{R.id.home_btnViewAllArtists, MembersFragment.class, "Zain Malik"},
                {R.id.home_btnViewAllNewArrival, MusicListViewFragment.class, "Quiet Streets"},
                {R.id.home_btnViewAllBlogs, BlogsFragment.class, "Blogs"},
                {R.id.home_btnViewAllplaylist, AllPlaylistsFragment.class, "Road Trip"},
                {R.id.home_btnViewAllVideos, VideosListViewFragment.class, "Golden Hour (Video)"},
                {R.id.home_btnViewAllMovies, MoviesFragment.class, "City Lights"},
                {R.id.home_btnViewAllTopHits, MusicListViewFragment.class, "River Song"},
                {R.id.home_btnViewAllMembers, MembersFragment.class, "Sara Khan"},
                {R.id.home_btnViewAllTvShows, TVSeriesFragment.class, "Mountain School"}};
        for (Object[] v : viewAll) {
            // Each round returns to Discover first, because the previous view-all list has left
            // it.
            tab(0);
            see("Quiet Streets");
            // Quiet Streets is in Top Hits too: wait for the New Arrivals section's answer to be kept
            host.waitFor("new arrivals kept", () -> AppSharedPreferences.getInstance().getString("homeMUSIC_NEW_ARRIVALS") != null);
            assertTrue(AppSharedPreferences.getInstance().getString("homeMUSIC_NEW_ARRIVALS").contains("Quiet Streets"));
            click((Integer) v[0]);
            // These casts are unchecked; they hold only while each row keeps the Integer, Class,
            // String order.
            opens((Class<? extends Fragment>) v[1], (String) v[2]);
            // leaving Discover through a view-all list clears what each section kept
            assertEquals(null, AppSharedPreferences.getInstance().getString("homeMUSIC_NEW_ARRIVALS"));
        }
        tab(0);
        see("Quiet Streets");

        // Messages, People Nearby and Events need a signed-in user
        click(R.id.home_btnViewAllEvents);
        signIn();
        click(R.id.home_btnViewAllEvents);
        opens(EventFragment.class, "Zain Malik Live");
        tab(0);
        see("Quiet Streets");
        click(R.id.home_btnViewAllPeopleNearby);
        opens(PeopleNearByFragment.class);
        tab(0);
        see("Quiet Streets");
        // on Discover only the radio button carries the Messages id, and its own listener opens the radio: call the handler with it
        home.homeViewAll(home.findViewById(R.id.home_btnViewAllMessages));
        opens(MessagesFragment.class, "Sara Khan");
    }

    @Test
    public void searchFiltersByTheTypedTextAndOpensEachMoreListing() {
        start();
        // A query of only spaces counts as empty and shows a toast instead of searching.
        search("  ");
        assertEquals("Enter some text in Search Box.", ShadowToast.getTextOfLatestToast());
        // a top-search chip searches its text
        tab(1);
        // A chip on the search tab runs a search for its own text; the single-result count shows
        // that the results are filtered, and the missing Paper Boats confirms it.
        tap("Evening Rain");
        see("Songs", "Evening Rain", "1 results found");
        assertFalse(TestViews.hasText(home, "Paper Boats"));

        // Each row gives a query, the results section to tap, the listing fragment it opens, and a
        // text that listing must show.
        Object[][] listings = {{"zain", R.id.songs_layout, SearchListingFragment.class, "Paper Boats"},
                {"zain", R.id.artist_layout, SearchListingFragment.class, "Zain Malik"},
                {"light", R.id.album_layout, SearchAlbumPlaylistFragment.class, "First Light"},
                {"road", R.id.movies_layout, SearchGridFragment.class, "Desert Road"},
                {"harbour", R.id.tvSeries_layout, SearchGridFragment.class, "Harbour Days"},
                {"chill", R.id.playlist_layout, SearchAlbumPlaylistFragment.class, "Chill Mix"},
                {"omar", R.id.members_layout, SearchListingFragment.class, "Omar Farooq"},
                {"studio", R.id.videos_layout, SearchListingFragment.class, "Studio Diary"}};
        for (Object[] l : listings) {
            search((String) l[0]);
            // Results arrive after the search, so clicking before the section is shown would hit a
            // hidden view.
            host.waitFor("results for " + l[0], () -> home.findViewById((Integer) l[1]).isShown());
            click((Integer) l[1]);
            opens((Class<? extends Fragment>) l[2], (String) l[3]);
        }

        // A query that matches nothing shows the empty message.
        search("nothing like this");
        see("Nothing to show yet.");
    }

    @Test
    public void searchKeyAfterComingBackFromAListingSearchesAgain() {
        start();
        search("zain");
        host.waitFor("results for zain", () -> home.findViewById(R.id.songs_layout).isShown());
        click(R.id.songs_layout);
        opens(SearchListingFragment.class, "Paper Boats");
        // Going back returns to the search results with the earlier answer still on screen.
        home.onBackPressed();
        opens(SearchMainFragment.class, "Paper Boats");
        // the search key, pressed without typing again, searches the query shown
        EditText box = home.findViewById(R.id.search_box);
        // The box still holds the query after returning, and the search key alone must run it
        // again.
        assertEquals("zain", box.getText().toString());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(300);
        opens(SearchMainFragment.class, "Paper Boats");
    }

    @Test
    public void musicVideosTopChartsAndRadioFromTheMoreList() {
        start();
        more("Music");
        opens(MusicListViewFragment.class, "River Song", "Evening Rain");
        // paging: a page holds 10 videos; scrolling to the last row brings the next page, each video once
        more("Videos");
        opens(VideosListViewFragment.class, "Desert Road - Trailer");
        ListView list = shown().getView().findViewById(R.id.lv);
        // The expected total comes from Backend's content table, counting the rows whose type is
        // video.
        long videos = count("content", "type", "video");
        host.waitFor("first page", () -> list.getAdapter().getCount() == 10);
        // Selecting row 9, the last row of the first page, is what asks for the next page.
        list.setSelection(9);
        // The wait ends only when one more page brings the whole total, so it needs the data to
        // fit in two pages of 10.
        host.waitFor("second page", () -> list.getAdapter().getCount() == videos);
        // Scrolling to the end again and running for 1000 ms would add rows if another page were
        // loaded; the asserts below show that none were.
        list.setSelection((int) videos - 1);
        host.run(1000);
        Set<String> titles = new HashSet<>();
        // A set of titles as large as the adapter's row count means no title repeats.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Content) list.getAdapter().getItem(i)).getTitle());
        }
        assertEquals(videos, titles.size());
        assertEquals(videos, list.getAdapter().getCount());

        more("Top Charts");
        // The default ranking lists Evening Rain first; all-time swaps the first two, and monthly
        // brings Evening Rain back to the top.
        opens(TopChartsListingFragment.class, "1. Evening Rain", "2. River Song");
        click(R.id.tab_top_hits_alltime);
        see("1. River Song", "2. Evening Rain");
        click(R.id.tab_top_hits_monthly);
        see("1. Evening Rain");
        more("Radio Stations");
        opens(RadioListingFragment.class, "City FM", "Talk Radio");
        tap("Classic Waves");
        // The tapped station should become the player's now-playing item; the null check avoids
        // reading a title before anything plays.
        host.waitFor("radio playing", () -> PlayerUtils.getInstance().getNowPlaying() != null
                && "Classic Waves".equals(PlayerUtils.getInstance().getNowPlaying().getTitle()));
    }

    @Test
    public void moviesSeriesAndChannelsWithTheirProfilesSeasonsAndDetails() {
        start();
        more("Movies / TV Series");
        opens(TVSeriesFragment.class, "Harbour Days", "Mountain School");
        tap("Harbour Days");
        opens(TVSeriesProfileFragment.class, "Life in a fishing town, told by the families who live there.", "Harbour Days - Season 1");
        click(R.id.seasons_viewAll);
        opens(SeasonsFragment.class, "Harbour Days - Season 2");
        tap("Harbour Days - Season 2");
        opens(SeasonDetailFragment.class, "A new boat, an old rivalry.", "Harbour Days - Season 2, Episode 1");
        // Season 2's detail lists only its own episodes.
        assertFalse(TestViews.hasText(home, "Harbour Days - Episode 2"));
        // The overflow menu item opens the full detail, which here lists the cast.
        menu(R.id.movie_detail_layout);
        opens(MovieDetailFragment.class, "Hira Mani, Ahmed Ali, Nadia Jamil");
        // Back returns to the season detail, so the episodes view-all can be tested from there.
        home.onBackPressed();
        opens(SeasonDetailFragment.class, "A new boat, an old rivalry.");
        click(R.id.episodes_viewAll);
        opens(FanPageListingFragment.class, "Harbour Days - Season 2, Episode 1");

        more("Movies / TV Series");
        // The Movies and Channels tabs sit on the same Movies / TV Series screen, which is
        // reopened before each.
        click(R.id.tab_movies);
        opens(MoviesFragment.class, "Desert Road");
        tap("Desert Road");
        opens(MovieProfileFragment.class, "Watch movie", "Desert Road - Trailer");
        menu(R.id.movie_detail_layout);
        opens(MovieDetailFragment.class, "Adeel Hussain, Sana Javed", "Drama");

        more("Movies / TV Series");
        click(R.id.tab_channels);
        opens(ChannelsFragment.class, "Star Channel");
        tap("Star Channel");
        // A channel's profile lists its shows, and tapping one opens that series' profile.
        opens(ChannelProfileFragment.class, "TV Shows", "Harbour Days", "Mountain School");
        tap("Mountain School");
        opens(TVSeriesProfileFragment.class, "Mountain School - Season 1");
    }

    @Test
    public void artistPageWithItsListingsAlbumsEventsFollowersAndStatistics() {
        start();
        more("Artists");
        tap("Zain Malik");
        opens(FanPageFragment.class, "Zain writes songs about rain, rivers and city nights.", "First Light", "Acoustic Evening");
        // Each row gives a view-all button on the artist page, the fragment it opens, and a text
        // that must appear.
        Object[][] viewAll = {{R.id.btnViewAllatst, FanPageListingFragment.class, "Lahore Nights"},
                {R.id.btnViewAllVideos, FanPageListingFragment.class, "Evening Rain (Live)"},
                {R.id.btnViewAllAlbums, AlbumListingFragment.class, "First Light"},
                {R.id.btnViewAllEvents, EventFragment.class, "Zain Malik Live"},
                {R.id.btnViewAllFollowers, FollowersArtistFragment.class, "Ali Raza"}};
        for (Object[] v : viewAll) {
            // The artist page is reopened each round, since every view-all moves away from it.
            more("Artists");
            tap("Zain Malik");
            opens(FanPageFragment.class, "Latest Songs");
            click((Integer) v[0]);
            opens((Class<? extends Fragment>) v[1], (String) v[2]);
        }
        // After the loop the followers list is on screen, and it does not include Sara Khan.
        assertFalse(TestViews.hasText(home, "Sara Khan"));

        more("Artists");
        tap("Amna Sheikh");
        opens(FanPageFragment.class, "Open Skies Tour");
        menu(R.id.artist_detail_layout);
        opens(ArtistDetailFragment.class, "Amna sings folk songs with a modern band.");
        more("Artists");
        tap("Amna Sheikh");
        opens(FanPageFragment.class, "Open Skies Tour");
        menu(R.id.artist_statistics_layout);
        opens(ArtistStatisticsFragment.class, "Song plays", "Video plays");
    }

    @Test
    public void membersAndArtistsListsAndTheMemberSearchBox() {
        start();
        more("Members");
        opens(MembersFragment.class, "Ali Raza", "Sara Khan", "Omar Farooq");
        // The Members list leaves out artists, and the Artists list leaves out members, as the two
        // checks show.
        assertFalse(TestViews.hasText(home, "Zain Malik"));
        more("Artists");
        opens(MembersFragment.class, "Zain Malik", "Amna Sheikh");
        assertFalse(TestViews.hasText(home, "Sara Khan"));

        // the search box shows where a member is picked, e.g. for a new message
        more("Messages");
        // As a guest, Messages leads to login, so the item is chosen again after signing in.
        signIn();
        more("Messages");
        opens(MessagesFragment.class);
        click(R.id.createNew);
        opens(MembersFragment.class, "Sara Khan", "Omar Farooq");
        EditText box = shown().getView().findViewById(R.id.search_box);
        box.setText("oma");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The filter's answer comes later, so the test waits for Sara Khan to disappear before
        // checking that Omar Farooq remains.
        host.waitFor("search answer", () -> !TestViews.hasText(home, "Sara Khan"));
        see("Omar Farooq");
    }

    @Test
    public void albumsAndPlaylistsListTheirSongs() {
        start();
        more("Playlists");
        opens(AllPlaylistsFragment.class, "Chill Mix", "Fresh Videos");
        tap("Road Trip");
        // Road Trip's playlist screen shows its song count and its songs.
        opens(RadioPlaylistsFragment.class, "3 Songs", "Lahore Nights", "Paper Boats");

        tab(0);
        click(R.id.tab_trending);
        opens(MainListingFragment.class, "Featured Playlists", "Evening Rain");
        tap("Chill Mix");
        opens(RadioPlaylistsFragment.class, "Golden Hour");

        more("Artists");
        tap("Amna Sheikh");
        tap("Open Skies");
        opens(ContentListingFragment.class, "2 Songs", "River Song", "Golden Hour");
        // An album's listing shows only its own songs.
        assertFalse(TestViews.hasText(home, "Quiet Streets"));

        more("My Playlists");
        signIn();
        more("My Playlists");
        // My Playlists needs a member, as shown by the sign-in first.
        View row = TestViews.find(home.getWindow().getDecorView(), "Ali's Favourites");
        // The loop climbs from the title text until it reaches the row that holds the next button,
        // which opens the playlist.
        while (row.findViewById(R.id.next) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.next).performClick();
        opens(ContentListingFragment.class, "2 Songs", "Evening Rain", "River Song");
        // After the playlist opens, its title still shows above the song list.
        assertNotEquals(null, TestViews.find(home.getWindow().getDecorView(), "Ali's Favourites"));
    }
}
