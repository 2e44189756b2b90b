/*
 * Runs one player screen: it inflates a layout, looks up its controls and wires them to a
 * NeonPlayerService so taps play, pause, skip, seek, cycle the play mode, open settings or the
 * equalizer, show the playlist panel or toggle a favorite. Song details come in through
 * setCurrentSong, which fills the title, artist, end time, seek bar range, favorite icon and album
 * art. Position updates come in through seekTo, which posts to a handler that updates the elapsed
 * time and the seek bar. The favorite flag is kept in the media store's composer column and
 * mirrored in SongInfo.genre, and the play mode is kept in the "playmodel" preference. Service
 * state is read both from the bound instance and from the static fields isPlaying, currentIndex
 * and mediaPlayer.
 */
package cyvirix.neonmusicplayer.theme;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.NeonSettingThemActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Player screen theme built on the player_theme1 layout. Call order matters: construct, then
 * setPlayListPanel, then bindService; setCurrentSong and seekTo use the views that setPlayListPanel
 * looks up.
 */
public final class PlayerThemeView2 extends PlayerTheme {
    String tag = "PlayFragment";
    SharedPreferences prefs;
    /**
     * Created once in the constructor and reused, so each play mode click puts its value and
     * commits through this same editor.
     */
    SharedPreferences.Editor prefsEditor;
    Context context;
    View rootView;
    /**
     * Song length in milliseconds, copied from the current SongInfo; it also becomes the seek
     * bar's maximum.
     */
    long duration;
    /**
     * Play mode code: 0 shows the play_order icon, 1 play_loop, 2 play_one and 3 play_random, both
     * in bindService and in PlayModeClickListener.
     */
    int playMode;
    SongInfo currentSong;
    public NeonPlayerService playerService;
    ImageView lastButton, playButton, nextButton, themeButton, curlistButton, modeButton, cursorImage;
    public ImageView albumArt, favoriteButton, equalizerButton;
    ImageView skinBackground, shadowBackground;
    TextView titleView, artistView, startTimeView, endTimeView;
    SeekBar seekBar;
    public CardView backgroundCard;
    SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
    MediaLibrary library;
    /**
     * mediaUri, values and contentResolver are set in setPlayListPanel and used only by
     * FavoriteClickListener, which clears and refills values on each click.
     */
    Uri mediaUri;
    ContentValues values;
    ContentResolver contentResolver;
    /**
     * The playback position travels in msg.what as milliseconds, so seekTo can be called
     * from any thread while the text and seek bar change on this handler's thread. The no-argument
     * Handler binds to the looper of the thread that creates this object. For example, 125000 ms
     * gives 2 min 5 s, shown as "02:05". Minutes are not capped, so 3725000 ms shows as "62:05".
     */
    android.os.Handler progressHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // position[ms]
            long minutes = (msg.what/1000)/60;
            int seconds = (msg.what/1000) % 60;
            // formats as two digits: mm:ss
            java.text.NumberFormat twoDigits = new java.text.DecimalFormat("00");
            String curTime = twoDigits.format(minutes) + ":" +  twoDigits.format(seconds);

            startTimeView.setText(curTime);
            // A progress value set from code reaches SeekBarListener with fromUser false, so this
            // update does not seek the player back to the same spot.
            seekBar.setProgress(msg.what);
        }
    };
    /**
     * Kept so the playlist button can show the panel's container and the favorite listener can
     * push a changed list to it with setSongs.
     */
    PlayListPanel playListPanel;
    /**
     * Only stores the collaborators and inflates the layout; no child view is looked up here, so
     * every view field stays null until setPlayListPanel runs.
     */
    public PlayerThemeView2(Context ctx, MediaLibrary lib, SharedPreferences prefs){
        context = ctx;
        library = lib;
        this.prefs = prefs;
        prefsEditor = this.prefs.edit();
        // With a null parent, attachToRoot has no effect and the inflated view is returned
        // unattached. It is handed out through createView.
        rootView = LayoutInflater.from(context).inflate(R.layout.player_theme1,null,true);

    }
    @Override
    public View createView() {
        return rootView;
    }
    @Override
    public boolean hasCustomBackground(){
        return true;
    };
    @Override
    public void refresh() {
        // After the base refresh, the play button always shows the play icon whatever
        // NeonPlayerService.isPlaying says; only setCurrentSong and the play button listener
        // choose the pause icon.
        super.refresh();
        playButton.setBackgroundResource(R.drawable.play_btn_play);
    }

    @Override
    public void setPlayListPanel(PlayListPanel panel) {
        super.setPlayListPanel(panel);
        playListPanel = panel;
        // The resolver, audio table URI and reusable ContentValues are prepared here for the
        // favorite toggle's media store updates.
        contentResolver = context.getContentResolver();
        mediaUri= MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        values= new ContentValues();
        // All of these lookups search the view inflated in the constructor, so this works even
        // before createView is called.
        themeButton = rootView.findViewById(R.id.paly_them);
        albumArt = rootView.findViewById(R.id.paly_background_cd);
        cursorImage = rootView.findViewById(R.id.play_cusoor);
        backgroundCard = rootView.findViewById(R.id.paly_background);
        skinBackground = rootView.findViewById(R.id.play_skin_bg);
        shadowBackground = rootView.findViewById(R.id.play_shadow_bg);
        titleView = rootView.findViewById(R.id.paly_name);
        artistView = rootView.findViewById(R.id.paly_artist);
        equalizerButton = rootView.findViewById(R.id.play_equalizer);
        curlistButton = rootView.findViewById(R.id.play_curlist);
        favoriteButton = rootView.findViewById(R.id.paly_favorite);
        modeButton = rootView.findViewById(R.id.paly_model);
        // Read once here to pick the mode icon in bindService. PlayModeClickListener reads the
        // preference again on every click.
        playMode = prefs.getInt("playmodel",0);

        playButton = rootView.findViewById(R.id.paly_paly);
        nextButton = rootView.findViewById(R.id.paly_next);
        lastButton = rootView.findViewById(R.id.paly_last);
        endTimeView = rootView.findViewById(R.id.paly_endtime);
        startTimeView = rootView.findViewById(R.id.paly_starttime);
        seekBar = rootView.findViewById(R.id.play_seekbar);

    }
    @Override
    public void setCurrentSong(  SongInfo song) {
        currentSong = song;
        // albumArt is null until setPlayListPanel has run, so calling setCurrentSong earlier does
        // nothing.
        if(albumArt != null) {
            // The icon follows the service's static playing flag: pause while playing, play
            // otherwise.
            if(NeonPlayerService.isPlaying){
                playButton.setBackgroundResource(R.drawable.play_btn_pause);
            }else{
                playButton.setBackgroundResource(R.drawable.play_btn_play);
            }

            duration = (song.duration);
            //duration[ms]
            long minutes = ((duration / 1000) / 60);
            int seconds = (int) ((duration / 1000) % 60);

            // formats as two digits: mm:ss
            java.text.NumberFormat twoDigits = new java.text.DecimalFormat("00");

            String maxTime = twoDigits.format(minutes) + ":" + twoDigits.format(seconds);

            endTimeView.setText(maxTime);
            // The seek bar max is in ms, so progress values, the player's seekTo positions and this
            // theme's seekTo all use the same unit.
            seekBar.setMax((int) duration);


            titleView.setText(song.title);
            artistView.setText(song.artist);


            // the composer column holds the favorite flag
            Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID,MediaStore.Audio.AudioColumns.COMPOSER},
                 MediaStore.Audio.Media._ID + " = "
                        + String.valueOf(song.mediaId), null, null);
            if(cursor!= null && cursor.getCount()>0){
                cursor.moveToFirst();
                // The composer value, possibly null, is copied into genre, which
                // FavoriteClickListener tests to decide whether to add or remove the favorite.
                song.genre = cursor.getString(1);

                if(cursor!= null && cursor.getCount()>0) {
                    if (cursor.getColumnCount() > 1) {
                        // Only the exact text "fav" shows the filled icon; null or any other
                        // composer value shows the empty one.
                        if (cursor.getString(1) != null && cursor.getString(1).equals("fav")) {
                            favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                        } else {
                            favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                        }
                    }else{
                        favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                    }
                }else{
                    favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                }
                // The cursor is closed in both non-null branches; when the query returns null, the
                // favorite icon keeps whatever it showed before.
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
            try{
                // The album art URI is built from the song's media id; an exception thrown while
                // starting the Glide load is swallowed, leaving the previous image in place.
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + song.mediaId + "/albumart");
                Glide.with(context.getApplicationContext()).load(uri).into(albumArt);
            }catch (Exception e){
            }


        }

    }
    @Override
    public  void seekTo(long pos){
        // The long position is cast to int to fit in msg.what. Example: seekTo(90500) sends what =
        // 90500, which the handler shows as "01:30" and sets as the seek bar progress.
        progressHandler.sendEmptyMessage((int) pos);
    }

    @Override
    public void bindService(NeonPlayerService service, SongInfo song) {
        // The base class is bound first, then the service is stored for the listeners below.
        super.bindService(service,song);
        playerService = service;
        // setCurrentSong must run before the listeners below are set, and bindService needs
        // setPlayListPanel to have
        // run already.
        setCurrentSong(song);
        // A stored mode outside 0 to 3 matches no branch and leaves the layout's default icon.
        if (playMode ==1) {
            modeButton.setBackgroundResource(R.drawable.play_loop);
        }else if(playMode == 0){
            modeButton.setBackgroundResource(R.drawable.play_order);
        }else if(playMode == 3){
            modeButton.setBackgroundResource(R.drawable.play_random);
        }else if(playMode == 2){
            modeButton.setBackgroundResource(R.drawable.play_one);
        }
        // Listeners are attached only here, so before bindService these controls get no click
        // handling from this class.
        themeButton.setOnClickListener(new SettingsClickListener());
        curlistButton.setOnClickListener(new PlaylistClickListener());
        equalizerButton.setOnClickListener(new EqualizerClickListener());
        modeButton.setOnClickListener(new PlayModeClickListener());
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
        playButton.setOnClickListener(new PlayPauseClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        lastButton.setOnClickListener(new PreviousClickListener());
        favoriteButton.setOnClickListener((new FavoriteClickListener()));
    }

    @Override
    public ImageView getBackgroundImage() {
        // Returns null until setPlayListPanel has looked the view up.
        return skinBackground;
    }

    @Override
    public ImageView getShadowImage() {
        return shadowBackground;
    }

    final class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the theme settings screen using the context given to the constructor.
            Intent intent = new Intent(context,NeonSettingThemActivity.class);
            context.startActivity(intent);
        }
    }

    final class PlaylistClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only makes the panel's container visible; the songs it lists are not refreshed here.
            playListPanel.playListContainer.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Not a copy: the favorite listener assigns the service's songList to this field, so removing
     * from it also removes from the service's list.
     */
    List<SongInfo> playlist= new ArrayList<>();
    final class EqualizerClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context,NeonEqualizerActivity.class);
           context.startActivity(intent);
        }
    }

    final class PlayModeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The preference is read again on every click, so the cycle 0 to 1 to 2 to 3 and back
            // to 0 always starts from the stored value, not from the field set in
            // setPlayListPanel.
            playMode = prefs.getInt("playmodel", 0);
            if(playMode == 0) {
                prefsEditor.putInt("playmodel",1);

                modeButton.setBackgroundResource(R.drawable.play_loop);
                Toast.makeText(context, context.getText(R.string.play_model_list_loop), Toast.LENGTH_SHORT).show();
            }else if(playMode == 1){
                prefsEditor.putInt("playmodel",2);
                modeButton.setBackgroundResource(R.drawable.play_one);
                Toast.makeText(context, context.getText(R.string.play_model_sigle_loop), Toast.LENGTH_SHORT).show();
            }else if(playMode == 2){
                prefsEditor.putInt("playmodel",3);
                modeButton.setBackgroundResource(R.drawable.play_random);
                Toast.makeText(context, context.getText(R.string.play_model_list_random), Toast.LENGTH_SHORT).show();
            }else if(playMode == 3){
                prefsEditor.putInt("playmodel",0);
                modeButton.setBackgroundResource(R.drawable.play_order);
                Toast.makeText(context, context.getText(R.string.play_model_list_order), Toast.LENGTH_SHORT).show();
            }
            // commit writes the preferences synchronously; when the stored mode is outside 0 to 3
            // nothing was put and the commit changes nothing.
            prefsEditor.commit();
        }
    }

    final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek the player; progress set from code, such as by the
            // handler, is ignored here.
            if(fromUser){
                try {
                    if(playerService !=null){
                        // The static media player is used once a service is bound; an
                        // IllegalStateException from the player is logged and the time label is
                        // still updated.
                        NeonPlayerService.mediaPlayer.seekTo(progress);
                    }

                }catch(IllegalStateException e){
                    e.printStackTrace();
                }

                // Example: progress 61000 ms gives 61 s, so 1 minute and 1 second, shown as
                // "01:01".
                int minutes = (progress/1000)/60;
                int seconds = (progress/1000) % 60;

                // formats as two digits: mm:ss
                java.text.NumberFormat twoDigits = new java.text.DecimalFormat("00");

                String curTime = twoDigits.format(minutes) + ":" + twoDigits.format(seconds);

                startTimeView.setText(curTime);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    final class PlayPauseClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
           // The icon is switched before the service call, so it shows the new state even if that
           // call fails.
           if(NeonPlayerService.isPlaying){
                playButton.setBackgroundResource(R.drawable.play_btn_play);
                playerService.pause();
           }else{
            playButton.setBackgroundResource(R.drawable.play_btn_pause);
               try {
                   if(playerService != null) {
                       // With a current song the service resumes it; without one, playback starts
                       // at currentIndex, but only when the song list is not empty.
                       if (playerService.currentSong != null) {
                           playerService.resumeOrPlay(NeonPlayerService.currentIndex);
                       } else {
                           if (playerService.songList.size() > 0) {
                               playerService.playSong(NeonPlayerService.currentIndex);
                           }
                       }
                   }
               }catch(IOException e){
                   e.printStackTrace();
                }

            }
        }
    }

    final class NextClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            try {
                if(playerService != null) {
                    playerService.playNext();
                    // After skipping, the seek bar and the elapsed time are reset to the start;
                    // format(0) yields "00", so the label reads "00:00".
                    seekBar.setProgress(0);
                    // formats as two digits: mm:ss
                    java.text.NumberFormat twoDigits = new java.text.DecimalFormat("00");

                    String curTime = twoDigits.format(0) + ":" + twoDigits.format(0);

                    startTimeView.setText(curTime);
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    final class PreviousClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            try {
                if(playerService != null) {
                    playerService.playPrevious();
                    // Same reset as the next button: the seek bar goes to 0 and the elapsed time
                    // reads "00:00" after moving to the previous song.
                    seekBar.setProgress(0);
                    // formats as two digits: mm:ss
                    java.text.NumberFormat twoDigits = new java.text.DecimalFormat("00");

                    String curTime = twoDigits.format(0) + ":" + twoDigits.format(0);

                    startTimeView.setText(curTime);
                }
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    final class FavoriteClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view){
            // Cleared first so the update below writes only the composer column.
            values.clear();
            if(currentSong!=null) {
                // A genre of "fav" means the song is a favorite now, so the click removes it by
                // writing "ok" to the composer column.
                if (currentSong.genre != null && currentSong.genre.equals("fav")) {
                    values.put(MediaStore.Audio.AudioColumns.COMPOSER, "ok");
                    contentResolver.update(mediaUri, values, MediaStore.Audio.Media._ID + "=" + currentSong.mediaId, null);

                    // currentIndex is checked against the list bounds before it is used to index
                    // the service's song list.
                    if (playerService.songList != null && playerService.songList.size() > 0 && NeonPlayerService.currentIndex >= 0 && NeonPlayerService.currentIndex < playerService.songList.size()) {
                        playlist = playerService.songList;

                        playlist.get(NeonPlayerService.currentIndex).genre = "ok";
                        favoriteButton.setBackgroundResource(R.drawable.favorite_false);
                        // list type 5: the current list shows favorites, so drop the song from it
                        if (playerService.listType == 5) {
                            playlist = playerService.songList;
                            // Because playlist is the service's own list, this removes the current
                            // song from the service's list before the panel is refreshed.
                            playlist.remove(NeonPlayerService.currentIndex);

                            playListPanel.setSongs(playerService.songList);
                            // If songs remain, the next one plays; if the list is now empty, list
                            // type 3 is loaded from the library, set on the service and played
                            // from index 0.
                            if(playerService.songList.size() >0) {
                                try {
                                    playerService.playNext();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }else{
                                playlist = library.getTracks(3,"","");
                                playerService.setPlaylist(playlist,3, "", "");
                                playListPanel.setSongs(playerService.songList);
                                NeonPlayerService.currentIndex=0;
                                try {
                                    playerService.playSong(NeonPlayerService.currentIndex);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                } else {
                    // Marks the song as a favorite in the media store first; the in-memory flag
                    // and icon are updated only when currentIndex lies within the list.
                    values.put(MediaStore.Audio.AudioColumns.COMPOSER, "fav");
                    contentResolver.update(mediaUri, values, MediaStore.Audio.Media._ID + "=" + currentSong.mediaId, null);

                    // This bounds check also tests playerService for null before the in-memory
                    // flag and icon are changed.
                    if (playerService != null && playerService.songList != null && playerService.songList.size() > 0 && NeonPlayerService.currentIndex >= 0 && NeonPlayerService.currentIndex < playerService.songList.size()) {
                        playlist = playerService.songList;

                        playlist.get(NeonPlayerService.currentIndex).genre = "fav";
                        favoriteButton.setBackgroundResource(R.drawable.faverite_true);
                    }
                }
            }
        }
    }
}
