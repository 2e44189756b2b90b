/*
 * Runs a per-song action menu over the MediaStore audio table: the chosen item marks the song as a
 * favourite, makes it the default ringtone, lists its details or asks to delete it. Every action
 * works on selectedSong, and deletion also uses songIndex, so both must be set before the menu
 * listener fires. Deleting removes the file, pauses playback if something is playing and asks the
 * media scanner to rescan the path. The scan callback posts a message to a handler, which removes
 * the song from the player service's list and from the visible adapters. With a songs control the
 * message is 0 and updates its adapters; without one it is 1 and updates songListPage.
 */
package cyvirix.neonmusicplayer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cyvirix.neonplayer.neonmusicplayer.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class SongManager {
	SongListAdapter songListPage;
	NeonPlayerSongsContorl songsControl;
	NeonPlayerService playerService;
	Activity activity;
	/**
	 * Menu labels, in the same order as the item indexes 0 to 3 that ActionMenuListener handles.
	 */
	String[] items;
	ContentResolver cr;
	Uri musicUri;
	SongInfo selectedSong;
	int songIndex;
	AlertDialog.Builder mainDialog;
	AlertDialog.Builder deleteDialog;
	AlertDialog.Builder infoDialog;
	String[] mSongInfo;
	ContentValues updateValues;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Built with Handler(), so list and adapter changes run on the looper of the thread that
	 * creates this manager.
	 */
	Handler updateSong = new SongRemovalHandler();
	/**
	 * Static flag set after a removal from songListPage; the one-argument constructor clears it.
	 */
	public static boolean songDeleted;
	String logTag = "MainSongManeger--";

	/**
	 * For use without a songs control: a new favourite refreshes no list, and deletion takes the
	 * songListPage path.
	 */
	public SongManager(Activity activity) {
		this.activity = activity;
		items = new String[]{activity.getString(R.string.tab_name5), activity.getString(R.string.set_setring), activity.getString(R.string.set_songinfo), activity.getString(R.string.eq_delete)};
		musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		cr = activity.getContentResolver();
		updateValues = new ContentValues();
		songDeleted = false;
	}

	public SongManager(Activity activity, NeonPlayerSongsContorl songsControl) {
		this.activity = activity;
		items = new String[]{activity.getString(R.string.tab_name5), activity.getString(R.string.set_setring), activity.getString(R.string.set_songinfo), activity.getString(R.string.eq_delete)};
		musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		this.songsControl = songsControl;
		cr = activity.getContentResolver();
		updateValues = new ContentValues();
	}

	final class ActionMenuListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialogInterface, int item) {
			if (item == 0) {
				updateValues.clear();
				// A favourite is marked by writing "fav" into the row's composer column. The
				// update count shows whether a row with this id was changed.
				updateValues.put("composer", "fav");
				int updated = cr.update(musicUri, updateValues, "_id=" + selectedSong.mediaId, null);
				if (updated > 0) {
					Toast.makeText(activity, activity.getString(R.string.set_addfavoratesuccess), Toast.LENGTH_SHORT).show();
					if (songsControl != null) {
						songsControl.refreshFavorites();
					}
				} else {
					Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
				}
			} else if (item == 1) {
				// The row is looked up by file path. When no row matches, nothing changes and no
				// toast is shown.
				Cursor editCursor = cr.query(musicUri, null, "_data=?", new String[]{selectedSong.path}, null);
				ContentValues values = new ContentValues();
				// These flags make the row a ringtone only, and they clear its music flag as well.
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				if (editCursor != null && editCursor.getCount() > 0) {
					editCursor.moveToFirst();
					// The first column of the first matching row is parsed as the id that is
					// appended to the table URI for the ringtone.
					String rowId = editCursor.getString(0);
					try {
						cr.update(musicUri, values, "_data=?", new String[]{selectedSong.path});
						Uri ringUri = ContentUris.withAppendedId(musicUri, Long.parseLong(rowId));
						// Any exception from the update or the settings write ends in the Error toast.
						RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringUri);
						Toast.makeText(activity, selectedSong.title + activity.getString(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
					}
				}
				// The cursor is closed whether or not a row was found.
				if (editCursor != null) {
					editCursor.close();
				}
			} else if (item == 2) {
				// The array and the builder are created once and refilled on each use.
				if (mSongInfo == null) {
					mSongInfo = new String[6];
				}
				mSongInfo[0] = activity.getString(R.string.eq_name) + "：" + selectedSong.title;
				mSongInfo[1] = activity.getString(R.string.tab_name2) + "：" + selectedSong.artist;
				mSongInfo[2] = activity.getString(R.string.tab_name3) + "：" + selectedSong.album;
				// "mm:ss" wraps at 60 minutes. 185,000 ms shows 03:05, but 65 minutes shows 05:00.
				// The duration is no time of day, so it is formatted in UTC, whatever the device's zone.
				dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				mSongInfo[3] = activity.getString(R.string.set_songduration) + "：" + dateFormat.format(selectedSong.duration);
				// Size in MB: 5,242,880 bytes / 1024 / 1024 = 5.0, shown as 5.00MB.
				mSongInfo[4] = activity.getString(R.string.set_songsize) + "：" + selectedSong.df.format(selectedSong.sizeBytes / 1024.0f / 1024.0f) + "MB";
				mSongInfo[5] = activity.getString(R.string.set_songwhere) + "：" + selectedSong.path;
				if (infoDialog == null) {
					infoDialog = new AlertDialog.Builder(activity);
					infoDialog.setTitle(activity.getString(R.string.set_songinfo));
				}
				infoDialog.setItems(mSongInfo, null);
				infoDialog.show();
			} else {
				// Built once with Cancel and Delete buttons; the message is set again before each
				// show.
				if (deleteDialog == null) {
					deleteDialog = new AlertDialog.Builder(activity);
					deleteDialog.setTitle(activity.getString(R.string.set_tips) + "：");
					deleteDialog.setNegativeButton(activity.getString(R.string.eq_cancel), new CancelClickListener());
					deleteDialog.setPositiveButton(activity.getString(R.string.eq_delete), new DeleteClickListener());
				}
				deleteDialog.setMessage(activity.getString(R.string.set_deletesonginfop));
				deleteDialog.show();
			}
		}
	}

	final class CancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialogInterface, int id) {
		}
	}

	final class DeleteClickListener implements DialogInterface.OnClickListener {
		@Override
		public final void onClick(DialogInterface dialogInterface, int item) {
			// A failure anywhere here, from the file delete to the scan request, is ignored, and
			// then no removal message is sent.
			try {
				File deleteFile = new File(selectedSong.path);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
				if (NeonPlayerService.isPlaying) {
					playerService.pause();
				}
				// The rescan is requested even when the file did not exist. The list updates wait
				// until the scan completes.
				MediaScannerConnection.scanFile(activity, new String[]{selectedSong.path}, null, new ScanCompletedListener());
			} catch (Exception e) {
				// ignore
			}
		}

		final class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
			@Override
			public final void onScanCompleted(String path, Uri uri) {
				// Chooses the handler branch: 0 when a songs control exists, 1 for the
				// songListPage path.
				if (songsControl != null) {
					updateSong.sendEmptyMessage(0);
				} else {
					updateSong.sendEmptyMessage(1);
				}
			}
		}
	}

	// what 0: removal from the songs control, otherwise from the song list page
	final class SongRemovalHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The entry is removed by index only when the service plays exactly the list shown in
			// songAdapter, with the same type, key and argument. songIndex is clamped to the last
			// index first: with 5 songs, index 5 becomes 4.
			if (msg.what == 0) {
				SongInfo nextSong;
				if (playerService.listType == songsControl.songAdapter.listType && playerService.listFilter.equals(songsControl.songAdapter.listKey) && playerService.listFilterValue.equals(songsControl.songAdapter.listArg)) {
					if (playerService.songList != null && playerService.songList.size() > 0) {
						if (songIndex >= playerService.songList.size()) {
							songIndex = playerService.songList.size() - 1;
						}
						playerService.songList.remove(songIndex);
						boolean listEmpty;
						try {
							songsControl.songAdapter.songs.remove(selectedSong);
							songsControl.songAdapter.notifyDataSetChanged();
							songsControl.refreshCounts();
							listEmpty = playerService.songList.size() <= 0;
							// When the deleted song was the current one, currentIndex now points
							// at the song after it. If it was last, as with index 4 of 5 leaving 4
							// songs, play wraps to index 0. The mini player then shows that song
							// and the handler returns.
							if (!listEmpty && songIndex == NeonPlayerService.currentIndex) {
								if (songIndex == playerService.songList.size()) {
									NeonPlayerService.currentIndex = 0;
								}
								playerService.currentSong = null;
								nextSong = playerService.songList.get(NeonPlayerService.currentIndex);
								songsControl.miniPlayer.showSong(nextSong);
								return;
							}
						} catch (Exception e) {
							return;
						}
						// An emptied list is replaced by all songs so the mini player can show the
						// first, and currentIndex then ends at -1. Removing a song before the
						// current one lowers currentIndex by one, so it still points at the same
						// song.
						if (listEmpty) {
							playerService.setPlaylist(songsControl.allSongs, 0, "", "");
							NeonPlayerService.currentIndex = 0;
							if (playerService.songList != null && playerService.songList.size() > 0) {
								nextSong = playerService.songList.get(NeonPlayerService.currentIndex);
								songsControl.miniPlayer.showSong(nextSong);
							}
							NeonPlayerService.currentIndex = -1;
						} else if (songIndex < NeonPlayerService.currentIndex) {
							NeonPlayerService.currentIndex -= 1;
						}
					} else {
						return;
					}
				}
				// Reached when the service plays another list or the block above did not return.
				// The first entry whose title matches is removed. currentIndex returns to 0 if out
				// of range, or an emptied list is refilled with all songs, and the mini player
				// shows the current song.
				for (int i = 0; i < playerService.songList.size(); i++) {
					if (playerService.songList.get(i).title.equals(selectedSong.title)) {
						playerService.songList.remove(i);
						playerService.currentSong = null;
						if (playerService.songList.size() > 0) {
							if (NeonPlayerService.currentIndex >= playerService.songList.size() || NeonPlayerService.currentIndex < 0) {
								NeonPlayerService.currentIndex = 0;
							}
						} else {
							playerService.setPlaylist(songsControl.allSongs, 0, "", "");
							NeonPlayerService.currentIndex = 0;
						}
						nextSong = playerService.songList.get(NeonPlayerService.currentIndex);
						songsControl.miniPlayer.showSong(nextSong);
						break;
					}
				}
				// On pager page 1 the song is removed from searchAdapter; on any other page it is
				// removed from songAdapter.
				if (songsControl.mainViewPager.getCurrentItem() == 1) {
					if (songsControl.searchAdapter.songs.size() > 0) {
						songsControl.searchAdapter.songs.remove(selectedSong);
						songsControl.searchAdapter.songs.remove(selectedSong);
						songsControl.searchAdapter.notifyDataSetChanged();
					}
				} else {
					songsControl.songAdapter.songs.remove(selectedSong);
					songsControl.songAdapter.notifyDataSetChanged();
				}
				songsControl.refreshCounts();
				return;
			}
			// For message 1, songListPage is updated by position with the same songIndex, and so
			// is the service list when its type is 6.
			songListPage.songs.remove(songIndex);
			songListPage.notifyDataSetChanged();
			if (playerService.songList != null && playerService.songList.size() > 0 && playerService.listType == 6) {
				playerService.songList.remove(songIndex);
			}
			songDeleted = true;
		}
	}
}
