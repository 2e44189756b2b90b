/*
 * Checks the privacy page reached from settings and the rating dialog that back shows on the main
 * pager. Each test starts the main activity and waits out its loading overlay. privacyUrl opens
 * the privacy screen afresh each time and reads the address its WebView last loaded, so one test
 * can compare online and offline.
 */
package cyvirix.neonmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebView;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndRateTest {
    NeonPlayerMainActivity main;

    /**
     * Back closes an open overlay before anything else, so the wait lets the first back press
     * reach the rating dialog.
     */
    @Before
    public void start() {
        main = Host.start().get();
        Host.idleFor(600); // the start's loading overlay
    }

    String privacyUrl() {
        Activity privacy = SettingsTest.open(main, R.id.privacy, 0).get();
        return shadowOf((WebView) privacy.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void privacyLoadsTheHostedPageOnlineAndTheBundledOneOfflineWithAToast() {
        assertEquals("https://policy.example/privacy", privacyUrl());
        assertEquals(0, ShadowToast.shownToastCount());
        // With no active network the app is offline: the bundled asset page loads and a toast asks
        // for a connection.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("file:///android_asset/Privacypolicy.html", privacyUrl());
        assertEquals("Please connect to internet! ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fails unless back leaves a dialog showing, then returns that dialog for the caller to click.
     */
    Dialog backToRate() {
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backOnThePagerAsksToRateAndRateOpensTheMarketOnlyWhenSomethingHandlesIt() {
        Dialog dialog = backToRate();
        dialog.findViewById(R.id.ring_main_rate_now).performClick();
        // Nothing resolves the market intent yet, so rating starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        // Once the package manager can resolve the intent, the same tap starts a VIEW of the
        // market URI for this package.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, ShadowResolveInfo.newResolveInfo("Store", "com.example.store", "com.example.store.Details"));
        dialog.findViewById(R.id.ring_main_rate_now).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void rateDialogCancelStaysLaterGoesHomeWhilePlayingElseClosesTheApp() {
        Dialog dialog = backToRate();
        // Cancel dismisses the dialog and leaves the app open.
        dialog.findViewById(R.id.ring_main_rate_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // While a song plays, later sends the user home and keeps the activity alive.
        main.findViewById(R.id.main_botoom_play).performClick();
        Host.idleFor(50);
        assertTrue(NeonPlayerService.isPlaying);
        dialog = backToRate();
        dialog.findViewById(R.id.ring_main_rate_later).performClick();
        assertFalse(dialog.isShowing());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        // Once playback is paused, later starts nothing and finishes the activity.
        main.findViewById(R.id.main_botoom_play).performClick();
        assertFalse(NeonPlayerService.isPlaying);
        backToRate().findViewById(R.id.ring_main_rate_later).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
