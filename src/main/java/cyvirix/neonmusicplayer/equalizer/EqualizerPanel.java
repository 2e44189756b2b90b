/*
 * Runs the effects side of the equalizer screen once the player service is bound: setUp finds the
 * views, initEqualizer creates an Equalizer on the player's audio session and reads its level
 * range, and loadSettings copies the stored preset named by the "index" preference into a working
 * preset, draws the graph, builds the band rows and attaches BassBoost and Virtualizer to their
 * arcs. The working preset, currentPreset, is the shared state: band seek bars, the bass arc and
 * the virtualizer arc write into it. Finishing a band drag stores it as preset 0 and saves the
 * whole list as JSON. Effects start enabled only when "eqoff" is true, and applyBandLevels and
 * disableEquailzer switch them on or off later. Most effect calls sit in try blocks that drop
 * failures without notice, and the following steps still run.
 */
package cyvirix.neonmusicplayer.equalizer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.view.LineGraphicView;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class EqualizerPanel {
   Activity activity;
   EqualizerController controller;
   NeonPlayerService service;
   MediaPlayer player;
   LineGraphicView graph;
   TextView bassText;
   TextView virtualizerText;
   SeekArc bassArc;
   SeekArc virtualizerArc;
   Equalizer equalizer;
   BassBoost bassBoost;
   Virtualizer virtualizer;
   EqualizerBand currentBand;
   /**
    * Last strength set from the bass arc, in the 0 to 999 range the listener produces; 0 until the
    * arc moves.
    */
   Short bassStrength = Short.valueOf((short)0);
   Short virtualizerStrength = Short.valueOf((short)0);
   /**
    * Both limits stay 0 if creating the Equalizer fails, and the band rows then get a span of 0.
    */
   short minLevel;
   short maxLevel;
   List<EqualizerBand> bands = new ArrayList();
   /**
    * Copy of the stored preset's levels; this exact list becomes currentPreset.bandLevels, so band
    * edits change it too.
    */
   List<Short> savedLevels;
   RecyclerView bandRecycler;
   BandAdapter bandAdapter;
   EqualizerPreset currentPreset;
   String logTag = "EqualizerCotent";
   /**
    * Handed to the graph as its values list, so band drags that set graph.values write into this
    * list.
    */
   ArrayList<Double> graphValues = new ArrayList();
   int selectedIndex;
   SharedPreferences prefs;

   public EqualizerPanel(Activity activity, SharedPreferences prefs) {
      this.activity = activity;
      this.prefs = prefs;
   }

   /**
    * Must run before initEqualizer, because loadSettings needs these views, the service's presets
    * and the player read here from the service's static field.
    */
   void setUp(NeonPlayerService service, EqualizerController controller) {
      this.service = service;
      this.player = NeonPlayerService.mediaPlayer;
      this.controller = controller;
      this.graph = this.activity.findViewById(R.id.equalizer_eq_linegraphic);
      this.bassArc = this.activity.findViewById(R.id.equalizer_bass);
      this.bassArc.setProgressColor(Color.parseColor("#0dd2d5"));
      this.virtualizerArc = this.activity.findViewById(R.id.equalizer_virtual);
      this.virtualizerArc.setProgressColor(Color.parseColor("#0dd2d5"));
      this.bassText = this.activity.findViewById(R.id.equalizer_bass_tv);
      this.virtualizerText = this.activity.findViewById(R.id.equalizer_virtual_tv);
      this.bandRecycler = this.activity.findViewById(R.id.equalizer_rc);
      LinearLayoutManager manager = new LinearLayoutManager(this.activity);
      // The bands sit side by side.
      manager.setOrientation(RecyclerView.HORIZONTAL);
      this.bandRecycler.setLayoutManager(manager);
   }

   /**
    * If the Equalizer cannot be created, equalizer stays null and the level limits stay 0, but
    * loadSettings still runs and the screen still fills in.
    */
   void initEqualizer() {
      try {
         this.equalizer = new Equalizer(0, this.player.getAudioSessionId());
         // With the default of true, the effect is enabled when the preference was never written.
         if(this.prefs.getBoolean("eqoff", true)) {
            this.equalizer.setEnabled(true);
         }

         // The range is in millibels, for example [-1500, 1500], which gives bands a span of 3000.
         this.minLevel = this.equalizer.getBandLevelRange()[0];
         this.maxLevel = this.equalizer.getBandLevelRange()[1];
      } catch (Exception e) {
         ;
      }

      this.loadSettings();
   }

   /**
    * Rebuilds the rows with a fresh adapter. It always makes five bands, so currentPreset must
    * hold at least five levels.
    */
   private void initBands() {
      this.bands.clear();
      this.bandAdapter = new BandAdapter();
      this.bandRecycler.setAdapter(this.bandAdapter);

      for(int i = 0; i < 5; ++i) {
         // getCenterFreq returns milliHertz, so 60000 becomes "60Hz"; with no Equalizer every
         // label reads "0Hz".
         int centerFreq = this.equalizer == null ? 0 : this.equalizer.getCenterFreq((short)i) / 1000;
         // range of the band, its current level and the lowest level
         this.currentBand = new EqualizerBand(centerFreq + "Hz", (short)i, Short.valueOf((short)(this.maxLevel - this.minLevel)), this.currentPreset.bandLevels.get(i), Short.valueOf(this.minLevel));
         this.bands.add(this.currentBand);
      }

   }

   /**
    * Default index 1 applies only when "index" was never saved. The levels are copied into a new
    * list, so editing the working preset leaves the stored preset's list as it was.
    */
   public final void loadSettings() {
      this.selectedIndex = this.prefs.getInt("index", 1);
      EqualizerPreset preset = this.service.equalizerPresets.presets.get(this.selectedIndex);
      List<Short> levels = preset.bandLevels;
      this.savedLevels = null;
      this.savedLevels = new ArrayList();
      short bass = preset.bassStrength;
      short virtualizerLevel = preset.virtualizerStrength;

      for(int i = 0; i < levels.size(); ++i) {
         this.savedLevels.add(levels.get(i));
      }

      this.currentPreset = new EqualizerPreset(this.activity.getString(R.string.eq_custom), this.savedLevels, bass, virtualizerLevel);
      this.graphValues.clear();

      for(int i = 0; i < this.currentPreset.bandLevels.size(); ++i) {
         // Graph values sit on a 0 to 30 scale: a level of -300 gives (-300 + 1500) / 100 = 12.0,
         // and +1500 gives 30.0, which matches totalValue below.
         this.graphValues.add(Double.valueOf(((double)this.currentPreset.bandLevels.get(i).shortValue() + 1500.0D) / 100));
      }

      try {
         this.graph.totalValue = 30;
         // One point slot per value; the graph fills them when it draws.
         this.graph.points = new Point[this.graphValues.size()];
         this.graph.values = this.graphValues;
         this.graph.unusedCount = 30;
      } catch (Exception e) {
         ;
      }

      this.graph.invalidate();
      // Runs after currentPreset is built, because the band rows read their levels from it.
      this.initBands();

      try {
         this.bassBoost = new BassBoost(0, this.player.getAudioSessionId());
         // BassBoost strength runs 0 to 1000, so the arc shows a tenth of it: 550 gives 55 and the
         // text "55%".
         this.bassArc.setProgress(this.currentPreset.bassStrength.shortValue() / 10);
         this.bassText.setText(this.bassArc.getProgress() + "%");

         try {
            if(this.prefs.getBoolean("eqoff", true)) {
               this.bassBoost.setEnabled(true);
               this.bassBoost.setStrength(this.currentPreset.bassStrength.shortValue());
            }
         } catch (Exception e) {
            ;
         }

         // If creating the BassBoost throws, this line is never reached and the arc gets no
         // listener.
         this.bassArc.setOnSeekArcChangeListener(new EqualizerPanel.BassListener());
      } catch (Exception e) {
         ;
      }

      try {
         this.virtualizer = new Virtualizer(0, this.player.getAudioSessionId());
         // Same scale as bass: a virtualizer strength of 300 shows as 30%.
         this.virtualizerArc.setProgress(this.currentPreset.virtualizerStrength.shortValue() / 10);
         this.virtualizerText.setText(this.virtualizerArc.getProgress() + "%");

         try {
            if(this.prefs.getBoolean("eqoff", true)) {
               this.virtualizer.setEnabled(true);
               this.virtualizer.setStrength(this.currentPreset.virtualizerStrength.shortValue());
            }
         } catch (Exception e) {
            ;
         }

         this.virtualizerArc.setOnSeekArcChangeListener(new EqualizerPanel.VirtualizerListener());
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Called when the switch is turned on. It enables all three effects and then pushes every
    * working level to the Equalizer; with a null Equalizer the loop throws and the levels are
    * skipped without notice.
    */
   final void applyBandLevels() {
      try {
         if(this.equalizer != null && !this.equalizer.getEnabled()) {
            this.equalizer.setEnabled(true);
         }

         if(this.virtualizer != null) {
            this.virtualizer.setEnabled(true);
         }

         if(this.bassBoost != null) {
            this.bassBoost.setEnabled(true);
         }

         for(int i = 0; i < this.currentPreset.bandLevels.size(); ++i) {
            this.equalizer.setBandLevel((short)i, this.currentPreset.bandLevels.get(i).shortValue());
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Disables only; nothing is released, so applyBandLevels can enable the same effects again.
    */
   final void disableEquailzer() {
      if(this.equalizer != null) {
         this.equalizer.setEnabled(false);
      }

      if(this.virtualizer != null) {
         this.virtualizer.setEnabled(false);
      }

      if(this.bassBoost != null) {
         this.bassBoost.setEnabled(false);
      }

   }

   final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
      @Override
      public final void onClick(DialogInterface dialog, int which) {
      }
   }

   /**
    * One row per entry in bands; each bind also points the panel's currentBand at that row's band.
    */
   public final class BandAdapter extends RecyclerView.Adapter<BandAdapter.BandViewHolder> {

      @Override
      public final BandAdapter.BandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return new BandAdapter.BandViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.equalizer_perpro_item, parent, false));
      }

      @Override
      public final int getItemCount() {
         return EqualizerPanel.this.bands.size();
      }

      @Override
      public final void onBindViewHolder(BandAdapter.BandViewHolder viewHolder, final int position) {
         EqualizerPanel.this.currentBand = EqualizerPanel.this.bands.get(position);
         // The bar runs from 0 to the span, so a range of [-1500, 1500] gives a maximum of 3000.
         viewHolder.bandSeekBar.setMax(EqualizerPanel.this.currentBand.maxLevel.shortValue());
         // Progress is the level shifted up by the minimum: a level of -300 with minimum -1500
         // gives progress 1200.
         viewHolder.bandSeekBar.setProgress(EqualizerPanel.this.currentBand.level.shortValue() - EqualizerPanel.this.currentBand.minLevel.shortValue());
         viewHolder.hzText.setText(EqualizerPanel.this.currentBand.label);
         // Integer division truncates toward zero, so -350 shows as "-3DB".
         viewHolder.curPosText.setText(EqualizerPanel.this.currentBand.level.shortValue() / 100 + "DB");
         // Each bind installs a new listener on the reused bar, replacing the old one, so the
         // captured position always matches the row currently shown.
         viewHolder.bandSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
               if(EqualizerPanel.this.equalizer != null) {
                  // Reads the level back from the Equalizer rather than from the bar, so the
                  // stored value is what the effect actually holds.
                  EqualizerPanel.this.currentPreset.bandLevels.set(position, Short.valueOf(EqualizerPanel.this.equalizer.getBandLevel(EqualizerPanel.this.bands.get(position).index)));
               }
               // Slot 0 gets the working preset object itself, so later arc changes to
               // currentPreset also show up in slot 0.
               EqualizerPanel.this.service.equalizerPresets.presets.set(0, EqualizerPanel.this.currentPreset);
               // The whole preset list is saved under "equalizerlist", not just the edited preset.
               String output = com.alibaba.fastjson.JSON.toJSONString(EqualizerPanel.this.service.equalizerPresets.presets);
               EqualizerPanel.this.service.prefsEditor.putString("equalizerlist", output);
               EqualizerPanel.this.service.prefsEditor.commit();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
               // Re-reads the saved index because another part of the screen may have changed it
               // since loadSettings.
               EqualizerPanel.this.selectedIndex = EqualizerPanel.this.prefs.getInt("index", 1);
               if(EqualizerPanel.this.equalizer != null && !EqualizerPanel.this.equalizer.getEnabled()) {
                  EqualizerPanel.this.equalizer.setEnabled(true);
               }

               // editing a band switches to the custom preset at index 0
               if(EqualizerPanel.this.selectedIndex != 0) {
                  EqualizerPanel.this.controller.listNameText.setText(EqualizerPanel.this.activity.getString(R.string.eq_custom));
                  EqualizerPanel.this.service.equalizerPresets.presets.set(0, EqualizerPanel.this.currentPreset);
                  EqualizerPanel.this.service.prefsEditor.putInt("index", 0);
                  EqualizerPanel.this.service.prefsEditor.commit();
                  EqualizerPanel.this.controller.selectedIndex = 0;
                  EqualizerPanel.this.controller.presetAdapter.notifyDataSetChanged();
               }

            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               if(fromUser) {
                  try {
                     // Turns bar progress back into a level: minimum -1500 plus progress 1200
                     // gives -300. With a null Equalizer the call throws and is ignored.
                     EqualizerPanel.this.equalizer.setBandLevel(EqualizerPanel.this.bands.get(position).index, (short)(EqualizerPanel.this.bands.get(position).minLevel.shortValue() + progress));
                  } catch (Exception e) {
                     ;
                  }

                  if(EqualizerPanel.this.equalizer != null) {
                     viewHolder.curPosText.setText(EqualizerPanel.this.equalizer.getBandLevel(EqualizerPanel.this.bands.get(position).index) / 100 + "DB");
                  }
                  // Same 0 to 30 scale as loadSettings: progress 1200 becomes 12.0.
                  EqualizerPanel.this.graph.values.set(position, Double.valueOf((double)progress / 100));
                  EqualizerPanel.this.graph.invalidate();
               }

            }
         });
      }

      final class BandViewHolder extends RecyclerView.ViewHolder {
         TextView hzText;
         TextView curPosText;
         VerticalSeekBar bandSeekBar;

         public BandViewHolder(View v) {
            super(v);
            this.hzText = v.findViewById(R.id.equalizer_hz);
            this.curPosText = v.findViewById(R.id.equalizer_curpos);
            this.bandSeekBar = v.findViewById(R.id.equalizer_mySeekBar);
         }
      }
   }

   /**
    * Maps arc progress to virtualizer strength and updates only the working preset; nothing here
    * writes preferences.
    */
   final class VirtualizerListener implements SeekArc.OnSeekArcChangeListener {
      @Override
      public final void onStartTrackingTouch(SeekArc seekArc) {
      }

      @Override
      public final void onStopTrackingTouch(SeekArc seekArc) {
      }

      @Override
      public final void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
         EqualizerPanel.this.virtualizerText.setText(progress + "%");
         // Progress 100 gives 1000, which the cap turns into 999; progress 55 gives 550.
         int strength = progress * 10;
         // strength is capped at 999
         if(strength >= 1000) {
            strength = 999;
         }

         try {
            // The field is set before setStrength, so if the effect is missing the field changes
            // but the preset does not.
            EqualizerPanel.this.virtualizerStrength = Short.valueOf((short)strength);
            EqualizerPanel.this.virtualizer.setStrength(EqualizerPanel.this.virtualizerStrength.shortValue());
            EqualizerPanel.this.currentPreset.virtualizerStrength = EqualizerPanel.this.virtualizerStrength;
         } catch (Exception e) {
            ;
         }

      }
   }

   /**
    * Same mapping as VirtualizerListener, applied to BassBoost and the preset's bass strength.
    */
   final class BassListener implements SeekArc.OnSeekArcChangeListener {
      @Override
      public final void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
         EqualizerPanel.this.bassText.setText(progress + "%");
         int strength = progress * 10;
         // strength is capped at 999
         if(strength >= 1000) {
            strength = 999;
         }

         try {
            // The field is set before setStrength, so a failing call leaves
            // currentPreset.bassStrength unchanged.
            EqualizerPanel.this.bassStrength = Short.valueOf((short)strength);
            EqualizerPanel.this.bassBoost.setStrength(EqualizerPanel.this.bassStrength.shortValue());
            EqualizerPanel.this.currentPreset.bassStrength = EqualizerPanel.this.bassStrength;
         } catch (Exception e) {
            ;
         }

      }

      @Override
      public final void onStartTrackingTouch(SeekArc seekArc) {
      }

      @Override
      public final void onStopTrackingTouch(SeekArc seekArc) {
      }
   }
}
