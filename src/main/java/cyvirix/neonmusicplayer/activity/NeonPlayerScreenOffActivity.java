/*
 * Shows a full-screen player over the lock screen with the current song, a clock and date,
 * transport buttons and a play-mode toggle. While the activity is started, it is bound to
 * NeonPlayerService. The connection callback registers the activity as the service's song-change
 * and pause listener and copies the current state into the views. Those two callbacks then keep
 * the title, artist, album art, play icon and disc spin in step. A java.util.Timer checks the
 * clock on its own thread and hands changes to TimeHandler on the UI thread through the shared
 * currentHour/currentMinute and lastHour/lastMinute fields. Back is ignored, so the screen closes
 * only when the sliding layout reports a finished swipe.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.view.SlidingLayout;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class NeonPlayerScreenOffActivity extends Activity implements NeonPlayerService.SongChangeListener, NeonPlayerService.PauseListener {
    String tag = "ScreenOffActivity";
    TextView songNameText, artistText, timeText, dateText;
    ImageView playButton;
    public ImageView cdImage;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    NeonPlayerService service;
    Intent serviceIntent;
    TimerTask timerTask;
    Timer timer;
    int currentHour, currentMinute, lastHour,lastMinute, playMode;
    /**
     * Constructed together with the activity, so its messages are handled on the thread that
     * created it (the UI thread); ClockTask runs on the timer thread and must go through this
     * handler to touch timeText.
     */
    Handler timeHandler = new TimeHandler();
    Calendar calendar;
    String weekday, monthText, dayText, hourText, minuteText;
    public RelativeLayout playBackground;
    ImageView playModeView;
    Animation rotateAnimation;
    ShimmerFrameLayout shimmerLayout;

    private ServiceConnection serviceConnection = new ScreenOffConnection();
    String[] skinBackgrounds={ "bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "bg10", "bg11", "bg12", "bg13", "bg14", "bg15", "bg16", "bg17", "bg18" };


    /**
     * Left empty so the back key cannot dismiss this screen; the only exit is the swipe handled by
     * SlidingFinishListener.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called by the service when playback pauses: shows the play icon and stops the disc spin
     * started in onCreate or onSongChange.
     */
    @Override
    public final void onPlaybackPaused() {
        playButton.setBackgroundResource(R.drawable.play_btn_play);
        playBackground.clearAnimation();

    }
    /**
     * Called by the service for each new song; a change means playback is running, so the button
     * shows the pause icon and the spin is restarted.
     */
    @Override
    public final void onSongChange(SongInfo song) {
        songNameText.setText(song.title);
        artistText.setText(song.artist);
        playButton.setBackgroundResource(R.drawable.play_btn_pause);
        if (cdImage != null) {
            Glide.with(getApplicationContext()).load(Uri.parse("content://media/external/audio/media/"+song.mediaId+"/albumart"))
                    .into(cdImage);
        }
        playBackground.startAnimation(rotateAnimation);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard and asks for the keyguard to be dismissed,
        // which is what lets this screen serve as a lock-screen player.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Resources res = super.getResources();
        // Replaces the resource configuration with defaults (a font scale of 1, among others)
        // before inflation, so the layout does not follow the user's font-size setting.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        setContentView(R.layout.activity_screen_off);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final ImageView background = findViewById(R.id.scerrn_bg);
        ActivityRegistry.getInstance().addActivity(this);
        cdImage = this.findViewById(R.id.paly_background_cd);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.cdrotation);
        playBackground = this.findViewById(R.id.paly_background);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The disc spins from creation on; only onPlaybackPaused clears the animation.
        playBackground.startAnimation(rotateAnimation);
        serviceIntent = new Intent(this, NeonPlayerService.class);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        String backgroundPath = "file:///android_asset/" + NeonPlayerMainActivity.backgroundNames[prefs.getInt("myskin",0)] + ".jpg";
        Glide.with(getApplicationContext()).load(backgroundPath).centerCrop().into(background);
        songNameText = findViewById(R.id.screen_song_name);
        artistText = findViewById(R.id.screen_song_artist);
        timeText = findViewById(R.id.screen_time);
        dateText = findViewById(R.id.screen_date);
        playModeView = findViewById(R.id.screen_song_model);
        // Codes are 0 play_order, 1 play_loop, 2 play_one and 3 play_random, matching the cycle in
        // PlayModeClickListener; any other stored value leaves the icon the layout defines.
        playMode = prefs.getInt("playmodel", 0);
        if (playMode == 1) {
            playModeView.setBackgroundResource(R.drawable.play_loop);
        } else if (playMode == 0) {
            playModeView.setBackgroundResource(R.drawable.play_order);
        } else if (playMode == 3) {
            playModeView.setBackgroundResource(R.drawable.play_random);
        } else if (playMode == 2) {
            playModeView.setBackgroundResource(R.drawable.play_one);
        }
        playModeView.setOnClickListener(new PlayModeClickListener());
        playButton = findViewById(R.id.screen_song_play);
        ImageView nextButton = findViewById(R.id.screen_song_next);
        ImageView lastButton = findViewById(R.id.screen_song_last);
        playButton.setOnClickListener(new PlayClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        lastButton.setOnClickListener(new LastClickListener());

        // The first clock and date text is built here, so the screen is filled before the timer's
        // first tick; lastMinute records the minute shown, for ClockTask's comparison.
        calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        lastMinute = calendar.get(Calendar.MINUTE);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Pads to two digits, so hour 7 and minute 5 become "07:05".
        hourText = String.valueOf(hour);
        minuteText = String.valueOf(lastMinute);
        if (hourText.length() == 1) {
            hourText = "0" + hourText;
        }

        if (minuteText.length() == 1) {
            minuteText = "0" + minuteText;
        }
        timeText.setText(hourText + ":" + minuteText);
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekday = getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                weekday = getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                weekday = getString(R.string.tuseday);
                break;
            case Calendar.WEDNESDAY:
                weekday = getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                weekday = getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                weekday = getString(R.string.saturday);
                break;
            default:
                break;
        }
        // Calendar.MONTH is zero-based, hence the +1: March 4th gives month 2 and is shown as
        // "03-04" followed by the weekday name.
        monthText = String.valueOf((month + 1));
        dayText = String.valueOf(day);
        if (monthText.length() == 1) {
            monthText = "0" + monthText;
        }

        if (dayText.length() == 1) {
            dayText = "0" + dayText;
        }
        dateText.setText(monthText + "-" + dayText+ " "+ weekday);
        // Finishing the activity on a completed swipe takes the place of the back key as the way
        // out.
        SlidingLayout slidingFinishLayout = this.findViewById(R.id.sildingFinishLayout);
        slidingFinishLayout.setOnSildingFinishListener(new SlidingFinishListener());
        slidingFinishLayout.setTouchView(slidingFinishLayout);
        shimmerLayout = findViewById(R.id.screen_open_txt);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the service's listener fields, so the service no longer
        // calls it or holds it after destruction.
        if (service != null) {
            service.songChangeListener = null;
            service.pauseListener = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unbindService in onStop; BIND_AUTO_CREATE creates the service if it is not
        // running, and the service state arrives in ScreenOffConnection.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        timer = null;
        timerTask = null;
        // A new Timer is needed on every start, because onStop cancels the old one and a cancelled
        // Timer cannot schedule again.
        timer = new Timer();
        timerTask = new ClockTask();
        // The task first runs at once and then every 1000 ms; it posts only when the minute or
        // hour differs, so the text changes about once a minute.
        timer.schedule(timerTask, 0, 1000);
        shimmerLayout.startShimmer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches the bind in onStart; the listener fields on the service stay set until onDestroy
        // clears them.
        unbindService(serviceConnection);
        // Cancels both, so no more ticks reach TimeHandler while the activity is stopped.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        shimmerLayout.stopShimmer();
    }

    final class ScreenOffConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((NeonPlayerService.LocalBinder) binder).getService();
            service.songChangeListener = NeonPlayerScreenOffActivity.this;
            service.pauseListener = NeonPlayerScreenOffActivity.this;
            // isPlaying is static on the service class and sets the first button icon, since no
            // pause or change callback may follow the connection.
            if (NeonPlayerService.isPlaying) {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
            } else {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
            }
            // Title, artist and art are copied only when a song is loaded; otherwise the views
            // keep their layout text.
            if (cdImage != null && service.currentSong != null) {
                Glide.with(getApplicationContext()).load(Uri.parse("content://media/external/audio/media/"+service.currentSong.mediaId+"/albumart"))
                        .into(cdImage);
                songNameText.setText(service.currentSong.title);
                artistText.setText(service.currentSong.artist);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    // Polls the clock every second and posts a message when the hour or minute changed.
    final class ClockTask extends TimerTask {

        /**
         * Runs on the Timer's background thread, so it only writes the current* fields and leaves
         * the view update to the handler.
         */
        @Override
        public final void run() {
            currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

            // Compares against the values last shown: at 9:59→10:00, currentMinute 0 differs from
            // lastMinute 59, so message 0 is sent.
            if (currentMinute - lastMinute != 0 || currentHour - lastHour !=0 ) {
                timeHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Runs on the UI thread and copies current* into last*, so the next ClockTask run sees no
     * change until the clock moves again; it then formats the time with leading zeros, as onCreate
     * does.
     */
    final class TimeHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            lastMinute = currentMinute;
            lastHour = currentHour;
            hourText = String.valueOf(lastHour);
            minuteText = String.valueOf(lastMinute);

            if (hourText.length() == 1) {
                hourText = "0"+hourText;
            }

            if (minuteText.length()==1) {
                minuteText="0"+minuteText;
            }
            timeText.setText(hourText + ":" + minuteText);
        }
    }

    final class PlayModeClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            // Rereads the stored mode rather than the playMode field, then writes the next code in
            // the cycle 0→1→2→3→0 and shows its icon; a stored value outside 0–3 writes nothing.
            playMode = prefs.getInt("playmodel", 0);
            if (playMode == 0) {
                prefsEditor.putInt("playmodel", 1);
                playModeView.setBackgroundResource(R.drawable.play_loop);
            } else if (playMode == 1) {
                prefsEditor.putInt("playmodel", 2);
                playModeView.setBackgroundResource(R.drawable.play_one);
            } else if (playMode == 2) {
                prefsEditor.putInt("playmodel", 3);
                playModeView.setBackgroundResource(R.drawable.play_random);
            } else if (playMode == 3) {
                prefsEditor.putInt("playmodel", 0);
                playModeView.setBackgroundResource(R.drawable.play_order);
            }
            // commit writes synchronously, so the new mode is stored before the click handler
            // returns.
            prefsEditor.commit();
        }
    }

    /**
     * Relies on service having been set by ScreenOffConnection; the icon is switched before the
     * service call, so it shows the request even if that call throws.
     */
    final class PlayClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (NeonPlayerService.isPlaying) {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
                service.pause();
            } else {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
                try {
                    // With no current song it starts the track at the service's static
                    // currentIndex; otherwise it asks the service to resume or play that index.
                    if (service.currentSong == null) {
                        service.playSong(NeonPlayerService.currentIndex);
                    } else {
                        service.resumeOrPlay(NeonPlayerService.currentIndex);
                    }

                } catch (IOException e) {
                    // Failures are only logged, and the icon stays on pause.
                    e.printStackTrace();
                }

            }

        }
    }

    final class NextClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Delegates to the service; an IOException is only logged and leaves the screen
                // unchanged.
                service.playNext();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final class LastClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Same as the next button, but steps back through the service.
                service.playPrevious();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final class SlidingFinishListener implements SlidingLayout.SlidingListener {
        @Override
        public final void onSlidingFinish() {
                // Called by SlidingLayout when a swipe completes; finishing leads to onStop, which
                // unbinds the service and stops the timer.
                finish();
        };
    }
}
