package com.quarotor.branded.model;

import io.realm.RealmObject;

/**
 * A podcast playlist as stored in Realm. Android Auto lists the playlists by title.
 */
public class PodcastPlaylist extends RealmObject {
    private String playlistId;
    private String title;

    public PodcastPlaylist(String playlistId, String title) {
        this.playlistId = playlistId;
        this.title = title;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public String getTitle() {
        return title;
    }
}
