/*
 * Builds a music player's now-playing screen: it inflates a layout, wires its controls to a
 * NeonPlayerService and mirrors playback state in the views. Calls must come in order: the
 * constructor inflates the layout, setPlayListPanel then builds the animations and finds every
 * view, and only after that can bindService, setCurrentSong and refresh touch those views.
 * Playback position reaches the screen through seekTo as milliseconds, which a Handler turns into
 * the elapsed-time label and seek bar progress. The favourite flag is kept in MediaStore's
 * composer column as "fav" or "ok", and the play mode is stored in shared preferences under
 * "playmodel".
 */
package cyvirix.neonmusicplayer.theme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.NeonSettingThemActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class PlayerThemeView extends PlayerTheme
{
  String tag = "PlayFragment";
  SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
  public ImageView cdImage;
  View rootView;
  ImageView themeButton;
  ImageView curlistButton;
  ImageView equalizerButton;
  Animation cdRotation;
  public RotateAnimation forwardRotation;
  public RotateAnimation reverseRotation;
  public RelativeLayout background;
  public ImageView needle;
  TextView titleView;
  TextView artistView;
  Activity activity;
  ContentResolver resolver;
  Uri mediaUri;
  ContentValues values;
  SharedPreferences preferences;
  SharedPreferences.Editor editor;
  ImageView favoriteButton;
  ImageView modeButton;
  ImageView playButton;
  ImageView nextButton;
  ImageView prevButton;
  TextView endTimeView;
  TextView startTimeView;
  SeekBar seekBar;
  ImageView skinBackground;
  ImageView shadowBackground;
  MediaLibrary playlistManager;
  public NeonPlayerService service;
  int playMode;
  SongInfo currentSong;
  /**
   * Receives the position in milliseconds in msg.what, because the seek bar's max is the song
   * duration in milliseconds; for example 125400 gives 125 seconds, shown as "02:05", with
   * progress set to 125400.
   */
  Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			int totalSeconds = msg.what/1000;
			long minutes = totalSeconds/ 60;
			int seconds = totalSeconds% 60;
			NumberFormat decFormat = new DecimalFormat("00");
			String curTime = decFormat.format(minutes)+":" + decFormat.format(seconds);
			startTimeView.setText(curTime);
			seekBar.setProgress(msg.what);			
		}
	};

	/**
	 * Duration of the current song in milliseconds, copied from the song in setCurrentSong and
	 * used as the seek bar's max.
	 */
	long songDuration;

	/**
	 * Only inflates the layout and keeps the preferences editor for PlayModeClickListener; view
	 * lookups wait until setPlayListPanel.
	 */
	public PlayerThemeView(Activity activity, MediaLibrary playlistManager, SharedPreferences settings)
	{
		this.activity = activity;
		this.playlistManager = playlistManager;
		this.preferences = settings;
		editor = settings.edit();
		rootView = LayoutInflater.from(this.activity).inflate(R.layout.player_theme0, null, true);		
	}
	
	/**
	 * Shows the paused state: play icon, disc spin stopped, and the needle swung back by
	 * reverseRotation, which setPlayListPanel must already have built.
	 */
	@Override
	public void refresh() {		
		playButton.setBackgroundResource(R.drawable.play_btn_play);
	  	background.clearAnimation();
      	needle.startAnimation(reverseRotation);
	}
	
	@Override
	public void seekTo(long seekTime) {
		// The position is narrowed to int because Message.what is an int; the update then runs on
		// the handler's thread instead of the caller's.
		progressHandler.sendEmptyMessage((int) seekTime);
	}
	
	/**
	 * Shows the song, then cancels the disc and needle animations that setCurrentSong started if
	 * nothing is playing. The mode icon follows playMode as read in setPlayListPanel; a value
	 * outside 0 to 3 leaves the icon unchanged. Each call attaches fresh listeners, replacing
	 * earlier ones.
	 */
	@Override
	public void bindService(NeonPlayerService  service, SongInfo currentSong)
	{
		this.service = service;
		setCurrentSong(currentSong);

		if (!NeonPlayerService.isPlaying) {
			background.clearAnimation();
			needle.clearAnimation();
		}

		if (playMode == 1)
			modeButton.setBackgroundResource(R.drawable.play_loop);
		else if (playMode == 0)
			modeButton.setBackgroundResource(R.drawable.play_order);
		else if (playMode == 3)
			modeButton.setBackgroundResource(R.drawable.play_random);
		else if (playMode == 2)
			modeButton.setBackgroundResource(R.drawable.play_one);

		
		themeButton.setOnClickListener(new SettingsClickListener());
		curlistButton.setOnClickListener(new PlaylistClickListener());
		equalizerButton.setOnClickListener(new EqualizerClickListener());
		modeButton.setOnClickListener(new PlayModeClickListener());
		seekBar.setOnSeekBarChangeListener(new SeekListener());
		playButton.setOnClickListener(new PlayPauseClickListener());
		nextButton.setOnClickListener(new NextClickListener());
		prevButton.setOnClickListener(new PreviousClickListener());
		favoriteButton.setOnClickListener(new FavoriteClickListener());				
	}

	@Override
	public  void setCurrentSong(SongInfo song)
	{
		currentSong = song;

		// A null cdImage means setPlayListPanel has not run yet, so only the song reference is
		// stored and no view is touched.
		if (cdImage != null)
		{
			
      		if (NeonPlayerService.isPlaying)
     			 playButton.setBackgroundResource(R.drawable.play_btn_pause);
      		else playButton.setBackgroundResource(R.drawable.play_btn_play);

      		// Minutes are not capped at 59: 245000 ms gives 4 and 5, shown as "04:05", while
      		// 3720000 ms shows as "62:00".
      		songDuration = song.duration;
			long minutes = songDuration/ 1000/ 60;
			int seconds = (int) (songDuration/ 1000% 60);
			NumberFormat decFormat = new DecimalFormat("00");
			String finishTime = decFormat.format(minutes)+":" + decFormat.format(seconds);
			endTimeView.setText(finishTime);
			seekBar.setMax((int) songDuration);
			
			titleView.setText(song.title);
      		artistView.setText(song.artist);
      		
            // the composer column holds the favourite flag
            Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id","composer"}, "_id = " + song.mediaId, null, null);  
            if(cursor != null && cursor.getCount()>0)  
  			{
			  cursor.moveToFirst();		
			  // The composer value is copied into genre so FavoriteClickListener can toggle
			  // without querying again.
			  song.genre = cursor.getString(1);
			  
      		  if (cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 1 && cursor.getString(1) != null && cursor.getString(1).equals("fav"))
      		  		favoriteButton.setBackgroundResource(R.drawable.faverite_true);
      		  else favoriteButton.setBackgroundResource(R.drawable.favorite_false);
      		  
      		cursor.close();
  			}
            else if (cursor != null)
            {
              cursor.close();
            }
            
            // Any exception thrown while starting the album art load is swallowed, so the
            // animations below still start.
            try {
            	Glide.with(activity.getApplicationContext()).load(Uri.parse("content://media/external/audio/media/" + song.mediaId + "/albumart")).into(cdImage);
            }
			catch(Exception exp)
			{}
			
			// Both animations start whether or not music is playing; bindService stops them again
			// when it is paused.
			background.startAnimation(cdRotation);
			needle.startAnimation(forwardRotation);
		}
	}

	/**
	 * Besides storing the panel, this prepares the resolver used for favourite updates, the
	 * animations, and every view reference the other methods use.
	 */
	@Override
	public void setPlayListPanel(PlayListPanel playlistPanel)
	{
		this.playlistPanel = playlistPanel;
		
		resolver = activity.getContentResolver();
		mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		values = new ContentValues();
		
		LinearInterpolator linearInterpolator = new LinearInterpolator();
        // The needle turns from 0 to -22 degrees about a pivot at 85% of its width and half its
        // height over 666 ms; fillAfter keeps it at the end angle, and reverseRotation undoes it.
        forwardRotation = new RotateAnimation(0.0f, -22.0f, RotateAnimation.RELATIVE_TO_SELF, 0.85f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		forwardRotation.setDuration(666);
		forwardRotation.setFillAfter(true);
		forwardRotation.setInterpolator(linearInterpolator);
		
		cdRotation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.cdrotation);
		cdRotation.setInterpolator(linearInterpolator);
		
        reverseRotation = new RotateAnimation(-22.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.85f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseRotation.setDuration(666);
        reverseRotation.setFillAfter(true);
        reverseRotation.setInterpolator(linearInterpolator);
        
		themeButton = rootView.findViewById(R.id.paly_them);
		cdImage = rootView.findViewById(R.id.paly_background_cd);
		needle = rootView.findViewById(R.id.play_cusoor);
		background = rootView.findViewById(R.id.paly_background);
		skinBackground = rootView.findViewById(R.id.play_skin_bg);
		shadowBackground = rootView.findViewById(R.id.play_shadow_bg);
		titleView = rootView.findViewById(R.id.paly_name);
		artistView = rootView.findViewById(R.id.paly_artist);
		equalizerButton = rootView.findViewById(R.id.play_equalizer);
		curlistButton = rootView.findViewById(R.id.play_curlist);
		favoriteButton = rootView.findViewById(R.id.paly_favorite);
		modeButton = rootView.findViewById(R.id.paly_model);
				
		// Read once here for bindService's icon; PlayModeClickListener reads the preference again
		// on every tap.
		playMode = preferences.getInt("playmodel", 0);

		playButton = rootView.findViewById(R.id.paly_paly);
		nextButton = rootView.findViewById(R.id.paly_next);
		prevButton = rootView.findViewById(R.id.paly_last);
			
		endTimeView = rootView.findViewById(R.id.paly_endtime);
		startTimeView = rootView.findViewById(R.id.paly_starttime);
		seekBar = rootView.findViewById(R.id.play_seekbar);
	}
	
	/**
	 * Reassigned below to service.songList, so changes through it go into the service's own list
	 * object.
	 */
	List < SongInfo > playList = new ArrayList < SongInfo > ();
	PlayListPanel playlistPanel;
	
	/**
	 * Toggles the current song's favourite flag in MediaStore and in the service's list, updating
	 * the star icon.
	 */
	final class FavoriteClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			values.clear();

			// A null genre, or any value other than "fav", counts as not favourite, so the tap
			// marks it.
			if (currentSong != null && (currentSong.genre == null || !currentSong.genre.equals("fav"))) 
			{
				values.put("composer", "fav");
				resolver.update(mediaUri, values, "_id="+currentSong.mediaId, null);
				// The icon changes only when currentIndex is a valid position in the service's
				// list.
				if(service != null && service.songList != null &&service.songList.size() > 0 && NeonPlayerService.currentIndex >= 0 && NeonPlayerService.currentIndex < service.songList.size())
				{
					playList = service.songList;
					playList.get(NeonPlayerService.currentIndex).genre = "fav";
					favoriteButton.setBackgroundResource(R.drawable.faverite_true);
				}
			} 
			else if(currentSong != null)
			{
				values.put("composer", "ok");
				resolver.update(mediaUri, values, "_id="+currentSong.mediaId, null);
				if(service.songList != null && service.songList.size() > 0 && NeonPlayerService.currentIndex >= 0 && NeonPlayerService.currentIndex < service.songList.size())
				{
					playList = service.songList;
					playList.get(NeonPlayerService.currentIndex).genre = "ok";
					favoriteButton.setBackgroundResource(R.drawable.favorite_false);
					
					// With list type 5, unmarking also drops the song from the current list and
					// refreshes the panel.
					if(service.listType == 5)
					{
						playList = service.songList;
						// Removing by int index shifts later songs down one place.
						playList.remove(NeonPlayerService.currentIndex);
						playlistPanel.setSongs(service.songList);
						
						if(service.songList.size() > 0)
						{
							try
							{
								service.playNext();
							}
							catch(IOException exp) 
							{exp.printStackTrace();}
						}
						else
						{// the list is empty now, load list type 3 instead
							playList = playlistManager.getTracks(3, "", "");
							service.setPlaylist(playList, 3, "", "");
							playlistPanel.setSongs(service.songList);
							// The index is reset before playSong so playback starts at the first
							// track of the new list.
							NeonPlayerService.currentIndex = 0;
							try
							{							
								service.playSong(NeonPlayerService.currentIndex);
							}
							catch(IOException exp) 
							{exp.printStackTrace();}
						}
					}
				}
			}
		}
	}
	
	/**
	 * After the service switches tracks, the seek bar and elapsed label are reset to 0 and
	 * "00:00", since "00" formats 0 as two digits.
	 */
	final class PreviousClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
  
			if (service != null)
				{
					service.playPrevious();

					seekBar.setProgress(0);
					NumberFormat decFormat = new DecimalFormat("00");
					String curTime = decFormat.format(0L)+":" + decFormat.format(0L);
					startTimeView.setText(curTime);
				}
			}
			catch(IOException exp) 
			{exp.printStackTrace();}
		}
	}
	
	/**
	 * Same reset as PreviousClickListener, after moving forward.
	 */
	final class NextClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
			if (service != null)
				{
					service.playNext();
					
					seekBar.setProgress(0);
					NumberFormat decFormat = new DecimalFormat("00");
					String curTime = decFormat.format(0L)+":" + decFormat.format(0L);
					startTimeView.setText(curTime);
				}
			}
			catch(IOException exp) 
			{exp.printStackTrace();}
		}
	}	

	/**
	 * The icon is switched before the service call, so it shows the new state immediately.
	 */
	final class PlayPauseClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (NeonPlayerService.isPlaying)
			{
				playButton.setBackgroundResource(R.drawable.play_btn_play);

				service.pause();
			}
			else
			{
				playButton.setBackgroundResource(R.drawable.play_btn_pause);
				
				try
				{
				if(service == null) return;
				// A loaded song resumes; with none loaded, playback starts at currentIndex only if
				// the list has songs.
				if (service.currentSong != null)
					service.resumeOrPlay(NeonPlayerService.currentIndex);
				else if (service.songList.size() > 0) 
					service.playSong(NeonPlayerService.currentIndex);
				}
				catch(IOException exp) 
				{exp.printStackTrace();}
			}
		}
	}

	/**
	 * Only user drags seek the player; the handler's setProgress calls arrive with fromUser false,
	 * so they do not seek again.
	 */
	final class SeekListener implements SeekBar.OnSeekBarChangeListener
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				try
				{
				if (service != null)
				{
					// Progress is already in milliseconds, matching MediaPlayer.seekTo; an
					// IllegalStateException from a player in the wrong state is logged.
					NeonPlayerService.mediaPlayer.seekTo(progress);
				}
				}
				catch(IllegalStateException exp) 
				{exp.printStackTrace();}

				// The label updates even when the seek failed, using the same minutes and seconds
				// format as the handler.
				int totalSeconds = progress/1000;
				long minutes = totalSeconds/ 60;
				int seconds = totalSeconds% 60;
				NumberFormat decFormat = new DecimalFormat("00");
				String curTime = decFormat.format(minutes)+":" + decFormat.format(seconds);
				startTimeView.setText(curTime);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
		}
	}

	/**
	 * Cycles the stored mode 0, 1, 2, 3 and back to 0, updating the icon and showing a toast.
	 */
	final class PlayModeClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
 			// Read fresh so the cycle follows the stored value; a stored value outside 0 to 3
 			// changes nothing, though commit still runs.
 			playMode = preferences.getInt("playmodel", 0);
			
			if (playMode == 0)
			{
				editor.putInt("playmodel", 1);
				modeButton.setBackgroundResource(R.drawable.play_loop);
				Toast.makeText(activity, activity.getText(R.string.play_model_list_loop), Toast.LENGTH_SHORT).show();
			}
			else if (playMode ==1)
			{
				editor.putInt("playmodel", 2);
				modeButton.setBackgroundResource(R.drawable.play_one);
				Toast.makeText(activity, activity.getText(R.string.play_model_sigle_loop), Toast.LENGTH_SHORT).show();
			}
			else if (playMode == 2)
			{
				editor.putInt("playmodel", 3);
				modeButton.setBackgroundResource(R.drawable.play_random);
				Toast.makeText(activity, activity.getText(R.string.play_model_list_random), Toast.LENGTH_SHORT).show();
			}
			else if (playMode == 3)
			{
				editor.putInt("playmodel", 0);
				modeButton.setBackgroundResource(R.drawable.play_order);
				Toast.makeText(activity, activity.getText(R.string.play_model_list_order), Toast.LENGTH_SHORT).show();
			}
			// commit writes synchronously, so the next tap reads the new mode.
			editor.commit();	
		}
	}
	
	final class EqualizerClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			activity.startActivity(new Intent(activity,NeonEqualizerActivity.class));
		}
	}
		
	final class PlaylistClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
           // Only makes the panel's container visible; the panel itself must have been set through
           // setPlayListPanel.
           playlistPanel.playListContainer.setVisibility(View.VISIBLE);
		}
	}
	
	final class SettingsClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			activity.startActivity(new Intent(activity,NeonSettingThemActivity.class));
		}
	}
	
	@Override
	public ImageView getBackgroundImage(){return skinBackground;}
	
	@Override
	public ImageView getShadowImage(){return shadowBackground;}
	
	@Override
	public View createView() { return rootView; }	
	
	/**
	 * Returns true, so callers can expect getBackgroundImage and getShadowImage to give this
	 * layout's skin and shadow views.
	 */
	@Override
	public boolean hasCustomBackground()
	{return true;}	
}
