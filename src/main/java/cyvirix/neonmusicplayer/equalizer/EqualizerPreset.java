/*
 * Named equalizer preset holding per-band levels in millibels plus bass and virtualizer strengths;
 * lists of these are saved as JSON with fastjson. The constructor keeps the given list itself, not
 * a copy.
 */
package cyvirix.neonmusicplayer.equalizer;

import java.util.List;

public class EqualizerPreset {
   public List<Short> bandLevels;
   public Short virtualizerStrength;
   public Short bassStrength;
   public String name;

   public EqualizerPreset() {
   }

   public EqualizerPreset(String name, List<Short> bandLevels, short bassStrength, short virtualizerStrength) {
      this.name = name;
      this.bandLevels = bandLevels;
      this.virtualizerStrength = Short.valueOf(virtualizerStrength);
      this.bassStrength = Short.valueOf(bassStrength);
   }
}
