package cyvirix.neonmusicplayer.media;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cyvirix.neonmusicplayer.activity.MediaItem;
import cyvirix.neonmusicplayer.activity.SongInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * Class that is responsible for extracting the information that we need from
 * media store
 */
public final class MediaLibrary {
	String tag = "MyDataUtil";
	//SharedPreferences
	SharedPreferences prefs;
	//Context object
	Context context;
	// String array for the data field of media store
	String[] dataColumns = { MediaStore.Audio.Media.DATA };

	//constructor which takes in a context object
	public MediaLibrary(final Context context) {
		this.context = context;
		// This is the same package-named preferences file the activity opens, and the "O60" flag
		// read below is stored there.
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	//static method that returns a uri to the album art of an album from its id
	private static Uri getAlbumArtUri(final long albumId) {
		// Album art is addressed by appending the album id to the album-art content URI. For
		// example, id 12 gives .../audio/albumart/12.
		return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
	}
	//----------------------

	MediaItem currentItem;   // temporary MediaItem object that is used when building the lists of genres, albums and artists
	SongInfo currentTrack;   // temporary SongInfo object that is used when building the list of songs

	/**
	 * Method that returns the songs from media store that meet the given criteria.
	 * When the "O60" preference is set, only songs of at least 60 seconds are returned.
	 * parameters:
	 * criteria: This field determines how the other 2 arguments are used to create our SQL query
	 * criteria = 1: songs of the artist 'artist', sorted by title
	 * criteria = 2: songs of the album 'artist' by the artist 'artistid', sorted by title
	 * criteria = 3: the 20 most recently modified songs
	 * criteria = 4: members of the genre whose id is 'artist', sorted by date added
	 * criteria = 5: songs of the composer 'artist', sorted by title
	 * criteria = 6: songs whose title or artist contains 'artist', sorted by title
	 * any other value: all songs, sorted by title
	 */
	public final List<SongInfo> getTracks(final int criteria, final String artist, final String artistid) {
		// creates an arrayList that wil hold all our SongInfo objects that meet our
		// requirements
		List<SongInfo> tracksList = new ArrayList<SongInfo>();

		Uri musicUri;
		String[] columnNames;
		StringBuilder queryString = new StringBuilder();        //query string
		String sort = "";

		if (criteria == 4) {

			// For criteria 4, 'artist' carries a numeric genre id. A non-numeric value throws
			// NumberFormatException here, before any query runs.
			musicUri = MediaStore.Audio.Genres.Members.getContentUri("external", Integer.parseInt(artist));
			columnNames = new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.SIZE };
			// Rows with an empty title are always excluded, and the duration filter is appended to
			// this clause.
			queryString.append(MediaStore.Audio.Media.TITLE + " != ''");
			// "O60" defaults to true, so with no stored value only songs of 60000 ms (60 s) or
			// longer are kept. getTracks uses >= here, while the artist, album and genre lists use
			// >.
			if (prefs.getBoolean("O60", true)) queryString.append(" AND " + MediaStore.Audio.Media.DURATION + ">=60000");
			sort = MediaStore.Audio.Media.DATE_ADDED;
		} else {
			musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// The row loop reads columns by position (0-8), so reordering this projection shifts
			// the SongInfo fields. Column 6 is fetched but not read.
			columnNames = new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATE_MODIFIED,MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.SIZE };
			queryString.append(MediaStore.Audio.Media.TITLE + " != ''");
			if (prefs.getBoolean("O60", true)) queryString.append(" AND " + MediaStore.Audio.Media.DURATION + ">=60000");
			if (criteria == 2) {     // will return all songs that belong to an album
				// Single quotes are doubled so the name stays inside the SQL literal. For example,
				// Rock 'n' Roll becomes Rock ''n'' Roll.
				queryString.append(" AND " + MediaStore.Audio.Media.ALBUM + "='" + artist.replace("'", "''") + "'");
				// For criteria 2, 'artistid' is compared with the ARTIST column as text, not as a
				// numeric id.
				queryString.append(" AND " + MediaStore.Audio.Media.ARTIST + "='" + artistid.replace("'", "''") + "'");
				sort = MediaStore.Audio.Media.TITLE_KEY;
			} else if (criteria == 1) {        // will return all songs that belong to an artist
				queryString.append(" AND " + MediaStore.Audio.Media.ARTIST + "='" + artist.replace("'", "''") + "'");
				sort = MediaStore.Audio.Media.TITLE_KEY;
			} else if (criteria == 3)        
				sort = MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
			else if (criteria == 5) {
				queryString.append(" AND " + MediaStore.Audio.Media.COMPOSER + "='" + artist.replace("'", "''") + "'");        
				sort = MediaStore.Audio.Media.TITLE_KEY;
			} else if (criteria == 6) {        
	
				// LIKE with % on both sides matches the search text anywhere in the title or the
				// artist.
				queryString.append(" AND (" + MediaStore.Audio.Media.TITLE + " like '%" + artist.replace("'", "''") + "%' or " + MediaStore.Audio.Media.ARTIST + " like '%" + artist.replace("'", "''") + "%')");
				if (prefs.getBoolean("O60", true)) queryString.append(" AND " + MediaStore.Audio.Media.DURATION + ">=60000");
				sort = MediaStore.Audio.Media.TITLE_KEY;
			} else
				sort = MediaStore.Audio.Media.TITLE_KEY;
		}

		Cursor musicCursor = null;
		try {
			// Any provider exception is swallowed and leaves the cursor null, so the method
			// returns an empty list, never null.
			musicCursor = context.getContentResolver().query(musicUri, columnNames, queryString.toString(), null, sort);        //queries media store
		} catch (Exception e) {
		}
		if (musicCursor != null) {

			// An empty result closes the cursor and returns the empty list.
			if (musicCursor.getCount() > 0) {

				tracksList.clear();        //clears the list
			} else {
				if (musicCursor != null) {
					musicCursor.close();
				}
				return tracksList;
			}

		} else
			return tracksList;
		if (!(criteria == 6) || (musicCursor.getCount() > 0)) {
			// Position -1 sits before the first row, so the first moveToNext lands on row 0.
			musicCursor.moveToPosition(-1);        //loops through each row of returned data
			while (musicCursor.moveToNext()) {
				//retrieves the appropriate column fields from the row of data
				long currentSongId = musicCursor.getLong(0);
				String songName = musicCursor.getString(1);
				String path = musicCursor.getString(2);
				long duration = musicCursor.getLong(3);
				String songArtist = musicCursor.getString(4);
				String album = musicCursor.getString(5);
				String composer = musicCursor.getString(7);
				long size = musicCursor.getLong(8);

				// creates a new SongInfo object from the row
				currentTrack = null;
				currentTrack = (new SongInfo(currentSongId, songName, path, duration, songArtist, album, composer, size));
				tracksList.add(currentTrack);        //adds our newly created SongInfo object to the arrayList

				// Criteria 3 has no LIMIT in the query. The list is cut here after 20 rows of the
				// DATE_MODIFIED DESC order, which leaves the 20 most recent.
				if ((criteria == 3) && (tracksList.size() == 20)) break;
			}
		}
		musicCursor.close();
		return tracksList;        //returns our list of SongInfo objects
	}

	
	
	//is file existed in the lib?
	public final boolean existsInMediaStore(final String filelocation) {
		Uri musicUri;
		Cursor musicCursor = null;

		String[] columnNames;

		musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		columnNames = dataColumns;
		// The path must match DATA exactly, after quotes are doubled. No match, or a failed query,
		// gives false.
		String escapedPath = filelocation.replace("'", "''");
		try {
			musicCursor = context.getContentResolver().query(musicUri, columnNames, MediaStore.Audio.Media.DATA + "='" + escapedPath + "'", null, null);
		} catch (Exception e) {
		}
		if (musicCursor != null) {

			if (musicCursor.getCount() > 0) {
				musicCursor.close();
				return true;
			}
			musicCursor.close();
		}

		return false;
	}


	//returns all of the artists in media store that have at least one matching song
	public final List<MediaItem> getArtists() {
		// array list that a list of all the unique the artists
		List<MediaItem> artistsList = new ArrayList<MediaItem>();

		//columns that we need to return from our singular query when getting the songs of the artist
		String[] songCols = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID };

		// object that will be returned from media store
		Cursor cur = null;
		Cursor artistCursor = null;
		Uri artistUri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;

		// columns that we need to be returned from media store
		String[] artistCols = { MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS };

		try {
			
			
			// This returns one row per artist. Each artist then gets its own song query, so the
			// cost grows with the number of artists.
			artistCursor = context.getContentResolver().query(artistUri, artistCols, null, null, null);
		} catch (Exception e) {
		}
		// if we correctly query media store and return some data
		if (artistCursor != null && (artistCursor.getCount() > 0)) {
			// clear the list of artits
			artistsList.clear();

			// The preference is read once per call, not per artist, and defaults to true.
			boolean onlylongtracks = prefs.getBoolean("O60", true);
			try {
				artistCursor.moveToPosition(-1);
			} catch (Exception e) {
			}
			StringBuilder queryString = new StringBuilder();
			// loop through all of the returned data and add extract the values
			// from each row of data and add it to the artists list
			while (artistCursor.moveToNext()) {
				// reset the temporary media item object
				currentItem = null;
				// create the medai item with the associated fields
				currentItem = new MediaItem(artistCursor.getString(0), artistCursor.getInt(1));
				// The previous artist's songs are closed and dropped, so a failed query finds none.
				if (cur != null) {
					cur.close();
					cur = null;
				}
				if (onlylongtracks) {
					try {
						queryString = new StringBuilder();
						// The test is a strict > 60000, so a song of exactly 60 s does not count
						// here, unlike in getTracks.
						queryString.append(MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.ARTIST + "='" + artistCursor.getString(0).replace("'", "''") + "' AND " + MediaStore.Audio.Media.DURATION + ">60000");
						
						cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songCols, queryString.toString(), null, null);
					} catch (Exception e) {
					}
					// makes sure that the returned data has info
					if (cur != null && cur.getCount() > 0) {
						// sets the art specified (uri) to the first song from
						// the list
						cur.moveToFirst();
						// Column 3 of songCols is ALBUM_ID. With no sort order, the artwork is the
						// album of whichever song the provider returns first.
						currentItem.artworkUrl = getAlbumArtUri(cur.getLong(3)).toString();
						// Only artists with at least one matching song are added. Other rows from
						// the artist table are skipped.
						artistsList.add(currentItem);
					}
                //dont use 60 sec filter
				} else{
					try {
						queryString = new StringBuilder();
						// With the duration filter off, a non-empty title is still required.
						queryString.append(MediaStore.Audio.Media.TITLE + " != '' AND " + MediaStore.Audio.Media.ARTIST + "='" + artistCursor.getString(0).replace("'", "''") + "'");
						cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songCols, queryString.toString(), null, null);
					} catch (Exception e) {
					}
					// makes sure that the returned data has info
					if (cur != null && cur.getCount() > 0) {
						// sets the art specified (uri) to the first song from
						// the list
						cur.moveToFirst();
						currentItem.artworkUrl = getAlbumArtUri(cur.getLong(3)).toString();
						artistsList.add(currentItem);
					}
				}
				
			}
		}
		if (artistCursor != null) {
			artistCursor.close();
		}

		if (cur != null) {
			cur.close();
		}
		// returns list of artists - unique
		return artistsList;
	}

	/**
	 * returns all of the albums in media store, only those with long songs when the "O60" preference is set
	 */
	public final List<MediaItem> getAlbums() {

		List<MediaItem> albumList = new ArrayList<MediaItem>();

		String[] songsProjection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION };

		Cursor cur = null;
		Cursor albumCursor = null;

		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums._ID };

		try {
			albumCursor = context.getContentResolver().query(uri, projection, null, null, null);

		} catch (Exception e) {
		}
		if (albumCursor != null && (albumCursor.getCount() > 0)) {
			albumList.clear();
			boolean onlylongtracks = prefs.getBoolean("O60", true);
			albumCursor.moveToPosition(-1);
			while (albumCursor.moveToNext()) {
				currentItem = null;
				// Album art comes from the album's own id (column 3 of projection), not from a
				// song lookup.
				currentItem = new MediaItem(albumCursor.getString(0), albumCursor.getString(1), albumCursor.getInt(2), getAlbumArtUri(albumCursor.getLong(3)).toString());
				// With the filter off, every album row is added without a song query.
				if (onlylongtracks) {
					if (cur != null) {
						cur.close();
						cur = null;
					}
					try {

						// An album is kept only if some song with the same album and artist name
						// is longer than 60 s.
						cur = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songsProjection, MediaStore.Audio.Media.TITLE + " != ' ' AND " + MediaStore.Audio.Media.ALBUM + "='" + albumCursor.getString(0).replace("'", "''") + "' AND " + MediaStore.Audio.Media.ARTIST + "='" + albumCursor.getString(1).replace("'", "''") + "'AND " + MediaStore.Audio.Media.DURATION + ">60000", null, null);
					} catch (Exception e) {
					}
					if (cur != null && (cur.getCount() > 0))
						albumList.add(currentItem);

				} else
					albumList.add(currentItem);

			}
		}
		if (albumCursor != null) {
			albumCursor.close();
		}

		if (cur != null) {
			cur.close();
		}
		return albumList;
	}

	/**
	 * returns all of the named genres in media store that have at least one matching song
	 */
	public final List<MediaItem> getGenres() {

		List<MediaItem> genreList = new ArrayList<MediaItem>();

		Cursor cursor = null;
		Cursor cur = null;

		Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME };

		String[] cols = { MediaStore.Audio.Media.ALBUM_ID };

		StringBuilder queryString = new StringBuilder();
		// Genres with an empty name are excluded in the query itself.
		queryString.append(MediaStore.Audio.Genres.NAME + " != ''");

		try {
			cursor = context.getContentResolver().query(uri, projection, queryString.toString(), null, null);

		} catch (Exception e) {
		}
		if (cursor != null && (cursor.getCount() > 0)) {
			genreList.clear();

			genreList.clear();
			queryString = new StringBuilder();
			queryString.append(MediaStore.Audio.Media.TITLE + " != ''");
			// The song filter is built once and reused for every genre's members query.
			if (prefs.getBoolean("O60", true)) queryString.append(" AND " + MediaStore.Audio.Media.DURATION + ">60000");
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				currentItem = null;
				currentItem = new MediaItem(cursor.getLong(0), cursor.getString(1));
				if (cur != null) {
					cur.close();
					cur = null;
				}
				try {
					// The members URI limits the query to the one genre whose id is in column 0.
					cur = context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", cursor.getLong(0)), cols, queryString.toString(), null, null);
				} catch (Exception e) {
				}
				if (cur != null && (cur.getCount() > 0)) {
					cur.moveToFirst();
					// cols holds only ALBUM_ID, so index 0 is the album id for the art URI.
					currentItem.artworkUrl = getAlbumArtUri(cur.getLong(0)).toString();
					genreList.add(currentItem);
				}
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		if (cur != null) {
			cur.close();
		}
		return genreList;
	}

}
