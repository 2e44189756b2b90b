package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.net.URLConnection;

/**
 * Stand-in for the host's media store (authority "media"), which Robolectric lacks: the external
 * audio table, with artists and albums derived from it and genres with their members, kept in an
 * in-memory SQLite database. Selections and sort orders are run as SQL as given. It is registered
 * by the tests and the start example, never by the app's manifest; songs are inserted the way the
 * host's media scanner would.
 */
public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ARTISTS = 3;
    private static final int ALBUMS = 4;
    private static final int GENRES = 5;
    private static final int MEMBERS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#/members", MEMBERS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The null name makes SQLite keep the database in memory, so every song, genre and
        // membership is gone when the provider is created again, unlike the real media store,
        // which keeps them on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_key TEXT,"
                        + " _data TEXT, duration INTEGER, artist TEXT, album TEXT, album_id INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, composer TEXT, _size INTEGER, is_ringtone INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE audio_genres_map (audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE VIEW artists AS SELECT artist, COUNT(*) AS number_of_tracks FROM audio GROUP BY artist");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, COUNT(*) AS numsongs"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio.*, genre_id FROM audio"
                        + " JOIN audio_genres_map ON audio._id = audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                table = "audio";
                break;
            case ARTISTS:
                table = "artists";
                break;
            case ALBUMS:
                table = "albums";
                break;
            case GENRES:
                table = "genres";
                break;
            case MEMBERS:
                table = "genre_members";
                selection = DatabaseUtils.concatenateWhere(selection, "genre_id=?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getPathSegments().get(3)});
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                if (!values.containsKey("title_key") && values.getAsString("title") != null) {
                    // Here title_key is just the lower-cased title, while the real media store
                    // builds it as a collation key with MediaStore.Audio.keyFor, so sorting on it
                    // can differ from the device.
                    values.put("title_key", values.getAsString("title").toLowerCase());
                }
                return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
            case GENRES:
                return ContentUris.withAppendedId(uri, db.insert("genres", null, values));
            case MEMBERS:
                values.put("genre_id", uri.getPathSegments().get(3));
                return ContentUris.withAppendedId(uri, db.insert("audio_genres_map", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.update("audio", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return db.delete("audio", selection, selectionArgs);
    }

    /** The type of one song is the audio type of its file's name, e.g. audio/mpeg for .mp3. */
    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) != AUDIO_ID) {
            return null;
        }
        try (Cursor song = db.query("audio", new String[] {"_data"}, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null)) {
            // The type is guessed from the _data file name and given only for single songs, while
            // the real provider reads the stored mime_type and also names the types of its
            // directory URIs.
            return song.moveToFirst() ? URLConnection.guessContentTypeFromName(song.getString(0)) : null;
        }
    }
}
