/*
 * Shows the library's categories (genres, artists or albums) as a list and, on a tap, swaps that
 * list for the tracks of the tapped category. Each row binds one MediaItem, and its layout depends
 * on the adapter-wide categoryType. A tap copies the item's type, key and subKey into the shared
 * SongListAdapter, which later compares them with the player service's playlist. The tap then
 * loads tracks from MediaLibrary, attaches the song adapter to songsView on first use, and flips
 * which of the two RecyclerViews is visible.
 */
package cyvirix.neonmusicplayer.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cyvirix.neonmusicplayer.media.MediaLibrary;
import cyvirix.neonplayer.neonmusicplayer.R;

import com.bumptech.glide.Glide;

import java.util.List;

public final class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.AlbumViewHolder> {


    public final class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View albumItemView;
        public final TextView artistView;
        public final TextView albumView;
        public ImageView iconAlbumView;
        /**
         * Set in onBindViewHolder before the row can be tapped, so onClick always reads the item
         * this row currently shows, even after recycling.
         */
        public MediaItem album;

        public AlbumViewHolder(View view) {
            super(view);
            albumItemView = view;
            artistView = view.findViewById(R.id.aag_artist);
            albumView = view.findViewById(R.id.aag_name);
            iconAlbumView = view.findViewById(R.id.aag_icon_iv);
            albumItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // These three values must be written before the list is shown, because SongListAdapter
            // uses listType and listKey to decide whether a tap replaces the service playlist and
            // which row to highlight.
            songAdapter.listType = album.type;
            songAdapter.listKey = album.key;
            songAdapter.listArg = album.subKey;
            // The tracks come back as a new list that both this adapter and the song adapter then
            // hold.
            songs = library.getTracks(album.type, album.key, album.subKey);
            songAdapter.songs = songs;
            songAdapter.notifyDataSetChanged();
            // The adapter is attached only once; later taps just refresh its data through
            // notifyDataSetChanged above.
            if (songsView.getAdapter() == null) {
                songsView.setAdapter(songAdapter);
            }
            categoriesView.setVisibility(View.GONE);
            songsView.setVisibility(View.VISIBLE);
            // -1 means the service has no current track, so there is nothing to scroll to.
            if (NeonPlayerService.currentIndex != -1) {
                songsView.scrollToPosition(NeonPlayerService.currentIndex);
            }
        }
    }

    Activity activity;
    SongListAdapter songAdapter;
    /**
     * Not set by the constructor; it must be assigned before the RecyclerView asks for
     * getItemCount, or size() is called on null.
     */
    List<MediaItem> items;
    /**
     * Chooses the row layout for every row: 4 and 1 are matched below, and any other value gets
     * the album layout.
     */
    int categoryType;
    List<SongInfo> songs;
    MediaLibrary library;
    RecyclerView songsView;
    RecyclerView categoriesView;

    public CategoryListAdapter(Activity activity, SongListAdapter songAdapter, MediaLibrary library, RecyclerView songsView, RecyclerView categoriesView) {
        this.activity = activity;
        this.songAdapter = songAdapter;
        this.library = library;
        this.songsView = songsView;
        this.categoriesView = categoriesView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_ag_list_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        holder.album = items.get(position);

        // 4：流派，1：艺术家，其余：专辑
        if (categoryType == 4) {
            holder.artistView.setVisibility(View.VISIBLE);
            holder.artistView.setText(items.get(position).label);
            holder.albumView.setVisibility(View.GONE);
            // Glide is bound to the application context, so the request is not tied to the
            // activity's lifecycle. Among MediaItem's constructors, only the album one sets
            // artworkUrl.
            Glide.with(activity.getApplicationContext()).load(items.get(position).artworkUrl).placeholder(R.drawable.main_genre).into(holder.iconAlbumView);
        } else {
            if (categoryType == 1) {
                // Artists use the same single-line layout as genres, but the text comes from
                // artistName rather than label.
                Glide.with(activity.getApplicationContext()).load(items.get(position).artworkUrl).placeholder(R.drawable.artist).into(holder.iconAlbumView);
                holder.artistView.setVisibility(View.VISIBLE);
                holder.artistView.setText(items.get(position).artistName);
                holder.albumView.setVisibility(View.GONE);
            } else {

                // Albums show two lines: the artist name and the album title.
                Glide.with(activity.getApplicationContext()).load(items.get(position).artworkUrl).placeholder(R.drawable.album).into(holder.iconAlbumView);
                holder.artistView.setVisibility(View.VISIBLE);
                holder.albumView.setVisibility(View.VISIBLE);
                holder.artistView.setText(items.get(position).artistName);
                holder.albumView.setText(items.get(position).title);
            }
        }
    }


}
