/*
 * Scans external storage for audio files, hands unknown ones to the media scanner, and reports how
 * many tracks the library gained. onCreate takes a snapshot of the track list into songs. The
 * start button launches ScanTask, which walks the storage tree on a background thread; meanwhile
 * RadarHandler adds radar points on a timer and onProgressUpdate shows the current path. When the
 * walk ends, onPostExecute sets the static scanFinished flag and ScanResultHandler compares a
 * fresh track list with the snapshot. stopScan cancels the task and resets the radar, and both the
 * back button and a second press of start call it.
 */
package cyvirix.neonmusicplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.view.RadarView;
import cyvirix.neonplayer.neonmusicplayer.LoadingDialog;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.List;

public class NeonSettingScanActivity extends AppCompatActivity {

	ImageView backButton;
	RadarView radarView;
	/**
	 * True between a start press and the next stop, and decides whether the start button starts or
	 * stops a scan.
	 */
	boolean scanning = false;
	/**
	 * Static flag, reset in onCreate and on each start and set by onPostExecute. Once it is set,
	 * the start button only leaves the screen and RadarHandler stops adding points.
	 */
	public static boolean scanFinished;

	/**
	 * File names are lower-cased before they are compared, so matching ignores case, and a name
	 * can end with at most one of these.
	 */
	private final String[] audioExtensions = { ".ogg", ".mp3", ".wma", ".wav" };
	Handler radarHandler = new RadarHandler();
	Handler scanResultHandler = new ScanResultHandler();
	
	ScanTask scanTask;
	Handler adHandler = new Handler();
	TextView scanStatusText;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Button startButton;
	/**
	 * Holds the value of the "O60" preference when the screen opened, for onPause to compare
	 * against.
	 */
	boolean was60s;
	public static boolean settingsChanged;
	public static int newSongCount;
	LoadingDialog loadingDialog;
	/**
	 * The baseline for the new-song count and the source of the paths that are checked for missing
	 * files.
	 */
	List<SongInfo> songs;
	AppCompatCheckedTextView check60s;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();
		// Resources switch to a default configuration before the layout is inflated, so the layout
		// and strings resolve against it.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		setContentView(R.layout.setting_scanner_songs);
		loadingDialog = new LoadingDialog(this);
		try {
			interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_full));
			InterstitialAdListener myListener = new InterstitialAdListener() {

				@Override
				public void onInterstitialDisplayed(Ad ad) {
				}

				@Override
				public void onInterstitialDismissed(Ad ad) {
				}

				@Override
				public void onError(Ad ad, AdError error) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The dialog stays up until AdWaitTask's delayed check either shows the ad or
					// dismisses it.
					if (loadingDialog != null)
						loadingDialog.show();
					new AdWaitTask().execute();
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

			};
			interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(myListener).build());
		} catch (Exception e) {
		}
		
		getSupportActionBar().hide();
		ActivityRegistry.getInstance().addActivity(this);

		songDatabase = new MediaLibrary(this);
		prefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		scanFinished = false;
		radarView = findViewById(R.id.set_scanner_radar);
		backButton = findViewById(R.id.setting_scanner_back);
		scanStatusText = findViewById(R.id.set_scanner_scanning);
		backButton.setOnClickListener(new BackClickListener());

		songs = songDatabase.getTracks(0, "", "");
		
		check60s = findViewById(R.id.setting_scan_60s);
		startButton = findViewById(R.id.setting_scanner_start);

		was60s = prefs.getBoolean("O60", true);
		check60s.setChecked(was60s);

		check60s.setOnClickListener(new ToggleClickListener());
		startButton.setOnClickListener(new StartClickListener());
	}

	@Override
	public void onDestroy() {
		try {
			if (interstitialAd != null)
				interstitialAd.destroy();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	InterstitialAd interstitialAd;

	/**
	 * doInBackground only posts to adHandler, which belongs to the thread that created the
	 * activity, so the three-second check runs there. It shows the ad if it is still loaded and
	 * dismisses the dialog in either case.
	 */
	final class AdWaitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			adHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						if (interstitialAd.isAdLoaded()) {
							interstitialAd.show();
							if (loadingDialog != null)
								loadingDialog.dismiss();
						} else {
							if (loadingDialog != null && loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					} catch (Exception e) {
					}
				}
			}, 3000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// settingsChanged is static and stays true after this activity is gone. Toggling twice
		// restores was60s and leaves it unset here.
		if (was60s != prefs.getBoolean("O60", true))
			settingsChanged = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	final class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			stopScan();
			NeonSettingScanActivity.this.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	MediaLibrary songDatabase;

	final class ScanTask extends AsyncTask<Object, String, Boolean> {
		/**
		 * Once the media scanner has handled a newly found file, that file is deleted if its
		 * length is zero or less.
		 */
		final class ScanCompleteDeleter implements MediaScannerConnection.OnScanCompletedListener {

			@Override
			public void onScanCompleted(String path, Uri uri) {
				if (new File(path).length() <= 0)
					new File(path).delete();
			}

		}

		final class ScanCompleteNoop implements MediaScannerConnection.OnScanCompletedListener {

			@Override
			public void onScanCompleted(String path, Uri uri) {
			}

		}

		/**
		 * Depth-first walk: each subdirectory is walked fully before its own path is published.
		 * The path of every audio file is published, whether or not it was sent to the scanner. A
		 * null or non-directory argument, or a listing that fails, adds nothing.
		 */
		private void scanDirectory(File dir) {
			if (dir == null || !dir.isDirectory())
				return;
			File[] allFiles = dir.listFiles();
			if (allFiles != null) {
				for (int ii = 0; ii < allFiles.length; ii++) {
					// A stopped scan ends its walk here.
					if (isCancelled())
						return;
					if (allFiles[ii].isDirectory()) {
						scanDirectory(allFiles[ii]);
						publishProgress(allFiles[ii].getAbsolutePath());
					} else {
						for (String extension : audioExtensions) {
							if (allFiles[ii].getName().toLowerCase().endsWith(extension)) {
								// Audio files not yet known are scanned; empty ones are deleted afterwards
								if (!songDatabase.existsInMediaStore(allFiles[ii].getAbsolutePath()))
									MediaScannerConnection.scanFile(NeonSettingScanActivity.this, new String[] { allFiles[ii].getAbsolutePath() }, null, new ScanCompleteDeleter());
								publishProgress(allFiles[ii].getAbsolutePath());
							}
						}
					}
				}
			}
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			if (isCancelled())
				return null;
			File rootFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
			scanDirectory(rootFile);
			// Rescan known songs whose file no longer exists
			if (songs != null && songs.size() > 0) {
				for (int dd = 0; dd < songs.size(); dd++) {
					if (!new File(songs.get(dd).path).exists()) {
						MediaScannerConnection.scanFile(NeonSettingScanActivity.this, new String[] { songs.get(dd).path }, null, new ScanCompleteNoop());
					}
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// AsyncTask skips onPostExecute for a cancelled task, so a stopped scan never
			// schedules the result count. When the scan is not cancelled, the count is taken 1.5
			// seconds after the walk ends.
			scanResultHandler.sendEmptyMessageDelayed(0, 1500);
			scanFinished = true;
			radarView.setSearching(false);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			// Updates can still arrive after a cancel, so they are dropped once the task is
			// cancelled.
			if (!isCancelled())
				scanStatusText.setText(NeonSettingScanActivity.this.getString(R.string.scan_scnning) + "：" + progress[0]);
		}

	}

	/**
	 * Also works with no scan running, because the null check skips the cancel. Removing every
	 * radarHandler message stops the timed point increments after a stop.
	 */
	final void stopScan() {
		scanning = false;
		if (scanTask != null)
			scanTask.cancel(true);
		scanTask = null;
		radarView.setSearching(false);
		radarView.pointCount = 0;
		radarView.dots.clear();
		radarView.invalidate();
		scanStatusText.setVisibility(View.GONE);
		radarHandler.removeCallbacksAndMessages(null);
	}

	final class RadarHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages 0 to 7 arrive at 0, 2.5, 5 … 17.5 seconds after start, and each adds one
			// point. A walk that finishes at 6 seconds therefore leaves 3 points.
			if (msg.what < 8 && !scanFinished) {
				radarView.pointCount += 1;
				radarView.invalidate();
			}
		}
	}

	final class StartClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Three states: after a finished scan the button leaves the screen, during a scan it
			// stops the scan, and otherwise it starts a new one.
			if (scanFinished) {
				NeonSettingScanActivity.this.onBackPressed();
				return;
			}
			if (scanning) {
				stopScan();
				startButton.setText(getString(R.string.scan_start));
			} else {
				scanning = true;
				scanFinished = false;
				newSongCount = 0;
				scanTask = (ScanTask) new ScanTask().execute();
				scanStatusText.setVisibility(View.VISIBLE);
				radarView.setSearching(true);
				// Grow the radar by one point every 2.5 seconds, up to 8
				for (int ii = 0; ii < 8; ii++)
					radarHandler.sendEmptyMessageDelayed(ii, ii * 2500);
				startButton.setText(getString(R.string.scan_stop));
			}
		}

	}

	final class ToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The checkbox and the preference flip separately. The view toggles its own state,
			// while the stored value is inverted from what was read, with true as the default.
			check60s.toggle();
			if(prefs.getBoolean("O60", true))
				prefsEditor.putBoolean("O60", false);
			else
				prefsEditor.putBoolean("O60", true);
			prefsEditor.commit();
		}

	}

	final class ScanResultHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example: 120 tracks before and 125 now gives 5, and fewer tracks than before clamps
			// the count to 0. An empty fresh list leaves newSongCount at the 0 set on start.
			List<SongInfo> res = songDatabase.getTracks(0, "", "");
			if (res.size() > 0) {
				newSongCount = res.size() - songs.size();
				if (newSongCount < 0)
					newSongCount = 0;
			}
			if (newSongCount >= 0)
				scanStatusText.setText(NeonSettingScanActivity.this.getString(R.string.scan_newadd) + " : " + newSongCount);
			startButton.setText(getString(R.string.scan_finsh));

		}
	}
}
