/*
 * Drives the main activity under Robolectric over a library of three songs: the counts and
 * restored list at start, playing from rows and the mini player, opening artist, album and genre
 * entries, the order in which back closes things, the latest page, and the reload after a scan.
 * Setup prepares the library and the service, and each test then calls start() itself, so a test
 * can write preferences first. Playback state is read from NeonPlayerService's static fields after
 * idling the host, so that clicks have taken effect.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.rowCount;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.settings.NeonSettingScanActivity;
import cyvirix.neonmusicplayer.theme.NeonActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    ActivityController<NeonPlayerMainActivity> controller;
    NeonPlayerMainActivity main;
    View screen;

    /**
     * Runs before every test, so the library and the service exist before start() creates the
     * activity.
     */
    @Before
    public void host() {
        Host.reset();
        Host.addThreeSongs();
        Host.bindService();
    }

    /**
     * Kept apart from setup so that preferences written beforehand are in place when the activity
     * is created.
     */
    void start() {
        controller = Host.startMain();
        main = controller.get();
        screen = main.getWindow().getDecorView();
    }

    RecyclerView songs() {
        return main.findViewById(R.id.main_song_list);
    }

    RecyclerView categories() {
        return main.findViewById(R.id.main_aag_list);
    }

    /**
     * Idles 50 ms after the click so the song it starts has settled before the caller asserts.
     */
    void playRow(int position) {
        row(songs(), position).performClick();
        Host.idleFor(50);
    }

    @Test
    public void startShowsCountsAndTheLastSongOfTheLastList() {
        // List type 1 with value Ann restores Ann's artist list, and the stored id 2 picks its
        // current song. The mini player therefore shows Beta, and the service holds Ann's two
        // songs.
        Host.prefs().edit()
                .putInt("whatlist", 1).putString("whatlistvalue", "Ann").putLong("curid", 2).commit();
        start();
        // Counts for the three-song library: three songs, two artists, two albums, one genre and
        // no favourites.
        assertEquals("3", text(screen, R.id.main_all_tv_nm));
        assertEquals("2", text(screen, R.id.main_artist_tv_nm));
        assertEquals("2", text(screen, R.id.main_album_tv_nm));
        assertEquals("1", text(screen, R.id.main_gener_tv_nm));
        assertEquals("0", text(screen, R.id.main_favorite_tv_nm));
        assertEquals("Beta", text(screen, R.id.main_botoom_name));
        assertEquals(2, Host.service.songList.size());
    }

    @Test
    public void tappingASongPlaysPausesAndResumesIt() {
        start();
        main.findViewById(R.id.main_all).performClick();
        assertEquals(View.VISIBLE, songs().getVisibility());
        assertEquals(3, rowCount(songs()));
        // The all-songs list is sorted by title, so row 1 is Beta.
        playRow(1);
        assertTrue(NeonPlayerService.isPlaying);
        assertEquals("Beta", text(screen, R.id.main_botoom_name));
        assertEquals(Color.YELLOW, ((TextView) row(songs(), 1).findViewById(R.id.all_name_tv)).getCurrentTextColor());
        // Tapping the row that is already playing pauses it, and a second tap resumes it.
        row(songs(), 1).performClick();
        assertFalse(NeonPlayerService.isPlaying);
        row(songs(), 1).performClick();
        assertTrue(NeonPlayerService.isPlaying);
    }

    @Test
    public void categoriesListTheirSongsAndBackClimbsOneLevel() {
        start();
        // The three arrays line up by index: the tab, the name of its first entry, and that
        // entry's songs in order.
        int[] tabs = {R.id.main_artist, R.id.main_album, R.id.main_gener};
        String[] firstEntries = {"Ann", "First", "Pop"};
        String[][] firstSongs = {{"Alpha", "Beta"}, {"Alpha", "Beta"}, {"Alpha", "Gamma"}};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(View.VISIBLE, categories().getVisibility());
            View entry = row(categories(), 0);
            // Album entries show their name in aag_name; artist and genre entries show theirs in
            // aag_artist.
            assertEquals(firstEntries[i], text(entry, i == 1 ? R.id.aag_name : R.id.aag_artist));
            entry.performClick();
            assertEquals(View.GONE, categories().getVisibility());
            assertEquals(firstSongs[i].length, rowCount(songs()));
            for (int s = 0; s < firstSongs[i].length; s++) {
                assertEquals(firstSongs[i][s], text(row(songs(), s), R.id.all_name_tv));
            }
            // The first back returns to the category list and the second to the pager, so each
            // pass of the loop starts from the pager.
            main.onBackPressed();
            assertEquals(View.VISIBLE, categories().getVisibility());
            main.onBackPressed();
            assertEquals(View.VISIBLE, main.findViewById(R.id.main_viewpager).getVisibility());
            assertEquals(main.getString(R.string.app_name), text(screen, R.id.main_title));
        }
    }

    @Test
    public void backClosesTheOverlayThenTheLatestPageThenAsksForARating() {
        start();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Page 1 is the latest page; leaving the pager there lets the second back press be seen
        // moving it to page 0.
        pager.setCurrentItem(1);
        // The title's setting button shows the loding_rl overlay, which back closes before
        // anything else.
        main.findViewById(R.id.main_title_setting).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loding_rl).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.loding_rl).getVisibility());
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // Back on page 0 with nothing open shows the rating dialog.
        main.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ring_main_rate_now));
    }

    @Test
    public void latestPageListsByModification() {
        start();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        RecyclerView latest = (RecyclerView) pager.getChildAt(1);
        assertEquals(3, rowCount(latest));
        // Rows follow modification time, which places Beta first and Gamma second in this library.
        assertEquals("Beta", text(row(latest, 0), R.id.all_name_tv));
        assertEquals("Gamma", text(row(latest, 1), R.id.all_name_tv));
    }

    @Test
    public void miniPlayerPlaysStepsAndOpensThePlayer() {
        start();
        // With no song played yet, the mini player's play button starts the first song, Alpha.
        main.findViewById(R.id.main_botoom_play).performClick();
        Host.idleFor(50);
        assertTrue(NeonPlayerService.isPlaying);
        assertEquals("Alpha", text(screen, R.id.main_botoom_name));
        main.findViewById(R.id.main_botoom_next).performClick();
        Host.idleFor(50);
        assertEquals("Beta", text(screen, R.id.main_botoom_name));
        main.findViewById(R.id.main_botoom_last).performClick();
        Host.idleFor(50);
        assertEquals("Alpha", text(screen, R.id.main_botoom_name));
        main.findViewById(R.id.main_botoom_play).performClick();
        assertFalse(NeonPlayerService.isPlaying);
        // The play card opens the player screen; the started intent is recorded, not launched.
        main.findViewById(R.id.main_play_card).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(NeonActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void returningAfterAScanKeepsTheCurrentSongOrFallsBackToTheFirst() {
        start();
        main.findViewById(R.id.main_all).performClick();
        playRow(2);
        // Aardvark sorts before every title and pushes Gamma from index 2 to 3. With scanFinished
        // set, the restart reloads the list, and the current index follows Gamma to 3.
        Host.addSong("Aardvark", "Cy", "Third", 3, 90000, 4000);
        NeonSettingScanActivity.scanFinished = true;
        controller.stop().restart();
        assertEquals(4, Host.service.songList.size());
        assertEquals(3, NeonPlayerService.currentIndex);
        assertEquals("Gamma", Host.service.songList.get(3).title);

        // Deleting the playing song makes the next reload fall back to the first song, Aardvark,
        // and leave it stopped.
        main.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title=?", new String[] {"Gamma"});
        NeonSettingScanActivity.scanFinished = true;
        controller.stop().restart();
        assertEquals(3, Host.service.songList.size());
        assertEquals("Aardvark", Host.service.currentSong.title);
        assertFalse(NeonPlayerService.isPlaying);
    }
}
