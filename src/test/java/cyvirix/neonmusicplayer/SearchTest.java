/*
 * Drives the search screen against the songs the host puts in the media store. Typing filters the
 * list, tapping a row plays that song, and the back button first clears the query and then closes
 * the screen. Deleting every match through the long-press menu must leave the main screen with a
 * count of zero. openSearch is the shared entry point; it builds the search activity from the
 * intent that the main title's click started.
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
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerSearchActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Robolectric records a started intent but does not launch it, so the activity is built from
     * that intent. setup runs create, start and resume, and idle then runs what those posted.
     * getNextStartedActivity also removes the intent from the queue.
     */
    static NeonPlayerSearchActivity openSearch(NeonPlayerMainActivity main) {
        main.findViewById(R.id.main_title_search).performClick();
        NeonPlayerSearchActivity search = Robolectric.buildActivity(NeonPlayerSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        return search;
    }

    @Test
    public void searchListsMatchesPlaysATappedOneAndBackClearsThenCloses() {
        NeonPlayerMainActivity main = Host.start().get();
        NeonPlayerSearchActivity search = openSearch(main);
        EditText field = search.findViewById(R.id.search_et);
        RecyclerView list = search.findViewById(R.id.search_list);

        field.setText("ann");
        assertEquals(2, rowCount(list));
        assertEquals("Alpha", text(row(list, 0), R.id.all_name_tv));
        assertEquals("Beta", text(row(list, 1), R.id.all_name_tv));
        field.setText("gam");
        assertEquals(1, rowCount(list));
        assertEquals("Gamma", text(row(list, 0), R.id.all_name_tv));
        // No song matches "zzz", so a toast appears and the list keeps its previous single Gamma
        // row instead of emptying.
        field.setText("zzz");
        assertEquals(search.getString(R.string.search_foundnot), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowCount(list));

        // Gamma is the only match for "bob" even though it is not in its title, as the assertion
        // on the playing song shows.
        field.setText("bob");
        row(list, 0).performClick();
        // The 50 ms lets the posted playback start run before isPlaying is read.
        Host.idleFor(50);
        assertTrue(NeonPlayerService.isPlaying);
        assertEquals("Gamma", Host.service.currentSong.title);
        assertEquals(Color.YELLOW, ((TextView) row(list, 0).findViewById(R.id.all_name_tv)).getCurrentTextColor());

        // With text in the field, back only clears it and shows the eq_empty toast; only a second
        // press on an empty field finishes the activity.
        search.findViewById(R.id.search_bk).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(search.getString(R.string.eq_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        search.findViewById(R.id.search_bk).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    @Config(shadows = Host.Scanner.class)
    public void deletingEveryFoundSongLeavesAnEmptyMainScreen() {
        // The main screen's onRestart reads static flags that an earlier test may have left set.
        SettingsTest.resetStatics();
        ActivityController<NeonPlayerMainActivity> main = Host.start();
        NeonPlayerSearchActivity search = openSearch(main.get());
        // Stopping main here lets restart().resume() later run its return path, as it would after
        // coming back from search.
        main.pause().stop();
        RecyclerView list = search.findViewById(R.id.search_list);
        ((EditText) search.findViewById(R.id.search_et)).setText("a");
        // "a" matches all three songs. Each pass long-presses the first row, picks menu item 3
        // (delete) and confirms it, so the rows run out after exactly three passes.
        for (int left = 3; left > 0; left--) {
            row(list, 0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
            Host.idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
        }
        assertEquals(0, rowCount(list));
        search.findViewById(R.id.search_bk).performClick();
        main.restart().resume();
        // The restart must refresh the all-songs count from the now empty store.
        assertEquals("0", text(main.get().getWindow().getDecorView(), R.id.main_all_tv_nm));
    }
}
