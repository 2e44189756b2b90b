/*
 * Hosts the player screen: it picks a skin from preferences, builds that skin's view, an optional
 * animated background and the playlist panel, and starts NeonPlayerService. The service is bound
 * in onStart and unbound in onStop. Once connected, PlayerServiceConnection registers this
 * activity as the service's progress, index and song-start listener and wires the panel's adapter
 * to the service's song list. The listener callbacks then pass playback changes to the theme and
 * redraw the panel's old and new highlighted rows. onRestart runs the whole setup again, so the
 * next connection wires the newly built views.
 */
package cyvirix.neonmusicplayer.theme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.BackgroundController;
import cyvirix.neonplayer.neonmusicplayer.R;


public class NeonActivity extends AppCompatActivity
    implements NeonPlayerService.SongStartListener, NeonPlayerService.IndexListener, NeonPlayerService.ProgressListener {

    final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            finish();
        }
    }

    final class PlayerServiceConnection implements ServiceConnection {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // Works only for a binder from NeonPlayerService in this process; a binder of any
            // other type would throw ClassCastException here.
            playerService = ((NeonPlayerService.LocalBinder) binder).getService();
            if (playerService != null) {
                // Each listener is a single field on the service, so this activity replaces
                // whatever listener was set before.
                playerService.progressListener = NeonActivity.this;
                playerService.indexListener = NeonActivity.this;
                playerService.playbackListener = NeonActivity.this;
                // With no current song and an empty list this returns before the panel gets an
                // adapter. onSongStart and onIndexChanged check for a null adapter for this
                // reason. With no song selected (-1) the list's first song is shown.
                if (playerService.currentSong != null)
                    currentSong = playerService.currentSong;
                else
                if (playerService.songList != null && playerService.songList.size() > 0)
                    currentSong = playerService.songList.get(Math.max(NeonPlayerService.currentIndex, 0));
                else
                    return;
                theme.bindService(playerService, currentSong);
                playListPanel.playerService = playerService;
                // The panel's adapter is created only here, after playerService is set, so a tap
                // on a row always finds a service.
                playListPanel.recyclerView.setLayoutManager(new LinearLayoutManager(NeonActivity.this));
                playListPanel.adapter = playListPanel.new PlayListAdapter();
                playListPanel.recyclerView.setAdapter(playListPanel.adapter);
                // The highlighted index is stored before the list is set, so later callbacks know
                // which row to redraw.
                playListPanel.currentIndex = NeonPlayerService.currentIndex;
                // The panel keeps the service's list object itself; with the adapter now present,
                // this also redraws every row.
                playListPanel.setSongs(playerService.songList);
                if (NeonPlayerService.currentIndex != -1)
                    playListPanel.recyclerView.scrollToPosition(NeonPlayerService.currentIndex);
                playListPanel.closeButton.setOnClickListener(playListPanel.new CloseClickListener());
                // On the first setupPlayer the theme got a null panel, because setupPlayer creates
                // the panel only after handing it to the theme. This call hands over the wired one.
                theme.setPlayListPanel(playListPanel);
            }
        }

        /**
         * Nothing is cleared on disconnect, so playerService keeps its last value.
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) { }
    }


    MediaLibrary mediaLibrary;
    PlayerTheme theme;
    View rootView;
    NeonPlayerService playerService;
    Intent serviceIntent;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    SongInfo currentSong;
    String logTag;
    private ServiceConnection serviceConnection;
    PlayListPanel playListPanel;
    ImageView playBackView;
    int skinIndex;
    BackgroundController backgroundController;

    /**
     * One connection object serves both bindService and unbindService, which must be given the
     * same instance.
     */
    public NeonActivity() {
        logTag = "PlayerActivity";
        serviceConnection = new PlayerServiceConnection();
    }

    /**
     * Order matters: the view must be set as content before the panel and the back button look up
     * their views in it. The service is started here but bound only in onStart.
     */
    private void setupPlayer() {
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        editor = prefs.edit();
        mediaLibrary = new MediaLibrary(this);
        skinIndex = prefs.getInt("skinpicindex", 0);
        // Values 1 and 2 select their own themes; any other stored value, 0 included, falls back
        // to PlayerThemeView.
        if (skinIndex == 1)
            theme = new PlayerThemeView2(this, mediaLibrary, prefs);
        else
        if (skinIndex == 2)
            theme = new PlayFragmentTheme(this, mediaLibrary, prefs);
        else
            theme = new PlayerThemeView(this, mediaLibrary, prefs);
        rootView = theme.createView();
        setContentView(rootView);
        // After onRestart this is the panel from the previous setup, still tied to the old root
        // view, until it is replaced below.
        theme.setPlayListPanel(playListPanel);
        // Only themes that report a custom background get a BackgroundController; the base
        // PlayerTheme reports none.
        if (theme.hasCustomBackground()) {
            backgroundController = new BackgroundController(theme.getBackgroundImage(), theme.getShadowImage(), this, prefs);
            backgroundController.applyBackground();
        }
        // onCreate also registers the activity before calling this, so on creation addActivity
        // runs twice for the same activity.
        ActivityRegistry.getInstance().addActivity(this);
        getSupportActionBar().hide();
        playListPanel = new PlayListPanel(this, rootView);
        serviceIntent = new Intent(this, NeonPlayerService.class);
        // Starting the service, and not only binding it, keeps it running after onStop unbinds.
        startService(serviceIntent);
        playBackView = rootView.findViewById(R.id.paly_back);
        playBackView.setOnClickListener(new BackClickListener());
    }

    @Override
    public final void onProgress(long progress) {
        theme.seekTo(progress);
    }

    @Override
    public final void onSongStart(SongInfo currentSong) {
        this.currentSong = currentSong;
        if (playListPanel.songs != null && playListPanel.songs.size() > 0) {
            if (playListPanel.adapter != null) {
                // The panel's old row and the service's new row are both redrawn before the new
                // index is stored. Moving from 2 to 5, for example, rebinds row 2 to clear its
                // highlight and row 5 to set it.
                playListPanel.adapter.notifyItemChanged(playListPanel.currentIndex);
                playListPanel.adapter.notifyItemChanged(NeonPlayerService.currentIndex);
                playListPanel.currentIndex = NeonPlayerService.currentIndex;
            }
        }
        theme.setCurrentSong(currentSong);
    }

    @Override
    public final void onIndexChanged(int index) {
        if (playListPanel.adapter != null) {
            // The size check keeps an index past the end of the list away from the adapter; the
            // theme is refreshed whether or not any rows were redrawn.
            if (playListPanel.songs != null && index < playListPanel.songs.size()) {
                playListPanel.adapter.notifyItemChanged(playListPanel.currentIndex);
                playListPanel.adapter.notifyItemChanged(index);
                playListPanel.currentIndex = index;
            }
        }
        theme.refresh();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open playlist before leaving the screen.
        if (playListPanel.playListContainer.getVisibility() == View.VISIBLE) {
            playListPanel.playListContainer.setVisibility(View.GONE);
            return;
        } else {
            super.onBackPressed();
            return;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Replaces the resources' configuration with defaults, such as a font scale of 1, so this
        // screen is laid out with those values rather than the system's.
        Resources resources = super.getResources();
        Configuration configuration  = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        ActivityRegistry.getInstance().addActivity(this);
        setupPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Rebuilds the theme, the views and the panel; onStart then binds again, and the
        // connection wires the new panel.
        setupPlayer();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here pairs with unbinding in onStop.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindService(serviceConnection);
    }


}
