/*
 * Drives the equalizer screen under Robolectric. The tests cover its entry points, the band, bass,
 * virtualizer and volume controls, picking and saving presets, persistence across a rebuilt
 * service, the slider-to-millibel mapping, a device without an equalizer, curve drawing and preset
 * JSON. Each test starts the app through Host, which resets static state and binds the service.
 * Assertions then read both the views and the newest audio effect objects, so they check what
 * reached the effect as well as what is shown. The helpers at the end find band rows, simulate
 * taps and run the save dialog.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.prefs;
import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.rowCount;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import cyvirix.neonmusicplayer.equalizer.EqualizerPreset;
import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.theme.NeonActivity;
import cyvirix.neonmusicplayer.view.LineGraphicView;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    @Test
    public void opensFromTheMainTileAndThePlayerScreen() {
        Activity main = Host.start().get();
        main.findViewById(R.id.main_eq).performClick();
        // The main tile opens the equalizer after a 600 ms delay: nothing has started at 599 ms,
        // and the intent is there one millisecond later.
        Host.idleFor(599);
        assertNull(shadowOf(main).getNextStartedActivity());
        Host.idleFor(1);
        assertEquals(NeonEqualizerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_play_card).performClick();
        // The player screen is built from the intent the play card started, so the equalizer
        // button is checked on a real second screen.
        Activity player = Robolectric.buildActivity(NeonActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        player.findViewById(R.id.play_equalizer).performClick();
        assertEquals(NeonEqualizerActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void volumeSwitchBandSliderAndArcs() {
        Activity eq = openFromMain();
        SeekBar volume = eq.findViewById(R.id.eq_volume);
        // With the slider at a third of its maximum, the music stream gets the same value and the
        // label reads 33 %.
        volume.setProgress(volume.getMax() / 3);
        assertEquals(volume.getMax() / 3, eq.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("33 %", shown(eq, R.id.eq_volume_tv));

        // These are the starting values of the preset shown at first: bass 10% and virtualizer 7%.
        assertEquals("10%", shown(eq, R.id.equalizer_bass_tv));
        assertEquals("7%", shown(eq, R.id.equalizer_virtual_tv));
        SeekBar band2 = bar(eq, 2);
        // Tapping band 2 at its right end sets the top level, 1500 mB. The label reads 15DB, the
        // curve point is 30, and the edit switches the selection to Custom at index 0.
        touch(band2, band2.getWidth(), band2.getHeight() / 2f);
        assertEquals("Custom", shown(eq, R.id.equalizer_list_name));
        assertEquals("15DB", labels(eq).get(2));
        assertEquals(1500, last(Equalizer.class).getBandLevel((short) 2));
        assertEquals(30.0, ((LineGraphicView) eq.findViewById(R.id.equalizer_eq_linegraphic)).values.get(2), 0);
        assertEquals(0, prefs().getInt("index", -1));

        View bass = eq.findViewById(R.id.equalizer_bass);
        // A tap at the bass arc's right end gives 25% and a strength of 250. A tap at the bottom
        // centre of the virtualizer arc gives 50% and 500, so the strength is the percentage times
        // ten.
        touch(bass, bass.getWidth(), bass.getHeight() / 2f);
        assertEquals("25%", shown(eq, R.id.equalizer_bass_tv));
        assertEquals(250, last(BassBoost.class).getRoundedStrength());
        View virtual = eq.findViewById(R.id.equalizer_virtual);
        touch(virtual, virtual.getWidth() / 2f, virtual.getHeight());
        assertEquals("50%", shown(eq, R.id.equalizer_virtual_tv));
        assertEquals(500, last(Virtualizer.class).getRoundedStrength());

        // The title switch stores "eqoff" as false and disables the equalizer.
        eq.findViewById(R.id.eq_title_switch).performClick();
        assertFalse(prefs().getBoolean("eqoff", true));
        assertFalse(last(Equalizer.class).getEnabled());
    }

    @Test
    public void pickingRockAndSavingMineWhichOutlivesARebuild() {
        Activity eq = openFromMain();
        eq.findViewById(R.id.equalizer_list_name).performClick();
        assertEquals(View.VISIBLE, eq.findViewById(R.id.equalizer_list_panel).getVisibility());
        RecyclerView list = eq.findViewById(R.id.equalizer_list_rv);
        // Row 7 is Rock. Picking it hides the list and applies its levels, whose labels are the
        // millibels divided by 100.
        row(list, 7).performClick();
        Host.idle();
        assertEquals(View.GONE, eq.findViewById(R.id.equalizer_list_panel).getVisibility());
        assertEquals("Rock", shown(eq, R.id.equalizer_list_name));
        assertEquals(Arrays.asList("10DB", "1DB", "1DB", "3DB", "11DB"), labels(eq));
        assertArrayEquals(new short[] {1000, 100, 100, 300, 1100}, levels(last(Equalizer.class)));

        // Saving appends the preset after the 13 already there, so it is row 13 of 14 and becomes
        // the checked selection.
        save(eq, "Mine");
        assertEquals("Mine", shown(eq, R.id.equalizer_list_name));
        assertEquals(14, rowCount(list));
        assertTrue(((CheckedTextView) row(list, 13)).isChecked());
        // A blank name is refused with a toast and adds no row.
        save(eq, " ");
        assertEquals(eq.getString(R.string.eq_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(14, rowCount(list));

        // Resetting and binding a new service rebuilds everything from the preferences, and the
        // saved preset comes back selected with Rock's levels.
        Host.reset();
        Host.bindService();
        eq = Robolectric.buildActivity(NeonEqualizerActivity.class).setup().get();
        Host.idle();
        assertEquals("Mine", shown(eq, R.id.equalizer_list_name));
        assertEquals("Mine", ((CheckedTextView) row(eq.findViewById(R.id.equalizer_list_rv), 13)).getText().toString());
        assertEquals(Arrays.asList("10DB", "1DB", "1DB", "3DB", "11DB"), labels(eq));

        // The second saved preset lands at index 14, and the check reads the stored JSON rather
        // than the screen.
        save(eq, "Mine too");
        touch(bar(eq, 0), 0, 0); // a band moved after saving leaves the saved levels as they were
        assertEquals(1000, JSON.parseArray(prefs().getString("equalizerlist", ""), EqualizerPreset.class).get(14).bandLevels.get(0).shortValue());
    }

    @Test
    public void serviceAppliesTheStoredPresetAtStart() {
        // With index 7 stored before start, the service alone enables the equalizer and sets
        // Rock's bands, bass and virtualizer, with no equalizer screen open.
        prefs().edit().putInt("index", 7).commit();
        Host.start();
        assertTrue(last(Equalizer.class).getEnabled());
        assertArrayEquals(new short[] {1000, 100, 100, 300, 1100}, levels(last(Equalizer.class)));
        assertEquals(228, last(BassBoost.class).getRoundedStrength());
        assertEquals(228, last(Virtualizer.class).getRoundedStrength());
    }

    /** Slider progress = level - min, over max - min; label level / 100 in DB; curve (level + 1500) / 100. */
    @Test
    public void sliderMillibelMapping() {
        // A single stored preset covers both range ends, 0, one below the top, and a negative
        // value that does not divide evenly by 100.
        prefs().edit().putInt("index", 0).putString("equalizerlist",
                "[{\"name\":\"Edge\",\"bandLevels\":[-1500,-350,0,1499,1500],\"bassStrength\":1000,\"virtualizerStrength\":5}]").commit();
        Activity eq = openFromMain();
        // Traced for -350: progress is -350 - (-1500) = 1150, the curve is (-350 + 1500) / 100 =
        // 11.5, and the label is -350 / 100 = -3, since integer division rounds toward zero.
        int[] progress = {0, 1150, 1500, 2999, 3000};
        double[] curve = {0, 11.5, 15, 29.99, 30};
        LineGraphicView graph = eq.findViewById(R.id.equalizer_eq_linegraphic);
        for (int i = 0; i < 5; i++) {
            assertEquals(3000, bar(eq, i).getMax());
            assertEquals(progress[i], bar(eq, i).getProgress());
            assertEquals(curve[i], graph.values.get(i), 1e-9);
        }
        assertEquals(Arrays.asList("-15DB", "-3DB", "0DB", "14DB", "15DB"), labels(eq));
        SeekBar band1 = bar(eq, 1);
        // A tap at the left edge gives progress 0, so level -1500 and curve 0. A tap at half the
        // width gives progress 1500, so level 0 and curve 15.
        touch(band1, 0, 0);
        assertEquals(-1500, last(Equalizer.class).getBandLevel((short) 1));
        assertEquals(0, graph.values.get(1), 0);
        touch(band1, band1.getWidth() / 2f, 0);
        assertEquals(0, last(Equalizer.class).getBandLevel((short) 1));
        assertEquals(15, graph.values.get(1), 0);
    }

    /** A device with no equalizer engine: creating an equalizer fails. */
    @Implements(Equalizer.class)
    public static class NoEqualizer extends Host.DeviceEqualizer {
        @Implementation
        @Override
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int device, String address, int[] id, Object[] desc, Parcel source, boolean probe) {
            // Only Equalizer construction gets this error code; other effect types still set up
            // through DeviceEffect.
            return AudioEffect.ERROR_NO_INIT;
        }
    }

    @Test
    @Config(shadows = NoEqualizer.class)
    public void withoutAnEqualizerATouchedBandStillSavesTheCustomPreset() {
        Activity eq = openFromMain();
        // With no equalizer there are no centre frequencies, so band 0 is labelled 0Hz.
        assertEquals("0Hz", text(row(eq.findViewById(R.id.equalizer_rc), 0), R.id.equalizer_hz));
        // Moving a band still selects Custom at index 0 and writes the preset list to the
        // preferences.
        touch(bar(eq, 0), 0, 0);
        assertEquals("Custom", shown(eq, R.id.equalizer_list_name));
        assertEquals(0, prefs().getInt("index", -1));
        assertTrue(prefs().contains("equalizerlist"));
    }

    @Test
    public void curveIsLaidOutAgainOnEachDraw() {
        LineGraphicView graph = openFromMain().findViewById(R.id.equalizer_eq_linegraphic);
        Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888));
        // The first draw lays out points for the screen's values. After the values change to
        // three, the next draw has to lay them out again.
        graph.draw(canvas);
        graph.values = new ArrayList<>(Arrays.asList(0.0, 15.0, 30.0));
        graph.draw(canvas);
        int left = graph.points[0].x;
        assertEquals(3, graph.points.length);
        // Points are spaced by (width - left) / 3 in integer steps: with width 300 and left 30,
        // the third point is at 30 + 90 * 2 = 210.
        assertEquals(left + (graph.getWidth() - left) / 3 * 2, graph.points[2].x);
    }

    @Test
    public void presetJsonRoundTrip() {
        Host.start();
        List<EqualizerPreset> presets = Host.service.equalizerPresets.presets;
        // A name with quotes and a non-ASCII letter tests escaping. The last value, 999, comes
        // back as the virtualizer strength.
        presets.add(new EqualizerPreset("Mein \"Bass\" \u00fc", Arrays.asList((short) -1500, (short) -1, (short) 0, (short) 1, (short) 1500), (short) 0, (short) 999));
        // Index 13 points at the appended preset, so the rebuilt service applies its levels.
        prefs().edit().putString("equalizerlist", JSON.toJSONString(presets)).putInt("index", 13).commit();
        Host.reset();
        List<EqualizerPreset> back = Host.bindService().equalizerPresets.presets;
        // The 13 presets the service starts with, plus the added one.
        assertEquals(14, back.size());
        assertEquals(JSON.toJSONString(presets), JSON.toJSONString(back));
        assertEquals(presets.get(13).name, back.get(13).name);
        assertEquals(presets.get(13).bandLevels, back.get(13).bandLevels);
        assertArrayEquals(new short[] {-1500, -1, 0, 1, 1500}, levels(last(Equalizer.class)));
        assertEquals(999, last(Virtualizer.class).getRoundedStrength());
    }

    /**
     * Reads the band labels of the five rows, in order.
     */
    static List<String> labels(Activity eq) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            labels.add(text(row(eq.findViewById(R.id.equalizer_rc), i), R.id.equalizer_curpos));
        }
        return labels;
    }

    /**
     * Reads back bands 0 to 4 from the given equalizer.
     */
    static short[] levels(Equalizer equalizer) {
        short[] levels = new short[5];
        for (short i = 0; i < 5; i++) {
            levels[i] = equalizer.getBandLevel(i);
        }
        return levels;
    }

    /**
     * Runs the save dialog: the dialog's view is the name field, which is filled before OK is
     * pressed; then posted work runs.
     */
    static void save(Activity eq, String name) {
        eq.findViewById(R.id.equalizer_save).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    static String shown(Activity eq, int id) {
        return text(eq.getWindow().getDecorView(), id);
    }

    static SeekBar bar(Activity eq, int band) {
        return row(eq.findViewById(R.id.equalizer_rc), band).findViewById(R.id.equalizer_mySeekBar);
    }

    /**
     * A tap with no move events: down and up at the same point, 10 ms apart.
     */
    static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns the newest effect of the given type, since reduce keeps the later of each pair.
     */
    static <T> T last(Class<T> type) {
        return ShadowAudioEffect.getAudioEffects().stream().filter(type::isInstance).map(type::cast).reduce((a, b) -> b).get();
    }

    static Activity openFromMain() {
        Activity main = Host.start().get();
        main.findViewById(R.id.main_eq).performClick();
        // 600 ms covers the tile's delay before the equalizer intent is started.
        Host.idleFor(600);
        Activity eq = Robolectric.buildActivity(NeonEqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.idle();
        return eq;
    }
}
