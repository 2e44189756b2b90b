/*
 * Counts down a sleep period in one-second ticks and reports the remaining time as text. When it
 * ends, it clears "cuttimer", stops and releases the shared player and closes every registered
 * activity.
 */
package cyvirix.neonmusicplayer.activity;

import android.os.CountDownTimer;

import cyvirix.neonmusicplayer.media.ActivityRegistry;

final class SleepCountDownTimer extends CountDownTimer {
    final NeonPlayerService service;

    SleepCountDownTimer(final NeonPlayerService service, long millis) {
        super(millis, 1000);
        this.service = service;
    }

    @Override
    public final void onFinish() {
        // Sistem Cikis Yapsin
        service.prefsEditor.putBoolean("cuttimer", false);
        service.prefsEditor.commit();
        if (NeonPlayerService.isPlaying) {
            // Pausing first updates the listeners and the notification before the notification is
            // removed.
            service.pause();
            service.cancelNotification();
        }
        if (NeonPlayerService.mediaPlayer != null) {
            NeonPlayerService.mediaPlayer.stop();
            NeonPlayerService.mediaPlayer.release();
            // With the static field null, the next service onCreate builds a fresh player.
            NeonPlayerService.mediaPlayer = null;
        }
        ActivityRegistry.getInstance().closeAll();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // timeListener and timeFormat must be set before the timer starts.
        service.timeListener.onTimeTick(service.timeFormat.format(millisUntilFinished));
    }
}
