/*
 * Covers the settings screen and its three sub-screens, and checks that their choices reach the
 * main and player screens. The tests change the choices through the UI, read them back from shared
 * preferences, and then check what main shows after a pause, stop, restart and resume. open and
 * started turn a click into a built activity because Robolectric only records started intents.
 * settings adds the 600 ms loading delay of the main title button. Every test starts from cleared
 * static flags and a fresh main activity.
 */
package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.GenericRequest;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.SongManager;
import cyvirix.neonmusicplayer.settings.NeonSettingActivity;
import cyvirix.neonmusicplayer.settings.NeonSettingPicActivity;
import cyvirix.neonmusicplayer.settings.NeonSettingScanActivity;
import cyvirix.neonmusicplayer.settings.NeonSettingThemActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A controller rather than the activity, so that tests can pause, stop and restart main around
     * the settings screens.
     */
    ActivityController<NeonPlayerMainActivity> main;

    /** The flags the main screen's onRestart reads, left set by earlier tests of the run. */
    static void resetStatics() {
        NeonSettingScanActivity.scanFinished = false;
        NeonSettingScanActivity.settingsChanged = false;
        NeonSettingScanActivity.newSongCount = 0;
        SongManager.songDeleted = false;
    }

    @Before
    public void start() {
        resetStatics();
        main = Host.start();
        Host.idleFor(600); // the start's loading overlay
    }

    /** Clicks a view and builds the activity that the click started, after the given wait. */
    static ActivityController<? extends Activity> open(Activity from, int id, long waitMs) {
        from.findViewById(id).performClick();
        // A wait of 0 suits screens that start their activity at once; the main title button needs
        // 600.
        Host.idleFor(waitMs);
        return started(from);
    }

    static ActivityController<? extends Activity> started(Activity from) {
        // getNextStartedActivity removes the intent; if nothing was started it returns null and
        // the next line fails with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // The target class is loaded by name from the intent's component. An unknown name
            // becomes an AssertionError, so the test fails instead of needing a throws clause.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The settings screen opens from the main title; the main screen goes to the background. */
    static Activity settings(ActivityController<NeonPlayerMainActivity> main) {
        Activity settings = open(main.get(), R.id.main_title_setting, 600).get();
        // Pausing and stopping main lets a test end with main.restart().resume(), which is where
        // main picks up changed settings.
        main.pause().stop();
        return settings;
    }

    @Test
    public void settingsButtonOpensSettingsWhoseRowsOpenTheirScreens() {
        main.get().findViewById(R.id.main_title_setting).performClick();
        // The click shows the loading overlay first; the activity is started only after 600 ms.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.loding_rl).getVisibility());
        // At 599 ms nothing has started yet, and one more millisecond makes it exactly 600. This
        // pins the delay on both sides.
        Host.idleFor(599);
        assertNull(shadowOf(main.get()).peekNextStartedActivity());
        Host.idleFor(1);
        Activity settings = started(main.get()).get();
        assertTrue(settings instanceof NeonSettingActivity);
        // A second read finding nothing proves the delayed start fired only once.
        assertNull(shadowOf(main.get()).getNextStartedActivity()); // opened once
        assertEquals(View.GONE, main.get().findViewById(R.id.loding_rl).getVisibility());
        assertTrue(open(settings, R.id.setting_theme, 0).get() instanceof NeonSettingThemActivity);
        assertTrue(open(settings, R.id.setting_skin, 0).get() instanceof NeonSettingPicActivity);
        assertTrue(open(settings, R.id.setting_scan, 0).get() instanceof NeonSettingScanActivity);
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void skinPictureAndShadeBecomeTheMainBackground() throws Exception {
        // Glide 3 tags the view with its request; what it was asked to load is the request's model.
        Field model = GenericRequest.class.getDeclaredField("model");
        model.setAccessible(true);
        Activity settings = settings(main);
        Activity pic = open(settings, R.id.setting_skin, 0).get();
        View preview = pic.findViewById(R.id.background_image);
        // With no skin chosen, the preview shows bg1, the first skin. It must not show whichever
        // row the list bound last.
        assertEquals("file:///android_asset/bg1.jpg", model.get(preview.getTag())); // the selected skin, not the last row bound
        // This turns the picture skin on, as the later skinpicopen assertion requires.
        pic.findViewById(R.id.setting_pic_off).performClick();
        RecyclerView skins = pic.findViewById(R.id.set_skinpic_list);
        // Row 4 is the fifth skin, so its file is bg5.jpg while myskin stores index 4.
        Host.row(skins, 4).performClick();
        Host.idle();
        assertEquals("file:///android_asset/bg5.jpg", model.get(preview.getTag()));
        assertTrue(((CompoundButton) Host.row(skins, 4).findViewById(R.id.main_skin_item_cb)).isChecked()); // the tick moves at once
        assertFalse(((CompoundButton) Host.row(skins, 0).findViewById(R.id.main_skin_item_cb)).isChecked());
        View shade = pic.findViewById(R.id.offset_seek); // dragged to its middle
        // The centre of the track between the paddings. For example, a width of 200 with 10 px
        // padding on each side gives 10 + 180 / 2 = 100, which should store a shade of 0.5.
        float x = shade.getPaddingLeft() + (shade.getWidth() - shade.getPaddingLeft() - shade.getPaddingRight()) / 2f;
        // Down, move and up at the same point make one complete drag that the bar commits.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            shade.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, shade.getHeight() / 2f, 0));
        }
        assertTrue(prefs().getBoolean("skinpicopen", false));
        assertEquals(4, prefs().getInt("myskin", 0));
        // A delta of 0 demands exactly 0.5, so the stored value must come straight from the bar's
        // middle position.
        assertEquals(0.5f, prefs().getFloat("shadowfloat", 0), 0f);

        pic.findViewById(R.id.set_skinpic_back).performClick();
        settings.findViewById(R.id.setting_back).performClick();
        // Main re-reads the skin and shade on its return, which sets the background's Glide model
        // and the shade view's alpha.
        main.restart().resume();
        assertEquals("file:///android_asset/bg5.jpg", model.get(main.get().findViewById(R.id.main_bg).getTag()));
        assertEquals(0.5f, main.get().findViewById(R.id.shadow_bg).getAlpha(), 0f);
    }

    /** With "skinfade" at its default, the main background's colour fades from the start on. */
    @Test
    public void aFreshStartFadesTheMainBackground() {
        // Two seconds give the fade time to replace the background with a colour drawable.
        Host.idleFor(2000);
        assertTrue(main.get().findViewById(R.id.main_bg).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void pickedThemeIsUsedByThePlayerScreen() {
        Activity settings = settings(main);
        Activity themes = open(settings, R.id.setting_theme, 0).get();
        // Row 2 stores skinpicindex 2 and finishes the theme screen at once.
        Host.row((RecyclerView) themes.findViewById(R.id.setting_them_list_list), 2).performClick();
        assertEquals(2, prefs().getInt("skinpicindex", 0));
        assertTrue(themes.isFinishing());
        settings.findViewById(R.id.setting_back).performClick();
        main.restart().resume();
        Activity player = open(main.get(), R.id.main_play_card, 0).get();
        assertNotNull(player.findViewById(R.id.blast)); // the visualizer of PlayFragmentTheme's layout
    }
}
