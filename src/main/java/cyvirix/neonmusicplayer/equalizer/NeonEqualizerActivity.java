/*
 * Hosts the equalizer screen. onCreate builds the two panels, binds to the player service, and
 * sets up the effects switch and a music-volume seek bar. The panels are wired only in
 * onServiceConnected, where each gets the service and the other panel, and the equalizer panel
 * then loads its effects and presets. The switch saves "eqoff" and turns the effects on or off
 * through the panel. The volume bar and a volume-change broadcast receiver keep the bar, its
 * percent label and the music stream volume in step. onDestroy unregisters the receiver and
 * unbinds the service.
 */
package cyvirix.neonmusicplayer.equalizer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.InputStream;

public class NeonEqualizerActivity extends AppCompatActivity {
   String TAG = "EqualizerActivity";
   AudioManager audioManager;
   SeekBar volumeSeekBar;
   RelativeLayout shadowLayout;
   ImageView backgroundView;
   TextView volumeText;
   int maxVolume;
   int currentVolume;
   SharedPreferences prefs;
   VolumeReceiver volumeReceiver;
   private ServiceConnection serviceConnection = new NeonEqualizerActivity.EqServiceConnection();
   NeonPlayerService playerService;
   EqualizerController titlePanel;
   EqualizerPanel equalizerPanel;
   int selectedIndex;
   boolean eqEnabled;
   SharedPreferences.Editor prefsEditor;
   SwitchCompat eqSwitch;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Resources resources = super.getResources();
      // Replaces the resources' configuration with a default one before the layout is inflated, so
      // values it carries, such as font scale, are reset for this screen.
      Configuration config = new Configuration();
      config.setToDefaults();
      resources.updateConfiguration(config, resources.getDisplayMetrics());
      this.setContentView(R.layout.activity_equalizer);
      this.getSupportActionBar().hide();
      ActivityRegistry.getInstance().addActivity(this);
      this.prefs = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
      this.selectedIndex = this.prefs.getInt("index", 0);
      this.titlePanel = new EqualizerController(this, this.prefs);
      this.equalizerPanel = new EqualizerPanel(this, this.prefs);
      // Binding is asynchronous, so the panels get the service only in onServiceConnected and must
      // not use it before then.
      this.bindService(new Intent(this, NeonPlayerService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
      this.eqEnabled = this.prefs.getBoolean("eqoff", true);
      this.prefsEditor = this.prefs.edit();
      this.shadowLayout = this.findViewById(R.id.play_shadow_bg);
      this.backgroundView = this.findViewById(R.id.eq_bg);

      // The background image comes from the asset "bg.jpg" at half opacity; if loading fails, the
      // failure is only logged and the screen shows no image.
      try {
         InputStream inputStream = this.getAssets().open("bg.jpg");
         Drawable d = Drawable.createFromStream(inputStream, null);
         this.backgroundView.setBackground(d);
         this.backgroundView.setAlpha(0.5F);
         inputStream.close();
      } catch (Exception e) {
         Log.d("Shadow", "Failed To Load");
      }

      this.eqSwitch = this.findViewById(R.id.eq_title_switch);
      // "eqoff" holds whether the sound effects are switched on
      this.eqEnabled = this.prefs.getBoolean("eqoff", true);
      this.eqSwitch.setChecked(this.eqEnabled);
      this.eqSwitch.setOnClickListener(new NeonEqualizerActivity.EqToggleListener());
      this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
      this.volumeSeekBar = this.findViewById(R.id.eq_volume);
      this.volumeText = this.findViewById(R.id.eq_volume_tv);
      // The seek bar range equals the stream's index range, so each progress step is one volume
      // step.
      this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
      this.volumeSeekBar.setMax(this.maxVolume);
      this.currentVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      this.volumeSeekBar.setProgress(this.currentVolume);
      // Integer percent: volume 7 of a maximum of 15 gives 700 / 15 = 46, shown as "46 %".
      this.volumeText.setText(this.currentVolume * 100 / this.maxVolume + " %");
      this.volumeReceiver = new NeonEqualizerActivity.VolumeReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.media.VOLUME_CHANGED_ACTION");
      // Registered here and unregistered in onDestroy; the two must stay paired.
      this.registerReceiver(this.volumeReceiver, filter);
      this.volumeSeekBar.setOnSeekBarChangeListener(new NeonEqualizerActivity.VolumeSeekListener());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.unregisterReceiver(this.volumeReceiver);
      this.unbindService(this.serviceConnection);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onBackPressed() {
      // Back first closes an open preset list and only leaves the screen on the next press.
      if(this.titlePanel.listPanel.getVisibility() == View.VISIBLE) {
         this.titlePanel.listPanel.setVisibility(View.GONE);
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   final class VolumeReceiver extends BroadcastReceiver {

      @Override
      public final void onReceive(Context context, Intent intent) {
         if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            // Reads the volume from AudioManager instead of the intent, so the bar always shows
            // the music stream, whichever stream changed.
            NeonEqualizerActivity.this.currentVolume = NeonEqualizerActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            NeonEqualizerActivity.this.volumeSeekBar.setProgress(NeonEqualizerActivity.this.currentVolume);
            NeonEqualizerActivity.this.volumeText.setText(NeonEqualizerActivity.this.currentVolume * 100 / NeonEqualizerActivity.this.maxVolume + " %");
         }

      }
   }

   final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
      @Override
      public final void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public final void onStopTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         // Runs for both user drags and programmatic setProgress calls. Flags of 0 change the
         // volume without showing the system volume panel.
         NeonEqualizerActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
         NeonEqualizerActivity.this.volumeSeekBar.setProgress(progress);
         NeonEqualizerActivity.this.volumeText.setText(progress * 100 / NeonEqualizerActivity.this.maxVolume + " %");
      }
   }

   final class EqToggleListener implements View.OnClickListener {
      @Override
      public final void onClick(View view) {
         // The preference is committed before effects change, so a later loadSettings sees the new
         // state.
         NeonEqualizerActivity.this.prefsEditor.putBoolean("eqoff", NeonEqualizerActivity.this.eqSwitch.isChecked());
         NeonEqualizerActivity.this.prefsEditor.commit();
         if(NeonEqualizerActivity.this.eqSwitch.isChecked()) {
            if(NeonEqualizerActivity.this.equalizerPanel != null) {
               NeonEqualizerActivity.this.equalizerPanel.applyBandLevels();
            }
         } else if(NeonEqualizerActivity.this.equalizerPanel != null) {
            NeonEqualizerActivity.this.equalizerPanel.disableEquailzer();
         }

      }
   }

   final class EqServiceConnection implements ServiceConnection {
      @Override
      public final void onServiceConnected(ComponentName name, IBinder service) {
         // The cast works only for the service's LocalBinder, which means the service runs in this
         // process.
         NeonPlayerService.LocalBinder binder = (NeonPlayerService.LocalBinder)service;
         NeonEqualizerActivity.this.playerService = binder.getService();
         // Each panel gets the other. initEqualizer runs last because it needs the service's player and
         // preset list.
         if(NeonEqualizerActivity.this.titlePanel != null) {
            NeonEqualizerActivity.this.titlePanel.setUp(NeonEqualizerActivity.this.playerService, NeonEqualizerActivity.this.equalizerPanel);
         }

         if(NeonEqualizerActivity.this.equalizerPanel != null) {
            NeonEqualizerActivity.this.equalizerPanel.setUp(NeonEqualizerActivity.this.playerService, NeonEqualizerActivity.this.titlePanel);
            NeonEqualizerActivity.this.equalizerPanel.initEqualizer();
         }

      }

      /**
       * Nothing is reset here; the panels keep the service reference they were given.
       */
      @Override
      public final void onServiceDisconnected(ComponentName name) {
      }
   }
}
