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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    NeonPlayerMainActivity main;
    NeonPlayerService service;

    /** Starts the app and plays a row of the all-songs list (Alpha, Beta, Gamma) in a play mode. */
    void play(int position, int mode) {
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
        shadowOf(NeonPlayerService.mediaPlayer).invokeCompletionListener();
        Host.idleFor(50);
    }

    @Test
    public void endOfTrackFollowsThePlayMode() {
        play(0, 0);
        NeonPlayerService.mediaPlayer.seekTo(199990);
        Host.idleFor(100);
        assertEquals("Beta", playing());
        assertTrue(NeonPlayerService.isPlaying);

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
        shadowOf(NeonPlayerService.mediaPlayer).invokeErrorListener(1, 0);
        Host.idleFor(50);
        assertEquals(main.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Beta", playing());
        assertTrue(NeonPlayerService.isPlaying);
    }
}
