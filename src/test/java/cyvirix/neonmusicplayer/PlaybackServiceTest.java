/*
 * Exercises NeonPlayerService through the main activity: what follows the end of a track in each
 * play mode, errors, the notification buttons, a service created again, a ringing phone, opening a
 * file with VIEW, and index wrapping. play() starts the app afresh on each call and writes the
 * mode before tapping a row, so one test can run several scenarios. Results are read from
 * NeonPlayerService's static fields, which these tests expect to outlive any one service instance.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    NeonPlayerMainActivity main;
    NeonPlayerService service;

    /** Starts the app and plays a row of the all-songs list (Alpha, Beta, Gamma) in a play mode. */
    void play(int position, int mode) {
        // Each call gets a new main activity and takes whichever service Host now holds.
        main = Host.start().get();
        service = Host.service;
        service.prefs.edit().putInt("playmodel", mode).commit();
        main.findViewById(R.id.main_all).performClick();
        row(main.findViewById(R.id.main_song_list), position).performClick();
        Host.idleFor(50);
    }

    String playing() {
        return service.songList.get(NeonPlayerService.currentIndex).title;
    }

    void endOfTrack() {
        // Fires the player's completion listener through its Robolectric shadow, as when a track
        // ends.
        shadowOf(NeonPlayerService.mediaPlayer).invokeCompletionListener();
        Host.idleFor(50);
    }

    @Test
    public void endOfTrackFollowsThePlayMode() {
        play(0, 0);
        // Alpha is 200000 ms long, so from 199990 it runs out during the 100 ms idle; mode 0 then
        // goes on to Beta.
        NeonPlayerService.mediaPlayer.seekTo(199990);
        Host.idleFor(100);
        assertEquals("Beta", playing());
        assertTrue(NeonPlayerService.isPlaying);

        // Mode 0 stops at the last song, mode 1 wraps Gamma round to Alpha, and mode 2 replays
        // Beta.
        play(2, 0);
        endOfTrack();
        assertEquals("Gamma", playing());
        assertFalse(NeonPlayerService.isPlaying);

        play(2, 1);
        endOfTrack();
        assertEquals("Alpha", playing());

        play(1, 2);
        endOfTrack();
        assertEquals("Beta", playing());
        assertTrue(NeonPlayerService.isPlaying);
    }

    @Test
    public void anErrorSkipsToTheNextSongWithAToast() {
        play(0, 0);
        // An error with what 1 and extra 0 shows the play_error toast and moves on to Beta, which
        // keeps playing.
        shadowOf(NeonPlayerService.mediaPlayer).invokeErrorListener(1, 0);
        Host.idleFor(50);
        assertEquals(main.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Beta", playing());
        assertTrue(NeonPlayerService.isPlaying);
    }

    void button(int clic) {
        // The clic extra picks the button: 0 toggles play, 1 steps back, 2 steps forward and 3
        // closes the app.
        Host.app().sendBroadcast(new Intent("playserviceaction").putExtra("clic", clic));
        Host.idleFor(50);
    }

    @Test
    public void notificationButtonsControlPlaybackAndClose() {
        play(0, 0);
        button(2);
        assertEquals("Beta", playing());
        button(1);
        assertEquals("Alpha", playing());
        button(0);
        assertFalse(NeonPlayerService.isPlaying);
        button(0);
        assertTrue(NeonPlayerService.isPlaying);
        // Closing releases the shared player, finishes the activity and kills the process.
        button(3);
        assertNull(NeonPlayerService.mediaPlayer);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aServiceCreatedAgainHearsTheSharedPlayer() {
        play(0, 0);
        service.onDestroy(); // the host ends the service; the shared player lives on
        // The new service must follow the player: tapping Beta updates the mini player and stores
        // Beta's id as curid.
        Host.bindService();
        main = Host.startMain().get(); // the app, opened again, binds the new service
        service = Host.service;
        main.findViewById(R.id.main_all).performClick();
        row(main.findViewById(R.id.main_song_list), 1).performClick();
        Host.idleFor(50);
        assertEquals("Beta", text(main.getWindow().getDecorView(), R.id.main_botoom_name));
        assertEquals(service.songList.get(1).mediaId, service.prefs.getLong("curid", 0));
    }

    @Test
    public void aRingingPhonePauses() {
        play(1, 0);
        // The telephony shadow reports a ringing call, which pauses playback.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.idle();
        assertFalse(NeonPlayerService.isPlaying);
    }

    @Test
    public void anAudioFileOpenedWithViewPlaysFromTheLibrary() {
        // Sets up by hand, because the activity must be created with the VIEW intent from the
        // start.
        Host.reset();
        Host.addThreeSongs();
        Host.bindService();
        // The file's path is matched to the library's Gamma, which plays without the list
        // shrinking to that one file.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Music/Gamma.mp3")));
        main = Robolectric.buildActivity(NeonPlayerMainActivity.class, view).setup().get();
        Host.idleFor(50);
        service = Host.service;
        assertTrue(NeonPlayerService.isPlaying);
        assertEquals("Gamma", playing());
        assertEquals(3, service.songList.size());
        assertEquals("Gamma", text(main.getWindow().getDecorView(), R.id.main_botoom_name));
    }

    @Test
    public void nextAndPreviousWrapAndAnIndexIsClampedToTheList() throws IOException {
        play(2, 0);
        // From the last index, next wraps to 0 and previous wraps back to 2. An index of 7 clamps
        // to 2, and -1 clamps to 0.
        service.playNext();
        assertEquals(0, NeonPlayerService.currentIndex);
        service.playPrevious();
        assertEquals(2, NeonPlayerService.currentIndex);
        service.playSong(7);
        assertEquals(2, NeonPlayerService.currentIndex);
        service.playSong(-1);
        assertEquals(0, NeonPlayerService.currentIndex);
        // In mode 3 the next index is not fixed, so twenty steps only check that it stays within 0
        // to 2.
        service.prefs.edit().putInt("playmodel", 3).commit();
        for (int i = 0; i < 20; i++) {
            service.playNext();
            assertTrue(NeonPlayerService.currentIndex >= 0 && NeonPlayerService.currentIndex < 3);
        }
    }
}
