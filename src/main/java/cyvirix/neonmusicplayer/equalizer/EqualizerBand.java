/*
 * Holds one equalizer band's label, band index and levels in millibels; as the panel fills it,
 * maxLevel holds the width of the level range.
 */
package cyvirix.neonmusicplayer.equalizer;

public final class EqualizerBand {
   short index;
   Short level;
   Short minLevel;
   Short maxLevel;
   String label;

   public EqualizerBand() {
   }

   public EqualizerBand(String label, short index, Short maxLevel, Short level, Short minLevel) {
      this.label = label;
      this.index = index;
      this.maxLevel = maxLevel;
      this.level = level;
      this.minLevel = minLevel;
   }
}
