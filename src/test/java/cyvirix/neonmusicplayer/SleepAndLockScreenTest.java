/*
 * Tests the sleep timer and lock-screen tiles on the main screen, and the lock screen itself, with
 * the first song playing from the start. pickSleepTime drives the time picker, and the timer is
 * then followed through Robolectric's clock. The lock screen is reached by broadcasting
 * ACTION_SCREEN_OFF through the application and building whatever activity that starts. Timer and
 * lock state are checked through the app's shared preferences, and playback through
 * NeonPlayerService's static fields.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerScreenOffActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepAndLockScreenTest {
    NeonPlayerMainActivity main;
    View screen;
    SharedPreferences prefs;

    @Before
    public void start() {
        main = Host.start().get();
        screen = main.getWindow().getDecorView();
        // The app keeps its settings in a preferences file named after its package, opened in
        // private mode.
        prefs = main.getSharedPreferences(main.getPackageName(), 0);
        // Every test opens the all-songs tab and plays its first row, Alpha. The 50 ms lets
        // playback actually start.
        main.findViewById(R.id.main_all).performClick();
        Host.row((RecyclerView) main.findViewById(R.id.main_song_list), 0).performClick();
        Host.idleFor(50);
    }

    /** Taps the sleep tile and confirms the picker at the given time, or cancels it at null. */
    private void pickSleepTime(Integer hour, Integer minute) {
        main.findViewById(R.id.main_sleep).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // A null hour presses the negative button, which must leave any timer as it was.
        if (hour == null) {
            picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            // updateTime sets the picker before the positive button, so the listener receives this
            // time instead of the current one.
            picker.updateTime(hour, minute);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Host.idle();
    }

    /**
     * True only if the screen-off broadcast started the lock activity. Reading the intent also
     * removes it, so each call sees only its own broadcast.
     */
    private boolean screenOffOpensLockScreen() {
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        return started != null && NeonPlayerScreenOffActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void sleepTimerCountsDownThenStopsPlaybackAndClosesEverything() {
        // One minute shows 00:00:59 straight away, so the first tick happens at once and the label
        // runs one second behind the chosen time.
        pickSleepTime(0, 1);
        assertEquals("00:00:59", text(screen, R.id.main_sleep_tv));
        assertTrue(prefs.getBoolean("cuttimer", false));
        Host.idleFor(1000);
        assertEquals("00:00:58", text(screen, R.id.main_sleep_tv));
        // These 60 more seconds pass zero. Playback stops, the player is released, cuttimer is
        // cleared and main finishes.
        Host.idleFor(60000);
        assertFalse(NeonPlayerService.isPlaying);
        assertNull(NeonPlayerService.mediaPlayer);
        assertFalse(prefs.getBoolean("cuttimer", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void zeroTimeAPickerCancelAndASecondTapLeaveNoTimer() {
        // A time of zero starts no timer, and the cancel that follows changes nothing either.
        pickSleepTime(0, 0);
        pickSleepTime(null, null);
        Host.idleFor(2000);
        assertEquals(main.getString(R.string.seting_sleep), text(screen, R.id.main_sleep_tv));
        assertFalse(prefs.getBoolean("cuttimer", false));

        // A tap while a timer runs cancels it with the notimer toast and opens no picker.
        pickSleepTime(0, 1);
        main.findViewById(R.id.main_sleep).performClick();
        assertEquals(main.getString(R.string.notimer), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("cuttimer", true));
        // 61 s runs past the end the cancelled timer would have had, so nothing may stop playback
        // or close main.
        Host.idleFor(61000);
        assertEquals(main.getString(R.string.seting_sleep), text(screen, R.id.main_sleep_tv));
        assertTrue(NeonPlayerService.isPlaying);
        assertFalse(main.isFinishing());
    }

    @Test
    public void lockTileTogglesWhetherScreenOffOpensTheLockScreen() {
        // The lock screen starts out on, so the first tap turns it off. Its state is stored under
        // "screen".
        main.findViewById(R.id.main_loackscreen).performClick();
        assertEquals(main.getString(R.string.seting_screen_close), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("screen", true));
        assertFalse(screenOffOpensLockScreen());
        main.findViewById(R.id.main_loackscreen).performClick();
        assertEquals(main.getString(R.string.seting_screen_open), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("screen", false));
        assertTrue(screenOffOpensLockScreen());
    }

    @Test
    public void lockScreenShowsSongAndDateControlsPlaybackAndSlidesClosed() {
        prefs.edit().putInt("myskin", 19).commit();
        // The date is taken before the broadcast so that the expected date string is built from
        // the same day the lock screen shows.
        Calendar now = Calendar.getInstance();
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        // Built from the started intent, as openSearch does, because Robolectric does not launch
        // the activity.
        NeonPlayerScreenOffActivity lock = Robolectric.buildActivity(NeonPlayerScreenOffActivity.class,
                shadowOf(Host.app()).getNextStartedActivity()).setup().get();
        Host.idle();
        View lockScreen = lock.getWindow().getDecorView();
        assertEquals("Alpha", text(lockScreen, R.id.screen_song_name));
        assertEquals("Ann", text(lockScreen, R.id.screen_song_artist));
        assertTrue(text(lockScreen, R.id.screen_time).matches("\\d\\d:\\d\\d"));
        String weekday = now.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, java.util.Locale.ENGLISH);
        // The date reads as month-day and then the English weekday. For example, 3 March on a
        // Monday gives "03-03 Monday".
        assertEquals(String.format("%02d-%02d %s", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), weekday),
                text(lockScreen, R.id.screen_date));

        // The play button toggles between pause and resume.
        lock.findViewById(R.id.screen_song_play).performClick();
        assertFalse(NeonPlayerService.isPlaying);
        lock.findViewById(R.id.screen_song_play).performClick();
        assertTrue(NeonPlayerService.isPlaying);
        lock.findViewById(R.id.screen_song_next).performClick();
        Host.idleFor(50);
        assertEquals("Beta", text(lockScreen, R.id.screen_song_name));
        lock.findViewById(R.id.screen_song_last).performClick();
        Host.idleFor(50);
        assertEquals("Alpha", text(lockScreen, R.id.screen_song_name));
        // Each tap of the mode button advances playmodel by one, from 0 to 1 and then 2.
        lock.findViewById(R.id.screen_song_model).performClick();
        assertEquals(1, prefs.getInt("playmodel", 0));
        lock.findViewById(R.id.screen_song_model).performClick();
        assertEquals(2, prefs.getInt("playmodel", 0));

        View layout = lock.findViewById(R.id.sildingFinishLayout);
        // A slide of 30% of the width snaps back to a scroll of 0, and 60% closes the screen, so
        // the closing point lies between the two.
        slide(layout, layout.getWidth() * 0.3f);
        assertFalse(lock.isFinishing());
        assertEquals(0, layout.getScrollX());
        slide(layout, layout.getWidth() * 0.6f);
        assertTrue(lock.isFinishing());
    }

    /**
     * Sends a horizontal drag as one gesture: down at x 10, a move halfway along and up at the
     * full distance, 10 ms apart. For example, with a width of 480, 0.3 gives 144, so the move is
     * at 82 and the up at 154.
     */
    private static void slide(View layout, float distance) {
        long t = SystemClock.uptimeMillis();
        float y = 5;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10 + distance / 2, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10 + distance, y, 0));
    }
}
