/*
 * Builds the player screen from an inflated layout and keeps its title, artist, times, seek bar,
 * play/pause, play-mode and favorite icons in step with a NeonPlayerService. The calls must come
 * in order: the constructor inflates the layout, setPlayListPanel looks up the views and builds
 * the tilt animations, and only then can bindService or setCurrentSong fill those views and attach
 * the click listeners. Playback position reaches the screen through seekTo, which posts a message
 * to progressHandler. The play mode is kept in shared preferences under "playmodel" and cycles 0,
 * 1, 2, 3, 0. A favorite song is marked by storing "fav" in the MediaStore COMPOSER column, and
 * that value is copied into SongInfo.genre.
 */
package cyvirix.neonmusicplayer.theme;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.NeonSettingThemActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.gauravk.audiovisualizer.visualizer.BarVisualizer;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A PlayerTheme whose view fields stay null until setPlayListPanel has run, because the
 * constructor only inflates the root view.
 */
public final class PlayFragmentTheme extends PlayerTheme {
    Context context;
    View rootView;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    /**
     * Going by the icons and toasts chosen for it: 0 is list order, 1 is list loop, 2 is single
     * loop and 3 is random.
     */
    int playMode;

    //for animations
    public RotateAnimation rotateToTilt, rotateFromTilt;
    Animation cdSpin;
    public int[] colors = new int[]{Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW, Color.GRAY};
    //simple log tag
    String logTag = "PlayFragment";
    //formatter
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    //track duration
    long duration;
    //a handler to get seek bar change message
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the playback position in milliseconds, as sent by seekTo. For
            // example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds, so the text reads
            // "02:05".
            int tmSeconds = msg.what / 1000;
            long minutes = tmSeconds / 60;
            int seconds = tmSeconds % 60;
            NumberFormat twoDigits = new DecimalFormat("00");
            String time = twoDigits.format(minutes) + ":" + twoDigits.format(seconds);
            startTimeText.setText(time);
            // The seek bar's max is set to the song duration in milliseconds in setCurrentSong, so
            // the raw millisecond value lines up with it.
            progressBar.setProgress(msg.what);
        }
    };
    ImageView skinBackground, shadowBackground;
    BarVisualizer visualizer;
    //media and songInfo
    SongInfo currentSong;
    ImageView equalizerButton, playlistButton, favoriteButton, themeButton, playButton, nextButton, previousButton, playModeButton;
    List<SongInfo> queue = new ArrayList<>();
    TextView endTimeText, titleText, artistText, startTimeText;

    MediaLibrary songRepository;
    public NeonPlayerService service;

    SeekBar progressBar;
    PlayListPanel playlistController;
    ContentResolver resolver;
    Uri mediaUri;
    ContentValues updateValues;

    /**
     * The layout is inflated here, but none of its child views are looked up until
     * setPlayListPanel runs.
     */
    public PlayFragmentTheme(Context context, MediaLibrary songRepository, SharedPreferences preferences) {
        this.context = context;
        //a reference to our song list
        this.songRepository = songRepository;
        this.preferences = preferences;
        // A single editor is created once and reused by PlayModeClickListener for every play-mode
        // change.
        this.preferencesEditor = preferences.edit();
        //inflate the theme layout
        rootView = LayoutInflater.from(this.context).inflate(R.layout.player_theme2, null, true);
    }


    @Override
    public void refresh() {
        // Only the play button is reset to its "play" icon. Text, seek bar and the other icons are
        // left as they are.
        playButton.setBackgroundResource(R.drawable.play_btn_play);
    }

    @Override
    public void seekTo(long time) {
        // The millisecond position is narrowed to an int so it fits in the message's what field.
        // The handler then updates the time text and seek bar on its own thread.
        progressHandler.sendEmptyMessage((int) time);
    }

    @Override
    public void bindService(NeonPlayerService service, SongInfo currentSong) {
        // The service must be stored before the listeners below are attached, because they all
        // call into it.
        this.service = service;
        this.setCurrentSong(currentSong);

        //get the audio session id
        int audioSessionId = NeonPlayerService.isPlaying ? NeonPlayerService.mediaPlayer.getAudioSessionId() : -1;
        // -1 means nothing is playing, so the visualizer keeps its current session.
        if (audioSessionId != -1) {
            // The visualizer is disabled before it is switched to the new session id. As in
            // setCurrentSong, an IllegalStateException from it is ignored.
            try {
                visualizer.setEnabled(false);
                visualizer.setAudioSessionId(audioSessionId);
            } catch (IllegalStateException ex) {
                //do nothing
            }
        }
        // A value outside 0 to 3 leaves the play-mode icon as it was.
        if (playMode == 1) {
            playModeButton.setBackgroundResource(R.drawable.play_loop);
        } else if (playMode == 0) {
            playModeButton.setBackgroundResource(R.drawable.play_order);
        } else if (playMode == 3) {
            playModeButton.setBackgroundResource(R.drawable.play_random);
        } else if (playMode == 2) {
            playModeButton.setBackgroundResource(R.drawable.play_one);
        }
        // The controls have no listeners until this point, so taps made before bindService do
        // nothing.
        themeButton.setOnClickListener(new SettingsClickListener());
        playlistButton.setOnClickListener(new PlaylistClickListener());
        equalizerButton.setOnClickListener(new EqualizerClickListener());
        playModeButton.setOnClickListener(new PlayModeClickListener());
        progressBar.setOnSeekBarChangeListener(new ProgressChangeListener());
        playButton.setOnClickListener(new PlayPauseClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        previousButton.setOnClickListener(new PreviousClickListener());
        favoriteButton.setOnClickListener(new FavoriteClickListener());
    }

    @Override
    public void setCurrentSong(SongInfo currentSong) {
        // The visualizer, play icon, times, texts and favorite icon are all refreshed from the
        // static playback state and this song.
        this.currentSong = currentSong;
        int audioSessionId = NeonPlayerService.isPlaying ? NeonPlayerService.mediaPlayer.getAudioSessionId() : -1;
        if (audioSessionId != -1) {
            try {
                visualizer.setEnabled(false);
                visualizer.setAudioSessionId(audioSessionId);
            } catch (IllegalStateException ex) {
                //do nothing
            }
        }
        // The icon shows the action the button will perform next: pause while playing, play while
        // stopped.
        if (NeonPlayerService.isPlaying) {
            playButton.setBackgroundResource(R.drawable.play_btn_pause);
        } else {
            playButton.setBackgroundResource(R.drawable.play_btn_play);
        }
        //songs duration
        duration = currentSong.duration;
        // Duration is in milliseconds. For example, 245000 gives 4 minutes and 5 seconds, shown as
        // "04:05". Minutes are not wrapped into hours, so 75 minutes shows as "75:00".
        long minutes = duration / 1000 / 60;
        int seconds = (int) (duration / 1000 % 60);
        NumberFormat twoDigits = new DecimalFormat("00");
        String time = twoDigits.format(minutes) + ":" + twoDigits.format(seconds);
        endTimeText.setText(time);
        // A duration above Integer.MAX_VALUE milliseconds would not fit in the int cast;
        // song-length values fit easily.
        progressBar.setMax((int) duration);
        titleText.setText(currentSong.title);
        artistText.setText(currentSong.artist);
        // Only the COMPOSER column of the matching _ID row is read, because that column holds the
        // favorite marker.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.COMPOSER}, MediaStore.Audio.Media._ID + " = " + currentSong.mediaId, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The marker is copied into genre, which FavoriteClickListener checks to decide which
            // way to toggle.
            currentSong.genre = cursor.getString(1);
            // The filled favorite icon is shown only when the column holds exactly "fav". A null
            // value or any other string gives the empty icon.
            if (cursor == null || cursor.getCount() <= 0 || cursor.getColumnCount() <= 1 || cursor.getString(1) == null || !(cursor.getString(1).equals("fav"))) {
                favoriteButton.setBackgroundResource(R.drawable.favorite_false);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.faverite_true);
            }
            // The cursor is closed on both paths so that no query leaves it open.
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * 处理播放列表panel
     *
     * @param playlistController
     */
    @Override
    public void setPlayListPanel(PlayListPanel playlistController) {
        // Besides storing the panel, this method performs all the view lookups and animation
        // setup, so it must run before bindService or setCurrentSong.
        this.playlistController = playlistController;
        resolver = context.getContentResolver();
        mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        updateValues = new ContentValues();
        LinearInterpolator lin = new LinearInterpolator();
        // Rotates from 0 to -22 degrees around a pivot at 85% of the view's width and 50% of its
        // height, over 666 ms. setFillAfter keeps the view in its final pose once the animation
        // ends.
        rotateToTilt = new RotateAnimation(0.0f, -22.0f, RotateAnimation.RELATIVE_TO_SELF, 0.85f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateToTilt.setDuration(666);
        rotateToTilt.setFillAfter(true);
        rotateToTilt.setInterpolator(lin);
        cdSpin = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.cdrotation);
        cdSpin.setInterpolator(lin);
        // Mirrors rotateToTilt: it returns from -22 to 0 degrees around the same pivot and over
        // the same time.
        rotateFromTilt = new RotateAnimation(-22.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.85f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateFromTilt.setDuration(666);
        rotateFromTilt.setFillAfter(true);
        rotateFromTilt.setInterpolator(lin);
        this.themeButton = this.rootView.findViewById(R.id.paly_them);
        visualizer = this.rootView.findViewById(R.id.blast);
        skinBackground = rootView.findViewById(R.id.play_skin_bg);
        shadowBackground = rootView.findViewById(R.id.play_shadow_bg);
        //title
        titleText = rootView.findViewById(R.id.paly_name);
        //artist
        artistText = rootView.findViewById(R.id.paly_artist);
        //equalizer
        equalizerButton = rootView.findViewById(R.id.play_equalizer);
        //current list
        playlistButton = rootView.findViewById(R.id.play_curlist);
        //favorite
        favoriteButton = rootView.findViewById(R.id.paly_favorite);
        //play mode
        playModeButton = rootView.findViewById(R.id.paly_model);
        // When the preference has never been written, the mode defaults to 0 (list order).
        playMode = preferences.getInt("playmodel", 0);
        //play
        playButton = rootView.findViewById(R.id.paly_paly);
        //next
        nextButton = rootView.findViewById(R.id.paly_next);
        //previous
        previousButton = rootView.findViewById(R.id.paly_last);
        //end time
        endTimeText = rootView.findViewById(R.id.paly_endtime);
        //start time
        startTimeText = rootView.findViewById(R.id.paly_starttime);
        //seek bar
        progressBar = rootView.findViewById(R.id.play_seekbar);


    }

    /**
     * getBackgroundImage
     *
     * @return ImageView background
     */
    @Override
    public ImageView getBackgroundImage() {
        // This is null until setPlayListPanel has looked the view up.
        return this.skinBackground;
    }

    /**
     * getShadowImage
     *
     * @return ImageView shadow
     */
    @Override
    public ImageView getShadowImage() {
        return this.shadowBackground;
    }

    @Override
    public View createView() {
        // Returns the same inflated view on every call; no new view is created.
        return this.rootView;
    }

    @Override
    public boolean hasCustomBackground() {
        // Always true, since this theme supplies its own background and shadow images.
        return true;

    }

    /**
     * Toggles the favorite state of the current song in both MediaStore and the in-memory song
     * list.
     */
    final class FavoriteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // updateValues is shared across clicks, so values from the previous click are cleared
            // first.
            updateValues.clear();
            // The song is already a favorite, so it is unmarked by writing "ok" over "fav".
            if (currentSong != null && currentSong.genre != null && currentSong.genre.equals("fav")) {
                updateValues.put(MediaStore.Audio.Media.COMPOSER, "ok");
                // The database row is updated before the index check below, so the stored flag
                // changes even when the early return is taken.
                resolver.update(mediaUri, updateValues, MediaStore.Audio.Media._ID + "=" + currentSong.mediaId, null);
                // The early return skips the in-memory update and the icon change whenever the
                // current index does not point into the service's list.
                if (service.songList == null || service.songList.size() <= 0 || NeonPlayerService.currentIndex < 0 || NeonPlayerService.currentIndex >= service.songList.size()) {
                    return;
                }
                // queue refers to the service's own list rather than a copy, so setting genre
                // changes the service's data.
                queue = service.songList;
                queue.get(NeonPlayerService.currentIndex).genre = "ok";
                favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                //list type 5 shows only favorites, so the song leaves the list
                if (service.listType == 5) {
                    queue = service.songList;
                    // The current song is removed from the service's list, and the panel is then
                    // given that same list.
                    queue.remove(NeonPlayerService.currentIndex);
                    playlistController.setSongs(service.songList);
                    if (service.songList.size() > 0) {
                        try {
                            service.playNext();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Once the favorites list is empty, the playlist is replaced with
                        // songRepository.getTracks(3, "", "") and playback restarts at index 0.
                        queue = songRepository.getTracks(3, "", "");
                        service.setPlaylist(queue, 3, "", "");
                        playlistController.setSongs(service.songList);
                        NeonPlayerService.currentIndex = 0;
                        try {
                            service.playSong(NeonPlayerService.currentIndex);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (currentSong != null) {
                // The song is not yet a favorite, so it is marked by writing "fav" into the
                // COMPOSER column.
                updateValues.put(MediaStore.Audio.Media.COMPOSER, "fav");
                resolver.update(mediaUri, updateValues, MediaStore.Audio.Media._ID + "=" + currentSong.mediaId, null);
                // Unlike the unfavorite branch, this check also guards against a null service.
                if (service == null || service.songList == null || service.songList.size() <= 0 || NeonPlayerService.currentIndex < 0 || NeonPlayerService.currentIndex >= service.songList.size()) {
                    return;
                }
                queue = service.songList;
                queue.get(NeonPlayerService.currentIndex).genre = "fav";
                favoriteButton.setBackgroundResource(R.drawable.faverite_true);
            }
        }
    }

    //上一首
    final class PreviousClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                //start song
                if (service != null) {
                    // After the service moves to the previous song, the seek bar and elapsed time
                    // are reset to 0 and "00:00".
                    service.playPrevious();
                    progressBar.setProgress(0);
                    NumberFormat twoDigits = new DecimalFormat("00");
                    String time = twoDigits.format(0) + ":" + twoDigits.format(0);
                    startTimeText.setText(time);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //下一首
    final class NextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                //start song
                if (service != null) {
                    // Same steps as the previous button, but the service advances to the next
                    // song.
                    service.playNext();
                    progressBar.setProgress(0);
                    NumberFormat twoDigits = new DecimalFormat("00");
                    String time = twoDigits.format(0) + ":" + twoDigits.format(0);
                    startTimeText.setText(time);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //播放和暂停
    final class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //play or pause the current song
            if (NeonPlayerService.isPlaying) {
                playButton.setBackgroundResource(R.drawable.play_btn_play);
                service.pause();
            } else {
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
                try {
                    if (service == null) {
                        return;
                    }
                    // A song already loaded in the service is resumed. Otherwise the song at
                    // currentIndex is started, but only if the list is not empty.
                    if (service.currentSong != null) {
                        service.resumeOrPlay(NeonPlayerService.currentIndex);
                    } else {
                        if (service.songList.size() > 0) {
                            service.playSong(NeonPlayerService.currentIndex);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    final class ProgressChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // When the handler calls setProgress, this callback also fires with fromUser set to
            // false. Checking fromUser keeps handler updates from seeking the player again.
            if (fromUser) {
                if (service != null) {
                    // progress is in milliseconds because the seek bar's max is the song duration.
                    // The static mediaPlayer is moved directly to that position.
                    NeonPlayerService.mediaPlayer.seekTo(progress);
                }
                // For example, dragging to 61500 gives 61 s, which is shown as "01:01".
                int tmSeconds = progress / 1000;
                long minutes = tmSeconds / 60;
                int seconds = tmSeconds % 60;
                NumberFormat twoDigits = new DecimalFormat("00");
                String time = twoDigits.format(minutes) + ":" + twoDigits.format(seconds);
                startTimeText.setText(time);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    final class PlayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //change play mode
            playMode = preferences.getInt("playmodel", 0);
            // Cycles through list order, list loop, single loop and random, then back to list
            // order, updating the icon and showing a toast for each step.
            if (playMode == 0) {
                preferencesEditor.putInt("playmodel", 1);
                playModeButton.setBackgroundResource(R.drawable.play_loop);
                android.widget.Toast.makeText(context, context.getText(R.string.play_model_list_loop), android.widget.Toast.LENGTH_SHORT).show();
            } else if (playMode == 1) {
                preferencesEditor.putInt("playmodel", 2);
                playModeButton.setBackgroundResource(R.drawable.play_one);
                android.widget.Toast.makeText(context, context.getText(R.string.play_model_sigle_loop), android.widget.Toast.LENGTH_SHORT).show();
            } else if (playMode == 2) {
                preferencesEditor.putInt("playmodel", 3);
                playModeButton.setBackgroundResource(R.drawable.play_random);
                android.widget.Toast.makeText(context, context.getText(R.string.play_model_list_random), android.widget.Toast.LENGTH_SHORT).show();
            } else if (playMode == 3) {
                preferencesEditor.putInt("playmodel", 0);
                playModeButton.setBackgroundResource(R.drawable.play_order);
                android.widget.Toast.makeText(context, context.getText(R.string.play_model_list_order), android.widget.Toast.LENGTH_SHORT).show();
            }
            // commit writes the new mode to storage before returning.
            preferencesEditor.commit();
        }
    }

    //均衡器
    final class EqualizerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //show the equalizer
            context.startActivity(new Intent(PlayFragmentTheme.this.context, NeonEqualizerActivity.class));
        }
    }

    /**
     * 内部监听事件封装类
     */
    //播放列表
    final class PlaylistClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The panel is only made visible here; its list contents are set elsewhere.
            playlistController.playListContainer.setVisibility(View.VISIBLE);
        }
    }

    final class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            //disable the visualizer before leaving
            visualizer.setEnabled(false);
            // Opens the theme settings screen, with the visualizer already turned off by the line
            // above.
            context.startActivity(new Intent(PlayFragmentTheme.this.context, NeonSettingThemActivity.class));
        }
    }
}
