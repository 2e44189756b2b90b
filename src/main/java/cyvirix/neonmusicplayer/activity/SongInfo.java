/*
 * Carries one audio track's media-store id, title, path, duration, artist, album, genre and byte
 * size; with no equals override, lists compare SongInfo objects by identity.
 */
package cyvirix.neonmusicplayer.activity;

import java.text.DecimalFormat;

public final class SongInfo {
    String album;
    public String artist;
    /**
     * The pattern ".00" prints two decimals and needs no integer digit, so 5.0 becomes 5.00 and
     * 0.5 becomes .50.
     */
    DecimalFormat df = new DecimalFormat(".00");
    public long duration;
    public String genre;
    public long mediaId;
    public String path;
    long sizeBytes;
    public String title;

    public SongInfo(long mediaId, String title, String path, long duration, String artist, String album, String genre, long sizeBytes) {
        this.mediaId = mediaId;
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.sizeBytes = sizeBytes;
    }
}
