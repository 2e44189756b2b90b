package cyvirix.neonmusicplayer;

import static cyvirix.neonmusicplayer.Host.row;
import static cyvirix.neonmusicplayer.Host.rowCount;
import static cyvirix.neonmusicplayer.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cyvirix.neonmusicplayer.activity.NeonPlayerMainActivity;
import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonplayer.neonmusicplayer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    NeonPlayerMainActivity main;
    View screen;

    @Before
    public void start() {
        main = Host.start().get();
        screen = main.getWindow().getDecorView();
    }

    @Test
    public void startShowsCountsAndTheFirstSong() {
        assertEquals("3", text(screen, R.id.main_all_tv_nm));
        assertEquals("2", text(screen, R.id.main_artist_tv_nm));
        assertEquals("2", text(screen, R.id.main_album_tv_nm));
        assertEquals("1", text(screen, R.id.main_gener_tv_nm));
        assertEquals("0", text(screen, R.id.main_favorite_tv_nm));
        assertEquals("Alpha", text(screen, R.id.main_botoom_name));
    }

    @Test
    public void tappingASongPlaysPausesAndResumesIt() {
        main.findViewById(R.id.main_all).performClick();
        RecyclerView list = main.findViewById(R.id.main_song_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, rowCount(list));
        row(list, 1).performClick();
        Host.idleFor(50);
        assertTrue(NeonPlayerService.isPlaying);
        assertEquals("Beta", text(screen, R.id.main_botoom_name));
        assertEquals(Color.YELLOW, ((TextView) row(list, 1).findViewById(R.id.all_name_tv)).getCurrentTextColor());
        row(list, 1).performClick();
        assertFalse(NeonPlayerService.isPlaying);
        row(list, 1).performClick();
        assertTrue(NeonPlayerService.isPlaying);
    }

    @Test
    public void latestPageListsByModification() {
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        pager.setCurrentItem(1);
        RecyclerView latest = (RecyclerView) pager.getChildAt(1);
        assertEquals(3, rowCount(latest));
        assertEquals("Beta", text(row(latest, 0), R.id.all_name_tv));
        assertEquals("Gamma", text(row(latest, 1), R.id.all_name_tv));
    }
}
