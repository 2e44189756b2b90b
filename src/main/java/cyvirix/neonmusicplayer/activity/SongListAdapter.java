/*
 * Lists the tracks of one category and turns taps into playback commands on NeonPlayerService.
 * CategoryListAdapter fills songs, listType, listKey and listArg before the list is shown. A tap
 * compares listType and listKey with the service's current playlist: if they differ, the service
 * gets this list first, then plays the tapped row. A tap on the row already playing toggles pause.
 * A long press stores the song and its position in SongManager and opens that host's action menu.
 */
package cyvirix.neonmusicplayer.activity;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.settings.NeonSettingScanActivity;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * 列表适配器
 */
public final class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

    /**
     * This is not set by the constructor. onBindViewHolder dereferences it whenever isPlaying is
     * true, so it must be assigned before any row is bound while music plays.
     */
    NeonPlayerService playerService;
    Context context;
    /**
     * Receives the long-pressed song and its index, and owns the dialog builder and menu items.
     */
    SongManager menuHost;
    String tag = "MySongsRecyclerViewAdapter";
    /**
     * This must be non-null before the RecyclerView asks for the item count.
     */
    List<SongInfo> songs;
    /**
     * These identify which category this list shows. listType and listKey are compared with the
     * service's playlist, while listArg is only passed on to setPlaylist.
     */
    String listKey = "";
    String listArg = "";
    int listType;

    public SongListAdapter(Context context, SongManager menuHost) {
        this.context = context;
        this.menuHost = menuHost;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.player_songs_item, parent, false);
        return new SongViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        final SongInfo song = songs.get(position);
        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        // A placeholder is shown until the MediaStore album art loads, and it stays when a track
        // has no art.
        Glide.with(context).load(Uri.parse("content://media/external/audio/media/" + song.mediaId + "/albumart")).placeholder(R.drawable.main_playlist_item_icon_defult).into(holder.artworkView);
        // A row is highlighted only when playback is running, its position equals the service's
        // current index, and the service's playlist is this same list. This stops the same index
        // in another list from lighting up.
        if (NeonPlayerService.isPlaying && position == NeonPlayerService.currentIndex &&
                playerService.listType == listType && playerService.listFilter.equals(listKey)) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(Color.YELLOW);
            holder.artistView.setTextColor(Color.YELLOW);
        } else {
            holder.playingIndicator.setVisibility(View.GONE);
            holder.titleView.setTextColor(Color.WHITE);
            // Artist text uses white at 200 out of 255 alpha, so it is dimmer than the title.
            holder.artistView.setTextColor(Color.argb(200, 255, 255, 255));
        }
    }


    public final class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final View itemView;
        public final TextView titleView;
        public final TextView artistView;
        public GifImageView playingIndicator;
        public ImageView artworkView;

        public SongViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.all_name_tv);
            artistView = view.findViewById(R.id.all_artist_tv);
            playingIndicator = view.findViewById(R.id.all_play_animal);
            artworkView = view.findViewById(R.id.all_icon_iv);
            // The row view is the click target, so a tap anywhere on it selects the track.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (playerService != null) {
                // The playlist is replaced when the service plays another type or key. It is also
                // replaced after a finished scan found new songs, so the service picks up the new
                // list even when type and key match.
                if (playerService.listType != listType || !playerService.listFilter.equals(listKey) ||
                        (NeonSettingScanActivity.scanFinished && NeonSettingScanActivity.newSongCount > 0)) {
                    // This must run before playSong or resumeOrPlay, so the adapter position
                    // refers to this list in the service. For example, tapping row 3 while a genre
                    // plays loads this album and then plays its track 3.
                    playerService.setPlaylist(songs, listType, listKey, listArg);
                    try {
                        // With no song loaded yet, playSong starts fresh; otherwise resumeOrPlay
                        // is used.
                        if (playerService.currentSong == null) playerService.playSong(getAdapterPosition());
                        else playerService.resumeOrPlay(getAdapterPosition());

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Same list but a different row: that row starts playing.
                    if (getAdapterPosition() != NeonPlayerService.currentIndex) {
                        try {
                            if (playerService.currentSong == null) playerService.playSong(getAdapterPosition());
                            else playerService.resumeOrPlay(getAdapterPosition());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Tapping the row that is already current acts as play/pause.
                        if (NeonPlayerService.isPlaying) {
                            playerService.pause();
                        } else {
                            try {
                                if (playerService.currentSong == null) playerService.playSong(getAdapterPosition());
                                else playerService.resumeOrPlay(getAdapterPosition());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            SongInfo song = songs.get(getAdapterPosition());
            // The menu listener reads these two fields, so they are set before the dialog is
            // shown.
            menuHost.selectedSong = song;
            menuHost.songIndex = getAdapterPosition();
            // 菜单只创建一次，之后每次只更新标题
            if (menuHost.mainDialog == null) {
                menuHost.mainDialog = new AlertDialog.Builder(menuHost.activity);
                menuHost.mainDialog.setItems(menuHost.items, menuHost.new ActionMenuListener());
            }
            menuHost.mainDialog.setTitle(song.title);
            // Builder.show() creates a new dialog from the kept builder each time, so every long
            // press gets a dialog with the current title.
            menuHost.mainDialog.show();

            // The long press is handled, so lifting the finger does not also run onClick.
            return true;
        }
    }
}
