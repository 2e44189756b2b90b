/*
 * Shows the player's current song list in an overlay of the screen's root view and lets a tap
 * play, pause or switch songs. The panel looks up its container, list and close button in the
 * given root. NeonActivity supplies the service, a PlayListAdapter and the songs once the service
 * connects. The adapter reads songs and the service's static currentIndex and isPlaying to draw
 * each row. The panel's own currentIndex remembers the last highlighted row, so callers can redraw
 * both the old row and the new one.
 */
package cyvirix.neonmusicplayer.theme;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.activity.NeonPlayerService;
import cyvirix.neonmusicplayer.activity.SongInfo;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PlayListPanel {
    final class CloseClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            playListContainer.setVisibility(View.GONE);
        }
    }

    final class PlayListAdapter extends RecyclerView.Adapter {
        @Override
        public final int getItemCount() {
            // songs must not be null; the constructor starts it as an empty list, and setSongs
            // replaces it.
            return songs.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.player_songs_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SongViewHolder songviewholder = (SongViewHolder)viewHolder;
            // Every bind overwrites selectedSong, so it holds the last row drawn, not one the user
            // chose.
            selectedSong = songs.get(position);
            songviewholder.titleText.setText(selectedSong.title);
            songviewholder.artistText.setText(selectedSong.artist);
            // Album art is fetched by media id through the media store's content URI, with the
            // default icon as placeholder.
            Glide.with(context.getApplicationContext()).load(Uri.parse("content://media/external/audio/media/" + selectedSong.mediaId + "/albumart")).placeholder(R.drawable.main_playlist_item_icon_defult).into(songviewholder.albumArt);
            // Both branches set the icon's visibility and every text colour, because a recycled
            // holder keeps whatever the previous row left.
            if (NeonPlayerService.isPlaying && position == NeonPlayerService.currentIndex) {
                songviewholder.playingIcon.setVisibility(View.VISIBLE);
                songviewholder.titleText.setTextColor(Color.YELLOW);
                songviewholder.artistText.setTextColor(Color.YELLOW);
                return;
            } else {
                songviewholder.playingIcon.setVisibility(View.GONE);
                songviewholder.titleText.setTextColor(Color.WHITE);
                // Artist text is white at alpha 200 of 255, dimmer than the title.
                songviewholder.artistText.setTextColor(Color.argb(200, 255, 255, 255));
                return;
            }
        }

        final class SongViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

            @Override
            public final void onClick(View view) {
                // A tap on another row plays it. On the current row, a tap pauses while playing
                // and otherwise plays or resumes. With row 3 playing, tapping row 3 pauses, and
                // tapping it again calls resumeOrPlay(3).
                if (getAdapterPosition() != NeonPlayerService.currentIndex) {
                    try {
                        // playSong is used while the service has no current song, resumeOrPlay
                        // otherwise; an IOException from either is only printed.
                        if (playerService.currentSong == null)
                            playerService.playSong(getAdapterPosition());
                        else
                            playerService.resumeOrPlay(getAdapterPosition());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (NeonPlayerService.isPlaying) {
                    playerService.pause();
                    return;
                }
                try {
                    if (playerService.currentSong == null)
                        playerService.playSong(getAdapterPosition());
                    else
                        playerService.resumeOrPlay(getAdapterPosition());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            public View itemView;
            public ImageView albumArt;
            public TextView titleText;
            public TextView artistText;
            public ImageView playingIcon;

            public SongViewHolder(View view) {
                super(view);
                itemView = view;
                titleText  = view.findViewById(R.id.all_name_tv);
                artistText = view.findViewById(R.id.all_artist_tv);
                playingIcon = view.findViewById(R.id.all_play_animal);
                albumArt = view.findViewById(R.id.all_icon_iv);
                view.setOnClickListener(this);
            }
        }

    }


    Context context;
    View view;
    public LinearLayout playListContainer;
    TextView closeButton;
    RecyclerView recyclerView;
    NeonPlayerService playerService;
    PlayListAdapter adapter;
    public List<SongInfo> songs;
    SongInfo selectedSong;
    String logTag = "PlayCurrentListFragment";
    /**
     * -1 means no row has been highlighted yet.
     */
    int currentIndex = -1;

    public PlayListPanel(Context context, View root) {
        // songs has no initializer, so this always creates the empty list the adapter needs until
        // setSongs runs.
        if (songs == null)
            songs = new ArrayList<SongInfo>();
        this.context = context;
        view = root;
        playListContainer = root.findViewById(R.id.play_curlist_lv);
        recyclerView = root.findViewById(R.id.play_curlist_rv);
        closeButton = root.findViewById(R.id.play_curlist_close);
    }
    /**
     * Stores the caller's list rather than a copy, so later changes show after the next
     * notification. Without an adapter, the list is simply kept until one is attached.
     */
    public final void setSongs(List<SongInfo> songs) {
        this.songs = songs;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        } else {
            return;
        }
    }

}
