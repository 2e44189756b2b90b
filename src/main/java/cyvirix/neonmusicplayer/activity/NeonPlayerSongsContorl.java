/*
 * Drives the player's main library screen. It uses a two-page ViewPager (the tab grid and a recent
 * list), plus a song list and a category list that replace the pager when shown. The constructor
 * finds the views, loads the lists and counts from MediaLibrary, and wires the listeners. Tab
 * listeners point shared adapters at the cached lists and switch which view is visible, and
 * handleBack undoes one switch per press. playerService is never set here but is read by
 * PageChangeListener, syncPlaylist and the rate dialog. The static NeonPlayerService.currentIndex
 * drives list scrolling and is rewritten by syncPlaylist.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cyvirix.neonmusicplayer.equalizer.NeonEqualizerActivity;
import cyvirix.neonmusicplayer.media.ActivityRegistry;
import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonmusicplayer.settings.NeonSettingActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class NeonPlayerSongsContorl {
    Activity activity;
    AlertDialog rateDialog;
    LinearLayout allTab;
    RelativeLayout artistTab;
    RelativeLayout albumTab;
    RelativeLayout genreTab;
    RelativeLayout favoriteTab;
    TextView allCountText;
    TextView artistCountText;
    TextView albumCountText;
    TextView genreCountText;
    TextView favoriteCountText;
    RecyclerView albumArtistList;
    RecyclerView songList;
    RecyclerView latestList;
    ImageView searchButton;
    ImageView settingButton;
    ImageView titleBackButton;
    TextView titleText;
    ImageView privacyButton;
    ViewPager mainViewPager;
    View tabsView;
    /**
     * Holds the pager pages in order: index 0 is the tab grid and index 1 is latestList.
     * PageChangeListener and handleBack test for page 1, so they depend on this order.
     */
    List<View> pageViews;

    /**
     * PageChangeListener skips its work while this is null. syncPlaylist and the rate dialog's
     * later button need it already set.
     */
    NeonPlayerService playerService;
    MediaLibrary musicRepository;
    RelativeLayout loadingLayout;
    /**
     * The runnable from openTabAfterDelay reads this when it fires, not when it is posted. A value
     * of 1 opens the equalizer, 2 opens settings, and anything else only hides the loading
     * overlay.
     */
    int pendingAction;
    /**
     * The handler is bound to the thread that builds this controller, so delayed runnables run
     * there too.
     */
    Handler handler = new Handler();
    String tag = "MmainSongsContorl--";
    /**
     * Backs latestList on pager page 1. PageChangeListener refills it every time that page is
     * selected.
     */
    SongListAdapter searchAdapter;
    /**
     * Shared by the all-songs and favorites views. handleBack reads its listType to decide where
     * back leads from the song list.
     */
    SongListAdapter songAdapter;
    /**
     * Shared by the artist, album and genre views. Each listener swaps items and categoryType on
     * this single instance.
     */
    CategoryListAdapter categoryAdapter;
    List<MediaItem> albumList;
    List<MediaItem> artistList;
    List<MediaItem> genreList;
    List<SongInfo> allSongs;
    SongManager songManager;
    MiniPlayerController miniPlayer;
    /**
     * Only syncPlaylist writes this, copying the new currentIndex into it.
     */
    int currentSongIndex;

    List<SongInfo> favoriteSongs;
    List<SongInfo> searchResults;

    public NeonPlayerSongsContorl(NeonPlayerMainActivity activity, MediaLibrary musicRepository) {
        this.activity = activity;
        this.musicRepository = musicRepository;

        loadingLayout = activity.findViewById(R.id.loding_rl);

        pageViews = new ArrayList<>();

        // latestList is inflated on its own rather than found in the activity, because it becomes
        // a pager page. The layout's root must be a RecyclerView for this cast to work.
        latestList = (RecyclerView) View.inflate(activity, R.layout.player_latest_list, null);
        tabsView = View.inflate(activity, R.layout.player_tabs, null);

        pageViews.add(tabsView);
        pageViews.add(latestList);

        mainViewPager = activity.findViewById(R.id.main_viewpager);
        albumArtistList = this.activity.findViewById(R.id.main_aag_list);
        songList = activity.findViewById(R.id.main_song_list);

        allTab = tabsView.findViewById(R.id.main_all);
        artistTab = tabsView.findViewById(R.id.main_artist);
        albumTab = tabsView.findViewById(R.id.main_album);
        genreTab = tabsView.findViewById(R.id.main_gener);
        favoriteTab = tabsView.findViewById(R.id.main_favorite);

        allCountText = tabsView.findViewById(R.id.main_all_tv_nm);
        artistCountText = tabsView.findViewById(R.id.main_artist_tv_nm);
        albumCountText = tabsView.findViewById(R.id.main_album_tv_nm);
        genreCountText = tabsView.findViewById(R.id.main_gener_tv_nm);
        favoriteCountText = tabsView.findViewById(R.id.main_favorite_tv_nm);

        privacyButton = tabsView.findViewById(R.id.privacy);

        albumArtistList.setLayoutManager((new LinearLayoutManager(activity)));
        // Both song lists use the layout manager that tolerates index errors, because their
        // adapter data is swapped by the listeners and by PageChangeListener.
        songList.setLayoutManager((new WrapContentLinearLayoutManager(activity)));
        latestList.setLayoutManager((new WrapContentLinearLayoutManager(activity)));
        albumArtistList.setHasFixedSize(true);
        songList.setHasFixedSize(true);
        latestList.setHasFixedSize(true);
        searchButton = activity.findViewById(R.id.main_title_search);
        settingButton = activity.findViewById(R.id.main_title_setting);
        titleBackButton = activity.findViewById(R.id.main_title_back);
        titleText = activity.findViewById(R.id.main_title);

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PrivacyPolicyActivity.class);

                activity.startActivity(intent);
            }
        });

        // This must run before any tab is clicked. It fills allSongs, favoriteSongs and the
        // category lists that the listeners hand to the adapters, and AllSongsClickListener calls
        // allSongs.size() with no null check.
        refreshCounts();

        // Tab 0 matches neither branch of the delayed runnable, so this only shows the loading
        // overlay for 600 ms at startup.
        openTabAfterDelay(0);

        mainViewPager.setAdapter(new ViewPagerAdapter(pageViews));

        // Both song adapters share this one SongManager, which also receives this controller.
        songManager = new SongManager(activity, this);

        songAdapter = new SongListAdapter(activity, songManager);

        searchAdapter = new SongListAdapter(activity, songManager);

        categoryAdapter = new CategoryListAdapter(activity, songAdapter, musicRepository, songList, albumArtistList);

        mainViewPager.addOnPageChangeListener(new PageChangeListener());

        allTab.setOnClickListener(new AllSongsClickListener());

        artistTab.setOnClickListener(new ArtistClickListener());

        albumTab.setOnClickListener(new AlbumClickListener());

        genreTab.setOnClickListener(new GenreClickListener());

        favoriteTab.setOnClickListener(new FavoriteClickListener());

        searchButton.setOnClickListener(new SearchClickListener());

        settingButton.setOnClickListener(new SettingClickListener());

        titleBackButton.setOnClickListener(new BackClickListener());
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public final void onPageSelected(int pos) {
            // This runs only for page 1, and only once playerService is set. When the service's
            // listType is not 3, a fresh type-3 list comes from the repository. When it is 3, the
            // else branch shows the service's own songList, so the list shown is the one
            // currentIndex refers to.
            if (NeonPlayerSongsContorl.this.playerService != null && pos == 1 && NeonPlayerSongsContorl.this.playerService.listType != 3) {
                NeonPlayerSongsContorl.this.searchResults = NeonPlayerSongsContorl.this.musicRepository.getTracks(3, "", "");

                NeonPlayerSongsContorl.this.searchAdapter.listType = 3;

                NeonPlayerSongsContorl.this.searchAdapter.songs = NeonPlayerSongsContorl.this.searchResults;

                NeonPlayerSongsContorl.this.searchAdapter.listKey = "";

                NeonPlayerSongsContorl.this.searchAdapter.listArg = "";

                NeonPlayerSongsContorl.this.searchAdapter.notifyDataSetChanged();

                // The adapter is attached only on first use. Later selections rely on
                // notifyDataSetChanged on the same adapter instance.
                if (NeonPlayerSongsContorl.this.latestList.getAdapter() == null) {
                    NeonPlayerSongsContorl.this.latestList.setAdapter(NeonPlayerSongsContorl.this.searchAdapter);
                }

                if (NeonPlayerService.currentIndex != -1) {
                    NeonPlayerSongsContorl.this.latestList.scrollToPosition(NeonPlayerService.currentIndex);
                }
            } else if (NeonPlayerSongsContorl.this.playerService != null && pos == 1 && NeonPlayerSongsContorl.this.playerService.listType == 3) {
                NeonPlayerSongsContorl.this.searchResults = NeonPlayerSongsContorl.this.playerService.songList;

                NeonPlayerSongsContorl.this.searchAdapter.listType = 3;

                NeonPlayerSongsContorl.this.searchAdapter.songs = NeonPlayerSongsContorl.this.searchResults;

                NeonPlayerSongsContorl.this.searchAdapter.listKey = "";

                NeonPlayerSongsContorl.this.searchAdapter.listArg = "";

                NeonPlayerSongsContorl.this.searchAdapter.notifyDataSetChanged();

                if (NeonPlayerSongsContorl.this.latestList.getAdapter() == null) {
                    NeonPlayerSongsContorl.this.latestList.setAdapter(NeonPlayerSongsContorl.this.searchAdapter);
                }

                if (NeonPlayerService.currentIndex != -1) {
                    NeonPlayerSongsContorl.this.latestList.scrollToPosition(NeonPlayerService.currentIndex);
                }
            }
        }
    }

    final class BackClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            NeonPlayerSongsContorl.this.handleBack();
        }
    }

    final class SettingClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // Settings goes through the delayed runnable with value 2. The loading overlay shows
            // for 600 ms and then the settings screen opens.
            NeonPlayerSongsContorl.this.openTabAfterDelay(2);
        }
    }

    final class SearchClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            NeonPlayerSongsContorl.this.activity.startActivity(new Intent(NeonPlayerSongsContorl.this.activity, NeonPlayerSearchActivity.class));
        }
    }

    final class FavoriteClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // listType 5 with key "fav" matches the getTracks call that fills favoriteSongs.
            // Unlike the all-songs tab, this runs even when favoriteSongs is empty.
            NeonPlayerSongsContorl.this.songAdapter.listType = 5;

            NeonPlayerSongsContorl.this.songAdapter.listKey = "fav";

            NeonPlayerSongsContorl.this.songAdapter.listArg = "";

            NeonPlayerSongsContorl.this.songAdapter.songs = NeonPlayerSongsContorl.this.favoriteSongs;

            NeonPlayerSongsContorl.this.songAdapter.notifyDataSetChanged();

            if (NeonPlayerSongsContorl.this.songList.getAdapter() == null) {
                NeonPlayerSongsContorl.this.songList.setAdapter(NeonPlayerSongsContorl.this.songAdapter);
            }

            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);

            NeonPlayerSongsContorl.this.songList.setVisibility(View.VISIBLE);

            // currentIndex is a position in the service's playlist, and the scroll uses it as a
            // position in whichever list is shown. A value of -1 skips the scroll.
            if (NeonPlayerService.currentIndex != -1) {
                NeonPlayerSongsContorl.this.songList.scrollToPosition(NeonPlayerService.currentIndex);
            }

            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.tab_name5));
        }
    }

    final class GenreClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);

            // Each category view pairs a type with its list: 4 with genreList here, 2 with
            // albumList and 1 with artistList.
            NeonPlayerSongsContorl.this.categoryAdapter.categoryType = 4;

            NeonPlayerSongsContorl.this.categoryAdapter.items = NeonPlayerSongsContorl.this.genreList;

            NeonPlayerSongsContorl.this.categoryAdapter.notifyDataSetChanged();

            if (NeonPlayerSongsContorl.this.albumArtistList.getAdapter() == null) {
                NeonPlayerSongsContorl.this.albumArtistList.setAdapter(NeonPlayerSongsContorl.this.categoryAdapter);
            }

            NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.VISIBLE);

            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.tab_name4));
        }
    }

    final class AlbumClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);

            // These are the same steps as the genre view, using the album type and data.
            NeonPlayerSongsContorl.this.categoryAdapter.categoryType = 2;

            NeonPlayerSongsContorl.this.categoryAdapter.items = NeonPlayerSongsContorl.this.albumList;

            NeonPlayerSongsContorl.this.categoryAdapter.notifyDataSetChanged();

            if (NeonPlayerSongsContorl.this.albumArtistList.getAdapter() == null) {
                NeonPlayerSongsContorl.this.albumArtistList.setAdapter(NeonPlayerSongsContorl.this.categoryAdapter);
            }

            NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.VISIBLE);

            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.tab_name3));
        }
    }

    final class ArtistClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);

            // These are the same steps as the genre view, using the artist type and data.
            NeonPlayerSongsContorl.this.categoryAdapter.categoryType = 1;

            NeonPlayerSongsContorl.this.categoryAdapter.items = NeonPlayerSongsContorl.this.artistList;

            NeonPlayerSongsContorl.this.categoryAdapter.notifyDataSetChanged();

            if (NeonPlayerSongsContorl.this.albumArtistList.getAdapter() == null) {
                NeonPlayerSongsContorl.this.albumArtistList.setAdapter(NeonPlayerSongsContorl.this.categoryAdapter);
            }

            NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.VISIBLE);

            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.tab_name2));
        }
    }


    final class AllSongsClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            // With zero songs the visible views stay as they are, and only the title changes.
            if (NeonPlayerSongsContorl.this.allSongs.size() != 0) {

                NeonPlayerSongsContorl.this.songAdapter.listType = 0;

                NeonPlayerSongsContorl.this.songAdapter.listKey = "";

                NeonPlayerSongsContorl.this.songAdapter.listArg = "";

                NeonPlayerSongsContorl.this.songAdapter.songs = NeonPlayerSongsContorl.this.allSongs;

                NeonPlayerSongsContorl.this.songAdapter.notifyDataSetChanged();

                if (NeonPlayerSongsContorl.this.songList.getAdapter() == null) {
                    NeonPlayerSongsContorl.this.songList.setAdapter(NeonPlayerSongsContorl.this.songAdapter);
                }

                NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);

                NeonPlayerSongsContorl.this.songList.setVisibility(View.VISIBLE);

                if (NeonPlayerService.currentIndex != -1) {
                    NeonPlayerSongsContorl.this.songList.scrollToPosition(NeonPlayerService.currentIndex);
                }

            }

            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.tab_name1));
        }
    }

    // Swallows index errors thrown while laying out a list whose data changed.
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces all five cached lists from the repository and writes their sizes into the tab
     * badges. The listeners read these fields when clicked, so they use whatever was loaded last.
     */
    final void refreshCounts() {
        NeonPlayerSongsContorl.this.favoriteSongs = NeonPlayerSongsContorl.this.musicRepository.getTracks(5, "fav", "");

        NeonPlayerSongsContorl.this.allSongs = NeonPlayerSongsContorl.this.musicRepository.getTracks(0, "", "");

        NeonPlayerSongsContorl.this.artistList = NeonPlayerSongsContorl.this.musicRepository.getArtists();

        NeonPlayerSongsContorl.this.albumList = NeonPlayerSongsContorl.this.musicRepository.getAlbums();

        NeonPlayerSongsContorl.this.genreList = NeonPlayerSongsContorl.this.musicRepository.getGenres();

        // Appending "" makes the count a CharSequence. Passing the int alone would select
        // setText(int), which treats the number as a string resource id.
        NeonPlayerSongsContorl.this.allCountText.setText
                (NeonPlayerSongsContorl.this.allSongs.size() + "");

        NeonPlayerSongsContorl.this.artistCountText.setText(
                NeonPlayerSongsContorl.this.artistList.size() + "");

        NeonPlayerSongsContorl.this.albumCountText.setText(
                NeonPlayerSongsContorl.this.albumList.size() + "");

        NeonPlayerSongsContorl.this.genreCountText.setText(
                NeonPlayerSongsContorl.this.genreList.size() + "");

        NeonPlayerSongsContorl.this.favoriteCountText.setText(
                NeonPlayerSongsContorl.this.favoriteSongs.size() + "");

    }

    /**
     * Each call replaces the runnable still pending from an earlier call, so two calls within
     * 600 ms act once, on the second value: 2 then 0 opens nothing, and 2 then 2 opens settings
     * once.
     */
    final void openTabAfterDelay(int tab) {
        NeonPlayerSongsContorl.this.pendingAction = tab;

        NeonPlayerSongsContorl.this.loadingLayout.setVisibility(View.VISIBLE);

        // Passing null clears every callback and message on this handler. Only this method posts
        // to it, so the only thing removed is an earlier pending runnable.
        NeonPlayerSongsContorl.this.handler.removeCallbacksAndMessages(null);

        NeonPlayerSongsContorl.this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The overlay is hidden before any activity starts, whatever value is pending.
                NeonPlayerSongsContorl.this.loadingLayout.setVisibility(View.GONE);

                if (NeonPlayerSongsContorl.this.pendingAction == 1) {
                    NeonPlayerSongsContorl.this.activity.startActivity(new Intent(NeonPlayerSongsContorl.this.activity, NeonEqualizerActivity.class));
                } else if (NeonPlayerSongsContorl.this.pendingAction == 2)
                    NeonPlayerSongsContorl.this.activity.startActivity(new Intent(NeonPlayerSongsContorl.this.activity, NeonSettingActivity.class));

            }
        }, 600L);
    }


    /**
     * Reloads only favoriteSongs and its badge. The other lists, and the list the song adapter
     * currently shows, are left as they are.
     */
    final void refreshFavorites() {

        NeonPlayerSongsContorl.this.favoriteSongs = NeonPlayerSongsContorl.this.musicRepository.getTracks(5, "fav", "");

        NeonPlayerSongsContorl.this.favoriteCountText.setText
                (NeonPlayerSongsContorl.this.favoriteSongs.size() + "");
    }


    /**
     * Reloads the service's playlist with its current type and filter, and tries to keep the
     * current track. For example, with songList [A,B,C] and currentIndex 1 (B), a reload of [B,C]
     * finds B at 0: the list is replaced and currentIndex becomes 0, with playback untouched. If B
     * is gone and the preference is true, the new list is set and playFirst runs. If the
     * preference is false, the service keeps its old list. playerService must be non-null.
     */
    final void syncPlaylist() {

        refreshCounts();

        List<SongInfo> playlist = NeonPlayerSongsContorl.this.musicRepository.getTracks
                (NeonPlayerSongsContorl.this.playerService.listType,
                        NeonPlayerSongsContorl.this.playerService.listFilter,
                        NeonPlayerSongsContorl.this.playerService.listFilterValue);

        boolean foundCurrent = false;

        int newIndex = 0;

        // If the service list is null or empty, currentId stays 0 and the loop looks for mediaId
        // 0.
        long currentId = 0;

        if (NeonPlayerSongsContorl.this.playerService.songList != null && NeonPlayerSongsContorl.this.playerService.songList.size() > 0) {

            // Only -1 is corrected, to 0, and the 0 stays even if no match is found. Any other
            // value must be a valid index into the old songList.
            if (NeonPlayerService.currentIndex == -1) {
                NeonPlayerService.currentIndex = 0;
            }

            currentId = NeonPlayerSongsContorl.this.playerService.songList.get(NeonPlayerService.currentIndex).mediaId;
        }

        int i = 0;
        // The loop does not stop at a match, so if the id appears more than once, the last
        // position wins.
        while (i < playlist.size()) {
            if (playlist.get(i).mediaId == currentId) {
                newIndex = i;
                foundCurrent = true;
            }
            i++;
        }
        if (foundCurrent) {

            NeonPlayerSongsContorl.this.playerService.setPlaylist
                    (playlist,
                            NeonPlayerSongsContorl.this.playerService.listType,
                            NeonPlayerSongsContorl.this.playerService.listFilter,
                            NeonPlayerSongsContorl.this.playerService.listFilterValue);

            NeonPlayerService.currentIndex = newIndex;
            NeonPlayerSongsContorl.this.currentSongIndex = newIndex;
        } else if (NeonPlayerSongsContorl.this.playerService.prefs.getBoolean("O60", true)) {
            NeonPlayerSongsContorl.this.playerService.setPlaylist
                    (playlist, NeonPlayerSongsContorl.this.playerService.listType,
                            NeonPlayerSongsContorl.this.playerService.listFilter,
                            NeonPlayerSongsContorl.this.playerService.listFilterValue);
            // Playback is paused before playFirst only if it is playing. An IOException from
            // playFirst is only printed, and the new list stays set.
            if (NeonPlayerService.isPlaying)
                NeonPlayerSongsContorl.this.playerService.pause();
            try {
                NeonPlayerSongsContorl.this.playerService.playFirst();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unwinds one level per press, checking in order: the loading overlay, pager page 1, a visible
     * pager (which opens the rate dialog), the song list, then the category list. From the song
     * list, listType 0 or 5 returns to the pager with the app name as title. Any other type shows
     * albumArtistList again and keeps the title.
     */
    final void handleBack() {
        if (NeonPlayerSongsContorl.this.loadingLayout.getVisibility() == View.VISIBLE) {
            NeonPlayerSongsContorl.this.loadingLayout.setVisibility(View.GONE);
        } else if (NeonPlayerSongsContorl.this.mainViewPager.getCurrentItem() == 1) {
            NeonPlayerSongsContorl.this.mainViewPager.setCurrentItem(0);
        } else if (NeonPlayerSongsContorl.this.mainViewPager.getVisibility() == View.VISIBLE) {
            showRateDialog();
        } else if (NeonPlayerSongsContorl.this.songList.getVisibility() == View.VISIBLE) {
            NeonPlayerSongsContorl.this.songList.setVisibility(View.GONE);
            if (NeonPlayerSongsContorl.this.songAdapter.listType == 5 || NeonPlayerSongsContorl.this.songAdapter.listType == 0) {
                NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.GONE);
                NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.VISIBLE);
                NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.app_name));
                return;
            }
            NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.VISIBLE);
            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.GONE);
        } else if (NeonPlayerSongsContorl.this.albumArtistList.getVisibility() == View.VISIBLE) {
            NeonPlayerSongsContorl.this.titleText.setText(NeonPlayerSongsContorl.this.activity.getString(R.string.app_name));
            NeonPlayerSongsContorl.this.albumArtistList.setVisibility(View.GONE);
            NeonPlayerSongsContorl.this.songList.setVisibility(View.GONE);
            NeonPlayerSongsContorl.this.mainViewPager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call inflates a fresh view and builds a new dialog. Rate now opens the market details
     * page for this package, cancel only dismisses, and later either sends the user home or shuts
     * the player down.
     */
    private void showRateDialog() {
        NeonPlayerSongsContorl.this.rateDialog = null;

        final View rateView = LayoutInflater.from(this.activity).inflate(R.layout.ring_main_rate, null);

        NeonPlayerSongsContorl.this.rateDialog = new AlertDialog.Builder(this.activity).setView(rateView).create();

        rateView.findViewById(R.id.ring_main_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + NeonPlayerSongsContorl.this.activity.getPackageName()));
                // resolveActivity returns null when no installed app handles market links. Without
                // this check, startActivity would throw ActivityNotFoundException.
                if (intent.resolveActivity(NeonPlayerSongsContorl.this.activity.getPackageManager()) != null)
                    NeonPlayerSongsContorl.this.activity.startActivity(intent);
            }
        });
        rateView.findViewById(R.id.ring_main_rate_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                NeonPlayerSongsContorl.this.rateDialog.dismiss();
            }
        });
        rateView.findViewById(R.id.ring_main_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While music plays, only go to the home screen so playback continues.
                if (NeonPlayerService.isPlaying) {

                    NeonPlayerSongsContorl.this.rateDialog.dismiss();

                    Intent intent = new Intent(Intent.ACTION_MAIN);

                    // The home intent moves the user out of the app without finishing its
                    // activities.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.addCategory(Intent.CATEGORY_HOME);

                    NeonPlayerSongsContorl.this.activity.startActivity(intent);
                    return;
                }

                NeonPlayerSongsContorl.this.rateDialog.dismiss();

                // When not playing, the player is released and the notification removed only if
                // both the static mediaPlayer and the service's notification exist. Registered
                // activities are closed in either case.
                if (NeonPlayerService.mediaPlayer != null) {
                    if (NeonPlayerSongsContorl.this.playerService.notification != null) {
                        NeonPlayerService.mediaPlayer.release();

                        // Clearing the static field means later mediaPlayer != null checks treat
                        // the released player as gone.
                        NeonPlayerService.mediaPlayer = null;

                        NeonPlayerSongsContorl.this.playerService.stopForeground(true);

                        NeonPlayerSongsContorl.this.playerService.notificationManager.cancel(-1234);
                    }
                }

                ActivityRegistry.getInstance().closeAll();

            }
        });

        NeonPlayerSongsContorl.this.rateDialog.show();
    }
}
