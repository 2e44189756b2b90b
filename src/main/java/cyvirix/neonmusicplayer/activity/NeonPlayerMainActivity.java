/*
 * Hosts the player screen and ties the UI controllers to the player service. onCreate starts the
 * service and builds the songs, mini-player and main-panel controllers; onStart binds to the
 * service and onStop unbinds. When the connection comes up, the service is handed to each
 * controller, and on first binding the screen either plays a file opened through a VIEW intent or
 * restores the last list and song from preferences. The service then calls back through the
 * song-start and index listeners to move the highlighted row and refresh the mini player.
 * onRestart reloads the lists when static flags show a scan, a settings change or a deletion
 * happened.
 */
package cyvirix.neonmusicplayer.activity;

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

import androidx.appcompat.app.AppCompatActivity;

import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.NeonSettingScanActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NeonPlayerMainActivity extends AppCompatActivity implements NeonPlayerService.SongStartListener, NeonPlayerService.IndexListener {

	MiniPlayerController playerView;
	NeonPlayerService playerService;
	/**
	 * Only onServiceDisconnected clears this, not onStop's unbind. So the one-time wiring block
	 * runs on the first connection, or again after the connection is lost.
	 */
	boolean serviceBound;

	
	public static NeonPlayerMainActivity instance;
	/**
	 * Set true in onCreate and false in onDestroy; onIndexChanged ignores callbacks while it is
	 * false.
	 */
	public static boolean running = false;

	//intent
	Intent serviceIntent;
	SharedPreferences prefs;
	MediaLibrary mediaLibrary;
	private ServiceConnection serviceConnection = new ServiceConnectionImpl();
	NeonPlayerSongsContorl songsControl;
	MainPanelController mainPanel;

	
	//service connection
	final class ServiceConnectionImpl implements ServiceConnection {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			
			NeonPlayerService.LocalBinder binder = (NeonPlayerService.LocalBinder) service;
			playerService = binder.getService();
           
			// The listeners are reassigned on every connection, so callbacks reach this activity
			// even when the wiring block below is skipped.
			playerService.playbackListener = NeonPlayerMainActivity.this;
			playerService.indexListener = NeonPlayerMainActivity.this;
			if (!serviceBound) {
				playerView.playerService = playerService;
				songsControl.songManager.playerService = playerService;
				songsControl.miniPlayer = playerView;
				songsControl.playerService = playerService;

				//if music started through a VIEW intent for an audio file
				Intent intent = songsControl.activity.getIntent();
				// A VIEW intent builds the playlist from the already loaded songs, or from a fresh
				// query with list type 0, empty filter and empty filter value. It then plays the
				// entry whose path matches the intent's data.
				if (android.content.Intent.ACTION_VIEW.equals(intent.getAction())) {
					List<SongInfo> songList = new ArrayList<SongInfo>();
					if (songsControl.allSongs.size() > 0)
						songList = songsControl.allSongs;
					else
					songList = songsControl.musicRepository.getTracks(0, "", "");
					playerService.setPlaylist(songList, 0,"","");
					NeonPlayerService.currentIndex = -1;

					//index of the opened file in the list
					int index = 0;
					// The loop keeps the last matching entry. If no path matches, index stays 0
					// and the first song plays; with three songs where only the second matches,
					// index becomes 1.
					for (int i = 0; i < songList.size(); i++) {
						if (songList.get(i).path.equals(intent.getData().getPath())) {
							index = i;
							
						}
					}
					try {
						playerService.resumeOrPlay(index);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (playerService.currentSong == null) {
					//restores the last played list and song
					int listType = playerService.prefs.getInt("whatlist", 0);
					String listFilter = playerService.prefs.getString("whatlistvalue", "");
					String listFilterValue = playerService.prefs.getString("whatlistvalue1", "");
					long lastmediaid = playerService.prefs.getLong("curid", 0);
					List<SongInfo> songList = songsControl.musicRepository.getTracks(listType, listFilter, listFilterValue);
					playerService.setPlaylist(songList, listType, listFilter, listFilterValue);
					NeonPlayerService.currentIndex  = 0;
					for (int i = 0; i < songList.size(); i++) {
						if (songList.get(i).mediaId == lastmediaid) {
							NeonPlayerService.currentIndex = i;
						}
					}
				}

				// showSong runs only when the list is non-empty and currentIndex is in the range 0
				// to size-1. For example, -1 left by the VIEW branch skips it.
				if (((playerService.songList.size() == 0) || (!(NeonPlayerService.currentIndex >= 0))) || !(NeonPlayerService.currentIndex < playerService.songList.size()))
					;
				else if ((playerService.songList == null || playerService.songList.size() <= 0 || (!(NeonPlayerService.currentIndex >= 0))) || !(NeonPlayerService.currentIndex < playerService.songList.size()))
					;
				else 
				playerView.showSong(playerService.songList.get(NeonPlayerService.currentIndex));

				songsControl.songAdapter.playerService = playerService;
				songsControl.searchAdapter.playerService = playerService;
			}

			// Runs on every connection. Adapter list type 5 shows the favorites; service list type
			// 3 refreshes the search adapter; anything else refreshes the song adapter.
			// currentSongIndex is copied only when the service index is above 0, so index 0 keeps
			// the previous value.
			songsControl.refreshFavorites();
			if (songsControl.songAdapter.listType == 5) {
				songsControl.songAdapter.songs = songsControl.favoriteSongs;
				songsControl.songAdapter.notifyDataSetChanged();
			} else if (songsControl.playerService.listType == 3) {
				if (songsControl.searchAdapter != null) {
					if (NeonPlayerService.currentIndex > 0) songsControl.currentSongIndex = NeonPlayerService.currentIndex;
					songsControl.searchAdapter.notifyDataSetChanged();
				}
			} else {
				if (NeonPlayerService.currentIndex > 0) songsControl.currentSongIndex = NeonPlayerService.currentIndex;
				songsControl.songAdapter.notifyDataSetChanged();
			}

			// A song already loaded in the service overrides whatever was shown above.
			if (playerService.currentSong != null) playerView.showSong(playerService.currentSong);
			mainPanel.playerService = playerService;
			// Registers the main panel to receive the service's time updates.
			mainPanel.playerService.timeListener = mainPanel;
			serviceBound = true;
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}
	}

	
	
//===========================================================================	
//===========================================================================	
//===========================================================================	
	@Override
	public final void onSongStart(final SongInfo song) {
		//on other list type
		if (songsControl.playerService.listType == 3) {
				// Redraws the old and the new row so the highlight moves, then records the new
				// index. The song adapter is touched only when it displays the same list type,
				// filter and value the service plays; otherwise only the mini player changes.
				songsControl.searchAdapter.notifyItemChanged(songsControl.currentSongIndex);
				songsControl.searchAdapter.notifyItemChanged(NeonPlayerService.currentIndex);
				songsControl.currentSongIndex = NeonPlayerService.currentIndex;
		}
        //is from default sorting list
		else if ((songsControl.songAdapter.listType == songsControl.playerService.listType)
				&& (songsControl.songAdapter.listKey.equals(songsControl.playerService.listFilter))
				&& (songsControl.songAdapter.listArg.equals(songsControl.playerService.listFilterValue))) {
					songsControl.songAdapter.notifyItemChanged(songsControl.currentSongIndex);
				songsControl.songAdapter.notifyItemChanged(NeonPlayerService.currentIndex);
				songsControl.currentSongIndex = NeonPlayerService.currentIndex;
		}
		playerView.showSong(song);

}
	
	@Override
	public final void onIndexChanged(final int index) {
		// Same row update as onSongStart, but driven by the given index. It also stops the mini
		// player's disc animation and shows the play image on the button.
		if (running) {
			//on other list type
			if (songsControl.playerService.listType == 3) {
				songsControl.searchAdapter.notifyItemChanged(songsControl.currentSongIndex);
				songsControl.searchAdapter.notifyItemChanged(index);
				songsControl.currentSongIndex = index;

			}
			//is from default sorting list
			else if ((songsControl.songAdapter.listType == songsControl.playerService.listType)
					&& (songsControl.songAdapter.listKey.equals(songsControl.playerService.listFilter))
					&& (songsControl.songAdapter.listArg.equals(songsControl.playerService.listFilterValue))) {
				songsControl.songAdapter.notifyItemChanged(songsControl.currentSongIndex);
				songsControl.songAdapter.notifyItemChanged(index);
			songsControl.currentSongIndex = index;
	        }
			playerView.cdView.clearAnimation();
			playerView.playButton.setBackgroundResource(R.drawable.play_btn_play);
		}
	}

	/**
	 * Sets up the layout, starts the player service and creates the controllers
	 **/
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Resources r = super.getResources();
		// Applies a default configuration to the resources before the layout is inflated, so views
		// are built under those defaults.
		Configuration config = new Configuration();
		config.setToDefaults();
		r.updateConfiguration(config, r.getDisplayMetrics());
		running = true;
		instance = this;
		setContentView(R.layout.player_activity_main);

		getSupportActionBar().hide();
		//registry
		final ActivityRegistry activityRegistry = ActivityRegistry.getInstance();
		activityRegistry.addActivity(this);

		//service
	    serviceIntent = new Intent(this, NeonPlayerService.class);
		//start service
		startService(serviceIntent);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

		mediaLibrary = new MediaLibrary(this);


		// Creation order matters because the main panel takes the songs controller and its tabs
		// view. Each controller's service field stays unset until onServiceConnected fills it.
		songsControl = new NeonPlayerSongsContorl(this, mediaLibrary);
		playerView = new MiniPlayerController(this);
		mainPanel = new MainPanelController(this, mediaLibrary, prefs, songsControl.tabsView, songsControl);
		mainPanel.skinManager.applyBackground();

	}

	
	
//===========================================================================	
//===========================================================================	
//===========================================================================	
	
	@Override
	public void onConfigurationChanged(@SuppressWarnings("NullableProblems") final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While the skin picker flag is set, the panel is asked to refresh 300 ms after a
		// configuration change.
		if (prefs.getBoolean("skinpicopen", false)) {
			mainPanel.refreshHandler.sendEmptyMessageDelayed(0, 300);

		}
	}
	
	public static String[] backgroundNames = new String[] {"bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7", "bg8", "bg9", "bg10", "bg11", "bg12", "bg13", "bg14", "bg15", "bg16", "bg17", "bg18", "bg19", "bg20"};
	public static int[] backgroundResIds = new int[] {R.drawable.setting_play_theme_bg0, R.drawable.setting_play_theme_bg1, R.drawable.setting_play_theme_bg2};
	@Override
	public void onBackPressed() {
		// Back handling is left entirely to the songs controller.
		songsControl.handleBack();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		//when activity destoryed remove popup window
		if ((songsControl != null) && (songsControl.rateDialog != null)) {
			
				songsControl.rateDialog.dismiss();
			

		}
		// Cleared after super.onDestroy so later index callbacks no longer touch this activity's
		// views.
		running = false;
	}


	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Reloads the lists when a scan, a settings change or a song deletion happened while the activity was stopped
	 **/
	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		super.onRestart();
			// Each static flag triggers syncPlaylist and is then cleared. If both flags are set,
			// the list is synced twice.
			if (NeonSettingScanActivity.scanFinished) {

			songsControl.syncPlaylist();
			NeonSettingScanActivity.scanFinished = false;
		}
		
			if (NeonSettingScanActivity.settingsChanged) {

				songsControl.syncPlaylist();
			NeonSettingScanActivity.settingsChanged = false;
		}
		
		// After a deletion the detail view is closed if the main pager is hidden. The first song
		// of the service list is then shown with currentIndex set to -1.
		if (SongManager.songDeleted) {

				songsControl.syncPlaylist();
   

		
			SongManager.songDeleted = false;

			if (songsControl.mainViewPager.getVisibility() == View.GONE) {
				songsControl.handleBack();
			}
			if (playerService.songList.size() > 0) {
				NeonPlayerService.currentIndex = -1;
				playerView.showSong(playerService.songList.get(0));

			} else {

				// When the service list is empty, it is reset to all loaded songs as list type 0
				// before the first song is shown.
				songsControl.playerService.setPlaylist(songsControl.allSongs, 0,"","");
				NeonPlayerService.currentIndex = -1;
				if (songsControl.playerService.songList.size() > 0)
					songsControl.miniPlayer.showSong(songsControl.playerService.songList.get(0));

			}
		}
		// Reapplies the background on every restart, whether or not a flag was set.
		mainPanel.skinManager.applyBackground();
		

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding here pairs with the unbind in onStop.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindService(serviceConnection);
	}

}
