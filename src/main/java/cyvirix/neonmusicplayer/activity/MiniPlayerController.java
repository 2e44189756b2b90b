/*
 * Drives the small now-playing bar: the title, artist, album art, a spinning disc and play, next
 * and previous buttons. The constructor looks up every view in the given activity and wires a
 * listener to each control. The listeners and showSong act on playerService, which the constructor
 * does not set. Until it is assigned, the playback buttons do nothing, while tapping the card
 * still opens NeonActivity. Play state is read from NeonPlayerService's static isPlaying and
 * currentIndex.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cyvirix.neonmusicplayer.theme.NeonActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.IOException;

/**
 * 小型播放控制器
 */
public final class MiniPlayerController {


    /**
     * This stays null until assigned from outside; every use below checks for null first.
     */
    NeonPlayerService playerService;
    Activity activity;
    RelativeLayout playCard, cdView;
    ImageView cdBackground, playButton, nextButton, prevButton;
    TextView nameView, artistView;
    /**
     * The disc animation is null if it failed to load, and showSong checks for that before
     * starting it.
     */
    Animation cdRotation;

    public MiniPlayerController(Activity activity) {
        this.activity = activity;
        playCard = activity.findViewById(R.id.main_play_card);
        cdView = activity.findViewById(R.id.main_play_cd);
        cdBackground = activity.findViewById(R.id.main_background_cd);
        nameView = activity.findViewById(R.id.main_botoom_name);
        artistView = activity.findViewById(R.id.main_botoom_artist);
        playButton = activity.findViewById(R.id.main_botoom_play);
        nextButton = activity.findViewById(R.id.main_botoom_next);
        prevButton = activity.findViewById(R.id.main_botoom_last);
        try {
            cdRotation = AnimationUtils.loadAnimation(activity, R.anim.cdrotation);
            // A linear interpolator keeps the disc turning at a constant speed, without easing at
            // each repeat.
            cdRotation.setInterpolator(new LinearInterpolator());
        } catch (Exception ex) {
        }

        playCard.setOnClickListener(new OpenPlayerClickListener());
        playButton.setOnClickListener(new PlayPauseClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        prevButton.setOnClickListener(new PreviousClickListener());
    }

    /**
     * 更新显示的歌曲和播放状态
     *
     * @param song 当前歌曲
     */
    final void showSong(SongInfo song) {
        // Text and art are updated only for a non-null song while the service holds a non-empty
        // playlist; otherwise the previous text stays.
        if (song != null) {
            if (nameView != null) {
                if (playerService != null && playerService.songList.size() > 0) {
                    nameView.setText(song.title);
                    artistView.setText(song.artist);
                    if (cdBackground != null) {
                        // The album art is loaded from the MediaStore albumart URI built from the
                        // song's mediaId.
                        Glide.with(activity.getApplicationContext()).load(Uri.parse("content://media/external/audio/media/" + song.mediaId + "/albumart")).into(cdBackground);
                    }
                }
            }
        }
        // This part runs even for a null song, so calling showSong(null) still syncs the disc and
        // button with the play state.
        if (cdRotation != null && NeonPlayerService.isPlaying) {
            cdView.startAnimation(cdRotation);
            // The pause icon is shown while playing, and the play icon while stopped.
            playButton.setBackgroundResource(R.drawable.play_btn_pause);
        } else {
            cdView.clearAnimation();
            playButton.setBackgroundResource(R.drawable.play_btn_play);
        }
    }

    /**
     * 打开 NeonActivity
     */
    final class OpenPlayerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, NeonActivity.class);
            activity.startActivity(intent);
        }
    }

    final class PlayPauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When playing, a tap pauses; otherwise one of the three cases below starts playback.
            if (playerService != null && NeonPlayerService.isPlaying) {
                playerService.pause();
            } else {
                try {
                    // With no current song loaded, the track at the service's current index is
                    // played from the start.
                    if (playerService != null && playerService.currentSong == null) {
                        playerService.playSong(NeonPlayerService.currentIndex);
                    } else if (playerService != null && NeonPlayerService.currentIndex == -1) {
                        playerService.resumeOrPlay(0);
                    } else if (playerService != null) {
                        // This resumes the current track, or plays it if it is not paused.
                        playerService.resumeOrPlay(NeonPlayerService.currentIndex);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // A tap before the service is assigned does nothing; an IOException from the
                // service is only printed.
                if (playerService != null) playerService.playNext();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    final class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (playerService != null) playerService.playPrevious();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
