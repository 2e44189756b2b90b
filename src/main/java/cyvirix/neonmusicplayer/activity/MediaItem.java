/*
 * A single row of the category list can describe a genre, an artist or an album, and its
 * constructor sets type to 4, 1 or 2. The key and subKey fields are passed on to the track lookup.
 * For example, genre id 7 named "Rock" gives key "7" and an empty subKey. For albums, the artist
 * becomes subKey. For artists, albumId holds the artist's id.
 */
package cyvirix.neonmusicplayer.activity;

/**
 * 目录项数据对象
 */
public final class MediaItem {
    int type; //项的类型(4：流派，1：艺术家，2：专辑)
    String key = ""; //项的关键字
    String subKey = ""; //项的附加关键字(例如：专辑的艺术家名)
    String label; //显示标签
    long id; //数据库中的ID
    String title; //标题(例如：专辑名)
    String artistName; //艺术家名
    int albumId; //专辑或艺术家的ID
    public String artworkUrl; //专辑封面的网址

    public MediaItem(long genreId, String name) {
        type = 4;
        this.key = String.valueOf(genreId);
        this.subKey = "";
        label = name;
        this.id = genreId;
    }

    public MediaItem(String artist, int artistId) {
        type = 1;
        key = artist;
        subKey = "";
        artistName = artist;
        albumId = artistId;

    }

    public MediaItem(String album, String artist, int albumId, String artUri) {
        type = 2;
        key = album;
        subKey = artist;
        title = album;
        artistName = artist;
        this.albumId = albumId;
        artworkUrl = artUri;
    }
}
