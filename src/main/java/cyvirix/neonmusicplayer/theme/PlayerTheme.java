/*
 * Base type for the player screen's skins: each default does nothing, returns null or reports no
 * custom background, so a skin overrides only what it supports. NeonActivity calls createView
 * first, then setPlayListPanel, and bindService once the service connects.
 */
package cyvirix.neonmusicplayer.theme;

import android.view.View;
import android.widget.ImageView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;

public abstract class PlayerTheme {
    public View createView() {
        return null;
    }

    public void seekTo(long seek) { }

    public void refresh() { }

    public void setCurrentSong(SongInfo song) { }

    public void setPlayListPanel(PlayListPanel panel) { }

    /**
     * Returning false keeps NeonActivity from building a BackgroundController, so the two image
     * getters are then never called.
     */
    public boolean hasCustomBackground() {
        return false;
    }

    public ImageView getBackgroundImage() {
        return null;
    }

    public ImageView getShadowImage() {
        return null;
    }

    public void bindService(NeonPlayerService service, SongInfo song) { }
}
