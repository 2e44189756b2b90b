/*
 * Prepares the app's surroundings for Robolectric runs. reset undoes static state left by an
 * earlier test, and addSong and addGenre fill the media provider with rows backed by real files
 * and player metadata. bindService makes one service instance answer every bind, and start chains
 * these steps before launching the main activity. The nested shadows give the media scanner, audio
 * effects and equalizer device-like behaviour, with the equalizers of one audio session sharing
 * their stored parameters. The remaining helpers idle the main looper, find list rows and text,
 * and open the shared preferences file.
 */
package cyvirix.neonmusicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.media.ActivityRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part, for the tests and the start example: the media-store stand-in with songs in it,
 * the media player's knowledge of their files, the playback service bound to every caller, and the
 * app started from its launcher activity.
 */
public final class Host {
    /**
     * The instance from the latest bindService call, read directly by tests such as the preset
     * round trip.
     */
    public static NeonPlayerService service;

    private Host() {
    }

    /** Clears what the app keeps in static fields from an earlier test of the same run. */
    public static void reset() {
        // closeAll finishes every registered activity and kills the process. Robolectric only
        // records that kill, and the record is cleared next so later code runs as if nothing was
        // killed.
        ActivityRegistry.getInstance().closeAll();
        ShadowProcess.clearKilledProcesses();
        // These service statics outlive a test's service object, so they are put back to no
        // player, not playing and no current song.
        NeonPlayerService.mediaPlayer = null;
        NeonPlayerService.isPlaying = false;
        NeonPlayerService.currentIndex = -1;
        // Registers a newly created provider under the "media" authority for the content resolver.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /** Inserts a song the way the host's media scanner would, with a real file behind it. */
    public static long addSong(String title, String artist, String album, long albumId, long durationMs, long modified) {
        // The file is placed under external storage, so the scanner shadow finds it and the _data
        // path points at something real.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + title + ".mp3");
        try {
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes 1024 zero bytes, matching the _size stored below.
                out.write(new byte[1024]);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("album_id", albumId);
        values.put("duration", durationMs);
        // One timestamp serves as both the added and the modified time, which sets the songs' date
        // order.
        values.put("date_added", modified);
        values.put("date_modified", modified);
        values.put("_size", 1024);
        values.put("_data", file.getPath());
        // Tells the player shadow this path's duration and a 10 ms preparation delay, so preparing
        // the song succeeds and reports the stored length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 10));
        Uri uri = app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The new row's id is the last segment of the returned URI.
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static long addGenre(String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The genre row is inserted first because its members are inserted under its id.
        Uri genre = app().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values);
        for (long id : songIds) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            app().getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genre.getLastPathSegment())), member);
        }
        return Long.parseLong(genre.getLastPathSegment());
    }

    /** Three songs by two artists on two albums, two of them in one genre. */
    public static void addThreeSongs() {
        // The insertion order Alpha, Beta, Gamma differs from the date order Beta, Gamma, Alpha
        // (3000, 2000, 1000), and only Alpha and Gamma are in Pop.
        long a = addSong("Alpha", "Ann", "First", 1, 200000, 1000);
        addSong("Beta", "Ann", "First", 1, 180000, 3000);
        long c = addSong("Gamma", "Bob", "Second", 2, 240000, 2000);
        addGenre("Pop", a, c);
    }

    /** Builds the playback service and hands its binder to every bindService call for it. */
    public static NeonPlayerService bindService() {
        // create runs the service's onCreate. Every later bindService for this component then
        // receives the same binder.
        service = Robolectric.buildService(NeonPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), NeonPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    /** Starts the app from its launcher activity and lets the bound service reach it. */
    public static ActivityController<NeonPlayerMainActivity> startMain() {
        ActivityController<NeonPlayerMainActivity> main = Robolectric.buildActivity(NeonPlayerMainActivity.class).setup();
        idle();
        return main;
    }

    public static ActivityController<NeonPlayerMainActivity> start() {
        // The order matters: songs exist before the service is created, and the service is
        // registered before the main activity binds to it.
        reset();
        addThreeSongs();
        bindService();
        return startMain();
    }

    public static void idle() {
        // Runs everything posted to the main looper that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted and delayed work run, a prepared song start among it. */
    public static void idleFor(long millis) {
        // Moves the clock forward, so work posted with a delay inside the span also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row views of a list, in the stand-in RecyclerView's scrolling container. */
    public static View row(RecyclerView list, int position) {
        return rows(list).getChildAt(position);
    }

    public static int rowCount(RecyclerView list) {
        return rows(list).getChildCount();
    }

    private static ViewGroup rows(RecyclerView list) {
        // The rows sit in the first child of the list's first child. An index past the laid-out
        // rows gives null.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /**
     * The host's media scanner, for scans the app asks for: a file that is gone loses its row,
     * then the app's callback runs, as the real scanner would do.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            // Every path gets its callback, with a null URI, whether or not its row was removed.
            for (String path : paths) {
                if (!new File(path).exists()) {
                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {path});
                }
                callback.onScanCompleted(path, null);
            }
        }
    }

    /** The host's audio effects: Robolectric's, also through SDK 31+'s native_setup, which its shadow lacks. */
    @Implements(AudioEffect.class)
    public static class DeviceEffect extends ShadowAudioEffect {
        @Implementation
        protected int native_setup(Object self, String type, String uuid, int priority, int session, int device, String address, int[] id, Object[] desc, Parcel source, boolean probe) {
            // Newer platforms call this longer form. It forwards to the shadow's older form,
            // dropping the device and address arguments.
            return native_setup(self, type, uuid, priority, session, id, desc, null);
        }
    }

    /**
     * The host's equalizer: five bands with a level range of -1500..1500 mB, level 0 until set, centre
     * frequencies of 60 Hz times a power of four, no presets of its own. As on a device, the equalizers
     * of one audio session share one engine: a level set through one is what the others read.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends DeviceEffect {
        @Implementation
        @Override
        protected int native_setParameter(int paramSize, byte[] param, int valueSize, byte[] value) {
            // The write goes to every equalizer of this session, including this one, so a level
            // set through one is read by all.
            for (Map<ByteBuffer, ByteBuffer> engine : sessionEngines()) {
                // The copies are trimmed to the given sizes, which makes the keys compare by
                // content, so a later lookup with an equal parameter finds the value.
                engine.put(ByteBuffer.wrap(Arrays.copyOf(param, paramSize)), ByteBuffer.wrap(Arrays.copyOf(value, valueSize)));
            }
            return AudioEffect.SUCCESS;
        }

        /**
         * Finds the same-session equalizers among all created effects and takes each shadow's
         * parameter map by reflection.
         */
        private List<Map<ByteBuffer, ByteBuffer>> sessionEngines() {
            List<Map<ByteBuffer, ByteBuffer>> engines = new ArrayList<>();
            for (AudioEffect effect : getAudioEffects()) {
                ShadowAudioEffect shadow = Shadow.extract(effect);
                if (effect instanceof Equalizer && shadow.getAudioSession() == getAudioSession()) {
                    engines.add(ReflectionHelpers.getField(shadow, "parameters"));
                }
            }
            return engines;
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // Four zeroed bytes in native order. Answers that are shorts are limited to two bytes.
            ByteBuffer value = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            switch (param.order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS: return Optional.of(value.putShort(0, (short) 5).limit(2));
                // A zeroed short: the device reports no presets.
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return Optional.of(value.limit(2));
                // Two shorts, the minimum then the maximum.
                case Equalizer.PARAM_LEVEL_RANGE: return Optional.of(value.putShort(0, (short) -1500).putShort(2, (short) 1500));
                case Equalizer.PARAM_BAND_LEVEL:
                    // The parameter includes the band number, so each band's level is stored and
                    // looked up on its own. A band that was never set reads 0.
                    for (Map<ByteBuffer, ByteBuffer> engine : sessionEngines()) {
                        if (engine.containsKey(param)) {
                            return Optional.of(engine.get(param));
                        }
                    }
                    return Optional.of(value.limit(2));
                // The band number is the int after the parameter id, and the multiplication binds
                // tighter than the shift. So band 2 gives 60000 << 4 = 960000 mHz, that is 960 Hz.
                case Equalizer.PARAM_CENTER_FREQ: return Optional.of(value.putInt(0, 60000 << 2 * param.getInt(4)));
            }
            return Optional.empty();
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The app's preferences file, the one its activities and service share. */
    public static SharedPreferences prefs() {
        // Named after the package and opened with mode 0, private to the app.
        return app().getSharedPreferences(app().getPackageName(), 0);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
