/*
 * Builds a list of equalizer presets and applies one of them to a MediaPlayer's audio session as
 * soon as the object is constructed. The list comes from JSON stored in SharedPreferences under
 * "equalizerlist" when that key exists. Otherwise it is built from thirteen presets, each with
 * five band levels and two strength values. The preset at the stored "index" then drives an
 * Equalizer, a Virtualizer and a BassBoost, all attached to the player's session. The effects are
 * held in fields for as long as this object lives, and nothing here writes back to the
 * preferences.
 */
package cyvirix.neonmusicplayer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import cyvirix.neonmusicplayer.equalizer.EqualizerPreset;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 均衡器设置
 */
@SuppressLint("NewApi")
public final class EqualizerPresets {

    /**
     * All the work happens during construction, so a caller gets a list of presets and, when
     * enabled, live effects as soon as the constructor returns.
     */
    public EqualizerPresets(
            SharedPreferences prefs,Context context,MediaPlayer mediaPlayer) {
        this.prefs = prefs;
        this.context=context;
        this.player=mediaPlayer;
        // It is called last because it reads prefs, context and player; calling it before these
        // assignments would dereference null.
        loadEqualizer();
    }
    SharedPreferences prefs;
    Context context;
    /**
     * Public so callers can read or change the list; its order defines what "index" points at.
     */
    public List<EqualizerPreset> presets;
    List<Short> bandLevels;
    /**
     * Used as scratch while the presets are built, then set to the applied preset when the effects
     * are created.
     */
    EqualizerPreset currentPreset;
    String presetsJson;
    private Equalizer equalizer;
    // The effects are held here for as long as the presets: an effect nothing refers to is
    // finalized, and that releases it.
    private Virtualizer mVirtualizer;
    private BassBoost mBassBoost;
    public MediaPlayer player;
    /**
     * Position in presets of the preset to apply. The default of 1 picks the second entry, Normal,
     * in the list built below.
     */
    private int presetIndex;

    /**
     * 初始化均衡器
     */
    private void loadEqualizer(){
        presetsJson = prefs.getString("equalizerlist", null);
        presetIndex = prefs.getInt("index", 1);
        // With no stored JSON, the presets are built fresh on every construction, since this
        // method never saves them.
        if (presetsJson == null) {
            presets = new ArrayList<>();
            presets.clear();
            //Custom----------------------------------------------------------------------------------
            bandLevels = null;
            // Each preset gets a new list rather than a cleared, reused one, so presets cannot end
            // up sharing a single list object if the constructor keeps the reference.
            bandLevels = new ArrayList<>();
            // The levels are in millibels and are applied with band 0 first by the loop below: 300
            // is +3 dB on band 0 and -200 is -2 dB on band 1.
            bandLevels.add((short) 300);
            bandLevels.add((short) -200);
            bandLevels.add((short)0);
            bandLevels.add((short) 100);
            bandLevels.add((short) 900);
            // Custom starts with the same values as Normal. Each preset is a name, five band
            // levels and two strength values, whose roles are set inside EqualizerPreset.
            currentPreset = new EqualizerPreset(
                    "" + context.getString(R.string.eq_custom), bandLevels,(short)108,(short)72);
            presets.add(currentPreset);
            //Normal----------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            bandLevels.add((short) 300);
            bandLevels.add((short) -200);
            bandLevels.add((short)0);
            bandLevels.add((short) 100);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Normal), bandLevels,(short)108,(short)72);
            presets.add(currentPreset);
            //Classical----------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) -800);
            bandLevels.add((short) -100);
            bandLevels.add((short)200);
            bandLevels.add((short) 400);
            bandLevels.add((short) 100);
            // The same pattern repeats for every preset that follows; only the name, the five
            // levels and the two strengths differ.
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Classical), bandLevels,(short)90,(short)75);
            presets.add(currentPreset);
            //Dance------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) -200);
            bandLevels.add((short) 0);
            bandLevels.add((short)200);
            bandLevels.add((short) 400);
            bandLevels.add((short) 1100);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Dance), bandLevels,(short)100,(short)72);
            presets.add(currentPreset);
            //HeavyMetal------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 600);
            bandLevels.add((short) 100);
            bandLevels.add((short)-100);
            bandLevels.add((short) 200);
            bandLevels.add((short) 1200);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_HeavyMetal), bandLevels,(short)188,(short)100);
            presets.add(currentPreset);
            //Voice-----------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) -700);
            bandLevels.add((short) 400);
            bandLevels.add((short)1000);
            bandLevels.add((short) 800);
            bandLevels.add((short) 200);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Voice), bandLevels,(short)88,(short)180);
            presets.add(currentPreset);
            //Theater--------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 900);
            bandLevels.add((short) 600);
            bandLevels.add((short)1100);
            bandLevels.add((short) 1500);
            bandLevels.add((short) 1000);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Theater), bandLevels,(short)70,(short)888);
            presets.add(currentPreset);
            //Rock------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 1000);
            bandLevels.add((short) 100);
            bandLevels.add((short)100);
            bandLevels.add((short) 300);
            bandLevels.add((short) 1100);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Rock), bandLevels,(short)228,(short)228);
            presets.add(currentPreset);
            //Electronic-------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 600);
            bandLevels.add((short) -200);
            bandLevels.add((short)-100);
            bandLevels.add((short) 800);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Electronic), bandLevels,(short)200,(short)100);
            presets.add(currentPreset);
            //Pop-------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 200);
            bandLevels.add((short) 100);
            bandLevels.add((short)700);
            bandLevels.add((short) 400);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Pop), bandLevels,(short)268,(short)128);
            presets.add(currentPreset);
            //HipHop-----------------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 400);
            bandLevels.add((short) 100);
            bandLevels.add((short)600);
            bandLevels.add((short) 300);
            bandLevels.add((short) 800);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_HipHop), bandLevels,(short)160,(short)160);
            presets.add(currentPreset);
            //Jazz-------------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            currentPreset = null;
            bandLevels.add((short) 500);
            bandLevels.add((short) -200);
            bandLevels.add((short)900);
            bandLevels.add((short) 200);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Jazz), bandLevels,(short)120,(short)80);
            presets.add(currentPreset);
            //Bass-----------------------------------------------------------------------------------------
            bandLevels = null;
            bandLevels = new ArrayList<>();
            bandLevels.add((short) 700);
            bandLevels.add((short) 300);
            bandLevels.add((short)200);
            bandLevels.add((short) -200);
            bandLevels.add((short) 900);
            currentPreset = new EqualizerPreset(
                    context.getString(R.string.eq_Bass), bandLevels,(short)500,(short)200);
            // After the last add, currentPreset points at the Bass preset until the block below
            // replaces it.
            presets.add(currentPreset);

        } else {
            // Stored presets replace the built-in ones entirely, so their count and order come
            // from the JSON, and the stored index must fall within that list.
            presets = com.alibaba.fastjson.JSON.parseArray(presetsJson, EqualizerPreset.class);
        }
        // Any exception while creating or setting up the effects is caught below, and the
        // constructor still returns normally.
        try {
            // Effects are created only when "eqoff" is true, and a missing key counts as true.
            // Otherwise all three effect fields stay null, and currentPreset keeps whatever the
            // branch above left: the Bass preset for the built-in list, or null for JSON.
            if (prefs.getBoolean("eqoff", true)) {
                // Priority 0 and the player's audio session id attach the effect to that player's
                // output. The player must already exist, which is why the constructor assigns it
                // first.
                equalizer = new Equalizer(0, player.getAudioSessionId());
                equalizer.setEnabled(true);
                // An index outside the list throws here, which leaves the equalizer enabled at its
                // current levels and no virtualizer or bass boost created.
                currentPreset=presets.get(presetIndex);
                // The short loop index matches setBandLevel's short band argument. With five
                // levels, bands 0 to 4 are set, and a device with fewer bands throws at the first
                // missing one, which skips both effects after the loop.
                for (short i=0; i<currentPreset.bandLevels.size(); i++)
                    equalizer.setBandLevel(i, currentPreset.bandLevels.get(i));
                // This is created only after every band level has been set, so any failure above
                // leaves it null.
                mVirtualizer = new Virtualizer(0, player.getAudioSessionId());
                mVirtualizer.setEnabled(true);
                mVirtualizer.setStrength(currentPreset.virtualizerStrength);
                // This is the last effect; its strength comes from the same preset as the band
                // levels.
                mBassBoost = new BassBoost(0, player.getAudioSessionId());
                mBassBoost.setEnabled(true);
                mBassBoost.setStrength(currentPreset.bassStrength);
            }
        } catch (Exception ex) {
        }
    }
}
