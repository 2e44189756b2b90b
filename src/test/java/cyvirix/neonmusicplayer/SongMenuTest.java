/*
 * Tests the song menu opened by a long press in the all-songs list: favourite, ringtone, info and
 * delete. Each test starts with the main screen on the all-songs tab and the default time zone set
 * to UTC+05:30; the zone is restored after each test. menu holds a real touch for the long-press
 * timeout and then picks an item, and column reads the result back from the media store by title.
 * The delete tests check the file, the list, the main counts and the service's song list and
 * current index.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.rowCount;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.File;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class SongMenuTest {
    NeonPlayerMainActivity main;
    View screen;
    RecyclerView list;
    /**
     * Saved so restoreZone can undo the zone change, which would otherwise last for the rest of
     * the run.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void openAllSongs() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30, a zone with half hours
        main = Host.start().get();
        screen = main.getWindow().getDecorView();
        main.findViewById(R.id.main_all).performClick();
        list = main.findViewById(R.id.main_song_list);
    }

    /** Long-presses a row as a finger does and picks an entry of the song menu: 0 favourite, 1 ringtone, 2 info, 3 delete. */
    AlertDialog menu(int position, int item) {
        View row = row(list, position);
        // Holding the touch down for the long-press timeout lets the row's own long-press
        // detection fire. The tests also expect this not to count as a tap that plays the song.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idleFor(ViewConfiguration.getLongPressTimeout());
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Host.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    String column(String title, String column) {
        // Assumes a song with this title exists: on an empty cursor, moveToFirst is false and
        // getString(0) throws.
        try (Cursor song = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {column}, "title=?", new String[] {title}, null)) {
            song.moveToFirst();
            return song.getString(0);
        }
    }

    @Test
    public void favouriteIsListedInTheFavouritesTab() {
        // Row 2 is Gamma. A favourite is marked by writing "fav" into its composer column, and the
        // tab count becomes 1.
        menu(2, 0);
        assertFalse(NeonPlayerService.isPlaying); // the long press only opened the menu
        assertEquals("fav", column("Gamma", "composer"));
        assertEquals("1", text(screen, R.id.main_favorite_tv_nm));
        // Back leaves the all-songs list so that the favourites tab can be opened.
        main.onBackPressed();
        main.findViewById(R.id.main_favorite).performClick();
        assertEquals(1, rowCount(list));
        assertEquals("Gamma", text(row(list, 0), R.id.all_name_tv));
    }

    @Test
    public void ringtoneIsSetForTheSong() {
        menu(0, 1);
        assertEquals("Alpha" + main.getString(R.string.ringi_info_setringtoast), ShadowToast.getTextOfLatestToast());
        assertEquals("1", column("Alpha", "is_ringtone"));
        // Alpha is the store's row 1, so the system ringtone must be its media URI ending in /1.
        assertTrue(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE).endsWith("/external/audio/media/1"));
    }

    @Test
    public void infoShowsSixLines() {
        ListView lines = menu(1, 2).getListView();
        assertEquals(6, lines.getCount());
        assertEquals(main.getString(R.string.eq_name) + "：Beta", lines.getItemAtPosition(0));
        assertEquals(main.getString(R.string.set_songduration) + "：03:00", lines.getItemAtPosition(3));
    }

    @Test
    public void deleteRemovesTheFileAndTheRowAndKeepsTheCurrentSong() {
        // Beta is made current so that the test can check the current song survives deleting
        // another one.
        row(list, 1).performClick();
        Host.idleFor(50);
        String gamma = column("Gamma", "_data");
        AlertDialog confirm = menu(2, 3);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(new File(gamma).exists());
        // Deleting a song stops playback even though the deleted song was not the one playing.
        assertFalse(NeonPlayerService.isPlaying);
        assertEquals(2, rowCount(list));
        assertEquals("2", text(screen, R.id.main_all_tv_nm));
        assertEquals(2, Host.service.songList.size());
        assertEquals("Beta", Host.service.songList.get(NeonPlayerService.currentIndex).title);
    }

    void delete(int position) {
        menu(position, 3).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void removalShiftsTheCurrentIndex() {
        // Beta at index 1 plays. Removing Alpha below it must move the current index to 0 so that
        // it still points at Beta.
        row(list, 1).performClick();
        Host.idleFor(50);
        delete(0);
        assertEquals(0, NeonPlayerService.currentIndex);
        assertEquals("Beta", Host.service.songList.get(0).title);
        // This deletes Beta itself, the current song, and the bottom bar then shows Gamma, the
        // only song left.
        delete(0);
        assertEquals("Gamma", text(screen, R.id.main_botoom_name));
        assertEquals(1, Host.service.songList.size());
        assertEquals(1, rowCount(list));
    }
}
