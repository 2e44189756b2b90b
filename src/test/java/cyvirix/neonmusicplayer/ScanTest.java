/*
 * Drives the scan settings screen over a library of three songs plus one under 60 seconds. The
 * scan's background walk is captured in background instead of running, so each test decides when
 * the walk and its results happen. Every text the status line shows is recorded in shown, since
 * later paths overwrite earlier ones. Tests create real files under external storage and change
 * the library themselves where a finished scan would add songs.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Checkable;
import android.widget.TextView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.view.RadarView;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    ActivityController<NeonPlayerMainActivity> main;
    ActivityController<? extends Activity> scan;
    Activity settings;
    TextView status, start;
    final List<Runnable> background = new ArrayList<>(); // the scan's walk, run when the test says
    final List<String> shown = new ArrayList<>();

    @Before
    public void openScan() {
        SettingsTest.resetStatics();
        // AsyncTask work goes into background instead of running, until a test runs it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        Host.reset();
        Host.addThreeSongs();
        Host.addSong("Short", "Cy", "Third", 3, 30000, 500); // hidden while "O60" is on
        Host.bindService();
        main = Host.startMain();
        // Waits out the main activity's loading overlay before opening settings.
        Host.idleFor(600);
        settings = SettingsTest.settings(main);
        scan = SettingsTest.open(settings, R.id.setting_scan, 0);
        status = scan.get().findViewById(R.id.set_scanner_scanning);
        start = scan.get().findViewById(R.id.setting_scanner_start);
        status.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { shown.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Writes 1024 zero bytes, creating any missing folders, and returns the absolute path in the
     * form the status line shows it.
     */
    static String file(String path) throws IOException {
        Path file = Environment.getExternalStorageDirectory().toPath().resolve(path);
        Files.createDirectories(file.getParent());
        return Files.write(file, new byte[1024]).toFile().getAbsolutePath();
    }

    static String string(int id) {
        return Host.app().getString(id);
    }

    /** Runs the walk, then its progress and end on the main thread, then the count 1.5 s later. */
    void scanToTheEnd(Runnable hostScanner) {
        start.performClick();
        assertEquals(View.VISIBLE, status.getVisibility());
        // Runs a copy, so tasks queued while these run neither change the list under the loop nor
        // run here.
        new ArrayList<>(background).forEach(Runnable::run);
        Host.idle();
        // Changes the library as a finished scan would, before the count that appears 1.5 s later.
        hostScanner.run();
        Host.idleFor(1500);
    }

    @Test
    public void scanShowsAudioPathsAsksTheScannerForUnknownOnesThenCountsNewSongs() throws IOException {
        String one = file("Music/New1.mp3"), two = file("Music/New2.mp3"), note = file("Download/notes.txt");
        scanToTheEnd(() -> {
            Host.addSong("New1", "Cy", "Third", 3, 90000, 4000);
            Host.addSong("New2", "Cy", "Third", 3, 90000, 5000);
        });
        // Each scanning line is the scan_scnning text, a full-width colon and the file's path.
        String scanning = string(R.string.scan_scnning) + "：";
        assertTrue(shown.contains(scanning + one));
        assertTrue(shown.contains(scanning + two));
        assertFalse(shown.contains(scanning + note));
        // Only the two audio files reach the scanner; notes.txt is neither shown nor handed over.
        assertEquals(Set.of(one, two), ShadowMediaScannerConnection.getSavedPaths());
        // Four songs before and six after, so two are new.
        assertEquals(string(R.string.scan_newadd) + " : 2", status.getText().toString());
        assertEquals(string(R.string.scan_finsh), start.getText().toString());
    }

    @Test
    public void stopAndTheSixtySecondToggleReloadTheMainListsOnReturn() throws IOException {
        file("Music/New1.mp3");
        // The second click stops the scan before its walk runs, so running the walk afterwards
        // hands nothing to the scanner.
        start.performClick();
        start.performClick();
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(string(R.string.scan_start), start.getText().toString());
        new ArrayList<>(background).forEach(Runnable::run);
        Host.idleFor(2000);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());

        View toggle = scan.get().findViewById(R.id.setting_scan_60s);
        // The 60-second toggle starts checked, and one click turns "O60" off.
        toggle.performClick();
        assertFalse(((Checkable) toggle).isChecked());
        assertFalse(Host.prefs().getBoolean("O60", true));
        scan.get().findViewById(R.id.setting_scanner_back).performClick();
        scan.pause().stop().destroy();
        settings.findViewById(R.id.setting_back).performClick();
        View screen = main.get().getWindow().getDecorView();
        // Main keeps its old count until it restarts and reloads; after that, Short, at 30000 ms,
        // is counted too.
        assertEquals("3", text(screen, R.id.main_all_tv_nm));
        main.restart().resume();
        assertEquals("4", text(screen, R.id.main_all_tv_nm));
    }

    @Test
    public void newSongCountIsTheNetGrowthClampedAtZero() {
        scanToTheEnd(() -> {
            Host.addSong("New1", "Cy", "Third", 3, 90000, 4000);
            // One song added and two deleted is a net change of minus one, shown as 0.
            Host.app().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title IN ('Alpha', 'Beta')", null);
        });
        assertEquals(string(R.string.scan_newadd) + " : 0", status.getText().toString());
    }

    /** The sweep image fills the outer ring less the padding: at 400 px, a circle of radius 135 inside the ring of 180. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void radarSweepStaysInsideItsRings() {
        // Native graphics mode produces real pixels, so the ring colour can be read back from a
        // bitmap.
        RadarView radar = new RadarView(scan.get(), null);
        int exactly400 = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        radar.measure(exactly400, exactly400);
        radar.layout(0, 0, 400, 400);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        radar.draw(new Canvas(shot));
        assertEquals(0xff3278b4, shot.getPixel(342, 205)); // the outer ring's own colour, 142 px from the centre
    }
}
