/*
 * Plays a song list on one MediaPlayer kept in static fields, so activities bound through
 * LocalBinder and the notification's broadcasts drive the same player. Playback goes through
 * playSong, which resets the player and prepares it asynchronously. PreparedListener then starts
 * the audio, informs listeners, stamps the track in MediaStore, saves its id and refreshes the
 * notification. Both completion and errors advance through playNextByMode, which reads the play
 * mode from preferences. ControlReceiver maps notification buttons and screen-off to player
 * actions, and a timer started on the first bind reports the position every 200 ms.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.theme.NeonActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class NeonPlayerService extends Service {
	/**
	 * Static, so the player, the playing flag and the index outlive a service instance and
	 * SleepCountDownTimer can read and clear them directly.
	 */
	public static MediaPlayer mediaPlayer;
	public static boolean isPlaying;
	/**
	 * -1 means no track was chosen; setPlaylist and playFirst set it back to -1, so a later
	 * resumeOrPlay with any index from 0 up goes through playSong.
	 */
	public static int currentIndex = -1;

	/**
	 * Reread from the "playmodel" preference by playNext and playNextByMode; 3 picks a random
	 * index, 1 wraps to the start, 0 stops at the end of the list.
	 */
	public int playMode;
	public SongInfo currentSong = null;
	public List<SongInfo> songList = null;
	/**
	 * When this is 6, neither the list choice nor the current song id is written to preferences.
	 */
	public int listType = 0;
	public String listFilter;
	public String listFilterValue;
	public EqualizerPresets equalizerPresets;

	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

	public SongStartListener playbackListener;
	public PauseListener pauseListener;
	public IndexListener indexListener;
	public SongChangeListener songChangeListener;
	public ProgressListener progressListener;
	public TimeListener timeListener;

	NotificationManager notificationManager;
	Notification notification;
	/**
	 * Built only on Android O and later, where refreshNotification reposts it instead of
	 * notification.
	 */
	Notification oreoNotification = null;
	RemoteViews notificationViews;

	ControlReceiver receiver;

	private final IBinder binder = new LocalBinder();

	Uri mediaUri;
	ContentResolver contentResolver;
	ContentValues contentValues;

	DateFormat timeFormat;
	String logTag = "PlayerService";
	CountDownTimer sleepTimer;

	Timer progressTimer;
	PhoneCallListener callListener;
	/**
	 * A TimerTask can be scheduled only once, which is why onBind checks progressTimer before
	 * scheduling this instance.
	 */
	TimerTask progressTask = new ProgressTask();


	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new ControlReceiver();
		// One receiver handles both the notification's custom action and screen-off; a failed
		// registration is ignored.
		IntentFilter intentFilter = new IntentFilter("playserviceaction");
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		try {
			registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
		}

		contentResolver = getApplicationContext().getContentResolver();
		mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		contentValues = new ContentValues();
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The sleep countdown shows the time left as HH:mm:ss.
		timeFormat = new SimpleDateFormat("HH:mm:ss");
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The player is shared and outlives a service instance, so every onCreate attaches its
		// listeners to this instance.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnCompletionListener(new CompletionListener());
		mediaPlayer.setOnPreparedListener(new PreparedListener());
		mediaPlayer.setOnErrorListener(new ErrorListener());
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callListener = new PhoneCallListener();
		// A ringing call pauses playback; onDestroy removes this listener with LISTEN_NONE.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (equalizerPresets == null) {
			equalizerPresets = new EqualizerPresets(prefs, this, mediaPlayer);
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Later binds reuse the running timer; it is cancelled only in onDestroy.
		if (progressTimer == null) {
			progressTimer = new Timer();
			// Start the progress timer on the first bind.
			progressTimer.schedule(progressTask, 20, 200);
		}
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		cancelNotification();
		if (progressTimer != null) progressTimer.cancel();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public final class LocalBinder extends Binder {
		/**
		 * Clients in the same process get the service itself and then set its listeners and
		 * playlist directly.
		 */
		public NeonPlayerService getService() {
			return NeonPlayerService.this;
		}
	}

	/**
	 * Stores "cuttimer" and starts the countdown that ends playback and closes the activities.
	 */
	public final void startSleepTimer(long millis) {
		prefsEditor.putBoolean("cuttimer", true);
		prefsEditor.commit();
		// The reference is kept so that cancelSleepTimer can stop the countdown, which ticks once
		// a second.
		sleepTimer = new SleepCountDownTimer(this, millis).start();
	}

	public final void cancelSleepTimer() {
		// Does nothing when no countdown is running.
		if (sleepTimer != null) {
			sleepTimer.cancel();
			sleepTimer = null;
		}
	}

	final class PhoneCallListener extends PhoneStateListener {
		@Override
		public final void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (mediaPlayer != null) {
					if (NeonPlayerService.isPlaying) {
						pause();
					}
				}
			}
		}
	}

	final class ErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public final boolean onError(MediaPlayer mp, int what, int extra) {
			// Skips to the next track according to the play mode. Returning true marks the error
			// handled, so MediaPlayer reports no completion that would skip a second track.
			playNextByMode();
			Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public final void onPrepared(MediaPlayer mp) {
			// Runs when the prepareAsync started by playSong finishes; a newly chosen track starts
			// only here.
			mediaPlayer.start();
			isPlaying = true;
			if (playbackListener != null) {
				playbackListener.onSongStart(currentSong);
			}
			if (songChangeListener != null) {
				songChangeListener.onSongChange(currentSong);
			}

			// Sets the track's DATE_MODIFIED to the current time in seconds, matching the row by
			// media id; a failed update is ignored.
			contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			try {
				contentResolver.update(mediaUri, contentValues, MediaStore.Audio.Media._ID + "=" + currentSong.mediaId, null);

			} catch (Exception e) {
			}
			if (listType != 6) {
				// Stores the id of the playing track under "curid".
				prefsEditor.putLong("curid", currentSong.mediaId);
				prefsEditor.commit();
			}
			refreshNotification();
		}
	}

	final class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public final void onCompletion(MediaPlayer mp) {
			playNextByMode();
		}
	}

	final class ControlReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("playserviceaction")) {
				// clic: 0 play/pause, 1 previous, 2 next, 3 close
				int button = intent.getExtras().getInt("clic", 0);
				try {
				// Only playNext, resumeOrPlay and playPrevious throw IOException; it is printed
				// and the button press has no further effect.
				if (button == 2) {
					playNext();
				} else {
					if (button == 0) {
						if (isPlaying) {
							pause();
						} else {
							// With currentIndex -1 and no current song, playSong clamps -1 to the
							// first track; otherwise the loaded track continues.
							resumeOrPlay(currentIndex);
						}
					} else if (button == 1) {
						playPrevious();
					} else if (button == 3) {
						// Close pauses, releases and nulls the shared player, removes notification
						// -1234 and closes every registered activity.
						pause();
						mediaPlayer.release();
						mediaPlayer = null;
						stopForeground(true);
						notificationManager.cancel(-1234);
						ActivityRegistry.getInstance().closeAll();
					}
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (isPlaying) {
					// Opens the screen-off activity only while playing and only when the "screen"
					// preference, true by default, is on.
					if (prefs.getBoolean("screen", true)) {
						Intent lockScreen = new Intent(NeonPlayerService.this, NeonPlayerScreenOffActivity.class);
						lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplication().startActivity(lockScreen);
					}
				}
			}
		}
	}

	public final void resumeOrPlay(int index) throws IOException {
		// A different index, or no loaded song, loads the track afresh; for example, with
		// currentIndex 2, index 2 resumes the paused player, while index 3 calls playSong(3).
		if (currentIndex != index || currentSong == null) {
			playSong(index);
			return;
		}
		isPlaying = true;
		mediaPlayer.start();
		if (playbackListener != null) {
			playbackListener.onSongStart(currentSong);
		}
		if (songChangeListener != null) {
			songChangeListener.onSongChange(currentSong);
		}

		refreshNotification();

	}

	public final void pause() {
		// Informs indexListener with the unchanged currentIndex, then pauseListener, and then
		// redraws the notification with the play icon.
		mediaPlayer.pause();
		isPlaying = false;
		if (indexListener != null) {
			indexListener.onIndexChanged(currentIndex);
		}
		if (pauseListener != null){
			pauseListener.onPlaybackPaused();
		}
		refreshNotification();
	}

	public final void cancelNotification() {
		if (notificationManager != null) {
			// Acts only after createNotification has set notificationManager.
			stopForeground(true);
			notificationManager.cancel(-1234);
		}
	}

	/**
	 * Posts the first notification. With no current song nothing is built or posted, so
	 * notification stays null and the next refreshNotification tries again.
	 */
	private void createNotification() {

		notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));

		Notification.Builder builder = new Notification.Builder(this);
		notificationViews = new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
		if (notificationViews != null) {
			notificationViews.setImageViewResource(R.id.noti_song_play, isPlaying ? R.drawable.play_btn_pause : R.drawable.play_btn_play);
			if (currentSong != null) {

				notificationViews.setTextViewText(R.id.noti_song_artist, currentSong.artist);
				notificationViews.setTextViewText(R.id.noti_song_name, currentSong.title);
				// The song bar is hidden on API 9 and below.
				if (Build.VERSION.SDK_INT <= 9) {
					notificationViews.setViewVisibility(R.id.noti_song_bar, View.GONE);
				} else {
					notificationViews.setViewVisibility(R.id.noti_song_bar, View.VISIBLE);
				}

				// One intent is reused, but each PendingIntent gets its own request code from 1 to
				// 4. With FLAG_UPDATE_CURRENT this keeps them distinct, so each button carries its
				// own "clic" value.
				Intent mediaInternalIntent = new Intent("playserviceaction");
				mediaInternalIntent.putExtra("clic", 1);
				notificationViews.setOnClickPendingIntent(R.id.noti_song_last, PendingIntent.getBroadcast(this, 1,
						mediaInternalIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				mediaInternalIntent.putExtra("clic", 0);
				notificationViews.setOnClickPendingIntent(R.id.noti_song_play, PendingIntent.getBroadcast(this, 2,
						mediaInternalIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				mediaInternalIntent.putExtra("clic", 2);
				notificationViews.setOnClickPendingIntent(R.id.noti_song_next, PendingIntent.getBroadcast(this, 3,
						mediaInternalIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				mediaInternalIntent.putExtra("clic", 3);
				notificationViews.setOnClickPendingIntent(R.id.noti_song_delet, PendingIntent.getBroadcast(this, 4,
						mediaInternalIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				Intent openPlayer = new Intent(this, NeonActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 5, openPlayer,
						PendingIntent.FLAG_CANCEL_CURRENT);

				builder.setContent(notificationViews).setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
						.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true).setSmallIcon(R.drawable.icon);

				notification = builder.build();
				notification.flags = Notification.FLAG_ONGOING_EVENT;

				// From Android O the notification is posted on channel "default" with no
				// startForeground. Older versions use startForeground. Both use id -1234.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					String channelId = "default";
					String channelDescription = "hello";

					// Creating a channel with an id that already exists does not make a second
					// channel.
					NotificationChannel channel = new NotificationChannel(channelId, channelDescription,
							NotificationManager.IMPORTANCE_DEFAULT);
					channel.setDescription(channelDescription);
					channel.enableLights(true);
					channel.setLightColor(Color.BLUE);
					channel.setShowBadge(true);
					notificationManager.createNotificationChannel(channel);

					// Panoyu olusturuyoruz.

					oreoNotification = new Notification.Builder(this.getApplicationContext(), channelId).setContent(notificationViews)
							.setContentIntent(PendingIntent.getActivity(this, 5, new Intent(this, NeonActivity.class),
									PendingIntent.FLAG_CANCEL_CURRENT))
							.setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT)
							.setOngoing(true).setSmallIcon(R.drawable.icon).build();
					notificationManager.notify(-1234, oreoNotification);

				} else {
					startForeground(-1234, notification);
					notificationManager.notify(-1234, notification);
				}

			}
		}
	}

	public interface SongStartListener {
		void onSongStart(SongInfo songInfo);
	}

	public interface SongChangeListener {
		void onSongChange(SongInfo songInfo);
	}

	public interface IndexListener {
		void onIndexChanged(int index);
	}

	public interface PauseListener {
		void onPlaybackPaused();
	}

	public interface TimeListener {
		void onTimeTick(String time);
	}

	/**
	 * Until a notification exists, this hands off to createNotification. After that it edits the
	 * same notificationViews: the pause or play icon, plus the song text while playing. Exceptions
	 * from these edits, such as a null currentSong, are swallowed so that the repost still
	 * happens.
	 */
	final void refreshNotification() {

		if (notification == null) {
			createNotification();
			return;
		}
		if (notificationViews == null) {
			notificationViews = new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
		}
		try {
			if (isPlaying) {
				notificationViews.setImageViewResource(R.id.noti_song_play, R.drawable.play_btn_pause);
				notificationViews.setTextViewText(R.id.noti_song_artist, currentSong.artist);
				notificationViews.setTextViewText(R.id.noti_song_name, currentSong.title);
			} else {
				if (notificationViews == null) {
					notificationViews = new RemoteViews(getPackageName(), R.layout.playservice_customnitification);
				}
				notificationViews.setImageViewResource(R.id.noti_song_play, R.drawable.play_btn_play);
			}

		} catch (Exception ignored) {
		}
		// Reposts under id -1234 on the same per-SDK path that createNotification chose.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.notify(-1234, oreoNotification);
		else {
			startForeground(-1234, notification);
			notificationManager.notify(-1234, notification);
		}
	}

	/**
	 * For example, on a list of 5 at index 4 in a non-random mode, 5 wraps to 0. Mode 3 draws
	 * Math.random()*size, which truncates to 0..size-1.
	 */
	public final void playNext() throws IOException {
		playMode = prefs.getInt("playmodel", 0);
		if (playMode == 3) {
			if (songList == null) {
				return;
			}
			currentIndex = (int) (Math.random() * songList.size());
		} else {
			currentIndex++;
			if (songList == null) {
				return;
			}
			if (currentIndex > songList.size() - 1) {
				currentIndex = 0;
			}
		}
		playSong(currentIndex);
	}

	/**
	 * Clamps the index into the list: 7 on a 5-song list becomes 4, and -1 becomes 0. A null or
	 * empty list changes only isPlaying. currentIndex moves only if the data source is accepted;
	 * on failure a toast shows and the old index stays. Audio starts later in PreparedListener.
	 */
	public final void playSong(int index) throws IOException {
		isPlaying = false;
		if (songList != null && songList.size() > 0) {
			if (index >= songList.size()) {
				index = songList.size() - 1;
			}
			if (index < 0) {
				index = 0;
			}
			currentSong = songList.get(index);
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(currentSong.path);
				mediaPlayer.prepareAsync();
				currentIndex = index;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Mode 3 picks a random index and mode 1 moves to the next track with a wrap, so 4 of 5
	 * becomes 0. Mode 0 also moves to the next track, but past the end it stays on the last one,
	 * rewinds and pauses instead of wrapping. Any other mode value replays the current index.
	 */
	public final void playNextByMode() {
		if (songList != null) {
			playMode = prefs.getInt("playmodel", 0);
			if (playMode == 3) {
				currentIndex = (int) (Math.random() * songList.size());
				if (currentIndex > songList.size() - 1) {
					currentIndex = 0;
				}
			} else if (playMode == 1) {
				currentIndex++;
				if (currentIndex > songList.size() - 1) {
					currentIndex = 0;
				}
			} else if (playMode == 0) {
				currentIndex++;
				if (songList != null && currentIndex > songList.size() - 1) {
					currentIndex = songList.size() - 1;
					isPlaying = false;
					mediaPlayer.seekTo(0);
					pause();
					return;
				} else if (currentIndex > songList.size() - 1) {
					currentIndex = 0;
				}
			}
			try {
				playSong(currentIndex);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public final void playPrevious() throws IOException {
		// Uses the playMode last read by playNext or playNextByMode without rereading preferences;
		// index 0 steps back to size-1.
		if (playMode == 3) {
			currentIndex = (int) (Math.random() * songList.size());
		} else {
			currentIndex--;
			if (currentIndex < 0 && songList != null) {
				currentIndex = songList.size() - 1;
			}
		}
		playSong(currentIndex);
	}

	/**
	 * Replaces the list and sets currentIndex to -1 without touching currentSong or the player.
	 * Unless whatList is 6, it saves the list type and both filter strings under "whatlist",
	 * "whatlistvalue" and "whatlistvalue1".
	 */
	public final void setPlaylist(List<SongInfo> songs, int whatList, String filter, String filterValue) {
		listType = whatList;
		listFilter = filter;
		listFilterValue = filterValue;
		songList = songs;
		currentIndex = -1;
		if (whatList != 6) {
			prefsEditor.putInt("whatlist", whatList);
			prefsEditor.putString("whatlistvalue", filter);
			prefsEditor.putString("whatlistvalue1", filterValue);
			prefsEditor.commit();
		}
	}

	public interface ProgressListener {
		void onProgress(long time);
	}

	final class ProgressTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer's thread every 200 ms and reports a position only while playing
			// with a song and a listener set.
			if (isPlaying && mediaPlayer != null && currentSong != null && progressListener != null) {
				progressListener.onProgress(mediaPlayer.getCurrentPosition());
			}
		}
	}

	/**
	 * Loads the first song without preparing or starting it and leaves currentIndex at -1, so a
	 * later resumeOrPlay(0) goes through playSong; playbackListener must already be set.
	 */
	public final void playFirst() throws IOException {
		if (songList != null && songList.size() > 0) {
			currentIndex = -1;
			currentSong = songList.get(0);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(currentSong.path);
			playbackListener.onSongStart(currentSong);
		}
	}
}
