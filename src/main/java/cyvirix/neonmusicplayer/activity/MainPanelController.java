/*
 * Wires up the main settings panel. The constructor finds the background and panel views, reads
 * three saved flags, creates the background controller and attaches one click listener to each
 * panel entry. Two entries open settings screens, one asks the songs control to open a tab, one
 * flips the stored "screen" flag and one switches a sleep timer through the player service. The
 * sleep path goes through a time picker whose listener stores the chosen hour and minute in shared
 * fields, which the dialog's button handler then reads. Time ticks from the service arrive through
 * onTimeTick and are shown in the sleep label.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.BackgroundController;
import cyvirix.neonmusicplayer.settings.NeonSettingPicActivity;
import cyvirix.neonmusicplayer.settings.NeonSettingScanActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

public final class MainPanelController implements NeonPlayerService.TimeListener {
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates this controller. Any message, whatever its what, reapplies the background.
	 */
	Handler refreshHandler = new RefreshHandler();
	Activity activity;
	MediaLibrary mediaLibrary;
	NeonPlayerService playerService;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	View rootView;
	TimePickerDialog timePicker;
	ImageView backgroundView;
	ImageView shadowView;
	LinearLayout equalizerLayout;
	LinearLayout sleepLayout;
	TextView sleepText;
	LinearLayout scanLayout;
	LinearLayout lockLayout;
	RelativeLayout skinLayout;
	/**
	 * Tracks whether a sleep timer is running. The picker dialog sets it, and a second tap on the
	 * sleep entry clears it.
	 */
	boolean sleepTimerOn;
	boolean o60Enabled;
	boolean screenAlwaysOn;
	BackgroundController skinManager;
	/**
	 * SleepTimeListener fills these and SleepTimePickerDialog reads them when OK is pressed.
	 * Cancel resets both to 0.
	 */
	int pickedHour;
	int pickedMinute;
	long sleepMillis;
	NeonPlayerSongsContorl songsControl;

	public MainPanelController(Activity activity, MediaLibrary mediaLibrary, SharedPreferences prefs, View rootView, NeonPlayerSongsContorl songsControl) {
		this.activity = activity;
		this.mediaLibrary = mediaLibrary;
		this.prefs = prefs;
		// One editor is kept and reused for every write, and commit() saves each change at once.
		this.prefsEditor = prefs.edit();
		this.rootView = rootView;
		this.songsControl = songsControl;
		// The background and shadow views are looked up on the activity and the panel entries on
		// rootView, so rootView must already hold the panel layout.
		backgroundView = activity.findViewById(R.id.main_bg);
		shadowView = activity.findViewById(R.id.shadow_bg);
		equalizerLayout = this.rootView.findViewById(R.id.main_eq);
		sleepLayout = this.rootView.findViewById(R.id.main_sleep);
		sleepText = this.rootView.findViewById(R.id.main_sleep_tv);
		scanLayout = this.rootView.findViewById(R.id.main_scaning);
		lockLayout = this.rootView.findViewById(R.id.main_loackscreen);
		skinLayout = this.rootView.findViewById(R.id.main_skin_rl);

		// Defaults when nothing is stored: the sleep timer starts off, while "O60" and "screen"
		// start on.
		this.sleepTimerOn = this.prefs.getBoolean("cuttimer", false);
		this.o60Enabled = this.prefs.getBoolean("O60", true);
		this.screenAlwaysOn = this.prefs.getBoolean("screen", true);
		this.skinManager = new BackgroundController(this.backgroundView, this.shadowView, this.activity, this.prefs);

		this.skinLayout.setOnClickListener(new PicClickListener());
		this.scanLayout.setOnClickListener(new ScanClickListener());
		this.equalizerLayout.setOnClickListener(new EqualizerClickListener());
		this.lockLayout.setOnClickListener(new ScreenToggleClickListener());
		this.sleepLayout.setOnClickListener(new SleepTimerClickListener());
	}

	final class PicClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			activity.startActivity(new Intent(activity, NeonSettingPicActivity.class));
		}
	}

	final class ScanClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			activity.startActivity(new Intent(activity, NeonSettingScanActivity.class));
		}
	}

	final class EqualizerClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			songsControl.openTabAfterDelay(1);
		}
	}

	final class ScreenToggleClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			int textResId;
			// Reads the stored value on every click instead of the screenAlwaysOn field, so the
			// toggle follows the preference. With nothing stored, the default true makes the first
			// tap turn it off. The toast text is picked from the new state.
			if (prefs.getBoolean("screen", true)) {
				prefsEditor.putBoolean("screen", false);
				prefsEditor.commit();
				textResId = R.string.seting_screen_close;
			} else {
				prefsEditor.putBoolean("screen", true);
				prefsEditor.commit();
				textResId = R.string.seting_screen_open;
			}
			Toast.makeText(activity, activity.getText(textResId), Toast.LENGTH_SHORT).show();
		}
	}

	final class SleepTimerClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			// A tap while the timer runs acts as cancel: it clears the flag in memory and in
			// preferences, restores the label and stops the service timer. Otherwise a new picker
			// opens.
			if (sleepTimerOn) {
				sleepTimerOn = false;
				playerService.prefsEditor.putBoolean("cuttimer", false);
				playerService.prefsEditor.commit();
				sleepText.setText(R.string.seting_sleep);
				playerService.cancelSleepTimer();
				Toast.makeText(activity, activity.getString(R.string.notimer), Toast.LENGTH_SHORT).show();
				return;
			}
			// A new dialog is built on each tap and kept in timePicker so its button handler can
			// dismiss it and clear it.
			timePicker = new SleepTimePickerDialog(activity, new SleepTimeListener());
			timePicker.setCanceledOnTouchOutside(false);
			timePicker.setTitle(activity.getString(R.string.settimer));
			timePicker.show();
		}
	}

	final class SleepTimePickerDialog extends TimePickerDialog {
		SleepTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
			// The picker starts at 00:00 in 24-hour view.
			super(context, listener, 0, 0, true);
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int id) {
			// The base handler runs first, and for the positive button it calls the time-set
			// listener. So pickedHour and pickedMinute already hold the chosen time when they are
			// read below.
			super.onClick(dialogInterface, id);
			if (id == DialogInterface.BUTTON_POSITIVE) {
				// 00:00 means no timer. Any other time is a duration: 1 hour 30 minutes gives
				// 3,600,000 + 1,800,000 = 5,400,000 ms. The int products stay in range, since 23
				// hours is 82,800,000.
				if (pickedHour == 0 && pickedMinute == 0) {
					sleepMillis = 0;
					sleepTimerOn = false;
				} else {
					sleepTimerOn = true;
					sleepMillis = (pickedHour * 3600000) + (pickedMinute * 60000);
				}
				if (timePicker != null && timePicker.isShowing()) {
					timePicker.dismiss();
				}
				if (sleepTimerOn) {
					playerService.startSleepTimer(sleepMillis);
					return;
				}
				return;
			}
			// Cancel forgets the chosen time and the dialog, so the next tap starts with a new
			// one.
			if (id == DialogInterface.BUTTON_NEGATIVE) {
				pickedHour = 0;
				pickedMinute = 0;
				if (timePicker != null && timePicker.isShowing()) {
					timePicker.dismiss();
				}
				timePicker = null;
				sleepTimerOn = false;
			}
		}
	}

	final class SleepTimeListener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public final void onTimeSet(TimePicker timePicker, int hour, int minute) {
			MainPanelController.this.pickedHour = hour;
			MainPanelController.this.pickedMinute = minute;
		}
	}

	final class RefreshHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			skinManager.applyBackground();
		}
	}

	@Override
	public final void onTimeTick(String time) {
		// Ticks are ignored while the main activity is not running, so nothing is written to its
		// views then.
		if (NeonPlayerMainActivity.running) {
			// The first tick reveals hidden text.
			if (this.sleepText.getVisibility() == View.GONE) {
				this.sleepText.setVisibility(View.VISIBLE);
			}
			this.sleepText.setText(time);
		}
	}
}
