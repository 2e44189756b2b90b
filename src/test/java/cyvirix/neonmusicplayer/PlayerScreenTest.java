/*
 * Runs each test once per player theme, 0 to 2, together with the view class that theme must show.
 * The player screen is reached by tapping the play card in the main activity and building
 * NeonActivity from the intent that tap recorded, so it gets the same extras. Alpha's favourite
 * state is read straight from the media provider's composer column, where "fav" marks it and "ok"
 * does not.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.rowCount;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.settings.NeonSettingThemActivity;
import cyvirix.neonmusicplayer.theme.NeonActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen in each of its three themes ("skinpicindex" 0, 1 and 2). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerScreenTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "theme {0}")
    public static List<Object[]> themes() {
        // Theme 0 accepts any View as its background, theme 1 needs a CardView background, and
        // theme 2 needs a BarVisualizer at blast.
        return Arrays.asList(new Object[] {0, View.class}, new Object[] {1, CardView.class}, new Object[] {2, BarVisualizer.class});
    }

    final int theme;
    final Class<?> themeView;
    Activity player;

    public PlayerScreenTest(int theme, Class<?> themeView) {
        this.theme = theme;
        this.themeView = themeView;
    }

    String shown(int id) {
        return text(player.getWindow().getDecorView(), id);
    }

    void click(int id) {
        player.findViewById(id).performClick();
        Host.idleFor(50);
    }

    String favourite() {
        // Queries only Alpha's composer; try-with-resources closes the cursor once the value has
        // been read.
        try (Cursor song = player.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"composer"}, "title='Alpha'", null, null)) {
            song.moveToFirst();
            return song.getString(0);
        }
    }

    /** The last list, Bob's, is restored at start; deleting its only song leaves all songs with none selected. */
    @Test
    @Config(shadows = Host.Scanner.class)
    public void withNoSongSelectedThePlayerShowsTheFirstAndMarksItAFavourite() {
        // whatlist 1 with Bob restores Bob's artist list at start, and the theme is written before
        // any activity exists.
        Host.prefs().edit().putInt("skinpicindex", theme).putInt("whatlist", 1).putString("whatlistvalue", "Bob").commit();
        Activity main = Host.start().get();
        main.findViewById(R.id.main_artist).performClick();
        // Row 1 of the artist list is Bob, whose only song, Gamma, is then long-pressed.
        row(main.findViewById(R.id.main_aag_list), 1).performClick();
        row(main.findViewById(R.id.main_song_list), 0).performLongClick();
        // Menu item 3 asks for deletion, and the positive button confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Host.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // With its list emptied, no song is selected, which shows as index -1.
        assertEquals(-1, NeonPlayerService.currentIndex);
        main.findViewById(R.id.main_play_card).performClick();
        player = Robolectric.buildActivity(NeonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        // With nothing selected, the player falls back to the first song, and its favourite button
        // marks that song.
        assertEquals("Alpha", shown(R.id.paly_name));
        click(R.id.paly_favorite);
        assertEquals("fav", favourite());
    }

    @Test
    public void playerScreenShowsAndControlsTheSong() throws InterruptedException {
        Activity main = Host.start().get();
        // The theme is written after main starts but before the player is built, and the player
        // still shows it.
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt("skinpicindex", theme).commit();
        main.findViewById(R.id.main_all).performClick();
        row(main.findViewById(R.id.main_song_list), 0).performLongClick(); // the song menu marks Alpha a favourite
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Plays Alpha so that the player opens on it.
        row(main.findViewById(R.id.main_song_list), 0).performClick();
        Host.idleFor(50);
        main.findViewById(R.id.main_play_card).performClick();
        player = Robolectric.buildActivity(NeonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        assertTrue(themeView.isInstance(player.findViewById(theme == 2 ? R.id.blast : R.id.paly_background)));
        assertEquals("Alpha", shown(R.id.paly_name));
        assertEquals("Ann", shown(R.id.paly_artist));
        // Alpha's 200000 ms, shown as minutes and seconds.
        assertEquals("03:20", shown(R.id.paly_endtime));

        SeekBar progress = player.findViewById(R.id.play_seekbar);
        // Progress may move off the main looper. After 2 s of idle time, the loop therefore waits
        // in real time, up to 40 rounds of 50 ms, until the bar leaves 0.
        Host.idleFor(2000);
        for (int wait = 0; wait < 40 && progress.getProgress() == 0; wait++) {
            Thread.sleep(50);
            Host.idle();
        }
        assertTrue(progress.getProgress() >= 2000);
        assertTrue(NeonPlayerService.mediaPlayer.getCurrentPosition() < 61000);
        // A user move to 61000 ms seeks the player, and the start time then reads 01:01.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 61000, true);
        Host.idle();
        assertTrue(NeonPlayerService.mediaPlayer.getCurrentPosition() >= 61000);
        assertEquals("01:01", shown(R.id.paly_starttime));

        click(R.id.paly_paly);
        assertFalse(NeonPlayerService.isPlaying);
        click(R.id.paly_paly);
        assertTrue(NeonPlayerService.isPlaying);
        click(R.id.paly_next);
        assertEquals("Beta", shown(R.id.paly_name));
        click(R.id.paly_last);
        assertEquals("Alpha", shown(R.id.paly_name));

        // One tap moves the mode from 0 to 1 and shows the list-loop toast.
        click(R.id.paly_model);
        assertEquals(player.getString(R.string.play_model_list_loop), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Host.service.prefs.getInt("playmodel", 0));

        click(R.id.paly_favorite);
        assertEquals("ok", favourite()); // one tap unmarks what the menu marked
        click(R.id.paly_favorite);
        assertEquals("fav", favourite());

        // The current-list overlay lists all three songs; tapping row 2 plays Gamma, and close
        // hides the overlay again.
        click(R.id.play_curlist);
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_curlist_lv).getVisibility());
        RecyclerView list = player.findViewById(R.id.play_curlist_rv);
        assertEquals(3, rowCount(list));
        row(list, 2).performClick();
        Host.idleFor(50);
        assertEquals("Gamma", shown(R.id.paly_name));
        click(R.id.play_curlist_close);
        assertEquals(View.GONE, player.findViewById(R.id.play_curlist_lv).getVisibility());

        // The equalizer and theme buttons each start their own activity, which is recorded rather
        // than launched.
        click(R.id.play_equalizer);
        assertEquals(NeonEqualizerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        click(R.id.paly_them);
        assertEquals(NeonSettingThemActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }
}
