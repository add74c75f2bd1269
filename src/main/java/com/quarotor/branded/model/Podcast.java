package com.quarotor.branded.model;

import io.realm.RealmObject;

/**
 * A podcast episode as stored in Realm, in the playlist playlistId. The app selects it by its
 * podcastURL.
 */
public class Podcast extends RealmObject {
    private String podcastId;
    private String playlistId;
    private String title;
    private String podcastURL;

    public Podcast(String podcastId, String playlistId, String title, String podcastURL) {
        this.podcastId = podcastId;
        this.playlistId = playlistId;
        this.title = title;
        this.podcastURL = podcastURL;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public String getTitle() {
        return title;
    }

    public String getPodcastURL() {
        return podcastURL;
    }
}
