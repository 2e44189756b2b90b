/*
 * Checks MediaLibrary's track queries for criteria 0 to 6, its artist, album and genre lists, and
 * the "O60" preference that drops short songs. Setup registers a recording media provider, adds
 * five songs, two genres and one favourite, and builds the library last. Each assertion names the
 * songs expected from that data, so changing the setup means working them out again.
 */
package cyvirix.neonmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import cyvirix.neonmusicplayer.activity.MediaItem;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.media.MediaLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MediaLibrary's criteria and its 60-second filter ("O60"), over the media-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    MediaLibrary library;
    long pop;
    KeptCursors store;

    /** The media store, keeping every cursor it hands out. */
    public static class KeptCursors extends MediaProvider {
        /**
         * Every cursor that query returned, in order, so a test can check afterwards that each one
         * was closed.
         */
        final List<Cursor> handedOut = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Before
    public void songs() {
        Host.reset();
        // Created under the "media" authority, so the app's MediaStore queries reach this
        // provider.
        store = Robolectric.buildContentProvider(KeptCursors.class).create("media").get();
        long alpha = Host.addSong("Alpha", "Ann", "First", 1, 200000, 1000);
        Host.addSong("Beta", "Ann", "First", 1, 180000, 3000);
        long gamma = Host.addSong("Gamma", "Bob", "Second", 2, 240000, 2000);
        // Short, at 59999 ms, is one below 60000 and Exact sits on it; the filter keeps Exact's
        // track and drops Short.
        long shorter = Host.addSong("Short", "Bob", "Second", 2, 59999, 5000);
        Host.addSong("Exact", "Cy", "Third", 3, 60000, 4000);
        // Pop holds Gamma, Alpha and Short, and Quiet holds only Short, so with the filter on
        // Quiet has no songs and is not listed.
        pop = Host.addGenre("Pop", gamma, alpha, shorter);
        Host.addGenre("Quiet", shorter);
        ContentValues favourite = new ContentValues();
        favourite.put("composer", "fav");
        // A composer of "fav" is what criteria 5 with key "fav" selects, and only Beta gets it.
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, favourite, "title='Beta'", null);
        library = new MediaLibrary(Host.app());
    }

    List<String> titles(int criteria, String key, String value) {
        List<String> titles = new ArrayList<>();
        for (SongInfo song : library.getTracks(criteria, key, value)) {
            titles.add(song.title);
        }
        return titles;
    }

    /** The album art each entry shows, which names the album of its first song. */
    static List<String> art(List<MediaItem> items) {
        List<String> art = new ArrayList<>();
        for (MediaItem item : items) {
            // Keeps only the text after the last slash, which the asserts compare with the number
            // given to addSong for each song's album.
            art.add(item.artworkUrl.substring(item.artworkUrl.lastIndexOf('/') + 1));
        }
        art.sort(null);
        return art;
    }

    @Test
    public void criteriaSelectAndSortTheSongs() {
        // Criteria 0 lists every song by title; Short is missing because the filter is on by
        // default.
        assertEquals(Arrays.asList("Alpha", "Beta", "Exact", "Gamma"), titles(0, "", ""));
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(1, "Ann", ""));
        assertEquals(Arrays.asList("Gamma"), titles(2, "Second", "Bob"));
        // Criteria 3 orders by modification time, newest first: Exact 4000, Beta 3000, Gamma 2000,
        // Alpha 1000, with Short's 5000 filtered out.
        assertEquals(Arrays.asList("Exact", "Beta", "Gamma", "Alpha"), titles(3, "", ""));
        // Criteria 4 takes a genre id as key, and Short drops out of Pop under the filter.
        assertEquals(Arrays.asList("Alpha", "Gamma"), titles(4, String.valueOf(pop), ""));
        assertEquals(Arrays.asList("Beta"), titles(5, "fav", ""));
        // Criteria 6 searches the artist as well as the title: nn occurs only in Ann, and amm only
        // in Gamma.
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(6, "nn", ""));
        assertEquals(Arrays.asList("Gamma"), titles(6, "amm", ""));
    }

    @Test
    public void sixtySecondFilterShapesTheLists() {
        // Cy and Third are left out, although their only song, Exact at exactly 60000 ms, is in
        // the track list.
        assertEquals(Arrays.asList("1", "2"), art(library.getArtists()));
        assertEquals(Arrays.asList("1", "2"), art(library.getAlbums()));
        assertEquals(1, library.getGenres().size());

        Host.prefs().edit().putBoolean("O60", false).commit();
        assertEquals(Arrays.asList("Alpha", "Beta", "Exact", "Gamma", "Short"), titles(0, "", ""));
        assertEquals(Arrays.asList("1", "2", "3"), art(library.getArtists()));
        assertEquals(Arrays.asList("1", "2", "3"), art(library.getAlbums()));
        assertEquals(2, library.getGenres().size());
    }

    @Test
    public void everyListClosesTheCursorsItOpens() {
        for (int i = 0; i < 16; i++) {
            Host.addSong("Song" + i, "Dee", "Fourth", 4, 90000, 10000 + i);
        }
        for (boolean longOnly : new boolean[] {true, false}) {
            Host.prefs().edit().putBoolean("O60", longOnly).commit();
            titles(0, "", "");
            titles(3, "", "");
            library.getArtists();
            library.getAlbums();
            library.getGenres();
        }
        // Every cursor opened by the ten list calls, across both filter settings, must be closed.
        for (Cursor cursor : store.handedOut) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void latestListStopsAtTwenty() {
        // Adds twenty songs newer than all five originals, at 10000 to 10019. The latest list caps
        // at twenty, so the originals drop out and Song19 leads.
        for (int i = 0; i < 20; i++) {
            Host.addSong("Song" + i, "Dee", "Fourth", 4, 90000, 10000 + i);
        }
        List<String> latest = titles(3, "", "");
        assertEquals(20, latest.size());
        assertEquals("Song19", latest.get(0));
        assertEquals("Song0", latest.get(19));
    }
}
